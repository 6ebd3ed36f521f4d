/*
 * Shows a cost matrix as a grid inside a gridded panel, with a description label and an export
 * button above it. The constructor stores the matrix, lays out the components in jbInit and only
 * then fills the table through runTimePanelLoad, because loading needs the table that jbInit
 * creates. When the matrix is null nothing is added and the panel stays empty. The export button
 * opens an export dialog and, unless it is cancelled, exports the same table object that the panel
 * displays.
 */
package oracle.dmt.dm4j.browser.viewer.classification;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.datamining.data.CategoryMatrix;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.bali.ewt.text.MultiLineLabel;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.IconManager;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTableExcelAdapter;
import oracle.dmt.dm4j.browser.viewer.export.ExportDialog;
import oracle.dmt.dm4j.browser.viewer.results.test.ConfusionMatrixTable;

/**
 * A panel displays Cost Matrix for test model.
 */
public class CostMatrixPanel extends GriddedPanel {
  
  // the cost matrix to display.
  private CategoryMatrix m_costMatrix;
  // the resource key for the test panel description for this PMML Model.
  private String         m_panelDescriptionResourceKey      = null;
  // the message describing this build panel.
  private MultiLineLabel mlblStepDescription                = new MultiLineLabel();
  /**
   * Created by jbInit only when a cost matrix is given; runTimePanelLoad and the export listener
   * both use this same instance.
   */
  private ConfusionMatrixTable m_cmTable = null;
  
  /**
   * Any exception from layout or loading propagates out of the constructor, so the caller never
   * receives a partly built panel.
   */
  public CostMatrixPanel( String panelDescriptionResourceKey, CategoryMatrix costMatrix ) throws Exception {
    super();
    try {
      m_panelDescriptionResourceKey = panelDescriptionResourceKey;
      m_costMatrix=costMatrix;
      jbInit();
      runTimePanelLoad();
    } catch ( Exception e ) {
      throw e;
    }
  }

  private void runTimePanelLoad() throws Exception {
    // the table only exists when a cost matrix was given
    if (m_cmTable != null) {
    	m_cmTable.load();
    }
  }  
  
  private void jbInit() throws Exception {
    // Grid row counter: the label and the export button share row 0, and the post-increment when
    // the button is placed moves the table to row 1.
    int r=0;
    if(null!=m_costMatrix)
    {
        //describe this panel
        JLabel lblPanelDescription = new JLabel();
        lblPanelDescription.setText( DM4JResourceUtilities.getUIString( "CLASS_COST_MATRIX_DESC" ) );
        addAnchoredComponent( lblPanelDescription, TOPLABELITEMINSETS, r, 0, 1, 1, GridBagConstraints.SOUTHWEST );

        //the export button
        JScrollPane spCmTable       = new JScrollPane();
        JButton btnExport = new JButton( IconManager.createIcon("oracle/dmt/dm4j/browser/resource/images/save.gif") );
        btnExport.setToolTipText(DM4JResourceUtilities.getUIString("COMMON_EXPORT"));
        addAnchoredComponent( btnExport, TOPLABELITEMINSETS, r++, 2, 1, 1, GridBagConstraints.SOUTHEAST );
        btnExport.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
            try{
            	 BrowserUtils.getBundleInstance();
                 ExportDialog exportDialog = new ExportDialog(BrowserFrame.getMainFrame(),DM4JResourceUtilities.getUIString("EXPORT_TITLE"));
                 // Export runs only when the dialog was confirmed; a cancelled dialog leaves the
                 // table untouched.
                 if(false==exportDialog.isCancelled())
                 {
                     exportDialog.export(m_cmTable);
                 }
            }catch(Exception excep)
            {
            	// Export failures are only printed to standard error; the user gets no message
            	// dialog.
            	excep.printStackTrace();
            }
          }//end actionPerformed()
        });

        //build and add the conf matrix table
        m_cmTable = new ConfusionMatrixTable(m_costMatrix);
        m_cmTable.setShowFloats(true);
        spCmTable.getViewport().add( m_cmTable );
        // A null preferred size lets the scroll pane compute its size from its content instead of
        // a fixed value.
        spCmTable.setPreferredSize( null ); //special case
        addFilledComponent( spCmTable, MIDLABELITEMINSETS, r, 0, 3, 2, 1 );
        GeneralGridSelectionManager selectionManager = new GeneralGridSelectionManager( 0, 2, 0 );
        m_cmTable.getGrid().setGridSelectionManager(selectionManager);
        // Excel table adaptor attached to the matrix
        new Dm4jSpreadTableExcelAdapter(m_cmTable);
    }
  }

}
