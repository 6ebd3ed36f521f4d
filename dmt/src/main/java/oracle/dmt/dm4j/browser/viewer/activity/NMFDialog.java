/*
 * Edits an NMF build step's options on one form. Two check boxes decide whether the feature count
 * and the random seed are given. One listener enables each text field from its check box.
 * loadSettings fills every field and sets the enabled states itself. storeSettings parses a gated
 * field only when its box is checked. Validation checks against the activity when there is one.
 */
package oracle.dmt.dm4j.browser.viewer.activity;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.steps.NMFBuildStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;

/**
 * Build options of a non-negative matrix factorization activity: the number of features (or the
 * algorithm's choice), the maximum number of iterations, the convergence tolerance and an
 * optional random seed.
 */
public class NMFDialog extends AbstractActivityOptionsDialog
{
  private NMFBuildStepOptions m_options;
  /**
   * Snapshot of the options before editing, used by rollbackSettings.
   */
  private NMFBuildStepOptions m_copy;
  private AbstractActivity m_activity;

  /**
   * Gates m_txtFeatures. When it is cleared, only the flag is stored and the old count stays in
   * the options.
   */
  private JCheckBox m_checkFeatures;
  private JTextField m_txtFeatures;
  private JTextField m_txtIterations;
  private JTextField m_txtTolerance;
  private JCheckBox m_checkSeed;
  private JTextField m_txtSeed;

  public NMFDialog(DM4JDialog parent, BrowserContext context, boolean isComplete)
  {
    super(parent, "OPTION_NMF_DLG_TITLE", isComplete);
    m_activity = context.getActivity();
    m_options = (NMFBuildStepOptions)context.getOptions();
    m_copy = new NMFBuildStepOptions(m_options);

    OptionsForm form = new OptionsForm();
    form.addDescription(activityLabel("BUILD_NMF_INSTRUCTIONS"));
    m_checkFeatures = form.addCheck("ALGO_NMF_SPECIFY_NUMBER_OF_FEATURES");
    m_txtFeatures = form.addField("ALGO_NMF_NUMBER_OF_FEATURES");
    m_txtIterations = form.addField("ALGO_NMF_MAXIMUM_NUM_ITERATIONS");
    m_txtTolerance = form.addField("ALGO_NMF_MINIMUM_CONVERGENCE_TOLERANCE");
    m_checkSeed = form.addCheck("ALGO_NMF_SPECIFY_RANDOM_SEED");
    m_txtSeed = form.addField("ALGO_NMF_RANDOM_SEED");
    form.finish();
    // Shared by both check boxes, and it updates both fields on each click.
    ActionListener enabler = new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          m_txtFeatures.setEnabled(m_checkFeatures.isSelected());
          m_txtSeed.setEnabled(m_checkSeed.isSelected());
        }
      };
    m_checkFeatures.addActionListener(enabler);
    m_checkSeed.addActionListener(enabler);
    open(form, new Dimension(480, 380), "dm4j_mining_activity_options_html");
  }

  protected void loadSettings()
  {
    m_checkFeatures.setSelected(m_options.isNumberofFeaturesSelected());
    // The count is shown even when unchecked, so it reappears as soon as the box is checked.
    m_txtFeatures.setText(text(m_options.getNumOfFeatures()));
    // Set directly because setSelected does not fire the ActionListener.
    m_txtFeatures.setEnabled(m_options.isNumberofFeaturesSelected());
    m_txtIterations.setText(text(m_options.getMaxNumberOfIterations()));
    m_txtTolerance.setText(text(m_options.getMinConvergenceTolerance()));
    m_checkSeed.setSelected(m_options.isRandomSeedSelected());
    m_txtSeed.setText(text(m_options.getRandomSeed()));
    m_txtSeed.setEnabled(m_options.isRandomSeedSelected());
  }

  protected void storeSettings() throws Exception
  {
    // When unchecked the field is not parsed, so invalid text in a disabled field cannot stop the
    // store.
    if (m_checkFeatures.isSelected())
    {
      // The count is set before the flag, so if parsing throws, the flag keeps its previous value.
      m_options.setNumOfFeatures(integerOf(m_txtFeatures));
      m_options.setNumberofFeaturesSelected(true);
    }
    else
    {
      m_options.setNumberofFeaturesSelected(false);
    }
    m_options.setMaxNumberOfIterations(integerOf(m_txtIterations));
    m_options.setMinConvergenceTolerance(doubleOf(m_txtTolerance));
    if (m_checkSeed.isSelected())
    {
      // The seed is parsed as a long, unlike the integer fields.
      m_options.setRandomSeed(longOf(m_txtSeed));
      m_options.setRandomSeedSelected(true);
    }
    else
    {
      m_options.setRandomSeedSelected(false);
    }
  }

  /**
   * The number of features is checked against the activity's data as well.
   */
  protected void validateSettings(Vector validations) throws Exception
  {
    // With an activity, the options are validated against it. Otherwise only the activity-free
    // check runs.
    if (m_activity != null)
      m_options.validate(m_activity, validations);
    else
      m_options.validate(validations);
  }

  protected void rollbackSettings()
  {
    // Restores the snapshot taken in the constructor.
    m_options.restoreSettings(m_copy);
  }

  protected void restoreDefaultSettings()
  {
    // Defaults depend on the activity, which may be null.
    m_options.restoreToDefaultSettings(m_activity);
  }
}
