/*
 * Edits one of two option types, chosen by the constructor, so exactly one of m_regression and
 * m_anomaly is set. options() returns whichever one is set. The kernel settings both types share
 * go through SVMSettingsForm load and store. The complexity, epsilon and outlier fields are
 * handled in branches on the type. Each constructor copies its options before opening, and
 * rollbackSettings restores the matching copy.
 */
package oracle.dmt.dm4j.browser.viewer.activity;

import java.awt.Dimension;
import java.util.Vector;

import oracle.dmt.dm4j.activity.steps.AnomalyDetectionBuildStepOptions;
import oracle.dmt.dm4j.activity.steps.SVMBuildStepOptions;
import oracle.dmt.dm4j.activity.steps.SVMRBuildStepOptions;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;

/**
 * Build options of a support vector machine regression activity (kernel settings, complexity
 * factor and epsilon) or of an anomaly detection activity (kernel settings and outlier rate).
 */
public class SupportVectorMachineDialog extends AbstractActivityOptionsDialog
{
  /**
   * Non-null only for a regression dialog; m_anomaly is then null, and the reverse holds for an
   * anomaly dialog.
   */
  private SVMRBuildStepOptions m_regression;
  private SVMRBuildStepOptions m_regressionCopy;
  private AnomalyDetectionBuildStepOptions m_anomaly;
  private AnomalyDetectionBuildStepOptions m_anomalyCopy;

  private SVMSettingsForm m_settings;

  public SupportVectorMachineDialog(DM4JDialog parent, SVMRBuildStepOptions options,
                                    boolean isComplete)
  {
    super(parent, "OPTION_SVMR_DLG_TITLE", isComplete);
    m_regression = options;
    m_regressionCopy = new SVMRBuildStepOptions(options);
    m_settings = new SVMSettingsForm(activityLabel("BUILD_SVM_R_INSTRUCTIONS"), true, true, false);
    open(m_settings, new Dimension(480, 420), "dm4j_mining_activity_options_html");
  }

  public SupportVectorMachineDialog(DM4JDialog parent, AnomalyDetectionBuildStepOptions options,
                                    boolean isComplete)
  {
    super(parent, "OPTION_SVMO_DLG_TITLE", isComplete);
    m_anomaly = options;
    m_anomalyCopy = new AnomalyDetectionBuildStepOptions(options);
    m_settings = new SVMSettingsForm(activityLabel("BUILD_SVM_SC_INSTRUCTIONS"), false, false, true);
    open(m_settings, new Dimension(480, 400), "dm4j_mining_activity_options_html");
  }

  private SVMBuildStepOptions options()
  {
    // The cast gives the conditional one common type; regression is checked first and anomaly is
    // the fallback.
    return (m_regression != null) ? (SVMBuildStepOptions)m_regression : m_anomaly;
  }

  protected void loadSettings()
  {
    // The shared kernel fields come first, then the fields of the one type being edited.
    m_settings.load(options());
    if (m_regression != null)
    {
      m_settings.m_txtComplexity.setText(text(m_regression.getComplexityFactor()));
      m_settings.m_txtEpsilon.setText(text(m_regression.getEpsilon()));
    }
    else
    {
      // Only the outlier rate is specific to anomaly detection.
      m_settings.m_txtOutlier.setText(text(m_anomaly.getOutliner()));
    }
  }

  protected void storeSettings() throws Exception
  {
    // Mirrors loadSettings: shared fields go through the form, and the type-specific ones are
    // parsed from their text fields.
    m_settings.store(options());
    if (m_regression != null)
    {
      m_regression.setComplexityFactor(doubleOf(m_settings.m_txtComplexity));
      m_regression.setEpsilon(doubleOf(m_settings.m_txtEpsilon));
    }
    else
    {
      m_anomaly.setOutliner(doubleOf(m_settings.m_txtOutlier));
    }
  }

  protected void validateSettings(Vector validations) throws Exception
  {
    // Checks only the options object this dialog edits.
    options().validate(validations);
  }

  protected void rollbackSettings()
  {
    // Each options object is restored from the copy taken in its own constructor.
    if (m_regression != null)
      m_regression.restoreSettings(m_regressionCopy);
    else
      m_anomaly.restoreSettings(m_anomalyCopy);
  }

  /**
   * The defaults do not depend on the activity type, so none is given.
   */
  protected void restoreDefaultSettings()
  {
    options().init(null);
  }
}
