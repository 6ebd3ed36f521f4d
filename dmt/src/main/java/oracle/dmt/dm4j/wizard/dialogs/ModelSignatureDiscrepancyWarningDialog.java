package oracle.dmt.dm4j.wizard.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import oracle.dmt.dm4j.datasources.DiffLDSDataSource;
import oracle.dmt.dm4j.datasources.LDSDataSource;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;

/**
 * Warns that the data of a model to be rebuilt has changed since the model was built: it shows
 * the number of attributes and cases before and after, and the attributes dropped or added. OK
 * goes on with the changed data; Cancel (isCancelled) keeps the user where he is. A wizard that
 * shows no UI goes on without asking.
 */
public class ModelSignatureDiscrepancyWarningDialog extends DM4JDialog
{
  private static final int WIDTH  = 520;
  private static final int HEIGHT = 400;

  public ModelSignatureDiscrepancyWarningDialog(JDialog parent, WizardState state,
                                                LDSDataSource newLDS, int newCaseCount,
                                                LDSDataSource oldLDS, int oldCaseCount,
                                                DiffLDSDataSource changes) throws Exception
  {
    super(parent, ResourceUtilities.getUILabel("SYNCHRONIZE_MODEL_BUILD_DIALOG_TITLE"), 7);
    // Without UI the dialog is created but never shown. A null state still shows it.
    if (state != null && !state.getDisplayUI())
    {
      return;
    }
    JPanel panel = new JPanel(new BorderLayout(0, 8));
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    // Fills the message arguments in this order: old row count, old cases, new row count, new
    // cases. A null data source counts as 0 rows.
    Object[] counts = {
      new Integer(oldLDS == null ? 0 : oldLDS.getRowCount()), new Integer(oldCaseCount),
      new Integer(newLDS == null ? 0 : newLDS.getRowCount()), new Integer(newCaseCount) };
    panel.add(new JLabel(ResourceUtilities.getUILabel("SYNCHRONIZE_MODEL_BUILD_DIFFERENCES", counts)),
              BorderLayout.NORTH);
    if (changes != null)
    {
      String[] columns = { ResourceUtilities.getUILabel("DATA_USAGE_ATTRIBUTE_NAME"),
                           ResourceUtilities.getUILabel("DATA_USAGE_DATA_TYPE"),
                           ResourceUtilities.getUILabel("DATA_USAGE_MINING_TYPE"),
                           ResourceUtilities.getUILabel("SYNCRHONIZE_MB_ACTION") };
      // No editable columns, so the change list is read-only.
      JTable table = DialogUtilities.createModelTable(changes, new int[0], columns);
      panel.add(new JScrollPane(table), BorderLayout.CENTER);
    }
    panel.add(new JLabel(ResourceUtilities.getUILabel("SYNCHRONIZE_MODEL_BUILD_CONTINUE")), BorderLayout.SOUTH);
    // Shown modal; the constructor returns only after OK or Cancel.
    DialogUtilities.displayDialog(this, panel, new Dimension(WIDTH, HEIGHT), "dm4j_wizard_synchronize_html");
  }
}
