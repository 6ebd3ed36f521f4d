package oracle.dmt.dm4j.wizard.state.commonsteps;

import java.sql.Connection;
import java.util.Iterator;
import java.util.Vector;

import oracle.bali.ewt.wizard.BaseWizard;
import oracle.bali.ewt.wizard.WizardPage;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.datasources.TableColumnsModel;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.DM4JPage;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.commonsteps.DataStateError;

/**
 * DataState
 * This the wizard state class used by all wizards that rely on specifying a
 * table or view to mine / build the model in the database.
 */
public class DataState extends WizardStepState
{
  public boolean isLoaded()
  {
      return m_bloaded;
  }

  private StringBuffer m_schemaName = new StringBuffer(0);
  private StringBuffer m_tableName = new StringBuffer(0);
  private StringBuffer m_tableComment = new StringBuffer(0);
  private Vector m_schemaNames = new Vector();	// names of all accessible schemas
  private Vector m_tableNames = new Vector();  // names of all accessible tables and views

  private Vector m_columnNames = new Vector();
  private TableColumnsModel m_columnModel;
  private boolean m_bloaded;
  private boolean m_hidePage = true;

  // cached DM4JPage class, resolved lazily by enablePage
  static Class s_dm4jPageClass;


  /**
   * Constructor
   */
  public DataState(WizardState wState, String stepDisplayName, StepType stepType)
  {
      super(wState, stepDisplayName, stepType);
  }
  
  public DataState(WizardState wState, String stepDisplayName, StepType stepType, boolean hidePage)
  {
     super(wState, stepDisplayName, stepType);
     this.m_hidePage = hidePage;
  }

  /**
   * This method validate the data state
   */
  public void validate(Vector validations) throws Exception
  {
    setState(StepStateType.VALIDATED);
  }

  /**
   * This method reload the defaults
   */
  public void refresh() throws Exception
  {
    loadSchemaNames();     
    loadDefaultSelectedSchemaName();
    loadDefaultSelectedTableName();
  }

  /**
   * This method load defaults
   */
  public void load() throws Exception
  {
    loadSchemaNames();
    loadDefaults();
  }
  
  private void loadDefaults() throws Exception
  {
  	// Activity guide launches take schema and table from the workflow input descriptor; every
  	// other launch point goes through the context menu defaults.
  	BrowserContext bc = getparentWizardState().getBrowserContext();
  	// if workflow launch point, then use workflow item settings
	if(bc.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE))
	{
	    bc.getActivity();
	    ComplexDataStructure inputData = bc.getInputDataDescriptor();		    
	    // Setting the schema first reloads tables and picks a default table, which the next line
	    // then overrides with the case table.
	    setSelectedSchemaName(inputData.getCaseSchema());
	    setSelectedTableName(inputData.getCaseTable());
	}
	else
	{
	 //when launched from the context menu use context menu settings
	   loadDefaultSelectedSchemaName();
	   loadDefaultSelectedTableName();
	}

  }
  

  /**
   * This load all the schemas and populate them in the vector
   * @exception java.lang.Exception
   */
  protected void loadSchemaNames() throws Exception
  {
    // Replaces the list with a fresh one from the wizard's connection; callers holding an earlier
    // copy from getSchemaNames keep the old contents.
    m_schemaNames = DatabaseMetadata.getAccessibleSchemas(getparentWizardState().getConnection());
  }
  
  /**
   * This loads the default selected schema name
   * @exception java.lang.Exception
   */
  protected void loadDefaultSelectedSchemaName() throws Exception
  {
    // With no accessible schemas the selection is left as it was, so the table list and table name
    // are not reloaded either.
    if (m_schemaNames.isEmpty())
    {
      return;
    }
    BrowserContext bc =  getparentWizardState().getBrowserContext();
    // A schema given by the browser context wins over the connected user; either value passes
    // through setSelectedSchemaName, which does nothing if it equals the current selection.
    if(getparentWizardState().getBrowserContext().getSchemaName() != null)
    {
      setSelectedSchemaName(getparentWizardState().getBrowserContext().getSchemaName());
    }
    else
    {
      setSelectedSchemaName(DM4JConnectionManager.getUser());   
    }
  }
  

  /**
   * This load all tables corresponding to the selected schema and populate them
   * in the table vector
   * @exception java.lang.Exception
   */
  protected void loadTableNames() throws Exception
  {
    m_tableNames = DatabaseMetadata.getAccessableTablesAndViews(getparentWizardState().getConnection(), m_schemaName.toString());
  }

  /**
   * This loads the column model of the selected table; m_bloaded tells
   * whether it succeeded
   */
  protected void loadColumnNames() 
  {
    try{
	String tablename = m_tableName.toString();
	String schemaname = m_schemaName.toString();
	// Builds a new column model from the current schema and table on every call; on failure
	// m_bloaded is false and the old model is kept but not used.
	m_columnModel = new TableColumnsModel(getparentWizardState().getConnection(), schemaname, tablename); 
	m_bloaded = true;
    }catch(Exception e){
	e.printStackTrace();
	m_bloaded = false;
    }
  } 
  
  
  /**
   * This loads the default table name
   * @exception java.lang.Exception
   */
  protected void loadDefaultSelectedTableName() throws Exception
  {
    // An empty table list clears the selection to "", which also marks a validated step as dirty
    // if a table was selected before.
    if (m_tableNames.isEmpty())
    {
      setSelectedTableName("");
      return;
    }
    // When data step is launched from context menu, use that selection
    // otherwise use the first item in list 
    if(getparentWizardState().getBrowserContext().getDataSourceName() != null)
    {
      setSelectedTableName(getparentWizardState().getBrowserContext().getDataSourceName());
      // If the default launch point from custom context menu is selected
      // get rid of the data step.
      if(m_hidePage && getparentWizardState().getBrowserContext().getLaunchPoint().equals(LaunchPoint.CONTEXT_MENU))
      	enablePage(false);
    }
    else
    {
      // The first listed table is taken when the context names none; the list is non-empty here
      // because of the check above.
      setSelectedTableName((String)m_tableNames.firstElement());
    }
    
  }  
  


  /**
   * This returns the vector containing all the schema names
   */
  public Vector getSchemaNames()
  {
    // A clone is returned so callers cannot change the stored list; the element strings themselves
    // are shared.
    return (Vector)m_schemaNames.clone();
  }


  /**
   * This returns the vector containing all the table names
   */
  public Vector getTableNames()
  {
    return (Vector)m_tableNames.clone();
  }



  /**
   * This returns the names of all the columns as a vector
   */
  public Vector getColumnNames()
  {
    // Each column getter reloads the model from the database, so results always follow the current
    // table selection but cost a query per call.
    loadColumnNames();
    Vector columns =  new Vector();
    if(m_bloaded)
		columns = m_columnModel.getColumnsByDataType(TableColumnsModel.ALL_COLUMNS, true);
    return columns;
  }
  
  
  

  /**
   * This returns the names of all the columns that are strings, as a vector
   */
  public Vector getColumnNamesContainingStrings()
  {
     loadColumnNames();
     Vector strings = new Vector();
     if(m_bloaded)
		strings = m_columnModel.getColumnsByDataType(TableColumnsModel.STRING_COLUMNS, false);
    return strings;
  }
  
  

  /**
   * This returns the names of all the columns that are strings or numbers, as a vector
   */
  public Vector getColumnNamesContainingStringsAndNumbers()
  {
	loadColumnNames();
	Vector stringsAndNumbers = new Vector();
	if (m_bloaded) 
	    stringsAndNumbers = m_columnModel.getColumnsByDataType(TableColumnsModel.STRING_AND_NUMBER_COLUMNS, false);
	return stringsAndNumbers;
  }

  
  
  
  /**
   * This returns the names of all the columns that are of numeric type, as a vector
   */
  public Vector getColumnNamesContainingNumbers()
  {
        loadColumnNames();
        Vector numbers = new Vector();
        if(m_bloaded)
		numbers = m_columnModel.getColumnsByDataType(TableColumnsModel.NUMBER_COLUMNS, false);
	return numbers;
  }
  
 
  
  /**
   * This returns the names of selected schema
   */
  public String getSelectedSchemaName()
  {
    return m_schemaName.toString();
  }


  /**
   * This sets the selected schema
   * @exception java.lang.Exception
   */
  public void setSelectedSchemaName(String schemaName) throws Exception
  {
    // A null or unchanged name is ignored, so repeating the current value neither dirties the step
    // nor reloads tables.
    if ( schemaName != null && !schemaName.equals(m_schemaName.toString()) )
    {
      // Only a validated step drops back to dirty; any other state is left alone.
      if (getState() == StepStateType.VALIDATED)
      {
        setState(StepStateType.DIRTY);
      }

      // The schema is stored before the table list is reloaded because loadTableNames reads
      // m_schemaName; the table default must follow the list it picks from.
      m_schemaName = new StringBuffer(schemaName);
      loadTableNames();
      // Changing the schema always resets the table choice, so an earlier table from another
      // schema never survives a schema switch.
      loadDefaultSelectedTableName();
    }

  }


  /**
   * This returns the name of the selected table
   */
  public String getSelectedTableName()
  {
    return m_tableName.toString();
  }
  
  
  
  public String getSelectedTableComment()
  {
    return  m_tableComment.toString();
  }
  
  
  
  /**
   * This sets the selected table in the model
   * @exception java.lang.Exception
   */
  public void setSelectedTableName(String tableName) throws Exception
  {
    // Same rule as for the schema: null or unchanged names are ignored, and only a real change
    // reloads the comment.
    if ( tableName != null && !tableName.equals(m_tableName.toString()) )
    {
      if (getState() == StepStateType.VALIDATED)
      {
        setState(StepStateType.DIRTY);
      }
      m_tableName = new StringBuffer(tableName);
      loadTableComment();
    }
  }
  
  private void loadTableComment() throws Exception
  {
    // The comment is read for the schema currently held, so the schema must be set before the
    // table.
    m_tableComment =  new StringBuffer(DatabaseMetadata.getTableComment(getparentWizardState().getConnection(), m_schemaName.toString(), m_tableName.toString()));
  }


  private void validateSchemaName(Vector validations) throws Exception
  {
    String schemaName = m_schemaName.toString();
    if (! isSchemaNameValid(schemaName) )
    {
      String[] values = { schemaName };
      validations.add(new StateValidation(DataStateError.SCHEMA_NOT_IN_DB, values));
    }
  }


  private void validateTableName(Vector validations) throws Exception
  {
    Connection con = null;
    try
    {
      String tableName = m_tableName.toString();
      String schemaName = m_schemaName.toString();
      // Uses its own connection from the manager rather than the wizard's, and closes it in the
      // finally block below.
      con = DM4JConnectionManager.getDbConnection();
      if ( !DatabaseMetadata.datasourceExists(con, schemaName, tableName))
      {
        String[] values = { tableName };
        validations.add(new StateValidation(DataStateError.TABLE_NOT_IN_DB, values));
      }
    }
    catch(Exception e)
    {
      throw e;
    }
    finally
    {
      try
      {
        if (con!=null)
        {
          con.close();
        }
      }
      catch(Exception e)
      {
        // A failure to close is only printed so that it cannot hide the result or an exception
        // from the check.
        e.printStackTrace();
      }
    }
  }


  public boolean postValidate( Vector validations ) throws Exception
  {
    return true;
  }

  // Accessors
  //===========

  /**
   * @return whether schemaName is a valid schema name
   */
  public boolean isSchemaNameValid(String schemaName)
  {
    boolean bSchemaFound = false;
    Iterator itr = m_schemaNames.iterator();
    // Comparison is exact and case sensitive; a null argument throws NullPointerException when the
    // list is non-empty.
    while ( itr.hasNext() && !bSchemaFound )
    {
      if (schemaName.equals((String)itr.next()))
      {
        bSchemaFound = true;
      }
    }
    return bSchemaFound;
  }


  /**
   * This is used to indicate whether columnName is the name of
   * one of the model's columns that holds String values.
   */
  public boolean isColumnAString(String columnName)
  {
    boolean bStringFound = false;
    // Each call reloads the column model, so checking many columns in a loop repeats the database
    // query each time.
    Iterator itr = getColumnNamesContainingStrings().iterator();
    while ( itr.hasNext() && !bStringFound )
    {
      if (columnName.equals(((String)itr.next())))
      {
        bStringFound = true;
      }
    }
    return bStringFound;
  }


  /**
   * This is used to indicate whether columnName is the name of
   * one of the model's columns that holds numeric values
   */
  public boolean isColumnANumber(String columnName)
  {
    boolean bNumberFound = false;
    Iterator itr = getColumnNamesContainingNumbers().iterator();
    while ( itr.hasNext() && !bNumberFound )
    {
      if (columnName.equals(((String)itr.next())))
      {
        bNumberFound = true;
      }
    }
    return bNumberFound;
  }
  
  
  protected void enablePage(boolean enable){
  	 BaseWizard wizard  = getparentWizardState().getWizard();  	 
	 int pages = wizard.getPageCount();	 
	 // The class object is looked up once by name and cached in a static field; a missing class
	 // surfaces as NoClassDefFoundError.
	 Class dm4jPageClass = s_dm4jPageClass==null ? (s_dm4jPageClass = classForName("oracle.dmt.dm4j.wizard.steps.DM4JPage")) : s_dm4jPageClass;
	 DM4JPage page = null;
	 DataState data = null;
	 
	// Every data step page in the wizard is enabled or disabled together, not just the one
	// belonging to this state.
	for(int i =0; i < pages; i++){
	 	WizardPage pg = wizard.getPageAt(i);				 
		if(dm4jPageClass.isInstance(pg)){
			page = (DM4JPage)pg;
			if(page.getStepType().equals(StepType.DATA_STEP))
			{
			   page.setEnabled(enable);
			   page.setVisible(enable);
			}
		}		
	}// end for	
	
  }//end enablePage
  
  public boolean allowDataSelection()
  {
  	BrowserContext bc =  getparentWizardState().getBrowserContext();
  	//launched from Context Menu and table name is not null
  	if (  (bc.getLaunchPoint().equals(LaunchPoint.CONTEXT_MENU) && bc.getDataSourceName()!=null) 
  	  || (bc.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE)))
  	{
  		return false;
  	}
  	else
  	{
  		return true;
  	}
  }

   static Class classForName( String className )
    {
      try
      {
        return Class.forName( className );
      }
      catch ( ClassNotFoundException e )
      {
        // Rethrown as an Error so callers need not declare a checked exception.
        throw new NoClassDefFoundError( e.getMessage() );
      }
    }
  
} // end class
