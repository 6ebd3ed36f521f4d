/*
 * Shows the models of one folder as a table. loadViewer builds a ModelsTableModel for the
 * inherited folder type, puts a TableSorter tied to the table header in front of it, and then sets
 * the column widths. refreshViewer reloads the same model and sets the widths again.
 */
package oracle.dmt.dm4j.browser.viewer.folder;

import javax.swing.table.TableColumn;

import oracle.dmt.dm4j.browser.tree.node.FolderNodeData;
import oracle.dmt.dm4j.browser.viewer.ListFolderViewer;
import oracle.dmt.dm4j.wizard.steps.commonsteps.TableSorter;

/**
 * ModelFolderViewer.java
 *
 * Viewer for the models of a folder
 *
 */
public class ModelFolderViewer extends ListFolderViewer  {

   protected FolderNodeData m_fnd;

   private ModelsTableModel m_model;

   //constructor
   public ModelFolderViewer(FolderNodeData fnd) {
      super(fnd);
      m_fnd = fnd;
      setRowSelectionAllowed(false);
      setCellSelectionEnabled(true);
      setShowHorizontalLines(false);
      setShowVerticalLines(false);
   }

   /**
    * Load the viewer
    *
    */
   protected void loadViewer(FolderNodeData parentFnd) throws Exception {
      m_model = new ModelsTableModel(m_folder_type);
      TableSorter sorter = new TableSorter(m_model);
      setModel(sorter);
      sorter.setTableHeader(getTableHeader());
      // Widths are set after setModel because installing a new model can make the table rebuild
      // its columns at default widths.
      sizeColumns();
   }

   /**
    * Adjusting the column width.
    *
    */
   private void sizeColumns() {
      for (int c = 0; c < m_model.getColumnCount(); c++) {
         TableColumn col = this.getColumnModel().getColumn(c);
         if (c==0) {
           col.setPreferredWidth(500);
         }
         else {
           col.setPreferredWidth(200);
         }
      }
   }

   public void refreshViewer() {
      m_model.refreshFolder();
      // refreshFolder fires a structure change that can rebuild the columns, so the widths are
      // applied again.
      sizeColumns();
   }

   /**
    * Cells outside column 0 never report selected, so only the name cell is highlighted.
    */
   public boolean isCellSelected(int r, int c) {
     if(c==0){
       return super.isCellSelected(r,c);
       }
     else
       return false;
   }

}
