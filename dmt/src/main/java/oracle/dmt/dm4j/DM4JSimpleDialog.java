package oracle.dmt.dm4j;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import oracle.bali.ewt.util.WindowUtils;
import oracle.dmt.dm4j.browser.BrowserFrame;

/**
 * Modal dialog that shows one panel above an OK, Cancel and Help button row. The dialog remembers
 * whether it was closed with OK; a panel that implements DM4JSimpleDialogPanel is validated
 * before the dialog closes with OK.
 */
public class DM4JSimpleDialog extends JDialog
{
  private JPanel  m_dialogPanel = null;
  private String  m_helpTopicId = null;
  /**
   * Stays false unless OK passed validation. Cancel, Escape and the title bar close all set it to
   * false.
   */
  private boolean m_isOk = false;

  private JPanel  m_buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
  private JButton m_okButton = new JButton();
  private JButton m_cancelButton = new JButton();
  private JButton m_helpButton = new JButton();

  public DM4JSimpleDialog(Frame owner, JPanel panel, String title, String helpTopicId)
  {
    // Modal: setVisible(true) blocks until the dialog is hidden.
    super(owner, title, true);
    init(panel, helpTopicId);
  }

  public DM4JSimpleDialog(Dialog owner, JPanel panel, String title, String helpTopicId)
  {
    super(owner, title, true);
    init(panel, helpTopicId);
  }

  /**
   * Creates the dialog without a panel; setPanel gives it one before it is shown.
   */
  public DM4JSimpleDialog(Frame owner, String title)
  {
    super(owner, title, true);
    init(null, null);
  }

  private void init(JPanel panel, String helpTopicId)
  {
    m_helpTopicId = helpTopicId;
    // Without this, the default close would hide the dialog without going through
    // cancelActionPerformed.
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    getContentPane().setLayout(new BorderLayout());

    m_okButton.setText(DM4JResourceUtilities.getUIString("COMMON_OK"));
    m_cancelButton.setText(DM4JResourceUtilities.getUIString("COMMON_CANCEL"));
    m_helpButton.setText(DM4JResourceUtilities.getUIString("COMMON_HELP"));
    m_helpButton.setMnemonic(DM4JResourceUtilities.getUIMnemonic("COMMON_HELP"));

    m_okButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          okActionPerformed(e);
        }
      });
    m_cancelButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          cancelActionPerformed(e);
        }
      });
    m_helpButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          helpActionPerformed(e);
        }
      });

    m_buttonPanel.add(m_okButton);
    m_buttonPanel.add(m_cancelButton);
    m_buttonPanel.add(m_helpButton);
    m_buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    getContentPane().add(m_buttonPanel, BorderLayout.SOUTH);
    // Enter triggers OK, and with it the panel's validation, from any field that does not consume
    // the key.
    getRootPane().setDefaultButton(m_okButton);

    // Escape and the title bar close act like Cancel.
    getRootPane().registerKeyboardAction(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          cancelActionPerformed(e);
        }
      }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    addWindowListener(new WindowAdapter()
      {
        public void windowClosing(WindowEvent e)
        {
          cancelActionPerformed(null);
        }
      });

    if (panel != null)
      setPanel(panel);
    // Fixed starting size. setPanel only validates the layout and does not resize.
    setSize(400, 300);
  }

  /**
   * Puts the panel in the dialog, replacing any earlier one.
   */
  public void setPanel(JPanel panel)
  {
    if (m_dialogPanel != null)
      getContentPane().remove(m_dialogPanel);
    m_dialogPanel = panel;
    if (panel != null)
    {
      // Replaces any border the panel already had.
      panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
      getContentPane().add(panel, BorderLayout.CENTER);
    }
    validate();
  }

  public JPanel getDialogPanel()
  {
    return m_dialogPanel;
  }

  /**
   * @return true if the dialog was closed with OK
   */
  public boolean isOk()
  {
    return m_isOk;
  }

  /**
   * Turns the dialog into one that only shows information: a single Close button, which counts
   * as OK.
   */
  public void setCloseDialog()
  {
    // OK stays the default button and still runs validation, so a DM4JSimpleDialogPanel can refuse
    // Close.
    m_buttonPanel.remove(m_cancelButton);
    m_okButton.setText(DM4JResourceUtilities.getUIString("COMMON_CLOSE"));
    m_buttonPanel.revalidate();
  }

  /**
   * Removes the Help button.
   */
  public void setNoHelp()
  {
    m_buttonPanel.remove(m_helpButton);
    m_buttonPanel.revalidate();
  }

  /**
   * Shows the dialog centered over its owner.
   */
  public void setVisible(boolean visible)
  {
    if (visible)
    {
      if (getOwner() != null && getOwner().isShowing())
        setLocationRelativeTo(getOwner());
      else
        WindowUtils.centerWindow(this);
    }
    super.setVisible(visible);
  }

  /**
   * @return the help topic of the dialog, or null for none
   */
  protected String getHelpTopicId()
  {
    return m_helpTopicId;
  }

  protected void okActionPerformed(ActionEvent e)
  {
    if (m_dialogPanel instanceof DM4JSimpleDialogPanel)
    {
      // A failed validation leaves the dialog open and m_isOk unchanged. The dialog shows no
      // message of its own.
      if (!((DM4JSimpleDialogPanel)m_dialogPanel).doValidation())
        return;
    }
    m_isOk = true;
    setVisible(false);
    // m_isOk stays readable after dispose, so callers check isOk once setVisible(true) returns.
    dispose();
  }

  protected void cancelActionPerformed(ActionEvent e)
  {
    m_isOk = false;
    setVisible(false);
    dispose();
  }

  protected void helpActionPerformed(ActionEvent e)
  {
    String topic = getHelpTopicId();
    // Dialogs without a topic open the general introduction topic.
    if (topic == null)
      topic = "dm4j_introduction_html";
    try
    {
      BrowserFrame.getCSHManager().showTopic(topic);
    }
    catch (Exception ex)
    {
      // Any failure to open help shows an error over this dialog instead of throwing.
      BrowserFrame.showHelpError(this);
    }
  }

  /**
   * Shows an error message over the dialog.
   */
  protected void showError(String message)
  {
    JOptionPane.showMessageDialog(this, message, getTitle(), JOptionPane.ERROR_MESSAGE);
  }
}
