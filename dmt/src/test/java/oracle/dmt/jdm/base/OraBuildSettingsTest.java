/*
 * Round-trips mining build settings through an OraConnection. Each test creates settings objects
 * from the connection's factories by reflection and sets function and algorithm values. It then
 * saves them under a name, retrieves them by that name and compares the values read back, and for
 * some settings also the rows of the table of that name. The class connects once as SETTINGS_USER,
 * and each test opens its own connection before it runs and closes it after. The last test checks
 * the messages given for values the settings refuse. Every saved name differs from the others,
 * because these saves do not replace.
 */
package oracle.dmt.jdm.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.datamining.JDMException;
import javax.datamining.NamedObject;
import javax.datamining.SizeUnit;
import javax.datamining.algorithm.svm.KernelFunction;
import javax.datamining.algorithm.tree.TreeHomogeneityMetric;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.OraMiningAlgorithm;
import oracle.dmt.jdm.algorithm.abn.OraABNModelType;
import oracle.dmt.jdm.algorithm.abn.OraABNSettings;
import oracle.dmt.jdm.algorithm.kmeans.OraKMeansSettings;
import oracle.dmt.jdm.algorithm.kmeans.OraSplitCriterion;
import oracle.dmt.jdm.algorithm.naivebayes.OraNaiveBayesSettings;
import oracle.dmt.jdm.algorithm.nmf.OraNMFAlgorithmSettingsImpl;
import oracle.dmt.jdm.algorithm.ocluster.OraOClusterSettings;
import oracle.dmt.jdm.algorithm.svm.classification.OraSVMClassificationSettings;
import oracle.dmt.jdm.algorithm.svm.regression.OraSVMRegressionSettings;
import oracle.dmt.jdm.algorithm.tree.OraTreeSettings;
import oracle.dmt.jdm.association.OraAssociationSettings;
import oracle.dmt.jdm.attributeimportance.OraAttributeImportanceSettings;
import oracle.dmt.jdm.clustering.OraClusteringSettings;
import oracle.dmt.jdm.featureextraction.OraFeatureExtractionSettings;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.supervised.classification.OraClassificationSettings;
import oracle.dmt.jdm.supervised.regression.OraRegressionSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Build settings of each mining function, with the settings of their algorithms, saved through
 * the connection and read back, as the build wizards' builders make them.
 */
public class OraBuildSettingsTest
{
    /**
     * Opened anew before each test and closed after it.
     */
    private OraConnection m_conn;

    @BeforeClass
    public static void connect() throws Exception
    {
        // JUnit runs this once, before the first open.
        StandInDatabase.connect("SETTINGS_USER");
    }

    @Before
    public void open() throws Exception
    {
        m_conn = (OraConnection)DM4JConnectionManager.getConnection();
    }

    @After
    public void close() throws Exception
    {
        m_conn.close();
    }

    /**
     * Reflection lets one helper call the no-argument create of whichever factory the type name
     * yields, and the caller casts the result. A factory class without a public no-argument create
     * makes getMethod throw NoSuchMethodException, which fails the test.
     */
    private Object create(String type) throws Exception
    {
        OraFactory factory = (OraFactory)m_conn.getFactory(type);
        return factory.getClass().getMethod("create").invoke(factory);
    }

    /**
     * The third argument of saveObject is JDM's replace flag; with false, saving under a name that
     * already exists is an error, so each save uses its own name. The object is then retrieved by
     * the same name as buildSettings.
     */
    private OraBuildSettings roundTrip(String name, OraBuildSettings settings) throws Exception
    {
        m_conn.saveObject(name, settings, false);
        return (OraBuildSettings)m_conn.retrieveObject(name, NamedObject.buildSettings);
    }

    /**
     * Reads one setting directly from the table named like the saved settings. The table name is
     * concatenated because SQL cannot bind identifiers, while the setting name is bound. Returns
     * null when no row matches.
     */
    private String settingRow(String table, String setting) throws Exception
    {
        PreparedStatement st = m_conn.getDatabaseConnection().prepareStatement(
            "SELECT SETTING_VALUE FROM " + table + " WHERE SETTING_NAME = ?");
        st.setString(1, setting);
        ResultSet rs = st.executeQuery();
        String value = rs.next() ? rs.getString(1) : null;
        // Closing the statement also closes its result set, and the value has already been read by
        // then.
        st.close();
        return value;
    }

    @Test
    public void classificationKeepsTargetCostMatrixAndTreeSettings() throws Exception
    {
        OraClassificationSettings settings =
            (OraClassificationSettings)create("javax.datamining.supervised.classification.ClassificationSettings");
        OraTreeSettings tree = (OraTreeSettings)create("javax.datamining.algorithm.tree.TreeSettings");
        tree.setBuildHomogeneityMetric(TreeHomogeneityMetric.entropy);
        tree.setMaxDepth(new Integer(5));
        // The count and percentage minimum node sizes are set separately, and each is read back by
        // its own unit: 12 rows and 0.2.
        tree.setMinNodeSize(12, SizeUnit.count);
        tree.setMinNodeSize(0.2, SizeUnit.percentage);
        tree.setMinNodeSizeForSplit(30, SizeUnit.count);
        settings.setAlgorithmSettings(tree);
        // Both names are quoted: the target comes back with its quotes, but the cost matrix name
        // comes back as My Costs without them.
        settings.setTargetAttributeName("\"Churn\"");
        settings.setCostMatrixName("\"My Costs\"");
        OraClassificationSettings back = (OraClassificationSettings)roundTrip("CLAS_TREE", settings);
        assertEquals("\"Churn\"", back.getTargetAttributeName());
        assertEquals("My Costs", back.getCostMatrixName());
        OraTreeSettings backTree = (OraTreeSettings)back.getAlgorithmSettings();
        assertEquals(TreeHomogeneityMetric.entropy, backTree.getBuildHomogeneityMetric());
        assertEquals(5, backTree.getMaxDepth());
        assertEquals(12, backTree.getMinNodeSize(SizeUnit.count), 0);
        assertEquals(0.2, backTree.getMinNodeSize(SizeUnit.percentage), 0);
        assertEquals(30, backTree.getMinNodeSizeForSplit(SizeUnit.count), 0);
        // The stored rows name the algorithm as ALGO_DECISION_TREE and turn the entropy metric
        // into TREE_IMPURITY_ENTROPY.
        assertEquals("ALGO_DECISION_TREE", settingRow("CLAS_TREE", "ALGO_NAME"));
        assertEquals("TREE_IMPURITY_ENTROPY", settingRow("CLAS_TREE", "TREE_IMPURITY_METRIC"));
    }

    @Test
    public void adaptiveBayesNetworkTakesTheBuildTimeLimit() throws Exception
    {
        OraClassificationSettings settings =
            (OraClassificationSettings)create("javax.datamining.supervised.classification.ClassificationSettings");
        OraABNSettings abn = (OraABNSettings)create("oracle.dmt.jdm.algorithm.abn.OraABNSettings");
        abn.setModelType(OraABNModelType.singleFeature);
        abn.setMaximumNumberOfPredictors(new Integer(12));
        settings.setAlgorithmSettings(abn);
        // The execution time is set on the classification settings, yet with ABN as the algorithm
        // it is stored as the ABN row ABNS_MAX_BUILD_MINUTES, with the text 5.
        settings.setDesiredExecutionTimeInMinutes(5);
        OraClassificationSettings back = (OraClassificationSettings)roundTrip("CLAS_ABN", settings);
        assertEquals(5, back.getDesiredExecutionTimeInMinutes());
        OraABNSettings backAbn = (OraABNSettings)back.getAlgorithmSettings();
        assertEquals(OraABNModelType.singleFeature, backAbn.getModelType());
        assertEquals(12, backAbn.getMaximumNumberOfPredictors());
        assertEquals("5", settingRow("CLAS_ABN", "ABNS_MAX_BUILD_MINUTES"));
    }

    @Test
    public void naiveBayesIsTakenWhenNoAlgorithmIsSet() throws Exception
    {
        OraClassificationSettings settings =
            (OraClassificationSettings)create("javax.datamining.supervised.classification.ClassificationSettings");
        // No algorithm is set, yet the settings come back with Naive Bayes settings, and the
        // stored ALGO_NAME row names that algorithm.
        assertTrue(roundTrip("CLAS_DEFAULT", settings).getAlgorithmSettings() instanceof OraNaiveBayesSettings);
        assertEquals("ALGO_NAIVE_BAYES", settingRow("CLAS_DEFAULT", "ALGO_NAME"));
    }

    @Test
    public void supportVectorMachinesLeaveUnsetValuesToTheEngine() throws Exception
    {
        OraClassificationSettings settings =
            (OraClassificationSettings)create("javax.datamining.supervised.classification.ClassificationSettings");
        OraSVMClassificationSettings svm =
            (OraSVMClassificationSettings)create("javax.datamining.algorithm.svm.classification.SVMClassificationSettings");
        svm.setKernelFunction(KernelFunction.kGaussian);
        // Only kernel, cache size and active learning are set; tolerance is left unset.
        svm.setKernelCacheSize(50000000);
        svm.setActiveLearning(false);
        settings.setAlgorithmSettings(svm);
        OraSVMClassificationSettings back = (OraSVMClassificationSettings)roundTrip("CLAS_SVM", settings).getAlgorithmSettings();
        assertEquals(KernelFunction.kGaussian, back.getKernelFunction());
        assertEquals(50000000, back.getKernelCacheSize());
        assertEquals(false, back.getActiveLearning());
        // Reading an unset value throws a RuntimeException rather than returning a default. fail
        // throws an AssertionError, which this catch does not take, so the test fails only if no
        // exception comes.
        try
        {
            back.getTolerance();
            fail();
        }
        catch (RuntimeException e)
        {
            assertEquals("The value of tolerance is not set; the system determines it.", e.getMessage());
        }

        // Regression has its own SVM settings class; epsilon 0.05 comes back exactly, hence the
        // zero delta.
        OraRegressionSettings regression = (OraRegressionSettings)create("javax.datamining.supervised.regression.RegressionSettings");
        OraSVMRegressionSettings svmr =
            (OraSVMRegressionSettings)create("javax.datamining.algorithm.svm.regression.SVMRegressionSettings");
        svmr.setEpsilon(0.05);
        regression.setAlgorithmSettings(svmr);
        regression.setTargetAttributeName("AMOUNT");
        OraRegressionSettings backRegression = (OraRegressionSettings)roundTrip("REG_SVM", regression);
        assertEquals("AMOUNT", backRegression.getTargetAttributeName());
        assertEquals(0.05, ((OraSVMRegressionSettings)backRegression.getAlgorithmSettings()).getEpsilon(), 0);
    }

    @Test
    public void clusteringKeepsKMeansAndOClusterSettings() throws Exception
    {
        OraClusteringSettings settings = (OraClusteringSettings)create("javax.datamining.clustering.ClusteringSettings");
        // The cluster count of 7 is set on the function settings, while the iteration and split
        // values are set on the k-means settings.
        settings.setMaxNumberOfClusters(7);
        OraKMeansSettings kmeans = (OraKMeansSettings)create("javax.datamining.algorithm.kmeans.KMeansSettings");
        kmeans.setMaxNumberOfIterations(9);
        kmeans.setSplitCriterion(OraSplitCriterion.size);
        settings.setAlgorithmSettings(kmeans);
        OraClusteringSettings back = (OraClusteringSettings)roundTrip("CLUS_KM", settings);
        assertEquals(7, back.getMaxNumberOfClusters());
        OraKMeansSettings backKMeans = (OraKMeansSettings)back.getAlgorithmSettings();
        assertEquals(9, backKMeans.getMaxNumberOfIterations());
        assertEquals(OraSplitCriterion.size, backKMeans.getSplitCriterion());

        OraOClusterSettings ocluster = (OraOClusterSettings)create("oracle.dmt.jdm.algorithm.ocluster.OraOClusterSettings");
        ocluster.setSensitivity(0.3);
        // The same clustering settings get O-Cluster in place of k-means and are saved under a
        // second name, CLUS_OC, because CLUS_KM is not replaced.
        settings.setAlgorithmSettings(ocluster);
        OraOClusterSettings backOCluster = (OraOClusterSettings)roundTrip("CLUS_OC", settings).getAlgorithmSettings();
        assertEquals(0.3, backOCluster.getSensitivity(), 0);
    }

    @Test
    public void associationImportanceAndFeatureExtractionKeepTheirValues() throws Exception
    {
        OraAssociationSettings association = (OraAssociationSettings)create("javax.datamining.association.AssociationSettings");
        association.setMinSupport(0.2);
        association.setMaxRuleLength(3);
        OraAssociationSettings backAssociation = (OraAssociationSettings)roundTrip("ASSOC", association);
        assertEquals(0.2, backAssociation.getMinSupport(), 0);
        assertEquals(3, backAssociation.getMaxRuleLength());
        // No algorithm was set on the association settings, yet they come back with Apriori, named
        // in the ALGO_NAME row.
        assertEquals(OraMiningAlgorithm.aprioriAssociationRules, backAssociation.getAlgorithmSettings().getMiningAlgorithm());
        assertEquals("ALGO_APRIORI_ASSOCIATION_RULES", settingRow("ASSOC", "ALGO_NAME"));

        OraAttributeImportanceSettings importance =
            (OraAttributeImportanceSettings)create("javax.datamining.attributeimportance.AttributeImportanceSettings");
        importance.setTargetAttributeName("AGE");
        // Attribute importance is checked only for its target name.
        assertEquals("AGE", ((OraAttributeImportanceSettings)roundTrip("AI", importance)).getTargetAttributeName());

        OraFeatureExtractionSettings features =
            (OraFeatureExtractionSettings)create("oracle.dmt.jdm.featureextraction.OraFeatureExtractionSettings");
        features.setNumberOfFeatures(4);
        // The settings are created from the OraNMFAlgorithmSettings type name and cast to
        // OraNMFAlgorithmSettingsImpl to read the seed back.
        OraNMFAlgorithmSettingsImpl nmf = (OraNMFAlgorithmSettingsImpl)create("oracle.dmt.jdm.algorithm.nmf.OraNMFAlgorithmSettings");
        nmf.setSeedValue(7);
        features.setAlgorithmSettings(nmf);
        OraFeatureExtractionSettings backFeatures = (OraFeatureExtractionSettings)roundTrip("FEAT", features);
        assertEquals(4, backFeatures.getNumberOfFeatures());
        assertEquals(7, ((OraNMFAlgorithmSettingsImpl)backFeatures.getAlgorithmSettings()).getSeedValue());
    }

    @Test
    public void valuesTheFunctionCannotTakeAreRejected() throws Exception
    {
        OraClassificationSettings settings =
            (OraClassificationSettings)create("javax.datamining.supervised.classification.ClassificationSettings");
        // The target is AGE, so the prior probabilities map given for INCOME below is refused.
        settings.setTargetAttributeName("AGE");
        // Each lambda runs inside assertRejected, so the k-means settings are created there, just
        // before setAlgorithmSettings refuses them for classification.
        assertRejected("kMeans is not a valid value for algorithmSettings.",
                       () -> settings.setAlgorithmSettings((OraKMeansSettings)create("javax.datamining.algorithm.kmeans.KMeansSettings")));
        assertRejected("INCOME is not a valid value for targetAttributeName.",
                       () -> settings.setPriorProbabilitiesMap("INCOME", new java.util.HashMap()));
        // Zero clusters is refused, and so is an execution time of -5 minutes.
        assertRejected("0 is not a valid value for maxNumberOfClusters.",
                       () -> ((OraClusteringSettings)create("javax.datamining.clustering.ClusteringSettings")).setMaxNumberOfClusters(0));
        assertRejected("-5 is not a valid value for desiredExecutionTimeInMinutes.",
                       () -> settings.setDesiredExecutionTimeInMinutes(-5));
        // A maximum rule length of 1 is refused with a RuntimeException instead of a JDMException,
        // so assertRejected cannot catch it. The message prints the value as 1.0.
        try
        {
            ((OraAssociationSettings)create("javax.datamining.association.AssociationSettings")).setMaxRuleLength(1);
            fail();
        }
        catch (RuntimeException e)
        {
            assertEquals("1.0 is not a valid value for maxRuleLength.", e.getMessage());
        }
    }

    /**
     * Runnable cannot throw checked exceptions and create throws Exception, so the lambdas need
     * this interface.
     */
    private interface Action
    {
        void run() throws Exception;
    }

    /**
     * fail throws an AssertionError, which the JDMException catch lets pass, so an action that
     * succeeds fails with the expected message as its text. A JDMException must carry exactly that
     * message.
     */
    private static void assertRejected(String message, Action action) throws Exception
    {
        try
        {
            action.run();
            fail(message);
        }
        catch (JDMException e)
        {
            assertEquals(message, e.getMessage());
        }
    }
}
