/*
 * Tests that adding recode schemes through a RecodePanel records them in the shared RecodeState. A
 * setup run once before all tests creates NUMS, holding one large integer and one small fraction,
 * and GRADES, holding two letters. Each test builds a RecodeState on one column and drives panels
 * through the add helper. The numeric test runs each scheme's first value as an equality filter on
 * NUMS; the text test adds through two separate dialogs over one state while a handler presses OK
 * on the dialog it receives.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import static org.junit.Assert.assertEquals;

import java.awt.Dialog;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.swing.JDialog;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DialogDriver;
import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.dm4j.wizard.state.transformsteps.RecodeScheme;
import oracle.dmt.dm4j.wizard.state.transformsteps.RecodeState;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The recode dialog of one attribute: schemes added with its Add button as a user adds them.
 */
public class RecodePagesTest
{
  @BeforeClass
  public static void tables() throws Exception
  {
    // The schema name given here is the same one each test passes to RecodeState.
    StandInDatabase.connect("RECODEPAGES_T",
      "CREATE TABLE NUMS (VAL NUMBER)", "INSERT INTO NUMS VALUES (123456789), (0.123456)",
      "CREATE TABLE GRADES (G VARCHAR2(1))", "INSERT INTO GRADES VALUES ('a'), ('b')");
  }

  /** Adds the scheme "= the index-th value -> target" as the dialog's Add button does. */
  private static void add(RecodePanel page, int index, String target)
  {
    page.comboValues.setSelectedIndex(index);
    page.txtRecodeValue.setText(target);
    // The combo index and the target text are both set before the click, so the Add handler finds
    // them in place.
    page.btnAdd.doClick();
  }

  @Test
  public void schemesOfLargeAndPreciseNumbersMatchTheirRows() throws Exception
  {
    Connection conn = DM4JConnectionManager.getDbConnection();
    RecodeState state = new RecodeState(conn, "RECODEPAGES_T", "NUMS", "VAL", "NUMBER", null);
    RecodePanel page = new RecodePanel(new RecodeDialog((Dialog)null, "", 7), state);
    add(page, 0, "'small'");
    add(page, 1, "'large'");
    assertEquals(2, state.getSchemes().size());
    for (int i = 0; i < 2; i++)
    {
      // the value as the recode view's WHEN clause writes it
      String value = ((RecodeScheme)state.getSchemes().get(i)).getValue1();
      // The value is pasted into the SQL as written, so a value that lost digits of 123456789 or
      // 0.123456 would match no row and give a count of 0 instead of 1.
      ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM NUMS WHERE VAL = " + value);
      rs.next();
      assertEquals(value, 1, rs.getInt(1));
    }
    conn.close();
  }

  @Test
  public void reopenedDialogTakesAnotherUnquotedTarget() throws Exception
  {
    Connection conn = DM4JConnectionManager.getDbConnection();
    RecodeState state = new RecodeState(conn, "RECODEPAGES_T", "GRADES", "G", "VARCHAR2", null);
    add(new RecodePanel(new RecodeDialog((Dialog)null, "", 7), state), 0, "good");
    // a refused target shows an error message, which is closed
    DialogDriver driver = new DialogDriver(new DialogDriver.Handler()
    {
      public void handle(JDialog dialog)
      {
        DialogDriver.press(dialog, "OK");
      }
    });
    // A second panel on the same state, with index 1 choosing the other row's value; the count of
    // 2 below means the first scheme is kept as well.
    add(new RecodePanel(new RecodeDialog((Dialog)null, "", 7), state), 1, "bad");
    driver.interrupt();
    assertEquals(2, state.getSchemes().size());
    conn.close();
  }
}
