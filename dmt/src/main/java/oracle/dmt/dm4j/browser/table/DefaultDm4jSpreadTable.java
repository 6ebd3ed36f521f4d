package oracle.dmt.dm4j.browser.table;

/**
 * A Dm4jSpreadTable used as it is: its owner sets the column titles and models.
 */
public class DefaultDm4jSpreadTable extends Dm4jSpreadTable
{
  /**
   * The data item is stored as given and may be null.
   */
  public DefaultDm4jSpreadTable(Object dataItem)
  {
    super(dataItem);
  }
}
