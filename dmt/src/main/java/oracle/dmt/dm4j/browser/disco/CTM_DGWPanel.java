package oracle.dmt.dm4j.browser.disco;

import java.util.HashMap;
import java.util.Vector;

import javax.datamining.resource.Connection;

import oracle.dmt.dm4j.browser.viewer.testMetrics.ClassificationTestMetricsViewer;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.integrator.disco.report.CTMReport;

/**
 * DGW panel for the confusion matrix, lift and ROC of a classification test
 *
 */
public class CTM_DGWPanel extends ReportDGWPanel {
	 // defines the no of tables created in DGW
	 private final static int TOTAL_NUM_OF_TABLES = 3;
	 /**
	  * Indexes of the tables within the per-table vectors, in the order of the queries of
	  * CTMReport.
	  */
	 public final static int CONFUSION_MATRIX_IX = 0;
	 /**
	  * These must also index the tables array built in execute, which is in the same order.
	  */
	 public final static int LIFT_IX = 1;
	 public final static int ROC_IX = 2;

	/**
	 * Each array has TOTAL_NUM_OF_TABLES entries, ordered like the index constants.
	 */
	public CTM_DGWPanel(String dmTableName) throws Exception {
		init(dmTableName, "DISCOGWOBJ_CTM_DIALOG_DESCRIPTION", "DISCOGWOBJ_CTM",
		     new String[] {"DISCOGWOBJ_CTM_CFM", "DISCOGWOBJ_CTM_LIFT", "DISCOGWOBJ_CTM_ROC"},
		     new String[] {"DISCOGWOBJ_CTM_CFM_DGW_DESCRIPTION",
		                   "DISCOGWOBJ_CTM_LIFT_DGW_DESCRIPTION",
		                   "DISCOGWOBJ_CTM_ROC_DGW_DESCRIPTION"},
		     new String[] {"CONFUSION_MATRIX", "LIFT", "ROC"},
		     new String[] {"CM", "LF", "RC"},
		     "dm4j_disco_gate_test_html");
	}

	/**
	 * Publishes the metric tables of the test result that are checked; a metric the test did not
	 * compute has no table and is skipped.
	 */
	public boolean execute(Connection conn) throws Exception{
		// The test metrics are read through the panel's JDBC connection, not the JDM connection
		// passed in.
		String dmObjName = getDMObjectName();
		HashMap metrics = ClassificationTestMetricsViewer.readTestMetrics(m_dbConn, dmObjName);
		// Built in the order of CONFUSION_MATRIX_IX, LIFT_IX and ROC_IX; a null entry means the
		// test has no such table.
		String[] tables = {(String)metrics.get(ClassificationTestMetricsViewer.CFM_NAME),
		                   (String)metrics.get(ClassificationTestMetricsViewer.LFT_NAME),
		                   (String)metrics.get(ClassificationTestMetricsViewer.ROC_NAME)};
		// Holds one Boolean for each of the TOTAL_NUM_OF_TABLES tables, since this panel always
		// has check boxes.
		Vector selected = getSelectedGWObjs();
		Vector createFlags = new Vector();
		boolean any = false;
		for (int i = 0; i < TOTAL_NUM_OF_TABLES; i++) {
			// A table is created only if it is checked and exists. For example, with only Lift
			// checked and no lift table, every flag is false.
			boolean create = ((Boolean)selected.elementAt(i)).booleanValue() && tables[i] != null;
			createFlags.add(new Boolean(create));
			any = any || create;
		}
		// In that case nothing would be published, so the run stops with an error.
		if (!any)
			throw new Exception("The test result " + dmObjName + " has none of the selected metrics.");
		// The combined flags are passed instead of getSelectedGWObjs, so a report never queries a
		// missing table.
		return publish(new CTMReport(conn, dmObjName, tables[CONFUSION_MATRIX_IX], tables[LIFT_IX], tables[ROC_IX],
		                             getGWObjectNames(), getGWObjectDescs(), getGWObjectTypes(), createFlags));
	}

	/**
	 * Gets the list of test results in a schema.
	 * @param dbConn
	 */
	protected String[] getDMObjectList(java.sql.Connection dbConn) {
		return DMEMetadata.getInstance().getResultNames(dbConn, DMEMetadata.TEST_TYPE, null);
	}
}
