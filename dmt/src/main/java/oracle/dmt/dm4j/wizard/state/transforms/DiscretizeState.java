package oracle.dmt.dm4j.wizard.state.transforms;

import java.sql.Connection;
import java.util.Locale;
import java.util.Vector;

import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.wizard.director.transforms.DiscretizeDirector;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dss.graph.Graph;
import oracle.dss.util.DefaultErrorHandler;

/**
 * Model the state for the Bin transform wizard.
 */
public class DiscretizeState extends TransformWizardState
{
  private Graph  m_graph                   = null;

  /**
   * Constructor.
   * 
   * @param browserContext Specifies the data mining task UI invoked it from.
   */
  public DiscretizeState(
    BrowserContext   browserContext, 
    Connection conPar)
  {
    super(browserContext, conPar);
    m_director = new DiscretizeDirector(this);

    // Always true in the constructor, since the field starts as null.
    if (null == m_graph)
    {
      DefaultErrorHandler eh = new DefaultErrorHandler();
      eh.setDebugMode(0);
      m_graph = new Graph(eh);
      m_graph.setLocale(Locale.getDefault());
      // Graph type and layout codes are passed to the graph library as they stand.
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

    // The graph is released and cleared here, so getGraph returns null once the wizard ends.
    if (null != m_graph)
    {
      m_graph.cleanUp();
      m_graph = null;
    }  
    
    // Send an Canceled event to the data usage step so it can exit gracefully 
    WizardStepState s = getStep(StepType.DATA_USAGE_STEP);
    if (s != null)
    {
      s.abortCleanUp();
    }
    
    // Send an Canceled event to the data step so it can exit gracefully
    s = getStep(StepType.DATA_STEP);
    if (s != null)
    {
      s.abortCleanUp();
    }
  }

  /**
   * Method that is Called after the last step is done.
   */
  public void finish(Vector paramsIn) throws Exception
  {
    // The parent's finish runs first, before the graph and step cleanup.
    super.finish(paramsIn);  
  
    // Cleared after finish, so the graph cannot be used again in this state.
    if (null != m_graph)
    {
      m_graph.cleanUp();
      m_graph = null;
    }
    
    // Send a Finished event to the DataUsage step to allow it to exit gracefully 
    WizardStepState s = getStep(StepType.DATA_USAGE_STEP);
    if (s != null)
    {
      s.finishCleanUp();
    }
    
    // Send a Finished event to the data step so it can exit gracefully
    s = getStep(StepType.DATA_STEP);
    if (s != null)
    {
      s.finishCleanUp();
    }
  }
}
