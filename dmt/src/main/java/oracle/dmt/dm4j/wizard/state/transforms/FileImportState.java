package oracle.dmt.dm4j.wizard.state.transforms;

import java.sql.Connection;
import java.util.Iterator;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.wizard.director.transforms.FileImportDirector;
import oracle.dmt.dm4j.wizard.director.transforms.FileImportProcess;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FileImportDestinationState;
import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * Model the state for the File Import wizard.
 */
public class FileImportState extends WizardState
{
  /**
   * This field has the concrete director type that getExistValue needs.
   */
  protected FileImportDirector m_director = null;
  
 /**
  * Constructor.
  * 
  * @param browserContext Specifies the data mining task UI invoked it from.
  */
  public FileImportState(
    BrowserContext    browserContext, 
    Connection        conPar)
  {
    super(browserContext, conPar);
    m_director = new FileImportDirector(this);
  }


  /**
   * Cause the director to construct the results
   */
  public void construct() throws Exception
  {
    if (m_director != null)
    {
      m_director.construct();
    }
  }

  /**
   * Returns -1 when there is no director; the constructor always creates one.
   */
  public int getExistValue() throws Exception
  {
    if (m_director != null)
    {
      return m_director.getExistValue();
    }
    return -1;
  }
    
 /**
  * Invalidate any other selections stored in other steps when a step's value changes
  * step - the step that just changed
  */
  protected void invalidateFurtherSteps(StepType step) throws Exception
  {
    boolean subsequent = false;
    Vector keys = getStepKeys();
    Iterator iter = keys.iterator();
    // Same invalidation rule as the other transform states: a data change marks name and settings
    // inconsistent, and any change marks finish.
    while (iter.hasNext())
    {
      StepType key = (StepType) iter.next();
      WizardStepState s = getStep(key);
      if (key == step)
      {
        subsequent = true; // only the steps after this one are affected
      }
      else if (subsequent)
      {
        // If DataStep has been changed, mark the name and settings steps inconsistent.
        if (StepType.DATA_STEP == step)
        {
          if ((StepType.NAME_STEP == key) && (s.getState() != StepStateType.UNLOADED))
          {
            setStepState(s, StepStateType.INCONSISTENT);
          }
          else if ((StepType.SETTING_STEP == key) && (s.getState() != StepStateType.UNLOADED))
          {
            setStepState(s, StepStateType.INCONSISTENT);
          }
        }
        // For all step changes, mark FinishStep inconsistent
        if ((StepType.FINISH_STEP == key) && (s.getState() != StepStateType.UNLOADED))
        {
          setStepState(s, StepStateType.INCONSISTENT);
        }
      }
    }
  }
  
  /**
   * Method that is Called after the last step is done.
   */
  public void finish(Vector paramsIn) throws Exception
  {
    // Run through the Progress Bar so that the user get good feedback
    // on the activity and an opportunity to cancel out of the activity.
    
    FileImportProcess process = new FileImportProcess(m_director);
    
    String title           = ResourceUtilities.getUILabel("TRANSFORMATION_FINISH_DIALOG_TITLE");
    String description     = ResourceUtilities.getUILabel("FILEIMPORT_FINISH_DIALOG_DESC");
    ProgressBar progressBar        = new ProgressBar(BrowserFrame.getMainFrame(), title, process, true);
    process.setProgressBar(progressBar);
    // The dialog title passed to start differs from the one given to the constructor.
    progressBar.start(ResourceUtilities.getUILabel("FILEIMPORT_FINISH_DIALOG_TITLE"), description);
    // Progress bar ends whether it completed, failed or was cancelled by the user
    Exception e =  process.getException();
    if ( e != null)
    {
      // The process failed, we're done.
      doAbortCancel(e);
      return;
    }
    if (progressBar.hasUserCancelled())
    {
      return;
    }

    setWizardFinished(true);

    // show the loaded table in the browser, as the transformation wizards show theirs
    if (BrowserFrame.getMainFrame() != null && BrowserFrame.getMainFrame().isShowing())
    {
      FileImportDestinationState destination = (FileImportDestinationState)getStep(StepType.SETTING_STEP_2);
      if (destination.getUseNewTable())
        BrowserFrame.getMainFrame().findSchemaObject(DM4JConnectionManager.getUser(),
                                                     destination.getNewTableName(), "TABLE");
      else
        BrowserFrame.getMainFrame().findSchemaObject(destination.getSelectedSchemaName(),
                                                     destination.getSelectedTableName(), "TABLE");
    }
  }
}
