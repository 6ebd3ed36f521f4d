/*
 * Runs a wizard step for association-rule analysis that lets the user tick which columns of the
 * transactional table identify a case. The item column is left out of the list. jbInit lays out a
 * description, a label and a scrollable JTable once, and init or reinit then reload the rows. Each
 * load reads the transactional-data step's table and item column and builds a CaseIDsModel of
 * NameBoolean rows. Rows checked in an earlier visit are checked again. processUserInput copies
 * the checked columns into ARMappingCaseIDState. Three SQL templates for multi-key case IDs are
 * also held here.
 */
package oracle.dmt.dm4j.activity.wizard.steps;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.activity.data.Column;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.activity.wizard.state.ARDataSourceState;
import oracle.dmt.dm4j.activity.wizard.state.ARMappingCaseIDState;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;

/**
 * User work flow panel of Association Rule Analysis Activity Wizard
 * Enables user to select the case id columns for the transactional data source
 */
public class ARMappingPanel extends DM4JStep 
{
    /**
     * Holds the item column the current model was built for and the case-ID list written by
     * processUserInput.
     */
    ARMappingCaseIDState m_state;
    /**
     * Null until a load finds an item column; replaced only when that item column changes.
     */
    CaseIDsModel m_model;
    Table m_selectedTable;
    Vector m_caseIds;
    String m_panelDescriptionResourceKey;
    MultiLineLabel mlblStepDescription = new MultiLineLabel();
    JLabel lbltableDescription = new JLabel();
    JTable tblCaseIDs = new JTable();
    private static String SINGLE_QUOTE = "'";
    /**
     * In the inner query, {1} is both selected and used to order DENSE_RANK, so each distinct
     * combination of {1} values gets one consecutive DMR$CASE_ID. For example, key rows
     * (1,'A'),(1,'B'),(1,'A') get ids 1,2,1. Rows are then grouped by that id, and the {0} values
     * are collected into a numerical nested collection named by {4}ITEM{4}.
     */
    private static String MULTIKEY_QUERY_NO_LOOKUP_NUM = "SELECT DMR$CASE_ID, CAST(COLLECT(DM_Nested_Numerical({4}ITEM{4}, {0})) AS DM_Nested_Numericals) ITEM_NESTED\nFROM \n" +
                                                         "(SELECT {0}, {1}, DENSE_RANK() OVER (ORDER BY {1}) DMR$CASE_ID FROM {2}.{3})\n" +
                                                         "GROUP BY DMR$CASE_ID";
    
    /**
     * Same shape as the numerical template, but it collects the {0} values into categorical nested
     * objects.
     */
    private static String MULTIKEY_QUERY_NO_LOOKUP_CAT = "SELECT DMR$CASE_ID, CAST(COLLECT(DM_Nested_Categorical({4}ITEM{4}, {0})) AS DM_Nested_Categoricals) ITEM_NESTED\nFROM \n" +
                                                         "(SELECT {0}, {1}, DENSE_RANK() OVER (ORDER BY {1}) DMR$CASE_ID FROM {2}.{3})\n" +
                                                         "GROUP BY DMR$CASE_ID";
    
    /**
     * DVIEW joins data table {3} to lookup table {2}, both qualified by {1}, on data.{4} =
     * lookup.{5}. The Oracle (+) marks the lookup side as optional, so data rows without a match
     * are kept with a null lookup.{0}. The {6} columns are then ranked into DMR$CASE_ID as in the
     * other templates, and lookup.{0} is collected.
     */
    private static String MULTIKEY_QUERY_LOOKUP = "WITH DVIEW AS\n" +
                                                  "(SELECT lookup.{0}, data.* " +
                                                  "from {1}.{2} lookup, {1}.{3} data " +
                                                  "where data.{4} = lookup.{5}(+) )\n"  +
                                                  "SELECT DMR$CASE_ID, CAST(COLLECT(DM_Nested_Categorical({7}ITEM{7}, {0} ) ) " + 
                                                  "AS DM_Nested_Categoricals) ITEM_NESTED\n" +
                                                  "FROM \n" +
                                                  "(SELECT {0},{6}, DENSE_RANK() OVER (ORDER BY {6}) DMR$CASE_ID " +
                                                  "FROM DVIEW )\n" +
                                                  "GROUP BY DMR$CASE_ID";
                                
    /**
     * Constructor
     */
    public ARMappingPanel(ARMappingCaseIDState state, String panelResource) throws Exception
    {
        super(state);
        try
        {
            m_state = state;
            m_panelDescriptionResourceKey = panelResource;
            // Runs after the resource key is stored because jbInit reads it for the description
            // text.
            jbInit();
        }
        catch(Exception e) 
        {
            throw e;
        }
        
    }

    /**
     * Initializes the Screen
     * 
     * @throws Exception
     */
    private void jbInit() throws Exception
    {    
        // Incremented after each placement so every component gets its own grid row; the last
        // label takes the final value without incrementing.
        int rowIndex = 0;

        mlblStepDescription.setText(DM4JResourceUtilities.getActivityUIString(
                m_panelDescriptionResourceKey));
        mlblStepDescription.setPreferredRows(2);
        mlblStepDescription.setMinimumRows(2);
        mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
        addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC, rowIndex++, 0, 2,
                1, 1);
        
        // Table description
        lbltableDescription.setText(ResourceUtilities.getUILabel("AR_MAPPING_DIALOG_CASE_IDS_TABLE_DESCRIPTION"));
        lbltableDescription.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("AR_MAPPING_DIALOG_CASE_IDS_TABLE_DESCRIPTION"));
        addFilledComponent(lbltableDescription,GriddedPanel.COL1_LABEL, rowIndex++,
            1,1,1,1); 
        
        //case ids table
        tblCaseIDs.setPreferredScrollableViewportSize(new Dimension(200,70));
        // The scroll pane supplies the header row and scrolling within the 200x70 preferred
        // viewport.
        addFilledComponent(new JScrollPane(tblCaseIDs), GriddedPanel.COL_VALUE, rowIndex++, 0,3,3,1);  
        JLabel lbl = new JLabel();
        //dummy label so everything is pushed vertically to the top of the panel
        addFilledComponent(lbl, GriddedPanel.COL1_LABEL, rowIndex, 0,3,1,1);    
    }
    
    /**
     * Initializes the panel values
     */
    public void init() throws Exception
    {
        loadDefaultValues();
    }
    
    /**
     * Reinitializes the panel values
     */
    public void reinit() throws Exception
    {
        init();
    }
    
   

    /**
     * Loads data source and available columns on screen with default values
     *
     */
    private void loadDefaultValues()
    {
        WizardState wbs = this.getparentWizardState();
        // Reads the transactional-data step's state; the cast requires that step to hold an
        // ARDataSourceState.
        ARDataSourceState ds = (ARDataSourceState)wbs.getStep(ActivityStepType.TXN_DATA_STEP);        
           
        m_selectedTable = ds.getTableColumnsDataSource().getTable();
        LinkedHashMap lmMatchedCols = m_selectedTable.getColumns();
        // Copies the columns in the map's insertion order, which becomes the row order of the
        // table.
        Vector avalVector = new Vector(lmMatchedCols.values());
        
        Column itemID = ds.getItemID();
        // With no item column chosen yet, the model, the state and the LOADED flag are all left as
        // they were.
        if(itemID == null)
        {
            return;
        }
             
        //update matchedCols if previously set itemID is changed
        Column prevItemID = m_state.getItemID();
        // Same item column as the last load: the existing model and its check marks are kept,
        // since rebuilding would clear them.
        if(prevItemID != null && (itemID.equals(prevItemID)))
        {
            return;
        }
        else
        {  
            ArrayList matchedColList = new ArrayList(avalVector.size());
            int itemIndex = 0;
            for(int i=0; i<avalVector.size(); i++)
            {
                Column colObj = (Column)avalVector.elementAt(i);
                
                //itemID remains excluded from multi-key table
                if(!itemID.getName().equals(colObj.getName()))
                {
                    // itemIndex always equals the list size, so this appends. Example: columns
                    // CUST, ITEM, DAY with item ITEM give unchecked rows CUST at 0 and DAY at 1.
                    matchedColList.add(itemIndex++, new NameBoolean(false, colObj));
                }
                
            }
            m_model = new CaseIDsModel(matchedColList);
            //update list when step is reentered
            Vector prevCaseIDs = m_state.getCaseIDList();
            // Re-checks columns from the saved list; for example, saved [DAY] checks the DAY row.
            // Saved columns with no matching row are passed over by updateIndex.
            if(prevCaseIDs != null && false == prevCaseIDs.isEmpty())
            {
                for(int i=0; i<prevCaseIDs.size(); i++)
                {
                    Column colObj = (Column)prevCaseIDs.elementAt(i);
                    m_model.updateIndex(colObj);
                }
            }
            // Installing the model makes the JTable rebuild its columns and rows from
            // CaseIDsModel.
            tblCaseIDs.setModel(m_model);
        }
           
        //update state
        m_state.setItemID(itemID);
        
        m_state.setState(StepStateType.LOADED);   
    }
 
    /** 
     * Sets the value which user selected in the dialog
     */
    protected void processUserInput()
    {
        // Replaces the saved list with a new Vector of the checked columns in row order, which is
        // empty if none are checked.
        m_state.setCaseIDList(m_model.getSelectedList());
    }
    
    /** 
     * Custom data type to hold column boolean pairs
     * for enabling multiple select feature of table
     */
    class NameBoolean 
    {
        /**
         * The column shown in a row and its check mark; setValueAt replaces the Boolean when the
         * user toggles it.
         */
        Column m_Column;
        Boolean m_bSelected;
       
        String getColumnName()
        {
            return m_Column.getName();
        }
        
        String getColumnDataType()
        {
            return m_Column.getDataType();
        }
        
        NameBoolean(boolean bSelected, Column column)
        {
            m_bSelected = new Boolean(bSelected);
            m_Column = column;
        }
    }
        
    /*
     * Model for the user selectable Table
     */
    class CaseIDsModel extends AbstractTableModel 
    {
        /**
         * Column 0 is the check box column and column 1 shows the attribute name.
         */
        private String[] columnNames = {ResourceUtilities.getUILabel("AR_MAPPING_DIALOG_UNI_CASE_ID_TABLE_SELECT"),
                ResourceUtilities.getUILabel("AR_MAPPING_DIALOG_UNI_CASE_ID_TABLE_ATTRIBUTE")};
        private ArrayList m_data;

        CaseIDsModel(ArrayList list) 
        {
            m_data = list;
        }

        public int getColumnCount() 
        {
            return columnNames.length;
        }

        public int getRowCount() 
        {
            return m_data.size();
        }

        public String getColumnName(int col) 
        {
            return columnNames[col];
        }

        public Object getValueAt(int row, int col) 
        {
            NameBoolean nb = (NameBoolean)m_data.get(row);
            // Returning a Boolean for column 0 is what lets getColumnClass make the JTable draw a
            // check box.
            if (col == 0)
                return nb.m_bSelected;
            else if (col == 1)
                return nb.getColumnName();
            else 
                return null;
        }

        /**
         * Collects checked columns in row order and returns an empty Vector when nothing is
         * checked.
         */
        public Vector getSelectedList()
        {
            Vector vColumn = new Vector();    
            
            for (int i = 0; i < m_data.size(); i++) 
            {
                NameBoolean nb = (NameBoolean)m_data.get(i);
                if(nb.m_bSelected)
                {
                    vColumn.add(nb.m_Column);
                }
            }
            
            return vColumn;
        }
        
        public Class getColumnClass(int c) 
        {
            // Takes the class from row 0, giving Boolean (check box) for column 0 and String for
            // column 1.
            return getValueAt(0, c).getClass();
        }

        public boolean isCellEditable(int row, int col) 
        {
            // Only the check box can be edited; the column names are read-only.
            if (col == 0) 
            {
                return true;
            } 
            else 
            {
                return false;
            }
        }

        public void setValueAt(Object value, int row, int col) 
        {
            if (col != 0)
            {
                return;
            }
            
            ((NameBoolean)m_data.get(row)).m_bSelected =
                                new Boolean(((Boolean)value).booleanValue());
            // Tells the JTable to repaint the toggled cell.
            fireTableCellUpdated(row, col);
        }
        
        /**
         * Unlike getSelectedList, this returns null rather than an empty Vector when no row is
         * checked.
         */
        public Vector getCaseIDs()
        {
           Vector vCaseIDs = null;
           for(int i = 0; i < m_data.size(); i++)
           {
               NameBoolean nb = (NameBoolean)m_data.get(i);
               if(nb.m_bSelected)
               {
                   if (vCaseIDs == null)
                   {
                       vCaseIDs = new Vector();
                    }
                   vCaseIDs.add(nb.m_Column);
                }
            }
         
            return vCaseIDs;
        }
        
        /**
         * Checks the first row whose column equals the argument and stops there. It never unchecks
         * a row, and an unmatched column changes nothing.
         */
        public void updateIndex(Column column)
        {
            if(m_data == null)
            {
                return;
            }
            
            for(int i=0; i<m_data.size(); i++)
            {
                NameBoolean nb = (NameBoolean)m_data.get(i);
                if(nb.m_Column.equals(column))
                {
                   nb.m_bSelected = new Boolean(true);
                   break;
                }
            }
        }
    }
}
