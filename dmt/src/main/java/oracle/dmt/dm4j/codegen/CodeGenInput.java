package oracle.dmt.dm4j.codegen;

import java.util.ArrayList;
import java.util.List;

// What a code generation run is asked for: the package to generate, the activities to put in it
// (ActivityDetail objects) and the options that apply to all of them
public class CodeGenInput
{
	private String m_packageName;

	private String m_packageComment;

	private List m_activityDetails;

	// the apply results are written to tables
	private boolean m_tableOutput;

	// the package runs with the rights of its owner rather than of its caller
	private boolean m_useDefinerRight;

	// existing results are dropped before they are created again
	private boolean m_dropResult;

	// the workflow API procedures are generated too
	private boolean m_genWorkflowAPI;

	public CodeGenInput(String packageName, String packageComment, List activityDetails,
	                    boolean tableOutput, boolean useDefinerRight, boolean dropResult,
	                    boolean genWorkflowAPI)
	{
		m_packageName = packageName;
		m_packageComment = packageComment;
		// A null list becomes an empty one, so getActivityDetails never returns null; a given list
		// is kept by reference, so later changes to it show through.
		m_activityDetails = (activityDetails == null) ? new ArrayList() : activityDetails;
		m_tableOutput = tableOutput;
		m_useDefinerRight = useDefinerRight;
		m_dropResult = dropResult;
		m_genWorkflowAPI = genWorkflowAPI;
	}

	public String getPackageName()
	{
		return m_packageName;
	}

	public String getPackageComment()
	{
		return m_packageComment;
	}

	public List getActivityDetails()
	{
		// Returns the stored list itself, not a copy.
		return m_activityDetails;
	}

	public boolean isTableOutput()
	{
		return m_tableOutput;
	}

	public boolean isUseDefinerRight()
	{
		return m_useDefinerRight;
	}

	public boolean isDropResult()
	{
		return m_dropResult;
	}

	public boolean isGenWorkflowAPI()
	{
		return m_genWorkflowAPI;
	}
}
