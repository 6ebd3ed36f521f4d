/*
 * Holds the wizard step that decides where imported file data goes: either a new table, whose name
 * is proposed from the chosen file's name, or an existing table in a chosen schema. Loading fills
 * the database and schema lists and sets default selections; choosing a schema then reloads its
 * table list and picks its first table. Validation checks either the new table's name against
 * naming rules or the existing table's columns against the field settings of the import settings
 * step. Every setter whose value actually changes moves a VALIDATED step back to DIRTY, so it must
 * be validated again.
 */
package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JCommonConstants;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.state.commonsteps.OpenFileState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.transformsteps.FileImportDestinationStateError;
import oracle.dmt.dm4j.wizard.validation.transformsteps.NameStateError;

public class  FileImportDestinationState extends WizardStepState
{
       /**
        * Chooses the validation path: true checks m_newTableName as a name to create, false
        * compares the selected existing table's columns with the import field settings.
        */
       private  boolean m_useNewTable = true;
        /**
         * Proposed by loadDefaultNewTableName during load and replaced as-is by setNewTableName.
         */
        private  String  m_newTableName = "";
        private StringBuffer m_dBName;        // DESTINATION DATABASE
        private StringBuffer m_schemaName;   // DESTINATION SCHEMA
        private StringBuffer m_tableName;      // DESTINATION BASE TABLE

        /**
         * Holds a single upper-cased "HOST:PORT:SID" entry built from the current connection
         * settings.
         */
        private Vector m_dBNames;
        private Vector m_schemaNames;
        private Vector m_tableNames;




    public FileImportDestinationState(WizardState parentWizardState, String name, StepType type)
    {
        super(parentWizardState, name, type);
        m_dBName     = new StringBuffer(0);
        m_schemaName = new StringBuffer(0);
        m_tableName  = new StringBuffer(0);

        m_dBNames     = new Vector();
        m_schemaNames = new Vector();
        m_tableNames  = new Vector();
    }
    /**
     * The table check runs only when the vector holds no errors after the schema check, including
     * errors the caller already put in it; the step ends VALIDATED only if no errors remain.
     */
    public void validate(Vector problems1) throws Exception
    {
            validateSchemaName(problems1);
            if(!ValidationUtil.validationsContainsErrors(problems1))
            {
                validateTableName(problems1);
            }
            if(!ValidationUtil.validationsContainsErrors(problems1))
            {
                setState(StepStateType.VALIDATED);
            }
            else
            {
                setState(StepStateType.DIRTY);
            }
    }


    /**
     * Unlike load, this leaves m_newTableName alone, so a name the user has edited survives a
     * refresh.
     */
    public void refresh() throws Exception
    {
		loadDBNames();
		loadSchemaNames();
	 loadDefaultSelectedDBName(); // call after loadDBNames()
        loadDefaultSelectedSchemaName(); // call after loadSchemaNames()   
		loadDefaultSelectedTableName(); // call after loadTableNames()
				
    }


    /**
     * Selecting the default schema also loads that schema's tables and picks the first one, so the
     * table default is already set before loadDefaultSelectedTableName runs.
     */
    public void load() throws Exception
    {
            loadDBNames();
            loadSchemaNames();
            loadDefaultSelectedDBName();     // call after loadDBNames()
            loadDefaultSelectedSchemaName(); // call after loadSchemaNames()
            loadDefaultSelectedTableName() ; // call after loadTableNames() 
            loadDefaultNewTableName();
    }

    /**
     * Proposes a new table name from the file chosen in the data step: the text before the first
     * dot, cut to 28 characters, passed to createUniqueTableName. For example "sales.2020.csv"
     * gives "sales". A file name made only of dots yields no token, and nextToken throws.
     */
    private void loadDefaultNewTableName() throws Exception{
	OpenFileState o_WizardStepState = (OpenFileState)getparentWizardState().getStep(StepType.DATA_STEP);
	String name = o_WizardStepState.getFile().getName();
	StringTokenizer st = new StringTokenizer(name,".");
	String temp = st.nextToken();
	Connection connection = getparentWizardState().getConnection();
	StringBuffer prestr = new StringBuffer(temp);
	if (prestr.length() > 28 ) {
	    prestr.setLength(28);
	}
	DM4JConnectionManager.getUser().toUpperCase();
	String fixed_name = prestr.toString();
	String unique_name = ValidationUtil.createUniqueTableName(fixed_name, connection,"");
	m_newTableName = unique_name;
    }
    /**
     * Rebuilds the list from the connection manager each time, so the list always has exactly one
     * entry.
     */
    protected void loadDBNames() throws Exception
    {
    		Vector temp = new Vector();
    		
    		String host = DM4JConnectionManager.getHost();
    		String port = DM4JConnectionManager.getPort();
    		String sid = DM4JConnectionManager.getSid();
    		
    		temp.add( new StringBuffer().append(host).append(":").append(port).append(":").append(sid).toString().toUpperCase() );
    		
    		m_dBNames = temp;
    }

     protected void loadSchemaNames() throws Exception
     {
     	m_schemaNames = DatabaseMetadata.getAccessibleSchemas(getparentWizardState().getConnection() );
     }


     /**
      * Selects the same "HOST:PORT:SID" string that loadDBNames puts in the list, so the selection
      * always matches the only entry.
      */
     protected void loadDefaultSelectedDBName() throws Exception
     {
     	if(m_dBNames.isEmpty())
     	{
     		return;
     	}
     	
     	
     	String host = DM4JConnectionManager.getHost();
		String port = DM4JConnectionManager.getPort();
		String sid = DM4JConnectionManager.getSid();
		
  		setSelectedDBName( new StringBuffer().append(host).append(":").append(port).append(":").append(sid).toString().toUpperCase()  );
     }
     
     
     /**
      * Defaults to the connected user's name in upper case; the setter then loads that schema's
      * tables.
      */
     protected void loadDefaultSelectedSchemaName() throws Exception
    {
        if (  m_schemaNames.isEmpty() )
        {
            return;
        }

        setSelectedSchemaName( DM4JConnectionManager.getUser().toUpperCase() );
    }

    /**
     * Uses whatever schema is selected at the time of the call, so it must run after m_schemaName
     * changes.
     */
    protected void loadTableNames() throws Exception
    {
        m_tableNames = DatabaseMetadata.getAccessableTablesAndViews( getparentWizardState().getConnection() , m_schemaName.toString() );
    }

    /**
     * Leaves the previous selection in place when the schema has no tables.
     */
    protected void loadDefaultSelectedTableName() throws Exception
    {
        if(m_tableNames.isEmpty())
        {
            return;
        }

        setSelectedTableName((String)m_tableNames.firstElement());
    }

    /**
     * Returns a shallow copy, so callers can reorder or trim the list without touching the step's
     * own vector.
     */
    public Vector getDBNames()
    {
    	return (Vector)m_dBNames.clone();
    }
    public Vector getSchemaNames()
    {
    	return (Vector)m_schemaNames.clone();
    }
    public Vector getTableNames()
    {
        return (Vector)m_tableNames.clone();
    }

    public String getSelectedDBName()
    {
        return m_dBName.toString();
    }
    public String getSelectedSchemaName()
    {
        return m_schemaName.toString();
    }
    /**
     * Ignores null and an unchanged value, so re-selecting the same database never marks the step
     * DIRTY.
     */
    public void setSelectedDBName(String dBName) throws Exception
    {
        if(dBName == null)
        {
            return;
        }

        String curdBName = m_dBName.toString();

        if(dBName.equals(curdBName))
        {
            return;
        }

        if (getState() == StepStateType.VALIDATED)
        {
            setState(StepStateType.DIRTY);
        }

        m_dBName = new StringBuffer(dBName);
        
        // Rebuilds the one-entry list from connection settings, so the list does not follow the
        // string passed here.
        loadDBNames();


        loadDefaultSelectedTableName(); // reset the table selection
    }

    /**
     * Each real change reloads the table list for the new schema and then selects its first table.
     */
    public void setSelectedSchemaName(String schemaName) throws Exception
    {
        if(schemaName == null || schemaName.equals(m_schemaName.toString()))
        {
            return;
        }

        if (getState()==StepStateType.VALIDATED)
        {
            setState(StepStateType.DIRTY);
        }

        m_schemaName = new StringBuffer(schemaName);

        loadTableNames();


        loadDefaultSelectedTableName(); // reset the table selection
    }
    public String getSelectedTableName()
    {
        return m_tableName.toString();
    }
    /**
     * Does not check that the table is in m_tableNames; that check belongs to validation.
     */
    public void setSelectedTableName(String table) throws Exception
    {
        if(table == null || table.equals(m_tableName.toString()))
        {
            return;
        }

        if (getState() == StepStateType.VALIDATED)
        {
            setState(StepStateType.DIRTY);
        }

        m_tableName = new StringBuffer(table);
    }

    private void validateSchemaName(Vector problems1) throws Exception
    {
        if(!isSchemaNameValid(m_schemaName.toString()))
        {
            // schema does not exist; no error is reported
        }
    }
    /**
     * On the new-table path every rule runs on its own, so a single name can add several problems,
     * such as both too long and over 32 bytes.
     */
    private void validateTableName(Vector problems1) throws Exception
    {	
	if (!m_useNewTable) checkAppendedTable(problems1);
	if( m_useNewTable)
        {

            // Empty is checked against length zero only, so a name of blanks is not reported by
            // this rule.
            String nullStr = m_newTableName;
	/*****************************  CREATE NEW TABLE CHECK     **************************************************************/
	/*****************************  CHECK NULL STRING          **************************************************************/
	    if (nullStr.length() == 0) {

		String msg = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
		String[] args = {nullStr};
                problems1.add(new StateValidation(NameStateError.VIEW_NAME_EMPTY, 
			msg, args  )  ); 
	    }

	/*****************************  CHECK STRING LENGTH        **************************************************************/

	    if (!ValidationUtil.checkStringLength (nullStr,DM4JCommonConstants.TABLE_NAME_LENGTH_MAX)) {
		String msg = ResourceUtilities.getstateExceptionMessage("MAXIMUM_LENGTH_EXCEEDED");
		String[] args = {nullStr, Integer.toString(DM4JCommonConstants.TABLE_NAME_LENGTH_MAX)};
                problems1.add(new StateValidation(NameStateError.VIEW_NAME_EXCEEDS_MAXIMUM_LENGTH, 
			msg, args  )  ); 
	    }

	/*****************************  CHECK STRING GREATER THAN 32 BYTES **************************************************************/

	    if (ValidationUtil.isGreater32BytesInDB(nullStr,getparentWizardState().getConnection())) {
		String msg = ResourceUtilities.getstateExceptionMessage("GREATER_THAN_30BYTES");
		String[] args = {nullStr};
                problems1.add(new StateValidation(NameStateError.VIEW_NAME_GREATER_30BYTES, 
			msg, args  )  ); 
	    }
		
	/*****************************  CHECK DOUBLE QUOTES    **************************************************************/
	    if (ValidationUtil.containsDoubleQuote (nullStr)) {
		String msg = ResourceUtilities.getstateExceptionMessage("CONTAINS_DOUBLE_QUOTES");
		String[] args = {nullStr};
                problems1.add(new StateValidation(NameStateError.VIEW_NAME_CONTAINS_DOUBLE_QUOTES, 
			msg, args  )  ); 		
	    }

	/*****************************  CHECK ROWID    **************************************************************/
	    if (ValidationUtil.isEqualToROWID (nullStr)) {
		String msg = ResourceUtilities.getstateExceptionMessage("EQUALS_ROWID");
		String[] args = {nullStr};
                problems1.add(new StateValidation(NameStateError.VIEW_NAME_EQUALS_ROWID, 
			msg, args  )  ); 		
	    }
		
	/*****************************  CHECK UNIQUE NAME          **************************************************************/
		DM4JConnectionManager.getUser().toUpperCase();
		// The uniqueness check sends the name to the database connection, so an existing table
		// with that name adds a duplicate-name problem.
		String new_name = nullStr;
		/* enforce that names generated from here should be unique */
		if(!ValidationUtil.isTableNameUnique(new_name,getparentWizardState().getConnection()))
		{
			problems1.add(new StateValidation(NameStateError.VIEW_NAME_DUPLICATE)); 
		}
    }
	else 
        {
	  if(!isTableNameValid(m_tableName.toString()))
	  {
            // table does not exist; no error is reported
          }
	}

    }

    public boolean postValidate(Vector problems1) throws Exception
    {
        return true;
    }

    /**
     * Exact, case-sensitive linear search; an empty list returns false without looking at the
     * argument.
     */
    public boolean isSchemaNameValid(String schemaName)
    {
        Iterator it = m_schemaNames.iterator();

        boolean foundSchema = false;

        while(it.hasNext() && !foundSchema)
        {
            String curtable = (String)it.next();

            if(schemaName.equals(curtable))
            {
                foundSchema = true;
            }
        }

        return foundSchema;
    }
    /**
     * Same exact, case-sensitive search as isSchemaNameValid, but over the selected schema's
     * tables.
     */
    public boolean isTableNameValid(String tableName)
    {
        Iterator it = m_tableNames.iterator();

        boolean foundTable = false;

        while(it.hasNext() && !foundTable)
        {
            String curtable = (String)it.next();

            if(tableName.equals(curtable))
            {
                foundTable = true;
            }
        }

        return foundTable;
    }
    public void setUseNewTable(boolean value){
	m_useNewTable = value; 
    }
    
    public boolean getUseNewTable(){
	return m_useNewTable; 
    }
    
    public void setNewTableName(String name){
	m_newTableName = name; 
    }
    
    public String getNewTableName(){
	return m_newTableName; 
    }
    
    /**
     * Maps a java.sql.Types code to the type word shown in the column-type error; any other code
     * gives null.
     */
    private String getJavaTypeName(int columnClassType) throws Exception {
	String sqlType = null;
	if (columnClassType == Types.VARCHAR) {
	    sqlType = "VARCHAR2";
	} else if (columnClassType == Types.CHAR) {
	    sqlType = "CHAR";
	} else if (columnClassType == Types.TIMESTAMP) {
	    sqlType = "DATE";
	} else if (columnClassType == Types.LONGVARCHAR) {
	    sqlType = "LONG"; 
	} else if (columnClassType == Types.LONGVARBINARY) {
	    sqlType = "LONG_RAW"; 
	} else if (columnClassType == Types.VARBINARY) {
	    sqlType = "RAW";
	} else if (columnClassType == Types.CLOB) {
	    sqlType = "CLOB";
	} else if (columnClassType == Types.BLOB) {
	    sqlType = "BLOB";
	} else if (columnClassType == Types.NUMERIC)
	{
	    sqlType = "NUMBER";
	} 
	return sqlType;
    }

    /**
     * Reads the field names, types and sizes from the table settings step, runs a query on the
     * selected table to get its column metadata, and compares them position by position. It stops
     * at the first mismatch, so each call adds at most one problem.
     */
    private void checkAppendedTable(Vector problems1) throws Exception {
		
		FileImportTableSettingsState fita = (FileImportTableSettingsState)getparentWizardState().getStep(StepType.SETTING_STEP_1);
		String[] colnames =	fita.getFieldNames();
		String[] fieldDataTypes = fita.getFieldDataTypes();
		String[] fieldSizes = fita.getFieldSizes();
		
		Statement stmt         = null;
		ResultSet rset         = null;
		Connection connection  = null;
		try{
	    	BrowserUtils.getBundleInstance();
	    	
	    	// Schema and table names are wrapped in double quotes, so they are matched exactly as
	    	// stored, with case kept.
	    	String object             = MessageFormat.format("SELECT * FROM \"{0}\".\"{1}\"",
	                                                         														new String[]{getSelectedSchemaName(),getSelectedTableName()});
	    	connection  = DM4JConnectionManager.getDbConnection();
	    	stmt        = connection.createStatement();
			rset        = stmt.executeQuery(object);
			ResultSetMetaData rsmd = rset.getMetaData();
			int count = rsmd.getColumnCount();
			String colnamesDB[]= new String[count];
			int colcount[] = new int[count];
			for (int i=0; i<count; i++){
				// Database names are wrapped in quotes before the comparison, so the field names
				// from the settings step are compared in that quoted form.
				colnamesDB[i] = "\"" + rsmd.getColumnName(i+1) + "\"";
				colcount[i] = rsmd.getColumnType(i+1);
			}
			// A column count that differs stops the check at once, before any per-column
			// comparison could index past the shorter array.
			if (colnamesDB.length != colnames.length) {
			problems1.add(new StateValidation(FileImportDestinationStateError.FILEIMPORT_INVALID_COLUMN_COUNT)); 
			return;
			}
			for (int i=0; i< count; i++){
			if (!colnames[i].equalsIgnoreCase(colnamesDB[i])){
				
				problems1.add(new StateValidation(FileImportDestinationStateError.FILEIMPORT_INVALID_COLUMN_NAME ,
								  							new String[] {colnames[i] , colnamesDB[i] }));
				return;
			} //// END CHECK COLUMN NAMES
				// Uses non-short-circuit & and |, so every pair is evaluated; a field type matches
				// when its JDBC code agrees, and national types share codes with plain ones, such
				// as NVARCHAR2 with VARCHAR.
				if ((( fieldDataTypes[i].equalsIgnoreCase(fita.VARCHAR2) ) &
					(colcount[i] != Types.VARCHAR)) |
					(( fieldDataTypes[i].equalsIgnoreCase(fita.NVARCHAR2) ) &
					(colcount[i] != Types.VARCHAR)) |
					(( fieldDataTypes[i].equalsIgnoreCase(fita.CHAR) ) &
					(colcount[i] != Types.CHAR)) |
					(( fieldDataTypes[i].equalsIgnoreCase(fita.NCHAR) ) &
					(colcount[i] != Types.CHAR)) |
					(( fieldDataTypes[i].equalsIgnoreCase(fita.DATE) ) &
					(colcount[i] != Types.TIMESTAMP)) |
					(( fieldDataTypes[i].equalsIgnoreCase(fita.LONG) ) &
					(colcount[i] != Types.LONGVARCHAR)) |
					(( fieldDataTypes[i].equalsIgnoreCase(fita.LONG_RAW) ) &
					(colcount[i] != Types.LONGVARBINARY)) |
					(( fieldDataTypes[i].equalsIgnoreCase(fita.RAW) ) &
					(colcount[i] != Types.VARBINARY)) |
					(( fieldDataTypes[i].equalsIgnoreCase(fita.CLOB) ) &
					(colcount[i] != Types.CLOB)) |
					(( fieldDataTypes[i].equalsIgnoreCase(fita.NCLOB) ) &
					(colcount[i] != Types.CLOB)) |
					(( fieldDataTypes[i].equalsIgnoreCase(fita.BLOB) ) &
					(colcount[i] != Types.BLOB)) |
					(( fieldDataTypes[i].equalsIgnoreCase(fita.NUMBER) ) &
					(colcount[i] != Types.NUMERIC)) |
					(( fieldDataTypes[i].equalsIgnoreCase(fita.NUMBER_NO_SIZE) ) &
					(colcount[i] != Types.NUMERIC))) {

					// DATA TYPES NOT MATCHING
 	
					problems1.add(new StateValidation(FileImportDestinationStateError.FILEIMPORT_INVALID_COLUMN_TYPE  ,
							new String[] {colnames[i] , getJavaTypeName(colcount[i]) }));
					return;
					
				}
				
				// SIZE
				if((!fieldSizes[i].equalsIgnoreCase(fita.NO_SIZE))) {
					// A size of "n" checks display size; "p,s" checks precision and scale. For
					// example "10,2" against a column reporting precision 8 adds "PRECISION < or
					// =8". Non-numeric parts make parseInt throw.
					StringTokenizer stok = new StringTokenizer(fieldSizes[i], ",");
					int count_tok = stok.countTokens();
					if (count_tok == 1) {
						int againstSize = Integer.parseInt( (String)stok.nextElement() );
						
						if(rsmd.getColumnDisplaySize(i+1)<  againstSize) {
								problems1.add(new StateValidation(FileImportDestinationStateError.FILEIMPORT_INVALID_COLUMN_SIZE,
									 		new String[] {colnames[i] , "SIZE < or =" + rsmd.getColumnDisplaySize(i+1) }));
								return;
						}
					}
					else if (count_tok == 2) {  // precision and scale
						int againstPre = Integer.parseInt( (String)stok.nextElement() );
						int againstScl = Integer.parseInt( (String)stok.nextElement() );
						// Precision and scale are compared only when the driver reports a positive
						// precision; zero skips both checks.
						if (rsmd.getPrecision(i+1) >0) {
							if(rsmd.getPrecision(i+1)< againstPre) {
									problems1.add(new StateValidation(FileImportDestinationStateError.FILEIMPORT_INVALID_COLUMN_SIZE,
									 			new String[] {colnames[i] , "PRECISION < or =" +  rsmd.getPrecision(i+1) }));
									return;
								}
							if(rsmd.getScale(i+1)< againstScl ) {
									problems1.add(new StateValidation(FileImportDestinationStateError.FILEIMPORT_INVALID_COLUMN_SIZE,
									 			new String[] {colnames[i] ,"SCALE < or =" + rsmd.getScale(i+1) }));
									return;
							}
						}
					}

				}
			}
		}
		catch (Exception ex){
			throw ex;
		}		
		finally
		{
	        // Closes the result set, statement and the connection obtained above, in that order,
	        // even when an exception is rethrown.
	        if (rset != null) rset.close();
	        if (stmt != null) stmt.close();
			if (connection != null) connection.close();
		}
    }         
}
