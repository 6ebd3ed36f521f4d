/*
 * Drives the text wizard without dialogs on a three-row table of notes. It adds seven steps in
 * page order and leaves each after setting what its page would set. The test sets the data, case
 * id, text column and name steps, while the context index and feature extraction steps keep what
 * they load. After finish, the assertions join the explain table to the mapping table on
 * ATTRIBUTE_ID to read terms and weights per SEQUENCE_ID, and they look up the index on NOTE in
 * the dictionary.
 */
package oracle.dmt.dm4j.wizard.director.transforms;

import static oracle.dmt.dm4j.wizard.director.transforms.BinningSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.wizard.state.transforms.ODMrTextState;
import oracle.dmt.dm4j.wizard.state.transformsteps.ODMrTextContextIndexSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.ODMrTextFeatureExtractionSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.ODMrTextFinishState;
import oracle.dmt.dm4j.wizard.state.transformsteps.ODMrTextNameState;
import oracle.dmt.dm4j.wizard.state.transformsteps.TextCaseIdState;
import oracle.dmt.dm4j.wizard.state.transformsteps.TextDataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.TextSettingsState;
import oracle.dmt.dm4j.wizard.steps.StepType;

import org.junit.Test;

/**
 * The text wizard of the Data menu run headless on a table of notes: its block indexes the text
 * column, prepares the features of each note and writes the explain and mapping tables.
 */
public class ODMrTextDirectorTest
{
  /**
   * Statements passed to StandInDatabase.connect: a key column the case id step can pick and a
   * CLOB column, filled with three notes by one multi-row insert.
   */
  static final String[] NOTES = {
    "CREATE TABLE NOTES (ID NUMBER PRIMARY KEY, NOTE CLOB)",
    "INSERT INTO NOTES VALUES (1, 'The weather is sunny and warm.'), (2, 'Rain and wind: the weather is cold.'), " +
    "(3, 'Sunny sunny beach!')" };

  @Test
  public void textWizardWritesTheTermsAndWeightsOfEachNote() throws Exception
  {
    // TEXT_T is the schema name that the dictionary lookup at the end passes again.
    StandInDatabase.connect("TEXT_T", NOTES);
    Connection conn = DM4JConnectionManager.getDbConnection();
    ODMrTextState state = new ODMrTextState(new BrowserContext(null, LaunchPoint.MENU), conn);
    dialog(state);
    // The value add returns is cast back to each step's type so the test can call that step's
    // setters; the state and the step are given the same StepType.
    TextDataState data = (TextDataState)add(state, StepType.DATA_STEP, new TextDataState(state, "", StepType.DATA_STEP));
    TextCaseIdState caseId = (TextCaseIdState)add(state, StepType.SETTING_STEP, new TextCaseIdState(state, "", StepType.SETTING_STEP));
    TextSettingsState text = (TextSettingsState)add(state, StepType.SETTING_STEP_1, new TextSettingsState(state, "", StepType.SETTING_STEP_1));
    add(state, StepType.SETTING_STEP_2, new ODMrTextContextIndexSettingsState(state, "", StepType.SETTING_STEP_2));
    add(state, StepType.SETTING_STEP_3, new ODMrTextFeatureExtractionSettingsState(state, "", StepType.SETTING_STEP_3));
    ODMrTextNameState name = (ODMrTextNameState)add(state, StepType.NAME_STEP, new ODMrTextNameState(state, "", StepType.NAME_STEP));
    add(state, StepType.FINISH_STEP, new ODMrTextFinishState(state, "", StepType.FINISH_STEP));
    data.loadStep();
    data.setSelectedTableName("NOTES");
    leave(data);
    leave(caseId);
    // The test never names the case column, so ID, the table's primary key, must be what the step
    // chose by the time it was left.
    assertEquals("ID", caseId.getSequenceAttribute());
    text.setSelectedAttributes(new Object[] { "NOTE" });
    leave(text);
    // The indexing and feature extraction steps are left with their loaded settings.
    for (StepType t : new StepType[] { StepType.SETTING_STEP_2, StepType.SETTING_STEP_3 })
      leave(state.getStep(t));
    name.loadStep();
    name.setOutputExplainTable("NOTES_EXPL");
    name.setOutputMappingTable("NOTES_MAP");
    leave(name);
    leave(state.getStep(StepType.FINISH_STEP));
    // An empty Vector is passed to finish; the assertion below uses the state's validations as its
    // message when the wizard did not finish.
    state.finish(new Vector());
    assertTrue(state.getValidations().toString(), state.isWizardFinished());

    // the words of each note but the stop words; "sunny" twice in the third
    assertEquals("BEACH,SUNNY", column(conn, "SELECT m.TEXT FROM NOTES_EXPL e, NOTES_MAP m " +
                                             "WHERE e.ATTRIBUTE_ID = m.ATTRIBUTE_ID AND e.SEQUENCE_ID = 3 ORDER BY m.TEXT"));
    // Note 2 keeps four terms: "and", "the" and "is" are dropped, and the colon and period appear
    // in no term.
    assertEquals("COLD,RAIN,WEATHER,WIND", column(conn, "SELECT m.TEXT FROM NOTES_EXPL e, NOTES_MAP m " +
                                             "WHERE e.ATTRIBUTE_ID = m.ATTRIBUTE_ID AND e.SEQUENCE_ID = 2 ORDER BY m.TEXT"));
    // "sunny" weighs more where it occurs twice; "warm", in one note, more than "weather", in two
    assertTrue(weight(conn, 3, "SUNNY") > weight(conn, 1, "SUNNY") && weight(conn, 1, "WARM") > weight(conn, 1, "WEATHER"));
    // the index is known to the dictionary: the next run finds it
    assertEquals("NOTES_IX", DatabaseMetadata.getContextIndexName(conn, "TEXT_T", "NOTES", "NOTE"));
    conn.close();
  }

  /**
   * Reads the VALUE of one term in one note from the joined tables and parses it as a double; the
   * term is matched with = inside quotes, so it must be given in upper case, as the mapping table
   * holds it.
   */
  private static double weight(Connection conn, int note, String term) throws Exception
  {
    return Double.parseDouble(column(conn, "SELECT e.VALUE FROM NOTES_EXPL e, NOTES_MAP m WHERE e.ATTRIBUTE_ID = m.ATTRIBUTE_ID " +
                                           "AND e.SEQUENCE_ID = " + note + " AND m.TEXT = '" + term + "'"));
  }
}
