package oracle.dmt.dm4j.browser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import oracle.bali.ewt.event.Cancelable;
import oracle.dmt.dm4j.DM4JResourceUtilities;

/**
 * Modal dialog that runs a task on its own thread and shows a running progress bar with a
 * message until the task reports its end through setDoneStatus. start returns when the task has
 * ended or the user has pressed Cancel; a task that implements Cancelable is asked to stop when
 * the user cancels. A bar made for a caller that waits itself (callerWaits) shows a modeless
 * dialog, and start returns at once; the caller then waits with waitUntilDone.
 */
public class ProgressBar extends JDialog
{
  private Runnable     m_process;
  private Thread       m_thread = null;
  private boolean      m_cancelable;
  private boolean      m_callerWaits = false;
  /**
   * These flags are volatile because m_done is written on the task's thread and m_userCancelled on
   * the event thread, and each is read on other threads.
   */
  private volatile boolean m_done = false;
  private volatile boolean m_userCancelled = false;

  /**
   * A single space instead of empty text keeps the label's height, since an empty label has none.
   */
  private JLabel       m_message = new JLabel(" ");
  private JLabel       m_detail = new JLabel(" ");
  private JProgressBar m_bar = new JProgressBar();
  private JButton      m_cancelButton = new JButton();

  /**
   * @param owner a component of the window the dialog belongs to
   * @param title the title of the dialog
   * @param process the task to run
   * @param cancelable whether the user may cancel the task
   */
  public ProgressBar(Component owner, String title, Runnable process, boolean cancelable)
  {
    this(owner, title, process, cancelable, false);
  }

  /**
   * @param owner a component of the window the dialog belongs to
   * @param title the title of the dialog
   * @param process the task to run
   * @param cancelable whether the user may cancel the task
   * @param callerWaits whether start returns at once, the caller waiting with waitUntilDone
   */
  public ProgressBar(Component owner, String title, Runnable process, boolean cancelable,
                     boolean callerWaits)
  {
    // A modal dialog makes setVisible(true) block until it is disposed, and start relies on this
    // to wait. A modeless dialog lets start return at once.
    super(getWindow(owner), title,
          callerWaits ? ModalityType.MODELESS : ModalityType.APPLICATION_MODAL);
    m_process = process;
    m_cancelable = cancelable;
    m_callerWaits = callerWaits;
    jbInit();
  }

  private static Window getWindow(Component owner)
  {
    // A null owner gives a dialog with no owner window.
    if (owner == null)
      return null;
    if (owner instanceof Window)
      return (Window)owner;
    return SwingUtilities.getWindowAncestor(owner);
  }

  private void jbInit()
  {
    // Closing the window does nothing unless the task is cancelable, and then it cancels.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    GriddedPanel panel = new GriddedPanel();
    panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 10, 5));
    // Indeterminate, because tasks report messages but no fraction done.
    m_bar.setIndeterminate(true);
    m_cancelButton.setText(DM4JResourceUtilities.getUIString("COMMON_CANCEL"));
    m_cancelButton.setEnabled(m_cancelable);
    m_cancelButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          cancel();
        }
      });
    addWindowListener(new WindowAdapter()
      {
        public void windowClosing(WindowEvent e)
        {
          if (m_cancelable)
            cancel();
        }
      });

    panel.addFilledComponent(m_message, GriddedPanel.TOPLABELITEMINSETS, 0, 0, 2, 1,
                             GridBagConstraints.HORIZONTAL);
    panel.addFilledComponent(m_detail, GriddedPanel.MIDLABELITEMINSETS, 1, 0, 2, 1,
                             GridBagConstraints.HORIZONTAL);
    panel.addFilledComponent(m_bar, GriddedPanel.TOPLABELITEMINSETS, 2, 0, 1, 1,
                             GridBagConstraints.HORIZONTAL);
    panel.addAnchoredComponent(m_cancelButton, GriddedPanel.TOPVALUEITEMINSETS, 2, 1,
                               GridBagConstraints.EAST);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(panel, BorderLayout.CENTER);
    setSize(new Dimension(400, 150));
  }

  /**
   * Allows or forbids cancelling the task.
   */
  public void setCancelable(boolean cancelable)
  {
    m_cancelable = cancelable;
    m_cancelButton.setEnabled(cancelable);
  }

  /**
   * Runs the task and shows the dialog until the task has ended or the user cancels.
   *
   * @param message what the task is doing
   * @param detail a second line of detail, or null
   */
  public void start(String message, String detail)
  {
    updateProgress(message, detail);
    // The flags are reset before the thread starts; the task may end at once and set m_done, and a
    // reset after that would lose it.
    m_done = false;
    m_userCancelled = false;
    m_thread = new Thread(new Runnable()
      {
        public void run()
        {
          try
          {
            // An exception from the task is not caught here. It ends the worker thread after the
            // finally below has closed the dialog.
            m_process.run();
          }
          finally
          {
            // a task that does not report its end still closes the dialog
            setDoneStatus();
          }
        }
      }, "ProgressBar: " + getTitle());
    m_thread.start();

    Runnable show = new Runnable()
      {
        public void run()
        {
          // Skipped when the task has already ended or been cancelled. Its close may already have
          // run, and showing the dialog afterwards would leave it open.
          if (!m_done && !m_userCancelled)
          {
            setLocationRelativeTo(getOwner());
            setVisible(true);
          }
        }
      };
    if (m_callerWaits)
      SwingUtilities.invokeLater(show);
    else if (SwingUtilities.isEventDispatchThread())
      show.run();
    else
    {
      try
      {
        // Off the event thread, invokeAndWait blocks the caller until the modal dialog closes.
        SwingUtilities.invokeAndWait(show);
      }
      catch (Exception e)
      {
        // If waiting fails, start returns while the task may still be running.
        e.printStackTrace();
      }
    }
  }

  /**
   * Called by the task when it has ended; closes the dialog.
   */
  public void setDoneStatus()
  {
    // Set before the close is queued, so a pending show sees it and stays hidden.
    m_done = true;
    // This is called from the task's thread, so the dialog is closed on the event thread. A task
    // that reports its end has it called a second time by the worker's finally, so the close may
    // run twice.
    SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          setVisible(false);
          dispose();
        }
      });
  }

  /**
   * Shows what the task is doing now.
   */
  public void updateProgress(final String message, final String detail)
  {
    Runnable update = new Runnable()
      {
        public void run()
        {
          // Empty text becomes a space so both lines keep their height.
          m_message.setText((message == null || message.length() == 0) ? " " : message);
          m_detail.setText((detail == null || detail.length() == 0) ? " " : detail);
        }
      };
    if (SwingUtilities.isEventDispatchThread())
      update.run();
    else
      SwingUtilities.invokeLater(update);
  }

  /**
   * Blocks until the task has ended.
   */
  public void waitUntilDone()
  {
    // Returns at once when start has never been called.
    if (m_thread == null)
      return;
    try
    {
      m_thread.join();
    }
    catch (InterruptedException e)
    {
      // The interrupt status is restored for the caller, and the method returns without the task
      // having ended.
      Thread.currentThread().interrupt();
    }
  }

  /**
   * @return true if the user pressed Cancel
   */
  public boolean hasUserCancelled()
  {
    return m_userCancelled;
  }

  private void cancel()
  {
    // Both the button and the window close call this, so it is ignored once the task has ended or
    // when cancelling is not allowed.
    if (!m_cancelable || m_done)
      return;
    m_userCancelled = true;
    m_cancelButton.setEnabled(false);
    // A task that is not Cancelable keeps running on its thread. The dialog still closes and
    // hasUserCancelled reports true.
    if (m_process instanceof Cancelable)
    {
      try
      {
        ((Cancelable)m_process).cancel();
      }
      catch (Exception e)
      {
        // A failure to cancel is printed, and the dialog closes anyway.
        e.printStackTrace();
      }
    }
    // Disposing the modal dialog lets a waiting start return.
    setVisible(false);
    dispose();
  }
}
