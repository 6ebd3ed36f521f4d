package oracle.dmt.dm4j.browser;

import java.awt.GridBagConstraints;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JVersion;

/**
 * Panel of a GetSValueDialog: asks for one string value under a label. The value must not be
 * blank.
 */
public class GetSValuePanel extends GriddedPanel
{
  private JLabel     m_label = new JLabel();
  private JTextField m_value = new JTextField();

  public GetSValuePanel(String label, String value)
  {
    super();
    m_label.setText(label);
    m_label.setLabelFor(m_value);
    // A null value shows as an empty field.
    m_value.setText((value == null) ? "" : value);
    addComponent(m_label, TOPLABELITEMINSETS, 0, 0);
    addFilledComponent(m_value, TOPVALUEITEMINSETS, 0, 1);
    // An empty label over both columns of row 1 fills both ways and takes all spare space, so the
    // label and field stay at the top.
    addFilledComponent(new JLabel(), MIDLABELITEMINSETS, 1, 0, 2, 1,
                       GridBagConstraints.BOTH);
  }

  /**
   * @return the value entered, without leading and trailing blanks
   */
  public String getValue()
  {
    // Because of the trim, a value of only blanks counts as empty and doValidation rejects it.
    return m_value.getText().trim();
  }

  /**
   * Checks that a value was entered; tells the user when it was not.
   *
   * @return true if the value is not blank
   */
  public boolean doValidation()
  {
    if (getValue().length() == 0)
    {
      JOptionPane.showMessageDialog(this, DM4JResourceUtilities.getUIString("GET_VALUE_REQUIRED"),
                                    DM4JVersion.getFullBrowserName(), JOptionPane.ERROR_MESSAGE);
      // Focus goes back to the field so the user can type the missing value.
      m_value.requestFocus();
      return false;
    }
    return true;
  }
}
