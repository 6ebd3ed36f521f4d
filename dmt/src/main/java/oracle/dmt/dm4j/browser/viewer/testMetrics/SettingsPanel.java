/*
 * Builds a read-only gridded panel that summarizes how a classification test was configured. It
 * shows the test name, whether the confusion matrix, ROC and lift were computed, the lift quantile
 * count, the positive target value, and a button that displays the cost matrix. The constructor
 * first lays out captions and value labels with jbInit, then runTimePanelLoad fills the values by
 * retrieving the test task named by the parent viewer. The cost matrix is fetched once during that
 * load and cached in a field; the button handler only shows the cached matrix in a dialog.
 * Exceptions during construction are printed, leaving whatever labels were already set.
 */
package oracle.dmt.dm4j.browser.viewer.testMetrics;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.datamining.NamedObject;
import javax.datamining.data.CategoryMatrix;
import javax.datamining.resource.Connection;
import javax.datamining.supervised.classification.ClassificationTestMetricOption;
import javax.datamining.supervised.classification.ClassificationTestTask;
import javax.swing.JButton;
import javax.swing.JLabel;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JSimpleDialog;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.viewer.classification.CostMatrixPanel;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.jdm.resource.OraConnection;

public class SettingsPanel extends GriddedPanel {
    /**
     * Value labels filled during loading; their captions are separate labels created in jbInit.
     */
    JLabel m_name = new JLabel();
    JLabel m_hasConfusionMatrix= new JLabel();
    JLabel m_hasROC = new JLabel();
    JLabel m_hasLift = new JLabel();
    JLabel m_quantiles  = new JLabel();
    JLabel m_target  = new JLabel();
    JButton m_costMatrixBtn  = new JButton();
    /**
     * Cached cost matrix. It is loaded only while null, and it stays null if the task has no cost
     * matrix name or retrieval throws.
     */
    CategoryMatrix m_costMatrix = null;
    ClassificationTestMetricsViewer m_parent = null;

     public SettingsPanel(ClassificationTestMetricsViewer parent) {
        try {
        	// m_parent must be assigned before runTimePanelLoad, which reads the name and task
        	// name from it.
        	m_parent = parent;
            jbInit();
            runTimePanelLoad();
            
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public String getHelpId() {
    	return "CLASS_TESTMETRICS_TS";
    }
   
    private void jbInit() throws Exception {
        // y is the grid row. A caption and its value share one row, and the y++ on the value call
        // moves on after both are placed. The section heading added with a bare y++ takes a row of
        // its own.
        int y = 1;
        addComponent(new JLabel(DM4JResourceUtilities.getUIString("COMMON_NAME")), TOPLABELITEMINSETS, y, 1);
        addComponent(m_name, TOPVALUEITEMINSETS, y++, 2);
        
        addComponent(new JLabel(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_CONFUSION_MATRIX")), TOPLABELITEMINSETS, y, 1);
        addComponent(m_hasConfusionMatrix, TOPVALUEITEMINSETS, y++, 2);

        addComponent(new JLabel(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_ROC")), TOPLABELITEMINSETS, y, 1);
        addComponent(m_hasROC, TOPVALUEITEMINSETS, y++, 2);
        
        addComponent(new JLabel(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_LIFT")), TOPLABELITEMINSETS, y, 1);
        addComponent(m_hasLift, TOPVALUEITEMINSETS, y++, 2);

        addComponent(new JLabel(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_LIFT_QUANTILES")), MIDINDENTEDLABELITEMINSETS, y, 1);
        addComponent(m_quantiles, MIDVALUEITEMINSETS, y++, 2);        
        
                
        addComponent(new JLabel(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_ROC_LIFT_SETTINGS")), TOPLABELITEMINSETS, y++, 1);
        
        addComponent(new JLabel(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_TARGET")), MIDINDENTEDLABELITEMINSETS, y, 1);
        addComponent(m_target, MIDVALUEITEMINSETS, y++, 2);

        addComponent(new JLabel(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_COST_MATRIX")), MIDINDENTEDLABELITEMINSETS, y, 1);
        addComponent(m_costMatrixBtn, MIDVALUEITEMINSETS, y++, 2);
        
        // The button is wired here but stays disabled until loadTaskInfo finds a cost matrix name.
        m_costMatrixBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
            	cmButton_actionPerformed(event);
            }
          });
        
        // pad out the right side with an empty filler label
        addFilledComponent(new JLabel(" "), TOPLABELITEMINSETS, y, 1, 4, 2, 1);
        
    }
 
    /**
     * Load the settings information.
     */
    private void runTimePanelLoad() throws Exception {
    	m_parent.getClassificationTestMetrics();
    	
        // get name
        String title = m_parent.getName();
        m_name.setText(title);
        
        // Task details are loaded after the name label has been set.
        loadTaskInfo();
    }
    
    /**
     * Show the cost matrix table in a simple dialog.
     * @param event
     */
    private void cmButton_actionPerformed(ActionEvent event) {
        try {
        	BrowserUtils.getBundleInstance();
        	
        	// Displays the matrix cached by loadTaskInfo; nothing is retrieved here.
        	CostMatrixPanel cmPanel = new CostMatrixPanel("", m_costMatrix);
        	DM4JSimpleDialog sDialog = new DM4JSimpleDialog(BrowserUtils.getParentFrame(this), 
        		cmPanel,
        		DM4JResourceUtilities.getUIString("CLASS_COST_MATRIX"),
        		null);
        	sDialog.setCloseDialog();
    		sDialog.setNoHelp();
        	// The dialog has close-only behaviour, no help button, and a fixed 500 by 300 size.
        	sDialog.setSize(new Dimension(500, 300));
        	sDialog.setVisible(true);
        	if (sDialog.isOk()) {
        	  // noop now
        	}
        }
        catch (Exception exception) {
          exception.printStackTrace();
        }
      }
    
    private void loadTaskInfo() throws Exception {
    	// This connection is opened up front and closed in the outer finally, even when the task
    	// name is null.
    	Connection conn = DM4JConnectionManager.getConnection();
        OraConnection oraConn = null;
        try {
            // All three flags start as the "no" text and the button starts disabled. If the task
            // is missing or a lookup throws, the panel therefore shows no metrics rather than
            // blank labels.
            m_hasConfusionMatrix.setText(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_NO"));
            m_hasROC.setText(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_NO"));
            m_hasLift.setText(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_NO"));
    	    m_costMatrixBtn.setText(DM4JResourceUtilities.getUIString("COMMON_VIEW"));
    	    m_costMatrixBtn.setEnabled(false);
    	    
    	    String scheduleTestTask = m_parent.getTaskName();
    	    
    	    if (scheduleTestTask != null) {

    	         // The stored task name is normalized by DMEMetadata.fixObjectNameWhenLoad before
    	         // the lookup.
    	         ClassificationTestTask testTask = 
    	        	(ClassificationTestTask)conn.retrieveObject(DMEMetadata.fixObjectNameWhenLoad(scheduleTestTask), NamedObject.task);
                 if(testTask != null) {
                	if (testTask.computeMetric(ClassificationTestMetricOption.confusionMatrix)) {
                	  m_hasConfusionMatrix.setText(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_YES"));
                	}
                	else {
                      m_hasConfusionMatrix.setText(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_NO"));
                	}
                    boolean computedROC = 
                    	testTask.computeMetric(ClassificationTestMetricOption.receiverOperatingCharacteristics);
                  
                    if (computedROC) {
                      m_hasROC.setText(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_YES"));                    	
                    }
                    else {
                      m_hasROC.setText(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_NO"));                    	
                    }
                    
                    boolean computedLift = 
                    	testTask.computeMetric(ClassificationTestMetricOption.lift);
                    if (computedLift) {
                        m_hasLift.setText(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_YES"));            
                        // The quantile count is shown only when lift was computed; otherwise the
                        // label shows the not-available text.
                        m_quantiles.setText(testTask.getNumberOfLiftQuantiles() + "");
                    }
                    else {
                        m_hasLift.setText(DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_NO"));  
                        m_quantiles.setText(DM4JResourceUtilities.getUIString("COMMON_NOT_AVAILABLE"));
                    }       
                    
                    // The positive target value is displayed when either ROC or lift was computed,
                    // and the not-available text otherwise.
                    if (computedROC || computedLift) {
                    	m_target.setText(testTask.getPositiveTargetValue().toString());                    	
                    }
                    else {
                    	m_target.setText(DM4JResourceUtilities.getUIString("COMMON_NOT_AVAILABLE"));
                    }
                    
                    String costMatrixName = testTask.getCostMatrixName();
                    if (costMatrixName != null) {
                    	// The button is enabled as soon as a name exists, before the matrix itself
                    	// is retrieved.
                    	m_costMatrixBtn.setEnabled(true);
                    	try {
                      	  // A second connection is opened for the cost matrix and closed in its
                      	  // own finally, independently of conn.
                      	  oraConn = (OraConnection)DM4JConnectionManager.getConnection();
                      	  // Retrieval happens only while the cache is empty, so an already loaded
                      	  // matrix is kept.
                      	  if (m_costMatrix == null) {
                      		m_costMatrix = 
                      			(CategoryMatrix)oraConn.retrieveObject(DMEMetadata.fixObjectNameWhenLoad(costMatrixName), NamedObject.costMatrix);
                      	  }
                      	    		
                      	} catch (Exception e) {
                    		 e.printStackTrace();
                      	}
                      	finally {
                            if (oraConn != null) {
                                oraConn.close();
                            }
                      	}    		
                    }
                    
                    
                }

    	    }
    	    
          }
    	 catch (Exception e) {
    		 
         } finally {
	          // The outer connection is closed whether loading succeeded or not. Exceptions from
	          // the body are absorbed by the empty catch above, so the preset labels remain.
	          if (conn != null) {
	        	  conn.close();
			  }
         }

    }
}
