package oracle.dmt.dm4j.browser.disco;

import java.util.HashMap;
import java.util.Vector;

import javax.datamining.resource.Connection;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.browser.viewer.testMetrics.ClassificationTestMetricsViewer;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.integrator.disco.report.CTMReport;

/**
 * DGW panel for the confusion matrix, lift and ROC of a classification test
 *
 */
public class CTM_DGWPanel extends DGWPanel {
	 // defines the no of tables created in DGW
	 private final static int TOTAL_NUM_OF_TABLES = 3;
	 /**
	  * Indexes of the tables within the per-table vectors, in the order of the queries of
	  * CTMReport.
	  */
	 public final static int CONFUSION_MATRIX_IX = 0;
	 public final static int LIFT_IX = 1;
	 public final static int ROC_IX = 2;

	 // Resource keys for creating the display
	 private String	m_dialogDescription = "DISCOGWOBJ_CTM_DIALOG_DESCRIPTION";
	 private String m_dmObjectLabel = "DISCOGWOBJ_CTM";
	 private String m_chkBoxLabels[] = {"DISCOGWOBJ_CTM_CFM", "DISCOGWOBJ_CTM_LIFT", "DISCOGWOBJ_CTM_ROC"};
	 private String m_gwObjDescsKeys[] = {"DISCOGWOBJ_CTM_CFM_DGW_DESCRIPTION",
	                                      "DISCOGWOBJ_CTM_LIFT_DGW_DESCRIPTION",
	                                      "DISCOGWOBJ_CTM_ROC_DGW_DESCRIPTION"};
	 private String m_gwObjNamePrefixes[] = {"CONFUSION_MATRIX", "LIFT", "ROC"};
	 private String m_gwObjNameSuffixes[] = {"CM", "LF", "RC"};
	 private String m_dmObjectList[] = null;

	public CTM_DGWPanel(String dmTableName) throws Exception {
		m_dbConn = DM4JConnectionManager.getDbConnection();
		// With no result name given, the dialog shows a picklist of the test results.
		if (dmTableName == null)
			loadDMObjectList(m_dbConn);
		m_propMap = new HashMap();
		m_propMap.put(PROP_DLG_DESC, m_dialogDescription);
		m_propMap.put(PROP_NUM_OF_TABLES, new Integer(TOTAL_NUM_OF_TABLES));
		m_propMap.put(PROP_CHECK_BOX_LABELS, m_chkBoxLabels);
		m_propMap.put(PROP_DM_OBJECT_LABEL, m_dmObjectLabel);
		m_propMap.put(PROP_DM_OBJECT_VALUE, dmTableName);
		m_propMap.put(PROP_DM_OBJECT_CMB_VALUES, m_dmObjectList);
		m_propMap.put(PROP_DLG_HELP, "dm4j_disco_gate_test_html");
		m_propMap.put(PROP_GW_OBJ_DESCS, m_gwObjDescsKeys);
		m_propMap.put(PROP_TAB_VIEW_FLAG, new Boolean(true));
		m_propMap.put(PROP_GW_OBJ_PREFIXES, m_gwObjNamePrefixes);
		m_propMap.put(PROP_GW_OBJ_SUFFIXES, m_gwObjNameSuffixes);
		init();
	}

	/**
	 * Publishes the metric tables of the test result that are checked; a metric the test did not
	 * compute has no table and is skipped.
	 */
	public boolean execute(Connection conn) throws Exception{
		String dmObjName = getDMObjectName();
		HashMap metrics = ClassificationTestMetricsViewer.readTestMetrics(m_dbConn, dmObjName);
		String[] tables = {(String)metrics.get(ClassificationTestMetricsViewer.CFM_NAME),
		                   (String)metrics.get(ClassificationTestMetricsViewer.LFT_NAME),
		                   (String)metrics.get(ClassificationTestMetricsViewer.ROC_NAME)};
		Vector selected = getSelectedGWObjs();
		Vector createFlags = new Vector();
		boolean any = false;
		for (int i = 0; i < TOTAL_NUM_OF_TABLES; i++) {
			boolean create = ((Boolean)selected.elementAt(i)).booleanValue() && tables[i] != null;
			createFlags.add(new Boolean(create));
			any = any || create;
		}
		if (!any)
			throw new Exception("The test result " + dmObjName + " has none of the selected metrics.");
		CTMReport p = new CTMReport(conn, dmObjName, tables[CONFUSION_MATRIX_IX], tables[LIFT_IX], tables[ROC_IX],
		                            getGWObjectNames(), getGWObjectDescs(), getGWObjectTypes(), createFlags);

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
	 * Gets the list of test results in a schema.
	 * @param dbConn
	 */
	protected void loadDMObjectList(java.sql.Connection dbConn) {
		m_dmObjectList = DMEMetadata.getInstance().getResultNames(dbConn, DMEMetadata.TEST_TYPE, null);
	}
}
