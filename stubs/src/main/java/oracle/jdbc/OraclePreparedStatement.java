// Stands in for the database driver's prepared statement with its update batching: with a batch
// value above 1, executeUpdate queues the row and the rows go to the database when that many are
// queued, on sendBatch, or when the statement is closed.
package oracle.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The driver's interface declares many more methods.
 */
public interface OraclePreparedStatement extends PreparedStatement {
    /** Sets how many executeUpdate calls are queued before they are sent; 1 sends each at once. */
    void setExecuteBatch(int batchValue) throws SQLException;

    int getExecuteBatch();

    /** Sends the queued rows and returns the number of rows they changed. */
    int sendBatch() throws SQLException;
}
