// Stands in for the database's mining engine: its job program EXPLAIN_PROGRAM (predictive
// analytics), which ranks the other columns of a table by how much each tells of the explained
// column. The measure is a minimum description length one: the bits that coding the explained
// column's values takes (the counts of its values, then the sequence given the counts), alone and
// again within each value of the other column; the share of the bits saved is the column's
// explanatory value (0 when it saves none, so that a column of unique values, which pays for a
// model per value, explains nothing). Numbers are cut into up to ten bins of about equal counts;
// a missing value of another column is a value of its own, rows missing the explained column are
// left out. Writes ATTRIBUTE_NAME, EXPLANATORY_VALUE and RANK (1 the best).
package engine;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class ExplainProgram implements Job.Program {
    private static final int BINS = 10;

    public void run(Job job) throws Exception {
        Connection c = job.connection();
        String owner = job.owner();
        String[] table = job.table("DATA_TABLE_NAME", "DATA_SCHEMA_NAME");
        BuildData data = BuildData.read(c, table[0], table[1], null, Sql.name(job.argument("EXPLAIN_COLUMN_NAME"), null)[1]);
        int t = data.index(data.m_target);
        String[] explained = values(data, t);
        int n = 0;
        for (int r = 0; r < explained.length; r++) {
            n += explained[r] == null ? 0 : 1;
        }
        double[] logFactorial = new double[n + 1 + explained.length];
        for (int i = 2; i < logFactorial.length; i++) {
            logFactorial[i] = logFactorial[i - 1] + Math.log(i) / Math.log(2);
        }
        int k = distinct(explained);
        double alone = bits(groups(explained, null), k, logFactorial);

        List ranked = new ArrayList();
        int[] attributes = data.attributes();
        for (int a = 0; a < attributes.length; a++) {
            job.checkStopped();
            Map groups = groups(explained, values(data, attributes[a]));
            double value = alone <= 0 ? 0 : Math.max(0, (alone - bits(groups, k, logFactorial)) / alone);
            ranked.add(new Object[] { data.m_columns[attributes[a]], Double.valueOf(value) });
        }
        Collections.sort(ranked, (x, y) -> Double.compare(((Double) ((Object[]) y)[1]).doubleValue(),
                                                          ((Double) ((Object[]) x)[1]).doubleValue()));
        List rows = new ArrayList();
        for (int i = 0; i < ranked.size(); i++) {
            Object[] r = (Object[]) ranked.get(i);
            // Tied columns take successive ranks here, where the database gives equal explanatory
            // values the same rank and skips no rank after a tie.
            rows.add(new Object[] { r[0], r[1], Integer.valueOf(i + 1) });
        }
        String[] out = Sql.name(job.argument("RESULT_TABLE_NAME"), owner);
        // This table has no ATTRIBUTE_SUBNAME column, which the database's EXPLAIN result table
        // has between the name and the explanatory value.
        Sql.createTable(c, out[0], out[1], "ATTRIBUTE_NAME VARCHAR2(128), EXPLANATORY_VALUE NUMBER, RANK NUMBER", rows);
    }

    /** The values of a column as the measure takes them: text, or the bin of a number; null for null. */
    private static String[] values(BuildData data, int column) {
        String[] values = new String[data.m_rows.size()];
        if (!data.m_numeric[column]) {
            for (int r = 0; r < values.length; r++) {
                values[r] = Sql.text(((Object[]) data.m_rows.get(r))[column]);
            }
            return values;
        }
        List known = new ArrayList();
        for (int r = 0; r < values.length; r++) {
            Object v = ((Object[]) data.m_rows.get(r))[column];
            if (v != null) {
                known.add(v);
            }
        }
        Collections.sort(known);
        // the upper bounds of bins of about equal counts
        double[] bounds = new double[BINS];
        int b = 0;
        for (int i = 1; i <= BINS && !known.isEmpty(); i++) {
            double bound = ((Double) known.get(Math.max(0, i * known.size() / BINS - 1))).doubleValue();
            if (b == 0 || bound > bounds[b - 1]) {
                bounds[b++] = bound;
            }
        }
        for (int r = 0; r < values.length; r++) {
            Object v = ((Object[]) data.m_rows.get(r))[column];
            if (v != null) {
                int at = Arrays.binarySearch(bounds, 0, b, ((Double) v).doubleValue());
                values[r] = String.valueOf(at >= 0 ? at : Math.min(b - 1, -at - 1));
            }
        }
        return values;
    }

    private static int distinct(String[] values) {
        Map seen = new HashMap();
        for (int r = 0; r < values.length; r++) {
            if (values[r] != null) {
                seen.put(values[r], values[r]);
            }
        }
        return Math.max(1, seen.size());
    }

    /**
     * The counts of the explained values within each value of the other column, that value to its
     * counts (one group of all rows for null).
     */
    private static Map groups(String[] explained, String[] by) {
        Map groups = new HashMap();
        for (int r = 0; r < explained.length; r++) {
            if (explained[r] != null) {
                String group = by == null ? "" : String.valueOf(by[r]);
                Map counts = (Map) groups.get(group);
                if (counts == null) {
                    groups.put(group, counts = new HashMap());
                }
                Integer count = (Integer) counts.get(explained[r]);
                counts.put(explained[r], Integer.valueOf(count == null ? 1 : count.intValue() + 1));
            }
        }
        return groups;
    }

    /**
     * The bits that code the explained values within each group: per group the counts of its k
     * values, log2 C(m + k - 1, k - 1), then the order of its m values, log2 m! / (m1! .. mk!).
     */
    private static double bits(Map groups, int k, double[] logFactorial) {
        double bits = 0;
        for (Iterator g = groups.values().iterator(); g.hasNext();) {
            Map counts = (Map) g.next();
            int m = 0;
            // log2 C(m + k - 1, k - 1) + log2 m! / (m1! .. mk!) = log2 (m + k - 1)! / (k - 1)! - sum of log2 mi!
            double order = 0;
            for (Iterator i = counts.values().iterator(); i.hasNext();) {
                int count = ((Integer) i.next()).intValue();
                m += count;
                order -= logFactorial[count];
            }
            bits += logFactorial[m + k - 1] - logFactorial[k - 1] + order;
        }
        return bits;
    }
}
