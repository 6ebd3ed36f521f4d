// Stands in for the Java Data Mining API (JSR-73): the enumeration ClusteringApplyContent.
package javax.datamining.clustering;

import javax.datamining.Enum;
import javax.datamining.JDMException;

public class ClusteringApplyContent extends Enum {
    public static final ClusteringApplyContent clusterIdentifier = new ClusteringApplyContent("clusterIdentifier");
    public static final ClusteringApplyContent distance = new ClusteringApplyContent("distance");
    public static final ClusteringApplyContent probability = new ClusteringApplyContent("probability");
    public static final ClusteringApplyContent qualityOfFit = new ClusteringApplyContent("qualityOfFit");

    private static final ClusteringApplyContent[] s_values = {clusterIdentifier, distance, probability, qualityOfFit};

    protected ClusteringApplyContent(String name) {
        super(name);
    }

    public static ClusteringApplyContent[] values() {
        return s_values.clone();
    }

    public static ClusteringApplyContent valueOf(String name) throws JDMException {
        return (ClusteringApplyContent)find(s_values, name);
    }
}
