package oracle.dmt.dm4j.wizard.director.minings;

import javax.datamining.NamedObject;
import javax.datamining.task.BuildTask;
import javax.datamining.task.BuildTaskFactory;

import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.activity.steps.AbstractStep;
import oracle.dmt.dm4j.activity.steps.DiscretizationStep;
import oracle.dmt.dm4j.activity.steps.NormalizeStep;
import oracle.dmt.dm4j.activity.steps.ODMrTextStep;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelNameState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/**
 * This is base builder class for the All Mining Activity Wizard
 * The construction and running of the {@linkplain javax.datamining.task.BuildTask BuildTask}
 * is done here.  The createFunctionSettings() method is left abstract so that
 * derived classes provide the build task's {@linkplain javax.datamining.base.BuildSettings BuildSettings}
 *
 */
public abstract class ModelBuildBuilder extends MiningBuilder {
  // task factory
  private BuildTaskFactory m_buildFactory = null;
  // unique task name
  private String m_uniqueTaskName = null;

  /**
   * All Mining Activity Wizard uses this constructor
   *
   * @param state provides access to all the other first class wizard objects
   */
  protected ModelBuildBuilder(WizardState state) {
    super(state);
  }

  /**
   * Perform the steps necessary to build the JDM version of the BuildTask
   *
   * @throws Exception
   */
  public void construct() throws Exception {
    // The base construct runs first; the build task factory comes from the same JDM connection and
    // must be set before getMiningTask runs.
    super.construct();
    m_buildFactory =
        (BuildTaskFactory)m_state.getJDMConnection().getFactory("javax.datamining.task.BuildTask");
  }

  /**
   * Clean up any JDM objects that may have been created if the wizard was canceled
   */
  public void cleanUp() {

    // only clean up when the wizard may still be canceled
    if (!m_isCancelable) {
      // Once the wizard can no longer be canceled, the saved task and its metadata records are
      // kept.
      return;
    }

    // remove jdm task if it was registered
    try {
      // The name is only set in getMiningTask, so null means no task was saved under it; removal
      // errors are ignored.
      if (m_uniqueTaskName != null) {
        m_state.getJDMConnection().removeObject("\"" + m_uniqueTaskName +
                                                "\"", NamedObject.task);
      }
    } catch (Exception e) {}

    // delete our DM tables record for this build task if it was created
    DMEMetadata metadata = DMEMetadata.getInstance();
    // The build record is deleted even when the task removal above failed; a failure here is only
    // printed and does not stop the base cleanup.
    try {
      metadata.deleteBuildRec(m_state.getConnection(), "\"" +
                              m_uniqueTaskName + "\"", null);
    } catch (Exception e) {
      System.out.println(e);
    }

    // Base cleanup runs whenever the wizard was still cancelable, whatever happened to the two
    // removals above.
    super.cleanUp();
  }

  /**
   * Derived classes build up their model build task's mining function settings
   * and return it here
   * @return name of the mining function settings
   * @throws Exception
   */
  protected abstract String createFunctionSettings() throws Exception;

  /**
    * This is the main custom API that this JDM builder is expected to implement
    * <p>
    * Here a model build task is JDM constructed from the physical data specification,
    * the mining function settings, and the model name.
    * </p>
    * @return the unique JDM task name
    * @throws Exception
    */
   protected String getMiningTask() throws Exception {
     // Get model info
     String modelName = ( (ModelNameState) m_state.getStep(StepType.NAME_STEP)).
         getModelName();
     // create a unique model task name
     m_uniqueTaskName = ValidationUtil.createUniqueJDMObjectName("DM4J$" +
       modelName, m_state.getConnection(), "_J");

     // build the mining function settings
     String mfsName = createFunctionSettings();

     // construct the BuildTask using the physical data specification
     String physicalDataSpecName = createPhysicalDataSpecification();
     // Settings and physical data specification are created before the task that references them,
     // and the task is saved before any metadata record is written. Their names are wrapped in
     // double quotes, e.g. ABC becomes "ABC"; the model name is passed as is.
     BuildTask jdmModelBuildTask = m_buildFactory.create("\"" +
       physicalDataSpecName + "\"", "\"" +
       mfsName + "\"", modelName);

     // submit the BuildTask to the Oracle JDM repository
     m_state.getJDMConnection().saveObject("\"" +
       m_uniqueTaskName + "\"", jdmModelBuildTask, true);

     // If successful in saving task, add a build record to the DM metadata
     DMEMetadata metadata = DMEMetadata.getInstance();
     // get the activity name
     AbstractActivity act =
         m_state.getBrowserContext().getActivity();
     String actName = act.getName();
     // insert the build record
     metadata.insertBuildRec(m_state.getConnection(),
                             "\"" + m_uniqueTaskName + "\"",
                             modelName, actName);

     // lookup any transparency (pre-processing) tables for this model
     // and record them also
     if (act != null) {
       // is there any normalization?
       NormalizeStep normStep = act.findNormalizeStep();
       // Normalization and discretization are alternatives here: when a normalize step exists, no
       // discretization tables are recorded.
       if (normStep != null) {
         Table normOutputTable = normStep.
             getNormalizationTable();
         if (normOutputTable != null) {
           metadata.insertXformTableRec(m_state.getConnection(),
                                        "\"" + m_uniqueTaskName + "\"",
                                        modelName, "XNORM", normOutputTable.getName());
         }
       }
       else {
         // maybe discretization was done...
         DiscretizationStep binStep = act.findDiscretizationStep();
         if (binStep != null) {
           DiscretizationStep dstep = binStep;
           Table numTxTable = dstep.getDiscretizationNumTable();
           Table catTxTable = dstep.getDiscretizationCatTable();
           // Both an XBINN and an XBINC record are written whenever either table exists; the
           // missing table is recorded with a null name.
           if((numTxTable != null) || (catTxTable != null) ){
             String tableName = null;
             if(numTxTable != null){
               tableName = numTxTable.getName();
             }
             metadata.insertXformTableRec(m_state.getConnection(),
                                          "\"" + m_uniqueTaskName + "\"",
                                          modelName, "XBINN", tableName);

             // tableName must be reassigned because it may still hold the numerical table name
             // from the XBINN record.
             if(catTxTable != null){
               tableName = catTxTable.getName();
             }else {
               tableName = null;
             }
             metadata.insertXformTableRec(m_state.getConnection(),
                                          "\"" + m_uniqueTaskName + "\"",
                                          modelName, "XBINC", tableName);
           }
         }
       }

       // check for Text Mining pre-processing tables
       AbstractStep odmrStep = act.findStep(
           ODMrTextStep.class.getName());
       // Text mining tables are recorded regardless of normalization or discretization; the
       // feature table (XTFEA) and the mapping case table (XTMAP) are each recorded only if
       // present.
       if (odmrStep != null) {
         ODMrTextStep tstep = (ODMrTextStep)odmrStep;
         Table featureTable = tstep.getFeatureTable();
         ComplexDataStructure outputDS = tstep.getMappingOutputDataDescriptor();
         if (featureTable != null) {
           metadata.insertXformTableRec(m_state.getConnection(),
                                        "\"" + m_uniqueTaskName + "\"",
                                        modelName, "XTFEA", featureTable.getName());
         }
         if (outputDS != null) {
           metadata.insertXformTableRec(m_state.getConnection(),
                                        "\"" + m_uniqueTaskName + "\"",
                                        modelName, "XTMAP", outputDS.getCaseTable());
         }
       }
     }

     // Quoted in the same way as the name the task was saved under.
     return "\"" + m_uniqueTaskName + "\"";
   }

}
