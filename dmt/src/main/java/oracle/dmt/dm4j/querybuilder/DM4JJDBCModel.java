package oracle.dmt.dm4j.querybuilder;

import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Locale;

import oracle.bali.dbUI.constraint.Constrainable;
import oracle.bali.dbUI.constraint.DataConstraint;
import oracle.bali.dbUI.db.Column;
import oracle.bali.dbUI.db.DataDescriptor;
import oracle.bali.dbUI.db.DataDescriptorProvider;
import oracle.bali.dbUI.db.OuterJoin;
import oracle.bali.dbUI.db.Relationship;
import oracle.bali.dbUI.db.impl.DataDescriptorImpl;
import oracle.bali.dbUI.util.sql.SQLGenerator;
import oracle.bali.ewt.model.ArrayTwoDModel;
import oracle.bali.ewt.model.Sortable;
import oracle.bali.ewt.model.TwoDModel;
import oracle.bali.ewt.model.TwoDModelListener;
import oracle.bali.share.thread.Task;
import oracle.bali.share.thread.TaskEvent;
import oracle.bali.share.thread.TaskScheduler;
import oracle.bali.share.util.IntegerUtils;

/** A two dimensional data model backed by a JDBC query. The query result
 *  is limited to the first 100 rows and is loaded on a scheduled task.
 */

public class DM4JJDBCModel implements TwoDModel, 
  DataDescriptorProvider, Constrainable, Sortable
{
  // the backing data model
  private ArrayTwoDModel _data;
  // the the array of column descriptors
  private DataDescriptor[] _descriptors;
  // the data filter object
  private DataConstraint _constraint;
  // the original query
  private String _originalQuery;
  // the SQL condition generated from the data constraint
  private String _constraintQuery;
  // the ORDER BY clause used for sorting
  private String _sortQuery;
  // the Connection object associated with the data model
  private Connection _connection;
  // the ResultSetMetaData object associated with the data model
  ResultSetMetaData _metaData;
  // the task that loads the query results on another thread
  private DataTask _task;
  // the task scheduler
  private TaskScheduler _scheduler;
  // the columns that correspond the query
  private Column[] _columns;


  /**
   * Creates a model with the supplied connection, columns for the
   * query.  This object will perform all queries on the supplied
   * connection object.  Constraints, Joins and Relationships may be
   * specified by passing appropriate objects into this constructor.
   * The data model does not attempt to track changes to the constraint,
   * joins, or relationship objects after instantiation, so you should
   * discard a data model and create a new one if you want to change
   * the SQL query which drives the data model.
   * @param connection active connection object to a database
   * @param columns array of Column objects to select in the query
   * @param constraint optional constraint object
   * @param relationships optional array of tableA-tableB Relationship descriptors
   * @param joins optional array of Outerjoins objects
   */
  public DM4JJDBCModel (Connection connection, 
                     Column[] columns, 
                     DataConstraint constraint,
                     Relationship[] relationships, 
                     OuterJoin[] joins)
    throws SQLException
  {
    // create the SQL query from the supplied parameters
    String query = SQLGenerator.getSQLGenerator ().getSQLString (columns,
                                                                 constraint,
                                                                 relationships,
                                                                 joins);
    // instantiate the backing model; a failing query puts its
    // error message into the model instead of data.
    _data = new ArrayTwoDModel (0, 0);

    // copy the columns that will be inside this table
    if (columns != null)
    {
      // The array is copied, so later changes to the caller's array do not change the descriptors
      // built from _columns.
      _columns = new Column[columns.length];
      System.arraycopy (columns, 0, _columns, 0, columns.length);
    }

    _constraint = constraint;
    _connection = connection;
    _originalQuery = query;
    // create a task scheduler for this model
    _scheduler = new TaskScheduler ();

    // With a null query the model stays empty with zero rows and columns, and every later _query
    // call returns immediately.
    if (query != null)
    {
      //create the data
      _originalQuery = query;
      // Runs the query at once, so a bad query surfaces as a one-cell error table rather than an
      // exception; only prepareStatement failures propagate.
      _query ();
    }
  }

  /** Creates a model with the supplied connection and SQL query.
    * This object will perform all queries on the supplied
    * connection object.
    * @param connection active connection object to a database
    * @param query the SQL query that drives this table
    */
  public DM4JJDBCModel (Connection connection, String query)
    throws SQLException
  {
    // instantiate the backing model; a failing query puts its
    // error message into the model instead of data.
    _data = new ArrayTwoDModel (0, 0);

    _connection = connection;
    _originalQuery = query;
    // create a task scheduler for this model
    _scheduler = new TaskScheduler ();

    if (query != null)
    {
      //create the data
      _originalQuery = query;
      _query ();
    }
  }

  /**
   * Returns the number of columns in the table model
   * @return the number of columns in the table model.
   */
  public int getColumnCount ()
  {
    // The count follows whatever the last query produced; after a failed query it is 1, the column
    // that holds the error message.
    return _data.getColumnCount ();
  }

  /**
   * Returns the number of rows in the table model.
   * @return the number of rows in the table model.
   */
  public int getRowCount ()
  {
    return _data.getRowCount ();
  }

  /**
   * Returns the data at the specified column and row. Both column
   * and row are zero-based.
   * @param column the column to retrieve the data for.
   * @param row the row to retrieve the data for.
   * @return the data at column and row.
  */
  public Object getData (int column, int row)
  {
    return _data.getData (column, row);
  }

  /**
   * Not supported; always throws a RuntimeException.
   * @param column The specified column.
   * @param row The specified row.
   * @param data The row's data.
  */
  public void setData (int column, int row, Object data)
  {
    throw new RuntimeException ("setData not supported.");
  }

  /**
   * Adds a listener so that it gets called when the model
   * changes.
   * @param listener the listener to add
   */
  public void addModelListener (TwoDModelListener listener)
  {
    _data.addModelListener (listener);
  }

  /**
   * Removes a model listener from the model.
   * @param listener the listener to remove.
   */
  public void removeModelListener (TwoDModelListener listener)
  {
    _data.removeModelListener (listener);
  }

  /**
   * setDataConstraint applies a DataConstraint object to the
   * underlying query.  This causes the model to munge the existing
   * query, requery the data source, and populate itself from this
   * new data resultset.
   * @param constraint the DataConstraint to apply to the model.
   */
  public void setDataConstraint (DataConstraint constraint)
  {
    _constraint = constraint;
    // Only the constraint is passed, so the result is just the condition text that _query appends
    // to the original query.
    String query = SQLGenerator.getSQLGenerator ().getSQLString (null /*columns*/, 
                                                                 constraint,
                                                                 null /*relationships*/,
                                                                 null /*outerjoins*/);

    // no reason to requery if the new and the old constraint
    // query are both null.
    if (query == null && _constraintQuery == null)
      return;

    // if the query is the same as the last query (no change in constraint)
    // in the data model
    if ((query != null) &&
        (_constraintQuery != null) &&
        (query.equals (_constraintQuery)))
    {
      // return, no reason to requery
      return;
    }

    // set the old query to the new query
    _constraintQuery = query;

    // A failed requery is only printed; _constraintQuery has already been replaced, so later
    // queries use the new condition.
    try
    {
      // try to query
      _query ();
    }
    // catch an SQL exception
    catch (SQLException e)
    {
      // report it, setDataConstraint cannot throw exceptions.
      System.err.println ("An exception occurred in setDataConstraint: " + e);
    }
  }

  /**
   * getDataConstraint returns the data constraint object for this
   * model, or null if the data model is not ascribed to any
   * constraint.
   * @return the data constraint for validity checking
   */
  public DataConstraint getDataConstraint()
  {
    // Set by the constructor or setDataConstraint; null when no constraint was supplied.
    return _constraint;
  }

  // Sortable interface method implementation
  public void sort (int columnIndex, boolean ascending)
  {
    try
    {
      // Descriptor names are prefixed with the table name where one is known, so the ORDER BY
      // sorts on the qualified column name.
      String columnName = getDescriptor (columnIndex).getName ();

      // Replaces any earlier sort; only one column is sorted at a time, and a new query is started
      // even when the sort is unchanged.
      _sortQuery = (columnName + " " + (ascending ? "ASC" : "DESC"));
      _query ();
    }
    // catch an SQL exception
    catch (SQLException e)
    {
      // report it, sort cannot throw exceptions.
      System.err.println ("An exception occurred in sort: " + e);
    }
  }

  // Instance of DataDescriptorProvider
  public int getDescriptorCount ()
  {
    return getColumnCount ();
  }

  // Instance of DataDescriptorProvider
  public DataDescriptor getDescriptor (int i)
  {
    // Descriptors are built once and cached; they are not rebuilt when a later query returns
    // different columns.
    if (_descriptors == null)
    {
      _createDescriptors ();
    }

    // An index at or beyond the column count throws ArrayIndexOutOfBoundsException; an entry may
    // be null when its metadata lookup failed.
    return _descriptors[i];
  }

  // Instance of DataDescriptorProvider
  public void addPropertyChangeListener (PropertyChangeListener l)
  {

  }

  // Instance of DataDescriptorProvider
  public void removePropertyChangeListener (PropertyChangeListener l)
  {

  }

  /**
   * Changes data in the table model in response to the _task, which
   * pulls all the data from the database on the fly, and returns.
   */
  void _setData (int col, int row, Object data)
  {
    // Writes straight to the backing model, which bypasses the public setData that always throws.
    _data.setData (col, row, data);
  }


  /**
   * The _task responsible for pulling the data from the database
   * on a separate thread, so that the GUI is still responsive
   * during the load. It copies the rows of the ResultSet into the
   * table.
   */
  private class DataTask implements Task
  {
    // Is the _task running?
    private boolean _running;
    // The ResulsetObject backing the data
    private ResultSet _results;
    // The PreparedStatement that produced the above ResultSet.
    private PreparedStatement _statement;


    /**
     * Constructs a _task with the specified results and statement.
     * @param results the ResultSet associated with this task
     * @param statement the PreparedStatement associated with this task
     */
    public DataTask (ResultSet results,
                     PreparedStatement statement)
    {
      _results = results;
      _statement = statement;
    }

    /**
     * Runs the task, which dumps data from the ResultSet into the
     * ArrayTwoDModel's 2 dimensional array of objects.
     * @param event the event that triggered this task to run
     */
    public void runTask ( TaskEvent event )
    {
      // add rows to the table
      _running = true;

      try
      {
        // zero out the data model of the table before we add any
        int numrows = getRowCount();
        // Rows from the previous load are cleared first, so a new query never mixes its rows with
        // old ones.
        if ( numrows != 0 )
          _data.removeRows (0, numrows);

        ResultSetMetaData metadata = _results.getMetaData();
        int columnCount = metadata.getColumnCount();
        Object data = null;
        int row = 0;

        //while we are running and there are more rows...
        while (_running && _results.next() )
        {
          // Each row is added before its cells are set, so listeners see the table grow one row at
          // a time while data streams in.
          _data.addRows(row, 1);

          // dump the next row, directly into the ArrayTwoDModel
          for (int i = 0; i < columnCount; i++)
          {
            // JDBC column indexes start at 1 while model columns start at 0, hence i + 1.
            data = _getColumnData(_results, i + 1);
            // set the table cell
            _setData(i, row, data);
          }
          row++;
        }
        // have the prepared statement close, which closes it's resultset
        _statement.close();
      }
      catch (SQLException e)
      {
        // On failure the statement is not closed, and the rows already copied stay in the model.
        System.err.println (e);
      }
    }

    public void cancel ()
    {
      // Only clears the flag; a row that is being copied finishes first.
      _running = false;
    }
  }// __task member class definition

  /**
   * Creates this column's Descriptors by calling _createDescriptor()
   * for each column present in this Table's view.
   */
  private void _createDescriptors()
  {
    int count = getColumnCount ();
    _descriptors = new DataDescriptor[count];

    for (int i = 0; i < count; i++)
      _descriptors[i] = _createDescriptor (i);
  }

  /**
   * Create a DataDescriptor object, which this table's model uses
   * to describe a column.
   */
  private DataDescriptor _createDescriptor (int index)
  {
    // the column name
    String columnName = null;
    // the display name of the column including the alias if provided
    String displayName = null;
    // the data type of the columnn
    Class clz = null;
    // is null values allowed in the column
    boolean nullAllowable = false;
    // the default value for the column
    Object defValue = null;

    // In the _columns branch, a column name without a dot is qualified with its table, for example
    // NAME becomes EMP.NAME.
    try
    {
      // if _columns exists, then we can read the data straight from the
      // object, else we'll have to read if from the result set meatadata.
      if (_columns != null)
      {
        // get the database object that represents this column.
        Column column = _columns[index];

        // set the columns name
        columnName = column.getName ();

        // if the name does not contain a range, prefix
        // it with the table name [table name].[column]
        if (columnName.indexOf (".") == -1)
          columnName = column.getTable ().getName () + "." + columnName;

        // create the display name of the column, this is either
        // [alias]([table name].[column name]) or [table name].[column name]
        displayName = column.getDisplayName (Locale.getDefault ());

        // set the data type of the _columns
        clz = column.getDataType ();

        // set the nullAbleable field
        nullAllowable = column.isNullAllowed();

        // get the default value
        defValue = column.getDefaultValue();
      }
      else // we have no _columns to read the info from, we'll be using the
           // result set metadata to get the info
      {
        // index needs to increment by 1 because java is 0 based, but
        // SQL is 1 based.
        index++;

        if (_metaData == null)
          return null;

        // get the assosiated table name
        String table = _metaData.getTableName (index);

        // set the columns name
        columnName = _metaData.getColumnName (index);

        // if a table name is known, prefix the column name
        // with it: [table name].[column]
        if (table != null && table.length () != 0)
        {
          // For example, table EMP and column SAL give EMP.SAL; drivers that report an empty table
          // name leave the name bare.
          columnName = table + "." + columnName;
        }

        // create the display name of the column, this is either
        // [alias]([table name].[column name]) or [table name].[column name]
        displayName = _metaData.getColumnLabel (index);

        // set the data type of the columns
        clz = _getColumnDataType (index, _metaData.getScale (index));

        // set the nullAbleable field
        nullAllowable = _metaData.isNullable (index) == ResultSetMetaData.columnNullable;
      }
    }
    catch (SQLException sqle)
    {
      // A failed metadata lookup gives a null descriptor for that column instead of stopping the
      // others.
      System.err.println (sqle);
      return null;
    }
    // create and return a DataDescriptor
    return new DataDescriptorImpl (clz, columnName, displayName, nullAllowable, defValue);
  }

  /**
   * Returns the java class object that corresponds to the
   * SQL data type of the specified column, as reported by the
   * result set metadata.
   * @param columnIndex the 1 based index of the column
   * @param scale the scale of the column
   * @return the java class corresponding to the SQL data type, or null
   */
  static Class integerClass;
  static Class objectClass;
  static Class booleanClass;
  static Class sqlDateClass;
  static Class sqlTimeClass;
  static Class sqlTimestampClass;

  /**
   * This mapping must agree with _getColumnData, so each descriptor's class matches the objects
   * actually stored in its cells.
   */
  private Class _getColumnDataType (int columnIndex, int scale)
    throws SQLException
  {
    Class returnValue = null;

    int columnType = _metaData.getColumnType (columnIndex);

    switch (columnType)
    {
      // Each class is loaded on first use and cached in a static field; later calls reuse the
      // cached Class.
      case Types.BIT: // Bit -> Boolean
        returnValue =
          (booleanClass == null ?
           (booleanClass = classForName ("java.lang.Boolean")) :
           booleanClass);
        break;
      case Types.VARCHAR: // Varchar -> String
      case Types.LONGVARCHAR: // LongVarchar -> String
        returnValue =
          (stringClass == null ?
           (stringClass = classForName ("java.lang.String")) :
           stringClass);
        break;
      case Types.CHAR: // Char -> Character
        returnValue =
          (characterClass == null ?
           (characterClass = classForName ("java.lang.Character")) :
           characterClass);
        break;
      case Types.BINARY: // Binary -> Object
      case Types.VARBINARY: // Varbinary -> Object
      case Types.LONGVARBINARY: // LongVarBinary -> Object
      case Types.OTHER: // Other -> Object
        returnValue =
          (objectClass == null ?
           (objectClass = classForName ("java.lang.Object")) :
           objectClass);
        break;
      case Types.TINYINT: // TinyInt -> Integer
      case Types.SMALLINT: // SmallInt -> Integer
      case Types.INTEGER: // Integer -> Integer
      // BIGINT is mapped to Integer here and read with getInt, so values outside the int range do
      // not fit.
      case Types.BIGINT: // BigInt -> Integer
        returnValue =
          (integerClass == null ?
           (integerClass = classForName ("java.lang.Integer")) :
           integerClass);
        break;
      case Types.REAL: // Real -> Double or Long
      case Types.DOUBLE: // Double -> Double or Long
      case Types.NUMERIC: // Numeric -> Double or Long
      case Types.DECIMAL: // Decimal -> Double or Long
        // A scale of 0 means no fractional digits, so NUMBER(10,0) maps to Long and NUMBER(10,2)
        // maps to Double.
        if (scale == 0)
        {
          returnValue =
            (longClass == null ?
             (longClass = classForName ("java.lang.Long")) :
             longClass);
        }
        else
        {
          returnValue =
            (doubleClass == null ?
             (doubleClass = classForName ("java.lang.Double")) :
             doubleClass);
        }
        break;
      case Types.FLOAT: // Float -> Float
        returnValue =
          (floatClass == null ?
           (floatClass = classForName ("java.lang.Float")) :
           floatClass);
        break;
      case Types.DATE: // Date -> java.sql.Date
        returnValue =
          (sqlDateClass == null ?
           (sqlDateClass = classForName ("java.sql.Date")) :
           sqlDateClass);
        break;
      case Types.TIME: // Time -> java.sql.Time
        returnValue =
          (sqlTimeClass == null ?
           (sqlTimeClass = classForName ("java.sql.Time")) :
           sqlTimeClass);
        break;
      case Types.TIMESTAMP: // Timestamp -> java.sql.Timestamp
        returnValue =
          (sqlTimestampClass == null ?
           (sqlTimestampClass = classForName ("java.sql.Timestamp")) :
           sqlTimestampClass);
        break;
      // Unknown types get a null class, although _getColumnData still reads their values as
      // Strings.
      default: // unknown
        returnValue = null;
        break;
    }//END: switch

    return (returnValue);
  }

  private void _query ()
    throws SQLException
  {
    // get out if the query is null
    if (_originalQuery == null)
      return;

    // If we have a background query, cancel it, then _query again
    if (_task != null)
    {
      // The earlier load is cancelled both in the scheduler and through its flag, so an already
      // running task stops adding rows to this model.
      _scheduler.cancel (_task);
      _task.cancel ();
    }

    // allow for garbage collection
    _task = null;

    String query = _originalQuery;

    // if there is a constraint
    if (_constraintQuery != null)
    {
      // constraint should be appended, check for existance of a
      // where clause.
      if ( _originalQuery.toUpperCase().indexOf("WHERE") == -1 )
        // if the query does not contain a where statment, attach
        // one
        query += (" WHERE " + _constraintQuery);
      else
        // if the query does contain a where statment, attach the constraint
        query += (" AND (" + _constraintQuery + ")");
    }

    if (_sortQuery != null)
    {
      query += (" order by " + _sortQuery);
    }
    else
      query += (" order by rownum asc ");

    // get back the first 100 rows only
    query = "SELECT * FROM (" + query + ") WHERE ROWNUM <= 100";
    // A failure to prepare the statement is thrown to the caller; only execution errors are shown
    // inside the table.
    PreparedStatement ps = _connection.prepareStatement (query);

    try
    {
      // create the result set from the statement
      ResultSet results = ps.executeQuery ();

      // get the resultSetMetaData
      _metaData = results.getMetaData();

      // get the new _columns count
      int newColumnCount = _metaData.getColumnCount ();
      // get the current _columns count
      int currentColumnCount = getColumnCount();

      // if the resulting _columns count is not the same as the current
      // _columns count, reset the column count
      if (currentColumnCount != newColumnCount)
        {
          // If we have columns, remove them all
          if (currentColumnCount != 0)
            // remove the columns.
            _data.removeColumns (0, currentColumnCount);

          // add the correct number of data columns
          _data.addColumns (0, newColumnCount);
        }

      // if we don't have any _columns, and we have no descriptors, create
      // some
      if (_columns == null && _descriptors == null)
        _createDescriptors ();

      // build new thread to populate this object from the data
      _task = new DataTask (results, ps);
      // schedule the Task
      _scheduler.schedule (_task, 0);

    }
    catch (SQLException e)
    {
      // On an execution error the table becomes a single cell holding the error message, and the
      // statement is left open.
      int cc = getColumnCount ();

      if (cc > 0)
        // remove the columns.
        _data.removeColumns (0, cc);

      // The rows are not cleared here, so older rows stay below the error row.
      _data.addColumns (0, 1);
      _data.addRows (0, 1);
      _setData (0, 0, e.getLocalizedMessage ());
    }

  }

  Object _getColumnData (ResultSet rs, int index)
    throws SQLException
  {
    ResultSetMetaData rsmd = rs.getMetaData();

    int sqlType = rsmd.getColumnType (index);
    // The scale chooses between Long and Double the same way _getColumnDataType does.
    int scale = rsmd.getScale (index);
    Object returnValue = null;

    switch (sqlType)
    {
      case Types.BIT: // Bit -> Boolean
        boolean bool = rs.getBoolean (index);
        // wasNull is checked after each primitive getter so that SQL NULL becomes null rather than
        // false or 0.
        if (rs.wasNull ())
          returnValue = null;
        else
          returnValue = (bool ? Boolean.TRUE : Boolean.FALSE);
        break;

      case Types.BINARY: // Binary -> Object
      case Types.VARBINARY: // Varbinary -> Object
      case Types.LONGVARBINARY: // LongVarBinary -> Object
      case Types.OTHER: // Other -> Object
        returnValue = rs.getObject (index);
        break;

      case Types.TINYINT: // TinyInt -> Integer
      case Types.SMALLINT: // SmallInt -> Integer
      case Types.INTEGER: // Integer -> Integer
      case Types.BIGINT: // BigInt -> Integer
        int _int = rs.getInt (index);
        if (rs.wasNull ())
          returnValue = null;
        else
          returnValue = IntegerUtils.getInteger (_int);
        break;

      case Types.REAL: // Real -> Double or Long
      case Types.DOUBLE: // Double -> Double or Long
      case Types.NUMERIC: // Numeric -> Double or Long
      case Types.DECIMAL: // Decimal -> Double or Long
        if (scale == 0)
        {
          long _long = rs.getLong (index);
          if (rs.wasNull ())
            returnValue = null;
          else
            returnValue = new Long (_long);
        }
        else
        {
          double _double = rs.getDouble (index);
          if (rs.wasNull ())
            returnValue = null;
          else
            returnValue = new Double (_double);
        }
        break;
      case Types.FLOAT: // Float -> Float
        float _float = rs.getFloat (index);
        if (rs.wasNull ())
          returnValue = null;
        else
          returnValue = new Float (_float);
        break;

      case Types.DATE: // Date -> java.sql.Date
        returnValue = rs.getDate (index);
        break;
      case Types.TIME: // Time -> java.sql.Time
        returnValue = rs.getTime (index);
        break;
      case Types.TIMESTAMP: // Timestamp -> java.sql.Timestamp
        returnValue = rs.getTimestamp (index);
        break;
      // The default case is a String, so types missing from the switch, such as CLOB, still show
      // as text.
      default: // anything else -> String
        returnValue = rs.getString (index);
        break;
    }//END: switch

    return (returnValue);
  }


  static Class longClass;
  static Class floatClass;
  static Class doubleClass;
  static Class stringClass;
  static Class characterClass;

  /**
   * Loads a class by name, turning a ClassNotFoundException into a
   * NoClassDefFoundError.
   * @param name the name of the class to load
   * @return the class object returned from Class.forName()
   * @see java.lang.Class#forName(String)
   */
   static  Class classForName (String name)
   {
     try
     {
       return Class.forName (name);
     }
     catch (ClassNotFoundException e)
     {
       // A missing core class is treated as a link error rather than a checked exception.
       throw new NoClassDefFoundError (e.getMessage ());
     }
   }

}
