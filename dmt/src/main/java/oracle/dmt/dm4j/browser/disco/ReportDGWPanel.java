package oracle.dmt.dm4j.browser.disco;

import java.util.HashMap;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.integrator.disco.report.DiscoReport;

/**
 * Base of the DGW panels that publish the tables of one report, for an object named by the
 * caller or picked from a list of the objects of its kind.
 *
 */
public abstract class ReportDGWPanel extends DGWPanel {

	/**
	 * Opens the JDBC connection, fills the property map and builds the panel. With no object name
	 * the dialog shows a picklist of getDMObjectList. There is one output table for each name
	 * prefix; the other arrays hold the resource keys and name suffixes of the outputs.
	 */
	protected void init(String dmObjectName, String dialogDescription, String dmObjectLabel,
	                    String[] chkBoxLabels, String[] gwObjDescsKeys, String[] gwObjNamePrefixes,
	                    String[] gwObjNameSuffixes, String help) throws Exception {
		m_dbConn = DM4JConnectionManager.getDbConnection();
		m_propMap = new HashMap();
		m_propMap.put(PROP_DLG_DESC, dialogDescription);
		// The number of output tables is set by the prefixes, so the other per-table arrays should
		// be at least as long.
		m_propMap.put(PROP_NUM_OF_TABLES, new Integer(gwObjNamePrefixes.length));
		m_propMap.put(PROP_CHECK_BOX_LABELS, chkBoxLabels);
		m_propMap.put(PROP_DM_OBJECT_LABEL, dmObjectLabel);
		m_propMap.put(PROP_DM_OBJECT_VALUE, dmObjectName);
		// The object list is read only when no name was given; with a name, the picklist values
		// stay null.
		m_propMap.put(PROP_DM_OBJECT_CMB_VALUES, (dmObjectName == null) ? getDMObjectList(m_dbConn) : null);
		m_propMap.put(PROP_DLG_HELP, help);
		m_propMap.put(PROP_GW_OBJ_DESCS, gwObjDescsKeys);
		m_propMap.put(PROP_TAB_VIEW_FLAG, new Boolean(true));
		m_propMap.put(PROP_GW_OBJ_PREFIXES, gwObjNamePrefixes);
		m_propMap.put(PROP_GW_OBJ_SUFFIXES, gwObjNameSuffixes);
		init();
	}

	/**
	 * Gets the names of the objects the panel can publish.
	 * @param dbConn
	 */
	protected abstract String[] getDMObjectList(java.sql.Connection dbConn);

	/**
	 * Runs the report under a progress bar of the main window; a failure of the report is thrown.
	 * @return false when the user cancelled
	 */
	protected boolean publish(DiscoReport report) throws Exception {
		ProgressBar progressBar = new ProgressBar(BrowserFrame.getMainFrame(), "Publishing data", report, true);
		// The bar is attached to the report before it starts, so the run can report progress and
		// see a cancel.
		report.setProgressBar(progressBar);
		progressBar.start("", null);

		// A report failure is thrown even when the user also cancelled.
		if (report.getException() != null) {
			throw report.getException();
		}
		return !progressBar.hasUserCancelled();
	}
}
