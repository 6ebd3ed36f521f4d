/*
 * Table of procedure names that allows one selected row at a time. For rows that are not apply
 * activities, the real-time column is drawn with a renderer that never sets a value, so those
 * cells show nothing. Selection changes are passed on to the owning CodeGenTargetPanel.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import oracle.dmt.dm4j.wizard.state.transformsteps.CodeGenProcNameTableModel;
import oracle.dmt.dm4j.wizard.state.transformsteps.CodeGenProcNameTableSorter;

public class CodeGenProcNameTable extends JTable {

  private CodeGenTargetPanel m_parentPanel = null;  

  public CodeGenProcNameTable(CodeGenTargetPanel parent, TableModel tableModel) {

    super(tableModel);
    m_parentPanel = parent;
    // only one selection is permitted
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  }

  public TableCellRenderer getCellRenderer(int row, int column) {
    if (column != CodeGenProcNameTableModel.REALTIME_SUPPORT) {
      return super.getCellRenderer(row, column);
    }

    // Assumes the model is a CodeGenProcNameTableSorter; any other model type causes a
    // ClassCastException here.
    CodeGenProcNameTableSorter table = (CodeGenProcNameTableSorter)dataModel;

    return table.isApplyActivity(row) ? super.getCellRenderer(row, column) : new CustomDefaultTableCellRenderer();
  }
  
  public TableCellEditor getCellEditor(int row, int column) {
    return super.getCellEditor(row, column);
  }

  /**
   * Its empty setValue means the cell text is never filled in.
   */
  class CustomDefaultTableCellRenderer extends DefaultTableCellRenderer {
    protected void setValue(Object obj) {
    }
  }
  public void valueChanged(ListSelectionEvent e) {
    super.valueChanged(e);
    // m_parentPanel is still null while the JTable constructor runs, and a caller may also pass
    // null.
    if (m_parentPanel != null) {
      m_parentPanel.valueChanged(e);
    }
  }  
}
