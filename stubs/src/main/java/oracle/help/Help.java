// Stand-in for the help viewer: shows help pages in one plain window and keeps the list of windows that use help.
package oracle.help;

import java.awt.BorderLayout;
import java.awt.Window;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class Help
{
  private static Vector s_clientWindows = new Vector();

  private JFrame      m_frame;
  private JEditorPane m_page;

  public Help()
  {
    this(false, false, true);
  }

  /**
   * The flags (a combined view, a navigation bar, a shared window) are taken for the one plain
   * window this viewer has.
   */
  public Help(boolean combined, boolean navigationBar, boolean sharedWindow)
  {
  }

  public static void registerClientWindow(Window window)
  {
    if (window != null && !s_clientWindows.contains(window))
      s_clientWindows.addElement(window);
  }

  public static void unregisterClientWindow(Window window)
  {
    s_clientWindows.removeElement(window);
  }

  /**
   * Shows the page in the help window, opening the window when needed.
   */
  public void showPage(String title, URL page)
    throws IOException
  {
    if (m_frame == null)
    {
      m_frame = new JFrame();
      m_page = new JEditorPane();
      m_page.setEditable(false);
      m_page.addHyperlinkListener(new HyperlinkListener()
      {
        public void hyperlinkUpdate(HyperlinkEvent e)
        {
          if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null)
          {
            try
            {
              m_page.setPage(e.getURL());
            }
            catch (IOException ex)
            {
              m_page.setText(ex.getLocalizedMessage());
            }
          }
        }
      });
      m_frame.getContentPane().add(new JScrollPane(m_page), BorderLayout.CENTER);
      m_frame.setSize(640, 520);
      m_frame.setLocationByPlatform(true);
    }
    m_frame.setTitle(title);
    m_page.setPage(page);
    m_frame.setVisible(true);
    m_frame.toFront();
  }
}
