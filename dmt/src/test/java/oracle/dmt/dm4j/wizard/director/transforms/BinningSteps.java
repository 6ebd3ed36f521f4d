package oracle.dmt.dm4j.wizard.director.transforms;

import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Vector;

import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.LongRunningProcess;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.wizard.dialogs.DM4JWizardDialog;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * Test helper for the wizards of the binning family (discretize, normalize, missing values,
 * outliers): their table, their steps registered and left as the wizard dialog does, and the
 * columns of what they created.
 */
class BinningSteps
{
  /**
   * Eight rows, each with one kind of gap or spread: AGE null in row 3, INCOME null in row 4,
   * COLOR null in row 7. GRADE is 1.5 in six rows, and INCOME has a single outlier of 100000 in
   * row 8.
   */
  static final String[] CUST = {
    "CREATE TABLE CUST (ID NUMBER PRIMARY KEY, AGE NUMBER, INCOME NUMBER, COLOR VARCHAR2(10), GRADE NUMBER)",
    "INSERT INTO CUST VALUES (1, 20, 100, 'red', 1.5), (2, 30, 200, 'red', 1.5), (3, NULL, 300, 'blue', 1.5), " +
    "(4, 40, NULL, 'blue', 1.5), (5, 50, 500, 'green', 1.5), (6, 60, 600, 'red', 1.5), (7, 70, 700, NULL, 2.5), " +
    "(8, 80, 100000, 'red', 3.5)" };

  /** The wizard's dialog (not shown) and main window, which the steps use. */
  static void dialog(WizardState state)
  {
    // The main window is built only when none exists, so tests sharing the JVM reuse one.
    if (BrowserFrame.getMainFrame() == null)
      new BrowserFrame();
    // Built for its effect on the state; the instance is not kept.
    new DM4JWizardDialog(state, "");
  }

  /**
   * Returns the step so the caller can cast it and keep it.
   */
  static WizardStepState add(WizardState state, StepType type, WizardStepState step)
  {
    state.addStep(type, step);
    return step;
  }

  /** Loads, validates and leaves the step as the Next button does. */
  static void leave(WizardStepState step) throws Exception
  {
    step.loadStep();
    Vector messages = new Vector();
    step.validate(messages);
    // postValidate runs before isEmpty is read, so its own messages also fail the test, and they
    // become the failure text.
    assertTrue(messages.toString(), step.postValidate(messages) && messages.isEmpty());
  }

  /** Runs the task under a progress bar, as the settings dialogs do. */
  static void run(LongRunningProcess task) throws Exception
  {
    // The task records its exception instead of throwing it. It is rethrown below so a failed task
    // fails the test.
    ProgressBar bar = new ProgressBar(null, "", task, true);
    task.setProgressBar(bar);
    bar.start("", "");
    if (task.getException() != null)
      throw task.getException();
  }

  /** @return the values of the query's first column, comma separated */
  static String column(Connection conn, String sql) throws Exception
  {
    StringBuffer values = new StringBuffer();
    ResultSet rs = conn.createStatement().executeQuery(sql);
    while (rs.next())
    {
      Object value = rs.getObject(1);
      // stripTrailingZeros makes 1.50 read 1.5. toPlainString keeps 40 from printing as 4E+1.
      if (value instanceof BigDecimal)
        value = ((BigDecimal)value).stripTrailingZeros().toPlainString();
      // A null value appends as the text "null".
      values.append(values.length() == 0 ? "" : ",").append(value);
    }
    rs.close();
    return values.toString();
  }
}
