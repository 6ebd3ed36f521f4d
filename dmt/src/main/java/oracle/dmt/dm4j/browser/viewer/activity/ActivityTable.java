package oracle.dmt.dm4j.browser.viewer.activity;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Scrollable;

import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.steps.AbstractStep;

/**
 * The steps of an activity, one ActivityStepPanel under the other in the order the activity runs
 * them. One step at a time is selected. The table follows the width of the scroll pane it is
 * shown in.
 */
public class ActivityTable extends JPanel implements Scrollable
{
  private AbstractActivity m_activity;

  /** the panels, in step order */
  private Vector m_panels = new Vector();

  /** the steps the panels were made for */
  private Vector m_steps = new Vector();

  /**
   * -1 means no step is selected. buildPanels drops an index that no longer has a panel.
   */
  private int m_selectedIndex = -1;

  public ActivityTable(AbstractActivity activity)
  {
    super(new GridBagLayout());
    m_activity = activity;
    setBackground(Color.white);
    buildPanels();
  }

  /**
   * Makes a panel for each step of the activity.
   */
  private void buildPanels()
  {
    removeAll();
    m_panels.clear();
    m_steps.clear();
    // A null activity or a null step list gives a table that holds only the filler.
    Vector steps = (m_activity == null) ? null : m_activity.getSteps();
    int row = 0;
    if (steps != null)
    {
      for (int i = 0; i < steps.size(); i++)
      {
        AbstractStep step = (AbstractStep)steps.get(i);
        ActivityStepPanel panel = new ActivityStepPanel(this, step, m_activity);
        m_panels.add(panel);
        m_steps.add(step);
        // Weight x of 1 and weight y of 0 stretch each panel to the full width but keep its own
        // height. All spare height goes to the filler below.
        add(panel, new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                                          GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
      }
    }
    // the filler keeps the steps at the top
    JLabel filler = new JLabel();
    filler.setOpaque(false);
    add(filler, new GridBagConstraints(0, row, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                                       GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    // After a rebuild with fewer steps, a selection past the end is cleared. An index that is
    // still in range stays selected even if a different step now sits there.
    if (m_selectedIndex >= m_panels.size())
      m_selectedIndex = -1;
    paintSelection();
  }

  /**
   * @return true when the steps of the activity are no longer those the panels show
   */
  private boolean stepsChanged()
  {
    Vector steps = (m_activity == null) ? null : m_activity.getSteps();
    int count = (steps == null) ? 0 : steps.size();
    if (count != m_steps.size())
      return true;
    for (int i = 0; i < count; i++)
    {
      // Steps are compared by identity, not equals, so a step replaced by an equal copy still
      // counts as a change.
      if (steps.get(i) != m_steps.get(i))
        return true;
    }
    return false;
  }

  /**
   * Shows the current state of every step; the panels are made again when the activity's steps
   * changed.
   */
  public void refresh()
  {
    // Panels are rebuilt only when the step list changed. Otherwise the existing panels are
    // updated in place and the selection is kept.
    if (stepsChanged())
    {
      buildPanels();
    }
    else
    {
      for (int i = 0; i < m_panels.size(); i++)
        ((ActivityStepPanel)m_panels.get(i)).refreshUI();
      paintSelection();
    }
    revalidate();
    repaint();
  }

  /**
   * Selects the step of the panel.
   */
  public void setSelection(ActivityStepPanel panel)
  {
    int index = getStepPanelIndex(panel);
    if (index < 0)
      return;
    m_selectedIndex = index;
    paintSelection();
    // The rectangle is in the panel's own coordinates, so it starts at 0,0 and covers the whole
    // panel.
    panel.scrollRectToVisible(new Rectangle(0, 0, panel.getWidth(), panel.getHeight()));
  }

  private void paintSelection()
  {
    for (int i = 0; i < m_panels.size(); i++)
      ((ActivityStepPanel)m_panels.get(i)).setUISelected(i == m_selectedIndex, null);
  }

  /**
   * @return the index of the selected step, -1 when none is selected
   */
  public int getSelectedIndex()
  {
    return m_selectedIndex;
  }

  public int getStepCount()
  {
    return m_panels.size();
  }

  public ActivityStepPanel getStepPanelAt(int index)
  {
    return (ActivityStepPanel)m_panels.get(index);
  }

  /**
   * @return the index of the panel, -1 when it is not one of this table's
   */
  public int getStepPanelIndex(ActivityStepPanel panel)
  {
    return m_panels.indexOf(panel);
  }

  public AbstractActivity getActivity()
  {
    return m_activity;
  }

  //==========================================================================
  // Scrollable
  //==========================================================================

  public Dimension getPreferredScrollableViewportSize()
  {
    return getPreferredSize();
  }

  public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
  {
    return 30;
  }

  public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
  {
    // Pages by the visible height less one unit, so 30 pixels of the previous page stay in view.
    // For example, 400 visible pixels page by 370. The result is never less than 30.
    return Math.max(30, visibleRect.height - 30);
  }

  public boolean getScrollableTracksViewportWidth()
  {
    // Tracking the viewport width means the table never needs a horizontal scroll bar. Because the
    // height is not tracked, a tall step list scrolls vertically.
    return true;
  }

  public boolean getScrollableTracksViewportHeight()
  {
    return false;
  }
}
