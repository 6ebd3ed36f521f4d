/*
 * Wizard state for a stratified split transform, which produces a test output and shows a graph
 * during the wizard. The two-argument constructor builds a StratifiedSplitDirector and a
 * configured Graph; the three-argument one builds only the director, leaving getGraph null. exit
 * and finish release the graph after the superclass work, and invalidateFurtherSteps marks later
 * loaded steps INCONSISTENT when the data step changes. Code generation and the SQL and argument
 * queries go to the director and yield null when it is absent.
 */
package oracle.dmt.dm4j.wizard.state.transforms;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.wizard.director.transforms.StratifiedSplitDirector;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dss.graph.Graph;
import oracle.dss.util.DefaultErrorHandler;

public class StratifiedSplitState extends TransformWizardState
{

    /**
     * Defaults to a view; changed only through setNewTestTranformName.
     */
    private boolean m_isTestView = true;
    
    private ComplexDataStructure m_testOutputDataDescriptor = null;

    private Graph m_graph = null;

    public ComplexDataStructure getTestOutputDataDescriptor()
    { return m_testOutputDataDescriptor; }

    public void setTestOutputDataDescriptor(ComplexDataStructure data)
    { m_testOutputDataDescriptor = data; }
    
    /**
     * Replaces the inherited schema buffer's contents with schema and records whether the test
     * output is a view.
     */
    public void setNewTestTranformName(String schema, String name, boolean testView)
    { 
        m_newSchemaName.setLength(0);
        m_newSchemaName.append(schema);
        
        m_isTestView = testView;        
    }
    
    /**
     * Default constructor; creates the director and the graph for this wizard.
     */
    public StratifiedSplitState(BrowserContext context, Connection connection)
    {
        super(context, connection);
        
        m_director = new StratifiedSplitDirector(this);
        
        // The graph gets an error handler in debug mode 0, the default locale, and its legend area
        // not displayed.
        if(null == m_graph) {
          DefaultErrorHandler dh = new DefaultErrorHandler();
          dh.setDebugMode(0);

          m_graph = new Graph(dh);
          m_graph.setLocale(Locale.getDefault());
          m_graph.setGraphType(17);
          m_graph.setAutoLayout(2);
          m_graph.getPFJ().setDisplay(m_graph.getPFJ().getLegendArea(), false);
        }
    }

    /**
     * Walks the step keys in order and, once past stepType, marks loaded steps INCONSISTENT;
     * earlier steps and UNLOADED steps keep their state. For example, with keys DATA_STEP,
     * SETTING_STEP, NAME_STEP, FINISH_STEP and stepType DATA_STEP, all three later steps become
     * INCONSISTENT if loaded, while with stepType SETTING_STEP only FINISH_STEP does.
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
                    // The else-if only skips checks that cannot match, since each key equals at
                    // most one step type.
                    if ((StepType.NAME_STEP == iterStepType) && (sibling.getState() != StepStateType.UNLOADED))
                        setStepState(sibling, StepStateType.INCONSISTENT);
                    else if ((StepType.SETTING_STEP == iterStepType) && (sibling.getState() != StepStateType.UNLOADED))
                        setStepState(sibling, StepStateType.INCONSISTENT);
                }

                // ----------------------------------------------------------------
                // any change invalidates a following finish step
                // ----------------------------------------------------------------
                
                if ((StepType.FINISH_STEP == iterStepType) && (sibling.getState() != StepStateType.UNLOADED))
                    setStepState(sibling, StepStateType.INCONSISTENT);
            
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
        // Nulling the field lets a repeated exit or a later finish skip cleanup, and getGraph
        // returns null afterward.
        m_graph.cleanUp();
        m_graph = null;
      }
        
    }
 
    public void finish(Vector stepArguments)
    throws Exception
    {
        // Graph cleanup follows only if the superclass finish completes without throwing.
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
     * Builds no graph, so getGraph returns null and exit and finish skip graph cleanup for a state
     * made this way.
     */
    public StratifiedSplitState(BrowserContext context, Connection connection, 
                                boolean constructCodeGen)
    {
        super(context, connection);
        
        m_director = new StratifiedSplitDirector(this);
    }

    public void constructCodGen() throws Exception
    {
        if (m_director != null)
            ((StratifiedSplitDirector)m_director).constructCodeGen();
    }

    
    public Vector getTxSQL(String creationMode) throws Exception
    {
        Vector sqlVector = null;
        
        if (m_director != null)
            sqlVector = m_director.getTxSQL(creationMode);
        
        return sqlVector;
    }
  
     /**
      * Both argument getters return null when there is no director, otherwise the director's
      * tables.
      */
     public Hashtable getCodeGenCreateBuildArguments()
     {
         if (m_director != null)
             return m_director.getCodeGenCreateBuildArguments();
         else
             return null;
     }
    
     public Hashtable getCodeGenCreateTestArguments()
     {
         if (m_director != null)
             return m_director.getCodeGenCreateTestArguments();
         else
             return null;
     }

}
