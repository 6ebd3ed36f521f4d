// Stands in for the database's mining engine: its k-means algorithm for clustering, hierarchical
// as the engine's: all cases start in the root cluster 1, and the leaf with the largest variance
// (KMNS_SPLIT_CRITERION KMNS_VARIANCE: mean squared distance to its centroid) or the most cases
// (KMNS_SIZE) is split in two by k-means (smile's, with KMNS_ITERATIONS and KMNS_CONV_TOLERANCE)
// until CLUS_NUM_CLUSTERS leaves are made. A case is a point of its numbers (a missing one taken
// as the mean) and of a 0/1 coordinate per value of each text column; with KMNS_COSINE or
// KMNS_FAST_COSINE the points are scaled to length 1 first, so that the squared distance is twice
// the cosine distance. Histograms have KMNS_NUM_BINS bins; a rule keeps the bins that hold at
// least KMNS_MIN_PCT_ATTR_SUPPORT of a cluster's cases. A case belongs to each leaf with a
// probability that falls with the square of its distance to the leaf's centroid.
package engine;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import smile.math.MathEx;

public final class KMeans implements Build.Algorithm {
    public MiningModel build(Build b) throws SQLException {
        int k = (int) b.setting("CLUS_NUM_CLUSTERS", 10);
        String distance = b.setting("KMNS_DISTANCE", "KMNS_EUCLIDEAN");
        int iterations = (int) b.setting("KMNS_ITERATIONS", 3);
        double tolerance = b.setting("KMNS_CONV_TOLERANCE", 0.01);
        String criterion = b.setting("KMNS_SPLIT_CRITERION", "KMNS_VARIANCE");
        int bins = (int) b.setting("KMNS_NUM_BINS", 10);
        // KMNS_BLOCK_GROWTH is read but changes nothing in this stub. In the database's engine, it
        // sets how the memory that holds cluster data grows during a build.
        b.setting("KMNS_BLOCK_GROWTH", 2);
        double minShare = b.setting("KMNS_MIN_PCT_ATTR_SUPPORT", 0.1);
        BuildData d = b.m_data;
        if (d.m_rows.isEmpty()) {
            throw new SQLException("the build data has no case", "42000", 40104);
        }
        Model model = new Model(d, !distance.equals("KMNS_EUCLIDEAN"));
        double[][] points = new double[d.m_rows.size()][];
        for (int r = 0; r < points.length; r++) {
            points[r] = model.point(d.row(r));
        }

        List members = new ArrayList();
        List parents = new ArrayList();
        List centroids = new ArrayList();
        List dispersions = new ArrayList();
        int[] all = new int[points.length];
        for (int r = 0; r < all.length; r++) {
            all[r] = r;
        }
        members.add(all);
        parents.add(Integer.valueOf(0));
        double[] root = mean(points, all);
        centroids.add(root);
        dispersions.add(Double.valueOf(dispersion(points, all, root)));
        List leaves = new ArrayList();
        leaves.add(Integer.valueOf(0));
        MathEx.setSeed(1);
        while (leaves.size() < k) {
            int best = -1;
            double bestScore = 0;
            for (int i = 0; i < leaves.size(); i++) {
                int c = ((Integer) leaves.get(i)).intValue();
                int[] rows = (int[]) members.get(c);
                if (!distinct(points, rows)) {
                    continue;
                }
                double score = criterion.equals("KMNS_SIZE") ? rows.length
                    : ((Double) dispersions.get(c)).doubleValue();
                if (best < 0 || score > bestScore) {
                    best = i;
                    bestScore = score;
                }
            }
            if (best < 0) {
                break;
            }
            int c = ((Integer) leaves.remove(best)).intValue();
            int[] rows = (int[]) members.get(c);
            double[][] data = new double[rows.length][];
            for (int i = 0; i < rows.length; i++) {
                data[i] = points[rows[i]];
            }
            smile.clustering.KMeans split = smile.clustering.KMeans.fit(data, 2, Math.max(1, iterations), tolerance);
            for (int half = 0; half < 2; half++) {
                List part = new ArrayList();
                for (int i = 0; i < rows.length; i++) {
                    if (split.y[i] == half) {
                        part.add(Integer.valueOf(rows[i]));
                    }
                }
                int[] child = new int[part.size()];
                for (int i = 0; i < child.length; i++) {
                    child[i] = ((Integer) part.get(i)).intValue();
                }
                leaves.add(Integer.valueOf(members.size()));
                members.add(child);
                parents.add(Integer.valueOf(c + 1));
                double[] centroid = mean(points, child);
                centroids.add(centroid);
                dispersions.add(Double.valueOf(dispersion(points, child, centroid)));
            }
        }

        int n = members.size();
        int[][] memberArray = (int[][]) members.toArray(new int[n][]);
        int[] parent = new int[n];
        double[] dispersion = new double[n];
        for (int c = 0; c < n; c++) {
            parent[c] = ((Integer) parents.get(c)).intValue();
            dispersion[c] = ((Double) dispersions.get(c)).doubleValue();
        }
        int[] attributes = d.attributes();
        Clusters.Bins[] binned = new Clusters.Bins[attributes.length];
        for (int a = 0; a < attributes.length; a++) {
            binned[a] = new Clusters.Bins(d, attributes[a], bins, false);
        }
        model.m_tree = Clusters.describe(b, binned, Clusters.binOf(d, binned), memberArray, parent, new Object[n][],
                                         dispersion, minShare, false);
        model.m_centroids = (double[][]) centroids.toArray(new double[n][]);
        return model;
    }

    private static boolean distinct(double[][] points, int[] rows) {
        for (int i = 1; i < rows.length; i++) {
            if (!java.util.Arrays.equals(points[rows[i]], points[rows[0]])) {
                return true;
            }
        }
        return false;
    }

    private static double[] mean(double[][] points, int[] rows) {
        double[] m = new double[points.length == 0 ? 0 : points[0].length];
        for (int i = 0; i < rows.length; i++) {
            for (int j = 0; j < m.length; j++) {
                m[j] += points[rows[i]][j] / rows.length;
            }
        }
        return m;
    }

    private static double dispersion(double[][] points, int[] rows, double[] centroid) {
        double sum = 0;
        for (int i = 0; i < rows.length; i++) {
            sum += MathEx.squaredDistance(points[rows[i]], centroid);
        }
        return rows.length == 0 ? 0 : sum / rows.length;
    }

    /** A fitted k-means model: the coding of a case as a point, and the centroid of each cluster. */
    static final class Model extends Clusters.Model {
        private static final long serialVersionUID = 1L;
        final String[] m_names;
        final boolean[] m_numeric;
        final double[] m_means;
        /** Per text column, its values in the order of their coordinates */
        final List[] m_values;
        final boolean m_cosine;
        double[][] m_centroids;

        Model(BuildData d, boolean cosine) {
            int[] attributes = d.attributes();
            m_names = new String[attributes.length];
            m_numeric = new boolean[attributes.length];
            m_means = new double[attributes.length];
            m_values = new List[attributes.length];
            m_cosine = cosine;
            for (int a = 0; a < attributes.length; a++) {
                int col = attributes[a];
                m_names[a] = d.m_columns[col];
                m_numeric[a] = d.m_numeric[col];
                HashSet values = new HashSet();
                double sum = 0;
                int known = 0;
                m_values[a] = new ArrayList();
                for (int r = 0; r < d.m_rows.size(); r++) {
                    Object v = ((Object[]) d.m_rows.get(r))[col];
                    if (v != null && m_numeric[a]) {
                        sum += ((Double) v).doubleValue();
                        known++;
                    } else if (v != null && values.add(Sql.text(v))) {
                        m_values[a].add(Sql.text(v));
                    }
                }
                m_means[a] = known == 0 ? 0 : sum / known;
            }
        }

        double[] point(Map row) {
            int size = 0;
            for (int a = 0; a < m_names.length; a++) {
                size += m_numeric[a] ? 1 : m_values[a].size();
            }
            double[] p = new double[size];
            int at = 0;
            for (int a = 0; a < m_names.length; a++) {
                Object v = row.get(m_names[a]);
                if (m_numeric[a]) {
                    p[at++] = v instanceof Number ? ((Number) v).doubleValue() : m_means[a];
                } else {
                    int i = m_values[a].indexOf(Sql.text(v));
                    if (i >= 0) {
                        p[at + i] = 1;
                    }
                    at += m_values[a].size();
                }
            }
            double length = Math.sqrt(MathEx.dot(p, p));
            for (int j = 0; m_cosine && length > 0 && j < p.length; j++) {
                p[j] /= length;
            }
            return p;
        }

        public Map clusters(Map row) {
            int[] leaves = m_tree.leaves();
            double[] p = point(row);
            Object[] ids = new Object[leaves.length];
            double[] weights = new double[leaves.length];
            for (int i = 0; i < leaves.length; i++) {
                ids[i] = Integer.valueOf(leaves[i]);
                weights[i] = 1 / (1e-9 + MathEx.squaredDistance(p, m_centroids[leaves[i] - 1]));
            }
            return MiningModel.ranked(ids, weights);
        }

        public double distance(Map row, int cluster) {
            double d2 = MathEx.squaredDistance(point(row), m_centroids[cluster - 1]);
            return m_cosine ? d2 / 2 : Math.sqrt(d2);
        }
    }
}
