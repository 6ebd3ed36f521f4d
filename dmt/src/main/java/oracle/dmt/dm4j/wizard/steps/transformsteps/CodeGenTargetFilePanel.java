package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.CodeGenTargetFileState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;

/**
 * A wizard step which allows users to specify the file into which code should
 * be generated.
 */
public class CodeGenTargetFilePanel extends DM4JStep
{
	private MultiLineLabel mlblStepDescription = new MultiLineLabel();
	private JLabel m_lblDirectoryName = new JLabel();
	private JLabel m_lblDirectoryValue = new JLabel();
	private JLabel m_lblFileName = new JLabel();
	private JTextField m_edFileName = new JTextField();
	private JButton m_btnBrowse = new JButton();
	
	/**
	 * A constructor which accepts the panel's 
	 * internal state.
	 * @param state The panel's internal state
	 * @throws Exception 
	 */
	public CodeGenTargetFilePanel( CodeGenTargetFileState state ) throws Exception
	{	
		super(state);
		
		try {
			jbInit();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The target file step's GUI.
	 */      
	private void jbInit() throws Exception
	{
		int nRow = -1;

		nRow++;
		mlblStepDescription.setText(ResourceUtilities.getUILabel("CG_CHOOSE_TARGET_FILE_DIRECTORY_NAME"));
		addFilledComponent( mlblStepDescription, new Insets(1,1,19,1), nRow, 0, 2, 1, 1 );

		nRow++;
	    m_lblDirectoryName.setText(ResourceUtilities.getUILabel("CG_TARGET_DIRECTORY_NAME"));
	    m_lblDirectoryName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("CG_TARGET_DIRECTORY_NAME"));
	    // The directory value is a plain label, so its mnemonic only points at it and the
	    // directory is changed through Browse.
	    m_lblDirectoryName.setLabelFor(m_lblDirectoryValue);
		addFilledComponent( m_lblDirectoryName, new Insets(1,1,5,15), nRow, 0, 1, 1, 2 );

		addFilledComponent( m_lblDirectoryValue, new Insets(1,10,5,1), nRow, 1, 1, 1, 2 );

		m_btnBrowse.setEnabled( true );
		m_btnBrowse.setText(ResourceUtilities.getUILabel("CG_BROWSE_BUTTON"));
		m_btnBrowse.setMnemonic(ResourceUtilities.getUIMnemonic("CG_BROWSE_BUTTON"));
		m_btnBrowse.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					butBrowse_actionPerformed(e);
				}
			});
		// nRow is incremented after this call, so the file name row goes below the directory row.
		addComponent( m_btnBrowse, GriddedPanel.COL1_CONTROL, nRow++, 2, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.NONE );

	    m_lblFileName.setText(ResourceUtilities.getUILabel("CG_TARGET_FILE_NAME"));
	    m_lblFileName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("CG_TARGET_FILE_NAME"));
	    m_lblFileName.setLabelFor(m_edFileName);
		addFilledComponent( m_lblFileName, new Insets(1,1,5,15), nRow, 0, 1, 1, 2 );

		addFilledComponent( m_edFileName, new Insets(1,10,5,1), nRow, 1, 1, 1, 2 );
		
		// add filler on bottom below components
		addFilledComponent(new JLabel(), new Insets(1, 10, 5, 1), ++nRow, 0, 3, 3, 1);

	    DM4JResourceUtilities.setPreferredSize(new JButton [] {m_btnBrowse});
	}

	
	/**
	 * Callback invoked when the panel is shown.
	 */
	public void reinit()
		throws Exception
	{
		init();		
	}

    /**
     * Callback invoked when the panel is shown.
     */
	public void init()
		throws Exception
	{
		m_lblDirectoryValue.setText(((CodeGenTargetFileState)m_state).getDirectory());
		m_edFileName.setText(((CodeGenTargetFileState)m_state).getFilename());
	}

	/**
	 * Displays a file chooser. If a folder is selected, the directory is set
	 * to be the selection. If a file is selected, its location is set to be
	 * the current directory and its name to be the current file name.
	 * @param e The event associated with the browse button's pressing.
	 */
	protected void butBrowse_actionPerformed(ActionEvent e)
	{
        DMFileChooser chooser = new DMFileChooser(((CodeGenTargetFileState)m_state).getDirectory());
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        chooser.setApproveButtonText(DM4JResourceUtilities.getUIString("COMMON_SELECT"));
        chooser.setDialogTitle(DM4JResourceUtilities.getUIString("COMMON_SELECT_FILE"));
        chooser.addChoosableFileFilter(new SqlFilter());
        // A bare file name resolves against the working directory, not the chosen directory.
        chooser.setSelectedFile(new File(m_edFileName.getText()));
        chooser.setMultiSelectionEnabled(false);

        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) 
        {
            File file = chooser.getSelectedFile();
            if (file != null) 
            {
                String directory = null;
                // Choosing a directory keeps the existing file name; choosing a file sets both
                // parts.
                if (file.isDirectory()) 
                {
                    directory = file.getAbsolutePath();
                }
                else 
                {
                    directory = file.getParent();
                    String filename = file.getName();
                    m_edFileName.setText(filename);

                    ((CodeGenTargetFileState)m_state).setFilename(filename);
                }
                m_lblDirectoryValue.setText(directory);

                ((CodeGenTargetFileState)m_state).setDirectory(directory);
            }
        }					
	}

	/**
	 * Stores the displayed directory and the entered file name in the step's
	 * state.
	 */
	protected void processUserInput()
	{
		((CodeGenTargetFileState)m_state).setDirectory(m_lblDirectoryValue.getText());
		((CodeGenTargetFileState)m_state).setFilename(m_edFileName.getText());
	}				
	
	/**
	 * File filter for files listed in the JFileChooser.
	 */
    class SqlFilter extends FileFilter 
    {
        /**
         * Returns true if the given file is a directory or if its extension is
         * sql.
         * @param f File whose extensions is to be determined.
         * @return true if the file should be accepted by the filter, and false
         *         otherwise.
         */
        public boolean accept(File f) 
        {
            // All folders are considered legal
            if (f.isDirectory()) 
            {
                return true;
            }

            String extension = getExtension(f);
            if (extension != null) 
            {
                // The extension is already lower-cased, so "A.SQL" passes as well.
                if (extension.equals("sql")) 
                {
                    return true;
                }
                else 
                {
                    return false;
                }
            }

            return false;
        }

        /**
         * Accessor for the text label which should be associated with legal
         * files.
         * @return the text description of the filter.
         */
        public String getDescription() 
        {
            return ResourceUtilities.getUILabel("CG_PLSQL_FILE_TYPE");
        }

        /**
         * Obtains the lower-cased extension of the given file.
         * @param f The file whose extension is to be retrieved.
         * @return f.getName()'s extension, or null if it has none.
         */
		public String getExtension(File f) 
        {
            String ext = null;
            String s = f.getName();
            int i = s.lastIndexOf('.');

            // A leading dot such as ".sql" or a trailing dot gives no extension; "x.sql" gives
            // "sql".
            if (i > 0 && i < s.length() - 1) 
            {
                ext = s.substring(i + 1).toLowerCase();
            }

            return ext;
        }
    }

    /** File chooser which asks before overwriting an existing file. */
    class DMFileChooser extends JFileChooser 
    {
        /**
         * <TT>DMFileChooser</TT> Constructor.
         * <p>
         * @param currentDirectoryPath The directory initially shown.
         */
        DMFileChooser(String currentDirectoryPath) 
        {
            super(currentDirectoryPath);
        }

        /**
         * A directory only changes the current directory; anything else is
         * selected.
         * <p>
         * @param selectedFile The file to select.
         */
        public void setSelectedFile(File selectedFile) 
        {
            if (selectedFile != null && selectedFile.isDirectory()) 
            {
                // An absolute directory that is not directly inside the current directory moves
                // the view to its parent instead of selecting it.
                if (selectedFile.isAbsolute() && !this.getFileSystemView().isParent(getCurrentDirectory(), selectedFile)) 
                {
                    setCurrentDirectory(selectedFile.getParentFile());
                }
            }
            else 
            {
                super.setSelectedFile(selectedFile);
            }
        }

        /**
         * Overwrite method for approving the file selection. Specifically, we
         * would like to verify that the file does not already exist and give the
         * user the opportunity to overwrite the contents of this file.
         */
        public void approveSelection() 
        {
            File selectedFile = this.getSelectedFile();

            // Asks before overwriting an existing file; answering No keeps the dialog open.
            if (selectedFile.exists()) 
            {
                String message = MessageFormat.format(DM4JResourceUtilities.getUIString("CG_OVEWWRITE_FILE"),
                		new String[] { selectedFile.getAbsolutePath() });
                if (JOptionPane.NO_OPTION == 
                    JOptionPane.showConfirmDialog(CodeGenTargetFilePanel.this, message,
                            DM4JResourceUtilities.getUIString("COMMON_SELECT_FILE"), 
                            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)) 
                {
                    return;
                }
            }
            super.approveSelection();
        }
    }
    
}
