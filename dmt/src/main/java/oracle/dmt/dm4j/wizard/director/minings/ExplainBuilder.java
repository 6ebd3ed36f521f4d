package oracle.dmt.dm4j.wizard.director.minings;

import javax.datamining.NamedObject;

import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.AppliedOutputTableState;
import oracle.dmt.dm4j.wizard.state.miningsteps.DataState;
import oracle.dmt.dm4j.wizard.state.miningsteps.TargetState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.jdm.task.OraExplainTask;
import oracle.dmt.jdm.task.OraExplainTaskFactory;

/**
 * Construct a controller to create a explain mining task
 */
public class ExplainBuilder extends MiningBuilder
{

  private OraExplainTaskFactory m_explainFactory = null;
  /**
   * Set in getMiningTask; stays null until then, which cleanUp uses to skip removing the task.
   */
  private String m_uniqueTaskName = null;     // Actual name of the JDM explain mining task
  /**
   * Holds the unquoted output table name so cleanUp can delete the matching explain record.
   */
  private String m_result = null;
  
  /**
   * Constructor of ExplainBuilder
   * @param state Global state of the wizard
   */
  public ExplainBuilder( WizardState state)
  {
    super( state);
  }
  
  /**
   * Reference to super class
   * @throws Exception
   */
  public void construct()
  throws Exception
  {        
    // Must run before getMiningTask, which dereferences this factory.
    m_explainFactory = (OraExplainTaskFactory)m_state.getJDMConnection().getFactory( 
                                                 "oracle.dmt.jdm.task.OraExplainTask");
  }

  /**
   * Reference to super class
   * @return Task name
   * @throws Exception
   */
  protected String getMiningTask()
  throws Exception
  {  
    String sourceSchemaName            = null;
    String sourceTableName             = null;
    String targetColName               = null;
    String outputTableName             = null;
   
    DataState dataState = (DataState)m_state.getStep( StepType.DATA_STEP);
    sourceSchemaName    = DM4JStringUtils.trimDoubleQuotes( dataState.getSelectedSchemaName());
    sourceTableName     = DM4JStringUtils.trimDoubleQuotes( dataState.getSelectedTableName());  
    
    TargetState targetState = (TargetState)m_state.getStep( StepType.TARGET_STEP);
    targetColName = targetState.getTargetAttribute();
    
    AppliedOutputTableState outTableState = (AppliedOutputTableState)m_state.getStep( StepType.NAME_STEP);
    outputTableName = DM4JStringUtils.trimDoubleQuotes( outTableState.getOutputTableName());  
    m_result = outputTableName;
    // The "DM4J$" prefix and "_J" suffix feed the unique-name helper, so repeated runs on the same
    // output table get distinct task names.
    m_uniqueTaskName = ValidationUtil.createUniqueJDMObjectName( "DM4J$" + outputTableName, m_state.getConnection(), "_J"); 
    
    // Each identifier is trimmed and then wrapped in double quotes so the database keeps its exact
    // case; the source becomes "SCHEMA"."TABLE".
    OraExplainTask explainTask = m_explainFactory.create( "\""+sourceSchemaName+"\""+"."+"\""+sourceTableName+"\"", 
    		                                                  "\""+targetColName+"\"", 
    		                                                  "\""+outputTableName+"\"");

    // The task is saved before the metadata record is inserted, so a failed save leaves no explain
    // record behind.
    m_state.getJDMConnection().saveObject( "\""+m_uniqueTaskName+"\"", explainTask, true);

    
    DMEMetadata dmeMetaData = DMEMetadata.getInstance();
    dmeMetaData.insertExplainRec( m_state.getConnection(), 
    		                                "\""+ outputTableName + "\"", 
    		                                "\""+ m_uniqueTaskName + "\"", 
    		                                "\""+ sourceTableName+ "\"");             
    // The returned name is quoted, while getTaskName returns the same name unquoted.
    return "\""+m_uniqueTaskName+"\"";
  }
  
  /**
   * Reference to super class 
   * @return Task name
   */
  public String getTaskName()
  {
    return m_uniqueTaskName;  
  }  
  
  /**
   * CLean up the persis tent objects in metadata when a controller is canceled in the fly 
   */ 
  public void cleanUp()
  {
    // Only a cancelable controller removes what it created; otherwise the saved task and record
    // are kept.
    if ( !m_isCancelable)
    {
      return;
    }
    try
    {
      if ( m_uniqueTaskName != null) 
      {
        m_state.getJDMConnection().removeObject("\""+m_uniqueTaskName+"\"", NamedObject.task);
      }
    }
    catch( Exception e)
    {
      // If exception is thrown, it means that mining task is not created yet.
    }  
    try
    {
      // Runs even if the task removal failed, since the metadata record is inserted separately
      // from the task.
      DMEMetadata.getInstance().deleteExplainRec( m_state.getConnection(), "\""+m_uniqueTaskName+"\"", m_result);
    }
    catch( Exception e)
    {
      // If exception is thrown, it means that mining task is not created yet.
    }   
  } 
}
