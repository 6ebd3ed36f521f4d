package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.util.Vector;

import javax.datamining.algorithm.svm.KernelFunction;

import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.datasources.LDSDataSource;
import oracle.dmt.dm4j.wizard.director.minings.AnomalyDetectionModelBuildLoader;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.minings.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/**
 * Anomaly detection algorithm step. Its only configurable algorithm is a one-class SVM, whose
 * settings are held in a child state.
 */
public class AnomalyDetectionAlgorithmState extends WizardStepState {
	private boolean m_supportVectorMachineSelected = false;
	private OneClassSVMAlgorithmState m_svmAlgorithmState;
	
	public AnomalyDetectionAlgorithmState(WizardState wizardState, 
          String name,
          StepType type){
	    super(wizardState, name, type);    
	    
	    BrowserContext ctx = 
	      getparentWizardState().getBrowserContext();
	    
	    if (ctx.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE)) {
		// The activity type is read and discarded, so this has no effect unless getActivity or
		// getType has side effects.
		ctx.getActivity().getType();
	    }
	}
	
	public LDSDataSource getLDSDataSource() {
	    ModelDataState dataState = (ModelDataState) getparentWizardState().getStep(
		    StepType.DATA_STEP);

	    return dataState.getLDSDataSource();
	}

	public String getAttributeCount() {
	    ModelDataState dataState = (ModelDataState) getparentWizardState().getStep(
		    StepType.DATA_STEP);

	    return Integer.toString(dataState.getAttributeCountFromLDSDataSource());
	}

	public String getActiveAttributeCountExcludingTargets() {
	    ModelDataState dataState = (ModelDataState) getparentWizardState().getStep(
		    StepType.DATA_STEP);

	    return Integer.toString(dataState.getActiveAttributeCountExcludingTargets());
	}

	public int getActiveAttributeCountExcludingTargetsInteger() {
	    String count = getActiveAttributeCountExcludingTargets();

	    // The count goes through a String and back. The parse cannot fail because the string comes
	    // from Integer.toString.
	    return Integer.parseInt(count);
	}

	public String getCaseCount() {
	    // The data step is cast to DataState here but to ModelDataState elsewhere. Both casts must
	    // hold for the step registered as DATA_STEP.
	    DataState dataState = (DataState) getparentWizardState().getStep(
		    StepType.DATA_STEP);

	    return Integer.toString(dataState.getCaseCount());
	}

	public int getCaseCountInteger() {
	    String count = getCaseCount();

	    return Integer.parseInt(count);
	}
	
	/**
	 * Created on first access with the defaults, so callers never get null.
	 */
	public OneClassSVMAlgorithmState getSupportVectorMachine() {
	    if (m_svmAlgorithmState == null) {
		loadDefaultSVMSetting();
	    }

	    return m_svmAlgorithmState;
	}

	public void setSupportVectorMachineAlgorithm(OneClassSVMAlgorithmState svmAlgorithmState) {
	    m_svmAlgorithmState = svmAlgorithmState;
	}
	
	/**
	 * The activity guide fixes the algorithm, so selection is offered only for other launch
	 * points.
	 */
	public boolean allowAlgorithmSelection() {
	    BrowserContext ctx = 
		getparentWizardState().getBrowserContext();
    
	    if (ctx.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE)) {
		return false;
	    }

	    return true;
	}

	protected void refreshOld() throws Exception{    
    
	}
	
	/**
	 * Refresh a view that was just loaded for the first time
	 * for all loads of views other than the first the refreshOld
	 * method will be called.
	 * 
	 * This method is just a hook method for the refresh step of 
	 * the loader pattern. The job of this method is to do anything
	 * that is needed to put the newly loaded view in synch with 
	 * the current state. 
	 * 
	 * @throws Exception
	 */
	protected void refreshNew() throws Exception{

	}
	
	protected void loadOld() throws Exception{        
	    // Defaults are loaded first so the loader always has an SVM state to fill, replacing any
	    // state set earlier.
	    loadDefaultSVMSetting();

	    AnomalyDetectionModelBuildLoader loader = 
		(AnomalyDetectionModelBuildLoader)
		getparentWizardState().
		getMiningLoader();

	    loader.buildAlgorithmSetting(this);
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
	  public boolean postValidate(Vector validationStates) 
	    throws Exception{
	    return true;
	  }

	  /**
	   * Hook for any persistence to do before loading
	   * 
	   * @pb
	   */
	  public boolean preload() 
	    throws Exception{
	    return(true);
	      
	  }


	  protected void loadNew() throws Exception{
	    loadDefaults();
	  }

	  /**
	   * load default values for this wizard state
	   */
	  protected void loadDefaults() {
	      loadDefaultSVMSetting();
	  }
	  
	  /**
	   * Each call replaces the SVM state with a fresh one, discarding any earlier edits or a state
	   * set through setSupportVectorMachineAlgorithm.
	   */
	  protected void loadDefaultSVMSetting() {
		m_svmAlgorithmState = new OneClassSVMAlgorithmState(this, 
									KernelFunction.systemDetermined,
									new Double(0.001),
									new Double(0),
									new Double(0),
									new Integer(50),
									new Double(0.1),
									true);
	  }
	  
	  /**
	   * Validate the SVM settings; the step is marked validated
	   * when no errors were found
	   */
	  public void validate(final Vector resultArray) throws Exception {
	      // m_svmAlgorithmState is null until a load or getSupportVectorMachine has run, so
	      // calling this method earlier throws NullPointerException.
	      m_svmAlgorithmState.validate(resultArray);
	      
	      // The step is never set back to DIRTY here, so a failed validation leaves the previous
	      // state unchanged.
	      if (!ValidationUtil.validationsContainsErrors(resultArray)) {
		  this.setState(StepStateType.VALIDATED);
	      }
	  }
	
}
