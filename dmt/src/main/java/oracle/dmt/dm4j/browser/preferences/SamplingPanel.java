package oracle.dmt.dm4j.browser.preferences;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

import oracle.bali.ewt.text.NumberTextField;
import oracle.dmt.dm4j.DM4JListResourceBundle;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JVersion;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.UserPreferences;

/**
 * User preferences sampling panel.
 *
 */
public class SamplingPanel extends GriddedPanel implements PreferencePanel {

    private UserPreferences m_preferences = null;

    private NumberTextField m_sampleSize = new NumberTextField();

    private JLabel m_filler = new JLabel();

  /**
   * Constructor. It takes a reference to the user preferences object.
   * @param preferences The preferences object that stores all preferences.
   */
  public SamplingPanel(UserPreferences preferences) {
    super();

    try {
      m_preferences = preferences;
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    // Obtain reference to bundle.
    DM4JListResourceBundle bundle = BrowserUtils.getBundleInstance();

        // Common constraints.
    m_sampleSize.setDataType(int.class);
    // Unsigned int field, so a minus sign cannot be typed; applySettings still checks for
    // negatives and blanks.
    m_sampleSize.setSigned(false);
    m_sampleSize.setToolTipText(DM4JResourceUtilities.getUIString("COMMON_TIP_POSITIVE_INTEGER"));

        // The rows must increase as it goes by this panel.
    int row = 0;

        // Blank spacer row at the top.
    addFilledComponent(new JLabel(" ") , MIDEDITLABELITEMINSETS , row++ , 0 , 1 , 1 , 1);

        // Configures the label text and mnemonic for the sample size field.
    JLabel label = new JLabel();
    DM4JResourceUtilities.configureUILabel(label , "PREF_SAMPLING_SIZE" , m_sampleSize , bundle);
    addFilledComponent(label , MIDEDITLABELITEMINSETS , row , 0 , 1 , 1 , 1);
    addFilledComponent(m_sampleSize , MIDEDITVALUEITEMINSETS , row++ , 1 , 1 , 1 , 2);

        // Add the filler component at the end.
    addFilledComponent(m_filler , TOPLABELITEMINSETS , row++ , 0 , 3 , 2 , 1);

        // Loads the preferences into the GUI components.
    m_sampleSize.setNumber(new Integer(m_preferences.getSampleSize()));
    m_sampleSize.setColumns(7);
  }

  /**
   * Blank and negative input share one message. Zero passes the first check and is then held to
   * the configured minimum, for example a minimum of 100 rejects 0 through 99.
   */
  public void applySettings() throws Exception {
    String message = "";

    BrowserUtils.getBundleInstance();

        // Reads and validates the sample size.
    int sampleSize = -1;
    try {
      Integer value = (Integer)m_sampleSize.getNumber();
      if (null != value)
        sampleSize = value.intValue();

      // A blank field leaves sampleSize at -1, so it is rejected here along with real negatives.
      if (sampleSize < 0) {
        throw new Exception("Negative, or blank values not allowed");
      }
    }
    catch (Exception e) {
        // Assures a number is required.
      message = DM4JResourceUtilities.getUIString("PREF_ERROR_NUM_VAL_REQ");
      JOptionPane.showMessageDialog(this, message,
                                            DM4JVersion.getFullBrowserName(),
                                            JOptionPane.ERROR_MESSAGE);
      // Rethrows with the localized text so the caller only sees one failure per apply.
      throw new Exception(message);
    }

    if (sampleSize < UserPreferences.getMinimumSampleSize()) {
      message = DM4JResourceUtilities.getUIString("PREF_ERROR_SAMPLE_TOOSMALL") + " " +
                        UserPreferences.getMinimumSampleSize();

      JOptionPane.showMessageDialog(this, message,
                                            DM4JVersion.getFullBrowserName(),
                                            JOptionPane.ERROR_MESSAGE);
      throw new Exception(message);
    }

        // Apply the settings.
    m_preferences.setSampleSize(sampleSize);
  }
}
