/*
 * Lets the user pick one value from a supplied list of unbinned values and name a new categorical
 * bin, then appends that bin to a shared table model. The constructor stores the dialog, wizard
 * state, table model and list, fetches the categoric model from the data usage step, and calls
 * jbInit. jbInit fills the combo, lays out two labelled rows, and registers a listener on the
 * parent dialog. On the "ok" command the listener validates the typed name and calls
 * processUserInput only when no validation was recorded; processUserInput builds a
 * CategoricBinBoundary holding the chosen value.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.datasources.CategoricDiscretizeDataSource;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DM4JEvent;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.transformsteps.CategoricBinBoundary;
import oracle.dmt.dm4j.wizard.state.transformsteps.CategoricBinBoundaryTableModel;
import oracle.dmt.dm4j.wizard.state.transformsteps.DiscretizationDataUsageState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.transformsteps.DiscretizeSettingsStateError;

/** 
 * This class implements the add new categorical bin functionality
 */
public class AddNewCategoricalBinPanel extends GriddedPanel
{
    ////////////////////////////////////////////////////////////////////
    // Wizard State
    ////////////////////////////////////////////////////////////////////
    protected DM4JDialog m_parentDialog;
    protected WizardState m_state = null;
    /**
     * Filled from the DATA_USAGE_STEP state in the constructor.
     */
    protected CategoricDiscretizeDataSource m_model;

    // Categorical bin handling
    protected CategoricBinBoundaryTableModel m_tableModel;
    protected int m_selectedRow;  
    /**
     * Values offered in the combo box; loadCombo builds the combo model from this vector.
     */
    protected Vector m_UnbinnedList = null;

    ////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////
    public AddNewCategoricalBinPanel(DM4JDialog parent, 
                                     WizardState state,
                                     CategoricBinBoundaryTableModel tableModel,
                                     int selectedRow,
                                     Vector unbinnedList) throws Exception
    {
       try
       {
          m_parentDialog = parent;
          m_state= state;
          m_tableModel = tableModel;
          // The cast requires the DATA_USAGE_STEP state to be a DiscretizationDataUsageState; any
          // other type throws ClassCastException, which the catch below rethrows.
          m_model=((DiscretizationDataUsageState)m_state.getStep(StepType.DATA_USAGE_STEP)).getCategoricModel();
          m_selectedRow = selectedRow;
          m_UnbinnedList = unbinnedList;
          jbInit();
       }
       catch (Exception e)
       {
         // The stack trace is printed only in debug mode, but the exception is always rethrown, so
         // the caller learns that the panel could not be built.
         if(CategoricDiscretizeDataSource.isDebug()) e.printStackTrace();;
         throw e;
       }
    }
    
    ////////////////////////////////////////////////////////////////////
    // GUI components
    ////////////////////////////////////////////////////////////////////
    protected MultiLineLabel mlblStepDescription = new MultiLineLabel();

    // Distinct value and bin name controls
    protected JLabel  lblDistinctValues = new JLabel();
    protected JComboBox  comboDistincts = new JComboBox();
    protected DefaultComboBoxModel m_Distincts = new DefaultComboBoxModel();  

    protected JLabel lblBinValues = new JLabel();
    protected JTextField txtBinCategory = new JTextField();
    
    ////////////////////////////////////////////////////////////////////
    // GUI layout
    ////////////////////////////////////////////////////////////////////
    protected void loadCombo()
    {

      // Replaces the empty model created by the field initializer; a DefaultComboBoxModel built
      // from a non-empty vector starts with its first element selected.
      m_Distincts = new DefaultComboBoxModel(m_UnbinnedList);
  
      // Update the model
      comboDistincts.setModel(m_Distincts);

    }

    protected void jbInit()throws Exception
    {
        // The combo gets its model here, before it is placed in the grid below.
        loadCombo();
        int row = 0;
        // Step description
        mlblStepDescription.setText(ResourceUtilities.getUILabel("ADDING_NEW_CATEGORICAL_BIN_DIALOG_DESCRIPTION"));
        mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
        mlblStepDescription.setPreferredRows(1);
        mlblStepDescription.setMinimumRows(1);
        addFilledComponent(mlblStepDescription, TOP_DESC, row++, 0, 4, 1, 1);

        //Distinct Values
        lblDistinctValues.setText(ResourceUtilities.getUILabel("BINNING_ADD_CATEGORICAL_DISTINCT_VALUES"));
        // Each row holds the label in column 0, the control in columns 1 and 2, and an empty
        // JLabel filler in column 3; row is incremented only on the filler call, so all three land
        // on the same row.
        addComponent(lblDistinctValues, COL1_INDENTED1_LABEL, row, 0, 1, 1,
                         GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH);

        addComponent(comboDistincts, COL1_CONTROL, row, 1, 2, 1,
                     GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH);

        addComponent(new JLabel(), COL1_CONTROL, row++, 3, 1, 1,
                     GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH);


        lblBinValues.setText(ResourceUtilities.getUILabel("CUSTOM_BINNING_BIN_NUMBER"));
        lblBinValues.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("CUSTOM_BINNING_BIN_NUMBER"));
        addComponent(lblBinValues, COL1_INDENTED1_LABEL, row, 0, 1, 1,
                         GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH);

        addComponent(txtBinCategory, COL1_CONTROL, row, 1, 2, 1,
                     GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH);

        addComponent(new JLabel(), COL1_CONTROL, row++, 3, 1, 1,
                     GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH);

         // Add the OK, Cancel and Help buttons
         addOKHelpCancelListeners();
    }
    
      /**
      * Adds an OK, Cancel and Help listener for the ok, cancel and help event.
      */
    protected void addOKHelpCancelListeners()
    {
    
         m_parentDialog.addActionListener(new ActionListener() 
              {
                 public void actionPerformed(ActionEvent e)  
                 {
                     m_parentDialog_actionPerformed(e);
                 }
              });
    }
    
    protected void m_parentDialog_actionPerformed(ActionEvent e)  
    {
        // Only the "ok" command is handled; cancel, help and any other command fall through with
        // no action.
        if ("ok" == e.getActionCommand())
        {
            // Validate the data input from the user. Validation
            // failure message(s) are displayed in a dialog.
            Vector          vtValidations = new Vector();
            try{
                   // validate entry 
                    String mName=txtBinCategory.getText();
                    // A null or empty name records DISCRETIZE_EMPTY_BIN_BOUNDARIES; a non-empty
                    // name goes on to the duplicate check.
                    if ((mName != null) && 
                        (mName.length() != 0))
                    {
                       // A position of -1 means no existing bin has this name; any other position
                       // means the name is taken and records
                       // DISCRETIZATION_CATEGORICAL_EXISTING_CATEGORY.
                       if( (short)-1 != m_tableModel.getBinCategoryPosition( mName) )
                       {
                          StateValidation sv = new StateValidation(
                                DiscretizeSettingsStateError.
                                  DISCRETIZATION_CATEGORICAL_EXISTING_CATEGORY);
                          vtValidations.add(sv);
                       }
                    } 
                    else
                    {
                       StateValidation sv = new StateValidation(
                                DiscretizeSettingsStateError.
                                  DISCRETIZE_EMPTY_BIN_BOUNDARIES);
                       vtValidations.add(sv);

                    }
                    String distinctName=(String)comboDistincts.getSelectedItem();
                    

                // Shows any recorded validation messages; the cast requires the event to be a
                // DM4JEvent, or a ClassCastException reaches the catch below.
                DialogUtilities.displayValidations(
                    vtValidations,
                    (DM4JEvent) e,
                    m_parentDialog);
                    
                // if didn't fail the validation test
                //proceed to add a new entry to the table
                if (vtValidations.isEmpty())
                {
                    // Reached only when neither the empty-name check nor the duplicate-name check
                    // added an entry.
                    processUserInput();
                   
                }
         }
            catch (Exception ex)
            {       
                // Exceptions are swallowed here and printed only in debug mode, so the table is
                // left unchanged.
                if(CategoricDiscretizeDataSource.isDebug()) ex.printStackTrace();;
                return;
            }
        }
     }
 
    /**
     * Builds a bin named from the text field whose value list holds exactly one element, the value
     * selected in the combo.
     */
    protected void processUserInput()
    {
      Vector values = new Vector();
      String categoryName = txtBinCategory.getText();

      values.add((String)comboDistincts.getSelectedItem()); 
      m_tableModel.addEntry(new CategoricBinBoundary(categoryName,values));
     
    }

}
