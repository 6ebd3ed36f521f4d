/*
 * Builds a dialog panel where the user picks one missing-value treatment for the numeric rows
 * selected in a spread table, and writes that choice back to the numeric data source of the data
 * usage step. The constructor stores the dialog, settings state and table. jbInit then lays out
 * three radio choices in one button group, registers an OK listener on the dialog and calls
 * loadState to preselect a choice from the rows' current values. On OK the listener validates a
 * custom value if one is chosen and shows any messages. Only when there are no messages does it
 * call processUserInput and then validateState on the settings state.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import oracle.bali.ewt.table.SpreadTable;
import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.NumberTextField;
import oracle.bali.ewt.text.WordWrapper;
import oracle.bali.share.collection.Range;
import oracle.dmt.dm4j.activity.steps.MissingValuesStepOptions;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.datasources.MissingValuesDataSource;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DM4JEvent;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.MissingValuesDataUsageState;
import oracle.dmt.dm4j.wizard.state.transformsteps.MissingValuesNumericalSettingsState;
import oracle.dmt.dm4j.wizard.steps.StepType;

public class MissingValuesNumericalStrategyPanel extends GriddedPanel
{
  MultiLineLabel m_mlblStepDescription = new MultiLineLabel();

  DM4JDialog m_parentDialog;

  /**
   * Settings state for this step. loadState skips all preloading while it is null, but the OK
   * handler and processUserInput dereference it.
   */
  MissingValuesNumericalSettingsState m_state = null;

  /**
   * Table whose selected row ranges name the data source rows that are read on load and written on
   * OK.
   */
  SpreadTable m_spreadTable;
  /**
   * Holds all three radio buttons so only one is selected at a time, which the if/else chain in
   * processUserInput relies on.
   */
  ButtonGroup m_choices = new ButtonGroup();

  //  constant objects
  public static String YES = ResourceUtilities.getUILabel("YES");
  /**
   * These localized labels serve both as combo items and as values stored in the data source, so
   * loadState compares against the same translated text that processUserInput writes.
   */
  public static String NO = ResourceUtilities.getUILabel("NO");
  public static String MEAN = ResourceUtilities.getUILabel("MEAN");
  public static String MIN = ResourceUtilities.getUILabel("MIN");
  public static String MAX = ResourceUtilities.getUILabel("MAX");
  public static String NONE = ResourceUtilities.getUILabel("NONE");
  public static String ZERO = ResourceUtilities.getUILabel("ZERO");

  JRadioButton m_replaceWith = new JRadioButton();
  /**
   * jbInit replaces this with a combo holding MEAN, MIN, MAX and NONE before it is added, so this
   * first instance never appears on the panel.
   */
  JComboBox comboReplaceWith = new JComboBox();

  JRadioButton m_replaceWithCustomValue = new JRadioButton();


  /**
   * Accepts a double in the default locale and starts at 0, so an untouched field yields zero as
   * the custom value.
   */
  NumberTextField txtReplaceWithCustomValue = new NumberTextField();


  JRadioButton m_dropAttribute = new JRadioButton();


  public MissingValuesNumericalStrategyPanel(DM4JDialog parentDialog,
                                             MissingValuesNumericalSettingsState wizardState,
                                             SpreadTable selectedTable)
    throws Exception
  {
    super();
    try
    {
      // Fields are assigned before jbInit because jbInit registers a listener on the dialog and
      // loadState reads the state and the table selection.
      m_parentDialog = parentDialog;
      m_state = wizardState;
      m_spreadTable = selectedTable;
      jbInit();
    }
    catch (Exception ex)
    {
      throw ex;
    }
  }

  protected void jbInit() throws Exception
  {
    int iRow = 0;
    m_mlblStepDescription.setText(
      ResourceUtilities.getUILabel("MISSING_VALUES_NUMERICAL_STRATEGY_DIALOG_DESCRIPTION"));
    m_mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
    m_mlblStepDescription.setPreferredRows(1);
    m_mlblStepDescription.setMinimumRows(1);
    addFilledComponent(m_mlblStepDescription, TOP_DESC, iRow++, 0, 5, 1, 1);


    m_replaceWith.setText(ResourceUtilities.getUILabel("MISSING_VALUES_NUMERICAL_STRATEGY_REPLACE_WITH"));
    // Replace-with is the default and stays selected when loadState changes nothing; the combo
    // then starts on MEAN, its first item.
    m_replaceWith.setSelected(true);
    m_choices.add(m_replaceWith);
    m_replaceWith.setMnemonic(
      ResourceUtilities.getUIMnemonic("MISSING_VALUES_NUMERICAL_STRATEGY_REPLACE_WITH"));

    String[] listReplacementValues =
    { MEAN, MIN, MAX, NONE };
    comboReplaceWith = new JComboBox(listReplacementValues);
    addComponent(m_replaceWith, COL1_INDENTED1_LABEL, iRow, 0);
    addFilledComponent(comboReplaceWith, COL_VALUE, iRow++, 1);


    m_replaceWithCustomValue.setText(ResourceUtilities.getUILabel("MISSING_VALUES_NUMERICAL_STRATEGY_REPLACE_WITH_CUSTOM_VALUE"));
    m_replaceWithCustomValue.setSelected(false);
    m_choices.add(m_replaceWithCustomValue);
    m_replaceWithCustomValue.setMnemonic(
      ResourceUtilities.getUIMnemonic("MISSING_VALUES_NUMERICAL_STRATEGY_REPLACE_WITH_CUSTOM_VALUE"));

    txtReplaceWithCustomValue.setLocale(Locale.getDefault());
    txtReplaceWithCustomValue.setDataType(Double.TYPE);
    txtReplaceWithCustomValue.setNumber(new Double(0));

    addComponent(m_replaceWithCustomValue, COL1_INDENTED1_LABEL, iRow, 0);
    addFilledComponent(txtReplaceWithCustomValue, COL_VALUE, iRow++, 1);

    m_dropAttribute.setText(ResourceUtilities.getUILabel("MISSING_VALUES_NUMERICAL_STRATEGY_DROP_ATTRIBUTE"));
    m_dropAttribute.setSelected(false);
    m_choices.add(m_dropAttribute);
    m_dropAttribute.setMnemonic(
      ResourceUtilities.getUIMnemonic("MISSING_VALUES_NUMERICAL_STRATEGY_DROP_ATTRIBUTE"));

    addComponent(m_dropAttribute, COL1_INDENTED1_LABEL, iRow, 0);


    JLabel fill = new JLabel();
    // Empty filler placed at grid row 8, below the option rows at rows 1 to 3; the drop row does
    // not advance iRow.
    addFilledComponent(fill, TOPLABELITEMINSETS, 8, 0, 5, 1, 1);

    addOKHelpCancelListeners();
    // Runs last so the selections it makes override the defaults set above.
    loadState();
  }

  /**
   * Walks every selected row in range order, and each row overwrites the shown selection, so the
   * last selected row decides what appears. For example, with rows 2 to 4 selected and row 4
   * marked YES for drop, drop is shown even if rows 2 and 3 use MEAN.
   */
  protected void loadState() throws Exception
  {
    if (m_state != null)
    {
      MissingValuesDataUsageState st =
        (MissingValuesDataUsageState)m_state.getparentWizardState().getStep(
                                         StepType.DATA_USAGE_STEP);
      MissingValuesDataSource dataSource = (MissingValuesDataSource)st.getNumericModel();
      Range[] range = m_spreadTable.getSelection().getRowSelection().getRanges();
      Object transformation;
      String dropAttribute;
      for (int i = 0; i < range.length; i++)
      {
        // for each range
        int top = range[i].getLowerLimit();
        int bottom = range[i].getUpperLimit();
        for (int j = top; j <= bottom; j++)
        {
          // for each row in the range
          dataSource.getDistinctCount(j);
          dropAttribute = dataSource.getDropAttribute(j);
          transformation = dataSource.getTransformation(j);
          // Drop takes priority over any stored transformation. Otherwise a String selects the
          // combo item and a Double fills the custom field; any other type leaves the earlier
          // selection.
          if (dropAttribute.equalsIgnoreCase(YES))
          {
            m_dropAttribute.setSelected(true);
          }
          else
          {
            if (transformation instanceof String)
            {
              m_replaceWith.setSelected(true);
              // A string that is not among the combo items leaves the selection unchanged, since
              // the combo is not editable.
              comboReplaceWith.setSelectedItem((String)transformation);
            }
            else if (transformation instanceof Double)
            {
              m_replaceWithCustomValue.setSelected(true);
              txtReplaceWithCustomValue.setNumber((Double)transformation);
            }
          }


        }
      }
    }

  }

  /**
   * Hooks this panel into the parent dialog's OK, help and cancel actions.
   */
  protected void addOKHelpCancelListeners()
  {
    // ok, help, and cancel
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
    // Only the ok command is handled; help and cancel events have no effect here.
    if ("ok" == e.getActionCommand())
    {
      // ok
      Vector messages = new Vector();
      try
      {
        if (m_replaceWithCustomValue.isSelected())
        {
          // The number is checked only when that choice is active, so a bad value in an unused
          // field never blocks OK.
          m_state.validateCustomValues(messages,
                                       (Double)txtReplaceWithCustomValue.getNumber());
        }
        DialogUtilities.displayValidations(messages, (DM4JEvent)e,
                                           m_parentDialog);
        // Data is written and the state validated only when validation produced no messages;
        // otherwise the data source keeps its earlier values.
        if (messages.isEmpty())
        {
          processUserInput();
          m_state.validateState();
        }
      }
      catch (Exception ex)
      {
        System.out.println(ex.getMessage());
      }
    }
  }


  /**
   * Applies the one selected choice to every row in the table's selected ranges. When the data
   * source has step options, it also records the choice there as option 3 for drop, 1 for a listed
   * replacement and 2 for a custom value. The options are rewritten with the same values for each
   * row, which leaves the same result as a single write.
   */
  protected void processUserInput()
  {
    MissingValuesDataUsageState st =
      (MissingValuesDataUsageState)m_state.getparentWizardState().getStep(
                                       StepType.DATA_USAGE_STEP);
    MissingValuesDataSource dataSource = (MissingValuesDataSource)st.getNumericModel();


    MissingValuesStepOptions options = dataSource.getOptions();
    Range[] range = m_spreadTable.getSelection().getRowSelection().getRanges();
    for (int i = 0; i < range.length; i++)
    {
      // for each range
      int top = range[i].getLowerLimit();
      int bottom = range[i].getUpperLimit();
      for (int j = top; j <= bottom; j++)
      {
        // for each row in the range

        if (m_dropAttribute.isSelected())
        {
          dataSource.setDropAttribute(j, YES);
          // Dropping also sets the transformation to NONE, so no replacement stays recorded for
          // the row.
          dataSource.setTransformation(j, NONE);
          if (options != null)
            options.setNumericalMissingValueOption(3);
        }
        else if (m_replaceWith.isSelected())
        {
          dataSource.setDropAttribute(j, NO);
          dataSource.setTransformation(j, (String)comboReplaceWith.getSelectedItem());
          if (options != null)
          {
            options.setNumericalMissingValueOption(1);
            options.setNumericalMissingValueTreatment((String)comboReplaceWith.getSelectedItem());
          }

        }
        else if (m_replaceWithCustomValue.isSelected())
        {
          dataSource.setDropAttribute(j, NO);
          // Stored as a number object rather than a label string, so loadState does not take it
          // for a combo item.
          dataSource.setTransformation(j, txtReplaceWithCustomValue.getNumber());
          if (options != null)
          {
            options.setNumericalMissingValueOption(2);

            options.setNumericalMissingValueCustomValue((Double)txtReplaceWithCustomValue.getNumber());

          }

        }

      }
    }

  }
}
