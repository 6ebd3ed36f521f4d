/*
 * Tests publishing each kind of report to the report gateway and reading back what the publish
 * made. The publish helper runs the navigator's Publish action on the event thread while a
 * DialogDriver, on its own thread, answers the gateway dialog: it records the names the dialog
 * proposes, chooses Table when asked, and presses OK. Any other dialog that is not a progress bar
 * is collected as an error. The helper then waits until the navigator selects the first published
 * object. Each test first builds a model or result through the other tests' helpers, then
 * publishes it and queries the new tables or views and the DM4J$GW_OBJECTS and DM4J$GW_COLUMNS
 * registrations.
 */
package oracle.dmt.dm4j.browser.disco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DialogDriver;
import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.activity.data.Column;
import oracle.dmt.dm4j.activity.steps.ARBuildStepOptions;
import oracle.dmt.dm4j.activity.steps.KMeansBuildStepOptions;
import oracle.dmt.dm4j.activity.steps.SupervisedBuildTest;
import oracle.dmt.dm4j.activity.wizard.state.ARDataSourceState;
import oracle.dmt.dm4j.activity.wizard.state.ARMappingCaseIDState;
import oracle.dmt.dm4j.activity.wizard.state.BuildActivityWizardState;
import oracle.dmt.dm4j.activity.wizard.state.BuildActivityWizardStateTest;
import oracle.dmt.dm4j.activity.wizard.state.UnsupervisedActivitiesTest;
import oracle.dmt.dm4j.activity.wizard.steps.ActivityStepType;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.tree.node.NodeData;
import oracle.dmt.dm4j.browser.viewer.EngineOutput;

import org.junit.Test;

/**
 * Each kind of report published to the report gateway from the navigator's Publish item: the
 * dialog's OK creates the report's tables or views, which hold the rows the report describes, and
 * registers them with their columns; the navigator's Delete drops a published object.
 */
public class ReportGatewayTest
{
  /**
   * Publishes the object from its Publish item as the navigator does, every report of the dialog
   * checked and named as the dialog proposes, as a table or as the view the dialog proposes;
   * returns the names of the objects made.
   */
  public static Vector publish(final String name, final String nodeType, final int kind, final boolean table)
    throws Exception
  {
    // A frame is created only when none exists, so tests in one run share a main window; the
    // instance made here is not kept, and the frame used below is read back through getMainFrame.
    if (BrowserFrame.getMainFrame() == null)
      new BrowserFrame();
    // One-element array and list, because the handler's anonymous class can only use final locals
    // yet must hand the proposed names and any error texts back to this thread.
    final Vector[] names = new Vector[1];
    final List errors = new ArrayList();
    DialogDriver driver = new DialogDriver(new DialogDriver.Handler()
    {
      public void handle(JDialog dialog)
      {
        if (dialog instanceof DGWDialog)
        {
          // The names are read before any button is pressed, so they are the dialog's proposals;
          // the caller gets them back and queries the objects under exactly these names.
          names[0] = ((DGWPanel)((DGWDialog)dialog).getDialogPanel()).getGWObjectNames();
          // Table is pressed before OK so the report is created as a table; when table is false
          // the dialog's own choice, a view, stands.
          if (table)
            DialogDriver.press(dialog, "Table");
          DialogDriver.press(dialog, "OK");
        }
        else if (!(dialog instanceof ProgressBar))
        {
          // Any unexpected dialog is noted by its texts and disposed, so the publish is not left
          // waiting on it; the assertion below then fails and shows those texts.
          errors.add(EngineOutput.texts(dialog));
          dialog.dispose();
        }
      }
    });
    final BrowserFrame frame = BrowserFrame.getMainFrame();
    // Both calls run on the event thread, as menu actions do; run cannot throw checked exceptions,
    // so they are wrapped, and invokeAndWait hands them back as an InvocationTargetException.
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        try
        {
          // the navigator of the connection, as the main window shows it after connecting
          frame.getNavigatorTree().setConnection("test (" + DM4JConnectionManager.getUser() + ")");
          frame.publish_ActionPerformed(
            new BrowserContext(new LeafNodeData(name, nodeType), LaunchPoint.CONTEXT_MENU), new Integer(kind));
        }
        catch (Exception e)
        {
          throw new RuntimeException(e);
        }
      }
    });
    // the navigator selects the first in its report gateway folder
    String shown = null;
    // Polls for about five seconds at most (100 rounds of 50 ms). String.valueOf lets a null shown
    // name compare without failing; names[0] is filled by the handler during the publish call
    // above.
    for (int i = 0; i < 100 && !String.valueOf(names[0].get(0)).equals(shown); i++)
    {
      Thread.sleep(50);
      TreePath path = frame.getNavigatorTree().getSelectionPath();
      // No selection yet gives a null path, which keeps the loop going.
      shown = (path == null) ? null : ((NodeData)((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject()).getName();
    }
    // The driver is stopped before asserting, so a failed assertion does not leave it answering
    // dialogs of later tests.
    driver.interrupt();
    assertTrue(errors.toString(), errors.isEmpty());
    assertEquals(names[0].get(0), shown);
    return names[0];
  }

  @Test
  public void anyTableIsPublishedAsAViewOfItsRowsAndDeletedFromTheNavigator() throws Exception
  {
    StandInDatabase.connect("GW_ANY", "CREATE TABLE PEOPLE (ID INT PRIMARY KEY, NAME VARCHAR2(20), AGE NUMBER)",
                            "INSERT INTO PEOPLE VALUES (1, 'Ann', 31), (2, 'Bob', 45.5)");
    // DGW_TABLE on a plain table with table false yields one view, named after the table with the
    // GW suffix.
    Vector names = publish("PEOPLE", "TABLE", DGWDialog.DGW_TABLE, false);
    assertEquals("[PEOPLEGW]", names.toString());
    assertEquals("[1 | Ann | 31, 2 | Bob | 45.5]", EngineOutput.query("SELECT * FROM PEOPLEGW ORDER BY ID").toString());
    // One registration row per column, numbered by position from 1, with the view's column types.
    assertEquals("[PEOPLEGW | VIEW | 1 | ID | NUMBER, PEOPLEGW | VIEW | 2 | NAME | VARCHAR2, PEOPLEGW | VIEW | 3 | AGE | NUMBER]",
                 EngineOutput.query("SELECT o.OBJECT_NAME, o.OBJECT_TYPE, c.POSITION, c.COLUMN_NAME, c.DATA_TYPE FROM DM4J$GW_OBJECTS o, " +
                      "DM4J$GW_COLUMNS c WHERE c.OBJECT_NAME = o.OBJECT_NAME ORDER BY c.POSITION").toString());

    // Delete of the selected object, answered OK, drops the view and its registration on the
    // navigator's worker, and the navigator is ready again
    final BrowserFrame frame = BrowserFrame.getMainFrame();
    DialogDriver driver = new DialogDriver(new DialogDriver.Handler()
    {
      public void handle(JDialog dialog)
      {
        // Every dialog is answered OK, including the delete confirmation.
        DialogDriver.press(dialog, "OK");
      }
    });
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        frame.fileDelete_ActionPerformed(new BrowserContext(frame.getSelectedLeafNode(), LaunchPoint.CONTEXT_MENU));
      }
    });
    // Waits up to about five seconds for the navigator to report UI_READY before checking the
    // database.
    for (int i = 0; i < 100 && !frame.checkUIState(BrowserFrame.UI_READY); i++)
      Thread.sleep(50);
    driver.interrupt();
    assertTrue(frame.checkUIState(BrowserFrame.UI_READY));
    // Both counts are zero: the view is gone from USER_OBJECTS and no registration is left.
    assertEquals("[0 | 0]", EngineOutput.query("SELECT (SELECT COUNT(*) FROM USER_OBJECTS WHERE OBJECT_NAME = 'PEOPLEGW'), " +
                      "(SELECT COUNT(*) FROM DM4J$GW_OBJECTS) FROM DUAL").toString());
  }

  @Test
  public void treeReportListsTheNodesWithTheirRules() throws Exception
  {
    SupervisedBuildTest.connect("GW_DT");
    String model = SupervisedBuildTest.build(SupervisedBuildTest.create(ActivityType.DECISION_TREE, "BUY"), "DECISION_TREE", "BUY");
    // Passing true publishes the rule profiles as a table rather than a view.
    Vector names = publish(model, "DT_MODEL", DGWDialog.DGW_DT_RULE_PROFILES, true);

    // published as a table: the nodes under the root, which split at the age that decides; a node's
    // support is its share of the cases
    assertEquals("[1 | N | YES | 1 | AGE <= 45.5 | 0, 2 | Y | YES | 1 | AGE > 45.5 | 0]",
                 EngineOutput.query("SELECT NODE_ID, PREDICTION, IS_LEAF, CONFIDENCE, RULE, " +
                      "ROUND(SUPPORT * SUM(RECORD_COUNT) OVER () - RECORD_COUNT, 9) FROM " + names.get(0) + " ORDER BY NODE_ID").toString());
  }

  @Test
  public void keyFactorsListTheAttributesByRank() throws Exception
  {
    SupervisedBuildTest.connect("GW_AI");
    String model = SupervisedBuildTest.build(SupervisedBuildTest.create(ActivityType.ATTRIBUTE_IMPORTANCE, "BUY"),
                                             "MINIMUM_DESCRIPTION_LENGTH", "BUY");
    Vector names = publish(model, "ATTRIBUTE_IMPORTANCE_MODEL", DGWDialog.DGW_AI, false);
    // the age decides the target: it ranks first, and each predictor has a rank of its own
    List factors = EngineOutput.query("SELECT RANK, KEY_FACTOR FROM " + names.get(0) + " ORDER BY RANK");
    assertEquals(factors.toString(), "1 | AGE", factors.get(0));
    // Each rank must equal its row's position counting from 1, so ranks are distinct and leave no
    // gaps.
    assertTrue(factors.toString(), factors.size() >= 4);
    for (int i = 0; i < factors.size(); i++)
      assertTrue(factors.toString(), ((String)factors.get(i)).startsWith((i + 1) + " | "));
  }

  @Test
  public void clusterReportsListTheClustersTheirRulesAndHistograms() throws Exception
  {
    UnsupervisedActivitiesTest.connect("GW_KM");
    AbstractActivity activity = UnsupervisedActivitiesTest.create(ActivityType.K_MEANS_CLUSTER, "XY");
    UnsupervisedActivitiesTest.skipPreparation(activity);
    ((KMeansBuildStepOptions)activity.findBuildStep().getStepOptions()).setKmeansNumberOfClusters(new Integer(2));
    String model = UnsupervisedActivitiesTest.build(activity);
    Vector names = publish(model, "CLUSTERING_KMEANS_MODEL", DGWDialog.DGW_CLUSTER_RULES, false);
    // The root holds all 60 cases with no parent at level 1; the two leaves at level 2 hold the
    // two groups of 30 made by connect.
    assertEquals("[1 | 60 | null | 1 | NO, 2 | 30 | 1 | 2 | YES, 3 | 30 | 1 | 2 | YES]",
                 EngineOutput.query("SELECT CLUSTER_ID, RECORD_COUNT, PARENT_CLUSTER_ID, TREE_LEVEL, IS_LEAF FROM " + names.get(0) +
                      " ORDER BY CLUSTER_ID").toString());
    // a cluster's rule bounds X on both sides, around its centroid
    List rules = EngineOutput.query("SELECT ATTR_RULE_COMPONENT, CENTROID_VALUE FROM " + names.get(1) +
                      " WHERE ATTRIBUTE_NAME = 'X' ORDER BY CLUSTER_ID");
    assertEquals(rules.toString(), 3, rules.size());
    for (int i = 0; i < rules.size(); i++)
    {
      // Splitting on either separator gives the lower bound, the upper bound and the centroid: a
      // rule component of >1.5, <=3 with centroid 2 yields >1.5, <=3 and 2, and the check reads
      // 1.5 <= 2 <= 3.
      String[] row = ((String)rules.get(i)).split(" \\| |, ");
      assertTrue(rules.toString(), row[0].startsWith(">") && row[1].startsWith("<="));
      double centroid = Double.parseDouble(row[2]);
      // The lower bound may be written with > or >=, so both are stripped; parseDouble tolerates
      // the spaces left around the number.
      assertTrue(rules.toString(), Double.parseDouble(row[0].replaceFirst(">=?", "")) <= centroid &&
                                   centroid <= Double.parseDouble(row[1].substring(2)));
    }
    // the histograms of X count every case of each cluster
    assertEquals("[1 | 60, 2 | 30, 3 | 30]",
                 EngineOutput.query("SELECT CLUSTER_ID, SUM(\"COUNT\") FROM " + names.get(2) + " WHERE ATTRIBUTE_NAME = 'X' GROUP BY CLUSTER_ID " +
                      "ORDER BY CLUSTER_ID").toString());
  }

  @Test
  public void associationReportListsTheRulesWithTheirItems() throws Exception
  {
    // bread in baskets 1-6, milk in 1-4 and 9-10, eggs in 5-8
    UnsupervisedActivitiesTest.connect("GW_AR", "CREATE TABLE BASKETS (TID INT, ITEM VARCHAR2(20))",
                                       "INSERT INTO BASKETS SELECT X, 'bread' FROM SYSTEM_RANGE(1, 6)",
                                       "INSERT INTO BASKETS SELECT X, 'milk' FROM SYSTEM_RANGE(1, 10) WHERE X <= 4 OR X >= 9",
                                       "INSERT INTO BASKETS SELECT X, 'eggs' FROM SYSTEM_RANGE(5, 8)");
    // The same wizard walk as the association test of the activities: the item column, then TID as
    // the case identifier on the mapping page.
    BuildActivityWizardState state = UnsupervisedActivitiesTest.start(ActivityType.ASSOCIATION_RULES, "BASKETS");
    ARDataSourceState data = (ARDataSourceState)state.getStep(ActivityStepType.TXN_DATA_STEP);
    data.setItemID((Column)data.getTableColumnsDataSource().getTable().getColumns().get("ITEM"));
    BuildActivityWizardStateTest.next(state, ActivityStepType.TXN_DATA_STEP);
    BuildActivityWizardStateTest.show(state, ActivityStepType.TXN_MAPPING_STEP);
    Vector caseIds = new Vector();
    caseIds.add(data.getTableColumnsDataSource().getTable().getColumns().get("TID"));
    ((ARMappingCaseIDState)state.getStep(ActivityStepType.TXN_MAPPING_STEP)).setCaseIDList(caseIds);
    AbstractActivity activity = UnsupervisedActivitiesTest.finish(state, ActivityStepType.TXN_MAPPING_STEP);
    ARBuildStepOptions options = (ARBuildStepOptions)activity.findBuildStep().getStepOptions();
    // With support 0.3 bread (0.6), milk (0.6), eggs (0.4) and bread with milk (0.4) pass, while
    // bread with eggs (baskets 5 and 6, 0.2) does not; confidence 4/6 clears 0.5, so exactly two
    // rules remain.
    options.setMinimumSupport(new Double(0.3));
    options.setMinimumConfidence(new Double(0.5));
    String model = UnsupervisedActivitiesTest.build(activity);

    Vector names = publish(model, "ASSOCIATION_RULES_MODEL", DGWDialog.DGW_AR, false);
    // in 10 baskets bread 6, milk 6, both 4
    List rules = EngineOutput.query("SELECT RULE_ANTECEDENT_ITEMS, RULE_CONSEQUENT_ITEMS, RULE_SUPPORT, RULE_CONFIDENCE FROM " + names.get(0) +
                      " ORDER BY 1");
    assertEquals(rules.toString(), 2, rules.size());
    for (int i = 0; i < rules.size(); i++)
    {
      String[] rule = ((String)rules.get(i)).split(" \\| ");
      // ORDER BY 1 sorts on the antecedent, so bread's rule comes first.
      assertEquals(i == 0 ? "bread => milk" : "milk => bread", rule[0] + " => " + rule[1]);
      assertEquals(0.4, Double.parseDouble(rule[2]), 1e-9);
      assertEquals(4.0 / 6, Double.parseDouble(rule[3]), 1e-9);
    }
  }

  @Test
  public void testResultIsPublishedAsItsConfusionMatrixLiftAndRoc() throws Exception
  {
    BuildActivityWizardStateTest.connect("GW_CTM");
    AbstractActivity activity = BuildActivityWizardStateTest.createNaiveBayesActivity();
    EngineOutput.run(activity);
    // The result's name is stored with double quotes, which are removed before it is published as
    // a navigator name.
    String test = activity.findTestMetricStep().getOutputMiningName().replace("\"", "");
    Vector names = publish(test, "TEST_METRIC_RESULT", DGWDialog.DGW_CTM, false);
    // The test result yields three objects: its confusion matrix, lift and ROC.
    assertEquals(3, names.size());
    // a cell per actual and predicted value, which count the test cases
    String cases = "\"" + activity.findSplitTestOutput(activity.findBuildStep()).getCaseTable() + "\"";
    // Two target values give 2 x 2 cells, and the cells' counts add up to the number of test
    // cases; the case table is quoted to keep its exact name.
    assertEquals(EngineOutput.query("SELECT 4, COUNT(*) FROM " + cases).toString(),
                 EngineOutput.query("SELECT COUNT(*), SUM(\"VALUE\") FROM " + names.get(0)).toString());
    // Lift and ROC only need to hold at least one row each.
    assertTrue(!EngineOutput.query("SELECT 1 FROM " + names.get(1)).isEmpty() && !EngineOutput.query("SELECT 1 FROM " + names.get(2)).isEmpty());
  }

  @Test
  public void applyResultIsPublishedAsAViewOfItsOutput() throws Exception
  {
    BuildActivityWizardStateTest.connect("GW_AP");
    AbstractActivity build = BuildActivityWizardStateTest.createNaiveBayesActivity();
    EngineOutput.run(build);
    AbstractActivity apply = BuildActivityWizardStateTest.createApplyActivity(build.getName(), true, "BUY");
    EngineOutput.run(apply);
    String result = apply.findApplyStep().getOutputMiningName().replace("\"", "");
    Vector names = publish(result, "APPLY_RESULT", DGWDialog.DGW_SCORE_RESULTS, false);
    // every case with its probabilities and the copied target
    List published = EngineOutput.query("SELECT * FROM " + names.get(0) + " ORDER BY 1");
    // Every one of the 300 scored cases is published, row for row equal to the apply output.
    assertEquals(300, published.size());
    assertEquals(EngineOutput.query("SELECT * FROM \"" + result + "\" ORDER BY 1"), published);
    // The registered columns follow the output's order: case id, the copied target, then one
    // probability per target value.
    assertEquals("[DMR$CASE_ID, BUY1, PROB_Y, PROB_N]",
                 EngineOutput.query("SELECT COLUMN_NAME FROM DM4J$GW_COLUMNS ORDER BY POSITION").toString());
  }
}
