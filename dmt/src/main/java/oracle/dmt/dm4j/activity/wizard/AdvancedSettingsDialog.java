/*
 * Builds a tabbed dialog with one tab per step of the activity, each tab holding a checkbox that
 * decides whether the step stays in the activity. A split or text step also gets a panel that
 * edits the step's own options object, so a copy of those options is taken before the panel is
 * built. OK moves the panel input into the options, validates it and only then applies the
 * checkboxes to the steps. Cancel copies the saved values back into the same options objects,
 * leaving the steps' enabled flags as they were.
 */
package oracle.dmt.dm4j.activity.wizard;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.steps.AbstractStep;
import oracle.dmt.dm4j.activity.steps.ODMrTextStep;
import oracle.dmt.dm4j.activity.steps.ODMrTextStepOptions;
import oracle.dmt.dm4j.activity.steps.SplitStep;
import oracle.dmt.dm4j.activity.steps.SplitStepOptions;
import oracle.dmt.dm4j.activity.wizard.state.FinishState;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.browser.viewer.activity.ODMrTextPanel;
import oracle.dmt.dm4j.browser.viewer.activity.SplitPanel;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DM4JEvent;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;

/**
 * The advanced settings of the build activity the wizard is about to create: a tab per step,
 * where the step can be left out of the activity and, for the split and text steps, its
 * settings changed. The panels in the tabs leave saving and restoring to this dialog. The
 * constructor shows the dialog and returns once it is closed.
 */
public class AdvancedSettingsDialog extends DM4JDialog
{
  private AbstractActivity m_activity;
  /**
   * Parallel lists: the checkbox at index i belongs to the step at index i, as createStepTab adds
   * to both together.
   */
  private ArrayList m_steps = new ArrayList();
  private ArrayList m_enableBoxes = new ArrayList();
  /**
   * Set only when a split step with split options is present; each such step overwrites the panel,
   * options and copy fields, so the last one seen is kept.
   */
  private SplitPanel m_splitPanel = null;
  private SplitStepOptions m_splitOptions = null;
  /**
   * The settings as they were before the panel could change them; cancelPressed copies them back.
   */
  private SplitStepOptions m_splitCopy = null;
  private ODMrTextPanel m_textPanel = null;
  private ODMrTextStepOptions m_textOptions = null;
  private ODMrTextStepOptions m_textCopy = null;

  public AdvancedSettingsDialog(JDialog owner, FinishState state) throws Exception
  {
    super(owner, DM4JResourceUtilities.getActivityUIString("FINISH_STEP_ADVANCED_SETTINGS_DIALOG"), 7);
    m_activity = state.getActivity();

    JTabbedPane tabs = new JTabbedPane();
    Vector steps = m_activity.getSteps();
    for (int i = 0; i < steps.size(); i++)
    {
      AbstractStep step = (AbstractStep)steps.get(i);
      tabs.addTab(step.getTitle(), createStepTab(step));
    }

    addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // Any other action command is ignored here.
          if ("ok" == e.getActionCommand())
            okPressed((DM4JEvent)e);
          else if ("cancel" == e.getActionCommand())
            cancelPressed();
        }
      });
    // Displays the dialog at 600 by 520 with the given help topic.
    DialogUtilities.displayDialog(this, tabs, new Dimension(600, 520), "dm4j_mining_activity_advanced_settings_html");
  }

  private JComponent createStepTab(AbstractStep step) throws Exception
  {
    JPanel tab = new JPanel(new BorderLayout());
    JCheckBox enable = new JCheckBox(DM4JResourceUtilities.getActivityUIString("ADVANCED_SETTINGS_ENABLE_STEP"));
    // The checkbox starts from the step's current state; the step itself is changed only when OK
    // succeeds.
    enable.setSelected(step.getIsEnabled());
    enable.setBorder(new EmptyBorder(5, 10, 5, 10));
    m_steps.add(step);
    m_enableBoxes.add(enable);
    tab.add(enable, BorderLayout.NORTH);

    JComponent settings = null;
    // Both the step class and its options class must match; otherwise the tab falls through to the
    // no options label.
    if (step instanceof SplitStep && step.getStepOptions() instanceof SplitStepOptions)
    {
      m_splitOptions = (SplitStepOptions)step.getStepOptions();
      // The copy is taken before the panel exists, because the panel is given the live options
      // through the context and edits them in place.
      m_splitCopy = new SplitStepOptions(m_splitOptions);
      BrowserContext context = new BrowserContext(LaunchPoint.ACTIVITY_GUIDE, m_activity, null, null, null);
      context.setStepOptions(m_splitOptions);
      m_splitPanel = new SplitPanel(this, context, true);
      settings = m_splitPanel;
    }
    else if (step instanceof ODMrTextStep && step.getStepOptions() instanceof ODMrTextStepOptions)
    {
      m_textOptions = (ODMrTextStepOptions)step.getStepOptions();
      m_textCopy = new ODMrTextStepOptions(m_textOptions);
      m_textPanel = new ODMrTextPanel(this, m_textOptions, true);
      settings = m_textPanel;
    }
    if (settings == null)
    {
      JLabel none = new JLabel(DM4JResourceUtilities.wrapInHTML(
        DM4JResourceUtilities.getActivityUIString("ADVANCED_SETTINGS_NO_REQUIRED_OPTIONS")));
      none.setVerticalAlignment(JLabel.TOP);
      none.setBorder(new EmptyBorder(5, 10, 5, 10));
      settings = none;
    }
    tab.add(settings, BorderLayout.CENTER);
    return tab;
  }

  /**
   * Takes the input of every tab; settings that do not validate keep the dialog open.
   */
  private void okPressed(DM4JEvent event)
  {
    try
    {
      Vector validations = new Vector();
      // processUserInput moves the panel fields into the options first, so validate sees what the
      // user typed.
      if (m_splitPanel != null)
      {
        m_splitPanel.processUserInput();
        m_splitOptions.validate(validations);
      }
      if (m_textPanel != null)
      {
        m_textPanel.processUserInput();
        m_textOptions.validate(validations);
      }
      // The enabled flags are applied only after every validation passes, so a failed check
      // changes no step.
      if (!DialogUtilities.displayValidations(validations, event, this))
        return;
      for (int i = 0; i < m_steps.size(); i++)
      {
        ((AbstractStep)m_steps.get(i)).setIsEnabled(((JCheckBox)m_enableBoxes.get(i)).isSelected());
      }
    }
    catch (Exception e)
    {
      // Any exception cancels the event and shows an error dialog instead of applying the
      // settings.
      event.cancel();
      DialogUtilities.createSystemErrorDialog(this, e);
    }
  }

  /**
   * Puts the settings back as they were when the dialog opened.
   */
  private void cancelPressed()
  {
    // Restores into the same objects rather than replacing them, so the steps keep their options
    // references; null checks cover activities without a split or text step.
    if (m_splitOptions != null)
      m_splitOptions.restoreSettings(m_splitCopy);
    if (m_textOptions != null)
      m_textOptions.restoreSettings(m_textCopy);
  }
}
