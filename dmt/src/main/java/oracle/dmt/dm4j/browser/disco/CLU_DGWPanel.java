package oracle.dmt.dm4j.browser.disco;

import javax.datamining.resource.Connection;

import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.integrator.disco.report.CLUReport;

/**
 * DGW panel for the clusters, cluster rules and cluster histograms of a clustering model
 *
 */
public class CLU_DGWPanel extends ReportDGWPanel {
	 /**
	  * Indexes of the tables within the per-table vectors, in the order of the queries of
	  * CLUReport.
	  */
	 public final static int CLUSTER_DETAILS_IX = 0;
	 /**
	  * These indexes must follow the order of the arrays passed to init below.
	  */
	 public final static int CLUSTER_RULES_IX = 1;
	 public final static int CLUSTER_HISTOGRAM_IX = 2;

	/**
	 * m_isDefaultView stays false here; in any case the multi-table radio groups always start on
	 * Table.
	 */
	public CLU_DGWPanel(String dmTableName) throws Exception {
		init(dmTableName, "DISCOGWOBJ_CLU_DIALOG_DESCRIPTION", "DISCOGWOBJ_CLU",
		     new String[] {"DISCOGWOBJ_CLU_DETAILS", "DISCOGWOBJ_CLU_RULES", "DISCOGWOBJ_CLU_HISTOGRAM"},
		     new String[] {"DISCOGWOBJ_CLU_DETAILS_DGW_DESCRIPTION",
		                   "DISCOGWOBJ_CLU_RULES_DGW_DESCRIPTION",
		                   "DISCOGWOBJ_CLU_HISTOGRAM_DGW_DESCRIPTION"},
		     new String[] {"CLUSTERS", "CLUSTER_RULES", "CLUSTER_HISTOGRAMS"},
		     new String[] {"CL", "CR", "CH"},
		     "dm4j_disco_gate_clus_html");
	}

	/**
	 * The report receives the three check box flags and can skip unchecked tables by position.
	 */
	public boolean execute(Connection conn) throws Exception{
		return publish(new CLUReport(conn, getDMObjectName(), getGWObjectNames(), getGWObjectDescs(), getGWObjectTypes(), getSelectedGWObjs()));
	}

	/**
	 * Gets the list of clustering models in a schema.
	 * @param dbConn
	 */
	protected String[] getDMObjectList(java.sql.Connection dbConn) {
		return DMEMetadata.getInstance().getModelNames(dbConn, DMEMetadata.CLUSTERING);
	}
}
