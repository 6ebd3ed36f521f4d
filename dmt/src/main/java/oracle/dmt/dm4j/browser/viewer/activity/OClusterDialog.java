/*
 * Edits the build options of an O-Cluster activity: the number of clusters, the sensitivity and
 * the maximum buffer size, each in a text field, with hints under the last two. loadSettings puts
 * the option values into the fields through text, and storeSettings parses them back as an
 * integer, a double and a long. validateSettings lets the options check themselves, and
 * rollbackSettings copies back the snapshot taken in the constructor.
 */
package oracle.dmt.dm4j.browser.viewer.activity;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JTextField;

import oracle.dmt.dm4j.activity.steps.OClusterBuildStepOptions;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;

/**
 * Build options of an O-Cluster activity: the number of clusters, the sensitivity and the maximum
 * buffer size.
 */
public class OClusterDialog extends AbstractActivityOptionsDialog
{
  private OClusterBuildStepOptions m_options;
  private OClusterBuildStepOptions m_copy;

  private JTextField m_txtClusters;
  private JTextField m_txtSensitivity;
  private JTextField m_txtBufferSize;

  public OClusterDialog(DM4JDialog parent, OClusterBuildStepOptions options, boolean isComplete)
  {
    super(parent, "OPTION_OCLUST_DLG_TITLE", isComplete);
    m_options = options;
    // This snapshot holds the options as they were when the dialog opened; rollbackSettings
    // restores it.
    m_copy = new OClusterBuildStepOptions(options);

    OptionsForm form = new OptionsForm();
    form.addDescription(label("ALGO_OCLUSTER_DESCRIPTION_1") + " " + label("ALGO_OCLUSTER_DESCRIPTION_2"));
    m_txtClusters = form.addField("OCLUSTER_MAX_NUMBER_CLUSTERS");
    m_txtSensitivity = form.addField("ALGO_OCLUSTER_SENSITIVITY");
    form.addHint(label("ALGO_OCLUSTER_SENSITIVITY_HINT1"));
    m_txtBufferSize = form.addField("ALGO_OCLUSTER_MAXIMUM_BUFFER_SIZE");
    form.addHint(label("ALGO_OCLUSTER_MAXIMUM_BUFFER_SIZE_HINT"));
    form.finish();
    open(form, new Dimension(480, 340), "dm4j_mining_activity_options_html");
  }

  protected void loadSettings()
  {
    m_txtClusters.setText(text(m_options.getOclusterNumberOfClusters()));
    m_txtSensitivity.setText(text(m_options.getSensitivity()));
    m_txtBufferSize.setText(text(m_options.getMaximumBufferSize()));
  }

  protected void storeSettings() throws Exception
  {
    // The fields are parsed one after another. If a parse throws, the values stored before it stay
    // set until rollbackSettings restores the snapshot.
    m_options.setOclusterNumberOfClusters(integerOf(m_txtClusters));
    m_options.setSensitivity(doubleOf(m_txtSensitivity));
    m_options.setMaximumBufferSize(longOf(m_txtBufferSize));
  }

  protected void validateSettings(Vector validations) throws Exception
  {
    m_options.validate(validations);
  }

  protected void rollbackSettings()
  {
    m_options.restoreSettings(m_copy);
  }

  /**
   * The defaults do not depend on the activity, so none is given.
   */
  protected void restoreDefaultSettings()
  {
    m_options.restoreToDefaultSettings(null);
  }
}
