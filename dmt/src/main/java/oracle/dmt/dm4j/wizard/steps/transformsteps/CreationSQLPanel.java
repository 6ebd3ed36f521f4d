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

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transforms.TransformWizardState;

/** 
    Panel for the SQL which will be executed.
 */
public class CreationSQLPanel extends GriddedPanel
{
  // Local variables
  DM4JDialog         m_parentDialog;
  /**
   * These four SQL fields are never read or written in this class; the text shown comes from the
   * state.
   */
  String             m_previewSQL    = null;
  String             m_createSQL     = null;
  String             m_packageSQL    = null;
  String             m_packageBodySQL = null;

  TransformWizardState m_state        = null;

  // Swing variables
  GridBagLayout gridBagLayout     = new GridBagLayout( );
  MultiLineLabel mlblStepDescription = new MultiLineLabel( );
  MultiLineLabel mlblFormatHint = new MultiLineLabel( );
  JLabel  lblSQLGenerated  = new JLabel( );
  JTextArea  txtSQLGenerated  = new JTextArea( );
  JScrollPane  scrollSQLGenerated  = new JScrollPane( );
  JButton butCopyClipboard = new JButton( );
  JButton butSaveToFile = new JButton( );
  JLabel lblFiller = new JLabel( );

  //---------------------------------------------------------------------------
  /** The SQL displayer panel constructor
      @param parentDialog the parent dialog of the step
      @param state the state to display
      @exception Exception if something goes wrong */
  public CreationSQLPanel(DM4JDialog parentDialog, TransformWizardState state) throws Exception 
  {
      try {
      m_parentDialog = parentDialog;
      m_state        = state;

      // Build the GUI
      jbInit( );
    }
    catch ( Exception e ) {
      throw e;
    }
  }

  //---------------------------------------------------------------------------
  /** The UI constructor
      @exception Exception when something goes wrong */
  private void jbInit( ) throws Exception 
  {
    int row = 0;

    mlblStepDescription.setText(ResourceUtilities.getUILabel("CREATION_SQL_DESCRIPTION"));
    //Specify Word wrap setting for this to work properly.
    mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper( ));
    mlblStepDescription.setPreferredRows(3);
    mlblStepDescription.setMinimumRows(3);
    addFilledComponent(mlblStepDescription, TOP_DESC, row++, 0, 3, 1, 1);

    // Set up the SQL Preview
    txtSQLGenerated.setLineWrap(true);
    txtSQLGenerated.setWrapStyleWord(true);
    txtSQLGenerated.setEditable(false);
    // The text area is placed straight into the viewport; line wrap is on, so only vertical
    // scrolling is needed.
    scrollSQLGenerated.getViewport( ).add(txtSQLGenerated, null);
    scrollSQLGenerated.setPreferredSize(new Dimension(250, 60));

    // The scroll pane spans four columns and two rows of weight, so it takes up most of the dialog
    // as it grows.
    addFilledComponent( scrollSQLGenerated, COL_VALUE, row++, 0, 4, 2, 1 );

    // Add some space
    row++;

    // Add the save and copy to clipboard buttons
    butSaveToFile.setText(ResourceUtilities.getUILabel("SAVE_TO_FILE") );
    butSaveToFile.setMnemonic(ResourceUtilities.getUIMnemonic("SAVE_TO_FILE") );
    butSaveToFile.addActionListener(
      // Create an anonymous ActionListener for the save button.
      new ActionListener( ) {
          // Notify the event handler.
          public void actionPerformed(ActionEvent e) { butSaveToFile_actionPerformed(e); }
    });
    addComponent(butSaveToFile,COL1_CONTROL,row,0);

    butCopyClipboard.setText(ResourceUtilities.getUILabel("COPY_CLIPBOARD") );
    butCopyClipboard.setMnemonic(ResourceUtilities.getUIMnemonic("COPY_CLIPBOARD") );
    butCopyClipboard.addActionListener(
      // Create an anonymous ActionListener for the copy button.
      new ActionListener( ) {
          // Notify the event handler.
          public void actionPerformed(ActionEvent e) { butCopyClipboard_actionPerformed(e); }
    });
    addComponent(butCopyClipboard,COL2_CONTROL,row,1);

    // Set preferred sizes.
    setPreferredSize( new JButton[]{butCopyClipboard,butSaveToFile}, 190, 25 );

    // Reads the statements only once, while the panel is built; later changes in the state do not
    // reach this panel.
    loadState( );
  }

  //---------------------------------------------------------------------------
  /** Load this instance with the values from the state machine.
      @exception Exception to be dealt with later */
  protected void loadState( ) throws Exception
  {
	// Load the SQL into the panel (only loads if there is a preview to display).
	StringBuffer[] sqlStatements = m_state.getVisibleSQLStatements( );
	// A null array leaves the text area empty; a null element inside the array would throw here,
	// and jbInit would then fail the constructor.
	if (sqlStatements != null)
	{
		// Concatenate all statements
		StringBuffer sbSQL = new StringBuffer(1000);
		for (int i = 0; i < sqlStatements.length; i++){
			sbSQL.append(sqlStatements[i].toString( ));
			// Four line breaks follow each statement, including the last, so two statements give
			// "A\n\n\n\nB\n\n\n\n".
			sbSQL.append("\n\n\n\n");
		}

	    txtSQLGenerated.setText(sbSQL.toString( ));

		// Scroll to the top (first statement)
		JScrollBar sb = scrollSQLGenerated.getVerticalScrollBar( );
		// The text is set before scrolling, so the scroll bar's range already fits the new text
		// and the first statement is in view.
		sb.setValue(sb.getMinimum( ));
	}
  }

//---------------------------------------------------------------------------
  /** Handle the copy to clipboard button.
      @param e the buttonpress event */
  private void butCopyClipboard_actionPerformed(ActionEvent e) 
  {
    // Get the system clipboard
    Toolkit tk = Toolkit.getDefaultToolkit( );
    Clipboard cb = tk.getSystemClipboard( );

    // Copy the SQL into the clipboard
    String copySQL = txtSQLGenerated.getText( );
    StringSelection stringSelection = new StringSelection( copySQL );
    // No clipboard owner is passed, so this panel is not told when other content replaces the
    // copied SQL.
    cb.setContents(stringSelection, null);
  }

//---------------------------------------------------------------------------
  /** Handle the save to file button.
      @param e the buttonpress event */
  private void butSaveToFile_actionPerformed(ActionEvent e) 
  {
    // Set up the FileChooser 
    final JFileChooser fc = new JFileChooser( );
    // Directories are selectable as well as files; picking a directory makes the FileWriter below
    // throw, and that error is printed and shown to the user.
    fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    fc.getUI( );
    fc.setDialogTitle(ResourceUtilities.getUILabel("SAVE_TRANSFORM_DIALOG_TITLE"));

    // Open a Save As dlg (this pauses the thread).
    int returnVal = fc.showSaveDialog(this);

    // If the user approves, write the SQL to the selected file
    if (returnVal == JFileChooser.APPROVE_OPTION) 
    {
        // Extract the selected filepath.
        File file = fc.getSelectedFile( );
        
        // Save to it
        try 
        {
            // Writing replaces any existing file of that name without asking, and writes in the
            // platform default character encoding.
            FileWriter fw = new FileWriter(file);
            fw.write(txtSQLGenerated.getText( ));
            fw.close( );
          }
        catch ( Exception ex ) 
        {
            // Write failures are printed and shown to the user in a message, and if write
            // throws, the writer is never closed.
            ex.printStackTrace( );
            JOptionPane.showMessageDialog(this, ex.toString( ),
                ResourceUtilities.getUILabel("SAVE_TRANSFORM_DIALOG_TITLE"),
                JOptionPane.ERROR_MESSAGE);
        }
    }
  }
}
