package oracle.dmt.dm4j.wizard.director.minings;

import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.datamining.MiningAlgorithm;
import javax.datamining.NamedObject;
import javax.datamining.base.BuildSettings;
import javax.datamining.base.Model;
import javax.datamining.base.Task;
import javax.datamining.data.PhysicalAttribute;
import javax.datamining.data.PhysicalAttributeRole;
import javax.datamining.resource.Connection;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.datasources.LDSDataSource;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.DataPrepState;
import oracle.dmt.dm4j.wizard.state.miningsteps.DataState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelState;
import oracle.dmt.dm4j.wizard.state.miningsteps.SequenceAttributeState;
import oracle.dmt.dm4j.wizard.state.miningsteps.TargetState;
import oracle.dmt.dm4j.wizard.state.miningsteps.TargetValueState;
import oracle.dmt.jdm.OraMiningAlgorithm;
import oracle.dmt.jdm.task.OraBuildTask;

/**
 * Base loader that loads JDM model build tasks into the All Mining Activity Wizard.
 */

public abstract class ModelBuildLoader extends MiningLoader {

  // cached ref to the build settings
  protected BuildSettings m_mfs = null;
  // cached ref to the build's LDSDataSource
  protected LDSDataSource m_ds = null;
  /**
   * Construct a MiningLoader passing its WizardState and the name of the
   * JDM object this loader is to manipulate.
   * @param state
   * @param miningObjName
   */
  protected ModelBuildLoader(WizardState state, String miningObjName) {
    super(state, miningObjName);
  }

  /**
   * Find the build data (schema.table) of the build task for this mining object
   *
   * @param taskname the mining object name whose build data is requested
   * @return the build data name, or null if it no longer exists
   * @throws Exception
   */
  protected String findPDSForMiningObj(String taskname) throws Exception {
    // Stays null when no build task is found or its build data no longer exists.
    String retval = null;
    // retrieve the task...
    m_task = findTaskForMiningObj(taskname);

    if (m_task != null) {
      String pdsName = ( (OraBuildTask)m_task).getBuildData().getURI();
      BrowserFrame.getMainFrame();
      StringTokenizer st = new StringTokenizer(pdsName, ".");
      String schema = null;
      String tablename = null;
      // Exactly two dot-separated tokens are taken as schema and table. Any other count uses the
      // whole URI, dots included, as the table in the current user's schema. Example:
      // "SCOTT"."CUST" gives SCOTT.CUST, while CUST gives the user's schema plus .CUST. Every dot
      // splits, even one inside a quoted name.
      if (st.countTokens() == 2) {
        schema = DM4JStringUtils.trimDoubleQuotes(st.nextToken());
        tablename = DM4JStringUtils.trimDoubleQuotes(st.nextToken());
      }
      else {
        schema = DM4JStringUtils.trimDoubleQuotes(DM4JConnectionManager.getUser());
        tablename = DM4JStringUtils.trimDoubleQuotes(pdsName);
      }
      retval = schema + "." + tablename;

      // The returned name has its quotes removed; existence is checked on the wizard's connection.
      if (!DatabaseMetadata.datasourceExists(m_state.getConnection(),
                                             DM4JStringUtils.trimDoubleQuotes(schema),
                                             DM4JStringUtils.trimDoubleQuotes(tablename))) {
        retval = null;
      }
    }

    return retval;
  }

  /**
   * The DM metadata maps the mining object name to its BUILD task name, which is then retrieved
   * from the JDM repository.
   */
  protected Task findTaskForMiningObj(String taskName) {
    Task task = null;
    try {
      // look up the build task name recorded in the DM metadata;
      // any failure leaves the task null
      DMEMetadata metaData = DMEMetadata.getInstance();
      String modelTaskName =
          metaData.getTaskNameForMiningObject(m_state.getConnection(),
                                              "BUILD",
                                              taskName);
      if (modelTaskName != null) {
        task = (Task) m_state.getJDMConnection().retrieveObject(modelTaskName,
            NamedObject.task);
      }
    } catch (Exception ex) {}

    return task;
  }

  /**
   * Always true; nothing is checked when loading a build.
   */
  public boolean validate() throws Exception {
    return true;
  }

  /**
   * Retrieve the model build task's build settings
   * @return BuildSettings
   * @throws Exception
   */
   public BuildSettings getMiningFunctionSettings() throws Exception {
    // Read from the model on the first call only and cached for later calls.
    if (m_mfs == null) {
      Model oraModel = (Model)getMiningObj();
      m_mfs = (BuildSettings)oraModel.getBuildSettings();
    }
    return m_mfs;
  }

  /**
   * Find and initialize the LDSDataSource for the build task.  Overrides
   * base class because it needs to create an LDSDataSource from the
   * JDM object.
   *
   * @param state We need to set the StepState's LDSDataSource so
   *     we need to use that object
   * @throws Exception
   */
  public void buildLogicalDataSpecification(DataState state) throws Exception {
    // create the data source if necessary
    if (m_ds == null) {
      // build the LDS
      boolean buildTestData = false;
      Model model = (Model)getMiningObj();
      MiningAlgorithm mai = model.getMiningAlgorithm();
      // A model without an algorithm keeps the test data flag false.
      if((mai!=null) &&
         (
           (mai.equals(MiningAlgorithm.svmClassification)) ||
           (mai.equals(MiningAlgorithm.svmRegression)) ||
           (mai.equals(OraMiningAlgorithm.nonNegativeMatrixFactorization))
         )
        ){
          // SVM and NMF models need the test data flag set
          buildTestData = true;
      }
      // Get a JDM Connection for setting up the data source.
      Connection conn = DM4JConnectionManager.getConnection();
      // Created and run once per loader; later calls leave the step state's data source as already
      // set.
      m_ds = new LDSDataSource(conn, model, buildTestData, true);
      m_ds.run();
      // set the step state's data source to what we just created
      state.setLDSDataSource(m_ds);
    }
  }

  /**
   * Set the selected model name of the model step
   *
   * @param state the model step state to update
   * @throws Exception
   */
   public void buildModel(ModelState state) throws
       Exception {
    // set the model name for the wizard
    state.setSelectedModelName(getMiningObjName());

   }

   /**
    * Select the appropriate panel based on whether or not the build settings
    * indicate a sequence attribute in use
    *
    * @param state we need access to the step state to select the correct panel
    * @throws Exception
    */
    public void buildSequenceAttribute(SequenceAttributeState state) throws
        Exception {
     // m_task is only set by findPDSForMiningObj; when that found nothing, the case id is turned
     // off.
     if (m_task != null) {
       // assume no caseId
       boolean foundIt = false;
       // lookup input attributes to see if there's one
       Collection pd = ( (OraBuildTask)m_task).getBuildData().getAttributes();
       Iterator it = pd.iterator();
       while (it.hasNext()) {
         PhysicalAttribute attr = (PhysicalAttribute) it.next();
         // check each attribute looking for the caseId role
         if (attr.getRole().equals(PhysicalAttributeRole.caseId)) {
           state.syncSequenceAttribute(attr.getName());
           foundIt = true;
           break;
         }
       }
       // set the useCaseId flag
       state.setUseCaseId(foundIt);
     }
     else {
       // task creation failed...
       state.setUseCaseId(false);
     }
   }

   /**
    * Nothing to load for the data prep step
    *
    * @param state provides WizardState access
    * @throws Exception
    */
    public void buildDataPrep(DataPrepState state) throws
        Exception {
    }

    /**
     * Nothing to load for the target value step
     *
     * @param state provides WizardState access
     * @throws Exception
     */
    public void buildTargetValue(TargetValueState state) throws
        Exception {
    }

    /**
     * Nothing to load for the target attribute step
     *
     * @param state provides WizardState access
     * @throws Exception
     */
    public void buildTargetAttribute(TargetState state) throws
        Exception {
    }

}
