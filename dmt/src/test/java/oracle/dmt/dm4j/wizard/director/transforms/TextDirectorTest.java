/*
 * Runs the text transformation wizard headless through the BinningSteps helpers: each step is
 * added, filled in and left as its page would be, then the director taken from the finished state
 * constructs and runs the task. The task runs as a scheduler job, so the test waits on the job's
 * state before reading its run status, the output view and the feature table.
 */
package oracle.dmt.dm4j.wizard.director.transforms;

import static oracle.dmt.dm4j.wizard.director.transforms.BinningSteps.*;
import static org.junit.Assert.assertEquals;

import java.sql.Connection;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.wizard.state.transforms.TextState;
import oracle.dmt.dm4j.wizard.state.transformsteps.TableNameState;
import oracle.dmt.dm4j.wizard.state.transformsteps.TextCaseIdState;
import oracle.dmt.dm4j.wizard.state.transformsteps.TextDataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.TextFinishState;
import oracle.dmt.dm4j.wizard.state.transformsteps.TextSettingsState;
import oracle.dmt.dm4j.wizard.steps.StepType;

import org.junit.Test;

/**
 * The text transformation of the Data menu (the mining API's) run headless: its task runs the
 * engine's transformation program, which writes the terms and weights of each note.
 */
public class TextDirectorTest
{
  @Test
  public void textTransformationTaskWritesTheTermsOfEachNote() throws Exception
  {
    StandInDatabase.connect("TEXT_J", ODMrTextDirectorTest.NOTES);
    Connection conn = DM4JConnectionManager.getDbConnection();
    // createSchema sets up the workbench tables in this schema before the wizard state is made on
    // the connection.
    DMEMetadata.createSchema(conn);
    TextState state = new TextState(new BrowserContext(null, LaunchPoint.MENU), conn);
    dialog(state);
    // add returns the step it registered, cast back to its own type so its setters can be called.
    TextDataState data = (TextDataState)add(state, StepType.DATA_STEP, new TextDataState(state, "", StepType.DATA_STEP));
    TextCaseIdState caseId = (TextCaseIdState)add(state, StepType.SETTING_STEP, new TextCaseIdState(state, "", StepType.SETTING_STEP));
    TextSettingsState text = (TextSettingsState)add(state, StepType.SETTING_STEP_1, new TextSettingsState(state, "", StepType.SETTING_STEP_1));
    TableNameState name = (TableNameState)add(state, StepType.NAME_STEP, new TableNameState(state, "", StepType.NAME_STEP));
    add(state, StepType.FINISH_STEP, new TextFinishState(state, "", StepType.FINISH_STEP));
    data.loadStep();
    data.setSelectedTableName("NOTES");
    leave(data);
    leave(caseId);
    // Only the NOTE column is chosen for the transformation.
    text.setSelectedAttributes(new Object[] { "NOTE" });
    leave(text);
    name.loadStep();
    name.setViewName("NOTES_TERMS");
    leave(name);
    leave(state.getStep(StepType.FINISH_STEP));
    TextDirector director = state.getTextDirector();
    director.construct();
    // run starts the task; the loop after it waits at most 200 × 100 ms, about 20 seconds, leaving
    // as soon as the job no longer reports RUNNING.
    run(director);

    // the task runs as a job in the background
    for (int i = 0; i < 200 && column(conn, "SELECT STATE FROM USER_SCHEDULER_JOBS").equals("RUNNING"); i++)
      Thread.sleep(100);
    // The status is read only after the wait, so a job still running would fail here; then note
    // 3's row must hold its terms as a JSON array of name and weight pairs.
    assertEquals("SUCCEEDED", column(conn, "SELECT STATUS FROM USER_SCHEDULER_JOB_RUN_DETAILS"));
    // per note, its terms and their weights, heaviest first; the terms kept in a feature table
    assertEquals("[{\"ATTRIBUTE_NAME\":\"SUNNY\",\"VALUE\":0.8355915419449176},{\"ATTRIBUTE_NAME\":\"BEACH\",\"VALUE\":0.5493512310263033}]",
                 column(conn, "SELECT NOTE FROM NOTES_TERMS WHERE ID = 3"));
    // The feature table is found by its DM$F0 name prefix in USER_TABLES; its TEXT values, sorted,
    // must be the seven terms kept across all notes.
    assertEquals("BEACH,COLD,RAIN,SUNNY,WARM,WEATHER,WIND",
                 column(conn, "SELECT TEXT FROM \"" + column(conn, "SELECT TABLE_NAME FROM USER_TABLES WHERE TABLE_NAME LIKE 'DM$F0%'") +
                              "\" ORDER BY TEXT"));
    conn.close();
  }
}
