// Stands in for the database's mining engine: its O-Cluster algorithm for clustering, a small
// grid-based version of orthogonal partitioning. Each number is taken in bins: a bin per bin number
// where the workbench binned it before the build (integers, none negative, at most 100 from the
// lowest to the highest), otherwise 10 bins of equal width. A cluster's histogram of an attribute is searched for a valley, a bin lower than
// the highest bins on both of its sides: it splits the cluster there, in the cases at or below the
// valley and those above it, when the valley holds fewer cases than OCLT_SENSITIVITY times the
// lower of the two peaks (so a higher sensitivity finds more clusters) and each peak holds at
// least two cases. Of all valleys of all leaves, the deepest (peak less valley, as a share of the
// cluster's cases) splits first, until CLUS_NUM_CLUSTERS leaves are made or no leaf has a valley.
// Texts take part in centroids, histograms and rules but not in splits. The build reads at most
// OCLT_MAX_BUFFER cases. A case belongs to each leaf with a probability in proportion to the
// leaf's cases times, per attribute, the share of them in the case's bin (one case added to each
// bin).
package engine;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class OCluster implements Build.Algorithm {
    /** The most bins a number binned before the build may have */
    private static final int VALUE_BINS = 100;
    private static final int WIDTH_BINS = 10;

    public MiningModel build(Build b) throws SQLException {
        int k = (int) b.setting("CLUS_NUM_CLUSTERS", 10);
        double sensitivity = b.setting("OCLT_SENSITIVITY", 0.5);
        int buffer = (int) b.setting("OCLT_MAX_BUFFER", 50000);
        BuildData d = b.m_data;
        while (d.m_rows.size() > buffer) {
            d.m_rows.remove(d.m_rows.size() - 1);
        }
        if (d.m_rows.isEmpty()) {
            throw new SQLException("the build data has no case", "42000", 40104);
        }
        int[] attributes = d.attributes();
        Clusters.Bins[] bins = new Clusters.Bins[attributes.length];
        for (int a = 0; a < attributes.length; a++) {
            bins[a] = new Clusters.Bins(d, attributes[a], VALUE_BINS, true);
            if (bins[a].m_numeric && !bins[a].m_binned) {
                bins[a] = new Clusters.Bins(d, attributes[a], WIDTH_BINS, false);
            }
        }
        int[][] binOf = Clusters.binOf(d, bins);

        List members = new ArrayList();
        List parents = new ArrayList();
        List splits = new ArrayList();
        int[] all = new int[binOf.length];
        for (int r = 0; r < all.length; r++) {
            all[r] = r;
        }
        members.add(all);
        parents.add(Integer.valueOf(0));
        splits.add(null);
        List leaves = new ArrayList();
        leaves.add(Integer.valueOf(0));
        while (leaves.size() < k) {
            int bestLeaf = -1;
            double[] best = null;
            for (int i = 0; i < leaves.size(); i++) {
                double[] valley = valley(bins, binOf, (int[]) members.get(((Integer) leaves.get(i)).intValue()), sensitivity);
                if (valley != null && (best == null || valley[0] > best[0])) {
                    best = valley;
                    bestLeaf = i;
                }
            }
            if (best == null) {
                break;
            }
            int c = ((Integer) leaves.remove(bestLeaf)).intValue();
            int a = (int) best[1];
            int at = (int) best[2];
            int[] rows = (int[]) members.get(c);
            List low = new ArrayList();
            List high = new ArrayList();
            for (int i = 0; i < rows.length; i++) {
                int bin = binOf[rows[i]][a];
                (bin >= 0 && bin <= at ? low : high).add(Integer.valueOf(rows[i]));
            }
            Double value = Double.valueOf(bins[a].m_upper[at]);
            List[] parts = { low, high };
            for (int half = 0; half < 2; half++) {
                int[] child = new int[parts[half].size()];
                for (int i = 0; i < child.length; i++) {
                    child[i] = ((Integer) parts[half].get(i)).intValue();
                }
                leaves.add(Integer.valueOf(members.size()));
                members.add(child);
                parents.add(Integer.valueOf(c + 1));
                splits.add(new Object[] { bins[a].m_name, half == 0 ? "<=" : ">", value });
            }
        }

        int n = members.size();
        int[][] memberArray = (int[][]) members.toArray(new int[n][]);
        int[] parent = new int[n];
        double[] dispersion = new double[n];
        for (int c = 0; c < n; c++) {
            parent[c] = ((Integer) parents.get(c)).intValue();
            dispersion[c] = Double.NaN;
        }
        Model model = new Model(bins);
        model.m_tree = Clusters.describe(b, bins, binOf, memberArray, parent, (Object[][]) splits.toArray(new Object[n][]),
                                         dispersion, 0.1, true);
        model.m_counts = new long[n][][];
        for (int c = 0; c < n; c++) {
            model.m_counts[c] = new long[bins.length][];
            for (int a = 0; a < bins.length; a++) {
                model.m_counts[c][a] = new long[bins[a].size()];
                for (int j = 0; j < memberArray[c].length; j++) {
                    int bin = binOf[memberArray[c][j]][a];
                    if (bin >= 0) {
                        model.m_counts[c][a][bin]++;
                    }
                }
            }
        }
        return model;
    }

    /**
     * The deepest valley of the cluster's histograms of numbers: { depth, attribute, bin }, or null
     * when there is none.
     */
    private static double[] valley(Clusters.Bins[] bins, int[][] binOf, int[] rows, double sensitivity) {
        double[] best = null;
        for (int a = 0; a < bins.length; a++) {
            if (!bins[a].m_numeric || bins[a].size() < 3) {
                continue;
            }
            long[] h = new long[bins[a].size()];
            for (int i = 0; i < rows.length; i++) {
                if (binOf[rows[i]][a] >= 0) {
                    h[binOf[rows[i]][a]]++;
                }
            }
            for (int v = 1; v < h.length - 1; v++) {
                long left = 0;
                long right = 0;
                for (int i = 0; i < v; i++) {
                    left = Math.max(left, h[i]);
                }
                for (int i = v + 1; i < h.length; i++) {
                    right = Math.max(right, h[i]);
                }
                long peak = Math.min(left, right);
                if (peak < 2 || h[v] >= sensitivity * peak) {
                    continue;
                }
                double depth = (double) (peak - h[v]) / rows.length;
                if (best == null || depth > best[0]) {
                    best = new double[] { depth, a, v };
                }
            }
        }
        return best;
    }

    /** A fitted O-Cluster model: the bins, and the cases of each leaf in each bin. */
    static final class Model extends Clusters.Model {
        private static final long serialVersionUID = 1L;
        final Clusters.Bins[] m_bins;
        /** Per cluster, per attribute, the cases in each bin */
        long[][][] m_counts;

        Model(Clusters.Bins[] bins) {
            m_bins = bins;
        }

        public Map clusters(Map row) {
            int[] leaves = m_tree.leaves();
            Object[] ids = new Object[leaves.length];
            double[] logs = new double[leaves.length];
            double max = Double.NEGATIVE_INFINITY;
            for (int i = 0; i < leaves.length; i++) {
                int c = leaves[i] - 1;
                ids[i] = Integer.valueOf(leaves[i]);
                logs[i] = Math.log(m_tree.m_count[c]);
                for (int a = 0; a < m_bins.length; a++) {
                    int bin = m_bins[a].bin(value(row, a));
                    if (bin >= 0) {
                        logs[i] += Math.log((m_counts[c][a][bin] + 1.0) / (m_tree.m_count[c] + m_bins[a].size()));
                    }
                }
                max = Math.max(max, logs[i]);
            }
            double[] weights = new double[leaves.length];
            for (int i = 0; i < leaves.length; i++) {
                weights[i] = Math.exp(logs[i] - max);
            }
            return MiningModel.ranked(ids, weights);
        }

        /** The distance of the case's bins of numbers to the cluster's most frequent ones. */
        public double distance(Map row, int cluster) {
            int c = cluster - 1;
            double sum = 0;
            for (int a = 0; a < m_bins.length; a++) {
                int bin = m_bins[a].bin(value(row, a));
                if (!m_bins[a].m_numeric || bin < 0) {
                    continue;
                }
                int mode = 0;
                for (int i = 1; i < m_counts[c][a].length; i++) {
                    mode = m_counts[c][a][i] > m_counts[c][a][mode] ? i : mode;
                }
                sum += (double) (bin - mode) * (bin - mode);
            }
            return Math.sqrt(sum);
        }

        private Object value(Map row, int a) {
            Object v = row.get(m_bins[a].m_name);
            if (v instanceof Number) {
                return Double.valueOf(((Number) v).doubleValue());
            }
            return v;
        }
    }
}
