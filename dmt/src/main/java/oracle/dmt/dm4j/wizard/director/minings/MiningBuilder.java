package oracle.dmt.dm4j.wizard.director.minings;

import javax.datamining.NamedObject;
import javax.datamining.base.Task;
import javax.datamining.data.AttributeDataType;
import javax.datamining.data.PhysicalAttribute;
import javax.datamining.data.PhysicalAttributeFactory;
import javax.datamining.data.PhysicalAttributeRole;
import javax.datamining.data.PhysicalDataSet;
import javax.datamining.data.PhysicalDataSetFactory;

import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.browser.LongRunningProcess;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.DataState;
import oracle.dmt.dm4j.wizard.state.miningsteps.FinishState;
import oracle.dmt.dm4j.wizard.state.miningsteps.SequenceAttributeState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/**
 * This class is the base class for the builder classes.  It provides the
 * services that are common for all builders such as creating the physical
 * data specification and the physical attributes.
 * 
 * Subclasses are responsible for creating the specific tasks and saving them
 * in the repository.
 * 
 * @see ModelApplyBuilder
 */
public abstract class MiningBuilder extends LongRunningProcess implements MiningBuilderInterface {
  
  /**
   * Shared wizard state, read for the step states and both the JDBC and JDM connections.
   */
  protected WizardState m_state = null;
  
  protected Task m_task = null;
  
  // flag to control the cleanup in case the user cancels the wizard while the build operation is running.
  protected boolean m_isCancelable = true;
  
  /**
   * Both factories stay null until construct() runs, so createPhysicalDataSpecification must not
   * be called before it.
   */
  protected PhysicalDataSetFactory m_pdsFactory = null;
  protected PhysicalAttributeFactory m_paFactory = null;
  
  // name of the PDS created
  protected String m_pds = null;
  
  // name of view created to support aggregation
  protected String m_dataUsageView = null;
  
  protected MiningBuilder(WizardState state) {
    m_state = state;
  }
  
  /* (non-Javadoc)
   * @see oracle.dmt.dm4j.wizard.director.minings.MiningBuilderInterface#construct()
   */
  public void construct() throws Exception {
    try {
      // Factories are looked up by the JDM interface name as a string, so a wrong name fails only
      // here at run time.
      m_pdsFactory = (PhysicalDataSetFactory) m_state.getJDMConnection().getFactory("javax.datamining.data.PhysicalDataSet");
      m_paFactory = (PhysicalAttributeFactory) m_state.getJDMConnection().getFactory("javax.datamining.data.PhysicalAttribute");
      
    } catch (Exception e) {
      throw e;
    }
  }
  
  /**
   * Creates and saves the task to be executed.
   * 
   * @return quoted name of the saved task
   * @throws Exception
   */
  protected abstract String getMiningTask() throws Exception;
  
  /**
   * The build of the task is an asynchronous operation by virtue of the inheritance from LongRunningProcess.
   * 
   * @see java.lang.Runnable#run()
   */
  public void run() {
    try {
      // Runs on the background thread, so progress is reported before the slow create and save
      // steps.
      getProgressBar().updateProgress(ResourceUtilities.getUILabel("MODEL_BUILD_UPPER_STEP_1"), null);

      // create and save the task
      String taskName = getMiningTask();
      
      // final cleanup not supported past this point
      m_isCancelable = false;
      
      // execute the task
      m_state.getJDMConnection().execute(taskName);

      // the task was successfully created and started, 
      // use it as the default value for loading
      m_state.setNewTaskName(taskName);

      // Done status is set on both the success and the failure path so the progress display always
      // closes.
      getProgressBar().setDoneStatus();
      
    } catch (Exception e) {
      // Cleanup runs only when the failure came before execute, while the created view, PDS,
      // settings and task are still unused and safe to drop.
      if (m_isCancelable) {
        // something went wrong, need to clean up 
        // cancelable flag is set to false on start of execution.
        cleanUp();
      }
      // run() cannot throw checked exceptions, so the failure is stored for the caller to read
      // after the process ends.
      setException(e);
      getProgressBar().setDoneStatus();

    }
  }
  
  /*
   * @see oracle.dmt.dm4j.wizard.director.minings.MiningBuilderInterface#clear()
   */
  public void clear() {
    // Drops only the task reference; the saved object names stay set so cleanUp can still remove
    // them.
    m_task = null;
  }

  /*
   * @see oracle.dmt.dm4j.wizard.director.minings.MiningBuilderInterface#cleanUp()
   */
  public void cleanUp() {
    
    // Repeated here because cleanUp is public and can be called from a cancel path after execution
    // has started.
    if (m_isCancelable == false)
      return;
    
    // group all these in try/catch so that the remaining ones will be performed if one fails
    
    // clean up data usage view
    try {
      if (m_dataUsageView != null) {
        // Dropped from the connection user's schema, the same schema the view was created in.
        DatabaseMetadata.dropView(m_state.getConnection(), m_state.getConnection().getMetaData().getUserName(), m_dataUsageView);
      }
    } catch (Exception e) {
      
    }
    
    try {
      if (m_pds != null) {
        // Quoted the same way as in the save, so the case of the name matches.
        m_state.getJDMConnection().removeObject("\"" + m_pds + "\"", NamedObject.physicalDataSet); 
      }
    } catch (Exception e) {
      
    }
  }
  
  /**
   * Utility method for creating the physical data set and the physical attributes.
   * 
   * If the data source of <code>DataState</code> is dirty and this is not an apply builder,
   * a view is created from its SQL and used as the data of the PDS.
   * 
   * If <code>SequenceAttributeState</code> indicates that a case id is used, the case id
   * attribute is added to the PDS with an attribute role of <code>PhysicalAttributeRole.caseId</code>.
   * 
   * @return name of the saved PDS
   * 
   * @see PhysicalDataSet
   * @see PhysicalAttribute
   */
  protected String createPhysicalDataSpecification() throws Exception {
    
    try {
      DataState ds = (DataState) m_state.getStep(StepType.DATA_STEP);
      
      String tableName = ds.getSelectedTableName();
      
      // create the view for aggregation if needed
      if (!(this instanceof ModelApplyBuilder)) {
        if (ds.getLDSDataSource().isDirty()) {
          FinishState fs = (FinishState) m_state.getStep(StepType.FINISH_STEP);
          
          // Assigned before the view is created, so cleanUp will still try to drop it if creation
          // fails partway. Quotes are stripped because they are added again wherever the name is
          // used.
          m_dataUsageView = DM4JStringUtils.trimDoubleQuotes(fs.getDataUsageViewName());
          
          // user may have made some changes during traversal of data columns
          String sql = ds.getLDSDataSource().getSQLString(); 

          // Uses the current SQL of the logical data source, so edits made while stepping through
          // the columns are included.
          DatabaseMetadata.createViewAs(m_state.getConnection(), sql, m_state.getConnection().getMetaData().getUserName(), m_dataUsageView);
        }
      }
      
      // construct the physical data specification
      
      // handle case id if applicable
      SequenceAttributeState dsai = (SequenceAttributeState) m_state.getStep(StepType.SEQ_ID_STEP);
      
      // PDS points to either the data usage view or the selected table
      PhysicalDataSet pds = m_pdsFactory.create("\"" + (m_dataUsageView != null ? m_dataUsageView : tableName) + "\"", false);
      
      // Without a case id, the PDS carries no explicit attributes.
      if (dsai.isCaseIdUsed()) {
        // add case id attribute
        String selectedAttribute = dsai.getSequenceAttribute();
        String selectedAttributeType = dsai.getSequenceAttributeDataType();
      
        AttributeDataType dt = null; 

        // Only NUMBER, FLOAT, CHAR and VARCHAR2 are mapped; any other type name leaves dt null
        // when the attribute is created.
        if (selectedAttributeType.compareTo("NUMBER") == 0) {
          dt = AttributeDataType.integerType;
        } else if (selectedAttributeType.compareTo("FLOAT") == 0) {
          dt = AttributeDataType.doubleType;
        } else if (selectedAttributeType.compareTo("CHAR") == 0 || selectedAttributeType.compareTo("VARCHAR2") == 0) {
          dt = AttributeDataType.stringType;
        }
        
        // Quoted so that the column name's case is kept.
        PhysicalAttribute pa = m_paFactory.create("\"" + selectedAttribute + "\"", dt, PhysicalAttributeRole.caseId);
        pds.addAttribute(pa);
      }
      
      // derive the PDS name from the table name
      m_pds = ValidationUtil.createUniqueJDMObjectName("DM4J$" + tableName, m_state.getConnection(), "_P");
      
      m_state.getJDMConnection().saveObject("\"" + m_pds + "\"", pds, true);
      
    } catch (Exception e) {
      throw e;
    }
    
    // Returns the unquoted name; callers add the quotes themselves.
    return m_pds;
  }
  
}
