package oracle.dmt.dm4j.wizard.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

import oracle.dmt.dm4j.wizard.DM4JWizardHelp;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;

/**
 * A modal dialog that shows one panel above a row of buttons. Its mode tells which of the OK (1),
 * Cancel (2) and Help (4) buttons it has. A pressed button sends a DM4JEvent with the action
 * command "ok", "cancel" or "help" to the listeners; the dialog closes on "ok" unless a listener
 * cancelled the event, and always on "cancel".
 */
public class DM4JDialog extends JDialog
{
  /**
   * Bit flags combined with |, so OK_BUTTON | CANCEL_BUTTON is 3, and all three buttons give 7.
   */
  private static final int OK_BUTTON     = 1;
  private static final int CANCEL_BUTTON = 2;
  private static final int HELP_BUTTON   = 4;

  private Vector     m_listeners = new Vector();
  private JComponent m_dialogPanel;
  private JPanel     m_buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
  private JPanel     m_customButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
  private JButton    m_okButton = new JButton();
  private JButton    m_cancelButton = new JButton();
  private JButton    m_helpButton = new JButton();
  private Component  m_initialFocus;
  private String     m_helpTopic;
  private boolean    m_isOk = false;
  private boolean    m_isCancelled = false;

  public DM4JDialog(Frame owner)
  {
    this(owner, "", OK_BUTTON | CANCEL_BUTTON | HELP_BUTTON);
  }

  public DM4JDialog(Frame owner, String title, int mode)
  {
    super(owner, title, true);
    init(mode);
  }

  public DM4JDialog(Dialog owner, String title, int mode)
  {
    super(owner, title, true);
    init(mode);
  }

  private void init(int mode)
  {
    // Closing the window is routed through windowClosing to the cancel path, so the listeners hear
    // it and isCancelled becomes true.
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    getContentPane().setLayout(new BorderLayout());

    m_okButton.setText(ResourceUtilities.getUILabel("OK_BUTTON"));
    m_cancelButton.setText(ResourceUtilities.getUILabel("CANCEL_BUTTON"));
    m_helpButton.setText(ResourceUtilities.getUILabel("HELP_BUTTON"));
    m_helpButton.setMnemonic(ResourceUtilities.getUIMnemonic("HELP_BUTTON"));

    m_okButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          buttonPressed("ok");
        }
      });
    m_cancelButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          buttonPressed("cancel");
        }
      });
    m_helpButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          buttonPressed("help");
        }
      });
    addWindowListener(new WindowAdapter()
      {
        public void windowClosing(WindowEvent e)
        {
          buttonPressed("cancel");
        }

        public void windowOpened(WindowEvent e)
        {
          // Focus is requested only once the window is open, because requestFocusInWindow has no
          // effect on a component that is not yet showing.
          if (m_initialFocus != null)
          {
            m_initialFocus.requestFocusInWindow();
          }
        }
      });

    if ((mode & OK_BUTTON) != 0)
    {
      m_buttonPanel.add(m_okButton);
      // Enter presses OK, but only when the mode includes it.
      getRootPane().setDefaultButton(m_okButton);
    }
    if ((mode & CANCEL_BUTTON) != 0)
    {
      m_buttonPanel.add(m_cancelButton);
    }
    if ((mode & HELP_BUTTON) != 0)
    {
      m_buttonPanel.add(m_helpButton);
    }
    JPanel south = new JPanel(new BorderLayout());
    south.add(m_customButtonPanel, BorderLayout.WEST);
    south.add(m_buttonPanel, BorderLayout.EAST);
    getContentPane().add(south, BorderLayout.SOUTH);
  }

  /**
   * Sends a DM4JEvent to the listeners, the last added first, and closes the dialog when the
   * event asks for it.
   */
  private void buttonPressed(String command)
  {
    DM4JEvent event = new DM4JEvent(this, command);
    // The last listener added hears the event first, and any of them may cancel it to keep the
    // dialog open on OK.
    for (int i = m_listeners.size() - 1; i >= 0; i--)
    {
      ((ActionListener)m_listeners.elementAt(i)).actionPerformed(event);
    }
    // Reference comparison works because every caller passes one of these string literals, which
    // are interned.
    if ("ok" == command)
    {
      if (!event.isCancelled())
      {
        m_isOk = true;
        m_isCancelled = false;
        // The flags are set before closing, so code after the modal setVisible(true) reads the
        // outcome.
        closeDialog();
      }
    }
    else if ("cancel" == command)
    {
      m_isOk = false;
      m_isCancelled = true;
      closeDialog();
    }
    else if ("help" == command)
    {
      DM4JWizardHelp.showTopic(this, m_helpTopic);
    }
  }

  private void closeDialog()
  {
    // Hiding ends the modal wait in the caller's setVisible(true); dispose then releases the
    // window.
    setVisible(false);
    dispose();
  }

  /**
   * Adds a listener for the buttons of the dialog; it receives DM4JEvents.
   */
  public void addActionListener(ActionListener listener)
  {
    m_listeners.addElement(listener);
  }

  public void removeActionListener(ActionListener listener)
  {
    m_listeners.removeElement(listener);
  }

  /**
   * Places the panel above the buttons.
   */
  public void setDialogPanel(JComponent panel)
  {
    // Only one panel sits in the centre, and a null panel just removes the current one.
    if (m_dialogPanel != null)
    {
      getContentPane().remove(m_dialogPanel);
    }
    m_dialogPanel = panel;
    if (panel != null)
    {
      getContentPane().add(panel, BorderLayout.CENTER);
    }
  }

  public JComponent getDialogPanel()
  {
    return m_dialogPanel;
  }

  /**
   * Adds a button at the left of the button row.
   */
  public void addCustomButton(JButton button)
  {
    m_customButtonPanel.add(button);
  }

  /**
   * The component that gets the focus when the dialog opens.
   */
  public void setInitialFocus(Component component)
  {
    m_initialFocus = component;
  }

  public void setHelpTopic(String helpTopic)
  {
    m_helpTopic = helpTopic;
    if (helpTopic != null)
    {
      // Registered on the root pane, so help asked for over any child finds this topic. A null
      // topic leaves an earlier registration in place.
      DM4JWizardHelp.registerTopic(getRootPane(), helpTopic);
    }
  }

  /**
   * @return true when the dialog was closed with OK
   */
  public boolean isOk()
  {
    return m_isOk;
  }

  /**
   * @return true when the dialog was closed with Cancel or by its window
   */
  public boolean isCancelled()
  {
    return m_isCancelled;
  }
}
