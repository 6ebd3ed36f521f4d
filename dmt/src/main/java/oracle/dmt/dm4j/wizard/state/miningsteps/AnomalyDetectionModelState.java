package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.sql.SQLException;
import java.util.Vector;

import javax.datamining.NamedObject;
import javax.datamining.base.Model;

import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.wizard.director.minings.AnomalyDetectionModelApplyLoader;
import oracle.dmt.dm4j.wizard.state.minings.AnomalyDetectionModelApplyState;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * Model selection step for anomaly detection models stored in the database.
 */
public class AnomalyDetectionModelState 
  extends ModelState {
  
  /**
   * Public constructor
   * 
   * @param   wizardState - WizardState 
   */  
  public AnomalyDetectionModelState(WizardState wizardState, 
					   String name,
					   StepType type){
    
    super(wizardState, name, type);
  }
  
  /**
   * Restore the model back to the original Model object (from database)
   * 
   * @return Model JDM model restored from dbms catalog
   */
  public Model restoreModel() throws Exception{
    WizardState parent = this.getparentWizardState();
    
    NamedObject objType = NamedObject.model;
    
    // The selected name is upper-cased before the lookup. A null selection throws
    // NullPointerException.
    Model model = (Model)parent.getJDMConnection().retrieveObject(this.getSelectedModelName().toUpperCase(), objType);
    
    return model;
  }

  /**
   * Load the list of anomaly detection model names into m_modelNames
   */
  protected void loadModelNames() throws SQLException {
	// Only models whose function is ANOMALY_DETECTION are listed.
	m_modelNames = DMEMetadata.getInstance().getModelNames(getparentWizardState().getConnection(), 
			"ANOMALY_DETECTION");
  }

  /**
   * Load the state of a previously loaded view
   */
  protected void loadOld() throws Exception{
    super.loadOld();

    performLoadOld();
   }
  
  // Only an apply wizard fills this state from its mining loader
  protected void performLoadOld() throws Exception {
      // Other wizard types load nothing here, so only an apply wizard's loader fills this state.
      if(AnomalyDetectionModelApplyState.class.isInstance(this.getparentWizardState())) {    	
	  AnomalyDetectionModelApplyLoader loader = 
	      (AnomalyDetectionModelApplyLoader)
	      this.getparentWizardState().
	      getMiningLoader();
	  
	  loader.buildModel(this);
      }
  }

  protected void loadNew() throws Exception {
    super.loadNew();
  }

  /**
   * Refresh a previously loaded view
   */
  protected void refreshOld()  throws Exception {
      super.refreshOld();

      // A refresh reloads from the apply loader, so the loader's values replace any edits made
      // since the last load.
      performLoadOld();
  }

  protected void refreshNew()  throws Exception {
    super.refreshNew();
  }
  
  /**
   * Check state for validity
   *   
   * @pc 
   * @param   validationStates - Vector of StateValidation 
   *            Classes
   * @throws java.lang.Exception
   * @return true if state is valid
   * @po throws Exception if an unrecoverable error occurs returning 
   *    false indicates that the current state is not valid but
   *    that it is recoverable
   */
  public boolean postValidate(Vector validationStates) throws Exception {
    
      boolean result = true;
      
      // Simply passes on the parent result, since this class adds no checks of its own.
      if(!super.postValidate(validationStates)) {
	  result = false;
      }
    
      return result;
  }
  
}
