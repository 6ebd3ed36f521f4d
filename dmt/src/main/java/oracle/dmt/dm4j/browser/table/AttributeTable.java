package oracle.dmt.dm4j.browser.table;

import java.text.Collator;

import oracle.bali.ewt.header.GeneralHeaderSelectionManager;
import oracle.bali.ewt.header.Header;
import oracle.bali.ewt.selection.TwoDSelection;
import oracle.bali.share.sort.StringComparator;
import oracle.dmt.dm4j.DM4JResourceUtilities;

/**
 * Lists the attributes of a model: their names and, for models that have them, their data types
 * and attribute types (categorical or numerical).
 */
public class AttributeTable extends Dm4jSpreadTable
{
  private static final String[] ALL_COLUMNS = {
    "ATTR_TABLE_NAME", "ATTR_TABLE_DATA_TYPE", "ATTR_TABLE_ATTRIBUTE_TYPE"
  };
  private static final int[] WIDTHS_ALL = { 50, 25, 25 };
  private static final int[] WIDTHS_NAME = { 100 };

  private AttributeTableModel m_tableModel = null;

  /**
   * @param model the model whose attributes are listed
   */
  public AttributeTable(Object model)
  {
    super(model);
    // All three headings are shown until load finds how many columns the model has.
    setColumnNames(getColumnNames(ALL_COLUMNS.length));
    try
    {
      displayLoadingStatus();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private static String[] getColumnNames(int count)
  {
    String[] names = new String[count];
    for (int i = 0; i < count; i++)
      names[i] = DM4JResourceUtilities.getUIString(ALL_COLUMNS[i]);
    return names;
  }

  /**
   * Reads the attributes of the model and shows them, sorted by name; a click on a column title
   * sorts by that column.
   */
  public void load() throws Exception
  {
    if (null == getDataItem())
      throw new Exception("Cannot load data. MiningModel not supplied");
    m_tableModel = new AttributeTableModel();
    m_tableModel.load(getDataItem());
    int columns = m_tableModel.getColumnCount();
    // A model that reports no columns is still shown as one name column, so there is a column to
    // name, sort and size.
    if (columns <= 0)
      columns = 1;
    // Never more than three headings.
    setColumnNames(getColumnNames(Math.min(columns, ALL_COLUMNS.length)));
    Collator collator = Collator.getInstance();
    for (int i = 0; i < columns; i++)
      m_tableModel.setColumnComparator(i, new StringComparator(collator));
    // The first view is sorted by name, ascending.
    m_tableModel.sort(0, true);

    setVerticalSeparatorsVisible(true);
    setModels(m_tableModel, getColModel(), null);
    Header header = getColumnHeader();
    header.setHeaderSelectionManager(GeneralHeaderSelectionManager.getNullHeaderSelectionManager());
    header.setCanMoveItems(false);
    header.setItemInputHandler(new ColumnSortHandler(m_tableModel));
    setColumnWidths((columns == 1) ? WIDTHS_NAME : WIDTHS_ALL, true);
    // The first row is selected only when there is one.
    if (m_tableModel.getRowCount() > 0)
      setSelection(new TwoDSelection(0, true));
  }
}
