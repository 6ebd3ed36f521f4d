// Stands in for the database driver's callable statement under its older package name; a
// statement from prepareCall is both this and oracle.jdbc.OracleCallableStatement.
package oracle.jdbc.driver;

public interface OracleCallableStatement extends oracle.jdbc.OracleCallableStatement {
}
