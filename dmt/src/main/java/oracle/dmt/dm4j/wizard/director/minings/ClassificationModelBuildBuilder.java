/*
 * Turns the answers gathered by the mining wizard into a saved JDM classification settings object,
 * and removes the saved objects again when the build can be cancelled. construct fetches a factory
 * for each kind of settings from the wizard's JDM connection. createFunctionSettings then reads
 * the algorithm, target, target-value, name and finish steps. From them it builds the algorithm
 * settings, an optional cost matrix and optional prior probabilities, and saves the settings under
 * the name from the finish step. The names of the saved cost matrix and settings are kept in
 * fields that cleanUp uses to remove those objects, so construct must run before
 * createFunctionSettings, and createFunctionSettings before cleanUp.
 */
package oracle.dmt.dm4j.wizard.director.minings;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.datamining.NamedObject;
import javax.datamining.SizeUnit;
import javax.datamining.algorithm.naivebayes.NaiveBayesSettings;
import javax.datamining.algorithm.naivebayes.NaiveBayesSettingsFactory;
import javax.datamining.algorithm.svm.KernelFunction;
import javax.datamining.algorithm.tree.TreeHomogeneityMetric;
import javax.datamining.algorithm.tree.TreeSettingsFactory;
import javax.datamining.base.AlgorithmSettings;
import javax.datamining.data.CategorySetFactory;
import javax.datamining.supervised.classification.ClassificationSettings;
import javax.datamining.supervised.classification.ClassificationSettingsFactory;
import javax.datamining.supervised.classification.CostMatrix;
import javax.datamining.supervised.classification.CostMatrixFactory;

import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.datasources.TargetValueDataSource;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ClassificationAlgorithmState;
import oracle.dmt.dm4j.wizard.state.miningsteps.FinishState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelDataState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelNameState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelTargetValueState;
import oracle.dmt.dm4j.wizard.state.miningsteps.TargetState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.jdm.algorithm.abn.OraABNSettings;
import oracle.dmt.jdm.algorithm.abn.OraABNSettingsFactory;
import oracle.dmt.jdm.algorithm.svm.classification.OraSVMClassificationSettings;
import oracle.dmt.jdm.algorithm.svm.classification.OraSVMClassificationSettingsFactory;
import oracle.dmt.jdm.algorithm.tree.OraTreeSettings;

/**
 * ClassificationModelBuildBuilder, extends from ModelBuildBuilder It provides
 * necessary JDM constructs to kick off the classification mining model build.
 */
public class ClassificationModelBuildBuilder extends
        ModelBuildBuilder {
    /**
     * The factories stay null until construct runs, so any build method called before construct
     * fails with a NullPointerException.
     */
    private ClassificationSettingsFactory m_clasFactory = null;
    private OraABNSettingsFactory m_abnFactory = null;
    private NaiveBayesSettingsFactory m_nbFactory = null;
    private OraSVMClassificationSettingsFactory m_svmFactory = null;
    private TreeSettingsFactory m_treeFactory = null;
    private CostMatrixFactory m_costMatrixFactory = null;
    private CategorySetFactory m_catSetFactory = null;
    /**
     * Both names are stored with their surrounding double quotes trimmed; they stay null until
     * createFunctionSettings reaches the matching save, which tells cleanUp whether there is
     * anything to remove.
     */
    private String m_costMatrixName = null;
    private String m_settingName = null;

    /**
     * Constructor
     *
     * @param wizardState
     *            WizardState
     */

    public ClassificationModelBuildBuilder(WizardState wizardState) throws Exception {
        // The parent constructor receives the wizard state; the factories are not fetched here but
        // in construct.
        super(wizardState);
    }

    /**
     * Construct method
     */
    public void construct() throws Exception {
        // The parent's construct runs first, because the lookups below need m_state and its JDM
        // connection.
        super.construct();
        m_clasFactory =
                (ClassificationSettingsFactory) m_state
                    .getJDMConnection()
                        .getFactory(ClassificationSettings.class.getName());

        m_abnFactory =
                (OraABNSettingsFactory) m_state
                        .getJDMConnection()
                        .getFactory("oracle.dmt.jdm.algorithm.abn.OraABNSettings");

        m_nbFactory =
                (NaiveBayesSettingsFactory) m_state
                        .getJDMConnection()
                        .getFactory("javax.datamining.algorithm.naivebayes.NaiveBayesSettings");
        // The factory is looked up under the standard SVM classification settings name but cast to
        // the Oracle-specific factory, so the connection has to return that subtype or the cast
        // throws ClassCastException.
        m_svmFactory =
                (OraSVMClassificationSettingsFactory) m_state
                        .getJDMConnection()
                        .getFactory("javax.datamining.algorithm.svm.classification.SVMClassificationSettings");
        m_treeFactory =
                (TreeSettingsFactory) m_state
                        .getJDMConnection()
                        .getFactory("javax.datamining.algorithm.tree.TreeSettings");
        m_costMatrixFactory =
                (CostMatrixFactory) m_state
                        .getJDMConnection()
                        .getFactory("javax.datamining.supervised.classification.CostMatrix");
        m_catSetFactory =
                (CategorySetFactory) m_state
                    .getJDMConnection().getFactory("javax.datamining.data.CategorySet");
    }

    /**
     * cleanup Remove from JDM any objects created by this step builder
     */
    public void cleanUp() {
        // When the build cannot be cancelled, nothing is removed and the parent's cleanUp is not
        // called either.
        if (!m_isCancelable) {
            return;
        } else {
            // Each removal has its own try block, so a failure while removing the cost matrix
            // still lets the settings removal run; the names are quoted again to match how they
            // were saved.
            try {
                if (m_costMatrixName != null)
                    m_state.getJDMConnection().removeObject(
                            "\"" + m_costMatrixName + "\"",
                            NamedObject.costMatrix);
            } catch (Exception e) {

            }

            try {
                if (m_settingName != null)
                    m_state.getJDMConnection().removeObject(
                            "\"" + m_settingName + "\"",
                            NamedObject.buildSettings);
            } catch (Exception e) {
            }
        }
        // The parent cleanup runs after this class's own objects have been removed.
        super.cleanUp();
    }

    /**
     * buildAlgorithmSetting Construct the algorithm settings specific to the
     * algorithm selected
     *
     * @param state
     *            ClassificationAlgorithmState
     * @return AlgorithmSettings
     */
    private AlgorithmSettings buildAlgorithmSetting(
            ClassificationAlgorithmState state) throws Exception {
        // The flags are tested in a fixed order: adaptive Bayes network, naive Bayes, SVM, then
        // decision tree, and the first one set wins; if none is set, null is returned.
        AlgorithmSettings algoSetting = null;
        if (state.isAdaptiveNaiveBayesSelected()) {
            OraABNSettings abnSetting = m_abnFactory.create();
            abnSetting.setModelType(state.getAdaptiveNetworkBayes()
                    .getModelBuildTypeSelected());
            // The two predictor limits are copied directly from the adaptive network sub-state,
            // with no range check here.
            abnSetting.setMaximumNumberOfPredictors(state.getAdaptiveNetworkBayes().getNumberOfNetworkFeatures());
            abnSetting.setNaiveBayesNumberOfPredictors(state.getAdaptiveNetworkBayes().getNumberOfNBNetworkFeatures());
            algoSetting = abnSetting;
        } else if (state.isNaiveBayesSelected()) {
            Double singletonThreshold =
                    state.getNaiveBayes().getSingletonThreshold();
            Double pairwiseThreshold =
                    state.getNaiveBayes().getPairwiseThreshold();
            NaiveBayesSettings nbSetting = m_nbFactory.create();
            // The Double thresholds from the wizard are narrowed to float for the JDM setters; a
            // null threshold would throw on unboxing.
            nbSetting.setPairwiseThreshold(pairwiseThreshold.floatValue());
            nbSetting.setSingletonThreshold(singletonThreshold.floatValue());
            algoSetting = nbSetting;
        } else if (state.isSupportVectorMachineSelected()) {
            // javax.datamining.algorithm.svm.KernelFunction
            OraSVMClassificationSettings svmSetting = (OraSVMClassificationSettings) m_svmFactory
                    .create();
            KernelFunction kernelFunction = state.getSupportVectorMachine()
                    .getKernelFunction();
            svmSetting.setKernelFunction(kernelFunction);
            // The kernel cache size and standard deviation are set only for the Gaussian kernel;
            // for any other kernel the factory defaults remain.
            if (kernelFunction.equals(KernelFunction.kGaussian)) {
                Integer kernelCacheSizeInM = state.getSupportVectorMachine()
                        .getKernelCacheSize();
                // The wizard value is in millions of bytes and is scaled by 1,000,000 in int
                // arithmetic, so 50 becomes 50,000,000; this stays inside int range only for
                // inputs up to 2147.
                svmSetting.setKernelCacheSize(kernelCacheSizeInM.intValue()
                        * (1000 * 1000));
                if (state.getSupportVectorMachine().isStdSelected()) {
                    svmSetting.setStandardDeviation(state.getSupportVectorMachine()
                            .getStd());
                }
            }
            /* Setting for tolerance */
            svmSetting.setTolerance(state.getSupportVectorMachine().getTolerance());
            // The complexity factor is passed only when the user chose to set it, while tolerance
            // and active learning are always copied.
            if (state.getSupportVectorMachine().isComplexityFactorSelected()) {
                svmSetting.setComplexityFactor(state.getSupportVectorMachine()
                        .getComplexityFactor());
            }
            svmSetting.setActiveLearning(state.getSupportVectorMachine()
                    .isLearningEnabled());
            algoSetting = svmSetting;
        } else if (state.isDecisionTreeSelected()) {
            TreeHomogeneityMetric homMetric = state.getDecisionTree()
                    .getHomogeneityMetricSelected();
            Integer maxDepth = state.getDecisionTree().getMaxDepth();
            Integer minSizeCnt = state.getDecisionTree().getMinSizeCnt();
            Double minSizePercent = state.getDecisionTree().getMinSizePercent();
            Integer minSizeForSplitCnt = state.getDecisionTree()
                    .getNodeSizeForSplitCnt();
            Double minSizeForSplitPercent = state.getDecisionTree()
                    .getNodeSizeForSplitPercent();

            OraTreeSettings treeSetting = (OraTreeSettings) m_treeFactory
                    .create();
            treeSetting.setBuildHomogeneityMetric(homMetric);
            treeSetting.setMaxDepth(maxDepth);
            // Minimum node size is passed twice, once as a row count and once as a percentage;
            // both setters are called in sequence on the same tree settings object.
            treeSetting.setMinNodeSize(minSizeCnt.doubleValue(), SizeUnit.count);
            treeSetting.setMinNodeSize(minSizePercent,
                    SizeUnit.percentage);
            // The split minimum follows the same pattern as the node minimum, with a count and a
            // percentage; the Integer counts are converted to double for the setter.
            treeSetting.setMinNodeSizeForSplit(
                    minSizeForSplitCnt.doubleValue(), SizeUnit.count);
            treeSetting.setMinNodeSizeForSplit(
                    minSizeForSplitPercent,
                    SizeUnit.percentage);
            algoSetting = treeSetting;
        }

        return algoSetting;
    }

    /**
     * buildCostMatrix Construct the user defined cost matrix via the cost
     * matrix data source
     *
     * @param state
     * @return CostMatrix
     */
    private CostMatrix buildCostMatrix(ModelTargetValueState state)
            throws Exception {
        CostMatrix costMatrix = null;
        // No matrix is built unless the weighted-score option is on, and the caller then skips
        // saving a cost matrix.
        if (state.getWeightedScoreIndicator()) {
            costMatrix = state.getTargetValueCostMatrixDataSource()
                    .generateCostMatrix(m_state.getJDMConnection());
        }
        return costMatrix;
    }

    /**
     * buildPriors Construct the user defined priors
     *
     * @param state
     *            ModelTargetValueState
     * @return Map
     */
    private Map buildPriors(ModelTargetValueState state) throws Exception {

        // The data step supplies the target's database type, and that type decides how each target
        // value string becomes a map key.
        ModelDataState dataState = (ModelDataState)
                                   m_state.getStep(StepType.DATA_STEP);

        // This value come from user input
        String targetDataType =
                dataState.getLDSDataSource().getTargetAttributeDataType();
        Map priors = null;
        // Explicit priors take precedence; target weights are used only when the priors option is
        // off, and null is returned when neither is set.
        if (state.getPriorsIndicator()) {
            priors = new HashMap();
            TargetValueDataSource targetValueDataSource =
                    state.getTargetValuesDataSource();
            Vector tvAttributes =
                    targetValueDataSource
                        .getAttributes(TargetValueDataSource.TARGET_VALUE);
            // retrieve priors data
            Vector priorsAttributes =
                    targetValueDataSource
                            .getAttributes(TargetValueDataSource.ORIGINAL_DISTRIBUTION);

            double totalPriors = 0d;
            double lastPrior = 1d;

            int priorsAttrSize = priorsAttributes.size();
            for (int i = 0; i < priorsAttrSize; i++) {

                // The original distribution is entered as percentages, so 25 becomes 0.25.
                double priorV =
                        ((Double) targetValueDataSource
                                .getData(
                                        TargetValueDataSource.ORIGINAL_DISTRIBUTION,
                                        i)).doubleValue() / 100.0;

                // lastPrior is the running remainder of 1 after each prior is subtracted; on the
                // last row it holds the rounding gap the last value absorbs.
                lastPrior = lastPrior - priorV;

                // adjust the last value by the remaining rounding difference
                if (i == (priorsAttrSize - 1) && lastPrior != 0)
                {
                    // priorV moves toward the remainder: with a remainder of 0.01, a last prior
                    // of 0.33 becomes 0.34, and with -0.01 it becomes 0.32.
                    priorV = priorV + lastPrior;
                }

                // depending on datatype
                if (targetDataType.compareTo("NUMBER") == 0
                        ||
                targetDataType.compareTo("FLOAT") == 0) {
                    // Numeric targets use Double keys parsed from the target value string, so a
                    // value that is not a number throws NumberFormatException; other types fall
                    // through to the next check.
                    priors.put(
                            new Double(((String) tvAttributes.get(i))),
                            new Double(priorV));
                } else if (targetDataType
                    .compareTo("VARCHAR2") == 0 ||
                targetDataType.compareTo("CHAR") == 0) {

                    // Character targets keep the string as the key; for a data type that is
                    // neither numeric nor character, no entry is added, and the map can end up
                    // empty.
                    priors.put(
                            new String((String) tvAttributes.get(i)),
                            new Double(priorV));
                }
            }
        } else if (state.getTargetWeightsIndicator())
        {
            priors = new HashMap();
            TargetValueDataSource targetValueDataSource =
                    state.getTargetValuesDataSource();
            Vector tvAttributes =
                    targetValueDataSource
                            .getAttributes(TargetValueDataSource.TARGET_VALUE);
            // retrieve weight data
            Vector priorsAttributes =
                    targetValueDataSource
                            .getAttributes(3);
            // The weights are normalised by their sum, so weights 1, 1 and 2 give a total of 4 and
            // priors of 0.25, 0.25 and 0.5; a total of zero would give NaN or infinite values.
            double total = 0.0d;

            int priorsAttrSize = priorsAttributes.size();
            //retrieve total
            for (int i = 0; i < priorsAttrSize; i++) {
                // The first pass reads column 3 of the data source only to compute the total, and
                // the second pass divides each weight by it.
                double priorV =
                    ((Double) targetValueDataSource
                      .getData(3,
                      i)).doubleValue();
                total += priorV;
            }
            double lastPrior = 0d;
            double sumNMinus1Priors = 1d;
            for (int i = 0; i < priorsAttrSize; i++)
            {
                double priorV = ((Double)targetValueDataSource.getData(3,
                          i)).doubleValue() / total;

                sumNMinus1Priors = sumNMinus1Priors - priorV;

                // adjust the last value by the remaining rounding difference
                if (i == (priorsAttrSize - 1) && sumNMinus1Priors != 0)
                {
                    // As in the priors branch, the last value is moved toward the remainder, so
                    // the values sum to one.
                    priorV = priorV + sumNMinus1Priors;
                }

                // depending on datatype
                if (targetDataType.compareTo("NUMBER") == 0
                        || targetDataType.compareTo("FLOAT") == 0)
                {
                    // Key conversion matches the priors branch, with Double keys for numeric types
                    // and String keys for character types.
                    priors.put(new Double(((String)tvAttributes.get(i))),  new Double(priorV));
                } else if (targetDataType.compareTo("VARCHAR2") == 0 ||
                           targetDataType.compareTo("CHAR") == 0)
                {
                    priors.put(new String(((String) tvAttributes.get(i))), new Double(priorV));
                }
            }
        }
        return priors;
    }

    /**
     * createFunctionSettings
     * gather all of the wizard stat information and call the
     * appropriate JDM methods to construct the function settings
     *
     * @return String
     */
    protected String createFunctionSettings() throws Exception {
        ModelNameState nameState = (ModelNameState)
                                     m_state.getStep(StepType.NAME_STEP);
        FinishState finishState = (FinishState)
                                    m_state.getStep(StepType.FINISH_STEP);
        try {

            // Build order: algorithm settings, target name, cost matrix and priors are set on the
            // settings object before it is saved.
            ClassificationSettings clsSetting = m_clasFactory.create();

            // retrieve from Algorithm step 2
            ClassificationAlgorithmState algoState = (ClassificationAlgorithmState) m_state
                    .getStep(StepType.ALGORITHM_STEP);
            clsSetting.setAlgorithmSettings(buildAlgorithmSetting(algoState));
            // The run-time limit is read from the adaptive network sub-state whatever algorithm
            // was chosen, so it is set whenever that option is ticked.
            if (algoState.getAdaptiveNetworkBayes().isRunTimeSelected()) {
                clsSetting.setDesiredExecutionTimeInMinutes(algoState.getAdaptiveNetworkBayes().getRunTime());
            }

            // retrieve from the target value & target attribute step 3
            ModelTargetValueState tvState = (ModelTargetValueState) m_state
                    .getStep(StepType.TARGET_VALUE_STEP);

            TargetState tState = (TargetState) m_state
                    .getStep(StepType.TARGET_STEP);

            String targetAttribute = tState.getTargetAttribute();
            // The target name is wrapped in double quotes; the same quoted form serves as the
            // priors key, so the two must match.
            String tName = "\"" + targetAttribute + "\"";

            clsSetting.setTargetAttributeName(tName);

            // source from name step 1
            String modelName = nameState.getModelName();

            // cost matrix
            CostMatrix cMatrix = buildCostMatrix(tvState);

            if (cMatrix != null) {
                // The cost matrix is saved with quotes before the settings, which refer to it by
                // the trimmed, unquoted name; recording the name lets cleanUp remove it.
                m_costMatrixName = DM4JStringUtils.trimDoubleQuotes(finishState.getCostMatrixName());
                m_state.getJDMConnection().saveObject(
                        "\"" + m_costMatrixName + "\"", cMatrix, true);
                // set cost matrix name
                clsSetting.setCostMatrixName(m_costMatrixName);
            }
            // priors
            Map priors = buildPriors(tvState);
            if (priors != null) {
                // Priors are attached under the quoted target name built above.
                clsSetting.setPriorProbabilitiesMap(tName, priors);
            }

            String newSettingName =
                "DM4J$" + modelName;

            // The name is recorded before saving, so cleanUp also tries a removal if the save
            // itself throws.
            m_settingName = DM4JStringUtils.trimDoubleQuotes(finishState.getMiningSettingsName());
            // now store function settings object
            m_state.getJDMConnection().saveObject("\"" + m_settingName + "\"",
                    clsSetting, true);

        } catch (Exception ex) {
            throw ex;
        }
        // The returned name has its quotes trimmed, which is the form stored in m_settingName.
        return m_settingName;
    }

}
