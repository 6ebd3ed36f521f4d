/*
 * Holds six pieces of generated text. The constructor sets all of them, and each can be replaced
 * later through its own setter, so a later step can amend one part without rebuilding the rest.
 * Nothing is checked or copied: a null passed in is stored and returned unchanged.
 */
package oracle.dmt.dm4j.codegen;

// The PL/SQL text generated for one activity (or the common utilities): the package header and
// body parts and, for a real-time apply, the record and table types with their names
public class Templates
{
	private String m_packageHdr;

	private String m_packageBody;

	private String m_recordTypeName;

	private String m_tableTypeName;

	private String m_recordType;

	private String m_tableType;

	/**
	 * Arguments map in order onto the fields. Swapping recordTypeName and recordType still
	 * compiles, since both are strings, but stores a name where the type text belongs.
	 */
	public Templates(String packageHdr, String packageBody, String recordTypeName,
	                 String tableTypeName, String recordType, String tableType)
	{
		m_packageHdr = packageHdr;
		m_packageBody = packageBody;
		m_recordTypeName = recordTypeName;
		m_tableTypeName = tableTypeName;
		m_recordType = recordType;
		m_tableType = tableType;
	}

	public String getPackageHdr()
	{
		return m_packageHdr;
	}

	public void setPackageHdr(String packageHdr)
	{
		m_packageHdr = packageHdr;
	}

	public String getPackageBody()
	{
		return m_packageBody;
	}

	public void setPackageBody(String packageBody)
	{
		m_packageBody = packageBody;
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

	public String getRecordType()
	{
		return m_recordType;
	}

	public void setRecordType(String recordType)
	{
		m_recordType = recordType;
	}

	public String getTableType()
	{
		return m_tableType;
	}

	public void setTableType(String tableType)
	{
		m_tableType = tableType;
	}
}
