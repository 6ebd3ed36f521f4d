/*
 * Builds an association-rule table model in the background and hands it to registered listeners
 * when done. The constructor stores the rule filters (row count, minimum support and confidence,
 * the two attribute sets) and sort order (criteria and matching ascending flags). construct() sets
 * the manager's LOADING_OBJECTS bit and fills a new RulesTableModel from them. finished() clears
 * that bit and passes the returned table model to each listener.
 */
package oracle.dmt.dm4j.browser.worker;

import java.util.EventObject;

import javax.datamining.association.AssociationModel;
import javax.datamining.association.RuleProperty;
import javax.swing.event.EventListenerList;

import oracle.dmt.dm4j.browser.viewer.association.RulesTableModel;
import oracle.dmt.dm4j.browser.worker.listener.AssocRulesLoadedListener;

public class SortAssocRulesWorker extends SwingWorker implements ThreadState
{
	/**
	 * Shared by every instance of this class, so overlapping sort workers set the LOADING_OBJECTS
	 * bit once and clear it only after the last one finishes.
	 */
	private static int s_thread = 0;
	private EventListenerList listenerList = new EventListenerList();
	private AssociationModel m_arm;
	private int m_rows;
	private String[] m_betweenAttrs;
	private String[] m_andAttrs;
	private RuleProperty[] m_criteria;
	private Boolean[] m_ascending;
	private RulesTableModel m_tableModel = null;
	private Double m_minSupport;
	private Double m_minConfidence;
	
	/**
	 * Package-private, so code outside this package gets instances through
	 * WorkerThreadManager.getSortAssocRulesWorker.
	 */
	SortAssocRulesWorker(WorkerThreadManager mgr, 
		AssociationModel model, 
		int rows, 
		Double minSupport,
		Double minConfidence,
		String[] betweenAttrs, 
		String[] andAttrs, 
		RuleProperty[] criteria, 
		Boolean[] ascending)
	{
		super(mgr);
		m_arm = model;
		m_rows = rows;
		m_betweenAttrs = betweenAttrs;
		m_andAttrs = andAttrs;
		m_criteria = criteria;
		m_ascending = ascending;
		m_minSupport = minSupport;
		m_minConfidence = minConfidence;
		
	}
	
	/**
	 * Adds a listener for the AssocRulesLoadedEvent posted after
	 * the worker is finished.
	 */
	public void addAssocRulesLoadedListener(AssocRulesLoadedListener l) 
	{
 		listenerList.add(AssocRulesLoadedListener.class, l);
    }
	
    /**
     * Removes a listener for the AssocRulesLoadedEvent posted after
     * the worker is finished.
     */
    public void removeAssocRulesLoadedListener(AssocRulesLoadedListener l) 
    {
    	listenerList.remove(AssocRulesLoadedListener.class, l);
    }
	
	public Object construct()
	{
		try {
			if (s_thread == 0)
				//notify for busy status (search state bit)
				m_threadManager.setRunningState(LOADING_OBJECTS);	
			
			s_thread++;
			
			m_tableModel = new RulesTableModel();
			m_tableModel.load(m_arm, m_rows, m_minSupport, m_minConfidence, m_betweenAttrs, m_andAttrs, m_criteria, m_ascending);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// If load throws, the model created before the call is still returned; this value is what
		// getValue() hands to listeners.
		return m_tableModel;
	}
	
	public void finished()
	{
		s_thread--;
		
		// With two workers overlapping, the count goes 2 to 1 and the bit stays set, then 1 to 0
		// and the bit is cleared.
		if (s_thread == 0)
			//notify for ready state
			m_threadManager.removeRunningState(LOADING_OBJECTS);
		
		Object[] listeners = listenerList.getListenerList();
		// process the listeners last to first, notifying
		// those that are interested in this event
        for (int i=listeners.length-2; i>=0; i-=2) {
            if (listeners[i] == AssocRulesLoadedListener.class) {
            	((AssocRulesLoadedListener)listeners[i+1]).rulesLoaded(new EventObject(getValue()));
            }
        }
	}
}
