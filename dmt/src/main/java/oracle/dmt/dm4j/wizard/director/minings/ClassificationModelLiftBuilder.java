/*
 * Builds a JDM classification test task for the model chosen in the wizard, saves it together with
 * an optional cost matrix, records it in the DME metadata, executes it and waits for it to finish.
 * On success it reads back the test metrics, derives a predictive confidence percentage from the
 * confusion matrix and stores that in the metadata as well. construct must run before
 * getMiningTask, because the task factory comes from it. The saved cost matrix name and the unique
 * task name are kept in fields so that cleanUp can remove those objects. Removal happens only
 * while m_isCancelable is true, and run clears that flag just before executing the task.
 */
package oracle.dmt.dm4j.wizard.director.minings;

import java.util.Collection;
import java.util.Iterator;

import javax.datamining.ExecutionHandle;
import javax.datamining.ExecutionState;
import javax.datamining.ExecutionStatus;
import javax.datamining.NamedObject;
import javax.datamining.data.CategorySetFactory;
import javax.datamining.resource.Connection;
import javax.datamining.supervised.classification.ClassificationTestMetricOption;
import javax.datamining.supervised.classification.ClassificationTestMetrics;
import javax.datamining.supervised.classification.ClassificationTestTask;
import javax.datamining.supervised.classification.ClassificationTestTaskFactory;
import javax.datamining.supervised.classification.ConfusionMatrix;
import javax.datamining.supervised.classification.CostMatrix;
import javax.datamining.supervised.classification.CostMatrixFactory;

import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.datasources.TargetValueCostMatrixDataSource;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ClassificationModelState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ClassificationTestMetricsOptionsState;
import oracle.dmt.dm4j.wizard.state.miningsteps.FinishState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelLiftNameState;
import oracle.dmt.dm4j.wizard.state.miningsteps.TestTargetValueState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.jdm.supervised.classification.OraClassificationTestTask;

/**
 * Builds a Classification Test Metrics Mining Task for a model, stores it and executes it.
 */
public class ClassificationModelLiftBuilder extends MiningBuilder 
{
    private ClassificationTestTaskFactory   m_testFactory = null;
    private CostMatrixFactory               m_costMatrixFactory = null;
    private CategorySetFactory              m_catSetFactory = null;
    /**
     * Set only when a cost matrix was actually saved, so cleanUp removes a matrix only in that
     * case.
     */
    private String                          m_costMatrixName = null;
    /**
     * Generated in getMiningTask. It is the name under which the task is saved, executed and
     * recorded in the metadata.
     */
    private String                          m_uniqueTaskName = null;
    
    /**
     * Constructor.
     * @param state the wizard state associated with this director
     */
    public ClassificationModelLiftBuilder( WizardState state )
    {
        super(state);
    }

    /** 
     * Setup factories needed to construct the test task.
     */
    public void construct()
        throws Exception
    {
        super.construct();
        
        // Factories are looked up by the fully qualified JDM interface name.
        m_testFactory       = (ClassificationTestTaskFactory)m_state.getJDMConnection()
                                .getFactory("javax.datamining.supervised.classification.ClassificationTestTask");
        m_costMatrixFactory = (CostMatrixFactory)m_state.getJDMConnection()
                                .getFactory("javax.datamining.supervised.classification.CostMatrix");
        m_catSetFactory     = (CategorySetFactory)m_state.getJDMConnection()
                                .getFactory("javax.datamining.data.CategorySet");
    }

    /**
     * Clean temporary created JDM objects.
     */
    public void cleanUp()
    {
        // Nothing is removed once run has started executing the task, because the saved objects
        // are still needed. Each removal has its own try block, so a failure in one does not stop
        // the rest.
        if (! m_isCancelable) return ;
        try
        {
            if (m_costMatrixName != null)
            {
                // Names are wrapped in double quotes here, the same way they were quoted when the
                // objects were saved.
                m_state.getJDMConnection().removeObject("\"" + m_costMatrixName + "\"", NamedObject.costMatrix);
            }
        }
        catch (Exception e)
        {}

        try{
            if (m_uniqueTaskName != null) {
                m_state.getJDMConnection().removeObject("\"" + m_uniqueTaskName + "\"", NamedObject.task);
            }
        } catch (Exception e) {}
        
        try { // remove from metadata
            DMEMetadata.getInstance().deleteTestRec(m_state.getConnection(), "\"" + m_uniqueTaskName + "\"", null);
        } catch (Exception e) {} 
                
        super.cleanUp();
    }

    /**
     * Builds and saves the classification test task.
     * @return the quoted name of the saved test task
     * @throws Exception
     */
    protected String getMiningTask()
        throws Exception
    {
        ClassificationTestMetricsOptionsState   cmos = null;
        ClassificationModelState                cms = null;
        ClassificationTestTask                  ctt = null;
        FinishState                             fs = null;
        
        cmos = (ClassificationTestMetricsOptionsState)m_state.getStep( StepType.TM_OPTIONS_STEP );
        cms  = (ClassificationModelState)m_state.getStep( StepType.MODEL_STEP );
        fs = (FinishState)m_state.getStep( StepType.FINISH_STEP );
		
        // Name
        String modelName = cms.getSelectedModelName();
		ModelLiftNameState lns = (ModelLiftNameState) m_state.getStep(StepType.NAME_STEP);
        String testMetricsName  = lns.getTestMetricName();
		testMetricsName = DM4JStringUtils.trimDoubleQuotes(testMetricsName);
        // Any quotes around the display name are trimmed first. The unique name is the test
        // metrics name with a DM4J$ prefix, made unique over the database connection with "_J"
        // passed as the suffix argument.
        m_uniqueTaskName=ValidationUtil.createUniqueJDMObjectName(ValidationUtil.addPrefixToName("DM4J$", testMetricsName),
            m_state.getConnection(), "_J");

        // Specification
        String ds = createPhysicalDataSpecification();
        // Creates the task from the data specification, the model name and the quoted test metrics
        // name.
        ctt = m_testFactory.create("\"" + ds + "\"", modelName, "\"" + testMetricsName + "\"");
        
        // Configure
        String tableName;

		//=====
		//confusion matrix
        boolean confusionMatrix = cmos.IsGenerateTest();
        // Each metric is turned on or off to match the options step. Only when it is on is an
        // output table set, taken from the finish step, and that requires the Oracle-specific task
        // type.
        ctt.computeMetric(ClassificationTestMetricOption.confusionMatrix, confusionMatrix);
        if(confusionMatrix)
        {
            tableName = fs.getConfustionMatrixName();
            tableName = DM4JStringUtils.trimDoubleQuotes(tableName);
            
            ((OraClassificationTestTask)ctt).setTableName(ClassificationTestMetricOption.confusionMatrix, 
                        "\"" + tableName + "\"");
        }
		
		//=====
		//lift
        boolean liftMetrics = cmos.IsGenerateLift();
        ctt.computeMetric(ClassificationTestMetricOption.lift, liftMetrics);
        if(liftMetrics)
        {
            tableName = fs.getLiftName();
            tableName = DM4JStringUtils.trimDoubleQuotes(tableName);
            
            ((OraClassificationTestTask)ctt).setTableName(ClassificationTestMetricOption.lift, 
                        "\"" + tableName + "\"");

            // The number of lift quantiles is set only when lift is computed.
            int numQuantiles = cmos.getNumLiftQuantile();
            ctt.setNumberOfLiftQuantiles(numQuantiles);
        }
		
		//=====
		//roc
        boolean roc = cmos.IsGenerateROC();
        ctt.computeMetric(ClassificationTestMetricOption.receiverOperatingCharacteristics, roc);
        if(roc)
        {
            tableName = fs.getROCName();
            tableName = DM4JStringUtils.trimDoubleQuotes(tableName);
            
            ((OraClassificationTestTask)ctt).setTableName(ClassificationTestMetricOption.receiverOperatingCharacteristics, 
                        "\"" + tableName + "\"");
            
        }

        //positive target value for roc and lift
        TestTargetValueState ttvs = (TestTargetValueState) m_state
                .getStep(StepType.TARGET_VALUE_STEP);
        String tv = ttvs.getSelectedTargetValue();

        // A positive target value is set only when ROC or lift is requested, because only those
        // metrics use it.
        if (roc || liftMetrics)                    
            ctt.setPositiveTargetValue(new String(tv));

        // A cost matrix exists only when weighted scoring was chosen on the target value step. It
        // is saved with overwrite enabled before the task refers to it.
        CostMatrix cm = buildCostMatrix(ttvs);
        if(cm != null)
        {
            m_costMatrixName = fs.getCostMatrixName();
            m_costMatrixName = DM4JStringUtils.trimDoubleQuotes(m_costMatrixName);
            m_state.getJDMConnection().saveObject("\"" + m_costMatrixName + "\"", cm, true);
            ctt.setCostMatrixName("\"" + m_costMatrixName + "\"");
        }
		// Specify in JDM
		m_state.getJDMConnection().saveObject("\"" + m_uniqueTaskName + "\"", ctt, true);
		
        // record the test in the metadata
        DMEMetadata meta = DMEMetadata.getInstance();
        String activityName = m_state.getBrowserContext().getActivity().getName();
        // The metadata record links the display name, the unique task name, the model and the
        // current activity.
        meta.insertTestRec(m_state.getConnection(), "\"" + testMetricsName + "\"", 
            "\"" + m_uniqueTaskName + "\"", modelName, activityName);
                    
        // Returns the quoted unique name, which run then passes to execute.
        return "\"" + m_uniqueTaskName + "\"";
    }

    private CostMatrix buildCostMatrix(TestTargetValueState t)
    	throws Exception
    {
        CostMatrix cm = null;
        
        if (t.getWeightedScoreIndicator())
        {
            TargetValueCostMatrixDataSource cmds = 
                t.getTargetValueCostMatrixDataSource();
            cm = cmds.generateCostMatrix(m_state.getJDMConnection());
        }
        return cm;
    }
    
    /**
     * Compute predictive confidence.
     * @param tm
     * @return predictive confidence metric
     * @throws Exception
     */
    public static Double computePredictiveConfidence(
            ClassificationTestMetrics tm) throws Exception 
    {
        ConfusionMatrix cm = tm.getConfusionMatrix();
        
        // The categories are copied into an array in iteration order, so row i and column i refer
        // to the same class.
        Collection cl = cm.getCategories();
        int numCat = cl.size();
        
        String[] cs = new String[numCat];
        Iterator cli = cl.iterator();
        int i = 0;
        while(cli.hasNext())
        {
            cs[i] = (String)cli.next();
            i++;
        }
            
        
        int numActualRows = numCat;
        double tSum = 0;
        // For each actual class, the diagonal cell divided by the row sum gives the share of that
        // class predicted correctly. Cells whose lookup throws are left out of the row sum.
        for( i=0; i < numCat; i++)
        {
            double rSum = 0;
            for( int j=0; j < numCat; j++)
            {
                Double value = null;
                
                try {
                    value = cm.getValue(cs[i], cs[j]);
                    rSum += value.doubleValue();
                }
                catch(Exception e) {}                
            }
            Double value = cm.getValue(cs[i], cs[i]);
            
            // Classes with no actual cases are dropped from the count, so they do not lower the
            // average.
            if(rSum == 0)
            {
                numActualRows--;
                continue;
            }
            tSum += value.doubleValue()/rSum;
        }
            
        double average = tSum/numActualRows;
        double pc1 = (1-average);

        // error rate relative to that of a naive guess among the actual classes
        double pc2 = (double)(numActualRows-1)/numActualRows;

        // The result is one minus the model's mean error divided by the naive error, clamped to
        // [0, 1] and then turned into a percentage. For example, rows (40, 10) and (5, 45) give
        // accuracies of 0.8 and 0.9. The mean error is 0.15 and the naive error is 0.5, so the
        // result is 1 - 0.3 = 0.7, or 70.0.
        double pc = Math.min(Math.max(0,1-pc1/pc2),1);
        
        Double retval = new Double(pc*100);

        return retval;
    }

    /**
     * The main entry point for the test metrics calculation, executed in a
     * separate thread.
     */
    public void run()
    {
        try
        {
			String miningTask = null;
            Connection con = m_state.getJDMConnection();
            ExecutionHandle handle = null;
            
            getProgressBar().updateProgress(ResourceUtilities.getUILabel("MODEL_BUILD_UPPER_STEP_1"), null);

            miningTask= getMiningTask();            
            // From this point on a failure no longer triggers cleanup, so the saved task and its
            // metadata survive once execution has begun.
            m_isCancelable = false;
            handle = con.execute(miningTask);
            // This blocks the worker thread for as long as the task runs. If the task does not
            // succeed, an exception is reported and the task name is not recorded.
            ExecutionStatus status = handle.waitForCompletion(Integer.MAX_VALUE);
            ExecutionState es = status.getState();
            if (es.equals(ExecutionState.success))
            {
                ClassificationTestMetrics tm;
        
                // get selected model name
                ClassificationModelState cms = (ClassificationModelState) m_state.getStep(StepType.MODEL_STEP);
                String modelName = cms.getSelectedModelName();

                // get test metric name
                ModelLiftNameState lns = (ModelLiftNameState) m_state.getStep(StepType.NAME_STEP);
                String testMetricsName  = lns.getTestMetricName();
                testMetricsName = DM4JStringUtils.trimDoubleQuotes(testMetricsName);
                
                // The metrics object is looked up under its test metrics name, adjusted for
                // loading, not under the unique task name.
                tm = (ClassificationTestMetrics) con.retrieveObject(
                            DMEMetadata.fixObjectNameWhenLoad(testMetricsName), NamedObject.testMetrics);

                Double pcValue = computePredictiveConfidence(tm);

                // update metadata
                DMEMetadata.getInstance().insertXformTableRec(m_state.getConnection(), "\"" + m_uniqueTaskName + "\"", 
                    modelName, "XPCV",  pcValue.doubleValue() + "");
            }
            else
            {
                // A non-success state goes to the catch block. Since the flag is already false at
                // that point, no cleanup is done there.
                throw new Exception(status.getDescription());
            }

            // The task name is handed to the wizard state only after success and after the
            // metadata update.
            m_state.setNewTaskName(miningTask);
            getProgressBar().setDoneStatus();
        }
        catch(Exception e)
        {
            // Cleanup runs only for failures that happen before execution starts, such as an error
            // while building or saving the task.
            if (m_isCancelable) cleanUp();
            setException(e);
            getProgressBar().setDoneStatus();
        }
    }
}
