/*
 * Builds a Swing panel that edits the sensitivity and maximum buffer size of the OCluster settings
 * taken from a ClusteringAlgorithmState. The constructor keeps both the clustering state and its
 * OCluster part, then lays out the components in a two-column grid. It registers on the parent
 * dialog's button events and fills the fields from the settings. On "ok" the field values are
 * written into the settings, validated and reported, and on "cancel" the settings' restoreSettings
 * is called. Restore writes the defaults straight into the settings and refreshes the fields from
 * them.
 */
package oracle.dmt.dm4j.wizard.dialogs;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.DM4JNumberTextField;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.miningsteps.ClusteringAlgorithmState;
import oracle.dmt.dm4j.wizard.state.miningsteps.OClusterAlgorithmState;

public class OClusterPanel extends JPanel 
{
    /**
     * Used only to reach the parent wizard state when ok fails; the settings this panel edits come
     * from its getOCluster.
     */
    ClusteringAlgorithmState m_parentState;  

    /**
     * The OCluster settings behind every load, save, validate, restore and cancel in this panel.
     */
    OClusterAlgorithmState m_state;
    DM4JDialog m_parentDialog;

    /**
     * The OCluster settings are taken from the clustering state before jbInit, which loads them at
     * its end. Exceptions from building or loading are rethrown as is.
     */
    public OClusterPanel
        ( final DM4JDialog parentDialog, final ClusteringAlgorithmState state )
        throws Exception
    {
        try 
        {
	        m_parentDialog = parentDialog;
	        m_state = state.getOCluster();
	        m_parentState = state;
	        jbInit(); 
	    }
        catch(Exception e )
        {
            throw e;
        }
    }

    GridBagLayout gridBagLayout = new GridBagLayout();
    /**
     * Two description labels, each spanning both columns in its own row.
     */
    MultiLineLabel mlblStepDescription_1 = new MultiLineLabel();
    MultiLineLabel mlblStepDescription_2 = new MultiLineLabel();      
    JButton butRestore = new JButton();
    JLabel lblSensitivityHint1 = new JLabel();
    /**
     * Sensitivity is edited as a Double and maximum buffer size with a long data type;
     * processUserInput casts their numbers to Double and Long.
     */
    DM4JNumberTextField txtSensitivity = new DM4JNumberTextField();
    JLabel lblSensitivity = new JLabel();
    JLabel lblMaximumBufferSizeHint1 = new JLabel();
    DM4JNumberTextField txtMaximumBufferSize = new DM4JNumberTextField();
    JLabel lblMaximumBufferSize = new JLabel();
    JLabel lblFiller = new JLabel();

    /**
     * Lays out eight rows: two description rows, then Restore, then a label-and-field row for each
     * setting followed by its hint row in column 1, and a filler last. Label rows use a top inset
     * of 5 + 10 = 15 and hint rows use 0, keeping each hint directly under its field.
     */
    private void jbInit() throws Exception 
    {

        this.setLayout(gridBagLayout);
        
        int row = 0;
        int col = 0;
        int textTopInset = 5;

        int leftInset = 10;
        int bottomInset = 0;
        int rightInset = 10;

        int ipadX = 0;
        int ipadY = 0;

        // used for the buttons
        int defaultButtonWidth = 24;
        int defaultRightInset = 10;

        // indent start Column
        int indentCol = 10;

        // multi line label maximum column width
        int mlblMaxColuWidth = 60;


        // Step Description
        col = 0;
        mlblStepDescription_1.setText(ResourceUtilities.
                           getUILabel("ALGO_OCLUSTER_DESCRIPTION_1"));
        mlblStepDescription_1.setPreferredRows(2);
        mlblStepDescription_1.setMinimumRows(2);
        mlblStepDescription_1.setPreferredColumns(mlblMaxColuWidth);
        mlblStepDescription_1.setTextWrapper(WordWrapper.getTextWrapper());
        this.add(mlblStepDescription_1, new GridBagConstraints(col, row, 2, 1,
               1.0, 0.0, GridBagConstraints.WEST,
               GridBagConstraints.BOTH,
               new Insets(textTopInset, leftInset, bottomInset, rightInset),
               ipadX, ipadY));
        row++;

        // Step Description
        col = 0;
        mlblStepDescription_2.setText(ResourceUtilities.
                           getUILabel("ALGO_OCLUSTER_DESCRIPTION_2"));
        mlblStepDescription_2.setPreferredRows(2);
        mlblStepDescription_2.setMinimumRows(2);
        mlblStepDescription_2.setPreferredColumns(mlblMaxColuWidth);
        mlblStepDescription_2.setTextWrapper(WordWrapper.getTextWrapper());
        this.add(mlblStepDescription_2, new GridBagConstraints(col, row, 2, 1,
               1.0, 0.0, GridBagConstraints.WEST,
               GridBagConstraints.BOTH,
               new Insets(textTopInset, leftInset, bottomInset, rightInset),
               ipadX, ipadY));
        row++;
        
        // Restore button
        col=0;
        butRestore.setText(ResourceUtilities.getUILabel("RESTORE_BUTTON"));
        butRestore.setMnemonic
            (ResourceUtilities.getUIMnemonic("RESTORE_BUTTON"));
        butRestore.addActionListener
	        (new java.awt.event.ActionListener() {
		        public void actionPerformed(ActionEvent e)
			        {
			            butRestore_actionPerformed(e);
			        }
	        });
        this.add(butRestore, new GridBagConstraints(col, row, 1, 1, 
					      0.0, 0.0, GridBagConstraints.WEST,
					      GridBagConstraints.NONE,new Insets
					      (textTopInset+indentCol,leftInset,bottomInset,
					       defaultRightInset),
					      ipadX,ipadY));
	    row++;
        
    	/////////////////////////////////////////////////////////////////////////
    	// Sensitivity
    	
    	// Sensitivity label
        col=0;
        lblSensitivity.setText(ResourceUtilities.getUILabel
                                ("ALGO_OCLUSTER_SENSITIVITY"));
        lblSensitivity.setDisplayedMnemonic(ResourceUtilities.
                                getUIMnemonic("ALGO_OCLUSTER_SENSITIVITY"));
        // Lets the label's mnemonic move focus into the sensitivity field.
        lblSensitivity.setLabelFor(txtSensitivity);
        this.add(lblSensitivity,new GridBagConstraints(col,row,1,1,0.0,0.0,
						       GridBagConstraints.WEST,
						       GridBagConstraints.HORIZONTAL,
						       new Insets(textTopInset+indentCol,leftInset,
								  bottomInset,rightInset),
						       ipadX,ipadY));
        col++;
        // Sensitivity
        
        txtSensitivity.setLocale(Locale.getDefault());
        // Configured as an unsigned decimal field whose number is a Double.
        txtSensitivity.setDecimal(true, 9);
        txtSensitivity.setDataType(java.lang.Double.class);
        txtSensitivity.setSigned(false);
        this.add(txtSensitivity,new GridBagConstraints(col,row,1,1,0.0,0.0,
						       GridBagConstraints.WEST,
						       GridBagConstraints.NONE,
						       new Insets(textTopInset+indentCol,leftInset,
								  bottomInset,rightInset),
						       ipadX,ipadY));
   	     row++;
     	/////////////////////////////////////////////////////////////////////////
    	     
    	/////////////////////////////////////////////////////////////////////////
    	// Sensitivity Hint

    	col=1;
        lblSensitivityHint1.setText(ResourceUtilities.getUILabel
                                ("ALGO_OCLUSTER_SENSITIVITY_HINT1"));
        // The hint text is also made the field's accessible description, so assistive tools
        // announce it with the field. This copies getText at this moment, so it must follow
        // setText on the hint.
        txtSensitivity.getAccessibleContext().setAccessibleDescription
            (lblSensitivityHint1.getText());
        this.add(lblSensitivityHint1,new GridBagConstraints(col,row,1,1,0.0,0.0,
						       GridBagConstraints.WEST,
						       GridBagConstraints.HORIZONTAL,
						       new Insets(0,leftInset,
								  bottomInset,rightInset),
						       ipadX,ipadY));
   	     row++;
     	/////////////////////////////////////////////////////////////////////////
    	     

    	/////////////////////////////////////////////////////////////////////////
    	// Maximum Buffer Size

    	// Maximum Buffer Size label
        col=0;
        lblMaximumBufferSize.setText(ResourceUtilities.getUILabel
                                ("ALGO_OCLUSTER_MAXIMUM_BUFFER_SIZE"));
        lblMaximumBufferSize.setDisplayedMnemonic(ResourceUtilities.
                       getUIMnemonic("ALGO_OCLUSTER_MAXIMUM_BUFFER_SIZE"));
        lblMaximumBufferSize.setLabelFor(txtMaximumBufferSize);
        this.add(lblMaximumBufferSize,new GridBagConstraints(col,row,1,1,
                                0.0,0.0,
						       GridBagConstraints.WEST,
						       GridBagConstraints.HORIZONTAL,
						       new Insets(textTopInset+indentCol,leftInset,
								  bottomInset,rightInset),
						       ipadX,ipadY));
        col++;
        // Maximum Buffer Size
        
        txtMaximumBufferSize.setLocale(Locale.getDefault());
        // Unlike sensitivity, this field has no setDecimal call and its data type is long.
        txtMaximumBufferSize.setDataType(long.class);
        txtMaximumBufferSize.setSigned(false);
        this.add(txtMaximumBufferSize,new GridBagConstraints(col,row,1,1,0.0,0.0,
						       GridBagConstraints.WEST,
						       GridBagConstraints.NONE,
						       new Insets(textTopInset+indentCol,leftInset,
								  bottomInset,rightInset),
						       ipadX,ipadY));
   	     row++;
     	/////////////////////////////////////////////////////////////////////////
    	     
    	/////////////////////////////////////////////////////////////////////////
    	// Maximum Buffer Size Hint

    	col=1;
        lblMaximumBufferSizeHint1.setText(ResourceUtilities.getUILabel
                                ("ALGO_OCLUSTER_MAXIMUM_BUFFER_SIZE_HINT"));
        txtMaximumBufferSize.getAccessibleContext().setAccessibleDescription
            (lblMaximumBufferSizeHint1.getText());
        this.add(lblMaximumBufferSizeHint1,new GridBagConstraints(col,row,1,1,0.0,0.0,
						       GridBagConstraints.WEST,
						       GridBagConstraints.HORIZONTAL,
						       new Insets(0,leftInset,
								  bottomInset,rightInset),
						       ipadX,ipadY));
     	/////////////////////////////////////////////////////////////////////////
    	     
    	col=0;
    	// The filler goes in the last row. With weightx and weighty 1.0 it takes the leftover
    	// space and keeps the rows above at the top.
    	row++;


    	this.add(lblFiller, new GridBagConstraints(col, row, 2, 1,
               1.0, 1.0, GridBagConstraints.WEST,
               GridBagConstraints.BOTH,
               new Insets(textTopInset, leftInset, bottomInset, rightInset),
               ipadX, ipadY));

        // Set preferred widths of button classes, and text input fields
        ResourceUtilities.setPreferredSize(new JButton[]
            {butRestore}, 100,25);
        // Fixed sizes are applied after all components are added: Restore is 100 by 25 and both
        // number fields are 60 by 20.
        ResourceUtilities.setTextBoxSize(new JComponent[]
	    {txtSensitivity,txtMaximumBufferSize}, 60, 20);
        
        // The dialog listener is added before loading; init depends on m_state, which the
        // constructor assigned before jbInit.
        addOKHelpCancelListeners();
        init();
        
    }
    
    /**
     * Loads the fields from the settings when the panel is built by delegating to setSettings,
     * which Restore also reuses.
     */
    protected void init()
    {
        setSettings();
    }


    /**
     * Shows whatever the OCluster settings hold at call time, so after Restore it displays the
     * defaults just written there.
     */
    protected void setSettings()
    {
        // Sensitivity
        txtSensitivity.setNumber(m_state.getSensitivity());

        // Maximum Buffer Size
        txtMaximumBufferSize.setNumber(m_state.getMaximumBufferSize());
    }


    /**
     * Writes both fields into the OCluster settings. A number of an unexpected type fails its cast
     * with ClassCastException, which the ok handler catches.
     */
    protected void processUserInput()
    {
        // Sensitivity
        m_state.setSensitivity((Double)txtSensitivity.getNumber());

        // Maximum Buffer Size
        m_state.setMaximumBufferSize((Long)txtMaximumBufferSize.getNumber());
    }
    
    /**
     * Registers one listener on the parent dialog; every button event goes to
     * m_parentDialog_actionPerformed.
     */
    protected void addOKHelpCancelListeners()
    {
        // Add ActionListeners to the parentDialog Ok Cancel Help Buttons
	    m_parentDialog.addActionListener(new java.awt.event.ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			    m_parentDialog_actionPerformed(e);
			}
	    });
    }

    /**
     * On "ok" the fields are written before validate runs, so validation sees the user's values,
     * and the event is cast to DM4JEvent for displayValidations. Any exception in that block is
     * passed to the parent wizard's doAbortCancel.
     */
    protected void m_parentDialog_actionPerformed(ActionEvent e)
    {
	    String action = e.getActionCommand();
        if ("ok" == action)
        {
            Exception ex = null;
            try
            {
		        processUserInput();
            	DialogUtilities.displayValidations(
	                m_state.validate(), (DM4JEvent) e, m_parentDialog );
	        } catch (Exception e2)
            {
                // The wizard state is reached through the clustering state, which is why
                // m_parentState is kept.
                m_parentState.getparentWizardState().doAbortCancel(e2);
            }
        } else if ("cancel" == action)
	    {
            // Cancel calls the settings' restoreSettings. This branch matters here because Restore
            // has already written defaults into the settings.
            m_state.restoreSettings();
        }
    }

    /**
     * Unlike ok, this changes the settings immediately: the defaults are written into m_state and
     * then copied into the fields. Example: with sensitivity 0.5 in the settings, after Restore
     * both the field and the settings hold the default. That holds until ok writes the field value
     * or cancel calls restoreSettings.
     */
    protected void butRestore_actionPerformed(ActionEvent e)
    {
		m_state.restoreSettingsToDefault();
		setSettings();
    }

}
