/*
 * Drives the sample wizard without dialogs over two tables. CUST has 1000 rows, with GRADE A for
 * even ids and B for odd. BASKET has 900 rows, three for each of 300 ids. Each test calls open to
 * add the four steps and pick a table, then validate, which loads the settings and name steps and
 * gathers the messages of the data, settings and name steps into one list. Tests then either
 * finish and count the rows of the result, or check which validation types are reported.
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
import oracle.dmt.dm4j.wizard.state.transforms.SampleState;
import oracle.dmt.dm4j.wizard.state.transformsteps.CaseCountDataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FinishState;
import oracle.dmt.dm4j.wizard.state.transformsteps.SampleSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.TableViewNameState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.transformsteps.NameStateError;
import oracle.dmt.dm4j.wizard.validation.transformsteps.SampleSettingsStateError;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The sample wizard run headless: its steps set as its pages set them, then finished.
 */
public class SampleDirectorTest
{
  private Connection m_conn;
  private SampleState m_state;
  private CaseCountDataState m_data;
  private SampleSettingsState m_settings;
  private TableViewNameState m_name;

  @BeforeClass
  public static void tables() throws Exception
  {
    StandInDatabase.connect("SAMPLE_T",
      "CREATE TABLE CUST AS SELECT X AS ID, MOD(X, 7) AS AGE, CASE WHEN MOD(X, 2) = 0 THEN 'A' ELSE 'B' END AS GRADE FROM SYSTEM_RANGE(1, 1000)",
      "CREATE TABLE BASKET AS SELECT C.X AS ID, 'P' || A.X AS ATTR, C.X * A.X AS VAL FROM SYSTEM_RANGE(1, 300) C, SYSTEM_RANGE(1, 3) A");
  }

  private void open(String table) throws Exception
  {
    m_conn = DM4JConnectionManager.getDbConnection();
    m_state = new SampleState(new BrowserContext(null, LaunchPoint.MENU), m_conn);
    m_state.setDisplayUI(false);
    m_data = new CaseCountDataState(m_state, "DATA_STEP_NAME", StepType.DATA_STEP);
    m_state.addStep(StepType.DATA_STEP, m_data);
    m_settings = new SampleSettingsState(m_state, "SETTING_STEP_NAME", StepType.SETTING_STEP);
    m_state.addStep(StepType.SETTING_STEP, m_settings);
    m_name = new TableViewNameState(m_state, "NAME_STEP_NAME", StepType.NAME_STEP);
    m_state.addStep(StepType.NAME_STEP, m_name);
    m_state.addStep(StepType.FINISH_STEP, new FinishState(m_state, "FINISH_STEP_NAME", StepType.FINISH_STEP));
    m_data.loadStep();
    m_data.setSelectedTableName(table);
  }

  /**
   * The data step's postValidate result is ignored; only the list is returned, with messages in
   * step order.
   */
  private Vector validate() throws Exception
  {
    Vector messages = new Vector();
    m_data.validate(messages);
    m_data.postValidate(messages);
    m_settings.loadStep();
    m_settings.validate(messages);
    m_name.loadStep();
    m_name.validate(messages);
    return messages;
  }

  /**
   * Reads the first two columns of the first row only, as ints.
   */
  private int[] counts(String sql) throws Exception
  {
    ResultSet rs = m_conn.createStatement().executeQuery(sql);
    rs.next();
    return new int[] { rs.getInt(1), rs.getInt(2) };
  }

  @Test
  public void sampleByNumberOfCasesKeepsAboutThatManyRows() throws Exception
  {
    open("CUST");
    // Called once before the setters so that the later steps are loaded; its messages are
    // discarded.
    validate();
    m_settings.setSampleNumberOfCases(new Long(200));
    m_name.setViewName("CUST_S");
    // With create-table off, the output is a view, as the USER_VIEWS count below confirms.
    m_name.setCreateTable(false);
    Vector messages = validate();
    assertTrue(messages.toString(), messages.isEmpty());

    m_state.finish(new Vector());
    assertTrue(m_state.isWizardFinished());
    int[] n = counts("SELECT COUNT(*), COUNT(DISTINCT GRADE) FROM CUST_S");
    // 200 cases are asked of 1000, but the row count is only checked to lie between 151 and 249,
    // and both grades must appear.
    assertTrue(String.valueOf(n[0]), n[0] > 150 && n[0] < 250);
    assertEquals(2, n[1]);
    assertEquals(1, counts("SELECT COUNT(*), 0 FROM USER_VIEWS WHERE VIEW_NAME = 'CUST_S'")[0]);
    m_conn.close();
  }

  @Test
  public void transactionalSampleByPercentageKeepsWholeCases() throws Exception
  {
    open("BASKET");
    m_data.setMultipleRecordCaseFormat(true);
    m_data.setSequenceIDMapping("ID");
    m_data.setAttributeNameMapping("ATTR");
    m_data.setValueMapping("VAL");
    validate();
    // Turns off sampling by count, so the percentage set next applies.
    m_settings.setSampleByNumberOfCases(false);
    m_settings.setSamplePercentageOfCases(new Double(50));
    m_name.setViewName("BASKET_S");
    assertTrue(validate().isEmpty());

    m_state.finish(new Vector());
    int[] n = counts("SELECT COUNT(*), COUNT(DISTINCT ID) FROM BASKET_S");
    // Half of 300 ids is 150, and any count from 111 to 189 passes; each kept id must bring all
    // three of its rows, so the row count is three times the id count.
    assertTrue(String.valueOf(n[1]), n[1] > 110 && n[1] < 190);
    assertEquals(3 * n[1], n[0]);
    m_conn.close();
  }

  @Test
  public void sampleLargerThanTheTableAndATakenNameAreRefused() throws Exception
  {
    open("CUST");
    validate();
    // 1001 is one more than CUST's 1000 rows, and the view name CUST is already taken by the
    // table.
    m_settings.setSampleNumberOfCases(new Long(1001));
    m_name.setViewName("CUST");
    Vector messages = validate();
    // The combined list holds only the range error, so the name step is then validated alone, on a
    // cleared list, to read its duplicate-name error.
    assertEquals(SampleSettingsStateError.RANGE_VALIDATION, ((StateValidation)messages.get(0)).getType());
    assertEquals(1, messages.size());
    messages.clear();
    m_name.validate(messages);
    assertEquals(NameStateError.VIEW_NAME_DUPLICATE, ((StateValidation)messages.get(0)).getType());
    m_conn.close();
  }
}
