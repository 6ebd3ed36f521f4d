/*
 * Runs the missing values wizard's step states and two of its pages in one JUnit test, then checks
 * the view the wizard creates. It also holds the init, select and leave helpers that
 * DiscretizePagesTest imports. Pages are shown and rows selected on the Swing event thread with
 * invokeAndWait, while step states are left on the test thread by loading and validating them. A
 * DialogDriver handler answers the numerical page's strategy dialog. The row dropping page's data
 * source already shows that strategy before AGE is ticked there.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import oracle.bali.ewt.table.SpreadTable;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DialogDriver;
import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.datasources.LDSDataSource;
import oracle.dmt.dm4j.wizard.dialogs.DM4JWizardDialog;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.state.transforms.MissingValuesState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FinishState;
import oracle.dmt.dm4j.wizard.state.transformsteps.MissingValuesCategoricalSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.MissingValuesDataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.MissingValuesDataUsageState;
import oracle.dmt.dm4j.wizard.state.transformsteps.MissingValuesNumericalSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.MissingValuesRowDroppingState;
import oracle.dmt.dm4j.wizard.state.transformsteps.ViewNameState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;
import oracle.dmt.dm4j.wizard.steps.StepType;

import org.junit.Test;

/**
 * The settings pages of the missing values wizard: the strategy the numerical page's dialog sets
 * for the selected row, and the row dropping page's tick, reach the view the wizard creates.
 */
public class MissingValuesPagesTest
{
  @Test
  public void strategyOfSelectedRowAndTickedRowDroppingReachTheView() throws Exception
  {
    // Row 3 lacks AGE and row 4 lacks INCOME. The outlier 100000 puts INCOME's mean at
    // (100+200+300+500+600+700+100000)/7 ≈ 14629, far from -1, so the final check can tell the
    // custom value from the mean.
    StandInDatabase.connect("MVPAGES_T",
      "CREATE TABLE CUST (ID NUMBER PRIMARY KEY, AGE NUMBER, INCOME NUMBER)",
      "INSERT INTO CUST VALUES (1, 20, 100), (2, 30, 200), (3, NULL, 300), (4, 40, NULL), (5, 50, 500), " +
      "(6, 60, 600), (7, 70, 700), (8, 80, 100000)");
    Connection conn = DM4JConnectionManager.getDbConnection();
    MissingValuesState state = new MissingValuesState(new BrowserContext(null, LaunchPoint.MENU), conn);
    if (BrowserFrame.getMainFrame() == null)
      new BrowserFrame();
    new DM4JWizardDialog(state, "");
    MissingValuesDataState data = new MissingValuesDataState(state, "", StepType.DATA_STEP);
    ViewNameState name = new ViewNameState(state, "", StepType.NAME_STEP);
    MissingValuesDataUsageState usage = new MissingValuesDataUsageState(state, "", StepType.DATA_USAGE_STEP);
    MissingValuesNumericalSettingsState numerical = new MissingValuesNumericalSettingsState(state, "", StepType.SETTING_STEP_1);
    MissingValuesRowDroppingState dropping = new MissingValuesRowDroppingState(state, "", StepType.SETTING_STEP_3);
    WizardStepState[] steps = { data, name, usage, numerical,
      new MissingValuesCategoricalSettingsState(state, "", StepType.SETTING_STEP_2), dropping,
      new FinishState(state, "", StepType.FINISH_STEP) };
    for (int i = 0; i < steps.length; i++)
      state.addStep(steps[i].getStepType(), steps[i]);
    data.loadStep();
    data.setSelectedTableName("CUST");
    leave(data);
    name.loadStep();
    name.setViewName("CUST_MV");
    leave(name);
    // The usage step is left as loaded, with no attribute changed.
    leave(usage);

    // INCOME selected on the numerical page, replaced by -1 in its strategy dialog
    MissingValuesNumericalSettingsPanel page = new MissingValuesNumericalSettingsPanel(numerical);
    init(page);
    select(page.getSpreadTable(), page.getModel().getAttributeRow("INCOME"));
    // Only a dialog holding a MissingValuesNumericalStrategyPanel is answered: the custom value
    // option is picked, -1 is entered and OK is pressed; any other dialog is left alone.
    DialogDriver driver = new DialogDriver(new DialogDriver.Handler()
    {
      public void handle(JDialog dialog)
      {
        MissingValuesNumericalStrategyPanel strategy =
          DialogDriver.find(dialog, MissingValuesNumericalStrategyPanel.class);
        if (strategy == null)
          return;
        strategy.m_replaceWithCustomValue.setSelected(true);
        strategy.txtReplaceWithCustomValue.setNumber(new Double(-1));
        DialogDriver.press(dialog, "OK");
      }
    });
    // The strategy button acts on the INCOME row selected above, so only INCOME's treatment
    // becomes -1.
    page.butStrategy_actionPerformed();
    driver.interrupt();

    // AGE ticked on the row dropping page, which shows the treatments
    MissingValuesRowDroppingPanel dropPage = new MissingValuesRowDroppingPanel(dropping);
    init(dropPage);
    LDSDataSource lds = dropping.getLDSDataSource();
    // The -1 chosen on the numerical page must already appear in the row dropping step's data
    // source before anything is ticked there.
    assertEquals(new Double(-1), lds.getData(14, lds.getAttributeIndex("INCOME")));
    dropPage.spreadTable.getGrid().commitCellValue(LDSDataSource.INCLUDE, lds.getAttributeIndex("AGE"), Boolean.TRUE);

    // After data, name and usage, from index 3 the numerical, categorical, row dropping and finish
    // steps are left in order.
    for (int i = 3; i < steps.length; i++)
      leave(steps[i]);
    state.finish(new Vector());
    assertTrue(state.getValidations().toString(), state.isWizardFinished());

    // the case missing AGE is dropped; INCOME's missing value is -1, not its mean
    ResultSet rs = conn.createStatement().executeQuery("SELECT ID, AGE, INCOME FROM CUST_MV ORDER BY ID");
    StringBuffer rows = new StringBuffer();
    while (rs.next())
      rows.append(rs.getInt(1)).append(':').append(rs.getInt(2)).append(':').append(rs.getInt(3)).append(' ');
    // Seven of the eight IDs remain, with ID 3 gone. getInt turns a SQL NULL into 0, so the -1 for
    // ID 4 shows that a replacement took place rather than a leftover null.
    assertEquals("1:20:100 2:30:200 4:40:-1 5:50:500 6:60:600 7:70:700 8:80:100000 ", rows.toString());
    conn.close();
  }

  /** Selects the row, as a click does, once the table shows the model's rows. */
  static void select(final SpreadTable table, final int row) throws Exception
  {
    // invokeAndWait blocks until the selection is made on the event thread, so a button action
    // called next sees it. setRowSelectionInterval(row, row) selects that single row and replaces
    // any earlier selection.
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        table.getGrid().getTable().setRowSelectionInterval(row, row);
      }
    });
  }

  /** Shows the page on the event thread, as the wizard does, so its grid is not rebuilt meanwhile. */
  static void init(final DM4JStep page) throws Exception
  {
    // Runnable.run cannot throw checked exceptions, so a failure in page.init is wrapped in a
    // RuntimeException. invokeAndWait rethrows it to the caller inside an
    // InvocationTargetException, which fails the test.
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        try
        {
          page.init();
        }
        catch (Exception e)
        {
          throw new RuntimeException(e);
        }
      }
    });
  }

  /** Loads, validates and leaves the step as the Next button does. */
  static void leave(WizardStepState step) throws Exception
  {
    // Every step gets the same three calls, load, validate and post-validate, whether or not a
    // page was shown for it.
    step.loadStep();
    Vector messages = new Vector();
    step.validate(messages);
    // postValidate runs before messages.isEmpty is checked, so messages it adds also fail the
    // assertion, and the collected messages become the failure text.
    assertTrue(messages.toString(), step.postValidate(messages) && messages.isEmpty());
  }
}
