package oracle.dmt.dm4j.wizard.director.transforms;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.sql.PLSQLPackage;
import oracle.dmt.dm4j.wizard.state.transforms.TransformWizardState;
import oracle.dmt.dm4j.wizard.state.transformsteps.CaseCountDataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FinishState;
import oracle.dmt.dm4j.wizard.state.transformsteps.SampleSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.TableViewNameState;
import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * Director for the random sample transform: builds a CREATE TABLE or CREATE VIEW statement over a
 * hash-filtered SELECT of the source data, plus a table comment, from the wizard's data, name and
 * settings steps.
 */
public class SampleDirector extends TransformsDirector
{
    /**
     * MessageFormat templates; {n} is replaced by the n-th entry of the args array, so the
     * argument order in construct and constructCodeGen must match the order listed above each
     * template.
     */
    interface SQL_TEMPLATES
    {
        // args: source table, source data size, sequence ID column, random seed, sample size
        static final String QUERY_SAMPLE_XNL_DATA =
            "SELECT * " +
                "FROM {0} " +
                "WHERE ORA_HASH({2},({1}-1),{3}) < {4}";

        // args: column list, source table, source data size, random seed, sample size
        static final String QUERY_SAMPLE_2D_DATA =
            "SELECT {0} \n" +  // column list
                "FROM (SELECT t.*, ROWNUM RNUM FROM {1} t) WHERE ORA_HASH(RNUM,({2}-1),{3}) < {4}";

        // args: table/view, qualified name
        static final String CREATE_TABLE_PREFIX = "CREATE {0} {1} AS ";
    }

    // The four state objects for the transformation part of the wizard flow
    CaseCountDataState m_dataState;
    /**
     * These fields are reassigned from the wizard state at the start of construct and
     * constructCodeGen, so they only reflect the wizard as of the last call.
     */
    TableViewNameState m_nameState;
    SampleSettingsState m_settingsState;
    FinishState m_finishState;

    /**
     * Results buffer; cleared on each construct
     */
    private StringBuffer m_results =
                         new StringBuffer();
    /**
     * Holds the bare SELECT from the last construct, without the CREATE prefix; empty until
     * construct has run.
     */
    private StringBuffer m_queryResults =
                         new StringBuffer();

   /**
     * In this instance this data structure will always remain empty.
     */
    private TransformPLSQLPackage m_componentResults =
                                  null;

    // codegen SQL statements keyed by construct name
    protected Hashtable m_TxData ;

    /**
     * Only the wizard state is stored here; all SQL is built later by construct or
     * constructCodeGen.
     */
    public SampleDirector(TransformWizardState wizState)
    {
        super(wizState);
    }

    /**
     * Builds the executable statements into m_stmtComponentArray: index 0 is the CREATE statement
     * and index 1 the COMMENT statement, followed in an Activity Guide launch by two metadata
     * statements per input column.
     */
    public void construct()
        throws Exception
    {
        String sequenceIDMapping = null;

        // Get a handle on the state objects we need to do computations for results
        m_dataState     = (CaseCountDataState)getWizardState().getStep(StepType.DATA_STEP);
        m_nameState     = (TableViewNameState)getWizardState().getStep(StepType.NAME_STEP);
        m_settingsState      = (SampleSettingsState)getWizardState().getStep(StepType.SETTING_STEP);
        m_finishState   = (FinishState)getWizardState().getStep(StepType.FINISH_STEP);

        // Get features of the wizard we need to compute the output
        boolean multipleRecordCaseFormat    =  m_dataState.isMultipleRecordCaseFormat();
        boolean singleMetric                =  m_dataState.isSingleMetric();
        boolean createTable                 =  m_nameState.getCreateTable();

        //create a table or view
        String tableOrView = "TABLE" ;
        // The name step's create-table flag picks the DDL keyword; when it is off the result is a
        // view.
        if (!createTable )
        {
            tableOrView = "VIEW" ;
        }

        // The input name is schema-qualified and quoted, so it keeps its exact case in the
        // generated SQL.
        boolean sampleByNumOfCases = m_settingsState.isSampleByNumOfCases() ;
        //get the input table name
        String inputTableName  = "\"" + m_dataState.getSelectedSchemaName() + "\"" +
                                 "." + "\"" + m_dataState.getSelectedTableName() + "\"" ;

        //get the output table name
        String outputTableName_10 = DM4JStringUtils.trimDoubleQuotes(m_nameState.getViewName());

        //qualify the output name with the user schema, in double quotes
        String outputTableName = "\"" + DM4JConnectionManager.getUser() + "\"." + "\"" + DM4JStringUtils.trimDoubleQuotes(m_nameState.getViewName()) + "\"" ;

        // tableName holds the full CREATE ... AS SELECT statement, not just a name.
        StringBuffer tableName = null ;
        StringBuffer comment = null ;

        String viewName = outputTableName ;
        // The comment text is wrapped in double quotes here, and those quotes become part of the
        // COMMENT string literal built below.
        String tableComment = "\"" + DM4JStringUtils.trimDoubleQuotes(m_nameState.getViewComment()) + "\"" ;

        // The case count is used as the ORA_HASH bucket count, so rows hash into buckets 0 to
        // count-1.
        long sourceDataSize = m_dataState.getCaseCount() ;

        // sampleSize is the number of hash buckets kept. Because the hash is not an exact split,
        // the row count of the sample is only approximately this value.
        long sampleSize = 0;
        if (sampleByNumOfCases)
        {
            sampleSize = m_settingsState.getSampleNumberOfCases();
        }
        else
        {
            // The percentage is on a 0-100 scale and the result is truncated toward zero. For
            // example, 15.5% of 1,000 cases gives 155, and 0.05% of 1,000 cases gives 0, which
            // keeps no buckets.
            double samplePercent = m_settingsState.getSamplePercentageOfCases();
            double size = samplePercent/100;
            sampleSize = (long)(size * sourceDataSize);
        }

        // Build the SELECT query that provides the data for the table
        StringBuffer sampleQueryExpression;

        // Reused below for the CREATE prefix once the SELECT has been formatted.
        Object[] args = null;

        // Three cases for SQL to query multi-record XNL data, 2D data
        // and single metric data
        if ( multipleRecordCaseFormat && !singleMetric )
        {
            // Get the actual value of the sequence ID metric (as it appears in the table)
            sequenceIDMapping = m_dataState.getSequenceIDMapping();

            // Multi-record data is sampled by hashing the sequence ID column, so every row of one
            // case lands in the same bucket and a case is kept or dropped as a whole.
            args = new Object[] { inputTableName,                                                                       // source data
                                  sourceDataSize + "",                                                                  // table row count
                                  "\"" + sequenceIDMapping + "\"",                                                      // sequence ID variable based on selected sequence ID attribute
                                  m_settingsState.getRandomSeed() +"",                                                  // random seed
                                  sampleSize + ""};                                                                     // approximate size of sub-sample as specified by the user


            sampleQueryExpression = new StringBuffer(
                MessageFormat.format(SQL_TEMPLATES.QUERY_SAMPLE_XNL_DATA, args) );

        }
        else if ( !singleMetric )
        {
            // Get the column names for the table columns
            Vector attributeColumns = DatabaseMetadata.getColumnNames( getWizardState().getConnection(),
                                                                       m_dataState.getSelectedSchemaName(),
                                                                       m_dataState.getSelectedTableName() );

            // Generate the comma delimited list of column names
            StringBuffer columnList = new StringBuffer();
            // An empty column list produces "SELECT  FROM", which is not valid SQL.
            for (int i = 0, size = attributeColumns.size(); i < size; i++)
            {
                String columnName = (String)attributeColumns.get(i);

                // Add the column name enclosed in escaped-double-quotes to indicate it is case sensitive
                columnList.append("\"" + columnName + "\"");

                // Use comma delimiters between column names (no comma after the last column)
                if (i < size-1)
                    columnList.append(", ");
            }

            // For 2D data a ROWNUM alias RNUM is hashed instead of a column. The template's outer
            // SELECT lists only the named columns, so RNUM does not appear in the result.
            args = new Object[] { columnList.toString(),                                                                // Comma delimited column name list
                                  inputTableName,                                                                       // source data
                                  sourceDataSize + "",                                                                  // table row count
                                  m_settingsState.getRandomSeed() +"",                                                  // random seed
                                  sampleSize + ""};                                                                     // approximate size of sub-sample as specified by the user



            sampleQueryExpression = new StringBuffer(
                MessageFormat.format(SQL_TEMPLATES.QUERY_SAMPLE_2D_DATA, args) );
        }
        else // single metric
        {
            // Use the attribute name mapping as the column list
            args = new Object[] { m_dataState.getAttributeNameMapping(),                                                // attribute name mapping
                                  inputTableName,                                                                       // source data
                                  sourceDataSize + "",                                                                  // table row count
                                  m_settingsState.getRandomSeed() +"",                                                  // random seed
                                  sampleSize + ""};                                                                     // approximate size of sub-sample as specified by the user


            // For single-metric data the attribute name mapping is inserted as the column list
            // unchanged, without the quoting applied to the 2D column names.
            sampleQueryExpression = new StringBuffer(
                MessageFormat.format(SQL_TEMPLATES.QUERY_SAMPLE_2D_DATA, args) );
        }


        // Prefix the select statement with the create table/view statement
        args = new Object[] { tableOrView, //table or view
                              viewName                         //table name
                            };

        // The view name here is schema-qualified with the connected user. The COMMENT statement
        // below uses the bare quoted name, so it depends on the current schema being that user.
        tableName = new StringBuffer(MessageFormat.format(SQL_TEMPLATES.CREATE_TABLE_PREFIX, args));
        tableName.append( sampleQueryExpression.toString() );

        //create comment line
        comment = new StringBuffer(
            new StringBuffer().append("COMMENT ON TABLE \"")
                              .append( DM4JStringUtils.trimDoubleQuotes( m_nameState.getViewName() ) )
                              .append("\"")
                              .append(" IS \'")
                              .append(getReplacedString(tableComment, "'", "''"))
                              .append("\'").toString() );

        // Save the select query for transforms components that require it
        m_queryResults = sampleQueryExpression;

        // Clear the contents of the previous results
        m_results.setLength(0);


        // Prepare the other threading structures needed to track stmts/results
        BrowserContext context = getWizardState().getBrowserContext();
        ComplexDataStructure metaModelInput  = null;
        ComplexDataStructure metaModelOutput  = null;

        // Two statements (create and comment), plus two metadata entries
        // per column in an Activity Guide context
        int size = 2;
        // In an Activity Guide launch, two extra slots per input column are reserved.
        // createCDSDataStructureAndSQL fills them starting at index 2, after the CREATE and
        // COMMENT statements.
        if(context.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE))
        {
            metaModelInput  = context.getInputDataDescriptor();
            int columnCount = metaModelInput.getColumnMap().size();

            //for Model Metadata Entries
            size += 2*columnCount;

        }
        // When the launch point is not the Activity Guide, the array holds exactly the two
        // statements.
        StringBuffer[] transformationComponents = new StringBuffer[size];
        transformationComponents[0] = new StringBuffer( tableName.toString() );
        transformationComponents[1] = new StringBuffer( comment.toString() );

        //determine if input and output is ComplexDataStructure, set if necessary
        if(context.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE))
        {
           //we must also make sure we capture the
           //entire dataflow description (column metadata)
           String processName =      "Random Sample Output";
           // metaModelInput is non-null here because both branches test the same launch point
           // condition.
           String schemaName = metaModelInput.getCaseSchema();
           String tableNameLabel= metaModelInput.getCaseTable();

           metaModelOutput = TransformsDirector.createCDSDataStructureAndSQL(metaModelInput,
                                                                             processName,
                                                                             schemaName,
                                                                             tableNameLabel,
                                                                             outputTableName_10,
                                                                             tableOrView,
                                                                             transformationComponents,
                                                                             2);
        }

         // Connect the data flow threaded structures to the result
        m_stmtComponentArray = transformationComponents;

        // Advertise the newly created table as the current/final transformation
        getWizardState().setNewTranformName( DM4JConnectionManager.getUser(), outputTableName_10, !createTable );

        //update the context for metadata
        getWizardState().setOutputDataDescriptor(metaModelOutput);

    }

    /**
     * Returns null because the results are published through m_stmtComponentArray rather than as
     * one string.
     */
    public String getConstructResults()
    throws Exception
    {
        return null ;
    }

    /**
     * Returns the empty string until construct has run.
     */
    public String getConstructResultsQueryOnly()
    throws Exception
    {
        return m_queryResults.toString();
    }

    public PLSQLPackage getConstructComponent()
    throws Exception
    {
        return null ;
    }

       //Codegen & Metadata
      public Vector getTxSQL(String constant)
          {
            // Returns null both when no entry exists for the key and before any setTxSQL call.
            if ( m_TxData!=null) {
              return (Vector)m_TxData.get(constant);
            }
            else {
              return null;
            }
          }
        /**
         * The map is created lazily, and a repeated key replaces the earlier vector.
         */
        public void setTxSQL(String keyConstant,Vector vec)
          {
              if (m_TxData == null)
                  m_TxData = new Hashtable();
              m_TxData.put(keyConstant,vec);
      }

    //Codegen
    public void constructCodeGen()
        throws Exception
    {
        // Get a handle on the state objects we need to do computations for results
        m_dataState     = (CaseCountDataState)getWizardState().getStep(StepType.DATA_STEP);
        m_nameState     = (TableViewNameState)getWizardState().getStep(StepType.NAME_STEP);
        m_settingsState = (SampleSettingsState)getWizardState().getStep(StepType.SETTING_STEP);
        m_finishState   = (FinishState)getWizardState().getStep(StepType.FINISH_STEP);

        // Get features of the wizard we need to compute the output
        boolean multipleRecordCaseFormat =  m_dataState.isMultipleRecordCaseFormat();
        boolean singleMetric =              m_dataState.isSingleMetric();
        boolean createTable =               m_nameState.getCreateTable();

        //create a table or view
        String tableOrView = "TABLE" ;
        if (!createTable )
        {
            tableOrView = "VIEW" ;
        }


        boolean sampleByNumOfCases = m_settingsState.isSampleByNumOfCases() ;
        //get the input table name
        String inputTableName  = "\"" + m_dataState.getSelectedSchemaName() + "\"" +
                                 "." + "\"" + m_dataState.getSelectedTableName() + "\"" ;

        //get the output table name
        String outputTableName_10 = DM4JStringUtils.trimDoubleQuotes(m_nameState.getViewName());

        //qualify the output name with the user schema, in double quotes
        String outputTableName = "\"" + DM4JConnectionManager.getUser() + "\"." + "\"" + DM4JStringUtils.trimDoubleQuotes(m_nameState.getViewName()) + "\"" ;

        StringBuffer tableName = null ;

        String viewName = outputTableName ;

        long sourceDataSize = m_dataState.getCaseCount() ;

        long sampleSize = 0;
        if (sampleByNumOfCases)
        {
            sampleSize = m_settingsState.getSampleNumberOfCases();
        }
        else
        {
            double samplePercent = m_settingsState.getSamplePercentageOfCases();
            double size = samplePercent/100;
            sampleSize = (long)(size * sourceDataSize);
        }

        // Build the SELECT query that provides the data for the table
        StringBuffer sampleQueryExpression;

        Object[] args = null;

        // Three cases for SQL to query multi-record XNL data, 2D data
        // and single metric data
        if ( multipleRecordCaseFormat && !singleMetric )
        {
            // Get the actual value of the sequence ID metric (as it appears in the table)
            String sequenceIDMapping = m_dataState.getSequenceIDMapping();

            args = new Object[] { inputTableName,                                                                       // source data
                                  sourceDataSize + "",                                                                  // table row count
                                  "\"" + sequenceIDMapping + "\"",                                                      // sequence ID variable based on selected sequence ID attribute
                                  m_settingsState.getRandomSeed() +"",                                                  // random seed
                                  sampleSize + ""};                                                                     // approximate size of sub-sample as specified by the user


            sampleQueryExpression = new StringBuffer(
                MessageFormat.format(SQL_TEMPLATES.QUERY_SAMPLE_XNL_DATA, args) );

        }
        else if ( !singleMetric )
        {
            // Get the column names for the table columns
            Vector attributeColumns = DatabaseMetadata.getColumnNames( getWizardState().getConnection(),
                                                                       m_dataState.getSelectedSchemaName(),
                                                                       m_dataState.getSelectedTableName() );

            // Generate the comma delimited list of column names
            StringBuffer columnList = new StringBuffer();
            for (int i = 0, size = attributeColumns.size(); i < size; i++)
            {
                String columnName = (String)attributeColumns.get(i);

                // Add the column name enclosed in escaped-double-quotes to indicate it is case sensitive
                columnList.append("\"" + columnName + "\"");

                // Use comma delimiters between column names (no comma after the last column)
                if (i < size-1)
                    columnList.append(", ");
            }

            // Here the row count slot is the literal "{0}", which leaves a placeholder in the 2D
            // query to be formatted again later. The XNL and single-metric branches still embed
            // the actual count.
            args = new Object[] { columnList.toString(),                                                                // Comma delimited column name list
                                  inputTableName,                                                                       // source data
                                  "{0}",                                                                  // table row count placeholder
                                  m_settingsState.getRandomSeed() +"",                                                  // random seed
                                  sampleSize + ""};                                                                     // approximate size of sub-sample as specified by the user



            sampleQueryExpression = new StringBuffer(
                MessageFormat.format(SQL_TEMPLATES.QUERY_SAMPLE_2D_DATA, args) );
        }
        else // single metric
        {
            // Use the attribute name mapping as the column list
            args = new Object[] { m_dataState.getAttributeNameMapping(),                                                // attribute name mapping
                                  inputTableName,                                                                       // source data
                                  sourceDataSize + "",                                                                  // table row count
                                  m_settingsState.getRandomSeed() +"",                                                  // random seed
                                  sampleSize + ""};                                                                     // approximate size of sub-sample as specified by the user


            sampleQueryExpression = new StringBuffer(
                MessageFormat.format(SQL_TEMPLATES.QUERY_SAMPLE_2D_DATA, args) );
        }


        // Prefix the select statement with the create table/view statement
        args = new Object[] { tableOrView, //table or view
                              viewName                         //table name
                            };

        // Unlike construct, no COMMENT statement is produced in code generation mode.
        tableName = new StringBuffer(MessageFormat.format(SQL_TEMPLATES.CREATE_TABLE_PREFIX, args));
        tableName.append( sampleQueryExpression.toString() );




        // Prepare the other threading structures needed to track stmts/results
        BrowserContext context = getWizardState().getBrowserContext();
        ComplexDataStructure metaModelInput  = null;

        Vector initialStatements = new Vector();
        initialStatements.add(tableName);


        // In code generation mode the metadata statements go into their own vector, keyed by
        // process name, instead of sharing the statement array.
        if(context.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE))
        {

          metaModelInput = context.getInputDataDescriptor();
          Vector splitStatements = new Vector();

          String processName =      "Random Sample Output";

           //Code-gen
           TransformsDirector.createCDSDataStructureAndSQLCodeGen(metaModelInput,
                                                                             processName,
                                                                             outputTableName_10,
                                                                             tableOrView,
                                                                             splitStatements);
           //set the resulting vector as data entry under the construct name of the split node
            this.setTxSQL(processName,splitStatements);

        }


         // Connect the data flow threaded structures to the result
        m_stmtComponentArray = (StringBuffer[])initialStatements.toArray(new StringBuffer[initialStatements.size()]);

    }
}
