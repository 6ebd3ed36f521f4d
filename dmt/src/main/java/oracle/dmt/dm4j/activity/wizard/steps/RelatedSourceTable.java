/*
 * Shows the related-table list through a TableSorter that wraps a RelatedSourceModel, and gives
 * column 1 a hyperlink-style renderer and editor. The renderer reads each row's descriptor to show
 * Define... or Edit.... Clicking the editor's link opens a modal dialog for that row's
 * relationship against the case table from the data step. Confirming the dialog marks the
 * descriptor defined and sets the related-tables step dirty. Every method that maps rows casts
 * getModel() to TableSorter, so the table must be built with such a model.
 */
package oracle.dmt.dm4j.activity.wizard.steps;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.activity.wizard.state.BuildActivityWizardState;
import oracle.dmt.dm4j.activity.wizard.state.DataSourceState;
import oracle.dmt.dm4j.activity.wizard.state.RelatedDataSourceState;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.HyperlinkButton;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.steps.commonsteps.TableSorter;

/**
 * Customized table that will contain customized cell editor for the
 * relation entries within the model.
 */
public class RelatedSourceTable extends JTable {
    /**
     * One renderer and one editor are shared by all rows of column 1.
     */
    private HyperlinkRenderer _renderer = new HyperlinkRenderer ();
    private RelationshipEditor _editor = new RelationshipEditor ();
    /**
     * Supplies the data step's case table and the related-tables step that the editor marks dirty.
     */
    private BuildActivityWizardState _parentState;
    
    
    public RelatedSourceTable (TableModel model, BuildActivityWizardState parent) {
        super (model);
        _parentState = parent;
    }
    
    /**
     * @see javax.swing.JTable#getCellRenderer
     */
    public TableCellRenderer getCellRenderer (final int row, final int column) {
        // Column 1 here is the view column that holds RelatedSourceModel.RELATIONSHIP_COLUMN, as
        // long as the columns keep their order.
        if (column == 1)
            return _renderer;
        else
            return super.getCellRenderer (row, column);
    }
    
   
    /**
     * @see javax.swing.JTable#getCellEditor
     */
    public TableCellEditor getCellEditor (final int row, final int column) {
        if (column == 1)
            return _editor;
        else
            return super.getCellEditor (row, column);
    }
    
    /**
     * @return - a vector of integers mark the currently selected indexes
     */ 
    public Vector getSelectedIndexes () {
        // The view rows are converted through the sorter to rows of the model, in ascending order
        // as RelatedSourceModel.removeTables needs them.
        int[] rows = getSelectedRows ();
        Vector v = new Vector();
        for (int i=0;i<rows.length;i++)
            v.add (new Integer (((TableSorter)getModel()).modelIndex (rows[i])));
        Collections.sort (v);
        
        return v;
    }
    
    /**
     * Cell renderer for relationship column entries in the table
     */
    class HyperlinkRenderer extends DefaultTableCellRenderer {
        /**
         * The same button component is returned for every cell, so each call resets its text and
         * both colors.
         */
        private HyperlinkButton renderer = new HyperlinkButton ();
        /**
         * Captured once, so unselected cells get the button's own foreground back after a selected
         * row changed it.
         */
        private Color deselectedForeground = this.renderer.getForeground ();
        
        public HyperlinkRenderer () {
            this.renderer.setOpaque (true);
        }
        
        public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column) {
            
            // Check if the relationship has been defined and update the renderer text
            // accordingly
            if (((RelatedTableDescriptor)
                 ((RelatedSourceModel)((TableSorter)table.getModel()).getTableModel())
                 .getTables ().get (((TableSorter)table.getModel()).modelIndex (row))).isDefined ()) {
                // The view row is mapped to a model row before the descriptor is read, so the
                // label stays with the right table when the view is sorted.
                this.renderer.setText ("Edit...");
            } else {
                this.renderer.setText ("Define...");
            }
            
            // Set the selection colors so that we have the background changing
            if (isSelected) {
                this.renderer.setBackground (table.getSelectionBackground ());
                this.renderer.setForeground (table.getSelectionForeground ());
            }
            else {
                this.renderer.setBackground(table.getBackground ());
                this.renderer.setForeground(this.deselectedForeground);
            }
            return this.renderer;        
        }
    }
    
    /**
     * Cell editor for relationship entries in the table.
     */
    class RelationshipEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
        private HyperlinkButton _button;
        private EditRelationshipDialog _dialog;
        private EditRelationshipPanel _panel;
        
        /**
         * Set each time editing starts; actionPerformed and getCellEditorValue act on this row's
         * descriptor.
         */
        private RelatedTableDescriptor _currentTableDesc = null;
        
        protected static final String EDIT = "edit";
        
        public RelationshipEditor() {
            _button = new HyperlinkButton ("Edit...");
            _button.setActionCommand (EDIT);
            _button.addActionListener (this);
            _button.setBorderPainted (false);
        }
        
        /**
         * Event handler method
         */
        public void actionPerformed(ActionEvent e) {
            if (EDIT.equals(e.getActionCommand())) {
            	// The dialog is modal, so this call returns only after the user closes it; editing
            	// is stopped before the result is checked.
            	_dialog.setVisible (true);
                fireEditingStopped(); 
                // Only a confirmed dialog changes anything: the row's flag switches the renderer
                // to Edit..., and the related-tables step becomes DIRTY whatever its earlier
                // state.
                if (_dialog.isOk()) {
                    // Update the state of the description
                    _currentTableDesc.setDefined(true);
                    
                    ((RelatedDataSourceState)_parentState.getStep(ActivityStepType.RELATED_TABLES_STEP)).setState (StepStateType.DIRTY);
                }
            }
        }
        
        /**
         * Return the "edited" data structure.
         */
        public Object getCellEditorValue() {
            // Returns the defined flag as a Boolean, the same value the model shows for column 1.
            return _currentTableDesc.isDefined();
        }

        /**
         * Called to set up the editor.
         */
        public Component getTableCellEditorComponent(JTable table,
                                                     Object value,
                                                     boolean isSelected,
                                                     int row,
                                                     int column) {
            // Builds a fresh panel and dialog each time editing starts, so the dialog always
            // matches the current row's descriptor and the case table.
            _currentTableDesc = (RelatedTableDescriptor)
                  ((RelatedSourceModel)((TableSorter)table.getModel())
                      .getTableModel()).getTables ().get (((TableSorter)table.getModel()).modelIndex (row));
                        
            // Set the current table name
            Table relatedTable = _currentTableDesc.getTable ();
            
            // Get the current case table
            Table caseTable = ((DataSourceState)_parentState.getStep (
                                  ActivityStepType.DATA_STEP)).getCaseTable ();
 
            // Update the dialog
            _panel = new EditRelationshipPanel (relatedTable, caseTable, _parentState);            
        	
            _dialog = new EditRelationshipDialog (BrowserFrame.getMainFrame (), _panel,
            		"Edit Relationship", "dm4j_mining_activity_define_relation_html");
            _dialog.setModal (true);
            
            // The same button is returned for every row, and its action command routes clicks to
            // actionPerformed.
            return _button;
        }
    }
}
