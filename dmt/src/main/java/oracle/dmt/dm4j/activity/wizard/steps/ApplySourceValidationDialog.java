package oracle.dmt.dm4j.activity.wizard.steps;

import javax.swing.JFrame;
import javax.swing.JPanel;

import oracle.dmt.dm4j.DM4JSimpleDialog;

/**
 * Shows the problems found in a table chosen for an apply or test activity.
 */
public class ApplySourceValidationDialog extends DM4JSimpleDialog
{
  public ApplySourceValidationDialog(JFrame parent, JPanel panel, String title, String helpTopic)
  {
    super(parent, panel, title, helpTopic);
    // Sizing after super overrides the base dialog's size, and centring comes after sizing so the
    // 550 x 350 window is placed on its parent.
    setSize(550, 350);
    setLocationRelativeTo(parent);
  }
}
