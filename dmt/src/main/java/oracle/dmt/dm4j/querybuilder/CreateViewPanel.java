/*
 * Provides the form inside CreateViewDialog where the user names a new view and adds an optional
 * comment, backed by a CreateViewState. jbInit lays out the description, name and comment rows,
 * registers a listener on the parent dialog, then fills the name from the state. On ok, the panel
 * copies the fields into the state, validates it and sets its save flag. On cancel, it clears the
 * flag and cancels the event.
 */
package oracle.dmt.dm4j.querybuilder;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.UpperCaseTextField;
import oracle.dmt.dm4j.wizard.dialogs.DM4JEvent;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;

public class CreateViewPanel extends  GriddedPanel {

    CreateViewDialog m_parentDialog;
    CreateViewState m_state;

    MultiLineLabel mlblStepDescription = new MultiLineLabel();
    JLabel lblViewName = new JLabel();
    JTextField txtViewName = new UpperCaseTextField();

    JLabel lblViewComment = new JLabel();
    JTextArea txtViewComment = new JTextArea();
    JScrollPane scrollViewComment = new JScrollPane();

    JLabel lblFiller = new JLabel();

    /**
     * State and dialog are stored before jbInit because jbInit registers on the dialog and reads
     * the state. txtViewName is replaced here, so the field laid out and read is this new one. Any
     * exception is passed to the caller.
     */
    public CreateViewPanel(CreateViewDialog parentDialog, CreateViewState state) throws Exception {
        super();
        try {
       		this.m_state = state;
       		this.m_parentDialog = parentDialog;
        	txtViewName = new JTextField();

            jbInit();
        } catch (Exception e) {
            throw e;
        }
    }

    private void jbInit() throws Exception {
        int curRow = 0;

        // the information label
        mlblStepDescription.setText(ResourceUtilities.getUILabel("VIEW_NAME_STEP_DESCRIPTION"));
        // One preferred and minimum row, with a word wrapper, keeps the description compact while
        // letting long text wrap.
        mlblStepDescription.setPreferredRows(1);
        mlblStepDescription.setMinimumRows(1);
        mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
        addFilledComponent(mlblStepDescription,
                           TOP_DESC,
                           curRow++,
                           0,2,1,1);

        // view name
        lblViewName.setText(ResourceUtilities.getUILabel("NAME"));
        lblViewName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("NAME"));
        JLabel tempLabel = null;
        // setLabelFor ties the mnemonic to the field, so pressing it moves focus to the name text
        // field.
        lblViewName.setLabelFor(txtViewName);
        tempLabel = lblViewName;
        addComponent(tempLabel,COL1_LABEL,curRow,0);
        addFilledComponent(txtViewName,COL_VALUE,curRow++,1);

        lblViewComment.setText(ResourceUtilities.getUILabel("COMMENT"));
        lblViewComment.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("COMMENT"));
        lblViewComment.setLabelFor(txtViewComment);
        tempLabel = lblViewComment;
        addComponent(tempLabel,COL1_LABEL,curRow,0);
        // Line wrapping makes long comments flow down within the scroll pane instead of scrolling
        // sideways.
        txtViewComment.setLineWrap(true);
        scrollViewComment.getViewport().add(txtViewComment, null);
        scrollViewComment.setPreferredSize(new Dimension(250,200));
        addFilledComponent(scrollViewComment,COL_VALUE,curRow++,1);
        // The filler label sits in the last row, spanning both columns below all the inputs.
        addFilledComponent(lblFiller,COL1_LABEL,curRow,0,2,2,1);

        GriddedPanel.setPreferredSize(new JComponent [] { txtViewName }, 260, 20);
        addOKHelpCancelListeners();
        // Defaults load after the layout and the listener are in place, so the name field is
        // filled once it is fully set up.
        loadDefaultValues();
        // make sure that the focus is right when the dialog is displayed
        txtViewName.requestFocus();
    }

    protected void loadDefaultValues() throws Exception {

        // With no state, the name field keeps its empty default.
        if (m_state != null) {
            String viewName = m_state.getView();
            String schema = m_state.getSchema();
            String labelText = ResourceUtilities.getUILabel("CREATE_VIEW_SAVE_DIALOG");
            String [] values = new String [] { labelText, schema, viewName };
            txtViewName.setText(viewName);
        }
    }

    protected void processUserInput(){
        // Writes the current name and comment text into the state; with a null state nothing is
        // stored.
        if (m_state != null) {
            m_state.setView(txtViewName.getText());
            m_state.setComment(txtViewComment.getText());
        }
    }

    protected void addOKHelpCancelListeners(){
        m_parentDialog.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    m_parentDialog_actionPerformed(e);
                }
            }
        );
    }

    protected void m_parentDialog_actionPerformed(ActionEvent e) {

        String command = e.getActionCommand();
        // On ok, the state is filled and validated first. setSave(true) is reached only if
        // processing, validation and displaying the messages all complete without an exception; an
        // exception leaves the save flag as it was.
        if ("ok" == command) {
            // process the user input and validate it.
            Vector messages = new Vector();

            try {
                processUserInput();
                m_state.validate(messages);
                DialogUtilities.displayValidations(messages, (DM4JEvent) e, m_parentDialog);
                m_state.setSave(true);
            } catch (Exception ex) {
                // ignored
            }
        }
        else if ("cancel" == command) {
            // Cancel clears the save flag and cancels the dialog event through DM4JEvent.
            m_state.setSave(false);
            ((DM4JEvent) e).cancel();
        }
    }
}
