package oracle.dmt.dm4j.wizard.state.transforms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.wizard.state.transformsteps.CreateContextIndexColumnState;
import oracle.dmt.dm4j.wizard.state.transformsteps.CreateContextIndexDataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.CreateContextIndexFinishState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;

import org.junit.Test;

/**
 * The text index wizard, run headless as its pages run it: it creates a text (context) index on
 * the chosen column. The stand-in has no text engine, so the statement is made and sent, and the
 * database refuses it.
 */
public class CreateContextIndexStateTest
{
  @Test
  public void createsATextIndexOnTheChosenColumn() throws Exception
  {
    StandInDatabase.connect("TEXT_USER", "CREATE TABLE NOTES (ID NUMBER, BODY VARCHAR2(4000))");
    CreateContextIndexState state = new CreateContextIndexState(new BrowserContext(null, LaunchPoint.MENU),
                                                                DM4JConnectionManager.getDbConnection());
    state.setDisplayUI(false);
    CreateContextIndexDataState data = new CreateContextIndexDataState(state, "D", StepType.DATA_STEP);
    state.addStep(StepType.DATA_STEP, data);
    CreateContextIndexColumnState column = new CreateContextIndexColumnState(state, "C", StepType.SETTING_STEP);
    state.addStep(StepType.SETTING_STEP, column);
    CreateContextIndexFinishState finish = new CreateContextIndexFinishState(state, "F", StepType.FINISH_STEP);
    state.addStep(StepType.FINISH_STEP, finish);
    data.load();
    data.setSelectedSchemaName("TEXT_USER");
    data.setSelectedTableName("NOTES");
    Vector validations = new Vector();
    data.validate(validations);
    column.load();
    column.setSelectedAttribute("BODY");
    column.validate(validations);
    finish.load();
    assertEquals("NOTES_CTX", finish.getIndexName());
    assertEquals(0, validations.size());

    state.finish(new Vector());
    assertEquals("CREATE INDEX \"TEXT_USER\".\"NOTES_CTX\" ON  \"TEXT_USER\".\"NOTES\"(\"BODY\") " +
                 "INDEXTYPE IS CTXSYS.CONTEXT PARAMETERS('nopopulate')",
                 state.getSQLStatements()[0].toString());
    assertTrue(state.isAborted());
    StateValidation failure = (StateValidation)state.getValidations().get(0);
    assertTrue(failure.getCauseMessage(), failure.getCauseMessage().contains("CTXSYS"));
  }
}
