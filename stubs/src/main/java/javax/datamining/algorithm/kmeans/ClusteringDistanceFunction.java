// Stands in for the Java Data Mining API (JSR-73): the enumeration ClusteringDistanceFunction.
package javax.datamining.algorithm.kmeans;

import javax.datamining.Enum;
import javax.datamining.JDMException;

public class ClusteringDistanceFunction extends Enum {
    public static final ClusteringDistanceFunction euclidean = new ClusteringDistanceFunction("euclidean");

    private static final ClusteringDistanceFunction[] s_values = {euclidean};

    protected ClusteringDistanceFunction(String name) {
        super(name);
    }

    public static ClusteringDistanceFunction[] values() {
        return s_values.clone();
    }

    public static ClusteringDistanceFunction valueOf(String name) throws JDMException {
        return (ClusteringDistanceFunction)find(s_values, name);
    }
}
