package oracle.dmt.dm4j.wizard;

import java.awt.Component;
import java.util.Map;
import java.util.WeakHashMap;

import oracle.dmt.dm4j.browser.BrowserFrame;

/**
 * Connects the components of the wizards to the topics of the help system.
 */
public class DM4JWizardHelp
{
  /**
   * Weak keys let a disposed component be collected together with its entry.
   */
  private static Map s_topics = new WeakHashMap();

  private DM4JWizardHelp()
  {
  }

  /**
   * Registers the help topic of a component, so that help asked for over it shows that topic.
   */
  public static void registerTopic(Component component, String topic)
  {
    if (component == null || topic == null)
    {
      return;
    }
    s_topics.put(component, topic);
    try
    {
      BrowserFrame.getCSHManager().addComponent(component, topic, true, false);
    }
    catch (Exception ex)
    {
      // the topic is still kept here for showTopic
    }
  }

  /**
   * @return the topic registered for the component, or for the nearest of its parents
   */
  public static String getTopic(Component component)
  {
    // Walks up the parents, so a topic set on a dialog's root pane covers every component inside
    // it.
    for (Component c = component; c != null; c = c.getParent())
    {
      Object topic = s_topics.get(c);
      if (topic != null)
      {
        return (String)topic;
      }
    }
    return null;
  }

  /**
   * Shows the topic, or the topic registered for the component when topic is null.
   */
  public static void showTopic(Component component, String topic)
  {
    if (topic == null)
    {
      topic = getTopic(component);
    }
    if (topic == null)
    {
      // Fallback topic when none is registered.
      topic = "dm4j_introduction_html";
    }
    try
    {
      BrowserFrame.getCSHManager().showTopic(topic);
    }
    catch (Exception ex)
    {
      // Any failure of the help system is reported against the component.
      BrowserFrame.showHelpError(component);
    }
  }
}
