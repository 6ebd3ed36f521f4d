package oracle.dmt.dm4j.browser.viewer.classification;

import java.text.Collator;
import java.util.Map;

import oracle.bali.share.sort.NumberComparator;
import oracle.bali.share.sort.StringComparator;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTable;
import oracle.dmt.dm4j.wizard.table.SortInputHandler;

/**
 * This class displays the weights of the target values of a support vector machine classification
 * model: one row per target value, with its weight.
 */
public final class TargetWeightsTable extends Dm4jSpreadTable
{
  private String[] m_columnNames = { DM4JResourceUtilities.getUIString("COMMON_FILTER_SORT_VALUE"),
                                     "Weight" };

  // column widths for this table
  int[] m_colWidths = { 50, 50 };

  private PriorTableModel m_tableModel;

  /**
   * @param targetWeights target value to weight
   */
  public TargetWeightsTable(Map targetWeights)
  {
    // The map becomes the table's data item, which load reads back. A null map is accepted here
    // and only fails in load.
    super(targetWeights);
    setColumnNames(m_columnNames);
  }

  /**
   * Fills the table from the map given to the constructor.
   */
  public void load() throws Exception
  {
    Map weights = (Map)getDataItem();
    if (null == weights)
      throw new Exception("Cannot load data. Target weights not supplied");

    // Each load builds a new model, so calling load again replaces the rows instead of adding to
    // them.
    m_tableModel = new PriorTableModel();
    m_tableModel.load(weights);
    setModels(m_tableModel, getColModel(), null);
    getColumnHeader().setItemInputHandler(new SortInputHandler(m_tableModel));
    // Column 0 sorts as text under the default locale's collator and column 1 sorts numerically.
    // Both are set on the model that the header's sort handler uses.
    m_tableModel.setColumnComparator(0, new StringComparator(Collator.getInstance()));
    m_tableModel.setColumnComparator(1, NumberComparator.getComparator());
    setColumnWidths(m_colWidths, true);
  }
}
