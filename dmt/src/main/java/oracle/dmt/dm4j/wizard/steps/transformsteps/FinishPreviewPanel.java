/*
 * Shows the finish step's generated output in tabs: an optional result preview, the results query
 * SQL and, when the finish step asks for a stored procedure, the package and package body text.
 * The constructor reads that flag from the finish step state before jbInit builds the tabs, so the
 * flag fixes which tabs exist. setState then fills the text areas from the transform state. Each
 * code tab has its own save and copy buttons, but all of them act through getDisplayedTextArea,
 * which maps the selected tab back to a text area. A separate button opens the advanced SQL
 * dialog.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.transforms.ODMrTextState;
import oracle.dmt.dm4j.wizard.state.transforms.TransformWizardState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FinishState;
import oracle.dmt.dm4j.wizard.steps.StepType;

public class FinishPreviewPanel extends GriddedPanel
{
  TransformWizardState m_state;
  /**
   * Read once in the constructor from the finish step state. It decides whether the package and
   * procedure tabs are built and filled.
   */
  boolean              m_showProcedure=false;
  DM4JDialog           m_parentDialog;
  /**
   * Stays null when the state is an ODMrTextState. getDisplayedTextArea uses that null to shift
   * tab indexes.
   */
  JPanel                                 m_previewPanel;
  JTabbedPane                            m_tabbedPane = new JTabbedPane();

  MultiLineLabel    mlblStepDescription    = new MultiLineLabel();

  JTextArea         txtSQLGenerated       = new JTextArea();
  JScrollPane       scrollSQLGenerated    = new JScrollPane();
  GriddedPanel      m_sqlPanel            = new GriddedPanel();
  
   GriddedPanel      m_packagePanel        = new GriddedPanel();
  JTextArea         txtPackageGenerated   = new JTextArea();
  JScrollPane       scrollPackageGenerated= new JScrollPane();
  
  GriddedPanel      m_procedurePanel      = new GriddedPanel();
  JTextArea         txtProcedureGenerated = new JTextArea();
  JScrollPane       scrollProcedureGenerated= new JScrollPane();

  JButton           butAdvancedSQL        = new JButton();
  /**
   * Tab positions when the preview tab is present. Without it every real index is one lower and is
   * shifted up before it is compared with these.
   */
  final static int PREVIEW_TAB      = 0;
  final static int SQL_TAB      = 1;
  final static int PACKAGE_TAB  = 2;
  final static int PROCEDURE_TAB= 3;

  public FinishPreviewPanel(DM4JDialog parentDialog, WizardState state) throws Exception
  {
    try{
      m_parentDialog=parentDialog;
      m_state = (TransformWizardState) state;
      FinishState fstate = (FinishState)m_state.getStep(StepType.FINISH_STEP);
      m_showProcedure = fstate.isGenerateStoredProcedure();

      jbInit();
    }
    catch(Exception e)
    {
      throw(e);
    }
  }

  private void jbInit() throws Exception
  {
    // Row trace: the description takes row 0 and the tabbed pane row 1. The extra increment skips
    // row 2, so the advanced SQL button lands on row 3.
    int row=0;

    mlblStepDescription.setText(ResourceUtilities.getUILabel("FINISH_PREVIEW_DESCRIPTION"));
    mlblStepDescription.setPreferredRows(3);
    mlblStepDescription.setMinimumRows(3);
    mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
    addFilledComponent(mlblStepDescription, (TOP_DESC),row++,0,2,1,1);

    // The preview tab comes first when present. The order in which tabs are added here must match
    // the *_TAB constants read by getDisplayedTextArea.
    if (!(m_state instanceof ODMrTextState))
      addPreviewPanel();

    addSQLPanel();

    // The package and procedure tabs exist only with the stored procedure option, under the same
    // guard that setState uses to fill them.
    if (m_showProcedure) {
      addPackagePanel();
      addProcedurePanel();
    }

    addFilledComponent(m_tabbedPane, (COL1_CONTROL),row++,0,2,2,1);
    row++;
    butAdvancedSQL.setText(ResourceUtilities.getUILabel("FINISH_STEP_ADVANCED_SQL"));
    butAdvancedSQL.setMnemonic(ResourceUtilities.getUIMnemonic("FINISH_STEP_ADVANCED_SQL"));
    butAdvancedSQL.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        butAdvancedSQL_actionPerformed(e);
      }
    });
    addAnchoredComponent(butAdvancedSQL, (COL_VALUE),row,1, (GridBagConstraints.EAST));

    // Runs last, after every text area has been placed in its tab.
    setState();
  }

  private void setState() throws Exception
  {
    txtSQLGenerated.setText(m_state.getConstructResultsQueryOnly());
    // Scrolls back to the top so long generated text opens at its first line.
    JScrollBar vbar = scrollSQLGenerated.getVerticalScrollBar();
    vbar.setValue(vbar.getMinimum());

    if (m_showProcedure) {
      txtPackageGenerated.setText(m_state.getConstructPackage());
      vbar = scrollPackageGenerated.getVerticalScrollBar();
      vbar.setValue(vbar.getMinimum());

      txtProcedureGenerated.setText(m_state.getConstructPackageBody());
      vbar = scrollProcedureGenerated.getVerticalScrollBar();
      vbar.setValue(vbar.getMinimum());
    }
  }

  private void addPreviewPanel() throws Exception
  {
    // The preview is built from the same results query that the SQL tab displays.
    m_previewPanel =
       new PreviewPanel(
               m_parentDialog, 
               m_state, 
               true, 
               m_state.getConstructResultsQueryOnly());
    m_tabbedPane.addTab(ResourceUtilities.getUILabel("FINISH_PREVIEW_PREVIEW_TAB"), m_previewPanel); 
  }

  private void addSQLPanel()
  {
    int row=0;

    // Word wrapping plus read-only: the text can be viewed, saved or copied but not edited here.
    txtSQLGenerated.setLineWrap(true);
    txtSQLGenerated.setWrapStyleWord(true);
    txtSQLGenerated.setEditable(false);

    this.scrollSQLGenerated.getViewport().add(txtSQLGenerated, null);
    scrollSQLGenerated.setPreferredSize(new Dimension(250, 60));

    // The caller passes the row after its text area to addSQLButtons, which adds one more before
    // placing the buttons.
    m_sqlPanel.addFilledComponent(scrollSQLGenerated, (COL_VALUE),row++,0,4,2,1);
    
    addSQLButtons(row, m_sqlPanel);
    
    m_tabbedPane.addTab(ResourceUtilities.getUILabel("FINISH_PREVIEW_SQL_TAB"), m_sqlPanel); 
  }

  private void addPackagePanel() 
  {
    int row=0;

    txtPackageGenerated.setLineWrap(true);
    txtPackageGenerated.setWrapStyleWord(true);
    txtPackageGenerated.setEditable(false);

    scrollPackageGenerated.getViewport().add(txtPackageGenerated, null);
    scrollPackageGenerated.setPreferredSize(new Dimension(250, 60));

    m_packagePanel.addFilledComponent(scrollPackageGenerated, (COL_VALUE),row++,0,4,2,1);
    
    addSQLButtons(row, m_packagePanel);
    
    m_tabbedPane.addTab(ResourceUtilities.getUILabel("FINISH_PREVIEW_PACKAGE_TAB"), m_packagePanel); 
  }
  private void addProcedurePanel() 
  {
    int row=0;

    txtProcedureGenerated.setLineWrap(true);
    txtProcedureGenerated.setWrapStyleWord(true);
    txtProcedureGenerated.setEditable(false);

    scrollProcedureGenerated.getViewport().add(txtProcedureGenerated, null);
    scrollProcedureGenerated.setPreferredSize(new Dimension(250, 60));

    m_procedurePanel.addFilledComponent(scrollProcedureGenerated, (COL_VALUE),row++,0,4,2,1);

    addSQLButtons(row, m_procedurePanel);
    
    m_tabbedPane.addTab(ResourceUtilities.getUILabel("FINISH_PREVIEW_PROCEDURE_TAB"), m_procedurePanel); 
  }

  /**
   * Adds a save button and a copy button to one tab panel. The buttons are new for each panel, yet
   * their handlers call getDisplayedTextArea, so they act on whichever tab is selected when
   * clicked.
   */
  private void addSQLButtons(int row, GriddedPanel panel)
  {
    row++;
    JButton butSaveToFile   = new JButton();
    butSaveToFile.setText(ResourceUtilities.getUILabel("SAVE_TO_FILE"));
    butSaveToFile.setMnemonic(ResourceUtilities.getUIMnemonic("SAVE_TO_FILE"));
    butSaveToFile.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        butSaveToFile_actionPerformed(e);
      }
    });
    panel.addAnchoredComponent(butSaveToFile, (COL_VALUE),row,1,(GridBagConstraints.WEST));

    JButton butCopyClipboard = new JButton();
    butCopyClipboard.setText(ResourceUtilities.getUILabel("COPY_CLIPBOARD"));
    butCopyClipboard.setMnemonic(ResourceUtilities.getUIMnemonic("COPY_CLIPBOARD"));
    butCopyClipboard.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        butCopyClipboard_actionPerformed(e);
      }
    });
    panel.addAnchoredComponent(butCopyClipboard, (COL_VALUE),row,2,(GridBagConstraints.EAST));

    // Gives both buttons the same 150 by 25 preferred size.
    setPreferredSize(new JButton[]{butCopyClipboard,butSaveToFile},150,25);
  }

  private void butAdvancedSQL_actionPerformed(ActionEvent e)
  {
    try
    {
      // The dialog gets the wizard's dialog as owner and the shared transform state. Any exception
      // while creating it is handed to doAbortCancel.
      new CreationSQLDialog(m_state.getDialog(),m_state);
    }
    catch(Exception ex)
    {
      m_state.doAbortCancel(ex);
    }
  }

  
  private void butCopyClipboard_actionPerformed(ActionEvent e)
  {
    // Puts the selected tab's full text on the system clipboard, with no owner to notify when it
    // is replaced.
    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    StringSelection stringSelection = 
      new StringSelection(getDisplayedTextArea().getText());
    clipboard.setContents(stringSelection,null);
  }

   private void butSaveToFile_actionPerformed(ActionEvent e)
  {
    JFileChooser fchooser = new JFileChooser();
    // Directories can also be picked; a directory as target makes FileWriter throw, and that is
    // reported to the user.
    fchooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    fchooser.getUI();
    fchooser.setDialogTitle(ResourceUtilities.getUILabel("SAVE_TRANSFORM_DIALOG_TITLE"));

    // The dialog is modal. Any result but approval, such as cancel or close, leaves nothing
    // written.
    int result = fchooser.showSaveDialog(this);

    if (JFileChooser.APPROVE_OPTION == result)
    {
      File savefile = fchooser.getSelectedFile();

      try
      {
        // Overwrites an existing file; failures are printed to the console and shown to the user.
        FileWriter writer = new FileWriter(savefile);

        writer.write(getDisplayedTextArea().getText());
        writer.close();
      }
      catch (Exception e1)
      {
        e1.printStackTrace();
        JOptionPane.showMessageDialog(this, e1.toString(),
            ResourceUtilities.getUILabel("SAVE_TRANSFORM_DIALOG_TITLE"), JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  /**
   * Maps the selected tab to its text area. Example: with no preview and the stored procedure
   * option, the tabs are SQL, package and procedure. Selecting the package tab gives index 1,
   * which is shifted to 2, PACKAGE_TAB. The preview tab yields the SQL text. Any other index falls
   * to a fresh empty area, so save and copy then produce empty text.
   */
  private JTextArea getDisplayedTextArea() {
    JTextArea textarea = null;

    int index = m_tabbedPane.getSelectedIndex();
    if (m_previewPanel == null)
      index++;

    switch (index) 
    {
        case PREVIEW_TAB:
            textarea = txtSQLGenerated;
            break;
        case SQL_TAB:
            textarea = txtSQLGenerated;
            break;
        case PACKAGE_TAB:
            textarea = txtPackageGenerated;
            break;
        case PROCEDURE_TAB:
            textarea = txtProcedureGenerated;
            break;
        default:
            textarea = new JTextArea();
            break;
    }
    
    return textarea;
  }
}
