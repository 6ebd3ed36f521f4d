package oracle.dmt.dm4j;

import java.util.ArrayList;

/**
 * Static helpers for the quoting of database names and for building SQL and PL/SQL text; the
 * private constructor prevents instances.
 */
public class DM4JStringUtils
{
  private DM4JStringUtils()
  {
  }

  /**
   * @return true if the text starts and ends with a double quote, as "NAME" does
   */
  public static boolean isDoubleQuotedString(String str)
  {
    return isQuoted(str, '"');
  }

  /**
   * @return true if the text starts and ends with a single quote, as 'VALUE' does
   */
  public static boolean isSingleQuotedString(String str)
  {
    return isQuoted(str, '\'');
  }

  /**
   * Removes one pair of enclosing double quotes; any other text is returned unchanged.
   */
  public static String trimDoubleQuotes(String str)
  {
    if (isDoubleQuotedString(str))
      return str.substring(1, str.length() - 1);
    return str;
  }

  /**
   * Removes one pair of enclosing single quotes; any other text is returned unchanged.
   */
  public static String trimSingleQuotes(String str)
  {
    if (isSingleQuotedString(str))
      return str.substring(1, str.length() - 1);
    return str;
  }

  /**
   * Encloses a name in double quotes, unless it is already enclosed in them.
   */
  public static String addDoubleQuotes(String str)
  {
    if (str == null || isDoubleQuotedString(str))
      return str;
    return "\"" + str + "\"";
  }

  /**
   * Encloses a value in single quotes, unless it is already enclosed in them.
   */
  public static String addSingleQuotes(String str)
  {
    if (str == null || isSingleQuotedString(str))
      return str;
    return "'" + str + "'";
  }

  /**
   * Doubles every single quote, so the text can stand inside an SQL string literal: O'Brien
   * becomes O''Brien.
   */
  public static String escapeSingleQuotesForSQL(String str)
  {
    return getReplacedString(str, "'", "''");
  }

  /**
   * Replaces every non-overlapping occurrence of oldStr, scanning left to right. An empty oldStr
   * leaves the text unchanged; a null text gives null.
   */
  public static String getReplacedString(String str, String oldStr, String newStr)
  {
    if (str == null || oldStr == null || oldStr.length() == 0)
      return str;
    StringBuffer sb = new StringBuffer();
    int start = 0;
    int end;
    while ((end = str.indexOf(oldStr, start)) >= 0)
    {
      sb.append(str.substring(start, end));
      sb.append(newStr);
      // Scanning resumes after the match, so replacing ' with '' never matches the quotes just
      // inserted.
      start = end + oldStr.length();
    }
    sb.append(str.substring(start));
    return sb.toString();
  }

  /**
   * Removes the data source that ends a query, the name after its last FROM, so that generated
   * code can append another source in its place: SELECT * FROM "S"."T" becomes SELECT * FROM.
   * A query whose last FROM is not followed by a single name (a sub-query, a join or a where
   * clause), or that ends with FROM already, is returned with trailing blanks removed only.
   */
  public static String stripDataSource(String query)
  {
    if (query == null)
      return null;
    // Trailing blanks go first, so a FROM at the very end is seen with nothing after it.
    String text = rtrim(query);
    int from = lastKeyword(text, "FROM");
    if (from < 0)
      return text;
    // Adding 4 skips the keyword FROM itself.
    String source = text.substring(from + 4).trim();
    if (source.length() == 0 || !isSingleName(source))
      return text;
    // The keyword stays and only the name after it is removed: "SELECT a FROM t " gives "SELECT a
    // FROM".
    return rtrim(text.substring(0, from + 4));
  }

  /**
   * Prepares the part of a statement that follows a quoted name for use inside a PL/SQL string
   * literal: its single quotes are doubled.
   */
  public static String processQuotedName(String str)
  {
    return escapeSingleQuotesForSQL(str);
  }

  /**
   * Splits a text into pieces of at most size characters, in order. A piece never ends between
   * the two quotes of a doubled single quote, so each piece is a valid part of a string literal.
   *
   * @return the pieces; an empty or null text gives an empty list
   */
  public static ArrayList chopString(String str, int size)
  {
    ArrayList pieces = new ArrayList();
    if (str == null || size <= 0)
      return pieces;
    int start = 0;
    int len = str.length();
    while (start < len)
    {
      int end = Math.min(start + size, len);
      // A one-character piece is never shortened, so the loop always advances.
      if (end < len && end - start > 1)
      {
        // count the quotes that end the piece; an odd count splits a doubled quote
        int quotes = 0;
        for (int i = end - 1; i >= start && str.charAt(i) == '\''; i--)
          quotes++;
        // Moves the cut before the lone quote: "ab''c" with size 3 gives "ab" and "''c" rather
        // than "ab'" and "'c".
        if (quotes % 2 == 1 && str.charAt(end) == '\'')
          end--;
      }
      pieces.add(str.substring(start, end));
      start = end;
    }
    return pieces;
  }

  private static boolean isQuoted(String str, char quote)
  {
    // Needs at least 2 characters, so a lone quote character is not taken for an empty quoted
    // text.
    return str != null && str.length() >= 2 && str.charAt(0) == quote &&
           str.charAt(str.length() - 1) == quote;
  }

  private static String rtrim(String str)
  {
    int end = str.length();
    while (end > 0 && Character.isWhitespace(str.charAt(end - 1)))
      end--;
    return str.substring(0, end);
  }

  /**
   * Finds the last occurrence of a keyword, in any case, that stands as a word outside quotes.
   */
  private static int lastKeyword(String text, String keyword)
  {
    int found = -1;
    boolean inDouble = false;
    boolean inSingle = false;
    int klen = keyword.length();
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      // Quote tracking ignores FROM inside quoted names and string literals. A doubled '' toggles
      // twice and leaves the state unchanged.
      if (c == '"' && !inSingle)
        inDouble = !inDouble;
      else if (c == '\'' && !inDouble)
        inSingle = !inSingle;
      else if (!inDouble && !inSingle && text.regionMatches(true, i, keyword, 0, klen))
      {
        // Word boundaries keep names such as FROM_DATE or TFROM from matching.
        boolean before = (i == 0) || !isNameChar(text.charAt(i - 1));
        boolean after = (i + klen >= text.length()) || !isNameChar(text.charAt(i + klen));
        if (before && after)
          found = i;
      }
    }
    return found;
  }

  /**
   * @return true if the text is one plain or quoted name, optionally qualified with dots
   */
  private static boolean isSingleName(String text)
  {
    boolean inDouble = false;
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      if (c == '"')
        inDouble = !inDouble;
      else if (!inDouble && !(isNameChar(c) || c == '.'))
        return false;
    }
    // An unclosed double quote means the text is not a single name.
    return !inDouble;
  }

  private static boolean isNameChar(char c)
  {
    return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
  }
}
