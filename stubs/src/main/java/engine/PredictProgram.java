// Stands in for the database's mining engine: its job program PREDICT_PROGRAM (predictive
// analytics), which predicts a column of a table: it learns from the rows whose value of the
// column is known and writes for every row, by its case id, the predicted value and, for a text
// column, the probability of that value. The learning is the library's random forest (smile),
// of classification trees for a text column and of regression trees for a number; text
// predictors are nominal, a missing number counts as the column's mean and missing text as a
// value of its own.
package engine;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.LongStream;

import smile.base.cart.SplitRule;
import smile.data.DataFrame;
import smile.data.formula.Formula;
import smile.data.measure.NominalScale;
import smile.data.type.DataTypes;
import smile.data.type.StructField;
import smile.data.vector.BaseVector;
import smile.data.vector.DoubleVector;
import smile.data.vector.IntVector;

final class PredictProgram implements Job.Program {
    private static final int TREES = 100;

    public void run(Job job) throws Exception {
        Connection c = job.connection();
        String owner = job.owner();
        String[] table = job.table("DATA_TABLE_NAME", "DATA_SCHEMA_NAME");
        if (job.argument("CASE_ID_COLUMN_NAME") == null || job.argument("TARGET_COLUMN_NAME") == null) {
            throw new SQLException("a prediction needs a case id and a target column", "42000");
        }
        BuildData data = BuildData.read(c, table[0], table[1], Sql.name(job.argument("CASE_ID_COLUMN_NAME"), null)[1],
                                        Sql.name(job.argument("TARGET_COLUMN_NAME"), null)[1]);
        int t = data.index(data.m_target);
        boolean numeric = data.m_numeric[t];
        int[] attributes = data.attributes();
        List known = data.targetCases();
        if (known.isEmpty()) {
            throw new SQLException("no row of " + table[1] + " has a value of " + data.m_target, "42000", 40104);
        }
        job.checkStopped();

        // the predictors of every row, then the target of the known rows
        BaseVector[] all = new BaseVector[attributes.length];
        BaseVector[] learn = new BaseVector[attributes.length + 1];
        for (int a = 0; a < attributes.length; a++) {
            all[a] = column(data, attributes[a], data.m_rows);
            learn[a] = column(data, attributes[a], known);
        }
        String[] levels = null;
        if (numeric) {
            double[] y = new double[known.size()];
            for (int i = 0; i < y.length; i++) {
                y[i] = ((Double) ((Object[]) known.get(i))[t]).doubleValue();
            }
            learn[attributes.length] = DoubleVector.of(data.m_target, y);
        } else {
            levels = (String[]) data.targetValues().toArray(new String[0]);
            int[] y = new int[known.size()];
            for (int i = 0; i < y.length; i++) {
                y[i] = Arrays.binarySearch(levels, Sql.text(((Object[]) known.get(i))[t]));
            }
            learn[attributes.length] = IntVector.of(new StructField(data.m_target, DataTypes.IntegerType,
                                                                    new NominalScale(levels)), y);
        }
        DataFrame training = DataFrame.of(learn);
        DataFrame cases = DataFrame.of(all);
        Formula formula = Formula.lhs(data.m_target);
        int p = Math.max(1, attributes.length);
        int n = known.size();
        List rows = new ArrayList();
        int id = data.index(data.m_caseId);
        if (numeric) {
            smile.regression.RandomForest forest = smile.regression.RandomForest.fit(formula, training, TREES,
                Math.max(1, p / 3), 20, Math.max(2, n), 5, 1.0, LongStream.rangeClosed(1, TREES));
            for (int r = 0; r < data.m_rows.size(); r++) {
                job.checkStopped();
                rows.add(new Object[] { ((Object[]) data.m_rows.get(r))[id], Double.valueOf(forest.predict(cases.get(r))) });
            }
        } else {
            // a column of one known value is predicted to hold it
            smile.classification.RandomForest forest = levels.length == 1 ? null
                : smile.classification.RandomForest.fit(formula, training, TREES, Math.max(1, (int) Math.floor(Math.sqrt(p))),
                                                        SplitRule.GINI, 20, Math.max(2, n), 1, 1.0, null,
                                                        LongStream.rangeClosed(1, TREES));
            double[] posteriori = new double[levels.length];
            for (int r = 0; r < data.m_rows.size(); r++) {
                job.checkStopped();
                int k = forest == null ? 0 : forest.predict(cases.get(r), posteriori);
                rows.add(new Object[] { ((Object[]) data.m_rows.get(r))[id], levels[k],
                                        Double.valueOf(levels.length == 1 ? 1 : posteriori[k]) });
            }
        }
        String[] out = Sql.name(job.argument("RESULT_TABLE_NAME"), owner);
        Sql.createTable(c, out[0], out[1], Sql.quote(data.m_caseId) + " " + type(data.m_numeric[id])
                        + ", PREDICTION " + type(numeric) + (numeric ? "" : ", PROBABILITY NUMBER"), rows);
    }

    private static String type(boolean numeric) {
        return numeric ? "NUMBER" : "VARCHAR2(4000)";
    }

    /**
     * The values of a column in the rows given as the forest takes them: numbers, a missing one as
     * the mean of the column; text as a nominal value, missing text as one more.
     */
    private static BaseVector column(BuildData data, int column, List rows) {
        int n = rows.size();
        String name = data.m_columns[column];
        if (data.m_numeric[column]) {
            double sum = 0;
            int count = 0;
            for (int r = 0; r < data.m_rows.size(); r++) {
                Object v = ((Object[]) data.m_rows.get(r))[column];
                if (v != null) {
                    sum += ((Double) v).doubleValue();
                    count++;
                }
            }
            double mean = count == 0 ? 0 : sum / count;
            double[] x = new double[n];
            for (int i = 0; i < n; i++) {
                Object v = ((Object[]) rows.get(i))[column];
                x[i] = v == null ? mean : ((Double) v).doubleValue();
            }
            return DoubleVector.of(name, x);
        }
        // the levels of all rows, so that the learned and the scored columns code them alike
        TreeSet values = new TreeSet();
        for (int r = 0; r < data.m_rows.size(); r++) {
            Object v = ((Object[]) data.m_rows.get(r))[column];
            values.add(v == null ? "" : Sql.text(v));
        }
        String[] levels = (String[]) values.toArray(new String[values.size()]);
        int[] x = new int[n];
        for (int i = 0; i < n; i++) {
            Object v = ((Object[]) rows.get(i))[column];
            x[i] = Arrays.binarySearch(levels, v == null ? "" : Sql.text(v));
        }
        return IntVector.of(new StructField(name, DataTypes.IntegerType, new NominalScale(levels)), x);
    }
}
