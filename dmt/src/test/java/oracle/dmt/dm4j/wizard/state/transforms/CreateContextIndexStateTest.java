/*
 * Runs the text index wizard without its pages: data, column and finish steps are registered,
 * filled in and validated, then finish runs while a DialogDriver answers the message dialog it
 * brings up. The test checks the statement the state built and that the database dictionary now
 * reports the index on the column.
 */
package oracle.dmt.dm4j.wizard.state.transforms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.sql.Connection;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DialogDriver;
import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.wizard.state.transformsteps.CreateContextIndexColumnState;
import oracle.dmt.dm4j.wizard.state.transformsteps.CreateContextIndexDataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.CreateContextIndexFinishState;
import oracle.dmt.dm4j.wizard.steps.StepType;

import org.junit.Test;

/**
 * The text index wizard, run headless as its pages run it: it creates a text (context) index on
 * the chosen column, which the text engine's stand-in keeps in its catalogue.
 */
public class CreateContextIndexStateTest
{
  @Test
  public void createsATextIndexOnTheChosenColumn() throws Exception
  {
    // NOTES has a text column BODY, the one the index is made on.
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
    // validate appends to the shared vector, so the single size check below covers both the data
    // and the column step.
    data.validate(validations);
    column.load();
    column.setSelectedAttribute("BODY");
    column.validate(validations);
    finish.load();
    // finish.load gives a default index name from the table: NOTES gives NOTES_CTX.
    assertEquals("NOTES_CTX", finish.getIndexName());
    assertEquals(0, validations.size());

    // once made, the index's table is looked for in the main window, which, not connected here,
    // says it is not there
    if (BrowserFrame.getMainFrame() == null)
      new BrowserFrame();
    // The handler runs apart from this thread, so it records into a final vector that is read here
    // after finish.
    final Vector messages = new Vector();
    // Each dialog that opens has its JOptionPane message recorded and is then disposed, so finish
    // does not stay blocked on it.
    DialogDriver driver = new DialogDriver(new DialogDriver.Handler()
      {
        public void handle(JDialog dialog)
        {
          messages.add(DialogDriver.find(dialog, JOptionPane.class).getMessage());
          dialog.dispose();
        }
      });
    state.finish(new Vector());
    // Waits at most 100 × 100 ms, ten seconds, for the first message, leaving as soon as one
    // arrives.
    for (int i = 0; i < 100 && messages.isEmpty(); i++)
      Thread.sleep(100);
    driver.interrupt();
    assertEquals(messages.toString(), 1, messages.size());
    // The statement keeps the two spaces after ON as the state builds it, and creates the CONTEXT
    // index with nopopulate so it is not filled when made.
    assertEquals("CREATE INDEX \"TEXT_USER\".\"NOTES_CTX\" ON  \"TEXT_USER\".\"NOTES\"(\"BODY\") " +
                 "INDEXTYPE IS CTXSYS.CONTEXT PARAMETERS('nopopulate')",
                 state.getSQLStatements()[0].toString());
    // On failure the assertion shows the state's validations.
    assertFalse(state.getValidations().toString(), state.isAborted());
    // the dictionary knows the column's text index now
    Connection conn = DM4JConnectionManager.getDbConnection();
    // A fresh connection reads the index name back through DatabaseMetadata for this schema, table
    // and column.
    assertEquals("NOTES_CTX", DatabaseMetadata.getContextIndexName(conn, "TEXT_USER", "NOTES", "BODY"));
    conn.close();
  }
}
