/*
 * Hands MissingValuesSettingsPanel the categorical specifics: the description key, the categorical
 * model taken from the data usage state, the visible columns, the strategy panel and its help
 * topic. It also adds a button that applies activity-type defaults to every categorical attribute.
 * The state is kept here with its categorical type, because the strategy panel needs it and it
 * must be invalidated after defaults are applied.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import oracle.dmt.dm4j.datasources.CategoricDiscretizeDataSource;
import oracle.dmt.dm4j.datasources.DiscretizeDataSource;
import oracle.dmt.dm4j.datasources.MissingValuesCategoricalDataSource;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.MissingValuesCategoricalSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.MissingValuesDataUsageState;
import oracle.dmt.dm4j.wizard.steps.commonsteps.GenerateDefaultsDialog;

/**
 * Categorical settings step of the missing values wizard: the categorical attributes with their
 * mode and missing percent, whether they are dropped and what replaces their missing values, set
 * by the categorical strategy dialog or, for all of them, by the defaults of an activity type.
 */
public class MissingValuesCategoricalSettingsPanel extends MissingValuesSettingsPanel
{
  /**
   * The same state that is passed to super, kept with its categorical type for the strategy panel
   * and for invalidation.
   */
  MissingValuesCategoricalSettingsState m_state;
  JButton butGenerateDefaults;

  public MissingValuesCategoricalSettingsPanel(MissingValuesCategoricalSettingsState state)
    throws Exception
  {
    super(state);
    m_state = state;
  }

  /**
   * Adds one Generate Defaults button to the page through addButton; its label and mnemonic come
   * from the same resource key.
   */
  protected void addButtons()
  {
    butGenerateDefaults = new JButton();
    butGenerateDefaults.setText(ResourceUtilities.getUILabel("GENERATE_DEFAULTS"));
    butGenerateDefaults.setMnemonic(ResourceUtilities.getUIMnemonic("GENERATE_DEFAULTS"));
    butGenerateDefaults.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          butGenerateDefaults_actionPerformed();
        }
      });
    addButton(butGenerateDefaults);
  }

  protected String getDescriptionKey()
  {
    return "MISSING_VALUES_CATEGORICAL_SETTINGS_STEP_DESCRIPTION";
  }

  /**
   * The casts in showTreatments and butGenerateDefaults_actionPerformed depend on getModel()
   * returning this categorical model.
   */
  protected DiscretizeDataSource getModel(MissingValuesDataUsageState usageState)
  {
    return usageState.getCategoricModel();
  }

  /**
   * Column indexes of the model that the table shows; the last one, TRANSFORMATION, comes from
   * MissingValuesCategoricalDataSource, where the treatment column lives.
   */
  protected int[] getVisibleColumns()
  {
    return new int[] { CategoricDiscretizeDataSource.COLUMN_NAMES.NAME,
                       CategoricDiscretizeDataSource.COLUMN_NAMES.DTYPE,
                       CategoricDiscretizeDataSource.COLUMN_NAMES.MODE,
                       CategoricDiscretizeDataSource.COLUMN_NAMES.MISSING_PERCENT,
                       CategoricDiscretizeDataSource.COLUMN_NAMES.DROP_ATTRIBUTE,
                       MissingValuesCategoricalDataSource.TRANSFORMATION };
  }

  /**
   * Passes each row's current drop flag and transformation back through its setter, for rows 0 to
   * getRowCount()-1, so whatever the setters derive from a value is redone for every row; an empty
   * model does nothing.
   */
  protected void showTreatments()
  {
    MissingValuesCategoricalDataSource model = (MissingValuesCategoricalDataSource)getModel();
    for (int row = 0; row < model.getRowCount(); row++)
    {
      model.setDropAttribute(row, model.getDropAttribute(row));
      model.setTransformation(row, model.getTransformation(row));
    }
  }

  /**
   * The strategy panel gets this step's spreadTable, so it works on the same table and its row
   * selection.
   */
  protected JPanel createStrategyPanel(DM4JDialog dialog) throws Exception
  {
    return new MissingValuesCategoricalStrategyPanel(dialog, m_state, spreadTable);
  }

  protected String getStrategyHelpTopic()
  {
    return "dm4j_xform_missing_values_categorical_html";
  }

  /**
   * Sets the treatment of every categorical attribute to the default of an activity type.
   */
  protected void butGenerateDefaults_actionPerformed()
  {
    try
    {
      // Opens the defaults dialog over the whole categorical model; the state is invalidated
      // afterwards whether or not defaults were applied, and any exception aborts the wizard
      // through doAbortCancel.
      GenerateDefaultsDialog.createMissingValuesCategoricDefaultsDialog(
        getparentWizardState().getDialog(), getparentWizardState(), spreadTable,
        (CategoricDiscretizeDataSource)getModel());
      m_state.invalidate();
    }
    catch (Exception ex)
    {
      getparentWizardState().doAbortCancel(ex);
    }
  }
}
