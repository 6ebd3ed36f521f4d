/*
 * Builds a wizard step with a one-row instruction text, a name field and a scrolling comment area,
 * and moves their text to and from a NameState. The constructor stores the state, creates the name
 * field and lays out the grid. init and reinit copy the state's name and comment into the fields,
 * and processUserInput copies what the user typed back into the state. When no state is given,
 * both copies are skipped and the fields keep whatever they hold.
 */
package oracle.dmt.dm4j.activity.wizard.steps;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.activity.wizard.state.NameState;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.UpperCaseTextField;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;

/**
 * wizard name panel
 */
public class NamePanel extends DM4JStep {
    
    /**
     * Read by processUserInput and loadDefaultValues; when it is null, both methods do nothing.
     */
    NameState m_state;
    
    MultiLineLabel mlblStepDescription = new MultiLineLabel();

    JLabel lblActivityName = new JLabel();

    JTextField txtActivityName = new UpperCaseTextField();

    JLabel lblViewComment = new JLabel();

    JTextArea txtViewComment = new JTextArea();
    
    JScrollPane scrollViewComment = new JScrollPane();

    JLabel lblCreateHeader = new JLabel();

    JRadioButton optCreateView = new JRadioButton();

    ButtonGroup groupCreate = new ButtonGroup();

    JLabel lblFiller = new JLabel();


    public NamePanel(NameState state) throws Exception {
        super(state);
        try {
            m_state = state;
            // setState must run before jbInit, because it assigns the text field that jbInit then
            // sizes, labels and adds to the grid.
            setState();
            jbInit();
        } catch (Exception e) {
            throw e;
        }
    }

    private void setState() throws Exception {
        txtActivityName = new JTextField();
    }

    private void jbInit() throws Exception {
        // Grid row counter, advanced by cnt++ once each row is filled: the description goes on row
        // 0, the name on row 1, the comment on row 2, and the filler on row 3.
        int cnt = 0;
        ResourceBundle strings = BrowserUtils.getActivityBundleInstance();
        
        // Step description
        mlblStepDescription.setText(strings.getString("NAME_PAGE_INSTRUCTIONS"));
        mlblStepDescription.setPreferredRows(1);
        mlblStepDescription.setMinimumRows(1);
        mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
        addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC, 
            cnt++, 0, 2, 1, GridBagConstraints.BOTH);

        lblActivityName.setText(ResourceUtilities.getUILabel("NAME"));
        lblActivityName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("NAME"));
        addComponent(lblActivityName, GriddedPanel.COL1_LABEL, cnt, 0);

        txtActivityName.setColumns(30);
        // Linking the label to the field lets the label's mnemonic move keyboard focus into the
        // name field.
        lblActivityName.setLabelFor(txtActivityName);
        addFilledComponent(txtActivityName, GriddedPanel.COL_VALUE, cnt++, 
            1);

        lblViewComment.setText(ResourceUtilities.getUILabel("COMMENT"));
        lblViewComment.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("COMMENT"));        
        lblViewComment.setLabelFor(txtViewComment);
        addComponent(lblViewComment, GriddedPanel.COL1_LABEL, cnt, 0);
        txtViewComment.setLineWrap(true);
        txtViewComment.setWrapStyleWord(true);
        txtViewComment.setColumns(4000);
        
        // Add comments text area to the scroll pane.
        scrollViewComment.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        scrollViewComment.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // The text area becomes the scroll pane's viewport view; with line wrap on and no
        // horizontal bar, long comments only grow downward.
        scrollViewComment.getViewport().add(txtViewComment, null);
        // The preferred and minimum sizes keep the comment box at least 250 by 60 pixels in the
        // grid.
        scrollViewComment.setPreferredSize(new Dimension(250, 60));    
        scrollViewComment.setMinimumSize(new Dimension(250, 60));
        addFilledComponent(scrollViewComment, GriddedPanel.COL_VALUE, cnt++,
            1);

        // Filler that takes up the remaining space of the layout
        addFilledComponent(lblFiller, GriddedPanel.COL1_LABEL, cnt, 0, 2, 2, 
            GridBagConstraints.BOTH);
        
        GriddedPanel.setPreferredSize(
            new JComponent[] {txtActivityName}, 
            260, 20);
    }
    
    protected void processUserInput() {
        if (m_state != null) {
            // The field texts are copied into the state exactly as typed; the name is neither
            // trimmed nor checked here.
            m_state.setActivityName(txtActivityName.getText());
            m_state.setActivityComment(txtViewComment.getText());
        }
    }
    
    public void init() throws Exception {
        loadDefaultValues();
    }
    
    public void reinit() throws Exception {
        init();
    }
    
	/**
	 * Fills both fields from the state by calling toString on its name and comment, so both values
	 * must be non-null whenever a state is present.
	 */
	protected void loadDefaultValues() throws Exception {
		if(m_state != null)
		{	
			txtActivityName.setText(m_state.getActivityName().toString());
			txtViewComment.setText(m_state.getActivityComment().toString());	      
		}
    }
}
