package oracle.dmt.dm4j.browser;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Loads the images of the application from the class path and hands out icons by key; each
 * subclass keeps the icons of one part of the user interface.
 */
public abstract class IconManager
{
  protected IconManager()
  {
  }

  /**
   * Loads an image from the class path, for example
   * "oracle/dmt/dm4j/browser/resource/images/save.gif".
   *
   * @param path the resource path of the image, without a leading slash
   * @return the icon, or null when no such image is on the class path
   */
  public static Icon createIcon(String path)
  {
    // ClassLoader.getResource resolves the path from the class path root, so a leading slash would
    // not find the image.
    URL url = IconManager.class.getClassLoader().getResource(path);
    if (url == null)
    {
      // A missing image is reported on standard error and gives null instead of an exception.
      System.err.println("Image not found: " + path);
      return null;
    }
    return new ImageIcon(url);
  }

  /**
   * @return the icon kept for the key
   */
  public abstract Icon getIcon(String key);
}
