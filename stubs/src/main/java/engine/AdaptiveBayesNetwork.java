// Stands in for the database's mining engine: its adaptive Bayes network for classification. The
// network is made of features, each a set of predictors whose values together are one condition
// on the case; a predictor's values (numbers as they are: the workbench bins them before such a
// build) are categories. The predictors are ranked by the bits they save in coding the target
// (engine.MinimumDescriptionLength); a feature starts with the best predictor not yet used and
// takes the next ones in rank while that saves more bits. A single-feature model has one feature;
// a multi-feature model takes features while their best predictor saves bits, up to the most
// predictors of the settings; a naive Bayes model takes the best predictors, up to its own most,
// each a feature. A case scores each target value by its share of the cases times, for each
// feature whose predictors the case has, the share of the target value's cases that meet the
// same condition (one case more for each). Each condition met by the cases gives a rule per
// target value of those cases, with its support (share of all cases) and confidence (share of the
// condition's cases), which GET_MODEL_DETAILS_ABN returns with their predicates in
// SYS.NESTED_PREDICATE$. DM$P5 lists the predictors.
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
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class AdaptiveBayesNetwork implements Build.Algorithm {
    public MiningModel build(Build b) throws SQLException {
        String type = b.setting("ABNS_MODEL_TYPE", "ABNS_MULTI_FEATURE");
        int maxPredictors = (int) b.setting("ABNS_MAX_PREDICTORS", 25);
        int maxNaiveBayes = (int) b.setting("ABNS_MAX_NB_PREDICTORS", 10);
        BuildData d = b.m_data;
        if (b.m_target == null) {
            throw new SQLException("an adaptive Bayes network needs a target", "42000", 40106);
        }
        int t = d.index(b.m_target);
        List targets = d.targetValues();
        int k = targets.size();
        List cases = d.targetCases();
        int n = cases.size();
        if (n == 0) {
            throw new SQLException("the build data has no case with a target value", "42000", 40104);
        }
        int[] y = new int[n];
        long[] prior = new long[k];
        for (int i = 0; i < n; i++) {
            y[i] = targets.indexOf(Sql.target(((Object[]) cases.get(i))[t]));
            prior[y[i]]++;
        }

        // the predictors by the bits they save, best first
        int[] attributes = d.attributes();
        String[][] values = new String[attributes.length][n];
        double[] worth = new double[attributes.length];
        Integer[] ranked = new Integer[attributes.length];
        for (int a = 0; a < attributes.length; a++) {
            for (int i = 0; i < n; i++) {
                values[a][i] = Sql.text(((Object[]) cases.get(i))[attributes[a]]);
            }
            worth[a] = MinimumDescriptionLength.importance(values[a], y, k);
            ranked[a] = Integer.valueOf(a);
        }
        Arrays.sort(ranked, (u, v) -> Double.compare(worth[v.intValue()], worth[u.intValue()]));

        List features = new ArrayList();
        boolean[] used = new boolean[attributes.length];
        int count = 0;
        for (int r = 0; r < ranked.length; r++) {
            int first = ranked[r].intValue();
            if (used[first] || (!features.isEmpty() && worth[first] <= 0)) {
                continue;
            }
            if (type.equals("ABNS_NAIVE_BAYES")) {
                if (count == maxNaiveBayes) {
                    break;
                }
                features.add(Arrays.asList(ranked[r]));
                count++;
                continue;
            }
            if (count == maxPredictors) {
                break;
            }
            List feature = new ArrayList();
            feature.add(Integer.valueOf(first));
            used[first] = true;
            count++;
            double best = worth[first];
            for (int s = 0; s < ranked.length && count < maxPredictors; s++) {
                int next = ranked[s].intValue();
                if (used[next]) {
                    continue;
                }
                feature.add(Integer.valueOf(next));
                double joint = MinimumDescriptionLength.importance(conditions(values, feature, n), y, k);
                if (joint > best) {
                    best = joint;
                    used[next] = true;
                    count++;
                } else {
                    feature.remove(feature.size() - 1);
                }
            }
            features.add(feature);
            if (type.equals("ABNS_SINGLE_FEATURE")) {
                break;
            }
        }

        // each predictor's values with their cases by target value
        Map[] byValue = new Map[attributes.length];
        for (int a = 0; a < attributes.length; a++) {
            byValue[a] = new TreeMap();
            for (int i = 0; i < n; i++) {
                if (values[a][i] != null) {
                    long[] c = (long[]) byValue[a].get(values[a][i]);
                    if (c == null) {
                        byValue[a].put(values[a][i], c = new long[k]);
                    }
                    c[y[i]]++;
                }
            }
        }

        // each feature's conditions with their cases by target value, and the rules
        Model model = new Model(b.m_id, targets.toArray(), prior, n);
        List predicates = new ArrayList();
        List rules = new ArrayList();
        for (int f = 0; f < features.size(); f++) {
            List feature = (List) features.get(f);
            String[] condition = conditions(values, feature, n);
            Map counts = new TreeMap();
            Map examples = new LinkedHashMap();
            for (int i = 0; i < n; i++) {
                if (condition[i] == null) {
                    continue;
                }
                long[] c = (long[]) counts.get(condition[i]);
                if (c == null) {
                    counts.put(condition[i], c = new long[k]);
                    examples.put(condition[i], cases.get(i));
                }
                c[y[i]]++;
            }
            Feature feat = new Feature();
            feat.m_names = new String[feature.size()];
            for (int m = 0; m < feat.m_names.length; m++) {
                feat.m_names[m] = d.m_columns[attributes[((Integer) feature.get(m)).intValue()]];
            }
            feat.m_counts = counts;
            feat.m_rules = new TreeMap();
            for (Iterator i = counts.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry) i.next();
                long[] c = (long[]) e.getValue();
                long all = 0;
                for (int j = 0; j < k; j++) {
                    all += c[j];
                }
                Object[] example = (Object[]) examples.get(e.getKey());
                int[] ids = new int[k];
                for (int j = 0; j < k; j++) {
                    if (c[j] == 0) {
                        continue;
                    }
                    int id = rules.size() + 1;
                    ids[j] = id;
                    double support = (double) c[j] / n;
                    double confidence = (double) c[j] / all;
                    rules.add(new Object[] { Integer.valueOf(id), Double.valueOf(support) });
                    for (int m = 0; m < feat.m_names.length; m++) {
                        int a = ((Integer) feature.get(m)).intValue();
                        Object value = example[attributes[a]];
                        long[] byTarget = (long[]) byValue[a].get(Sql.text(value));
                        long valueCount = 0;
                        for (int v = 0; v < k; v++) {
                            valueCount += byTarget[v];
                        }
                        predicates.add(predicate(b.m_id, "A", id, m + 1, feat.m_names[m], value,
                                                 (double) valueCount / n, (double) byTarget[j] / valueCount));
                    }
                    predicates.add(predicate(b.m_id, "C", id, 1, b.m_target, targets.get(j), support, confidence));
                }
                feat.m_rules.put(e.getKey(), ids);
            }
            model.m_features.add(feat);
        }
        model.m_rules = rules;
        Sql.insert(b.m_conn, "SYS", "NESTED_PREDICATE$", predicates);
        b.predictors();
        return model;
    }

    /** Each case's condition on the predictors: their values together, or null where one is missing. */
    private static String[] conditions(String[][] values, List feature, int n) {
        String[] condition = new String[n];
        for (int i = 0; i < n; i++) {
            StringBuffer key = new StringBuffer();
            for (int m = 0; m < feature.size() && key != null; m++) {
                String v = values[((Integer) feature.get(m)).intValue()][i];
                key = v == null ? null : key.append(m == 0 ? "" : "\u0000").append(v);
            }
            condition[i] = key == null ? null : key.toString();
        }
        return condition;
    }

    /** A row of SYS.NESTED_PREDICATE$: part A (antecedent) or C (consequent) of a rule. */
    private static Object[] predicate(long model, String part, int rule, int position, String name, Object value,
                                      double support, double confidence) {
        boolean number = value instanceof Number;
        return new Object[] { Long.valueOf(model), model + "/" + part + "/" + rule, Integer.valueOf(position), name, "=",
                              number ? value : null, number ? null : Sql.text(value), Double.valueOf(support),
                              Double.valueOf(confidence) };
    }

    /** A feature of the network: its predictors, the cases of each condition by target value and their rules. */
    static final class Feature implements Serializable {
        private static final long serialVersionUID = 1L;
        String[] m_names;
        /** Condition (the predictors' values joined by NUL) -> cases by target value */
        Map m_counts;
        /** Condition -> rule id per target value (0 for none) */
        Map m_rules;

        String condition(Map row) {
            StringBuffer key = new StringBuffer();
            for (int m = 0; m < m_names.length; m++) {
                String v = Sql.text(row.get(m_names[m]));
                if (v == null) {
                    return null;
                }
                key.append(m == 0 ? "" : "\u0000").append(v);
            }
            return key.toString();
        }
    }

    /** A fitted adaptive Bayes network. */
    static final class Model implements MiningModel {
        private static final long serialVersionUID = 1L;
        /** The model's key of its rows in SYS tables */
        final long m_id;
        final Object[] m_values;
        final long[] m_prior;
        final long m_cases;
        final List m_features = new ArrayList();
        /** Per rule: rule id and support */
        List m_rules = new ArrayList();

        Model(long id, Object[] values, long[] prior, long cases) {
            m_id = id;
            m_values = values;
            m_prior = prior;
            m_cases = cases;
        }

        double[] scores(Map row) {
            double[] score = new double[m_values.length];
            for (int j = 0; j < score.length; j++) {
                score[j] = Math.log((double) m_prior[j] / m_cases);
            }
            for (int f = 0; f < m_features.size(); f++) {
                Feature feature = (Feature) m_features.get(f);
                String condition = feature.condition(row);
                if (condition == null) {
                    continue;
                }
                long[] counts = (long[]) feature.m_counts.get(condition);
                for (int j = 0; j < score.length; j++) {
                    long c = counts == null ? 0 : counts[j];
                    score[j] += Math.log((c + 1.0) / (m_prior[j] + feature.m_counts.size() + 1));
                }
            }
            double max = Double.NEGATIVE_INFINITY;
            for (int j = 0; j < score.length; j++) {
                max = Math.max(max, score[j]);
            }
            for (int j = 0; j < score.length; j++) {
                score[j] = Math.exp(score[j] - max);
            }
            return score;
        }

        public Map probabilities(Map row) {
            return MiningModel.ranked(m_values, scores(row));
        }

        /** The rule of the predicted value of the first feature whose condition the case meets. */
        public String detail(Map row) {
            double[] score = scores(row);
            int best = 0;
            for (int j = 1; j < score.length; j++) {
                best = score[j] > score[best] ? j : best;
            }
            for (int f = 0; f < m_features.size(); f++) {
                Feature feature = (Feature) m_features.get(f);
                String condition = feature.condition(row);
                int[] ids = condition == null ? null : (int[]) feature.m_rules.get(condition);
                if (ids != null) {
                    return ids[best] == 0 ? null : String.valueOf(ids[best]);
                }
            }
            return null;
        }
    }

    /**
     * GET_MODEL_DETAILS_ABN(model_name): a row per rule, RULE_ID, RULE_SUPPORT, and ANTECEDENT and
     * CONSEQUENT, the keys of its predicates in SYS.NESTED_PREDICATE$.
     */
    public static ResultSet getModelDetailsABN(Connection c, String model) throws SQLException {
        List rows = new ArrayList();
        if (!Sql.columnsOnly(c)) {
            Model m = (Model) ModelStore.load(c, model);
            for (int r = 0; r < m.m_rules.size(); r++) {
                Object[] rule = (Object[]) m.m_rules.get(r);
                rows.add(new Object[] { rule[0], Sql.number(((Double) rule[1]).doubleValue()),
                                        m.m_id + "/A/" + rule[0], m.m_id + "/C/" + rule[0] });
            }
        }
        return Sql.result(c, new Object[] { "RULE_ID", Integer.valueOf(Types.NUMERIC),
                                            "RULE_SUPPORT", Integer.valueOf(Types.NUMERIC),
                                            "ANTECEDENT", Integer.valueOf(Types.VARCHAR),
                                            "CONSEQUENT", Integer.valueOf(Types.VARCHAR) }, rows);
    }
}
