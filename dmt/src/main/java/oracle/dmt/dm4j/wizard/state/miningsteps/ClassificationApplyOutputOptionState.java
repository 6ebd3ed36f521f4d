/*
 * Manages the output options of a classification apply wizard around a data source of the model's
 * target values. That source either comes from the activity guide's step options or is built and
 * run against the model step's selected model. It backs the priors count, the top-N limit and the
 * target lists. Every load and refresh path reloads it, and the saved-apply paths then let the
 * loader set the options. A listener on the source marks a validated step dirty when its cells
 * change.
 */
package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

import oracle.bali.ewt.model.TwoDModelAdapter;
import oracle.bali.ewt.model.TwoDModelEvent;
import oracle.dmt.dm4j.activity.steps.ClassificationApplyStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.datasources.ClassificationTargetSource;
import oracle.dmt.dm4j.wizard.director.minings.ClassificationModelApplyLoader;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.miningsteps.ApplyOutputOptionError;

public class ClassificationApplyOutputOptionState extends ApplyOutputOptionState
{
  protected ClassificationTargetSource m_classificationTargetDS;
  protected ClassificationApplyStepOptions m_options;
  // Marks the step dirty when the target values change
  CheckForDataSourceChanges m_dataSourcelistener=new CheckForDataSourceChanges();
  public ClassificationApplyOutputOptionState(WizardState parent,String resID,StepType type)
  {
    super(parent,resID, type);
    BrowserContext context=getparentWizardState().getBrowserContext();
    // m_options is set only for an activity-guide launch with classification apply options.
    // From any other launch point loadDefaults reads the targets of the model step's model.
    if(context.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE)&&
           (context.getOptions() instanceof ClassificationApplyStepOptions))    
      {
        m_options = (ClassificationApplyStepOptions)context.getOptions();
      }    
  } 

  public int getNumberOfPriorsInteger()
  { 
     // This counts the rows of the target source, so loadDefaults or setClassificationTargets must
     // have run first.
     return  m_classificationTargetDS.getRowCount();
  }
  /**
* Loads the new state and then the classification target values.
* @throws Exception If an error occurs while loading.
*/   
  protected void loadNew() throws Exception
   {
     super.loadNew();
     loadDefaults();
   }

  

   
  private void loadDefaults() throws SQLException
  {
    // Activity guide options supply a source that is used without running it. Otherwise a new
    // source is built for the selected model and run here.
    if (m_options != null)
      m_classificationTargetDS = m_options.getTargetValuesDataSource();
    else
    {
      m_classificationTargetDS = new ClassificationTargetSource(getparentWizardState().getJDMConnection(),
        ((ModelState)getparentWizardState().getStep(StepType.MODEL_STEP)).getSelectedModelName());
      m_classificationTargetDS.run();
    }
    
   // The listener is attached to whichever source was chosen, so edits to its target values move a
   // validated step back to dirty.
   setDataUsageListener();   
  }  
  
  protected void setDataUsageListener()
  {
    m_classificationTargetDS.addModelListener(m_dataSourcelistener);
  }
  
  public Vector addSpecificPrediction(String value) throws Exception
  {
    return new Vector();
  }
  
  protected void validateSpecificPredictions(Vector errors) throws Exception
  {
  }
  
  protected void validateTopNPredictions(Vector errors) throws Exception
  {
    super.validateTopNPredictions(errors);
    // The range check runs only when the list holds no errors, whether from the superclass checks
    // or from before the call.
    if(!ValidationUtil.validationsContainsErrors(errors))
    {
      int num = m_classificationTargetDS.getRowCount();
      // N must be from 1 to the number of target values. With 3 target values, N of 0 or 5 adds an
      // error whose argument is "3".
      if(getNumberOfTopNPredictions().intValue()<=0||(getNumberOfTopNPredictions().intValue()>num))
      {
        String msg = ResourceUtilities.getstateExceptionMessage(
                      "APPLY_OPTION_MAXIMUM_RANKED_PREDICTIONS");
        String args[]={String.valueOf(num)};
        errors.add(new StateValidation(ApplyOutputOptionError.APPLY_OPTION_BOTN_MAXIMUM_RANKED_PREDICTIONS, msg,args));
       }
   }
  }
  
  
  protected void refreshNew() throws Exception
  {
    super.refreshNew();
    loadDefaults();
  }
  protected void refreshOld() throws Exception
  {
    super.refreshOld();
    // Defaults are loaded before the loader runs, so the saved apply options it builds are not
    // replaced afterwards.
    loadDefaults(); 
    ClassificationModelApplyLoader loader = (ClassificationModelApplyLoader)getparentWizardState().getMiningLoader();
    loader.buildApplyOption(this);
  }
  protected void loadOld() throws Exception
  {
    super.loadOld();
    loadDefaults();
    ClassificationModelApplyLoader loader = (ClassificationModelApplyLoader)getparentWizardState().getMiningLoader();
    loader.buildApplyOption(this);
     
    
  }
  public boolean preload() throws Exception
  {
    return true;
  }
  public boolean postValidate(Vector validations) throws Exception
  {
    return true;
  }
  
  public void setListOfSpecificPredictionValues(Vector listOfSpecificPredictionValues)
  {    
  } 
  public void setClassificationTargets(ClassificationTargetSource tds)
  {
     m_classificationTargetDS = tds;
  }
 
  public ClassificationTargetSource getClassificationTargets()
  {
    return m_classificationTargetDS;
  }
   public Vector getClassificationTargetsAsVector(boolean firstOnly)
  {
    // The firstOnly flag is passed straight to the target source, which decides which values are
    // returned.
    return m_classificationTargetDS.getIncludedTargetValues(firstOnly);
  }
  public HashMap getClassificationTargetPredictionColumns(boolean firstOnly)
  {
    return m_classificationTargetDS.getTargetPredictionColumns(firstOnly);
    
  }  
    
  private class CheckForDataSourceChanges extends TwoDModelAdapter
  {   
    public void invalidateCells(TwoDModelEvent e)
    {
      // Only a validated step is downgraded; cell changes in any other state leave the state as it
      // is.
      if (getState()==StepStateType.VALIDATED)
        setState(StepStateType.DIRTY);
    }
  }  
}
