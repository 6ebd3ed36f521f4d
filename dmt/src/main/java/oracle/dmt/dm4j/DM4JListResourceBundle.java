package oracle.dmt.dm4j;

import java.util.ListResourceBundle;

/**
 * List resource bundle whose texts may carry a mnemonic: an ampersand marks the character that
 * follows it as the mnemonic, as in "&Delete". getStringNoMnemonic gives the text without the
 * marker and getMnemonic the marked character; a doubled ampersand stands for one ampersand.
 */
public abstract class DM4JListResourceBundle extends ListResourceBundle
{
  private static final char MNEMONIC_MARKER = '&';

  /**
   * Returns the text for the key with the mnemonic marker removed.
   *
   * @param key the key
   * @return the text
   */
  public String getStringNoMnemonic(String key)
  {
    return stripMnemonic(getString(key));
  }

  /**
   * Returns the mnemonic of the text for the key, as the key code of the marked character, or 0
   * when the text marks none.
   *
   * @param key the key
   * @return the mnemonic key code
   */
  public int getMnemonic(String key)
  {
    String text = getString(key);
    int len = text.length();
    // The loop stops before the last character, so a trailing '&' marks nothing. For example,
    // "&&Save &As" gives 'A'.
    for (int i = 0; i < len - 1; i++)
    {
      if (text.charAt(i) == MNEMONIC_MARKER)
      {
        char c = text.charAt(i + 1);
        if (c != MNEMONIC_MARKER)
          return Character.toUpperCase(c);
        // a doubled marker is a plain ampersand
        i++;
      }
    }
    return 0;
  }

  /**
   * Removes the mnemonic marker from a text.
   */
  private static String stripMnemonic(String text)
  {
    // Texts without a marker are returned unchanged, without copying.
    if (text == null || text.indexOf(MNEMONIC_MARKER) < 0)
      return text;
    StringBuffer sb = new StringBuffer(text.length());
    int len = text.length();
    for (int i = 0; i < len; i++)
    {
      char c = text.charAt(i);
      // Each marker is dropped and the character after it is kept, so "Save && &Exit" becomes
      // "Save & Exit". A lone trailing '&' is kept.
      if (c == MNEMONIC_MARKER && i + 1 < len)
      {
        i++;
        c = text.charAt(i);
      }
      sb.append(c);
    }
    return sb.toString();
  }
}
