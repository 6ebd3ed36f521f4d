package oracle.dmt.dm4j.activity.wizard.state;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DialogDriver;
import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.activity.data.Column;
import oracle.dmt.dm4j.activity.data.Mapping;
import oracle.dmt.dm4j.activity.data.RelationshipType;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.activity.steps.SupervisedBuildTest;
import oracle.dmt.dm4j.activity.wizard.BuildActivityWizard;
import oracle.dmt.dm4j.activity.wizard.steps.ActivityStepType;
import oracle.dmt.dm4j.activity.wizard.steps.ApplySourceTable;
import oracle.dmt.dm4j.activity.wizard.steps.ChooseApplyTableDialog;
import oracle.dmt.dm4j.activity.wizard.steps.RelatedApplyTableDescriptor;
import oracle.dmt.dm4j.activity.wizard.steps.RelatedTableDescriptor;
import oracle.dmt.dm4j.activity.wizard.steps.SupplementalsTableModel;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.browser.viewer.EngineOutput;
import oracle.dmt.dm4j.datasources.TableColumnsDataSource;
import oracle.dmt.dm4j.wizard.steps.StepType;

import org.junit.Test;

/**
 * Apply activities made by the apply wizard's states on tables of their own, and run.
 */
public class ApplyActivityWizardStateTest
{
  /**
   * Walks the apply wizard from the source (a build activity or a model) to the table applied,
   * chosen in the table dialog of the activity's case table or on the data page of a model,
   * copies the columns, finishes and runs the activity; returns the output table.
   */
  static String apply(String source, boolean isActivity, String table, String... copied) throws Exception
  {
    ApplyActivityWizardState state =
      new ApplyActivityWizardState(new BrowserContext(null, LaunchPoint.MENU), DM4JConnectionManager.getDbConnection());
    state.setDisplayUI(false);
    new BuildActivityWizard(state);
    state.setDisplayUI(true);
    BuildActivityWizardStateTest.show(state, ActivityStepType.ACTIVITY_STEP);
    ((ChooseBuildActivityState)state.getStep(ActivityStepType.ACTIVITY_STEP)).setSourceName(source, isActivity);
    BuildActivityWizardStateTest.next(state, ActivityStepType.ACTIVITY_STEP);
    StepType data = isActivity ? ActivityStepType.APPLY_TABLES_STEP : ActivityStepType.DATA_STEP;
    BuildActivityWizardStateTest.show(state, data);
    if (isActivity)
    {
      choose(DialogDriver.find(BuildActivityWizardStateTest.page(state, data).getDM4JStep(), ApplySourceTable.class), table);
      // the build activity's other tables, each applied as it is
      Vector tables = ((ApplyDataSourceState)state.getStep(data)).getTableDescriptors();
      for (int i = 1; i < tables.size(); i++)
        ((RelatedApplyTableDescriptor)tables.get(i)).setDefined(true);
    }
    else
    {
      DataSourceState dss = (DataSourceState)state.getStep(data);
      dss.setSelectedTableName(table);
      dss.loadColumnsDataSource(null);
    }
    BuildActivityWizardStateTest.next(state, data);
    BuildActivityWizardStateTest.show(state, ActivityStepType.SUPPLEMENTALS_STEP);
    Table copy = (Table)((SupplementalsState)state.getStep(ActivityStepType.SUPPLEMENTALS_STEP)).getTables().get(0);
    for (int i = 0; i < copied.length; i++)
      ((Column)copy.getColumns().get(copied[i])).setIsInput(true);
    StepType[] steps = { ActivityStepType.SUPPLEMENTALS_STEP, ActivityStepType.APPLY_CLASS_OPTION_STEP,
                         ActivityStepType.NAME_STEP, ActivityStepType.FINISH_STEP };
    for (int i = 0; i < steps.length; i++)
    {
      if (!BuildActivityWizardStateTest.page(state, steps[i]).isEnabled())
        continue;
      BuildActivityWizardStateTest.show(state, steps[i]);
      if (steps[i] == ActivityStepType.FINISH_STEP)
        ((FinishState)state.getStep(steps[i])).setRunNow(false);
      BuildActivityWizardStateTest.next(state, steps[i]);
    }
    state.construct();
    EngineOutput.run(state.getActivity());
    return state.getActivity().findApplyStep().getOutputMiningName();
  }

  /** Picks the table in the dialog of the first table's link: opens the user's schema, selects it, OK. */
  static void choose(final ApplySourceTable tables, final String table) throws Exception
  {
    DialogDriver driver = new DialogDriver(new DialogDriver.Handler()
    {
      public void handle(final JDialog dialog)
      {
        if (!(dialog instanceof ChooseApplyTableDialog))
          return;
        final JTree tree = DialogDriver.find(dialog, JTree.class);
        tree.expandRow(row(tree, DM4JConnectionManager.getUser()));
        final Timer loaded = new Timer(100, null);
        loaded.addActionListener(e -> {
          if (row(tree, table) >= 0)
          {
            loaded.stop();
            tree.setSelectionRow(row(tree, table));
            DialogDriver.press(dialog, "OK");
          }
        });
        loaded.start();
      }
    });
    SwingUtilities.invokeAndWait(() -> {
      tables.editCellAt(0, 2);
      ((AbstractButton)tables.getEditorComponent()).doClick();
    });
    driver.interrupt();
  }

  static int row(JTree tree, String name)
  {
    for (int r = 0; r < tree.getRowCount(); r++)
      if (tree.getPathForRow(r).getLastPathComponent().toString().equals(name))
        return r;
    return -1;
  }

  static int count(String sql) throws Exception
  {
    return Integer.parseInt((String)EngineOutput.query(sql).get(0));
  }

  /**
   * New customers, without the target, each get a prediction, with the build activity or its
   * model as the source.
   */
  @Test
  public void newCasesWithoutTheTargetArePredicted() throws Exception
  {
    BuildActivityWizardStateTest.connect("APPLY_NEW");
    StandInDatabase.execute("CREATE TABLE CUST_NEW (ID INT PRIMARY KEY, AGE INT, INCOME NUMBER)",
                            "INSERT INTO CUST_NEW SELECT X, MOD(X, 7), X * 3.5 FROM SYSTEM_RANGE(301, 310)");
    AbstractActivity build = BuildActivityWizardStateTest.createNaiveBayesActivity();
    EngineOutput.run(build);
    String output = apply(build.getName(), true, "CUST_NEW");
    assertEquals(10, count("SELECT COUNT(*) FROM " + output + " o JOIN CUST_NEW c ON c.ID = o.DMR$CASE_ID " +
                           "WHERE o.TOP_0_CATEGORY IN ('Y', 'N')"));
    output = apply(build.findBuildStep().getOutputMiningName(), false, "CUST_NEW");
    assertEquals(10, count("SELECT COUNT(*) FROM " + output + " WHERE TOP_0_CATEGORY IN ('Y', 'N')"));
  }

  /**
   * New customers are predicted from their rows of a related table: a naive Bayes build joins
   * CUST_TXN (one to many on ID, AMOUNT summed by ITEM, as the relationship dialog writes it),
   * where only the buyers bought much milk; its apply to CUST_NEW with CUST_TXN finds them.
   */
  @Test
  public void relatedTableApplyScoresWithTheApplyDataRelatedRows() throws Exception
  {
    AbstractActivity build = relatedTableBuild("APPLY_TXN", false);
    String output = apply(build.getName(), true, "CUST_NEW");
    assertEquals(10, count("SELECT COUNT(*) FROM " + output + " o JOIN CUST_NEW c ON c.ID = o.DMR$CASE_ID " +
                           "WHERE o.TOP_0_CATEGORY = CASE WHEN MOD(c.ID, 3) = 0 THEN 'Y' ELSE 'N' END"));
  }

  /**
   * The test metrics of that build score the test cases with their related rows, through the view
   * its Test Metrics step made: every test case right (without AMOUNT the model misses buyers).
   */
  @Test
  public void relatedTableTestMetricsReadTheStepView() throws Exception
  {
    AbstractActivity build = relatedTableBuild("TEST_TXN", false);
    String view = build.findTestMetricStep().getOutputDataDescriptor().getCaseTable();
    assertEquals(1, count("SELECT COUNT(*) FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = '" + view +
                          "' AND COLUMN_NAME = 'AMOUNT'"));
    assertEquals(1, count("SELECT COUNT(*) FROM \"" + build.findTestMetricStep().getOutputMiningName().replace("\"", "") +
                          "\" WHERE METRIC_NAME = 'ACCURACY' AND CAST(METRIC_VALUE AS NUMBER) = 1"));
  }

  /**
   * A build that also joins CUST_TIER one to one on ID applies to CUST_NEW with both tables: the
   * view of the apply data's own columns joins CUST_TIER on ID too, and every new customer is scored.
   */
  @Test
  public void oneToOneTableApplyJoinsTheCopiedColumnsOnTheKey() throws Exception
  {
    AbstractActivity build = relatedTableBuild("APPLY_TIER", true);
    String output = apply(build.getName(), true, "CUST_NEW");
    assertEquals(10, count("SELECT COUNT(*) FROM " + output + " WHERE TOP_0_CATEGORY IN ('Y', 'N')"));
  }

  /** The naive Bayes build of the tests above, with CUST_TIER as well if asked, run, for a user of its own. */
  static AbstractActivity relatedTableBuild(String user, boolean withTier) throws Exception
  {
    BuildActivityWizardStateTest.connect(user);
    StandInDatabase.execute("CREATE TABLE CUST_NEW (ID INT PRIMARY KEY, AGE INT, INCOME NUMBER)",
                            "INSERT INTO CUST_NEW SELECT X, MOD(X, 7), X * 3.5 FROM SYSTEM_RANGE(301, 310)",
                            "CREATE TABLE CUST_TXN (ID INT, ITEM VARCHAR2(10), AMOUNT NUMBER)",
                            "INSERT INTO CUST_TXN SELECT X, 'MILK', CASE WHEN MOD(X, 3) = 0 THEN 90 ELSE 10 END " +
                            "FROM SYSTEM_RANGE(1, 310)",
                            "INSERT INTO CUST_TXN SELECT X, 'BREAD', MOD(X, 5) FROM SYSTEM_RANGE(1, 310)");
    BuildActivityWizardState state = BuildActivityWizardStateTest.chooseData("CUST", "ID", ActivityType.NAIVE_BAYES);
    DataSourceState data = (DataSourceState)state.getStep(ActivityStepType.DATA_STEP);
    // "Join with other tables"
    ((BuildActivityWizard)state.getWizard()).getRelatedDataSourcePage().setVisible(true);
    ((BuildActivityWizard)state.getWizard()).getRelatedDataSourcePage().setEnabled(true);
    BuildActivityWizardStateTest.next(state, ActivityStepType.DATA_STEP);

    RelatedDataSourceState related = (RelatedDataSourceState)state.getStep(ActivityStepType.RELATED_TABLES_STEP);
    BuildActivityWizardStateTest.show(state, ActivityStepType.RELATED_TABLES_STEP);
    // CUST_TXN added on the page, its relationship as the relationship and mapping dialogs write it
    Table txn = new Table(DM4JConnectionManager.getUser(), "CUST_TXN");
    new TableColumnsDataSource(DM4JConnectionManager.getDbConnection(), txn, data.getCaseTable()).run();
    Mapping amount = new Mapping();
    amount.setValueColumn(txn.getColumnByName("AMOUNT"));
    amount.setAlias("AMOUNT");
    amount.setName("AMOUNT");
    amount.setMiningType("numerical");
    amount.setNameColumn(txn.getColumnByName("ITEM"));
    amount.setAggregation("SUM");
    txn.setCaseTableJoinColumns(new ArrayList(Arrays.asList(new Column[] { data.getCaseTable().getColumnByName("ID") })));
    txn.setJoinColumns(new ArrayList(Arrays.asList(new Column[] { txn.getColumnByName("ID") })));
    txn.setRelationship(RelationshipType.getRelationship(RelationshipType.ONE_TO_MANY));
    txn.setTxnMappings(new ArrayList(Arrays.asList(new Mapping[] { amount })));
    related.getDataSource().addTables(new Vector(Arrays.asList(new Table[] { txn })));
    if (withTier)
    {
      StandInDatabase.execute("CREATE TABLE CUST_TIER (ID INT, TIER VARCHAR2(5))",
                              "INSERT INTO CUST_TIER SELECT X, MOD(X, 2) FROM SYSTEM_RANGE(1, 310)");
      Table tier = new Table(DM4JConnectionManager.getUser(), "CUST_TIER");
      new TableColumnsDataSource(DM4JConnectionManager.getDbConnection(), tier, data.getCaseTable()).run();
      tier.setCaseTableJoinColumns(new ArrayList(txn.getCaseTableJoinColumns()));
      tier.setJoinColumns(new ArrayList(Arrays.asList(new Column[] { tier.getColumnByName("ID") })));
      tier.setRelationship(RelationshipType.getRelationship(RelationshipType.ONE_TO_ONE));
      related.getDataSource().addTables(new Vector(Arrays.asList(new Table[] { tier })));
      ((RelatedTableDescriptor)related.getDataSource().getTables().get(1)).setDefined(true);
    }
    ((RelatedTableDescriptor)related.getDataSource().getTables().get(0)).setDefined(true);
    BuildActivityWizardStateTest.next(state, ActivityStepType.RELATED_TABLES_STEP);
    AbstractActivity build = BuildActivityWizardStateTest.finish(state);
    EngineOutput.run(build);
    return build;
  }

  /**
   * An anomaly model (built without a target on normalized data) predicts every case, beside the
   * apply data's own ages.
   */
  @Test
  public void anomalyApplyCopiesTheApplyDataAsItIs() throws Exception
  {
    SupervisedBuildTest.connect("APPLY_ONE");
    AbstractActivity build = SupervisedBuildTest.create(ActivityType.SVM_SINGLE_CLASS, null);
    EngineOutput.run(build);
    String output = apply(build.getName(), true, "PEOPLE", "AGE");
    assertEquals(200, count("SELECT COUNT(*) FROM " + output + " o JOIN PEOPLE p ON p.ID = o.DMR$CASE_ID " +
                            "WHERE o.AGE1 = p.AGE AND o.TOP_CATEGORY IN (0, 1)"));
  }

  @Test
  public void supplementalsListEachTableWithItsColumnsInOrderAndUniqueAliases() throws Exception
  {
    Vector tables = new Vector();
    for (String name : new String[] { "A", "B" })
    {
      Table table = new Table("S", name);
      table.getColumns().put("ID", new Column("ID"));
      table.getColumns().put("X", new Column("X"));
      tables.add(table);
    }
    SupplementalsTableModel model = new SupplementalsTableModel(0, tables);
    model.load();
    ArrayList rows = new ArrayList();
    for (int i = 0; i < 6; i++)
    {
      Object row = model.getObjectAtIndex(i);
      rows.add(row instanceof Table ? ((Table)row).getName() : ((Column)row).getAlias());
    }
    assertEquals(Arrays.asList(new String[] { "A", "ID", "X", "B", "ID_1", "X_2" }), rows);
  }
}
