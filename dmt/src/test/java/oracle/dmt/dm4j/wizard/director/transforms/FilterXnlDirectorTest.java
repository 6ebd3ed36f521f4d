/*
 * Drives the transactional filter wizard without its pages. A data step in ID, attribute and value
 * form, an attribute list, filter settings, a name step and a finish step are registered on one
 * FilterXnlState and filled in page order. Bad choices are checked to be refused before valid ones
 * are set. The wizard is finished once, then its settings are changed and it is finished again
 * into a second view, and the cases of each view are counted.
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
import oracle.dmt.dm4j.wizard.state.commonsteps.MultiRecordCaseData;
import oracle.dmt.dm4j.wizard.state.transforms.FilterXnlState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FilterXnlAttrListState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FilterXnlSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FinishState;
import oracle.dmt.dm4j.wizard.state.transformsteps.TableViewNameState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.transformsteps.FilterXnlSettingsStateError;

import org.junit.Test;

/**
 * The transactional filter wizard run headless: its steps set as its pages set them, then finished.
 */
public class FilterXnlDirectorTest
{
  @Test
  public void keepsTheCasesWhoseSelectedAttributesSpreadEnough() throws Exception
  {
    // a case's values are ID, 2 ID and 3 ID, so across P1 and P3 max - min = 2 ID and max / min = 3
    StandInDatabase.connect("FILTERXNL_T",
      "CREATE TABLE BASKET AS SELECT C.X AS ID, 'P' || A.X AS ATTR, C.X * A.X AS VAL FROM SYSTEM_RANGE(1, 100) C, SYSTEM_RANGE(1, 3) A");
    Connection conn = DM4JConnectionManager.getDbConnection();
    FilterXnlState state = new FilterXnlState(new BrowserContext(null, LaunchPoint.MENU), conn);
    state.setDisplayUI(false);
    // Once the table, the multi-record flag and the three column mappings are set on this step,
    // the attribute step lists ATTR's values.
    MultiRecordCaseData data = new MultiRecordCaseData(state, "DATA_STEP_NAME", StepType.DATA_STEP);
    state.addStep(StepType.DATA_STEP, data);
    FilterXnlAttrListState attrs = new FilterXnlAttrListState(state, "SETTING_STEP_NAME", StepType.SETTING_STEP);
    state.addStep(StepType.SETTING_STEP, attrs);
    FilterXnlSettingsState settings = new FilterXnlSettingsState(state, "SETTING_STEP_NAME", StepType.SETTING_STEP_1);
    state.addStep(StepType.SETTING_STEP_1, settings);
    TableViewNameState name = new TableViewNameState(state, "NAME_STEP_NAME", StepType.NAME_STEP);
    state.addStep(StepType.NAME_STEP, name);
    state.addStep(StepType.FINISH_STEP, new FinishState(state, "FINISH_STEP_NAME", StepType.FINISH_STEP));

    data.loadStep();
    data.setSelectedTableName("BASKET");
    data.setMultipleRecordCaseFormat(true);
    data.setSequenceIDMapping("ID");
    data.setAttributeNameMapping("ATTR");
    data.setValueMapping("VAL");
    Vector messages = new Vector();
    data.validate(messages);
    attrs.loadStep();
    // The three values are P1, P2 and P3.
    assertEquals(3, attrs.getAttributeList().size());
    // A single attribute is refused; P1 and P3 together are accepted below.
    attrs.setSelectedAttributes(new Object[] { "P1" });
    attrs.validate(messages);
    assertEquals(FilterXnlSettingsStateError.FILTER_XNL_MIN_ATTRIBUTES, ((StateValidation)messages.get(0)).getType());
    messages.clear();
    attrs.setSelectedAttributes(new Object[] { "P1", "P3" });
    attrs.validate(messages);
    settings.loadStep();
    // With neither criterion on, the settings are refused.
    settings.setIsMaxByMin(false);
    settings.setIsMaxMinusMin(false);
    settings.validate(messages);
    assertEquals(FilterXnlSettingsStateError.FILTER_XNL_NO_CRITERIA, ((StateValidation)messages.get(0)).getType());
    messages.clear();
    // With both criteria on, max / min is 3 for every case, which is above 2.5. So only max - min
    // = 2 ID reaching 100 sorts the cases, keeping IDs 50 to 100.
    settings.setIsMaxByMin(true);
    settings.setFilterXnlMaxByMin(new Double(2.5));
    settings.setIsMaxMinusMin(true);
    settings.setFilterXnlMaxMinusMin(new Double(100));
    settings.validate(messages);
    name.loadStep();
    name.setViewName("BASKET_F");
    name.validate(messages);
    assertTrue(messages.toString(), messages.isEmpty());

    state.finish(new Vector());
    assertTrue(state.isWizardFinished());
    ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*), COUNT(DISTINCT ID), MIN(ID) FROM BASKET_F");
    rs.next();
    // The 51 cases from ID 50 keep all three of their rows, P2 included, so 153 rows.
    assertEquals(153, rs.getInt(1));
    assertEquals(51, rs.getInt(2));
    assertEquals(50, rs.getInt(3));
    // Apply Not keeps the other cases: max - min = 2 ID reaches 100 from ID 50 on
    settings.setIsMaxByMin(false);
    // The steps are not loaded or validated again before this second finish; only the changed
    // setters and the new view name differ from the first run.
    settings.setIsApplyNot(true);
    name.setViewName("BASKET_N");
    state.finish(new Vector());
    rs = conn.createStatement().executeQuery("SELECT COUNT(DISTINCT ID), MAX(ID) FROM BASKET_N");
    rs.next();
    assertEquals("49 49", rs.getInt(1) + " " + rs.getInt(2));
    conn.close();
  }

}
