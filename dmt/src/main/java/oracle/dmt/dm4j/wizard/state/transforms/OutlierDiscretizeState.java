/*
 * Keeps wizard state for an outlier or discretize transform, pairing an OutlierDiscretizeDirector
 * with a Graph that getGraph hands to the steps. The graph lives from construction until exit or
 * finish, which release it and then clean up the data usage and data steps.
 */
package oracle.dmt.dm4j.wizard.state.transforms;

import java.sql.Connection;
import java.util.Locale;
import java.util.Vector;

import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.wizard.director.transforms.OutlierDiscretizeDirector;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dss.graph.Graph;
import oracle.dss.util.DefaultErrorHandler;

/**
 * Wizard state transform.
 *
 */
public class OutlierDiscretizeState extends TransformWizardState {
    private Graph m_graph = null;

    public OutlierDiscretizeState(BrowserContext context, Connection connection) {
        super(context, connection);

        m_director = new OutlierDiscretizeDirector(this);
        if(null == m_graph) {
          DefaultErrorHandler dh = new DefaultErrorHandler();
          dh.setDebugMode(0);

          // The graph gets an error handler in debug mode 0, the default locale, and its legend
          // area not displayed.
          m_graph = new Graph(dh);
          m_graph.setLocale(Locale.getDefault());
          m_graph.setGraphType(17);
          m_graph.setAutoLayout(2);
          m_graph.getPFJ().setDisplay(m_graph.getPFJ().getLegendArea(), false);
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
        // Nulling after cleanUp makes a second exit or a later finish skip the graph, and getGraph
        // then returns null.
        m_graph.cleanUp();
        m_graph = null;
      }
        
      // Steps that were never created come back null and are skipped; on exit they are told to
      // abort, on finish to finish.
      WizardStepState step = getStep(StepType.DATA_USAGE_STEP);
        
      if (step != null)
        step.abortCleanUp();
        
      step = getStep(StepType.DATA_STEP);
        
      if (step != null)
        step.abortCleanUp();
    }


    public void finish(Vector stepArguments)
    throws Exception
    {
        // The cleanup below runs only when super.finish returns without throwing.
        super.finish(stepArguments);
      
        // -------------------------
        // Clean up Graph resources
        // -------------------------
        if(null != m_graph) {
          m_graph.cleanUp();
          m_graph = null;
        }
      
        WizardStepState step = getStep(StepType.DATA_USAGE_STEP);
        
        if (step != null)
          step.finishCleanUp();
        
        step = getStep(StepType.DATA_STEP);
        
        if (step != null)
          step.finishCleanUp();
    }
}
