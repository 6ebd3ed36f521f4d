package oracle.dmt.dm4j.browser.preferences;

import java.awt.GridBagConstraints;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import oracle.dmt.dm4j.DM4JListResourceBundle;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.UserPreferences;

public class DiscretizingPanel extends GriddedPanel implements PreferencePanel
{
  /**
   * Construct the panel
   * @param prefs The user preferences object
   */
  public DiscretizingPanel(UserPreferences prefs)
  {
    // A failure in jbInit is only printed, so the panel can be left partly built and still be
    // returned to the caller.
    try
    {
      // Store user preferences object reference. It will be used to retrieve
      // the discretization preference
      m_preferences = prefs;

      // Intialize the graphical components
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Apply the edited settings
   */
  @Override
  public void applySettings() throws Exception
  {
    // Save the user's choice to the user preferences object
    m_preferences.setBooleanValue ("DISCRETIZATION_STRING",
                                  m_strings.isSelected ());
  }
  
  /**
   * Initialize the graphical components
   * @exception Exception
   */
  private void jbInit() throws Exception
  {
    // Get the resource bundle
    DM4JListResourceBundle localBundle = BrowserUtils.getBundleInstance ();

    // Get the current discretization preference
    boolean discretizationString = m_preferences.getBooleanValue
                                                   ("DISCRETIZATION_STRING");

    // Create the discretization panel
    GriddedPanel discretizingPanel = new GriddedPanel ();
    discretizingPanel.setBorder
      (BorderFactory.createTitledBorder
        (DM4JResourceUtilities.getUIString ("PREF_DISCRETIZE")));
    int row = 0;

    // Add label describing discretization procedure
    discretizingPanel.addFilledComponent
      (new JLabel (DM4JResourceUtilities.getUIString
                                ("PREF_DISCRETIZE_DESCRIPTION")), TOPLABELITEMINSETS,
       row++, 0, 1, 1, GridBagConstraints.NONE);

    // Add controls
    m_integers.setText (DM4JResourceUtilities.getUIString
                                ("PREF_DISCRETIZE_INTS"));
    // The two buttons are given opposite states from the same stored flag, so exactly one starts
    // out selected.
    m_integers.setSelected (!discretizationString);
    m_choices.add (m_integers);
    m_integers.setMnemonic ( DM4JResourceUtilities.getUIMnemonic
                                (localBundle, "PREF_DISCRETIZE_INTS"));
    discretizingPanel.addFilledComponent
      (m_integers, COL1_CONTROL, row++, 0, 1, 1, GridBagConstraints.NONE);

    m_strings.setText (DM4JResourceUtilities.getUIString
                                ("PREF_DISCRETIZE_STRINGS"));
    m_strings.setSelected (discretizationString);
    m_choices.add (m_strings);
    m_strings.setMnemonic ( DM4JResourceUtilities.getUIMnemonic
                                (localBundle, "PREF_DISCRETIZE_STRINGS"));
    // Row is not incremented here, so the blank label below shares this row in column 2.
    discretizingPanel.addFilledComponent
      (m_strings, COL1_CONTROL, row, 0, 1, 1, GridBagConstraints.NONE);

    discretizingPanel.addFilledComponent (new JLabel (" "), TOPVALUEITEMINSETS,
                                            row++, 2, 1, 1, GridBagConstraints.HORIZONTAL);

    //add a filler
    discretizingPanel.addFilledComponent(new JLabel(" "), TOPVALUEITEMINSETS,
            row++, 1, 3, 3, GridBagConstraints.BOTH);

    // Add the freshly populated discretization panel to the main preference
    // panel
    addFilledComponent (discretizingPanel, TOPLABELITEMINSETS, 1, 0, 3, 2,
                        GridBagConstraints.HORIZONTAL);

    //add the default "fill"
    addFilledComponent(m_filler, TOPLABELITEMINSETS, 1, 0, 3, 2,
                      GridBagConstraints.BOTH);
  }

  /*--------------------------------------------------------------*
   * Private class data members
   *--------------------------------------------------------------*/
  private UserPreferences m_preferences = null;
  protected JRadioButton m_integers = new JRadioButton ();
  protected JRadioButton m_strings = new JRadioButton ();
  protected ButtonGroup m_choices = new ButtonGroup ();
  private JLabel m_filler = new JLabel();
}
