/*
 * Keeps one shared manager that tracks background work for the browser and builds its workers.
 * Workers report through setRunningState and removeRunningState, which OR bits into or clear bits
 * from a static state bitmask. They also report through addThreadCnt and removeThreadCnt, which
 * change a static thread count. Each change queues a notification with SwingUtilities.invokeLater,
 * so WorkerThreadListeners are called on the event dispatch thread. The get...Worker methods
 * create a new worker on each call, passing this manager so the worker can report back to it.
 */
package oracle.dmt.dm4j.browser.worker;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.datamining.association.AssociationModel;
import javax.datamining.association.RuleProperty;
import javax.datamining.attributeimportance.AttributeImportanceModel;
import javax.datamining.base.Model;
import javax.datamining.clustering.ClusteringModel;
import javax.datamining.modeldetail.tree.TreeNode;
import javax.datamining.supervised.classification.ClassificationModel;
import javax.datamining.supervised.regression.RegressionModel;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import oracle.dmt.dm4j.browser.tree.FindSchemaNodeWorker;
import oracle.dmt.dm4j.browser.tree.FindTreeNodeWorker;
import oracle.dmt.dm4j.browser.viewer.classification.LoadABNDetailRulesWorker;
import oracle.dmt.dm4j.browser.viewer.classification.LoadABNRulesWorker;
import oracle.dmt.dm4j.browser.viewer.classification.LoadNBPairProbabilitiesWorker;
import oracle.dmt.dm4j.browser.viewer.classification.LoadSVMCoefficientWorker;
import oracle.dmt.dm4j.browser.viewer.classification.LoadTreeNodesWorker;
import oracle.dmt.dm4j.browser.viewer.clustering.ClusteringModelViewer;
import oracle.dmt.dm4j.browser.viewer.clustering.LoadClusteringRulesWorker;
import oracle.dmt.dm4j.browser.viewer.clustering.LoadClustersWorker;
import oracle.dmt.dm4j.browser.viewer.featureExtraction.LoadNMFFeaturesWorker;
import oracle.dmt.dm4j.browser.viewer.regression.LoadSVMRegCoefficientWorker;
import oracle.dmt.dm4j.browser.viewer.task.LoadTaskDetailWorker;
import oracle.dmt.dm4j.browser.viewer.task.LoadTasksWorker;
import oracle.dmt.dm4j.browser.worker.listener.WorkerThreadListener;
import oracle.dmt.dm4j.lineage.LineageTreeNode;
import oracle.dmt.dm4j.lineage.LoadDependentViewsWorker;
import oracle.dmt.dm4j.lineage.LoadViewDetailWorker;
import oracle.dmt.jdm.featureextraction.OraFeatureExtractionModel;
import oracle.dmt.jdm.jdmresult.OraMiningApplyResult;
import oracle.dmt.jdm.jdmresult.OraMiningExplainResult;
import oracle.dmt.jdm.jdmresult.OraMiningPredictResult;
import oracle.dss.graph.Graph;

public class WorkerThreadManager implements ThreadState
{
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static WorkerThreadManager s_mgr = null;
	/**
	 * Per instance, unlike the count and state, which are static; since only getInstance creates
	 * instances, there is a single list in practice.
	 */
	private EventListenerList m_listenerList = new EventListenerList();
	//# of worker threads issued 
	private static int s_thread = 0;
	//bitmap of running state, starts as ready
	private static int s_state = READY;
	
	/**
	 * Private so that getInstance is the only way to obtain a manager.
	 */
	private WorkerThreadManager()
	{
	}
	
	/**
	 * Reads s_thread when the queued runnable runs, not when it was queued. So if two addThreadCnt
	 * calls happen before either runnable runs, a count of 0 becomes 2 and both events report 2.
	 */
	private void fireThreadCountChanged()
	{
		Object[] listeners = m_listenerList.getListenerList();
		// process the listeners last to first, notifying
		// those that are interested in this event
        for (int i=listeners.length-2; i>=0; i-=2) {
            // EventListenerList stores class and listener in alternating slots, so the loop steps
            // by two and casts the slot after each matching class.
            if (listeners[i] == WorkerThreadListener.class) {
                ((WorkerThreadListener)listeners[i+1]).threadCountChanged(new EventObject(new Integer(s_thread)));
            }
        }	  
	}
	
	/**
	 * Package-private, so only classes in this package can change the count.
	 */
	void addThreadCnt()
	{		
		s_thread++;
		// Deferred to the event dispatch thread, so listeners may update Swing components directly
		// even when this is called from a worker thread.
		SwingUtilities.invokeLater(new Runnable() {public void run() {fireThreadCountChanged();}});
	}
	
	void removeThreadCnt()
	{
		s_thread--;
		SwingUtilities.invokeLater(new Runnable() {public void run() {fireThreadCountChanged();}});
	}
	
	/**
	 * Like fireThreadCountChanged, it sends the bitmask current when the runnable runs, which may
	 * already include later set or clear calls.
	 */
	private void fireThreadStateChanged()
	{
		Object[] listeners = m_listenerList.getListenerList();
		// process the listeners last to first, notifying
		// those that are interested in this event
        for (int i=listeners.length-2; i>=0; i-=2) {
            if (listeners[i] == WorkerThreadListener.class) {
                ((WorkerThreadListener)listeners[i+1]).threadStateChanged(new EventObject(new Integer(s_state)));
            }
        }	  
	}
	
	/**
	 * OR sets the job's bits and leaves the others intact: state 0b0100 with JOB 0b0010 becomes
	 * 0b0110. Setting a bit that is already set leaves the state unchanged but still fires an
	 * event.
	 */
	public void setRunningState(final int JOB)
	{
		s_state |= JOB;
		SwingUtilities.invokeLater(new Runnable() {public void run() {fireThreadStateChanged();}});
	}
	
	/**
	 * AND with the complement clears only the job's bits: 0b0110 with JOB 0b0010 becomes 0b0100.
	 * Clearing a bit that is not set changes nothing but still notifies listeners.
	 */
	public void removeRunningState(final int JOB)
	{
		s_state &= ~JOB;
		SwingUtilities.invokeLater(new Runnable() {public void run() {fireThreadStateChanged();}});
	}
	
	
	/**
	 * Lazily creates the manager on first use; every later call returns that same object.
	 */
	public static WorkerThreadManager getInstance()
	{
		if (s_mgr == null)
			//singleton
			s_mgr = new WorkerThreadManager();
			
		return s_mgr;
	}
	
	public void addWorkerThreadListener(WorkerThreadListener l) 
	{
 		m_listenerList.add(WorkerThreadListener.class, l);
    }
	
    public void removeWorkerThreadListener(WorkerThreadListener l) 
    {
    	m_listenerList.remove(WorkerThreadListener.class, l);
    }
    
    /**
     * Returns the combined bitmask, so callers test a job with a bitwise AND rather than an
     * equality check.
     */
    public int getState()
    {
    	return s_state;
    }
    
    /**
     * Each factory method creates a new worker with this manager as its first argument and returns
     * it typed as SwingWorker; the caller decides when to run it.
     */
    public SwingWorker getLoadViewDetailWorker(final LineageTreeNode node)
    {
    	return new LoadViewDetailWorker(this, node);
    }
    
    public SwingWorker getLoadDependentViewsWorker(final LineageTreeNode node)
    {
    	return new LoadDependentViewsWorker(this, node);
    }
    
    public SwingWorker getLoadObjectsWorker(final DefaultMutableTreeNode parent)
    {
    	return new LoadObjectsWorker(this, parent);
    }
    
    public SwingWorker getLoadTasksWorker()
    {
    	return new LoadTasksWorker(this);
    }
    
    public SwingWorker getLoadTaskDetailWorker(final String owner, final String taskName)
    {
    	return new LoadTaskDetailWorker(this, owner, taskName);
    }
    
    public SwingWorker getLoadStaticFolderWorker(final DefaultMutableTreeNode parent)
    {
    	return new LoadStaticFolderWorker(this, parent);
    }
    
    public SwingWorker getModelFolderWorker(final DefaultMutableTreeNode parent)
    {
    	return new LoadModelFolderWorker(this, parent);
    }
    
    public SwingWorker getTablesFolderWorker(final DefaultMutableTreeNode parent)
    {
    	return new LoadTablesFolderWorker(this, parent);
    }
    
    public SwingWorker getDiscoObjectsFolderWorker(final DefaultMutableTreeNode parent)
    {
    	return new LoadDiscoObjectsFolderWorker(this, parent);
    }
    
    public SwingWorker getResultFolderWorker(final DefaultMutableTreeNode parent)
    {
    	return new LoadResultFolderWorker(this, parent);
    }
    
    public SwingWorker getLoadActivityFolderWorker(final DefaultMutableTreeNode parent)
    {
    	return new LoadActivityFolderWorker(this, parent);
    }
    
    public SwingWorker getLoadAttributesWorker(final Model model)
    {
    	return new LoadAttributesWorker(this, model);
    }
    
    /**
     * The limit caps how much apply output the worker is given to load; keyCols and inputTable
     * identify the source rows.
     */
    public SwingWorker getLoadApplyOutputWorker(final OraMiningApplyResult result, 
		final int limit,
		final String[] keyCols, 
		final String inputTable,
		final boolean fromBrowser)
    {
    	return new LoadApplyOutputWorker(this, result, limit, keyCols, inputTable, fromBrowser);
    }
    
    /**
     * The graph, filter list and summary label are passed through so the worker can fill these
     * caller-owned components.
     */
    public SwingWorker getLoadResidualPlotWorker(final OraMiningApplyResult result, 
		final int residual,
		final String[] keyCols, 
		final String inputTable,
		final boolean fromBrowser,
		final Graph graph,
		final Hashtable filterList,
		final String targetColName,
		final boolean solidMark,
		final JLabel summary)
    {
    	return new LoadResidualPlotWorker(this, result, residual, keyCols, inputTable, fromBrowser, graph, filterList, targetColName, solidMark, summary);
    }
    
    public SwingWorker getLoadPredictOutputWorker(final OraMiningPredictResult result, 
		final int sampleCount,
		final String[] keyCols, 
		final String inputTable,
		final boolean fromBrowser)
    {
    	return new LoadPredictOutputWorker(this, result, sampleCount, keyCols, inputTable, fromBrowser);
    }
    
    public SwingWorker getLoadExplainOutputWorker(final OraMiningExplainResult result, 
		final String inputTable,
		final boolean fromBrowser,
		final Graph graph)
    {
    	return new LoadExplainOutputWorker(this, result, inputTable, fromBrowser, graph);
    }
    
    public SwingWorker getLoadObjectDetailWorker(final DefaultMutableTreeNode node, final int category)
    {
    	return new LoadObjectDetailWorker(this, node, category);
    }
    
    public SwingWorker getLoadSchemaObjectDetailWorker(final DefaultMutableTreeNode node, final int category)
    {
    	return new LoadSchemaObjectDetailWorker(this, node, category);
    }
    
    public SwingWorker getActivityDetailWorker(final DefaultMutableTreeNode node, final int category)
    {
    	return new LoadActivityDetailWorker(this, node, category);
    }
    
    /**
     * Both flags go unchanged to RemoveObjectsWorker, which picks the removal routine from the
     * type of the first node in the vector.
     */
    public SwingWorker getRemoveObjectsWorker(final Vector nodes, final boolean cascadeDelete, final boolean deleteOutput)
    {
    	return new RemoveObjectsWorker(this, nodes, cascadeDelete, deleteOutput);
    }
    
    /**
     * The tree model given here is what RefreshObjectsWorker returns to its listeners after the
     * refresh.
     */
    public SwingWorker getRefreshObjectsWorker(final DefaultTreeModel model)
    {
    	return new RefreshObjectsWorker(this, model);
    }
    
    /**
     * A separate FindSchemaNodeWorker takes an extra schema name for the same kind of pattern
     * search.
     */
    public SwingWorker getFindTreeNodeWorker(final DefaultTreeModel model,
    	final String catName, final String strPattern, final boolean caseSensitive)
    {
    	return new FindTreeNodeWorker(this, model, catName, strPattern, caseSensitive);
    }
    
    public SwingWorker getFindSchemaNodeWorker(final DefaultTreeModel model, 
	    final String schemaName,
	    final String catName,
	    final String strPattern, 
	    final boolean caseSensitive)
    {
    	return new FindSchemaNodeWorker(this, model, schemaName, catName, strPattern, caseSensitive);
    }
    
    /**
     * Minimum support is an int here, with a flag saying whether it is absolute; the sort worker
     * takes Double support and confidence instead.
     */
    public SwingWorker getLoadAssocRulesWorker(final AssociationModel model, 
    	final int rows,
    	final String[] betweenAttrs,
    	final String[] andAttrs, 
    	final int minSupport,
    	final boolean minSupportAbsolute)
    {
    	return new LoadAssocRulesWorker(this, model, rows, betweenAttrs, andAttrs,
    		minSupport, minSupportAbsolute);
    }
    
    /**
     * Arguments are passed in the order the SortAssocRulesWorker constructor expects, with support
     * and confidence right after rows. The criteria and ascending arrays are passed together as
     * the sort order.
     */
    public SwingWorker getSortAssocRulesWorker(final AssociationModel model, 
    	final int rows,
    	final Double minSupport,
    	final Double minConfidence,
    	final String[] betweenAttrs,
    	final String[] andAttrs, 
    	final RuleProperty[] criteria,
    	final Boolean[] ascending)
    {
    	return new SortAssocRulesWorker(this, model, rows,  minSupport, minConfidence, betweenAttrs, andAttrs,
    		criteria, ascending);
    }
    
    public SwingWorker getLoadABNRulesWorker(final ClassificationModel model)                
    {
    	return new LoadABNRulesWorker(this, model);
    }
    
    /**
     * Takes the clustering viewer itself rather than a model, together with a summary label, row
     * cap and sorting flag.
     */
    public SwingWorker getLoadClustersWorker(ClusteringModelViewer parent, final JLabel summary, final int maxRows, final boolean enableTableSorting)                                    
    {
    	return new LoadClustersWorker(this, parent, summary, maxRows, enableTableSorting);
    }
    
    public SwingWorker getLoadTreeNodesWorker(final TreeNode rootNode, 
    	final ClassificationModel model, final boolean falsePositive)
    {
    	return new LoadTreeNodesWorker(this, rootNode, model, falsePositive);
    }
    
    public SwingWorker getLoadClusteringRulesWorker(final ClusteringModel model, 
    	final boolean showAll,
    	final boolean enableTableSorting,
    	final int maxRows)
    {
    	return new LoadClusteringRulesWorker(this, model, showAll, 
    	   enableTableSorting, maxRows);
    }
    
    public SwingWorker getLoadAIAttributesWorker(final AttributeImportanceModel model, 
    	final String title,
    	final boolean sortValue, 
    	final Graph graph,
    	final int maxRows)
    {
    	return new LoadAIAttributesWorker(this, model, title, sortValue, graph, maxRows);
    }
    
    public SwingWorker getLoadABNDetailRulesWorker(final ClassificationModel model, final int maxRows)
    {
    	return new LoadABNDetailRulesWorker(this, model, maxRows);
    }
    
    /**
     * targetValue selects the target class whose coefficients are loaded; settings is passed
     * through unchanged.
     */
    public SwingWorker getLoadSVMCoefficientWorker(final ClassificationModel model, 
    	final Object targetValue,
    	final HashMap settings)
    {
    	return new LoadSVMCoefficientWorker(this, model, targetValue, settings);
    }
    
    public SwingWorker getLoadSVMRegCoefficientWorker(final RegressionModel model, 
    	final HashMap settings)
    {
    	return new LoadSVMRegCoefficientWorker(this, model, settings);
    }
    
    /**
     * maxRows is an Integer object here, unlike the int row caps of the other loaders.
     */
    public SwingWorker getLoadNMFFeaturesWorker(final OraFeatureExtractionModel model,
    	final Integer maxRows, 
    	final HashMap attributes)
    {
    	return new LoadNMFFeaturesWorker(this, model, maxRows, attributes);
    }
    
    /**
     * Same argument shape as getLoadSVMCoefficientWorker, but builds the worker that loads pair
     * probabilities.
     */
    public SwingWorker getLoadNBPairProbabilitiesWorker(final ClassificationModel model,
    	final Object targetValue,
    	final HashMap settings)
    {
    	return new LoadNBPairProbabilitiesWorker(this, model, targetValue, settings);
    }
}
