/*
 * Builds a preferences tab for the working directory, the SQL loader executable path and a choice
 * between two look-and-feel options. The constructor stores the shared UserPreferences object and
 * lays the controls out in grid rows. It then fills them from the current preference values.
 * Browse buttons open file choosers that put the chosen absolute path into the matching text
 * field. applySettings checks the fields, shows an error dialog and throws on the first failure,
 * and only then writes the values back into the preferences object.
 */
package oracle.dmt.dm4j.browser.preferences;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import oracle.dmt.dm4j.DM4JListResourceBundle;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JVersion;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.LAFType;
import oracle.dmt.dm4j.browser.UserPreferences;

/**
 * User preferences environment panel.
 *
 */
public class EnvironmentPanel extends GriddedPanel implements PreferencePanel  {

    /**
     * Shared preferences object: jbInit reads from it to fill the controls, and only applySettings
     * writes to it.
     */
    private UserPreferences m_preferences = null;

    private JTextField m_workingDirectory = new JTextField();
    private JTextField m_sqlldrExecutable = new JTextField();
    private JButton m_btnWorkingDirectory = new JButton();
    private JButton m_btnSqlLdrImage = new JButton();

    private JLabel m_lafLabel = new JLabel();
    private JRadioButton m_lafNative = new JRadioButton();
    private JRadioButton m_lafOracle = new JRadioButton();

    private JLabel m_filler = new JLabel();

  /**
   * Constructor. It takes a reference to the user preferences object.
   * @param preferences The preferences object that stores all preferences.
   */
  public EnvironmentPanel(UserPreferences preferences) {
    super();

    try {
      // Must be assigned before jbInit, which reads the current values from it; an exception from
      // jbInit is only printed, leaving the panel built only up to the failing step.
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

        // The rows must increase as it goes by this panel.
    int row = 0;

    m_btnWorkingDirectory.setText(DM4JResourceUtilities.getUIString("PREF_ENVIRONMENT_BROWSEWD"));
    m_btnWorkingDirectory.setMnemonic(DM4JResourceUtilities.getUIMnemonic(bundle , "PREF_ENVIRONMENT_BROWSEWD"));
    m_btnSqlLdrImage.setText(DM4JResourceUtilities.getUIString("PREF_ENVIRONMENT_BROWSELDR"));
    m_btnSqlLdrImage.setMnemonic(DM4JResourceUtilities.getUIMnemonic(bundle , "PREF_ENVIRONMENT_BROWSELDR"));

    // Working directory row.
    JLabel label = new JLabel();
    DM4JResourceUtilities.configureUILabel(label , "PREF_ENVIRONMENT_WD" , m_workingDirectory , bundle);
    // Post-increment on the label call but not the field call keeps the field and its button on
    // one row: label at row 0, field spanning columns 0-1 and button at column 2 on row 1, then
    // the loader rows 2-3.
    addFilledComponent(label , TOPLABELITEMINSETS , row++ , 0 , 2 , 1 , 0);
    addFilledComponent(m_workingDirectory , MIDLABELITEMINSETS , row , 0 , 2 , 1 , 2);
    addFilledComponent(m_btnWorkingDirectory , MIDLABELITEMINSETS , row++ , 2 , 1 , 1 , 0);

    // Then comes the SQL*Loader executable row.
    label = new JLabel();
    DM4JResourceUtilities.configureUILabel(label , "PREF_ENVIRONMENT_SQL_LDR" , m_sqlldrExecutable , bundle);
    addFilledComponent(label , TOPLABELITEMINSETS , row++ , 0 , 2 , 1 , 0);
    addFilledComponent(m_sqlldrExecutable , MIDLABELITEMINSETS , row , 0 , 2 , 1 , 2);
    addFilledComponent(m_btnSqlLdrImage , MIDLABELITEMINSETS , row++ , 2 , 1 , 1 , 0);

    // Look and feel selection options.
    ButtonGroup buttonGroup = new ButtonGroup();
    m_lafLabel.setText(DM4JResourceUtilities.getUIString("PREF_ENVIRONMENT_LAF_LABEL"));

    m_lafNative.setText(DM4JResourceUtilities.getUIString("PREF_ENVIRONMENT_LAF_NATIVE"));
    m_lafNative.setMnemonic(DM4JResourceUtilities.getUIMnemonic(bundle , "PREF_ENVIRONMENT_LAF_NATIVE"));
    m_lafOracle.setText(DM4JResourceUtilities.getUIString("PREF_ENVIRONMENT_LAF_ORACLE"));
    m_lafOracle.setMnemonic(DM4JResourceUtilities.getUIMnemonic(bundle , "PREF_ENVIRONMENT_LAF_ORACLE"));
    // Grouping makes the two radio buttons mutually exclusive, so exactly one is selected once the
    // stored value is loaded below.
    buttonGroup.add(m_lafNative);
    buttonGroup.add(m_lafOracle);

    // Continues the row count: label at row 4, options at 5 and 6, leaving row 7 for the filler.
    addFilledComponent(m_lafLabel , TOPLABELITEMINSETS , row++ , 0 , 1 , 1 , 2);
    addFilledComponent(m_lafNative , MIDINDENTEDLABELITEMINSETS , row++ , 0 , 1 , 1 , 2);
    addFilledComponent(m_lafOracle , MIDINDENTEDLABELITEMINSETS , row++ , 0 , 1 , 1 , 2);

    // Add the filler component at the end.
    addFilledComponent(m_filler , TOPLABELITEMINSETS , row , 0 , 2 , 2 , 1);

    // Loads the preferences into the GUI components.
    m_workingDirectory.setText(m_preferences.getWorkingDirectory());
    m_sqlldrExecutable.setText(m_preferences.getSQLLoaderPath());

    // Case-insensitive match against the native type's name; any other stored value, including an
    // unrecognized one, selects the second option.
    if (0 == m_preferences.getLAF().compareToIgnoreCase(LAFType.NATIVE.toString()))
      m_lafNative.setSelected(true);
    else
      m_lafOracle.setSelected(true);

    m_btnWorkingDirectory.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ev) {
              JFileChooser fc = new JFileChooser();
              // Restricts the chooser to directories; on cancel the text field is left unchanged.
              fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
              fc.setApproveButtonText(DM4JResourceUtilities.getUIString("COMMON_SELECT"));
              fc.setDialogTitle(DM4JResourceUtilities.getUIString("COMMON_SELECT_DIRECTORY"));

              if (fc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
                m_workingDirectory.setText(fc.getSelectedFile().getAbsolutePath());
            }
          });

    m_btnSqlLdrImage.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ev) {
              JFileChooser fc = new JFileChooser();
              // Files only, since this field holds the path to an executable rather than a
              // directory.
              fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
              fc.setApproveButtonText(DM4JResourceUtilities.getUIString("COMMON_SELECT"));
              fc.setDialogTitle(DM4JResourceUtilities.getUIString("COMMON_SELECT_FILE"));

              if (fc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
                m_sqlldrExecutable.setText(fc.getSelectedFile().getAbsolutePath());
            }
          });
  }

  public void applySettings() throws Exception {
    String message = "";

    BrowserUtils.getBundleInstance();

        // Checks for necessary files.
    String wd = m_workingDirectory.getText();
    String sle = m_sqlldrExecutable.getText();

        // Assures the working directory exists.
    if (!(new File(wd).exists())) {
      message = DM4JResourceUtilities.getUIString("PREF_WD_NOT_EXIST");
      JOptionPane.showMessageDialog(this, message,
                                            DM4JVersion.getFullBrowserName(),
                                            JOptionPane.ERROR_MESSAGE);
      // Nothing has been written to the preferences yet, so a failed check leaves them unchanged;
      // the dialog's tab listener catches this and returns the user to this tab.
      throw new Exception(message);
    }

        // Checks for SQLLDR executable existence. If string is blank
        // does not check existence.
    if (null != sle && !sle.equalsIgnoreCase("") && !(new File(sle).exists())) {
      message = DM4JResourceUtilities.getUIString("PREF_SLE_NOT_EXIST");
      JOptionPane.showMessageDialog(this, message,
                                    DM4JVersion.getFullBrowserName(),
                                    JOptionPane.ERROR_MESSAGE);
      throw new Exception(message);
    }

        // Apply the settings.
    m_preferences.setWorkingDirectory(wd);
    // Both writes happen only after both checks pass.
    m_preferences.setSQLLoaderPath(sle);

    // Stores the type's string form, which the comparison in jbInit matches against on the next
    // load.
    if (m_lafNative.isSelected())
      m_preferences.setLAF(LAFType.NATIVE.toString());
    else
      m_preferences.setLAF(LAFType.ORACLE.toString());
  }
}
