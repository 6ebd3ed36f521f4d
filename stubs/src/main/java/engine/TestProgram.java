// Stands in for the database's mining engine: its job program TEST_PROGRAM, which tests a model
// on rows whose target is known. It scores each row through MiningModel as the scoring functions
// do (with a cost matrix, each prediction is the target value of least expected cost) and writes
// the test metrics table (METRIC_NAME, METRIC_VALUE), with the comment that marks it as test
// metrics of its function, each value also in METRIC_VARCHAR_VALUE and the rows CFM_NAME,
// LFT_NAME and ROC_NAME also as CONFUSION_MATRIX_TABLE, LIFT_TABLE and ROC_TABLE (the form of the
// generated code's metrics table, which the code generation reads); for classification also the
// confusion matrix, the lift table (the rows ranked by the probability of the positive target
// value, one row per quantile) and the ROC table (a row per threshold of that probability) when
// the job asks for them; for regression the mean absolute and root mean squared errors and the
// mean actual and predicted values.
package engine;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class TestProgram implements Job.Program {
    public void run(Job job) throws Exception {
        Connection c = job.connection();
        String owner = job.owner();
        String modelName = job.argument("MODEL_NAME");
        ModelStore.Entry model = ModelStore.get(c, modelName);
        if (model.m_target == null) {
            throw new SQLException("mining model " + modelName + " has no target to test", "42000", 40113);
        }
        String[] table = job.table("DATA_TABLE_NAME", "DATA_SCHEMA_NAME");
        BuildData data = BuildData.read(c, table[0], table[1], null, model.m_target);
        MiningModel m = ModelStore.load(c, model);
        List metrics = new ArrayList();
        metrics.add(new Object[] { "MODEL_NAME", modelName });
        if (model.m_function.equals("REGRESSION")) {
            regression(job, data, m, metrics);
        } else {
            classification(job, data, m, metrics);
        }
        String[] name = Sql.name(job.argument("TEST_METRICS_NAME"), owner);
        List tables = Arrays.asList(new String[] { "CFM_NAME", "LFT_NAME", "ROC_NAME" });
        String[] codeNames = { "CONFUSION_MATRIX_TABLE", "LIFT_TABLE", "ROC_TABLE" };
        List rows = new ArrayList();
        for (int i = 0; i < metrics.size(); i++) {
            Object[] metric = (Object[]) metrics.get(i);
            rows.add(new Object[] { metric[0], metric[1], metric[1] });
            if (tables.contains(metric[0])) {
                rows.add(new Object[] { codeNames[tables.indexOf(metric[0])], metric[1], metric[1] });
            }
        }
        Sql.createTable(c, name[0], name[1], "METRIC_NAME VARCHAR2(30), METRIC_VALUE VARCHAR2(4000),"
                        + " METRIC_VARCHAR_VALUE VARCHAR2(4000)", rows);
        String description = job.argument("TEST_METRICS_DESCRIPTION");
        Sql.execute(c, "COMMENT ON TABLE " + Sql.quote(name[0], name[1]) + " IS ?", "Type:testMetrics;Function:"
                    + (model.m_function.equals("REGRESSION") ? "REGRESSION" : "CLASSIFICATION") + ";Description:"
                    + (description == null ? "" : description));
    }

    private static void regression(Job job, BuildData data, MiningModel m, List metrics) throws SQLException {
        int t = data.index(data.m_target);
        double absolute = 0;
        double squared = 0;
        double actual = 0;
        double predicted = 0;
        int n = 0;
        for (int r = 0; r < data.m_rows.size(); r++) {
            Object value = ((Object[]) data.m_rows.get(r))[t];
            if (!(value instanceof Double)) {
                continue;
            }
            job.checkStopped();
            double y = ((Double) value).doubleValue();
            double p = m.predict(data.row(r));
            absolute += Math.abs(p - y);
            squared += (p - y) * (p - y);
            actual += y;
            predicted += p;
            n++;
        }
        if (n == 0) {
            throw new SQLException("the test data has no case with a target value", "42000", 40104);
        }
        metrics.add(new Object[] { "MEAN_ABSOLUTE_ERROR", Sql.text(Double.valueOf(absolute / n)) });
        metrics.add(new Object[] { "ROOT_MEAN_SQUARED_ERROR", Sql.text(Double.valueOf(Math.sqrt(squared / n))) });
        metrics.add(new Object[] { "MEAN_ACTUAL_VALUE", Sql.text(Double.valueOf(actual / n)) });
        metrics.add(new Object[] { "MEAN_PREDICTED_VALUE", Sql.text(Double.valueOf(predicted / n)) });
    }

    private static void classification(Job job, BuildData data, MiningModel m, List metrics) throws SQLException {
        Connection c = job.connection();
        String owner = job.owner();
        Scoring.Costs costs = null;
        if (job.argument("COST_MATRIX_TABLE_NAME") != null) {
            String schema = job.argument("COST_MATRIX_SCHEMA_NAME") == null ? owner
                : job.argument("COST_MATRIX_SCHEMA_NAME");
            costs = Scoring.Costs.read(c, new String[] { schema, job.argument("COST_MATRIX_TABLE_NAME") });
        }
        String positive = job.argument("POSITIVE_TARGET_VALUE");
        int t = data.index(data.m_target);
        // actual value, then predicted value -> count
        Map matrix = new TreeMap();
        List scores = new ArrayList();
        int correct = 0;
        for (int r = 0; r < data.m_rows.size(); r++) {
            Object value = ((Object[]) data.m_rows.get(r))[t];
            if (value == null) {
                continue;
            }
            job.checkStopped();
            String actual = Sql.text(Sql.target(value));
            Map probabilities = m.probabilities(data.row(r));
            String predicted = Sql.text(Scoring.best(probabilities, costs));
            if (actual.equals(predicted)) {
                correct++;
            }
            Map row = (Map) matrix.get(actual);
            if (row == null) {
                matrix.put(actual, row = new TreeMap());
            }
            Integer count = (Integer) row.get(predicted);
            row.put(predicted, Integer.valueOf(count == null ? 1 : count.intValue() + 1));
            if (positive != null) {
                double p = Scoring.probability(probabilities, positive);
                double cost = 0;
                if (costs != null) {
                    Object key = Scoring.key(probabilities, positive);
                    cost = costs.expected(probabilities, key == null ? positive : key);
                }
                scores.add(new double[] { p, Scoring.same(Sql.target(value), positive) ? 1 : 0, cost });
            }
        }
        if (scores.isEmpty() && matrix.isEmpty()) {
            throw new SQLException("the test data has no case with a target value", "42000", 40104);
        }
        int total = 0;
        for (Iterator i = matrix.values().iterator(); i.hasNext();) {
            for (Iterator j = ((Map) i.next()).values().iterator(); j.hasNext();) {
                total += ((Integer) j.next()).intValue();
            }
        }
        metrics.add(new Object[] { "ACCURACY", Sql.text(Double.valueOf((double) correct / total)) });
        if (positive != null) {
            metrics.add(new Object[] { "POSITIVE_TARGET_VALUE", positive });
        }
        // highest probability of the positive target value first
        Collections.sort(scores, (x, y) -> Double.compare(((double[]) y)[0], ((double[]) x)[0]));
        if ("Y".equals(job.argument("COMPUTE_CONFUSION_MATRIX")) && job.argument("CFM_NAME") != null) {
            metrics.add(new Object[] { "CFM_NAME", job.argument("CFM_NAME") });
            confusionMatrix(c, Sql.name(job.argument("CFM_NAME"), owner), matrix);
        }
        if ("Y".equals(job.argument("COMPUTE_LIFT")) && job.argument("LFT_NAME") != null && positive != null) {
            metrics.add(new Object[] { "LFT_NAME", job.argument("LFT_NAME") });
            String quantiles = job.argument("NUM_QUANTILES");
            lift(c, Sql.name(job.argument("LFT_NAME"), owner), scores,
                 quantiles == null ? 10 : Integer.parseInt(quantiles.trim()), costs != null);
        }
        if ("Y".equals(job.argument("COMPUTE_ROC")) && job.argument("ROC_NAME") != null && positive != null) {
            metrics.add(new Object[] { "ROC_NAME", job.argument("ROC_NAME") });
            metrics.add(new Object[] { "AREA_UNDER_CURVE",
                                       Sql.text(Double.valueOf(roc(c, Sql.name(job.argument("ROC_NAME"), owner), scores))) });
        }
    }

    /** The confusion matrix: a row per pair of actual and predicted values seen, with its count. */
    private static void confusionMatrix(Connection c, String[] name, Map matrix) throws SQLException {
        List rows = new ArrayList();
        for (Iterator i = matrix.entrySet().iterator(); i.hasNext();) {
            Map.Entry actual = (Map.Entry) i.next();
            for (Iterator j = ((Map) actual.getValue()).entrySet().iterator(); j.hasNext();) {
                Map.Entry predicted = (Map.Entry) j.next();
                rows.add(new Object[] { actual.getKey(), predicted.getKey(), predicted.getValue() });
            }
        }
        Sql.createTable(c, name[0], name[1], "ACTUAL_TARGET_VALUE VARCHAR2(4000), PREDICTED_TARGET_VALUE VARCHAR2(4000),"
                        + " \"VALUE\" NUMBER", rows);
    }

    /**
     * The lift of the cases ranked by the probability of the positive target value (scores of
     * { probability, 1 when positive, cost of predicting it }, highest first), cut into quantiles.
     */
    private static void lift(Connection c, String[] name, List scores, int quantiles, boolean costs)
        throws SQLException {
        int n = scores.size();
        double positives = 0;
        for (int i = 0; i < n; i++) {
            positives += ((double[]) scores.get(i))[1];
        }
        List rows = new ArrayList();
        double targets = 0;
        double threshold = costs ? 0 : 1;
        int from = 0;
        for (int q = 1; q <= quantiles; q++) {
            int to = (int) ((long) q * n / quantiles);
            double inQuantile = 0;
            for (int i = from; i < to; i++) {
                inQuantile += ((double[]) scores.get(i))[1];
            }
            if (to > from) {
                double[] last = (double[]) scores.get(to - 1);
                threshold = costs ? last[2] : last[0];
            }
            targets += inQuantile;
            int count = to - from;
            double density = count == 0 ? 0 : inQuantile / count;
            double gain = positives == 0 ? 0 : targets / positives;
            double records = n == 0 ? 0 : (double) to / n;
            rows.add(new Object[] { Integer.valueOf(q), Double.valueOf(threshold), Double.valueOf(gain),
                                    Integer.valueOf(count), Double.valueOf(inQuantile), Double.valueOf(records),
                                    Double.valueOf(records == 0 ? 0 : gain / records),
                                    Double.valueOf(to == 0 ? 0 : targets / to), Double.valueOf(targets),
                                    Double.valueOf(to - targets),
                                    Double.valueOf(positives == 0 ? 0 : density / (positives / n)),
                                    Double.valueOf(density) });
            from = to;
        }
        Sql.createTable(c, name[0], name[1], "QUANTILE_NUMBER NUMBER, " + (costs ? "COST" : "PROBABILITY")
                        + "_THRESHOLD NUMBER, GAIN_CUMULATIVE NUMBER, QUANTILE_TOTAL_COUNT NUMBER,"
                        + " QUANTILE_TARGET_COUNT NUMBER, PERCENTAGE_RECORDS_CUMULATIVE NUMBER, LIFT_CUMULATIVE NUMBER,"
                        + " TARGET_DENSITY_CUMULATIVE NUMBER, TARGETS_CUMULATIVE NUMBER, NON_TARGETS_CUMULATIVE NUMBER,"
                        + " LIFT_QUANTILE NUMBER, TARGET_DENSITY NUMBER", rows);
    }

    /**
     * The ROC: for each probability of the positive target value seen, highest first, the cases
     * taken as positive at that threshold or above; gives the area under the curve.
     */
    private static double roc(Connection c, String[] name, List scores) throws SQLException {
        double positives = 0;
        for (int i = 0; i < scores.size(); i++) {
            positives += ((double[]) scores.get(i))[1];
        }
        double negatives = scores.size() - positives;
        List rows = new ArrayList();
        double tp = 0;
        double fp = 0;
        double area = 0;
        double lastTpf = 0;
        double lastFpf = 0;
        for (int i = 0; i < scores.size(); i++) {
            double[] s = (double[]) scores.get(i);
            tp += s[1];
            fp += 1 - s[1];
            if (i + 1 < scores.size() && ((double[]) scores.get(i + 1))[0] == s[0]) {
                continue;
            }
            double tpf = positives == 0 ? 0 : tp / positives;
            double fpf = negatives == 0 ? 0 : fp / negatives;
            area += (fpf - lastFpf) * (tpf + lastTpf) / 2;
            lastTpf = tpf;
            lastFpf = fpf;
            rows.add(new Object[] { Double.valueOf(s[0]), Double.valueOf(tp), Double.valueOf(positives - tp),
                                    Double.valueOf(fp), Double.valueOf(negatives - fp), Double.valueOf(tpf),
                                    Double.valueOf(fpf) });
        }
        Sql.createTable(c, name[0], name[1], "PROBABILITY NUMBER, TRUE_POSITIVES NUMBER, FALSE_NEGATIVES NUMBER,"
                        + " FALSE_POSITIVES NUMBER, TRUE_NEGATIVES NUMBER, TRUE_POSITIVE_FRACTION NUMBER,"
                        + " FALSE_POSITIVE_FRACTION NUMBER", rows);
        return area;
    }
}
