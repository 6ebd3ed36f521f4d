package oracle.dmt.dm4j.browser.disco;

import java.util.HashMap;

import javax.datamining.resource.Connection;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.integrator.disco.report.ANYTableReport;

/**
 * DGW panel for the data of any table or view of the user's schema
 *
 */
public class ANY_DGWPanel extends DGWPanel {
	 // defines the no of tables created in DGW
	 private final static int TOTAL_NUM_OF_TABLES = 1;
	 /**
	  * Index of the data table within the per-table vectors passed to ANYTableReport.
	  */
	 public final static int TABLE_DATA_IX = 0;

	 // Resource keys for creating the display
	 private String	m_dialogDescription = "DISCOGWOBJ_ANY_DIALOG_DESCRIPTION";
	 private String m_dmObjectLabel = "DISCOGWOBJ_ANY";
	 private String m_chkBoxLabels[] = null; // since we have only one table
	 private String m_gwObjDescsKeys[] = {"DISCOGWOBJ_ANY_DGW_DESCRIPTION"};
	 private String m_gwObjNamePrefixes[] = {"TABLE_DATA"};
	 private String m_gwObjNameSuffixes[] = {"GW"};
	 private String m_dmObjectList[] = null;

	public ANY_DGWPanel(String dmTableName) throws Exception {
		m_dbConn = DM4JConnectionManager.getDbConnection();
		// With no table name given, the dialog shows a picklist of the tables and views of the user.
		if (dmTableName == null)
			loadDMObjectList(m_dbConn);
		m_propMap = new HashMap();
		m_propMap.put(PROP_DLG_DESC, m_dialogDescription);
		m_propMap.put(PROP_NUM_OF_TABLES, new Integer(TOTAL_NUM_OF_TABLES));
		m_propMap.put(PROP_CHECK_BOX_LABELS, m_chkBoxLabels);
		m_propMap.put(PROP_DM_OBJECT_LABEL, m_dmObjectLabel);
		m_propMap.put(PROP_DM_OBJECT_VALUE, dmTableName);
		m_propMap.put(PROP_DM_OBJECT_CMB_VALUES, m_dmObjectList);
		m_propMap.put(PROP_DLG_HELP, "dm4j_disco_gate_table_html");
		m_propMap.put(PROP_GW_OBJ_DESCS, m_gwObjDescsKeys);
		m_propMap.put(PROP_TAB_VIEW_FLAG, new Boolean(true));
		m_propMap.put(PROP_GW_OBJ_PREFIXES, m_gwObjNamePrefixes);
		m_propMap.put(PROP_GW_OBJ_SUFFIXES, m_gwObjNameSuffixes);
		m_isDefaultView = true;
		init();
	}

	public boolean execute(Connection conn) throws Exception{
		// The table name goes into the query as a quoted identifier, so it is used with its case.
		String dmObjName = DMEMetadata.fixObjectNameWhenLoad(getDMObjectName());
		ANYTableReport p = new ANYTableReport(conn, dmObjName, getGWObjectNames(), getGWObjectDescs(), getGWObjectTypes(), getSelectedGWObjs());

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
	 * Gets the list of tables and views of the user's schema.
	 * @param dbConn
	 */
	protected void loadDMObjectList(java.sql.Connection dbConn) {
		try {
			m_dmObjectList = DatabaseMetadata.getTablesReturnStrings(dbConn, DM4JConnectionManager.getUser(), true);
		}
		catch (Exception e) {
			e.printStackTrace();
			m_dmObjectList = new String[0];
		}
	}
}
