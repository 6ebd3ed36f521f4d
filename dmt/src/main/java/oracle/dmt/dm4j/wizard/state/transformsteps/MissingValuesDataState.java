package oracle.dmt.dm4j.wizard.state.transformsteps;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.datasources.DiscretizationLDSDataSource;
import oracle.dmt.dm4j.datasources.MissingValuesLDSDataSource;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * Data step of the missing values wizard. Its attribute list is a MissingValuesLDSDataSource,
 * which the data usage step reads the mining types of the attributes from.
 */
public class MissingValuesDataState extends DiscretizeDataState
{
  public MissingValuesDataState(WizardState wState, String stepDisplayName, StepType stepType)
  {
    super(wState, stepDisplayName, stepType);
  }

  /**
   * From the activity guide, the parent's data source is used. Otherwise a
   * MissingValuesLDSDataSource is built on a connection from DM4JConnectionManager for the
   * selected schema and table.
   */
  protected DiscretizationLDSDataSource createLDSDataSource() throws Exception
  {
    // a step of an activity reads the input of the step
    if (getparentWizardState().getBrowserContext().getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE))
      return super.createLDSDataSource();
    return new MissingValuesLDSDataSource(DM4JConnectionManager.getDbConnection(), this,
                                          getSelectedSchemaName(), getSelectedTableName(),
                                          false, true, isSingleMetric());
  }
}
