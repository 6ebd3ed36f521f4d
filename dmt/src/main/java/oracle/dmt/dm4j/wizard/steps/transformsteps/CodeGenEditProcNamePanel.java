/*
 * Builds the edit form for one row of the procedure-name table: a procedure name field and, only
 * for apply activities, a real-time checkbox with record and table type name fields. Each text
 * field uses SQLField, which refuses any insert that would make the text longer than LIMIT
 * characters. When the parent dialog fires "ok", validate collects problems and DialogUtilities
 * displays them. Only when there are none does processUserInput write the name, the real-time flag
 * and the type names back to the shared table model. Otherwise the type names recorded before the
 * attempt are written back.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DM4JEvent;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.CodeGenProcNameTableSorter;
import oracle.dmt.dm4j.wizard.state.transformsteps.CodeGenTargetState;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.commonsteps.DataStateError;

public class CodeGenEditProcNamePanel extends GriddedPanel {

  private DM4JDialog       m_parentDialog = null;
  private CodeGenTargetState          m_state = null;
  private CodeGenProcNameTableSorter  m_tableModel;
  /**
   * Procedure name of the edited row, read at construction; it is replaced by the new name once
   * processUserInput commits it, so later lookups by name use the committed value.
   */
  private String                      m_procName;
  private String                      m_recordType;
  private String                      m_tableType;
  private JLabel               m_lblProcName = new JLabel();
  private JTextField           m_edtProcName = new JTextField();
  private JCheckBox            m_chkBoxRealTime;
  /**
   * These four type controls and the checkbox are created only for apply activities and stay null
   * otherwise, which is why validate and processUserInput test m_chkBoxRealTime for null.
   */
  private JLabel               m_lblRecordTypeName;
  private JTextField           m_edRecordTypeName;
  private JLabel               m_lblTableTypeName;
  private JTextField           m_edTableTypeName;
  /**
   * Maximum character count for every text field, also used as the field width in columns.
   */
  private static int           LIMIT = 30;
  /**
   * Row index passed to every row-based table-model call.
   */
  private int                  m_selRow = -1;
    
  public CodeGenEditProcNamePanel(DM4JDialog parentDialog, CodeGenTargetState state, 
                                  CodeGenProcNameTableSorter tableModel, int currentRow) throws Exception {
    
    m_parentDialog = parentDialog;
    m_state = state;
    m_tableModel = tableModel;
    m_selRow = currentRow;
    // Read before jbInit, because jbInit puts this name in the field and uses it to look up the
    // type names.
    m_procName = tableModel.getProcedureName(currentRow);
    jbInit();    
  }

  protected void jbInit() throws Exception {    

    int row = 0;

    // row 0    
    m_lblProcName.setText(ResourceUtilities.getUILabel("CG_EDIT_PROC_NAME"));
    m_lblProcName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("CG_EDIT_PROC_NAME"));
    m_lblProcName.setLabelFor(m_edtProcName);
    // setColumns only sizes the field; the SQLField document set next is what enforces the length
    // limit.
    m_edtProcName.setColumns(LIMIT);
    m_edtProcName.setDocument(new SQLField(LIMIT));

    addComponent(m_lblProcName,  COL1_LABEL,   row, 0, 1, 1, 12, 2);    
    addComponent(m_edtProcName,  COL1_CONTROL, row++, 1, 2, 1, 12, 2);

    m_parentDialog.setInitialFocus(m_edtProcName);
    // Registered before the apply-activity check, so "ok" is handled for every row, not only apply
    // rows.
    addOKHelpCancelListeners();

    // populate the proc name
    m_edtProcName.setText(m_procName);

    // only proceed if this is an apply activity
    if (!m_tableModel.isApplyActivity(m_selRow)) {
      return;
    }

    // row 1    
    m_chkBoxRealTime = new JCheckBox();
    m_chkBoxRealTime.setText(ResourceUtilities.getUILabel("CODE_GEN_SQL_INTEGRATION"));
    boolean checked = m_tableModel.isRealTimeSupport(m_selRow);
    m_chkBoxRealTime.setSelected(checked);
    // Toggling the checkbox enables or disables the two type name fields.
    m_chkBoxRealTime.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {        
        JCheckBox chkBox = (JCheckBox)e.getSource();
        enableTypes(chkBox.isSelected());
      }
    });
    addComponent(m_chkBoxRealTime,  COL1_LABEL,   row++, 0, 2, 1, 12, 2);    

    // row 2
    m_lblRecordTypeName = new JLabel();
    m_edRecordTypeName  = new JTextField(LIMIT);        
    m_edRecordTypeName.setDocument(new SQLField(LIMIT));
    m_lblRecordTypeName.setText(ResourceUtilities.getUILabel("CG_EDIT_PROC_RECORD_TYPE"));   
    m_lblRecordTypeName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("CG_EDIT_PROC_RECORD_TYPE"));   
    m_lblRecordTypeName.setLabelFor(m_edRecordTypeName);
    addComponent(m_lblRecordTypeName, COL1_INDENTED1_LABEL,  row, 0, 1, 1, 12, 2);
    addComponent(m_edRecordTypeName,  COL1_CONTROL,   row++, 1, 2, 1, 12, 2);
    
    // Row 3
    m_lblTableTypeName = new JLabel();
    m_edTableTypeName  = new JTextField(LIMIT);    
    m_edTableTypeName.setDocument(new SQLField(LIMIT));
    m_lblTableTypeName.setText(ResourceUtilities.getUILabel("CG_EDIT_PROC_TABLE_TYPE"));   
    m_lblTableTypeName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("CG_EDIT_PROC_TABLE_TYPE"));   
    m_lblTableTypeName.setLabelFor(m_edTableTypeName);
    
    // Type names are looked up by procedure name rather than by row.
    m_recordType = m_tableModel.getRecordTypeName(m_procName);
    m_tableType = m_tableModel.getTableTypeName(m_procName);
    m_edRecordTypeName.setText(m_recordType);
    m_edTableTypeName.setText(m_tableType);
    
    addComponent(m_lblTableTypeName, COL1_INDENTED1_LABEL,  row,   0, 1, 1, 12, 2);
    addComponent(m_edTableTypeName,  COL1_CONTROL,   row, 1, 2, 1, 12, 2);
    
    // Sets the initial enabled state of the type fields to match the stored real-time flag.
    enableTypes(checked);    
  }
  /**
   * enable/disable direct SQL integration text fields
   * @param checked
   */
  private void enableTypes(boolean checked) {
    // Called only after jbInit has created both type fields, which happens for apply rows alone.
    m_edRecordTypeName.setEnabled(checked);
    m_edTableTypeName.setEnabled(checked);
  }

  
  /**
   * Every action from the parent dialog goes through this one listener;
   * m_parentDialog_actionPerformed picks out the command it handles.
   */
  protected void addOKHelpCancelListeners() {

    m_parentDialog.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        m_parentDialog_actionPerformed(e);
      }
    }) ;
  }


  /**
   * Only the "ok" command is acted on; any other command falls through with no effect.
   */
  protected void m_parentDialog_actionPerformed(ActionEvent e) {
    if ("ok" == e.getActionCommand()) {
      Vector problems = new Vector(); 

      // prepare for undo in case of state validation failure
      String oldRecordType = m_tableModel.getRecordTypeName(m_procName);
      String oldTableType  = m_tableModel.getTableTypeName(m_procName);
      String oldProcName   = m_procName;
    
      try {        
        validate(problems);
        // The event is cast to DM4JEvent, so the dialog must deliver events of that type.
        DialogUtilities.displayValidations(problems, (DM4JEvent)e, m_parentDialog);
        if (problems.isEmpty()) {                                 
          processUserInput();     
        }
        // Undo changes if there was a state validation failures, else changes
        // to the procedure name linger on the table model.
        else {
          m_procName = oldProcName;
          m_tableModel.setRealTimeSupportTypes(m_procName, oldRecordType, oldTableType);
        }
      }
      catch (Exception ex) {
        // An exception from validate or processUserInput leads to the same reset as a validation
        // failure; the exception is printed, not rethrown.
        m_procName = oldProcName;
        m_tableModel.setRealTimeSupportTypes(m_procName, oldRecordType, oldTableType);
        ex.printStackTrace();
      }
    }
  }
  
  /**
   * Double-quoted names are kept exactly as typed; any other name is upper-cased. For example, emp
   * becomes EMP, while "Emp" keeps its quotes and case.
   */
  private String convertToUpper(String name) {
    
    String returnName = null;

    returnName = DM4JStringUtils.isDoubleQuotedString(name) ? name : name.toUpperCase();

    return returnName;
  }  
  
  /**
   * Checks run in a fixed order and stop at the first problem: the name is non-empty, a changed
   * name passes validateProcedureName, and, when real-time is checked, each type name is non-empty
   * and a valid database name, and the two type names differ.
   */
  protected void validate(Vector problems) throws Exception {

    String name = convertToUpper(m_edtProcName.getText());
    // name is empty
    if (name == null || 0 == name.length()) {
      problems.add(new StateValidation(DataStateError.CG_PROCEDURE_NAME_NON_EMPTY));
      return;
    }
    
    // procedure name was changed
    if (0 != m_procName.compareToIgnoreCase(name)) {
      // validate the new procedure name
      m_state.validateProcedureName(name, problems);
      if (!problems.isEmpty()) {
        return;
      }
    }

    if (m_chkBoxRealTime != null && m_chkBoxRealTime.isSelected()) {
      // validate type names
      String newRecordType = convertToUpper(m_edRecordTypeName.getText());
      if (newRecordType == null || 0 == newRecordType.length()) {
        problems.add(new StateValidation(DataStateError.CG_RECORD_TYPE_NAME_NON_EMPTY));
        return;
      }
      // Validate the record and table type names are valid database names.
      if (!m_state.isValidDbNameName(newRecordType)) {
        problems.add(new StateValidation(DataStateError.CG_RECORD_TYPE_NAME_INVALID));
        return;
      }

      String newTableType = convertToUpper(m_edTableTypeName.getText());
      if (newTableType == null || 0 == newTableType.length()) {
        problems.add(new StateValidation(DataStateError.CG_TABLE_TYPE_NAME_NON_EMPTY));
        return;
      }
      if (!m_state.isValidDbNameName(newTableType)) {
        problems.add(new StateValidation(DataStateError.CG_TABLE_TYPE_NAME_INVALID));
        return;
      }
      // Validate that the record and table type names do not match
      if (0 == newTableType.compareToIgnoreCase(newRecordType)) {
        problems.add(new StateValidation(DataStateError.CG_TYPE_NAMES_EQUAL));
        return;
      }
    }
  }
  /**
   * Assumes validate has just passed: the name is non-empty and, when real-time is checked, both
   * type names are non-empty.
   */
  protected void processUserInput() { 
    // Update procedure name
    String name = convertToUpper(m_edtProcName.getText());

    if (!DM4JStringUtils.isDoubleQuotedString(name))
        name = name.toUpperCase();
    
    // The table model is updated only when the name really changes; a change of case alone, such
    // as emp to EMP, leaves the row untouched.
    if (0 != m_procName.compareToIgnoreCase(name)) {
      m_tableModel.setProcedureName(name, m_selRow);
    }

    // A non-apply row has no real-time data, so only the committed name is recorded.
    if (m_chkBoxRealTime == null)
      {
        m_procName = name;
        return;
      }

    // Update realtime info
    boolean realTime = m_chkBoxRealTime.isSelected();
    // The real-time flag is stored on the row whether it is on or off.
    m_tableModel.setRealTimeSupport(m_selRow, realTime);
    if (realTime) {
        String newRecordType = convertToUpper(m_edRecordTypeName.getText());
        if (!DM4JStringUtils.isDoubleQuotedString(newRecordType))
        {
            newRecordType = newRecordType.toUpperCase();
        }
      
        String newTableType = convertToUpper(m_edTableTypeName.getText());
        if (!DM4JStringUtils.isDoubleQuotedString(newTableType))
        {
            newTableType = newTableType.toUpperCase();
        }
        //  remove old types before adding new ones.
        m_tableModel.removeRealTimeSupportTypes(m_procName);
        m_tableModel.setRealTimeSupportTypes(name, newRecordType, newTableType);
        m_procName = name;
      }
    }

  /**
   * The length check applies to the whole insert, which is refused in full rather than cut short.
   * With LIMIT 30 and 28 characters present, pasting three characters inserts nothing and beeps.
   */
  public class SQLField extends PlainDocument {
    
    private int m_limit;
    
    SQLField(int max) {
      super();
      m_limit = max;
    }
    
    public void insertString(int offset, String str, AttributeSet a)
        throws BadLocationException {
        
      // A null insert is ignored.
      if (str == null) {
        return;
      }
      if ((getLength() + str.length()) <= m_limit) {
        super.insertString(offset, str, a);
      }
      else {
        Toolkit.getDefaultToolkit().beep();
      }
    }
  }  
}
