/*
 * Builds the data-usage page of the build activity wizard. Each init lists the case table, plus
 * the related tables when the related-data page is enabled, in a new DataUsageTableModel and
 * stores that model in the shared DataUsageState. The target combo box and the attribute table
 * share the model. Choosing a target goes through processTarget into the model's setTarget, then
 * into the state's target column and target table. The buttons and processTarget do nothing until
 * init has run, because m_model stays null before that. The statistics button opens a viewer over
 * the same state.
 */
package oracle.dmt.dm4j.activity.wizard.steps;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.activity.data.Column;
import oracle.dmt.dm4j.activity.data.RelationshipType;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.activity.wizard.BuildActivityWizard;
import oracle.dmt.dm4j.activity.wizard.state.BuildActivityWizardState;
import oracle.dmt.dm4j.activity.wizard.state.DataSourceState;
import oracle.dmt.dm4j.activity.wizard.state.DataUsageState;
import oracle.dmt.dm4j.activity.wizard.state.RelatedDataSourceState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;

/**
 * Page of the build activity wizard that chooses the target and the inputs among the attributes
 * of the case table and of its related tables.
 */
public class DataUsagePanel extends DM4JStep
{
  private DataUsageState m_state;
  private DataUsageTableModel m_model;

  private JLabel lblDescription = new JLabel();
  private JLabel lblTarget = new JLabel();
  private JComboBox comboTarget = new JComboBox();
  private JTable tblAttributes = new JTable();
  private JButton butSelectAll = new JButton();
  private JButton butUnselectAll = new JButton();
  private JButton butStatistics = new JButton();
  /**
   * Set while init refills and preselects the combo box, because setSelectedItem and
   * setSelectedIndex can fire action events; without it processTarget would run halfway through
   * the rebuild. init calls processTarget itself once the combo box is settled.
   */
  private boolean m_ignoreTargetEvent = false;

  public DataUsagePanel(DataUsageState state) throws Exception
  {
    super(state);
    m_state = state;
    jbInit();
  }

  private void jbInit()
  {
    int row = 0;
    addFilledComponent(lblDescription, TOP_DESC, row++, 0, 4, 1, GridBagConstraints.HORIZONTAL);

    lblTarget.setText(DM4JResourceUtilities.getActivityUIString("DATA_USAGE_TARGET"));
    lblTarget.setLabelFor(comboTarget);
    addComponent(lblTarget, COL1_LABEL, row, 0);
    addFilledComponent(comboTarget, COL_VALUE, row++, 1, 3, 1, GridBagConstraints.HORIZONTAL);
    comboTarget.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          if (!m_ignoreTargetEvent)
            processTarget();
        }
      });

    addFilledComponent(new JScrollPane(tblAttributes), new Insets(5, 10, 0, 10), row++, 0, 4, 1,
                       GridBagConstraints.BOTH);

    butSelectAll.setText(DM4JResourceUtilities.getActivityUIString("DATA_USAGE_SELECT_ALL"));
    butUnselectAll.setText(DM4JResourceUtilities.getActivityUIString("DATA_USAGE_UNSELECT_ALL"));
    butStatistics.setText(DM4JResourceUtilities.getActivityUIString("DATA_USAGE_STEP_SUMMARY"));
    addComponent(butSelectAll, LASTINGROUP, row, 0);
    addComponent(butUnselectAll, LASTINGROUP, row, 1);
    addComponent(butStatistics, LASTINGROUP, row++, 3);
    butSelectAll.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // Null until init has built the model. setAllInputs leaves the target out, so select all
          // never turns the target into an input.
          if (m_model != null)
            m_model.setAllInputs(true);
        }
      });
    butUnselectAll.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          if (m_model != null)
            m_model.setAllInputs(false);
        }
      });
    butStatistics.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          try
          {
            // The constructor shows the dialog and returns once the user closes it; any failure
            // aborts the wizard through doAbortCancel.
            new CDSStatsViewerDialog(getparentWizardState().getDialog(), m_state);
          }
          catch (Exception ex)
          {
            getparentWizardState().doAbortCancel(ex);
          }
        }
      });
  }

  /**
   * The attributes of the case table and, when related tables are used, of those tables.
   */
  public void init() throws Exception
  {
    BuildActivityWizardState parent = (BuildActivityWizardState)getparentWizardState();
    // This one flag picks the description text and the first combo entry (select or none), and
    // decides whether the combo box is enabled.
    boolean targetRequired = m_state.isTargetRequired(parent);
    lblDescription.setText(DM4JResourceUtilities.wrapInHTML(DM4JResourceUtilities.getActivityUIString(
      targetRequired ? "DATA_USAGE_DESCRIPTION" : "DATA_USAGE_DESCRIPTION_NOTARGET")));

    DataSourceState dss = (DataSourceState)parent.getStep(ActivityStepType.DATA_STEP);
    Vector tables = new Vector();
    Table caseTable = dss.getCaseTable();
    // The case table is marked with the CASE_TABLE relationship on every init, before it is listed
    // first.
    caseTable.setRelationship(RelationshipType.getRelationship(RelationshipType.CASE_TABLE));
    tables.add(caseTable);
    // Related tables are added only when the wizard is a BuildActivityWizard whose related data
    // source page is enabled; otherwise only the case table's attributes are listed.
    if (parent.getWizard() instanceof BuildActivityWizard &&
        ((BuildActivityWizard)parent.getWizard()).getRelatedDataSourcePage().isEnabled())
    {
      RelatedDataSourceState rds = (RelatedDataSourceState)parent.getStep(ActivityStepType.RELATED_TABLES_STEP);
      tables.addAll(rds.getRelatedTables());
    }
    // Must be read before setDataUsageTableModel below replaces the stored model; it is true only
    // on the first init for this state.
    boolean firstShown = m_state.getDataUsageTableModel() == null;
    m_model = new DataUsageTableModel(tables);
    // the unique identifier is the activity's case id, not an input, until the user makes it one
    Column uid = dss.getUsingUniqueIdentifier() ? dss.getUniqueIdentifier() : null;
    // Only on the first showing, and only when the case table has a column of that name; later
    // inits leave the user's input choice alone.
    if (firstShown && uid != null && caseTable.getColumns().get(uid.getName()) != null)
      ((Column)caseTable.getColumns().get(uid.getName())).setIsInput(false);
    tblAttributes.setModel(m_model);
    // INPUT_COLUMN holds the check boxes, so it is capped at 60 pixels.
    tblAttributes.getColumnModel().getColumn(DataUsageTableModel.INPUT_COLUMN).setMaxWidth(60);
    m_state.setDataUsageTableModel(m_model);

    m_ignoreTargetEvent = true;
    Vector candidates = new Vector();
    // Entry 0 is always a placeholder string, not a Column, so processTarget reads it as no
    // target.
    candidates.add(DM4JResourceUtilities.getActivityUIString(targetRequired ? "COMMON_COMBOSELECT" : "COMMON_COMBONONE"));
    candidates.addAll(m_model.getTargetCandidates());
    comboTarget.setModel(new DefaultComboBoxModel(candidates));
    Column target = m_state.getTargetColumn();
    // The stored target is kept only if it is still a candidate, meaning a column of a
    // non-transactional table; otherwise the placeholder is selected, which clears the target.
    if (target != null && candidates.contains(target))
      comboTarget.setSelectedItem(target);
    else
      comboTarget.setSelectedIndex(0);
    // When no target is required the combo box is disabled, so the user can't change the selection
    // just made.
    comboTarget.setEnabled(targetRequired);
    m_ignoreTargetEvent = false;
    // Run once here, with events turned back on, to push the final selection into the model and
    // the state.
    processTarget();

    butStatistics.setEnabled(m_state.getStatsDataSource() != null);
  }

  private void processTarget()
  {
    if (m_model == null)
      return;
    Object item = comboTarget.getSelectedItem();
    // The placeholder gives null, and setTarget(null) turns any previous target back into an
    // input; e.g. with AGE as the target, picking the placeholder sets AGE to not-target and
    // input.
    Column target = (item instanceof Column) ? (Column)item : null;
    m_model.setTarget(target);
    m_state.setTargetColumn(target);
    // The table is looked up by the column's row in the model; it is null when the column isn't in
    // the model.
    m_state.setTargetTable(target == null ? null : m_model.getTableOf(target));
  }

  protected void processUserInput()
  {
    // Commits a pending check box or alias edit before the page is left, else that last edit would
    // be lost.
    if (tblAttributes.isEditing())
      tblAttributes.getCellEditor().stopCellEditing();
    processTarget();
  }
}
