package oracle.dmt.dm4j.wizard.director.minings;

import javax.datamining.NamedObject;

import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.AppliedOutputTableState;
import oracle.dmt.dm4j.wizard.state.miningsteps.DataState;
import oracle.dmt.dm4j.wizard.state.miningsteps.SequenceAttributeState;
import oracle.dmt.dm4j.wizard.state.miningsteps.TargetState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.jdm.task.OraPredictTask;
import oracle.dmt.jdm.task.OraPredictTaskFactory;

/**
 * PredictBuilder.java
 *
 * The builder to create a PredictTask.
 *
 */
public class PredictBuilder extends MiningBuilder {
  // task factory
  private OraPredictTaskFactory m_predictFactory = null;
  // unique task name
  private String m_uniqueTaskName = null;
  // table or view containing predicted output
  private String m_result = null;
  /**
   * Constructs the predict builder with its wizard state
   * @param state
   */
  public PredictBuilder(WizardState state) {
    super(state);
  }
  /**
   * Construct and store a JDM PredictTask factory for use in building
   * the task.
   * @throws Exception
   */
  public void construct() throws Exception {
    // Used by getMiningTask, so construct must run first.
    m_predictFactory =
    ( OraPredictTaskFactory ) m_state.getJDMConnection()
    .getFactory("oracle.dmt.jdm.task.OraPredictTask");

  }

  /**
   * Build the PredictTask
   * @return the PredictTask name
   * @throws Exception
   */
  protected String getMiningTask() throws Exception {
    // get the schema name
    DataState dState = (DataState) m_state.getStep(StepType.DATA_STEP);
    // Quotes are stripped so each name is quoted exactly once below; "SCOTT" and SCOTT both become
    // "SCOTT".
    String schemaName = DM4JStringUtils.trimDoubleQuotes(dState.getSelectedSchemaName());
    // get the table or view name
    String tableViewName = DM4JStringUtils.trimDoubleQuotes(dState.getSelectedTableName());
    // get the sequence attribute
    String sequenceAttr = ((SequenceAttributeState) m_state.getStep(StepType.SEQ_ID_STEP)).getSequenceAttribute();
    // get the target attribute
    String targetAttr = ( (TargetState) m_state.getStep(StepType.TARGET_STEP)).getTargetAttribute();
    // get the output table name
    AppliedOutputTableState aoState = ( (AppliedOutputTableState) m_state.getStep(StepType.NAME_STEP));
    // Kept unquoted; it also seeds the unique task name.
    String outputTableName = DM4JStringUtils.trimDoubleQuotes(aoState.getOutputTableName());
    // Remember the output table name for use in cleanup
    m_result = outputTableName;
    // construct the Predict Task
    m_uniqueTaskName = ValidationUtil.createUniqueJDMObjectName("DM4J$" +
      outputTableName, m_state.getConnection(), "_J");
    // The task is saved before the predict record is inserted, so a record only exists for a saved
    // task.
    OraPredictTask  predictTask =
      m_predictFactory.create(
        "\"" + schemaName + "\"" + "." + "\"" + tableViewName + "\"",
        "\"" + sequenceAttr + "\"",
        "\"" + targetAttr + "\"",
        "\"" + outputTableName + "\"");
    // submit the PredictTask to the Oracle JDM repository
    m_state.getJDMConnection().saveObject(
      "\"" + m_uniqueTaskName + "\"", predictTask, true);
    //insert the record to DM Repository
    DMEMetadata metadata = DMEMetadata.getInstance();
    // insert the predict record
    metadata.insertPredictRec( m_state.getConnection(),
      "\"" + outputTableName + "\"",
      "\"" +  m_uniqueTaskName + "\"",
      "\"" + tableViewName + "\"");
    return "\"" + m_uniqueTaskName + "\"";
  }

  /**
   * Return the task name
   * @return the PredictTask name
   */
  public String getTaskName(){
    // Unquoted, unlike the value returned by getMiningTask; null until getMiningTask runs.
    return m_uniqueTaskName;
  }

  /**
   * Clean up any JDM/DM repository objects that may have been created if the wizard was canceled
   */
  public void cleanUp() {

    // only clean up when the wizard may still be canceled
    if (!m_isCancelable) {
      // Once the wizard can no longer be canceled, the saved task and predict record are kept.
      return;
    }

    // remove jdm task if it was registered
    try {
      if (m_uniqueTaskName != null) {
        m_state.getJDMConnection().removeObject("\"" + m_uniqueTaskName +
                                                "\"", NamedObject.task);
      }
    } catch (Exception e) {
      // object may not have registered..so ignore error
    }

    // delete our DM tables record for this predict task if it was created
    try {
      DMEMetadata metadata = DMEMetadata.getInstance();
      // The task name is passed quoted, while the output table name is passed unquoted.
      metadata.deletePredictRec(m_state.getConnection(),"\"" + m_uniqueTaskName + "\"", m_result);
    } catch (Exception e) {
      // record may not have been inserted...so ignore error
    }
  }


}
