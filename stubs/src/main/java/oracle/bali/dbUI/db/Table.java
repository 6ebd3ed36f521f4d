// Stand-in for the UI toolkit's table object: the columns of one table or view.
package oracle.bali.dbUI.db;

public interface Table
{
  public String getName();

  public Schema getSchema();

  public int getColumnCount();

  public Column getColumn(int index);

  /**
   * The column of that name (ignoring case), or null.
   */
  public Column getColumn(String name);
}
