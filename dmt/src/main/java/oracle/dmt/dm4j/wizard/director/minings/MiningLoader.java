package oracle.dmt.dm4j.wizard.director.minings;

import java.util.StringTokenizer;

import javax.datamining.MiningObject;
import javax.datamining.base.Task;
import javax.swing.JDialog;

import oracle.dmt.dm4j.DM4JSimpleDialog;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.LongRunningProcess;
import oracle.dmt.dm4j.datasources.CaseCountDataSource;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.DataState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelState;
import oracle.dmt.dm4j.wizard.state.miningsteps.SequenceAttributeState;
import oracle.dmt.dm4j.wizard.state.miningsteps.TargetValueState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.steps.miningsteps.DataPanel;

/**
 * This class is responsible for reading information from the repository for specific mining objects.
 * 
 * It is the base class for loaders such as <code>ModelApplyLoader</code>.
 * 
 * @see ModelApplyLoader
 */
public abstract class MiningLoader extends LongRunningProcess {
  
  // carry over from wizard state
  protected WizardState m_state = null;
  
  // the name of the mining object to be loaded
  protected String m_miningObjName = null;
  /**
   * Set by restoreMiningObject in run(); stays null when nothing is restored.
   */
  protected MiningObject m_miningObject = null;
  
  // schema and table for data in PDS - can be copied into the Data Step
  protected String m_schema = null;
  /**
   * Schema and table are always set together, either from a two-part PDS URI or from the dialog.
   */
  protected String m_table = null;
  
  // the task found for the mining object
  protected Task m_task = null;
  
  /**
   * 
   * @param state
   * @param miningObjName
   */
  protected MiningLoader(WizardState state, String miningObjName) {
    m_state = state;
    m_miningObjName = miningObjName;
  }
  
  /**
   * No resources to prepare by default.
   */
  public void construct() throws Exception {
    
  }
  
  /**
   * Get the name of the mining object being loaded.
   * 
   * @return 	name of the mining object
   * 
   * @see MiningObject
   */
  public String getMiningObjName() {
    return m_miningObjName;
  }
  
  /**
   * Utility method for finding the task used to create the mining object.
   * 
   * @param miningObjName
   * @return Task used to create the mining object.  Returns null if no task was found
   */
  protected abstract Task findTaskForMiningObj(String miningObjName) throws Exception;
  
  /**
   * Utility method for returning the PDS name for the task. 
   * 
   * @param miningObjName	name of model or scoring result
   * @return PDS for model or scoring result
   * @throws Exception
   */
  protected String findPDSForMiningObj(String miningObjName) throws Exception {
    
    // By default no PDS is known, so run() leaves schema and table null and promptForPDS asks the
    // user.
    return null;
  }
  
  /**
   * Get the mining object found in the repository.
   * 
   * @return 	mining object found in the repository
   *          null if name was not found
   * 
   * @see MiningObject
   */
  public MiningObject getMiningObj() {
    return m_miningObject;
  }
  
  /**
   * Get the task associated with the mining object found in the repository.
   * 
   * @return 	task associated with mining object found in the repository
   *          null if name was not found
   * 
   * @see Task
   */
  public Task getMiningTask() {
    return m_task;
  }
  
  /**
   * Default accepts every loaded object.
   */
  public boolean validate() throws Exception {
    return true;
  }
  
  /*
   * @see oracle.dmt.dm4j.browser.LongRunningProcess#run()
   */
  public void run() {
    try {
      // The object is restored first; finding the PDS comes second and may also set the task in
      // subclasses.
      getProgressBar().updateProgress(ResourceUtilities.getUILabel("MODEL_REBUILD_UPPER_STEP_1"), null);
      
      m_miningObject = restoreMiningObject(m_miningObjName);
      
      getProgressBar().updateProgress(ResourceUtilities.getUILabel("MODEL_REBUILD_UPPER_STEP_2"), null);
      
      String pdsURI = findPDSForMiningObj(m_miningObjName);
      
      // Null means there is no usable data source, and the user is prompted later.
      if (pdsURI != null) {
        // found a PDS, extract the schema and table
        StringTokenizer pds = new StringTokenizer(pdsURI, ".");
        
        // validate the PDS
        if (pds.countTokens() == 2) {
          
          m_schema = pds.nextToken();
          m_table = pds.nextToken();
          
        }
        
      }
      
      getProgressBar().setDoneStatus();
      
    } catch (Exception e) {
      // Failure is stored rather than thrown, and done status is set on both paths.
      setException(e);
      getProgressBar().setDoneStatus();
    }
  }
  
  protected abstract MiningObject restoreMiningObject(String miningObjName) throws Exception;
  
  /**
   * Prompt the user to select an existing data source using the Simple Dialog.
   * Uses <code>DataState</code> and <code>WizardState</code> to keep track of the selected data source.
   * 
   * @see WizardState
   * @see DataState
   */
  public boolean promptForPDS() throws Exception {
    
    // Skips the dialog when run() already found the data source.
    if (m_schema != null && m_table != null) {
      return true;
    }
    
    boolean found = false;      
    
    try {
      
      // create a simple dialog and set the panel
      DM4JSimpleDialog dialog = new DM4JSimpleDialog(BrowserFrame.getMainFrame(), "Select a datasource");
      
      // initialize data step 
      boolean wasCopy = m_state.isOld();
      // The wizard state is switched to the new dialog with copy mode off while the data step and
      // panel load, then restored afterwards.
      JDialog previousDialog = m_state.getDialog();
      m_state.setCopy(false);
      m_state.setDialog(dialog);
      DataState ds = new DataState(m_state, "DATA_STEP_NAME", StepType.DATA_STEP);
      ds.load();
      DataPanel dp = new DataPanel(m_state, ds, "MODEL_DATA_STEP_DESCRIPTION");
      dp.load();
      dialog.setPanel(dp);
      dialog.setSize(400, 300);
      
      // The result is read only after setVisible returns.
      dialog.setVisible(true);
      
      // reset values        
      m_state.setCopy(wasCopy);
      m_state.setDialog(previousDialog);
      
      // On cancel, schema and table stay null and false is returned.
      if (dialog.isOk()) {
        // keep the selected data source
        m_schema = ds.getSelectedSchemaName();
        m_table = ds.getSelectedTableName();
        found = true;
        
      }
      
    } catch (Exception e) {
      throw e;
    }
    
    return found;
    
  }
  
  public void buildPhysicalDataSpecification(DataState ds) throws Exception {
    // Copies whatever schema and table are held, null included.
    ds.setSelectedSchemaName(m_schema);
    ds.setSelectedTableName(m_table);
    
    // do not bother with hierarchy cases when loading from repository at this time
    ds.setMultipleRecordCaseFormat(false);
    
    // compute the case count of the selected table
    CaseCountDataSource cds = new CaseCountDataSource(m_state.getConnection(), m_schema, m_table);
    // The case count is computed synchronously on the calling thread.
    cds.run();
    ds.setCaseCount(cds.getCaseCount());
  }
  
  /*
   * Nothing to do by default.
   */
  public void buildLogicalDataSpecification(DataState lds) throws Exception {
  }
  
  /**
   * No-op defaults for subclasses to override.
   */
  public void buildModel(ModelState ms) throws Exception {
    
  }
  
  public void buildTargetValue(TargetValueState tvs) throws Exception {
    
  }
  
  public void buildSequenceAttribute(SequenceAttributeState dsai) throws Exception {
    
  }
  
}
