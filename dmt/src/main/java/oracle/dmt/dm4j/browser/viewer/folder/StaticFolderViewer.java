/*
 * Shows a static folder listing, such as schemas or navigator tree folders, in a single-selection
 * table. It is backed by a StaticFolderTableModel behind a TableSorter. loadViewer builds the
 * model from the inherited folder type and schema and sets widths of 500 and 200. The type column
 * never appears selected.
 */
package oracle.dmt.dm4j.browser.viewer.folder;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

import oracle.dmt.dm4j.browser.tree.node.FolderNodeData;
import oracle.dmt.dm4j.browser.viewer.ListFolderViewer;
import oracle.dmt.dm4j.wizard.steps.commonsteps.TableSorter;

/**
 * StaticFolderViewer.java
 *
 * Viewer for listing the items in Schemas, Models, etc.
 *
 *
 */

public class StaticFolderViewer extends ListFolderViewer  {

   StaticFolderTableModel m_model;
   FolderNodeData m_fnd;

   public StaticFolderViewer(FolderNodeData fnd){
     super(fnd);
     m_fnd = fnd;
     setRowSelectionAllowed(false);
     setCellSelectionEnabled(true);
     setShowHorizontalLines(false);
     setShowVerticalLines(false);
     setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
   }

   protected void loadViewer(FolderNodeData parentFnd) throws Exception{
      m_model = new StaticFolderTableModel(m_folder_type, m_schema);
      TableSorter sorter = new TableSorter(m_model);
      setModel(sorter);
      sorter.setTableHeader(getTableHeader());
      // One width per column, so the array needs as many entries as the model has columns, two
      // here.
      int[] columnWidth = {500, 200};
      // Set the preferred column widths
      for (int c = 0; c < m_model.getColumnCount(); c++){
         TableColumn col = this.getColumnModel().getColumn(c);
         col.setPreferredWidth(columnWidth[c]);
      }
   }

   public boolean isCellSelected(int row, int column) {
       // Column 1, the type, is never shown as selected; other cells defer to the table's own
       // selection state.
       if (column == 1) {
           return false;
       }
       else {
           return super.isCellSelected(row, column);
       }
   }

   public void refreshViewer() throws Exception{
   }

}
