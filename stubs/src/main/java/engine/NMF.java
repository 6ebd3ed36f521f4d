// Stands in for the database's mining engine: its non-negative matrix factorisation for feature
// extraction. The cases form a matrix V of one column per number (shifted to start at 0 where
// it has negative values; a missing one taken as the mean) and a 0/1 column per value of each
// text column; V is factorised as W H with FEAT_NUM_FEATURES features (default: the number of
// columns, at most 10) by the multiplicative updates of the squared error, from a start drawn
// with NMFS_RANDOM_SEED, for at most NMFS_NUM_ITERATIONS rounds or until the error changes by
// less than NMFS_CONV_TOLERANCE of itself. The detail tables are those the model viewer reads:
// DM$PZ (FEATURE_ID, ENCODING, COEFFICIENT: the rows of H), DM$PD (AID, ATTR, SVAL: the column
// each encoding stands for) and DM$P5 (the attributes). A case's feature values are the W that
// fits it best to the fixed H, by the same updates.
package engine;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;

public final class NMF implements Build.Algorithm {
    private static final double EPSILON = 1e-9;

    public MiningModel build(Build b) throws SQLException {
        BuildData d = b.m_data;
        if (d.m_rows.isEmpty()) {
            throw new SQLException("the build data has no case", "42000", 40104);
        }
        Model model = new Model(d);
        int m = model.m_attr.length;
        int k = (int) b.setting("FEAT_NUM_FEATURES", Math.max(1, Math.min(m, 10)));
        int iterations = (int) b.setting("NMFS_NUM_ITERATIONS", 50);
        double tolerance = b.setting("NMFS_CONV_TOLERANCE", 0.05);
        long seed = (long) b.setting("NMFS_RANDOM_SEED", -1);
        int n = d.m_rows.size();
        double[][] v = new double[n][];
        for (int r = 0; r < n; r++) {
            v[r] = model.encode(d.row(r));
        }
        Random random = new Random(seed);
        double[][] w = new double[n][k];
        double[][] h = new double[k][m];
        for (int i = 0; i < n; i++) {
            for (int f = 0; f < k; f++) {
                w[i][f] = random.nextDouble();
            }
        }
        for (int f = 0; f < k; f++) {
            for (int j = 0; j < m; j++) {
                h[f][j] = random.nextDouble();
            }
        }
        double last = error(v, w, h);
        for (int round = 0; round < iterations; round++) {
            updateH(v, w, h);
            for (int i = 0; i < n; i++) {
                updateW(v[i], w[i], h);
            }
            double now = error(v, w, h);
            if (Math.abs(last - now) <= tolerance * last) {
                break;
            }
            last = now;
        }
        model.m_h = h;

        List coefficients = new ArrayList();
        for (int f = 0; f < k; f++) {
            for (int j = 0; j < m; j++) {
                coefficients.add(new Object[] { Integer.valueOf(f + 1), Integer.valueOf(j + 1), Double.valueOf(h[f][j]) });
            }
        }
        List encodings = new ArrayList();
        TreeSet attributes = new TreeSet();
        for (int j = 0; j < m; j++) {
            encodings.add(new Object[] { Integer.valueOf(j + 1), model.m_attr[j], model.m_value[j] });
            attributes.add(model.m_attr[j]);
        }
        List names = new ArrayList();
        for (Object a : attributes) {
            names.add(new Object[] { a });
        }
        b.table("DM$PZ", "FEATURE_ID NUMBER, ENCODING NUMBER, COEFFICIENT NUMBER", coefficients);
        b.table("DM$PD", "AID NUMBER, ATTR VARCHAR2(128), SVAL VARCHAR2(4000)", encodings);
        b.table("DM$P5", "ATTRIBUTE_NAME VARCHAR2(128)", names);
        return model;
    }

    /** H = H (W'V) / (W'W H) */
    private static void updateH(double[][] v, double[][] w, double[][] h) {
        int k = h.length;
        int m = k == 0 ? 0 : h[0].length;
        double[][] wtw = new double[k][k];
        double[][] wtv = new double[k][m];
        for (int i = 0; i < v.length; i++) {
            for (int f = 0; f < k; f++) {
                for (int g = 0; g < k; g++) {
                    wtw[f][g] += w[i][f] * w[i][g];
                }
                for (int j = 0; j < m; j++) {
                    wtv[f][j] += w[i][f] * v[i][j];
                }
            }
        }
        for (int f = 0; f < k; f++) {
            for (int j = 0; j < m; j++) {
                double denominator = 0;
                for (int g = 0; g < k; g++) {
                    denominator += wtw[f][g] * h[g][j];
                }
                h[f][j] *= wtv[f][j] / (denominator + EPSILON);
            }
        }
    }

    /** w = w (v H') / (w H H') for one case */
    static void updateW(double[] v, double[] w, double[][] h) {
        int k = h.length;
        int m = v.length;
        double[] wh = new double[m];
        for (int j = 0; j < m; j++) {
            for (int f = 0; f < k; f++) {
                wh[j] += w[f] * h[f][j];
            }
        }
        for (int f = 0; f < k; f++) {
            double numerator = 0;
            double denominator = 0;
            for (int j = 0; j < m; j++) {
                numerator += v[j] * h[f][j];
                denominator += wh[j] * h[f][j];
            }
            w[f] *= numerator / (denominator + EPSILON);
        }
    }

    private static double error(double[][] v, double[][] w, double[][] h) {
        double sum = 0;
        for (int i = 0; i < v.length; i++) {
            for (int j = 0; j < v[i].length; j++) {
                double x = v[i][j];
                for (int f = 0; f < h.length; f++) {
                    x -= w[i][f] * h[f][j];
                }
                sum += x * x;
            }
        }
        return sum;
    }

    /** A fitted factorisation: the coding of a case's columns, and H. */
    static final class Model implements MiningModel {
        private static final long serialVersionUID = 1L;
        /** Per encoding: its column, and the text value it stands for (null for a number) */
        final String[] m_attr;
        final String[] m_value;
        /** Per encoding of a number: what is added to it, and the value of a missing one */
        final double[] m_shift;
        final double[] m_mean;
        double[][] m_h;

        Model(BuildData d) {
            List attr = new ArrayList();
            List value = new ArrayList();
            List shift = new ArrayList();
            List mean = new ArrayList();
            int[] attributes = d.attributes();
            for (int a = 0; a < attributes.length; a++) {
                int col = attributes[a];
                TreeSet values = new TreeSet();
                double min = 0;
                double sum = 0;
                int known = 0;
                for (int r = 0; r < d.m_rows.size(); r++) {
                    Object x = ((Object[]) d.m_rows.get(r))[col];
                    if (x != null && d.m_numeric[col]) {
                        min = Math.min(min, ((Double) x).doubleValue());
                        sum += ((Double) x).doubleValue();
                        known++;
                    } else if (x != null) {
                        values.add(Sql.text(x));
                    }
                }
                if (d.m_numeric[col]) {
                    attr.add(d.m_columns[col]);
                    value.add(null);
                    shift.add(Double.valueOf(-min));
                    mean.add(Double.valueOf(known == 0 ? 0 : sum / known - min));
                }
                for (Object x : values) {
                    attr.add(d.m_columns[col]);
                    value.add(x);
                    shift.add(Double.valueOf(0));
                    mean.add(Double.valueOf(0));
                }
            }
            m_attr = (String[]) attr.toArray(new String[attr.size()]);
            m_value = (String[]) value.toArray(new String[value.size()]);
            m_shift = new double[m_attr.length];
            m_mean = new double[m_attr.length];
            for (int j = 0; j < m_attr.length; j++) {
                m_shift[j] = ((Double) shift.get(j)).doubleValue();
                m_mean[j] = ((Double) mean.get(j)).doubleValue();
            }
        }

        double[] encode(Map row) {
            double[] v = new double[m_attr.length];
            for (int j = 0; j < v.length; j++) {
                Object x = row.get(m_attr[j]);
                if (m_value[j] == null) {
                    v[j] = x instanceof Number ? Math.max(0, ((Number) x).doubleValue() + m_shift[j]) : m_mean[j];
                } else {
                    v[j] = m_value[j].equals(Sql.text(x)) ? 1 : 0;
                }
            }
            return v;
        }

        public Map features(Map row) {
            double[] v = encode(row);
            double[] w = new double[m_h.length];
            java.util.Arrays.fill(w, 1);
            for (int round = 0; round < 100; round++) {
                updateW(v, w, m_h);
            }
            Integer[] order = new Integer[w.length];
            for (int f = 0; f < w.length; f++) {
                order[f] = Integer.valueOf(f);
            }
            java.util.Arrays.sort(order, (x, y) -> Double.compare(w[y.intValue()], w[x.intValue()]));
            Map values = new java.util.LinkedHashMap();
            for (int i = 0; i < order.length; i++) {
                values.put(Integer.valueOf(order[i].intValue() + 1), Double.valueOf(w[order[i].intValue()]));
            }
            return values;
        }
    }

    /** GET_MODEL_DETAILS_NMF(model_name): a row per feature, FEATURE_ID */
    public static ResultSet getModelDetailsNMF(Connection c, String model) throws SQLException {
        List rows = new ArrayList();
        if (!Sql.columnsOnly(c)) {
            MiningModel m = ModelStore.load(c, model);
            if (!(m instanceof Model)) {
                throw new SQLException("mining model " + model + " is not a feature extraction model", "42000", 40290);
            }
            for (int f = 0; f < ((Model) m).m_h.length; f++) {
                rows.add(new Object[] { Integer.valueOf(f + 1) });
            }
        }
        // This stub gives one FEATURE_ID row per feature and nothing else. The public
        // GET_MODEL_DETAILS_NMF also returns, for each feature, its mapped feature ID and its
        // attribute set of attribute names, values and coefficients. Here those coefficients can
        // be read only from the DM$PZ detail table.
        return Sql.result(c, new Object[] { "FEATURE_ID", Integer.valueOf(Types.INTEGER) }, rows);
    }
}
