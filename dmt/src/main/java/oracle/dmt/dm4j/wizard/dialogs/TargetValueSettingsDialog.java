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
 * Edits a table of the target values step (priors, weights, costs) in a dialog. The subclass
 * builds the table with display, which shows the dialog; OK keeps the edits once they validate.
 */
public abstract class TargetValueSettingsDialog extends DM4JDialog
{
  private static final int WIDTH  = 500;
  private static final int HEIGHT = 350;

  protected ModelTargetValueState m_state;
  private JTable                  m_table;

  /**
   * The constructor neither builds nor shows the dialog; the subclass calls display afterwards.
   */
  protected TargetValueSettingsDialog(JDialog parent, ModelTargetValueState state, String titleKey)
  {
    super(parent, ResourceUtilities.getUILabel(titleKey), 7);
    m_state = state;
  }

  /**
   * @return the validations of the edited table
   */
  protected abstract Vector validateSettings() throws Exception;

  /**
   * Shows the model under the description, with the given columns editable, and waits for the
   * dialog to close.
   */
  protected void display(TwoDModel model, int[] editable, String[] columns, String descriptionKey,
                         String helpId) throws Exception
  {
    JPanel panel = new JPanel(new BorderLayout(0, 8));
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    panel.add(new JLabel(ResourceUtilities.getUILabel(descriptionKey)), BorderLayout.NORTH);
    // With a null model only the description is shown and m_table stays null, which
    // dialogActionPerformed checks.
    if (model != null)
    {
      m_table = DialogUtilities.createModelTable(model, editable, columns);
      panel.add(new JScrollPane(m_table), BorderLayout.CENTER);
    }
    addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          dialogActionPerformed(e);
        }
      });
    DialogUtilities.displayDialog(this, panel, new Dimension(WIDTH, HEIGHT), helpId);
  }

  private void dialogActionPerformed(ActionEvent e)
  {
    if ("ok" == e.getActionCommand())
    {
      try
      {
        if (m_table != null && m_table.isEditing())
        {
          // A value still in the cell editor is not yet in the model, so the edit is committed
          // before validation.
          m_table.getCellEditor().stopCellEditing();
        }
        if (m_state.getState() == StepStateType.VALIDATED)
        {
          // A validated step goes back to DIRTY, because the table values may have changed.
          m_state.setState(StepStateType.DIRTY);
        }
        Vector validations = validateSettings();
        DialogUtilities.displayValidations(validations, (DM4JEvent)e, this);
      }
      catch (Exception ex)
      {
        // Any failure aborts the wizard through its parent state.
        m_state.getparentWizardState().doAbortCancel(ex);
      }
    }
  }
}
