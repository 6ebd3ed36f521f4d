/*
 * Drives the recode wizard without dialogs against two tables created once per class. One is a
 * three-row CUST with a NUMBER, a one-letter VARCHAR2 and an all-NULL DATE column; the other is a
 * BASKET of 300 rows, three attribute rows for each of 100 ids. Each test calls open to build the
 * four steps, sets schemes on the settings step's model, then calls finish. finish validates,
 * builds the view, reads it back and closes the connection, so open must come first and finish
 * last.
 */
package oracle.dmt.dm4j.wizard.director.transforms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.wizard.state.transforms.RecodeWizardState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FinishState;
import oracle.dmt.dm4j.wizard.state.transformsteps.RecodeDataSource;
import oracle.dmt.dm4j.wizard.state.transformsteps.RecodeDataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.RecodeScheme;
import oracle.dmt.dm4j.wizard.state.transformsteps.RecodeSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.ViewNameState;
import oracle.dmt.dm4j.wizard.steps.StepType;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The recode wizard run headless: its steps set as its pages set them, then finished.
 */
public class RecodeDirectorTest
{
  /**
   * Scans the model's ATTRIBUTE_NAME_IDX column linearly for the row index of an attribute and
   * returns -1 when no row matches.
   */
  private static int row(RecodeDataSource model, String column)
  {
    for (int i = 0; i < model.getRowCount(); i++)
      if (column.equals(model.getData(RecodeDataSource.ATTRIBUTE_NAME_IDX, i)))
        return i;
    return -1;
  }

  /**
   * Filled by open and used by finish within a single test.
   */
  private Connection m_conn;
  private RecodeWizardState m_state;
  private RecodeDataState m_data;
  private RecodeSettingsState m_settings;
  private ViewNameState m_name;

  @BeforeClass
  public static void tables() throws Exception
  {
    // In BASKET, VAL is ID times the attribute's number, so P1 runs from 1 to 100, P2 from 2 to
    // 200 and P3 from 3 to 300.
    StandInDatabase.connect("RECODE_T",
      "CREATE TABLE CUST (ID NUMBER, AGE NUMBER, GRADE VARCHAR2(1), SEEN DATE)",
      "INSERT INTO CUST VALUES (1, 2, 'a', NULL), (2, 45, 'b', NULL), (3, NULL, 'a', NULL)",
      "CREATE TABLE BASKET AS SELECT C.X AS ID, 'P' || A.X AS ATTR, CAST(C.X * A.X AS NUMBER) AS VAL FROM SYSTEM_RANGE(1, 100) C, SYSTEM_RANGE(1, 3) A");
  }

  private void open(String table) throws Exception
  {
    m_conn = DM4JConnectionManager.getDbConnection();
    m_state = new RecodeWizardState(new BrowserContext(null, LaunchPoint.MENU), m_conn);
    // Runs the wizard with no dialogs shown.
    m_state.setDisplayUI(false);
    m_data = new RecodeDataState(m_state, "DATA_STEP_NAME", StepType.DATA_STEP);
    m_state.addStep(StepType.DATA_STEP, m_data);
    m_settings = new RecodeSettingsState(m_state, "SETTING_STEP_NAME", StepType.SETTING_STEP);
    m_state.addStep(StepType.SETTING_STEP, m_settings);
    m_name = new ViewNameState(m_state, "NAME_STEP_NAME", StepType.NAME_STEP);
    m_state.addStep(StepType.NAME_STEP, m_name);
    m_state.addStep(StepType.FINISH_STEP, new FinishState(m_state, "FINISH_STEP_NAME", StepType.FINISH_STEP));
    // The data step is loaded before a table is selected in it.
    m_data.loadStep();
    m_data.setSelectedTableName(table);
  }

  /**
   * Each result row becomes its first three columns joined by spaces and ended by ';', so every
   * query must select at least three columns.
   */
  private String finish(String view, String query) throws Exception
  {
    Vector messages = new Vector();
    m_settings.validate(messages);
    m_name.loadStep();
    m_name.setViewName(view);
    m_name.validate(messages);
    assertTrue(messages.toString(), messages.isEmpty());
    m_state.finish(new Vector());
    assertTrue(m_state.isWizardFinished());
    ResultSet rs = m_conn.createStatement().executeQuery(query);
    String rows = "";
    while (rs.next())
      rows += rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + ";";
    // The connection is closed here, so nothing may use m_conn after finish returns.
    m_conn.close();
    return rows;
  }

  @Test
  public void viewHoldsTheRecodedValues() throws Exception
  {
    open("CUST");
    Vector messages = new Vector();
    m_data.validate(messages);
    assertTrue(m_data.postValidate(messages));
    RecodeDataSource model = m_settings.getModel();
    // The model lists only SEEN, which is NULL in every row, as unused.
    assertEquals(Arrays.asList(new Object[] { "SEEN" }), model.getUnusedAttributes());
    // the schemes as the recode dialog makes them: source values quoted, numbers as decimals
    m_settings.setSchemes(row(model, "GRADE"), new ArrayList(Arrays.asList(new RecodeScheme[] {
      new RecodeScheme(RecodeScheme.SINGLE_VALUE, "'a'", "'a'", null, null, "'Good'", "'Good'", "VARCHAR2"),
      new RecodeScheme(RecodeScheme.OTHER_VALUE, null, null, null, null, "'Other'", "'Other'", "VARCHAR2") })));
    m_settings.setSchemes(row(model, "AGE"), new ArrayList(Arrays.asList(new RecodeScheme[] {
      new RecodeScheme(RecodeScheme.DEFINE_RANGE, "0", "0.0", "18", "18.0", "'Young'", "'Young'", "VARCHAR2"),
      new RecodeScheme(RecodeScheme.NULL_VALUE, null, null, null, null, "'Unknown'", "'Unknown'", "VARCHAR2") })));
    // Row 1: AGE 2 lies in 0 to 18 and becomes Young, and GRADE a becomes Good. Row 2: AGE 45
    // matches no AGE scheme and stays, and GRADE b falls to Other. Row 3: null AGE becomes
    // Unknown.
    assertEquals("1 Young Good;2 45 Other;3 Unknown Good;",
                 finish("CUST_R", "SELECT ID, AGE, GRADE FROM CUST_R ORDER BY ID"));
  }

  @Test
  public void transactionalRecodeChangesTheValuesOfTheChosenAttributeOnly() throws Exception
  {
    open("BASKET");
    // ID, ATTR and VAL are mapped as case, attribute name and value, so the model has one row per
    // ATTR value, three in all.
    m_data.setMultipleRecordCaseFormat(true);
    m_data.setSequenceIDMapping("ID");
    m_data.setAttributeNameMapping("ATTR");
    m_data.setValueMapping("VAL");
    Vector messages = new Vector();
    m_data.validate(messages);
    assertTrue(m_data.postValidate(messages));
    RecodeDataSource model = m_settings.getModel();
    assertEquals(3, model.getRowCount());
    m_settings.setSchemes(row(model, "P1"), new ArrayList(Arrays.asList(new RecodeScheme[] {
      new RecodeScheme(RecodeScheme.UPPER_RANGE, "50", "50.0", null, null, "50", "50.0", "NUMBER") })));
    // P1 values above 50 become 50, so its maximum drops from 100 to 50; P2 and P3 keep 200 and
    // 300, and each attribute keeps its 100 rows.
    assertEquals("P1 50 100;P2 200 100;P3 300 100;",
                 finish("BASKET_R", "SELECT ATTR, CAST(MAX(VAL) AS INTEGER), COUNT(*) FROM BASKET_R GROUP BY ATTR ORDER BY ATTR"));
  }
}
