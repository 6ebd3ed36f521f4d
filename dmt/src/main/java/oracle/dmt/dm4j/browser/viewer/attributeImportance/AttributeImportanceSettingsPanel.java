/*
 * Shows an attribute importance model's build settings: a fixed model-type label, the algorithm
 * name, the target attribute and a scrollable table of the model's attributes with an export
 * button. The constructor keeps the model and its build settings, then calls jbInit to lay out the
 * grid and runTimePanelLoad to fill in the values. That order is required because runTimePanelLoad
 * loads the table that jbInit creates. An exception from either step is printed and leaves the
 * panel partly filled rather than failing construction.
 */
package oracle.dmt.dm4j.browser.viewer.attributeImportance;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.datamining.attributeimportance.AttributeImportanceModel;
import javax.datamining.attributeimportance.AttributeImportanceSettings;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.IconManager;
import oracle.dmt.dm4j.browser.table.AttributeTable;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTableExcelAdapter;
import oracle.dmt.dm4j.browser.viewer.export.ExportDialog;

/**
 * The AttributeImportanceSettingPanel displays attributeImportance model
 * information.
 */
public class AttributeImportanceSettingsPanel extends GriddedPanel {
	JLabel m_modelType = new JLabel();
	JLabel m_targetAttr = new JLabel();
	JLabel m_algorithm = new JLabel();

	JScrollPane m_attribPanel = new JScrollPane();  
	AttributeTable m_attribTable = null; 
	AttributeImportanceSettings m_settings = null;
	AttributeImportanceModel m_model = null;

	/**
	 * Constructor
	 */
	public AttributeImportanceSettingsPanel( AttributeImportanceModel model ) {
		super();
		m_model = model; 
		// This cast runs outside the try block, so build settings of another type make the
		// constructor throw ClassCastException to its caller.
		m_settings = (AttributeImportanceSettings)m_model.getBuildSettings( );
		
		// Call UI generation methods
		try {
            jbInit( );
			// If jbInit throws, this call is skipped, so the algorithm and target labels stay
			// empty.
			runTimePanelLoad( );
        } 
        catch( Exception e ) {
            e.printStackTrace( );
        }
	}

	/**
	 * Returns the help topic id, depending on whether the panel is shown in the viewer.
	 *
	 * @return the help topic id for this panel. 
	 */
	public String getHelpId( ) {
		// The parent is read on each call, so the same panel reports the model topic when hosted
		// in the viewer and the settings topic elsewhere, including before it has been added to
		// any container.
		if ( getParent() instanceof AttributeImportanceViewer ) 
			return "ATTRIBUTE_IMPORTANCE_MODEL"; 
		else 
			return "ATTRIBUTE_IMPORTANCE_SETTING";
	}

	/**
	 * Build the Model Summary Panel.
	 */
	private void jbInit( ) throws Exception {
		// Each label shares a row with its value, and rowIndex advances only after the value is
		// placed: type is on row 0, algorithm on 1, target on 2, the attributes label and export
		// button on 3, and the table on 4.
		int rowIndex = 0;
		JLabel label = null;

		label = new JLabel( );
		label.setText( DM4JResourceUtilities.getUIString( "COMMON_TYPE" ) );
		m_modelType.setText( DM4JResourceUtilities.getUIString( "AI_SETTING_AI" ) );
		addComponent( label, GriddedPanel.TOPLABELITEMINSETS, rowIndex, 0 );
		addComponent( m_modelType, GriddedPanel.TOPVALUEITEMINSETS, rowIndex++, 1 );

		label = new JLabel( );
		label.setText( DM4JResourceUtilities.getUIString( "AI_SETTING_ALGORITHM" ) );
		addComponent( label, GriddedPanel.MIDLABELITEMINSETS, rowIndex, 0 );
		addComponent( m_algorithm, GriddedPanel.MIDVALUEITEMINSETS, rowIndex++, 1 );
		
		label = new JLabel( );
		label.setText( DM4JResourceUtilities.getUIString( "COMMON_TARGET" ) );
		addComponent( label, GriddedPanel.MIDLABELITEMINSETS, rowIndex, 0 );
		addComponent( m_targetAttr, GriddedPanel.MIDVALUEITEMINSETS, rowIndex++, 1 );
		
		label = new JLabel( );
		label.setText( DM4JResourceUtilities.getUIString( "COMMON_ATTRIBUTES" ) );
		label.setDisplayedMnemonic( DM4JResourceUtilities.getUIMnemonic( "COMMON_ATTRIBUTES" ) );
		addAnchoredComponent( label, GriddedPanel.TOPLABELITEMINSETS, rowIndex, 0 , 1, 1, GridBagConstraints.SOUTHWEST);
		m_attribTable = new AttributeTable( m_model );  
		
		// Add export button to table
        JButton exportButton;
        exportButton = new JButton( IconManager.createIcon( "oracle/dmt/dm4j/browser/resource/images/save.gif" ) );
        exportButton.setToolTipText( DM4JResourceUtilities.getUIString( "COMMON_EXPORT" ) );
        // The export button sits in the value column on the attributes label's row, and its
        // rowIndex++ moves the table onto the next row.
        addAnchoredComponent( exportButton, GriddedPanel.MIDLABELITEMINSETS, rowIndex++, 1 , 1, 1, GridBagConstraints.SOUTHEAST);
        exportButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    BrowserUtils.getBundleInstance();
                    ExportDialog exportDialog = new ExportDialog( BrowserFrame.getMainFrame(), 
                                                                  DM4JResourceUtilities.getUIString( "EXPORT_TITLE" ) );
                    if ( false == exportDialog.isCancelled() ) {
                        // Export table 
                        exportDialog.export( m_attribTable );
                    }
                } catch ( Exception ex ) {
                	ex.printStackTrace();
                }
            }
        });
        
		m_attribPanel.getViewport().add( m_attribTable );
		// Linking the label to the table lets the COMMON_ATTRIBUTES mnemonic move focus to the
		// table.
		label.setLabelFor( m_attribTable );
		m_attribPanel.setPreferredSize( null );
		// The scroll pane spans both columns so the table runs the full width under the label and
		// button.
		addFilledComponent( m_attribPanel, GriddedPanel.MIDLABELITEMINSETS, rowIndex, 0, 2, 2, 1 );
		GeneralGridSelectionManager selectionManager = new GeneralGridSelectionManager( 0, 2, 0 );
	    m_attribTable.getGrid().setGridSelectionManager( selectionManager );
		new Dm4jSpreadTableExcelAdapter( m_attribTable );
	}

	/**
	 * Load the model information to the panel fields.
	 *
	 */
	private void runTimePanelLoad( ) throws Exception {
		// The table is filled before the labels, so a load failure leaves the algorithm and target
		// text blank.
		m_attribTable.load();
		m_algorithm.setText( m_settings.getAlgorithmSettings().getMiningAlgorithm().name() );
		m_targetAttr.setText( m_settings.getTargetAttributeName() );
	}

}
