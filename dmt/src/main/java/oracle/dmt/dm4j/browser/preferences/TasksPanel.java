package oracle.dmt.dm4j.browser.preferences;

import javax.swing.BorderFactory;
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
 * User preferences tasks panel.
 *
 */
public class TasksPanel extends GriddedPanel implements PreferencePanel {

    private UserPreferences m_preferences = null;

    private NumberTextField m_maxAge = new NumberTextField();
    private JLabel m_filler = new JLabel();

  /**
   * Constructor. It takes a reference to the user preferences object.
   * @param preferences The preferences object that stores all preferences.
   */
  public TasksPanel(UserPreferences preferences) {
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
    m_maxAge.setDataType(int.class);
    // Filled before the layout is built, unlike the sampling panel, which loads its value at the
    // end.
    m_maxAge.setNumber(new Integer(m_preferences.getFinishedTasksAge()));
    m_maxAge.setToolTipText(DM4JResourceUtilities.getUIString("COMMON_TIP_POSITIVE_INTEGER"));
    m_maxAge.setSigned(false);
    m_maxAge.setColumns(7);

        // The rows must increase as it goes by this panel.
    int row = 0;

    GriddedPanel groupPanel = new GriddedPanel();
    groupPanel.setBorder(BorderFactory.createTitledBorder(DM4JResourceUtilities.getUIString("PREF_TASKS_GROUP_TITLE")));

        // Configures the label text and mnemonic for the maximum age field.
    JLabel label = new JLabel(DM4JResourceUtilities.getUIString("PREF_TASKS_MAX_AGE"));
    DM4JResourceUtilities.configureUILabel(label , "PREF_TASKS_MAX_AGE" , m_maxAge , bundle);
    groupPanel.addFilledComponent(label , MIDEDITLABELITEMINSETS , row , 0 , 1 , 1 , 0);
    groupPanel.addFilledComponent(m_maxAge , MIDEDITVALUEITEMINSETS , row++ , 1 , 1 , 1 , 0);

    groupPanel.addFilledComponent(new JLabel(" ") , MIDLABELITEMINSETS , row++ , 1 , 3 , 3 , 1);
    // The group panel and the filler are both placed at row 1, column 0, with the same span; the
    // stored row counter only applies inside groupPanel.
    addFilledComponent(groupPanel , TOPLABELITEMINSETS , 1 , 0 , 3 , 2 , 2);
    addFilledComponent(m_filler , TOPLABELITEMINSETS , 1 , 0 , 3 , 2 , 1);
  }

  /**
   * Zero is accepted: only blank or negative values are rejected, and there is no lower bound
   * beyond that.
   */
  public void applySettings() throws Exception {
    BrowserUtils.getBundleInstance();

    int maxAge = -1;

        // Reads and validates the maximum age.
    try {
      Integer value = (Integer)m_maxAge.getNumber();
      if (null != value)
        maxAge = value.intValue();

      if (maxAge < 0) {
        throw new Exception("Negative, or blank values not allowed");
      }
    }
    catch (Exception e) {
      // Assures a number is required.
        String message = DM4JResourceUtilities.getUIString("PREF_ERROR_NUM_VAL_REQ");
        JOptionPane.showMessageDialog(this, message,
                                            DM4JVersion.getFullBrowserName(),
                                            JOptionPane.ERROR_MESSAGE);
        // Focus goes back to the field before the throw, so after the dialog the user lands on the
        // value to fix.
        m_maxAge.requestFocus();
        throw new Exception(message);
    }

        // Apply the settings.
    m_preferences.setFinishedTasksAge(maxAge);
  }
}
