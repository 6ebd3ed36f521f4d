/*
 * Builds the SQL for the discretize transform wizard. construct() reads the data, name and
 * settings steps and assembles a CREATE VIEW for the transformed data plus a COMMENT ON TABLE.
 * When the original output column map has entries, it also adds a query and a comment for each
 * transformed column. The shown statements and the full list, which may end with a sampled-data
 * view, go into inherited arrays. The view's SELECT text and the numeric columns for preview are
 * kept for later getters, and executeHiddenSQLStatements records bin-boundary tables and output
 * descriptors when launched from the activity guide.
 */
package oracle.dmt.dm4j.wizard.director.transforms;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import oracle.bali.dbUI.db.Column;
import oracle.bali.dbUI.util.jdbc.JDBCDatabase;
import oracle.bali.dbUI.util.jdbc.JDBCSchema;
import oracle.bali.dbUI.util.jdbc.JDBCTable;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.data.ActivityUtils;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.datasources.CategoricDiscretizeDataSource;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.datasources.DiscretizeDataSource;
import oracle.dmt.dm4j.datasources.TXColumn;
import oracle.dmt.dm4j.sql.PLSQLPackage;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.commonsteps.DataState;
import oracle.dmt.dm4j.wizard.state.transforms.TransformWizardState;
import oracle.dmt.dm4j.wizard.state.transformsteps.CategoricalDiscretizationSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.DiscretizationDataUsageState;
import oracle.dmt.dm4j.wizard.state.transformsteps.DiscretizationViewNameState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FinishState;
import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * Discretize transform director implementation.
 */

public class DiscretizeDirector extends TransformsDirector
{
  //output table name.
  public static String OUTPUT_BUILD_TABLE_NAME = "output_build_table_name";
  
  private StringBuffer m_results = new StringBuffer();  
  private StringBuffer m_queryResults = new StringBuffer();
  private TransformPLSQLPackage m_componentResults = null;


  /**
   * Column objects of the selected table for each numeric column chosen in the data-usage step;
   * rebuilt by every construct() call and handed out as-is by getPreviewColumns.
   */
  private ArrayList       m_columns = new ArrayList();
   
  /**
   * Step states cached by construct(); they stay null until it runs.
   */
  DataState                      m_dataState;
  DiscretizationViewNameState    m_nameState;
  CategoricalDiscretizationSettingsState  m_settingsState;
  FinishState                           m_finishState;
  
  public DiscretizeDirector(TransformWizardState wizardState) {
    super(wizardState);
   }
  
  /**
   * Must run before the getters; each call rebuilds m_queryResults, both statement arrays and
   * m_columns, so repeated calls do not accumulate entries.
   */
  public void construct() throws Exception
  {
    m_dataState = (DataState) this.getWizardState().getStep(StepType.DATA_STEP);
    m_nameState = (DiscretizationViewNameState) this.getWizardState().getStep(StepType.NAME_STEP);
    m_settingsState = (CategoricalDiscretizationSettingsState) this.getWizardState().getStep(StepType.SETTING_STEP_2);
    m_finishState = (FinishState) this.getWizardState().getStep(StepType.FINISH_STEP);
    
    Object[] messageArgs;
    StringBuffer viewStatement;
    StringBuffer sampleViewStatement=null;
    //get the view definition according to launch points.
    String viewDefString;
    messageArgs =
      new String[] { DM4JConnectionManager.getUser(),DM4JStringUtils.trimDoubleQuotes(m_nameState.getViewName()) };
    viewStatement = new StringBuffer(MessageFormat.format("CREATE VIEW \"{0}\".\"{1}\" \n", messageArgs));

    BrowserContext context = this.getWizardState().getBrowserContext();
    // From the activity guide the main view is built over the original data definition, while the
    // sampled-data view below uses the settings' plain view definition; other launch points use
    // the plain definition for the main view.
    if(context.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE))
      viewDefString = m_settingsState.getOriginalDataViewDefinition().toString();
    else
      viewDefString = m_settingsState.getViewDefinition().toString();
    viewStatement.append(viewDefString);
    
    if(context.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE))
    {
        //it is possible that the sampled data table has the size of the original 
        //table, so no view for sampled data needs to be genereated.
        String sampledViewName = m_nameState.getSampledViewName();
        // A null or empty sampled view name leaves sampleViewStatement null, so no extra statement
        // is appended later.
        if(sampledViewName != null && 0!= sampledViewName.length())
        {
            
           messageArgs = new String[] { DM4JConnectionManager.getUser(), DM4JStringUtils.trimDoubleQuotes(m_nameState.getSampledViewName()) };
           sampleViewStatement = new StringBuffer(MessageFormat.format("CREATE VIEW \"{0}\".\"{1}\" \n", messageArgs));
           sampleViewStatement.append(m_settingsState.getViewDefinition().toString());
           
        }
    }
    
    // The view text must contain SELECT, since indexOf would return -1 and substring(-1) would
    // throw; cutting here drops the CREATE VIEW prefix.
    int startSelect = viewStatement.toString().indexOf("SELECT");
    
    m_queryResults.setLength(0);
    m_queryResults = new StringBuffer(viewStatement.substring(startSelect));
    
    StringBuffer statement;

    StringBuffer commentStatement = new StringBuffer (100);
    String viewComment = m_nameState.getViewComment();
    // Single quotes are doubled so the comment text can sit inside the quoted SQL literal below,
    // e.g. it's becomes it''s.
    viewComment = getReplacedString(viewComment, "\'", "\'\'");
    commentStatement.append(new StringBuffer().append("COMMENT ON TABLE \"")
                .append(DM4JConnectionManager.getUser()).append("\".\"")
                .append(DM4JStringUtils.trimDoubleQuotes(m_nameState.getViewName())).append("\"")
                .append(" IS '").append(viewComment).append("'").toString());
    m_results.setLength(0);
     
    ArrayList statements = new ArrayList();
    // Counts the view and comment statements plus two per transformed column; with three entries
    // in the output column map it becomes 2 + 2*3 = 8, and anything above 2 enables the loop
    // below.
    int stmtNum=2;

    ComplexDataStructure orgInputCDS = m_settingsState.getOriginalInputCDS();

    ComplexDataStructure orgOutputCDS = m_settingsState.getOriginalOutputCDS();
    TreeMap mp2 =null;
    if(orgInputCDS != null && orgOutputCDS != null)
    {
        orgInputCDS.getColumnMap();
        mp2 = orgOutputCDS.getColumnMap();
        if(mp2 != null)
            stmtNum +=2*mp2.size(); 
    }
    
    statements.add(viewStatement);
    statements.add(commentStatement);
      
    // stmtNum exceeds 2 only when mp2 is non-null and non-empty, which also means both CDS objects
    // were non-null.
    if(stmtNum > 2)
    {
        Collection col = mp2.values();
        Iterator it = col.iterator();
        while(it.hasNext())
        {
            TXColumn mcol = (TXColumn)it.next();
            statement=mcol.getSqlQuery();
            statements.add(statement);
            
            // Each output column's unique name must also exist in the input CDS, because tmpIn is
            // dereferenced without a null check.
            TXColumn tmpIn = orgInputCDS.getTXColumn(mcol.getUniqueName());
            //because this is associcaed with the output CDS, the location fo 
            //table should be set.
            statement = new StringBuffer(new StringBuffer().append("COMMENT ON TABLE ")
                    .append(mcol.getDataLocation()).append(" IS ' Transformation of table ").
                    append(tmpIn.getDataLocation()).append(" associated with the case table ")
                    .append("\"").append(DM4JConnectionManager.getUser()).append("\".").append(m_nameState.getViewName())
                    .append("'").toString());
            statements.add(statement);
            
        }
    }
    
    

    // The visible array is taken before the sampled view is appended, so that statement appears
    // only in m_stmtComponentArray, as its last element.
    m_stmtVisibleComponentArray = (StringBuffer[]) statements.toArray(new StringBuffer[statements.size()]);
    if(sampleViewStatement != null)
        statements.add(sampleViewStatement);
    
    m_stmtComponentArray=  (StringBuffer[]) statements.toArray(new StringBuffer[statements.size()]);
    

    Connection dbConnection = this.getWizardState().getConnection();
    JDBCDatabase database = new JDBCDatabase(dbConnection);
    JDBCSchema dbSchema = new JDBCSchema(dbConnection, database,
                                                         m_dataState.getSelectedSchemaName());
    JDBCTable dbTable = new JDBCTable(dbConnection, dbSchema,
                                                       m_dataState.getSelectedTableName());
    // Cleared first so a second construct() does not duplicate preview columns; names come from
    // the numeric model in its order and are looked up in the table chosen on the data step.
    m_columns.clear();
    DiscretizationDataUsageState dataUsageState = (DiscretizationDataUsageState)this.getWizardState().getStep(StepType.DATA_USAGE_STEP);
    Vector vecCols = dataUsageState.getNumericModel().getColumns();
    int vecSize = vecCols.size();
    for(int i=0;i<vecSize;i++)
    {
        Column col = dbTable.getColumn((String)vecCols.get(i));
       
        m_columns.add(col);
    }

    this.getWizardState().setNewTranformName(DM4JConnectionManager.getUser(),m_nameState.getViewName(),true);
  }

  /**
   * No combined result text is built; only the query text from construct() is kept.
   */
  public String getConstructResults() throws Exception
  {
    return null;
    
  }

  /**
   * Returns the SELECT part of the main view, or an empty string before construct() runs or after
   * clear().
   */
  public String getConstructResultsQueryOnly() throws Exception
  {
    return m_queryResults.toString();
  }

  
  public PLSQLPackage getConstructComponent() throws Exception
  {
    return null;
  }
  

  /**
   * Returns the field itself, not a copy, so changes made by the caller reach the director's list.
   */
  public ArrayList getPreviewColumns() throws Exception
  {
    return m_columns;
  }

  /**
   * Resets only the text buffers and the component reference; m_columns and the statement arrays
   * keep their last contents.
   */
  public void clear() throws Exception
  {
    m_componentResults = null;
    m_queryResults.setLength(0);
    m_results.setLength(0);
  }
  
  
  /**
   * Does nothing unless launched from the activity guide; there it requires the wizard state to be
   * a TransformWizardState for the cast below.
   */
  public void executeHiddenSQLStatements() throws Exception
  {
    WizardState state = this.getWizardState();
    BrowserContext context = state.getBrowserContext();
    if(context.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE))
    {
        //record the numeric and the categoric input/output binnding information.
        //as well as the table names.
        DiscretizationDataUsageState dataUsageState = (DiscretizationDataUsageState)this.getWizardState().getStep(StepType.DATA_USAGE_STEP);
        
        AbstractActivity activity = context.getActivity();
        DiscretizeDataSource discNumDataSource = dataUsageState.getNumericModel();

        // Bin boundaries are populated before the table name is read and stored on the activity's
        // discretization step; the categoric model repeats this without the activity argument.
        discNumDataSource.populateBinBoundaries(activity);
        // save the numeric bin boundary table in the activity's discretization step
        Table exittable = new Table(discNumDataSource.getUserSchemaName(),discNumDataSource.getNumericBinBoundatyTableName());
        activity.findDiscretizationStep().setDiscretizationNumTable(exittable);
        
        CategoricDiscretizeDataSource discCatDataSource = dataUsageState.getCategoricModel(); 
        discCatDataSource.populateBinBoundaries();
        exittable = new Table(discCatDataSource.getUserSchemaName(),discCatDataSource.getCategoricBinBoundatyTableName());
        activity.findDiscretizationStep().setDiscretizationCatTable(exittable);
      
        
        TransformWizardState twState = (TransformWizardState)state;
        // Both the sampled and the original output descriptors come from the numeric model.
        twState.setOutputSampledDataDescriptor(discNumDataSource.getSampledOutputCDS());
        twState.setOutputDataDescriptor(discNumDataSource.getOriginalOutputCDS());
        
        if(DiscretizeDataSource.isDebug())
          ActivityUtils.printOutoutLineage(discNumDataSource.getSampledOutputCDS(), discNumDataSource.getOriginalOutputCDS());
    }
  }
}
