/*
 * Drives the stratified sample wizard without dialogs over 1000 CUST rows, whose GRADE is A where
 * the id is a multiple of 4 and B otherwise. The data, target, settings and name steps are loaded,
 * set and validated in page order into one shared message list, which must be empty before finish.
 * The resulting view is then grouped by GRADE to check that each target value got about the same
 * share.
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
import oracle.dmt.dm4j.wizard.state.transforms.StratifiedState;
import oracle.dmt.dm4j.wizard.state.transformsteps.CaseCountDataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FinishState;
import oracle.dmt.dm4j.wizard.state.transformsteps.StratifiedSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.StratifiedTargetState;
import oracle.dmt.dm4j.wizard.state.transformsteps.TableViewNameState;
import oracle.dmt.dm4j.wizard.steps.StepType;

import org.junit.Test;

/**
 * The stratified sample wizard run headless: its steps set as its pages set them, then finished.
 */
public class StratifiedDirectorTest
{
  @Test
  public void sampleTakesTheAskedNumberOfCasesOfEachTargetValue() throws Exception
  {
    StandInDatabase.connect("STRAT_T",
      "CREATE TABLE CUST AS SELECT X AS ID, MOD(X, 7) AS AGE, CASE WHEN MOD(X, 4) = 0 THEN 'A' ELSE 'B' END AS GRADE FROM SYSTEM_RANGE(1, 1000)");
    Connection conn = DM4JConnectionManager.getDbConnection();
    StratifiedState state = new StratifiedState(new BrowserContext(null, LaunchPoint.MENU), conn);
    state.setDisplayUI(false);
    CaseCountDataState data = new CaseCountDataState(state, "DATA_STEP_NAME", StepType.DATA_STEP);
    state.addStep(StepType.DATA_STEP, data);
    // The target page is registered under SETTING_STEP and the settings page under SETTING_STEP_1.
    StratifiedTargetState target = new StratifiedTargetState(state, "TARGET_STEP_NAME", StepType.SETTING_STEP);
    state.addStep(StepType.SETTING_STEP, target);
    StratifiedSettingsState settings = new StratifiedSettingsState(state, "SETTING_STEP_NAME", StepType.SETTING_STEP_1);
    state.addStep(StepType.SETTING_STEP_1, settings);
    TableViewNameState name = new TableViewNameState(state, "NAME_STEP_NAME", StepType.NAME_STEP);
    state.addStep(StepType.NAME_STEP, name);
    state.addStep(StepType.FINISH_STEP, new FinishState(state, "FINISH_STEP_NAME", StepType.FINISH_STEP));

    data.loadStep();
    data.setSelectedTableName("CUST");
    Vector messages = new Vector();
    data.validate(messages);
    // The data step's postValidate result is not checked, but the target step's is.
    data.postValidate(messages);
    target.loadStep();
    target.setTargetColumnName("GRADE");
    // 400 cases in all are asked for, split over the values of GRADE.
    target.setSampleNumberOfCases(new Long(400));
    target.validate(messages);
    assertTrue(target.postValidate(messages));
    // the counts of the values: A has 250 cases, B 750; an equal distribution takes 200 of each
    settings.loadStep();
    settings.setEqualDistribution();
    settings.validate(messages);
    name.loadStep();
    name.setViewName("CUST_STRAT");
    name.validate(messages);
    assertTrue(messages.toString(), messages.isEmpty());

    state.finish(new Vector());
    assertTrue(state.isWizardFinished());
    ResultSet rs = conn.createStatement().executeQuery("SELECT GRADE, COUNT(*) FROM CUST_STRAT GROUP BY GRADE ORDER BY GRADE");
    rs.next();
    int a = rs.getInt(2);
    rs.next();
    int b = rs.getInt(2);
    // Either count passes if it lies from 161 to 239, and ORDER BY GRADE reads A's count first.
    assertTrue(a + " " + b, a > 160 && a < 240 && b > 160 && b < 240);
    conn.close();
  }
}
