package oracle.dmt.dm4j.browser.viewer.activity;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import oracle.bali.ewt.model.ArrayOneDModel;
import oracle.dmt.dm4j.browser.viewer.testMetrics.ClassificationTestMetricsViewer;
import oracle.dmt.dm4j.browser.viewer.testMetrics.ROCPanel;

/**
 * The ROC curve of a test result, on which the user picks the probability threshold above which
 * the positive target value is predicted. The ROC panel reports each point picked through
 * updateSelectedThresholdValue; the threshold picked last is shown under the curve.
 */
public class ROCThresholdSelectionPanel extends JPanel
{
  private SelectionROCPanel m_rocPanel;
  /**
   * Null when neither the caller nor the ROC panel supplied a threshold, and after a pick of null.
   */
  private Double m_selectedThreshold;
  private JLabel m_lblThreshold = new JLabel();

  /**
   * @param viewer the viewer of the test result whose ROC is shown
   * @param threshold the threshold chosen before, or null
   */
  public ROCThresholdSelectionPanel(ClassificationTestMetricsViewer viewer, Double threshold)
  {
    super(new BorderLayout(5, 5));
    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    JTextArea description =
      new JTextArea(AbstractActivityOptionsDialog.activityLabel("ROC_THRESHOLD_SELECTION_STEP_INSTRUCTIONS"));
    description.setEditable(false);
    description.setFocusable(false);
    description.setLineWrap(true);
    description.setWrapStyleWord(true);
    description.setOpaque(false);
    add(description, BorderLayout.NORTH);

    m_rocPanel = new SelectionROCPanel(viewer);
    // Lets the ROC panel call updateSelectedThresholdValue on this panel when the user picks a
    // point.
    m_rocPanel.setThresholdSelectionPanel(this);
    add(m_rocPanel, BorderLayout.CENTER);

    JPanel south = new JPanel(new FlowLayout(FlowLayout.LEFT));
    south.add(new JLabel(AbstractActivityOptionsDialog.label("ROC_THRESHOLD")));
    south.add(m_lblThreshold);
    add(south, BorderLayout.SOUTH);

    // a threshold chosen before wins over the lowest cost point the panel starts on
    updateSelectedThresholdValue(threshold != null ? threshold : m_rocPanel.selectedThreshold());
  }

  /**
   * Called by the ROC panel when the user picks a point of the curve.
   */
  public void updateSelectedThresholdValue(Double threshold)
  {
    m_selectedThreshold = threshold;
    // A null threshold shows the unknown label; any other value shows Double.toString, so 0.35
    // shows as "0.35".
    m_lblThreshold.setText(threshold == null ? AbstractActivityOptionsDialog.label("UNKNOWN_VALUE")
                                             : threshold.toString());
  }

  /**
   * @return the threshold picked last, null when none is
   */
  public Double getSelectedThresholdValue()
  {
    return m_selectedThreshold;
  }

  /**
   * @return the target values of the tested model, as the ROC panel read them; null when it could
   *         not
   */
  public Vector getTargetValues()
  {
    return m_rocPanel.targetValues();
  }

  /**
   * Gives access to the threshold and target values the ROC panel keeps.
   */
  private static class SelectionROCPanel extends ROCPanel
  {
    SelectionROCPanel(ClassificationTestMetricsViewer viewer)
    {
      super(viewer);
    }

    /**
     * Any exception from the ROC panel becomes null, which the outer panel then shows as the
     * unknown value.
     */
    Double selectedThreshold()
    {
      try
      {
        return getSelectedThresholdValue();
      }
      catch (Exception e)
      {
        return null;
      }
    }

    /**
     * Copies the items of the column model in order into a new Vector on each call. Returns null
     * when the model is null or reading it throws.
     */
    Vector targetValues()
    {
      ArrayOneDModel names = null;
      try
      {
        names = getColModel();
      }
      catch (Exception e)
      {
        names = null;
      }
      if (names == null)
        return null;
      Vector values = new Vector();
      for (int i = 0; i < names.getItemCount(); i++)
        values.add(names.getData(i));
      return values;
    }
  }
}
