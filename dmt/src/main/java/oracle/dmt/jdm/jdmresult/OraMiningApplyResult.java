package oracle.dmt.jdm.jdmresult;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;

import javax.datamining.ExecutionHandle;
import javax.datamining.JDMException;
import javax.datamining.MiningObject;
import javax.datamining.NamedObject;
import javax.datamining.resource.Connection;
import javax.datamining.task.apply.ApplyTask;

import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.jdm.data.OraPhysicalDataSet;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.task.apply.OraDataSetApplyTask;

/**
 * <code>OraMiningApplyResult</code> stores metadata information about a JDM ApplyTask execution
 * instance. OraMiningApplyResult objects are extracted from the Data Mining Repository (DMR)
 * tables and views.
 */
public class OraMiningApplyResult implements MiningObject
{
    /**
     * Fixed at construction; setName builds the object identifier from this type's name.
     */
    private NamedObject m_objectType = OraNamedObject.applyResults;
    private String m_description = "";
    private String m_name = "";
    private String m_creatorInfo = "";
    private String m_identifier = "";

    private Timestamp m_startingTimestamp;
    private Timestamp m_completionTimestamp;

    private String m_miningModel;
    private String m_inputTableName;
    private String m_inputSchemaName;
    private String m_applyOutputTableName;

    private String m_taskName = "";
    private ApplyTask m_applyTask;

    /**
     * {result} is replaced in restore by the name wrapped in single quotes with inner quotes
     * doubled. The statement has no bind parameters.
     */
    private static final String SQL_MINING_APPLY = 
        "SELECT * FROM  DM4J$RESULTS_STATE_V WHERE (TYPE='APPLY' OR TYPE='PLOT') AND RESULT_NAME = {result}";

    private static final String CREATION_DATE = "CREATION_DATE";
    private static final String MODEL = "MODEL_NAME";
    private static final String TASK = "TASK_NAME";

    /**
     * Default constructor for OraMiningApplyResult.
     */
    OraMiningApplyResult()
    {
    }

    /**
     * Obtains the type of named object represented by the OraMiningApplyResult.
     * @return The type of this mining object.
     */
    public NamedObject getObjectType()
    {
        return m_objectType;
    }

    /**
     * This method obtains the description of this OraMiningApplyResult object.
     * Examples include comments describing the purpose, applicability, or 
     * limitations of the object.
     * @return The description of the OraMiningApplyResult object
     */
    public String getDescription()
    {
        return m_description;
    }

    /**
     * This method specifies the description of this OraMiningApplyResult object.
     * Examples include comments describing the purpose, applicability, or 
     * limitations of the object.
     * @param description The description of the OraMiningApplyResult object
     */
    public void setDescription(java.lang.String description) 
        throws JDMException
    {
        m_description = description;
    }

    /**
     * This method obtains the name of this OraMiningApplyResult object.
     * Examples of use include the constraint on the forms the names may take, 
     * or any other naming convention.
     * @return The name of the MiningObject.
     */
    public String getName()
    {
        return m_name;
    }

    /**
     * The method specifies the name of this OraMiningApplyResult object.
     * Useful constraints on the forms the names may take, or any other 
     * naming convention.
     * @param name The name of the OraMiningApplyResult.
     */
    protected void setName(java.lang.String name)
        throws JDMException
    {
        // The identifier is always rebuilt from the name, e.g. type name T and name "R1" give
        // "T_R1". A later setObjectIdentifier call overrides it.
        m_name = name;
        m_identifier = new StringBuffer(getObjectType().name()).
            append("_").append(name).toString();
    }

    /**
     * This method obtains the name of the task used to generate
     * this OraMiningApplyResult object.
     * @return The name of the task used to generate this OraMiningApplyResult.
     */
    public String getTaskName()
    {
        return m_taskName;
    }

    /**
     * This method sets the name of the task used to generate
     * this OraMiningApplyResult object.
     * @param taskName The name of the task used to generate this OraMiningApplyResult.
     */
    public void setTaskName(String taskName)
        throws JDMException
    {
        m_taskName = taskName;
    }

    /**
      * This method sets information about the creator
      * of this OraMiningApplyResult object to the value creatorInfo. 
      * @param creatorInfo Information about the creator
      */
    protected void setCreatorInfo(java.lang.String creatorInfo)
        throws JDMException
    {
        m_creatorInfo = creatorInfo;
    }

    /**
     * This method obtains information about the creator
     * of this OraMiningApplyResult object.
     * @return The creatorInfo associated with the creator.
     */
    public String getCreatorInfo()
    {
        return m_creatorInfo;
    }

    /**
     * This method sets the creation time of this 
     * OraMiningApplyResult object to the value date.
     * @param date The creation time
     */
    protected void setCreationDate(java.util.Date date)
        throws JDMException
    {
        // Stored as a Timestamp copy of the millisecond value. A null date throws
        // NullPointerException.
        m_startingTimestamp = new Timestamp(date.getTime());
    }

    /**
      * This method obtains the creation time of this 
      * OraMiningApplyResult object.
     * @return The creation time of this OraMiningApplyResult.
     */
    public Date getCreationDate()
    {
        // Returns null when no creation date has been set. m_startingTimestamp starts as null, and
        // restore sets it only when the task has a start time.
        if (m_startingTimestamp == null)
        {
            return null;
        }
        return new Date(m_startingTimestamp.getTime());
    }

    
    /**
     * This method sets the completion time of this task
     * to the value date.
     * @param date The completion date for the task.
     */
    protected void setCompletionTimestamp(Date date)
    {
        m_completionTimestamp = new Timestamp(date.getTime());
    }
    
    /**
     * 
     * @return The completion date for the task.
     */
    public Timestamp getCompletionTimestamp()
    {
        // Null unless restore found both a start time and a duration.
        return m_completionTimestamp;
    }
    
    /**
     * This method obtains the <code>ObjectIdentifier</code> that uniquely identifies 
     * this OraMiningApplyResult object.
     * @return The <code>ObjectIdentifier</code> that uniquely identifies 
     * this OraMiningApplyResult.
     */
    public String getObjectIdentifier()
    {
        return m_identifier;
    }

    /**
     * This method specifies the <code>ObjectIdentifier</code> that uniquely 
     * identifies this OraMiningApplyResult object.
     * @param identifier The <code>ObjectIdentifier</code> of this 
     * OraMiningApplyResult.
     */
    protected void setObjectIdentifier(java.lang.String identifier)
        throws JDMException
    {
        m_identifier = identifier;
    }

    /**
     * This method restores an OraMiningApplyResult from an external database. 
     * @param connection The connection Object.
     * @param name The name of OraMiningApplyResult object.
     * @return The OraMiningApplyResult object.
     */
    public static MiningObject restore(Connection connection, 
        String name)
    {
        OraMiningApplyResult result = new OraMiningApplyResult();
        
        PreparedStatement ps = null;
        ResultSet rs = null;
        java.sql.Connection conn = null;

        ExecutionHandle executionHandle = null;

        try
        {
            conn = ((OraConnection)connection).getDatabaseConnection();
            // A double-quoted name has its quotes removed before the lookup, e.g. "\"Res1\""
            // becomes Res1.
            if (DM4JStringUtils.isDoubleQuotedString(name)) {
                name = DM4JStringUtils.trimDoubleQuotes(name);
            }
            // Each single quote in the name is doubled inside the literal, e.g. O'Neil becomes
            // 'O''Neil'.
            String sql_mining_apply = DatabaseMetadata.getReplacedString(SQL_MINING_APPLY, "{result}", 
				            new StringBuffer().append("'").
				            append(DatabaseMetadata.getReplacedString(name, "'", "''"))
				                .append("'").toString());
            ps = conn.prepareStatement(sql_mining_apply);

            rs = ps.executeQuery();

            OraDataSetApplyTask task = null;

            // Every matching row is applied in turn, so values from a later row overwrite those
            // from an earlier one.
            while (rs.next())
            {	            	
                String modelName = rs.getString(MODEL);

                if (modelName != null)
                {
                    result.setMiningModel(modelName);
                }

                String taskName = rs.getString(TASK);

                if (taskName != null)
                {
                    result.setTaskName(taskName);
                    // The task name is passed through DMEMetadata.fixObjectNameWhenLoad before the
                    // lookup. A task that is not an OraDataSetApplyTask fails the cast, and the
                    // catch block handles it.
                    task = (OraDataSetApplyTask)connection.retrieveObject(DMEMetadata.fixObjectNameWhenLoad(taskName), NamedObject.task);
                    if (task != null)
                    {
                        OraPhysicalDataSet data_table = (OraPhysicalDataSet) task.getApplyData();
                        result.setInputTableName(data_table.getTableName());
                        String schemaName = data_table.getSchemaName();

                        // With no schema on the data set, the connection's user name is used as
                        // the input schema.
                        if (schemaName == null)
                        {
                            schemaName = conn.getMetaData().getUserName();
                        }
                        
                        result.setInputSchemaName(schemaName);
                        result.setApplyOutputTableName(task.getApplyOutputDestination());

                        executionHandle = task.getExecutionHandle();
                        Date startTime = executionHandle.getStartTime();
                        // Without a start time, neither the creation date nor the completion
                        // timestamp is set.
                        if (startTime != null) {
                            result.setCreationDate(startTime);
                            Integer durationInSeconds = executionHandle.getDurationInSeconds();
                            // Completion is start plus the duration in milliseconds, e.g. 90
                            // seconds gives start + 90000 ms.
                            if (durationInSeconds != null)
                                result.setCompletionTimestamp( new Date( startTime.getTime()+durationInSeconds.intValue()*1000 ));
                        }
                        result.setApplyTask(task);
                    }
                }
            }
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        finally
        {
            // A close failure is ignored, so it cannot replace the result being returned.
            try
            {
                if (rs != null)
                {
                    rs.close();
                }

                if (ps != null)
                {
                    ps.close();
                }
            }
            catch(Exception e)
            {
            }
        }
        return result;
    }

    /**
    * This method obtains the starting date and time of this task.
    * @return The starting date for the task.
    */
    public Timestamp getStartingTimestamp()
    {
        return m_startingTimestamp;
    }

    /**
    * This method obtains the mining model used to generate the apply output.
    * @return The mining model name
    */
    public String getMiningModel()
    {
        return m_miningModel;
    }

    /**
    * This method sets the mining model used to generate the apply output.
    * @param miningModel The mining model name
    */
    protected void setMiningModel(String miningModel)
    {
        m_miningModel = miningModel;
    }

    /**
    * This method sets the input data table for this apply result.
    * @param tableName The name of the physical table.
    */
    protected void setInputTableName(String tableName)
    {
        m_inputTableName = tableName;
    }

    /**
    * This method gets the input data table for this apply result.
    * @return The name of the physical table.
    */
    public String getInputTableName()
    {
        return m_inputTableName;
    }

    /**
    * This method sets the schema name which is associated with the physical
    * data table.
    * @param schemaName The name of the schema.
    */
    protected void setInputSchemaName(String schemaName)
    {
        // A double-quoted name keeps its case; any other name is upper-cased, e.g. scott becomes
        // SCOTT. A null name throws NullPointerException.
        m_inputSchemaName =
                                DM4JStringUtils.isDoubleQuotedString(schemaName) ?
                                schemaName : schemaName.toUpperCase();;
    }

    /**
    * This method gets the schema name which is associated with the physical
    * data table.
    * @return The name of the schema.
    */
    public String getSchemaName()
    {
        return m_inputSchemaName;
    }

    /**
    * This method sets the output table name which results from
    * this apply result.
    * @param tableName The name of the physical apply output table.
    */
    protected void setApplyOutputTableName(String tableName)
    {
        // Follows the same case rule as the schema name: quoted names are kept, others are
        // upper-cased. A null name throws NullPointerException.
        m_applyOutputTableName =
                        DM4JStringUtils.isDoubleQuotedString(tableName) ? tableName :
                        tableName.toUpperCase();
    }

    /**
    * This method gets the output table name which results from
    * this apply result.
    * @return The name of the physical apply output table.
    */
    public String getApplyOutputTableName()
    {
        return m_applyOutputTableName;
    }

    protected void setApplyTask(ApplyTask at)
        throws JDMException
    {
        m_applyTask = at;
    }

    public ApplyTask getApplyTask()
    {
        return m_applyTask;

    }

}
