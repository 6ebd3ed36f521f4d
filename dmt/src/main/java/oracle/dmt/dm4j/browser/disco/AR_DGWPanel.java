package oracle.dmt.dm4j.browser.disco;

import javax.datamining.resource.Connection;

import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.integrator.disco.report.AssociationRulesReport;

/**
 * DGW panel for the rules of an association model
 *
 */
public class AR_DGWPanel extends ReportDGWPanel {
	 /**
	  * Index of the rules table within the per-table vectors passed to AssociationRulesReport.
	  */
	 public final static int ASSOC_RULES_IX = 0;

	/**
	 * Starts with View selected in the single-table layout.
	 */
	public AR_DGWPanel(String dmTableName) throws Exception {
		m_isDefaultView = true;
		init(dmTableName, "DISCOGWOBJ_AR_DIALOG_DESCRIPTION", "DISCOGWOBJ_AR", null,
		     new String[] {"DISCOGWOBJ_AR_DGW_DESCRIPTION"}, new String[] {"ASSOC_RULES"}, new String[] {"AR"},
		     "dm4j_disco_gate_ar_html");
	}

	public boolean execute(Connection conn) throws Exception{
		// The rules report takes the model name as chosen, unchanged.
		return publish(new AssociationRulesReport(conn, getDMObjectName(), getGWObjectNames(), getGWObjectDescs(), getGWObjectTypes(), getSelectedGWObjs()));
	}

	/**
	 * Gets the list of association models in a schema.
	 * @param dbConn
	 */
	protected String[] getDMObjectList(java.sql.Connection dbConn) {
		return DMEMetadata.getInstance().getModelNames(dbConn, DMEMetadata.ASSOCIATION_RULES);
	}
}
