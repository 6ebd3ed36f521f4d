/*
 * Gathers the PL/SQL produced for a run of activities: add appends each Templates object's header
 * and body text in call order and collects its type definitions, while setValidations stores the
 * caller's map itself rather than a copy.
 */
package oracle.dmt.dm4j.codegen;

import java.util.ArrayList;
import java.util.HashMap;

// This class is used to store the generated template information
public class CodeGenResult
{
	private String m_packageHdr = new String();

	private String m_packageBody = new String();
	
	private ArrayList m_typeObjects = new ArrayList();
	
	private HashMap m_exceptions = new HashMap();

	public CodeGenResult() {}

	public void setPackageHdr(String name)
	{
		m_packageHdr = name;
	}

	public String getPackageHdr()
	{
		return m_packageHdr;
	}

	public void setPackageBody(String body)
	{
		m_packageBody = body;
	}

	public String getPackageBody()
	{
		return m_packageBody;
	}
	
	public void setTypeObjects(ArrayList objs)
	{
		m_typeObjects = objs;
	}

	public ArrayList getTypeObjects()
	{
		return m_typeObjects;
	}
	
	/**
	 * A type entry is added only when its name is non-null, so a Templates carrying both names
	 * adds two entries, record type first; header and body text are joined with no separator.
	 */
	public void add(Templates template)
	{
		m_packageHdr += template.getPackageHdr();

		m_packageBody += template.getPackageBody();
		
		if (template.getRecordTypeName() != null)
		{
			m_typeObjects.add(new ResultDBTypes(template.getRecordTypeName(), "RECORD_TYPE", template.getRecordType()));
		}
		
		if (template.getTableTypeName() != null)
		{
			m_typeObjects.add(new ResultDBTypes(template.getTableTypeName(), "TABLE_TYPE", template.getTableType()));
		}
	}

	public HashMap getValidations()
	{
		return m_exceptions;
	}
	
	public void setValidations(HashMap vals)
	{
		m_exceptions = vals;
	}	
}
