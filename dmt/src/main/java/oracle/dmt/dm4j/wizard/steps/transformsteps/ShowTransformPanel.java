/*
 * Shows one of four SQL strings handed in at construction (preview, create, package and package
 * body) in a read-only, word-wrapped text area, chosen by a group of radio buttons. jbInit builds
 * the grid layout and ends by calling loadState, which selects the preview option and shows its
 * text. After that, each radio click swaps the displayed text. The copy and save buttons both read
 * whatever the text area holds at that moment, so they act on the option chosen last.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;

public class ShowTransformPanel extends GriddedPanel
{
  private static int WIDTH                 = 450;
  private static int HEIGHT                = 400;
  
  DM4JDialog m_parentDialog;
    
  /**
   * The four texts the radio buttons switch between. Any of them may be null; JTextArea.setText
   * then leaves the area empty.
   */
  String m_previewSQL                 = null;
  String m_createSQL                  = null;
  String m_packageSQL                 = null;
  String m_packageBodySQL             = null;
  WizardState m_state                 = null;
  
  GridBagLayout gridBagLayout           = new GridBagLayout();
  MultiLineLabel mlblStepDescription    = new MultiLineLabel();
  MultiLineLabel mlblFormatHint         = new MultiLineLabel();

  JRadioButton optSQLCreate             = new JRadioButton();
  JRadioButton optSQLPreview            = new JRadioButton();
  JRadioButton optSQLPackage            = new JRadioButton();
  JRadioButton optSQLPackageBody        = new JRadioButton();
  /**
   * Makes the four radio buttons mutually exclusive, so optSQL_actionPerformed finds at most one
   * of them selected.
   */
  ButtonGroup groupSQL                  = new ButtonGroup();
  JLabel lblSQLGenerated                = new JLabel();
  JTextArea txtSQLGenerated             = new JTextArea();
  JScrollPane scrollSQLGenerated        = new JScrollPane();
  
  JButton butCopyClipboard              = new JButton();
  JButton butSaveToFile                 = new JButton();
  JButton butExecute                    = new JButton();
  
  JLabel lblFiller                      = new JLabel();

  /**
   * Stores the four SQL strings before calling jbInit, because jbInit ends in loadState, which
   * reads m_previewSQL. Exceptions from jbInit are rethrown unchanged.
   */
  public ShowTransformPanel(DM4JDialog parent,
                            WizardState state,
                            String previewSQL,
                            String createSQL,
                            String packageSQL,
                            String packageBodySQL) throws Exception
  {
    super();
    try
    {
      this.m_parentDialog    = parent;
      this.m_state           = state; 
      this.m_previewSQL      = previewSQL;
      this.m_createSQL       = createSQL;
      this.m_packageSQL      = packageSQL;
      this.m_packageBodySQL  = packageBodySQL;
      
      jbInit();
    }
    catch(Exception e)
    {
      throw e;
    }
  }

  private void jbInit() throws Exception
  {
    // Grid row index. It advances only after the last control placed on a row, so several controls
    // can share one index.
    int row = 0;
    
    mlblStepDescription.setText(ResourceUtilities.getUILabel("SHOW_TRANSFORM_DESCRIPTION"));
    mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
    mlblStepDescription.setPreferredRows(2);
    mlblStepDescription.setMinimumRows(2);
    addFilledComponent(mlblStepDescription,TOP_DESC,row++,0,3,1,1);
    
    lblSQLGenerated.setText(ResourceUtilities.getUILabel("SHOW_TRANSFORM_SQL"));
    addComponent(lblSQLGenerated,COL1_LABEL,row++,0);   
    
    optSQLPreview.setText(ResourceUtilities.getUILabel("SHOW_TRANSFORM_PREVIEW_SQL_OPTION"));
    groupSQL.add(optSQLPreview);
    optSQLPreview.setMnemonic(ResourceUtilities.getUIMnemonic("SHOW_TRANSFORM_PREVIEW_SQL_OPTION"));
    optSQLPreview.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          optSQL_actionPerformed(e);
        }  
      });
    // The four options share one grid row: preview in column 0, package in column 1, package body
    // in column 2 and create in column 3. Only the create call advances row.
    addComponent(optSQLPreview,COL1_INDENTED1_CONTROL,row,0);
        
    
    optSQLPackage.setText(ResourceUtilities.getUILabel("SHOW_TRANSFORM_SHOW_PACKAGE_OPTION"));
    groupSQL.add(optSQLPackage);
    optSQLPackage.setMnemonic(ResourceUtilities.getUIMnemonic("SHOW_TRANSFORM_SHOW_PACKAGE_OPTION"));
    optSQLPackage.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          optSQL_actionPerformed(e);
        }  
      });
    addComponent(optSQLPackage,COL1_INDENTED1_CONTROL,row,1);
    
    optSQLPackageBody.setText(ResourceUtilities.getUILabel("SHOW_TRANSFORM_SHOW_PACKAGE_BODY_OPTION"));
    groupSQL.add(optSQLPackageBody);
    optSQLPackageBody.setMnemonic(ResourceUtilities.getUIMnemonic("SHOW_TRANSFORM_SHOW_PACKAGE_BODY_OPTION"));
    optSQLPackageBody.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          optSQL_actionPerformed(e);
        }  
      });
    addComponent(optSQLPackageBody,COL1_INDENTED1_CONTROL,row,2);
        
    optSQLCreate.setText(ResourceUtilities.getUILabel("SHOW_TRANSFORM_CREATE_SQL_OPTION"));
    groupSQL.add(optSQLCreate);  
    optSQLCreate.setMnemonic(ResourceUtilities.getUIMnemonic("SHOW_TRANSFORM_CREATE_SQL_OPTION"));    
    optSQLCreate.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          optSQL_actionPerformed(e);
        }  
      });
    addComponent(optSQLCreate,COL_VALUE,row++,3);
  
    // allow wrapping of sql string, if necessary
    txtSQLGenerated.setLineWrap(true);
    // Combined with line wrap, this breaks long SQL at word boundaries instead of in the middle of
    // identifiers.
    txtSQLGenerated.setWrapStyleWord(true);
    // Not editable, so the text only ever comes from the four stored strings. Copy and save
    // therefore always produce one of them unchanged.
    txtSQLGenerated.setEditable(false);
    
    scrollSQLGenerated.getViewport().add(txtSQLGenerated, null);
    scrollSQLGenerated.setPreferredSize(new Dimension(250, 60));    
    addFilledComponent(scrollSQLGenerated,COL_VALUE,row++,0,4,2,1);
    // Advancing row a second time places the buttons two row indexes below the text area.
    row++;
    
    butSaveToFile.setText(ResourceUtilities.getUILabel("SAVE_TO_FILE"));
    butSaveToFile.setMnemonic(ResourceUtilities.getUIMnemonic("SAVE_TO_FILE"));
    butSaveToFile.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          butSaveToFile_actionPerformed(e);
        }            
      });
    addComponent(butSaveToFile,COL1_CONTROL,row,0);
    
    butCopyClipboard.setText(ResourceUtilities.getUILabel("COPY_CLIPBOARD"));
    butCopyClipboard.setMnemonic(ResourceUtilities.getUIMnemonic("COPY_CLIPBOARD"));    
    butCopyClipboard.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          butCopyClipboard_actionPerformed(e);
        }            
      });
    addComponent(butCopyClipboard,COL2_CONTROL,row,1);
    
    // set standard buttons size
    GriddedPanel.setPreferredSize(new JButton[] {butCopyClipboard,
                                                 butSaveToFile,
                                                 butExecute}, 150, 25);
    
    loadState();
  }
  
  /**
   * Resets the panel to its initial view. setSelected does not fire an ActionEvent, so the preview
   * text is set directly here rather than through optSQL_actionPerformed.
   */
  protected void loadState()
  {
    // initially, preview sql is selected
    this.optSQLPreview.setSelected(true);
    this.txtSQLGenerated.setText(this.m_previewSQL);  
    // set the scrollbar to top; 
    JScrollBar vertScroll = scrollSQLGenerated.getVerticalScrollBar();
    vertScroll.setValue(vertScroll.getMinimum());
  }
  /**
     * Handles action events for the radio buttons. Depending on which
     * button is selected, the sql string field is filled with the 
     * corresponding sql string  
     * 
     * @param e     action event which caused this method to fire
     */
  private void optSQL_actionPerformed(ActionEvent e)
  {
    // The event is not read; the handler checks which button is selected, which lets all four
    // listeners share it.
    if      (optSQLCreate.isSelected())
    {
      this.txtSQLGenerated.setText(this.m_createSQL);
    } 
    else if (optSQLPreview.isSelected())
    {
      this.txtSQLGenerated.setText(this.m_previewSQL);
    }
    else if (optSQLPackage.isSelected())
    {
      this.txtSQLGenerated.setText(this.m_packageSQL);
    }
    else if (optSQLPackageBody.isSelected())
    {  
      this.txtSQLGenerated.setText(this.m_packageBodySQL);
    }
  }
  
  /**
     * Copies the sql string contained within the sql string field into the 
     * underlying OS clipboard  
     * 
     * @param e     action event which caused this method to fire
     */
  private void butCopyClipboard_actionPerformed(ActionEvent e)
  {
    Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    String sql = txtSQLGenerated.getText();
    // A null owner means this panel gets no notice when another program later replaces the
    // clipboard contents.
    systemClipboard.setContents(new StringSelection(sql), null);
  }
  
  private void butExecute_actionPerformed(ActionEvent e)
  {
  }
      
  /**
     * Invokes a JFileChooser object and saves the sql string into the selected 
     * plain-text file 
     * 
     * @param e     action event which caused this method to fire
     */  
  private void butSaveToFile_actionPerformed(ActionEvent e)
  {
    JFileChooser fileChooser = new JFileChooser();
    // A directory can be chosen as well; FileWriter then throws when opening it, and the error
    // dialog below is shown.
    fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    fileChooser.getUI();
    fileChooser.setDialogTitle(ResourceUtilities.getUILabel("SAVE_TRANSFORM_DIALOG_TITLE"));
    int option = fileChooser.showSaveDialog(this);
    if (option == JFileChooser.APPROVE_OPTION)
    {
      File file = fileChooser.getSelectedFile();
      try 
      {
        // FileWriter creates the file or truncates an existing one, then writes with the platform
        // default charset.
        FileWriter fwriter = new FileWriter(file);
        fwriter.write(this.txtSQLGenerated.getText());
        fwriter.close();
      }
      catch (Exception ex)
      {
        // Write errors are printed and shown to the user.
        ex.printStackTrace();
        // The error dialog reuses the save dialog's title and shows the exception's toString text.
        JOptionPane.showMessageDialog(this, ex.toString(),
            ResourceUtilities.getUILabel("SAVE_TRANSFORM_DIALOG_TITLE"), JOptionPane.ERROR_MESSAGE);
      }
    }
  }  
}
