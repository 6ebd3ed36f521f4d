/*
 * Shows a DataSourceTree limited to single selection. doValidation accepts only a selected node
 * whose user object is a DataSourceTree.TableNode, and records that node's table for
 * getSelectedTable, which stays null until a validation succeeds.
 */
package oracle.dmt.dm4j.activity.wizard.steps;

import java.awt.GridBagConstraints;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.browser.GriddedPanel;

public class ChooseApplyTablePanel extends GriddedPanel{
    private DataSourceTree _tree=null;
    private Table _selectedTable=null;

    public ChooseApplyTablePanel(){
        super();

        jbInit();
    }

    private void jbInit(){
        int y = 0;

        _tree = new DataSourceTree();

		JTree jtree = _tree.getTreeComponent();

		// Must change selection mode to SINGLE_TREE_SELECTION_MODE
		//
		DefaultTreeSelectionModel selModel = new DefaultTreeSelectionModel();
		// With single selection, getSelectionPath returns the one selected path, or null when
		// nothing is selected.
		selModel.setSelectionMode(DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);
		jtree.setSelectionModel(selModel);
		
        addFilledComponent(_tree,GriddedPanel.MIDEDITLABELITEMINSETS, y, 0,3,4,GridBagConstraints.BOTH);
        y+=1;
    }

    public boolean doValidation() {
        JTree tree = _tree.getTreeComponent();
        DefaultTreeModel model = (DefaultTreeModel)tree.getModel();

        TreePath path = tree.getSelectionPath();
        if(path==null) {
            return false;
        }
        DefaultMutableTreeNode selected = (DefaultMutableTreeNode)path.getLastPathComponent();
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode)selected.getParent();
        // Any node that is not a table node fails validation.
        if(selected.getUserObject() instanceof DataSourceTree.TableNode) {
            DataSourceTree.TableNode tn = (DataSourceTree.TableNode)selected.getUserObject();
            _selectedTable = tn.getTable();
        }
        else { 
            return false;
        }

        return true;
    }

    /**
     * Returns the table from the last successful validation; a later failed validation leaves it
     * unchanged.
     */
    public Table getSelectedTable(){
        return this._selectedTable;
    }
}
