/*
 * Folder viewer that shows the gateway objects folder in a sortable table with name, type and
 * description columns. loadViewer builds a DiscoObjectsTableModel, wraps it in a TableSorter tied
 * to this table's header and sets the column widths. refreshViewer reloads the model and sets the
 * widths again. Only name cells can appear selected.
 */
package oracle.dmt.dm4j.browser.viewer.folder;

import javax.swing.table.TableColumn;

import oracle.dmt.dm4j.browser.tree.node.FolderNodeData;
import oracle.dmt.dm4j.browser.viewer.ListFolderViewer;
import oracle.dmt.dm4j.wizard.steps.commonsteps.TableSorter;

public class DiscoObjectsFolderViewer extends ListFolderViewer
{
    // Folder Node Data
    protected FolderNodeData m_fnd;
    private DiscoObjectsTableModel m_model;


    public DiscoObjectsFolderViewer (FolderNodeData dnd) 
    {
        super(dnd);
        m_fnd = dnd;
        // Cell selection with row selection off, together with isCellSelected, means only single
        // name cells are highlighted.
        setRowSelectionAllowed(false);
        setCellSelectionEnabled(true);
        setShowHorizontalLines(false);
        setShowVerticalLines(false);
    }

    
    protected void loadViewer(FolderNodeData dnd) throws Exception
    {
        
         m_model = new DiscoObjectsTableModel(m_folder_type);
            
      TableSorter sorter = new TableSorter(m_model);
      setModel(sorter);
      sorter.setTableHeader(getTableHeader());
         
         sizeColumns();
    }
    
    private void sizeColumns()
    {
      TableColumn col = null;
         
         for (int i = 0; i < m_model.getColumnCount(); i++)
         {
             col = getColumnModel().getColumn(i);
             
             // name column
             if (i == 0)
             {
                 // Name gets 500 pixels, description (index 2) gets 800, and type gets 200.
                 col.setPreferredWidth(500);
             }
             else if(i == 2)
             {
               col.setPreferredWidth(800);
             }
             else
             {
                 col.setPreferredWidth(200);
             }
         }
    }
    
    
    public void refreshViewer()
    {
      m_model.refreshFolder();
      // Widths are applied again because the reload fires a table structure change.
      sizeColumns();
    }
    
    public boolean isCellSelected(int row, int col)
    {   
        // Only the name column passes selection through; all other cells always read as
        // unselected.
        if (col == 0)
        {
            return super.isCellSelected(row,col);
        }
        else
        {
            return false;
        }
    }
}
