/*
 * Shows a wizard panel where the user picks how missing values are handled in the categorical
 * attributes whose rows are selected in the spread table. The three choices are a computed
 * replacement (MODE or NONE), a custom replacement value, or dropping the attribute. On
 * construction it lays out the radio buttons, registers a listener on the parent dialog, and sets
 * the controls from the categoric data source held by the data-usage step. When the dialog's ok
 * command arrives and validation produces no messages, the chosen strategy is written back to
 * every selected row and to the step options.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import oracle.bali.ewt.table.SpreadTable;
import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.bali.share.collection.Range;
import oracle.dmt.dm4j.activity.steps.MissingValuesStepOptions;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.datasources.MissingValuesCategoricalDataSource;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DM4JEvent;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.MissingValuesCategoricalSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.MissingValuesDataUsageState;
import oracle.dmt.dm4j.wizard.steps.StepType;

public class MissingValuesCategoricalStrategyPanel
  extends GriddedPanel
{
  MultiLineLabel m_mlblStepDescription = new MultiLineLabel();
  DM4JDialog     m_parentDialog;
  MissingValuesCategoricalSettingsState m_state = null;
  SpreadTable    m_spreadTable;
  ButtonGroup    m_choices = new ButtonGroup();
  /**
   * Localized labels are used as display text and also as the values stored in and compared
   * against the categoric data source, so both sides must come from the same resource lookup.
   */
  public static  String YES  = ResourceUtilities.getUILabel("YES");
  public static  String NO   = ResourceUtilities.getUILabel("NO");
  public static  String MODE = ResourceUtilities.getUILabel("MODE");
  public static  String NONE = ResourceUtilities.getUILabel("NONE");
  public static  String SPARSE = ResourceUtilities.getUILabel("SPARSE");
  JRadioButton  m_replaceWith = new JRadioButton();
  JComboBox   comboReplaceWith = new JComboBox();
  JRadioButton  m_replaceWithCustomValue = new JRadioButton();
  JTextField   txtReplaceWithCustomValue = new JTextField();
  JRadioButton  m_dropAttribute = new JRadioButton();


  /**
   * The fields are assigned before jbInit because jbInit registers a listener on the parent dialog
   * and loadState reads the state and the table selection.
   */
  public MissingValuesCategoricalStrategyPanel(DM4JDialog      parentDialog, 
                                 MissingValuesCategoricalSettingsState  state, SpreadTable spreadTable)
    throws Exception
  {
    try 
    {
      m_parentDialog = parentDialog;
      m_state = state;

      m_spreadTable = spreadTable;
      jbInit();
    }
    catch (Exception e)
    {
      throw e;
    }
  }
  protected void jbInit() 
    throws Exception
  {
    int row = 0;
  
    m_mlblStepDescription.setText(ResourceUtilities.getUILabel("MISSING_VALUES_CATEGORICAL_STRATEGY_DIALOG_DESCRIPTION"));
    m_mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
    m_mlblStepDescription.setPreferredRows(1);
    m_mlblStepDescription.setMinimumRows(1);
    // The description label takes the first grid row, and each choice below it takes the following
    // row through row++.
    addFilledComponent(m_mlblStepDescription, TOP_DESC, row++, 0, 5, 1, 1);
   
    m_replaceWith.setText(ResourceUtilities.getUILabel("MISSING_VALUES_CATEGORICAL_STRATEGY_REPLACE_WITH"));
    // Replace-with starts selected and stays the choice if loadState finds no state or no selected
    // rows.
    m_replaceWith.setSelected(true);
    m_choices.add(m_replaceWith);
    m_replaceWith.setMnemonic(
       ResourceUtilities.getUIMnemonic("MISSING_VALUES_CATEGORICAL_STRATEGY_REPLACE_WITH"));
    String[] modes =  {MODE, NONE};
    // The combo created by the field initializer is replaced here, before layout, by one listing
    // only MODE and NONE.
    comboReplaceWith = new JComboBox(modes);
   
    addComponent(m_replaceWith, COL1_INDENTED1_LABEL, row, 0);
    addFilledComponent(comboReplaceWith, COL_VALUE, row++, 1);
   
    m_replaceWithCustomValue.setText(ResourceUtilities.getUILabel("MISSING_VALUES_CATEGORICAL_STRATEGY_REPLACE_WITH_CUSTOM_VALUE"));
    m_replaceWithCustomValue.setSelected(false);
    m_choices.add(m_replaceWithCustomValue);
    m_replaceWithCustomValue.setMnemonic(
       ResourceUtilities.getUIMnemonic("MISSING_VALUES_CATEGORICAL_STRATEGY_REPLACE_WITH_CUSTOM_VALUE"));
    txtReplaceWithCustomValue.setText("");
    addComponent(m_replaceWithCustomValue, COL1_INDENTED1_LABEL, row, 0);
    addFilledComponent(txtReplaceWithCustomValue, COL_VALUE, row++,1);
   
    m_dropAttribute.setText(ResourceUtilities.getUILabel("MISSING_VALUES_CATEGORICAL_STRATEGY_DROP_ATTRIBUTE"));
    m_dropAttribute.setSelected(false);
    m_choices.add(m_dropAttribute);
    m_dropAttribute.setMnemonic(
        ResourceUtilities.getUIMnemonic("MISSING_VALUES_CATEGORICAL_STRATEGY_DROP_ATTRIBUTE"));
    addComponent(m_dropAttribute,COL1_INDENTED1_LABEL, row, 0);
    // An empty label at grid row 8 sits below the three choices in the layout.
    addFilledComponent(new JLabel(), TOPLABELITEMINSETS,8, 0, 5, 1, 1);
    addOKHelpCancelListeners();
    // Loading runs last, so the stored settings override the default radio selections made above.
    loadState();
  }

  /**
   * Each selected row sets the controls in turn, so the last selected row decides what is shown.
   * For example, if row 2 drops its attribute and row 5 has transformation MODE, the panel ends
   * with replace-with selected and MODE in the combo.
   */
  protected void loadState()
     throws Exception
  {
    if (m_state == null)
      return;
    MissingValuesCategoricalDataSource categoricModel =
  (MissingValuesCategoricalDataSource)((MissingValuesDataUsageState)m_state.getparentWizardState().getStep(StepType.DATA_USAGE_STEP)).getCategoricModel();
    Range[] ranges = m_spreadTable.getSelection().getRowSelection().getRanges();
    for (int currentRange = 0; currentRange < ranges.length; currentRange++)
    {
      int lowerLimit = ranges[currentRange].getLowerLimit();
      int upperLimit = ranges[currentRange].getUpperLimit();
      for (int row = lowerLimit; row <= upperLimit; row++)
      {
       categoricModel.getDistinctCount(row);
       String dropAttribute = categoricModel.getDropAttribute(row);
       String transformation = categoricModel.getTransformation(row);
       // A drop flag of YES takes precedence over whatever transformation the row holds.
       if (dropAttribute.equalsIgnoreCase(YES))
       {
         m_dropAttribute.setSelected(true);
       }
       else if ((transformation.equalsIgnoreCase(MODE))
                 ||  (transformation.equalsIgnoreCase(NONE)))
       {
               m_replaceWith.setSelected(true);
               comboReplaceWith.setSelectedItem(transformation);
       }
       else
       {
               m_replaceWithCustomValue.setSelected(true);
               txtReplaceWithCustomValue.setText(transformation);
       }
      }
    }
  }

  protected void addOKHelpCancelListeners()
  {            
    
    m_parentDialog.addActionListener( new ActionListener() 
      {
        public void actionPerformed( ActionEvent e )
        {
          m_parentDialog_actionPerformed(e);
        }
      });


  }
  protected void m_parentDialog_actionPerformed(ActionEvent e)
  {
    // Only the ok command is handled; other dialog commands leave the data source untouched.
    if ("ok" == e.getActionCommand())
    {

      Vector validationMsgs = new Vector();

      try 
      {

          // The custom text is validated only when that choice is active, so an unused text field
          // cannot block ok.
          if (m_replaceWithCustomValue.isSelected())
          m_state.validateCustomValues(validationMsgs, txtReplaceWithCustomValue.getText(),m_spreadTable);
          // Validation messages are passed to the dialog before the check below, and nothing is
          // written back while any message remains.
          DialogUtilities.displayValidations(validationMsgs, (DM4JEvent) e, m_parentDialog);

          if (validationMsgs.isEmpty())
          {
            processUserInput();
            // The wizard state is revalidated only after the rows have been updated, so it sees
            // the new settings.
            m_state.validateState();
          }
       }
       catch (Exception ex)
       {
         // Failures are printed rather than rethrown, so the listener does not propagate them to
         // the dialog.
         System.out.println(ex.getMessage());
       }
    }

  }



    /**
     * Writes the one chosen strategy into every row of every selected range, with both bounds
     * inclusive. Rows are updated even when the data source has no options object; the options
     * then receive the same value once per row, so they hold a single setting for the step.
     */
    protected void processUserInput()
    {
    
       MissingValuesCategoricalDataSource categoricModel =
    (MissingValuesCategoricalDataSource)((MissingValuesDataUsageState)m_state.getparentWizardState().getStep(StepType.DATA_USAGE_STEP)).getCategoricModel();
    
      MissingValuesStepOptions options = categoricModel.getOptions();

      Range[] ranges = m_spreadTable.getSelection().getRowSelection().getRanges();
      for(int currentRange= 0; currentRange < ranges.length; currentRange++)
      {
        int lowerLimit = ranges[currentRange].getLowerLimit();
        int upperLimit  = ranges[currentRange].getUpperLimit();
      
        for (int row = lowerLimit; row <= upperLimit; row++)
        {
          if (m_dropAttribute.isSelected())
          {
            categoricModel.setDropAttribute(row, YES);
            // Dropping clears the transformation to NONE, so loadState later recognises the row by
            // its YES flag alone.
            categoricModel.setTransformation(row, NONE);
            // option 3: drop attribute
            if (options != null)
              options.setCategoricalMissingValueOption(3);
          }
          else if (m_replaceWith.isSelected())
          {
              categoricModel.setDropAttribute(row, NO);
              // The combo holds only the MODE or NONE strings, so the stored transformation is
              // always one that loadState maps back to this choice.
              categoricModel.setTransformation(row, (String)comboReplaceWith.getSelectedItem());            
              // option 1: replace with a computed treatment
              if (options != null)
              {
                   options.setCategoricalMissingValueOption(1);
                   options.setCategoricalMissingValueTreatment(
                   (String)comboReplaceWith.getSelectedItem());
              }
          }
          else if (m_replaceWithCustomValue.isSelected())
          {
            categoricModel.setDropAttribute(row, NO);
            // The custom text is stored as typed. If it happens to equal MODE or NONE, loadState
            // will later show it as the combo choice.
            categoricModel.setTransformation(row, txtReplaceWithCustomValue.getText());            
            // option 2: replace with a custom value
            if (options != null)
            {
              options.setCategoricalMissingValueOption(2);
              options.setCategoricalMissingValueCustomValue(
                 txtReplaceWithCustomValue.getText());
            }            
          }
        }
      }
    }
    
  

}
