package oracle.dmt.dm4j.datasources;

import java.util.HashMap;
import java.util.Vector;

import javax.datamining.resource.Connection;

import oracle.bali.ewt.model.ArrayOneDModel;

/**
 * The values a model predicts (target values, cluster ids or feature ids), one a row, for the
 * apply output options: column 0 tells whether the value is chosen, column 1 holds the value and
 * column 2 the name given to its output columns. Every value starts chosen and named after
 * itself, unless earlier choices and names are handed in.
 */
public abstract class PredictionValueSource extends DM4JDataSource
{
  /**
   * Column indexes follow the order of the titles given in createColumns.
   */
  public static final int INCLUDE = 0;
  public static final int VALUE = 1;
  public static final int ALIAS = 2;

  private static final int COLUMN_COUNT = 3;

  protected String m_modelName;

  // value -> alias chosen earlier, or null
  protected HashMap m_predictionColumns;

  // values chosen earlier, or null
  protected Vector m_predictions;

  protected PredictionValueSource(Connection conn, String modelName,
    HashMap predictionColumns, Vector predictions)
  {
    super(conn);
    m_modelName = modelName;
    m_predictionColumns = predictionColumns;
    m_predictions = predictions;
  }

  public String getModelName()
  {
    return m_modelName;
  }

  /**
   * The values the model predicts, in the order they are to be shown.
   */
  protected abstract Vector loadValues()
    throws Exception;

  /**
   * The title of the value column.
   */
  protected abstract String getValueTitle();

  protected ArrayOneDModel createColumns()
    throws Exception
  {
    addColumns(0, COLUMN_COUNT);
    return new ArrayOneDModel(new String[] { "Select", getValueTitle(), "Column Name" });
  }

  protected void createData()
    throws Exception
  {
    Vector values = loadValues();
    for (int row = 0; row < values.size(); row++)
    {
      Object value = values.elementAt(row);
      addRows(row, 1);
      // A null list means no earlier choice, so every value starts chosen; an empty list chooses
      // none.
      boolean chosen = (m_predictions == null) || containsValue(m_predictions, value);
      setData(INCLUDE, row, Boolean.valueOf(chosen));
      setData(VALUE, row, value);
      Object alias = (m_predictionColumns == null) ? null : getByValue(m_predictionColumns, value);
      // With no saved alias, the name is the value's own text, e.g. cluster id 3 becomes "3".
      setData(ALIAS, row, (alias == null) ? String.valueOf(value) : alias);
    }
  }

  /**
   * Values compare by their text, so that a saved "3" matches a cluster id 3.
   */
  private static boolean containsValue(Vector values, Object value)
  {
    for (int i = 0; i < values.size(); i++)
    {
      if (String.valueOf(values.elementAt(i)).equals(String.valueOf(value)))
        return true;
    }
    return false;
  }

  private static Object getByValue(HashMap map, Object value)
  {
    // An exact key match wins. Otherwise keys are compared by their text, so an Integer key 3
    // matches the value "3"; if several keys share that text, the first one the map iterates over
    // wins.
    if (map.containsKey(value))
      return map.get(value);
    java.util.Iterator it = map.keySet().iterator();
    while (it.hasNext())
    {
      Object key = it.next();
      if (String.valueOf(key).equals(String.valueOf(value)))
        return map.get(key);
    }
    return null;
  }

  public boolean isIncluded(int row)
  {
    Object include = getData(INCLUDE, row);
    // A cell holding anything but a Boolean, or nothing, counts as not chosen.
    return (include instanceof Boolean) && ((Boolean) include).booleanValue();
  }

  public int getIncludedCount()
  {
    int count = 0;
    for (int row = 0; row < getRowCount(); row++)
    {
      if (isIncluded(row))
        count++;
    }
    return count;
  }

  /**
   * The values, only the chosen ones when onlyIncluded is true.
   */
  protected Vector getIncludedValues(boolean onlyIncluded)
  {
    Vector values = new Vector();
    for (int row = 0; row < getRowCount(); row++)
    {
      if (!onlyIncluded || isIncluded(row))
        values.add(getData(VALUE, row));
    }
    return values;
  }

  /**
   * Value -> output column name, only for the chosen values when onlyIncluded is true.
   */
  protected HashMap getPredictionColumns(boolean onlyIncluded)
  {
    HashMap columns = new HashMap();
    for (int row = 0; row < getRowCount(); row++)
    {
      if (!onlyIncluded || isIncluded(row))
        columns.put(getData(VALUE, row), getData(ALIAS, row));
    }
    return columns;
  }

  /**
   * Checks a name typed into the alias column and returns what the cell is to hold: the name
   * without surrounding blanks.
   */
  protected Object setPredictionAtIndex(int column, String alias)
  {
    // A null name becomes an empty string; the column argument is not used.
    if (alias == null)
      return "";
    return alias.trim();
  }
}
