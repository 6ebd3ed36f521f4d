// Stands in for the database's mining engine: its Naive Bayes algorithm for classification. Every
// predictor is taken as categorical (the workbench bins numbers before such a build); a value is
// kept when the share of the cases that hold it reaches the singleton threshold, and a value with
// a target value (a pair) when the share of the cases that hold both reaches the pairwise
// threshold. A case scores each target value by its prior times the conditional probability of
// each kept value of the case, a pair that was not kept counting as half a case; missing and
// unknown values are left out. The detail tables are those the model viewer reads: DM$P0
// (conditional probabilities), DM$P1 (priors), DM$PE (codes of text target values) and DM$P5
// (predictors).
package engine;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class NaiveBayes implements Build.Algorithm {
    /** What the viewer adds back to LOG_CONDITIONAL_PROBABILITY, ln(1E-6) */
    private static final double LOG_OFFSET = 13.8155105579;

    public MiningModel build(Build b) throws SQLException {
        double pairwise = b.setting("NABS_PAIRWISE_THRESHOLD", 0);
        double singleton = b.setting("NABS_SINGLETON_THRESHOLD", 0);
        BuildData d = b.m_data;
        if (b.m_target == null) {
            throw new SQLException("Naive Bayes needs a target", "42000", 40106);
        }
        int t = d.index(b.m_target);
        List targets = d.targetValues();
        int k = targets.size();
        int[] attributes = d.attributes();
        long total = 0;
        long[] perTarget = new long[k];
        // attribute name -> value text -> count per target value
        Map counts = new LinkedHashMap();
        for (int a = 0; a < attributes.length; a++) {
            counts.put(d.m_columns[attributes[a]], new TreeMap());
        }
        for (int r = 0; r < d.m_rows.size(); r++) {
            Object[] row = (Object[]) d.m_rows.get(r);
            if (row[t] == null) {
                continue;
            }
            int target = targets.indexOf(Sql.target(row[t]));
            total++;
            perTarget[target]++;
            for (int a = 0; a < attributes.length; a++) {
                String value = Sql.text(row[attributes[a]]);
                if (value != null) {
                    Map values = (Map) counts.get(d.m_columns[attributes[a]]);
                    long[] n = (long[]) values.get(value);
                    if (n == null) {
                        values.put(value, n = new long[k]);
                    }
                    n[target]++;
                }
            }
        }
        if (total == 0) {
            throw new SQLException("the build data has no case with a target value", "42000", 40104);
        }

        Object[] codes = new Object[k];
        double[] logPrior = new double[k];
        double[] logFloor = new double[k];
        List priors = new ArrayList();
        List texts = new ArrayList();
        for (int j = 0; j < k; j++) {
            Object value = targets.get(j);
            codes[j] = value instanceof BigDecimal ? value : BigDecimal.valueOf(j + 1);
            logPrior[j] = Math.log((double) perTarget[j] / total);
            logFloor[j] = Math.log(0.5 / perTarget[j]);
            priors.add(new Object[] { codes[j], Double.valueOf(logPrior[j]) });
            if (value instanceof String) {
                texts.add(new Object[] { b.m_target, value, codes[j].toString(), codes[j] });
            }
        }
        Map conditionals = new LinkedHashMap();
        List pairs = new ArrayList();
        List predictors = new ArrayList();
        for (Iterator i = counts.entrySet().iterator(); i.hasNext();) {
            Map.Entry attribute = (Map.Entry) i.next();
            predictors.add(new Object[] { attribute.getKey() });
            Map kept = new HashMap();
            for (Iterator v = ((Map) attribute.getValue()).entrySet().iterator(); v.hasNext();) {
                Map.Entry value = (Map.Entry) v.next();
                long[] n = (long[]) value.getValue();
                long all = 0;
                for (int j = 0; j < k; j++) {
                    all += n[j];
                }
                if ((double) all / total < singleton) {
                    continue;
                }
                double[] logp = new double[k];
                for (int j = 0; j < k; j++) {
                    if (n[j] == 0 || (double) n[j] / total < pairwise) {
                        logp[j] = logFloor[j];
                    } else {
                        logp[j] = Math.log((double) n[j] / perTarget[j]);
                        pairs.add(new Object[] { attribute.getKey(), value.getKey(), codes[j],
                                                 Double.valueOf(logp[j] + LOG_OFFSET) });
                    }
                }
                kept.put(value.getKey(), logp);
            }
            conditionals.put(attribute.getKey(), kept);
        }
        b.table("DM$P0", "ANTECEDENT_ATTRIBUTE_NAME VARCHAR2(128), ANTECEDENT_VALUE VARCHAR2(4000),"
                + " CONSEQUENT_VALUE NUMBER, LOG_CONDITIONAL_PROBABILITY NUMBER", pairs);
        b.table("DM$P1", "\"VALUE\" NUMBER, LOG_PRIOR NUMBER", priors);
        b.table("DM$PE", "ATTR VARCHAR2(128), SVAL VARCHAR2(4000), NVAL VARCHAR2(40), VID NUMBER", texts);
        b.table("DM$P5", "ATTRIBUTE_NAME VARCHAR2(128)", predictors);
        return new Model(b.m_target, targets.toArray(), logPrior, conditionals);
    }

    /** A fitted Naive Bayes model. */
    static final class Model implements MiningModel {
        private static final long serialVersionUID = 1L;
        final String m_target;
        final Object[] m_values;
        final double[] m_logPrior;
        /** Predictor -> value text -> log conditional probability per target value */
        final Map m_conditionals;

        Model(String target, Object[] values, double[] logPrior, Map conditionals) {
            m_target = target;
            m_values = values;
            m_logPrior = logPrior;
            m_conditionals = conditionals;
        }

        public Map probabilities(Map row) {
            double[] score = m_logPrior.clone();
            for (Iterator i = m_conditionals.entrySet().iterator(); i.hasNext();) {
                Map.Entry attribute = (Map.Entry) i.next();
                double[] logp = (double[]) ((Map) attribute.getValue()).get(Sql.text(row.get(attribute.getKey())));
                for (int j = 0; logp != null && j < score.length; j++) {
                    score[j] += logp[j];
                }
            }
            double max = Double.NEGATIVE_INFINITY;
            for (int j = 0; j < score.length; j++) {
                max = Math.max(max, score[j]);
            }
            for (int j = 0; j < score.length; j++) {
                score[j] = Math.exp(score[j] - max);
            }
            return MiningModel.ranked(m_values, score);
        }
    }

    /**
     * GET_MODEL_DETAILS_NB(model_name): a row per target value, TARGET_ATTRIBUTE_NAME,
     * TARGET_ATTRIBUTE_STR_VALUE or TARGET_ATTRIBUTE_NUM_VALUE, PRIOR_PROBABILITY.
     */
    public static ResultSet getModelDetailsNB(Connection c, String model) throws SQLException {
        List rows = new ArrayList();
        if (!Sql.columnsOnly(c)) {
            Model m = (Model) ModelStore.load(c, model);
            for (int j = 0; j < m.m_values.length; j++) {
                Object v = m.m_values[j];
                rows.add(new Object[] { m.m_target, v instanceof String ? v : null, v instanceof String ? null : v,
                                        Sql.number(Math.exp(m.m_logPrior[j])) });
            }
        }
        // This stub gives four columns for each target value. The public GET_MODEL_DETAILS_NB also
        // returns, for each target value, a nested table of conditional probabilities by predictor
        // and value. Here those can be read only from the DM$P0 detail table.
        return Sql.result(c, new Object[] { "TARGET_ATTRIBUTE_NAME", Integer.valueOf(Types.VARCHAR),
                                            "TARGET_ATTRIBUTE_STR_VALUE", Integer.valueOf(Types.VARCHAR),
                                            "TARGET_ATTRIBUTE_NUM_VALUE", Integer.valueOf(Types.NUMERIC),
                                            "PRIOR_PROBABILITY", Integer.valueOf(Types.NUMERIC) }, rows);
    }
}
