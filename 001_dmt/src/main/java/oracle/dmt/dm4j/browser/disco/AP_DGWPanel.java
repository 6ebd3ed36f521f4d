package oracle.dmt.dm4j.browser.disco;

import java.util.HashMap;

import javax.datamining.resource.Connection;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.integrator.disco.report.ApplyReport;
import oracle.dmt.jdm.jdmresult.OraMiningApplyResult;

/**
 * DGW panel for the output table of an apply result
 *
 */
public class AP_DGWPanel extends DGWPanel {
	 // defines the no of tables created in DGW
	 private final static int TOTAL_NUM_OF_TABLES = 1;
	 /**
	  * Index of the apply output within the per-table vectors passed to ApplyReport.
	  */
	 public final static int APPLY_OUTPUT_IX = 0;

	 // Resource keys for creating the display
	 private String	m_dialogDescription = "DISCOGWOBJ_AP_DIALOG_DESCRIPTION";
	 private String m_dmObjectLabel = "DISCOGWOBJ_AP";
	 private String m_chkBoxLabels[] = null; // since we have only one table
	 private String m_gwObjDescsKeys[] = {"DISCOGWOBJ_AP_DGW_DESCRIPTION"};
	 private String m_gwObjNamePrefixes[] = {"APPLY_OUTPUT"};
	 private String m_gwObjNameSuffixes[] = {"AP"};
	 private String m_dmObjectList[] = null;

	public AP_DGWPanel(String dmTableName) throws Exception {
		m_dbConn = DM4JConnectionManager.getDbConnection();
		// With no result name given, the dialog shows a picklist of the apply results.
		if (dmTableName == null)
			loadDMObjectList(m_dbConn);
		m_propMap = new HashMap();
		m_propMap.put(PROP_DLG_DESC, m_dialogDescription);
		m_propMap.put(PROP_NUM_OF_TABLES, new Integer(TOTAL_NUM_OF_TABLES));
		m_propMap.put(PROP_CHECK_BOX_LABELS, m_chkBoxLabels);
		m_propMap.put(PROP_DM_OBJECT_LABEL, m_dmObjectLabel);
		m_propMap.put(PROP_DM_OBJECT_VALUE, dmTableName);
		m_propMap.put(PROP_DM_OBJECT_CMB_VALUES, m_dmObjectList);
		m_propMap.put(PROP_DLG_HELP, "dm4j_disco_gate_apply_html");
		m_propMap.put(PROP_GW_OBJ_DESCS, m_gwObjDescsKeys);
		m_propMap.put(PROP_TAB_VIEW_FLAG, new Boolean(true));
		m_propMap.put(PROP_GW_OBJ_PREFIXES, m_gwObjNamePrefixes);
		m_propMap.put(PROP_GW_OBJ_SUFFIXES, m_gwObjNameSuffixes);
		m_isDefaultView = true;
		init();
	}

	/**
	 * Publishes the output table of the apply result; the result is read first for the name and
	 * schema of its output table.
	 */
	public boolean execute(Connection conn) throws Exception{
		String dmObjName = getDMObjectName();
		OraMiningApplyResult result = (OraMiningApplyResult)OraMiningApplyResult.restore(conn, dmObjName);
		String outputTable = result.getApplyOutputTableName();
		if (outputTable == null)
			throw new Exception("The output table of the apply result " + dmObjName + " was not found.");
		// The output table is in the schema of the apply data; the user's own schema needs no owner.
		String owner = result.getSchemaName();
		if (owner != null && DM4JStringUtils.trimDoubleQuotes(owner).equalsIgnoreCase(DM4JConnectionManager.getUser()))
			owner = null;
		if (owner != null) {
			owner = DM4JStringUtils.trimDoubleQuotes(owner);
			outputTable = DM4JStringUtils.trimDoubleQuotes(outputTable);
		}
		ApplyReport p = new ApplyReport(conn, outputTable, owner, getGWObjectNames(), getGWObjectDescs(), getGWObjectTypes(), getSelectedGWObjs());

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
	 * Gets the list of apply results in a schema.
	 * @param dbConn
	 */
	protected void loadDMObjectList(java.sql.Connection dbConn) {
		m_dmObjectList = DMEMetadata.getInstance().getResultNames(dbConn, DMEMetadata.APPLY_TYPE, null);
	}
}
