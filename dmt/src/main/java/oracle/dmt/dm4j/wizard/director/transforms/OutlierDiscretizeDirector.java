package oracle.dmt.dm4j.wizard.director.transforms;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import oracle.bali.dbUI.db.Column;
import oracle.bali.dbUI.util.jdbc.JDBCDatabase;
import oracle.bali.dbUI.util.jdbc.JDBCSchema;
import oracle.bali.dbUI.util.jdbc.JDBCTable;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.activity.data.ActivityUtils;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.datasources.DiscretizeDataSource;
import oracle.dmt.dm4j.datasources.TXColumn;
import oracle.dmt.dm4j.sql.PLSQLPackage;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.transforms.TransformWizardState;
import oracle.dmt.dm4j.wizard.state.transformsteps.DiscretizationViewNameState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FinishState;
import oracle.dmt.dm4j.wizard.state.transformsteps.OutlierDataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.OutlierDataUsageState;
import oracle.dmt.dm4j.wizard.state.transformsteps.OutlierSettingsState;
import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * OutlierDiscretizeDirector is the director class for the Outlier Data Transformation, which
 * transforms numeric columns with odd distributions of data into a bucketized form.
 * OutlierDiscretizeDirector interacts with Oracle Data Mining classes to create that SQL
 * code in an appropriate order to generate the transformation of columns in a
 * table.
 *
 * @see         TransformWizardState
 * @see         TransformsDirector
 *
 */           
public class OutlierDiscretizeDirector extends TransformsDirector {
    
    ////////////////////////////////////////////////////////
    //                   PROPERTIES                       //
    ////////////////////////////////////////////////////////
    
    public static String OUTPUT_BUILD_TABLE_NAME                    = "output_build_table_name";
   
    private ArrayList m_columns = new ArrayList();
    OutlierDataState m_dataState;
    DiscretizationViewNameState m_nameState;
    FinishState m_finishState;
    OutlierSettingsState m_settingsState;    
    
    private StringBuffer           m_results           = new StringBuffer ();
    private StringBuffer           m_queryResults    = new StringBuffer ();
    private TransformPLSQLPackage  m_componentResults  = null;    
    
    ////////////////////////////////////////////////////////
    //                  INITIALIZATION                    //
    ////////////////////////////////////////////////////////
    
    /**
     * Creates a OutlierDiscretizeDirector role.
     */ 
    public OutlierDiscretizeDirector ( TransformWizardState state ) {
        super ( state );
    }
    
    ////////////////////////////////////////////////////////
    //                    OPERATIONS                      //
    ////////////////////////////////////////////////////////
    
    /**
     * Builds the SQL statements for the transform view and its comments.
     */    
    public void construct () throws Exception {
        // This DROP VIEW template is built but never added to the statement list.
        StringBuffer outlierSQLScript = new StringBuffer("DROP VIEW {2}.{3}\n " );

        // get io steps for building the SQL
        m_dataState = (OutlierDataState) getWizardState ().getStep(StepType.DATA_STEP);
        m_nameState = (DiscretizationViewNameState) getWizardState ().getStep(StepType.NAME_STEP);
        m_settingsState = (OutlierSettingsState) getWizardState ().getStep(StepType.SETTING_STEP_1);
        m_finishState = (FinishState) getWizardState ().getStep(StepType.FINISH_STEP);
             
        // CREATE VIEW statement
        Object args[] = 
          { 
              DM4JConnectionManager.getUser(),
              DM4JStringUtils.trimDoubleQuotes(m_nameState.getViewName())
          };                
        
        
        // The user and view name are quoted for SQL. Any surrounding double quotes on the name are
        // trimmed first so they are not doubled.
        StringBuffer createViewSQLStmt = new StringBuffer(MessageFormat.format("CREATE VIEW \"{0}\".\"{1}\" \n", args));               

        BrowserContext context = getWizardState().getBrowserContext();        
        
        String outputDataDefinition = null;
        // From the activity guide the main view is built on the original data definition and the
        // settings view definition goes to the sampled view. From any other launch point the main
        // view uses the settings view definition.
        if ( context.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE) ) {            
                     
            outputDataDefinition = m_settingsState.getOriginalDataViewDefinition().toString();
        } else {               
            outputDataDefinition = m_settingsState.getViewDefinition().toString();
        }
        
        createViewSQLStmt.append ( outputDataDefinition );
        
        StringBuffer createSampledViewSQLStmt = null;
        if ( context.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE) ) {
            String viewName = m_nameState.getSampledViewName ();
            // A null or empty sampled view name leaves createSampledViewSQLStmt null, so no
            // sampled view statement is added later.
            if ( viewName == null || 0 == viewName.length() ) {
                // do not create any sql statement for hidden view statement
            } else {
                Object defArgs[] = 
                    { 
                        DM4JConnectionManager.getUser(),
                        DM4JStringUtils.trimDoubleQuotes(m_nameState.getSampledViewName())
                    };

          String viewDefinition = m_settingsState.getViewDefinition().toString();
                            
          createSampledViewSQLStmt = new StringBuffer(MessageFormat.format("CREATE VIEW \"{0}\".\"{1}\" \n", defArgs));          
                    
          createSampledViewSQLStmt.append(viewDefinition);
         }
        }
                   
        
        
        int vIndex = createViewSQLStmt.toString().indexOf("SELECT");
        // The old buffer is cleared before being replaced, so any earlier holder of that buffer
        // sees it empty.
        m_queryResults.setLength(0);
        // The preview query is everything from the first "SELECT" onward, so the CREATE VIEW
        // header is dropped. If the view definition held no "SELECT", indexOf returns -1 and
        // substring throws.
        m_queryResults = new StringBuffer ( createViewSQLStmt.substring(vIndex) );
        
                      
        // COMMENT ON VIEW statement
        StringBuffer commentSQLStatement = new StringBuffer(100);
                
        String viewComment = m_nameState.getViewComment();
        // Single quotes in the user comment are doubled so the text stays inside the quoted SQL
        // literal.
        String replacement = TransformsDirector.getReplacedString(viewComment, "'" , "''");            
            
        commentSQLStatement.append( new StringBuffer(
                "COMMENT ON TABLE \"").append( DM4JConnectionManager.getUser() ).append(
                "\".\"").append( DM4JStringUtils.trimDoubleQuotes(m_nameState.getViewName()) ).append(
                "\" IS ").append("'").append(replacement).append("'")
                .toString() );
            

                
        //////////////////////////////////////////////////////////////////////////////
        //                   PART TWO - BUILD ARRAY OF SQL COMPONENTS               //
        //////////////////////////////////////////////////////////////////////////////
        
        ArrayList stmtVec = new ArrayList();

        // Statement count: the CREATE VIEW and the COMMENT ON always come first, then two per
        // transformed output column. With three output columns the count is 2 + 2*3 = 8.
        int length = 2;
        // inputCDS of the second step in the wizard states
        ComplexDataStructure inputCDS = m_settingsState.getInputCDS();
        
        // output cds in the second setp settings
        ComplexDataStructure outputCDS = m_settingsState.getOutputCDS();
        
        // the treemap containing the columns usage: ignore
        TreeMap columnUMap = null;
        
        TreeMap outputCDSMap = null;
        // Both structures must be present. If either is null the count stays 2 and only the view
        // and its comment are produced.
        if ( null != inputCDS && null != outputCDS) {
            columnUMap = inputCDS.getColumnMap();     
            outputCDSMap = outputCDS.getColumnMap();
            if ( outputCDSMap != null ) {
                // inorder to create the comment string as shown in the SQL statement
                length += (2 * outputCDSMap.size());
            }
        } 
       
        
        ////////////////////////////////////////////////////////////
        //                ADD STATEMENTS                          //
        ////////////////////////////////////////////////////////////
        
        // CREATE
        stmtVec.add(createViewSQLStmt);
        
        // COMMENT ON
        stmtVec.add(commentSQLStatement);
        
        // one query and one comment per transformed column
        if ( length > 2 ) {
            Iterator m_outputCDSItr = outputCDSMap.values().iterator();
            ComplexDataStructure m_inputCDS = inputCDS;                
            
            while ( m_outputCDSItr.hasNext() ) {
                
                TXColumn m_txcol = (TXColumn) m_outputCDSItr.next();
                
                // Add the select statement for the column
                stmtVec.add(m_txcol.getSqlQuery());
                
                // ADD THE STATEMENT -> COMMENT ON TABLE
                TXColumn m_inTxcol = m_inputCDS.getTXColumn ( m_txcol.getUniqueName() );
                StringBuffer str = new StringBuffer (
                    new StringBuffer().append("COMMENT ON TABLE ")
                    .append(m_txcol.getDataLocation())
                    .append(" IS ' Transformation of table ")
                    .append(m_inTxcol.getDataLocation())
                    .append(" associated with the case table ")
                    .append("\"").append( DM4JConnectionManager.getUser() )
                    .append("\".")
                    .append(m_nameState.getViewName()).append("'")
                    .toString() );                    
                
                stmtVec.add( new StringBuffer(str) );              
            }
        }        
        

        // The visible array is taken before the sampled-view statement is added, so that statement
        // runs with the others but never appears in the visible list.
        m_stmtVisibleComponentArray = (StringBuffer[]) stmtVec.toArray(new StringBuffer[stmtVec.size()]);  
        
        // add one more for the sampled view creation stmt
        if ( createSampledViewSQLStmt != null ) {
            stmtVec.add(createSampledViewSQLStmt);
        }
        
        // create a clone of the normal stmt array
        m_stmtComponentArray = (StringBuffer[]) stmtVec.toArray(new StringBuffer[stmtVec.size()]);

        //////////////////////////////////////////////////////////////////////////////
        //                    PART THREE - TYPE FOR THE PREVIEW                       //
        //////////////////////////////////////////////////////////////////////////////
       
        // JDBC metadata for the selected case table
        Connection conn        = getWizardState().getConnection();    
        JDBCDatabase db        = new JDBCDatabase ( conn );
        JDBCSchema   schema    = new JDBCSchema ( conn, db, m_dataState.getSelectedSchemaName() );
        JDBCTable    caseTable = new JDBCTable ( conn, schema, m_dataState.getSelectedTableName() );
      
        // Preview columns are rebuilt on each construct so repeated runs do not pile up columns.
        m_columns.clear();
        Vector SelectedColumns = null;                 
        OutlierDataUsageState dataUsageState = (OutlierDataUsageState) (
            getWizardState().getStep(StepType.DATA_USAGE_STEP) );    
                
        DiscretizeDataSource m_numericModel2 = dataUsageState.getNumericModel();

        SelectedColumns = m_numericModel2.getColumns();                                   

        Column col;   
        int vecSize = SelectedColumns.size();    
        for ( int counter = 0; counter < vecSize; counter++ ) {
            // Columns are taken in the order of the numeric model's selection and looked up by
            // name in the selected case table.
            col = caseTable.getColumn( (String) SelectedColumns.get(counter) );
            m_columns.add ( col );
        }
           
        
        //    NAME
 
        getWizardState().setNewTranformName( DM4JConnectionManager.getUser(),
                m_nameState.getViewName(), true );
              
    }
        
    /**
     * Returns no result string for this transformation.
     */  
    public String getConstructResults () throws Exception {       

        // This transform produces no result text. Callers use the query and statement arrays
        // instead.
        return null;
    }
    
    /**
     * Returns the select SQL query for the preview portion of the wizard.
     */
    public String getConstructResultsQueryOnly () throws Exception {
        
        // Holds the SELECT part of the last construct, or is empty after clear().
        return m_queryResults.toString();
    }
    
    public PLSQLPackage getConstructComponent () throws Exception {
        
        // This transform has no PL/SQL package component.
        return null;
    }

    /** 
     * Returns a list of columns that should be selected in this query.
     */
     public ArrayList getPreviewColumns() throws Exception {
                
        return m_columns;
    }

    /**
     * Clear out update messages.
     */
    public void clear() throws Exception {
        // Resets results so the next construct starts clean. The statement arrays are left as they
        // are.
        m_componentResults  = null;
        m_queryResults.setLength(0);
        m_results.setLength(0);        
    }

  /**
   * Executes the hidden SQL statements needed for this transformation
   */
  public void executeHiddenSQLStatements()
    throws Exception
  {
    WizardState wizard = getWizardState();
    BrowserContext context = wizard.getBrowserContext();

    // Output descriptors are set only for the activity guide: the sampled one for the sampled view
    // and the original one for the main view.
    if ( context.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE) ) {
        // get the datasource          
        DiscretizeDataSource dataSource = ((OutlierDataUsageState) getWizardState().getStep( 
            StepType.DATA_USAGE_STEP)).getNumericModel();     

        // set the outlier datasource here
        ((TransformWizardState) wizard).setOutputSampledDataDescriptor ( dataSource.getSampledOutputCDS() );
        ((TransformWizardState) wizard).setOutputDataDescriptor( dataSource.getOriginalOutputCDS() );

        // DEBUG
        if ( DiscretizeDataSource.isDebug() ) {
            ActivityUtils.printOutoutLineage( dataSource.getSampledOutputCDS(), 
                    dataSource.getOriginalOutputCDS() );              
        } // if debug
    }
   }
}
