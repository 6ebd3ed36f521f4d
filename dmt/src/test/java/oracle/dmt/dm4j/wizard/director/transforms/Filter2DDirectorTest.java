/*
 * Drives the filter wizard without its pages. Data, settings, name and finish steps are registered
 * on one Filter2DState. An incomplete condition is checked to be refused, then a valid one is set
 * along with a view name. After finishing, the test counts the view's rows.
 */
package oracle.dmt.dm4j.wizard.director.transforms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.wizard.state.commonsteps.DataState;
import oracle.dmt.dm4j.wizard.state.transforms.Filter2DState;
import oracle.dmt.dm4j.wizard.state.transformsteps.Filter2DSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FinishState;
import oracle.dmt.dm4j.wizard.state.transformsteps.ViewNameState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.transformsteps.Filter2DSettingsStateError;

import org.junit.Test;

/**
 * The filter wizard run headless: its steps set as its pages set them, then finished.
 */
public class Filter2DDirectorTest
{
  @Test
  public void viewHoldsTheRowsMeetingTheConditionAndABadConditionIsRefused() throws Exception
  {
    // AGE is ID mod 7, and GRADE is A for even IDs. The condition keeps even IDs with AGE 5 (12,
    // 26, 40, 54, 68, 82, 96) or AGE 6 (6, 20, 34, 48, 62, 76, 90), which is 14 rows.
    StandInDatabase.connect("FILTER_T",
      "CREATE TABLE CUST AS SELECT X AS ID, MOD(X, 7) AS AGE, CASE WHEN MOD(X, 2) = 0 THEN 'A' ELSE 'B' END AS GRADE FROM SYSTEM_RANGE(1, 100)");
    Connection conn = DM4JConnectionManager.getDbConnection();
    Filter2DState state = new Filter2DState(new BrowserContext(null, LaunchPoint.MENU), conn);
    state.setDisplayUI(false);
    DataState data = new DataState(state, "DATA_STEP_NAME", StepType.DATA_STEP);
    state.addStep(StepType.DATA_STEP, data);
    Filter2DSettingsState settings = new Filter2DSettingsState(state, "SETTING_STEP_NAME", StepType.SETTING_STEP);
    state.addStep(StepType.SETTING_STEP, settings);
    ViewNameState name = new ViewNameState(state, "NAME_STEP_NAME", StepType.NAME_STEP);
    state.addStep(StepType.NAME_STEP, name);
    state.addStep(StepType.FINISH_STEP, new FinishState(state, "FINISH_STEP_NAME", StepType.FINISH_STEP));

    data.loadStep();
    data.setSelectedTableName("CUST");
    settings.loadStep();
    Vector messages = new Vector();
    // The condition ends right after the equals sign, so it is refused as an invalid expression.
    settings.setCondition("AGE > 4 AND GRADE = ");
    settings.validate(messages);
    assertEquals(Filter2DSettingsStateError.FILTER_2D_INVALID_EXPRESSION, ((StateValidation)messages.get(0)).getType());
    messages.clear();
    settings.setCondition("AGE > 4 AND GRADE = 'A'");
    settings.validate(messages);
    name.loadStep();
    name.setViewName("CUST_F");
    name.validate(messages);
    // Only the valid condition and the name step added messages since the clear.
    assertTrue(messages.toString(), messages.isEmpty());

    state.finish(new Vector());
    assertTrue(state.isWizardFinished());
    // A minimum AGE of 5 shows that the AGE > 4 bound held.
    ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*), MIN(AGE) FROM CUST_F WHERE GRADE = 'A'");
    rs.next();
    assertEquals(14, rs.getInt(1));
    assertEquals(5, rs.getInt(2));
    // The same 14 over the whole view shows that no grade B row got in.
    rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM CUST_F");
    rs.next();
    assertEquals(14, rs.getInt(1));
    conn.close();
  }
}
