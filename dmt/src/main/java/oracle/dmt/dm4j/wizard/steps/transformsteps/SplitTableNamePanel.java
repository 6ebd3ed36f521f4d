/*
 * Builds the wizard step where the user names the build and test tables produced by a split,
 * enters a comment for each, and chooses whether the output is created as tables or as views. The
 * constructor keeps the SplitNameState and lays out the controls once through jbInit. init and
 * reinit then copy the names, a generated comment and the create choice from that state into the
 * controls. processUserInput writes the two names and comments back to the state. The
 * table-or-view choice is instead written at once by the radio buttons' listener, so it reaches
 * the state without a later processUserInput call.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.UpperCaseTextField;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.SplitNameState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;

public class SplitTableNamePanel  
extends DM4JStep {

    /**
     * Holds the split settings this step reads and writes; loadDefaultValues and processUserInput
     * do nothing while it is null, but jbInit and the radio listener call it directly, so it must
     * be set before either runs.
     */
    SplitNameState m_state;

    MultiLineLabel mlblStepDescription = new MultiLineLabel();
    JLabel lblBuildTableHeader = new JLabel();
    JLabel lblBuildTableName = new JLabel();
    JTextField txtBuildTableName = new UpperCaseTextField();
    JLabel lblBuildComment = new JLabel();
    JTextArea txtBuildComment = new JTextArea();
    JScrollPane scrollBuildComment = new JScrollPane();

    JLabel lblTestTableHeader = new JLabel();
    JLabel lblTestTableName = new JLabel();
    JTextField txtTestTableName = new UpperCaseTextField();
    JLabel lblTestComment = new JLabel();
    JTextArea txtTestComment = new JTextArea();
    JScrollPane scrollTestComment = new JScrollPane();

    JLabel lblCreateHeader = new JLabel();
    JRadioButton optCreateView = new JRadioButton();
    JRadioButton optCreateTable = new JRadioButton();
    /**
     * Holds both create options so selecting one clears the other; optCreate_actionPerformed
     * relies on this by checking only the table option.
     */
    ButtonGroup groupCreate = new ButtonGroup();
    JLabel lblViewWarning = new JLabel();

    JLabel lblFiller = new JLabel();

    public SplitTableNamePanel
    (SplitNameState state)
    throws Exception
    {
        // The state goes to the base step first; m_state is assigned before jbInit because the
        // layout asks it whether views are allowed.
        super(state);
        try {
            m_state = state;
            txtTestTableName = new JTextField();
            txtBuildTableName = new JTextField();

            jbInit();
        } catch (Exception e) {
            throw e;
        }
    }

    private void jbInit() throws Exception {
        // row is the grid row of the next control and advances after each full-width line or label
        // and value pair, giving description 0, build header 1, build name 2, build comment 3,
        // test header 4, test name 5, test comment 6, create header 7, table option 8, view option
        // 9 and filler 10.
        int row = 0;

        mlblStepDescription.setText(ResourceUtilities.getUILabel("SPLIT_NAME_STEP_DESCRIPTION"));
        mlblStepDescription.setPreferredRows(1);
        mlblStepDescription.setMinimumRows(1);
        mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
        addFilledComponent(mlblStepDescription,GriddedPanel.TOP_DESC, row++, 0, 2, 1, 1);


        lblBuildTableHeader.setText(ResourceUtilities.getUILabel("SPLIT_NAME_BUILD_TABLE_NAME"));
        addComponent(lblBuildTableHeader, COL1_SUBHEAD, row++, 0);

        lblBuildTableName.setText(ResourceUtilities.getUILabel("SPLIT_NAME_TABLE_NAME") );
        lblBuildTableName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("SPLIT_NAME_BUILD_TABLE_NAME"));
        // Linking the label to the field lets the label's mnemonic move focus into the build name
        // field; the same is done for each name and comment below.
        lblBuildTableName.setLabelFor(txtBuildTableName);
        addComponent(lblBuildTableName, COL1_INDENTED1_LABEL, row, 0);
        txtBuildTableName.setColumns(30);
        addFilledComponent(txtBuildTableName, GriddedPanel.COL_VALUE, row++, 1);

        lblBuildComment.setText(ResourceUtilities.getUILabel("SPLIT_NAME_TABLE_COMMENT"));
        lblBuildComment.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("SPLIT_NAME_BUILD_TABLE_COMMENT"));
        lblBuildComment.setLabelFor(txtBuildComment);
        addComponent(lblBuildComment, GriddedPanel.COL1_INDENTED1_LABEL, row, 0);
        txtBuildComment.setLineWrap(true);
        txtBuildComment.setWrapStyleWord(true);
        txtBuildComment.setColumns(4000);
        // The comment wraps at word boundaries inside a 250 by 60 viewport, so only vertical
        // scrolling is needed and the horizontal bar is turned off.
        scrollBuildComment.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        scrollBuildComment.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollBuildComment.getViewport().add(txtBuildComment, null);
        scrollBuildComment.setPreferredSize(new Dimension(250, 60));
        addFilledComponent(scrollBuildComment, GriddedPanel.COL_VALUE, row++, 1);

        lblTestTableHeader.setText(ResourceUtilities.getUILabel("SPLIT_NAME_TEST_TABLE_NAME"));
        addComponent(lblTestTableHeader, COL1_SUBHEAD, row++, 0);

        lblTestTableName.setText(ResourceUtilities.getUILabel("SPLIT_NAME_TABLE_NAME") );
        lblTestTableName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("SPLIT_NAME_TEST_TABLE_NAME"));
        lblTestTableName.setLabelFor(txtTestTableName);
        addComponent(lblTestTableName, COL1_INDENTED1_LABEL, row, 0);
        txtTestTableName.setColumns(30);
        addFilledComponent(txtTestTableName, GriddedPanel.COL_VALUE, row++, 1);

        lblTestComment.setText(ResourceUtilities.getUILabel("SPLIT_NAME_TABLE_COMMENT"));
        lblTestComment.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("SPLIT_NAME_TEST_TABLE_COMMENT"));
        lblTestComment.setLabelFor(txtTestComment);
        addComponent(lblTestComment, GriddedPanel.COL1_INDENTED1_LABEL, row, 0);
        txtTestComment.setLineWrap(true);
        txtTestComment.setWrapStyleWord(true);
        txtTestComment.setColumns(4000);
        scrollTestComment.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        scrollTestComment.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollTestComment.getViewport().add(txtTestComment, null);
        scrollTestComment.setPreferredSize(new Dimension(250, 60));
        addFilledComponent(scrollTestComment, GriddedPanel.COL_VALUE, row++, 1);

        lblCreateHeader.setText(ResourceUtilities.getUILabel("SPLIT_NAME_CREATE"));
        addComponent(lblCreateHeader, COL1_SUBHEAD, row++, 0);

        optCreateTable.setText(ResourceUtilities.getUILabel("SPLIT_NAME_CREATE_TABLE"));
        groupCreate.add(optCreateTable);
        optCreateTable.setMnemonic(ResourceUtilities.getUIMnemonic("SPLIT_NAME_CREATE_TABLE"));
        optCreateTable.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) { optCreate_actionPerformed(evt); } } );
        addComponent(optCreateTable, COL1_INDENTED1_CONTROL, row++, 0,2,1);

        // The view option's text is its label, a space, then the view warning, so the warning is
        // shown on the button itself.
        String viewText =
            new StringBuffer()
                    .append(ResourceUtilities.getUILabel("SPLIT_NAME_CREATE_VIEW"))
                    .append(" ")
                    .append(ResourceUtilities.getUILabel("VIEW_NAME_CREATE_VIEW_WARNING"))
            .toString();
        optCreateView.setText(viewText);
        groupCreate.add(optCreateView);
        optCreateView.setMnemonic(ResourceUtilities.getUIMnemonic("SPLIT_NAME_CREATE_VIEW"));
        optCreateView.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent evt) { optCreate_actionPerformed(evt); } } );
        this.addComponent(optCreateView, COL1_INDENTED1_CONTROL, row++, 0,2,1);
        // When the state does not allow views, the view option stays visible but cannot be chosen.
        if (! m_state.allowViewGeneration()) {
            optCreateView.setEnabled(false);
        }

        // The empty filler label goes in the row after the view option, below all other controls.
        this.addFilledComponent(lblFiller, COL1_LABEL, row, 0,2,2,1);
        // Both name fields are given the same 260 by 20 preferred size.
        GriddedPanel.setPreferredSize
        (new JComponent[]{
            txtBuildTableName, txtTestTableName}, 260, 20);

    }

    public void init() throws Exception {
        loadDefaultValues();
    }

    public void reinit() throws Exception {
        init();
    }

    /**
     * Runs on init and reinit: the names come from the state, but both comment areas are
     * regenerated from the comment template each time, replacing any text typed into them earlier.
     */
    protected void loadDefaultValues() throws Exception {
        if (m_state != null) {

            String wizTitle =
                    this.getparentWizardState().getDM4JWizardDialog().getWizardTitle();

            String schemaName =
                    m_state.getDataState().getSelectedSchemaName();

            String dataTableName =
                    m_state.getDataState().getSelectedTableName();

            // The template is filled with the wizard title, the selected schema name and the
            // selected data table name, in that order.
            String[] args =
                    new String[] {wizTitle, schemaName, dataTableName};
            txtBuildTableName.setText(m_state.getOutputBuildTable());
            txtTestTableName.setText(m_state.getOutputTestTable());
            // The template text is first looked up by its key, then that text is passed with args
            // to produce the final comment, and build and test receive the same comment.
            String tableComment =
                    ResourceUtilities.getUILabel
                    (
                        ResourceUtilities.getUILabel
                            ("VIEW_NAME_COMMENT_TEMPLATE"),
                        args
                    );
            txtBuildComment.setText(tableComment);
            txtTestComment.setText(tableComment);

            // Selection follows getCreateTable: true selects the table option, false selects the
            // view option.
            if (m_state.getCreateTable()) {
                optCreateTable.setSelected(true);
                optCreateView.setSelected(false);
            } else {
                optCreateTable.setSelected(false);
                optCreateView.setSelected(true);
            }
        }
    }

    /**
     * Copies the names and comments into the state; the create choice is not written here because
     * optCreate_actionPerformed stores it on each click.
     */
    protected void processUserInput() {
        if (m_state != null) {
            m_state.setOutputBuildTable(txtBuildTableName.getText());
            m_state.setOutputTestTable(txtTestTableName.getText());
            m_state.setBuildComment(txtBuildComment.getText());
            m_state.setTestComment(txtTestComment.getText());
        }
    }

    /**
     * Shared by both radio buttons: since they are in one group, the table option being unselected
     * means the view option is selected, so createTable becomes false.
     */
    private void optCreate_actionPerformed(ActionEvent evt) {
        if  (optCreateTable.isSelected()) {
            m_state.setCreateTable(true);
        } else {
            m_state.setCreateTable(false);
        }
    }


}
