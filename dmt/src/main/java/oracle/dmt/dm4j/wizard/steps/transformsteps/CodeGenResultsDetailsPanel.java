/*
 * Details view of the code-generation results: a description, a table of warnings, and a read-only
 * text area. Selecting a table row reads that row's activity name and looks it up in the state's
 * exception map. Each StateValidation description found there is listed on its own line; when
 * there are none, a success message is shown.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.dmt.dm4j.datasources.CodeGenDataSource;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transforms.CodeGenState;
import oracle.dmt.dm4j.wizard.state.transformsteps.CodeGenResultsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.CodeGenWarningsTableModel;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;
import oracle.dmt.dm4j.wizard.steps.commonsteps.TableSorter;
import oracle.dmt.dm4j.wizard.validation.StateValidation;

public class CodeGenResultsDetailsPanel extends DM4JStep {

  private MultiLineLabel           mlblStepDescription = new MultiLineLabel();
  private CodeGenDataSource        m_dataSource    = null;
  private CodeGenWarningsTable     m_table         = null;
  private JScrollPane              m_tableScroller = new JScrollPane();
  private JLabel                   m_lblDetails         = new JLabel();
  private JTextArea                m_edDetails          = new JTextArea(3, 40);
  
  public CodeGenResultsDetailsPanel(CodeGenResultsState fstate) throws Exception {
    super(fstate);

    // Construction errors are printed and not thrown to the caller.
    try {
      m_dataSource = 
              ((CodeGenState)getparentWizardState()).getDataSource();
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  private void jbInit() throws Exception {
    
    int row = 0;
    mlblStepDescription.setText(
                 ResourceUtilities.getUILabel("CODE_GEN_RESULTS_WARNINGS_GENERATED"));
    addFilledComponent(mlblStepDescription, new java.awt.Insets(1, 1, 19, 1),
                       row++, 0, 3, 1, 1);               

    // Warnings/Errors Table
    TableSorter tableModel = ((CodeGenResultsState)m_state).getTableModel();
    m_table = new CodeGenWarningsTable(tableModel, this);

    // The sorter is linked to this table's header.
    tableModel.setTableHeader(m_table.getTableHeader());
    
    m_tableScroller.getViewport().add(m_table);  
    addFilledComponent(m_tableScroller, new java.awt.Insets(1, 1, 1, 1),
                             row, 0, 3, 5, 1);
    // The table spans five grid rows, so the next component starts below them.
    row+=5;
    
    // Generation Details Section
    m_lblDetails.setText(ResourceUtilities.getUILabel("CODE_GEN_ACTIVITY_DETAILS"));
    m_lblDetails.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("CODE_GEN_ACTIVITY_DETAILS"));
    m_lblDetails.setLabelFor(m_edDetails);

    // Report Details    
    JScrollPane vpScroll = new JScrollPane();
    vpScroll.getViewport().add(m_edDetails);
    m_edDetails.setWrapStyleWord(true);
    m_edDetails.setEditable(false);
    addComponent(m_lblDetails, new java.awt.Insets(5, 1, 1, 1), row++, 0, 1, 1, 
                 GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL);      
    addComponent(vpScroll, new java.awt.Insets(1, 1, 1, 1), row++, 0, 3, 3, 
                 GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH);      
  }
  
  /**
   * Loading only resizes the table columns; errors are printed and swallowed in init.
   */
  public void load() throws Exception {
    init();
  }
  
  public void init() {
    try {
      m_table.resizeColumns();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  public void valueChanged(ListSelectionEvent e) {

    int selectedRow = m_table.getSelectedRow();

    TableSorter tableSorter = 
      ((CodeGenResultsState)m_state).getTableModel();

    // Reads through the sorter, which maps the view row index to the underlying model row.
    String activityName = 
        (String)tableSorter.getValueAt(selectedRow, 
                          CodeGenWarningsTableModel.CG_ACTIVITY_NAME_COLUMN);
    m_lblDetails.setText(ResourceUtilities.getUILabel("CODE_GEN_ACTIVITY_DETAILS") + " " + activityName);

    CodeGenResultsState state = (CodeGenResultsState)m_state;
    HashMap map = state.getExceptions();

    m_edDetails.setText("");
    
    if (map != null && !map.isEmpty()) {

      // The map is keyed by activity name and each value is a Vector of StateValidation.
      Vector detailVector = (Vector)map.get(activityName);

      if (detailVector != null && !detailVector.isEmpty()) {
        StringBuffer failureInfo = new StringBuffer();

        // Two validations with descriptions A and B produce the text "A\nB\n".
        for (int i = 0; i < detailVector.size(); i++) {
          failureInfo.append(((StateValidation)detailVector.elementAt(i)).getDescription());
          failureInfo.append("\n");
        }
        m_edDetails.setText(failureInfo.toString());
      }
      else {
        // No entries for this activity means the success message is shown.
        m_edDetails.setText(ResourceUtilities.getUILabel("CODE_GEN_RESULTS_SUCCESFULLY_GENERATED_CODE_FOR_ACTIVITY"));
      }
    } else {
         m_edDetails.setText(ResourceUtilities.getUILabel("CODE_GEN_RESULTS_SUCCESFULLY_GENERATED_CODE_FOR_ACTIVITY"));
    }
    
  }
}
