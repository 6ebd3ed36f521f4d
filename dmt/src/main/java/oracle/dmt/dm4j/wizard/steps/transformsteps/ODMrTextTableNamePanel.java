/*
 * Wizard step that lets the user name the explain and mapping output tables, edit a comment for
 * each, and choose whether to create a table or a view. The constructor builds the grid layout
 * once. init and reinit fill the widgets from the shared ODMrTextNameState. processUserInput
 * copies the names and comments back into that state. The table-or-view choice is written to the
 * state as soon as a radio button fires, not when input is processed.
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
import oracle.dmt.dm4j.wizard.state.transformsteps.ODMrTextNameState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;

public class ODMrTextTableNamePanel extends DM4JStep {

    /**
     * Shared wizard state that this step reads defaults from and writes results to; every read and
     * write in this class checks or assumes it is set by the constructor.
     */
    ODMrTextNameState m_state = null;

    MultiLineLabel mlblStepDescription = new MultiLineLabel();
  
    // the explain table area
    JLabel lblExplainTableHeader   = new JLabel();
    JLabel lblExplainTableName    = new JLabel();
    JTextField txtExplainTableName = new UpperCaseTextField();
    JLabel lblExplainComment    = new JLabel();
    JTextArea txtExplainComment = new JTextArea();
    JScrollPane scrollExplainComment = new JScrollPane();
    

    // the mapping table area
    JLabel lblMappingTableHeader   = new JLabel();
    JLabel lblMappingTableName    = new JLabel();
    JTextField txtMappingTableName = new UpperCaseTextField();
    JLabel lblMappingComment    = new JLabel();
    JTextArea txtMappingComment = new JTextArea();
    JScrollPane scrollMappingComment = new JScrollPane();

    // create options
    JLabel lblCreateHeader   = new JLabel();
    /**
     * Both options share groupCreate, so selecting one clears the other, and both report to the
     * same handler.
     */
    JRadioButton optCreateView = new JRadioButton();
    JRadioButton optCreateTable = new JRadioButton();
    ButtonGroup groupCreate = new ButtonGroup();
    JLabel lblViewWarning = new JLabel();

    //Boring Stuff
    JLabel lblFiller = new JLabel();

    public ODMrTextTableNamePanel(ODMrTextNameState state) throws Exception {
        super(state);
        try {
          // The field swap below must run before jbInit, because jbInit binds labels to, and lays
          // out, whichever objects the two name fields hold at that moment.
          m_state = state;
          // replace the upper-case fields with plain text fields
          txtExplainTableName = new JTextField();
          txtMappingTableName = new JTextField();
          jbInit();
        } catch(Exception e) {
            throw e;
        }
    }

    private void jbInit() throws Exception {
        // Row index for the grid; a label and its value share one row and only the value call
        // advances it, so rows run description 0, explain header 1, name 2, comment 3, mapping
        // header 4, name 5, comment 6, create header 7, table 8, view 9, filler 10.
        int row = 0;

        mlblStepDescription.setText(
            ResourceUtilities.getUILabel("ODMR_TEXT_NAME_STEP_DESCRIPTION"));
        mlblStepDescription.setPreferredRows(1);
        mlblStepDescription.setMinimumRows(1);
        mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
        addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC, row++,
                           0, 2, 1, 1);

        // labels
        lblExplainTableHeader.setText(
            ResourceUtilities.getUILabel("ODMR_TEXT_NAME_EXPLAIN_TABLE_NAME"));
        addComponent(lblExplainTableHeader, GriddedPanel.COL1_SUBHEAD, row++, 0);
        lblExplainTableName.setText(ResourceUtilities.getUILabel("ODMR_TEXT_NAME_TABLE_NAME"));
        lblExplainTableName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("ODMR_TEXT_NAME_EXPLAIN_TABLE_NAME"));
        lblExplainTableName.setLabelFor(txtExplainTableName);
        addComponent(lblExplainTableName, GriddedPanel.COL1_INDENTED1_LABEL, row, 0);

        // text boxes
        txtExplainTableName.setColumns(30);
        addFilledComponent(txtExplainTableName, GriddedPanel.COL_VALUE,
                           row++, 1);
        lblExplainComment.setText(ResourceUtilities.getUILabel("ODMR_TEXT_NAME_TABLE_COMMENT"));
        lblExplainComment.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("ODMR_TEXT_NAME_EXPLAIN_TABLE_COMMENT"));
        lblExplainComment.setLabelFor(txtExplainComment);
        addComponent(lblExplainComment, GriddedPanel.COL1_INDENTED1_LABEL, row, 0);
        txtExplainComment.setLineWrap(true);
        txtExplainComment.setWrapStyleWord(true);
        // With line wrap on and the horizontal bar never shown, the visible width comes from the
        // scroll pane's 250x60 preferred size set below.
        txtExplainComment.setColumns(4000);
        scrollExplainComment.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        scrollExplainComment.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollExplainComment.getViewport().add(txtExplainComment, null);
        scrollExplainComment.setPreferredSize(new Dimension(250,60));
        addFilledComponent(scrollExplainComment, GriddedPanel.COL_VALUE, row++, 1);


        // labels
        lblMappingTableHeader.setText(
            ResourceUtilities.getUILabel("ODMR_TEXT_NAME_MAPPING_TABLE_NAME"));
        addComponent(lblMappingTableHeader, GriddedPanel.COL1_SUBHEAD, row++, 0);
        lblMappingTableName.setText(ResourceUtilities.getUILabel("ODMR_TEXT_NAME_TABLE_NAME"));
        lblMappingTableName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("ODMR_TEXT_NAME_MAPPING_TABLE_NAME"));
        lblMappingTableName.setLabelFor(txtMappingTableName);
        addComponent(lblMappingTableName, GriddedPanel.COL1_INDENTED1_LABEL, row, 0);

        // text boxes
        txtMappingTableName.setColumns(30);
        addFilledComponent(txtMappingTableName, GriddedPanel.COL_VALUE,
                           row++, 1);
        lblMappingComment.setText(ResourceUtilities.getUILabel("ODMR_TEXT_NAME_TABLE_COMMENT"));
        lblMappingComment.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("ODMR_TEXT_NAME_MAPPING_TABLE_COMMENT"));
        lblMappingComment.setLabelFor(txtMappingComment);
        addComponent(lblMappingComment, GriddedPanel.COL1_INDENTED1_LABEL, row, 0);
        txtMappingComment.setLineWrap(true);
        txtMappingComment.setWrapStyleWord(true);
        txtMappingComment.setColumns(4000);
        scrollMappingComment.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        scrollMappingComment.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollMappingComment.getViewport().add(txtMappingComment, null);
        scrollMappingComment.setPreferredSize(new Dimension(250,60));
        addFilledComponent(scrollMappingComment, GriddedPanel.COL_VALUE, row++, 1);


        // Options
        lblCreateHeader.setText(ResourceUtilities.getUILabel("ODMR_TEXT_NAME_CREATE"));
        optCreateTable.setText(ResourceUtilities.getUILabel("ODMR_TEXT_NAME_CREATE_TABLE"));
        groupCreate.add(optCreateTable);
        optCreateTable.setMnemonic(ResourceUtilities.getUIMnemonic("ODMR_TEXT_NAME_CREATE_TABLE"));
        optCreateTable.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent e) {
              optCreate_actionPerformed(e);
            }
        });

        // The view option's text is its label followed by a space and the view warning, so the
        // warning shows inline on the button.
        String viewCreate = ResourceUtilities.getUILabel("ODMR_TEXT_NAME_CREATE_VIEW") +" "+ ResourceUtilities.getUILabel("VIEW_NAME_CREATE_VIEW_WARNING");
        optCreateView.setText(viewCreate);
        groupCreate.add(optCreateView);
        optCreateView.setMnemonic(ResourceUtilities.getUIMnemonic("ODMR_TEXT_NAME_CREATE_VIEW"));
        optCreateView.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                optCreate_actionPerformed(e);
            }
         });

        // disable view creation when the state does not allow it
        if (!m_state.allowViewGeneration()) {
           optCreateView.setEnabled(false);
        } 

        addComponent(lblCreateHeader, GriddedPanel.COL1_SUBHEAD, row++, 0);
        addComponent(optCreateTable, GriddedPanel.COL1_INDENTED1_CONTROL, row++, 0, 2, 1);
        addComponent(optCreateView, GriddedPanel.COL1_INDENTED1_CONTROL, row++, 0, 2, 1);

        // The filler occupies the row after the last option, below every other component.
        addFilledComponent(lblFiller, GriddedPanel.COL1_LABEL, row, 0, 2, 2, 1);

       // Ensure proper sizes
       GriddedPanel.setPreferredSize(new JComponent[] { txtExplainTableName,
                                                 txtMappingTableName},
                                                 260,20);
 }     

    public void init() throws Exception {
        loadDefaultValues();
    }

    /**
     * Re-entering the step simply reloads defaults, so any unsaved edits in the widgets are
     * replaced by state values.
     */
    public void reinit() throws Exception {
      init();
    }

    protected void loadDefaultValues() throws Exception {

         //read default state values
         if(m_state != null) {

            // Arguments for the comment template, in order: wizard title, selected schema,
            // selected table.
            String titleName = getparentWizardState().getDM4JWizardDialog().getWizardTitle();
            String schemaName = m_state.getDataState().getSelectedSchemaName();
            String tableName = m_state.getDataState().getSelectedTableName();
            String [] txtMsgArgs = new String[3];
            txtMsgArgs[0] = titleName;
            txtMsgArgs[1] = schemaName;
            txtMsgArgs[2] = tableName;

            // Names come back from the state, so values saved by processUserInput reappear on
            // reinit.
            txtExplainTableName.setText(m_state.getOutputExplainTable());
            txtMappingTableName.setText(m_state.getOutputMappingTable());
            // The template text is looked up by its key and then formatted with the three
            // arguments. Both comment areas get the same generated text, and they are regenerated
            // rather than read from the state, so comments typed earlier are overwritten on each
            // init.
            String comment = ResourceUtilities.getUILabel(ResourceUtilities.getUILabel("VIEW_NAME_COMMENT_TEMPLATE"),txtMsgArgs);
            txtExplainComment.setText(comment);
            txtMappingComment.setText(comment); 
           
            // Radio selection mirrors the state's create-table flag: true selects the table
            // option, false selects the view option.
            if(m_state.getCreateTable()) {
               optCreateTable.setSelected(true);
               optCreateView.setSelected(false);
            }else{
               optCreateTable.setSelected(false);
               optCreateView.setSelected(true);
            }
        }

    }

    /**
     * Copies only names and comments; the create choice is not copied here because
     * optCreate_actionPerformed already wrote it when a button was clicked.
     */
    protected void processUserInput() {

        if(m_state != null) {
            m_state.setOutputExplainTable(txtExplainTableName.getText());
            m_state.setOutputMappingTable(txtMappingTableName.getText());
            m_state.setExplainComment(txtExplainComment.getText());
            m_state.setMappingComment(txtMappingComment.getText());
         }
    }

    /**
     * Writes true to the state when the table option is selected and false otherwise. Because the
     * two buttons are grouped, false means the view option is selected.
     */
    private void optCreate_actionPerformed(ActionEvent e) {

       if(optCreateTable.isSelected()) {
          m_state.setCreateTable(true);
       }else{
          m_state.setCreateTable(false);
       }
    }
}
