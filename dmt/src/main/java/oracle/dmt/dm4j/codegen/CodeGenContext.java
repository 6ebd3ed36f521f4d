package oracle.dmt.dm4j.codegen;

import java.util.Hashtable;
import java.util.Vector;

import oracle.dmt.dm4j.activity.AbstractActivity;

// What the activities and their steps see while they generate their code: the package options,
// the procedure being generated with its templates, the activity, the validations found so far,
// and the parameter positions given to the activity's additional tables
public class CodeGenContext
{
	private String m_packageName;

	private boolean m_tableOutput;

	private boolean m_useDefinerRight;

	private boolean m_dropResult;

	private boolean m_genWorkflowAPI;

	private boolean m_genRealtimeAPI;

	private int m_procedureId;

	private String m_procedureName;

	private String m_recordTypeName;

	private String m_tableTypeName;

	private Templates m_templates;

	private AbstractActivity m_activity;

	// StateValidation objects
	private Vector m_validations = new Vector();

	// table full name -> Integer parameter position, for two-dimensional and transactional tables
	private Hashtable m_2dDataPos = new Hashtable();

	private Hashtable m_txnDataPos = new Hashtable();

	public CodeGenContext()
	{
	}

	public String getPackageName()
	{
		return m_packageName;
	}

	public void setPackageName(String packageName)
	{
		m_packageName = packageName;
	}

	public boolean isTableOutput()
	{
		return m_tableOutput;
	}

	public void setTableOutput(boolean tableOutput)
	{
		m_tableOutput = tableOutput;
	}

	public boolean isUseDefinerRight()
	{
		return m_useDefinerRight;
	}

	public void setUseDefinerRight(boolean useDefinerRight)
	{
		m_useDefinerRight = useDefinerRight;
	}

	public boolean isDropResult()
	{
		return m_dropResult;
	}

	public void setDropResult(boolean dropResult)
	{
		m_dropResult = dropResult;
	}

	public boolean isGenWorkflowAPI()
	{
		return m_genWorkflowAPI;
	}

	public void setGenWorkflowAPI(boolean genWorkflowAPI)
	{
		m_genWorkflowAPI = genWorkflowAPI;
	}

	public boolean isGenRealtimeAPI()
	{
		return m_genRealtimeAPI;
	}

	public void setGenRealtimeAPI(boolean genRealtimeAPI)
	{
		m_genRealtimeAPI = genRealtimeAPI;
	}

	public int getProcedureId()
	{
		return m_procedureId;
	}

	public void setProcedureId(int procedureId)
	{
		m_procedureId = procedureId;
	}

	public String getProcedureName()
	{
		return m_procedureName;
	}

	public void setProcedureName(String procedureName)
	{
		m_procedureName = procedureName;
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

	public Templates getTemplates()
	{
		return m_templates;
	}

	public void setTemplates(Templates templates)
	{
		m_templates = templates;
	}

	/**
	 * Setting the activity starts its procedure afresh, so the table positions of the previous
	 * activity are forgotten.
	 */
	public void setActivity(AbstractActivity activity)
	{
		m_activity = activity;
		m_2dDataPos.clear();
		// The validations are not cleared here; they carry over from one activity to the next
		// unless setValidations replaces them.
		m_txnDataPos.clear();
	}

	public AbstractActivity getActivity()
	{
		return m_activity;
	}

	public Vector getValidations()
	{
		// Returns the vector itself, so validations a caller adds are held by this context.
		return m_validations;
	}

	public void setValidations(Vector validations)
	{
		// A null argument is stored as an empty vector, so getValidations never returns null; any
		// other vector is kept by reference, not copied.
		m_validations = (validations == null) ? new Vector() : validations;
	}

	public void set2dDataPos(String tableName, int pos)
	{
		// Hashtable rejects a null key, so a null table name throws NullPointerException here,
		// even though the getter answers -1 for it. Setting the same table again replaces its
		// position.
		m_2dDataPos.put(tableName, new Integer(pos));
	}

	// the parameter position of a two-dimensional additional table, or -1 when it has none
	public int get2dDataPos(String tableName)
	{
		Integer pos = (tableName == null) ? null : (Integer) m_2dDataPos.get(tableName);
		return (pos == null) ? -1 : pos.intValue();
	}

	public void setTxnDataPos(String tableName, int pos)
	{
		// The same rules as set2dDataPos apply, for transactional tables.
		m_txnDataPos.put(tableName, new Integer(pos));
	}

	// the parameter position of a transactional additional table, or -1 when it has none
	public int getTxnDataPos(String tableName)
	{
		Integer pos = (tableName == null) ? null : (Integer) m_txnDataPos.get(tableName);
		return (pos == null) ? -1 : pos.intValue();
	}
}
