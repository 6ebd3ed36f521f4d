/*
 * Holds the settings of a text transformation: a case id column, the text columns to process, and
 * optional feature table names. The constructor and setters store these values.
 * createTransformationTable only derives one feature table name per text column, and only when no
 * names were given. The population and cleanup steps do nothing, both settings tables are reported
 * as null, and the type is always "TEXT".
 */
package oracle.dmt.jdm.transform.text;

import java.sql.SQLException;

import javax.datamining.JDMException;

import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.resource.OraValidationHandler;
import oracle.dmt.jdm.transform.OraTransformationImpl;
import oracle.dmt.jdm.utils.OraStringUtils;

public class OraTextTransformImpl extends OraTransformationImpl implements OraTextTransform
{

    private String[] m_textColumns  = null;

	private String m_caseId = null;

	private String[] m_featureTables = null;
 
	public static final String TEXT_XFORM = "TEXT";
    
    public OraTextTransformImpl(
            OraConnection dmeConn,
            OraFactory parentFactory,
        	String caseId,
        	String[] textColumns,
        	String[] featureTables
        	) throws JDMException 
    {
    	/* Call the base class constructor method */
    	super(dmeConn, parentFactory, false);
    	
        // validate input args
        getValidationHandler().validateNotNull(caseId, "caseId");
        // caseId must be non-null and pass the table-column name check, while featureTables is
        // stored unchecked and may be null.
        getValidationHandler().validateTableColumnName(caseId, "caseId");
    	m_caseId = caseId;

        getValidationHandler().validateNotNull(textColumns, "textColumns");
        m_textColumns = textColumns;

        m_featureTables = featureTables;

    }

	public void setTextColumnList(String[] textColumnNames)
	{	
		getValidationHandler().validateNotNull(textColumnNames, "textColumnNames");
        m_textColumns  = textColumnNames;
	} 
	
	public String[] getTextColumnNames()
	{
		return m_textColumns;
	}
	
	public void setFeatureTables(String[] featureTables)
	{	
        m_featureTables  = featureTables;
	} 
	
	public String[] getFeatureTables()
	{
		return m_featureTables;
	}
	
	protected void populateTransformationTables(OraConnection dmeConn, String name) 
		throws SQLException
	{
		// no op
	}
	
    protected void createTransformationTable(OraConnection dmeConn, String name) 
		throws SQLException
	{
    	String taskName = name;

		//
		// Derive feature table names, one for each column
		//
    	if (m_featureTables == null && m_textColumns != null) 
    	{
	    	String quotes = null;
	    	// A name wrapped in double quotes keeps its case and its quotes in each derived name,
	    	// while any other name is upper-cased first.
	    	if (taskName.startsWith("\"") && taskName.endsWith("\"")) 
    		{
    			quotes = "\"";
    		}
    		else 
    		{
    			taskName = name.toUpperCase();
    		}
	    	
        	// Feature table iCol belongs to text column iCol.
        	m_featureTables = new String[m_textColumns.length];
        	
        	for (int iCol = 0; iCol < m_textColumns.length; iCol++)
        	{
        	    if (quotes == null) 
    	    	{
        	    	// For name "sales" and column 0 this gives "DM$F0SALES", cut to
        	    	// MAX_IDENTIFIER_LENGTH characters if longer.
        	    	m_featureTables[iCol] = new StringBuffer().append("DM$F").append(iCol).append(taskName).toString();
                	if (m_featureTables[iCol].length() > OraValidationHandler.MAX_IDENTIFIER_LENGTH)
                		m_featureTables[iCol] = m_featureTables[iCol].substring(0,OraValidationHandler.MAX_IDENTIFIER_LENGTH);
    	    	} 
    	    	else 
    	    	{
        	    	m_featureTables[iCol] = new StringBuffer().append(quotes).append("DM$F").append(iCol)
        	    	.
        	    	append(OraStringUtils.trimDoubleQuotes(taskName)).append(quotes).toString();
                	// A quoted name longer than 32 characters keeps its first 31, which drops the
                	// closing quote, and then gets a new closing quote, so the result is 32
                	// characters with balanced quotes.
                	if (m_featureTables[iCol].length() > 32)
                		m_featureTables[iCol] = 
                			new StringBuffer().append(m_featureTables[iCol].substring(0,31)).append("\"").toString();
    	    	}
        	}
        }
	}
  
	protected void cleanXformSpecificObjects(OraConnection dmeConn, String name)
	{
		// no op
	}
	
	public String getSettingsTable1() {
		return null;
	}

	public String getSettingsTable2() {
		return null;
	}
	
    public String getCaseId() {
		return m_caseId;
	}

	public void setCaseId(String caseId) {
		m_caseId = caseId;
	}

	public String getType()
    {
    	return TEXT_XFORM;
    }
}
