/*
 * Wizard step panel for choosing how cases are sampled: it shows the total case count and offers
 * either a fixed number or a percentage of cases, each with its own numeric field, plus an
 * Advanced button. loadValues copies the SampleSettingsState values into the controls, and
 * processUserInput writes back the chosen mode and the value of the selected field only. The
 * advanced dialog edits the same state object directly, and the panel restores the random seed if
 * that dialog is cancelled.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.NumberTextField;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.SampleSettingsState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;

public class SampleSettingsPanel extends DM4JStep {

  SampleSettingsState m_state;

  MultiLineLabel mlblStepDescription = new MultiLineLabel();
  JLabel lblTotalNumberOfCases = new JLabel();
  JLabel lblTotalCaseCountValue = new JLabel();

  /**
   * Two-by-two grid filled in add order, so each radio button sits to the left of its own number
   * field.
   */
  JPanel pnlSamplingSettings = new JPanel(new GridLayout(2,2));
  JRadioButton radioNumberOfCases = new JRadioButton(ResourceUtilities.getUILabel("SAMPLE_SETTINGS_NUMBER_OF_CASES"));
  NumberTextField fldNumberOfCasess = new NumberTextField();

  JRadioButton radioPercentageOfCases =
    new JRadioButton(ResourceUtilities.getUILabel("SAMPLE_SETTINGS_PERCENTAGE_OF_CASES"));
  NumberTextField fldPercentageOfCasess = new NumberTextField();

  JButton       butAdvStratifSettings = new JButton();
  JLabel        lblFiller     = new JLabel();

  /**
   * Unlike the recode panel, values are loaded by init before jbInit lays out the controls.
   */
  public SampleSettingsPanel(SampleSettingsState state) throws Exception {
    super(state);
    try {
      m_state = state;
      init();
      jbInit();
    } catch(Exception e) {
      throw e;
    }
  }

  private void jbInit() throws Exception {
    int i = 0;
    mlblStepDescription.setText(ResourceUtilities.getUILabel("SAMPLE_SETTINGS_STEP_DESCRIPTION"));
    mlblStepDescription.setPreferredRows(2);
    mlblStepDescription.setMinimumRows(2);
    mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
    addFilledComponent(mlblStepDescription,
                       GriddedPanel.TOP_DESC,
                       i++,
                       0,
                       2,
                       1,
                       1);

    lblTotalNumberOfCases.setText(ResourceUtilities.getUILabel("SAMPLE_SETTINGS_TOTAL_NUMBER_OF_CASES"));
    addComponent(lblTotalNumberOfCases,
                 GriddedPanel.COL1_LABEL,
                 i,
                 0);

    addComponent(lblTotalCaseCountValue,
                 GriddedPanel.COL_VALUE,
                 i++,
                 1);

    pnlSamplingSettings.setBorder(BorderFactory.createCompoundBorder(
                                    BorderFactory.
                                    createTitledBorder(
                                    ResourceUtilities.getUILabel("SAMPLE_SETTINGS_BOX_TITLE")),
                                    BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    addFilledComponent(pnlSamplingSettings,
                       GriddedPanel.COL1_LABEL,
                       i++,
                       0,
                       4,
                       1,
                       1);

    radioNumberOfCases.setMnemonic(ResourceUtilities.getUIMnemonic("SAMPLE_SETTINGS_NUMBER_OF_CASES"));
    radioPercentageOfCases.setMnemonic(ResourceUtilities.getUIMnemonic("SAMPLE_SETTINGS_PERCENTAGE_OF_CASES"));

    // Grouping the radios makes the two sampling modes mutually exclusive.
    ButtonGroup buttonGroup = new ButtonGroup();
    buttonGroup.add(radioNumberOfCases);
    buttonGroup.add(radioPercentageOfCases);

    // Add the first radio button programmatically.
    pnlSamplingSettings.add(radioNumberOfCases);

    // Next comes the text field for the first radio button.
    fldNumberOfCasess.setLocale(Locale.getDefault());
    // Number of cases should process only positive unsigned longs
    fldNumberOfCasess.setDataType(long.class);
    fldNumberOfCasess.setSigned(false);
    pnlSamplingSettings.add(fldNumberOfCasess);

    // The second radio button.
    pnlSamplingSettings.add(radioPercentageOfCases);

    // Finally, the text field for the second radio button.
    fldPercentageOfCasess.setLocale(Locale.getDefault());
    // Percentage of cases should process only positive unsigned doubles
    fldPercentageOfCasess.setDataType(double.class);
    fldPercentageOfCasess.setSigned(false);
    pnlSamplingSettings.add(fldPercentageOfCasess);

    butAdvStratifSettings.setText(ResourceUtilities.getUILabel("SAMPLE_SETTINGS_ADVANCED"));
    butAdvStratifSettings.setMnemonic(ResourceUtilities.getUIMnemonic("SAMPLE_SETTINGS_ADVANCED"));
    butAdvStratifSettings.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        butAdvStratifSettings_actionPerformed(e);
      }
    });
    addComponent(butAdvStratifSettings,
                 GriddedPanel.COL1_LABEL,
                 i,
                 0);

    // The filler absorbs the spare space below the Advanced button.
    addFilledComponent(lblFiller,
                       GriddedPanel.COL1_LABEL,
                       i,
                       0,
                       2,
                       3,
                       1);
  }

  /**
   * Left empty, so fields flagged with errors receive no focus.
   */
  public void focusOnErrorField(Vector vFields) {}

  public void init() {
    loadValues();
  }

  public void reinit() {
    init();
  }

  /**
   * The radios are set to complementary values, so exactly one mode is selected after loading.
   */
  protected void loadValues() {
    if (m_state != null) {
      lblTotalCaseCountValue.setText(m_state.getDataState().getCaseCountString());
      fldNumberOfCasess.setNumber(m_state.getSampleNumberOfCases());
      fldPercentageOfCasess.setNumber(m_state.getSamplePercentageOfCases());
      radioNumberOfCases.setSelected(m_state.isSampleByNumOfCases());
      radioPercentageOfCases.setSelected(!m_state.isSampleByNumOfCases());
      butAdvStratifSettings.setEnabled(true);
    }
  }

  /**
   * Reloads from the state, discarding any edits not yet written back.
   */
  public void clear() {
    loadValues();
  }

  /**
   * Only the selected mode's value is stored; choosing percentage leaves the stored number of
   * cases unchanged. Any failure, such as a cast that does not match the field's data type, aborts
   * the wizard.
   */
  protected void processUserInput() {
    try {
      if (m_state != null) {
        m_state.setSampleByNumberOfCases(radioNumberOfCases.isSelected());

        if (radioNumberOfCases.isSelected()) {
          m_state.setSampleByNumberOfCases(true);
          m_state.setSampleNumberOfCases((Long)fldNumberOfCasess.getNumber());
        }
        else {
          m_state.setSamplePercentageOfCases((Double)fldPercentageOfCasess.getNumber());
        }
      }
    } catch (Exception ex) {
      getparentWizardState().doAbortCancel(ex);
    }
  }

  /**
   * The dialog changes m_state directly; the seed is saved first so a cancelled dialog can put it
   * back, and only the seed is restored here.
   */
  protected void butAdvStratifSettings_actionPerformed(ActionEvent e) {
    try {
      Integer oldRandomSeed = m_state.getRandomSeed();
      AdvancedStratifiedSettingsDialog advDialog =
          new AdvancedStratifiedSettingsDialog(this.getparentWizardState().getDialog(),
                                               m_state);
      if (advDialog.isCancelled())
        m_state.setRandomSeed(oldRandomSeed);
    } catch (Exception ex) {
      m_state.getparentWizardState().doAbortCancel(ex);
    }
  }
}
