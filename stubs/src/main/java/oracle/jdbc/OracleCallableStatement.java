// Stands in for the database driver's callable statement.
package oracle.jdbc;

import java.sql.CallableStatement;

public interface OracleCallableStatement extends OraclePreparedStatement, CallableStatement {
}
