/*
 * Restores a stored classification model through the JDM connection and copies its settings into
 * the wizard's step states: algorithm parameters, cost matrix, prior probabilities or target
 * weights, and the target attribute, its data type and its values. The inherited loader supplies
 * the restored object, its mining function settings, the data specification m_ds and the source
 * m_schema and m_table used here. Which states get filled depends on the model's algorithm:
 * support vector machine models get target weights, and every other algorithm gets prior
 * probabilities. buildPriors edits the target-value data source already held by the state it is
 * given, so that state must have its target values before the call.
 */
package oracle.dmt.dm4j.wizard.director.minings;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Vector;

import javax.datamining.MiningAlgorithm;
import javax.datamining.MiningObject;
import javax.datamining.NamedObject;
import javax.datamining.SizeUnit;
import javax.datamining.algorithm.naivebayes.NaiveBayesSettings;
import javax.datamining.algorithm.svm.KernelFunction;
import javax.datamining.base.AlgorithmSettings;
import javax.datamining.base.BuildSettings;
import javax.datamining.base.Model;
import javax.datamining.resource.Connection;
import javax.datamining.supervised.classification.ClassificationModel;
import javax.datamining.supervised.classification.ClassificationSettings;
import javax.datamining.supervised.classification.CostMatrix;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.datasources.TargetValueCostMatrixDataSource;
import oracle.dmt.dm4j.datasources.TargetValueDataSource;
import oracle.dmt.dm4j.datasources.TargetValueWeightDataSource;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.AdaptiveBayesNetworkAlgorithmState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ClassificationAlgorithmState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ClassificationModelState;
import oracle.dmt.dm4j.wizard.state.miningsteps.DecisionTreeAlgorithmState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelDataState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelTargetValueState;
import oracle.dmt.dm4j.wizard.state.miningsteps.NaiveBayesAlgorithmState;
import oracle.dmt.dm4j.wizard.state.miningsteps.SupportVectorMachineAlgorithmState;
import oracle.dmt.dm4j.wizard.state.miningsteps.TargetState;
import oracle.dmt.dm4j.wizard.state.miningsteps.TargetValueState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.jdm.OraMiningAlgorithm;
import oracle.dmt.jdm.algorithm.abn.OraABNModelType;
import oracle.dmt.jdm.algorithm.abn.OraABNSettings;
import oracle.dmt.jdm.algorithm.svm.classification.OraSVMClassificationSettings;
import oracle.dmt.jdm.algorithm.tree.OraTreeSettings;

/**
 * Loads the settings of an existing classification Mining Model into the wizard state.
 */
public class ClassificationModelBuildLoader extends ModelBuildLoader 
{
    /**
     * Created lazily by buildTargetValue and then reused by later calls. It holds a
     * TargetValueWeightDataSource for SVM classification models and a plain TargetValueDataSource
     * otherwise.
     */
    protected TargetValueDataSource             m_tvds   = null; // target values data source

    /**
    * Constructor.
    * @param state the wizard state associated with this director
    * @param t passed on to the parent loader
    */
    public ClassificationModelBuildLoader(WizardState state, String t)
    {
        super(state, t);
    }

	/**
     * Restore the mining object from the JDM source.
     * 
     * @param name The name of the mining object.
     * @return the restored classification model
     * @throws Exception
     */
	protected MiningObject restoreMiningObject( String name )
	throws Exception
	{
		// The object is retrieved as a model by name, and the cast raises ClassCastException if
		// the stored model is not a classification model.
		Connection jdmConn = m_state.getJDMConnection();
		
		// Access and examine the mining object.
		return (ClassificationModel) jdmConn.retrieveObject(name, NamedObject.model);
	}    
    
    //===========
    /**
     * Validate the models.
     */
    public boolean validate()
    throws Exception
    {
        // collects the validation results
        Vector vectors = new Vector();

        // The data and target steps are loaded first so that synchronize compares states that
        // already reflect the restored model.
        m_state.getStep(StepType.DATA_STEP).load();
        m_state.getStep(StepType.TARGET_STEP).load();

        ModelDataState mds = (ModelDataState) m_state.getStep(StepType.DATA_STEP);

        // synchronize adds its validation results to vectors, and its own return value is passed
        // back whether or not errors were found.
        boolean ret = m_state.synchronize(vectors, mds);
        if (ValidationUtil.validationsContainsErrors(vectors))
        {
            // The dialog appears only when the collected results include errors; results without
            // errors are not shown.
            DialogUtilities.displayValidations( vectors
                                              , null
                                              , m_state.getDialog());
        }
        return ret;
    }

	/**
     * Constructs a new state for algorithm specific settings associated with the 
     * classification Mining Model input.
     * @param state the state to hold classification algorithm data
     * @throws Exception
     */
    public void buildAlgorithmSetting(ClassificationAlgorithmState state)
    	throws Exception
    {
        // Get the model and its algorithm settings
		Model mobj = (Model)getMiningObj();

        // The settings come from the function settings, but the branch is chosen by the model's
        // own algorithm, and the settings are cast to match it. For an algorithm outside these
        // four branches the state is left untouched.
        AlgorithmSettings alSettings = getMiningFunctionSettings().getAlgorithmSettings();
        MiningAlgorithm algorithm = mobj.getMiningAlgorithm();
        
        if(algorithm.equals(MiningAlgorithm.svmClassification))
        {
            OraSVMClassificationSettings svms = (OraSVMClassificationSettings) alSettings;
            double complexityFactor = svms.getComplexityFactor();

            KernelFunction kernelFunction = svms.getKernelFunction();
            
            // These stay at zero unless the kernel is Gaussian, since cache size and standard
            // deviation are only read for that kernel.
            int kernelCacheSize = 0;
            double standardDeviation = 0;
            if(kernelFunction.equals(KernelFunction.kGaussian))
            {
                kernelCacheSize = svms.getKernelCacheSize();
                standardDeviation = svms.getStandardDeviation();
            }
            double tolerance = svms.getTolerance();
            state.setSupportVectorMachineSelected(true);
            // The cache size is divided by 1,000,000 using integer division, so 50,000,000 becomes
            // 50 and any value below 1,000,000 becomes 0.
            state.setSupportVectorMachineAlgorithm( new SupportVectorMachineAlgorithmState
            										(       state
                                                           ,kernelFunction
                                                           ,new Double(tolerance)
                                                           ,new Double(standardDeviation)
                                                           ,new Double(complexityFactor)
                                                           ,new Integer(kernelCacheSize/1000000)
                                                           , svms.getActiveLearning()
                                                        ));
        }
        else if(algorithm.equals(MiningAlgorithm.naiveBayes))
        {
            NaiveBayesSettings nbs = (NaiveBayesSettings)alSettings;
            state.setNaiveBayesSelected(true);
            state.setNaiveBayes(new NaiveBayesAlgorithmState(state, new Double(nbs.getSingletonThreshold()), new Double(nbs.getPairwiseThreshold())));
        }
        else if(algorithm.equals(OraMiningAlgorithm.adaptiveBayesNetwork))
        {
            OraABNSettings abn = (OraABNSettings) alSettings;
            // The build time comes from the function settings' desired execution time in minutes,
            // not from the ABN settings. The two null arguments to the state constructor are left
            // unset.
            int abt = getMiningFunctionSettings().getDesiredExecutionTimeInMinutes();
            
            OraABNModelType abnm = abn.getModelType();
            int maxP = abn.getMaximumNumberOfPredictors();
            int nbP = abn.getNaiveBayesNumberOfPredictors();
            
            state.setAdaptiveNaiveBayesSelected(true);
            state.setAdaptiveNetworkBayes(new AdaptiveBayesNetworkAlgorithmState
                                          (       state
                                                 ,abnm
                                                 ,new Integer(abt)
                                                 ,null
                                                 ,new Integer(maxP)
                                                 ,new Integer(nbP)
                                                 ,null
                                                 ));
        }
        else if(algorithm.equals(MiningAlgorithm.decisionTree))
        {
            OraTreeSettings ots = (OraTreeSettings)alSettings;
            state.setDecisionTreeSelected(true);
            // Minimum node size and minimum size for a split are each read twice, as a count and
            // as a percentage. The counts are truncated to int by the cast.
            state.setDecisionTree(new DecisionTreeAlgorithmState
                                  (       state
                                         ,new Integer(ots.getMaxDepth())
                                         ,new Integer((int)ots.getMinNodeSize(SizeUnit.count))
                                         ,new Double(ots.getMinNodeSize(SizeUnit.percentage))
                                         ,new Integer((int)ots.getMinNodeSizeForSplit(SizeUnit.count))
                                         ,new Double(ots.getMinNodeSizeForSplit(SizeUnit.percentage))
                                         ,ots.getBuildHomogeneityMetric()
                                        ));
        }
    }

    public void buildCostMatrix(ModelTargetValueState state)
    	throws Exception
    {
        CostMatrix cm = null;
        ClassificationSettings cs = null;

        // When the settings name no cost matrix, the state is left as it was.
        cs = (ClassificationSettings) getMiningFunctionSettings();
        String cmName = cs.getCostMatrixName();
        
        if (cmName != null)
        {
            cm = (CostMatrix) m_state.getJDMConnection().retrieveObject(cmName, NamedObject.costMatrix);

            // A restored cost matrix switches on weighted scoring. The false-positive indicator
            // and the weight are reset to false and "1.0" rather than read from the model.
            state.setWeightedScoreEnabled(true);
            state.setWeightedScoreIndicator(true);

            final boolean topnd = false;
            final String  wt    = "1.0";
            state.setFalsePositiveIndicator(topnd);
            state.setWeight(wt);

            // initialize cost matrix data source
            TargetValueCostMatrixDataSource tvcmds = new TargetValueCostMatrixDataSource(new Vector(cm.getCategories()));
            // The data source is filled for the matrix categories by run, and only then is the
            // matrix itself attached.
            tvcmds.run();
            tvcmds.setCostMatrix(cm);
        
            state.setTargetValueCostMatrix(tvcmds);
        }
    }

    public void buildPriors(ModelTargetValueState state)
    throws Exception
    {
        Model                       jObj    = (Model)getMiningObj();
        ClassificationSettings      cset    = null;
        BuildSettings               buildSet= null;
        AlgorithmSettings           algoSet = null;

        buildSet = jObj.getBuildSettings();
        algoSet  = buildSet.getAlgorithmSettings(); 
        // Despite its name, this flag is true for every algorithm except SVM classification, and
        // it selects priors over target weights.
        boolean isDT = !jObj.getMiningAlgorithm().equals(MiningAlgorithm.svmClassification);

        cset=(ClassificationSettings)getMiningFunctionSettings();
        // The map is keyed by target value. A null map means no priors were stored, and the state
        // is then left unchanged.
        Map priorsMap = cset.getPriorProbabilitiesMap(cset.getTargetAttributeName());

        if (priorsMap!=null)
        {
            if (isDT)
            {
                state.setPriorsEnabled(true);
                state.setPriorsIndicator(true);
                /**
                 * Set percentage equal to prior shares (probability).
                 */
                TargetValueDataSource   tvds    = state.getTargetValuesDataSource();
                // Each prior probability is written as a percentage into the ORIGINAL_DISTRIBUTION
                // column of the row with the same target value. For example, a prior of 0.25
                // becomes 25.0.
                Object                  tvs[]   = priorsMap.keySet().toArray();
                Object                  value   = null;
                Double                  dvalue  = null;
                double                  percent = 0;
        
                // Traverse targets, set prior probabilities for those defined by settings.
                for (int i = 0; i < tvs.length; i++)
                {
                    // Obtain external representation a prior. Convert to percentage.
                    value   = priorsMap.get(tvs[i]);
                    dvalue  = null;
                    
                    // Priors may arrive as BigDecimal or as Double, and both are turned into a
                    // Double here.
                    if (value instanceof BigDecimal) {
                        dvalue = new Double(((BigDecimal)value).doubleValue());
                    } else if (value instanceof Double) {
                        dvalue  = (Double) value;                        
                    }
                    
                    percent = dvalue.doubleValue()*100.0;
                    
                    // Locate belonging row in datasource.
                    for (int j = 0; j < tvs.length; j++)
                    {
                        // Rows are matched case-insensitively. compareToIgnoreCase returns an int
                        // that is boxed into value, and zero means a match. Only the first as many
                        // rows as there are priors are searched, and the first match wins.
                        value = ((String)tvds.getData(TargetValueDataSource.TARGET_VALUE,j)).compareToIgnoreCase(tvs[i].toString());
                        
                        if (value != null && ((Integer) value).intValue() == 0)
                        {
                             // Set percentage for target prior probability
                             tvds.setData(TargetValueDataSource.ORIGINAL_DISTRIBUTION,j,new Double(percent));
                            break;
                        }
                    }
                }
            }
            else
            {
                // For SVM models each prior is scaled by the sum of column 3 across the rows. For
                // example, column values of 40 and 60 give a total of 100, and a prior of 0.3
                // becomes a weight of 30.
                state.setTargetWeightsEnabled(true);
                state.setTargetWeightsIndicator(true);
                 
                /**
                 * The algorithm is as follows:
                 * 1.  Get the total value of percentages of targets.
                 * 2.  For each target value, multiply its prior by the total percentage.
                 */
                Object                  tvs[]   = priorsMap.keySet().toArray();
                Object                  value   = null;
                Double                  dvalue  = null;
                double                  ttl     = 0.0;
                double                  percent = 0;
                TargetValueDataSource   tvds    = state.getTargetValuesDataSource();

                // The total is taken over the first tvs.length rows, before any of them is
                // overwritten below, so every weight is scaled by the same original total.
                for (int i = 0; i < tvs.length; i++)
                {
                    // calculate total percentage of target values                        
                    ttl += ((Double)tvds.getData(3,i)).doubleValue();
                }
                 
                // Traverse targets, set weights for those defined by settings.
                for (int i = 0; i < tvs.length; i++)
                {
                    // Obtain external representation a prior.
                    value   = priorsMap.get(tvs[i]);
                    dvalue  = null;
                    
                    if (value instanceof BigDecimal) {
                        dvalue = new Double(((BigDecimal)value).doubleValue());
                    } else if (value instanceof Double) {
                        dvalue  = (Double) value;                        
                    }
                    
                    percent = dvalue.doubleValue();
                    
                    // Locate belonging row in datasource.
                    for (int j = 0; j < tvs.length; j++)
                    {
                        String tv = ((String)tvds.getData(TargetValueDataSource.TARGET_VALUE,j));
                        value = tv.compareToIgnoreCase(tvs[i].toString());
                        
                        if (value != null && ((Integer) value).intValue() == 0)
                        {
                            // multiply total percentage by model prior share
                            double weight = percent*ttl;
                            // Only column 3 of the matched row is replaced; rows without a prior
                            // keep their current value.
                            tvds.setData(3,j,new Double(weight));
                            break;
                        }
                    }
                }
            }
        }
    }

	public void buildTargetAttribute(TargetState state)
    	throws Exception
    {
        // Without a data specification the target attribute is not set.
        if (m_ds!=null)
            state.setTargetAttribute(m_ds.getTargetAttributeName());
    }

    public void buildTargetValue(TargetValueState state)
    	throws Exception
    {
		// Get target values data
		Model mobj = (Model)getMiningObj();
        BuildSettings bsets = mobj.getBuildSettings();
        AlgorithmSettings asets = bsets.getAlgorithmSettings(); 
        
        boolean isDT = !mobj.getMiningAlgorithm().equals(MiningAlgorithm.svmClassification);

        // The data source is built and run only once per loader. Later calls hand the same cached
        // instance to the state, even if a different state object is passed.
        if (m_tvds==null)
        {
            // The target values are read from m_schema and m_table for the target attribute over
            // the DM4J connection, not the JDM one.
            Connection con = DM4JConnectionManager.getConnection();

            if (isDT)
            {
                m_tvds = new TargetValueDataSource(con, m_schema, m_table, m_ds.getTargetAttributeName());
            }
            else
            {
                m_tvds = new TargetValueWeightDataSource(con, m_schema, m_table, m_ds.getTargetAttributeName());
            }
            
            m_tvds.run();
        }
    
        state.setTargetValues(m_tvds);
        // The selection is cleared so that no target value is preselected after a model is loaded.
        state.setSelectedTargetValue(null);
    }

    /**
     * Sets the target attribute data type from the data specification.
     * 
     * @param state
     * 
     * @throws Exception
     */
    public void buildTargetAttributeDataType(ClassificationModelState state)
    	throws Exception
    {
        // Without a data specification the data type is not set.
        if (m_ds!=null)
            state.setTargetAttributeDataType(m_ds.getTargetAttributeDataType());
    }
}
