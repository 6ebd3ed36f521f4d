package oracle.dmt.dm4j.browser.viewer.activity;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import oracle.dmt.dm4j.activity.steps.AbstractStep;

/**
 * Shows the warnings a step that completed got from the data miner, numbered, under the title of
 * the step.
 */
public class ActivityStepWarningPanel extends JPanel
{
  /**
   * The title on top and the warnings in a scroll pane below, with a 5 pixel gap and a 10 pixel
   * empty margin all round.
   */
  public ActivityStepWarningPanel(AbstractStep step)
  {
    super(new BorderLayout(5, 5));
    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    JLabel title = new JLabel(AbstractActivityOptionsDialog.activityLabel("WARNING_DIALOG_WARNING_LABEL") +
                              " " + step.getTitle());
    // deriveFont keeps the label's face and size and changes only the style to bold.
    title.setFont(title.getFont().deriveFont(Font.BOLD));
    add(title, BorderLayout.NORTH);
    // The warnings use the same text area as the error panel. The centre of a border layout takes
    // all the spare space.
    add(new JScrollPane(ActivityStepErrorPanel.createTextArea(step.getWarningMessages())),
        BorderLayout.CENTER);
  }
}
