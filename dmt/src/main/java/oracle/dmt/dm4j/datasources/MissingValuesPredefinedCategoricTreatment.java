package oracle.dmt.dm4j.datasources;

import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.activity.steps.MissingValuesStepOptions;

/**
 * Sets the missing values treatment of every categorical attribute to the default for an
 * activity type: the step options of the source when it has them, otherwise the defaults the
 * missing values step options give that activity type.
 */
public class MissingValuesPredefinedCategoricTreatment
{
  MissingValuesCategoricalDataSource m_model;

  public MissingValuesPredefinedCategoricTreatment(MissingValuesCategoricalDataSource model)
  {
    m_model = model;
  }

  public void processAttributes(ActivityType activityType)
  {
    MissingValuesStepOptions options = m_model.getOptions();
    // Options built here serve only this call and are not stored on the model, so getOptions still
    // returns null afterwards.
    if (options == null)
    {
      options = new MissingValuesStepOptions();
      options.init(activityType);
    }
    // Every row is overwritten, including rows already changed.
    for (int row = 0; row < m_model.getRowCount(); row++)
      m_model.applyOptions(row, options);
  }
}
