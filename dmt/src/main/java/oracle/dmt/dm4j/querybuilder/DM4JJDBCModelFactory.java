package oracle.dmt.dm4j.querybuilder;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.bali.dbUI.constraint.DataConstraint;
import oracle.bali.dbUI.db.Column;
import oracle.bali.dbUI.db.OuterJoin;
import oracle.bali.dbUI.db.Relationship;
import oracle.bali.dbUI.resultsTable.ModelFactory;
import oracle.bali.ewt.model.TwoDModel;

/** Makes the data models of a results table as DM4JJDBCModels on one
 *  connection: the query of the columns, filter and joins, limited to
 *  its first rows.
 */

public class DM4JJDBCModelFactory implements ModelFactory
{
  // the connection the queries run on
  private Connection _connection;

  /**
   * @param connection the connection the queries run on
   */
  public DM4JJDBCModelFactory (Connection connection)
  {
    _connection = connection;
  }

  /**
   * Each call builds a new model on the same connection; this factory never closes the connection,
   * so the caller keeps ownership of it.
   */
  public TwoDModel createModel (Column[] columns,
                                DataConstraint constraint,
                                Relationship[] relationships,
                                OuterJoin[] joins)
    throws SQLException
  {
    return new DM4JJDBCModel (_connection, columns, constraint, relationships, joins);
  }
}
