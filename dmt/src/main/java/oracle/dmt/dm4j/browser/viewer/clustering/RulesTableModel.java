/*
 * Holds the rows of the clustering rules grid: column 0 is the rule id as text, column 1 the
 * confidence and column 2 a support count. The public load queries the model once and caches all
 * rules, plus the subset whose ids match leaf clusters. It then fills the rows from one of the
 * two. loadCachedRules switches between these caches without another query, and sort reorders the
 * displayed rules and rebuilds the rows. m_displayedRules is kept in row order for getMiningRule,
 * and findRule reads column 0 back as an integer.
 */
package oracle.dmt.dm4j.browser.viewer.clustering;

import java.sql.Connection;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

import javax.datamining.JDMException;
import javax.datamining.association.RuleProperty;
import javax.datamining.clustering.Cluster;
import javax.datamining.clustering.ClusteringModel;
import javax.datamining.rule.Rule;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.table.Dm4jSortableTwoDModel;
import oracle.dmt.dm4j.browser.viewer.sort.MiningRuleQuickSort;
import oracle.dmt.jdm.rule.OraClusterRule;

/**
 * TwoD model for Rule details for Clustering Models.
 */
public class RulesTableModel extends Dm4jSortableTwoDModel {
	private Rule m_displayedRules[]=null;
	private RuleProperty m_sortCriteria [] =null;
	private Boolean m_sortOrder[] = null;
	/**
	 * Maps each leaf cluster id, boxed as an Integer, to its cluster. getLeafRules counts a rule
	 * as a leaf rule when its id equals one of these keys.
	 */
	private Hashtable m_leafs =new Hashtable();
	private Rule m_allRules[]=null;
	private Rule m_leafRules[]=null;
	private ClusteringModel m_model;
	
	public Rule getMiningRule(int row) {
		return m_displayedRules[row];
	}                                                     
	/**
	 * @return the current sort criteria
	 */
	public RuleProperty[] getSortCriteria() {
		return m_sortCriteria;
	}

	/**
	 * @return the current sort order
	 */
	public Boolean[] getSortOrder() {
		return m_sortOrder;
	}

	public void load(Object dataItem) {
	}

	public void load(Object modelObj,boolean leafOnly,boolean mostRelevantOnly, int numRules) {
   m_model = (ClusteringModel)modelObj;

	// The connection is opened and closed around the fetch. If opening it fails, conn stays null
	// and the close in finally throws, which is swallowed.
	Connection conn = null;
	try {
		conn = DM4JConnectionManager.getDbConnection();
	
	//Get the leaf clusters so that we can determine rules that correspond to
	//these leafs
	m_leafs.clear();
	Collection leaf = m_model.getLeafClusters();
	Object[] leafClusters = leaf.toArray(new Object[leaf.size()]);
	for (int i = 0; i < leafClusters.length; i++) {
		// Leaf entries must be ODMrCluster wrappers, and the map stores the JDM cluster they wrap.
		Cluster cluster = ((ODMrCluster) leafClusters[i]).getJDmCluster();
		m_leafs.put(new Integer(cluster.getClusterId()), cluster);
	  }

	  Collection rules;
	  if (mostRelevantOnly) {
	    ODMrOraClusteringModel rel = (ODMrOraClusteringModel)m_model; 
		rules = rel.getMostRelevantRules(numRules);
	  }
	  else{
	     rules = m_model.getRules();
	  }

	  Vector tempR = new Vector(rules);
	  // The array is typed OraClusterRule, so a rule of any other class makes toArray throw, and
	  // the catch then empties the table.
	  m_allRules = (Rule[]) tempR.toArray(new OraClusterRule[tempR.size()]);
	  m_leafRules = null;
	  m_leafRules = getLeafRules(m_model);
	  if (leafOnly) {
		m_displayedRules = m_leafRules;
	  }
	  else {
        m_displayedRules = m_allRules;
	  }
	}
	catch (Exception ex) { 
		ex.printStackTrace();
		m_allRules = null;
		m_leafRules = null;
		m_displayedRules = new Rule[0];
	} finally {
		try { conn.close(); } catch(Exception e) { }
		
	}


		// On any load failure no rules are shown and the cached rules are dropped.
		addColumns(0, 3);
		load(m_displayedRules	);
	}

	private void load(Rule[] rules) {
		//display the model in the table
		removeRows(0, getRowCount());
		int cc = 0;
		int rowNo = 0;
		StringBuffer id = new StringBuffer();
		Double confidence = null;
		int nrows = rules.length;
		addRows(rowNo,nrows);
		for (int i = 0; i < nrows; i++) {
			Rule r = rules[i];
			cc = 0;
			confidence = new Double(r.getConfidence());
			setData(cc++, rowNo, r.getRuleIdentifier()+"");
			setData(cc++, rowNo, confidence);
			// The case count defaults to 1, so when the cluster lookup fails, column 2 shows the
			// support value itself truncated to an int.
			long caseCount = 1L;
			try {
				Cluster cluster = m_model.getCluster(r.getRuleIdentifier());
				caseCount = cluster.getCaseCount();
			} catch (JDMException e) {
				System.out.println(e);
			}
			// The support count is the case count times the support, truncated: a cluster of 400
			// cases with support 0.25 shows 100.
			double support = caseCount*r.getSupport();
		    //set the support count instead of support
			setData(cc++, rowNo++, new Integer((int) support));
		}
	}

	public void loadCachedRules(boolean leafOnly) {
		// Nothing is cached until a public load has succeeded; in that case the call returns and
		// the rows are left as they are.
		if (m_allRules == null) {
			return ;
		}
		if (leafOnly) {
		  m_displayedRules = m_leafRules;
		}
		else{ 
		 m_displayedRules = m_allRules;
		}
		load(m_displayedRules);
	}

	private Rule[] getLeafRules(ClusteringModel m)
	{
		// The result is cached; each full load clears it so the current m_allRules are
		// filtered.
		if (m_leafRules != null) {
			return m_leafRules;
		}	
		Vector tempR = new Vector();

		for (int i = 0; i < m_allRules.length; i++) {
			Rule rule = m_allRules[i];
			int ruleId = rule.getRuleIdentifier();
			Integer ruleId2= new Integer(ruleId);

			if (null != m_leafs.get(ruleId2)) {
				tempR.add(rule);
			}
		}

		return (Rule[]) tempR.toArray(new OraClusterRule[tempR.size()]);
	}

  /**
   * Sort the displayed rules
   *
   */
  public void sort(RuleProperty[] sortCriteria, Boolean[] sortOrder)
  {
	  try {
	    // The sorter returns wrapped rules in the new order. Their underlying Rule objects replace
	    // m_displayedRules, so getMiningRule matches the rebuilt rows.
	    MiningClusteringRule[] displayedRules = new MiningRuleQuickSort(m_model,m_displayedRules,sortCriteria,sortOrder).sort();

		m_displayedRules = new Rule[displayedRules.length];
		for (int i = 0; i < displayedRules.length; i++) {
			m_displayedRules[i] = displayedRules[i].getRule();
		}
		removeRows(0, getRowCount());
		int cc = 0;
		int rowNo = 0;
		StringBuffer id = new StringBuffer();
		Double confidence = null;
		int nrows = displayedRules.length	;
		addRows(rowNo,nrows);

		for (int i = 0; i < nrows; i++) {
			MiningClusteringRule r = displayedRules[i];
			cc = 0;
			confidence = new Double(r.getConfidence());
			setData(cc++, rowNo, r.getRuleId()+"");
			setData(cc++, rowNo, confidence);
			//set the support count instead of support
			setData(cc++, rowNo++, new Integer((int)r.getSupport()));
		}
		// The criteria are recorded only after the rows are rebuilt; if sorting throws, the
		// earlier criteria stay.
		this.m_sortCriteria = sortCriteria;
		this.m_sortOrder = sortOrder;

	  }
		catch (Exception ex) { ex.printStackTrace();}
  }




	/**
	 * find row of rule given the ruleId
	 * @param r
	 * @return the row index, or -1 if not found
	 */
	public int findRule(Rule r)
	{
		int i, ruleId, cnt, index = -1;
		String col0;
		cnt = getRowCount();
		for (i = 0; i < cnt; i++)
			{
			col0 = (String)getData(0, i);
			// Column 0 holds the rule id as a string written by load or sort, so parseInt recovers
			// it, and the first matching row wins.
			ruleId = Integer.parseInt(col0);
			if (r.getRuleIdentifier() == ruleId) {
				index = i;
				break;
			}
		}
		return index;
	}

}
