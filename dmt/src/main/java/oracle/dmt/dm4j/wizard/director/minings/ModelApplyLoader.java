/*
 * Rebuilds the wizard's apply steps from a saved apply task. The inherited run calls
 * findPDSForMiningObj, which looks up the task through the metadata and stores it in m_task as a
 * side effect. The build methods that fill each step state cast m_task to an apply task, so they
 * depend on run having found one. getApplySettings reads the task's apply settings once and caches
 * them. buildApplySourceAttributes also reuses the data source already held by the data step.
 */
package oracle.dmt.dm4j.wizard.director.minings;

import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.datamining.MiningFunction;
import javax.datamining.MiningObject;
import javax.datamining.NamedObject;
import javax.datamining.base.Model;
import javax.datamining.base.Task;
import javax.datamining.data.PhysicalAttribute;
import javax.datamining.data.PhysicalAttributeRole;
import javax.datamining.resource.Connection;
import javax.datamining.task.apply.ApplySettings;
import javax.datamining.task.apply.DataSetApplyTask;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.datasources.LDSDataSource;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.AppliedOutputTableState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ApplyIDState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ApplyOutputOptionState;
import oracle.dmt.dm4j.wizard.state.miningsteps.DataState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelTestDataState;
import oracle.dmt.dm4j.wizard.state.miningsteps.SequenceAttributeState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.jdm.OraMiningFunction;
import oracle.dmt.jdm.task.apply.OraDataSetApplyTask;

/**
 * This class is responsible for populating the wizard state with the apply object's
 * task retrieved from the repository.
 * 
 */
public abstract class ModelApplyLoader extends MiningLoader {
  
  // logical data source for the task
  protected LDSDataSource m_dataLDS = null;
  
  // logical data source for apply ids
  protected LDSDataSource m_applyIdLDS = null;
  
  // apply settings used to define apply
  protected ApplySettings m_applySettings = null;
  
  protected ModelApplyLoader(WizardState state, String miningObjName) {
    super(state, miningObjName);
  }
  
  /**
   * Returns "schema.table" for the task's apply data only when that table exists. For example, a
   * URI of "SCOTT.CUST" gives schema SCOTT and table CUST, while "CUST" gives the connected user
   * and CUST. A null return leaves m_schema and m_table unset, so promptForPDS later asks the user
   * for a data source.
   */
  protected String findPDSForMiningObj(String miningObjName) throws Exception {
    String pdsURI = null;
    m_task = findTaskForMiningObj(miningObjName);
    if (m_task != null) {
      // use information about the apply data of the task
      // to make an initial guess of which data source to use.
      String pdsName = ((OraDataSetApplyTask) m_task).getApplyData().getURI();
      
      StringTokenizer pds = new StringTokenizer(pdsName, ".");
      
      String schema = null;
      String table = null;
      
      // Any URI that does not split into exactly two dot-separated parts is kept whole as the
      // table name, under the current user.
      if (pds.countTokens() == 2) {
        schema = pds.nextToken();
        table = pds.nextToken();
      } else {
        schema = DM4JConnectionManager.getUser();
        table = pdsName;
      }
      pdsURI = schema + "." + table;
      
      // Dropping the URI here, rather than returning a name that does not exist, lets the
      // inherited run treat the table as not found.
      if (!DatabaseMetadata.datasourceExists(m_state.getConnection(), schema, table)) {
        pdsURI = null;
      }
    }
    return pdsURI;
  }
  
  /**
   * Any failure in the metadata lookup or the repository retrieval is swallowed. The caller gets
   * null, the same as when no task is recorded for the object.
   */
  protected Task findTaskForMiningObj(String miningObjName) {
    Task foundTask = null;
    try {
      String taskName = DMEMetadata.getInstance().getTaskNameForMiningObject(m_state.getConnection(), "APPLY", miningObjName);
      
      if (taskName != null)
        foundTask = (Task) m_state.getJDMConnection().retrieveObject(taskName, NamedObject.task);
      
    } catch (Exception e) {
    }
    
    return foundTask;
  }
  
  /**
   * Wrap apply settings and avoid loading it twice.
   * 
   * @return apply settings object of the task
   */
  protected ApplySettings getApplySettings() throws Exception {
    
    // The first call fixes the settings for this loader. Later calls return the cached object even
    // if m_task has changed.
    if (m_applySettings == null) {
      
      OraDataSetApplyTask localApTask = (OraDataSetApplyTask) m_task;
      
      String modelName = localApTask.getModelName();
      
      // determine mining function
      String miningFunctionName = DMEMetadata.getInstance().getModelType(m_state.getConnection(), modelName);
      // An unrecognised model type leaves mf null, and that null is passed unchanged to
      // getApplySettings below.
      MiningFunction mf = null;
      if (miningFunctionName.equalsIgnoreCase("ASSOCIATION_RULES")) {
        mf = MiningFunction.association;
        
      } else if (miningFunctionName.equalsIgnoreCase("REGRESSION")) {
        mf = MiningFunction.regression;
        
      } else if (miningFunctionName.equalsIgnoreCase("CLASSIFICATION")) {
        mf = MiningFunction.classification;
        
      } else if (miningFunctionName.equalsIgnoreCase("ANOMALY_DETECTION")) {
        // anomaly detection is classification for apply
        mf = MiningFunction.classification;
        
      } else if (miningFunctionName.equalsIgnoreCase("ATTRIBUTE_IMPORTANCE")) {
        mf = MiningFunction.attributeImportance;
        
      } else if (miningFunctionName.equalsIgnoreCase("FEATURE_EXTRACTION")) {
        mf = OraMiningFunction.featureExtraction;
        
      } else if (miningFunctionName.equalsIgnoreCase("CLUSTERING")) {
        mf = MiningFunction.clustering;
      }
      
      m_applySettings = localApTask.getApplySettings(mf);
    }
    
    return m_applySettings;
  }
  
  protected MiningObject restoreMiningObject(String miningObjName) throws Exception {
    return null;
  }
  
  public boolean validate() throws Exception {
    return true;
  }
  
  /**
   * Only acts on the first call while m_dataLDS is null. It builds a logical data source from the
   * model named by the task and runs it before handing it to the data step.
   */
  public void buildLogicalDataSpecification(DataState ds) throws Exception {
    if (m_dataLDS == null) {
      
      DataSetApplyTask ta = (DataSetApplyTask) m_task;
      
      String modelName = ta.getModelName();
      Model model = (Model) m_state.getJDMConnection().retrieveObject(modelName, NamedObject.model);
      
      // The model is retrieved through the wizard's JDM connection, but the logical data source is
      // built on the connection manager's connection.
      Connection conn = DM4JConnectionManager.getConnection();
      m_dataLDS = new LDSDataSource(conn, model);
      m_dataLDS.run();
      
      ds.setLDSDataSource(m_dataLDS);
    }
  }
  
  /**
   * Reuses the logical data source of the data step, read as a ModelTestDataState. It first
   * excludes every attribute, then re-includes only the keys of the settings' source-destination
   * map.
   */
  public void buildApplySourceAttributes(ApplyIDState dsai) throws Exception {
    
    // look in the model test data step
    if (m_applyIdLDS == null) {
      
      ModelTestDataState mtds = (ModelTestDataState) m_state.getStep(StepType.DATA_STEP);
      
      LDSDataSource applyIdLDS = mtds.getLDSDataSource();
      
      dsai.setLDSDataSource(applyIdLDS);
      
      // by default everything is not included
      dsai.setAllAttributesToExclude();
      
      ApplySettings as = getApplySettings();
      
      Map sources = as.getSourceDestinationMap();
      
      // With no map saved, every attribute stays excluded.
      if (sources != null) {
        
        Object atts[] = sources.keySet().toArray();
        
        for (int i = 0; i < atts.length; i++) {
          String att = (String) atts[i];
          
          // column 1 holds the alias, column 0 the inclusion flag
          for (int j = 0; j < applyIdLDS.getRowCount(); j++) {
            // Matching uses exact, case-sensitive string equality against the NAME column. Each
            // matching row is included, so duplicate names are all marked.
            if (applyIdLDS.getData(LDSDataSource.NAME, j).equals(att)) {
              applyIdLDS.setData(LDSDataSource.INCLUDE, j, new Boolean(true));
            }
          }
        }
      }
    }
  }
  
  public void buildApplyOption(ApplyOutputOptionState dsai) throws Exception {
    
  }
  
  /**
   * Copies the schema and table found by run or chosen in promptForPDS. These are null if neither
   * step set them.
   */
  public void buildAppliedOutputLocation(AppliedOutputTableState aots) throws Exception {
    aots.setSelectedTableName(m_table);
    aots.setSelectedSchemaName(m_schema);
  }
  
  public void buildModel(ModelState ms) throws Exception {
    DataSetApplyTask ta = (DataSetApplyTask) m_task;
    ms.setSelectedModelName(ta.getModelName());
  }
  
  /**
   * Takes the first attribute of the task's apply data whose role is caseId and syncs it into the
   * state. If no attribute has that role, the case id is switched off.
   */
  public void buildSequenceAttribute(SequenceAttributeState dsai) throws Exception {
    boolean foundSequenceAttribute = false;
    
    Iterator attIt = ((OraDataSetApplyTask) m_task).getApplyData().getAttributes().iterator();
    while (attIt.hasNext()) {
      PhysicalAttribute att = (PhysicalAttribute) attIt.next();
      
      if (att.getRole().equals(PhysicalAttributeRole.caseId)) {
        dsai.syncSequenceAttribute(att.getName());
        foundSequenceAttribute = true;
        break;
      }
    }
    
    dsai.setUseCaseId(foundSequenceAttribute);
  }
  
}
