/*
 * Shows a clustering model's rules in a grid with one row per rule. The constructor picks the
 * column headers and shows a loading status. load hands the fetch to a background worker from
 * WorkerThreadManager and registers the table as its listener. The worker's rulesLoaded callback
 * installs the finished RulesTableModel, formats the grid and restores a selection. Row and rule
 * lookups go to that model, so they need rulesLoaded to have run first. The inner SortHandler
 * keeps per-column sort state in m_colSortOrders and m_curSortOrder.
 */
package oracle.dmt.dm4j.browser.viewer.clustering;

import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.datamining.association.RuleProperty;
import javax.datamining.base.AlgorithmSettings;
import javax.datamining.clustering.ClusteringModel;
import javax.datamining.rule.Rule;

import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.bali.ewt.header.GeneralHeaderSelectionManager;
import oracle.bali.ewt.header.Header;
import oracle.bali.ewt.header.HeaderItemInputHandler;
import oracle.bali.ewt.model.SortableTwoDModel;
import oracle.bali.ewt.selection.TwoDSelection;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JTruncatingNumberFormatPainter;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTable;
import oracle.dmt.dm4j.browser.worker.WorkerThreadManager;
import oracle.dmt.jdm.algorithm.ocluster.OraOClusterSettings;

/**
 * EWT Table for display of Clustering rules.
 */
public final class RulesTable extends Dm4jSpreadTable implements ClusteringRulesLoadedListener {
	private int m_rows=100;
	/**
	 * Per-column sort state read by SortHandler: -1 means pressing the header does nothing, 0
	 * takes the current order on the first press, 1 is ascending and 2 is descending.
	 */
	private int[] m_colSortOrders = null;
	// 1 = ascending, 2 = descending
	private int m_curSortOrder = 2;
	/**
	 * Rule whose row rulesLoaded tries to reselect after a reload; it is set only through
	 * setPrevSelectedRule.
	 */
	private Rule m_prevSelectedRule;

	private String m_columnNames[] = {
		DM4JResourceUtilities.getUIString("CLUST_CLUSTER_ID_HEADER"),
		DM4JResourceUtilities.getUIString("COMMON_RULES_CONFIDENCE"),
		DM4JResourceUtilities.getUIString("COMMON_RULES_SUPPORT_COUNT"),};
	private String m_columnNamesOCluster[] = {
		DM4JResourceUtilities.getUIString("CLUST_CLUSTER_ID_HEADER"),
		DM4JResourceUtilities.getUIString("COMMON_RULES_CONFIDENCE"),
		DM4JResourceUtilities.getUIString("COMMON_RULES_SUPPORT_COUNT"),};

	private int[] m_colWidths = new int[] { 30, 35, 35 };
	/**
	 * Stays null until the first rulesLoaded call. The sort getters check for null, but
	 * getMiningRule and findRule do not.
	 */
	private RulesTableModel m_tableModel;

	public RulesTableModel getRulesTableModel() {
		return m_tableModel;
	}

	public RuleProperty[] getSortCriteria() {
		return m_tableModel != null ? m_tableModel.getSortCriteria() : null;
	}

	public Boolean[] getSortOrder() {
		return m_tableModel != null ? m_tableModel.getSortOrder() : null;
	}

	/**
	 * @param dataItem the clustering model
	 */
	public RulesTable(Object dataItem) {
		super(dataItem);		
	

		// Models built with O-Cluster settings get m_columnNamesOCluster as headers; other or
		// missing algorithm settings fall back to m_columnNames.
		AlgorithmSettings as = ((ClusteringModel)getDataItem()).getBuildSettings().getAlgorithmSettings();
		if (as != null && as instanceof OraOClusterSettings) {
			setColumnNames(m_columnNamesOCluster );
		}
		else {
			setColumnNames(m_columnNames );
		}


		//Set the appropriate selection manager
		getGrid().setGridSelectionManager(new GeneralGridSelectionManager(0, 1, 0));
		
		
		try {
			displayLoadingStatus();
		}catch (Exception e) {
			e.printStackTrace();
		}
		// The array is sized from m_columnNames whichever header set was chosen. All three entries
		// start at -1, so SortHandler ignores header presses until an entry is changed.
		m_colSortOrders = new int[m_columnNames.length];
		m_colSortOrders[0] = -1;
		m_colSortOrders[1] = -1;
		m_colSortOrders[2] = -1;
	}

	/**
	 * Load method called for all clusters
	 *
	 */
	public void load() throws Exception {
	  // Loads every rule, with neither the leaf-only nor the most-relevant restriction.
	  load(false, false, 0);
	}
	    public void displayLoadingStatus() throws Exception  {
		super.displayLoadingStatus();
	}

	/**
	 * Load method, optionally restricted to leaf clusters or the most relevant rules
	 *
	 * @param leafOnly
	 * @throws Exception
	 */
	public void load(boolean leafOnly, boolean mostRelevant, int numRules) throws Exception {

		setColumnWidths(m_colWidths, true);
		ClusteringModel cm = (ClusteringModel) getDataItem();
		if (null == cm)
			throw new Exception("Cannot load data. MiningModel not supplied");

		// The rules are fetched on a worker thread, so load returns before they arrive; the table
		// is filled only when the worker calls rulesLoaded.
		LoadClusteringRulesWorker worker =
			(LoadClusteringRulesWorker) WorkerThreadManager.getInstance().getLoadClusteringRulesWorker(cm,leafOnly, mostRelevant, numRules);
		worker.addClusteringRulesLoadedListener(this);
		worker.start();

	}

	/**
	 * Event that is fired off from the LoadClusteriongRulesWorking thread
	 */
	public void rulesLoaded(EventObject eo) {
		this.setVerticalSeparatorsVisible(true);

		// The event source is the filled RulesTableModel, and it replaces any model from an
		// earlier load.
		RulesTableModel tm = (RulesTableModel) eo.getSource();
		m_tableModel = tm;
		setModels(m_tableModel, getColModel(), null);

		Header columnHeader = getColumnHeader();

		columnHeader.setHeaderSelectionManager(
			GeneralHeaderSelectionManager.getNullHeaderSelectionManager());
		columnHeader.setCanMoveItems(false);

		try {
			setColumnWidths(m_colWidths, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//select the most relevant cluster
		if (m_tableModel.getRowCount() != 0) {
			Object sel = new TwoDSelection(0, true);
			//try to query for the previously selected cluster
			if (m_prevSelectedRule != null) {
				int idx = findRule(m_prevSelectedRule);
				if (idx > 0)
					sel = new TwoDSelection(idx, true);
			}

			try {
				setSelection((TwoDSelection)sel);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}



		// paint the confidence column with truncated numbers
		java.text.NumberFormat df = DM4JNumericFormat.getInstance(false,10,4);
		// Only column 1, the confidence, gets the truncating painter, built from a format created
		// with the arguments false, 10 and 4.
		DM4JTruncatingNumberFormatPainter numFormat = new DM4JTruncatingNumberFormatPainter(df);
	    java.text.NumberFormat df2 = DM4JNumericFormat.getInstance(false,10,4);
		DM4JTruncatingNumberFormatPainter numFormat2 = new DM4JTruncatingNumberFormatPainter(df2);
		getGrid().setColumnPainter(1, numFormat);


	}

	/**
	* Return rule instance at row
	*
	* @param row
	*/
	public Rule getMiningRule(int row) {
		return m_tableModel.getMiningRule(row);
	}




	/**
	 * Find row of mining rule in the table
	 * @param r
	 */
	public int findRule(Rule r) {
		return m_tableModel.findRule(r);
	}



	/**
	 * Handler that tracks the sort order of a column when its header is pressed
	 *
	 */
	private class SortHandler implements HeaderItemInputHandler {
		public SortHandler(SortableTwoDModel tm) {
		}
		public void mouseClicked(
			MouseEvent e,
			Header header,
			int column) {
		}
		public void mouseDragged(
			MouseEvent e,
			Header header,
			int column) {
		}
		public void mouseEntered(
			MouseEvent e,
			Header header,
			int column) {
		}
		public void mouseExited(
			MouseEvent e,
			Header header,
			int column) {
		}
		public void mouseMoved(
			MouseEvent e,
			Header header,
			int column) {
		}
		public void mousePressed(
			MouseEvent e,
			Header header,
			int column) {
			try {
				// A column at 0 takes the current order, 1 becomes 2 and 2 becomes 1. For example,
				// with m_curSortOrder at 2 a first press gives descending and the next gives
				// ascending. The result also becomes the order that the next fresh column starts
				// with.
				int order = m_colSortOrders[column];
				if (order == -1)
					return;
				if (order == 0)
					order = m_curSortOrder;
				else if (order == 1) {
					order = 2;
				} else if (order == 2) {
					order = 1;
				}

				m_colSortOrders[column] = order;
				m_curSortOrder = order;

			} catch (Exception e1) {
			}
		}

		public void mouseReleased(
			MouseEvent e,
			Header header,
			int column) {
		}
	}

	/**
	 * Sets the rule to reselect when the rules are reloaded.
	 * @param rule
	 */
	public void setPrevSelectedRule(Rule rule) {
		m_prevSelectedRule = rule;
	}

}
