/*
 * Keeps the algorithm settings for a regression wizard step, where support vector machine is the
 * only algorithm handled. The settings object is built with defaults when a new wizard loads or on
 * first access, or filled by the regression build loader when an existing wizard is reopened.
 * Changing the algorithm choice drops a validated step back to dirty. Validation is handed to the
 * SVM settings, and the step becomes validated only if the shared validations vector holds no
 * errors afterwards. Attribute and case counts come from the parent wizard's data step.
 */
package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.util.Vector;

import javax.datamining.algorithm.svm.KernelFunction;

import oracle.dmt.dm4j.datasources.LDSDataSource;
import oracle.dmt.dm4j.wizard.director.minings.RegressionModelBuildLoader;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.minings.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

public class RegressionAlgorithmState extends WizardStepState
{
  private SupportVectorMachineAlgorithmState m_svmAlgorithmState; 

  private boolean m_supportVectorMachineSelected=false;
  
  public RegressionAlgorithmState(WizardState wizUIParent,String sStateName,
                                  StepType stepType)
  {
    super(wizUIParent,sStateName,stepType);
  }


  /**
   * Only a real change has any effect: a VALIDATED step becomes DIRTY, other states are left
   * alone, and passing the current value does nothing.
   */
  public void setSupportVectorMachineSelected(boolean supportVectorMachineSelected)
  {
    if(m_supportVectorMachineSelected!=supportVectorMachineSelected)
    {
      if(getState()==StepStateType.VALIDATED)
      {
        setState(StepStateType.DIRTY);
      }
      m_supportVectorMachineSelected=supportVectorMachineSelected;
    }
  }

  /**
   * Same field as isSupportVectorMachineSelected.
   */
  public boolean getSupportVectorMachineSelected(){return m_supportVectorMachineSelected;}

  public boolean isSupportVectorMachineSelected(){return m_supportVectorMachineSelected;}


  public LDSDataSource getLDSDataSource()
  {
    return((ModelDataState)getparentWizardState().
           getStep(StepType.DATA_STEP)).getLDSDataSource();
  }
  
  public int getAttributeCount()
  {
    return((ModelDataState)getparentWizardState().
           getStep(StepType.DATA_STEP)).getAttributeCountFromLDSDataSource();
  }
  
  /**
   * Cast to ModelDataState, while getCaseCount casts the same step only to DataState.
   */
  public int getActiveAttributeCountExcludingTargets()
  {
    return((ModelDataState)getparentWizardState().
           getStep(StepType.DATA_STEP)).getActiveAttributeCountExcludingTargets();
  }
  
  public int getCaseCount()
  {
    return((DataState)getparentWizardState().
           getStep(StepType.DATA_STEP)).getCaseCount();
  }

  /**
   * Builds default settings on first access, and again after setSupportVectorMachineAlgorithm has
   * stored null.
   */
  public SupportVectorMachineAlgorithmState getSupportVectorMachine()
  {
    if(m_svmAlgorithmState==null)
    {
      loadDefaultSVMSetting();
    }
    return(m_svmAlgorithmState);
  }

  public void setSupportVectorMachineAlgorithm(SupportVectorMachineAlgorithmState state){
    m_svmAlgorithmState=state;
  }

  protected void refreshOld() throws Exception
  {
  
  }

  protected void refreshNew() throws Exception
  {
  
  }

  /**
   * The loader builds the settings first; the getter call then creates defaults only if the loader
   * left none.
   */
  protected void loadOld() throws Exception
  {
    //restore algorithm settings from restored function settings
    //Assume SVM
    ((RegressionModelBuildLoader)getparentWizardState().getMiningLoader()).
                                                                         buildAlgorithmSetting(this);    
    //Mark old wizard as using SVM.
    getSupportVectorMachine();
    setSupportVectorMachineSelected(true);
  }

  
  public boolean postValidate(Vector validations)throws Exception
  {
    return(true);
  }

  public boolean preload() throws Exception
  {
    return(true);
  }


  /**
   * Always replaces any existing settings with a fresh default object before marking SVM as
   * selected.
   */
  protected void loadNew() throws Exception
  {
    loadDefaults();
    setSupportVectorMachineSelected(true);
  }

  protected void loadDefaults()
  {
    loadDefaultSVMSetting();
  }

  protected void loadDefaultSVMSetting()
  {
    // Each call builds a new settings object with this step as its parent, discarding earlier
    // edits.
    m_svmAlgorithmState=new SupportVectorMachineAlgorithmState(this,KernelFunction.systemDetermined,
                                                       new Double(0.001),
                                                       new Double(0.0),
                                                       new Double(0.0),
                                                       new Integer(50),
                                                       new Double(0.0),
                                                       true);

  }

  public void validate(Vector validations) throws Exception
  {
    // The error check covers the whole vector, so errors added before this call also keep the step
    // from becoming VALIDATED.
    m_svmAlgorithmState.validate(validations);
    if (!ValidationUtil.validationsContainsErrors(validations))
    {
      setState(StepStateType.VALIDATED);
    }
  }

}
