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

import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.jdm.data.OraPhysicalDataSet;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.task.OraBuildTask;

/**
 * <code>OraMiningBuildResult</code> stores metadata information about a JDM BuildTask execution
 * instance. OraMiningBuildResult objects are extracted from the Data Mining Repository (DMR)
 * tables and views.
 */
public class OraMiningBuildResult implements MiningObject
{
    /**
     * Fixed at construction; setName builds the object identifier from this type's name.
     */
    private NamedObject m_objectType = OraNamedObject.buildResults;
	private String m_description = "";
	private String m_name = "";
	private String m_creatorInfo = "";
	private String m_identifier = "";

	private Timestamp m_startingTimestamp;
	private Timestamp m_completionTimestamp;

	private String m_miningModel;
	private String m_inputTableName;
	private String m_inputSchemaName;

	private String m_taskName = "";

	/**
	 * Unlike the apply and explain lookups, the name is bound as a parameter, so it is matched
	 * exactly as given, quotes included.
	 */
	private static final String SQL_MINING_BUILD =
			"SELECT * FROM  DM4J$RESULTS_STATE_V WHERE TYPE='BUILD' AND RESULT_NAME = ?";

	private static final String CREATION_DATE = "CREATION_DATE";
	private static final String MODEL = "MODEL_NAME";
	private static final String TASK = "TASK_NAME";

	/**
	 * Default constructor for OraMiningBuildResult.
	 */
    OraMiningBuildResult()
	{
	}

	/**
	 * Obtains the type of named object represented by the OraMiningBuildResult.
     * @return The type of this mining object.
	 */
    public NamedObject getObjectType()
	{
		return m_objectType;
	}

	/**
	 * Obtains the description of this OraMiningBuildResult object.
	 * Examples include comments describing the purpose, applicability
	 * or limitations of the object.
	 * @return the description.
	 */
	public String getDescription()
	{
		return m_description;
	}

	/**
	 * This method specifies the description of this OraMiningBuildResult object.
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
	 * This method obtains the name of this OraMiningBuildResult object.
	 * Examples of use include the constraint on the forms the names may
	 * take, or any other naming convention.
	 * @return The name of the MiningObject.
	 */
	public String getName()
	{
		return m_name;
	}

	/**
	 * This method specifies the name of this OraMiningBuildResult object.
	 * Examples of use include the constraint on the forms the names may
	 * take, or any other naming convention.
	 * @param name The name of the object.
	 */
    protected void setName(java.lang.String name)
		throws JDMException
	{
		m_name = name;
		// The identifier is always rebuilt from the name, e.g. type name T and name "B1" give
		// "T_B1". A later setObjectIdentifier call overrides it.
		m_identifier = new StringBuffer(getObjectType().name()).
			 append("_").append(name).toString();
 	}

     /**
	 * Obtains the name of the build task used to generate
	 * this OraMiningBuildResult object.
	 * @return The name of the build task used to generate
	 * this OraMiningBuildResult object.
	 */
	public String getTaskName()
	{
		return m_taskName;
	}

	/**
	 * This method sets the name of the build task use to generate
	 * this OraMiningBuildResult object.
	 * @param taskName The name of the build task use to generate
	 * this OraMiningBuildResult object.
	 */
    protected void setTaskName(java.lang.String taskName)
		throws JDMException
	{
		m_taskName = taskName;
	}

	/**
	 * Obtains a fully qualified application specific string
	 * containing information about the creator of this OraMiningBuildResult
	 * object.
	 * @return The creatorInfo of this object.
	 */
	public String getCreatorInfo()
	{
		return m_creatorInfo;
	}

	/**
	 * This method sets information about the creator of this
	 * OraMiningBuildResult object.
	 * @param creatorInfo The creator information for this OraMiningBuildResult object.
	 */
	protected void setCreatorInfo(java.lang.String creatorInfo)
		throws JDMException
	{
		m_creatorInfo = creatorInfo;
	}

	/**
	 * This method obtains the creation date of this
	 * OraMiningBuildResult object.
	 * @return The creation date of this OraMiningBuildResult.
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
	 * This method sets the creation time of this OraMiningBuildResult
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
	 * this OraMiningBuildResult object.
	 * @return The <code>ObjectIdentifier</code> that uniquely identifies
     * this OraMiningBuildResult object.
	 */
	public String getObjectIdentifier()
	{
		return m_identifier;
	}

	/**
	 * This method specifies the <code>ObjectIdentifier</code> that uniquely identifies
	 * this OraMiningBuildResult object.
	 * @param identifier The <code>ObjectIdentifier</code> of this OraMiningBuildResult object.
	 */
    protected void setObjectIdentifier(java.lang.String identifier)
		throws JDMException
	{
		m_identifier = identifier;
	}

	/**
	 * This method restores an OraMiningBuildResult object from an external database.
	 * @param connection The connection Object.
	 * @param name The name of the OraMiningBuildResult object.
	 * @return The OraMiningBuildResult.
	 */
    public static MiningObject restore(Connection connection,
		String name)
	{
		OraMiningBuildResult result = new OraMiningBuildResult();

		PreparedStatement ps = null;
		ResultSet rs = null;

		ExecutionHandle executionHandle = null;

	    try
	    {
	    	java.sql.Connection conn = ((OraConnection)connection).getDatabaseConnection();

	        ps = conn.prepareStatement(SQL_MINING_BUILD);
	        ps.setString(1, name);

	        rs = ps.executeQuery();
	        OraBuildTask task = null;

	        // Each matching row overwrites the values set from earlier rows.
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
		            // A task that is not an OraBuildTask fails the cast, and the catch block
		            // handles it. The build data must be an OraPhysicalDataSet.
		            task = (OraBuildTask)connection.retrieveObject(DMEMetadata.fixObjectNameWhenLoad(taskName), NamedObject.task);
		            if (task != null)
		            {
		                OraPhysicalDataSet data_table = (OraPhysicalDataSet) task.getBuildData();
		                result.setInputTableName(data_table.getTableName());
		                String schemaName = data_table.getSchemaName();

		                // With no schema on the data set, the connection's user name is used.
		                // Unlike the apply result, the case is kept as returned.
		                if (schemaName == null)
		                {
		                     schemaName = conn.getMetaData().getUserName();
		                }
		                result.setInputSchemaName(schemaName);

		                executionHandle = task.getExecutionHandle();
		                Date startTime = executionHandle.getStartTime();
		                // Without a start time, neither the creation date nor the completion
		                // timestamp is set.
		                if (startTime != null) {
		                    result.setCreationDate(startTime);
		                    Integer durationInSeconds = executionHandle.getDurationInSeconds();
		                    // Completion is start plus the duration in milliseconds, e.g. 120
		                    // seconds gives start + 120000 ms.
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
	    	result = null;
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
	 * This method obtains the mining model used to generate the build result.
	 * @return The mining model name.
	 */
	public String getMiningModel()
	{
		return m_miningModel;
	}

	/**
	 * This method sets the mining model used to generate the build task result.
	 * @param miningModel The mining model name.
	 */
	protected void setMiningModel(String miningModel)
	{
		m_miningModel = miningModel;
	}

	/**
	 * This method sets the input data table for this build result.
	 * @param tableName The name of the physical table.
	 */
	protected void setInputTableName(String tableName)
	{
		m_inputTableName = tableName;
	}

	/**
	 * This method retrieves the input data table for this build result.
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
		// Stored as given, with no quote or case handling.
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
}
