/*
 * Builds the dialog panel for the advanced settings of a file import and moves those settings
 * between its widgets and a FileImportAdvanceState. There are five unsigned integer counts and a
 * direct-path check box. The constructor stores the state and the parent dialog, then jbInit lays
 * out one label/field row per setting, registers a listener on the parent dialog and fills the
 * fields from the state. On the dialog's OK command the listener writes the field values back into
 * the state, validates it, shows any messages and marks the state to be saved. On cancel it only
 * marks the state not to be saved. The state is read when the panel is built and written only on
 * OK.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.DM4JNumberTextField;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.dialogs.DM4JEvent;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.FileImportAdvanceState;

/**
 * A plain GriddedPanel rather than a wizard step, hosted by a FileImportAdvanceDialog. The
 * inherited addComponent and addFilledComponent calls place every widget on the grid.
 */
public class FileImportAdvancePanel extends GriddedPanel
{

    /**
     * Source of the OK and cancel action events. It must be set before jbInit runs, because
     * addOKHelpCancelListeners registers on it.
     */
    FileImportAdvanceDialog m_parentDialog;
    /**
     * When null, loadDefaultValues and processUserInput do nothing.
     */
    FileImportAdvanceState m_state;

    MultiLineLabel mlblStepDescription = new MultiLineLabel();

    JLabel lblLogName = new JLabel();
    JTextField txtLogName = new JTextField();
    /**
     * Passed to the state by processUserInput exactly as it stands, so it is null there unless a
     * File was assigned first.
     */
    File log_dir;
    JButton butLogBrowse = new JButton();

    JLabel lblBadName = new JLabel();
    JTextField txtBadName = new JTextField();
    File bad_dir;
    JButton butBadBrowse = new JButton();

    JLabel lblDiscardName = new JLabel();
    JTextField txtDiscardName = new JTextField();
    File discard_dir;
    JButton butDiscardBrowse = new JButton();

    JLabel lblDiscardMaximumName = new JLabel();
    /**
     * Set up in jbInit, like the other four number fields, as an unsigned int entry using the
     * default locale.
     */
    DM4JNumberTextField txtDiscardMaximumName = new DM4JNumberTextField();

    JLabel lblSkipCountName = new JLabel();
    DM4JNumberTextField txtSkipCountName =
        new DM4JNumberTextField();

    JLabel lblLoadCountName = new JLabel();
    DM4JNumberTextField txtLoadCountName =
        new DM4JNumberTextField();

    JLabel lblMaxErrorName = new JLabel();
    DM4JNumberTextField txtMaxErrorName =
        new DM4JNumberTextField();

    JLabel lblDirectPathName = new JLabel();
    JCheckBox chkDirectPathName =
        new JCheckBox();

    JLabel lblRowsToScanName = new JLabel();
    DM4JNumberTextField txtRowsToScanName =
    new DM4JNumberTextField();

    JLabel lblFiller = new JLabel(" ");

    /**
     * Both fields are assigned before jbInit, because jbInit needs the dialog to attach its
     * listener and the state to fill in the defaults. Any exception from building the panel
     * reaches the caller unchanged.
     */
    public FileImportAdvancePanel(FileImportAdvanceDialog parentDialog, FileImportAdvanceState state)
        throws Exception
    {
        super();
        try{
            m_state = state;
            m_parentDialog = parentDialog;
            jbInit();
        } catch(Exception e){
            throw e;
        }
    }


    private void butLogBrowse_actionPerformed(ActionEvent e)
    {
        try{
            JFileChooser chooser = new JFileChooser();
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION){
                txtLogName.setText(chooser.getSelectedFile().getAbsolutePath());
                log_dir = chooser.getSelectedFile();
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }


    private void butBadBrowse_actionPerformed(ActionEvent e)
    {
        try{
            JFileChooser chooser = new JFileChooser();
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION){
                txtBadName.setText(chooser.getSelectedFile().getAbsolutePath());
                bad_dir = chooser.getSelectedFile();
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }


    private void butDiscardBrowse_actionPerformed(ActionEvent e)
    {
        try{
            JFileChooser chooser = new JFileChooser();
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION){
                txtDiscardName.setText(chooser.getSelectedFile().getAbsolutePath());
                discard_dir = chooser.getSelectedFile();
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }


    private void jbInit() throws Exception{
        // Grid row counter. A label and its field share a row, and the post-increment on the
        // field's call moves to the next row.
        int row = 0;

        //----------get resources------------
        String description =
            ResourceUtilities.getUILabel("FILEIMPORT_ADVANCE_DESCRIPTION");

        // Each setting takes its label text and its mnemonic from the same resource key, so the
        // two stay consistent per locale.
        String discardMaximumText =
            ResourceUtilities.getUILabel("DISCARD_MAXIMUM_NAME");
        int discardMaximumMnemonic =
            ResourceUtilities.getUIMnemonic("DISCARD_MAXIMUM_NAME");

        String skipCountText =
            ResourceUtilities.getUILabel("SKIP_COUNT_NAME");
        int skipCountMnemonic =
            ResourceUtilities.getUIMnemonic("SKIP_COUNT_NAME");

        String loadCountText =
            ResourceUtilities.getUILabel("LOAD_COUNT_NAME");
        int loadCountMnemonic =
            ResourceUtilities.getUIMnemonic("LOAD_COUNT_NAME");

        String maxErrorText =
            ResourceUtilities.getUILabel("MAX_ERROR_NAME");
        int maxErrorMnemonic =
            ResourceUtilities.getUIMnemonic("MAX_ERROR_NAME");

        String rowsToScanText =
            ResourceUtilities.getUILabel("ROWS_TO_SCAN_NAME");
        int rowsToScanMnemonic =
            ResourceUtilities.getUIMnemonic("ROWS_TO_SCAN_NAME");

        String directPathText =
            ResourceUtilities.getUILabel("DIRECT_PATH_NAME");
        int directPathMnemonic =
            ResourceUtilities.getUIMnemonic("DIRECT_PATH_NAME");

        // Caption shown on the direct-path check box itself; the setting's name goes on a separate
        // label.
        String yesText = ResourceUtilities.getUILabel("YES");


        //-----------add components--------
        mlblStepDescription.setText(description);
        mlblStepDescription.setPreferredRows(1);
        mlblStepDescription.setMinimumRows(1);
        mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
        // The description takes row 0, and row++ starts the settings at row 1.
        addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC, row++, 0, 2, 1, 1);

	    // discard maximum
	    	    lblDiscardMaximumName.setText(discardMaximumText);
	    	    lblDiscardMaximumName.setDisplayedMnemonic(discardMaximumMnemonic);
	    	    lblDiscardMaximumName.setLabelFor(txtDiscardMaximumName);
	    	    // Labels go in column 0 with an indent, and their fields go in column 1 as filled
	    	    // components.
	    	    addComponent(lblDiscardMaximumName,GriddedPanel.COL1_INDENTED1_LABEL, row, 0);
	    	    txtDiscardMaximumName.setLocale(Locale.getDefault());
	    	    // Integer.TYPE plus setSigned(false) limits entry to non-negative ints.
	    	    // processUserInput later parses the raw text back with new Integer.
	    	    txtDiscardMaximumName.setDataType(Integer.TYPE);
	    	    txtDiscardMaximumName.setSigned(false);
	    	    addFilledComponent(txtDiscardMaximumName, GriddedPanel.COL_VALUE, row++, 1);

		    // skip count
		    	    lblSkipCountName.setText(skipCountText);
		    	    lblSkipCountName.setDisplayedMnemonic(skipCountMnemonic);
		    	    lblSkipCountName.setLabelFor(txtSkipCountName);
		    	    addComponent(lblSkipCountName,GriddedPanel.COL1_INDENTED1_LABEL, row, 0);
		    	    txtSkipCountName.setLocale(Locale.getDefault());
		    	    txtSkipCountName.setDataType(Integer.TYPE);
		    	    txtSkipCountName.setSigned(false);
		    	    // Skip count lands on row 2, after the discard maximum on row 1.
		    	    addFilledComponent(txtSkipCountName, GriddedPanel.COL_VALUE, row++, 1);

		    	    //load count
		    	    lblLoadCountName.setText(loadCountText);
		    	    lblLoadCountName.setDisplayedMnemonic(loadCountMnemonic);
		    	    lblLoadCountName.setLabelFor(txtLoadCountName);
		    	    addComponent(lblLoadCountName,GriddedPanel.COL1_INDENTED1_LABEL, row, 0);
		    	    txtLoadCountName.setLocale(Locale.getDefault());
		    	    txtLoadCountName.setDataType(Integer.TYPE);
		    	    txtLoadCountName.setSigned(false);
		    	    addFilledComponent(txtLoadCountName, GriddedPanel.COL_VALUE, row++, 1);

		    	    //direct path check box, placed after rows to scan
		    	    chkDirectPathName = new JCheckBox(yesText);

		    	    //max errors
		    	    lblMaxErrorName.setText(maxErrorText);
		    	    lblMaxErrorName.setDisplayedMnemonic(maxErrorMnemonic);
		    	    lblMaxErrorName.setLabelFor(txtMaxErrorName);
		    	    // Max errors is placed after load count, at row 4.
		    	    addComponent(lblMaxErrorName,GriddedPanel.COL1_INDENTED1_LABEL, row, 0);
		    	    txtMaxErrorName.setLocale(Locale.getDefault());
		    	    txtMaxErrorName.setDataType(Integer.TYPE);
		    	    txtMaxErrorName.setSigned(false);
		    	    addFilledComponent(txtMaxErrorName, GriddedPanel.COL_VALUE, row++, 1);

		    	    //rows to scan
		    	    lblRowsToScanName.setText(rowsToScanText);
		    	    lblRowsToScanName.setDisplayedMnemonic(rowsToScanMnemonic);
		    	    lblRowsToScanName.setLabelFor(txtRowsToScanName);
		    	    addComponent(lblRowsToScanName,GriddedPanel.COL1_INDENTED1_LABEL, row, 0);
		    	    txtRowsToScanName.setLocale(Locale.getDefault());
		    	    txtRowsToScanName.setDataType(Integer.TYPE);
		    	    txtRowsToScanName.setSigned(false);
		    	    addFilledComponent(txtRowsToScanName, GriddedPanel.COL_VALUE, row++, 1);

		    	    //direct path
		    	    lblDirectPathName.setText(directPathText);
		    	    lblDirectPathName.setDisplayedMnemonic(directPathMnemonic);
		    	    // The mnemonic is bound to the check box created with the caption above, not
		    	    // to the one from the field initializer. That box must exist before this call,
		    	    // because it is the one added to the grid below.
		    	    lblDirectPathName.setLabelFor(chkDirectPathName);
		    	    addComponent(lblDirectPathName,GriddedPanel.COL1_INDENTED1_LABEL, row, 0);
		    	    // Direct path comes last, at row 6, below rows to scan, even though its box
		    	    // was created earlier.
		    	    addFilledComponent(chkDirectPathName, GriddedPanel.COL_VALUE, row++, 1);

		    	    // --------------- filler lable with no values ------------------
		    	    addFilledComponent(lblFiller, GriddedPanel.COL1_LABEL, row, 0, 4, 2, 1);



        //-----------add cancel help ok listners---------------
        addOKHelpCancelListeners();
        //-----------------set default values------------------
        loadDefaultValues();
    }

    /**
     * Fills the fields with the values held by the state.
     */
    protected void loadDefaultValues() throws Exception
    {
        // Each count is turned into text with toString, so the state must supply a non-null
        // Integer for all five counts when it is non-null.
        if(m_state!= null)
        {
            // discard maximum
           	  Integer discardMaximum = m_state.getDiscardMaximum();


        	// skip count
        	Integer skipCount = m_state.getSkipCount();


        	// load count
        	Integer loadCount = m_state.getLoadCount();


        	// max errors
        	Integer maxError = m_state.getMaxError();


        	// rows to scan
        	Integer rowsToScan = m_state.getRowsToScan();


        	// direct path
        	boolean useDirectPath = m_state.getUseDirectPath();


        	// For example, a discard maximum of 50 shows as "50". The check box mirrors the
        	// boolean from getUseDirectPath directly.
        	txtDiscardMaximumName.setText(discardMaximum.toString());
        	txtSkipCountName.setText(skipCount.toString());
        	txtLoadCountName.setText(loadCount.toString());
        	txtMaxErrorName.setText(maxError.toString());
        	txtRowsToScanName.setText(rowsToScan.toString());
        	chkDirectPathName.setSelected(useDirectPath);


        }
    }

    /**
     * Stores the entered values in the state object.
     */
    protected void processUserInput()
    {
        // The three directories are copied first and without any check, so a null directory
        // reaches the state as null.
        if(m_state!= null)
        {
        	m_state.setLogDirectory(log_dir);
        	m_state.setBadDirectory(bad_dir);
        	m_state.setDiscardDirectory(discard_dir);

        	// getText on a text field returns an empty string rather than null, so an empty field
        	// is skipped here and the state keeps its earlier value for that count.
        	if(txtDiscardMaximumName.getText() !=null && txtDiscardMaximumName.getText().trim().length() > 0)
        		m_state.setDiscardMaximum(
        				new Integer(txtDiscardMaximumName.getText()));

        	// Same blank rule as above: a field of only spaces leaves the skip count unchanged.
        	// Otherwise the text is parsed as it stands, so "25" stores 25.
        	if(txtSkipCountName.getText() !=null && txtSkipCountName.getText().trim().length() > 0)
            	m_state.setSkipCount(
    				new Integer(txtSkipCountName.getText()));

        	if(txtLoadCountName.getText() !=null && txtLoadCountName.getText().trim().length() > 0)
            	m_state.setLoadCount(
    				new Integer(txtLoadCountName.getText()));

        	// A NumberFormatException from any of these parses ends in the catch of
        	// m_parentDialog_actionPerformed. In that case validate and setSave(true) do not run
        	// for that press.
        	if(txtMaxErrorName.getText() !=null && txtMaxErrorName.getText().trim().length() > 0)
            	m_state.setMaxError(
    				new Integer(txtMaxErrorName.getText()));

        	if(txtRowsToScanName.getText() !=null && txtRowsToScanName.getText().trim().length() > 0)
            	m_state.setRowsToScan(
    				new Integer(txtRowsToScanName.getText()));


        	// Unlike the counts, the direct-path flag is always written, true or false, from the
        	// check box.
        	if(chkDirectPathName.isSelected()) {
        		m_state.setUseDirectPath(true);
  		  	} else {
  		  		m_state.setUseDirectPath(false);
        	}
        }
    }

    /**
     * Registers a listener for the OK and cancel events of the parent dialog.
     */
    protected void addOKHelpCancelListeners()
    {
        // ok / cancel listener
        m_parentDialog.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                // Every action event from the dialog is forwarded, and the handler picks out the
                // OK and cancel commands by their action command.
                m_parentDialog_actionPerformed(event);
            }
        });
    }


    /**
    * Handles action events from the parent dialog: OK stores and validates the input
    * and marks the state to be saved, cancel marks it not to be saved.
    */
    protected void m_parentDialog_actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();

        // Any command other than these two leaves the state untouched.
        if("ok" == command)
        {
            // Collects the messages that validate adds, which are then shown to the user.
            Vector messages = new Vector();
            try
            {
                // Input is stored before validate, so validation checks the values just entered
                // rather than the earlier ones.
                processUserInput();
                m_state.validate(messages);
                // The event is cast to DM4JEvent, so the dialog must fire that type for the OK
                // command.
                DialogUtilities.displayValidations(messages, (DM4JEvent)event, m_parentDialog);
                // Reached only when storing, validation and display all return normally. If any of
                // them throws, the stack trace is printed and the save flag is left as it was.
                m_state.setSave(true);
            } catch(Exception e){
                e.printStackTrace();
            }
        }
        else if("cancel" == command) {
            // Values written by an earlier OK remain in the state; cancel only clears the save
            // flag.
            m_state.setSave(false);
        }
    }

}
