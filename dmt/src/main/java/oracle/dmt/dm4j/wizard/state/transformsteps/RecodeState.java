/*
 * Holds the recode schemes for one attribute of a table and, while it is being built, loads that
 * attribute's distinct non-null values over the JDBC connection. The value names and the
 * attribute-name mapping choose between two layouts. With no value mapping, the attribute is a
 * column and its values are read directly. Otherwise the table stores attribute and value in
 * separate columns, and the rows are filtered on the attribute. Callers then add, delete and look
 * up schemes in the list that getSchemes returns.
 */
package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Vector;

public class RecodeState {
	private Connection m_conn=null;
	String m_schemaName=null;
	String m_tableName=null;
	String m_attributeNameMapping=null;
	String m_valueNameMapping=null;
	String m_attrib=null;
	String m_type=null;
	
	ArrayList m_schemes=null;
	ArrayList m_attrValues=new ArrayList();

	boolean m_save = false;

	
	public RecodeState(Connection conn, String schemaName, String tableName, String attributeNameMapping, String valueNameMapping, 
			String attrib, String type, ArrayList schemes)throws Exception
		{
		m_conn = conn;
		m_schemaName=schemaName;
		m_tableName=tableName;
		m_attrib=attrib;
		m_type=type;
		
		// A null schemes argument becomes an empty list. Otherwise the caller's list object is
		// kept and changed in place by addScheme and deleteScheme.
		if(schemes==null)
			m_schemes = new ArrayList();	
		else
			m_schemes = schemes;

		// The mappings must be set before loadDefaults, because the query text depends on them.
		m_attributeNameMapping=attributeNameMapping;
		m_valueNameMapping=valueNameMapping;
		loadDefaults();
	}

	/**
	 * Leaves both mappings null, so the attribute is read as a plain column.
	 */
	public RecodeState(Connection conn, String schemaName, String tableName, String attrib, String type, ArrayList schemes)throws Exception
	{
		this(conn, schemaName, tableName, null, null, attrib, type, schemes);
	}	
	
	public void validate(Vector sVector) throws Exception
	{

	}
	
	public ArrayList getSchemes(){
		return(m_schemes);
	}

	public String getAttributeNameMapping(){
		return(m_attributeNameMapping);
	}
	
	public String getValueNameMapping(){
		return(m_valueNameMapping);
	}
	
	/**
	 * Returns true at the first element that is equal by RecodeScheme.equals. The found flag is
	 * never set, so reaching the end returns false.
	 */
	public boolean alreadyInList(RecodeScheme scheme){

        boolean found = false;

        for (int i=0; i<m_schemes.size(); i++){
            RecodeScheme scearch = (RecodeScheme)m_schemes.get(i);
            if (scheme.equals(scearch))
                return(true);
        }
		    
		return(found);
	}
	
	
	public void addScheme(RecodeScheme scheme){
		m_schemes.add(scheme);
	}

	/**
	 * Removes only the first element equal to the scheme, and does nothing if there is none.
	 */
	public void deleteScheme(RecodeScheme scheme){
		m_schemes.remove(scheme);
	}

	
    /**
     * Returns the live list that loadAttrValues filled, not a copy.
     */
    public ArrayList getAttrValues(){
    	return(m_attrValues);
    }
	
	public void setSave(boolean save)
	{
		m_save = save;
	}
	
	public boolean getSave()
	{
		return m_save;
	}
	
	public String getType()
	{
		return this.m_type;
	}
	
    /**
     * Protected so that subclasses can widen the defaults; as written, it only loads the values.
     */
    protected void loadDefaults() throws Exception 
    {
    	loadAttrValues();
    }
    
    private void loadAttrValues() throws Exception{
    	
    	// single quotes in the attribute value are doubled so it stays one SQL literal
    	String attribLiteral = (m_attrib == null) ? null : m_attrib.replace("'", "''");
    	// Used when a value mapping is set. It selects distinct values from the value column of
    	// the rows whose attribute-name column equals the attribute, with the attribute as a
    	// quoted string literal.
    	String sql = "SELECT DISTINCT \"" + m_valueNameMapping + "\" FROM \"" +m_schemaName + "\".\"" + m_tableName + "\" WHERE \"" + m_attributeNameMapping + "\" = '" + attribLiteral + "\'";
		// Used when there is no value mapping. The attribute is the column itself, and the values
		// come back sorted.
		String sqlFull = "SELECT DISTINCT \"" + m_attrib + "\" FROM \"" +m_schemaName + "\".\"" + m_tableName + "\" ORDER BY \"" + m_attrib + "\"";
		Statement stmt=null;
		ResultSet rset=null;

		try {
			stmt= m_conn.createStatement();
			if(m_valueNameMapping == null)rset = stmt.executeQuery(sqlFull);
			else rset = stmt.executeQuery(sql);
			
			while(rset.next()){
				Object value = null;
				
				// For the type "NUMBER" each value is read as a double, so large or precise
				// numbers such as 123456789 keep their digits; any other type is read as a string.
				// A null m_type throws here.
				if(m_type.compareTo("NUMBER")==0){
					double temp1 = rset.getDouble(1);
					value = new Double(temp1);
				}
				else {
					value = (Object)(rset.getString(1));
				}
				
				// wasNull must be checked after the getter: getDouble returns 0 for SQL NULL, so
				// without this check NULL rows would be added as 0.0 or null.
				if(!rset.wasNull()) m_attrValues.add(value);
			}
		}catch (Exception ex ){
			ex.printStackTrace();
			throw ex;
		}finally {
			// Any exception raised while closing is swallowed, so it cannot replace the exception
			// from the query.
			try{
				rset.close();
				stmt.close();
			}
			catch (Exception ex){}
		}
    }
    
}
