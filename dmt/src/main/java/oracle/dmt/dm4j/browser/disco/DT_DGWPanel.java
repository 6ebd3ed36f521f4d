package oracle.dmt.dm4j.browser.disco;

import java.util.HashMap;

import javax.datamining.resource.Connection;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.integrator.disco.report.DTReport;

/**
 * DGW panel for Decision Tree rules and Profiles 
 *
 */
public class DT_DGWPanel extends DGWPanel {
	 // defines the no of tables created in DGW
	 private final static int TOTAL_NUM_OF_TABLES = 1; 
	 /**
	  * Index of the rules table within the per-table arrays and vectors passed to DTReport.
	  */
	 public final static int TREE_RULES_IX = 0;
	 
	 // Resource keys for creating the display
	 private String	m_dialogDescription = "DISCOGWOBJ_DTRULES_DIALOG_DESCRIPTION";	
	 private String m_dmObjectLabel = "DISCOGWOBJ_DTRULES";
	 /**
	  * Null is acceptable because a single table never builds checkboxes.
	  */
	 private String m_chkBoxLabels[] = null; // since we have only one table
     private String m_gwObjDescsKeys[] = {"DISCOGWOBJ_DTRULES_DGW_DESCRIPTION"};
	 private String m_gwObjNamePrefixes[] = {"TREE_RULES"};
	 private String m_gwObjNameSuffixes[] = {"DT"};
     private String m_dmObjectList[] = null;	
    
	public DT_DGWPanel(String dmTableName) throws Exception {		
        // The JDBC connection is needed before init(), since default-name generation and list
        // loading query the database.
        m_dbConn = DM4JConnectionManager.getDbConnection();
		// With no model name given, the dialog shows a picklist of decision tree classification
		// models instead of a fixed label.
		if (dmTableName == null)
			loadDMObjectList(m_dbConn);			
		m_propMap = new HashMap();
		m_propMap.put(PROP_DLG_DESC, m_dialogDescription);
		m_propMap.put(PROP_NUM_OF_TABLES, new Integer(TOTAL_NUM_OF_TABLES));
		m_propMap.put(PROP_CHECK_BOX_LABELS, m_chkBoxLabels);
		m_propMap.put(PROP_DM_OBJECT_LABEL, m_dmObjectLabel);
		m_propMap.put(PROP_DM_OBJECT_VALUE, dmTableName);
		m_propMap.put(PROP_DM_OBJECT_CMB_VALUES, m_dmObjectList);
		
		// Placeholder help id
		m_propMap.put(PROP_DLG_HELP, "Todo..");
		m_propMap.put(PROP_GW_OBJ_DESCS, m_gwObjDescsKeys);		
		m_propMap.put(PROP_TAB_VIEW_FLAG, new Boolean(true));	
		m_propMap.put(PROP_GW_OBJ_PREFIXES, m_gwObjNamePrefixes);
		m_propMap.put(PROP_GW_OBJ_SUFFIXES, m_gwObjNameSuffixes);
		// Must be set before init(), which reads it when creating the radio buttons; the single
		// output therefore defaults to View.
		m_isDefaultView = true;
		init();
	}
		
	public boolean execute(Connection conn) throws Exception{
		// Create a new DT DGW Producer
		String dmObjName = getDMObjectName();
		// The four vectors are index-aligned, one entry per output object, and are read at
		// execution time so they reflect the user's last edits.
		DTReport p = new DTReport(conn, dmObjName, getGWObjectNames() , getGWObjectDescs(), getGWObjectTypes(), getSelectedGWObjs()); 
		
		// Create the required ProgressBar for this producer
		BrowserFrame browserFrame = BrowserFrame.getMainFrame();
        ProgressBar progressBar = new ProgressBar(browserFrame, "Publishing data", p, true);
		// Set this progress bar in producer
		p.setProgressBar(progressBar);
		// The report's failure is read only after this call, which assumes start() returns after
		// the producer has finished.
		progressBar.start("", null);
		
		if (p.getException() != null) {
			// Failures captured inside the producer are rethrown so the dialog's catch shows them;
			// they take precedence over a cancel.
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
	 * Gets the list of DM models in a schema.
	 * @param dbConn
	 */
	protected void loadDMObjectList(java.sql.Connection dbConn) {
		 // List of Decision Tree models
		m_dmObjectList = DMEMetadata.getInstance().getModelNames(dbConn, "CLASSIFICATION", "DECISION_TREE");				
	}
}
