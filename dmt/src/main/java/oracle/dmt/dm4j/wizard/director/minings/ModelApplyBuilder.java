package oracle.dmt.dm4j.wizard.director.minings;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.datamining.JDMException;
import javax.datamining.NamedObject;
import javax.datamining.task.apply.ApplySettings;
import javax.datamining.task.apply.DataSetApplyTask;
import javax.datamining.task.apply.DataSetApplyTaskFactory;

import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.activity.AbstractApplyActivity;
import oracle.dmt.dm4j.activity.data.Column;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.AppliedOutputTableState;
import oracle.dmt.dm4j.wizard.state.miningsteps.FinishState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/**
 * This class is responsible for creating the apply task and its settings in the repository.
 * 
 * The apply task is also recorded in the DM4J metadata.
 * 
 */
public abstract class ModelApplyBuilder extends MiningBuilder {
  
  // factories for creating tasks
  private DataSetApplyTaskFactory m_applyFactory = null;
  
  // name of the saved apply settings, used for cleanup
  private String m_settingName = null;
  
  // generate unique task name at the beginning for cleanup support
  private String m_uniqueTaskName = null;
  
  /**
   * Constructor
   * 
   * @param state		wizard state
   */
  protected ModelApplyBuilder(WizardState state) {
    super(state);
  }
  
  /* (non-Javadoc)
   * @see oracle.dmt.dm4j.wizard.director.minings.MiningBuilderInterface#construct()
   */
  public void construct() throws Exception {
    super.construct();
    
    try {
      
      // Looked up after super.construct(), so the PDS and attribute factories are already
      // available.
      m_applyFactory = (DataSetApplyTaskFactory) m_state.getJDMConnection().getFactory("javax.datamining.task.apply.DataSetApplyTask");
      
    } catch (Exception e) {
      throw e;
    }
  }
  
  /**
   * Clean up this object.  Carried out while final cleanup is supported.
   * 
   * @see oracle.dmt.dm4j.wizard.director.minings.MiningBuilderInterface#cleanUp()
   */
  public void cleanUp() {
    
    // Objects are removed in reverse order of creation: settings, task, metadata record, then the
    // base view and PDS. Each removal has its own try block so one failure does not stop the rest.
    if (m_isCancelable == false)
      return;
    
    // group all these in try/catch so that the remaining ones will be performed if one fails
    try {
      if (m_settingName != null) {
        m_state.getJDMConnection().removeObject("\"" + m_settingName + "\"", NamedObject.applySettings);
      }
      
    } catch (Exception e) {
    }
    
    try {
      if (m_uniqueTaskName != null) {
        m_state.getJDMConnection().removeObject("\"" + m_uniqueTaskName + "\"", NamedObject.task);
      }
      
    } catch (Exception e) {
    }
    
    try {
      // The record is keyed by the quoted task name, matching the insert in getMiningTask.
      DMEMetadata.getInstance().deleteApplyRec(m_state.getConnection(), "\"" + m_uniqueTaskName + "\"", null);
    } catch (Exception e) {
    }
    
    // Runs last, so the PDS is removed after the task that refers to it.
    super.cleanUp();
  }
  
  /**
   * Creates and saves the apply settings and the apply task.
   * 
   * @return quoted name of the saved apply task
   */
  protected String getMiningTask() throws Exception {
    ModelState ms = (ModelState) m_state.getStep(StepType.MODEL_STEP);
    FinishState fs = (FinishState) m_state.getStep(StepType.FINISH_STEP);
    
    String modelName = ms.getSelectedModelName();
    AppliedOutputTableState aots = (AppliedOutputTableState) m_state.getStep(StepType.OUTPUT_DATA_STEP);
    String outputTableName = DM4JStringUtils.trimDoubleQuotes(aots.getOutputTableName());
    
    // The name is generated before anything is created so that cleanUp can find the task whatever
    // step fails. Model M gives a name based on "DM4J$M" with suffix "_J".
    m_uniqueTaskName = ValidationUtil.createUniqueJDMObjectName("DM4J$" + modelName, m_state.getConnection(), "_J");
    
    ApplySettings applySettings;
    // Sets m_pds; no view is created here because this is an apply builder.
    String pds = createPhysicalDataSpecification();
    
    // Subclasses create the settings; the target probability and multiple scoring hooks do nothing
    // by default.
    applySettings = createApplySettings();
    addApplySourceAttributeItem(applySettings);
    addApplyMultipleScoringItem(applySettings);
    addApplyTargetProbabilityItem(applySettings);
    
    // save the apply settings object in JDM repository		
    m_settingName = DM4JStringUtils.trimDoubleQuotes(fs.getMiningSettingsName());
    m_state.getJDMConnection().saveObject("\"" + m_settingName + "\"", applySettings, true);
    
    // The PDS, settings and output table names are quoted; the model name is passed as it is.
    DataSetApplyTask applyTask = m_applyFactory.create("\"" + pds + "\"", modelName, "\"" + m_settingName + "\"",
                                                       "\"" + outputTableName + "\"");
    
    m_state.getJDMConnection().saveObject("\"" + m_uniqueTaskName + "\"", applyTask, true);
    
    // save in the DM4J metadata
    DMEMetadata md = DMEMetadata.getInstance();
    String actName = m_state.getBrowserContext().getActivity().getName();
    
    // Written after the task is saved, so the metadata never names a task that was not saved.
    md.insertApplyRec(m_state.getConnection(), "\"" + outputTableName + "\"", "\"" + m_uniqueTaskName + "\"", modelName, actName);
    
    // Quoted name that run() executes and stores as the new task name.
    return "\"" + m_uniqueTaskName + "\"";
  }
  
  /**
   * 
   * @return apply settings for the task
   * @throws Exception
   */
  protected abstract ApplySettings createApplySettings() throws Exception;
  
  /**
   * Add source destination map item for the supplemental attributes marked as input.
   * 
   * @param applySettings apply settings object to store the source destination map in
   */
  protected void addApplySourceAttributeItem(ApplySettings applySettings) throws JDMException {
    // Key and value are the same quoted alias, so each input column passes through under its own
    // name. The same alias in two tables collapses into one entry.
    Map sourceDestinationMap = new HashMap();
    
    // locate the supplemental attributes included in the apply operation
    Vector supplementalTables = ((AbstractApplyActivity) m_state.getBrowserContext().getActivity()).getSupplementalTables();
    for (int i = 0; i < supplementalTables.size(); i++) {
      Table table = (Table) supplementalTables.get(i);
      Iterator it = table.getColumns().entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry entry = (Map.Entry) it.next();
        Column column = (Column) entry.getValue();
        if (column.getIsInput()) {
          String theValue = column.getAlias();
          String fullyQualifiedName = "\"" + theValue + "\"";
          sourceDestinationMap.put(new String(fullyQualifiedName), new String(fullyQualifiedName));
        }
      }
    }
    // The map is left unset when no supplemental column is marked as input.
    if (!sourceDestinationMap.isEmpty()) {
      applySettings.setSourceDestinationMap(sourceDestinationMap);
    }
  }
  
  /**
   * Add target probability item for classification.
   * 
   * @param applySettings apply settings object to store the target probability map in
   */
  protected void addApplyTargetProbabilityItem(ApplySettings applySettings) throws Exception {
    
  }
  
  /**
   * Add multiple scoring item.
   * 
   * @param applySettings apply settings object to store the multiple scoring item in
   */
  protected void addApplyMultipleScoringItem(ApplySettings applySettings) throws Exception {
    
  }
  
}
