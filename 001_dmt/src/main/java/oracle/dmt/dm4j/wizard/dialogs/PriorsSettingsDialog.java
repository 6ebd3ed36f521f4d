package oracle.dmt.dm4j.wizard.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import oracle.bali.ewt.model.TwoDModel;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelTargetValueState;

/**
 * Edits the prior probabilities of the target values: the percentage each value is expected to have among the cases. The dialog is shown when it is created; OK keeps the edits once they validate.
 */
public class PriorsSettingsDialog extends DM4JDialog
{
  private static final int WIDTH  = 500;
  private static final int HEIGHT = 350;

  private ModelTargetValueState m_state;
  private JTable                m_table;

  public PriorsSettingsDialog(JDialog parent, ModelTargetValueState state) throws Exception
  {
    super(parent, ResourceUtilities.getUILabel("PRIORS_SETTINGS_DIALOG_TITLE"), 7);
    m_state = state;
    TwoDModel model = m_state.getTargetValuesDataSource();
    String[] columns = new String[] { ResourceUtilities.getUILabel("TARGET_VALUE_COLUMN"), ResourceUtilities.getUILabel("TARGET_VALUE_COUNT_COLUMN"), ResourceUtilities.getUILabel("TARGET_VALUE_DISTRIBUTION_COLUMN"), ResourceUtilities.getUILabel("TARGET_VALUE_PRIOR_COLUMN") };
    JPanel panel = new JPanel(new BorderLayout(0, 8));
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    panel.add(new JLabel(ResourceUtilities.getUILabel("PRIORS_SETTINGS_DESCRIPTION")), BorderLayout.NORTH);
    if (model != null)
    {
      m_table = DialogUtilities.createModelTable(model, new int[] { 3 }, columns);
      panel.add(new JScrollPane(m_table), BorderLayout.CENTER);
    }
    addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          dialogActionPerformed(e);
        }
      });
    DialogUtilities.displayDialog(this, panel, new Dimension(WIDTH, HEIGHT), "dm4j_wizard_priors_html");
  }

  private void dialogActionPerformed(ActionEvent e)
  {
    if ("ok" == e.getActionCommand())
    {
      try
      {
        if (m_table != null && m_table.isEditing())
        {
          m_table.getCellEditor().stopCellEditing();
        }
        if (m_state.getState() == StepStateType.VALIDATED)
        {
          m_state.setState(StepStateType.DIRTY);
        }
        Vector validations = m_state.validatePriors();
        DialogUtilities.displayValidations(validations, (DM4JEvent)e, this);
      }
      catch (Exception ex)
      {
        m_state.getparentWizardState().doAbortCancel(ex);
      }
    }
  }
}
