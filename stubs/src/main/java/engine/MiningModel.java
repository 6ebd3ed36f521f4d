// Stands in for the database's mining engine: what every fitted model answers for one case. The
// model store keeps each built model serialised; the scoring functions, the apply, test, predict
// and explain programs score cases only through this interface. A case is a Map from column name
// (as stored) to its value as Sql.value makes it: a Double for a number, text otherwise; a
// missing column or null is a missing value. A model answers the methods of its mining function.
package engine;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public interface MiningModel extends Serializable {
    /**
     * Classification and anomaly detection: the probability of each target value (a String, or a
     * BigDecimal for a numeric target), most probable first. Anomaly detection answers the
     * values 1 (typical) and 0 (anomalous).
     */
    default Map probabilities(Map row) {
        throw new IllegalStateException("this model does not classify");
    }

    /** Regression: the predicted number. */
    default double predict(Map row) {
        throw new IllegalStateException("this model does not predict a number");
    }

    /** Clustering: the probability of each leaf cluster (Integer id), most probable first. */
    default Map clusters(Map row) {
        throw new IllegalStateException("this model does not cluster");
    }

    /** Clustering: the distance of the case to the centroid of the cluster. */
    default double distance(Map row, int cluster) {
        throw new IllegalStateException("this model does not cluster");
    }

    /** Feature extraction: the value of each feature (Integer id), highest first. */
    default Map features(Map row) {
        throw new IllegalStateException("this model does not extract features");
    }

    /** The id of the tree node or rule that the prediction came from, or null. */
    default String detail(Map row) {
        return null;
    }

    /** The keys with their weights (not negative) made into probabilities, most probable first. */
    static Map ranked(Object[] keys, double[] weights) {
        double sum = 0;
        Integer[] order = new Integer[keys.length];
        for (int j = 0; j < keys.length; j++) {
            sum += weights[j];
            order[j] = Integer.valueOf(j);
        }
        Arrays.sort(order, (x, y) -> Double.compare(weights[y.intValue()], weights[x.intValue()]));
        Map ranked = new LinkedHashMap();
        for (int j = 0; j < order.length; j++) {
            int i = order[j].intValue();
            ranked.put(keys[i], Double.valueOf(sum > 0 ? weights[i] / sum : 1.0 / keys.length));
        }
        return ranked;
    }
}
