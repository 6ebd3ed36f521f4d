/*
 * Restores a saved regression build into wizard state. restoreMiningObject retrieves the named
 * model as a RegressionModel, and the build methods copy its stored SVM settings and target
 * attribute back into the algorithm and target steps. validate loads the data and target steps,
 * synchronizes the wizard with the data step, shows any error messages in a dialog and returns
 * whether a valid model was selected.
 */
package oracle.dmt.dm4j.wizard.director.minings;

import java.util.Vector;

import javax.datamining.MiningObject;
import javax.datamining.NamedObject;
import javax.datamining.algorithm.svm.KernelFunction;
import javax.datamining.supervised.regression.RegressionModel;

import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelDataState;
import oracle.dmt.dm4j.wizard.state.miningsteps.RegressionAlgorithmState;
import oracle.dmt.dm4j.wizard.state.miningsteps.SupportVectorMachineAlgorithmState;
import oracle.dmt.dm4j.wizard.state.miningsteps.TargetState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.jdm.algorithm.svm.regression.OraSVMRegressionSettings;

public class RegressionModelBuildLoader extends ModelBuildLoader
{
    public RegressionModelBuildLoader(WizardState state, String miningObjectName)
    {
        super(state, miningObjectName);
    }

    protected MiningObject restoreMiningObject(String modelName) throws Exception
    {
        // A model of another mining function fails this cast with a ClassCastException.
        RegressionModel model =
            (RegressionModel)m_state.getJDMConnection().retrieveObject(modelName, NamedObject.model);
        return model;
    }
    
    public boolean validate() throws Exception
    {
        Vector valMessages = new Vector();
        
        // Both steps are loaded before the data step is read and passed to synchronize.
        m_state.getStep(StepType.DATA_STEP).load();
        
        m_state.getStep(StepType.TARGET_STEP).load();
        
        ModelDataState dataState = (ModelDataState) m_state.getStep(StepType.DATA_STEP);
        boolean validModelSelected =
            m_state.synchronize(valMessages, dataState);
        
        // The dialog appears only when the messages include errors; the return value comes from
        // synchronize whatever the messages say.
        if (ValidationUtil.validationsContainsErrors(valMessages))
        {
            DialogUtilities.displayValidations(valMessages, null, m_state.getDialog());
        }

        return validModelSelected;        

    }
    
    /**
     * Restores the support vector machine algorithm state from the
     * restored build settings.
     * @param algo
     * @throws Exception
     */
    public void buildAlgorithmSetting(RegressionAlgorithmState algo) throws Exception
    {      
        OraSVMRegressionSettings settings = (OraSVMRegressionSettings) 
            getMiningFunctionSettings().getAlgorithmSettings();
        
        double complexityFactor = settings.getComplexityFactor();
        KernelFunction kf = settings.getKernelFunction();
        
        int cacheSize = 0;
        double std = 0;
        double tolerance;
        
        // Cache size and standard deviation are read only for the Gaussian kernel; for any other
        // kernel both stay 0.
        if (kf.equals(KernelFunction.kGaussian))
        {
            cacheSize = settings.getKernelCacheSize();
            std = settings.getStandardDeviation();
        }
        
        tolerance = settings.getTolerance();
        double epsilon = settings.getEpsilon();
        
        algo.setSupportVectorMachineSelected(true);
        // The cache size is divided by 1,000,000 to undo the builder's scaling, so 50,000,000
        // gives 50; integer division drops any remainder, so 1,500,000 gives 1.
        algo.setSupportVectorMachineAlgorithm(
                new SupportVectorMachineAlgorithmState(
                    algo, kf, new Double(tolerance), 
                    new Double(std), new Double(complexityFactor),
                    new Integer(cacheSize/1000000),
                    new Double(epsilon),
                    settings.getActiveLearning()));
    }
        
    public void buildTargetAttribute(TargetState target) throws Exception
    {
        // Without a restored data specification the target step is left unchanged.
        if (m_ds != null)
        {
            target.setTargetAttribute(m_ds.getTargetAttributeName());
        }
    } 
}
