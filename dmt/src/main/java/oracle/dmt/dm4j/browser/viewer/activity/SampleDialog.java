/*
 * Edits a SampleStepOptions object taken from the browser context in place, and keeps a copy made
 * at construction that rollbackSettings restores. loadSettings moves the options into the widgets
 * and storeSettings writes them back; when the case count is known, storing also derives the
 * sample size that was not chosen. The stratified flag is fixed at construction: it adds the
 * equal-distribution check box, makes the window taller, and is stored as the opposite of random
 * sampling. Both sizing radio buttons share one listener, which enables only the text field of the
 * chosen mode.
 */
package oracle.dmt.dm4j.browser.viewer.activity;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import oracle.dmt.dm4j.activity.steps.SampleStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;

/**
 * Options of a random sample step: the size of the sample as a number or a percentage of the
 * cases, the random seed, and whether the sample is created as a table or a view.
 */
public class SampleDialog extends AbstractActivityOptionsDialog
{
  protected SampleStepOptions m_options;
  /**
   * Snapshot of m_options taken before any edit, so a rollback gives back the values the dialog
   * opened with.
   */
  protected SampleStepOptions m_copy;
  private boolean m_stratified;

  private JLabel m_lblCaseCount = new JLabel();
  private JRadioButton m_radioByNumber;
  private JRadioButton m_radioByPercent;
  private JTextField m_txtNumber;
  private JTextField m_txtPercent;
  private JTextField m_txtSeed;
  /**
   * Null unless the dialog is stratified, so every use checks it first.
   */
  private JCheckBox m_checkEqual;
  private JRadioButton m_radioTable;
  private JRadioButton m_radioView;

  public SampleDialog(DM4JDialog parent, BrowserContext context, boolean isComplete)
  {
    this(parent, "OPTION_SAMPLE_DLG_TITLE", context, isComplete, false);
  }

  protected SampleDialog(DM4JDialog parent, String titleKey, BrowserContext context,
                         boolean isComplete, boolean stratified)
  {
    super(parent, titleKey, isComplete);
    // The context must hold SampleStepOptions; any other options type fails this cast.
    m_options = (SampleStepOptions)context.getOptions();
    m_copy = new SampleStepOptions(m_options);
    m_stratified = stratified;

    OptionsForm form = new OptionsForm();
    form.addDescription(label(stratified ? "STRATIFIED_SETTINGS_STEP_DESCRIPTION"
                                         : "SAMPLE_SETTINGS_STEP_DESCRIPTION"));
    form.addRow("SAMPLE_SETTINGS_TOTAL_NUMBER_OF_CASES", m_lblCaseCount);
    JRadioButton[] radios =
      form.addRadios("SAMPLE_SETTINGS_BOX_TITLE",
                     new String[] { "SAMPLE_SETTINGS_NUMBER_OF_CASES", "SAMPLE_SETTINGS_PERCENTAGE_OF_CASES" });
    m_radioByNumber = radios[0];
    m_radioByPercent = radios[1];
    m_txtNumber = form.addField("SAMPLE_SETTINGS_NUMBER_OF_CASES");
    m_txtPercent = form.addField("SAMPLE_SETTINGS_PERCENTAGE_OF_CASES");
    m_txtSeed = form.addField("SAMPLE_SETTINGS_RANDOM_NUMBER_SEED");
    if (stratified)
      m_checkEqual = form.addCheck("STRATIFIED_EQUAL_DSTRIBUTION");
    radios = form.addRadios("VIEW_NAME_CREATE",
                            new String[] { "VIEW_NAME_CREATE_TABLE", "VIEW_NAME_CREATE_VIEW" });
    m_radioTable = radios[0];
    m_radioView = radios[1];
    form.finish();
    // Runs only on user clicks, because setSelected fires no action events; loadSettings calls
    // enableFields itself for that reason.
    ActionListener enabler = new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          enableFields();
        }
      };
    m_radioByNumber.addActionListener(enabler);
    m_radioByPercent.addActionListener(enabler);
    // The extra 30 pixels of height make room for the equal-distribution check box.
    open(form, new Dimension(460, stratified ? 440 : 410), "dm4j_mining_activity_options_html");
  }

  private void enableFields()
  {
    m_txtNumber.setEnabled(m_radioByNumber.isSelected());
    m_txtPercent.setEnabled(m_radioByPercent.isSelected());
  }

  protected void loadSettings()
  {
    int cases = m_options.getCaseCount();
    // A count of zero or less is shown as unknown rather than as a number.
    m_lblCaseCount.setText(cases > 0 ? String.valueOf(cases) : label("UNKNOWN_VALUE"));
    // A null mode counts as sampling by number; only an explicit FALSE selects the percentage.
    boolean byNumber = !Boolean.FALSE.equals(m_options.isSampleByNumberOfCases());
    m_radioByNumber.setSelected(byNumber);
    m_radioByPercent.setSelected(!byNumber);
    m_txtNumber.setText(text(m_options.getSampleNumOfCases()));
    m_txtPercent.setText(text(m_options.getSamplePercentage()));
    m_txtSeed.setText(text(m_options.getRandomSeed()));
    if (m_checkEqual != null)
      m_checkEqual.setSelected(m_options.isEqualDistribution());
    m_radioTable.setSelected(m_options.isCreateTable());
    m_radioView.setSelected(!m_options.isCreateTable());
    enableFields();
  }

  /**
   * A sample given by number also gets its percentage of a known case count, and the other way
   * round.
   */
  protected void storeSettings() throws Exception
  {
    // The count is needed only to derive the other size, and only when it is positive.
    int cases = m_options.getCaseCount();
    // A stratified dialog turns random sampling off and a plain one turns it on.
    m_options.setRandomSampling(!m_stratified);
    if (m_radioByNumber.isSelected())
    {
      Long number = longOf(m_txtNumber);
      m_options.setSampleByNumberOfCases(Boolean.TRUE);
      m_options.setSampleNumOfCases(number);
      // Example: 250 cases out of 1000 gives 250 / 1000 * 100 = 25.0 percent. With no number or an
      // unknown count, the stored percentage is left unchanged.
      if (number != null && cases > 0)
        m_options.setSamplePercentage(new Double(number.doubleValue() / cases * 100.0));
    }
    else
    {
      Double percent = doubleOf(m_txtPercent);
      m_options.setSampleByNumberOfCases(Boolean.FALSE);
      m_options.setSamplePercentage(percent);
      // Example: 12.5 percent of 1000 gives round(125.0) = 125 cases, and 33 percent of 10 gives
      // round(3.3) = 3.
      if (percent != null && cases > 0)
        m_options.setSampleNumOfCases(new Long(Math.round(percent.doubleValue() * cases / 100.0)));
    }
    m_options.setRandomSeed(integerOf(m_txtSeed));
    if (m_checkEqual != null)
      m_options.setEqualDistribution(m_checkEqual.isSelected());
    // A view is created whenever the table button is not selected.
    m_options.setCreateTable(m_radioTable.isSelected());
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
   * The defaults of the activity type, keeping the kind of sampling of this dialog.
   */
  protected void restoreDefaultSettings()
  {
    m_options.init(m_options.getActivityType());
    // Set again after init, so the dialog keeps its own kind of sampling whatever init chose.
    m_options.setRandomSampling(!m_stratified);
  }
}
