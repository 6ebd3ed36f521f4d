package oracle.dmt.dm4j.wizard.dialogs;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * A small window that tells the user that work is going on, with a running progress bar; the
 * caller closes it when the work is done.
 */
public class ProgressDialog extends JDialog
{
  public ProgressDialog(Window owner, String title, String message)
  {
    // The constructor does not show the window; the caller makes it visible and later calls done.
    super(owner, title);
    JPanel panel = new JPanel(new BorderLayout(0, 8));
    panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
    panel.add(new JLabel(message), BorderLayout.NORTH);
    JProgressBar bar = new JProgressBar();
    // The bar runs without a percentage, since nothing here reports how far the work has got.
    bar.setIndeterminate(true);
    panel.add(bar, BorderLayout.CENTER);
    getContentPane().add(panel);
    pack();
    // Placement comes after pack so the final size is used to centre it on the owner.
    setLocationRelativeTo(owner);
  }

  /**
   * Closes the window.
   */
  public void done()
  {
    setVisible(false);
    dispose();
  }
}
