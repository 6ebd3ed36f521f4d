/*
 * Shows a model's target weights in a grid under a heading, with a button that exports the grid.
 * The constructor stores the weight map and calls jbInit, which builds the heading, button, scroll
 * pane and table only when the map is non-null. runTimePanelLoad then fills the table and sets a
 * truncating number painter on the weight column. The export button opens an ExportDialog and
 * exports the table unless the dialog was cancelled, and it prints the stack trace of any
 * exception.
 */
package oracle.dmt.dm4j.browser.viewer.classification;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.bali.ewt.text.MultiLineLabel;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JTruncatingNumberFormatPainter;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.IconManager;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTableExcelAdapter;
import oracle.dmt.dm4j.browser.viewer.export.ExportDialog;

public class TargetWeightsPanel extends GriddedPanel {
    private String m_panelDescriptionResourceKey = null;
    private MultiLineLabel mlblStepDescription = new MultiLineLabel();
    private Map m_targetWeight = null;
    private TargetWeightsTable m_twTable = null;
    private JLabel lblFiller = new JLabel();


    /**
     * A null weight map gives a panel with no components and no table; any exception from building
     * or loading is rethrown to the caller.
     */
    public TargetWeightsPanel(String panelDescriptionResourceKey, Map targetWeight) throws Exception {
        try {
            m_panelDescriptionResourceKey = panelDescriptionResourceKey;
            
            m_targetWeight = targetWeight ;

            jbInit();
            // Must follow jbInit, which creates m_twTable; with a null weight map the table is
            // never created, so there is nothing to load.
            if (m_twTable != null) {
                runTimePanelLoad();
            }
        } catch (Exception ex) {
            throw ex;
        }
    }


    /**
     * Requires m_twTable to have been created by jbInit, because it loads the table and then reads
     * its grid to set the painter.
     */
    private void runTimePanelLoad() throws Exception{
        //do load of target weights table
        m_twTable.load();
 
        //set number formatter for the target weight column 
        NumberFormat nf = DM4JNumericFormat.getInstance( true, 6 );
        DM4JTruncatingNumberFormatPainter tpf = new DM4JTruncatingNumberFormatPainter(nf);
        // The formatter from getInstance(true, 6) is wrapped in a truncating painter and applied
        // to column 1 only; other columns keep their default painting.
        m_twTable.getGrid().setColumnPainter(1, tpf);


    }

    private void jbInit() throws Exception{
        int iAnchorRow = 0;

        // add target weights label
        if(null != m_targetWeight){
            JLabel jlbl = new JLabel();
            jlbl.setText(DM4JResourceUtilities.getUIString("CLASS_SVM_WEIGHTS"));
            addAnchoredComponent(jlbl, TOPLABELITEMINSETS, iAnchorRow, 0, 1, 1, 16);

            javax.swing.JScrollPane jScrollPane1 = new javax.swing.JScrollPane();
            JButton saveToCSVBtn = new JButton(IconManager.createIcon("oracle/dmt/dm4j/browser/resource/images/save.gif"));
            saveToCSVBtn.setToolTipText(DM4JResourceUtilities.getUIString("COMMON_EXPORT"));
            // The post-increment puts the button on row 0 beside the heading and moves the table
            // below it to row 1.
            addAnchoredComponent(saveToCSVBtn, TOPLABELITEMINSETS, iAnchorRow++, 2, 1, 1, 14);
            saveToCSVBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    try {
                        BrowserUtils.getBundleInstance();

                        ExportDialog exportDialog = new ExportDialog(BrowserFrame.getMainFrame(), DM4JResourceUtilities.getUIString("EXPORT_TITLE"));

                        if (!exportDialog.isCancelled()) {
                            // Exports the grid's current contents, so it works only after the
                            // table has been created and loaded.
                            exportDialog.export(m_twTable);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            m_twTable = new TargetWeightsTable(m_targetWeight) ;
            jScrollPane1.getViewport().add(m_twTable);
            jScrollPane1.setPreferredSize(null);
            // The scroll pane starts at column 0 and spans three columns and two rows, so it sits
            // under both the heading and the button.
            addFilledComponent(jScrollPane1, MIDLABELITEMINSETS, iAnchorRow, 0, 3, 2, 1);

            // set the selection mode for the grid
            GeneralGridSelectionManager gsm = new GeneralGridSelectionManager(0, 2, 0);
            m_twTable.getGrid().setGridSelectionManager(gsm);
            // enable copying grid data
            Dm4jSpreadTableExcelAdapter excelAdapter = new Dm4jSpreadTableExcelAdapter(m_twTable); 

        }
    }
}
