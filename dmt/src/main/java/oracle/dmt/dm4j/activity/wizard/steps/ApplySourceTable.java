/*
 * Shows a three-column table of build tables and their apply tables. The third column draws a
 * select-table link and, when edited, opens a modal dialog to choose an apply table for that row.
 * The table's model must be a TableSorter wrapping an ApplySourceTableModel, because view rows are
 * mapped through the sorter to the model's descriptor list. When the user confirms a choice, the
 * chosen table is checked against the build table by a validator picked from the build table's
 * relationship type, and only a table that passes is stored on the row's descriptor, after which
 * the wizard page is marked dirty. Each validator lists its findings in a dialog of four-value
 * rows, and the one-to-one check also reshapes the column map returned by the apply table so it
 * matches the build columns.
 */
package oracle.dmt.dm4j.activity.wizard.steps;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import oracle.bali.ewt.util.WindowUtils;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.data.Column;
import oracle.dmt.dm4j.activity.data.Mapping;
import oracle.dmt.dm4j.activity.data.RelationshipType;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.activity.wizard.state.ChooseBuildActivityState;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.HyperlinkButton;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.steps.commonsteps.TableSorter;

public class ApplySourceTable extends JTable {
   
    /**
     * One renderer and one editor instance serve every row of column 2, so the editor keeps the
     * row being edited in its own fields between getTableCellEditorComponent and actionPerformed.
     */
    private HyperlinkRenderer _renderer = new HyperlinkRenderer();    
    private DataSourceEditor _editor = new DataSourceEditor();
    /**
     * Supplies the page state that is marked dirty after a successful choice, and the wizard state
     * from which the build activity is read during validation.
     */
    private ApplyDataSourcePanel _parentPanel;  
    
    public ApplySourceTable( TableModel modelIn, ApplyDataSourcePanel parentPanel  ) {
        super(modelIn);
        _parentPanel = parentPanel;               
    }  
    
    // Column 2 holds the "select table" link
    public TableCellRenderer getCellRenderer(int row, int column) {
        TableCellRenderer tcr;
        // Any other column keeps JTable's default renderer for its value class.
        if ( column == 2 ) {            
            tcr = _renderer;  
        }
        else{
            tcr = super.getCellRenderer(row, column);
        }
        return tcr;
    }
    
    
    /**
     * Column 2 is the only column ApplySourceTableModel reports as editable, so this editor is the
     * one that actually runs; other columns fall back to JTable's default.
     */
    public TableCellEditor getCellEditor(int row, int column) {
        TableCellEditor tce;
        if ( column == 2 ) {
            tce = _editor; 
        }
        else{
            tce = super.getCellEditor(row, column);
        }
        return tce;   
    }
    
    /**
     * Returns the rows of the model shown at the selected view rows as Integers, in ascending
     * order.
     */
    public Vector getSelectedIndexes() {
        int[] selectedRows = this.getSelectedRows();
        Vector retval = new Vector();
        for ( int i = 0; i < selectedRows.length; i++ ) {
            // The cast requires the table's model to be a TableSorter, and modelIndex turns a
            // sorted view row into a row of the underlying model so the result can index the
            // descriptor list. Sorting makes the result ascending, which removeTables relies on
            // when it deletes from the back. Example: view rows 0 and 2 showing model rows 4 and 1
            // give [1, 4].
            retval.add( new Integer( ((TableSorter) getModel()).modelIndex( selectedRows[i] ) ) );
        }
        Collections.sort( retval );

        return retval;
    }
    
    /**
     * Draws every column 2 cell as the same link text, whatever the cell value is; only the colors
     * follow the selection.
     */
    class HyperlinkRenderer extends DefaultTableCellRenderer {
        private HyperlinkButton renderer;
        private Color deselectedForeground;
        
        public HyperlinkRenderer() {
            renderer = new HyperlinkButton();
            // The button's own foreground is saved so unselected cells go back to the link color
            // rather than the table's foreground.
            deselectedForeground = renderer.getForeground();
            // Opaque is needed for the background color set per cell to be painted at all.
            renderer.setOpaque( true );
        }
        
        public Component getTableCellRendererComponent(JTable table, Object value, 
                                                       boolean selected, boolean focus, 
                                                       int row, int column) 
        {
            ApplySourceTableModel model = (ApplySourceTableModel) ((TableSorter) table.getModel()).getTableModel();
            model.getTables();
            renderer.setText( DM4JResourceUtilities.getActivityUIString( "SELECT_TABLE" ) );
            if ( selected ) {                               
                renderer.setBackground( table.getSelectionBackground() );                
                renderer.setForeground( table.getSelectionForeground() );
            } else {
                renderer.setBackground( table.getBackground() );
                renderer.setForeground( deselectedForeground );
            }
                        
            return renderer;
        }
    }
    
    /**
     * Editor for column 2: the returned button is what the user clicks, and that click runs the
     * whole choose, validate and store sequence in actionPerformed.
     */
    class DataSourceEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
        private HyperlinkButton _button;
        private ChooseApplyTableDialog _dialog;
        private ChooseApplyTablePanel _panel;
        /**
         * Set in getTableCellEditorComponent to the descriptor of the row being edited;
         * actionPerformed and getCellEditorValue read it, so they rely on that call having come
         * first.
         */
        private RelatedApplyTableDescriptor _currentTableDesc = null;        
        
        protected static final String EDIT = "edit";
        
        public DataSourceEditor() {
            _button = new HyperlinkButton( DM4JResourceUtilities.getActivityUIString( "SELECT_TABLE" ) );
            // actionPerformed acts only on this command.
            _button.setActionCommand( EDIT );            
            _button.addActionListener( this );
            _button.setBorderPainted( false );
        }
        
        /**
         * setVisible blocks here because the dialog was made modal, so isOk and getSelectedTable
         * are read only after the user has closed it.
         */
        public void actionPerformed(ActionEvent event) {
            if ( EDIT.equals( event.getActionCommand() ) ) {
                // The user has clicked the cell, so bring up the dialog.      
                _dialog.setVisible( true );
                if ( _dialog.isOk() ) {
                    // Set value
                    Table applyTable = _dialog.getSelectedTable();
                    // The build side comes from the descriptor remembered when editing started, so
                    // the choice is checked against that row's build table.
                    Table buildTable = _currentTableDesc.getTable();
                    // A table that fails validation leaves the descriptor unchanged; the validator
                    // has already shown its own dialog listing why.
                    if ( validateTable( buildTable, applyTable ) ) {
                        _currentTableDesc.setApplyTable( applyTable );
                        _currentTableDesc.setDefined( true );
                        _parentPanel.getPageState().setState( StepStateType.DIRTY );
                    }                                                           
                }
                // Editing stops after the result is stored, so the table shows the renderer again
                // whether the user confirms or cancels, and the row is redrawn with the chosen table.
                fireEditingStopped(); // Make the renderer reappear.
                ApplySourceTable.this.repaint();
            }            
        }
        
        /**
         * Picks the checks by the build table's relationship. A case table must pass
         * validateCaseTable and then validate2dTable, a one-to-many table goes through
         * validateTxnTable, and a one-to-one table through validate2dTable. Any other relationship
         * is accepted with no checks. Example: for a case table whose case check fails,
         * validate2dTable is not run and false is returned.
         */
        private boolean validateTable( Table buildTable, Table applyTable ) {
        
            boolean retval = true; 
            // The build activity comes from the wizard's activity step and supplies the target
            // table and column, the unique identifier and the member tables used by the checks.
            ChooseBuildActivityState activityState = 
            (ChooseBuildActivityState)_parentPanel.getparentWizardState().getStep( ActivityStepType.ACTIVITY_STEP );
            AbstractActivity buildActivity = activityState.getBuildActivity();
                        
            if ( buildTable.getRelationship().equals( RelationshipType.CASE_TABLE ))
            {
                retval = validateCaseTable( buildTable, applyTable, buildActivity );
                if ( retval ) {
                    retval = validate2dTable( buildTable, applyTable, buildActivity );
                }
            }
            else if ( buildTable.getRelationship().equals( RelationshipType.ONE_TO_MANY ))
            {               
                retval = validateTxnTable( buildTable, applyTable );
            }
            else if ( buildTable.getRelationship().equals( RelationshipType.ONE_TO_ONE ))
            {                
                retval = validate2dTable( buildTable, applyTable, buildActivity );
            }
            
            return retval;                
        }
        
        /**
         * Runs three passes over columns matched by name. Join-column problems return false before
         * anything is changed. Otherwise the build columns are compared and any findings are shown
         * without changing the result. The apply column map is then made to hold exactly the build
         * column names, with absent ones filled in by copies marked missing.
         */
        private boolean validate2dTable( Table buildTable, Table applyTable, AbstractActivity buildActivity ) {
            boolean retval = true;
            boolean hasError = false;
            Table buildActTargetTbl = buildActivity.getTargetTable();
            Column buildActTargetRule = buildActivity.getTargetColumn();
            Vector listData = new Vector();
            
            Vector columns = new Vector();
            // The four headers line up with the four values built by getMsgRowData: error flag,
            // column, data type and message.
            columns.add( DM4JResourceUtilities.getActivityUIString( "VALIDATION_DLG_COL_ICON" ) );
            columns.add( DM4JResourceUtilities.getActivityUIString( "VALIDATION_DLG_COL_NAME" ) );
            columns.add( DM4JResourceUtilities.getActivityUIString( "VALIDATION_DLG_COL_TYPE" ) );
            columns.add( DM4JResourceUtilities.getActivityUIString( "VALIDATION_DLG_COL_MSG" ) );
                        
            // Validate Primary Keys
            Iterator columnIter = buildTable.getJoinColumns().iterator();
            Column buildColumn; 
            Column newColumn;
            
            // Each build column's name is the key used to look into this map, which the later
            // passes also add to and remove from.
            LinkedHashMap columnMap = applyTable.getColumns();
            
            while ( columnIter.hasNext() ) {
                buildColumn = (Column)columnIter.next();
                newColumn = (Column)columnMap.get( buildColumn.getName() ) ;
                boolean isTargetPK = false;
                
                if(  buildActTargetTbl != null && buildActTargetRule != null ){
                    Column targetPKRule = buildActTargetRule;
                    Table targetPKTbl =  buildActTargetTbl;
                    // True only when the activity's target table is this build table and the join
                    // column has the target column's name; only such a column may be absent
                    // without an error.
                    isTargetPK = targetPKTbl.equals( buildTable ) && targetPKRule.getName().equals( buildColumn.getName() );
                }               
                // A join key that is also the build target column may be missing from the apply
                // table without being reported.
                if ( newColumn != null ) {
                    // Validate that the apply column type is the same
                    if ( !newColumn.getDataType().equals( buildColumn.getDataType() ) ) {
                        // A join column with a differing type is reported with the build column's
                        // type appended to the message.
                        hasError = true;
                        // this is an error
                        listData.add( getMsgRowData( buildColumn, true, DM4JResourceUtilities.getActivityUIString( "VALIDATION_MSG_NOJOIN_KEY" ) + buildColumn.getDataType() ) );                         
                        continue;                        
                    }                    
                }
                else if ( !isTargetPK ) {
                    // no join column, error
                    hasError = true;
                    // this is an error
                    listData.add( getMsgRowData( buildColumn, true, DM4JResourceUtilities.getActivityUIString( "VALIDATION_MSG_NOJOIN_KEY" ) ) );
                }
            }
            
            // Every row at this point is an error, so validation stops before the apply table's
            // columns are touched.
            if ( !listData.isEmpty() ) {
                // There were errors, display this pile of hurt
                retval = false;
                DefaultTableModel model = new DefaultTableModel( listData, columns );
                ApplySourceValidationPanel panel = new ApplySourceValidationPanel( model, hasError );
                ApplySourceValidationDialog dialog = new ApplySourceValidationDialog( BrowserFrame.getMainFrame(), 
                panel, DM4JResourceUtilities.getActivityUIString( "VALIDATION_DLG_TITLE" ), "SELECT_TABLE_DLG" );                                                                        
                dialog.setCloseDialog();
                dialog.setVisible( true );
                return retval;
            }           
            
            // Now do the regular columns, these aren't errors, just warnings
            
            LinkedHashMap columns1 = buildTable.getColumns();
            
            // Walked in the build table's column order, which is the order the warning rows appear
            // in.
            Set entrySet = columns1.entrySet();
            
            Iterator iterator = entrySet.iterator();
            
            while ( iterator.hasNext() ) {
                Map.Entry entry = (Map.Entry)iterator.next();
                buildColumn = (Column)entry.getValue();
                newColumn = (Column)columnMap.get( buildColumn.getName() );
                if ( newColumn != null ) {
                    // Validate that the apply column type is the same
                    if ( !newColumn.getDataType().equals( buildColumn.getDataType() ) ) {
                        // this is an error
                        hasError = true;
                        // The row shows the apply column, with the build column's expected type
                        // appended to the message.
                        listData.add( getMsgRowData( newColumn, true, DM4JResourceUtilities.getActivityUIString( "VALIDATION_MSG_WRONG_COL_TYPE" ) + buildColumn.getDataType() ) );                         
                        continue;                        
                    }                    
                }
                else {
                    boolean isTargetRule = false;
                    
                    if(  buildActTargetTbl != null && buildActTargetRule != null )
                    {
                        Column targetRule = buildActTargetRule;
                        Table targetTable =  buildActTargetTbl;
                        isTargetRule = targetTable.equals( buildTable ) && targetRule.getName().equals( buildColumn.getName() );
                    }
                             
                    if ( !isTargetRule )
                    {
                        // The target column may be absent from the apply table without a warning,
                        // but it still gets a missing placeholder below.
                        listData.add( getMsgRowData( buildColumn, false, DM4JResourceUtilities.getActivityUIString( "VALIDATION_MSG_COL_MISSING" ) ) );
                    }                 
                    // there wasn't a match, add a new column to the apply table with a missing state
                    Column missingCol = new Column();
                    // The placeholder copies the build column and is keyed by its name, so the
                    // cleanup pass below keeps it.
                    missingCol.update( buildColumn );
                    missingCol.setIsMissing( true );
                    columnMap.put( missingCol.getName(), missingCol );
                }
            }
            // These rows are only shown; retval is still true here, so the choice is accepted once
            // the dialog closes.
            if ( !listData.isEmpty() ) {
                // There was warnings, display this pile of hurt
                DefaultTableModel model = new DefaultTableModel( listData, columns );
                ApplySourceValidationPanel panel = new ApplySourceValidationPanel( model, hasError );
                ApplySourceValidationDialog dialog = new ApplySourceValidationDialog( BrowserFrame.getMainFrame(), 
                panel, DM4JResourceUtilities.getActivityUIString( "VALIDATION_DLG_TITLE" ), "SELECT_TABLE_DLG" );                                                                        
                dialog.setCloseDialog();
                dialog.setVisible( true );
            }
            
           
            // Now collect the apply columns that are not build columns
            
            Iterator columnIter1 = columnMap.entrySet().iterator();
            Column applyColumn;
            Vector removeList = new Vector();
            
            while ( columnIter1.hasNext() ) {
                applyColumn =(Column)((Map.Entry)columnIter1.next()).getValue();                
                // Example: apply columns A, B, X and build columns A, B, C end as A, B, C, with C
                // marked missing and X removed.
                if ( (Column)columns1.get( applyColumn.getName() ) == null ) {
                    removeList.add( applyColumn );
                }               
            }
            
            // Remove any extra columns that aren't build columns            
            // This has to be done here because we can't ever have ConcurrentModificationException,
            // thrown while looping through the map
            Iterator removeIter = removeList.iterator();
            
            while ( removeIter.hasNext() ) {
                columnMap.remove( ((Column )removeIter.next()).getName() );
            
            } 
            // Reached only when every join column passed, so this returns true.
            return retval;
        }
        
        
        /**
         * Fails when the activity's unique identifier is missing from the apply table, or when any
         * case-table join key used by the activity's other tables is missing or has a different
         * type. Unlike validate2dTable, it does not change the apply table's columns.
         */
        private boolean validateCaseTable( Table buildTable, Table applyTable, AbstractActivity buildActivity ) {
            boolean retval = true; 
            boolean hasError = false;
            Vector listData = new Vector();
            
            Vector columns = new Vector();
            columns.add( DM4JResourceUtilities.getActivityUIString( "VALIDATION_DLG_COL_ICON" ) );
            columns.add( DM4JResourceUtilities.getActivityUIString( "VALIDATION_DLG_COL_NAME" ) );
            columns.add( DM4JResourceUtilities.getActivityUIString( "VALIDATION_DLG_COL_TYPE" ) );
            columns.add( DM4JResourceUtilities.getActivityUIString( "VALIDATION_DLG_COL_MSG" ) );
           
            LinkedHashMap applyColumns= applyTable.getColumns();
            
            // Validate that the Unique ID is in the apply table if there is one            
            Column uniqueID = buildActivity.getUniqueIdentifier();
            
            if ( uniqueID != null ) {
                // The unique identifier is looked up by name only, and its type is not compared.
                Column applyColumn = (Column)applyColumns.get( uniqueID.getName() );
                if ( applyColumn == null ) {
                    // Didn't find it, this is an error
                    hasError = true;
                    listData.add( getMsgRowData( uniqueID, true, DM4JResourceUtilities.getActivityUIString( "VALIDATION_MSG_UID_COL_MISSING" ) ) );                                    
                }                             
            }
            
            // Keys from the other member tables, gathered by name; the first column seen for a
            // name is kept, and insertion order sets the order of the error rows.
            LinkedHashMap matchCases = new LinkedHashMap();
            Iterator activityTableIter = buildActivity.getTables().iterator();
            
            while ( activityTableIter.hasNext() ) {
                // Loop through each member table
                Table currentTable = (Table)activityTableIter.next();
                
                // The build table's own case keys are not gathered.
                if ( currentTable.equals( buildTable ) ) {
                    // Skip the current table
                    continue;
                }
                
                ArrayList caseKeyColumns = currentTable.getCaseTableJoinColumns();
                
                // Loop through the case keys for the current table
                Column currentColumn;
                
                for ( int l = 0; l < caseKeyColumns.size(); l++ ) {    
                    currentColumn = (Column)caseKeyColumns.get( l );
                    
                    if ( !matchCases.containsKey( currentColumn.getName() ) ) {
                        matchCases.put( currentColumn.getName(), currentColumn );
                    }                    
                }                                
            }
           
            Table buildActTargetTbl = buildActivity.getTargetTable();
            Column buildActTargetRule = buildActivity.getTargetColumn();
            
            
            Iterator entryIterator = matchCases.entrySet().iterator();
               
            while ( entryIterator.hasNext() ) {
                Map.Entry entry = (Map.Entry)entryIterator.next();
                Column column = (Column)entry.getValue();
                Column applyCol = (Column)applyColumns.get( column.getName() );
                if ( applyCol == null ) { 
                    boolean isTargetRule = false;
                    
                    if(  buildActTargetTbl != null && buildActTargetRule != null )
                    {
                        Column targetRule = buildActTargetRule;
                        Table targetTable =  buildActTargetTbl;
                        // As in validate2dTable, only the activity's target column on this same
                        // build table is allowed to be absent.
                        isTargetRule = targetTable.equals( buildTable ) && targetRule.getName().equals( column.getName() );
                    }
                        
                   if ( !isTargetRule ) 
                   {
                       // This was an error
                        hasError = true;
                       // Couldn't find the case key in the Apply Table, this is an error
                       listData.add( getMsgRowData( column, true, DM4JResourceUtilities.getActivityUIString( "VALIDATION_MSG_NOJOIN_KEY" ) ) );
                   }                  
                }
                else {      
                    // Validate that the apply column type is the same
                    if ( !column.getDataType().equals( applyCol.getDataType() ) ) {
                        hasError = true;
                        // this is an error
                        listData.add( getMsgRowData( column, true, DM4JResourceUtilities.getActivityUIString( "VALIDATION_MSG_WRONG_KEY_TYPE" ) + column.getDataType() ) );                         
                        continue;                        
                    }                       
                }
            }
                           
            // Every row in this method is flagged as an error, so any row rejects the choice.
            if ( !listData.isEmpty() ) {
                // There was errors, display this pile of hurt
                retval = false;
                DefaultTableModel model = new DefaultTableModel( listData, columns );
                ApplySourceValidationPanel panel = new ApplySourceValidationPanel( model, hasError );
                ApplySourceValidationDialog dialog = new ApplySourceValidationDialog( BrowserFrame.getMainFrame(), 
                panel, DM4JResourceUtilities.getActivityUIString( "VALIDATION_DLG_TITLE" ), "SELECT_TABLE_DLG" );                                                                        
                dialog.setCloseDialog();
                dialog.setVisible( true );
                
            }
                      
            return retval;
            
        }
        
        /**
         * Checks the build table's join columns first and returns false on any problem. Then it
         * checks every value and name column from the build table's mappings, and any row found
         * there also makes the result false.
         */
        private boolean validateTxnTable(Table buildTable, Table applyTable) {
            boolean retval = true; 
            boolean hasError = false;
            Vector listData = new Vector();
            
            Vector columns = new Vector();
            columns.add( DM4JResourceUtilities.getActivityUIString( "VALIDATION_DLG_COL_ICON" ) );
            columns.add( DM4JResourceUtilities.getActivityUIString( "VALIDATION_DLG_COL_NAME" ) );
            columns.add( DM4JResourceUtilities.getActivityUIString( "VALIDATION_DLG_COL_TYPE" ) );
            columns.add( DM4JResourceUtilities.getActivityUIString( "VALIDATION_DLG_COL_MSG" ) );
           
            // Validate Primary Keys
            Iterator columnIter = buildTable.getJoinColumns().iterator();
            Column joinColumn;
            Column buildColumn; 
            Column newColumn;
            
            LinkedHashMap columnMap = applyTable.getColumns();
            
            while ( columnIter.hasNext() ) {
                joinColumn = (Column)columnIter.next();
                // Each join column is resolved to the build table's own column of that name, and
                // that column's name and type are what the apply table is compared against.
                buildColumn = (Column)buildTable.getColumns().get( joinColumn.getName() );                
                newColumn = (Column)columnMap.get( buildColumn.getName() );
                if ( newColumn != null ) {
                    // Validate that the apply column type is the same
                    if ( !newColumn.getDataType().equals( buildColumn.getDataType() ) ) {
                        hasError = true;
                        // this is an error
                        listData.add( getMsgRowData( buildColumn, true, DM4JResourceUtilities.getActivityUIString( "VALIDATION_MSG_WRONG_COL_TYPE" ) + joinColumn.getDataType() ) );                         
                        continue;                        
                    }                    
                }               
                else {
                    // any errors in the apply table are errors
                    hasError = true;
                    // this is an error
                    listData.add( getMsgRowData( buildColumn, true, DM4JResourceUtilities.getActivityUIString( "VALIDATION_MSG_NOJOIN_KEY" ) ) );
                }
            }
            
            if ( !listData.isEmpty() ) {
                // There was errors, display this pile of hurt
                retval = false;
                DefaultTableModel model = new DefaultTableModel( listData, columns );
                ApplySourceValidationPanel panel = new ApplySourceValidationPanel( model, hasError );
                ApplySourceValidationDialog dialog = new ApplySourceValidationDialog( BrowserFrame.getMainFrame(), 
                panel, DM4JResourceUtilities.getActivityUIString( "VALIDATION_DLG_TITLE" ), "SELECT_TABLE_DLG" );                                                                        
                dialog.setCloseDialog();
                dialog.setVisible( true );
                return retval;
            }           
            
            // Now make sure all of the value/name columns are present
            
            Iterator mappingIter = buildTable.getTxnMappings().iterator();
            Mapping mapping;
            
            // Keyed by name so that a column used by several mappings is checked and reported
            // once; a later put replaces the value but keeps the first position.
            LinkedHashMap matchMaps= new LinkedHashMap();
            
            while ( mappingIter.hasNext() ) {
                mapping = (Mapping)mappingIter.next();
                
                Column valCol = mapping.getValueColumn();
                Column nameCol = mapping.getNameColumn();
                matchMaps.put( valCol.getName(), valCol );
                // A mapping without a name column contributes only its value column.
                if ( nameCol != null ) {
                    matchMaps.put( nameCol.getName(), nameCol );
                }                   
            }
           
            Iterator entryIterator = matchMaps.entrySet().iterator();
            Map.Entry entry;
        
            while ( entryIterator.hasNext() ) {
                entry = (Map.Entry)entryIterator.next();
                Column mapCol = (Column)entry.getValue();
                Column applyCol = (Column)columnMap.get( mapCol.getName() );
                // A mapping column missing from the apply table adds an error row, which makes the
                // result false below.
                if ( applyCol == null ) {  
                    // Couldn't find the column in the Apply Table, this is an error
                    listData.add( getMsgRowData( mapCol, true, DM4JResourceUtilities.getActivityUIString( "VALIDATION_ERR_ERR_COL_MISSING" ) ) );
                }
                else {      
                    // Validate that the apply column type is the same
                    if ( !applyCol.getDataType().equals( mapCol.getDataType() ) ) {
                        hasError = true;
                        // this is an error
                        listData.add( getMsgRowData( applyCol, true, DM4JResourceUtilities.getActivityUIString( "VALIDATION_MSG_WRONG_COL_TYPE" ) + mapCol.getDataType() ) );                         
                        continue;                        
                    }                       
                }
            }
                           
            // Example: one value column missing from the apply table yields one row here, so false
            // is returned and the descriptor stays unchanged.
            if ( !listData.isEmpty() ) {
                // There was errors, display this pile of hurt
                retval = false;
                DefaultTableModel model = new DefaultTableModel( listData, columns );
                ApplySourceValidationPanel panel = new ApplySourceValidationPanel( model, hasError );
                ApplySourceValidationDialog dialog = new ApplySourceValidationDialog( BrowserFrame.getMainFrame(), 
                panel, DM4JResourceUtilities.getActivityUIString( "VALIDATION_DLG_TITLE" ), "SELECT_TABLE_DLG" );                                                                        
                dialog.setCloseDialog();
                dialog.setVisible( true );
            }           
            return retval;   
        }
        /**
         * Builds one row for the validation dialog's model in the order of its four headers; the
         * flag marks the row as an error rather than a warning.
         */
        private Vector getMsgRowData( Column col, boolean isError, String errMsg ) {
            Vector retVal = new Vector();
            retVal.add( Boolean.valueOf( isError ) );
            retVal.add( col );
            retVal.add( col.getDataType() );
            retVal.add( errMsg );

            return retVal;
        }
        
        public Object getCellEditorValue() {            
            // JTable hands this value to its model's setValueAt when editing stops.
            // ApplySourceTableModel does nothing for column 2, so the real update is the one
            // actionPerformed makes on the descriptor.
            return _currentTableDesc.isDefined();
        }  
        
        /**
         * A new dialog and panel are built each time editing starts, and the row's descriptor is
         * remembered for actionPerformed. The view row is converted through the sorter to the row
         * of the model's list.
         */
        public Component getTableCellEditorComponent(JTable table, Object obj, boolean param, int row, int column) 
        {     
            // Same requirement as elsewhere: the table's model must be a TableSorter wrapping an
            // ApplySourceTableModel.
            ApplySourceTableModel tableModel = (ApplySourceTableModel) ((TableSorter) table.getModel()).getTableModel();
            Vector allTables = tableModel.getTables();
             // row is a view row, and modelIndex maps it to the descriptor's position. Example: if
             // view row 0 shows model row 3, the fourth descriptor is the one edited.
             _currentTableDesc = ( RelatedApplyTableDescriptor ) allTables.get( ((TableSorter) table.getModel()).modelIndex( row ) );
            // The wait cursor covers building the panel and dialog, and is reset once they are
            // ready.
            ApplySourceTable.this.setCursor( new Cursor( Cursor.WAIT_CURSOR ) );          
            _panel = new ChooseApplyTablePanel();
           // A new panel and dialog are made every time editing starts, and the dialog is created
           // with a null owner.
           _dialog = new ChooseApplyTableDialog( null, _panel, DM4JResourceUtilities.getActivityUIString( "APPLY_SELECT_DATA_DLG_TITLE" ), "" );
            // Modal so that setVisible in actionPerformed blocks until the user closes the dialog.
            _dialog.setModal( true );
            WindowUtils.centerWindow( _dialog );
            _dialog.doLayout();
            // Now reset cursor
            ApplySourceTable.this.setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );  
            
            // The same button is returned for every row; its click reaches actionPerformed through
            // the EDIT command set in the constructor.
            return _button;
        }
    }
}
