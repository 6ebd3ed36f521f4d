/*
 * Drives the split wizard without dialogs over two tables: CUST with 1000 rows and BASKET with 300
 * rows, three for each of 100 ids. Each test calls run to add the four steps, pick the table,
 * validate the data step, load the later steps and name the build and test outputs. It then
 * changes settings and calls finish, which fails on any settings or name message before finishing.
 * The assertions count rows in the two outputs to check how the cases were shared between them.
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
import oracle.dmt.dm4j.wizard.state.transforms.SplitState;
import oracle.dmt.dm4j.wizard.state.transformsteps.CaseCountDataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.SplitFinishState;
import oracle.dmt.dm4j.wizard.state.transformsteps.SplitNameState;
import oracle.dmt.dm4j.wizard.state.transformsteps.SplitSettingsState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.transformsteps.NameStateError;
import oracle.dmt.dm4j.wizard.validation.transformsteps.SplitSettingsStateError;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The split wizard run headless: its steps set as its pages set them, then finished.
 */
public class SplitDirectorTest
{
  private Connection m_conn;
  private SplitState m_state;
  private CaseCountDataState m_data;
  private SplitSettingsState m_settings;
  private SplitNameState m_name;

  @BeforeClass
  public static void tables() throws Exception
  {
    StandInDatabase.connect("SPLIT_T",
      "CREATE TABLE CUST AS SELECT X AS ID, MOD(X, 7) AS AGE, CASE WHEN MOD(X, 2) = 0 THEN 'A' ELSE 'B' END AS GRADE FROM SYSTEM_RANGE(1, 1000)",
      "CREATE TABLE BASKET AS SELECT C.X AS ID, 'P' || A.X AS ATTR, C.X * A.X AS VAL FROM SYSTEM_RANGE(1, 100) C, SYSTEM_RANGE(1, 3) A");
  }

  /**
   * Returns the data step's messages, which the tests ignore; the settings and name steps are
   * loaded here so tests can change them afterwards.
   */
  private Vector run(String table, String build, String test) throws Exception
  {
    m_conn = DM4JConnectionManager.getDbConnection();
    m_state = new SplitState(new BrowserContext(null, LaunchPoint.MENU), m_conn);
    m_state.setDisplayUI(false);
    m_data = new CaseCountDataState(m_state, "DATA_STEP_NAME", StepType.DATA_STEP);
    m_state.addStep(StepType.DATA_STEP, m_data);
    m_settings = new SplitSettingsState(m_state, "SETTING_STEP_NAME", StepType.SETTING_STEP);
    m_state.addStep(StepType.SETTING_STEP, m_settings);
    m_name = new SplitNameState(m_state, "NAME_STEP_NAME", StepType.NAME_STEP);
    m_state.addStep(StepType.NAME_STEP, m_name);
    m_state.addStep(StepType.FINISH_STEP, new SplitFinishState(m_state, "FINISH_STEP_NAME", StepType.FINISH_STEP));
    m_data.loadStep();
    m_data.setSelectedTableName(table);
    Vector messages = new Vector();
    m_data.validate(messages);
    m_data.postValidate(messages);
    m_settings.loadStep();
    m_name.loadStep();
    m_name.setOutputBuildTable(build);
    m_name.setOutputTestTable(test);
    return messages;
  }

  /**
   * Returns the first column of the first row as an int.
   */
  private int count(String sql) throws Exception
  {
    ResultSet rs = m_conn.createStatement().executeQuery(sql);
    rs.next();
    return rs.getInt(1);
  }

  /**
   * Only the settings and name steps are validated here, after the test's changes.
   */
  private void finish() throws Exception
  {
    Vector messages = new Vector();
    m_settings.validate(messages);
    m_name.validate(messages);
    assertTrue(messages.toString(), messages.isEmpty());
    m_state.finish(new Vector());
    assertTrue(m_state.isWizardFinished());
  }

  @Test
  public void randomSplitPutsEachRowInOneOfTwoTablesByThePercentages() throws Exception
  {
    run("CUST", "CUST_BUILD", "CUST_TEST");
    m_settings.setBuildTablePercentage("70");
    m_settings.setTestTablePercentage("30");
    finish();
    int build = count("SELECT COUNT(*) FROM CUST_BUILD");
    // 70 percent of 1000 is 700; any count from 641 to 759 passes.
    assertTrue(String.valueOf(build), build > 640 && build < 760);
    assertEquals(1000 - build, count("SELECT COUNT(*) FROM CUST_TEST"));
    // UNION drops duplicate ids; 1000 distinct ids, together with counts that add to 1000, means
    // each row went to exactly one table.
    assertEquals(1000, count("SELECT COUNT(*) FROM (SELECT ID FROM CUST_BUILD UNION SELECT ID FROM CUST_TEST)"));
    m_conn.close();
  }

  @Test
  public void sequentialSplitOfTransactionalDataKeepsCasesWhole() throws Exception
  {
    run("BASKET", "BASKET_BUILD", "BASKET_TEST");
    // With ID, ATTR and VAL mapped as case, attribute name and value, the split counts whole cases
    // of three rows.
    m_data.setMultipleRecordCaseFormat(true);
    m_data.setSequenceIDMapping("ID");
    m_data.setAttributeNameMapping("ATTR");
    m_data.setValueMapping("VAL");
    // Without randomizing, the cases are split in order; the asserted counts give 60 ids (180
    // rows) to build and 40 ids to test.
    m_settings.setRandomizeBeforeSplit(false);
    // The outputs are made as views, not tables.
    m_name.setCreateTable(false);
    finish();
    assertEquals(180, count("SELECT COUNT(*) FROM BASKET_BUILD"));
    assertEquals(40, count("SELECT COUNT(DISTINCT ID) FROM BASKET_TEST"));
    // No id appears in both outputs, so no case is cut between them.
    assertEquals(0, count("SELECT COUNT(*) FROM BASKET_BUILD B, BASKET_TEST T WHERE B.ID = T.ID"));
    m_conn.close();
  }

  @Test
  public void percentagesNotMakingAHundredAndOneNameForBothAreRefused() throws Exception
  {
    run("CUST", "CUST_X", "CUST_X");
    // Only the build share changes, so the two shares no longer total 100.
    m_settings.setBuildTablePercentage("70");
    Vector messages = new Vector();
    m_settings.validate(messages);
    assertEquals(SplitSettingsStateError.SPLIT_TEST_INVALID_PERCENTAGE, ((StateValidation)messages.get(0)).getType());
    messages.clear();
    m_name.validate(messages);
    // The name step reports CUST_X, given for both outputs, as a duplicate.
    assertEquals(NameStateError.SPLIT_TEST_BUILD_TABLE_NAME_DUPLICATE, ((StateValidation)messages.get(0)).getType());
    m_conn.close();
  }
}
