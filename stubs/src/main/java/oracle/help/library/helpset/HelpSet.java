// Stand-in for the help viewer's help set: a book of help topics, read from a properties file that maps each topic id to a page (a URL relative to the file).
package oracle.help.library.helpset;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

public class HelpSet
{
  private URL        m_base;
  private Properties m_topics = new Properties();

  /**
   * Reads the topic map at url; a null url gives an empty book.
   */
  public HelpSet(URL url)
    throws IOException
  {
    m_base = url;
    if (url == null)
      return;
    InputStream in = url.openStream();
    try
    {
      m_topics.load(in);
    }
    finally
    {
      in.close();
    }
  }

  /**
   * The page of the topic, or null when the book does not have it.
   */
  public URL getTopicURL(String topicId)
  {
    String page = (topicId == null) ? null : m_topics.getProperty(topicId);
    if (page == null)
      return null;
    try
    {
      return (m_base == null) ? new URL(page) : new URL(m_base, page);
    }
    catch (MalformedURLException e)
    {
      return null;
    }
  }
}
