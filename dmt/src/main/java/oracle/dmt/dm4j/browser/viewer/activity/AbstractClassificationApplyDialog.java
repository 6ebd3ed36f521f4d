/*
 * Adds a cost matrix page to the apply options and binds it to ClassificationApplyStepOptions. The
 * constructor hands the base dialog a new options object made from the context's options, which
 * Cancel restores, then calls open, which in turn calls createPages to build the cost matrix page
 * before the dialog shows. loadSettings runs the base load first, enables the build and test
 * sources only where the options allow them, fills the test list and picks a radio from the stored
 * state. storeSettings writes the choice back after the base store.
 */
package oracle.dmt.dm4j.browser.viewer.activity;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

import oracle.dmt.dm4j.activity.steps.ClassificationApplyStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.datasources.PredictionValueSource;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;

/**
 * Apply options of a classification activity: the predicted target values of the output and the
 * cost matrix scoring uses, taken from the build activity of the model, from one of its test
 * activities, or none.
 */
public abstract class AbstractClassificationApplyDialog extends AbstractApplyOptionsDialog
{
  /**
   * Labels for the most probable, top N and specific value options, in the order the base dialog
   * assigns radios[0], radios[1] and radios[2].
   */
  private static final String[] OPTION_KEYS =
    { "APPLY_OPTION_PROBABLE_OPTION", "APPLY_OPTION_TOPN_OPTION", "APPLY_OPTION_SPECIFIC_OPTION" };

  private JRadioButton m_radioBuild;
  private JRadioButton m_radioTest;
  private JRadioButton m_radioNone;
  /**
   * Created by the field initializer, which runs after the super constructor but before open is
   * called below, so createPages can already add it to the form.
   */
  private JComboBox m_comboTest = new JComboBox();

  protected AbstractClassificationApplyDialog(DM4JDialog parent, String titleKey,
                                              BrowserContext context, boolean isComplete,
                                              String instructionsKey)
  {
    // The object built here from the current options is what rollbackSettings puts back on Cancel.
    super(parent, titleKey, context, isComplete,
          new ClassificationApplyStepOptions((ClassificationApplyStepOptions)context.getOptions()));
    open(instructionsKey, OPTION_KEYS, new Dimension(520, 480));
  }

  /**
   * The cast holds because the constructor already cast the context's options to this type when
   * building the copy.
   */
  private ClassificationApplyStepOptions options()
  {
    return (ClassificationApplyStepOptions)m_options;
  }

  protected PredictionValueSource createPredictionSource()
  {
    return options().getTargetValuesDataSource();
  }

  protected JComponent[] createPages()
  {
    OptionsForm form = new OptionsForm();
    // The form's name becomes its tab title, since the base open titles each extra page with
    // getName.
    form.setName(label("OPTION_COST_MATRIX_TAB_TITLE"));
    form.addDescription(activityLabel("COST_MATRIX_STEP_DESCRIPTION"));
    JRadioButton[] radios =
      form.addRadios("COST_MATRIX_SELECT_FROM",
                     new String[] { "COST_MATRIX_BUILD_ACTIVITY", "COST_MATRIX_TEST_ACTIVITY",
                                    "COST_MATRIX_NONE_ACTIVITY" });
    m_radioBuild = radios[0];
    m_radioTest = radios[1];
    m_radioNone = radios[2];
    m_radioBuild.setText(activityLabel("COST_MATRIX_BUILD_ACTIVITY"));
    m_radioTest.setText(activityLabel("COST_MATRIX_TEST_ACTIVITY"));
    m_radioNone.setText(activityLabel("COST_MATRIX_NONE_ACTIVITY"));
    form.addRow("COST_MATRIX_CHOOSE_TEST_ACTIVITY", m_comboTest);
    form.finish();
    // Only the test activity list depends on the radio choice; whether the radios themselves are
    // enabled is decided in loadSettings.
    ActionListener enabler = new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          m_comboTest.setEnabled(m_radioTest.isSelected());
        }
      };
    for (int i = 0; i < radios.length; i++)
      radios[i].addActionListener(enabler);
    return new JComponent[] { form };
  }

  /**
   * Index 0 asks about the build activity, 1 about test activities, and any other index (none) is
   * always allowed; an exception from the lookup disables that choice instead of failing the load.
   */
  private static boolean allowed(int choice, ClassificationApplyStepOptions options)
  {
    try
    {
      switch (choice)
      {
        case 0:
          return options.isBuildActivityAllowed();
        case 1:
          return options.isTestActivityAllowed();
        default:
          return true;
      }
    }
    catch (Exception e)
    {
      // the lookup failed: the choice is not offered
      return false;
    }
  }

  protected void loadSettings()
  {
    super.loadSettings();
    ClassificationApplyStepOptions options = options();
    m_radioBuild.setEnabled(allowed(0, options));
    m_radioTest.setEnabled(allowed(1, options));
    // Clears entries from an earlier load so reloading does not list test activities twice.
    m_comboTest.removeAllItems();
    Vector tests = options.getTestActivities();
    if (tests != null)
    {
      for (int i = 0; i < tests.size(); i++)
        m_comboTest.addItem(String.valueOf(tests.get(i)));
    }
    String activity = options.getCurCostMatrixActivity();
    // Build wins when flagged and allowed; otherwise a stored activity name selects the test
    // source if allowed; anything else falls back to none, e.g. a stored test activity while tests
    // are not allowed.
    if (Boolean.TRUE.equals(options.getCurUseCostMatrixFromBuilActivity()) && m_radioBuild.isEnabled())
      m_radioBuild.setSelected(true);
    else if (activity != null && m_radioTest.isEnabled())
    {
      m_radioTest.setSelected(true);
      select(m_comboTest, activity);
    }
    else
      m_radioNone.setSelected(true);
    // setSelected sends no action event, so the list's enabled state is set here rather than by
    // the listener.
    m_comboTest.setEnabled(m_radioTest.isSelected());
  }

  protected void storeSettings() throws Exception
  {
    // The base store runs first so the apply choice and top N count are written before the cost
    // matrix fields.
    super.storeSettings();
    ClassificationApplyStepOptions options = options();
    if (m_radioBuild.isSelected())
    {
      options.setCurUseCostMatrixFromBuilActivity(Boolean.TRUE);
      // The activity field also names the build activity, so it always names the matrix source
      // when one is used.
      options.setCurCostMatrixActivity(options.getBuildActivity());
    }
    else if (m_radioTest.isSelected() && m_comboTest.getSelectedItem() != null)
    {
      options.setCurUseCostMatrixFromBuilActivity(Boolean.FALSE);
      options.setCurCostMatrixActivity((String)m_comboTest.getSelectedItem());
    }
    else
    {
      // Reached for none and also for the test source with nothing selected in the list, e.g. when
      // no test activities exist; both clear the flag and the activity.
      options.setCurUseCostMatrixFromBuilActivity(Boolean.FALSE);
      options.setCurCostMatrixActivity(null);
    }
  }

  protected void rollbackSettings()
  {
    // The copy is cast so the restore taking ClassificationApplyStepOptions is called, not one
    // taking the base options type.
    options().restoreSettings((ClassificationApplyStepOptions)m_copy);
  }

  protected void restoreDefaultSettings()
  {
    // Only an apply activity has defaults to go back to; for any other activity the options stay
    // as they are.
    if (m_activity instanceof oracle.dmt.dm4j.activity.AbstractApplyActivity)
      options().restoreToDefaultSettings((oracle.dmt.dm4j.activity.AbstractApplyActivity)m_activity);
  }
}
