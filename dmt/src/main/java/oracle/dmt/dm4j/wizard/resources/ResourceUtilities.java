package oracle.dmt.dm4j.wizard.resources;

import java.awt.Dimension;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Reads the texts of the wizards. The labels (bundle WizardUIBundle) mark their mnemonic with an
 * ampersand before its character ("&Restore"; "&&" stands for an ampersand); the state exception
 * messages (bundle WizardStateExceptionBundle) are MessageFormat patterns. A key without a text
 * reads as the key itself.
 */
public class ResourceUtilities
{
  private static final String UI_BUNDLE =
    "oracle.dmt.dm4j.wizard.resources.WizardUIBundle";
  private static final String STATE_EXCEPTION_BUNDLE =
    "oracle.dmt.dm4j.wizard.resources.WizardStateExceptionBundle";

  private static ResourceBundle s_uiBundle;
  private static ResourceBundle s_stateExceptionBundle;

  private ResourceUtilities()
  {
  }

  /**
   * Loaded on first use and kept. Synchronized so threads asking at once load it once. A missing
   * bundle throws MissingResourceException out of every getter, and the field stays null for the
   * next try.
   */
  private static synchronized ResourceBundle getUIBundle()
  {
    if (s_uiBundle == null)
    {
      s_uiBundle = ResourceBundle.getBundle(UI_BUNDLE);
    }
    return s_uiBundle;
  }

  private static synchronized ResourceBundle getStateExceptionBundle()
  {
    if (s_stateExceptionBundle == null)
    {
      s_stateExceptionBundle = ResourceBundle.getBundle(STATE_EXCEPTION_BUNDLE);
    }
    return s_stateExceptionBundle;
  }

  private static String getString(ResourceBundle bundle, String key)
  {
    if (key == null)
    {
      // bundle.getString would throw NullPointerException on a null key; an empty text is used
      // instead.
      return "";
    }
    try
    {
      return bundle.getString(key);
    }
    catch (MissingResourceException ex)
    {
      // A missing key shows as the key itself, so a gap in the bundle is visible rather than
      // fatal.
      return key;
    }
  }

  /**
   * @return the label of the key without its mnemonic marker
   */
  public static String getUILabel(String key)
  {
    String text = getString(getUIBundle(), key);
    StringBuffer label = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      // An '&' followed by any character drops the '&' and keeps that character: "&Restore" gives
      // "Restore" and "A && B" gives "A & B". A trailing '&' is kept.
      if (c == '&' && i + 1 < text.length())
      {
        i++;
        c = text.charAt(i);
      }
      label.append(c);
    }
    return label.toString();
  }

  /**
   * @return the label of the key with the values put into its {0}, {1}, ... places
   */
  public static String getUILabel(String key, Object[] values)
  {
    String pattern = getUILabel(key);
    if (values == null)
    {
      return pattern;
    }
    try
    {
      // Quotes are doubled because MessageFormat reads a single quote as the start of a quoted
      // part, so "don't {0}" would lose the quote and leave {0} unfilled. Bundle texts therefore
      // cannot quote braces.
      return MessageFormat.format(pattern.replaceAll("'", "''"), values);
    }
    catch (IllegalArgumentException ex)
    {
      // A malformed pattern, such as an unclosed brace, gives the text unformatted.
      return pattern;
    }
  }

  /**
   * @return the character after the mnemonic marker of the key's label, or 0 when it has none
   */
  public static char getUIMnemonic(String key)
  {
    String text = getString(getUIBundle(), key);
    // The bound ignores a trailing '&', and "&&" is skipped as a pair, so "A &&B &C" gives 'C'.
    for (int i = 0; i + 1 < text.length(); i++)
    {
      if (text.charAt(i) == '&')
      {
        if (text.charAt(i + 1) != '&')
        {
          return text.charAt(i + 1);
        }
        i++;
      }
    }
    return '\0';
  }

  /**
   * @return the state exception message (a MessageFormat pattern) of the key
   */
  public static String getstateExceptionMessage(String key)
  {
    return getString(getStateExceptionBundle(), key);
  }

  /**
   * @return the state exception message of the key with the values put into its {0}, {1}, ...
   * places
   */
  public static String getstateExceptionMessage(String key, Object[] values)
  {
    String pattern = getstateExceptionMessage(key);
    if (values == null)
    {
      return pattern;
    }
    try
    {
      return MessageFormat.format(pattern.replaceAll("'", "''"), values);
    }
    catch (IllegalArgumentException ex)
    {
      return pattern;
    }
  }

  /**
   * Gives the buttons one preferred size.
   */
  public static void setPreferredSize(JButton[] buttons, int width, int height)
  {
    for (int i = 0; i < buttons.length; i++)
    {
      buttons[i].setPreferredSize(new Dimension(width, height));
    }
  }

  /**
   * Gives the text boxes one preferred and minimum size.
   */
  public static void setTextBoxSize(JComponent[] boxes, int width, int height)
  {
    Dimension size = new Dimension(width, height);
    for (int i = 0; i < boxes.length; i++)
    {
      boxes[i].setPreferredSize(size);
      boxes[i].setMinimumSize(size);
    }
  }
}
