// Stands in for the database's mining engine: its job program XFORM_PROGRAM for the text
// transformation (XFORM_TYPE TEXT). Each text column of COLUMN_LIST gets the terms of its
// documents (engine.TextFeatures, default settings): those of its feature table of
// FEATURE_TABLE_LIST when the table exists (a model's terms), otherwise new terms kept in a new
// feature table, numbered on from the previous column's. The output table holds the case id and,
// per text column, the document's terms and weights as a nested table of (ATTRIBUTE_NAME = the
// term, VALUE = its weight) rows, the form a build reads (engine.BuildData).
package engine;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class TextProgram implements Job.Program {
    public void run(Job job) throws Exception {
        if (!"TEXT".equalsIgnoreCase(job.argument("XFORM_TYPE"))) {
            throw new SQLException("the mining engine's transformation " + job.argument("XFORM_TYPE")
                                   + " has no stand-in yet");
        }
        Connection c = job.connection();
        String owner = job.owner();
        String[] input = Sql.name(job.argument("INPUT_TABLE_NAME"), owner);
        String[] output = Sql.name(job.argument("OUTPUT_TABLE_NAME"), owner);
        if (Sql.first(c, "SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?",
                      output[0], output[1]) != null) {
            throw new SQLException("name " + output[1] + " is already used by an existing object", "42S01", 955);
        }
        String caseId = TextFeatures.column(c, input[0], input[1], job.argument("CASE_ID_COLUMN_NAME"));
        String[] columns = job.argument("COLUMN_LIST").split(",");
        String[] tables = job.argument("FEATURE_TABLE_LIST") == null ? new String[0]
            : job.argument("FEATURE_TABLE_LIST").split(",");

        // case id -> the nested value of each text column
        Map nested = new HashMap();
        List order = new ArrayList();
        StringBuffer ddl = new StringBuffer(Sql.quote(caseId)).append(
            TextFeatures.type(c, input[0], input[1], caseId) == Types.NUMERIC ? " NUMBER" : " VARCHAR2(4000)");
        int last = 0;
        for (int k = 0; k < columns.length; k++) {
            job.checkStopped();
            String column = TextFeatures.column(c, input[0], input[1], columns[k]);
            // Each text column is a JSON array here, where the mining engine gives a nested table
            // column.
            ddl.append(", ").append(Sql.quote(column)).append(" JSON");
            List documents = TextFeatures.documents(c, input[0], input[1], caseId, column);
            TextFeatures features = new TextFeatures(new HashMap(), true);
            List terms = features.terms(documents);
            String[] table = tables.length == 0 ? null : Sql.name(tables[Math.min(k, tables.length - 1)], owner);
            if (table != null && Sql.first(c, "SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ?"
                                           + " AND TABLE_NAME = ?", table[0], table[1]) != null) {
                features.read(c, table[0], table[1]);
            } else {
                features.learn(terms, last + 1);
                if (table != null) {
                    features.write(c, table[0], table[1]);
                }
            }
            last = Math.max(last, features.lastId());
            for (int d = 0; d < documents.size(); d++) {
                Object[] document = (Object[]) documents.get(d);
                Object[] row = (Object[]) nested.get(document[0]);
                if (row == null) {
                    row = new Object[columns.length + 1];
                    row[0] = document[0];
                    nested.put(document[0], row);
                    order.add(row);
                }
                row[k + 1] = json(features.weigh((Map) terms.get(d)));
            }
        }
        job.checkStopped();
        Sql.execute(c, "CREATE TABLE " + Sql.quote(output[0], output[1]) + " (" + ddl + ")");
        StringBuffer insert = new StringBuffer("INSERT INTO " + Sql.quote(output[0], output[1]) + " VALUES (?");
        for (int k = 0; k < columns.length; k++) {
            insert.append(", ? FORMAT JSON");
        }
        for (int r = 0; r < order.size(); r++) {
            Sql.execute(c, insert + ")", (Object[]) order.get(r));
        }
    }

    /** The terms and weights as a nested table: a JSON array of {"ATTRIBUTE_NAME": .., "VALUE": ..}. */
    static String json(Map weights) {
        StringBuffer json = new StringBuffer("[");
        for (Iterator i = weights.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            json.append(json.length() == 1 ? "" : ",").append("{\"ATTRIBUTE_NAME\":\"")
                .append(e.getKey().toString().replace("\\", "\\\\").replace("\"", "\\\""))
                .append("\",\"VALUE\":").append(Sql.number(((Double) e.getValue()).doubleValue()).toPlainString())
                .append('}');
        }
        return json.append(']').toString();
    }
}
