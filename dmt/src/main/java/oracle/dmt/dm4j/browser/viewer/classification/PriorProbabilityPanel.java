/*
 * Builds a panel that shows a map of prior probabilities as a table under a heading label, with an
 * export button beside the heading. The constructor stores the map, lays out the components in
 * jbInit, then loads the table and sets a number painter in runTimePanelLoad. When the map is null
 * neither step adds anything, so the panel stays empty. The export button hands the same table to
 * an ExportDialog.
 */
package oracle.dmt.dm4j.browser.viewer.classification;

import java.awt.GridBagConstraints;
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

public class PriorProbabilityPanel extends GriddedPanel {

    private String m_panelDescriptionResourceKey = null;
    private MultiLineLabel  mlblStepDescription  = new MultiLineLabel();
    private Map m_priorProb = null;
    private PriorTable m_ppTable = null;
    private JLabel lblFiller = new JLabel();


    /**
     * The call order matters: jbInit creates m_ppTable, and runTimePanelLoad needs that table to
     * exist before it can load rows.
     */
    public PriorProbabilityPanel( String panelDescriptionResourceKey, Map priorProb )
        throws Exception {
      try {
        m_panelDescriptionResourceKey = panelDescriptionResourceKey;
        m_priorProb = priorProb;
        jbInit();
        runTimePanelLoad();
       }
       catch(Exception e) {
          throw e;
       }
    }

    private void runTimePanelLoad() throws Exception {

        // A null map means jbInit created no table, so there is nothing to load or format.
        if ( null == m_ppTable ) {
            return;
        }
        m_ppTable.load();

        NumberFormat nf = DM4JNumericFormat.getInstance( true, 6 );
        // column painter that truncates the decimals of the number
        // with an ellipsis
        DM4JTruncatingNumberFormatPainter dm4jFormatPainter =
            new DM4JTruncatingNumberFormatPainter( nf );
        // Only the second column, index 1, gets this truncating painter; the other columns keep
        // whatever the grid paints by default.
        m_ppTable.getGrid().setColumnPainter(1, dm4jFormatPainter );
    }


	private void jbInit () throws Exception
    {
       int rowNum = 0;

       if( null != m_priorProb ) {

         JLabel lblRuleAntecedent = new JLabel();
         lblRuleAntecedent.setText( DM4JResourceUtilities.getUIString( "CLASS_PRIOR_PROBABILITY" ));
         addAnchoredComponent(lblRuleAntecedent,
                              GriddedPanel.TOPLABELITEMINSETS, rowNum, 0, 1, 1, GridBagConstraints.SOUTHWEST);

         final JScrollPane scrollPane = new JScrollPane();
         JButton m_exportButton = new JButton( IconManager.createIcon( "oracle/dmt/dm4j/browser/resource/images/save.gif" ) );
         m_exportButton.setToolTipText( DM4JResourceUtilities.getUIString( "COMMON_EXPORT" ));
         // The post-increment places the button on grid row 0 with the label, at column 2, and
         // moves rowNum to 1 so the scroll pane sits on the next row.
         addAnchoredComponent( m_exportButton,
                               GriddedPanel.TOPLABELITEMINSETS, rowNum++, 2, 1, 1, GridBagConstraints.SOUTHEAST);
         // The listener reads m_ppTable when clicked, not when created, so it sees the table
         // assigned further down in this method.
         m_exportButton.addActionListener( new ActionListener()
           {
           public void actionPerformed(ActionEvent e)
             {
             try
               {
               boolean isCancelled = false;
               BrowserUtils.getBundleInstance();
               BrowserFrame dialogOwner = BrowserFrame.getMainFrame();
               String title = DM4JResourceUtilities.getUIString( "EXPORT_TITLE" );
               ExportDialog exportDialog = new ExportDialog( dialogOwner, title );
               isCancelled = exportDialog.isCancelled();
               // Nothing is exported when the dialog reports it was cancelled, and any failure is
               // only printed to the error stream.
               if ( false == isCancelled )
                 {
                 exportDialog.export( m_ppTable);
                 }
               }
             catch( Exception exc )
                 {
                 exc.printStackTrace();
                 }
              }
         });


         m_ppTable = new PriorTable( m_priorProb );
         scrollPane.getViewport().add( m_ppTable );
         // Passing null makes Swing compute the preferred size from the viewport contents again
         // instead of using a fixed size.
         scrollPane.setPreferredSize( null );
         addFilledComponent(scrollPane,
                            GriddedPanel.MIDLABELITEMINSETS, rowNum, 0, 3, 2, 1);

         GeneralGridSelectionManager selMgr =
             new GeneralGridSelectionManager( 0, 2, 0 );
         m_ppTable.getGrid().setGridSelectionManager(selMgr);

         new Dm4jSpreadTableExcelAdapter( m_ppTable );

       }
    }

}
