package oracle.dmt.dm4j.querybuilder;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import oracle.bali.dbUI.db.Database;
import oracle.bali.dbUI.db.Table;
import oracle.bali.dbUI.util.jdbc.JDBCSchema;
import oracle.bali.dbUI.util.jdbc.JDBCTable;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;

/** A JDBCSchema whose tables are the tables and views accessible
 *  in the schema.
 */

public class DM4JJDBCSchema extends JDBCSchema
{
  // the connection to the database
  private Connection _connection;
  // the array of table names
  private String[] _tableNames;
  // the array of tables, lazy instantiated
  private Table[] _tables;

  /**
   * Constructs a DM4JJDBCSchema object from the connection, database
   * object, and name of the schema.
   * @param connection the database connection object for this schema
   * @param database the database that contains this schema
   * @param schemaName the name of the schema
   */
  public DM4JJDBCSchema ( Connection connection, Database database, String schemaName )
  {
    super ( connection, database, schemaName );
    //the the connection for use by specialized methods below
    _connection = connection;
  }

  // returns the number of accessible tables and views
  public int getTableCount()
  {
    // lazy create the instance variable
    if ( _tableNames == null )
    {
      _createTableNames();
    }

    // If loading the names failed, _tableNames stays null, the count is 0, and the next call tries
    // again.
    if ( _tableNames == null )
      return 0;
    else
      return _tableNames.length;
  }

  /**
   * The table array is sized from the first count; an index at or beyond that count throws.
   */
  public Table getTable ( int i )
  {
    if ( _tables == null )
    {
      // create the table array
      _tables = new Table[ getTableCount() ];
    }

    // lazy load the table
    if ( _tables[i] == null )
    {
      // Table objects are created on demand and cached for each index.
      _tables[i] = _createTable ( i );
    }

    return _tables[i];
  }

  public String getTableName ( int i )
  {
    // lazy create the instance variable
    if ( _tableNames == null )
    {
      _createTableNames();
    }

    // Returns null when the names could not be loaded; the index is not checked against the array
    // length.
    if ( _tableNames == null )
      return null;
    else
      return _tableNames[i];
  }

  // create Table object for the table name at the given index.
  private Table _createTable ( int i )
  {
    String tableName = getTableName ( i );
    return new JDBCTable ( _connection, this, tableName );
  }

  // get a vector of Strings that represent the table names
  private void _createTableNames()
  {
    try
    {
      // The list of accessible tables and views is read for this schema's name.
      Vector names = DatabaseMetadata.getAccessableTablesAndViews (_connection, getName ());

      // create the array of strings to hold the table and view names
      _tableNames = new String[ names.size() ];

      // copy the elements from the vector into the string array
      if ( names.size() != 0 )
        names.copyInto ( _tableNames );

    }
    catch ( SQLException sqle )
    {
      // Errors are only printed; the name list stays null, so the schema appears to have no
      // tables.
      System.err.println("A SQLException occured "+ sqle );
    }
  }
}
