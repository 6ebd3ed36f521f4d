/*
 * Lets the user choose whether cluster details are limited to a number of digits after the decimal
 * point, and how many. A check box and a number field are loaded from UserPreferences, and the
 * check box enables or disables the field. applySettings checks the field only while the check box
 * is on. It writes both values back only when the check passes; otherwise it shows an error dialog
 * and throws.
 */
package oracle.dmt.dm4j.browser.preferences;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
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
 * User preferences panel of the cluster model viewer: whether the cluster details are shown
 * with a limited number of digits after the decimal point, and how many.
 */
public class ClusterModelViewerPanel extends GriddedPanel implements PreferencePanel {

  /**
   * Source of the values shown at construction and target of applySettings; it must be set before
   * jbInit runs.
   */
  private UserPreferences m_preferences = null;

  private JCheckBox m_precisionOption = new JCheckBox();
  private NumberTextField m_precisionDegree = new NumberTextField();
  private JLabel m_filler = new JLabel();

  /**
   * Constructor. It takes a reference to the user preferences object.
   * @param preferences The preferences object that stores all preferences.
   */
  public ClusterModelViewerPanel(UserPreferences preferences) {
    super();

    try {
      // Assigned before jbInit because jbInit reads the stored option and degree from it. An
      // exception from jbInit is only printed, which can leave the panel partly built.
      m_preferences = preferences;
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    DM4JListResourceBundle bundle = BrowserUtils.getBundleInstance();

    m_precisionOption.setText(DM4JResourceUtilities.getUIString("PREF_CLUSTER_PRECISION_OPTION"));
    m_precisionOption.setMnemonic(DM4JResourceUtilities.getUIMnemonic(bundle, "PREF_CLUSTER_PRECISION_OPTION"));
    m_precisionOption.setSelected(m_preferences.getClusterDetailsPrecisionOption());
    // The listener fires only on user action, so the field's starting enabled state is set
    // separately further down.
    m_precisionOption.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        m_precisionDegree.setEnabled(m_precisionOption.isSelected());
      }
    });

    // An int field without a sign, so negative input cannot be typed; the upper bound of 10 is
    // checked only in applySettings.
    m_precisionDegree.setDataType(int.class);
    m_precisionDegree.setNumber(new Integer(m_preferences.getClusterDetailsPrecisionDegree()));
    m_precisionDegree.setToolTipText(DM4JResourceUtilities.getUIString("COMMON_TIP_POSITIVE_INTEGER"));
    m_precisionDegree.setSigned(false);
    m_precisionDegree.setColumns(7);
    m_precisionDegree.setEnabled(m_precisionOption.isSelected());

    int row = 0;
    GriddedPanel groupPanel = new GriddedPanel();
    groupPanel.setBorder(BorderFactory.createTitledBorder(DM4JResourceUtilities.getUIString("PREF_CLUSTER_GROUP_TITLE")));

    // The check box is on row 0, and row++ puts the label and the field together on row 1.
    groupPanel.addFilledComponent(m_precisionOption, MIDLABELITEMINSETS, row++, 0, 2, 1, 0);
    JLabel label = new JLabel(DM4JResourceUtilities.getUIString("PREF_CLUSTER_PRECISION_DEGREE"));
    DM4JResourceUtilities.configureUILabel(label, "PREF_CLUSTER_PRECISION_DEGREE", m_precisionDegree, bundle);
    groupPanel.addFilledComponent(label, MIDINDENTEDEDITLABELITEMINSETS, row, 0, 1, 1, 0);
    groupPanel.addFilledComponent(m_precisionDegree, MIDEDITVALUEITEMINSETS, row++, 1, 1, 1, 0);
    groupPanel.addFilledComponent(new JLabel(" "), MIDLABELITEMINSETS, row++, 1, 3, 3, 1);

    addFilledComponent(groupPanel, TOPLABELITEMINSETS, 1, 0, 3, 2, 2);
    addFilledComponent(m_filler, TOPLABELITEMINSETS, 3, 0, 3, 2, 1);
  }

  /**
   * The number of digits must be a whole number from 0 to 10 when the option is on.
   */
  public void applySettings() throws Exception {
    // Starts from the stored degree, so with the option off the field is ignored and the stored
    // degree is written back unchanged.
    int degree = m_preferences.getClusterDetailsPrecisionDegree();
    if (m_precisionOption.isSelected()) {
      try {
        // Null when the field is blank; a value of 10 passes, while 11 or -1 ends in the catch
        // block.
        Number value = (Number)m_precisionDegree.getNumber();
        if (null == value)
          throw new Exception("Blank value not allowed");
        degree = value.intValue();
        if (degree < 0 || degree > 10)
          throw new Exception("Value out of range");
      }
      catch (Exception e) {
        // Every failure lands here, including a bad cast from getNumber: an error dialog, focus
        // back on the field, and a rethrow, so nothing is written to the preferences.
        String message = DM4JResourceUtilities.getUIString("PREF_CLUSTER_ERROR_PRECISION");
        JOptionPane.showMessageDialog(this, message,
                                      DM4JVersion.getFullBrowserName(),
                                      JOptionPane.ERROR_MESSAGE);
        m_precisionDegree.requestFocus();
        throw new Exception(message);
      }
    }
    // Reached only after validation passes, so the option and the degree are always saved
    // together.
    m_preferences.setClusterDetailsPrecisionOption(m_precisionOption.isSelected());
    m_preferences.setClusterDetailsPrecisionDegree(degree);
  }
}
