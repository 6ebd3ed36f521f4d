package oracle.dmt.dm4j.browser.disco;

import javax.datamining.resource.Connection;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.integrator.disco.report.ApplyReport;
import oracle.dmt.jdm.jdmresult.OraMiningApplyResult;

/**
 * DGW panel for the output table of an apply result
 *
 */
public class AP_DGWPanel extends ReportDGWPanel {
	 /**
	  * Index of the apply output within the per-table vectors passed to ApplyReport.
	  */
	 public final static int APPLY_OUTPUT_IX = 0;

	/**
	 * Starts with View selected in the single-table layout.
	 */
	public AP_DGWPanel(String dmTableName) throws Exception {
		m_isDefaultView = true;
		init(dmTableName, "DISCOGWOBJ_AP_DIALOG_DESCRIPTION", "DISCOGWOBJ_AP", null,
		     new String[] {"DISCOGWOBJ_AP_DGW_DESCRIPTION"}, new String[] {"APPLY_OUTPUT"}, new String[] {"AP"},
		     "dm4j_disco_gate_apply_html");
	}

	/**
	 * Publishes the output table of the apply result; the result is read first for the name and
	 * schema of its output table.
	 */
	public boolean execute(Connection conn) throws Exception{
		String dmObjName = getDMObjectName();
		// The cast assumes the restored object for this name is an apply result.
		OraMiningApplyResult result = (OraMiningApplyResult)OraMiningApplyResult.restore(conn, dmObjName);
		String outputTable = result.getApplyOutputTableName();
		if (outputTable == null)
			throw new Exception("The output table of the apply result " + dmObjName + " was not found.");
		// The output table is in the schema of the apply data; the user's own schema needs no owner.
		String owner = result.getSchemaName();
		// Quotes are removed before the case-insensitive comparison, so an owner of "SCOTT"
		// matches a user of scott.
		if (owner != null && DM4JStringUtils.trimDoubleQuotes(owner).equalsIgnoreCase(DM4JConnectionManager.getUser()))
			owner = null;
		// Quotes are removed from both names only when an owner is kept; with no owner, the table
		// name is passed as stored.
		if (owner != null) {
			owner = DM4JStringUtils.trimDoubleQuotes(owner);
			outputTable = DM4JStringUtils.trimDoubleQuotes(outputTable);
		}
		return publish(new ApplyReport(conn, outputTable, owner, getGWObjectNames(), getGWObjectDescs(), getGWObjectTypes(), getSelectedGWObjs()));
	}

	/**
	 * Gets the list of apply results in a schema.
	 * @param dbConn
	 */
	protected String[] getDMObjectList(java.sql.Connection dbConn) {
		return DMEMetadata.getInstance().getResultNames(dbConn, DMEMetadata.APPLY_TYPE, null);
	}
}
