/*
 * Generates Oracle PL/SQL text: CREATE OR REPLACE PACKAGE specification and body statements built
 * from procedures registered in order. A static helper escapes SQL text and splits it into short
 * literal pieces for DBMS_SQL. addProcedureDefinition appends to five parallel Vectors, so
 * position i in each refers to the same procedure; the specification and body generators walk them
 * in that order and render parameters the same way. MessageFormat fills the package name and the
 * AUTHID clause into the templates set by both constructors.
 */
package oracle.dmt.dm4j.sql;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Vector;

public abstract class PLSQLPackage {
  /**
   * Target length of each piece produced by createSQLArray; a piece can be shorter when a cut is
   * moved back over single quotes.
   */
  private static int ITEM_LEN = 85;
  private String m_packageName = "";
  private String m_packageComment = "";
  private Vector m_procedureNames;
  private Vector m_procedureParameterNames;
  private Vector m_procedureParameterTypes;
  private Vector m_procedureParameterDefaultValues;
  private Vector m_procedureBody;
  /**
   * Defaults to true, which renders AUTHID DEFINER; false renders AUTHID CURRENT_USER.
   */
  private boolean m_definerRights = true;

  /**
   * In these templates {0} is the package name and {1} the AUTHID value. The footer template
   * closes both the specification and the body.
   */
  private String PACKAGE_HEADER;
  private String PACKAGE_FOOTER;
  private String PACKAGE_BODY_HEADER;

  private static char SINGLE_QUOTE = '\'';
  private static char SMILEY_CHAR = '\01';

  public PLSQLPackage(String packageName,String packageComment)
  {
    this.PACKAGE_HEADER = "CREATE OR REPLACE PACKAGE {0} AUTHID {1} AS \n";
    this.PACKAGE_FOOTER = "END {0} ;";
    this.PACKAGE_BODY_HEADER = "CREATE OR REPLACE PACKAGE BODY {0}  AS \n";

    this.m_procedureNames = new Vector();
    this.m_procedureParameterNames = new Vector();
    this.m_procedureParameterTypes = new Vector();
    this.m_procedureParameterDefaultValues = new Vector();
    this.m_procedureBody = new Vector();
    this.m_packageName = packageName;
    this.m_packageComment = packageComment;
  }

  public PLSQLPackage() {
    this.PACKAGE_HEADER = "CREATE OR REPLACE PACKAGE {0} AUTHID {1} AS \n";
    this.PACKAGE_FOOTER = "END {0} ;";
    this.PACKAGE_BODY_HEADER = "CREATE OR REPLACE PACKAGE BODY {0}  AS \n";

    this.m_procedureNames = new Vector();
    this.m_procedureParameterNames = new Vector();
    this.m_procedureParameterTypes = new Vector();
    this.m_procedureParameterDefaultValues = new Vector();
    this.m_procedureBody = new Vector();
  }

  public void setPackageName(String name) {
    m_packageName = name;
  }

  public void setPackageComment(String comment) {
    m_packageComment = comment;
  }

  /**
   * parameterTypes and defaultValues must have at least as many entries as parameterNames, because
   * the generators index all three by parameter position. An empty parameterNames yields a
   * procedure written without parentheses.
   */
  public void addProcedureDefinition(String name,String[] parameterNames,
                                     String[] parameterTypes,
                                     String[] defaultValues,String body) {
    m_procedureNames.add(name);
    m_procedureParameterNames.add(parameterNames);
    m_procedureParameterTypes.add(parameterTypes);
    m_procedureBody.add(body);
    m_procedureParameterDefaultValues.add(defaultValues);

  }

  /**
   * Specification text: the header, one declaration per registered procedure, then "END name ;".
   */
  public String getCreatePackageResult() {
    StringBuffer result = new StringBuffer(200);
    this.generateCreatePackageHeader(result);
    this.generateProcedureDefinitions(result);
    this.generateCreatePackageFooter(result);
    return result.toString();
  }

  /**
   * Body text lists the procedures in the same order as the specification and uses the same
   * footer, with each body appended after its signature.
   */
  public String getCreatePackageBodyResult() {
    StringBuffer result = new StringBuffer(1000);
    this.generateCreatePackageBodyHeader(result);
    this.generatePackageBodyDetails(result);
    this.generateCreatePackageBodyFooter(result);
    return result.toString();
  }

  public void setDefinerRights(boolean rights) {
    m_definerRights = rights;
  }

  public boolean getDefinerRights() {
    return m_definerRights;
  }
  
  private static void escapeSingleQuotes(StringBuffer result)
  {
    // SQL containing COMMENT is left unescaped
    if (-1 != result.toString().indexOf("COMMENT"))
      return;
    
    // Each quote found is doubled, so it's becomes it''s. The index then skips the inserted quote
    // so it is not doubled again.
    for (int i = 0; i < result.length(); i++) {
      if (SINGLE_QUOTE == result.charAt(i)) {
        // add a single quote to escape this one
        result.insert(i+1,SINGLE_QUOTE);
        // skip this single quote and the one we just added
        i++;
      }      
    }
  }
  
  private static void replaceSpecialSingleQuotes(StringBuffer result)
  {
    for (int i = 0; i < result.length(); i++) {
      if (SMILEY_CHAR == result.charAt(i)) {
        // turn the placeholder char back into a single quote
        result.setCharAt(i,SINGLE_QUOTE);
      }      
    }
  }
  
  // if x single quotes in a row would be broken at pos just move them backwards
  // so the split lands in front of them
  private static int insureSinqleQuotesAreNotSplit(StringBuffer result,int pos) {
    // Example: with quotes at 82 to 84 and a non-quote at 81, pos 85 moves to 82, so the whole run
    // starts the next piece. If the character at pos-1 is not a quote, pos comes back unchanged.
    boolean lookBackMore = true;
    int adjustedPos = pos - 1;
    do {
          if (SINGLE_QUOTE == result.charAt(adjustedPos))
          {
            // still on a quote, keep walking back
            adjustedPos--;
          }
          else
          {
            // reached a non-quote; split right after it
            adjustedPos++;
            lookBackMore = false;
          }
    } while (lookBackMore);
    
    return adjustedPos;
  }
  
  // escapes the SQL and cuts it into pieces of ITEM_LEN characters at most,
  // without splitting a run of single quotes
  protected static String[] createSQLArray(StringBuffer result) {
    int itemLen = ITEM_LEN;

    // Empty input gives an empty array, and the block builder then writes "upperBound := -1;" with
    // no sql_command entries.
    if (result.length() == 0)
      return new String[0];

    // The caller's buffer is escaped in place, so it still holds the doubled quotes afterwards.
    // All lengths below are measured after escaping.
    PLSQLPackage.escapeSingleQuotes(result);

    int sizeResult = result.length();

    // Number of pieces planned, rounded up: 200 characters give 2, then 3 because of the
    // remainder.
    int arraySize = sizeResult / ITEM_LEN;
    
    if (sizeResult % ITEM_LEN > 0)
      arraySize = arraySize + 1;
    
    ArrayList chunks = new ArrayList(arraySize);

    int beginPos = 0;
    int endPos = ITEM_LEN;

    int i = 0;
    // Each piece starts where the previous one ended and aims ITEM_LEN further; when that target
    // lies past the end, the rest of the text is taken. For 200 characters with no quotes at the
    // cuts, the pieces are 0-85, 85-170 and 170-200.
    for (i = 0; i < arraySize; i++) {
      if (endPos <= sizeResult)
      {
        endPos = insureSinqleQuotesAreNotSplit(result,endPos);
        chunks.add(i,result.substring(beginPos,endPos));
      }
      else {
        chunks.add(i,result.substring(beginPos));
      }
      beginPos = endPos;
      endPos = endPos + itemLen;
    }
    // Moving cuts back can leave text after the planned pieces. For example, 170 characters plan
    // two pieces; if the first cut moves from 85 to 83, the second piece ends at 168, and the last
    // two characters become a third piece.
    if (beginPos < sizeResult)
      // add any leftover characters
      chunks.add(i,result.substring(beginPos));

    // The list is copied into a String[] because ArrayList.toArray() without an argument returns
    // Object[].
    String[] returnArray = new String[chunks.size()];
    System.arraycopy(chunks.toArray(),0,returnArray,0,chunks.size());
    return returnArray;
  }

  private String[] createSQLArrayOLD(StringBuffer result) {
    int itemLen = ITEM_LEN;

    int sizeResult = result.length();

    if (sizeResult == 0)
      return new String[0];

    int arraySize = sizeResult / ITEM_LEN;
    if (sizeResult % ITEM_LEN > 0)
      arraySize = arraySize + 1;

    String[] theAry = new String[arraySize];
    int beginPos = 0;
    int endPos = ITEM_LEN;
    int i = 0;
    for (i = 0; i < arraySize; i++) {
      if (endPos <= sizeResult)
        theAry[i] = result.substring(beginPos,endPos);
      else {
        theAry[i] = result.substring(beginPos);
      }
      if (endPos <= sizeResult) {
        beginPos = endPos;
        endPos = endPos + itemLen;
      }
    }
    return theAry;
  }

  private void addSQLtoPLSQL(StringBuffer result,String[] sql) {
    result.append("upperBound := " + (sql.length - 1) + "; \n ");
    for (int i = 0;i < sql.length;i++) {
      result.append("sql_command(" + i + "" + sql[i] + "'; \n");
    }
    result.append("DBMS_SQL.PARSE(cursor_name,sql_command,lowerBound ," +
                  "upperBound ,lineFeed,dbms_sql.NATIVE); \n");
    result.append("ret := DBMS_SQL.EXECUTE(cursor_name); \n");
  }

  /**
   * For example, name PKG with definer rights gives "CREATE OR REPLACE PACKAGE PKG AUTHID DEFINER
   * AS".
   */
  protected void generateCreatePackageHeader(StringBuffer result) {
    String[] arg =
      new String[] { m_packageName,
                     m_definerRights ? "DEFINER" : "CURRENT_USER" };

    result.append(MessageFormat.format(PACKAGE_HEADER,arg));
  }

  protected void generateCreatePackageFooter(StringBuffer result) {
    String[] arg = new String[] { m_packageName };
    result.append(MessageFormat.format(PACKAGE_FOOTER,arg));
  }

  protected void generateCreatePackageBodyHeader(StringBuffer result) {
    String[] arg = new String[] { m_packageName };
    result.append(MessageFormat.format(PACKAGE_BODY_HEADER,arg));
  }

  protected void generateCreatePackageBodyFooter(StringBuffer result) {
    this.generateCreatePackageFooter(result);
  }

  /**
   * Each procedure is written as its signature, then its body text directly after it, then "END;",
   * so the body must supply the IS or AS and everything up to that END. Every parameter is
   * rendered with a quoted DEFAULT value.
   */
  protected void generatePackageBodyDetails(StringBuffer result) {
    for (int i = 0;i < m_procedureNames.size();i++) {
      result.append("PROCEDURE ");
      result.append(m_procedureNames.get(i));
      String[] paramNames = (String[])m_procedureParameterNames.get(i);
      String[] paramTypes = (String[])m_procedureParameterTypes.get(i);
      String[] paramDefaultValues =
        (String[])m_procedureParameterDefaultValues.get(i);
      if (paramNames.length > 0)
        result.append(" (");
      for (int pim = 0;pim < paramNames.length;pim++) {
        result.append(paramNames[pim] + " " + paramTypes[pim] + " " +
                      "DEFAULT" + " '" + paramDefaultValues[pim] + "'");
        if (pim + 1 < paramNames.length)
          result.append(", ");
      }
      if (paramNames.length > 0)
        result.append(")");
      result.append("");
      result.append(((String)m_procedureBody.get(i) + " \n "));
      result.append("END; \n ");
    }
  }

  /**
   * Uses the same signature rendering as the body, ended by a semicolon; for example, procedure P
   * with parameter a VARCHAR2 and default x becomes "PROCEDURE P (a VARCHAR2 DEFAULT 'x'); ".
   */
  protected void generateProcedureDefinitions(StringBuffer result) {
    for (int i = 0;i < m_procedureNames.size();i++) {
      result.append("PROCEDURE ");
      result.append(m_procedureNames.get(i));
      String[] paramNames = (String[])m_procedureParameterNames.get(i);
      String[] paramTypes = (String[])m_procedureParameterTypes.get(i);
      String[] paramDefaultValues =
        (String[])m_procedureParameterDefaultValues.get(i);
      if (paramNames.length > 0)
        result.append(" (");
      for (int pim = 0;pim < paramNames.length;pim++) {
        result.append(paramNames[pim] + " " + paramTypes[pim] + " " +
                      "DEFAULT" + " '" + paramDefaultValues[pim] + "'");
        if (pim + 1 < paramNames.length)
          result.append(", ");
      }
      if (paramNames.length > 0)
        result.append(")");
      result.append("; \n");
    }
  }

  public static String[] createQuotedConcatConstructorParms(String[] parms) {
    String[] ret = new String[parms.length];
    for (int i = 0;i < parms.length;i++) {
      ret[i] = ("" + parms[i] + "");
    }
    return ret;
  }

  public static String[] createQuotedConcatConstructorParmsOLD(String[] parms) {
    String[] ret = new String[parms.length];
    for (int i = 0;i < parms.length;i++) {
      ret[i] = ("" + parms[i] + "");
    }
    return ret;
  }

  /**
   * Wraps each value in double quotes, so abc becomes "abc", the form Oracle uses for quoted
   * identifiers.
   */
  public static String[] createQuotedParms(String[] parms) {
    String[] ret = new String[parms.length];
    for (int i = 0;i < parms.length;i++) {
      ret[i] = ("\"" + parms[i] + "\"");
    }
    return ret;
  }
}
