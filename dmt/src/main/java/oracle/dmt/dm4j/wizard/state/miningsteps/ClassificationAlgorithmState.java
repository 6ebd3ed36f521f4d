/*
 * Holds the classification algorithm choice for a mining wizard and a settings object for each of
 * the four algorithms. The four selection flags act as a radio group: turning one on clears the
 * other three, and any real change sends a validated step back to dirty. The getters create
 * settings objects lazily with defaults. loadOld lets the mining loader fill them first, while
 * loadNew resets all four. validate checks only the selected algorithm's settings, and the data
 * counts are read from the wizard's data step.
 */
package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.util.Vector;

import javax.datamining.algorithm.svm.KernelFunction;
import javax.datamining.algorithm.tree.TreeHomogeneityMetric;

import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.datasources.LDSDataSource;
import oracle.dmt.dm4j.wizard.director.minings.ClassificationModelBuildLoader;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.minings.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.jdm.algorithm.abn.OraABNModelType;

public class ClassificationAlgorithmState extends WizardStepState
{
  /**
   * The setters keep these four flags mutually exclusive, and naive Bayes starts on, so a fresh
   * state has exactly one algorithm selected.
   */
  private boolean m_decisionTreeSelected = false;
  private boolean m_adaptiveNaiveBayesSelected = false;
  private boolean m_naiveBayesSelected = true;    // naive bayes model selected by default
  private boolean m_supportVectorMachineSelected = false;
  
  private DecisionTreeAlgorithmState  m_dtAlgorithmState; 
  private AdaptiveBayesNetworkAlgorithmState m_abnAlgorithmState; 
  private NaiveBayesAlgorithmState m_nbAlgorithmState;
  private SupportVectorMachineAlgorithmState m_svmAlgorithmState;  
  public ClassificationAlgorithmState(WizardState parent,String resID, StepType type)
  {
    super(parent,resID,type);
    BrowserContext context=getparentWizardState().getBrowserContext();
    
    // From the activity guide, the activity type preselects the algorithm. Any other activity type
    // or launch point keeps the naive Bayes default.
    if(context.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE))
    {      
      ActivityType at = getparentWizardState().getBrowserContext().getActivity().getType();
      if(at == ActivityType.ADAPTIVE_NAIVE_BAYES)
      {
         setAdaptiveNaiveBayesSelected(true);   
      }
      else if (at == ActivityType.NAIVE_BAYES)
      {
        // Naive Bayes is already on at this point, so this call changes nothing and leaves the
        // step state untouched.
        setNaiveBayesSelected(true);
      }
      else if (at == ActivityType.SVM_CLASSIFICATION)
      {
        setSupportVectorMachineSelected(true);
      }
      else if (at == ActivityType.DECISION_TREE)
      {
        setDecisionTreeSelected(true);
      }
    }
    
  }
  public void setDecisionTreeSelected(boolean onOff)
  {
    // Setting the current value is a no-op, so the step is never made dirty without a real change.
    if (m_decisionTreeSelected!=onOff)
    {
      // A change after validation forces revalidation; a step in any other state keeps that state.
      if (getState()==StepStateType.VALIDATED)
        setState(StepStateType.DIRTY);
      
      m_decisionTreeSelected = onOff;
      // Turning the flag off clears only this flag, which can leave no algorithm selected; turning
      // it on clears the other three.
      if (onOff)
      {
        m_supportVectorMachineSelected = false;
        m_naiveBayesSelected = false;
        m_adaptiveNaiveBayesSelected = false;
      }
    }
  }
  
  public boolean getDecisionTreeSelected()
  {
    return m_decisionTreeSelected;
  }

  public boolean isDecisionTreeSelected()
  {
    return m_decisionTreeSelected;
  }
  
  public void setAdaptiveNaiveBayesSelected(boolean onOff)
  {
    if (m_adaptiveNaiveBayesSelected!=onOff)
    {
      if (getState()==StepStateType.VALIDATED)
        setState(StepStateType.DIRTY);
      m_adaptiveNaiveBayesSelected = onOff;
      if (onOff)
      {
        m_supportVectorMachineSelected = false;
        m_naiveBayesSelected = false;
        m_decisionTreeSelected = false;
      }
    }
  }
  
  public boolean getAdaptiveNaiveBayesSelected()
  {
    return m_adaptiveNaiveBayesSelected;
  }

  public boolean isAdaptiveNaiveBayesSelected()
  {
    return m_adaptiveNaiveBayesSelected;
  }
  public void setNaiveBayesSelected(boolean onOff)
  {
    if (m_naiveBayesSelected!=onOff)
    {
      if (getState()==StepStateType.VALIDATED)
        setState(StepStateType.DIRTY);    
      m_naiveBayesSelected = onOff;
      if (onOff)
      {
        m_decisionTreeSelected = false;
        m_supportVectorMachineSelected = false;
        m_adaptiveNaiveBayesSelected = false;
      }
    }
  }
  
  public boolean getNaiveBayesSelected()
  {
    return m_naiveBayesSelected;
  }

  public boolean isNaiveBayesSelected()
  {
    return m_naiveBayesSelected;
  }
  public void setSupportVectorMachineSelected(boolean onOff)
  {
    if (m_supportVectorMachineSelected!=onOff)
    {
      if (getState()==StepStateType.VALIDATED)
        setState(StepStateType.DIRTY);    
      m_supportVectorMachineSelected = onOff;
      if (onOff)
      {
        m_adaptiveNaiveBayesSelected = false;
        m_naiveBayesSelected = false;
        m_decisionTreeSelected = false;
      }
    }
  }
  
  public boolean getSupportVectorMachineSelected()
  {
    return m_supportVectorMachineSelected;
  }
  
  public boolean isSupportVectorMachineSelected()
  {
    return m_supportVectorMachineSelected;
  }  
  
  // Model Data
  public LDSDataSource getLDSDataSource()
  {
    // The data step is looked up by type on each call and cast to ModelDataState, so that step
    // must be a ModelDataState or a ClassCastException follows.
    ModelDataState  modelDataState = (ModelDataState)getparentWizardState().getStep(StepType.DATA_STEP);
    return modelDataState.getLDSDataSource();  
  }  
  
  public String getAttributeCount()
  {
    ModelDataState  modelDataState = (ModelDataState)getparentWizardState().getStep(StepType.DATA_STEP);
    return Integer.toString(modelDataState.getAttributeCountFromLDSDataSource());    
  }

  public String getActiveAttributeCountExcludingTargets()
  {
    ModelDataState  modelDataState = (ModelDataState)getparentWizardState().getStep(StepType.DATA_STEP);
    return Integer.toString(modelDataState.getActiveAttributeCountExcludingTargets());    
  }  

  public int getActiveAttributeCountExcludingTargetsInteger()
  { 
    // The count makes a round trip here: it is formatted to a string in
    // getActiveAttributeCountExcludingTargets and parsed back.
    return Integer.parseInt(getActiveAttributeCountExcludingTargets());
  } 
  
  public String getCaseCount()
  {
    // Only DataState is required of the data step here, a weaker cast than the ModelDataState cast
    // used by the other count methods.
    DataState dataState = (DataState)getparentWizardState().getStep(StepType.DATA_STEP);
    return Integer.toString(dataState.getCaseCount());     
  }

  public int getCaseCountInteger()
  {
    return Integer.parseInt(getCaseCount());
  } 
  
  // Decision Tree Settings
  public DecisionTreeAlgorithmState getDecisionTree() 
  {
    // Callers always get an object: a null field, including one stored through setDecisionTree, is
    // replaced by defaults before returning.
    if (m_dtAlgorithmState == null)
      loadDefaultDTSetting();
    return  m_dtAlgorithmState; 
  }
  
  public void setDecisionTree(DecisionTreeAlgorithmState dt)
  { 
    m_dtAlgorithmState = dt;   
  }
 

  // Adaptive Bayes Network Settings 
  public AdaptiveBayesNetworkAlgorithmState getAdaptiveNetworkBayes() 
  { 
    if (m_abnAlgorithmState == null)
      loadDefaultABNSetting();
    return  m_abnAlgorithmState; 
  } 
  
  public void setAdaptiveNetworkBayes(AdaptiveBayesNetworkAlgorithmState abn)
  { 
    m_abnAlgorithmState = abn;   
  }
 
  // Naive Bayes Settings 
  public NaiveBayesAlgorithmState getNaiveBayes() 
  { 
    if (m_nbAlgorithmState == null)
      loadDefaultNBSetting();
    return  m_nbAlgorithmState; 
  }
  
  public void setNaiveBayes(NaiveBayesAlgorithmState nb)
  { 
    m_nbAlgorithmState = nb;   
  }
  
// SVM Settings
  public SupportVectorMachineAlgorithmState getSupportVectorMachine() 
  { 
    if (m_svmAlgorithmState == null)
      loadDefaultSVMSetting();
    
    return  m_svmAlgorithmState; 
  } 
  
  public void setSupportVectorMachineAlgorithm(SupportVectorMachineAlgorithmState svm)
  { 
    m_svmAlgorithmState = svm;   
  }
  
/**
 * Algorithm selection is not allowed when launched from the activity guide.
 */  
   
  public boolean allowAlgorithmSelection() 
  {
    BrowserContext context=getparentWizardState().getBrowserContext();

    if(context.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE))
    {      
      return false;
    }
    return true;
  }  
   
  
  protected void refreshOld() throws Exception
  {
    refreshABNSetting();    
  }
  protected void refreshNew() throws Exception
  {
    refreshABNSetting();
  }
  protected void loadOld() throws Exception
  {
    ClassificationModelBuildLoader loader = (ClassificationModelBuildLoader)getparentWizardState().getMiningLoader();
    // The loader writes the saved build's algorithm settings into this state first, so the getters
    // below only fill gaps and never overwrite what it set.
    loader.buildAlgorithmSetting(this); 
 
    // Load defaults for any settings the loader did not set.
    getNaiveBayes();
    getAdaptiveNetworkBayes();
    getSupportVectorMachine();
    getDecisionTree();
  }
  public boolean postValidate(Vector validations) throws Exception
  {
    return true;
  } 
  public boolean preload()  throws Exception 
  { 
     return true;
  }

  /**
   * A new build discards existing settings objects: loadDefaults replaces all four, unlike
   * loadOld, which keeps any that are already present.
   */
  protected void loadNew() throws Exception
  { 
    // Load defaults
    loadDefaults();
  }  
  
    protected void refreshABNSetting()
  {  
  }
  
  
  protected void loadDefaultABNSetting()
  {     
    // Every ABN default except the master sample is fixed. The values are kept as strings and
    // converted with new Integer(String) in the constructor call below.
    int maxBnetSize = 0;
    String inpMasterSample = "1";
    String defaultMasterSample = "10";
    String defaultPercentMissingValue = "1";
    String defaultTimeOut = "25";
    String defaultMinNumberExamples = "10";
   
    ModelDataState  mds = (ModelDataState)getparentWizardState().getStep(StepType.DATA_STEP);
    int attributeCount = mds.getActiveAttributeCountExcludingTargets();
    int caseCount = mds.getCaseCount();
    
    // The master sample is 1 when attributes outnumber cases or there are fewer than 300 cases,
    // else 10. For example, 50 attributes and 1000 cases give 10, 500 attributes and 400 cases
    // give 1, and 20 attributes and 250 cases give 1.
    if ( attributeCount > caseCount )
    {
      inpMasterSample = "1";
     }
   else
   {
      if (caseCount < 300)
      {
         inpMasterSample = "1";
      }
      else
      {
          inpMasterSample = defaultMasterSample;
      }
    }
    
    // Any existing ABN settings object is replaced with a single-feature model built from these
    // values.
    m_abnAlgorithmState = new AdaptiveBayesNetworkAlgorithmState(this,
                                                                 OraABNModelType.singleFeature,
                                                                 new Integer(maxBnetSize),
                                                                 new Integer(inpMasterSample),
                                                                 new Integer(defaultTimeOut),
                                                                 new Integer(defaultMinNumberExamples),
                                                                 new Integer(defaultPercentMissingValue));
  }



  protected void loadDefaults()
  {
     // Each call builds a new settings object for every algorithm, so earlier edits to any
     // algorithm's settings are lost.
     loadDefaultABNSetting();  
     loadDefaultNBSetting(); 
     loadDefaultSVMSetting(); 
     loadDefaultDTSetting(); 
  }
  protected void loadDefaultNBSetting()
  { 
    m_nbAlgorithmState = new NaiveBayesAlgorithmState(this, new Double(0.0), new Double(0.0) );
  }
  
  protected void loadDefaultSVMSetting()
  { 
    m_svmAlgorithmState = new SupportVectorMachineAlgorithmState(this, KernelFunction.systemDetermined, new Double(0.001),
                                                                new Double(0.0), new Double(0.0), new Integer(50), true);
  }

  // Defaults: MaxDepth(7), MinNodeCases(10), MinNodeCasesPercent(0.05), MinSplitCases(20), MinSplitCasesPercent(0.10)
  protected void loadDefaultDTSetting()
  { 
     m_dtAlgorithmState = new DecisionTreeAlgorithmState(this, new Integer(7), new Integer(10), new Double(0.05), 
                                                                     new Integer(20), new Double(0.10), TreeHomogeneityMetric.gini);
  }
  
  
  
  
  
  public void validate(Vector validations) throws Exception
  {
  // The settings fields are read directly here, not through the lazy getters, so a load path must
  // have created them before validate runs.
  if (isAdaptiveNaiveBayesSelected()) 
    m_abnAlgorithmState.validate(validations);   
  if (isNaiveBayesSelected()) 
      m_nbAlgorithmState.validate(validations);  
  if (isDecisionTreeSelected()) 
      m_dtAlgorithmState.validate(validations); 
  if (isSupportVectorMachineSelected()) 
      m_svmAlgorithmState.validate(validations); 
   // The step becomes validated only if the shared list holds no errors, including any already in
   // it when validate was called. With no algorithm selected, nothing is checked before this test.
   if (!ValidationUtil.validationsContainsErrors(validations))
      this.setState(StepStateType.VALIDATED);
        
  }
}
