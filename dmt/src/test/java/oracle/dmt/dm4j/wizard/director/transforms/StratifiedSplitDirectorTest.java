/*
 * Drives the stratified split wizard without its pages: it builds the wizard state, registers one
 * step object per step type, sets on each step what its page would, validates, finishes, and then
 * checks the two tables written. The steps are loaded in order, data before target before
 * settings, as the pages reach them. Messages from every validation go into one vector, so a
 * single assertion covers them all.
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
import oracle.dmt.dm4j.wizard.state.transforms.StratifiedSplitState;
import oracle.dmt.dm4j.wizard.state.transformsteps.CaseCountDataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.SplitFinishState;
import oracle.dmt.dm4j.wizard.state.transformsteps.SplitNameState;
import oracle.dmt.dm4j.wizard.state.transformsteps.SplitSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.StratifiedSplitTargetState;
import oracle.dmt.dm4j.wizard.steps.StepType;

import org.junit.Test;

/**
 * The stratified split wizard run headless: its steps set as its pages set them, then finished.
 */
public class StratifiedSplitDirectorTest
{
  @Test
  public void eachTargetValueIsSplitByThePercentages() throws Exception
  {
    // MOD(X, 4) = 0 marks every fourth row of 1..1000 as GRADE 'A', so the table holds 250 A rows
    // and 750 B rows, the two strata the split must keep in proportion.
    StandInDatabase.connect("STRATSPLIT_T",
      "CREATE TABLE CUST AS SELECT X AS ID, MOD(X, 7) AS AGE, CASE WHEN MOD(X, 4) = 0 THEN 'A' ELSE 'B' END AS GRADE FROM SYSTEM_RANGE(1, 1000)");
    Connection conn = DM4JConnectionManager.getDbConnection();
    StratifiedSplitState state = new StratifiedSplitState(new BrowserContext(null, LaunchPoint.MENU), conn);
    // With the display off, finish opens no windows, so the run needs no screen.
    state.setDisplayUI(false);
    CaseCountDataState data = new CaseCountDataState(state, "DATA_STEP_NAME", StepType.DATA_STEP);
    state.addStep(StepType.DATA_STEP, data);
    StratifiedSplitTargetState target = new StratifiedSplitTargetState(state, "TARGET_STEP_NAME", StepType.SETTING_STEP);
    state.addStep(StepType.SETTING_STEP, target);
    SplitSettingsState settings = new SplitSettingsState(state, "SETTING_STEP_NAME", StepType.SETTING_STEP_1);
    state.addStep(StepType.SETTING_STEP_1, settings);
    SplitNameState name = new SplitNameState(state, "NAME_STEP_NAME", StepType.NAME_STEP);
    state.addStep(StepType.NAME_STEP, name);
    state.addStep(StepType.FINISH_STEP, new SplitFinishState(state, "FINISH_STEP_NAME", StepType.FINISH_STEP));

    data.loadStep();
    data.setSelectedTableName("CUST");
    Vector messages = new Vector();
    data.validate(messages);
    // postValidate follows validate, as the wizard does on leaving the data page, before the
    // target step is loaded.
    data.postValidate(messages);
    target.loadStep();
    target.setTargetColumnName("GRADE");
    settings.loadStep();
    settings.setBuildTablePercentage("80");
    settings.setTestTablePercentage("20");
    settings.validate(messages);
    name.loadStep();
    name.validate(messages);
    assertTrue(messages.toString(), messages.isEmpty());

    // A fresh vector takes finish's messages; isWizardFinished then confirms the run went through.
    state.finish(new Vector());
    assertTrue(state.isWizardFinished());
    String build = name.getOutputBuildTable();
    String test = name.getOutputTestTable();
    ResultSet rs = conn.createStatement().executeQuery("SELECT GRADE, COUNT(*) FROM \"" + build + "\" GROUP BY GRADE ORDER BY GRADE");
    rs.next();
    int a = rs.getInt(2);
    rs.next();
    int b = rs.getInt(2);
    // ORDER BY returns A before B; at 80 percent, A expects 250 × 0.8 = 200 rows and B 750 × 0.8 =
    // 600, and the bounds allow about ±30 and ±60 around them.
    assertTrue(a + " " + b, a > 170 && a < 230 && b > 540 && b < 660);
    // UNION ALL keeps every row of both tables, so a count of 1000 means build and test together
    // hold as many rows as the source.
    rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM (SELECT ID FROM \"" + build + "\" UNION ALL SELECT ID FROM \"" + test + "\")");
    rs.next();
    assertEquals(1000, rs.getInt(1));
    conn.close();
  }
}
