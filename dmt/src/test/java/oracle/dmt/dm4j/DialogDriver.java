package oracle.dmt.dm4j;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Test helper: answers the modal dialogs a job opens, as a user would. A background thread looks
 * at the showing dialogs and hands each new one to the handler on the event thread.
 */
public class DialogDriver extends Thread
{
  public interface Handler
  {
    void handle(JDialog dialog) throws Exception;
  }

  private final Handler m_handler;

  public DialogDriver(Handler handler)
  {
    m_handler = handler;
    // A daemon, so a driver left running does not keep the test JVM alive. It starts itself.
    setDaemon(true);
    start();
  }

  public void run()
  {
    // Each dialog is handed over once, however long it stays showing. Only this thread touches the
    // set.
    java.util.Set seen = new java.util.HashSet();
    while (!isInterrupted())
    {
      try
      {
        Thread.sleep(100);
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++)
          if (windows[i] instanceof JDialog && windows[i].isShowing() && seen.add(windows[i]))
          {
            final JDialog dialog = (JDialog)windows[i];
            // Swing components are handled on the event thread. A modal dialog blocks its caller,
            // but events still dispatch, so this runs while the dialog waits.
            SwingUtilities.invokeLater(new Runnable()
            {
              public void run()
              {
                try
                {
                  m_handler.handle(dialog);
                }
                catch (Exception e)
                {
                  // A failing handler is printed, not thrown, so the driver goes on to later
                  // dialogs.
                  e.printStackTrace();
                }
              }
            });
          }
      }
      catch (InterruptedException e)
      {
        // Sleep clears the interrupt flag when it throws, so the loop test would not see it;
        // returning ends the thread.
        return;
      }
    }
  }

  public static <T> T find(Component c, Class<T> type)
  {
    // Searches depth first, starting with the component itself. Returns null when nothing matches.
    if (type.isInstance(c))
      return type.cast(c);
    if (c instanceof Container)
      for (Component child : ((Container)c).getComponents())
      {
        T found = find(child, type);
        if (found != null)
          return found;
      }
    return null;
  }

  /** Presses the button of the dialog that shows the text. */
  public static boolean press(Container c, String text)
  {
    for (Component child : c.getComponents())
    {
      // The text must match exactly. The first match in depth-first order is clicked, and doClick
      // runs its listeners before returning.
      if (child instanceof AbstractButton && text.equals(((AbstractButton)child).getText()))
      {
        ((AbstractButton)child).doClick();
        return true;
      }
      if (child instanceof Container && press((Container)child, text))
        return true;
    }
    return false;
  }
}
