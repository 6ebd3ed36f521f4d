package oracle.dmt.dm4j.activity.wizard.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import javax.datamining.NamedObject;
import javax.datamining.rule.SimplePredicate;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DialogDriver;
import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.activity.data.Column;
import oracle.dmt.dm4j.activity.steps.ARBuildStepOptions;
import oracle.dmt.dm4j.activity.steps.AbstractStep;
import oracle.dmt.dm4j.activity.steps.KMeansBuildStepOptions;
import oracle.dmt.dm4j.activity.steps.MissingValuesStep;
import oracle.dmt.dm4j.activity.steps.NMFBuildStepOptions;
import oracle.dmt.dm4j.activity.steps.NormalizeStep;
import oracle.dmt.dm4j.activity.steps.OutlierTreatmentStep;
import oracle.dmt.dm4j.activity.wizard.steps.ActivityStepType;
import oracle.dmt.dm4j.browser.table.DefaultDm4jSpreadTable;
import oracle.dmt.dm4j.browser.viewer.EngineOutput;
import oracle.dmt.dm4j.browser.viewer.association.RulesTable;
import oracle.dmt.dm4j.browser.viewer.clustering.ODMrCluster;
import oracle.dmt.dm4j.browser.viewer.clustering.ODMrOraClusteringModel;
import oracle.dmt.dm4j.browser.viewer.featureExtraction.NMFFeaturesTable;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.jdm.OraPLSQLMappings;
import oracle.dmt.jdm.clustering.OraClusteringModel;
import oracle.dmt.jdm.rule.OraClusterRule;
import oracle.dmt.jdm.rule.OraCompoundPredicate;
import oracle.dmt.jdm.transform.binning.OraBinningTransformFactory;

import org.junit.Test;

/**
 * Clustering, feature extraction and association activities made through the build wizard's
 * states, run to the end of their build step (a job of the engine), and their models read as their
 * viewers read them.
 */
public class UnsupervisedActivitiesTest
{
  /**
   * Two groups of 30 cases: X in 1..3, Y in 1..3 and red, or X in 10..12, Y in 10..12 and blue;
   * XY holds their numbers alone.
   */
  public static void connect(String user, String... sql) throws Exception
  {
    StandInDatabase.connect(user, "CREATE TABLE PTS (ID INT PRIMARY KEY, X NUMBER, Y NUMBER, COLOR VARCHAR2(10))",
                            "INSERT INTO PTS SELECT X, CASE WHEN X <= 30 THEN 1 ELSE 10 END + MOD(X, 3), " +
                            "CASE WHEN X <= 30 THEN 1 ELSE 10 END + MOD(X, 5) * 0.5, " +
                            "CASE WHEN X <= 30 THEN 'red' ELSE 'blue' END FROM SYSTEM_RANGE(1, 60)",
                            "CREATE TABLE XY (ID INT PRIMARY KEY, X NUMBER, Y NUMBER)", "INSERT INTO XY SELECT ID, X, Y FROM PTS");
    StandInDatabase.execute(sql);
    Connection conn = DM4JConnectionManager.getDbConnection();
    DMEMetadata.createSchema(conn);
    conn.close();
  }

  /** Walks the build wizard's model and data pages to an activity of the type on the table. */
  public static BuildActivityWizardState start(ActivityType type, String table) throws Exception
  {
    BuildActivityWizardState state = BuildActivityWizardStateTest.wizard();
    BuildActivityWizardStateTest.show(state, ActivityStepType.MODEL_STEP);
    ((ModelState)state.getStep(ActivityStepType.MODEL_STEP)).setActivityType(type);
    BuildActivityWizardStateTest.next(state, ActivityStepType.MODEL_STEP);
    StepType dataStep = type == ActivityType.ASSOCIATION_RULES ? ActivityStepType.TXN_DATA_STEP : ActivityStepType.DATA_STEP;
    DataSourceState data = (DataSourceState)state.getStep(dataStep);
    BuildActivityWizardStateTest.show(state, dataStep);
    data.setSelectedSchemaName(DM4JConnectionManager.getUser());
    data.setSelectedTableName(table);
    data.loadColumnsDataSource(null);
    return state;
  }

  /** Finishes the wizard from its data usage page on, without running the activity. */
  public static AbstractActivity finish(BuildActivityWizardState state, StepType from) throws Exception
  {
    StepType[] steps = { from, ActivityStepType.NAME_STEP, ActivityStepType.FINISH_STEP };
    for (int i = 0; i < steps.length; i++)
    {
      BuildActivityWizardStateTest.show(state, steps[i]);
      if (steps[i] == ActivityStepType.FINISH_STEP)
        ((FinishState)state.getStep(ActivityStepType.FINISH_STEP)).setRunNow(false);
      BuildActivityWizardStateTest.next(state, steps[i]);
    }
    state.construct();
    return state.getActivity();
  }

  /** An activity of the type on the table with ID as unique identifier. */
  public static AbstractActivity create(ActivityType type, String table) throws Exception
  {
    BuildActivityWizardState state = start(type, table);
    DataSourceState data = (DataSourceState)state.getStep(ActivityStepType.DATA_STEP);
    data.setUniqueIdentifier((Column)data.getTableColumnsDataSource().getTable().getColumns().get("ID"));
    BuildActivityWizardStateTest.next(state, ActivityStepType.DATA_STEP);
    return finish(state, ActivityStepType.DATA_USAGE_STEP);
  }

  /** Turns the data preparation steps off, as the activity's advanced settings do. */
  public static void skipPreparation(AbstractActivity activity)
  {
    Class[] kinds = { OutlierTreatmentStep.class, MissingValuesStep.class, NormalizeStep.class };
    for (int i = 0; i < activity.getSteps().size(); i++)
      for (int k = 0; k < kinds.length; k++)
        if (kinds[k].isInstance(activity.getStep(i)))
          activity.getStep(i).setIsEnabled(false);
  }

  /** Runs the activity's steps as its task does and waits for the build job; returns the model name. */
  public static String build(AbstractActivity activity) throws Exception
  {
    for (int i = 0; i < activity.getSteps().size(); i++)
    {
      AbstractStep step = activity.getStep(i);
      if (step.getIsEnabled())
        assertTrue(step.getTitle() + " " + step.getValidations(), step.launchWizard(activity, false));
    }
    for (int i = 0; i < 300 && count("SELECT COUNT(*) FROM USER_SCHEDULER_JOBS WHERE STATE IN ('RUNNING', 'DISABLED')") > 0; i++)
      Thread.sleep(100);
    assertEquals(EngineOutput.query("SELECT STATUS, ADDITIONAL_INFO FROM USER_SCHEDULER_JOB_RUN_DETAILS").toString(), 1,
                 count("SELECT COUNT(*) FROM USER_SCHEDULER_JOB_RUN_DETAILS WHERE STATUS = 'SUCCEEDED'"));
    return activity.findBuildStep().getOutputMiningName();
  }

  static int count(String sql) throws Exception
  {
    return Integer.parseInt((String)EngineOutput.query(sql).get(0));
  }

  /** The clustering model as its viewer reads it. */
  static ODMrOraClusteringModel clustering(String model) throws Exception
  {
    javax.datamining.resource.Connection dm = DM4JConnectionManager.getConnection();
    return new ODMrOraClusteringModel(dm, (OraClusteringModel)dm.retrieveObject(model, NamedObject.model));
  }

  /** The centroid value of the attribute in each leaf cluster. */
  static TreeSet leafCentroids(ODMrOraClusteringModel model, String attribute) throws Exception
  {
    TreeSet values = new TreeSet();
    for (Iterator i = model.getClusters().iterator(); i.hasNext(); )
    {
      ODMrCluster cluster = (ODMrCluster)i.next();
      if (cluster.isLeaf())
        values.add(String.valueOf(cluster.getCentroids().get(attribute)));
    }
    return values;
  }

  @Test
  public void kMeansActivityBuildsTheClusterTreeWithRulesAndCentroids() throws Exception
  {
    // four Y values in the lowest of Y's ten bins, too few for the root's rule: two on its upper edge 0.75
    connect("UNS_KM", "UPDATE XY SET Y = CASE WHEN ID <= 2 THEN -0.5 ELSE 0.75 END WHERE ID <= 4");
    AbstractActivity activity = create(ActivityType.K_MEANS_CLUSTER, "XY");
    skipPreparation(activity);
    ((KMeansBuildStepOptions)activity.findBuildStep().getStepOptions()).setKmeansNumberOfClusters(new Integer(2));
    String model = build(activity);

    // the viewer's cluster tree: the root and the two groups the root was split into
    Component viewer = EngineOutput.open(model, "CLUSTERING_KMEANS_MODEL");
    List clusters = EngineOutput.rows(EngineOutput.table(viewer, DefaultDm4jSpreadTable.class, 3));
    assertTrue(clusters.toString(), ((String)clusters.get(0)).endsWith(" | 60"));
    assertTrue(clusters.toString(), ((String)clusters.get(1)).endsWith(" | 30") && ((String)clusters.get(2)).endsWith(" | 30"));
    Component rulesTab = EngineOutput.tab((JTabbedPane)viewer, 1);
    List rules = EngineOutput.rows(EngineOutput.table(rulesTab, oracle.dmt.dm4j.browser.viewer.clustering.RulesTable.class, 3));
    assertEquals(rules.toString(), 3, rules.size());
    // the detail of the first rule, selected as the tab opens: it concludes the root cluster
    JTextArea detail = DialogDriver.find(rulesTab, JTextArea.class);
    for (int i = 0; i < 100 && detail.getText().indexOf("THEN") < 0; i++)
      Thread.sleep(50);
    assertTrue(detail.getText(), detail.getText().indexOf("Cluster id equal 1") > 0);
    EngineOutput.closeViewers();

    // the leaves' centroids are the groups' means; the rule of the lower one bounds X below 10
    // the leaves of a model read afresh, as the rules tab asks for them first
    assertEquals(2, clustering(model).getLeafClusters().size());
    ODMrOraClusteringModel km = clustering(model);
    assertEquals(new TreeSet(Arrays.asList(new String[] { "11.0", "2.0" })), leafCentroids(km, "X"));
    for (Iterator i = km.getRules().iterator(); i.hasNext(); )
    {
      OraClusterRule rule = (OraClusterRule)i.next();
      ODMrCluster cluster = km.getODMrCluster(rule.getRuleIdentifier());
      SimplePredicate[] predicates = (SimplePredicate[])((OraCompoundPredicate)rule.getAntecedent()).getPredicates();
      // the rule's support is the count of the rows its text describes
      String where = "1 = 1";
      for (int p = 0; p < predicates.length; p++)
        where += " AND " + predicates[p].getAttributeName() + " " +
          OraPLSQLMappings.getComparisonOperatorValue(predicates[p].getComparisonOperator()) + " " + predicates[p].getNumericalValue();
      assertEquals(where, count("SELECT COUNT(*) FROM XY WHERE " + where), rule.getSupport() * cluster.getCaseCount(), 1e-9);
      if (rule.getRuleIdentifier() == 1)
        continue;
      double x = ((Double)cluster.getCentroids().get("X")).doubleValue();
      double highest = Double.NaN;
      for (int p = 0; p < predicates.length; p++)
        if (predicates[p].getAttributeName().equals("X") && predicates[p].getComparisonOperator().name().equals("lessOrEqual"))
          highest = predicates[p].getNumericalValue().doubleValue();
      assertTrue(x + " " + highest, x < 10 ? highest < 10 : highest >= 12);
      assertEquals(1.0, rule.getSupport(), 1e-9);
    }
  }

  @Test
  public void oClusterActivitySplitsTheBinnedCasesAtTheValley() throws Exception
  {
    connect("UNS_OC");
    AbstractActivity activity = create(ActivityType.O_CLUSTER, "PTS");
    skipPreparation(activity);
    String model = build(activity);

    // one split, where the histograms of the binned numbers have their valley
    Component viewer = EngineOutput.open(model, "CLUSTERING_OCLUSTER_MODEL");
    List clusters = EngineOutput.rows(EngineOutput.table(viewer, DefaultDm4jSpreadTable.class, 3));
    assertEquals(clusters.toString(), 3, clusters.size());
    EngineOutput.closeViewers();
    ODMrOraClusteringModel oc = clustering(model);
    assertEquals(new TreeSet(Arrays.asList(new String[] { "blue", "red" })), leafCentroids(oc, "COLOR"));
    for (Iterator i = oc.getClusters().iterator(); i.hasNext(); )
    {
      ODMrCluster cluster = (ODMrCluster)i.next();
      assertEquals(cluster.getClusterId() == 1 ? 60 : 30, cluster.getCaseCount());
      assertEquals(String.valueOf(cluster.getClusterId()), cluster.getClusterId() != 1, cluster.getSplitPredicate() != null);
      // the histogram of a cluster gives the shares of its cases
      double[] shares = cluster.getStatistics().getStatistics("COLOR").getProbabilities();
      assertEquals(1.0, shares[0] + shares[1], 1e-9);
    }
    // read through the activity's bins, as the viewer reads it, the centroid of X in a leaf is the
    // middle of its most frequent bin
    javax.datamining.resource.Connection dm = DM4JConnectionManager.getConnection();
    Connection conn = DM4JConnectionManager.getDbConnection();
    Hashtable tables = DMEMetadata.getInstance().getTransparencyTables(conn, null, model);
    conn.close();
    oc = clustering(model);
    oc.setBuildTransformation(((OraBinningTransformFactory)dm.getFactory("oracle.dmt.jdm.transform.binning.OraBinningTransform"))
                              .create(null, null, false, (String)tables.get("XBINC"), (String)tables.get("XBINN")));
    // (the activity's three bins of X: [1, 4.67], (4.67, 8.33], (8.33, 12])
    assertEquals(new TreeSet(Arrays.asList(new String[] { "10.165", "2.835" })), leafCentroids(oc, "X"));
  }

  @Test
  public void oClusterCentroidOfAConstantNumberIsItsValueWhateverOrderItsBinRowsHave() throws Exception
  {
    connect("UNS_OC1", "ALTER TABLE PTS ADD Z NUMBER", "UPDATE PTS SET Z = 5");
    AbstractActivity activity = create(ActivityType.O_CLUSTER, "PTS");
    skipPreparation(activity);
    String model = build(activity);
    javax.datamining.resource.Connection dm = DM4JConnectionManager.getConnection();
    Connection conn = DM4JConnectionManager.getDbConnection();
    Hashtable tables = DMEMetadata.getInstance().getTransparencyTables(conn, null, model);
    conn.close();
    // Z's one bin is [5, 5]: its row and the row of the minimum before it have the same value, so
    // their order is free; here the row of bin 1 comes first and its label has no lower bound
    StandInDatabase.execute("DELETE FROM " + tables.get("XBINN") + " WHERE COL = 'Z' AND BIN IS NULL",
                            "INSERT INTO " + tables.get("XBINN") + " VALUES ('Z', 5, NULL, NULL)");
    ODMrOraClusteringModel oc = clustering(model);
    oc.setBuildTransformation(((OraBinningTransformFactory)dm.getFactory("oracle.dmt.jdm.transform.binning.OraBinningTransform"))
                              .create(null, null, false, (String)tables.get("XBINC"), (String)tables.get("XBINN")));
    assertEquals(new TreeSet(Arrays.asList(new String[] { "5.0" })), leafCentroids(oc, "Z"));
  }

  @Test
  public void nmfActivityFactorsTheCasesIntoFeaturesOfAttributeCoefficients() throws Exception
  {
    connect("UNS_NMF");
    AbstractActivity activity = create(ActivityType.NON_NEGATIVE_MATIX_FACTORIZATION, "PTS");
    skipPreparation(activity);
    NMFBuildStepOptions options = (NMFBuildStepOptions)activity.findBuildStep().getStepOptions();
    options.setNumberofFeaturesSelected(true);
    options.setNumOfFeatures(new Integer(2));
    String model = build(activity);

    assertEquals(Arrays.asList(new String[] { "1", "2" }),
                 EngineOutput.query("SELECT DISTINCT FEATURE_ID FROM TABLE(DBMS_DATA_MINING.GET_MODEL_DETAILS_NMF('" + model + "')) ORDER BY FEATURE_ID"));
    // the viewer shows the first feature's coefficient of each number and of each value of COLOR
    Component viewer = EngineOutput.open(model, "NMF_MODEL");
    List coefficients = EngineOutput.rows(EngineOutput.table(viewer, NMFFeaturesTable.class, 4));
    EngineOutput.closeViewers();
    TreeSet attributes = new TreeSet();
    for (int i = 0; i < coefficients.size(); i++)
    {
      String[] row = ((String)coefficients.get(i)).split(" \\| ");
      attributes.add(row[0] + (row[1].equals("null") ? "" : "=" + row[1]));
      assertTrue(row[2], Double.parseDouble(row[2]) >= 0);
    }
    assertTrue(attributes.toString(), attributes.containsAll(Arrays.asList(new String[] { "COLOR=blue", "COLOR=red", "X", "Y" })));
  }

  @Test
  public void associationActivityFindsTheRulesOfTheBaskets() throws Exception
  {
    // bread in baskets 1-6, milk in 1-4 and 9-10, eggs in 5-8
    connect("UNS_AR", "CREATE TABLE BASKETS (TID INT, ITEM VARCHAR2(20))",
            "INSERT INTO BASKETS SELECT X, 'bread' FROM SYSTEM_RANGE(1, 6)",
            "INSERT INTO BASKETS SELECT X, 'milk' FROM SYSTEM_RANGE(1, 10) WHERE X <= 4 OR X >= 9",
            "INSERT INTO BASKETS SELECT X, 'eggs' FROM SYSTEM_RANGE(5, 8)");
    BuildActivityWizardState state = start(ActivityType.ASSOCIATION_RULES, "BASKETS");
    ARDataSourceState data = (ARDataSourceState)state.getStep(ActivityStepType.TXN_DATA_STEP);
    data.setItemID((Column)data.getTableColumnsDataSource().getTable().getColumns().get("ITEM"));
    BuildActivityWizardStateTest.next(state, ActivityStepType.TXN_DATA_STEP);
    ARMappingCaseIDState mapping = (ARMappingCaseIDState)state.getStep(ActivityStepType.TXN_MAPPING_STEP);
    BuildActivityWizardStateTest.show(state, ActivityStepType.TXN_MAPPING_STEP);
    Vector caseIds = new Vector();
    caseIds.add(data.getTableColumnsDataSource().getTable().getColumns().get("TID"));
    mapping.setCaseIDList(caseIds);
    AbstractActivity activity = finish(state, ActivityStepType.TXN_MAPPING_STEP);
    ARBuildStepOptions options = (ARBuildStepOptions)activity.findBuildStep().getStepOptions();
    options.setMinimumSupport(new Double(0.3));
    options.setMinimumConfidence(new Double(0.5));
    String model = build(activity);

    // in 10 baskets: bread 6, milk 6, eggs 4, bread and milk 4; so bread => milk and milk => bread,
    // each of support 0.4 and confidence 4/6
    Component viewer = EngineOutput.open(model, "ASSOCIATION_RULES_MODEL");
    // the rules as the viewer's sort dialog asks for them: the first 100
    for (int i = 0; i < 100 && DialogDriver.find(viewer, RulesTable.class) == null; i++)
      Thread.sleep(50);
    DialogDriver.find(viewer, RulesTable.class).load();
    List rules = EngineOutput.rows(EngineOutput.table(viewer, RulesTable.class, 2));
    EngineOutput.closeViewers();
    assertEquals(rules.toString(), 2, rules.size());
    TreeSet sides = new TreeSet();
    for (int i = 0; i < rules.size(); i++)
    {
      String[] row = ((String)rules.get(i)).split(" \\| ");
      sides.add(row[1] + " => " + row[2]);
      assertEquals(4.0 / 6, Double.parseDouble(row[3]), 1e-6);
      assertEquals(0.4, Double.parseDouble(row[4]), 1e-6);
    }
    assertEquals("[bread=1 => milk=1, milk=1 => bread=1]", sides.toString());
    assertEquals(Arrays.asList(new String[] { "4 | 1", "4 | 2", "6 | 1", "6 | 1" }),
                 EngineOutput.query("SELECT ROUND(SUPPORT * 10), NUMBER_OF_ITEMS FROM TABLE(DBMS_DATA_MINING.GET_FREQUENT_ITEMSETS('" + model +
                      "')) ORDER BY 1, 2"));
  }
}
