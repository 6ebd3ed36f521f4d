// Stand-in for the help viewer's context-sensitive help manager: finds a topic in its help sets and shows it, and opens a window's topic on F1.
package oracle.help;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;

import oracle.help.library.helpset.HelpSet;

public class CSHManager
{
  private Help   m_help;
  private Vector m_books = new Vector();

  public CSHManager(Help help)
  {
    m_help = (help == null) ? new Help() : help;
  }

  /**
   * Adds a help set; first puts it before the others when looking up a topic.
   */
  public void addBook(HelpSet book, boolean first)
  {
    if (book == null || m_books.contains(book))
      return;
    if (first)
      m_books.insertElementAt(book, 0);
    else
      m_books.addElement(book);
  }

  /**
   * Shows the topic's page; throws an IllegalArgumentException when no help set has the topic or
   * its page cannot be read.
   */
  public void showTopic(String topicId)
  {
    for (int i = 0; i < m_books.size(); i++)
    {
      URL page = ((HelpSet)m_books.elementAt(i)).getTopicURL(topicId);
      if (page != null)
      {
        try
        {
          m_help.showPage(topicId, page);
        }
        catch (IOException e)
        {
          throw new IllegalArgumentException("Cannot show help topic " + topicId + ": " + e.getMessage(), e);
        }
        return;
      }
    }
    throw new IllegalArgumentException("No help topic " + topicId);
  }

  /**
   * Opens the topic when F1 is pressed in the component (a window or any Swing component).
   */
  public void addComponent(Component component, final String topicId, boolean recursive, boolean replace)
  {
    JComponent target = null;
    if (component instanceof RootPaneContainer)
      target = ((RootPaneContainer)component).getRootPane();
    else if (component instanceof JComponent)
      target = (JComponent)component;
    if (target == null)
      return;
    int condition = recursive ? JComponent.WHEN_IN_FOCUSED_WINDOW : JComponent.WHEN_FOCUSED;
    Object key = "showHelpTopic";
    if (!replace && target.getInputMap(condition).get(KeyStroke.getKeyStroke("F1")) != null)
      return;
    target.getInputMap(condition).put(KeyStroke.getKeyStroke("F1"), key);
    target.getActionMap().put(key, new AbstractAction()
    {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          showTopic(topicId);
        }
        catch (IllegalArgumentException ex)
        {
          java.awt.Toolkit.getDefaultToolkit().beep();
        }
      }
    });
  }
}
