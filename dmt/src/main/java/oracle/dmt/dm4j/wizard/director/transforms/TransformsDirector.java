package oracle.dmt.dm4j.wizard.director.transforms;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.datasources.TXColumn;
import oracle.dmt.dm4j.sql.PLSQLPackage;
import oracle.dmt.dm4j.sql.SQLConstantsInterface;
import oracle.dmt.dm4j.wizard.director.DM4JDirectorInterface;
import oracle.dmt.dm4j.wizard.state.transforms.TransformWizardState;

/**
 * This is the base class for transform types. All transforms wizards use this as the base class.
 *
 */
public abstract class TransformsDirector implements DM4JDirectorInterface, TransformDirectorInterface, SQLConstantsInterface {
    // Wizard state this director reads from.
    private TransformWizardState m_state;
    /**
     * When set, this takes the place of m_stmtComponentArray for display purposes only.
     */
    protected StringBuffer[] m_stmtVisibleComponentArray = null;
    protected StringBuffer[] m_stmtComponentArray = null;


    // Constructs the director. The state machine that is provided is saved,
    // and later used during the construct method.
    public TransformsDirector(TransformWizardState state) {
        m_state = state;
    }

    // Prepares the director for construction.
    public abstract void construct() throws Exception;

    public void clear() throws Exception {
    }


    public String getConstructResults() throws Exception{ return "not implemented"; }


    public String getConstructResultsQueryOnly() throws Exception {
        return "not implemented";
    }

    public PLSQLPackage getConstructComponent() throws Exception {
        return null;
    }



    public ArrayList getPreviewColumns () throws Exception{

        return null;
    }



    // Obtains the wizard state that was given to this director.
    protected TransformWizardState getWizardState() {
        return m_state;
    }


    /**
     * Replace a target string with a given string and return the result.
     *
     * @param strTemp String to search.
     * @param strTarget String to replace in search.
     * @param strReplacement String to replace with
     * @return A string with replacements made.
     */
  public static String getReplacedString(String strTemp,String strTarget,String strReplacement) {

    // strReplace, strTemplate and strNewQuery all refer to the same buffer, so whatever is
    // appended below is what gets returned.
    StringBuffer strReplace = new StringBuffer();
    int intLastTargetPosition = 0;
    StringBuffer strTemplate = strReplace;
    String strReplaceTXEXP = strReplacement;
    String strThis = strTemp;
    StringBuffer strNewQuery = strReplace;
    // An empty target is skipped, because indexOf would keep matching at the same position
    // forever. In that case the input comes back unchanged.
    if(strTarget.length()>0){
        int intLength;
        int intTargetPosition;
        // The next search starts just past the replaced text. Replacing "'" with "''" in "a'b"
        // gives "a''b", and the inserted quotes are not scanned again.
        for( intLastTargetPosition = 0; (intTargetPosition = strThis.indexOf(strTarget, intLastTargetPosition)) >= 0 ; intLastTargetPosition = intTargetPosition + intLength ) {
            strNewQuery.append(strThis.substring(intLastTargetPosition, intTargetPosition));
            strNewQuery.append(strReplaceTXEXP);
            intLength = strTarget.length();
        }
    }
    // Appends the rest of the input after the last match, or the whole input if nothing matched.
    strNewQuery.append(strThis.substring(intLastTargetPosition));
    String strResult = strTemplate.toString();

    return strResult;
  }

    public StringBuffer [] getVisibleSQLStatements() throws Exception {

    // The visible statements take precedence; the executable statements are the fallback.
    if (m_stmtVisibleComponentArray != null) {
      return m_stmtVisibleComponentArray;
    }
    return m_stmtComponentArray;
  }

  public StringBuffer  [] getSQLStatements() throws Exception {

    return m_stmtComponentArray;
  }


  public void executeHiddenSQLStatements() throws Exception {
  }


    /**
     * Creates the output ComplexDataStructure for the given input structure.
     * For each output table, a CREATE ... AS SELECT statement from the
     * corresponding input table and a COMMENT ON TABLE statement are
     * written into stmtArray, starting at arrayPos.
     *
     *  @param inputCds
     *          the input data structure
     *  @param structureName
     *          string intended for the data structure name
     *  @param transformName
     *          case table name used in the table comment
     *  @param comments
     *          text used in the table comment
     *  @param currentSchema
     *          string of the schema in which to create the transform tables
     *  @param create_table
     *          object type put after CREATE
     *  @param stmtArray
     *          array receiving the statements
     *  @param arrayPos
     *          first index to write in stmtArray
     */
    static public ComplexDataStructure createCDSDataStructureAndSQL(ComplexDataStructure inputCds,
                                                                    String structureName,
                                                                    String transformName,
                                                                    String comments,
                                                                    String currentSchema,
                                                                    String create_table,
                                                                    StringBuffer [] stmtArray,
                                                                    int arrayPos) throws Exception {
        ComplexDataStructure outputCds = ComplexDataStructure.createOutputComplexDataStructure(structureName, inputCds, currentSchema);

        StringBuffer statement=null;

        Iterator iter = outputCds.getColumnMap().values().iterator();

        TXColumn outTXColumn;
        TXColumn inTXColumn;

        String sql;

        // The same args array is reused for both templates: first for type and table name, then
        // for the source name.
        Object args[] = new Object[2];

        while (iter.hasNext()) {
            //	get the next records to convert
            outTXColumn = (TXColumn)iter.next();

            args[0]= create_table;
            args[1]= "\"" + outTXColumn.getTxTableName() + "\"";

            statement = new StringBuffer(MessageFormat.format(SQL_TEMPLATES.CREATE_TABLE_PREFIX, args));

            // The input column is matched to the output column by unique name. If it is not found,
            // the next line throws.
            inTXColumn = inputCds.getTXColumn(outTXColumn.getUniqueName());

            args[0] = "\"" + inTXColumn.getTxSchemaName() + "\"." +
                "\"" + inTXColumn.getTxTableName() + "\"";
            sql = new StringBuffer(MessageFormat.format(SQL_TEMPLATES.SELECT_ALL, args)).toString();

            statement.append(sql);

            // This is overwritten on each iteration, so the structure keeps the statement for the
            // last column visited.
            outputCds.setSQLCaseQuery(statement);

      // adds the creates to the statement array
            stmtArray[arrayPos++] = statement;
            // Single quotes in comments are doubled so they stay inside the SQL string literal.
            // For example, "it's" becomes "it''s".
            statement = new StringBuffer("COMMENT ON TABLE \"" + outTXColumn.getTxTableName()+ "\"" +
                                         " IS ' Transformation of table " + inTXColumn.getDataLocation() +
                                         " associated with the case table " + "\""+transformName +"\"." + "\"" +
                                         getReplacedString(comments,"'","''")+
                                         "\""+"'");

        stmtArray[arrayPos++] = statement;
    }
    return outputCds;
  }

  /**
   * Looks up the nested typed columns of the given table; the returned
   * storage clause buffer is left empty.
   *
   * @param conn
   *          not used; the connection manager's connection is queried
   * @param schemaName
   *          schema of the table
   * @param tableName
   *          name of the table
   */
  static StringBuffer getNestedTableStorageClauses(Connection conn,
                                                   String schemaName, String tableName) throws Exception {

    String nestedTableClause = "nested table", storeAsClause =
        "store AS";

    StringBuffer nestedStatement = new StringBuffer();

    Vector typeNames = new Vector();

    typeNames.add("DM_NESTED_CATEGORICALS");
    typeNames.add("DM_NESTED_NUMERICALS");

    // The conn parameter is not used; the lookup runs on the connection manager's connection.
    Vector nested_columns = DatabaseMetadata.getColumnNamesBasedOnDataTypes(
        DM4JConnectionManager.getDbConnection(), schemaName, tableName,
        typeNames);

    for (int i = 0; i < nested_columns.size(); i++) {
      }

    return nestedStatement;
  }





    interface SQL_TEMPLATES {
        /**
         * {0} is the object type and {1} the quoted name. Each template ends with a newline so the
         * parts can be concatenated directly.
         */
        final static String CREATE_TABLE_PREFIX = "CREATE {0} {1} AS \n";
        final static String SELECT_ALL = "SELECT * FROM {0} \n";
    }

    public Hashtable getCodeGenCreateBuildArguments() {
    return null;
  }

  public Hashtable getCodeGenCreateTestArguments() {
    return null;
  }

  public Vector getTxSQL(String mode) {
    return null;
  }

  protected void setTxSQL(String mode,
                          Vector vec) {
  }

  /**
   * Creates the output ComplexDataStructure for the given input structure
   * and adds to txCDSql a CREATE ... AS SELECT statement from the
   * corresponding input table for each output table.
   *
   *  @param inputCds
   *          the input data structure
   *  @param structureName
   *          string intended for the data structure name
   *  @param currentSchema
   *          string of the schema in which to create the transform tables
   *  @param create_table
   *          object type put after CREATE
   *  @param txCDSql
   *          vector receiving the statements
   */
  static public void createCDSDataStructureAndSQLCodeGen(ComplexDataStructure inputCds,
                                                         String structureName,
                                                         String currentSchema,
                                                         String create_table,
                                                         Vector txCDSql) throws Exception {
    ComplexDataStructure outputCds = ComplexDataStructure.
        createOutputComplexDataStructure(structureName, inputCds,currentSchema);

    StringBuffer statement = null;

    Iterator iter = outputCds.getColumnMap().values().iterator();

    TXColumn outTXColumn;
    TXColumn inTXColumn;

    String sql;

    Object args[] = new Object[2];

    while (iter.hasNext()) {
      //	get the next records to convert
      outTXColumn = (TXColumn) iter.next();

      args[0] = create_table;
      args[1] = "\"" + outTXColumn.getTxTableName() + "\"";

      statement = new StringBuffer(MessageFormat.format(SQL_TEMPLATES.CREATE_TABLE_PREFIX,
          args));

      inTXColumn = inputCds.getTXColumn(outTXColumn.getUniqueName());

      args[0] = "\"" + inTXColumn.getTxSchemaName() + "\"." +
          "\"" + inTXColumn.getTxTableName() + "\"";
      sql = new StringBuffer(MessageFormat.format(SQL_TEMPLATES.SELECT_ALL, args)).toString();

      statement.append(sql);

      // Unlike the array version, this adds only the CREATE statement for each column, with no
      // COMMENT, and the output structure is not returned.
      txCDSql.add(statement);
    }

  }

}
