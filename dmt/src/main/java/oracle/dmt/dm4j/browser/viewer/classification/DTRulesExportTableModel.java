/*
 * Loads the rule set of a decision tree model from the database and exposes it as a five-column
 * Swing table model: profile id, predicted value, support, confidence and description. load opens
 * a connection, runs one query built from three string constants with the model name as both a
 * quoted alias and the bind value, copies each result row into an Object array and then fires a
 * structure change so attached tables refresh. The TableModel methods only read the rows stored by
 * load, so getRowCount and getValueAt depend on load having run first.
 */
package oracle.dmt.dm4j.browser.viewer.classification;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JVersion;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;

public class DTRulesExportTableModel extends AbstractTableModel {
  
  String m_type = null;

  // the rows of data.
  Vector m_rows = null;

  // columns in the table
  public static final int  PROFILE_ID_COLUMN         = 0;
  /**
   * Column indexes shared by the row arrays built in load and by the columns name array; each
   * index must match the position of its name there.
   */
  public static final int  PREDICTED_VALUE_COLUMN    = 1;
  public static final int  SUPPORT_COLUMN            = 2;
  public static final int  CONFIDENCE_COLUMN         = 3;
  public static final int  DESCRIPTION_COLUMN        = 4;
  
  /**
   * These names double as the result-set labels read in load, so they must match the aliases of
   * the outer select; Oracle reports unquoted aliases in upper case, so profile_id is found as
   * PROFILE_ID.
   */
  private static String[] columns = { 
    "PROFILE_ID", 
    "PREDICTED_VALUE",
    "SUPPORT",
    "CONFIDENCE",
    "DESCRIPTION"
  };
  // count of columns.
  private int COLUMN_COUNT = columns.length;


  // the mining model.
  private String m_modelName;
  
  // SQL query string to generate classification rules text
  static String RULES_QUERY_WITH = "with \"{0}\" as ";

  /**
   * XQuery over the model's PMML from dbms_data_mining.get_model_details_xml: each leaf Node
   * becomes a SimpleRule with its score, record count, score distribution and the predicates of
   * its ancestors, taking the first child of a surrogate compound predicate. The outer select
   * makes one row per rule: support is leaf count over the total of all leaves, confidence is the
   * predicted class count over leaf count, and predicates are joined with and, greaterThan and
   * lessOrEqual shown as > and <=. Example: a leaf of 40 records out of 200, 30 of them in the
   * predicted class, gives support 0.2 and confidence 0.75.
   */
  static String RULES_QUERY_SELECT = "(SELECT * FROM\nXMLTABLE('\ndeclare function local:parent_node($e as element()*) as element()*\n{\n  for $n in $e\n    return\n    <dummy id=\"{$n/@id}\">\n      {local:parent_node($n/../../Node[@id=$n/../@id])}\n      {$n/SimplePredicate}\n      {$n/SimpleSetPredicate}\n      {\n        if ($n/CompoundPredicate/@booleanOperator=\"surrogate\") then\n          $n/CompoundPredicate/*[1]\n        else\n          $n/CompoundPredicate\n      }\n    </dummy>/*\n}; declare function local:eliminate_duplicate_SimplePredicates($e as\nelement()*) as element()*\n{\n  for $all in $e/*\n  return\n    <dummy>\n    {\n   if (count($e/SimplePredicate[@field=$all/@field and\n@operator=$all/@operator]) > 1) then\n      if ($all/@value = $e/SimplePredicate[@field=$all/@field and\n@operator=$all/@operator][last()]/@value) then\n        $all\n      else ()\n    else\n      $all\n    }\n    </dummy>/*\n}; declare function local:eliminate_duplicate_SimpleSetPredicates($e as\nelement()*) as element()*\n{\n  for $all in $e/*\n  return\n    <dummy>\n    {\n    if (count($e/SimpleSetPredicate[@field=$all/@field and\n@booleanOperator=$all/@booleanOperator]) > 1) then\n      if ($all/Array is $e/SimpleSetPredicate[@field=$all/@field and\n@booleanOperator=$all/@booleanOperator][last()]/Array) then\n        $all\n      else ()\n    else\n      $all\n    }\n    </dummy>/*\n}; for $a at $i in /PMML/TreeModel//Node[not(Node)]\n      where count($a/../../Node) > 0\n    return\n      if (count($a/../../../Node) > 0) then\n        <SimpleRule id=\"{$i}\" score=\"{$a/@score}\"\nrecordCount=\"{$a/@recordCount}\">\n          <CompoundPredicate booleanOperator=\"and\">\n          {local:eliminate_duplicate_SimpleSetPredicates(\n            <dummy>\n              {local:eliminate_duplicate_SimplePredicates(\n                <dummy>\n                  {local:parent_node($a)}\n                </dummy>\n              )}\n            </dummy>\n          )}\n          </CompoundPredicate>\n          {$a/ScoreDistribution}\n        </SimpleRule>\n      else\n    <SimpleRule id=\"{$i}\" score=\"{$a/@score}\"\nrecordCount=\"{$a/@recordCount}\">\n      {$a/SimplePredicate}\n      {$a/SimpleSetPredicate}\n      {\n        if ($a/CompoundPredicate/@booleanOperator=\"surrogate\") then\n          $a/CompoundPredicate/*[1]\n        else\n          $a/CompoundPredicate\n      }\n      {$a/ScoreDistribution}\n    </SimpleRule>\n' PASSING dbms_data_mining.get_model_details_xml(?)\nCOLUMNS\n    \"PROFILE_ID\" FOR ORDINALITY,\n    \"RECORD_COUNT\" NUMBER PATH '/SimpleRule/@recordCount',\n    \"DESCRIPTION\" XMLType PATH '.'\n))\n\nselect profile_id, predicted_value, support, confidence, \nreplace(replace(replace(rtrim(extractvalue(description, '/text()'), \n'DMandDM ' || chr(10)), 'DMandDM ', 'and '), 'greaterThan', '>'), \n'lessOrEqual', '<=') description \nfrom (\nselect\n  profile_id,\n  extractvalue(description, '/SimpleRule/@score') predicted_value,\n  record_count/tot.sum_rec_count support,\n  extractvalue(description, '/SimpleRule/ScoreDistribution[@value=' ||\nextractvalue(description, '/SimpleRule/@score') ||\n']/@recordCount')/record_count confidence,\n  xmlquery('\n  for $n in /SimpleRule/child::node() return\n    if ($n instance of element(CompoundPredicate)) then\n      for $i in $n/* return\n        if ($i instance of element(SimplePredicate)) then\n          concat(\n            string($i/@field),string('' ''),\n            string($i/@operator),string('' ''),\n            string($i/@value),string('' DMandDM '')\n          )\n        else if ($i instance of element(SimpleSetPredicate)) then\n          concat(\n            string($i/@field),string('' ''),\n            string($i/@booleanOperator),string('' (''),\n            string($i/Array/text()),string('') DMandDM '')\n          )\n        else\n          string('''')\n    else if ($n instance of element(SimplePredicate)) then\n      concat(\n        string($n/@field),string('' ''),\n        string($n/@operator),string('' ''),\n        string($n/@value),string('' DMandDM '')\n      )\n    else if ($n instance of element(SimpleSetPredicate)) then\n      concat(\n        string($n/@field),string('' ''),\n        string($n/@booleanOperator),string('' (''),\n        string($n/Array/text()),string('') DMandDM '')\n      )\n    else\n      string('''')\n  ' PASSING description RETURNING CONTENT\n) description \n";
  
  /**
   * Closes the with clause and supplies the total record count over all leaves as
   * tot.sum_rec_count, the divisor of support; {0} becomes the same alias as in RULES_QUERY_WITH.
   */
  static String RULES_QUERY_FROM = "from\n  \"{0}\",\n  (select sum(record_count) sum_rec_count from \"{0}\") tot)";


  /**
   * Constructor
   * @param modelName - the name of the mining model.
   */
  public DTRulesExportTableModel( String modelName ) {
    super();
    m_modelName = modelName;
  }


  /**
   * Replaces the rows on each call; a failed connection shows an error dialog and returns, while
   * query failures are printed and rethrown after the resources are closed.
   */
  public void load() throws Exception {
    Connection conn = null;
    ResourceBundle resourceBundle = BrowserUtils.getBundleInstance();
    // Assigned before connecting, so even the early return leaves getRowCount an empty vector; it
    // starts with room for 100 rows and grows by 500.
    m_rows = new Vector(100,500);
    PreparedStatement dbStatement = null;
    ResultSet rs = null;
    try {
      conn = DM4JConnectionManager.getDbConnection();
    } catch (Exception e) {
      JOptionPane.showMessageDialog(BrowserFrame.getMainFrame(), 
              resourceBundle.getString("DMS_CONNECTION_NOCREATE"), 
              DM4JVersion.getFullBrowserName(), JOptionPane.ERROR_MESSAGE);
      return;
    }
    try {
      // the model name is used as a quoted alias, so it must not contain double quotes
      String alias = (m_modelName == null) ? null : m_modelName.replace("\"", "");
      // Only the two short fragments go through MessageFormat; the select text is appended as is,
      // because MessageFormat would treat its single quotes and braces as format syntax.
      dbStatement = 
        conn.prepareStatement(MessageFormat.format(RULES_QUERY_WITH, new Object[] { alias }) +
                              RULES_QUERY_SELECT +
                              MessageFormat.format(RULES_QUERY_FROM, new Object[] { alias }));
      // The single bind variable is the ? passed to get_model_details_xml, and it receives the
      // name unchanged, unlike the alias.
      dbStatement.setString(1, m_modelName );
      // set the fetch size
      dbStatement.setFetchSize(100);

      rs = dbStatement.executeQuery();
      while ( rs.next() ) {
        Object[] rowData = new Object[5];
        // Values are read by column label; the profile id is the FOR ORDINALITY counter, numbering
        // the rules from 1.
        rowData[PROFILE_ID_COLUMN] = new Integer(rs.getInt(columns[PROFILE_ID_COLUMN]));
        rowData[PREDICTED_VALUE_COLUMN] = rs.getString(columns[PREDICTED_VALUE_COLUMN]);
        rowData[SUPPORT_COLUMN] = new Double(rs.getDouble(columns[SUPPORT_COLUMN]));
        rowData[CONFIDENCE_COLUMN] = new Double(rs.getDouble(columns[CONFIDENCE_COLUMN]));
        rowData[DESCRIPTION_COLUMN] = rs.getString(columns[DESCRIPTION_COLUMN]);
        m_rows.add(rowData);
      }
    } catch (Exception e) {
      // print the exception and re-throw
      e.printStackTrace();
      throw e;
    } finally {
      try {
        // Closed in reverse order of opening; close errors are ignored so they do not replace an
        // exception already being thrown.
        if (rs != null) rs.close();
        if (dbStatement != null) dbStatement.close();
        if (conn != null) conn.close();
      } catch (Exception e) {}
    }
    // model changed, force load.
    fireTableStructureChanged();
  }


  ////////////////////
  // TableModel overwrites
  public int getColumnCount() {
    return COLUMN_COUNT;
  }

  public String getColumnName(int column) {
    return columns[column];
  }

  public int getRowCount() {
    return m_rows.size();
  }


  ////////////////////
  // AbstractTableModel overwrites
  private static Class numberClass;
  private static Class doubleClass;
  private static Class stringClass;

  /**
   * Types are cached in static fields on first request: column 0 reports Number, which covers the
   * stored Integer, columns 2 and 3 report Double, and every other index, here 1 and 4, reports
   * String.
   */
  public Class getColumnClass(int columnIndex) {
    if ( columnIndex == PROFILE_ID_COLUMN )
      return (numberClass == null) ?
             (numberClass = classForName( "java.lang.Number" ) ) :
             numberClass;
    else if ( ( columnIndex == SUPPORT_COLUMN ) ||
              ( columnIndex == CONFIDENCE_COLUMN ) )
      return (doubleClass == null) ? 
             (doubleClass = classForName( "java.lang.Double" ) ) :
             doubleClass;
    else
      return (stringClass == null) ? 
             (stringClass = classForName( "java.lang.String" ) ) :
             stringClass;

  }

  public Object getValueAt( int row, int col ) {
    Object[] rowData = (Object[])m_rows.get( row );
    // A row is an Object array indexed by the column constants, so col must lie between 0 and 4.
    return ( rowData != null ) ?  rowData[col] : null;
  }


  ///////////////////////////////////////////
  // UTILITY METHODS

  /**
   * Obtain a class object for the specified class name.
   *
   * @param  name the fully qualified name of the class object.
   *
   * @return the class object for the specified class name.
   */
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      // Turns the checked lookup failure into an error, so getColumnClass needs no throws clause.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
