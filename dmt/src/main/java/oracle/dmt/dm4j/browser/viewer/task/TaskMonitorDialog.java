/*
 * Builds a dialog holding a text label, a start/stop button, and Help and Close buttons, and wires
 * keyboard and button actions either to close it or to open context help. Construction runs jbInit
 * first, which sets up the help system, lays out the grid and then calls updateMonitorState; if
 * that call throws, an error box appears and the dialog is disposed. The constructor then adds a
 * window-closing handler and the Esc and F1 key bindings. The Close button and Esc share
 * cancel_actionPerformed, which unregisters the dialog from the help system before disposing it.
 * The Help button and F1 share help_actionPerformed, which falls back to an introduction topic.
 */
package oracle.dmt.dm4j.browser.viewer.task;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.help.CSHManager;
import oracle.help.Help;
import oracle.help.library.helpset.HelpSet;

public class TaskMonitorDialog extends JDialog
{      
  public static int RET_OK = 0;
  public static int RET_CANCEL = 1;
  private JLabel jLabelText = new JLabel();
  private JButton btnStartStop = new JButton();
  private JButton btnCancel = new JButton();
  private JButton btnHelp = new JButton();
  private JLabel jLabelBlank = new JLabel();
  private JLabel jLabelBlank1 = new JLabel();
  /**
   * Both help objects are created only in jbInit, and help_actionPerformed shows every topic
   * through the manager; they stay null if creating Help throws.
   */
  private Help m_help = null;
  private CSHManager m_helpCxtMgr = null;   
  private boolean bMonitorRunning = false;

  //Default constructor
  public TaskMonitorDialog()
  {
    // Uses no owner frame, an empty title and non-modal behaviour.
    this((Frame)null, "", false);
  }
  
  public TaskMonitorDialog(Frame parent, String title, boolean modal)
  {
    super(parent, title, modal);
    try
    {
      // jbInit runs before any listener below is attached; an exception from it is only printed,
      // so the dialog is left partly built.
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    // Handles the window's own close control; this path hides and disposes the dialog directly
    // instead of going through cancel_actionPerformed.
    addWindowListener (new WindowAdapter() 
    {
      public void windowClosing (WindowEvent e)
      {
        Window window = e.getWindow();
        window.setVisible(false);
        window.dispose();
      }
    });

    // The true argument binds the key release, not the press; WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
    // makes Esc work while focus is on any component inside the dialog.
    KeyStroke strokeEsc = 
      KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true);
    getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
                                                put(strokeEsc, "CloseAction");
    getRootPane().getActionMap().
                    put("CloseAction", new AbstractAction()
                                       {
                                         public void actionPerformed(ActionEvent e)
                                         {
                                           cancel_actionPerformed(e);
                                         }
                                       });

    // F1 is bound the same way, on release, and runs the same handler as the Help button.
    KeyStroke strokeF1 = 
      KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0, true);
    getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
                                                put(strokeF1, "HelpAction");
    getRootPane().getActionMap().
                    put("HelpAction", new AbstractAction()
                                        {
                                          public void actionPerformed(ActionEvent e)
                                          {
                                            help_actionPerformed(e);
                                          }
                                        });
  }
  //Component initialization
  private void jbInit() throws Exception
  {
    String helpfile = "/dm4j_help.hs";
    // The leading slash makes getResource look for the help set at the classpath root rather than
    // in this class's package.
    URL hsURL = getClass().getResource(helpfile);

    // Failures while creating the help objects or loading the help set are swallowed here.
    try
    {
      m_help = new Help(false, false, true);
      // The registration made here is undone in cancel_actionPerformed.
      Help.registerClientWindow(this);
      m_helpCxtMgr = new CSHManager(m_help);
      
      HelpSet hs = new HelpSet(hsURL);
      m_helpCxtMgr.addBook(hs, true);
    }
    catch (Exception e)
    {
    
    }
    
    // this will set up the help topics   
    m_helpCxtMgr.addComponent(this, "CONNECTION_DLG", true,  false);

    // Fixed size of 250 by 160 pixels; the grid below is laid out inside it with a 5-pixel empty
    // border.
    setSize(new Dimension(250, 160));
    GriddedPanel top = new GriddedPanel();
    top.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
    getContentPane().add("Center", top);

    btnCancel.setText("Close");
    btnCancel.setActionCommand("Close");
    btnCancel.setMnemonic('C');
    btnCancel.addActionListener(new ActionListener()
                                  {
                                    public void actionPerformed(ActionEvent e)
                                    {
                                      cancel_actionPerformed(e);
                                    }
                                  });                                    

    btnHelp.setText("Help");
    btnHelp.setActionCommand("Help");
    btnHelp.setMnemonic('H');
    btnHelp.addActionListener(new ActionListener()
                                {
                                  public void actionPerformed(ActionEvent e)
                                  {
                                    help_actionPerformed(e);
                                  }
                                });

    // The text label spans three cells on the top row, blank labels act as spacers, and Help and
    // Close share bottom row 6, anchored southwest and southeast in separate columns.
    top.addComponent(jLabelText, GriddedPanel.TOPLABELITEMINSETS,
                           1, 1, 3, 1, GridBagConstraints.NORTHWEST,
                           GridBagConstraints.BOTH);
    top.addComponent(jLabelBlank, GriddedPanel.TOPLABELITEMINSETS,
                           2, 1, 1, 1, GridBagConstraints.NORTHWEST,
                           GridBagConstraints.BOTH);
    top.addComponent(btnStartStop, GriddedPanel.MIDINDENTEDLABELITEMINSETS,
                           3, 1, 1, 1, GridBagConstraints.NORTHWEST,
                           GridBagConstraints.NONE); 
    top.addComponent(jLabelBlank1, GriddedPanel.TOPLABELITEMINSETS,
                           4, 1, 1, 2, GridBagConstraints.WEST,
                           GridBagConstraints.BOTH);                                                                                                                                       
    top.addComponent(btnHelp, GriddedPanel.MIDVALUEITEMINSETS,
                           6, 1, 1, 1, GridBagConstraints.SOUTHWEST,
                           GridBagConstraints.NONE);
    top.addComponent(btnCancel, GriddedPanel.MIDVALUEITEMINSETS,
                           6, 3, 1, 1, GridBagConstraints.SOUTHEAST,
                           GridBagConstraints.NONE);                           

    // Runs last, after layout; if it throws, a database error box parented to the main browser
    // frame is shown, and this dialog is hidden and disposed while still inside its own
    // constructor.
    try
    {
      updateMonitorState();
    }
    catch(Exception e)
    { 
      JOptionPane.showMessageDialog(BrowserFrame.getMainFrame(), "Cannot connect to database.", "Task monitor",
                                       JOptionPane.ERROR_MESSAGE);
      setVisible(false);
      dispose();
    }                                                                                                       
  }

  // monitoring check, currently empty
  private void updateMonitorState() throws Exception
  {
  
  }
  
  /**
   * Shared by the Close button and the Esc binding; help unregistration comes first so the help
   * system no longer tracks a disposed window.
   */
  private void cancel_actionPerformed(ActionEvent e)
  {
    Help.unregisterClientWindow(this);
    setVisible(false);
    dispose();
  }

  private void help_actionPerformed(ActionEvent e)
  {
    // The wait cursor stays up while the help viewer loads the topic.
    setCursor(new Cursor(Cursor.WAIT_CURSOR));
    try
    {
      m_helpCxtMgr.showTopic("ODM_MONITOR_DLG");
    }
    catch (Exception exc)
    {
      // try to recover from help error by showing the general intro
      try
      {
        // Second attempt, reached only when the dialog's own topic cannot be shown.
        m_helpCxtMgr.showTopic("dm4j_introduction_html");
      }
      catch (Exception expr)
      {
        // Resets the cursor before showHelpError so the error message is not shown under a wait
        // cursor.
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        BrowserFrame.showHelpError(this);
      }
    }
    // Reached after a shown topic and after either failure, so the cursor always returns to
    // default.
    setCursor(new Cursor(Cursor.DEFAULT_CURSOR)); 
  }
}
