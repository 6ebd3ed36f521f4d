// Stands in for the database driver's result set, which also reads opaque values (XML documents).
package oracle.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Here getOPAQUE returns Object; the driver's returns an oracle.sql.OPAQUE.
 */
public interface OracleResultSet extends ResultSet {
    /** Returns the column's value as stored: for an XML document (a CLOB column here) its text. */
    Object getOPAQUE(int columnIndex) throws SQLException;
}
