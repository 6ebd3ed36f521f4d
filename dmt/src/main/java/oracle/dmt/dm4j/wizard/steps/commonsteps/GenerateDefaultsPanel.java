package oracle.dmt.dm4j.wizard.steps.commonsteps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import oracle.bali.ewt.table.SpreadTable;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.datasources.DiscretizeDataSource;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.odm.binning.BackupData;

/**
 * Lets the user generate the default treatment of the attributes for the kind of mining activity
 * the data is meant for. On OK the subclass treats the attributes for the chosen activity; the
 * rows it changes are backed up in m_backupData first, and restored when the treatment fails.
 */
public abstract class GenerateDefaultsPanel extends GriddedPanel
{
  /**
   * The combo lists these activities in this order, and generateDefaults maps the selected index
   * back into this array. Labels and activities stay paired only while the two orders match. Each
   * entry needs an "ACTIVITY_TYPE_" label resource.
   */
  private static final ActivityType[] ACTIVITY_TYPES = {
    ActivityType.NAIVE_BAYES, ActivityType.ADAPTIVE_NAIVE_BAYES, ActivityType.DECISION_TREE,
    ActivityType.SVM_CLASSIFICATION, ActivityType.SVM_REGRESSION, ActivityType.SVM_SINGLE_CLASS,
    ActivityType.ATTRIBUTE_IMPORTANCE, ActivityType.ASSOCIATION_RULES, ActivityType.K_MEANS_CLUSTER,
    ActivityType.O_CLUSTER, ActivityType.NON_NEGATIVE_MATIX_FACTORIZATION };

  protected DM4JDialog           m_parentDialog;
  protected WizardState          m_parentWizardState;
  protected SpreadTable          m_table;
  protected DiscretizeDataSource m_dataSource;
  protected long                 m_menuCode;
  /**
   * Subclasses fill this while treating attributes. On failure, only values that are BackupData
   * are restored.
   */
  protected Hashtable            m_backupData = new Hashtable();

  private JComboBox m_comboActivity = new JComboBox();

  public GenerateDefaultsPanel(DM4JDialog parentDialog, WizardState parentWizardState, SpreadTable table,
                               DiscretizeDataSource dataSource, long menuCode) throws Exception
  {
    m_parentDialog = parentDialog;
    m_parentWizardState = parentWizardState;
    m_table = table;
    m_dataSource = dataSource;
    m_menuCode = menuCode;
    jbInit();
  }

  private void jbInit()
  {
    int row = 0;
    JLabel description = new JLabel(ResourceUtilities.getUILabel("GENERATE_DEFAULTS_DESCRIPTION"));
    addFilledComponent(description, GriddedPanel.TOP_DESC, row++, 0, 2, 1, 1);
    JLabel label = new JLabel(ResourceUtilities.getUILabel("GENERATE_DEFAULTS_ACTIVITY"));
    label.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("GENERATE_DEFAULTS_ACTIVITY"));
    label.setLabelFor(m_comboActivity);
    addComponent(label, GriddedPanel.COL1_LABEL, row, 0);
    for (int i = 0; i < ACTIVITY_TYPES.length; i++)
    {
      m_comboActivity.addItem(ResourceUtilities.getUILabel("ACTIVITY_TYPE_" + ACTIVITY_TYPES[i].toString()));
    }
    addFilledComponent(m_comboActivity, GriddedPanel.COL_VALUE, row++, 1, 1, 1, 2);
    addFilledComponent(new JLabel(getWarningMessage()), GriddedPanel.COL1_LABEL, row++, 0, 2, 1, 2);
    m_parentDialog.setInitialFocus(m_comboActivity);
    // Only the dialog's "ok" action starts the treatment. Other actions leave the data source
    // untouched.
    m_parentDialog.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          if ("ok" == e.getActionCommand())
          {
            generateDefaults();
          }
        }
      });
  }

  /**
   * Treats the attributes for the chosen activity; a failure restores the backed up rows.
   */
  protected void generateDefaults()
  {
    // getSelectedIndex is -1 when nothing is selected, and the clamp then picks the first
    // activity.
    ActivityType activity = ACTIVITY_TYPES[Math.max(0, m_comboActivity.getSelectedIndex())];
    // Cleared before each run, so a failure restores only the rows this run backed up.
    m_backupData.clear();
    try
    {
      processAttributes(activity);
    }
    catch (RuntimeException ex)
    {
      // Only unchecked exceptions are caught here. An Error skips both the restore and the
      // repaint.
      for (Enumeration e = m_backupData.elements(); e.hasMoreElements(); )
      {
        Object backup = e.nextElement();
        if (backup instanceof BackupData)
        {
          ((BackupData)backup).restoreBackupData(m_dataSource);
        }
      }
      // With no wizard state, the failure goes no further after the restore.
      if (m_parentWizardState != null)
      {
        m_parentWizardState.doAbortCancel(ex);
      }
    }
    // The table is repainted after a success and after a restore alike.
    if (m_table != null)
    {
      m_table.repaint();
    }
  }

  /**
   * Treats the attributes of the data source for the activity.
   */
  protected abstract void processAttributes(ActivityType activity);

  /**
   * @return the text that warns that the current settings are replaced
   */
  protected abstract String getWarningMessage();
}
