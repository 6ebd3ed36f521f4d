/*
 * Shows the saved database connections by name, read once when the panel is built. Selecting a
 * name shows user@host:port:database and enables Remove. Remove takes the name off the list and
 * records it in m_removed, but persistence is untouched until applySettings. applySettings deletes
 * each recorded connection and then clears the record; on failure it shows a dialog and throws.
 */
package oracle.dmt.dm4j.browser.preferences;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import oracle.dmt.dm4j.ConnectionPersistence;
import oracle.dmt.dm4j.ConnectionPersistenceInfo;
import oracle.dmt.dm4j.DM4JListResourceBundle;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JVersion;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;

/**
 * User preferences panel of the saved database connections: it lists them with their details
 * and lets the user remove the ones no longer wanted. Removals take effect when the settings
 * are applied.
 */
public class ConnectionsPanel extends GriddedPanel implements PreferencePanel {

  private DefaultListModel m_listModel = new DefaultListModel();
  private JList m_list = new JList(m_listModel);
  private JLabel m_details = new JLabel(" ");
  private JButton m_remove = new JButton();
  /**
   * Names taken off the list but not yet deleted from ConnectionPersistence. A name cannot be
   * added twice, because it leaves the list model when it is recorded.
   */
  private Vector m_removed = new Vector();

  public ConnectionsPanel() {
    super();

    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    DM4JListResourceBundle bundle = BrowserUtils.getBundleInstance();

    // Read only once, so connections saved after the panel is built do not appear.
    Vector names = ConnectionPersistence.getInstance().getConnectionNames();
    for (int i = 0; i < names.size(); i++)
      m_listModel.addElement(names.get(i));

    // Single selection means getSelectedValue returns the one name that Remove and showDetails act
    // on.
    m_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    m_list.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        showDetails();
      }
    });

    m_remove.setText(DM4JResourceUtilities.getUIString("PREF_CONNECTIONS_REMOVE"));
    m_remove.setMnemonic(DM4JResourceUtilities.getUIMnemonic(bundle, "PREF_CONNECTIONS_REMOVE"));
    // Stays disabled until showDetails sees a selected name.
    m_remove.setEnabled(false);
    m_remove.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Object name = m_list.getSelectedValue();
        if (name != null) {
          m_removed.add(name);
          m_listModel.removeElement(name);
        }
      }
    });

    int row = 0;
    GriddedPanel groupPanel = new GriddedPanel();
    groupPanel.setBorder(BorderFactory.createTitledBorder(DM4JResourceUtilities.getUIString("PREF_CONNECTIONS_GROUP_TITLE")));

    JLabel label = new JLabel();
    DM4JResourceUtilities.configureUILabel(label, "PREF_CONNECTIONS_LIST", m_list, bundle);
    groupPanel.addFilledComponent(label, MIDLABELITEMINSETS, row++, 0, 2, 1, 2);
    // The list spans three rows beside the Remove button, so row += 3 puts the details label below
    // it.
    groupPanel.addFilledComponent(new JScrollPane(m_list), MIDLABELITEMINSETS, row, 0, 1, 3, 1);
    groupPanel.addAnchoredComponent(m_remove, MIDVALUEITEMINSETS, row, 1, 1, 1, GridBagConstraints.NORTHWEST);
    row += 3;
    groupPanel.addFilledComponent(m_details, MIDLABELITEMINSETS, row++, 0, 2, 1, 2);

    addFilledComponent(groupPanel, TOPLABELITEMINSETS, 0, 0, 3, 2, 1);
  }

  private void showDetails() {
    // Null when nothing is selected, for example after the selected name was removed.
    String name = (String)m_list.getSelectedValue();
    m_remove.setEnabled(name != null);
    // A name that persistence no longer knows also yields null and a blank details line.
    ConnectionPersistenceInfo info =
      (name == null) ? null : ConnectionPersistence.getInstance().getConnectionInfo(name);
    if (info == null) {
      m_details.setText(" ");
      return;
    }
    // Uses the service name or the SID, whichever the connection was saved with; for example,
    // user@localhost:1521:ORCL.
    String db = info.isUsingServiceName() ? info.getServiceName() : info.getSid();
    m_details.setText(info.getUser() + "@" + info.getHost() + ":" + info.getPort() + ":" + db);
  }

  /**
   * Removes the connections the user chose to remove, with their passwords.
   */
  public void applySettings() throws Exception {
    try {
      // Deletes in the order the user clicked Remove.
      for (int i = 0; i < m_removed.size(); i++)
        ConnectionPersistence.getInstance().removeConnectionInfo((String)m_removed.get(i));
      // Cleared only after every deletion succeeds. If one throws, all the names stay recorded,
      // and the next apply tries them again, including those already deleted.
      m_removed.clear();
    }
    catch (Exception e) {
      // Shows the error, then throws the localized message, as PreferencePanel requires.
      String message = DM4JResourceUtilities.getUIString("PREF_CONNECTIONS_ERROR_REMOVE");
      JOptionPane.showMessageDialog(this, message, DM4JVersion.getFullBrowserName(),
                                    JOptionPane.ERROR_MESSAGE);
      throw new Exception(message);
    }
  }
}
