// Stands in for the database's mining engine: its attribute importance by minimum description
// length. Each predictor's values (a number as it is: the workbench bins numbers before such a
// build) are taken as categories; a predictor is worth the bits it saves in coding the target:
// the code length of the target values of all cases, less that of the cases of each of its
// values, each the choice of the counts of the target values and the choice of the order given
// the counts, per case. Cases missing the predictor are left out of its count. The ranking (rank
// 1 the most important) is in DM$P9, which the viewer reads, and GET_MODEL_DETAILS_AI; DM$P5
// lists the predictors.
package engine;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class MinimumDescriptionLength implements Build.Algorithm {
    public MiningModel build(Build b) throws SQLException {
        BuildData d = b.m_data;
        if (b.m_target == null) {
            throw new SQLException("attribute importance needs a target", "42000", 40106);
        }
        int t = d.index(b.m_target);
        List targets = d.targetValues();
        List cases = d.targetCases();
        int n = cases.size();
        if (n == 0) {
            throw new SQLException("the build data has no case with a target value", "42000", 40104);
        }
        int[] y = new int[n];
        for (int i = 0; i < n; i++) {
            y[i] = targets.indexOf(Sql.target(((Object[]) cases.get(i))[t]));
        }
        int[] attributes = d.attributes();
        String[] names = new String[attributes.length];
        double[] importance = new double[attributes.length];
        Integer[] order = new Integer[attributes.length];
        for (int a = 0; a < attributes.length; a++) {
            names[a] = d.m_columns[attributes[a]];
            String[] values = new String[n];
            for (int i = 0; i < n; i++) {
                values[i] = Sql.text(((Object[]) cases.get(i))[attributes[a]]);
            }
            importance[a] = importance(values, y, targets.size());
            order[a] = Integer.valueOf(a);
        }
        Arrays.sort(order, (u, v) -> importance[u.intValue()] != importance[v.intValue()]
                    ? Double.compare(importance[v.intValue()], importance[u.intValue()])
                    : names[u.intValue()].compareTo(names[v.intValue()]));
        Model model = new Model(new String[attributes.length], new double[attributes.length]);
        List ranks = new ArrayList();
        for (int r = 0; r < order.length; r++) {
            int a = order[r].intValue();
            model.m_names[r] = names[a];
            model.m_importance[r] = importance[a];
            ranks.add(new Object[] { names[a], Double.valueOf(importance[a]), Integer.valueOf(r + 1) });
        }
        b.table("DM$P9", "ATTRIBUTE_NAME VARCHAR2(128), ATTRIBUTE_IMPORTANCE_VALUE NUMBER, ATTRIBUTE_RANK NUMBER", ranks);
        b.predictors();
        return model;
    }

    /**
     * The bits per case that the values (a category each, null for missing) save in coding the
     * target values y (0 to k - 1) of the cases: may be below 0 for a predictor that tells
     * nothing.
     */
    static double importance(Object[] values, int[] y, int k) {
        Map counts = new HashMap();
        long[] all = new long[k];
        int n = 0;
        for (int i = 0; i < y.length; i++) {
            if (values[i] == null) {
                continue;
            }
            long[] c = (long[]) counts.get(values[i]);
            if (c == null) {
                counts.put(values[i], c = new long[k]);
            }
            c[y[i]]++;
            all[y[i]]++;
            n++;
        }
        if (n == 0) {
            return 0;
        }
        double post = 0;
        for (Iterator i = counts.values().iterator(); i.hasNext();) {
            post += codeLength((long[]) i.next());
        }
        return (codeLength(all) - post) / n;
    }

    /** The bits to code target values of the counts: the counts, then their order. */
    private static double codeLength(long[] counts) {
        long n = 0;
        double order = 0;
        for (int j = 0; j < counts.length; j++) {
            n += counts[j];
            order -= logFactorial(counts[j]);
        }
        order += logFactorial(n);
        double choice = logFactorial(n + counts.length - 1) - logFactorial(counts.length - 1) - logFactorial(n);
        return (order + choice) / Math.log(2);
    }

    /** ln(n!) */
    private static double logFactorial(long n) {
        double sum = 0;
        for (long i = 2; i <= n; i++) {
            sum += Math.log(i);
        }
        return sum;
    }

    /** A ranking of the predictors, most important first. */
    static final class Model implements MiningModel {
        private static final long serialVersionUID = 1L;
        final String[] m_names;
        final double[] m_importance;

        Model(String[] names, double[] importance) {
            m_names = names;
            m_importance = importance;
        }
    }

    /** GET_MODEL_DETAILS_AI(model_name): a row per predictor, ATTRIBUTE_NAME, IMPORTANCE_VALUE and RANK. */
    public static ResultSet getModelDetailsAI(Connection c, String model) throws SQLException {
        List rows = new ArrayList();
        if (!Sql.columnsOnly(c)) {
            Model m = (Model) ModelStore.load(c, model);
            for (int r = 0; r < m.m_names.length; r++) {
                rows.add(new Object[] { m.m_names[r], Sql.number(m.m_importance[r]), Integer.valueOf(r + 1) });
            }
        }
        return Sql.result(c, new Object[] { "ATTRIBUTE_NAME", Integer.valueOf(Types.VARCHAR),
                                            "IMPORTANCE_VALUE", Integer.valueOf(Types.NUMERIC),
                                            "RANK", Integer.valueOf(Types.NUMERIC) }, rows);
    }
}
