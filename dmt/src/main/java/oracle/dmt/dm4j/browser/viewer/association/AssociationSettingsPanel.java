/*
 * Shows an association model's build settings as read-only labels: model type, minimum support,
 * minimum confidence and maximum rule length, above an attribute table with an export button. The
 * constructor reads the settings from the model. It then runs jbInit to build the grid before
 * runTimePanelLoad writes values into the labels and loads the table, so every component exists
 * before it is filled. A failure in either step is printed and the panel is left partly filled;
 * nothing is thrown to the caller.
 */
package oracle.dmt.dm4j.browser.viewer.association;

import java.awt.GridBagConstraints;
import java.text.NumberFormat;

import javax.datamining.association.AssociationModel;
import javax.datamining.association.AssociationSettings;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.IconManager;
import oracle.dmt.dm4j.browser.table.AttributeTable;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTableExcelAdapter;
import oracle.dmt.dm4j.browser.viewer.export.ExportDialog;

public class AssociationSettingsPanel
  extends GriddedPanel
{
  // Model type
  JLabel m_modelType = new JLabel();
  
  // Algorithm settings
  JLabel m_maxRuleLength = new JLabel();
  JLabel m_minSupport = new JLabel();
  JLabel m_minConfidence = new JLabel();

  // Attributes table
  JScrollPane m_attribPanel = new JScrollPane();
  AttributeTable m_attribTable = null;
  AssociationSettings m_settings = null;
  AssociationModel m_model = null; 

  public AssociationSettingsPanel(AssociationModel model) 
  {      
    m_model = model;
    // The cast expects the build settings to be AssociationSettings. It sits outside the try, so
    // any other settings type makes construction itself fail.
    m_settings = (AssociationSettings) m_model.getBuildSettings();
    try 
    {
      jbInit();
      runTimePanelLoad();
    }
    catch(Exception e) 
    {
      e.printStackTrace();
    }
  }

  /**
   * Get the HelpId for the association settings.
   * @return the model help id when shown inside the model viewer,
   *         otherwise the settings help id
   */
  public String getHelpId() 
  {
    String helpid = null;

    // The result follows the current parent, so it changes if the panel is moved into or out of an
    // AssociationModelViewer; before the panel is added to a container the settings id is
    // returned.
    if(getParent() instanceof AssociationModelViewer)
       helpid = "ASSOCIATION_RULES_MODEL";
    else
       helpid = "ASSOCIATION_RULES_SETTING";

    return helpid;
  }

  private void jbInit() throws Exception 
  {
    // The grid row advances only when the value in column 1 is added, so each label and its value
    // share a row: type 0, heading 1, support 2, confidence 3, rule length 4, attributes label and
    // export button 5, table 6.
    int indexRow = 0;
    JLabel modType = new JLabel();
    modType.setText(DM4JResourceUtilities.getUIString("COMMON_TYPE"));
    m_modelType.setText(DM4JResourceUtilities.getUIString("ASSOC_SETTING_ASSOC"));
    addComponent(modType, GriddedPanel.TOPLABELITEMINSETS, indexRow,0);
    addComponent(m_modelType, GriddedPanel.TOPVALUEITEMINSETS, indexRow++, 1);
    
    //Add Settings Label in 2nd row   
    JLabel settings = new JLabel();
    settings.setText(DM4JResourceUtilities.getUIString("COMMON_ALGORITM_SETTINGS"));
    addComponent(settings, GriddedPanel.TOPLABELITEMINSETS, indexRow++,0);

    //Add Min Support, Min Confidence and Max Rule Length in 1st and 2nd column    
    JLabel minSupport = new JLabel();
    minSupport.setText(DM4JResourceUtilities.getUIString("ASSOC_SETTING_SUPPORT"));
    addComponent(minSupport, GriddedPanel.MIDINDENTEDLABELITEMINSETS, indexRow,0);
    addComponent(m_minSupport,GriddedPanel.MIDVALUEITEMINSETS, indexRow++, 1);
    JLabel minConfidence = new JLabel();
    minConfidence.setText(DM4JResourceUtilities.getUIString("ASSOC_SETTING_CONFIDENCE"));
    addComponent(minConfidence, GriddedPanel.MIDINDENTEDLABELITEMINSETS,
                                                            indexRow, 0);
    addComponent(m_minConfidence, GriddedPanel.MIDVALUEITEMINSETS,
                                                            indexRow++, 1);    
    JLabel maxlen = new JLabel();
    maxlen.setText(DM4JResourceUtilities.getUIString("ASSOC_SETTING_RULE_LIMIT"));
    addComponent(maxlen, GriddedPanel.MIDINDENTEDLABELITEMINSETS, indexRow,0);
    addComponent(m_maxRuleLength, GriddedPanel.MIDVALUEITEMINSETS, indexRow++,
                                                                             1);
    JLabel attributes = new JLabel();
    attributes.setText(DM4JResourceUtilities.getUIString("COMMON_ATTRIBUTES"));
    attributes.setDisplayedMnemonic(
        DM4JResourceUtilities.getUIMnemonic("COMMON_ATTRIBUTES"));    
    addAnchoredComponent(attributes, TOPLABELITEMINSETS, indexRow, 0, 1, 1,
      GridBagConstraints.SOUTHWEST);     
    
    // The table is tied to the model here but holds no rows until runTimePanelLoad calls load.
    m_attribTable = new AttributeTable(m_model); 
    
    javax.swing.JButton exportButton = 
      new javax.swing.JButton(IconManager.createIcon(
        "oracle/dmt/dm4j/browser/resource/images/save.gif"));
    exportButton.setToolTipText(
      DM4JResourceUtilities.getUIString("COMMON_EXPORT"));
      
    addAnchoredComponent(exportButton, MIDLABELITEMINSETS, indexRow++, 1,
      1, 1, GridBagConstraints.SOUTHEAST);

  exportButton.addActionListener(
      new java.awt.event.ActionListener() {
        @Override
         public void actionPerformed(
           java.awt.event.ActionEvent actionEvent) {
          try {
            // The bundle is fetched before the dialog is built, and its result is not kept.
            BrowserUtils.getBundleInstance();
            ExportDialog exportDlg =
              new ExportDialog(
                BrowserFrame.getMainFrame(),
                DM4JResourceUtilities.getUIString("EXPORT_TITLE"));
          // The dialog is modal-style here: its cancelled state is read right after construction,
          // and only a confirmed dialog exports the attribute table as currently shown.
          if (!exportDlg.isCancelled())
            exportDlg.export(m_attribTable);
          } 
          catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    );    
    m_attribPanel.getViewport().add(m_attribTable);
    // Linking the label to the table lets the label's mnemonic move focus to the table.
    attributes.setLabelFor(m_attribTable);  
    // A null preferred size makes the scroll pane report a size computed from its contents instead
    // of a fixed one.
    m_attribPanel.setPreferredSize(null);
    // The table spans both columns and two rows and fills both directions, taking the space left
    // below the settings rows.
    addFilledComponent(m_attribPanel, MIDLABELITEMINSETS, indexRow, 0, 2, 2, GridBagConstraints.BOTH);
    GeneralGridSelectionManager gridselmgr = new GeneralGridSelectionManager(0, 2, 0);
    m_attribTable.getGrid().setGridSelectionManager(gridselmgr);
 // wire in Excel like copy and paste 
    Dm4jSpreadTableExcelAdapter adapter = new Dm4jSpreadTableExcelAdapter(m_attribTable);  
  }

  private void runTimePanelLoad() throws Exception 
  {
    // The table loads first; if it throws, the method ends and all three setting labels stay
    // blank.
    m_attribTable.load();
    // Fill in the values from the build settings
    m_maxRuleLength.
                  setText(DM4JNumericFormat.format(m_settings.getMaxRuleLength()));
       
    // Support and confidence each use their own fraction-digit limits, while rule length goes
    // through the default numeric format.
    NumberFormat numberFormat = DM4JNumericFormat.getInstance(false,
        DM4JNumericFormat.SUPPORT_MAX_FRACTION, DM4JNumericFormat.SUPPORT_MIN_FRACTION);
    m_minSupport.
                  setText(numberFormat.format(m_settings.getMinSupport()));    
        
    numberFormat = DM4JNumericFormat.getInstance(false,
        DM4JNumericFormat.CONFIDENCE_MAX_FRACTION, DM4JNumericFormat.CONFIDENCE_MIN_FRACTION);        
    m_minConfidence.
                  setText(numberFormat.format(m_settings.getMinConfidence()));
  }
}
