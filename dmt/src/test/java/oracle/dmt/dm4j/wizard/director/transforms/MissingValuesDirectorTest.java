/*
 * Runs the missing values transform wizard without its pages: finish registers every step state,
 * then loads and leaves the steps in the order the dialog would. It checks the default treatments
 * the usage step picked, optionally ticks columns for row dropping, and finishes, which creates
 * the named view. CUST and the helpers dialog, add, leave and column come by static import from
 * BinningSteps; each case then reads the view back through the same connection.
 */
package oracle.dmt.dm4j.wizard.director.transforms;

import static oracle.dmt.dm4j.wizard.director.transforms.BinningSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.datasources.LDSDataSource;
import oracle.dmt.dm4j.datasources.MissingValuesCategoricalDataSource;
import oracle.dmt.dm4j.datasources.MissingValuesDataSource;
import oracle.dmt.dm4j.wizard.state.transforms.MissingValuesState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FinishState;
import oracle.dmt.dm4j.wizard.state.transformsteps.MissingValuesCategoricalSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.MissingValuesDataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.MissingValuesDataUsageState;
import oracle.dmt.dm4j.wizard.state.transformsteps.MissingValuesNumericalSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.MissingValuesRowDroppingState;
import oracle.dmt.dm4j.wizard.state.transformsteps.ViewNameState;
import oracle.dmt.dm4j.wizard.steps.StepType;

import org.junit.Test;

/**
 * The missing values wizard run headless with its default treatments (mean, mode), then finished.
 */
public class MissingValuesDirectorTest
{
  @Test
  public void missingValuesAreReplacedByMeanAndMode() throws Exception
  {
    // Each case uses its own user with its own copy of CUST, so the two views never meet.
    StandInDatabase.connect("MISS_T", CUST);
    Connection conn = DM4JConnectionManager.getDbConnection();
    // No columns are named, so no rows are dropped and nulls are only replaced.
    finish(conn, "CUST_MV");

    // AGE's mean of 20..80 is 50; COLOR its most frequent value
    assertEquals("20,30,50,40,50,60,70,80", column(conn, "SELECT AGE FROM CUST_MV ORDER BY ID"));
    // COLOR's nulls become red, its most frequent value.
    assertEquals("red,red,blue,blue,green,red,red,red", column(conn, "SELECT COLOR FROM CUST_MV ORDER BY ID"));
    conn.close();
  }

  @Test
  public void aNullInAnyColumnTickedForRowDroppingDropsTheRow() throws Exception
  {
    StandInDatabase.connect("MISS_DROP", CUST);
    Connection conn = DM4JConnectionManager.getDbConnection();
    // case 3 has no AGE and case 7 no COLOR; no case lacks both
    finish(conn, "CUST_DROP", "AGE", "COLOR");
    // Rows 3 and 7 are gone: a null in either ticked column is enough to drop the row.
    assertEquals("1,2,4,5,6,8", column(conn, "SELECT ID FROM CUST_DROP ORDER BY ID"));
    conn.close();
  }

  /** Runs the wizard on CUST into the view, with rows dropped where a named column is null. */
  private static void finish(Connection conn, String view, String... dropped) throws Exception
  {
    MissingValuesState state = new MissingValuesState(new BrowserContext(null, LaunchPoint.MENU), conn);
    dialog(state);
    MissingValuesDataState data = (MissingValuesDataState)
      add(state, StepType.DATA_STEP, new MissingValuesDataState(state, "", StepType.DATA_STEP));
    ViewNameState name = (ViewNameState)add(state, StepType.NAME_STEP, new ViewNameState(state, "", StepType.NAME_STEP));
    MissingValuesDataUsageState usage = (MissingValuesDataUsageState)
      add(state, StepType.DATA_USAGE_STEP, new MissingValuesDataUsageState(state, "", StepType.DATA_USAGE_STEP));
    add(state, StepType.SETTING_STEP_1, new MissingValuesNumericalSettingsState(state, "", StepType.SETTING_STEP_1));
    add(state, StepType.SETTING_STEP_2, new MissingValuesCategoricalSettingsState(state, "", StepType.SETTING_STEP_2));
    add(state, StepType.SETTING_STEP_3, new MissingValuesRowDroppingState(state, "", StepType.SETTING_STEP_3));
    add(state, StepType.FINISH_STEP, new FinishState(state, "", StepType.FINISH_STEP));
    // The data step is left before the name and usage steps, so the usage step works on the
    // columns of CUST chosen there.
    data.loadStep();
    data.setSelectedTableName("CUST");
    leave(data);
    name.loadStep();
    name.setViewName(view);
    leave(name);
    leave(usage);

    MissingValuesDataSource numeric = (MissingValuesDataSource)usage.getNumericModel();
    MissingValuesCategoricalDataSource categoric = (MissingValuesCategoricalDataSource)usage.getCategoricModel();
    // The defaults are checked right after the usage step and before the settings pages are left:
    // the mean for AGE, and the mode red for COLOR.
    assertEquals(MissingValuesDataSource.MEAN, numeric.getTransformation(numeric.getAttributeRow("AGE")));
    assertEquals("red", categoric.getMode(categoric.getAttributeRow("COLOR")));
    for (StepType t : new StepType[] { StepType.SETTING_STEP_1, StepType.SETTING_STEP_2, StepType.SETTING_STEP_3, StepType.FINISH_STEP })
      leave(state.getStep(t));
    LDSDataSource rows = ((MissingValuesRowDroppingState)state.getStep(StepType.SETTING_STEP_3)).getLDSDataSource();
    // Ticks INCLUDE for each named column on the row dropping step; with no names, nothing is
    // ticked and every row is kept.
    for (String column : dropped)
      rows.setData(LDSDataSource.INCLUDE, rows.getAttributeIndex(column), Boolean.TRUE);
    state.finish(new Vector());
    // The validations are printed on failure, to show why the wizard did not finish.
    assertTrue(state.getValidations().toString(), state.isWizardFinished());
  }
}
