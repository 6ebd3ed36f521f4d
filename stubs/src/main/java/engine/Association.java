// Stands in for the database's mining engine: its apriori algorithm for association rules. Each
// case is a transaction; its items are the (name, value) rows of its nested columns (the
// transactional build view the workbench makes) and the (column, value) of each other column that
// is not null. The frequent itemsets, those in at least ASSO_MIN_SUPPORT of the cases with at most
// ASSO_MAX_RULE_LENGTH items, are found by smile's FP-growth; a rule takes one item of a frequent
// itemset as its consequent and the others as its antecedent, and is kept when its confidence
// (the itemset's cases over the antecedent's) reaches ASSO_MIN_CONFIDENCE. Supports are shares of
// all cases; a rule's NUMBER_OF_ITEMS is its antecedent's size, as the workbench reads it. The
// detail tables are DM$P0 (rules), DM$P2 (items), DM$P3 (itemsets) and DM$P4 (the items of each
// itemset); the rules' predicates and itemsets' items are kept in SYS.NESTED_PREDICATE$ and
// SYS.NESTED_ITEM$ for GET_ASSOCIATION_RULES and GET_FREQUENT_ITEMSETS.
package engine;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import smile.association.FPGrowth;
import smile.association.FPTree;
import smile.association.ItemSet;

public final class Association implements Build.Algorithm {
    public MiningModel build(Build b) throws SQLException {
        double minSupport = b.setting("ASSO_MIN_SUPPORT", 0.1);
        double minConfidence = b.setting("ASSO_MIN_CONFIDENCE", 0.1);
        int maxLength = (int) b.setting("ASSO_MAX_RULE_LENGTH", 4);
        BuildData d = b.m_data;
        int[] attributes = d.attributes();
        Map ids = new LinkedHashMap();
        List items = new ArrayList();
        int[][] transactions = new int[d.m_rows.size()][];
        for (int r = 0; r < transactions.length; r++) {
            Object[] row = (Object[]) d.m_rows.get(r);
            List basket = new ArrayList();
            for (int a = 0; a < attributes.length; a++) {
                Object v = row[attributes[a]];
                if (v != null) {
                    basket.add(item(ids, items, d.m_columns[attributes[a]], v, attributes[a] >= d.m_plain));
                }
            }
            java.util.TreeSet sorted = new java.util.TreeSet(basket);
            int[] t = new int[sorted.size()];
            int i = 0;
            for (Iterator it = sorted.iterator(); it.hasNext();) {
                t[i++] = ((Integer) it.next()).intValue();
            }
            transactions[r] = t;
        }
        int n = transactions.length;
        if (n == 0) {
            throw new SQLException("the build data has no case", "42000", 40104);
        }

        // the frequent itemsets, each sorted, with their counts
        Map counts = new HashMap();
        List itemsets = new ArrayList();
        int minCount = Math.max(1, (int) Math.ceil(minSupport * n - 1e-9));
        FPTree tree = FPTree.of(minCount, transactions);
        for (Iterator i = FPGrowth.apply(tree).iterator(); i.hasNext();) {
            ItemSet set = (ItemSet) i.next();
            if (set.items.length > maxLength) {
                continue;
            }
            int[] sorted = set.items.clone();
            Arrays.sort(sorted);
            counts.put(key(sorted), Integer.valueOf(set.support));
            itemsets.add(sorted);
        }
        itemsets.sort(new Comparator() {
            public int compare(Object x, Object y) {
                int[] a = (int[]) x;
                int[] c = (int[]) y;
                int by = ((Integer) counts.get(key(c))).intValue() - ((Integer) counts.get(key(a))).intValue();
                by = by != 0 ? by : a.length - c.length;
                return by != 0 ? by : key(a).compareTo(key(c));
            }
        });
        List rules = new ArrayList();
        for (int s = 0; s < itemsets.size(); s++) {
            int[] set = (int[]) itemsets.get(s);
            for (int j = 0; set.length > 1 && j < set.length; j++) {
                int[] antecedent = new int[set.length - 1];
                for (int i = 0, at = 0; i < set.length; i++) {
                    if (i != j) {
                        antecedent[at++] = set[i];
                    }
                }
                int count = ((Integer) counts.get(key(set))).intValue();
                double confidence = (double) count / ((Integer) counts.get(key(antecedent))).intValue();
                if (confidence >= minConfidence - 1e-12) {
                    rules.add(new Rule(antecedent, set[j], (double) count / n, confidence));
                }
            }
        }
        rules.sort(new Comparator() {
            public int compare(Object x, Object y) {
                Rule a = (Rule) x;
                Rule c = (Rule) y;
                int by = Double.compare(c.m_support, a.m_support);
                by = by != 0 ? by : Double.compare(c.m_confidence, a.m_confidence);
                return by != 0 ? by : a.m_antecedent.length - c.m_antecedent.length;
            }
        });

        Model model = new Model();
        model.m_items = (Item[]) items.toArray(new Item[items.size()]);
        model.m_rules = (Rule[]) rules.toArray(new Rule[rules.size()]);
        model.m_itemsets = (int[][]) itemsets.toArray(new int[itemsets.size()][]);
        model.m_supports = new double[itemsets.size()];
        Map itemsetIds = new HashMap();
        for (int s = 0; s < itemsets.size(); s++) {
            model.m_supports[s] = ((Integer) counts.get(key(model.m_itemsets[s]))).doubleValue() / n;
            itemsetIds.put(key(model.m_itemsets[s]), Integer.valueOf(s + 1));
        }
        double[] itemSupport = new double[items.size()];
        for (int t = 0; t < n; t++) {
            for (int i = 0; i < transactions[t].length; i++) {
                itemSupport[transactions[t][i]] += 1.0 / n;
            }
        }
        write(b, model, itemSupport, itemsetIds);
        return model;
    }

    private static Integer item(Map ids, List items, String name, Object value, boolean nested) {
        Item item = new Item(name, value instanceof String && nested ? number((String) value) : value, nested);
        String key = item.m_name + "\u0000" + Sql.text(item.m_value);
        Integer id = (Integer) ids.get(key);
        if (id == null) {
            id = Integer.valueOf(items.size());
            ids.put(key, id);
            items.add(item);
        }
        return id;
    }

    /** The value of a nested row as a number where it reads as one. */
    private static Object number(String text) {
        try {
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            return text;
        }
    }

    private static String key(int[] sorted) {
        return Arrays.toString(sorted);
    }

    private static void write(Build b, Model m, double[] itemSupport, Map itemsetIds) throws SQLException {
        Long id = Long.valueOf(b.m_id);
        List predicates = new ArrayList();
        List p0 = new ArrayList();
        for (int r = 0; r < m.m_rules.length; r++) {
            Rule rule = m.m_rules[r];
            String key = b.m_id + "/";
            for (int i = 0; i < rule.m_antecedent.length; i++) {
                predicates.add(predicate(id, key + "A/" + (r + 1), i + 1, m.m_items[rule.m_antecedent[i]],
                                         itemSupport[rule.m_antecedent[i]], null));
            }
            predicates.add(predicate(id, key + "C/" + (r + 1), 1, m.m_items[rule.m_consequent],
                                     itemSupport[rule.m_consequent], Double.valueOf(rule.m_confidence)));
            p0.add(new Object[] { Integer.valueOf(r + 1), itemsetIds.get(key(rule.m_antecedent)),
                                  Integer.valueOf(rule.m_consequent + 1), Integer.valueOf(rule.m_antecedent.length),
                                  Double.valueOf(rule.m_support), Double.valueOf(rule.m_confidence) });
        }
        List p2 = new ArrayList();
        for (int i = 0; i < m.m_items.length; i++) {
            Item item = m.m_items[i];
            p2.add(new Object[] { Integer.valueOf(i + 1), item.m_name, item.m_value instanceof String ? item.m_value : null,
                                  item.m_value instanceof String ? null : item.m_value });
        }
        List p3 = new ArrayList();
        List p4 = new ArrayList();
        List nested = new ArrayList();
        for (int s = 0; s < m.m_itemsets.length; s++) {
            p3.add(new Object[] { Integer.valueOf(s + 1), Integer.valueOf(m.m_itemsets[s].length),
                                  Double.valueOf(m.m_supports[s]) });
            for (int i = 0; i < m.m_itemsets[s].length; i++) {
                p4.add(new Object[] { Integer.valueOf(s + 1), Integer.valueOf(m.m_itemsets[s][i] + 1) });
                nested.add(new Object[] { id, b.m_id + "/I/" + (s + 1), Integer.valueOf(i + 1),
                                          m.m_items[m.m_itemsets[s][i]].label() });
            }
        }
        b.table("DM$P0", "RULE_ID NUMBER, ANTECEDENT_ITEMSET_ID NUMBER, CONSEQUENT_ITEM_ID NUMBER,"
                + " NUMBER_OF_ITEMS NUMBER, RULE_SUPPORT NUMBER, RULE_CONFIDENCE NUMBER", p0);
        b.table("DM$P2", "ITEM_ID NUMBER, ATTRIBUTE_NAME VARCHAR2(4000), ATTRIBUTE_STR_VALUE VARCHAR2(4000),"
                + " ATTRIBUTE_NUM_VALUE NUMBER", p2);
        b.table("DM$P3", "ITEMSET_ID NUMBER, NUMBER_OF_ITEMS NUMBER, SUPPORT NUMBER", p3);
        b.table("DM$P4", "ITEMSET_ID NUMBER, ITEM_ID NUMBER", p4);
        Sql.insert(b.m_conn, "SYS", "NESTED_PREDICATE$", predicates);
        Sql.insert(b.m_conn, "SYS", "NESTED_ITEM$", nested);
    }

    private static Object[] predicate(Long id, String key, int position, Item item, double support, Double confidence) {
        return new Object[] { id, key, Integer.valueOf(position), item.m_name, "=",
                              item.m_value instanceof String ? null : item.m_value,
                              item.m_value instanceof String ? item.m_value : null, Double.valueOf(support), confidence };
    }

    /** An item: a name and value, from a nested column's row or from a column of its own. */
    static final class Item implements Serializable {
        private static final long serialVersionUID = 1L;
        final String m_name;
        /** A Double or a String */
        final Object m_value;
        final boolean m_nested;

        Item(String name, Object value, boolean nested) {
            m_name = name;
            m_value = value;
            m_nested = nested;
        }

        /** The item as an itemset lists it: a nested row's name, or column=value. */
        String label() {
            return m_nested ? m_name : m_name + "=" + Sql.text(m_value);
        }
    }

    static final class Rule implements Serializable {
        private static final long serialVersionUID = 1L;
        final int[] m_antecedent;
        final int m_consequent;
        final double m_support;
        final double m_confidence;

        Rule(int[] antecedent, int consequent, double support, double confidence) {
            m_antecedent = antecedent;
            m_consequent = consequent;
            m_support = support;
            m_confidence = confidence;
        }
    }

    /** A fitted association model: its items, frequent itemsets and rules. */
    static final class Model implements MiningModel {
        private static final long serialVersionUID = 1L;
        Item[] m_items;
        int[][] m_itemsets;
        double[] m_supports;
        Rule[] m_rules;
    }

    private static Model load(Connection c, ModelStore.Entry e, String model) throws SQLException {
        MiningModel m = ModelStore.load(c, e);
        if (!(m instanceof Model)) {
            throw new SQLException("mining model " + model + " is not an association model", "42000", 40290);
        }
        return (Model) m;
    }

    /** DMSYS.ORA_MINING_VARCHAR2_NT(value, ...): a list of texts */
    public static String[] varchar2List(Connection c, String... values) {
        return values;
    }

    public static ResultSet getAssociationRules(Connection c, String model) throws SQLException {
        return rules(c, model, null, null, null, null, null, null, null, null, null);
    }

    public static ResultSet getAssociationRules(Connection c, String model, Integer topN) throws SQLException {
        return rules(c, model, topN, null, null, null, null, null, null, null, null);
    }

    public static ResultSet getAssociationRules(Connection c, String model, Integer topN, Integer ruleId,
                                                Double minConfidence) throws SQLException {
        return rules(c, model, topN, ruleId, minConfidence, null, null, null, null, null, null);
    }

    public static ResultSet getAssociationRules(Connection c, String model, Integer topN, Integer ruleId,
                                                Double minConfidence, Double minSupport) throws SQLException {
        return rules(c, model, topN, ruleId, minConfidence, minSupport, null, null, null, null, null);
    }

    public static ResultSet getAssociationRules(Connection c, String model, Integer topN, Integer ruleId,
                                                Double minConfidence, Double minSupport, Integer minLength)
        throws SQLException {
        return rules(c, model, topN, ruleId, minConfidence, minSupport, minLength, null, null, null, null);
    }

    public static ResultSet getAssociationRules(Connection c, String model, Integer topN, Integer ruleId,
                                                Double minConfidence, Double minSupport, Integer minLength,
                                                Integer maxLength) throws SQLException {
        return rules(c, model, topN, ruleId, minConfidence, minSupport, minLength, maxLength, null, null, null);
    }

    public static ResultSet getAssociationRules(Connection c, String model, Integer topN, Integer ruleId,
                                                Double minConfidence, Double minSupport, Integer minLength,
                                                Integer maxLength, String[] sort) throws SQLException {
        return rules(c, model, topN, ruleId, minConfidence, minSupport, minLength, maxLength, sort, null, null);
    }

    public static ResultSet getAssociationRules(Connection c, String model, Integer topN, Integer ruleId,
                                                Double minConfidence, Double minSupport, Integer minLength,
                                                Integer maxLength, String[] sort, String[] antecedent)
        throws SQLException {
        return rules(c, model, topN, ruleId, minConfidence, minSupport, minLength, maxLength, sort, antecedent, null);
    }

    /**
     * GET_ASSOCIATION_RULES(model_name, topn, rule_id, min_confidence, min_support, min_rule_length,
     * max_rule_length, sort_order, antecedent_items, consequent_items): RULE_ID, RULE_SUPPORT,
     * RULE_CONFIDENCE, NUMBER_OF_ITEMS and the keys of ANTECEDENT and CONSEQUENT. The topn rules
     * of highest support (then confidence) among those that pass the filters (a rule's length
     * counts its consequent; the item lists keep the rules that hold any of their items on that
     * side), in the sort order given (terms RULE_SUPPORT, RULE_CONFIDENCE or NUMBER_OF_ITEMS, ASC
     * or DESC) or by support and confidence.
     */
    public static ResultSet getAssociationRules(Connection c, String model, Integer topN, Integer ruleId,
                                                Double minConfidence, Double minSupport, Integer minLength,
                                                Integer maxLength, String[] sort, String[] antecedent,
                                                String[] consequent) throws SQLException {
        return rules(c, model, topN, ruleId, minConfidence, minSupport, minLength, maxLength, sort, antecedent,
                     consequent);
    }

    private static ResultSet rules(Connection c, String model, Integer topN, Integer ruleId, Double minConfidence,
                                   Double minSupport, Integer minLength, Integer maxLength, String[] sort,
                                   String[] antecedent, String[] consequent) throws SQLException {
        List rows = new ArrayList();
        if (!Sql.columnsOnly(c)) {
            ModelStore.Entry e = ModelStore.get(c, model);
            long id = e.m_id;
            Model m = load(c, e, model);
            List kept = new ArrayList();
            for (int r = 0; r < m.m_rules.length; r++) {
                Rule rule = m.m_rules[r];
                int length = rule.m_antecedent.length + 1;
                if ((ruleId == null || ruleId.intValue() == r + 1)
                    && (minConfidence == null || rule.m_confidence >= minConfidence.doubleValue() - 1e-12)
                    && (minSupport == null || rule.m_support >= minSupport.doubleValue() - 1e-12)
                    && (minLength == null || length >= minLength.intValue())
                    && (maxLength == null || length <= maxLength.intValue())
                    && holds(m, rule.m_antecedent, antecedent)
                    && holds(m, new int[] { rule.m_consequent }, consequent)) {
                    kept.add(Integer.valueOf(r));
                }
            }
            // the rules are kept by support and confidence already
            if (topN != null && topN.intValue() > 0 && kept.size() > topN.intValue()) {
                kept = new ArrayList(kept.subList(0, topN.intValue()));
            }
            if (sort != null) {
                kept.sort(order(m, sort));
            }
            for (int i = 0; i < kept.size(); i++) {
                int r = ((Integer) kept.get(i)).intValue();
                Rule rule = m.m_rules[r];
                rows.add(new Object[] { Integer.valueOf(r + 1), Sql.number(rule.m_support), Sql.number(rule.m_confidence),
                                        Integer.valueOf(rule.m_antecedent.length), id + "/A/" + (r + 1),
                                        id + "/C/" + (r + 1) });
            }
        }
        return Sql.result(c, new Object[] { "RULE_ID", Integer.valueOf(Types.INTEGER), "RULE_SUPPORT", Integer.valueOf(Types.NUMERIC),
                                            "RULE_CONFIDENCE", Integer.valueOf(Types.NUMERIC),
                                            "NUMBER_OF_ITEMS", Integer.valueOf(Types.INTEGER),
                                            "ANTECEDENT", Integer.valueOf(Types.VARCHAR), "CONSEQUENT", Integer.valueOf(Types.VARCHAR) },
                          rows);
    }

    /** Whether any of the items is named (item name, or column=value) on the side; true for no list. */
    private static boolean holds(Model m, int[] side, String[] items) {
        if (items == null || items.length == 0) {
            return true;
        }
        for (int i = 0; i < side.length; i++) {
            for (int j = 0; j < items.length; j++) {
                Item item = m.m_items[side[i]];
                if (item.m_name.equals(items[j]) || item.label().equals(items[j])) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Comparator order(Model m, String[] sort) throws SQLException {
        String[][] terms = new String[sort.length][];
        for (int i = 0; i < sort.length; i++) {
            terms[i] = sort[i].trim().toUpperCase(Locale.ROOT).split("\\s+");
            if (!Arrays.asList(new String[] { "RULE_SUPPORT", "RULE_CONFIDENCE", "NUMBER_OF_ITEMS" }).contains(terms[i][0])
                || (terms[i].length > 1 && !terms[i][1].equals("ASC") && !terms[i][1].equals("DESC"))) {
                throw new SQLException("invalid sort order " + sort[i], "42000", 40287);
            }
        }
        return new Comparator() {
            public int compare(Object x, Object y) {
                Rule a = m.m_rules[((Integer) x).intValue()];
                Rule c = m.m_rules[((Integer) y).intValue()];
                for (int i = 0; i < terms.length; i++) {
                    int by = terms[i][0].equals("RULE_SUPPORT") ? Double.compare(a.m_support, c.m_support)
                        : terms[i][0].equals("RULE_CONFIDENCE") ? Double.compare(a.m_confidence, c.m_confidence)
                        : a.m_antecedent.length - c.m_antecedent.length;
                    if (by != 0) {
                        return terms[i].length > 1 && terms[i][1].equals("DESC") ? -by : by;
                    }
                }
                return ((Integer) x).intValue() - ((Integer) y).intValue();
            }
        };
    }

    /** GET_FREQUENT_ITEMSETS(model_name): ITEMSET_ID, SUPPORT, NUMBER_OF_ITEMS and the key of ITEMS */
    public static ResultSet getFrequentItemsets(Connection c, String model) throws SQLException {
        List rows = new ArrayList();
        if (!Sql.columnsOnly(c)) {
            ModelStore.Entry e = ModelStore.get(c, model);
            long id = e.m_id;
            Model m = load(c, e, model);
            for (int s = 0; s < m.m_itemsets.length; s++) {
                rows.add(new Object[] { Integer.valueOf(s + 1), Sql.number(m.m_supports[s]),
                                        Integer.valueOf(m.m_itemsets[s].length), id + "/I/" + (s + 1) });
            }
        }
        return Sql.result(c, new Object[] { "ITEMSET_ID", Integer.valueOf(Types.INTEGER), "SUPPORT", Integer.valueOf(Types.NUMERIC),
                                            "NUMBER_OF_ITEMS", Integer.valueOf(Types.INTEGER),
                                            "ITEMS", Integer.valueOf(Types.VARCHAR) }, rows);
    }
}
