/*
 * Wizard state for a stratified transform, pairing a StratifiedDirector with a Graph that steps
 * fetch through getGraph. Only the two-argument constructor builds the graph; exit and finish
 * release it after the superclass work. invalidateFurtherSteps keeps dependent steps in step: a
 * data step change invalidates the following name and setting steps, a SETTING_STEP change
 * invalidates SETTING_STEP_1, and any change invalidates a later finish step.
 */
package oracle.dmt.dm4j.wizard.state.transforms;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.wizard.director.transforms.StratifiedDirector;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dss.graph.Graph;
import oracle.dss.util.DefaultErrorHandler;

public class StratifiedState extends TransformWizardState
{
  private Graph m_graph = null;

  /**
   * Default constructor; creates the director and the graph for this wizard.
   */
  public StratifiedState(BrowserContext context, Connection connection)
  {
    super(context, connection);

    m_director = new StratifiedDirector(this);

    if(null == m_graph) {
      DefaultErrorHandler dh = new DefaultErrorHandler();
      dh.setDebugMode(0);

      // The graph gets an error handler in debug mode 0, the default locale, and its legend area
      // not displayed.
      m_graph = new Graph(dh);
      m_graph.setLocale(Locale.getDefault());
      m_graph.setGraphType(17);
      m_graph.setAutoLayout(2);
      m_graph.getPFJ().setDisplay(m_graph.getPFJ().getLegendArea(), false);
    }
  }

  /**
   * Only keys after stepType are examined, and UNLOADED steps are never changed. For example, with
   * keys DATA_STEP, SETTING_STEP, SETTING_STEP_1, FINISH_STEP and stepType SETTING_STEP, a loaded
   * SETTING_STEP_1 and FINISH_STEP become INCONSISTENT; with stepType DATA_STEP, a loaded
   * SETTING_STEP joins them.
   */
  protected void invalidateFurtherSteps(StepType stepType)
    throws Exception
  {
    WizardStepState sibling = null;

    boolean foundStep = false;
    Vector  stepKeys  = getStepKeys();

    StepType iterStepType = null;

    for (Iterator i = stepKeys.iterator(); i.hasNext(); )
    {
      iterStepType = (StepType)i.next();
      sibling      = getStep(iterStepType);

      if (iterStepType == stepType)
        foundStep=true;
      else if(foundStep==true)
      {
        // ----------------------------------------------------------------
        // data step invalidates setting and name step
        // ----------------------------------------------------------------

        if (StepType.DATA_STEP == stepType)
        {
          if ((StepType.NAME_STEP == iterStepType) &&
              (sibling.getState() != StepStateType.UNLOADED))
          {
            setStepState(sibling, StepStateType.INCONSISTENT);
          }
          else if ((StepType.SETTING_STEP == iterStepType) &&
                   (sibling.getState() != StepStateType.UNLOADED))
          {
            setStepState(sibling, StepStateType.INCONSISTENT);
          }
          else if ((StepType.SETTING_STEP_1 == iterStepType) &&
                   (sibling.getState() != StepStateType.UNLOADED))
          {
            setStepState(sibling, StepStateType.INCONSISTENT);
          }
        }

        // This check sits outside the DATA_STEP branch, so it applies when the setting step itself
        // changed.
        if ((StepType.SETTING_STEP == stepType) &&
            (StepType.SETTING_STEP_1 == iterStepType) &&
            (sibling.getState() != StepStateType.UNLOADED))
        {
          setStepState(sibling, StepStateType.INCONSISTENT);
        }

        // ----------------------------------------------------------------
        // any change invalidates a following finish step
        // ----------------------------------------------------------------

        if ((StepType.FINISH_STEP == iterStepType) &&
            (sibling.getState() != StepStateType.UNLOADED))
        {
          setStepState(sibling, StepStateType.INCONSISTENT);
        }
      }
    }
  }

  public Graph getGraph()
  {
    return m_graph;
  }
    
  public void exit()
  {
    super.exit();
        
    // -------------------------
    // Clean up Graph resources
    // -------------------------
    if(null != m_graph) {
      // Nulling after cleanUp keeps a second exit or a later finish from cleaning the graph again.
      m_graph.cleanUp();
      m_graph = null;
    }        
  }
 
  public void finish(Vector stepArguments)
    throws Exception
  {
    // Graph cleanup runs only when the superclass finish returns normally.
    super.finish(stepArguments);
      
    // -------------------------
    // Clean up Graph resources
    // -------------------------
    if(null != m_graph) {
      m_graph.cleanUp();
      m_graph = null;
    }
  }

  /**
   * Creates no graph, so getGraph returns null and the graph cleanup in exit and finish is
   * skipped.
   */
  public StratifiedState(BrowserContext context, Connection connection,
                         boolean constructCodeGen)
  {
    super(context, connection);

    m_director = new StratifiedDirector(this);
  }

  public void constructCodGen() throws Exception
  {
    if (m_director != null)
      ((StratifiedDirector)m_director).constructCodeGen();
  }

  public Vector getTxSQL(String creationMode) throws Exception
  {
    // Yields null without a director.
    if (m_director != null)
      return m_director.getTxSQL(creationMode);

    return null;
  }

  public Hashtable getCodeGenCreateBuildArguments()
  {
    // Null without a director; otherwise the director's build argument table.
    if (m_director != null)
      return m_director.getCodeGenCreateBuildArguments();
    else
      return null;
  }

}
