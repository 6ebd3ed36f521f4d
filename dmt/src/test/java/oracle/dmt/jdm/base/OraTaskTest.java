/*
 * Checks the scheduler job arguments and the scoring SQL that OraTask objects produce, without
 * running the jobs. The class gives TASKS_USER a CUSTOMERS table and a MODEL$ row for the
 * classification model CLAS_MODEL. Before each test it saves a physical data set named "Data" over
 * CUSTOMERS, with ID as the case id. The arguments helper prepares a task's inputs and job
 * arguments and turns them into a map, and assertRejected expects a JDMException from those same
 * calls. The last test calls getApplySQL directly on apply settings of three functions.
 */
package oracle.dmt.jdm.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import javax.datamining.JDMException;
import javax.datamining.clustering.ClusteringApplyContent;
import javax.datamining.clustering.ClusteringApplySettingsFactory;
import javax.datamining.MiningFunction;
import javax.datamining.NamedObject;
import javax.datamining.data.AttributeDataType;
import javax.datamining.data.PhysicalAttributeFactory;
import javax.datamining.data.PhysicalAttributeRole;
import javax.datamining.data.PhysicalDataSet;
import javax.datamining.data.PhysicalDataSetFactory;
import javax.datamining.supervised.classification.ClassificationApplyContent;
import javax.datamining.supervised.classification.ClassificationApplySettings;
import javax.datamining.supervised.classification.ClassificationApplySettingsFactory;
import javax.datamining.supervised.classification.ClassificationSettings;
import javax.datamining.supervised.classification.ClassificationSettingsFactory;
import javax.datamining.supervised.classification.ClassificationTestMetricOption;
import javax.datamining.supervised.classification.ClassificationTestTask;
import javax.datamining.supervised.classification.ClassificationTestTaskFactory;
import javax.datamining.supervised.regression.RegressionApplyContent;
import javax.datamining.supervised.regression.RegressionApplySettingsFactory;
import javax.datamining.supervised.regression.RegressionTestTaskFactory;
import javax.datamining.task.BuildTaskFactory;
import javax.datamining.task.apply.DataSetApplyTaskFactory;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.jdm.clustering.OraClusteringApplySettings;
import oracle.dmt.jdm.featureextraction.OraFeatureExtractionApplyContent;
import oracle.dmt.jdm.featureextraction.OraFeatureExtractionApplySettings;
import oracle.dmt.jdm.featureextraction.OraFeatureExtractionApplySettingsFactory;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.supervised.regression.OraRegressionApplySettings;
import oracle.dmt.jdm.task.apply.OraDataSetApplyTask;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Build, apply and test tasks as the mining builders make them, up to the scheduler job: the
 * arguments each gives its program and the scoring statement of the apply. The scheduler and
 * the mining engine themselves have no stand-in.
 */
public class OraTaskTest
{
    private OraConnection m_conn;

    @BeforeClass
    public static void connect() throws Exception
    {
        // CLAS_MODEL exists only as this MODEL$ row, a classification model with NAIVE_BAYES as
        // its algorithm; OTHER_MODEL has no row and is reported as not found.
        StandInDatabase.connect("TASKS_USER", "CREATE TABLE CUSTOMERS (ID NUMBER, AGE NUMBER, CITY VARCHAR2(20))",
            "INSERT INTO SYS.MODEL$ (OWNER, NAME, FUNCTION_NAME, ALGORITHM_NAME, CREATION_DATE) " +
            "VALUES ('TASKS_USER', 'CLAS_MODEL', 'CLASSIFICATION', 'NAIVE_BAYES', CURRENT_TIMESTAMP)");
    }

    @Before
    public void open() throws Exception
    {
        m_conn = (OraConnection)DM4JConnectionManager.getConnection();
        // Only ID is declared, with the caseId role, yet the build below still names AGE as its
        // target.
        PhysicalDataSet data = ((PhysicalDataSetFactory)m_conn.getFactory("javax.datamining.data.PhysicalDataSet"))
            .create("\"CUSTOMERS\"", false);
        data.addAttribute(((PhysicalAttributeFactory)m_conn.getFactory("javax.datamining.data.PhysicalAttribute"))
            .create("\"ID\"", AttributeDataType.integerType, PhysicalAttributeRole.caseId));
        // Saved with replace true, so each @Before can save "Data" again without an error.
        m_conn.saveObject("\"Data\"", data, true);
    }

    @After
    public void close() throws Exception
    {
        m_conn.close();
    }

    /**
     * Inputs are set up before the job arguments are prepared from them. m_jobArgs holds name and
     * value pairs that become the map, and a repeated name keeps its last value.
     */
    private static Map arguments(OraTask task, String taskName) throws JDMException
    {
        task.setupTaskInputs(taskName);
        task.prepareJobArguments(taskName);
        Map args = new HashMap();
        for (int i = 0; i < task.m_jobArgs.length; i++)
            args.put(task.m_jobArgs[i][0], task.m_jobArgs[i][1]);
        return args;
    }

    /**
     * Runs the same two calls. fail throws an AssertionError outside the JDMException catch, so a
     * task that prepares without error fails with the expected message.
     */
    private static void assertRejected(String message, OraTask task)
    {
        try
        {
            arguments(task, "T");
            fail(message);
        }
        catch (JDMException e)
        {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void buildTaskGivesTheProgramTheSettingsAndTheData() throws Exception
    {
        ClassificationSettings settings = ((ClassificationSettingsFactory)m_conn.getFactory(
            "javax.datamining.supervised.classification.ClassificationSettings")).create();
        // The quoted target "AGE" comes out quoted as TARGET_COLUMN_NAME.
        settings.setTargetAttributeName("\"AGE\"");
        m_conn.saveObject("\"Settings\"", settings, true);
        BuildTaskFactory factory = (BuildTaskFactory)m_conn.getFactory("javax.datamining.task.BuildTask");
        // The arguments come from the objects saved under those names: the table and case id from
        // "Data", and the function and target from "Settings", whose name also serves as
        // SETTINGS_TABLE_NAME.
        Map args = arguments((OraTask)factory.create("\"Data\"", "\"Settings\"", "NEW_MODEL"), "T");
        assertEquals("NEW_MODEL", args.get("MODEL_NAME"));
        assertEquals("CLASSIFICATION", args.get("MINING_FUNCTION"));
        assertEquals("\"CUSTOMERS\"", args.get("DATA_TABLE_NAME"));
        assertEquals("\"ID\"", args.get("CASE_ID_COLUMN_NAME"));
        assertEquals("\"AGE\"", args.get("TARGET_COLUMN_NAME"));
        assertEquals("\"Settings\"", args.get("SETTINGS_TABLE_NAME"));
        assertEquals("\"Data\"", args.get("PDS_NAME"));
        // Creating a task with unknown names succeeds, and the error comes only when arguments are
        // prepared. The settings name appears unquoted in its message, the data set name quoted.
        assertRejected("The buildSettings object Other was not found.",
                       (OraTask)factory.create("\"Data\"", "\"Other\"", "NEW_MODEL"));
        assertRejected("The physicalDataSet object \"Other\" was not found.",
                       (OraTask)factory.create("\"Other\"", "\"Settings\"", "NEW_MODEL"));
    }

    @Test
    public void applyTaskScoresWithTheModelAndKeepsItsSettings() throws Exception
    {
        ClassificationApplySettings settings = ((ClassificationApplySettingsFactory)m_conn.getFactory(
            "javax.datamining.supervised.classification.ClassificationApplySettings")).create();
        Map copied = new HashMap();
        copied.put("\"CITY\"", "\"CITY\"");
        settings.setSourceDestinationMap(copied);
        // Ranks 0 and 1 of the predicted category go to Top_0_Category and Top_1_Category, which
        // appear upper-cased in the SQL; the probability of category 1 goes to "PROB_1".
        settings.mapByRank(ClassificationApplyContent.predictedCategory, new String[]{"Top_0_Category", "Top_1_Category"}, true);
        settings.mapByCategory(ClassificationApplyContent.probability, new Integer(1), "\"PROB_1\"");
        m_conn.saveObject("\"Apply Settings\"", settings, true);
        DataSetApplyTaskFactory factory = (DataSetApplyTaskFactory)m_conn.getFactory("javax.datamining.task.apply.DataSetApplyTask");
        OraDataSetApplyTask task = (OraDataSetApplyTask)factory.create("\"Data\"", "CLAS_MODEL", "\"Apply Settings\"", "\"Scores\"");
        Map args = arguments(task, "T");
        assertEquals("CLASSIFICATION", args.get("MINING_FUNCTION"));
        // The case id ID comes first, then CITY from the source-destination map. Rank 0 is
        // PREDICTION itself, and rank 1 is the second row of PREDICTION_SET ordered by descending
        // probability. Category 1's probability is PREDICTION_PROBABILITY with 1.
        assertEquals("CREATE TABLE \"Scores\" AS SELECT d.\"ID\" \"ID\", d.\"CITY\" \"CITY\", " +
                     "PREDICTION(\"CLAS_MODEL\" USING d.*) \"TOP_0_CATEGORY\", " +
                     "(SELECT s.PREDICTION FROM TABLE(PREDICTION_SET(\"CLAS_MODEL\" USING d.*)) s ORDER BY s.PROBABILITY DESC " +
                     "OFFSET 1 ROWS FETCH NEXT 1 ROWS ONLY) \"TOP_1_CATEGORY\", " +
                     "PREDICTION_PROBABILITY(\"CLAS_MODEL\", 1 USING d.*) \"PROB_1\" FROM \"CUSTOMERS\" d",
                     args.get("APPLY_SQL"));

        // An unknown model is reported as a model object, unlike the test task's message below.
        assertRejected("The model object OTHER_MODEL was not found.",
                       (OraTask)factory.create("\"Data\"", "OTHER_MODEL", "\"Apply Settings\"", "\"Scores\""));
        // After the saved apply settings are removed and the job arguments are mapped back, the
        // task still yields settings with the same map and the same SQL, so it does not depend on
        // the removed named object.
        m_conn.removeObject("\"Apply Settings\"", NamedObject.applySettings);
        ((OraTask)task).mapJobArgs();
        OraApplySettings kept = (OraApplySettings)task.getApplySettings(MiningFunction.classification);
        assertEquals(settings.getSourceDestinationMap(), kept.getSourceDestinationMap());
        // getApplySQL takes the model, case id, table, schema and output names; a null schema
        // leaves the table unqualified.
        assertEquals(args.get("APPLY_SQL"), kept.getApplySQL("CLAS_MODEL", "\"ID\"", "\"CUSTOMERS\"", null, "\"Scores\""));
    }

    @Test
    public void testTasksNameTheTablesOfTheMetricsTheyCompute() throws Exception
    {
        ClassificationTestTaskFactory factory = (ClassificationTestTaskFactory)m_conn.getFactory(
            "javax.datamining.supervised.classification.ClassificationTestTask");
        ClassificationTestTask task = factory.create("\"Data\"", "CLAS_MODEL", "clas_test");
        // ROC is switched off, so ROC_NAME is absent and COMPUTE_ROC is N, while the confusion
        // matrix and lift names are still given.
        task.computeMetric(ClassificationTestMetricOption.receiverOperatingCharacteristics, false);
        task.setPositiveTargetValue(new Integer(1));
        task.setCostMatrixName("\"Costs\"");
        Map args = arguments((OraTask)task, "T");
        // Result names are DM$ plus a letter per metric, C or L, followed by the unquoted
        // clas_test upper-cased, giving DM$CCLAS_TEST.
        assertEquals("DM$CCLAS_TEST", args.get("CFM_NAME"));
        assertEquals("DM$LCLAS_TEST", args.get("LFT_NAME"));
        assertNull(args.get("ROC_NAME"));
        assertEquals("N", args.get("COMPUTE_ROC"));
        assertEquals("1", args.get("POSITIVE_TARGET_VALUE"));
        // The cost matrix name loses its quotes; the positive target 1 becomes the text 1.
        assertEquals("Costs", args.get("COST_MATRIX_TABLE_NAME"));
        assertRejected("The model OTHER_MODEL was not found.", (OraTask)factory.create("\"Data\"", "OTHER_MODEL", "T1"));

        args = arguments((OraTask)((RegressionTestTaskFactory)m_conn.getFactory(
            "javax.datamining.supervised.regression.RegressionTestTask")).create("\"Data\"", "CLAS_MODEL",
                                                                                "\"Regression Test Of Model One\""), "T");
        assertEquals("REGRESSION", args.get("MINING_FUNCTION"));
        // A quoted test name keeps its case and quotes, and once prefixed with DM$R it is cut to
        // 30 characters: DM$R plus the 26 characters Regression Test Of Model O.
        assertEquals("\"DM$RRegression Test Of Model O\"", args.get("ROC_NAME"));
    }

    @Test
    public void applySettingsOfEachFunctionScoreWithItsSqlFunctions() throws Exception
    {
        OraRegressionApplySettings regression = (OraRegressionApplySettings)((RegressionApplySettingsFactory)
            m_conn.getFactory("javax.datamining.supervised.regression.RegressionApplySettings")).create();
        regression.map(RegressionApplyContent.predictedValue, "PREDICTION");
        // Predictions are scaled back as PREDICTION * 2.0 + 5.0, the second argument the factor
        // and the first the offset, so a raw 1.5 becomes 8.0.
        regression.setTargetNormalizationDetails(new Double(5), new Double(2));
        // Unquoted names are upper-cased and quoted, s to "S" and out to "OUT". With no case id,
        // no ID column is selected, and the mapped name PREDICTION is used as given.
        assertEquals("CREATE TABLE \"OUT\" AS SELECT (PREDICTION(\"M\" USING d.*) * 2.0 + 5.0) \"PREDICTION\" FROM \"S\".\"T\" d",
                     regression.getApplySQL("M", null, "T", "s", "out"));

        OraClusteringApplySettings clustering = (OraClusteringApplySettings)((ClusteringApplySettingsFactory)
            m_conn.getFactory("javax.datamining.clustering.ClusteringApplySettings")).create();
        clustering.mapByRank(ClusteringApplyContent.clusterIdentifier, new String[]{"CLUSTER_ID"}, true);
        clustering.mapByClusterIdentifier(ClusteringApplyContent.distance, 3, "\"Dist 3\"");
        // With case id ID, the ID column leads; rank 0 of the cluster identifier is CLUSTER_ID,
        // and the distance to cluster 3 is CLUSTER_DISTANCE with 3, under "Dist 3" with its case
        // kept.
        assertEquals("CREATE TABLE \"OUT\" AS SELECT d.\"ID\" \"ID\", CLUSTER_ID(\"M\" USING d.*) \"CLUSTER_ID\", " +
                     "CLUSTER_DISTANCE(\"M\", 3 USING d.*) \"Dist 3\" FROM \"T\" d",
                     clustering.getApplySQL("M", "ID", "T", null, "OUT"));

        OraFeatureExtractionApplySettings features = ((OraFeatureExtractionApplySettingsFactory)m_conn.getFactory(
            "oracle.dmt.jdm.featureextraction.OraFeatureExtractionApplySettings")).create();
        // The match quality of feature 2 is scored with FEATURE_VALUE and 2, under F2.
        features.mapByFeature(OraFeatureExtractionApplyContent.matchQuality, 2, "F2");
        assertEquals("CREATE TABLE \"OUT\" AS SELECT FEATURE_VALUE(\"M\", 2 USING d.*) \"F2\" FROM \"T\" d",
                     features.getApplySQL("M", null, "T", null, "OUT"));
    }
}
