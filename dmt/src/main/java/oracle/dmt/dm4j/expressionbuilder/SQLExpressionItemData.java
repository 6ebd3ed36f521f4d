/*
 * Holds one SQL function entry (a display name and a template text) and builds the lists of
 * entries for each function category. Each static getter passes a table of name/template rows to
 * createItems. createItems turns every row into an item and returns a new Vector in the table's
 * order, so each call yields fresh objects. toString supplies the name a tree or list renders, and
 * getTemplate supplies the text to insert.
 */
package oracle.dmt.dm4j.expressionbuilder;

import java.util.Vector;

/**
 *  One SQL function offered by the Expression Builder: the name shown
 *  in the function tree and the template inserted into the expression
 *  editor. The static getters return the functions of each category.
 */
public class SQLExpressionItemData
{
  /**
   * Returned by toString. Names repeat across categories (ROUND and TRUNC under date and numeric,
   * AVG and the others under aggregate and analytic), but each is a separate item with its own
   * template.
   */
  private String m_name;
  /**
   * Every template in the tables below ends with a single space, which is inserted along with the
   * call.
   */
  private String m_template;

  /**
   * Stores both values unchecked. A null name would make toString return null.
   */
  public SQLExpressionItemData(String name, String template)
  {
    m_name = name;
    m_template = template;
  }


  /**
   * The text inserted into the expression editor, with a placeholder
   * for each argument.
   */
  public String getTemplate()
  {
    return m_template;
  }

  /**
   * The tree shows the function name.
   */
  public String toString()
  {
    return m_name;
  }

  /**
   * Shared by every getter. Each row must have at least two elements: element 0 becomes the name,
   * element 1 the template, and any further elements are ignored. A shorter row throws
   * ArrayIndexOutOfBoundsException, and an empty table gives an empty Vector.
   */
  private static Vector createItems(String[][] items)
  {
    // The capacity is sized to the row count, so filling the Vector never grows it.
    Vector v = new Vector(items.length);
    // Rows are added in table order, so the order written in each getter is the order the caller
    // receives.
    for (int i = 0; i < items.length; i++)
      v.add(new SQLExpressionItemData(items[i][0], items[i][1]));
    return v;
  }

  /**
   * For example, the first item shows as "ASCII" and inserts "ASCII(char) ".
   */
  public static Vector getCharacterFunctions()
  {
    return createItems(new String[][] {
      {"ASCII",       "ASCII(char) "},
      {"CHR",         "CHR(n) "},
      {"CONCAT",      "CONCAT(char1, char2) "},
      {"INITCAP",     "INITCAP(char) "},
      {"INSTR",       "INSTR(string, substring, position, occurrence) "},
      {"LENGTH",      "LENGTH(char) "},
      {"LOWER",       "LOWER(char) "},
      {"LPAD",        "LPAD(expr1, n, expr2) "},
      {"LTRIM",       "LTRIM(char, set) "},
      {"REGEXP_INSTR", "REGEXP_INSTR(source_char, pattern) "},
      {"REGEXP_REPLACE", "REGEXP_REPLACE(source_char, pattern, replace_string) "},
      {"REGEXP_SUBSTR", "REGEXP_SUBSTR(source_char, pattern) "},
      {"REPLACE",     "REPLACE(char, search_string, replacement_string) "},
      {"RPAD",        "RPAD(expr1, n, expr2) "},
      {"RTRIM",       "RTRIM(char, set) "},
      {"SOUNDEX",     "SOUNDEX(char) "},
      {"SUBSTR",      "SUBSTR(char, position, substring_length) "},
      {"TRANSLATE",   "TRANSLATE(expr, from_string, to_string) "},
      {"TRIM",        "TRIM(char) "},
      {"UPPER",       "UPPER(char) "}
    });
  }

  public static Vector getConversionFunctions()
  {
    return createItems(new String[][] {
      {"ASCIISTR",    "ASCIISTR(char) "},
      {"CAST",        "CAST(expr AS type_name) "},
      {"TO_BINARY_DOUBLE", "TO_BINARY_DOUBLE(expr) "},
      {"TO_BINARY_FLOAT", "TO_BINARY_FLOAT(expr) "},
      {"TO_CHAR",     "TO_CHAR(expr, fmt) "},
      {"TO_DATE",     "TO_DATE(char, fmt) "},
      {"TO_NUMBER",   "TO_NUMBER(expr, fmt) "},
      {"TO_TIMESTAMP", "TO_TIMESTAMP(char, fmt) "}
    });
  }

  /**
   * CURRENT_DATE, CURRENT_TIMESTAMP and SYSDATE are inserted without parentheses. ROUND and TRUNC
   * here take a date and a format, unlike the numeric entries of the same names.
   */
  public static Vector getDateFunctions()
  {
    return createItems(new String[][] {
      {"ADD_MONTHS",  "ADD_MONTHS(date, integer) "},
      {"CURRENT_DATE", "CURRENT_DATE "},
      {"CURRENT_TIMESTAMP", "CURRENT_TIMESTAMP "},
      {"EXTRACT",     "EXTRACT(YEAR FROM datetime) "},
      {"LAST_DAY",    "LAST_DAY(date) "},
      {"MONTHS_BETWEEN", "MONTHS_BETWEEN(date1, date2) "},
      {"NEXT_DAY",    "NEXT_DAY(date, char) "},
      {"ROUND",       "ROUND(date, fmt) "},
      {"SYSDATE",     "SYSDATE "},
      {"TRUNC",       "TRUNC(date, fmt) "}
    });
  }

  /**
   * ROUND and TRUNC here take a number and an integer, so the same names yield different templates
   * depending on the category asked for.
   */
  public static Vector getNumericFunctions()
  {
    return createItems(new String[][] {
      {"ABS",         "ABS(n) "},
      {"ACOS",        "ACOS(n) "},
      {"ASIN",        "ASIN(n) "},
      {"ATAN",        "ATAN(n) "},
      {"CEIL",        "CEIL(n) "},
      {"COS",         "COS(n) "},
      {"EXP",         "EXP(n) "},
      {"FLOOR",       "FLOOR(n) "},
      {"LN",          "LN(n) "},
      {"LOG",         "LOG(m, n) "},
      {"MOD",         "MOD(m, n) "},
      {"POWER",       "POWER(m, n) "},
      {"ROUND",       "ROUND(n, integer) "},
      {"SIGN",        "SIGN(n) "},
      {"SIN",         "SIN(n) "},
      {"SQRT",        "SQRT(n) "},
      {"TAN",         "TAN(n) "},
      {"TRUNC",       "TRUNC(n, integer) "},
      {"WIDTH_BUCKET", "WIDTH_BUCKET(expr, min_value, max_value, num_buckets) "}
    });
  }

  /**
   * Analytic forms, offered for computed fields, which keep one value
   * per row.
   */
  public static Vector getAnalyticalFunctions()
  {
    // Ranking functions (CUME_DIST, DENSE_RANK, NTILE, PERCENT_RANK, RANK, ROW_NUMBER) get OVER
    // (ORDER BY expr). The others get an empty OVER ().
    return createItems(new String[][] {
      {"AVG",         "AVG(expr) OVER () "},
      {"COUNT",       "COUNT(expr) OVER () "},
      {"CUME_DIST",   "CUME_DIST() OVER (ORDER BY expr) "},
      {"DENSE_RANK",  "DENSE_RANK() OVER (ORDER BY expr) "},
      {"MAX",         "MAX(expr) OVER () "},
      {"MIN",         "MIN(expr) OVER () "},
      {"NTILE",       "NTILE(expr) OVER (ORDER BY expr) "},
      {"PERCENT_RANK", "PERCENT_RANK() OVER (ORDER BY expr) "},
      {"RANK",        "RANK() OVER (ORDER BY expr) "},
      {"RATIO_TO_REPORT", "RATIO_TO_REPORT(expr) OVER () "},
      {"ROW_NUMBER",  "ROW_NUMBER() OVER (ORDER BY expr) "},
      {"STDDEV",      "STDDEV(expr) OVER () "},
      {"SUM",         "SUM(expr) OVER () "},
      {"VARIANCE",    "VARIANCE(expr) OVER () "}
    });
  }

  /**
   * The same functions as the analytic list but without an OVER clause, plus MEDIAN, which the
   * analytic list lacks.
   */
  public static Vector getAggregateFunctions()
  {
    return createItems(new String[][] {
      {"AVG",         "AVG(expr) "},
      {"COUNT",       "COUNT(expr) "},
      {"MAX",         "MAX(expr) "},
      {"MEDIAN",      "MEDIAN(expr) "},
      {"MIN",         "MIN(expr) "},
      {"STDDEV",      "STDDEV(expr) "},
      {"SUM",         "SUM(expr) "},
      {"VARIANCE",    "VARIANCE(expr) "}
    });
  }

  public static Vector getNullValueSubstitutionFunctions()
  {
    // DECODE's template shows a single search/result pair followed by a default.
    return createItems(new String[][] {
      {"COALESCE",    "COALESCE(expr1, expr2) "},
      {"DECODE",      "DECODE(expr, search, result, default) "},
      {"NULLIF",      "NULLIF(expr1, expr2) "},
      {"NVL",         "NVL(expr1, expr2) "},
      {"NVL2",        "NVL2(expr1, expr2, expr3) "}
    });
  }
}
