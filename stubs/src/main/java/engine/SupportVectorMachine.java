// Stands in for the database's mining engine: its support vector machines for classification,
// regression and, built without a target, anomaly detection (one class). The served library (Smile)
// fits them with the kernel of the settings (linear, or Gaussian with its standard deviation), the
// complexity factor, the tolerance, and epsilon for regression or the outlier rate for one class.
// Each predictor is a coordinate: a number standardised by the mean and standard deviation of the
// build (a missing one the mean; a nested row a case has not, a term of a text it lacks, is 0), a
// category one coordinate per value (1 where the case has it); a regression's target is
// standardised too, epsilon being for the standardised target. Coefficients and bias are given for
// the numbers as they are. Two classes take one machine, more take one per class against the
// others; the probabilities come from the library's Platt scaling of the machines' scores. One
// class scores 1 for a typical case (score not below 0) and 0 for an anomaly. The detail tables are
// those the Coefficients tabs read: DM$PD (coordinates, and the target values with their codes as
// attribute 1), DM$PX (coefficients of a linear kernel by class), DM$PZ (each class's bias,
// negated), DM$PE (codes of text target values) and DM$P5 (predictors).
package engine;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import smile.base.svm.KernelMachine;
import smile.classification.PlattScaling;
import smile.math.kernel.GaussianKernel;
import smile.math.kernel.LinearKernel;
import smile.math.kernel.MercerKernel;

public final class SupportVectorMachine implements Build.Algorithm {
    public MiningModel build(Build b) throws SQLException {
        BuildData d = b.m_data;
        boolean regression = b.m_function.equals("REGRESSION");
        boolean oneClass = b.m_target == null;
        int t = oneClass ? -1 : d.index(b.m_target);
        List cases = new ArrayList();
        List rows = new ArrayList();
        for (int r = 0; r < d.m_rows.size(); r++) {
            Object[] row = (Object[]) d.m_rows.get(r);
            if (oneClass || (row[t] != null && (!regression || row[t] instanceof Double))) {
                cases.add(row);
                rows.add(d.row(r));
            }
        }
        int n = cases.size();
        if (n == 0) {
            throw new SQLException("the build data has no case" + (oneClass ? "" : " with a target value"), "42000", 40104);
        }
        Coordinates coordinates = new Coordinates(d, cases);
        double[][] x = new double[n][];
        for (int i = 0; i < n; i++) {
            x[i] = coordinates.of((Map) rows.get(i));
        }

        String kernelName = b.setting("SVMS_KERNEL_FUNCTION", oneClass ? "SVMS_GAUSSIAN" : "SVMS_LINEAR");
        boolean linear = kernelName.equals("SVMS_LINEAR");
        MercerKernel kernel = linear ? (MercerKernel) new LinearKernel()
            : new GaussianKernel(b.setting("SVMS_STD_DEV", spread(x)));
        // The engine estimates the complexity factor from the build data when the setting is
        // absent. This stub takes 1 instead.
        double c = b.setting("SVMS_COMPLEXITY_FACTOR", 1);
        double tolerance = b.setting("SVMS_CONV_TOLERANCE", 0.001);

        List vids = new ArrayList();
        List texts = new ArrayList();
        Model model;
        if (regression) {
            double[] y = new double[n];
            double sum = 0;
            double squares = 0;
            for (int i = 0; i < n; i++) {
                y[i] = ((Double) ((Object[]) cases.get(i))[t]).doubleValue();
                sum += y[i];
                squares += y[i] * y[i];
            }
            // the target standardised too
            double mean = sum / n;
            double spread = Math.sqrt(Math.max(0, squares / n - mean * mean));
            spread = spread > 0 ? spread : 1;
            for (int i = 0; i < n; i++) {
                y[i] = (y[i] - mean) / spread;
            }
            // The engine also estimates epsilon from the build data when the setting is absent.
            // This stub fixes it at 0.1.
            double epsilon = b.setting("SVMS_EPSILON", 0.1);
            KernelMachine machine = smile.regression.SVM.fit(x, y, kernel, epsilon, c, tolerance);
            model = new Model(coordinates, null, new KernelMachine[] { machine }, null, linear);
            model.m_shift = mean;
            model.m_scale = spread;
        } else if (oneClass) {
            double nu = b.setting("SVMS_OUTLIER_RATE", 0.1);
            KernelMachine machine = smile.anomaly.SVM.fit(x, kernel, nu, tolerance);
            double squares = 0;
            for (int i = 0; i < n; i++) {
                double s = machine.score(x[i]);
                squares += s * s;
            }
            model = new Model(coordinates, new Object[] { BigDecimal.ONE, BigDecimal.ZERO },
                              new KernelMachine[] { machine }, null, linear);
            model.m_scale = squares > 0 ? Math.sqrt(squares / n) : 1;
        } else {
            List targets = d.targetValues();
            int k = targets.size();
            if (k < 2) {
                throw new SQLException("the target " + b.m_target + " has fewer than two values", "42000", 40104);
            }
            int[] label = new int[n];
            for (int i = 0; i < n; i++) {
                label[i] = targets.indexOf(Sql.target(((Object[]) cases.get(i))[t]));
            }
            // two classes: one machine, positive for the second; more: one per class
            KernelMachine[] machines = new KernelMachine[k == 2 ? 1 : k];
            PlattScaling[] platt = new PlattScaling[machines.length];
            for (int m = 0; m < machines.length; m++) {
                int positive = k == 2 ? 1 : m;
                int[] y = new int[n];
                for (int i = 0; i < n; i++) {
                    y[i] = label[i] == positive ? 1 : -1;
                }
                machines[m] = smile.classification.SVM.fit(x, y, kernel, c, tolerance);
                double[] scores = new double[n];
                for (int i = 0; i < n; i++) {
                    scores[i] = machines[m].score(x[i]);
                }
                platt[m] = PlattScaling.fit(scores, y);
            }
            model = new Model(coordinates, targets.toArray(), machines, platt, linear);
            for (int j = 0; j < k; j++) {
                Object value = targets.get(j);
                vids.add(new Object[] { BigDecimal.ONE, b.m_target, Sql.text(value), model.code(j) });
                if (value instanceof String) {
                    texts.add(new Object[] { b.m_target, value, model.code(j).toString(), model.code(j) });
                }
            }
        }

        // the coordinates, 2 on, and the coefficients of a linear kernel and the bias of each class
        for (int a = 0; a < coordinates.m_attributes.length; a++) {
            vids.add(new Object[] { BigDecimal.valueOf(a + 2), coordinates.m_attributes[a], coordinates.m_levels[a], null });
        }
        List coefficients = new ArrayList();
        List biases = new ArrayList();
        int classes = model.m_values == null ? 1 : model.m_values.length;
        for (int j = 0; j < classes; j++) {
            Object classId = model.m_values == null ? null : model.code(j);
            double[] w = model.coefficients(j);
            biases.add(new Object[] { classId, Double.valueOf(-w[w.length - 1]) });
            for (int a = 0; linear && a < w.length - 1; a++) {
                coefficients.add(new Object[] { classId, BigDecimal.valueOf(a + 2), Double.valueOf(w[a]) });
            }
        }
        b.table("DM$PD", "AID NUMBER, ATTR VARCHAR2(128), SVAL VARCHAR2(4000), VID NUMBER", vids);
        b.table("DM$PX", "CLASS_ID NUMBER, ATTR_ID NUMBER, COEFFICIENT NUMBER", coefficients);
        b.table("DM$PZ", "CLASS_ID NUMBER, B NUMBER", biases);
        b.table("DM$PE", "ATTR VARCHAR2(128), SVAL VARCHAR2(4000), NVAL VARCHAR2(40), VID NUMBER", texts);
        b.predictors();
        return model;
    }

    /** The standard deviation of a Gaussian kernel the engine takes: the spread of the cases. */
    private static double spread(double[][] x) {
        double sum = 0;
        for (int a = 0; a < x[0].length; a++) {
            double mean = 0;
            for (int i = 0; i < x.length; i++) {
                mean += x[i][a] / x.length;
            }
            for (int i = 0; i < x.length; i++) {
                sum += (x[i][a] - mean) * (x[i][a] - mean) / x.length;
            }
        }
        return Sql.number(sum > 0 ? Math.sqrt(sum) : 1).round(new MathContext(4)).doubleValue();
    }

    /** The coordinates of the cases: a number each numerical predictor, one each category of a categorical one. */
    static final class Coordinates implements Serializable {
        private static final long serialVersionUID = 1L;
        /** The predictor of each coordinate */
        final String[] m_attributes;
        /** The category of each coordinate, null for a number */
        final String[] m_levels;
        /** The value a missing number takes, and what a number is less of and divided by */
        final double[] m_means;
        final double[] m_scales;
        /** Whether each coordinate is the value of a nested row, 0 where a case has none */
        final boolean[] m_sparse;

        Coordinates(BuildData d, List cases) {
            int[] attributes = d.attributes();
            List names = new ArrayList();
            List levels = new ArrayList();
            List means = new ArrayList();
            List scales = new ArrayList();
            List sparse = new ArrayList();
            for (int a = 0; a < attributes.length; a++) {
                int col = attributes[a];
                if (d.m_numeric[col]) {
                    double sum = 0;
                    int count = 0;
                    for (int i = 0; i < cases.size(); i++) {
                        Object v = ((Object[]) cases.get(i))[col];
                        if (v == null && col >= d.m_plain) {
                            v = Double.valueOf(0);
                        }
                        if (v != null) {
                            sum += ((Double) v).doubleValue();
                            count++;
                        }
                    }
                    double mean = count == 0 ? 0 : sum / count;
                    double squares = 0;
                    for (int i = 0; i < cases.size(); i++) {
                        Object v = ((Object[]) cases.get(i))[col];
                        if (v == null && col >= d.m_plain) {
                            v = Double.valueOf(0);
                        }
                        if (v != null) {
                            squares += (((Double) v).doubleValue() - mean) * (((Double) v).doubleValue() - mean);
                        }
                    }
                    names.add(d.m_columns[col]);
                    levels.add(null);
                    means.add(Double.valueOf(mean));
                    scales.add(Double.valueOf(squares > 0 ? Math.sqrt(squares / count) : 1));
                    sparse.add(Boolean.valueOf(col >= d.m_plain));
                } else {
                    TreeSet values = new TreeSet();
                    for (int i = 0; i < cases.size(); i++) {
                        String v = Sql.text(((Object[]) cases.get(i))[col]);
                        if (v != null) {
                            values.add(v);
                        }
                    }
                    for (Iterator v = values.iterator(); v.hasNext();) {
                        String value = (String) v.next();
                        names.add(d.m_columns[col]);
                        levels.add(value);
                        means.add(Double.valueOf(0));
                        scales.add(Double.valueOf(1));
                        sparse.add(Boolean.FALSE);
                    }
                }
            }
            m_attributes = (String[]) names.toArray(new String[names.size()]);
            m_levels = (String[]) levels.toArray(new String[levels.size()]);
            m_means = new double[m_attributes.length];
            m_scales = new double[m_attributes.length];
            m_sparse = new boolean[m_attributes.length];
            for (int a = 0; a < m_means.length; a++) {
                m_means[a] = ((Double) means.get(a)).doubleValue();
                m_scales[a] = ((Double) scales.get(a)).doubleValue();
                m_sparse[a] = ((Boolean) sparse.get(a)).booleanValue();
            }
        }

        double[] of(Map row) {
            double[] x = new double[m_attributes.length];
            for (int a = 0; a < x.length; a++) {
                Object v = row.get(m_attributes[a]);
                if (m_levels[a] != null) {
                    x[a] = m_levels[a].equals(Sql.text(v)) ? 1 : 0;
                    continue;
                }
                x[a] = (BuildData.number(v, m_sparse[a] ? 0 : m_means[a]) - m_means[a]) / m_scales[a];
            }
            return x;
        }
    }

    /** A fitted support vector machine. */
    static final class Model implements MiningModel {
        private static final long serialVersionUID = 1L;
        final Coordinates m_coordinates;
        /** The target values (1 and 0 for one class), null for regression */
        final Object[] m_values;
        final KernelMachine[] m_machines;
        final PlattScaling[] m_platt;
        final boolean m_linear;
        /**
         * Regression: the mean and standard deviation of the target, which the machine predicts
         * standardised; one class: the spread of the scores of the build, which scales them to
         * probabilities
         */
        double m_shift = 0;
        double m_scale = 1;

        Model(Coordinates coordinates, Object[] values, KernelMachine[] machines, PlattScaling[] platt, boolean linear) {
            m_coordinates = coordinates;
            m_values = values;
            m_machines = machines;
            m_platt = platt;
            m_linear = linear;
        }

        /**
         * The coefficients of a class (of the one machine of regression, for the target as it
         * is), each coordinate's for the numbers as they are, and the bias last; a kernel other than linear gives only the
         * bias of its machine. Of two classes (and one), the first (1) takes the machine's, the
         * other its negation.
         */
        double[] coefficients(int j) {
            int size = m_coordinates.m_attributes.length;
            KernelMachine machine = m_machines[m_machines.length == 1 ? 0 : j];
            double sign = m_machines.length == 1 && m_values != null && j == (m_platt == null ? 1 : 0) ? -1 : 1;
            double[] w = new double[size + 1];
            w[size] = machine.intercept();
            if (m_linear) {
                Object[] vectors = machine.vectors();
                double[] alpha = machine.weights();
                for (int i = 0; i < vectors.length; i++) {
                    for (int a = 0; a < size; a++) {
                        w[a] += alpha[i] * ((double[]) vectors[i])[a];
                    }
                }
                for (int a = 0; a < size; a++) {
                    w[a] /= m_coordinates.m_scales[a];
                    w[size] -= w[a] * m_coordinates.m_means[a];
                }
            }
            for (int a = 0; a <= size; a++) {
                w[a] *= m_values == null ? m_scale : sign;
            }
            w[size] += m_values == null ? m_shift : 0;
            return w;
        }

        /** The code of a target value in the detail tables: a number as it is, text by its position from 1. */
        Object code(int j) {
            return m_values[j] instanceof BigDecimal ? m_values[j] : BigDecimal.valueOf(j + 1);
        }

        public Map probabilities(Map row) {
            double[] x = m_coordinates.of(row);
            if (m_platt == null) {
                double typical = 1 / (1 + Math.exp(-m_machines[0].score(x) / m_scale));
                return MiningModel.ranked(m_values, new double[] { typical, 1 - typical });
            }
            double[] p = new double[m_values.length];
            if (m_machines.length == 1) {
                p[1] = m_platt[0].scale(m_machines[0].score(x));
                p[0] = 1 - p[1];
            } else {
                for (int j = 0; j < p.length; j++) {
                    p[j] = m_platt[j].scale(m_machines[j].score(x));
                }
            }
            return MiningModel.ranked(m_values, p);
        }

        public double predict(Map row) {
            return m_shift + m_scale * ((smile.regression.KernelMachine) m_machines[0]).predict(m_coordinates.of(row));
        }
    }

    /** GET_MODEL_DETAILS_SVM(model_name): a row per target value, CLASS and INTERCEPT; one with no class for regression. */
    public static ResultSet getModelDetailsSVM(Connection c, String model) throws SQLException {
        List rows = new ArrayList();
        if (!Sql.columnsOnly(c)) {
            Model m = (Model) ModelStore.load(c, model);
            int classes = m.m_values == null ? 1 : m.m_values.length;
            for (int j = 0; j < classes; j++) {
                double[] w = m.coefficients(j);
                rows.add(new Object[] { m.m_values == null ? null : Sql.text(m.m_values[j]), Sql.number(w[w.length - 1]) });
            }
        }
        // The engine's function returns each class's coefficients as a set of attributes
        // (ATTRIBUTE_SET) besides CLASS and INTERCEPT. This stub gives only the class and the
        // intercept.
        return Sql.result(c, new Object[] { "CLASS", Integer.valueOf(Types.VARCHAR),
                                            "INTERCEPT", Integer.valueOf(Types.NUMERIC) }, rows);
    }
}
