package oracle.dmt.dm4j.browser.viewer.classification;

import javax.datamining.rule.Rule;

import oracle.bali.ewt.header.GeneralHeaderSelectionManager;
import oracle.bali.ewt.header.Header;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTable;

/**
 * This class displays the rules of an adaptive Bayes network model, one row per rule:
 * identifier, antecedent, consequent, confidence and support.
 */
public final class RulesTable extends Dm4jSpreadTable
{
  private String[] m_columnNames = { DM4JResourceUtilities.getUIString("CLASS_ABN_RULE_RULE_ID"),
                                     DM4JResourceUtilities.getUIString("CLASS_ABN_RULE_IF_STMT"),
                                     DM4JResourceUtilities.getUIString("CLASS_ABN_RULE_THEN_STMT"),
                                     DM4JResourceUtilities.getUIString("COMMON_RULES_CONFIDENCE"),
                                     DM4JResourceUtilities.getUIString("COMMON_RULES_SUPPORT") };

  // column widths for this table
  int[] m_colWidths = { 10, 40, 20, 15, 15 };

  private RulesTableModel m_tableModel;

  /**
   * @param model the classification model whose rules are shown
   */
  public RulesTable(Object model)
  {
    super(model);
    setColumnNames(m_columnNames);
  }

  /**
   * Reads the rules of the model given to the constructor into the table.
   */
  public void load() throws Exception
  {
    Object model = getDataItem();
    if (null == model)
      throw new Exception("Cannot load data. MiningModel not supplied");

    m_tableModel = new RulesTableModel();
    m_tableModel.load(model);
    setVerticalSeparatorsVisible(true);
    setModels(m_tableModel, getColModel(), null);

    // Rows stay in the order of the model's rules, since getMiningRule maps a row to the rule at
    // the same index; header clicks therefore do not sort.
    Header columnHeader = getColumnHeader();
    columnHeader.setHeaderSelectionManager(GeneralHeaderSelectionManager.getNullHeaderSelectionManager());
    columnHeader.setCanMoveItems(false);
    setColumnWidths(m_colWidths, true);
  }

  /**
   * The rule shown in a row, or null before the rules are loaded.
   */
  public Rule getMiningRule(int row)
  {
    return (m_tableModel == null) ? null : m_tableModel.getMiningRule(row);
  }
}
