// Stands in for the database's mining engine: its scoring functions PREDICTION,
// PREDICTION_PROBABILITY, PREDICTION_COST, PREDICTION_DETAILS, CLUSTER_ID, CLUSTER_PROBABILITY,
// CLUSTER_DISTANCE, FEATURE_ID and FEATURE_VALUE, and a ranked value of PREDICTION_SET,
// CLUSTER_SET and FEATURE_SET. SqlTranslator turns FN(model[, value][ COST MODEL] USING d.*)
// into a call of SYS.DM_<FN>(model, value, cost, column names, ROW(the row's columns)) declared
// in engine/scoring.sql; each loads the stored model and scores the row through MiningModel.
// The cost is null without COST MODEL, else the name of the cost matrix table (ACTUAL_TARGET_VALUE,
// PREDICTED_TARGET_VALUE, COST), or blank for none, when each wrong prediction costs 1. The test
// program scores through the same helpers.
package engine;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class Scoring {
    private Scoring() {
    }

    /** The costs of a cost matrix, by actual and predicted value as text. */
    static final class Costs {
        private final Map m_costs = new HashMap();

        /** The matrix of the table (as written, in the session's schema unless qualified); none for null or blank. */
        static Costs read(Connection c, String table) throws SQLException {
            return table == null || table.trim().length() == 0 ? new Costs() : read(c, Sql.name(table, Sql.owner(c)));
        }

        /** The matrix of the table { schema, name } as stored. */
        static Costs read(Connection c, String[] table) throws SQLException {
            Costs costs = new Costs();
            List rows = Sql.query(c, "SELECT ACTUAL_TARGET_VALUE, PREDICTED_TARGET_VALUE, COST FROM "
                                  + Sql.quote(table[0], table[1]));
            for (int i = 0; i < rows.size(); i++) {
                Object[] row = (Object[]) rows.get(i);
                if (row[2] != null) {
                    costs.m_costs.put(Sql.text(row[0]) + "\u0000" + Sql.text(row[1]),
                                      Double.valueOf(((Number) row[2]).doubleValue()));
                }
            }
            return costs;
        }

        /** The cost of predicting the one value when the case holds the other: 0 or 1 when not set. */
        double cost(Object actual, Object predicted) {
            String a = Sql.text(actual);
            String p = Sql.text(predicted);
            Double cost = (Double) m_costs.get(a + "\u0000" + p);
            return cost != null ? cost.doubleValue() : (a.equals(p) ? 0 : 1);
        }

        /** The expected cost of predicting the value, by the probabilities of the target values. */
        double expected(Map probabilities, Object predicted) {
            double sum = 0;
            for (Iterator i = probabilities.entrySet().iterator(); i.hasNext();) {
                Map.Entry p = (Map.Entry) i.next();
                sum += ((Double) p.getValue()).doubleValue() * cost(p.getKey(), predicted);
            }
            return sum;
        }
    }

    /** The model's answer for a case: its target value of least cost, or most probable without costs. */
    static Object best(Map probabilities, Costs costs) {
        Object best = null;
        double least = Double.POSITIVE_INFINITY;
        for (Iterator i = probabilities.keySet().iterator(); i.hasNext();) {
            Object value = i.next();
            if (costs == null) {
                return value;
            }
            double cost = costs.expected(probabilities, value);
            if (cost < least) {
                least = cost;
                best = value;
            }
        }
        return best;
    }

    /** The probability of the target value given as text, 0 when the model does not know it. */
    static double probability(Map probabilities, String value) {
        Object key = key(probabilities, value);
        return key == null ? 0 : ((Double) probabilities.get(key)).doubleValue();
    }

    /** The key of the map whose text is the value (numbers compared as numbers), or null. */
    static Object key(Map map, String value) {
        for (Iterator i = map.keySet().iterator(); i.hasNext();) {
            Object key = i.next();
            if (same(key, value)) {
                return key;
            }
        }
        return null;
    }

    /** Whether the value (a target value or id) is the one given as text, numbers compared as numbers. */
    static boolean same(Object key, String value) {
        return Sql.text(key).equals(value) || (key instanceof Number && sameNumber((Number) key, value));
    }

    private static boolean sameNumber(Number key, String value) {
        try {
            return new BigDecimal(value.trim()).compareTo(new BigDecimal(key.toString())) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * A case of the function's arguments: the column names and the one row of their values; a
     * nested column gives its rows, one attribute per name, as BuildData reads them.
     */
    private static Map row(String[] names, ResultSet values) throws SQLException {
        Map row = new HashMap();
        if (values.next()) {
            ResultSetMetaData md = values.getMetaData();
            for (int i = 0; i < names.length; i++) {
                if (BuildData.isNested(md.getColumnTypeName(i + 1))) {
                    row.putAll(BuildData.nested(values.getObject(i + 1)));
                } else {
                    row.put(names[i], Sql.value(values.getObject(i + 1)));
                }
            }
        }
        return row;
    }

    private static Costs costs(Connection c, String cost) throws SQLException {
        return cost == null ? null : Costs.read(c, cost);
    }

    /** PREDICTION: the target value (of least cost with COST MODEL), or the predicted number. */
    public static String prediction(Connection c, String model, String value, String cost, String[] names,
                                    ResultSet values) throws SQLException {
        ModelStore.Entry e = ModelStore.get(c, model);
        MiningModel m = ModelStore.load(c, e);
        Map row = row(names, values);
        if ("REGRESSION".equals(e.m_function)) {
            return Sql.text(Double.valueOf(m.predict(row)));
        }
        return Sql.text(best(m.probabilities(row), costs(c, cost)));
    }

    /** PREDICTION_PROBABILITY: the probability of the most probable target value, or of the one given. */
    public static BigDecimal predictionProbability(Connection c, String model, String value, String cost,
                                                   String[] names, ResultSet values) throws SQLException {
        Map probabilities = ModelStore.load(c, model).probabilities(row(names, values));
        if (value == null) {
            return probabilities.isEmpty() ? null
                : Sql.number(((Double) probabilities.values().iterator().next()).doubleValue());
        }
        return Sql.number(probability(probabilities, value));
    }

    /** PREDICTION_COST: the expected cost of the prediction of least cost, or of the target value given. */
    public static BigDecimal predictionCost(Connection c, String model, String value, String cost,
                                            String[] names, ResultSet values) throws SQLException {
        Map probabilities = ModelStore.load(c, model).probabilities(row(names, values));
        Costs costs = Costs.read(c, cost);
        Object predicted = value == null ? best(probabilities, costs) : key(probabilities, value);
        if (predicted == null) {
            predicted = value;
        }
        return predicted == null ? null : Sql.number(costs.expected(probabilities, predicted));
    }

    /** PREDICTION_DETAILS: the id of the tree node or rule the prediction came from. */
    public static String predictionDetails(Connection c, String model, String value, String cost, String[] names,
                                           ResultSet values) throws SQLException {
        return ModelStore.load(c, model).detail(row(names, values));
    }

    /** CLUSTER_ID: the most probable cluster. */
    public static BigDecimal clusterId(Connection c, String model, String value, String cost, String[] names,
                                       ResultSet values) throws SQLException {
        Map clusters = ModelStore.load(c, model).clusters(row(names, values));
        return clusters.isEmpty() ? null : number(clusters.keySet().iterator().next());
    }

    /** CLUSTER_PROBABILITY: the probability of the most probable cluster, or of the one given. */
    public static BigDecimal clusterProbability(Connection c, String model, String value, String cost,
                                                String[] names, ResultSet values) throws SQLException {
        Map clusters = ModelStore.load(c, model).clusters(row(names, values));
        if (value == null) {
            return clusters.isEmpty() ? null : number(clusters.values().iterator().next());
        }
        Object key = key(clusters, value);
        return key == null ? Sql.number(0) : number(clusters.get(key));
    }

    /** CLUSTER_DISTANCE: the distance to the centroid of the most probable cluster, or of the one given. */
    public static BigDecimal clusterDistance(Connection c, String model, String value, String cost,
                                             String[] names, ResultSet values) throws SQLException {
        MiningModel m = ModelStore.load(c, model);
        Map row = row(names, values);
        int cluster;
        if (value == null) {
            Map clusters = m.clusters(row);
            if (clusters.isEmpty()) {
                return null;
            }
            cluster = ((Number) clusters.keySet().iterator().next()).intValue();
        } else {
            cluster = new BigDecimal(value.trim()).intValue();
        }
        return Sql.number(m.distance(row, cluster));
    }

    /** FEATURE_ID: the feature of the highest value. */
    public static BigDecimal featureId(Connection c, String model, String value, String cost, String[] names,
                                       ResultSet values) throws SQLException {
        Map features = ModelStore.load(c, model).features(row(names, values));
        return features.isEmpty() ? null : number(features.keySet().iterator().next());
    }

    /** FEATURE_VALUE: the value of the highest feature, or of the one given. */
    public static BigDecimal featureValue(Connection c, String model, String value, String cost, String[] names,
                                          ResultSet values) throws SQLException {
        Map features = ModelStore.load(c, model).features(row(names, values));
        if (value == null) {
            return features.isEmpty() ? null : number(features.values().iterator().next());
        }
        Object key = key(features, value);
        return key == null ? Sql.number(0) : number(features.get(key));
    }

    /**
     * The value of a column at a rank of PREDICTION_SET (PREDICTION, PROBABILITY, COST),
     * CLUSTER_SET (CLUSTER_ID, PROBABILITY) or FEATURE_SET (FEATURE_ID, VALUE), its rows ordered
     * by the order column, descending or not; rank 0 is the first. Null past the last.
     */
    public static String setAt(Connection c, String set, String model, String cost, String column, String order,
                               int descending, int rank, String[] names, ResultSet values) throws SQLException {
        MiningModel m = ModelStore.load(c, model);
        Map row = row(names, values);
        String[] columns;
        List rows = new ArrayList();
        if (set.equalsIgnoreCase("PREDICTION_SET")) {
            columns = new String[] { "PREDICTION", "PROBABILITY", "COST" };
            Map probabilities = m.probabilities(row);
            Costs costs = costs(c, cost);
            for (Iterator i = probabilities.entrySet().iterator(); i.hasNext();) {
                Map.Entry p = (Map.Entry) i.next();
                rows.add(new Object[] { p.getKey(), p.getValue(),
                                        costs == null ? null : Double.valueOf(costs.expected(probabilities, p.getKey())) });
            }
        } else {
            columns = set.equalsIgnoreCase("CLUSTER_SET") ? new String[] { "CLUSTER_ID", "PROBABILITY" }
                                                          : new String[] { "FEATURE_ID", "VALUE" };
            Map scores = set.equalsIgnoreCase("CLUSTER_SET") ? m.clusters(row) : m.features(row);
            for (Iterator i = scores.entrySet().iterator(); i.hasNext();) {
                Map.Entry p = (Map.Entry) i.next();
                rows.add(new Object[] { p.getKey(), p.getValue() });
            }
        }
        final int o = position(columns, order);
        final int sign = descending != 0 ? -1 : 1;
        int at = position(columns, column);
        Collections.sort(rows, (x, y) -> {
            Object a = ((Object[]) x)[o];
            Object b = ((Object[]) y)[o];
            if (a == null || b == null) {
                return a == null ? (b == null ? 0 : 1) : -1;
            }
            return sign * Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        });
        return rank < 0 || rank >= rows.size() ? null : Sql.text(((Object[]) rows.get(rank))[at]);
    }

    private static int position(String[] columns, String column) throws SQLException {
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].equalsIgnoreCase(column)) {
                return i;
            }
        }
        throw new SQLException("column " + column + " is not one of the set's", "42S22");
    }

    /** The SQL type of the model's predictions: NUMBER for a number, else VARCHAR2(4000). */
    public static String targetType(Connection c, String model) throws SQLException {
        ModelStore.Entry entry = ModelStore.get(c, model);
        if ("REGRESSION".equals(entry.m_function)) {
            return "NUMBER";
        }
        Map priors;
        try {
            // the answer for a case of which nothing is known shows the kind of the target values
            priors = ModelStore.load(c, entry).probabilities(new HashMap());
        } catch (RuntimeException e) {
            return "VARCHAR2(4000)";
        }
        return !priors.isEmpty() && priors.keySet().iterator().next() instanceof Number ? "NUMBER" : "VARCHAR2(4000)";
    }

    private static BigDecimal number(Object n) {
        return n instanceof BigDecimal ? Sql.plain((BigDecimal) n) : Sql.number(((Number) n).doubleValue());
    }
}
