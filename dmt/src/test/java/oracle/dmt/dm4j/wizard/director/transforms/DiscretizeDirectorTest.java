/*
 * Drives the discretize wizard without its pages over tables created once for the class. open
 * registers the steps and selects a table, optionally in transactional ID, attribute and value
 * form. It then names the view, leaves the first steps and returns the numeric binning model of
 * the data usage step. Each test marks attributes binned in that model and runs the binning tasks
 * under a progress bar. finish then leaves the remaining steps and finishes the wizard, and the
 * results are read back as comma-separated columns of the view and of the boundary table. The
 * fields hold the connection and steps of the test now running; each call to open sets them anew.
 */
package oracle.dmt.dm4j.wizard.director.transforms;

import static oracle.dmt.dm4j.wizard.director.transforms.BinningSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.datasources.DiscretizeCustomStats;
import oracle.dmt.dm4j.datasources.DiscretizeDataSource;
import oracle.dmt.dm4j.datasources.DiscretizeEqualWidthArray;
import oracle.dmt.dm4j.datasources.DiscretizeQtileArray;
import oracle.dmt.dm4j.wizard.state.transforms.DiscretizeState;
import oracle.dmt.dm4j.wizard.state.transformsteps.CategoricalDiscretizationSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.DiscretizationDataUsageState;
import oracle.dmt.dm4j.wizard.state.transformsteps.DiscretizationSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.DiscretizationViewNameState;
import oracle.dmt.dm4j.wizard.state.transformsteps.DiscretizeDataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FinishState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.odm.binning.Bin;
import oracle.dmt.odm.binning.BinningType;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The discretize wizard run headless: its steps left as its pages leave them, the numeric columns
 * binned as the binning dialogs bin them, then finished (categorical bins: DiscretizePagesTest).
 */
public class DiscretizeDirectorTest
{
  private Connection m_conn;
  private DiscretizeState m_state;
  private DiscretizeDataState m_data;
  private DiscretizationDataUsageState m_usage;

  /**
   * Runs once for the class. It creates CUST from BinningSteps and BASKET, which has IDs 1 to 30,
   * attributes P1 to P3, and a value equal to the ID times the attribute number, so 90 rows.
   */
  @BeforeClass
  public static void tables() throws Exception
  {
    StandInDatabase.connect("BIN_T", CUST);
    StandInDatabase.execute(
      "CREATE TABLE BASKET AS SELECT C.X AS ID, 'P' || A.X AS ATTR, C.X * A.X AS VAL FROM SYSTEM_RANGE(1, 30) C, SYSTEM_RANGE(1, 3) A");
  }

  /**
   * The name step is loaded only after the data step is left, and the data usage step is left
   * last; the binning works on that step's numeric model.
   */
  private DiscretizeDataSource open(String table, String view, boolean transactional) throws Exception
  {
    m_conn = DM4JConnectionManager.getDbConnection();
    m_state = new DiscretizeState(new BrowserContext(null, LaunchPoint.MENU), m_conn);
    dialog(m_state);
    m_data = (DiscretizeDataState)add(m_state, StepType.DATA_STEP, new DiscretizeDataState(m_state, "", StepType.DATA_STEP));
    DiscretizationViewNameState name = (DiscretizationViewNameState)
      add(m_state, StepType.NAME_STEP, new DiscretizationViewNameState(m_state, "", StepType.NAME_STEP));
    m_usage = (DiscretizationDataUsageState)
      add(m_state, StepType.DATA_USAGE_STEP, new DiscretizationDataUsageState(m_state, "", StepType.DATA_USAGE_STEP));
    add(m_state, StepType.SETTING_STEP_1, new DiscretizationSettingsState(m_state, "", StepType.SETTING_STEP_1));
    add(m_state, StepType.SETTING_STEP_2, new CategoricalDiscretizationSettingsState(m_state, "", StepType.SETTING_STEP_2));
    add(m_state, StepType.FINISH_STEP, new FinishState(m_state, "", StepType.FINISH_STEP));
    m_data.loadStep();
    m_data.setSelectedTableName(table);
    // In transactional form ID names the case, ATTR the attribute and VAL its value, so the tests
    // bin P1 to P3 by name.
    if (transactional)
    {
      m_data.setMultipleRecordCaseFormat(true);
      m_data.setSequenceIDMapping("ID");
      m_data.setAttributeNameMapping("ATTR");
      m_data.setValueMapping("VAL");
    }
    leave(m_data);
    name.loadStep();
    name.setViewName(view);
    leave(name);
    leave(m_usage);
    return m_usage.getNumericModel();
  }

  /** Bins the rows of the names by the type, as the binning dialogs do. */
  private static Hashtable bin(DiscretizeDataSource model, BinningType type, int bins, String[] names)
  {
    Hashtable rows = new Hashtable();
    // Each named attribute gets the bin count, the binning type and a tail percent of 0. The
    // returned map from attribute name to model row is what the binning tasks are given.
    for (int i = 0; i < names.length; i++)
    {
      int row = model.getAttributeRow(names[i]);
      model.setNumberOfBins(row, bins);
      model.markAttributeBinned(row, type, bins);
      model.setTailPercent(row, 0.0d);
      rows.put(names[i], new Integer(row));
    }
    return rows;
  }

  private void finish() throws Exception
  {
    // Leaves the numeric settings step, the categorical settings step and the finish step in that
    // order before finishing. On failure, the assertion message shows the wizard's validations.
    for (StepType t : new StepType[] { StepType.SETTING_STEP_1, StepType.SETTING_STEP_2, StepType.FINISH_STEP })
      leave(m_state.getStep(t));
    m_state.finish(new Vector());
    assertTrue(m_state.getValidations().toString(), m_state.isWizardFinished());
  }

  @Test
  public void equalWidthAndQuantileBinsMakeTheViewAndTheBoundaryTable() throws Exception
  {
    DiscretizeDataSource model = open("CUST", "CUST_BIN", false);
    // Each task gets the model, the rows of its attributes and the bin count; run waits for it and
    // rethrows any exception it raised.
    run(new DiscretizeEqualWidthArray(model, bin(model, BinningType.EQ_WIDTH, 3, new String[] { "AGE" }), 3));
    run(new DiscretizeQtileArray(model, bin(model, BinningType.QTILE, 2, new String[] { "INCOME" }), 2));
    // Called once both tasks have set their bins, before the remaining steps are left.
    model.populateBinBoundaries(null);
    finish();

    // AGE 20..80 in [20, 40), [40, 60), [60, 80]; INCOME split at 600 by its quantiles; nulls stay null
    assertEquals("1,1,null,2,2,3,3,3", column(m_conn, "SELECT AGE FROM CUST_BIN ORDER BY ID"));
    // The quantile split puts incomes 100 to 600 in bin 1 and 700 and 100000 in bin 2; ID 4 has no
    // income.
    assertEquals("1,1,1,null,1,1,2,2", column(m_conn, "SELECT INCOME FROM CUST_BIN ORDER BY ID"));
    String numericTable = "FROM \"" + model.getNumericBinBoundatyTableName() + "\" WHERE COL = 'AGE' ORDER BY VAL";
    // AGE's boundary rows are the edges 20, 40, 60 and 80. The lowest edge, 20, carries a null
    // bin, and each of the others carries the bin it closes.
    assertEquals("20,40,60,80", column(m_conn, "SELECT VAL " + numericTable));
    assertEquals("null,1,2,3", column(m_conn, "SELECT BIN " + numericTable));
    m_conn.close();
  }

  @Test
  public void customBinsKeepTheirBoundsAndQuantilesOfTiedValuesMerge() throws Exception
  {
    DiscretizeDataSource model = open("CUST", "CUST_CUSTOM", false);
    int income = model.getAttributeRow("INCOME");
    // INCOME is marked as custom with two bins and then given its own bounds, 0 to 1000 and 1000
    // to 200000.
    bin(model, BinningType.CUSTOM, 2, new String[] { "INCOME" });
    Vector bins = new Vector();
    bins.add(new Bin(0, 0, 1000));
    bins.add(new Bin(1, 1000, 200000));
    model.setBinBounds(income, bins);
    // The statistics task gets the same 0 to 200000 range as the bounds, along with INCOME's row.
    run(new DiscretizeCustomStats(model, "INCOME", 0, 200000, income));
    // GRADE is 1.5 six times in eight: four quantiles have only two distinct edges left
    run(new DiscretizeQtileArray(model, bin(model, BinningType.QTILE, 4, new String[] { "GRADE" }), 4));
    assertEquals(2, model.getBinBounds(model.getAttributeRow("GRADE")).size());
    finish();

    // Every income up to 700 falls below 1000 and so lands in the first bin; 100000 lands in the
    // second.
    assertEquals("1,1,1,null,1,1,1,2", column(m_conn, "SELECT INCOME FROM CUST_CUSTOM ORDER BY ID"));
    // The six 1.5 values and the 2.5 land in bin 1, and the 3.5 lands in bin 2.
    assertEquals("1,1,1,1,1,1,1,2", column(m_conn, "SELECT GRADE FROM CUST_CUSTOM ORDER BY ID"));
    m_conn.close();
  }

  @Test
  public void transactionalBinsAreReadFromTheBoundaryTable() throws Exception
  {
    DiscretizeDataSource model = open("BASKET", "BASKET_BIN", true);
    // P1, P2 and P3 are attribute values of BASKET, yet they are binned here as rows of the
    // numeric model.
    run(new DiscretizeEqualWidthArray(model, bin(model, BinningType.EQ_WIDTH, 3, new String[] { "P1", "P2", "P3" }), 3));
    // P1's edges are 1, 10.67, 20.33 and 30, so IDs 10, 11, 20, 21 and 30 are expected in bins 1,
    // 2, 2, 3 and 3.
    finish();

    // P1 runs 1..30 in three bins of width 9.67; every case keeps its three rows
    assertEquals("1,2,2,3,3", column(m_conn, "SELECT VAL FROM BASKET_BIN WHERE ATTR = 'P1' AND ID IN (10, 11, 20, 21, 30) ORDER BY ID"));
    assertEquals("90", column(m_conn, "SELECT COUNT(*) FROM BASKET_BIN"));
    m_conn.close();
  }
}
