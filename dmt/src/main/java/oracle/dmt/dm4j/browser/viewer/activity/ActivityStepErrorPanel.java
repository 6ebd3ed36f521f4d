package oracle.dmt.dm4j.browser.viewer.activity;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oracle.dmt.dm4j.activity.steps.AbstractStep;

/**
 * Shows why a step failed: the title of the step and the error the data miner reported, with the
 * cause and its stack trace when there is one, followed by the warnings of the step.
 */
public class ActivityStepErrorPanel extends JPanel
{
  public ActivityStepErrorPanel(AbstractStep step)
  {
    super(new BorderLayout(5, 5));
    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    JLabel title = new JLabel(AbstractActivityOptionsDialog.activityLabel("ERROR_DIALOG_STEP_LABEL") +
                              " " + step.getTitle());
    title.setFont(title.getFont().deriveFont(Font.BOLD));
    add(title, BorderLayout.NORTH);

    // The error message comes first and the warnings follow after a blank line. Both getters must
    // return non-null strings, and an empty string counts as no message.
    StringBuffer text = new StringBuffer(step.getDataMinerErrorMessage());
    String warnings = step.getWarningMessages();
    if (warnings.length() > 0)
    {
      if (text.length() > 0)
        text.append("\n\n");
      text.append(warnings);
    }
    // With neither an error nor warnings, the generic error text is shown so the dialog is never
    // empty.
    if (text.length() == 0)
      text.append(AbstractActivityOptionsDialog.activityLabel("ACTIVITY_ERROR"));
    add(new JScrollPane(createTextArea(text.toString())), BorderLayout.CENTER);
  }

  static JTextArea createTextArea(String text)
  {
    JTextArea area = new JTextArea(text);
    area.setEditable(false);
    area.setLineWrap(true);
    area.setWrapStyleWord(true);
    // With the caret at 0, the scroll pane opens at the top of long text instead of the end.
    area.setCaretPosition(0);
    return area;
  }
}
