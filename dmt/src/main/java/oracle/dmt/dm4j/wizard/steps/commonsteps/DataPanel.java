/*
 * Builds a wizard step in which the user picks a schema and a table (from combo boxes, or sees
 * them as fixed labels) and reads the selected table's comment. For MultiRecordCaseData states,
 * the user can also choose single or multiple record case format and open a format details dialog.
 * The constructor reads the permission flags in setState before jbInit lays out the grid, because
 * the layout branches on them. init, which reinit also uses, fills the widgets from the DataState.
 * Combo and radio listeners write the user's choices back to the state. Two ignore flags keep
 * reloads done in code from being handled as user selections.
 */
package oracle.dmt.dm4j.wizard.steps.commonsteps;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.commonsteps.DataState;
import oracle.dmt.dm4j.wizard.state.commonsteps.MultiRecordCaseData;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;

/**
 * Works on the shared DataState passed to the super constructor. Every edit made here goes
 * straight into that state object rather than into a local copy.
 */
public class DataPanel extends DM4JStep {

  //#################################################
  // Instance Members associated with the UI
  //#################################################
  MultiLineLabel  mlblStepDescription = new MultiLineLabel();

  JLabel    lblSchemaName       = new JLabel();
  JLabel    lblSchemaNameValue  = new JLabel();
  JComboBox comboSchema         = new JComboBox();
  /**
   * Replaced by a new model on every loadSchemaCombo call, so it always mirrors the latest
   * getSchemaNames result.
   */
  DefaultComboBoxModel schemaModel;

  JLabel    lblTableName        = new JLabel();
  JLabel    lblTableNameValue   = new JLabel();
  JComboBox comboTable          = new JComboBox();
  DefaultComboBoxModel tableModel;

  JLabel lblComment = new JLabel();
  JTextArea txtComment  = new JTextArea();
  JScrollPane scrollComment = new JScrollPane();
  

  MultiLineLabel mlblFormatDescription = new MultiLineLabel();
  JRadioButton   optMRCFormatYes       = new JRadioButton();
  JRadioButton   optMRCFormatNo        = new JRadioButton();
  ButtonGroup    groupMRCFormat        = new ButtonGroup();
  JButton        butFormatDetails      = new JButton();

  JLabel lblFiller = new JLabel();

  //#################################################
  // Instance Members
  //#################################################
  DataState m_state;
  /**
   * Same object as m_state when the state is a MultiRecordCaseData, otherwise null; every use of
   * it must sit behind one of those checks.
   */
  MultiRecordCaseData m_mrcState;
  String  m_panelDescriptionResourceKey;

  /**
   * When false, the schema and table appear as read-only labels and no combo listeners are
   * attached.
   */
  boolean m_allowDataSelection = true;
  boolean m_allowDataFormatSelection = true;

  /**
   * Set while loadSchemaCombo or loadTableCombo swap models and selections, because those calls
   * can fire action events that would otherwise write back to the state and clear mappings.
   */
  boolean m_ignoreSchemaComboEvent = false;
  boolean m_ignoreTableComboEvent  = false;


  //#################################################
  // Constructors
  //#################################################
  public DataPanel(DataState state, String resourceKey) 
    throws Exception {

    super(state);

    try {
      m_state = state;
      m_panelDescriptionResourceKey = resourceKey;

      // Must run before jbInit, which reads m_allowDataSelection and m_mrcState to decide which
      // widgets to add.
      setState();
      jbInit();

    }
    catch(Exception e) {
      throw e;
    }
    
  }


  //#################################################
  // PRIVATE METHODS
  //#################################################


  /**
   * Get pointers to the state data for state access
   */
  private void setState() 
    throws Exception 
  {
    if(m_state instanceof MultiRecordCaseData) {
      m_mrcState = (MultiRecordCaseData) m_state;
      m_allowDataSelection = m_mrcState.allowDataSelection();
      m_allowDataFormatSelection = m_mrcState.allowDataFormatSelection();
    }
    else {
      m_mrcState = null;
      m_allowDataSelection = m_state.allowDataSelection();
      // A plain DataState has no format controls, so this flag has no visible effect for it.
      m_allowDataFormatSelection = true;
    }
  }


  /**
   *   Panel Layout Construction
   */
  private void jbInit() 
    throws Exception 
  {

    // Gridded Panel Row index
    int r = 0;


    // Step Description
    mlblStepDescription.setText(ResourceUtilities.getUILabel(m_panelDescriptionResourceKey));
    mlblStepDescription.setPreferredRows(2);
    mlblStepDescription.setMinimumRows(2);
    mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
    // Each add call takes a grid row from r, and r++ moves to the next row. For example, the
    // description, schema, table and comment take rows 0 to 3, so r is 4 when the MRC controls
    // start.
    addFilledComponent(mlblStepDescription,GriddedPanel.TOP_DESC,r++,0,2,1,1);

    // Schema
    lblSchemaName.setText(ResourceUtilities.getUILabel("SCHEMA_NAME"));
    lblSchemaName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("SCHEMA_NAME"));
    lblSchemaName.setLabelFor(comboSchema);
    addComponent(lblSchemaName,GriddedPanel.COL1_LABEL,r,0);

    if(m_allowDataSelection) {
      comboSchema.addActionListener (new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            comboSchema_actionPerformed(e);
          }
        });
      // Only this branch attaches the listener, so in read-only mode selection events never reach
      // the state.
      addFilledComponent(comboSchema,GriddedPanel.COL_VALUE,r++,1);
    }
    else {
      addFilledComponent(lblSchemaNameValue,GriddedPanel.COL_VALUE,r++,1);
    }

    // Table
    lblTableName.setText(ResourceUtilities.getUILabel("TABLE_NAME"));
    lblTableName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("TABLE_NAME"));
    lblTableName.setLabelFor(comboTable);
    addComponent(lblTableName,GriddedPanel.COL1_LABEL,r,0);

    if(m_allowDataSelection) {
      comboTable.addActionListener (new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            comboTable_actionPerformed(e);
          }
        });
      addFilledComponent(comboTable,GriddedPanel.COL_VALUE,r++,1);
    }
    else {
      addFilledComponent(lblTableNameValue,GriddedPanel.COL_VALUE,r++,1);
    }

    //Comment
    lblComment.setText(ResourceUtilities.getUILabel("COMMENT"));
    lblComment.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("COMMENT"));
    lblComment.setLabelFor(txtComment);
    addComponent(lblComment,GriddedPanel.COL1_LABEL,r,0);

    txtComment.setLineWrap(true);
    txtComment.setWrapStyleWord(true);
    // The comment box is display only; matching the panel background makes it read like a label
    // while still allowing scrolling.
    txtComment.setEditable(false);
    txtComment.setBackground(getBackground());
    scrollComment.getViewport().add(txtComment, null);
    scrollComment.setPreferredSize(new Dimension(250,60));
    addFilledComponent(scrollComment,GriddedPanel.COL_VALUE,r++,1);



    // MRC Format
    if(m_state instanceof MultiRecordCaseData) {
      // Returns the next free row so the filler lands below the last control. With both radio
      // buttons, rows 4 to 7 are used and the filler goes in row 8.
      r = addMRCFormatControls(r);
    }


    // Filler
    addFilledComponent(lblFiller,GriddedPanel.COL1_LABEL,r,0,2,2,1);

  }


  /**
   *  Adds the MRC format controls starting at the given row
   *  and returns the next free row index
   */
  private int addMRCFormatControls(int r) {

    // The description and radio buttons are skipped when the state is only transactional; the
    // details button is added either way. For example, starting at row 4 with only the button, it
    // returns 5.
    if(m_mrcState == null || !m_mrcState.isOnlyTransactional()) {
      
      // Format description text
      mlblFormatDescription.setText(ResourceUtilities.getUILabel("DATA_FORMAT_DESCRIPTION"));
      mlblFormatDescription.setPreferredRows(1);
      mlblFormatDescription.setMinimumRows(1);
      addFilledComponent(mlblFormatDescription,GriddedPanel.COL1_SUBHEAD,r++,0,2,1,1);
      
      // single record case option
      optMRCFormatNo.setText(ResourceUtilities.getUILabel("SINGLE_RECORD_CASE_OPTION"));
      // Putting both options in one ButtonGroup makes them mutually exclusive, so the listener can
      // decide from optMRCFormatYes alone.
      groupMRCFormat.add(optMRCFormatNo);
      optMRCFormatNo.setMnemonic(ResourceUtilities.getUIMnemonic("SINGLE_RECORD_CASE_OPTION"));
      optMRCFormatNo.addActionListener (new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            optMRCFormat_actionPerformed(e);
          }
        });
      addComponent(optMRCFormatNo,GriddedPanel.COL1_INDENTED1_CONTROL,r++,0,2,1);
      
      
      // multi record case option
      optMRCFormatYes.setText(ResourceUtilities.getUILabel("MULTIPLE_RECORD_CASE_OPTION"));
      groupMRCFormat.add(optMRCFormatYes);
      optMRCFormatYes.setMnemonic(ResourceUtilities.getUIMnemonic("MULTIPLE_RECORD_CASE_OPTION"));
      optMRCFormatYes.addActionListener (new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            optMRCFormat_actionPerformed(e);
          }
        });
      addComponent(optMRCFormatYes,GriddedPanel.COL1_INDENTED1_CONTROL,r++,0,2,1);
    }
    
    // data format details button
    butFormatDetails.setText(ResourceUtilities.getUILabel("DATA_FORMAT_DETAILS_BUTTON"));
    butFormatDetails.setMnemonic(ResourceUtilities.getUIMnemonic("DATA_FORMAT_DETAILS_BUTTON"));
    butFormatDetails.addActionListener (new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          butFormatDetails_actionPerformed(e);
        }
      });
    addComponent(butFormatDetails,GriddedPanel.COL1_INDENTED2_CONTROL,r++,0,2,1);
    
    return r;
  }


  /**
   * Event fires when a selection is made to the schema combo.
   * Note:  The table combo box will fire multiple events so the event
   * handler is disabled while filling it.
   */
  private void comboSchema_actionPerformed(ActionEvent e) {
    try {
      // Skips events caused by loadSchemaCombo; only a user choice updates the state.
      if(!m_ignoreSchemaComboEvent) {
        JComboBox cb = (JComboBox) e.getSource();
        DefaultComboBoxModel model = 
          (DefaultComboBoxModel) cb.getModel();
        String previousSchema = (String) model.getSelectedItem();
        String newSchema      = (String) cb.getSelectedItem();

        // switch the state 
        m_state.setSelectedSchemaName(newSchema);
        // refresh the view
        loadTableCombo();
        // loadTableCombo suppresses the table handler, so mapping columns are cleared here exactly
        // once for a schema change.
        clearMappingColumns();
      }
    }
    catch(Exception ex) {
      // Any failure while switching the schema is passed to the wizard state, which aborts the
      // wizard, instead of leaving the panel half updated.
      getparentWizardState().doAbortCancel(ex);
    }
  }


  private void clearMappingColumns() {
    if(m_state instanceof MultiRecordCaseData) {
      // Column mappings depend on the chosen table, so they are cleared whenever the schema or
      // table changes.
      m_mrcState.clearMappingColumns();
    }
  }


  /**
   * Event fires when a selection is made to the table combo.
   */
  private void comboTable_actionPerformed(ActionEvent e) {
    try {
      if(!m_ignoreTableComboEvent) {
        JComboBox cb = (JComboBox) e.getSource();
        DefaultComboBoxModel model = 
          (DefaultComboBoxModel) cb.getModel();
        String previousTable = (String) model.getSelectedItem();
        String newTable      = (String) cb.getSelectedItem();

        // switch the state 
        m_state.setSelectedTableName(newTable);
        // refresh the view
        loadTableComment();
        clearMappingColumns();
      }
    }
    catch(Exception ex) {
      getparentWizardState().doAbortCancel(ex);
    }
  }



  //#################################################
  // PUBLIC API
  //#################################################

  public void init() 
    throws Exception 
  {
    // The schema combo is loaded first so that the table list read afterwards matches the selected
    // schema.
    if(m_allowDataSelection) {
      loadSchemaCombo();
      loadTableCombo();
    }
    else {
      lblTableNameValue.setText(m_state.getSelectedTableName());
      lblSchemaNameValue.setText(m_state.getSelectedSchemaName());
      // In read-only mode no loadTableCombo runs, so the comment must be loaded here directly.
      loadTableComment();
    }
    // Runs last in both branches so the format radio buttons match the state each time the step is
    // shown.
    loadDefaultValues();
  }


  public void reinit()
    throws Exception 
  {
    // Rebuilds both combo models from the current state rather than keeping the old lists.
    init();
  }
  

  private void loadSchemaCombo() {
    m_ignoreSchemaComboEvent = true;
    schemaModel = new DefaultComboBoxModel(m_state.getSchemaNames());
    // The selection is set on the model before it is attached and again on the combo, while the
    // ignore flag is still true, so the resulting events are dropped.
    schemaModel.setSelectedItem(m_state.getSelectedSchemaName());
    comboSchema.setModel(schemaModel);
    comboSchema.setSelectedItem(m_state.getSelectedSchemaName());
    m_ignoreSchemaComboEvent = false;
  }


  /**
   *  Make sure view is in sync with state object
   */
  private void loadTableCombo() {
    m_ignoreTableComboEvent = true;
    tableModel = new DefaultComboBoxModel(m_state.getTableNames());
    tableModel.setSelectedItem(m_state.getSelectedTableName());
    comboTable.setModel(tableModel);
    comboTable.setSelectedItem(m_state.getSelectedTableName());
    // Loading the comment here keeps the comment in step with the default table picked for a new
    // schema.
    loadTableComment();
    m_ignoreTableComboEvent = false;
  }


  /**
   * Set the table comment text
   */
  private void loadTableComment() {
    txtComment.setText(m_state.getSelectedTableComment());
  }


  /**
   * Set the MRC States if options are present
   */
  private void loadDefaultValues() {
    if(m_mrcState != null) {
      if(m_mrcState.isMultipleRecordCaseFormat()) {
        optMRCFormatYes.setSelected(true);
        // The details button is enabled only in multiple record case format, matching what
        // optMRCFormat_actionPerformed does when the user switches.
        butFormatDetails.setEnabled(true);
      }
      else {
        optMRCFormatNo.setSelected(true);
        butFormatDetails.setEnabled(false);
      }
      // Applied after the selection above, so the current format stays visible but cannot be
      // changed or opened.
      if(!m_allowDataFormatSelection) {
        mlblFormatDescription.setEnabled(false);
        optMRCFormatNo.setEnabled(false);
        optMRCFormatYes.setEnabled(false);
        butFormatDetails.setEnabled(false);
      }

    }
  }


  /**
   * Update state data when the MRC format radio buttons change
   */
  private void optMRCFormat_actionPerformed(ActionEvent e) {
    if(optMRCFormatYes.isSelected()) {
      // m_mrcState is not null here, because these buttons are only wired up in
      // addMRCFormatControls, which jbInit calls only for MultiRecordCaseData states.
      m_mrcState.setMultipleRecordCaseFormat(true);
      butFormatDetails.setEnabled(true);
    }
    else {
      m_mrcState.setMultipleRecordCaseFormat(false);
      butFormatDetails.setEnabled(false);
    }
  }


  /**
   *  Launch dialog for MRC data column mappings
   */
  private void butFormatDetails_actionPerformed(ActionEvent e) {
    try {
      // Builds the dialog with the wizard's dialog as owner and hands it the shared MRC state, so
      // mappings edited there land in the same object this panel uses.
      MRCFormatDialog mrcDialog = new MRCFormatDialog(getparentWizardState().getDialog(),
                                                      m_mrcState);
    }
    catch(Exception ex) {
      // Dialog failures go through the state's parent wizard state, which aborts the wizard the
      // same way the combo handlers do.
      m_state.getparentWizardState().doAbortCancel(ex);
    }
  }

}
