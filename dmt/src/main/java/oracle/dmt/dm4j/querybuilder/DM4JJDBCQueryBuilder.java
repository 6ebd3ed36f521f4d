package oracle.dmt.dm4j.querybuilder;

import java.sql.Connection;
import java.text.Collator;

import oracle.bali.dbUI.db.Column;
import oracle.bali.dbUI.resultsTable.ResultsTable;
import oracle.bali.dbUI.resultsTable.ResultsTableCustomizer;
import oracle.bali.dbUI.util.jdbc.JDBCQueryBuilder;
import oracle.bali.ewt.painter.Painter;
import oracle.bali.share.sort.Comparator;
import oracle.bali.share.sort.NumberComparator;
import oracle.bali.share.sort.StringComparator;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JTruncatingNumberFormatPainter;

/** A JDBCQueryBuilder that uses the DM4J database and model factory
 *  and customizes sorting and painting of the results table.
 */

public class DM4JJDBCQueryBuilder extends JDBCQueryBuilder
{
  /**
   * These cached Class objects are separate from the fields of the same names in DM4JJDBCModel and
   * are filled in on first use by Customizer.
   */
  static Class longClass;
  static Class floatClass;
  static Class doubleClass;
  static Class stringClass;
  static Class characterClass;

  /**
   * Creates a query builder whose results table uses a customizer
   * that overrides the default comparators and the painter for
   * numeric columns.
   */
  public DM4JJDBCQueryBuilder ()
  {
    ResultsTable resultsTable = getResultsTable ();
    // The customizer has to be set before updateResults so the first display already uses these
    // comparators and painters.
    resultsTable.setCustomizer (new Customizer ());
    resultsTable.updateResults ();
  }

  /**
   * Sets the connection and, if it is not null, the database object
   * and model factory that use it.
   */
  public void setConnection (Connection connection)
  {
    // The superclass is updated even for a null connection, but the database and model factory are
    // replaced only for a non-null one.
    super.setConnection (connection);
    // create and set our database object
    if ( connection != null )
    {
      // create the meta data for the database
      DM4JJDBCDatabase database = new DM4JJDBCDatabase (connection);
      // set the database object
      setDatabase (database);

      // create the model factory
      DM4JJDBCModelFactory factory = new DM4JJDBCModelFactory(connection);

      setModelFactory(factory);
    }
  }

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
       throw new NoClassDefFoundError (e.getMessage ());
     }
   }

  /**
   * Inner class Customizer for use with the custom queryBuilder.
   * It overrides the default comparators and the painter for numbers.
   */
  class Customizer
    extends ResultsTableCustomizer
  {
    /**
     * Creates a customizer for this query builder
     */
    public Customizer ()
    {

    }

    /**
     * Returns a number comparator for numeric columns and a collating
     * string comparator for text columns.
     * @return the comparator for this column.
     */
    public Comparator getComparator (Column column)
    {
      // The types are compared by identity against Long, Float and Double, the types DM4JJDBCModel
      // uses for non-integer numbers; Integer columns use the default comparator.
      if (column.getDataType () == (longClass == null ?
            (longClass = classForName ("java.lang.Long")) : longClass) ||
          column.getDataType () == (floatClass == null ?
            (floatClass = classForName ("java.lang.Float")) : floatClass) ||
          column.getDataType () == (doubleClass == null ?
            (doubleClass = classForName ("java.lang.Double")) : doubleClass))
      {
        return NumberComparator.getComparator ();
      }
      else
      if (column.getDataType () == (stringClass == null ?
            (stringClass = classForName ("java.lang.String")) : stringClass) ||
          column.getDataType () == (characterClass == null ?
            (characterClass = classForName ("java.lang.Character")) : characterClass))
      {
        // The Collator uses the default locale, so text sorts in locale order rather than by
        // character codes.
        return new StringComparator (Collator.getInstance ());
      }
      else
      {
        return super.getComparator (column);
      }
    }

    /**
     * Returns a painter equipped to do custom data alignment and format
     * the appropriate data in the correct locale.
     * @return the painter for data in this column
     */
    public Painter getPainter (Column column)
    {
      DM4JTruncatingNumberFormatPainter painter;
      // A new painter is built on every call, even for columns that do not use it.
      painter = new DM4JTruncatingNumberFormatPainter (DM4JNumericFormat.getInstance (true, 10));

      if (column.getDataType () == (longClass == null ?
            (longClass = classForName ("java.lang.Long")) : longClass) ||
          column.getDataType () == (floatClass == null ?
            (floatClass = classForName ("java.lang.Float")) : floatClass) ||
          column.getDataType () == (doubleClass == null ?
            (doubleClass = classForName ("java.lang.Double")) : doubleClass))
      {
        return painter;
      }

      // there is no supported painter for this object
      // return the default object
      return super.getPainter (column);
    }
  }

}
