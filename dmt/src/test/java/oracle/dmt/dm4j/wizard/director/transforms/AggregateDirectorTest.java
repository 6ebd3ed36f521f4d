/*
 * Drives the aggregate wizard without its pages. It registers the data, settings, table settings,
 * name and finish steps on one AggregateState, then loads and fills each step in page order.
 * Validation messages are collected in one vector, and the test finishes the wizard and reads the
 * view it created. A second test builds the function panel for an entry that is a bare column and
 * reads its combo box.
 */
package oracle.dmt.dm4j.wizard.director.transforms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.JComboBox;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DialogDriver;
import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.wizard.state.commonsteps.DataState;
import oracle.dmt.dm4j.wizard.state.transforms.AggregateState;
import oracle.dmt.dm4j.wizard.state.transformsteps.AggregateSettingsEntry;
import oracle.dmt.dm4j.wizard.state.transformsteps.AggregateSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.AggregateTableSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FinishState;
import oracle.dmt.dm4j.wizard.state.transformsteps.ViewNameState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.steps.transformsteps.AggregateFunctionDialog;
import oracle.dmt.dm4j.wizard.steps.transformsteps.AggregateFunctionPanel;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.transformsteps.AggregateSettingsStateError;

import org.junit.Test;

/**
 * The aggregate wizard run headless: its steps set as its pages set them, then finished.
 */
public class AggregateDirectorTest
{
  @Test
  public void viewHoldsTheAggregatesOfEachGroupThatPassesHaving() throws Exception
  {
    // CUST has 100 rows. GRADE is A when ID mod 4 is 0 and B when it is 1, 25 rows each; the other
    // 50 rows are C. The HAVING condition set below drops C, because 50 is not below 50.
    StandInDatabase.connect("AGGREGATE_T",
      "CREATE TABLE CUST AS SELECT X AS ID, MOD(X, 7) AS AGE, CASE WHEN MOD(X, 4) = 0 THEN 'A' WHEN MOD(X, 4) = 1 THEN 'B' ELSE 'C' END AS GRADE FROM SYSTEM_RANGE(1, 100)");
    Connection conn = DM4JConnectionManager.getDbConnection();
    AggregateState state = new AggregateState(new BrowserContext(null, LaunchPoint.MENU), conn);
    state.setDisplayUI(false);
    DataState data = new DataState(state, "DATA_STEP_NAME", StepType.DATA_STEP);
    state.addStep(StepType.DATA_STEP, data);
    AggregateSettingsState settings = new AggregateSettingsState(state, "SETTING_STEP_NAME", StepType.SETTING_STEP);
    state.addStep(StepType.SETTING_STEP, settings);
    // This step shares the display name of the settings step, but it is keyed by SETTING_STEP_1,
    // so both steps are registered side by side.
    AggregateTableSettingsState table = new AggregateTableSettingsState(state, "SETTING_STEP_NAME", StepType.SETTING_STEP_1);
    state.addStep(StepType.SETTING_STEP_1, table);
    ViewNameState name = new ViewNameState(state, "NAME_STEP_NAME", StepType.NAME_STEP);
    state.addStep(StepType.NAME_STEP, name);
    state.addStep(StepType.FINISH_STEP, new FinishState(state, "FINISH_STEP_NAME", StepType.FINISH_STEP));

    // The data step is loaded before the table is chosen, and the settings step is loaded only
    // once CUST is selected.
    data.loadStep();
    data.setSelectedTableName("CUST");
    settings.loadStep();
    Vector messages = new Vector();
    // Two entries share the output name N, and the duplicate-name error is expected first in the
    // list.
    settings.setAttributes(new AggregateSettingsEntry[] { new AggregateSettingsEntry("N", "COUNT(*)"),
                                                          new AggregateSettingsEntry("N", "SUM(AGE)") });
    settings.validate(messages);
    assertEquals(AggregateSettingsStateError.FUNCTION_NAME_DUPLICATE, ((StateValidation)messages.get(0)).getType());
    // Cleared so that the final check sees only the messages of the valid settings and the later
    // steps.
    messages.clear();
    // The entry GRADE with expression GRADE is a bare column placed beside the aggregates; it is
    // also the group by column set on the table step.
    settings.setAttributes(new AggregateSettingsEntry[] { new AggregateSettingsEntry("GRADE", "GRADE"),
                                                          new AggregateSettingsEntry("N", "COUNT(*)"),
                                                          new AggregateSettingsEntry("MEAN_AGE", "AVG(AGE)") });
    settings.validate(messages);
    table.loadStep();
    table.setGroupBy("GRADE");
    table.setHaving("COUNT(*) < 50");
    table.validate(messages);
    name.loadStep();
    name.setViewName("CUST_AGG");
    name.validate(messages);
    // Every validation since the clear added to the same vector, so this one check covers the
    // settings, table and name steps.
    assertTrue(messages.toString(), messages.isEmpty());

    state.finish(new Vector());
    assertTrue(state.isWizardFinished());
    // Ordered by GRADE, the view is expected to hold A, then B, and nothing else.
    ResultSet rs = conn.createStatement().executeQuery("SELECT GRADE, N, MEAN_AGE FROM CUST_AGG ORDER BY GRADE");
    rs.next();
    assertEquals("A", rs.getString(1));
    assertEquals(25, rs.getInt(2));
    // The expected mean is computed by the database from CUST rather than written out, and is
    // compared within 1e-9.
    ResultSet expected = conn.createStatement().executeQuery("SELECT AVG(AGE) FROM CUST WHERE GRADE = 'A'");
    expected.next();
    assertEquals(expected.getDouble(1), rs.getDouble(3), 1e-9);
    rs.next();
    assertEquals("B", rs.getString(1));
    assertEquals(25, rs.getInt(2));
    // C's 50 rows failed COUNT(*) < 50, so there is no third row.
    assertFalse(rs.next());
    conn.close();
  }

  /** A column alone (function NONE) whose name holds ALL opens for editing as NONE on that column. */
  @Test
  public void columnNamedWithAllOpensForEditing() throws Exception
  {
    // The dialog has a null owner, and the entry's expression is the quoted column INSTALL_DATE
    // with no function around it.
    AggregateFunctionPanel panel = new AggregateFunctionPanel(new AggregateFunctionDialog((Dialog)null, "", 7),
                                                              new AggregateSettingsEntry("D", "\"INSTALL_DATE\""));
    assertEquals("NONE", DialogDriver.find(panel, JComboBox.class).getSelectedItem());
  }
}
