/*
 * A wizard step with two text fields, group-by and having, each with a "..." button that opens a
 * builder dialog. The group-by button opens AggregateGroupByDialog on the step's DataState and the
 * current text. The having button opens a modal ExpressionBuilderDialog with an AggregateContext
 * made from the selected schema and table, the state's getSelect value and both current texts. An
 * accepted dialog replaces the field text. After either dialog, even a cancelled one,
 * processUserInput copies both fields into AggregateTableSettingsState. loadDefaultValues does the
 * reverse, filling the fields from the state.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.expressionbuilder.AggregateContext;
import oracle.dmt.dm4j.expressionbuilder.ExpressionBuilderDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.commonsteps.DataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.AggregateTableSettingsState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;

public class AggregateTableSettingsPanel extends DM4JStep 
{

    /**
     * Holds the group-by and having strings between visits to this step.
     */
    AggregateTableSettingsState m_state;

    MultiLineLabel mlblStepDescription = new MultiLineLabel();
    JLabel lblGroupBy = new JLabel() ;
    JTextField txtGroupBy = new JTextField() ;
    JButton butGroupBy = new JButton() ;
    JLabel lblHaving = new JLabel() ;
    JTextField txtHaving = new JTextField() ;
    JButton butHaving = new JButton() ;

    JLabel lblFiller = new JLabel();

    public AggregateTableSettingsPanel( AggregateTableSettingsState state ) throws Exception 
    {
        super( state ) ;
        try 
        {
            m_state = state ;
            jbInit();
        }
        catch(Exception e) 
        {
          throw e;
        }
    }

    /**
     * The context carries both current texts, so the builder sees the group-by the user has typed
     * even if it was never stored.
     */
    private void butHaving_actionPerformed(ActionEvent e) 
    {
        try 
        {
            DataState ds = (DataState)m_state.getDataState() ;
            String schemaName = ds.getSelectedSchemaName() ;
            String tableName  = ds.getSelectedTableName() ;
            String aggtableName = m_state.getSelect();
            String groupby = this.txtGroupBy.getText();
            String having = this.txtHaving.getText();
            AggregateContext context = new AggregateContext(schemaName, 
                    tableName, aggtableName, groupby, having, false);
            ExpressionBuilderDialog d = new ExpressionBuilderDialog(context);  
            // Because the dialog is modal, setVisible blocks until it closes, so isOk is read only
            // after the user has finished.
            d.setModal( true ) ;
            d.setVisible(true) ;
            if(d.isOk())
            {
                String expression = d.getExpression();
                txtHaving.setText(expression);
            }
            // Runs whether or not the dialog was accepted, so text typed by hand in either field
            // reaches the state here as well.
            processUserInput();
        }
        catch(Exception ex)
        {
            getparentWizardState().doAbortCancel(ex);
        }

    }

    private void butGroupBy_actionPerformed(ActionEvent event) 
    {
        try 
        {        
            DataState ds = (DataState)m_state.getDataState() ;
            String schemaName = ds.getSelectedSchemaName() ;
            String tableName  = ds.getSelectedTableName() ;
            String groupby    = this.txtGroupBy.getText();
            // The current group-by text is passed in for the dialog to start from; only an OK
            // result replaces it.
            AggregateGroupByDialog d = new AggregateGroupByDialog( getparentWizardState().getDialog(), ds,groupby );
            if(d.isOk())
            {
                String expression = d.getExpression();
                txtGroupBy.setText(expression);
            }
            // Both fields are saved even on cancel, same as the having handler.
            processUserInput();
        }
        catch(Exception ex)
        {
            getparentWizardState().doAbortCancel(ex);
        }
    }
    

    /**
     * Resource texts are looked up here, once, at build time.
     */
    private void jbInit() throws Exception 
    {
        String descStep = ResourceUtilities.getUILabel( "AGGREGATE_TABLE_SETTINGS_STEP_DESCRIPTION" ) ;
        String labGroupBy = ResourceUtilities.getUILabel( "AGGREGATE_TABLE_SETTINGS_GROUP_BY" ) ;
        int mnemGroupBy = ResourceUtilities.getUIMnemonic( "AGGREGATE_TABLE_SETTINGS_GROUP_BY" ) ;
        String labHaving = ResourceUtilities.getUILabel( "AGGREGATE_TABLE_SETTINGS_HAVING" ) ;
        int mnemHaving = ResourceUtilities.getUIMnemonic( "AGGREGATE_TABLE_SETTINGS_HAVING" ) ;

        int row = 0 ;
        // Step description
        this.mlblStepDescription.setText( descStep ) ;
        // One preferred and minimum row with a word wrapper lets the description wrap instead of
        // widening the panel.
        this.mlblStepDescription.setPreferredRows( 1 ) ;
        this.mlblStepDescription.setMinimumRows(1) ;
        this.mlblStepDescription.setTextWrapper( WordWrapper.getTextWrapper() ) ;
        addFilledComponent( this.mlblStepDescription, 
                               GriddedPanel.TOP_DESC, row++, 0, 2, 1, 1 ) ;

        // Groupby
        this.lblGroupBy.setText(labGroupBy);
        // The label mnemonic moves focus to the field it is set for.
        this.lblGroupBy.setDisplayedMnemonic( mnemGroupBy ) ;
        this.lblGroupBy.setLabelFor( this.txtGroupBy ) ;
        addComponent( this.lblGroupBy, 
                         GriddedPanel.COL1_INDENTED1_LABEL, row, 0) ;
        addFilledComponent( this.txtGroupBy, 
                               GriddedPanel.COL_VALUE, row, 1) ;
        // Both "..." buttons use the '.' mnemonic.
        this.butGroupBy.setText("...") ;
        this.butGroupBy.setMnemonic('.') ;
        this.butGroupBy.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) { 
                butGroupBy_actionPerformed( e ) ;
            }
        } ) ;
        addFilledComponent( this.butGroupBy, 
                               GriddedPanel.COL_VALUE, row++, 2) ;
                
        // Having clause
        this.lblHaving.setText(labHaving);
        this.lblHaving.setDisplayedMnemonic( mnemHaving ) ;
        this.lblHaving.setLabelFor( this.txtHaving ) ;
        addComponent( this.lblHaving, 
                         GriddedPanel.COL1_INDENTED1_LABEL, row, 0) ;
        addFilledComponent( this.txtHaving, 
                               GriddedPanel.COL_VALUE, row, 1) ;
        this.butHaving.setText("...") ;
        this.butHaving.setMnemonic('.') ;
        this.butHaving.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) { 
                butHaving_actionPerformed( e ) ;
            }
        } ) ;
        addFilledComponent( this.butHaving, 
                               GriddedPanel.COL_VALUE, row++, 2) ;
        
        // Filler
        addFilledComponent( this.lblFiller, 
                               GriddedPanel.COL1_LABEL, row++, 0, 4, 2, 1 ) ;
    }
    
    /**
     * Intentionally does nothing for this step.
     */
    public void focusOnErrorField(Vector messages)
    {
    }

    public void init() 
    {
        loadDefaultValues() ;
    }

    public void reinit() 
    {
       init() ;
    }

    protected void loadDefaultValues()
    {
        // With no state the fields keep whatever text they had.
        if( this.m_state != null ) 
        {
            String groupby = this.m_state.getGroupBy();
            String having = this.m_state.getHaving();
            this.txtGroupBy.setText(groupby);
            this.txtHaving.setText(having);
        }
    }

    public void clear() 
    {
      // Clearing reloads the stored values rather than blanking the fields.
      loadDefaultValues() ;
    }

    protected void processUserInput() 
    {
        try 
        {
            // Each save writes both strings, overwriting whatever the state held.
            if( m_state != null ) 
            {
                // Move variables from UI to bean
                String groupby    = this.txtGroupBy.getText() ;
                String having = this.txtHaving.getText();
                this.m_state.setGroupBy( groupby );
                this.m_state.setHaving( having );
            }
        }
        catch( Exception e ) 
        {
          getparentWizardState().doAbortCancel( e ) ;
        }
    }
}
