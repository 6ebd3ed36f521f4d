package oracle.dmt.dm4j.wizard.validation;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.datasources.DMEMetadata;

/**
 * Checks and makes the names of the objects the wizards create, and reads validation lists.
 * Database object names are at most 30 bytes; an unquoted name starts with a letter and holds
 * only letters, digits, _, $ and #.
 */
public class ValidationUtil
{
  /**
   * Used as a limit in characters when names are checked and cut, and in bytes in
   * isGreater32BytesInDB.
   */
  private static final int MAX_NAME_LENGTH = 30;
  // the mining API's objects (models, tasks, settings, test and apply results) are named in 25
  private static final int MAX_JDM_NAME_LENGTH = 25;

  /**
   * Compared with the upper-cased name; a name in this set is valid only in double quotes.
   */
  private static final Set RESERVED_WORDS = new HashSet(Arrays.asList(new String[] {
    "ACCESS", "ADD", "ALL", "ALTER", "AND", "ANY", "AS", "ASC", "AUDIT", "BETWEEN", "BY", "CHAR",
    "CHECK", "CLUSTER", "COLUMN", "COMMENT", "COMPRESS", "CONNECT", "CREATE", "CURRENT", "DATE",
    "DECIMAL", "DEFAULT", "DELETE", "DESC", "DISTINCT", "DROP", "ELSE", "EXCLUSIVE", "EXISTS",
    "FILE", "FLOAT", "FOR", "FROM", "GRANT", "GROUP", "HAVING", "IDENTIFIED", "IMMEDIATE", "IN",
    "INCREMENT", "INDEX", "INITIAL", "INSERT", "INTEGER", "INTERSECT", "INTO", "IS", "LEVEL",
    "LIKE", "LOCK", "LONG", "MAXEXTENTS", "MINUS", "MLSLABEL", "MODE", "MODIFY", "NOAUDIT",
    "NOCOMPRESS", "NOT", "NOWAIT", "NULL", "NUMBER", "OF", "OFFLINE", "ON", "ONLINE", "OPTION",
    "OR", "ORDER", "PCTFREE", "PRIOR", "PRIVILEGES", "PUBLIC", "RAW", "RENAME", "RESOURCE",
    "REVOKE", "ROW", "ROWID", "ROWNUM", "ROWS", "SELECT", "SESSION", "SET", "SHARE", "SIZE",
    "SMALLINT", "START", "SUCCESSFUL", "SYNONYM", "SYSDATE", "TABLE", "THEN", "TO", "TRIGGER",
    "UID", "UNION", "UNIQUE", "UPDATE", "USER", "VALIDATE", "VALUES", "VARCHAR", "VARCHAR2",
    "VIEW", "WHENEVER", "WHERE", "WITH" }));

  /**
   * Shared by all calls; it only picks four-digit numbers.
   */
  private static Random s_random = new Random();

  private ValidationUtil()
  {
  }

  //------------------------------------------------------------------------
  // Validation lists
  //------------------------------------------------------------------------

  /**
   * @return true when one of the StateValidations is an error
   */
  public static boolean validationsContainsErrors(Vector validations)
  {
    if (validations == null)
    {
      return false;
    }
    for (Iterator it = validations.iterator(); it.hasNext(); )
    {
      Object item = it.next();
      // Items that are not StateValidations are skipped.
      if (item instanceof StateValidation && ((StateValidation)item).isError())
      {
        return true;
      }
    }
    return false;
  }

  /**
   * @return true when one of the StateValidations is a warning or an information
   */
  public static boolean validationsContainsOtherNonErrors(Vector validations)
  {
    if (validations == null)
    {
      return false;
    }
    for (Iterator it = validations.iterator(); it.hasNext(); )
    {
      Object item = it.next();
      // A null kind is no error, so it counts here.
      if (item instanceof StateValidation && !((StateValidation)item).isError())
      {
        return true;
      }
    }
    return false;
  }

  //------------------------------------------------------------------------
  // Name checks
  //------------------------------------------------------------------------

  /**
   * @return true when the text is at most maxLength characters long
   */
  public static boolean checkStringLength(String text, int maxLength)
  {
    // A null text passes. Characters are counted, not bytes: "ÄÄ" is 2 characters but 4 bytes in
    // UTF-8.
    return text == null || text.length() <= maxLength;
  }

  public static boolean containsDoubleQuote(String name)
  {
    return name != null && name.indexOf('"') >= 0;
  }

  public static boolean containsSingleQuote(String name)
  {
    return name != null && name.indexOf('\'') >= 0;
  }

  /**
   * @return true when the name, without its enclosing double quotes, is ROWID
   */
  public static boolean isEqualToROWID(String name)
  {
    // Spaces inside the quotes are ignored too, so "\" rowid \"" matches.
    return name != null && "ROWID".equalsIgnoreCase(trimQuotes(name).trim());
  }

  private static boolean isQuoted(String name)
  {
    // A lone double quote is not quoted; "\"\"" is quoted with nothing inside.
    return name != null && name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"");
  }

  private static String trimQuotes(String name)
  {
    if (isQuoted(name))
    {
      return name.substring(1, name.length() - 1);
    }
    return name;
  }

  private static boolean isNameCharacter(char c)
  {
    return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
  }

  /**
   * @return true when the name can stand unquoted in SQL: it starts with a letter, holds only
   * letters, digits, _, $ and #, is at most 30 characters long and is no reserved word
   */
  public static boolean isValidNonQuotedDBObjectName(String name)
  {
    if (name == null || name.length() == 0 || name.length() > MAX_NAME_LENGTH)
    {
      return false;
    }
    // Character.isLetter also accepts letters outside ASCII.
    if (!Character.isLetter(name.charAt(0)))
    {
      return false;
    }
    for (int i = 1; i < name.length(); i++)
    {
      if (!isNameCharacter(name.charAt(i)))
      {
        return false;
      }
    }
    return !RESERVED_WORDS.contains(name.toUpperCase());
  }

  /**
   * @return true when the name is a quoted name without further double quotes, or an unquoted
   * name of letters, digits, _, $ and #
   */
  public static boolean containsOnlyValidDBNameCharacters(String name)
  {
    if (name == null || name.length() == 0)
    {
      return false;
    }
    if (isQuoted(name))
    {
      // An empty quoted name fails, and so does a double quote inside the quotes.
      return name.length() > 2 && name.substring(1, name.length() - 1).indexOf('"') < 0;
    }
    for (int i = 0; i < name.length(); i++)
    {
      if (!isNameCharacter(name.charAt(i)))
      {
        return false;
      }
    }
    return true;
  }

  /**
   * @return true when the name, without its double quotes, takes more than 30 bytes in the
   * database
   */
  public static boolean isGreater32BytesInDB(String name, Connection connection)
  {
    // The limit is MAX_NAME_LENGTH, 30 bytes.
    return getByteLength(trimQuotes(name), connection) > MAX_NAME_LENGTH;
  }

  /**
   * @return true when the name, without its double quotes, takes more than 25 bytes in the
   * database
   */
  public static boolean isGreater25BytesInDB(String name, Connection connection)
  {
    return getByteLength(trimQuotes(name), connection) > 25;
  }

  /**
   * LENGTHB counts bytes in the database's character set. With no connection, a failed query or no
   * row, the UTF-8 count is used instead: "ÉTÉ" gives 5.
   */
  private static int getByteLength(String text, Connection connection)
  {
    if (text == null)
    {
      return 0;
    }
    if (connection != null)
    {
      PreparedStatement ps = null;
      ResultSet rs = null;
      try
      {
        ps = connection.prepareStatement("SELECT LENGTHB(?) FROM DUAL");
        ps.setString(1, text);
        rs = ps.executeQuery();
        if (rs.next())
        {
          return rs.getInt(1);
        }
      }
      catch (Exception ex)
      {
        // the length in the encoding below is used instead
      }
      finally
      {
        close(rs, ps);
      }
    }
    return text.getBytes(StandardCharsets.UTF_8).length;
  }

  /**
   * Each close has its own try, so a result set that fails to close still lets the statement
   * close.
   */
  private static void close(ResultSet rs, PreparedStatement ps)
  {
    try
    {
      if (rs != null)
      {
        rs.close();
      }
    }
    catch (Exception ex)
    {
    }
    try
    {
      if (ps != null)
      {
        ps.close();
      }
    }
    catch (Exception ex)
    {
    }
  }

  //------------------------------------------------------------------------
  // Uniqueness in the database
  //------------------------------------------------------------------------

  private static boolean objectExists(String name, Connection connection)
  {
    // Any failure of the lookup counts as no such object, so the name is reported free.
    try
    {
      return DMEMetadata.doesObjectExist(connection, name);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      return false;
    }
  }

  private static boolean modelExists(String name, Connection connection)
  {
    try
    {
      return DMEMetadata.getInstance().doesModelExist(connection, name);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      return false;
    }
  }

  /**
   * @return true when no table, view or other object of the schema has the name
   */
  public static boolean isTableNameUnique(String name, Connection connection)
  {
    return !objectExists(name, connection);
  }

  public static boolean isIndexNameUnique(String name, Connection connection)
  {
    return !objectExists(name, connection);
  }

  /**
   * @return true when no mining model has the name
   */
  public static boolean isModelNameUnique(String name, Connection connection)
  {
    return !modelExists(name, connection);
  }

  /**
   * @return true when neither a model nor another object (the tables of test results) has the
   * name
   */
  public static boolean isModelTestNameUnique(String name, Connection connection)
  {
    return !modelExists(name, connection) && !objectExists(name, connection);
  }

  public static boolean isModelLiftNameUnique(String name, Connection connection)
  {
    return !modelExists(name, connection) && !objectExists(name, connection);
  }

  /**
   * @return true when no stored activity has the name
   */
  public static boolean isActivityNameUnique(String name) throws Exception
  {
    // A connection is opened for each call and closed even when the lookup throws.
    Connection connection = DM4JConnectionManager.getDbConnection();
    try
    {
      return !AbstractActivity.activityExists(connection, name);
    }
    finally
    {
      connection.close();
    }
  }

  /**
   * @return true when a CONTEXT text index covers the column
   */
  public static boolean doesColumnHaveContextIndex(Connection connection, String schemaName,
                                                   String tableName, String columnName)
    throws Exception
  {
    PreparedStatement ps = null;
    ResultSet rs = null;
    try
    {
      ps = connection.prepareStatement(
        "SELECT COUNT(*) FROM ALL_INDEXES i, ALL_IND_COLUMNS c " +
        "WHERE i.OWNER = c.INDEX_OWNER AND i.INDEX_NAME = c.INDEX_NAME " +
        "AND i.ITYP_NAME = 'CONTEXT' AND c.TABLE_OWNER = ? AND c.TABLE_NAME = ? AND c.COLUMN_NAME = ?");
      // The dictionary views hold names without double quotes, and the comparison is case
      // sensitive, so unquoted names must come in upper case.
      ps.setString(1, trimQuotes(schemaName));
      ps.setString(2, trimQuotes(tableName));
      ps.setString(3, trimQuotes(columnName));
      rs = ps.executeQuery();
      // COUNT(*) always gives one row; the next() guard only keeps getInt from a missing row.
      return rs.next() && rs.getInt(1) > 0;
    }
    finally
    {
      close(rs, ps);
    }
  }

  //------------------------------------------------------------------------
  // Name making
  //------------------------------------------------------------------------

  private static String truncate(String text, int length)
  {
    // A prefix or suffix longer than the limit gives a negative length; clamping to 0 keeps
    // substring from throwing.
    if (length < 0)
    {
      length = 0;
    }
    return (text.length() > length) ? text.substring(0, length) : text;
  }

  /**
   * Puts the prefix before the name (taken without its double quotes), cutting the name so the
   * whole stays within 30 characters. A name that already starts with the prefix (the view of an
   * earlier step) does not get it twice.
   */
  public static String addPrefixToName(String prefix, String name)
  {
    String base = (name == null) ? "" : trimQuotes(name);
    // With prefix "V_", "\"SALES\"" becomes "V_SALES" and "V_SALES" stays "V_SALES".
    if (base.startsWith(prefix))
      base = base.substring(prefix.length());
    // A 35-character name is cut to 28 after "V_". A prefix longer than 30 leaves the prefix
    // alone.
    return prefix + truncate(base, MAX_NAME_LENGTH - prefix.length());
  }

  /**
   * Makes a name that can stand unquoted: upper case, with each other character replaced by _,
   * starting with a letter, at most 30 characters.
   */
  public static String createNonQuotedCompliantName(String name)
  {
    // Upper-casing before the reserved word check lets "table" match TABLE.
    String base = (name == null) ? "" : trimQuotes(name).toUpperCase();
    StringBuffer result = new StringBuffer();
    for (int i = 0; i < base.length(); i++)
    {
      char c = base.charAt(i);
      // "my table-1" becomes "MY_TABLE_1".
      result.append(isNameCharacter(c) ? c : '_');
    }
    if (result.length() == 0 || !Character.isLetter(result.charAt(0)))
    {
      // "1ST" becomes "X1ST" and an empty name becomes "X". The X goes in before the cut, so the
      // name stays within 30.
      result.insert(0, 'X');
    }
    String compliant = truncate(result.toString(), MAX_NAME_LENGTH);
    if (RESERVED_WORDS.contains(compliant))
    {
      // "TABLE" becomes "TABLE_". The cut to 29 first keeps a 30-character word within the limit.
      compliant = truncate(compliant, MAX_NAME_LENGTH - 1) + "_";
    }
    return compliant;
  }

  private interface NameCheck
  {
    boolean isUsed(String name);
  }

  /**
   * The base and suffix when the name is free, otherwise the base cut short, a number and the
   * suffix, with the first number that gives a free name.
   */
  private static String createUniqueName(String base, String suffix, int maxLength, NameCheck check)
  {
    base = (base == null) ? "" : trimQuotes(base);
    suffix = (suffix == null) ? "" : suffix;
    // Base "CUSTOMERS", suffix "_T" gives "CUSTOMERS_T", then "CUSTOMERS1_T", "CUSTOMERS2_T". As
    // the number grows, the base is cut further so the suffix always fits. The loop runs until the
    // check finds a free name.
    String name = truncate(base, maxLength - suffix.length()) + suffix;
    for (int i = 1; check.isUsed(name); i++)
    {
      String number = String.valueOf(i);
      name = truncate(base, maxLength - suffix.length() - number.length()) + number + suffix;
    }
    return name;
  }

  /**
   * @return a name for a new table or view that no object of the schema has yet
   */
  public static String createUniqueTableName(String base, final Connection connection, String suffix)
    throws SQLException
  {
    return createUniqueName(base, suffix, MAX_NAME_LENGTH, new NameCheck()
      {
        public boolean isUsed(String name)
        {
          return objectExists(name, connection);
        }
      });
  }

  /**
   * @return a name for a new table or view made of the base, four random digits and the suffix,
   * that no object of the schema has yet
   */
  public static String createUniqueTableNameUsingRandom(String base, Connection connection, String suffix)
  {
    base = (base == null) ? "" : trimQuotes(base);
    suffix = (suffix == null) ? "" : suffix;
    String name;
    do
    {
      // nextInt(9000) gives 0 to 8999, so the number always has four digits, 1000 to 9999.
      String number = String.valueOf(1000 + s_random.nextInt(9000));
      name = truncate(base, MAX_NAME_LENGTH - suffix.length() - number.length()) + number + suffix;
    }
    while (objectExists(name, connection));
    return name;
  }

  public static String createUniqueIndexName(String base, final Connection connection, String suffix)
  {
    // a base cut short may be that of another index named before either is made (a text step's
    // tables "<name>_EXP" and "<name>_MAP"): a random number tells them apart
    if (base != null && trimQuotes(base).length() + (suffix == null ? 0 : suffix.length()) > MAX_NAME_LENGTH)
      return createUniqueTableNameUsingRandom(base, connection, suffix);
    // A base that fits with its suffix gets the numbered form, checked against every object the
    // lookup finds.
    return createUniqueName(base, suffix, MAX_NAME_LENGTH, new NameCheck()
      {
        public boolean isUsed(String name)
        {
          return objectExists(name, connection);
        }
      });
  }

  /**
   * @return a name for a primary key constraint of the base, made unique among the constraints
   */
  public static String createUniquePKConstraintName(String base, final Connection connection)
  {
    // The base is cut to 27 characters so "_PK" fits: "ORDERS" gives "ORDERS_PK", then
    // "ORDERS1_PK".
    return createUniqueName(base, "_PK", MAX_NAME_LENGTH, new NameCheck()
      {
        public boolean isUsed(String name)
        {
          PreparedStatement ps = null;
          ResultSet rs = null;
          try
          {
            ps = connection.prepareStatement(
              "SELECT COUNT(*) FROM ALL_CONSTRAINTS WHERE CONSTRAINT_NAME = ?");
            // Unquoted names are held in upper case. With no owner in the query, a name used in
            // any visible schema counts as taken.
            ps.setString(1, name.toUpperCase());
            rs = ps.executeQuery();
            return rs.next() && rs.getInt(1) > 0;
          }
          catch (Exception ex)
          {
            // A failed query counts as a free name.
            ex.printStackTrace();
            return false;
          }
          finally
          {
            close(rs, ps);
          }
        }
      });
  }

  /**
   * @return the base and suffix, with a number between them when a model already has that name;
   * the base is not cut, so the name may be longer than the base allows
   */
  public static String createUniqueModelName(String base, Connection connection, String suffix)
  {
    base = (base == null) ? "" : trimQuotes(base);
    suffix = (suffix == null) ? "" : suffix;
    String name = base + suffix;
    for (int i = 1; modelExists(name, connection); i++)
    {
      // Base "MODEL", suffix "_A" gives "MODEL_A", then "MODEL1_A".
      name = base + i + suffix;
    }
    return name;
  }

  /**
   * @return a name for a mining object (a model, task, test or apply result) that neither a
   * model nor another object of the schema has yet
   */
  public static String createUniqueJDMObjectName(String base, final Connection connection, String suffix)
  {
    // The name must be free both as a model and as an object, and at most 25 characters long.
    return createUniqueName(base, suffix, MAX_JDM_NAME_LENGTH, new NameCheck()
      {
        public boolean isUsed(String name)
        {
          return modelExists(name, connection) || objectExists(name, connection);
        }
      });
  }

  /**
   * @return the name and the additional part, with a number between them when the names in use
   * (compared without case) already hold it
   */
  public static String createUniqueDBObjNameCodeGen(String name, final Map namesInUse, String additionalName)
  {
    // With no length limit nothing is ever cut. Only the map's keys are compared; a null key
    // compares as "null".
    return createUniqueName(name, additionalName, Integer.MAX_VALUE, new NameCheck()
      {
        public boolean isUsed(String candidate)
        {
          for (Iterator it = namesInUse.keySet().iterator(); it.hasNext(); )
          {
            if (String.valueOf(it.next()).equalsIgnoreCase(candidate))
            {
              return true;
            }
          }
          return false;
        }
      });
  }

  /**
   * @return the base and suffix, with a number after them when an activity already has that name
   */
  public static String createUniqueActivityName(String base, String suffix) throws Exception
  {
    Connection connection = DM4JConnectionManager.getDbConnection();
    try
    {
      String name = base + suffix;
      for (int i = 1; AbstractActivity.activityExists(connection, name); i++)
      {
        // Base "CLAS", suffix "_BUILD" gives "CLAS_BUILD", then "CLAS_BUILD1".
        name = base + suffix + i;
      }
      return name;
    }
    finally
    {
      connection.close();
    }
  }
}
