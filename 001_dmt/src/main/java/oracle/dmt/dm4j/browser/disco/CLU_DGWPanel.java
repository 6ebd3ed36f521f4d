package oracle.dmt.dm4j.browser.disco;

import java.util.HashMap;

import javax.datamining.resource.Connection;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.integrator.disco.report.CLUReport;

/**
 * DGW panel for the clusters, cluster rules and cluster histograms of a clustering model
 *
 */
public class CLU_DGWPanel extends DGWPanel {
	 // defines the no of tables created in DGW
	 private final static int TOTAL_NUM_OF_TABLES = 3;
	 /**
	  * Indexes of the tables within the per-table vectors, in the order of the queries of
	  * CLUReport.
	  */
	 public final static int CLUSTER_DETAILS_IX = 0;
	 public final static int CLUSTER_RULES_IX = 1;
	 public final static int CLUSTER_HISTOGRAM_IX = 2;

	 // Resource keys for creating the display
	 private String	m_dialogDescription = "DISCOGWOBJ_CLU_DIALOG_DESCRIPTION";
	 private String m_dmObjectLabel = "DISCOGWOBJ_CLU";
	 private String m_chkBoxLabels[] = {"DISCOGWOBJ_CLU_DETAILS", "DISCOGWOBJ_CLU_RULES", "DISCOGWOBJ_CLU_HISTOGRAM"};
	 private String m_gwObjDescsKeys[] = {"DISCOGWOBJ_CLU_DETAILS_DGW_DESCRIPTION",
	                                      "DISCOGWOBJ_CLU_RULES_DGW_DESCRIPTION",
	                                      "DISCOGWOBJ_CLU_HISTOGRAM_DGW_DESCRIPTION"};
	 private String m_gwObjNamePrefixes[] = {"CLUSTERS", "CLUSTER_RULES", "CLUSTER_HISTOGRAMS"};
	 private String m_gwObjNameSuffixes[] = {"CL", "CR", "CH"};
	 private String m_dmObjectList[] = null;

	public CLU_DGWPanel(String dmTableName) throws Exception {
		m_dbConn = DM4JConnectionManager.getDbConnection();
		// With no model name given, the dialog shows a picklist of clustering models.
		if (dmTableName == null)
			loadDMObjectList(m_dbConn);
		m_propMap = new HashMap();
		m_propMap.put(PROP_DLG_DESC, m_dialogDescription);
		m_propMap.put(PROP_NUM_OF_TABLES, new Integer(TOTAL_NUM_OF_TABLES));
		m_propMap.put(PROP_CHECK_BOX_LABELS, m_chkBoxLabels);
		m_propMap.put(PROP_DM_OBJECT_LABEL, m_dmObjectLabel);
		m_propMap.put(PROP_DM_OBJECT_VALUE, dmTableName);
		m_propMap.put(PROP_DM_OBJECT_CMB_VALUES, m_dmObjectList);
		m_propMap.put(PROP_DLG_HELP, "dm4j_disco_gate_clus_html");
		m_propMap.put(PROP_GW_OBJ_DESCS, m_gwObjDescsKeys);
		m_propMap.put(PROP_TAB_VIEW_FLAG, new Boolean(true));
		m_propMap.put(PROP_GW_OBJ_PREFIXES, m_gwObjNamePrefixes);
		m_propMap.put(PROP_GW_OBJ_SUFFIXES, m_gwObjNameSuffixes);
		init();
	}

	public boolean execute(Connection conn) throws Exception{
		String dmObjName = getDMObjectName();
		CLUReport p = new CLUReport(conn, dmObjName, getGWObjectNames(), getGWObjectDescs(), getGWObjectTypes(), getSelectedGWObjs());

		BrowserFrame browserFrame = BrowserFrame.getMainFrame();
		ProgressBar progressBar = new ProgressBar(browserFrame, "Publishing data", p, true);
		p.setProgressBar(progressBar);
		progressBar.start("", null);

		if (p.getException() != null) {
			throw p.getException();
		}
		else if (progressBar.hasUserCancelled()) {
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * Gets the list of clustering models in a schema.
	 * @param dbConn
	 */
	protected void loadDMObjectList(java.sql.Connection dbConn) {
		m_dmObjectList = DMEMetadata.getInstance().getModelNames(dbConn, DMEMetadata.CLUSTERING);
	}
}
