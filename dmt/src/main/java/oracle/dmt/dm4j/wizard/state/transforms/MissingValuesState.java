package oracle.dmt.dm4j.wizard.state.transforms;

import java.sql.Connection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.wizard.director.transforms.MissingValuesDirector;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.state.transformsteps.MissingValuesDataUsageState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dss.graph.Graph;
import oracle.dss.util.DefaultErrorHandler;

/**
 * Model the state for the Missing Values wizard.
 */
public class MissingValuesState extends TransformWizardState
{
  private Graph  m_graph                   = null;

  /**
   * Constructor.
   * 
   * @param browserContext Specifies the data mining task UI invoked it from.
   */
  public MissingValuesState(
    BrowserContext browserContext,
    Connection connPar)
  {
    super(browserContext, connPar);
    m_director = new MissingValuesDirector(this);
    
    // Always true in the constructor; the graph is set up as in DiscretizeState.
    if (null == m_graph)
    {
      DefaultErrorHandler eh = new DefaultErrorHandler();
      eh.setDebugMode(0);
      m_graph = new Graph(eh);
      m_graph.setLocale(Locale.getDefault());
      m_graph.setGraphType(17);
      m_graph.setAutoLayout(2);

      // Remove the color coded legend graphic from the dialog:
      m_graph.getPFJ().setDisplay(m_graph.getPFJ().getLegendArea(), false);
    }
  }

  public Graph getGraph()
  {
    return m_graph;
  }

  public void exit()
  {
    // call the super's exit()
    super.exit();

    // Released once; getGraph returns null after exit or finish.
    if (null != m_graph)
    {
      m_graph.cleanUp();
      m_graph = null;
    }  
    
    // Look up the data usage step; nothing is sent to it
    MissingValuesDataUsageState s = (MissingValuesDataUsageState)getStep(StepType.DATA_USAGE_STEP);
  }

  /**
   * Method that is Called after the last step is done.
   */
  public void finish(Vector paramsIn) throws Exception
  {
    super.finish(paramsIn);  
  
    if (null != m_graph)
    {
      m_graph.cleanUp();
      m_graph = null;
    }
    
    // Look up the data usage step; nothing is sent to it
    MissingValuesDataUsageState s = (MissingValuesDataUsageState)getStep(StepType.DATA_USAGE_STEP);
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
        // If a settings step has been changed, mark the third settings step inconsistent.
        if (StepType.SETTING_STEP_1 == step)
        {
          if ((StepType.SETTING_STEP_3 == key) && (s.getState() != StepStateType.UNLOADED))
          {
            setStepState(s, StepStateType.INCONSISTENT);
          }
        }
        else if (StepType.SETTING_STEP_2 == step)
        {
          if ((StepType.SETTING_STEP_3 == key) && (s.getState() != StepStateType.UNLOADED))
          {
            setStepState(s, StepStateType.INCONSISTENT);
          }
        }
        else if (StepType.DATA_USAGE_STEP == step)
        {
          if ((StepType.SETTING_STEP_1 == key) && (s.getState() != StepStateType.UNLOADED))
          {
            setStepState(s, StepStateType.INCONSISTENT);
          }
          if ((StepType.SETTING_STEP_2 == key) && (s.getState() != StepStateType.UNLOADED))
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
}
