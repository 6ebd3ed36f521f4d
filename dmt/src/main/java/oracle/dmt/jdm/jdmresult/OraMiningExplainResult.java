package oracle.dmt.jdm.jdmresult;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;
import java.util.StringTokenizer;

import javax.datamining.ExecutionHandle;
import javax.datamining.JDMException;
import javax.datamining.MiningObject;
import javax.datamining.NamedObject;
import javax.datamining.resource.Connection;

import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.task.OraExplainTask;

/**
 * <code>OraMiningExplainResult</code> stores metadata information about a JDM ExplainTask execution
 * instance. OraMiningExplainResult objects are extracted from the Data Mining Repository (DMR)
 * tables and views.
 */
public class OraMiningExplainResult implements MiningObject
{
    /**
     * Fixed at construction; setName builds the object identifier from this type's name.
     */
    private NamedObject m_objectType = OraNamedObject.explainResults;
	private String m_description = "";
	private String m_name = "";
	private String m_creatorInfo = "";
	private String m_identifier = "";

	private Timestamp m_startingTimestamp;
	private Timestamp m_completionTimestamp;

	private String m_explainAttributeName;
	private String m_inputTableName;
	private String m_inputSchemaName;
	private String m_explainOutputTableName;

	private String m_taskName = "";

	/**
	 * {result} is replaced in restore by the name wrapped in single quotes with inner quotes
	 * doubled. The type filter is 'EXPLN'.
	 */
	private static final String SQL_MINING_EXPLAIN = 
        "SELECT * FROM  DM4J$RESULTS_STATE_V WHERE TYPE='EXPLN' AND RESULT_NAME = {result}";

	private static final String CREATION_DATE = "CREATION_DATE";
	private static final String TASK = "TASK_NAME";

	/**
	 * Default constructor for OraMiningExplainResult.
	 */
    OraMiningExplainResult()
	{
	}

	/**
	 * Obtains the type of named object represented by the OraMiningExplainResult.
     * @return The type of this mining object.
	 */
    public NamedObject getObjectType()
	{
		return m_objectType;
	}

	/**
	 * Obtains the description of this OraMiningExplainResult object.
	 * Examples include comments describing the purpose, applicability
	 * or limitations of the object.
	 * @return the description.
	 */
	public String getDescription()
	{
		return m_description;
	}

	/**
	 * This method specifies the description of this OraMiningExplainResult object.
	 * Examples include comments describing the purpose, applicability or
	 * limitations of the object.
	 * @param description The description of the object.
	 */
	public void setDescription(java.lang.String description)
		throws JDMException
	{
		m_description = description;
	}

	/**
	 * This method obtains the name of this OraMiningExplainResult object.
	 * Examples of use include the constraint on the forms the names may
	 * take, or any other naming convention.
	 * @return The name of the MiningObject.
	 */
	public String getName()
	{
		return m_name;
	}

	/**
	 * This method specifies the name of this OraMiningExplainResult object.
	 * Examples of use include the constraint on the forms the names may
	 * take, or any other naming convention.
	 * @param name The name of the object.
	 */
    protected void setName(java.lang.String name)
		throws JDMException
	{
		m_name = name;
		// The identifier is always rebuilt from the name, e.g. type name T and name "E1" give
		// "T_E1". A later setObjectIdentifier call overrides it.
		m_identifier = new StringBuffer(getObjectType().name()).
			 append("_").append(name).toString();
 	}

	/**
	 * Obtains the name of the explain task used to generate
	 * this OraMiningExplainResult object.
	 * @return The name of the explain task used to generate
	 * this OraMiningExplainResult object.
	 */
	public String getTaskName()
	{
		return m_taskName;
	}

	/**
	 * This method sets the name of the explain task use to generate
	 * this OraMiningExplainResult object.
	 * @param taskName The name of the explain task use to generate
	 * this OraMiningExplainResult object.
	 */
    public void setTaskName(java.lang.String taskName)
		throws JDMException
	{
		m_taskName = taskName;
	}

	/**
	 * Obtains a fully qualified application specific string
	 * containing information about the creator of this OraMiningExplainResult
	 * object.
	 * @return The creatorInfo of this object.
	 */
	public String getCreatorInfo()
	{
		return m_creatorInfo;
	}

	/**
	 * This method sets information about the creator of this
	 * OraMiningExplainResult object.
	 * @param creatorInfo The creator information for this OraMiningExplainResult object.
	 */
	protected void setCreatorInfo(java.lang.String creatorInfo)
		throws JDMException
	{
		m_creatorInfo = creatorInfo;
	}

	/**
	 * This method obtains the creation date of this
	 * OraMiningExplainResult object.
	 * @return The creation date of this OraMiningExplainResult.
	 */
	public Date getCreationDate()
	{
		// Returns null when no creation date has been set. m_startingTimestamp is null until
		// restore finds a start time.
		if (m_startingTimestamp == null)
		{
			return null;
		}
		return new Date(m_startingTimestamp.getTime());
	}

	/**
	 * This method sets the creation time of this OraMiningExplainResult
	 * object.
     * @param date The creation time of this object.
	 */
	protected void setCreationDate(java.util.Date date)
		throws JDMException
	{
		m_startingTimestamp = new Timestamp(date.getTime());
	}

    /**
     * Sets the completion time of this task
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
	 * this OraMiningExplainResult object.
	 * @return The <code>ObjectIdentifier</code> that uniquely identifies
     * this OraMiningExplainResult object.
	 */
	public String getObjectIdentifier()
	{
		return m_identifier;
	}

	/**
	 * This method specifies the <code>ObjectIdentifier</code> that uniquely identifies
	 * this OraMiningExplainResult object.
	 * @param identifier The <code>ObjectIdentifier</code> of this OraMiningExplainResult object.
	 */
    protected void setObjectIdentifier(java.lang.String identifier)
		throws JDMException
	{
		m_identifier = identifier;
	}

	/**
	 * This method restores an OraMiningExplainResult object from an external database.
	 * @param connection The connection Object.
	 * @param name The name of the OraMiningExplainResult object.
	 * @return The OraMiningExplainResult.
	 */
    public static MiningObject restore(Connection connection,
		String name)
	{
		OraMiningExplainResult result = new OraMiningExplainResult();

		PreparedStatement ps = null;
		ResultSet rs = null;
		java.sql.Connection conn = null;

		ExecutionHandle executionHandle = null;

	    try
	    {
            conn = ((OraConnection)connection).getDatabaseConnection();
            // A double-quoted name has its quotes removed before the lookup.
            if (DM4JStringUtils.isDoubleQuotedString(name)) {
                name = DM4JStringUtils.trimDoubleQuotes(name);
            }
            // Each single quote in the name is doubled inside the literal, e.g. A'B becomes
            // 'A''B'.
            String sql_mining_explain = DatabaseMetadata.getReplacedString(SQL_MINING_EXPLAIN, "{result}",
                  new StringBuffer().append("'").
                    append(DatabaseMetadata.getReplacedString(name, "'", "''"))
                        .append("'").toString());
	        ps = conn.prepareStatement(sql_mining_explain);

	        rs = ps.executeQuery();
	        OraExplainTask task = null;

	        // Each matching row overwrites the values set from earlier rows.
	        while (rs.next())
	        {
	            String taskName = rs.getString(TASK);

	            if (taskName != null)
		        {
		            result.setTaskName(taskName);
		            task = (OraExplainTask)connection.retrieveObject(DMEMetadata.fixObjectNameWhenLoad(taskName), NamedObject.task);
		            if (task != null)
		            {
                        // Input data is either "TABLE" or "SCHEMA.TABLE"
                        String inputData = task.getInputData();
                        // Empty tokens are dropped, so ".T1" yields a single token and the whole
                        // string is kept as the table name.
                        StringTokenizer st =
                                    new StringTokenizer(inputData, ".", false);
                        String schema = null;
		                // Only exactly two parts are split, e.g. SCOTT.T1 gives schema SCOTT and
		                // table T1. One part or three parts, such as A.B.C, leave the full string
		                // as the table name.
		                if (st.countTokens() == 2)
                        {
                            schema = st.nextToken();
                            result.setInputTableName(st.nextToken());
                        }
                        else
                        {
                            result.setInputTableName(inputData);
                        }

		                // Without a schema prefix, the connection's user name is used as the
		                // schema.
		                if (schema == null)
		                {
                            schema = conn.getMetaData().getUserName();
		                }
		                result.setInputSchemaName(schema);

                        result.setExplainAttributeName(task.getExplainAttributeName());
		                result.setExplainOutputTableName(task.getOutputData());

		                executionHandle = task.getExecutionHandle();
		                Date startTime = executionHandle.getStartTime();
		                // Without a start time, neither the creation date nor the completion
		                // timestamp is set.
		                if (startTime != null) {
		                    result.setCreationDate(startTime);
		                    Integer durationInSeconds = executionHandle.getDurationInSeconds();
		                    // Completion is start plus the duration in milliseconds, e.g. 45
		                    // seconds gives start + 45000 ms.
		                    if (durationInSeconds != null)
		                        result.setCompletionTimestamp( new Date( startTime.getTime()+durationInSeconds.intValue()*1000 ));
		                }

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
	 * This method obtains the date and time of the task
	 * when it was initially started.
	 * @return The starting date/timestamp for the task.
	 */
	public Timestamp getStartingTimestamp()
	{
		return m_startingTimestamp;
	}

	/**
	 * This method retrieves the attribute which is explained by the
	 * explain task.
	 * @return The name of the explain attribute.
	 */
    public String getExplainAttributeName()
	{
		return m_explainAttributeName;
	}

	/**
	 * This method sets the attribute which is explained by the
	 * explain task.
	 * @param explainAttributeName The name of the explain attribute.
	 */
    protected void setExplainAttributeName(String explainAttributeName)
	{
		m_explainAttributeName = explainAttributeName;
	}

	/**
	 * This method sets the input data table for this explain result.
	 * @param tableName The name of the physical table.
	 */
	protected void setInputTableName(String tableName)
	{
		m_inputTableName = tableName;
	}

	/**
	 * This method retrieves the input data table for this explain result.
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
		// Stored as given, with no quote or case handling, unlike the apply result.
		m_inputSchemaName = schemaName;
	}

	/**
	 * This method retrieves the schema name which is associated with the physical
	 * data table.
	 * @return The name of the schema.
	 */

	public String getSchemaName()
	{
		return m_inputSchemaName;
	}

	/**
	 * This method sets the output table name which results from
	 * this explain task.
	 * @param tableName The name of the physical explain output table.
	 */
	protected void setExplainOutputTableName(String tableName)
	{
		m_explainOutputTableName = tableName;
	}

	/**
	 * This method gets the output table name which results from
	 * this explain task.
	 * @return The name of the physical explain output table.
	 */
	public String getExplainOutputTableName()
	{
		return m_explainOutputTableName;
	}
}
