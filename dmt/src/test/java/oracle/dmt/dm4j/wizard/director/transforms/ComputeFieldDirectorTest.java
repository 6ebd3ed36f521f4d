/*
 * Drives the compute field wizard without its pages. Data, settings, name and finish steps are
 * registered on one ComputeFieldState, filled in page order and validated into one vector. An
 * empty list of expressions is checked first and must be refused. The wizard is then finished, and
 * the test reads back the created view's rows, its column count and its table comment.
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
import oracle.dmt.dm4j.wizard.state.transforms.ComputeFieldState;
import oracle.dmt.dm4j.wizard.state.transformsteps.ComputeFieldEntry;
import oracle.dmt.dm4j.wizard.state.transformsteps.ComputeFieldSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FinishState;
import oracle.dmt.dm4j.wizard.state.transformsteps.ViewNameState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.transformsteps.ComputeFieldSettingsStateError;

import org.junit.Test;

/**
 * The compute field wizard run headless: its steps set as its pages set them, then finished.
 */
public class ComputeFieldDirectorTest
{
  @Test
  public void viewHoldsTheTableAndTheComputedColumns() throws Exception
  {
    // Row 3 has a null GRADE, which the NVL fallback in the second expression turns into NONE.
    StandInDatabase.connect("COMPUTE_T",
      "CREATE TABLE CUST (ID NUMBER, AGE NUMBER, GRADE VARCHAR2(1))",
      "INSERT INTO CUST VALUES (1, 30, 'a'), (2, 45, 'b'), (3, 7, NULL)");
    Connection conn = DM4JConnectionManager.getDbConnection();
    ComputeFieldState state = new ComputeFieldState(new BrowserContext(null, LaunchPoint.MENU), conn);
    state.setDisplayUI(false);
    DataState data = new DataState(state, "DATA_STEP_NAME", StepType.DATA_STEP);
    state.addStep(StepType.DATA_STEP, data);
    ComputeFieldSettingsState settings = new ComputeFieldSettingsState(state, "SETTING_STEP_NAME", StepType.SETTING_STEP);
    state.addStep(StepType.SETTING_STEP, settings);
    ViewNameState name = new ViewNameState(state, "NAME_STEP_NAME", StepType.NAME_STEP);
    state.addStep(StepType.NAME_STEP, name);
    state.addStep(StepType.FINISH_STEP, new FinishState(state, "FINISH_STEP_NAME", StepType.FINISH_STEP));

    data.loadStep();
    data.setSelectedTableName("CUST");
    settings.loadStep();
    Vector messages = new Vector();
    // With no entries at all, the settings step must report that no expression was given.
    settings.setAttributes(new ComputeFieldEntry[0]);
    settings.validate(messages);
    assertEquals(ComputeFieldSettingsStateError.COMPUTE_FIELD_NO_EXPRESSION, ((StateValidation)messages.get(0)).getType());
    messages.clear();
    // The name "Grade Up" has a space and mixed case and is kept as written, which is why the view
    // query below quotes it.
    settings.setAttributes(new ComputeFieldEntry[] { new ComputeFieldEntry("AGE_MONTHS", "AGE * 12"),
                                                     new ComputeFieldEntry("Grade Up", "NVL(UPPER(GRADE), 'NONE')") });
    settings.validate(messages);
    name.loadStep();
    name.setViewName("CUST_C");
    // This comment is read back from USER_TAB_COMMENTS after finishing.
    name.setViewComment("ages in months");
    name.validate(messages);
    // After the clear, only the valid settings and the name step added messages, so the vector
    // must now be empty.
    assertTrue(messages.toString(), messages.isEmpty());

    state.finish(new Vector());
    assertTrue(state.isWizardFinished());
    ResultSet rs = conn.createStatement().executeQuery("SELECT ID, AGE, AGE_MONTHS, \"Grade Up\" FROM CUST_C ORDER BY ID");
    rs.next();
    // Row 1 has AGE 30, so 30 times 12 is 360, and UPPER('a') gives A.
    assertEquals(360, rs.getInt(3));
    assertEquals("A", rs.getString(4));
    // Row 2 is skipped. Row 3 has AGE 7, giving 84, and a null GRADE, giving NONE.
    rs.next();
    rs.next();
    assertEquals(84, rs.getInt(3));
    assertEquals("NONE", rs.getString(4));
    // ID, AGE and GRADE from CUST plus the two computed columns make five.
    assertEquals(5, conn.createStatement().executeQuery("SELECT * FROM CUST_C").getMetaData().getColumnCount());
    rs = conn.createStatement().executeQuery("SELECT COMMENTS FROM USER_TAB_COMMENTS WHERE TABLE_NAME = 'CUST_C'");
    rs.next();
    assertEquals("ages in months", rs.getString(1));
    conn.close();
  }
}
