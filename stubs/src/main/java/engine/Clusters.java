// Stands in for the database's mining engine: the tree of clusters that its clustering algorithms
// (k-means, O-Cluster) build, root 1, and what its model details tell of each cluster: parent,
// level, record count, dispersion, children, centroid (mean of a number, most frequent value of a
// text), histogram of each attribute over bins shared by all clusters, the split predicate that
// made it (O-Cluster), and its rule. A rule's antecedent holds, per attribute, the range of the
// bins (or the values) that hold at least the minimum share of the cluster's cases; its
// consequent is the cluster. Supports are case counts; a confidence is the share of the cases
// that meet a predicate (or the whole antecedent) that fall in the cluster. A histogram gives
// case counts (k-means) or the shares of the cluster's cases (O-Cluster), as the viewer reads
// them. The nested parts are kept flat in the SYS.NESTED_* tables under keys
// <model id>/<part>/<cluster>, which the detail functions GET_MODEL_DETAILS_KM and
// GET_MODEL_DETAILS_OC give in their collection columns.
package engine;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public final class Clusters implements Serializable {
    private static final long serialVersionUID = 1L;
    /** The attribute name of a cluster rule's consequent */
    static final String CLUSTER_ID = "Cluster id";

    /** Per cluster (id - 1): parent id or 0 for the root, level (root 1), cases, dispersion or NaN */
    final int[] m_parent;
    final int[] m_level;
    final long[] m_count;
    final double[] m_dispersion;
    /** Per cluster: the cases that meet its rule, and the share of all such cases in it */
    final long[] m_ruleSupport;
    final double[] m_ruleConfidence;
    final boolean[] m_hasSplit;

    private Clusters(int n) {
        m_parent = new int[n];
        m_level = new int[n];
        m_count = new long[n];
        m_dispersion = new double[n];
        m_ruleSupport = new long[n];
        m_ruleConfidence = new double[n];
        m_hasSplit = new boolean[n];
    }

    /** The ids of the clusters that have no children. */
    int[] leaves() {
        List leaves = new ArrayList();
        for (int k = 0; k < m_parent.length; k++) {
            boolean parent = false;
            for (int j = 0; j < m_parent.length && !parent; j++) {
                parent = m_parent[j] == k + 1;
            }
            if (!parent) {
                leaves.add(Integer.valueOf(k + 1));
            }
        }
        int[] ids = new int[leaves.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ((Integer) leaves.get(i)).intValue();
        }
        return ids;
    }

    /** A fitted clustering model: its tree, and the scoring of the clustering function. */
    abstract static class Model implements MiningModel {
        private static final long serialVersionUID = 1L;
        Clusters m_tree;
    }

    /** The bins of one attribute, shared by all clusters. */
    static final class Bins implements Serializable {
        private static final long serialVersionUID = 1L;
        final String m_name;
        final int m_column;
        final boolean m_numeric;
        /** Each bin value an integer: a number the workbench binned before the build */
        final boolean m_binned;
        /** Numbers: the bin bounds (numbers binned already: the bin numbers); texts: the values */
        double[] m_lower;
        double[] m_upper;
        int[] m_ids;
        List m_values;

        /** count bins of equal width, or with byValue a bin per value of numbers binned already */
        Bins(BuildData d, int column, int count, boolean byValue) {
            m_name = d.m_columns[column];
            m_column = column;
            m_numeric = d.m_numeric[column];
            if (!m_numeric) {
                m_binned = false;
                Map frequency = new LinkedHashMap();
                for (int r = 0; r < d.m_rows.size(); r++) {
                    String v = Sql.text(((Object[]) d.m_rows.get(r))[column]);
                    if (v != null) {
                        Integer n = (Integer) frequency.get(v);
                        frequency.put(v, Integer.valueOf(n == null ? 1 : n.intValue() + 1));
                    }
                }
                m_values = new ArrayList(new TreeSet(frequency.keySet()));
                m_values.sort((x, y) -> ((Integer) frequency.get(y)).intValue() - ((Integer) frequency.get(x)).intValue());
                m_ids = new int[m_values.size()];
                for (int i = 0; i < m_ids.length; i++) {
                    m_ids[i] = i + 1;
                }
                return;
            }
            TreeSet distinct = new TreeSet();
            boolean integers = true;
            for (int r = 0; r < d.m_rows.size(); r++) {
                Double v = (Double) ((Object[]) d.m_rows.get(r))[column];
                if (v != null) {
                    distinct.add(v);
                    integers &= v.doubleValue() == Math.rint(v.doubleValue());
                }
            }
            double low = distinct.isEmpty() ? 0 : ((Double) distinct.first()).doubleValue();
            double high = distinct.isEmpty() ? 0 : ((Double) distinct.last()).doubleValue();
            m_binned = byValue && integers && !distinct.isEmpty() && high - low < count && low >= 0;
            if (m_binned) {
                // a bin per bin number from the lowest to the highest, empty ones too
                int n = (int) (high - low) + 1;
                m_lower = new double[n];
                m_upper = new double[n];
                m_ids = new int[n];
                for (int i = 0; i < n; i++) {
                    m_lower[i] = m_upper[i] = low + i;
                    m_ids[i] = (int) low + i;
                }
                return;
            }
            int n = high > low ? count : 1;
            m_lower = new double[n];
            m_upper = new double[n];
            m_ids = new int[n];
            for (int i = 0; i < n; i++) {
                m_lower[i] = low + (high - low) * i / n;
                m_upper[i] = i == n - 1 ? high : low + (high - low) * (i + 1) / n;
                m_ids[i] = i + 1;
            }
        }

        int size() {
            return m_ids.length;
        }

        /** The bin of a value, or -1 for a missing or unknown one. */
        int bin(Object value) {
            if (value == null) {
                return -1;
            }
            if (!m_numeric) {
                return m_values.indexOf(Sql.text(value));
            }
            double v = ((Number) value).doubleValue();
            for (int i = 0; i < m_upper.length; i++) {
                if (m_binned ? v == m_lower[i] : v <= m_upper[i]) {
                    return i;
                }
            }
            return m_binned || m_upper.length == 0 ? -1 : m_upper.length - 1;
        }

        String label(int i) {
            if (!m_numeric) {
                return (String) m_values.get(i);
            }
            return m_binned ? Sql.text(Double.valueOf(m_lower[i]))
                : Sql.text(Double.valueOf(m_lower[i])) + ":" + Sql.text(Double.valueOf(m_upper[i]));
        }
    }

    /** The bin of each case for each attribute. */
    static int[][] binOf(BuildData d, Bins[] bins) {
        int[][] binOf = new int[d.m_rows.size()][bins.length];
        for (int r = 0; r < binOf.length; r++) {
            Object[] row = (Object[]) d.m_rows.get(r);
            for (int a = 0; a < bins.length; a++) {
                binOf[r][a] = bins[a].bin(row[bins[a].m_column]);
            }
        }
        return binOf;
    }

    /**
     * Describes the clusters (members[k] the rows of cluster k + 1, parent[k] its parent id or 0)
     * and writes their nested details: binOf is as binOf(d, bins) makes it, splits[k] is
     * { attribute, operator, number } or null, dispersion[k] NaN where the algorithm has none;
     * with shares a histogram bin holds the share of the cluster's cases, otherwise their count.
     */
    static Clusters describe(Build b, Bins[] bins, int[][] binOf, int[][] members, int[] parent, Object[][] splits,
                             double[] dispersion, double minShare, boolean shares) throws SQLException {
        BuildData d = b.m_data;
        int n = members.length;
        Clusters c = new Clusters(n);
        List predicates = new ArrayList();
        List children = new ArrayList();
        List centroids = new ArrayList();
        List histograms = new ArrayList();
        Long id = Long.valueOf(b.m_id);
        for (int k = 0; k < n; k++) {
            String key = b.m_id + "/";
            int cluster = k + 1;
            c.m_parent[k] = parent[k];
            c.m_level[k] = parent[k] == 0 ? 1 : c.m_level[parent[k] - 1] + 1;
            c.m_count[k] = members[k].length;
            c.m_dispersion[k] = dispersion[k];
            int position = 0;
            for (int j = 0; j < n; j++) {
                if (parent[j] == cluster) {
                    children.add(new Object[] { id, key + "CH/" + cluster, Integer.valueOf(++position), Integer.valueOf(j + 1) });
                }
            }
            if (splits[k] != null) {
                c.m_hasSplit[k] = true;
                predicates.add(new Object[] { id, key + "S/" + cluster, Integer.valueOf(1), splits[k][0], splits[k][1],
                                              splits[k][2], null, Long.valueOf(members[k].length), null });
            }
            // the rows that meet every predicate of the rule so far
            boolean[] meets = new boolean[d.m_rows.size()];
            java.util.Arrays.fill(meets, true);
            int antecedent = 0;
            for (int a = 0; a < bins.length; a++) {
                Bins bin = bins[a];
                long[] counts = new long[bin.size()];
                double sum = 0;
                int known = 0;
                for (int i = 0; i < members[k].length; i++) {
                    int r = members[k][i];
                    if (binOf[r][a] >= 0) {
                        counts[binOf[r][a]]++;
                    }
                    Object v = ((Object[]) d.m_rows.get(r))[bin.m_column];
                    if (bin.m_numeric && v != null) {
                        sum += ((Double) v).doubleValue();
                        known++;
                    }
                }
                int mode = 0;
                for (int i = 1; i < counts.length; i++) {
                    if (counts[i] > counts[mode]) {
                        mode = i;
                    }
                }
                Object mean = null;
                String modeValue = null;
                if (!bin.m_numeric) {
                    modeValue = counts.length == 0 ? null : bin.label(mode);
                } else if (bin.m_binned) {
                    mean = counts.length == 0 ? null : Double.valueOf(bin.m_lower[mode]);
                } else if (known > 0) {
                    mean = Double.valueOf(sum / known);
                }
                centroids.add(new Object[] { id, key + "M/" + cluster, Integer.valueOf(a + 1), bin.m_name, mean, modeValue });
                for (int i = 0; i < counts.length; i++) {
                    Object[] h = new Object[] { id, null, null, bin.m_name, Integer.valueOf(bin.m_ids[i]),
                        bin.m_numeric ? Double.valueOf(bin.m_lower[i]) : null,
                        bin.m_numeric ? Double.valueOf(bin.m_upper[i]) : null, bin.label(i),
                        shares ? (Object) Sql.number(members[k].length == 0 ? 0 : (double) counts[i] / members[k].length)
                            : Long.valueOf(counts[i]) };
                    Object[] all = h.clone();
                    all[1] = key + "H/" + cluster;
                    all[2] = Integer.valueOf(histograms.size() + 1);
                    histograms.add(all);
                    h[1] = key + "H/" + cluster + "/" + bin.m_name;
                    h[2] = Integer.valueOf(i + 1);
                    histograms.add(h);
                }
                // the bins that hold at least the minimum share of the cluster's cases
                boolean[] kept = new boolean[counts.length];
                int first = -1;
                int last = -1;
                for (int i = 0; i < counts.length; i++) {
                    if (counts[i] > 0 && counts[i] >= minShare * members[k].length) {
                        kept[i] = true;
                        first = first < 0 ? i : first;
                        last = i;
                    }
                }
                if (first < 0) {
                    continue;
                }
                if (bin.m_numeric) {
                    for (int i = first; i <= last; i++) {
                        kept[i] = true;
                    }
                }
                long inCluster = 0;
                for (int i = 0; i < members[k].length; i++) {
                    int r = members[k][i];
                    inCluster += binOf[r][a] >= 0 && kept[binOf[r][a]] ? 1 : 0;
                }
                long inAll = 0;
                for (int r = 0; r < binOf.length; r++) {
                    boolean in = binOf[r][a] >= 0 && kept[binOf[r][a]];
                    inAll += in ? 1 : 0;
                    meets[r] &= in;
                }
                Long support = Long.valueOf(inCluster);
                Double confidence = Double.valueOf(inAll == 0 ? 0 : (double) inCluster / inAll);
                if (bin.m_numeric) {
                    // a value on a bin's lower bound is in the bin below (bin), but the first bin and a bin per
                    // value hold their lower bound
                    predicates.add(new Object[] { id, key + "A/" + cluster, Integer.valueOf(++antecedent), bin.m_name,
                                                  bin.m_binned || first == 0 ? ">=" : ">",
                                                  Double.valueOf(bin.m_lower[first]), null, support, confidence });
                    predicates.add(new Object[] { id, key + "A/" + cluster, Integer.valueOf(++antecedent), bin.m_name, "<=",
                                                  Double.valueOf(bin.m_upper[last]), null, support, confidence });
                } else {
                    for (int i = 0; i < kept.length; i++) {
                        if (kept[i]) {
                            predicates.add(new Object[] { id, key + "A/" + cluster, Integer.valueOf(++antecedent), bin.m_name,
                                                          "IN", null, bin.label(i), support, confidence });
                        }
                    }
                }
            }
            long inCluster = 0;
            for (int i = 0; i < members[k].length; i++) {
                inCluster += meets[members[k][i]] ? 1 : 0;
            }
            long inAll = 0;
            for (int r = 0; r < meets.length; r++) {
                inAll += meets[r] ? 1 : 0;
            }
            c.m_ruleSupport[k] = inCluster;
            c.m_ruleConfidence[k] = inAll == 0 ? 0 : (double) inCluster / inAll;
            predicates.add(new Object[] { id, key + "C/" + cluster, Integer.valueOf(1), CLUSTER_ID, "=",
                                          Double.valueOf(cluster), null, Long.valueOf(inCluster),
                                          Double.valueOf(c.m_ruleConfidence[k]) });
        }
        Sql.insert(b.m_conn, "SYS", "NESTED_PREDICATE$", predicates);
        Sql.insert(b.m_conn, "SYS", "NESTED_CHILD$", children);
        Sql.insert(b.m_conn, "SYS", "NESTED_CENTROID$", centroids);
        Sql.insert(b.m_conn, "SYS", "NESTED_HISTOGRAM$", histograms);
        return c;
    }

    /** GET_MODEL_DETAILS_KM(model_name) */
    public static ResultSet getModelDetailsKM(Connection c, String model) throws SQLException {
        return details(c, model, null, null);
    }

    /** GET_MODEL_DETAILS_KM(model_name, cluster_id, attribute, centroid, histogram, rules) */
    public static ResultSet getModelDetailsKM(Connection c, String model, Integer cluster, String attribute,
                                              Integer centroid, Integer histogram, Integer rules) throws SQLException {
        // The centroid, histogram and rules arguments are ignored in this stub, so every row
        // always carries its centroid, histogram and rule keys. The engine's GET_MODEL_DETAILS_KM
        // instead leaves out each of those parts when its argument is 0.
        return details(c, model, cluster, attribute);
    }

    /** GET_MODEL_DETAILS_OC(model_name) */
    public static ResultSet getModelDetailsOC(Connection c, String model) throws SQLException {
        return details(c, model, null, null);
    }

    /** GET_MODEL_DETAILS_OC(model_name, cluster_id, attribute, centroid, histogram, rules) */
    public static ResultSet getModelDetailsOC(Connection c, String model, Integer cluster, String attribute,
                                              Integer centroid, Integer histogram, Integer rules) throws SQLException {
        // The centroid, histogram and rules arguments are ignored in this stub, so every row
        // always carries its centroid, histogram and rule keys. The engine's GET_MODEL_DETAILS_OC
        // instead leaves out each of those parts when its argument is 0.
        return details(c, model, cluster, attribute);
    }

    /**
     * A row per cluster of any clustering model (or of the one cluster asked for): ID,
     * RECORD_COUNT, PARENT, TREE_LEVEL, DISPERSION, the rule's fields flat (RULE_ID,
     * RULE_SUPPORT, RULE_CONFIDENCE) and the keys of the collections CHILD, CENTROID, HISTOGRAM
     * (of the one attribute asked for, or of all), ANTECEDENT, CONSEQUENT and SPLIT_PREDICATE.
     */
    private static ResultSet details(Connection c, String model, Integer cluster, String attribute)
        throws SQLException {
        List rows = new ArrayList();
        if (!Sql.columnsOnly(c)) {
            ModelStore.Entry e = ModelStore.get(c, model);
            MiningModel m = ModelStore.load(c, e);
            if (!(m instanceof Model)) {
                throw new SQLException("mining model " + model + " is not a clustering model", "42000", 40290);
            }
            Clusters t = ((Model) m).m_tree;
            for (int k = 0; k < t.m_parent.length; k++) {
                int id = k + 1;
                if (cluster != null && cluster.intValue() != id) {
                    continue;
                }
                String key = e.m_id + "/";
                boolean leaf = true;
                for (int j = 0; j < t.m_parent.length && leaf; j++) {
                    leaf = t.m_parent[j] != id;
                }
                rows.add(new Object[] { Integer.valueOf(id), Long.valueOf(t.m_count[k]),
                    t.m_parent[k] == 0 ? null : Integer.valueOf(t.m_parent[k]), Integer.valueOf(t.m_level[k]),
                    Sql.number(t.m_dispersion[k]), leaf ? null : key + "CH/" + id, key + "M/" + id,
                    key + "H/" + id + (attribute == null ? "" : "/" + attribute), Integer.valueOf(id),
                    Long.valueOf(t.m_ruleSupport[k]), Sql.number(t.m_ruleConfidence[k]), key + "A/" + id,
                    key + "C/" + id, t.m_hasSplit[k] ? key + "S/" + id : null });
            }
        }
        return Sql.result(c, new Object[] { "ID", Integer.valueOf(Types.INTEGER), "RECORD_COUNT", Integer.valueOf(Types.NUMERIC),
                                            "PARENT", Integer.valueOf(Types.INTEGER), "TREE_LEVEL", Integer.valueOf(Types.INTEGER),
                                            "DISPERSION", Integer.valueOf(Types.NUMERIC), "CHILD", Integer.valueOf(Types.VARCHAR),
                                            "CENTROID", Integer.valueOf(Types.VARCHAR), "HISTOGRAM", Integer.valueOf(Types.VARCHAR),
                                            "RULE_ID", Integer.valueOf(Types.INTEGER), "RULE_SUPPORT", Integer.valueOf(Types.NUMERIC),
                                            "RULE_CONFIDENCE", Integer.valueOf(Types.NUMERIC), "ANTECEDENT", Integer.valueOf(Types.VARCHAR),
                                            "CONSEQUENT", Integer.valueOf(Types.VARCHAR), "SPLIT_PREDICATE", Integer.valueOf(Types.VARCHAR) },
                          rows);
    }
}
