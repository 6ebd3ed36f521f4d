// Stands in for the database's mining engine: its job program SQL_APPLY_PROGRAM, which applies a
// model to the rows of a table: it runs the statement its job holds (APPLY_SQL, a CREATE TABLE
// ... AS SELECT of the scoring functions over each row d, which SqlTranslator hands to
// engine.Scoring), with COST MODEL reading the cost matrix that the apply settings name.
package engine;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;

final class ApplyProgram implements Job.Program {
    public void run(Job job) throws Exception {
        Connection c = job.connection();
        String sql = job.argument("APPLY_SQL");
        if (sql == null) {
            throw new SQLException("the apply job " + job.m_name + " has no APPLY_SQL");
        }
        Sql.execute(c, "SET @COST_MATRIX = ?", costMatrix(job.argument("APPLY_SETTINGS")));
        try {
            Sql.execute(c, sql);
        } finally {
            Sql.execute(c, "SET @COST_MATRIX = NULL");
        }
    }

    /** The cost matrix of the apply settings (lines of tab-separated, URL-encoded fields): its COST line, or null. */
    private static String costMatrix(String settings) {
        if (settings == null) {
            return null;
        }
        String[] lines = settings.split("\n");
        for (int i = 0; i < lines.length; i++) {
            String[] fields = lines[i].split("\t", -1);
            if (fields.length > 1 && fields[0].equals("COST") && fields[1].length() > 0) {
                return URLDecoder.decode(fields[1], StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
