package oracle.dmt.dm4j.browser;

import oracle.dss.graph.GraphDataSource;

/**
 * Chart data kept in memory, as the histograms and charts of the viewers and wizards build it:
 * category labels, series labels and data[category][series], each a Number, a text holding a
 * number, or null for no value. As the chart reads it, each series is a row and each category a
 * column (a group of the chart).
 */
public class LocalXMLDataSource implements GraphDataSource
{
  /** Edge of the columns in getMemberMetadata */
  public static final int COLUMN_EDGE = 0;
  /** Edge of the rows in getMemberMetadata */
  public static final int ROW_EDGE = 1;

  private Object[]   m_rowLabels;
  private Object[]   m_columnLabels;
  private Object[][] m_data;

  public LocalXMLDataSource(Object[] categoryLabels, Object[] seriesLabels, Object[][] data)
  {
    // Null labels become empty arrays, so the counts are 0 instead of throwing. Note the order:
    // categories come first as arguments, but series are the rows.
    m_rowLabels = (seriesLabels == null) ? new Object[0] : seriesLabels;
    m_columnLabels = (categoryLabels == null) ? new Object[0] : categoryLabels;
    m_data = (data == null) ? new Object[0][0] : data;
  }

  public int getRowCount()
  {
    return m_rowLabels.length;
  }

  public int getColumnCount()
  {
    return m_columnLabels.length;
  }

  public Object getRowLabel(int row)
  {
    // Unlike getValue and getMemberMetadata, an index at or past the end throws
    // ArrayIndexOutOfBoundsException here and in getColumnLabel.
    return m_rowLabels[row];
  }

  public Object getColumnLabel(int column)
  {
    return m_columnLabels[column];
  }

  public Object getValue(int row, int column)
  {
    // The data is indexed [column][row], that is [category][series]. Missing or short category
    // arrays give null. For example, with data {{1,2},{3}}, getValue(1,1) is null because column 1
    // holds one value.
    if (column >= m_data.length || m_data[column] == null || row >= m_data[column].length)
      return null;
    Object value = m_data[column][row];
    if (value == null || value instanceof Number)
      return value;
    try
    {
      // Text is trimmed and parsed. For example, " 4.5 " gives 4.5, and text that is not a number
      // gives null.
      return Double.valueOf(value.toString().trim());
    }
    catch (NumberFormatException e)
    {
      return null;
    }
  }

  /**
   * Returns a property of a row or column label. The labels have one text, given for the
   * "longName", "shortName", "label" and "value" properties.
   *
   * @param edge COLUMN_EDGE (0) for a column, the groups of a chart, or ROW_EDGE (1) for a row
   * @param layer the layer; the data has one, 0
   * @param slice the index of the row or column
   * @param property the property name
   * @return the text of the label, or null for another property or a label that does not exist
   */
  public Object getMemberMetadata(int edge, int layer, int slice, String property)
  {
    // Any edge other than ROW_EDGE reads the column labels.
    Object[] labels = (edge == ROW_EDGE) ? m_rowLabels : m_columnLabels;
    if (layer != 0 || slice < 0 || slice >= labels.length)
      return null;
    if ("longName".equals(property) || "shortName".equals(property) ||
        "label".equals(property) || "value".equals(property))
      return (labels[slice] == null) ? null : labels[slice].toString();
    return null;
  }
}
