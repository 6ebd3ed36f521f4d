package oracle.dmt.dm4j.browser.table;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.bali.ewt.header.GeneralHeaderSelectionManager;
import oracle.bali.ewt.header.Header;
import oracle.bali.ewt.model.SortableTwoDModel;
import oracle.bali.share.sort.StringComparator;
import oracle.dmt.dm4j.DM4JResourceUtilities;

/**
 * Lists the supplemental attributes of an apply result: each source column copied into the
 * output table, with the name of its output column. An apply without supplemental attributes
 * shows one row with the message COMMON_FILTER_ATTRIBUTES_NO_ROW, a failure one row with
 * COMMON_GET_FILTER_ATTRIBUTES_FAILED.
 */
public class SupplementalAttributeTable extends Dm4jSpreadTable
{
  /**
   * Two columns, each half of the table width.
   */
  private static final int[] WIDTHS = { 50, 50 };

  private Map    m_sourceDestinationMap;

  /**
   * @param outputTable the output table of the apply, or null
   * @param sourceDestinationMap the source column names mapped to their output column names,
   *        or null
   */
  public SupplementalAttributeTable(String outputTable, Map sourceDestinationMap)
  {
    super(outputTable);
    m_sourceDestinationMap = sourceDestinationMap;
    setColumnNames(new String[] {
                     DM4JResourceUtilities.getUIString("APPLY_SUPPLEMENTAL_SOURCE"),
                     DM4JResourceUtilities.getUIString("APPLY_SUPPLEMENTAL_DESTINATION") });
  }

  /**
   * Shows the supplemental attributes, sorted by source column.
   */
  public void load() throws Exception
  {
    try
    {
      // A null or empty map shows the no-row message instead of an empty table.
      if (m_sourceDestinationMap == null || m_sourceDestinationMap.isEmpty())
      {
        displayStatus(DM4JResourceUtilities.getUIString("COMMON_FILTER_ATTRIBUTES_NO_ROW"));
        return;
      }
      List sources = new ArrayList();
      for (Iterator it = m_sourceDestinationMap.keySet().iterator(); it.hasNext();)
        sources.add(it.next());
      Collections.sort(sources, new java.util.Comparator()
        {
          public int compare(Object a, Object b)
          {
            // Sorts by the default locale's collation of each key's string form, so keys that are
            // not strings also sort.
            return Collator.getInstance().compare(String.valueOf(a), String.valueOf(b));
          }
        });

      SortableTwoDModel model = new SortableTwoDModel();
      model.addColumns(0, 2);
      model.addRows(0, sources.size());
      for (int i = 0; i < sources.size(); i++)
      {
        Object source = sources.get(i);
        Object destination = m_sourceDestinationMap.get(source);
        model.setData(0, i, String.valueOf(source));
        // A source with no destination, or a null one, shows its own name in the output column.
        model.setData(1, i, (destination == null) ? String.valueOf(source) : String.valueOf(destination));
      }
      Collator collator = Collator.getInstance();
      // Clicking a title sorts that column by the same collation used for the initial order.
      model.setColumnComparator(0, new StringComparator(collator));
      model.setColumnComparator(1, new StringComparator(collator));

      setVerticalSeparatorsVisible(true);
      setModels(model, getColModel(), null);
      Header header = getColumnHeader();
      // Header clicks select nothing and titles cannot be dragged, so a click only sorts through
      // ColumnSortHandler.
      header.setHeaderSelectionManager(GeneralHeaderSelectionManager.getNullHeaderSelectionManager());
      header.setCanMoveItems(false);
      header.setItemInputHandler(new ColumnSortHandler(model));
      // Applied after setModels, so both new columns get half the width. Until this call, the
      // widths set earlier are used.
      setColumnWidths(WIDTHS, true);
    }
    catch (Exception e)
    {
      // Any failure replaces the table with the failure message. If displayStatus fails here, that
      // exception leaves load.
      e.printStackTrace();
      displayStatus(DM4JResourceUtilities.getUIString("COMMON_GET_FILTER_ATTRIBUTES_FAILED"));
    }
  }
}
