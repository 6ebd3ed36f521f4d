package oracle.dmt.dm4j.browser.disco;

import javax.datamining.resource.Connection;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.integrator.disco.report.ANYTableReport;

/**
 * DGW panel for the data of any table or view of the user's schema
 *
 */
public class ANY_DGWPanel extends ReportDGWPanel {
	 /**
	  * Index of the data table within the per-table vectors passed to ANYTableReport.
	  */
	 public final static int TABLE_DATA_IX = 0;

	/**
	 * Starts with View selected, like the other single-table panels that set this flag.
	 */
	public ANY_DGWPanel(String dmTableName) throws Exception {
		m_isDefaultView = true;
		init(dmTableName, "DISCOGWOBJ_ANY_DIALOG_DESCRIPTION", "DISCOGWOBJ_ANY", null,
		     new String[] {"DISCOGWOBJ_ANY_DGW_DESCRIPTION"}, new String[] {"TABLE_DATA"}, new String[] {"GW"},
		     "dm4j_disco_gate_table_html");
	}

	public boolean execute(Connection conn) throws Exception{
		// The table name goes into the query as a quoted identifier, so it is used with its case.
		String dmObjName = DMEMetadata.fixObjectNameWhenLoad(getDMObjectName());
		return publish(new ANYTableReport(conn, dmObjName, getGWObjectNames(), getGWObjectDescs(), getGWObjectTypes(), getSelectedGWObjs()));
	}

	/**
	 * Gets the list of tables and views of the user's schema.
	 * @param dbConn
	 */
	protected String[] getDMObjectList(java.sql.Connection dbConn) {
		// If the table list cannot be read, the stack trace is printed and the combo box starts
		// empty instead of failing the panel.
		try {
			return DatabaseMetadata.getTablesReturnStrings(dbConn, DM4JConnectionManager.getUser(), true);
		}
		catch (Exception e) {
			e.printStackTrace();
			return new String[0];
		}
	}
}
