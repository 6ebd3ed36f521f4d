package oracle.dmt.dm4j.browser.disco;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.datamining.resource.Connection;
import javax.swing.JPanel;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JSimpleDialog;
import oracle.dmt.dm4j.browser.BrowserFrame;

/**
 * Dialog used to run every DGW panel.
 * 
 */
public class DGWDialog extends DM4JSimpleDialog {

  /**
   * Holds one of the DGW_* type codes below; it only selects the help topic, and -1 or any
   * unlisted code falls to the generic topic.
   */
  private int  m_gwObjType = -1;
  
  /**
   * Identifies the Attribute Importance DGW Wizard.
   */
  public static final int DGW_AI = 1;
  
  /**
   * Identifies the Association Rules DGW Wizard.
   */
  public static final int DGW_AR = 2;
  
  /**
   * Identifies the Test Map DGW Wizard.
   */
  public static final int DGW_CTM = 3;
  
  /**
   * Identifies the Test Map Compare DGW
   */  
  public static final int DGW_CTM_COMPARE = 4;
  
  /**
   * Identifies the Apply Results DGW Wizard.
   */
  public static final int DGW_SCORE_RESULTS = 5;
  
  /**
   * Identifies the Clustering Rules DGW Wizard.
   */
  public static final int DGW_CLUSTER_RULES = 6;
  
  /**
   * Identifies the Decision Tree Rules and Profiles DGW Wizard.
   */
  public static final int DGW_DT_RULE_PROFILES = 7;

  /**
   * Identifies the SVMR Deviation DGW.
   */    
  public static final int DGW_SVMR_DEVIATION = 8;
  
  
  /**
   * Identifies the Table/View DGW Wizard.
   */  
  public static final int DGW_TABLE = 9;
  
  /**
   * Identifies the SVM Single Class DGW Wizard.
   */
  public static final int DGW_SVM_SINGLE_CLASS = 10;
  
  /**
   * gwObjType should be one of the DGW_* codes; the fixed 550x300 size is applied after the parent
   * constructor so it overrides any size set there.
   */
  public DGWDialog(Frame frame, JPanel panel, String name, String contextID, int gwObjType) {
    super(frame, panel, name, contextID);
    m_gwObjType = gwObjType;
    setSize(new Dimension(550,300));
  }
  
  /**
   * Override of protected method in parent class. Returns a context-sensitive help topic ID.
   *
   * @return String containing help topic ID
   */

  public String getHelpTopicId() {

    // Types without a specific topic fall back to the generic ID.
    switch (m_gwObjType) {
    	case DGW_AI:
    		return "dm4j_disco_gate_ai_html";
    	case DGW_AR:
    		return "dm4j_disco_gate_ar_html";
    	case DGW_CTM:
    		return "dm4j_disco_gate_test_html";
    	case DGW_SCORE_RESULTS:
    		return "dm4j_disco_gate_apply_html";
    	case DGW_TABLE:
    		return "dm4j_disco_gate_table_html";
    	case DGW_DT_RULE_PROFILES:
    		return "dm4j_disco_gate_dt_html";
    	case DGW_CLUSTER_RULES:
    		return "dm4j_disco_gate_clus_html";
    	default:
    		return "dm4j_disco_gate_use_html";    	
   	}
  }


  /**
   * Override of protected method in parent class. Called when user clicks the ok button.
   * 
   */
	protected void okActionPerformed(ActionEvent ae) {
		
		DGWPanel panel = (DGWPanel) getDialogPanel();
		// The wait cursor must be reset on every exit path: the early validation return resets it
		// itself and the finally block covers execution.
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		if (!validate(panel)) {
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			return;
		}

		try {
			// execute the DGW. Delegate the responsibility to respective DGW Panels.
			Connection connection = DM4JConnectionManager.getConnection();
			// A false result, for example when the user cancels the progress bar, skips the
			// browser refresh but the dialog still proceeds to the parent OK handling.
			boolean refresh = panel.execute(connection);
			// If successfull then refresh the object list
			if (refresh) {				
				BrowserFrame browserFrame = BrowserFrame.getMainFrame();
				// Selects the first checked object name in the browser tree under the DISCOGWOBJ
				// node, so the user lands on what was just created.
				browserFrame.findComponent("DISCOGWOBJ", panel.getGWObjectName(), true);				
			}
		} catch (Exception exp) {
			showError(exp.getLocalizedMessage());
		} finally { 
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}

		// Reached only when validation passed; the parent handles closing. It still runs after an
		// execute failure, because the catch shows the error and does not return.
		super.okActionPerformed(ae);
	}
	/**
	 * Validates the user inputs to the DGW.
	 * @param panel
	 * @return boolean true/false 
	 */
	private boolean validate(DGWPanel panel) {
		// A null message means every check passed; any non-null string is shown to the user as is.
		String msg = panel.validatePanelInputs();
		if (msg == null) { // No Errors
			return true;
		}
		else {
			showError(msg);
			return false;
		}
	}

	/**
	 * DGW Dialog creator
	 * @param dmObjectName
	 * @param type
	 * @param helpId
	 * @return DGWPanel the created wizard panel
	 * @throws Exception
	 */
	public static DGWPanel getDGWPanel(String dmObjectName, int type, String helpId) throws Exception {
    	// Codes with no case here (DGW_CTM_COMPARE, DGW_SVMR_DEVIATION, DGW_SVM_SINGLE_CLASS and
    	// unknown values) return null, so callers must check before adding the panel to a dialog.
    	// helpId is not used.
    	DGWPanel pnl = null;
    	switch(type) {
    		case DGWDialog.DGW_AI:
    			pnl = new AI_DGWPanel(dmObjectName);
    			break;
    		case DGWDialog.DGW_AR:
    			pnl = new AR_DGWPanel(dmObjectName);
    			break;
    		case DGWDialog.DGW_DT_RULE_PROFILES:
    			pnl = new DT_DGWPanel(dmObjectName);
    			break;
    		case DGWDialog.DGW_CLUSTER_RULES:
    			pnl = new CLU_DGWPanel(dmObjectName);
    			break;
    		case DGWDialog.DGW_SCORE_RESULTS:
    			pnl = new AP_DGWPanel(dmObjectName);
    			break;
    		case DGWDialog.DGW_CTM:
    			pnl = new CTM_DGWPanel(dmObjectName);
    			break;
    		case DGWDialog.DGW_TABLE:
    			pnl = new ANY_DGWPanel(dmObjectName);			
     			break;    			 			
    	}
    	return pnl;
    }
}
