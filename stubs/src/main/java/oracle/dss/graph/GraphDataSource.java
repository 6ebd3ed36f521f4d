// Stand-in for the chart library's data source contract: a table of values with labelled rows and columns that a chart draws.
package oracle.dss.graph;

/**
 * When the chart shows data rows as series (setDataRowShownAsASeries(true), the default), each
 * row is one series (one bar colour, one line) and each column one group (a place along the
 * category axis); otherwise the other way round. A source built from category labels, series
 * labels and values[category][series] therefore has one row per series and one column per
 * category, and getValue(series, category) is values[category][series].
 */
public interface GraphDataSource
{
  public int getRowCount();

  public int getColumnCount();

  public Object getRowLabel(int row);

  public Object getColumnLabel(int column);

  /**
   * The cell's value: a Number, or null for no value.
   */
  public Object getValue(int row, int column);
}
