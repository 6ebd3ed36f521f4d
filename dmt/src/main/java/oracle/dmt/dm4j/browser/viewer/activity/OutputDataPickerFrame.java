package oracle.dmt.dm4j.browser.viewer.activity;

import java.util.Vector;

import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.steps.AbstractStep;
import oracle.dmt.dm4j.activity.steps.ODMrTextStep;
import oracle.dmt.dm4j.activity.steps.SplitStep;
import oracle.dmt.dm4j.browser.HyperlinkButton;

/**
 * Lists the data an activity or one of its steps put out: the case tables, the build and test
 * tables of a split, the mapping and explain tables of a text step and the transactional tables;
 * each can be opened in a data viewer.
 */
public class OutputDataPickerFrame extends AbstractTablePickerFrame
{
  /**
   * The output data of every step of the activity that has run.
   */
  public OutputDataPickerFrame(AbstractActivity activity, HyperlinkButton button)
  {
    Vector steps = activity.getSteps();
    // An activity without steps gives an empty list.
    if (steps != null)
    {
      for (int i = 0; i < steps.size(); i++)
      {
        AbstractStep step = (AbstractStep)steps.get(i);
        // Only steps that have completed are listed.
        if (step.getIsComplete())
          addStepData(step);
      }
    }
    build(AbstractActivityOptionsDialog.activityLabel("ACTIVITY_OUTPUT_DATA_PICKER_TITLE"),
          AbstractActivityOptionsDialog.activityLabel("ACTIVITY_OUTPUT_DATA_PICKER_ACTIVITY_NAME") +
          " " + activity.getName(),
          AbstractActivityOptionsDialog.activityLabel("ACTIVITY_OUTPUT_DATA_PICKER_STEP_NAME"), button);
  }

  /**
   * The output data of the step.
   */
  public OutputDataPickerFrame(AbstractStep step, HyperlinkButton button)
  {
    // Listed whether or not the step has completed.
    addStepData(step);
    build(AbstractActivityOptionsDialog.activityLabel("ACTIVITY_OUTPUT_DATA_PICKER_TITLE"),
          AbstractActivityOptionsDialog.activityLabel("ACTIVITY_OUTPUT_DATA_PICKER_STEP_NAME") +
          " " + step.getTitle(),
          AbstractActivityOptionsDialog.activityLabel("ACTIVITY_OUTPUT_DATA_PICKER_STEP_NAME"), button);
  }

  /**
   * Each entry is keyed by the step title. A split step gives a build and a test entry instead of
   * the single case entry; a text step adds its mapping and explain tables after the case entry.
   */
  private void addStepData(AbstractStep step)
  {
    String title = step.getTitle();
    if (step instanceof SplitStep)
    {
      addData(title, AbstractActivityOptionsDialog.activityLabel("ACTIVITY_OUTPUT_DATA_PICKER_BUILD_CASE"),
              step.getOutputDataDescriptor());
      addData(title, AbstractActivityOptionsDialog.activityLabel("ACTIVITY_OUTPUT_DATA_PICKER_TEST_CASE"),
              ((SplitStep)step).getTestOutputDataDescriptor());
    }
    else
    {
      addData(title, AbstractActivityOptionsDialog.activityLabel("ACTIVITY_OUTPUT_DATA_PICKER_CASE"),
              step.getOutputDataDescriptor());
    }
    if (step instanceof ODMrTextStep)
    {
      ODMrTextStep text = (ODMrTextStep)step;
      addData(title, AbstractActivityOptionsDialog.activityLabel("ACTIVITY_OUTPUT_DATA_PICKER_MAPPING"),
              text.getMappingOutputDataDescriptor());
      addData(title, AbstractActivityOptionsDialog.label("ODMR_TEXT_NAME_EXPLAIN_TABLE_NAME"),
              text.getExplainOutputDataDescriptor());
    }
  }
}
