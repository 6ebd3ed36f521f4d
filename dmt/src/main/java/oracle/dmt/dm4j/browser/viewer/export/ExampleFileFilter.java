package oracle.dmt.dm4j.browser.viewer.export;

import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that shows directories and the files with one of its extensions; the
 * description is followed by the extensions, for example "CSV (*.csv)".
 */
public class ExampleFileFilter extends FileFilter
{
  private Vector m_extensions = new Vector();
  private String m_description = null;

  public ExampleFileFilter()
  {
  }

  public ExampleFileFilter(String extension, String description)
  {
    addExtension(extension);
    setDescription(description);
  }

  /**
   * Adds an extension, given without its dot ("csv"); extensions are compared ignoring case.
   */
  public void addExtension(String extension)
  {
    if (extension == null)
      return;
    // A leading dot is dropped, so ".csv" and "csv" register the same extension.
    if (extension.startsWith("."))
      extension = extension.substring(1);
    // Stored in lower case to match getExtension; a duplicate is kept and then listed twice in the
    // description.
    m_extensions.add(extension.toLowerCase());
  }

  public void setDescription(String description)
  {
    m_description = description;
  }

  public boolean accept(File file)
  {
    if (file == null)
      return false;
    if (file.isDirectory())
      return true;
    // Files without an extension never match, since addExtension never adds null.
    return m_extensions.contains(getExtension(file));
  }

  /**
   * The part of the file name after its last dot, in lower case, or null when there is none.
   */
  public String getExtension(File file)
  {
    String name = file.getName();
    int dot = name.lastIndexOf('.');
    // A leading or trailing dot gives null, so ".profile" and "a." have no extension, while
    // "Chart.PNG" gives "png".
    if (dot > 0 && dot < name.length() - 1)
      return name.substring(dot + 1).toLowerCase();
    return null;
  }

  public String getDescription()
  {
    StringBuffer sb = new StringBuffer((m_description == null) ? "" : m_description);
    if (!m_extensions.isEmpty())
    {
      sb.append(" (");
      for (int i = 0; i < m_extensions.size(); i++)
      {
        if (i > 0)
          sb.append(", ");
        sb.append("*.").append(m_extensions.elementAt(i));
      }
      sb.append(")");
    }
    return sb.toString();
  }
}
