/*
 * Collects database connection details in a modal Swing dialog and makes them the program's
 * connection. The constructor lays out the fields, then fills the editable name list from
 * ConnectionPersistence; choosing a saved name copies its details and any stored password into the
 * fields. OK checks the required fields and opens a test connection on a thin JDBC URL. Only if
 * that works does it replace the DM4JConnectionManager connection, then save the details and
 * credential. After the modal call returns, callers read isOk and getConnectionInfo. The m_loading
 * flag stops the name list's listener from reacting while the code fills or selects the list
 * itself.
 */
package oracle.dmt.dm4j.browser;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import oracle.dmt.dm4j.ConnectionPersistence;
import oracle.dmt.dm4j.ConnectionPersistenceInfo;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JListResourceBundle;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JVersion;
import oracle.jdbc.pool.OracleConnectionPoolDataSource;

/**
 * Modal dialog that asks for a database connection: a name under which it is kept, the user and
 * password, and the host, port and SID or service name of the database. The saved connections
 * (ConnectionPersistence) can be picked by name; the password is kept only when asked. OK
 * initializes DM4JConnectionManager with the connection and keeps the dialog open while that
 * fails.
 */
public class ConnectionDialog extends JDialog
{
  /**
   * Editable, so OK reads the typed text from its editor, which may be a name not yet saved.
   */
  private JComboBox      m_name = new JComboBox();
  private JTextField     m_user = new UpperCaseTextField(20);
  private JPasswordField m_password = new JPasswordField(20);
  private JTextField     m_host = new JTextField(20);
  private JTextField     m_port = new JTextField(6);
  /**
   * Both radio buttons are in one ButtonGroup, so selecting one clears the other; m_useService
   * decides whether m_sid is read as a service name or as a SID.
   */
  private JRadioButton   m_useSid = new JRadioButton();
  private JRadioButton   m_useService = new JRadioButton();
  private JTextField     m_sid = new JTextField(20);
  private JCheckBox      m_savePassword = new JCheckBox();

  /**
   * Set only by a successful OK, so it stays null after cancel or a failed attempt.
   */
  private ConnectionPersistenceInfo m_info = null;
  private boolean m_isOk = false;
  /**
   * True while loadConnections calls addItem or setSelectedItem, which can fire action events that
   * should not each reload the fields.
   */
  private boolean m_loading = false;

  public ConnectionDialog(Frame owner)
  {
    // The dialog is modal (true), so a caller's setVisible(true) blocks until OK or cancel
    // disposes it.
    super(owner, DM4JResourceUtilities.getUIString("CONNECT_TITLE"), true);
    jbInit();
    loadConnections();
  }

  private void jbInit()
  {
    DM4JListResourceBundle bundle = BrowserUtils.getBundleInstance();
    GriddedPanel panel = new GriddedPanel();
    panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    m_name.setEditable(true);
    m_name.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // Runs only for the user's own picks or edits; an unknown name leaves the fields
          // unchanged because showConnection returns early.
          if (!m_loading)
            showConnection((String)m_name.getSelectedItem());
        }
      });

    ButtonGroup group = new ButtonGroup();
    group.add(m_useSid);
    group.add(m_useService);
    m_useSid.setText(DM4JResourceUtilities.getUIString("CONNECT_SID"));
    m_useSid.setMnemonic(DM4JResourceUtilities.getUIMnemonic(bundle, "CONNECT_SID"));
    m_useService.setText(DM4JResourceUtilities.getUIString("CONNECT_SERVICE_NAME"));
    m_useService.setMnemonic(DM4JResourceUtilities.getUIMnemonic(bundle, "CONNECT_SERVICE_NAME"));
    // SID is the default until a saved connection using a service name is shown.
    m_useSid.setSelected(true);
    m_savePassword.setText(DM4JResourceUtilities.getUIString("CONNECT_SAVE_PASSWORD"));
    m_savePassword.setMnemonic(DM4JResourceUtilities.getUIMnemonic(bundle, "CONNECT_SAVE_PASSWORD"));

    // Each addRow returns the next free row, so rows 0 to 4 hold name, user, password, host and
    // port.
    int row = 0;
    row = addRow(panel, bundle, "CONNECT_NAME", m_name, row, GriddedPanel.TOPLABELITEMINSETS,
                 GriddedPanel.TOPVALUEITEMINSETS);
    row = addRow(panel, bundle, "CONNECT_USER", m_user, row, GriddedPanel.MIDLABELITEMINSETS,
                 GriddedPanel.MIDVALUEITEMINSETS);
    row = addRow(panel, bundle, "CONNECT_PASSWORD", m_password, row, GriddedPanel.MIDLABELITEMINSETS,
                 GriddedPanel.MIDVALUEITEMINSETS);
    row = addRow(panel, bundle, "CONNECT_HOST", m_host, row, GriddedPanel.MIDLABELITEMINSETS,
                 GriddedPanel.MIDVALUEITEMINSETS);
    row = addRow(panel, bundle, "CONNECT_PORT", m_port, row, GriddedPanel.MIDLABELITEMINSETS,
                 GriddedPanel.MIDVALUEITEMINSETS);
    JPanel radios = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    radios.add(m_useSid);
    radios.add(m_useService);
    // The SID/service radio pair sits in the label column and m_sid in the value column of the
    // same row; row is advanced only after the second one.
    panel.addFilledComponent(radios, GriddedPanel.MIDLABELITEMINSETS, row, 0, 1, 1,
                             GridBagConstraints.NONE);
    panel.addFilledComponent(m_sid, GriddedPanel.MIDVALUEITEMINSETS, row++, 1);
    panel.addFilledComponent(m_savePassword, GriddedPanel.MIDVALUEITEMINSETS, row++, 1, 1, 1,
                             GridBagConstraints.NONE);
    // An empty label spanning both columns and filled both ways takes the last row, below every
    // field.
    panel.addFilledComponent(new JLabel(), GriddedPanel.MIDLABELITEMINSETS, row, 0, 2, 1,
                             GridBagConstraints.BOTH);

    JButton ok = new JButton(DM4JResourceUtilities.getUIString("COMMON_OK"));
    JButton cancel = new JButton(DM4JResourceUtilities.getUIString("COMMON_CANCEL"));
    ok.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          ok_actionPerformed();
        }
      });
    cancel.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          cancel_actionPerformed();
        }
      });
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(ok);
    buttons.add(cancel);

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(panel, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    // Enter triggers OK.
    getRootPane().setDefaultButton(ok);
    // Escape follows the same path as Cancel.
    getRootPane().registerKeyboardAction(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          cancel_actionPerformed();
        }
      }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    // The close box does nothing by itself; the listener below routes it through
    // cancel_actionPerformed so m_isOk is cleared.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter()
      {
        public void windowClosing(WindowEvent e)
        {
          cancel_actionPerformed();
        }
      });
    pack();
    setLocationRelativeTo(getOwner());
  }

  /**
   * Puts a configured label in column 0 and the field in column 1 of one row. The field is passed
   * to configureUILabel with the key. For example, row 0 places both at row 0 and returns 1.
   */
  private int addRow(GriddedPanel panel, DM4JListResourceBundle bundle, String key,
                     JComponent field, int row, java.awt.Insets labelInsets,
                     java.awt.Insets valueInsets)
  {
    JLabel label = new JLabel();
    DM4JResourceUtilities.configureUILabel(label, key, field, bundle);
    panel.addComponent(label, labelInsets, row, 0);
    panel.addFilledComponent(field, valueInsets, row, 1);
    return row + 1;
  }

  /**
   * Fills the name list with the saved connections and shows the one used last.
   */
  private void loadConnections()
  {
    ConnectionPersistence persistence = ConnectionPersistence.getInstance();
    Vector names = persistence.getConnectionNames();
    m_loading = true;
    for (int i = 0; i < names.size(); i++)
      m_name.addItem(names.get(i));
    m_loading = false;
    String name = persistence.getDefaultConnectionName();
    // With no default recorded, the first saved name is shown instead.
    if (name == null && !names.isEmpty())
      name = (String)names.get(0);
    if (name != null)
    {
      m_loading = true;
      m_name.setSelectedItem(name);
      m_loading = false;
      showConnection(name);
    }
    else
    {
      // No saved connection: host and port get starting values and the other fields stay empty.
      m_host.setText("localhost");
      m_port.setText("1521");
    }
  }

  /**
   * Shows the details of a saved connection.
   */
  private void showConnection(String name)
  {
    ConnectionPersistenceInfo info = ConnectionPersistence.getInstance().getConnectionInfo(name);
    // Null when no connection is saved under this name, for example a newly typed one.
    if (info == null)
      return;
    m_user.setText(info.getUser());
    m_host.setText(info.getHost());
    m_port.setText(info.getPort());
    if (info.isUsingServiceName())
    {
      m_useService.setSelected(true);
      m_sid.setText(info.getServiceName());
    }
    else
    {
      m_useSid.setSelected(true);
      m_sid.setText(info.getSid());
    }
    // A failed credential lookup is printed and treated as no stored password.
    char[] password = null;
    try
    {
      password = ConnectionPersistence.retrieveStoredCredential(name);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // With no stored password the field is cleared and the save box unticked, so a previous
    // connection's password is not carried over.
    m_password.setText((password == null) ? "" : new String(password));
    m_savePassword.setSelected(password != null);
  }

  private void ok_actionPerformed()
  {
    // The editor's text is used rather than the selected item, so a name typed without pressing
    // Enter still counts.
    String name = ((String)m_name.getEditor().getItem()).trim();
    String user = m_user.getText().trim();
    String host = m_host.getText().trim();
    String port = m_port.getText().trim();
    String sid = m_sid.getText().trim();
    char[] password = m_password.getPassword();
    // User, host, port and SID or service are required. The password may be empty, and a blank
    // name is filled in below.
    if (user.length() == 0 || host.length() == 0 || port.length() == 0 || sid.length() == 0)
    {
      showError(DM4JResourceUtilities.getUIString("CONNECT_ERROR_MISSING"));
      return;
    }
    if (name.length() == 0)
      name = user + "@" + host;

    ConnectionPersistenceInfo info = new ConnectionPersistenceInfo();
    info.setConnectionName(name);
    info.setUser(user);
    info.setHost(host);
    info.setPort(port);
    // The one text field is stored either as service name or as SID, following the radio buttons.
    if (m_useService.isSelected())
      info.setServiceName(sid);
    else
      info.setSid(sid);

    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try
    {
      // a connection of their own proves the details before the connection in use is given up,
      // so that a refused attempt leaves that one working
      OracleConnectionPoolDataSource probe = new OracleConnectionPoolDataSource();
      // For host dbhost, port 1521 and text orcl, a service name gives
      // jdbc:oracle:thin:@//dbhost:1521/orcl and a SID gives jdbc:oracle:thin:@dbhost:1521:orcl.
      probe.setURL(m_useService.isSelected() ? "jdbc:oracle:thin:@//" + host + ":" + port + "/" + sid
                                             : "jdbc:oracle:thin:@" + host + ":" + port + ":" + sid);
      probe.setUser(user);
      probe.setPassword(new String(password));
      try
      {
        // A connection is opened only to prove the details and is closed at once; the finally
        // closes the data source even when connecting throws.
        probe.getConnection().close();
      }
      finally
      {
        probe.close();
      }
      // The current connection is closed before the manager is initialized with the new details.
      DM4JConnectionManager.close();
      DM4JConnectionManager.initialize(host, port, sid, m_useService.isSelected(), user, password,
                                       Locale.getDefault());
    }
    catch (Throwable ex)
    {
      // Any failure, Error included, restores the cursor and shows the message. The dialog stays
      // open with nothing saved, so the user can correct the fields.
      setCursor(Cursor.getDefaultCursor());
      ex.printStackTrace();
      showError(DM4JResourceUtilities.getUIString("CONNECT_ERROR_FAILED") + "\n" +
                ex.getLocalizedMessage());
      return;
    }
    setCursor(Cursor.getDefaultCursor());

    try
    {
      ConnectionPersistence persistence = ConnectionPersistence.getInstance();
      persistence.saveConnectionInfo(info);
      persistence.setDefaultConnectionName(name);
      // keepCredential gets the password every time. storeCredential gets null when the save box
      // is unticked.
      ConnectionPersistence.keepCredential(name, password);
      ConnectionPersistence.storeCredential(name, m_savePassword.isSelected() ? password : null);
    }
    catch (Exception e)
    {
      // the connection works; only remembering it failed
      e.printStackTrace();
    }
    // Set before hiding, so the caller finds them once the modal call returns.
    m_info = info;
    m_isOk = true;
    setVisible(false);
    dispose();
  }

  private void cancel_actionPerformed()
  {
    // Closing, Escape and Cancel all end here, leaving m_info as it was.
    m_isOk = false;
    setVisible(false);
    dispose();
  }

  private void showError(String message)
  {
    JOptionPane.showMessageDialog(this, message, DM4JVersion.getFullBrowserName(),
                                  JOptionPane.ERROR_MESSAGE);
  }

  /**
   * @return true if a connection was made
   */
  public boolean isOk()
  {
    return m_isOk;
  }

  /**
   * @return the connection made, or null
   */
  public ConnectionPersistenceInfo getConnectionInfo()
  {
    return m_info;
  }
}
