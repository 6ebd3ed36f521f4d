package oracle.dmt.dm4j.codegen;

import oracle.dmt.dm4j.activity.AbstractActivity;

// One activity to generate code for, with the procedure it becomes. The activity is either given
// (restored already) or named, and then restored when it is first asked for
public class ActivityDetail
{
	/**
	 * Holds the given activity, or the one restored by getMiningActivity once that succeeds.
	 */
	private AbstractActivity m_activity;

	private String m_activityName;

	private String m_activityGroupType;

	private String m_modelName;

	private String m_functionName;

	private String m_algorithmName;

	private String m_procedureName;

	private boolean m_genRealtimeAPI;

	private String m_recordTypeName;

	private String m_tableTypeName;

	public ActivityDetail(AbstractActivity activity, String activityGroupType, String modelName,
	                      String functionName, String algorithmName, String procedureName,
	                      boolean genRealtimeAPI)
	{
		m_activity = activity;
		// A null activity leaves the name null too, so getMiningActivity can never restore it and
		// returns null.
		m_activityName = (activity == null) ? null : activity.getName();
		m_activityGroupType = activityGroupType;
		m_modelName = modelName;
		m_functionName = functionName;
		m_algorithmName = algorithmName;
		m_procedureName = procedureName;
		m_genRealtimeAPI = genRealtimeAPI;
	}

	/**
	 * This constructor leaves the activity null, so isRestored is false until getMiningActivity
	 * first succeeds. Only this constructor sets the record and table type names. The other leaves
	 * them null until the setters are called.
	 */
	public ActivityDetail(String activityName, String activityGroupType, String modelName,
	                      String functionName, String algorithmName, String procedureName,
	                      boolean genRealtimeAPI, String recordTypeName, String tableTypeName)
	{
		m_activityName = activityName;
		m_activityGroupType = activityGroupType;
		m_modelName = modelName;
		m_functionName = functionName;
		m_algorithmName = algorithmName;
		m_procedureName = procedureName;
		m_genRealtimeAPI = genRealtimeAPI;
		m_recordTypeName = recordTypeName;
		m_tableTypeName = tableTypeName;
	}

	/**
	 * True when the activity object was given, or restored since.
	 */
	public boolean isRestored()
	{
		return m_activity != null;
	}

	/**
	 * The activity, restored by name on the first call when it was not given; null when it cannot
	 * be restored.
	 */
	public AbstractActivity getMiningActivity()
	{
		if (m_activity == null && m_activityName != null)
		{
			try
			{
				// On failure m_activity stays null, so each later call tries the restore again.
				m_activity = AbstractActivity.restore(m_activityName);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return m_activity;
	}

	public String getActivityName()
	{
		return m_activityName;
	}

	public String getActivityGroupType()
	{
		return m_activityGroupType;
	}

	public String getModelName()
	{
		return m_modelName;
	}

	public String getFunctionName()
	{
		return m_functionName;
	}

	public String getAlgorithmName()
	{
		return m_algorithmName;
	}

	public String getProcedureName()
	{
		return m_procedureName;
	}

	public boolean isGenRealtimeAPI()
	{
		return m_genRealtimeAPI;
	}

	public String getRecordTypeName()
	{
		return m_recordTypeName;
	}

	public void setRecordTypeName(String recordTypeName)
	{
		m_recordTypeName = recordTypeName;
	}

	public String getTableTypeName()
	{
		return m_tableTypeName;
	}

	public void setTableTypeName(String tableTypeName)
	{
		m_tableTypeName = tableTypeName;
	}
}
