package oracle.dmt.dm4j.browser.preferences;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.bali.ewt.util.WindowUtils;
import oracle.dmt.dm4j.DM4JListResourceBundle;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JVersion;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.UserPreferences;
import oracle.help.CSHManager;
import oracle.help.Help;

/**
 * Modal preferences dialog with one tab per panel. Every tab component must implement
 * PreferencePanel, because both the tab change listener and OK cast each one to it.
 */
public class PreferencesDialog extends JDialog {

        // Stores the ok return status of the dialog.
    private boolean m_isOk = false;

        // Stores the index of the last tab whose settings were applied.
    private int m_tabIndex = 0;

        // Tabs.
    private JTabbedPane m_tabs = new JTabbedPane(SwingConstants.TOP);
    private EnvironmentPanel m_environmentPanel = null;
    private DataPanel m_dataPanel = null;
    private SamplingPanel m_samplingPanel = null;
    private DiscretizingPanel m_discretizingPanel;
    private ConnectionsPanel m_connPanel = null;
    private TasksPanel m_tasksPanel = null;
    private ClusterModelViewerPanel m_clusterModelPanel = null;

        // User preferences object.
    private UserPreferences m_preferences = null;

  public PreferencesDialog(Frame parent) {
    super(parent, true);

    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
        // Obtain reference to bundle.
    DM4JListResourceBundle bundle = BrowserUtils.getBundleInstance();

         // Set title.
    setTitle(DM4JResourceUtilities.getUIString("PREF_TITLE"));

        // Obtain reference to user preferences.
    m_preferences = UserPreferences.getInstance();

    m_environmentPanel = new EnvironmentPanel(m_preferences);
    m_dataPanel = new DataPanel(m_preferences);
    m_samplingPanel = new SamplingPanel(m_preferences);
    m_connPanel = new ConnectionsPanel();
    m_tasksPanel = new TasksPanel(m_preferences);
    m_discretizingPanel = new DiscretizingPanel(m_preferences);
    m_clusterModelPanel = new ClusterModelViewerPanel(m_preferences);

        // Add the panels to the tab pane.
    m_tabs.add(DM4JResourceUtilities.getUIString("PREF_ENVIRONMENT"), m_environmentPanel);
    m_tabs.add(DM4JResourceUtilities.getUIString("PREF_SAMPLING"), m_samplingPanel);
    m_tabs.add(DM4JResourceUtilities.getUIString("PREF_DATA"), m_dataPanel);
    m_tabs.add(DM4JResourceUtilities.getUIString("PREF_CONNECTIONS"), m_connPanel);
    m_tabs.add(DM4JResourceUtilities.getUIString("PREF_TASKS"), m_tasksPanel);
    m_tabs.add(DM4JResourceUtilities.getUIString("PREF_DISCRETIZE"), m_discretizingPanel);
    m_tabs.add(DM4JResourceUtilities.getUIString("PREF_MODEL_VIEW"), m_clusterModelPanel);
    // Starts on tab 0 so that m_tabIndex agrees with the selected tab before the change listener
    // is attached.
    m_tabs.setSelectedIndex(m_tabIndex);

        // Panel for the tabs.
    GriddedPanel paneCenter = new GriddedPanel();
    paneCenter.addFilledComponent(m_tabs , new Insets(15 , 15 , 5 , 15) ,
                                   0 , 0 , 2 , 2 , 1);

        // Build and config components.
    this.getContentPane().setLayout(new BorderLayout());
    this.getContentPane().add(paneCenter, BorderLayout.CENTER);

        // Get and position the buttons onto the panel.
    GriddedPanel paneSouth = new GriddedPanel();
    JButton buttonOk = new JButton(DM4JResourceUtilities.getUIString("COMMON_OK"));
    JButton cancelButton = new JButton(DM4JResourceUtilities.getUIString("COMMON_CANCEL"));
    JButton helpButton = new JButton(DM4JResourceUtilities.getUIString("COMMON_HELP"));
    helpButton.setMnemonic(DM4JResourceUtilities.getUIMnemonic(bundle , "COMMON_HELP"));

    JLabel filler = new JLabel("");
    paneSouth.addFilledComponent(helpButton, GriddedPanel.DIALOG_BOTTOM_LEFTMOST_BUTTON, 0, 0, 1, 1, 2);
    paneSouth.addFilledComponent(filler, GriddedPanel.DIALOG_BOTTOM_MID_BUTTONS, 0, 1 , 4,1, 2);
    paneSouth.addFilledComponent(buttonOk, GriddedPanel.DIALOG_BOTTOM_MID_BUTTONS, 0, 5, 1,1, 2);
    paneSouth.addFilledComponent(cancelButton, GriddedPanel.DIALOG_BOTTOM_RIGHTMOST_BUTTON, 0, 6,1,1, 2);
    this.getContentPane().add(paneSouth, BorderLayout.SOUTH);

        // Configure actions for the buttons.
    this.getRootPane().setDefaultButton(buttonOk);
    this.getRootPane().registerKeyboardAction(

                    // This is the action used by esc key.
            new AbstractAction() {
              public void actionPerformed(ActionEvent e) {
                cancel_actionPerformed(e);
              }
            },
                    // This is the key stroke to be recognized.
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                    // This is to indicate when is the action performed.
            JComponent.WHEN_IN_FOCUSED_WINDOW
          );

    buttonOk.addActionListener(new java.awt.event.ActionListener() {

              public void actionPerformed(ActionEvent e) {
                ok_actionPerformed(e);
              }
            });

    cancelButton.addActionListener(new java.awt.event.ActionListener() {

              public void actionPerformed(ActionEvent e) {
                cancel_actionPerformed(e);
              }
            });

    helpButton.addActionListener (new java.awt.event.ActionListener() {

                      public void actionPerformed(ActionEvent e) {
                        help_ActionPerformed(e);
                      }
                    } );

        // Set up closing.
    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    this.addWindowListener(new WindowAdapter() {

              public void windowClosing(WindowEvent e) {
                PreferencesDialog.this.setVisible(false);
                PreferencesDialog.this.dispose();
              }
            });

        // Attach change listener to tab
    m_tabs.addChangeListener(new ChangeListener() {

              // By the time this fires, the selection has already moved, so m_tabIndex still
              // points at the tab being left and the cast below reads that panel.
              public void stateChanged(ChangeEvent ev) {
                        // Get the Panel from the current tab (previous tab index)
                PreferencePanel panel = (PreferencePanel)m_tabs.getComponentAt(m_tabIndex);

                        // If the panel hasn't changed, there's no need to apply.
                if (m_tabs.getSelectedIndex() == m_tabIndex){
                  return;
                }

                // Leaving a tab applies its values at once. A validation failure snaps back to it,
                // so the user cannot move on with invalid input on screen.
                try {
                        // Try to apply the changes.
                  panel.applySettings();

                        // Accepted settings then store current tab index.
                  m_tabIndex = m_tabs.getSelectedIndex();
                }
                catch (Exception ex) {
                        // Change back to the previous tab.
                  m_tabs.setSelectedIndex(m_tabIndex);
                }
              }
            });

        // Set the size and center the window.
    this.setSize(new Dimension(535, 400));
    WindowUtils.centerWindow(this);
  }

  /**
   * Applies every tab in order, then saves. The cursor is reset before the early return so it
   * never stays as the wait cursor after an error.
   */
  private void ok_actionPerformed(ActionEvent e) {
    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    BrowserUtils.getBundleInstance();

        // Applies the settings for each of the tabs.
        // Whenever there's an error, stop and return.
    boolean error = false;
    try {
      // Panels applied before a failing one have already written to the shared preferences object
      // even though nothing is saved; the dialog stays open.
      for (int i = 0; i < m_tabs.getTabCount(); i++) {
                // Try to get each panel and apply settings
        PreferencePanel panel = (PreferencePanel)m_tabs.getComponentAt(i);

                // This may throw exceptions...
        panel.applySettings();
      }
    }
    catch (Exception ex) {
      error = true;
    }

    this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

        // If error before, then return.
    if (error)
      return;

        // Saves the preferences if no error occurred.
    try {
      // A failed save is reported but the dialog still closes with isOk true, so callers cannot
      // tell from isOk that the file was not written.
      m_preferences.save();
    }
    catch (Exception ex) {
      JOptionPane.showMessageDialog(this, DM4JResourceUtilities.getUIString("PREF_ERROR_SAVE"),
              DM4JVersion.getFullBrowserName(), JOptionPane.ERROR_MESSAGE);

    }

    m_isOk = true;
    this.setVisible(false);
    this.dispose();
  }

  /**
   * Settings applied on tab switches are not rolled back here; cancel only marks the result and
   * closes.
   */
  private void cancel_actionPerformed(ActionEvent e) {
    m_isOk = false;
    this.setVisible(false);
    this.dispose();
  }

  protected void help_ActionPerformed(ActionEvent e) {
        // Registers the dialog as client window for the help system.
    Help.registerClientWindow(this);
    CSHManager manager = BrowserFrame.getCSHManager();
    try {
                // Adds the component and shows the topic.
      manager.addComponent(this, "PREFERENCES_DLG", true, false);
      manager.showTopic("PREFERENCES_DLG");
    }
    catch (Exception ex) {
      System.out.println(ex.getMessage());
      ex.printStackTrace();

          // Warns of exception.
      BrowserUtils.getBundleInstance();
      JOptionPane.showOptionDialog(BrowserFrame.getMainFrame(),
      DM4JResourceUtilities.getUIString("COMMON_ERROR_NO_HELP"),
          DM4JVersion.getFullBrowserName(),
          JOptionPane.DEFAULT_OPTION,
          JOptionPane.ERROR_MESSAGE,
          null,
          null,
          null
        );
    }
  }

  /**
   * True only after OK applied all panels, whether or not the save succeeded.
   */
  public boolean isOk() {
    return m_isOk;
  }
}
