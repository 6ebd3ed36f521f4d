package oracle.dmt.dm4j.browser.disco;

import javax.datamining.resource.Connection;

import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.integrator.disco.report.KeyFactorReport;

/**
 * DGW panel for the key factors (attribute importance and rank) of an attribute importance model
 *
 */
public class AI_DGWPanel extends ReportDGWPanel {
	 /**
	  * Index of the key factors table within the per-table vectors passed to KeyFactorReport.
	  */
	 public final static int KEY_FACTORS_IX = 0;

	/**
	 * Set before init, because the flag is read when the single-table Table/View buttons are
	 * built; with it true, View starts selected.
	 */
	public AI_DGWPanel(String dmTableName) throws Exception {
		m_isDefaultView = true;
		init(dmTableName, "DISCOGWOBJ_AI_DIALOG_DESCRIPTION", "DISCOGWOBJ_AI", null,
		     new String[] {"DISCOGWOBJ_AI_DGW_DESCRIPTION"}, new String[] {"KEY_FACTORS"}, new String[] {"AI"},
		     "dm4j_disco_gate_ai_html");
	}

	/**
	 * The report gets the values the panel holds now: one name, description, type and selection
	 * flag per table.
	 */
	public boolean execute(Connection conn) throws Exception{
		return publish(new KeyFactorReport(conn, getDMObjectName(), getGWObjectNames(), getGWObjectDescs(), getGWObjectTypes(), getSelectedGWObjs()));
	}

	/**
	 * Gets the list of attribute importance models in a schema.
	 * @param dbConn
	 */
	protected String[] getDMObjectList(java.sql.Connection dbConn) {
		// Fills the panel's combo box when no model name is fixed.
		return DMEMetadata.getInstance().getModelNames(dbConn, DMEMetadata.ATTRIBUTE_IMPORTANCE);
	}
}
