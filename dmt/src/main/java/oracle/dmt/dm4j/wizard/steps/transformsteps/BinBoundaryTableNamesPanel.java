/*
 * A dialog panel where the user names the numeric and the categoric bin-boundary tables for the
 * discretize wizard. initModel creates the two fields and fetches the numeric and categoric data
 * sources from the wizard's DATA_USAGE_STEP state. jbInit, which uses those fields, lays out the
 * panel and calls loadState, so initModel has to run before it. loadState shows each model's
 * stored name, or a fresh unique name when none is stored. When the parent dialog fires "ok", both
 * names go through the inherited validateTableName, and the models are updated only if
 * displayValidations returns true.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTextField;

import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.datasources.CategoricDiscretizeDataSource;
import oracle.dmt.dm4j.datasources.DiscretizeDataSource;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DM4JEvent;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.DiscretizationDataUsageState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FinishState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

public class BinBoundaryTableNamesPanel extends TransformsTableNamesPanel 
{
    /**
     * Last names loaded or accepted; loadState and the OK handler set them.
     */
    private String m_numBBTable;
    private String m_catBBTable;

    /**
     * Models from the data-usage step; they receive the accepted table names.
     */
    private DiscretizeDataSource m_NumModel;
    private CategoricDiscretizeDataSource m_CatModel;
    private JTextField txtNumericBins;
    private JLabel lblNumericBins;
    private JTextField txtCatgoricBins;
    private JLabel lblCatgoricBins;

    public BinBoundaryTableNamesPanel(DM4JDialog parentDialog, FinishState state ) throws Exception 
    {
        super( parentDialog, state ) ;
    }

    /**
     * The cast assumes the DATA_USAGE_STEP state is a DiscretizationDataUsageState.
     */
    public void initModel()
    {
        // UpperCaseTextField keeps the typed table names in upper case; width is 30 columns.
        txtNumericBins = new oracle.dmt.dm4j.browser.UpperCaseTextField(30);
        lblNumericBins = new JLabel();
        txtCatgoricBins = new oracle.dmt.dm4j.browser.UpperCaseTextField(30);
        lblCatgoricBins = new JLabel();
        DiscretizationDataUsageState s = (DiscretizationDataUsageState)m_state.getparentWizardState().getStep(StepType.DATA_USAGE_STEP);
        m_NumModel = s.getNumericModel();
        m_CatModel = s.getCategoricModel();
    }

    /**
     * Builds the ui 
     * @throws Exception 
     */
    protected void jbInit() throws Exception 
    {
        // Uses GridBagConstraints directly rather than the helper methods of the other steps.
        setLayout(gridBagLayout);

        int row = 0;
        int col = 0;
        int topInset = 5;
        int leftInset = 10;
        int bottomInset = 0;
        int rightInset = 10;
        int padx=0;
        int pady=0;
        int extraspace = 10;
        // Preferred width in columns for the wrapped description.
        int desccolspan = 60;

        //Step Description
        mlblStepDescription.setText(ResourceUtilities.getUILabel("OBJECT_NAME_SETTINGS_DESCRIPTION"));
        mlblStepDescription.setPreferredRows(2);
        mlblStepDescription.setMinimumRows(2);
        mlblStepDescription.setPreferredColumns(desccolspan);
        mlblStepDescription.setTextWrapper( WordWrapper.getTextWrapper()) ;
        // The description spans two grid columns and takes horizontal extra space.
        add( mlblStepDescription, new GridBagConstraints( col, row, 2, 1, 1.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.BOTH
                , new Insets( topInset, leftInset, bottomInset, rightInset ), padx, pady ) ) ;
        
        row++;

        //Numeric bin boundary table name
        col = 0;
        // Rows for the two name lines; each line is a label in column 0 and a field spanning
        // columns 1 and 2.
        int leftlabelrow = row;
        lblNumericBins.setText(ResourceUtilities.getUILabel("TRANSFORM_TABLES_NUMERIC_BIN_BOUND"));
        lblNumericBins.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("TRANSFORM_TABLES_NUMERIC_BIN_BOUND"));
        lblNumericBins.setLabelFor(txtNumericBins) ;
        // The top inset is 5 + 10 = 15, so each name line sits further below the one above than
        // the description does.
        add(lblNumericBins, new GridBagConstraints( col, leftlabelrow, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
                , new Insets(topInset + extraspace, leftInset, bottomInset, rightInset ), padx, pady ) ) ;

        col++;
        add(txtNumericBins, new GridBagConstraints( col, leftlabelrow, 2, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
                , new Insets(topInset + extraspace, leftInset, bottomInset, rightInset ), padx, pady ) ) ;

        //Categoric bin boundary table name
        leftlabelrow++;
        col=0;
        lblCatgoricBins.setText(ResourceUtilities.getUILabel("TRANSFORM_TABLES_CATEGORIC_BIN_BOUND"));
        lblCatgoricBins.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("TRANSFORM_TABLES_CATEGORIC_BIN_BOUND"));
        lblCatgoricBins.setLabelFor(txtCatgoricBins) ;
        add(lblCatgoricBins, new GridBagConstraints( col, leftlabelrow, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
                , new Insets(topInset + extraspace, leftInset, bottomInset, rightInset ), padx, pady ) ) ;

        col++;
        add(txtCatgoricBins, new GridBagConstraints( col, leftlabelrow, 2, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
                , new Insets(topInset + extraspace, leftInset, bottomInset, rightInset ), padx, pady ) ) ;

        //Add the filler
        col = 0;
        leftlabelrow++;
        // The filler has weight 1.0 both ways, so it takes the extra space and the rows above stay
        // packed at the top.
        add(lblFiller, new GridBagConstraints( col, leftlabelrow, 2, 1, 1.0, 1.0
                , GridBagConstraints.WEST, GridBagConstraints.BOTH
                , new Insets( topInset, leftInset, bottomInset, rightInset ), padx, pady ) ) ;

        // Listeners are added before loadState, which can throw.
        addOKHelpCancelListeners();
        // Fills the fields after they are laid out.
        loadState();

    }

    /**
     * A null name from a model means none has been chosen yet, so one is generated.
     */
    protected void loadState() throws Exception
    {
        Connection conn = m_state.getparentWizardState().getConnection();
       
        m_numBBTable = m_NumModel.getNumericBinBoundatyTableName();
        if (m_numBBTable == null)
        {
        // ValidationUtil builds the unique name from the "DM4J$N" prefix and the wizard's
        // connection; the categoric table uses "DM4J$C".
        m_numBBTable = ValidationUtil.createUniqueTableName("DM4J$N", conn, "");
        }
        txtNumericBins.setText(m_numBBTable);
        m_catBBTable =  m_CatModel.getCategoricBinBoundatyTableName();
        if (m_catBBTable == null)
        {
        m_catBBTable = ValidationUtil.createUniqueTableName("DM4J$C", conn, "");
        }
        txtCatgoricBins.setText(m_catBBTable);
     
   
    }

    /**
     * Only the "ok" command is handled; other actions from the parent dialog are ignored here.
     */
    protected void m_parentDialog_actionPerformed(ActionEvent e)
    {
        if("ok" == e.getActionCommand())
        {
            // Collects validation messages for both fields before anything is shown.
            Vector validateMessages = new Vector();
            try {
                this.processUserInput(validateMessages);
                // The models are updated only when displayValidations returns true; otherwise they
                // keep their previous names.
                if (true == DialogUtilities.displayValidations(validateMessages, (DM4JEvent)e,m_parentDialog))
                {
                    // The text is read again, so the models get the exact field contents that were
                    // validated.
                    m_numBBTable = txtNumericBins.getText();
                    m_catBBTable = txtCatgoricBins.getText();
                    m_NumModel.setNumericBinBoundatyTableName(m_numBBTable);
                    m_CatModel.setCategoricBinBoundatyTableName(m_catBBTable);
                }
                
        
            }catch (Exception ex) {
                // An exception during validation or saving aborts the whole wizard.
                this.m_state.getparentWizardState().doAbortCancel(ex);
            }
      
        }
        
    }

    /**
     * Adds messages to the vector and changes no state; both fields are checked, so all problems
     * are reported together.
     */
    protected void processUserInput(Vector validateMessages) throws Exception
    {
        
        this.validateTableName(this.txtNumericBins.getText(), validateMessages);
        this.validateTableName(this.txtCatgoricBins.getText(), validateMessages);
            
    }
    
    }
