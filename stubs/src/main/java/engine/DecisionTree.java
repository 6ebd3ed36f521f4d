// Stands in for the database's mining engine: its decision tree for classification. The served
// library (Smile's CART) grows the tree by the impurity metric of the settings (Gini or entropy)
// with the smallest node size of the settings; a node below the smallest size to split, or at the
// greatest depth, stays a leaf. The model keeps each node with its cases by target value and the
// split of its children: a number at most (true branch) or above a value, or a category in a set.
// A missing value takes the mean or the most frequent category of the build. The tree's nodes are
// numbered level by level, the root 0. GET_MODEL_DETAILS_XML gives the tree as a PMML document,
// GET_DT_NODES its nodes as the tree report lists them; DM$P5 lists the predictors.
package engine;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import smile.base.cart.InternalNode;
import smile.base.cart.SplitRule;
import smile.data.DataFrame;
import smile.data.measure.NominalScale;
import smile.data.type.DataTypes;
import smile.data.type.StructField;
import smile.data.vector.BaseVector;
import smile.data.vector.DoubleVector;
import smile.data.vector.IntVector;

public final class DecisionTree implements Build.Algorithm {
    public MiningModel build(Build b) throws SQLException {
        String metric = b.setting("TREE_IMPURITY_METRIC", "TREE_IMPURITY_GINI");
        int maxDepth = (int) b.setting("TREE_TERM_MAX_DEPTH", 7);
        double minRecNode = b.setting("TREE_TERM_MINREC_NODE", 10);
        double minPctNode = b.setting("TREE_TERM_MINPCT_NODE", 0.05);
        double minRecSplit = b.setting("TREE_TERM_MINREC_SPLIT", 20);
        double minPctSplit = b.setting("TREE_TERM_MINPCT_SPLIT", 0.1);
        BuildData d = b.m_data;
        if (b.m_target == null) {
            throw new SQLException("a decision tree needs a target", "42000", 40106);
        }
        int t = d.index(b.m_target);
        List targets = d.targetValues();
        List cases = d.targetCases();
        int n = cases.size();
        int[] attributes = d.attributes();
        if (n == 0 || attributes.length == 0) {
            throw new SQLException("the build data has no case with a target value and predictors", "42000", 40104);
        }
        int[] y = new int[n];
        for (int i = 0; i < n; i++) {
            y[i] = targets.indexOf(Sql.target(((Object[]) cases.get(i))[t]));
        }
        Predictors p = new Predictors(d, attributes, cases);
        String[] texts = new String[targets.size()];
        for (int j = 0; j < texts.length; j++) {
            texts[j] = Sql.text(targets.get(j));
        }
        int nodeSize = (int) Math.max(1, Math.max(minRecNode, Math.ceil(minPctNode * n / 100)));
        int minSplit = (int) Math.max(minRecSplit, Math.ceil(minPctSplit * n / 100));
        smile.classification.DecisionTree tree = new smile.classification.DecisionTree(p.m_frame, y,
            new StructField(b.m_target, DataTypes.IntegerType, new NominalScale(texts)), texts.length,
            metric.equals("TREE_IMPURITY_ENTROPY") ? SplitRule.ENTROPY : SplitRule.GINI, maxDepth + 1, n, nodeSize,
            -1, null, p.order(y));

        int[] all = new int[n];
        for (int i = 0; i < n; i++) {
            all[i] = i;
        }
        Model model = new Model(targets.toArray(), p.read(tree.root(), y, texts.length, all, 0, maxDepth, minSplit));
        List nodes = model.nodes();
        for (int id = 0; id < nodes.size(); id++) {
            ((Node) nodes.get(id)).m_id = id;
        }
        b.predictors();
        return model;
    }

    /** The predictors of the cases as the library takes them, with the value each takes when missing. */
    static final class Predictors {
        final String[] m_names;
        /** Per predictor: the numbers, or null for a categorical one */
        final double[][] m_numbers;
        /** Per predictor: the category codes, or null for a numerical one */
        final int[][] m_codes;
        final String[][] m_levels;
        final Object[] m_fill;
        final DataFrame m_frame;

        Predictors(BuildData d, int[] attributes, List cases) {
            int n = cases.size();
            m_names = new String[attributes.length];
            m_numbers = new double[attributes.length][];
            m_codes = new int[attributes.length][];
            m_levels = new String[attributes.length][];
            m_fill = new Object[attributes.length];
            BaseVector[] columns = new BaseVector[attributes.length];
            for (int a = 0; a < attributes.length; a++) {
                int c = attributes[a];
                m_names[a] = d.m_columns[c];
                if (d.m_numeric[c]) {
                    double sum = 0;
                    int count = 0;
                    for (int i = 0; i < n; i++) {
                        Object v = ((Object[]) cases.get(i))[c];
                        if (v != null) {
                            sum += ((Double) v).doubleValue();
                            count++;
                        }
                    }
                    double mean = count == 0 ? 0 : sum / count;
                    m_fill[a] = Double.valueOf(mean);
                    m_numbers[a] = new double[n];
                    for (int i = 0; i < n; i++) {
                        Object v = ((Object[]) cases.get(i))[c];
                        m_numbers[a][i] = v == null ? mean : ((Double) v).doubleValue();
                    }
                    columns[a] = DoubleVector.of(m_names[a], m_numbers[a]);
                } else {
                    Map counts = new TreeMap();
                    for (int i = 0; i < n; i++) {
                        String v = Sql.text(((Object[]) cases.get(i))[c]);
                        if (v != null) {
                            Integer k = (Integer) counts.get(v);
                            counts.put(v, Integer.valueOf(k == null ? 1 : k.intValue() + 1));
                        }
                    }
                    if (counts.isEmpty()) {
                        counts.put("", Integer.valueOf(n));
                    }
                    m_levels[a] = (String[]) counts.keySet().toArray(new String[counts.size()]);
                    String mode = m_levels[a][0];
                    for (Iterator i = counts.entrySet().iterator(); i.hasNext();) {
                        Map.Entry e = (Map.Entry) i.next();
                        if (((Integer) e.getValue()).intValue() > ((Integer) counts.get(mode)).intValue()) {
                            mode = (String) e.getKey();
                        }
                    }
                    m_fill[a] = mode;
                    m_codes[a] = new int[n];
                    List levels = Arrays.asList(m_levels[a]);
                    for (int i = 0; i < n; i++) {
                        String v = Sql.text(((Object[]) cases.get(i))[c]);
                        m_codes[a][i] = levels.indexOf(v == null ? mode : v);
                    }
                    columns[a] = IntVector.of(new StructField(m_names[a], DataTypes.IntegerType,
                                                              new NominalScale(m_levels[a])), m_codes[a]);
                }
            }
            m_frame = DataFrame.of(columns);
        }

        /**
         * The cases in the order of each numerical predictor, as the library searches its splits.
         * The library tries a split only where the target value changes from one case to the next,
         * so cases of equal value are put in the order that shows each change between two values:
         * first a target value that the cases before do not end with, last one that the cases
         * after do not all have.
         */
        int[][] order(int[] y) {
            int n = y.length;
            int[][] order = new int[m_names.length][];
            for (int a = 0; a < m_names.length; a++) {
                if (m_numbers[a] == null) {
                    continue;
                }
                final double[] x = m_numbers[a];
                Integer[] sorted = new Integer[n];
                for (int i = 0; i < n; i++) {
                    sorted[i] = Integer.valueOf(i);
                }
                Arrays.sort(sorted, (u, v) -> Double.compare(x[u.intValue()], x[v.intValue()]));
                List groups = new ArrayList();
                for (int i = 0; i < n;) {
                    int j = i;
                    while (j < n && x[sorted[j].intValue()] == x[sorted[i].intValue()]) {
                        j++;
                    }
                    groups.add(new int[] { i, j });
                    i = j;
                }
                int last = -1;
                for (int g = 0; g < groups.size(); g++) {
                    int[] group = (int[]) groups.get(g);
                    // the cases of the group by target value
                    Map byLabel = new TreeMap();
                    for (int i = group[0]; i < group[1]; i++) {
                        Integer label = Integer.valueOf(y[sorted[i].intValue()]);
                        if (!byLabel.containsKey(label)) {
                            byLabel.put(label, new LinkedList());
                        }
                        ((LinkedList) byLabel.get(label)).add(sorted[i]);
                    }
                    Integer next = null;
                    if (g + 1 < groups.size()) {
                        int[] after = (int[]) groups.get(g + 1);
                        next = Integer.valueOf(y[sorted[after[0]].intValue()]);
                        for (int i = after[0]; i < after[1] && next != null; i++) {
                            if (y[sorted[i].intValue()] != next.intValue()) {
                                next = null;
                            }
                        }
                    }
                    Integer first = pick(byLabel, Integer.valueOf(last));
                    Integer head = (Integer) ((LinkedList) byLabel.get(first)).removeFirst();
                    Integer end = pick(byLabel, next);
                    Integer tail = end == null ? null : (Integer) ((LinkedList) byLabel.get(end)).removeLast();
                    int i = group[0];
                    sorted[i++] = head;
                    for (Iterator l = byLabel.values().iterator(); l.hasNext();) {
                        for (Iterator r = ((LinkedList) l.next()).iterator(); r.hasNext();) {
                            sorted[i++] = (Integer) r.next();
                        }
                    }
                    if (tail != null) {
                        sorted[i] = tail;
                    }
                    last = y[sorted[group[1] - 1].intValue()];
                }
                order[a] = new int[n];
                for (int i = 0; i < n; i++) {
                    order[a][i] = sorted[i].intValue();
                }
            }
            return order;
        }

        /**
         * A target value that cases of the group still have, other than the one to avoid where
         * there is one; null when no case is left.
         */
        private static Integer pick(Map byLabel, Integer avoid) {
            Integer found = null;
            for (Iterator i = byLabel.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry) i.next();
                if (((LinkedList) e.getValue()).isEmpty()) {
                    continue;
                }
                Integer label = (Integer) e.getKey();
                if (found == null || (found.equals(avoid) && !label.equals(avoid))) {
                    found = label;
                }
            }
            return found;
        }

        /** The node of the model for a node of the library's tree and the cases that reach it. */
        Node read(smile.base.cart.Node fitted, int[] y, int k, int[] rows, int level, int maxDepth, int minSplit) {
            Node node = new Node();
            node.m_counts = new long[k];
            for (int i = 0; i < rows.length; i++) {
                node.m_counts[y[rows[i]]]++;
            }
            for (int j = 0; j < k; j++) {
                if (node.m_counts[j] > node.m_counts[node.m_score]) {
                    node.m_score = j;
                }
            }
            node.m_total = rows.length;
            if (!(fitted instanceof InternalNode) || level >= maxDepth || rows.length < minSplit) {
                return node;
            }
            InternalNode split = (InternalNode) fitted;
            int a = split.feature();
            int[] yes = new int[rows.length];
            int[] no = new int[rows.length];
            int ny = 0;
            int nn = 0;
            for (int i = 0; i < rows.length; i++) {
                if (split.branch(m_frame.get(rows[i]))) {
                    yes[ny++] = rows[i];
                } else {
                    no[nn++] = rows[i];
                }
            }
            if (ny == 0 || nn == 0) {
                return node;
            }
            yes = Arrays.copyOf(yes, ny);
            no = Arrays.copyOf(no, nn);
            node.m_field = m_names[a];
            node.m_fill = m_fill[a];
            if (m_numbers[a] != null) {
                double below = Double.NEGATIVE_INFINITY;
                double above = Double.POSITIVE_INFINITY;
                for (int i = 0; i < ny; i++) {
                    below = Math.max(below, m_numbers[a][yes[i]]);
                }
                for (int i = 0; i < nn; i++) {
                    above = Math.min(above, m_numbers[a][no[i]]);
                }
                node.m_threshold = (below + above) / 2;
            } else {
                TreeSet in = new TreeSet();
                for (int i = 0; i < ny; i++) {
                    in.add(m_levels[a][m_codes[a][yes[i]]]);
                }
                TreeSet out = new TreeSet(Arrays.asList(m_levels[a]));
                out.removeAll(in);
                node.m_in = (String[]) in.toArray(new String[in.size()]);
                node.m_out = (String[]) out.toArray(new String[out.size()]);
            }
            node.m_true = read(split.trueChild(), y, k, yes, level + 1, maxDepth, minSplit);
            node.m_false = read(split.falseChild(), y, k, no, level + 1, maxDepth, minSplit);
            return node;
        }
    }

    /** A node of the tree: its cases by target value and, unless a leaf, the split of its children. */
    static final class Node implements Serializable {
        private static final long serialVersionUID = 1L;
        int m_id;
        long[] m_counts;
        long m_total;
        /** The most frequent target value, the node's prediction */
        int m_score;
        /** The predictor of the split, null for a leaf */
        String m_field;
        /** The value of the predictor when missing */
        Object m_fill;
        /** Numerical split: the true branch takes the numbers up to it */
        double m_threshold;
        /** Categorical split: the categories of the true branch and the others */
        String[] m_in;
        String[] m_out;
        Node m_true;
        Node m_false;

        boolean goesTrue(Object value) {
            if (m_in == null) {
                // A missing value always takes the build's mean or most frequent category here,
                // where the database first tries the node's surrogate split.
                return BuildData.number(value, ((Double) m_fill).doubleValue()) <= m_threshold;
            }
            String text = Sql.text(value);
            return Arrays.asList(m_in).contains(text == null ? m_fill : text);
        }
    }

    /** A fitted decision tree. */
    static final class Model implements MiningModel {
        private static final long serialVersionUID = 1L;
        final Object[] m_values;
        final Node m_root;

        Model(Object[] values, Node root) {
            m_values = values;
            m_root = root;
        }

        Node leaf(Map row) {
            Node node = m_root;
            while (node.m_true != null) {
                node = node.goesTrue(row.get(node.m_field)) ? node.m_true : node.m_false;
            }
            return node;
        }

        public Map probabilities(Map row) {
            long[] counts = leaf(row).m_counts;
            double[] weights = new double[counts.length];
            for (int j = 0; j < counts.length; j++) {
                weights[j] = counts[j];
            }
            return MiningModel.ranked(m_values, weights);
        }

        public String detail(Map row) {
            return String.valueOf(leaf(row).m_id);
        }

        /** The nodes, the root first, each parent before its children. */
        List nodes() {
            List nodes = new ArrayList();
            nodes.add(m_root);
            for (int i = 0; i < nodes.size(); i++) {
                Node node = (Node) nodes.get(i);
                if (node.m_true != null) {
                    nodes.add(node.m_true);
                    nodes.add(node.m_false);
                }
            }
            return nodes;
        }

        /** The tree as a PMML document. */
        String pmml(String name) {
            StringBuffer s = new StringBuffer("<?xml version=\"1.0\"?>\n<PMML version=\"2.1\">\n<TreeModel modelName=\"")
                .append(xml(name)).append("\" functionName=\"classification\" splitCharacteristic=\"binarySplit\">\n");
            node(s, m_root, "<True/>");
            return s.append("</TreeModel>\n</PMML>\n").toString();
        }

        private void node(StringBuffer s, Node node, String predicate) {
            s.append("<Node id=\"").append(node.m_id).append("\" score=\"").append(xml(Sql.text(m_values[node.m_score])))
                .append("\" recordCount=\"").append(node.m_total).append("\">\n").append(predicate).append('\n');
            Integer[] order = new Integer[m_values.length];
            for (int j = 0; j < order.length; j++) {
                order[j] = Integer.valueOf(j);
            }
            Arrays.sort(order, (u, v) -> Long.compare(node.m_counts[v.intValue()], node.m_counts[u.intValue()]));
            for (int j = 0; j < order.length; j++) {
                int i = order[j].intValue();
                s.append("<ScoreDistribution value=\"").append(xml(Sql.text(m_values[i]))).append("\" recordCount=\"")
                    .append(node.m_counts[i]).append("\"/>\n");
            }
            if (node.m_true != null) {
                node(s, node.m_true, predicate(node, true));
                node(s, node.m_false, predicate(node, false));
            }
            s.append("</Node>\n");
        }

        private static String predicate(Node parent, boolean yes) {
            String field = xml(parent.m_field);
            if (parent.m_in == null) {
                return "<SimplePredicate field=\"" + field + "\" operator=\"" + (yes ? "lessOrEqual" : "greaterThan")
                    + "\" value=\"" + Sql.text(Double.valueOf(parent.m_threshold)) + "\"/>";
            }
            String[] values = yes ? parent.m_in : parent.m_out;
            StringBuffer s = new StringBuffer("<SimpleSetPredicate field=\"" + field + "\" booleanOperator=\"isIn\">"
                                              + "<Array n=\"" + values.length + "\" type=\"string\">");
            for (int i = 0; i < values.length; i++) {
                s.append(i == 0 ? "" : " ").append('"').append(xml(values[i])).append('"');
            }
            return s.append("</Array></SimpleSetPredicate>").toString();
        }

        /** The conditions on the way from the root to each node, the last of each predictor and operator kept. */
        Map rules() {
            Map rules = new LinkedHashMap();
            rules.put(m_root, new LinkedHashMap());
            List nodes = nodes();
            for (int i = 0; i < nodes.size(); i++) {
                Node node = (Node) nodes.get(i);
                if (node.m_true == null) {
                    continue;
                }
                for (int branch = 0; branch < 2; branch++) {
                    Map conditions = new LinkedHashMap((Map) rules.get(node));
                    String op;
                    String value;
                    if (node.m_in == null) {
                        op = branch == 0 ? "<=" : ">";
                        value = Sql.text(Double.valueOf(node.m_threshold));
                    } else {
                        op = "isIn";
                        String[] values = branch == 0 ? node.m_in : node.m_out;
                        StringBuffer list = new StringBuffer("(");
                        for (int j = 0; j < values.length; j++) {
                            list.append(j == 0 ? "'" : ", '").append(values[j].replace("'", "''")).append("'");
                        }
                        value = list.append(")").toString();
                    }
                    conditions.put(node.m_field + " " + op, value);
                    rules.put(branch == 0 ? node.m_true : node.m_false, conditions);
                }
            }
            return rules;
        }
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** GET_MODEL_DETAILS_XML(model_name): the tree of a decision tree model as a PMML document */
    public static String getModelDetailsXML(Connection c, String model) throws SQLException {
        ModelStore.Entry e = ModelStore.get(c, model);
        return ((Model) ModelStore.load(c, e)).pmml(e.m_name);
    }

    /**
     * GET_DT_NODES(model_name): a row per node of a decision tree, NODE_ID, PREDICTION,
     * PREDICTION_COUNT, RECORD_COUNT, IS_LEAF (YES or NO), CONFIDENCE, SUPPORT (of the root's
     * cases) and RULE (the conditions on the way from the root).
     */
    public static ResultSet getDTNodes(Connection c, String model) throws SQLException {
        List rows = new ArrayList();
        if (!Sql.columnsOnly(c)) {
            Model m = (Model) ModelStore.load(c, model);
            Map rules = m.rules();
            for (Iterator i = rules.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry) i.next();
                Node node = (Node) e.getKey();
                StringBuffer rule = new StringBuffer();
                for (Iterator r = ((Map) e.getValue()).entrySet().iterator(); r.hasNext();) {
                    Map.Entry condition = (Map.Entry) r.next();
                    rule.append(rule.length() == 0 ? "" : " AND ").append(condition.getKey()).append(' ')
                        .append(condition.getValue());
                }
                long count = node.m_counts[node.m_score];
                rows.add(new Object[] { Integer.valueOf(node.m_id), Sql.text(m.m_values[node.m_score]),
                                        Sql.number(count), Sql.number(node.m_total), node.m_true == null ? "YES" : "NO",
                                        Sql.number(node.m_total == 0 ? 0 : (double) count / node.m_total),
                                        Sql.number((double) node.m_total / m.m_root.m_total), rule.toString() });
            }
        }
        return Sql.result(c, new Object[] { "NODE_ID", Integer.valueOf(Types.NUMERIC),
                                            "PREDICTION", Integer.valueOf(Types.VARCHAR),
                                            "PREDICTION_COUNT", Integer.valueOf(Types.NUMERIC),
                                            "RECORD_COUNT", Integer.valueOf(Types.NUMERIC),
                                            "IS_LEAF", Integer.valueOf(Types.VARCHAR),
                                            "CONFIDENCE", Integer.valueOf(Types.NUMERIC),
                                            "SUPPORT", Integer.valueOf(Types.NUMERIC),
                                            "RULE", Integer.valueOf(Types.VARCHAR) }, rows);
    }
}
