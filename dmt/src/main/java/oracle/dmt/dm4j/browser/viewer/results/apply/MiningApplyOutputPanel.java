package oracle.dmt.dm4j.browser.viewer.results.apply;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import oracle.bali.ewt.model.OneDModel;
import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.steps.commonsteps.TableSorter;

/**
 * A Wizard Panel for mining apply output column selecting
 */
public class MiningApplyOutputPanel extends GriddedPanel
{
  // Help Text description variable declarations
  private MultiLineLabel mlblStepDescription = new MultiLineLabel();

  // Attribute Name Table
  private JScrollPane scrTablePane = new JScrollPane();
  private DM4JDialog   m_parentDialog;

  // Inner JTable Code
  private JTable m_attributes = null;
  private TableSorter m_sorter = null;
  private OneDModel m_cols;
  private MiningApplyOutputTableModel m_tableModel =
    new MiningApplyOutputTableModel();
  private String m_selection;
  private String m_nodePrefix;

  // Table Column Names - This array contains the values for the column names
  // in the table.  There is one string for each column name.
  private static String[] columnNames =
  {
    DM4JResourceUtilities.getUIString("MINING_APPLY_OUTPUT_COLUMN_NAME")
  };

  /**
   * Constructs a new mining apply output panel.
   * <p>
   * @param parentDialog The parent dialog
   * @param cols         The columns to select from
   * @param nodePrefix      The node's prefix
   * @exception Exception
   */
  public MiningApplyOutputPanel(DM4JDialog parentDialog,
                                OneDModel cols,
                                String nodePrefix
                               ) throws Exception
  {
    try
    {
      m_parentDialog = parentDialog;
      m_cols = cols;
      m_nodePrefix = nodePrefix;
      jbInit();
    }
    catch (Exception e)
    {
      throw e;
    }
  }

  private void jbInit() throws Exception
  {
    int m_row = 0;

    mlblStepDescription.setText(DM4JResourceUtilities.
                                    getUIString("MINING_APPLY_OUTPUT_DIALOG_DESCRIPTION"));
    mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
    mlblStepDescription.setPreferredRows(1);
    mlblStepDescription.setMinimumRows(1);
    addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC,
                                  m_row++, 0, 5, 1, 1);

// Inner JTable Code - starts here
    m_sorter = new TableSorter(m_tableModel);
    // The table shows the sorter, not the model directly, so view row indexes can differ from
    // model row indexes once a column is sorted.
    m_attributes = new JTable(m_sorter);
    // Columns are not rebuilt from the model on later changes, so addEntry only refreshes the
    // rows.
    m_attributes.setAutoCreateColumnsFromModel(false);
    m_sorter.setTableHeader(m_attributes.getTableHeader());
    m_attributes.setRowSelectionAllowed(true);
// Inner JTable Code - ends here

    scrTablePane.getViewport().add(m_attributes);
    addFilledComponent(scrTablePane, GriddedPanel.COL_VALUE,
                       m_row, 0, 5, 3, 1);

    // This listener is registered on the parent dialog, so the selection is stored when the dialog
    // reports "ok".
    this.addOKHelpCancelListeners();

    fillTable();
  }

  // Fill the table with the columns that start with the node prefix
  private void fillTable()
  {
    // Only columns whose names start with the node prefix are listed; a null prefix or a
    // non-String item throws here and aborts construction.
    for (int idx=0; idx<m_cols.getItemCount(); idx++)
    {
      String currCol = (String) m_cols.getData(idx);
      if (currCol.startsWith(m_nodePrefix))
      {
        m_tableModel.addEntry(currCol);
      }
    }
  }

  /**
   * Adds OK, Help, Cancel button listeners via EWT API.
   */
  protected void addOKHelpCancelListeners()
  {
    m_parentDialog.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent actionEvent)
        {
          m_parentDialog_actionPerformed(actionEvent);
        }
      });
  }

  /**
   * Implement the ActionListener interface via EWT API.
   * @param actionEvent The action event.
   */
  protected void m_parentDialog_actionPerformed(ActionEvent actionEvent)
  {
    // The string is compared by reference, so this relies on the dialog passing the same "ok"
    // string instance.
    if("ok" == actionEvent.getActionCommand())
    {
      try
      {
        processUserInput();
      }
      catch(Exception ex)
      {
      }
    }
  }

  /**
   * Stores the value of the selected row as the selection.
   */
  protected void processUserInput()
  {
    // With no row selected this is -1, and the list lookup throws, which the ok handler swallows.
    // The index is a view index and is read through the table, so the sorted order is respected.
    int selRow = m_attributes.getSelectedRow();
    m_selection = (String) m_attributes.getValueAt(selRow,0);
  }

  public String getSelected()
  {
    return m_selection;
  }

// Inner JTable Code - MiningApplyOutputTableModel - starts here
  /**
   * The data model for the table.  This model extends the abstract table model.
   */
  class MiningApplyOutputTableModel extends AbstractTableModel
  {
    // The field entries.  This is implemented using a synchronized list as it
    // will grow in size with the data set.
    private List m_fieldEntries =
      Collections.synchronizedList(new ArrayList(0));


    /**
     * Add an entry to the table.
     * @param entry                  An entry object.
     */
    public void addEntry(String  entry)
    {
      m_fieldEntries.add(entry);
      //drop the changes back to the parent object
      fireTableDataChanged();
    }

    /**
     * Get the number of columns that this table contains.  This is just the
     * number of strings inside the column name array.
     */
    public int getColumnCount()
    {
      return columnNames.length;
    }

    /**
     * Get the number of rows that this table contains.  This is just the
     * number of elements inside the entry list.
     */
    public int getRowCount()
    {
      return m_fieldEntries.size();
    }

    /**
     * Get the name of the column.
     * @param column                 The current column.
     */
    public String getColumnName(int column)
    {
      return columnNames[column];
    }

    /**
     * Get the value of a specific column and row.
     * @param rowIndex              Row index.
     * @param colIndex              Column index.
     */
    public Object getValueAt(int rowIndex, int colIndex)
    {
      // The model has one column, so colIndex is ignored and the row's string is returned for any
      // column.
      return (String) m_fieldEntries.get(rowIndex);
    }

    /**
     * Determines whether or not the current cell is editable.
     * @param rowIndex              Row index.
     * @param colIndex              Column index.
     */
    public boolean isCellEditable(int rowIndex, int colIndex)
    {
      return false;
    }
  } //End of class MiningApplyOutputTableModel


  // Inner JTable Code - MiningApplyOutputTableModel - ends here

} //End of class MiningApplyOutputPanel
