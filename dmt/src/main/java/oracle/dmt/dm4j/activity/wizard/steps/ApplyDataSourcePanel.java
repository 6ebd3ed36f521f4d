package oracle.dmt.dm4j.activity.wizard.steps;

import java.awt.Insets;
import java.util.LinkedHashSet;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.activity.wizard.state.ApplyDataSourceState;
import oracle.dmt.dm4j.activity.wizard.state.ChooseBuildActivityState;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;
import oracle.dmt.dm4j.wizard.steps.commonsteps.TableSorter;

/**
 * Wizard step that lists the tables of the chosen build activity for the apply data source.
 */
public class ApplyDataSourcePanel extends DM4JStep 
{
    private ApplyDataSourceState m_state;
    private String m_panelDescriptionResourceKey;
    private JLabel lblStepDescription = new JLabel();
    private ApplySourceTable _table;
    private ApplySourceTableModel _model;
    private JScrollPane _tableScroller = new JScrollPane();
    
    public ApplyDataSourcePanel(ApplyDataSourceState state, String panelResource) throws Exception
    {
        super(state);
        try
        {
            m_state = state;
            m_panelDescriptionResourceKey = panelResource;
            jbInit();
        }
        catch(Exception e) 
        {
            throw e;
        }
    }    
    
    private void jbInit() throws Exception
    {
        int i = 0;
        
        //------create table model, view, and sorter---------//
        _model = new ApplySourceTableModel();
        // The sorter wraps the model, and hooking it to the header makes column clicks sort the
        // rows.
        TableSorter sorter = new TableSorter(_model);
        _table = new ApplySourceTable(sorter, this);
        sorter.setTableHeader(_table.getTableHeader());
        //-----set table model on state----------------------//
        m_state.setDataSource(_model);
        //----------------------------------------------------------------//
        
        //-------set step description label----------//
        String bodyContent = DM4JResourceUtilities.getActivityUIString(m_panelDescriptionResourceKey);
        String desc = DM4JResourceUtilities.wrapInHTML(bodyContent);
        lblStepDescription.setText(desc);
        addFilledComponent(lblStepDescription, GriddedPanel.TOP_DESC, i++, 0, 2, 1, 1);
        //------------table--------------------------//
        _tableScroller.getViewport().add(_table);
        addFilledComponent(_tableScroller, new Insets(1,1,1,1), i++, 1, 2, 20, 1);        
    }
    
    public void init() throws Exception
    {
        loadDefaultValues();
    }
    
    public void reinit() throws Exception
    {
        init();
    }
    
    //build a new model, add the tables of the build activity to it
    //then set the model in state (again) with the new descriptors
    private void loadDefaultValues()
    {
        // Each load throws away the previous model, so nothing entered on an earlier visit is
        // carried over.
        WizardState wbs = this.getparentWizardState();
         
        //---------create a new Model----------------// 
        _model = new ApplySourceTableModel();
        TableSorter sorter = new TableSorter(_model);
        //---------set new model on table------------------------//
        _table.setModel(sorter);
        sorter.setTableHeader(_table.getTableHeader());
        //---------set the model in the state---------------------//
        m_state.setDataSource(_model);
        
        //get state from choose build activity step
        ChooseBuildActivityState buildState = (ChooseBuildActivityState)wbs.getStep(ActivityStepType.ACTIVITY_STEP);
        //get the build activity from it
        AbstractActivity activity = buildState.getBuildActivity();
        //now get tables from build activity
        LinkedHashSet tables = activity.getTables();
        //-----------create table descriptors----------//
        Vector<RelatedApplyTableDescriptor> descriptors = new Vector<RelatedApplyTableDescriptor>();
        //for each table, create a table model descriptor
        for(Object tableObj : tables)
        {
            Table table = (Table)tableObj;
            //create a copy of the Table, which does not get added to settings
            Table displayTable = new Table(table, false);
            // Each descriptor keeps the original table next to its display copy.
            descriptors.add(new RelatedApplyTableDescriptor(table, displayTable));  
        }//end for each table
        //-------------add them to the model------------------//
        _model.addTables(descriptors);
        //----------------------------------------------------------------//
        //set the model in the state so state knows about descriptors
        m_state.setDataSource(_model);
    }
    
    public ApplyDataSourceState getPageState()
    {
        return m_state;
    }
           
}
