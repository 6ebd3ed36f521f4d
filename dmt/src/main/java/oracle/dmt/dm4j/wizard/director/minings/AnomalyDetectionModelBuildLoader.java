package oracle.dmt.dm4j.wizard.director.minings;

import java.util.Vector;

import javax.datamining.MiningAlgorithm;
import javax.datamining.MiningObject;
import javax.datamining.NamedObject;
import javax.datamining.algorithm.svm.KernelFunction;
import javax.datamining.base.AlgorithmSettings;
import javax.datamining.base.Model;
import javax.datamining.supervised.classification.ClassificationModel;

import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.AnomalyDetectionAlgorithmState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelDataState;
import oracle.dmt.dm4j.wizard.state.miningsteps.OneClassSVMAlgorithmState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.jdm.algorithm.svm.classification.OraSVMClassificationSettings;

public class AnomalyDetectionModelBuildLoader extends ModelBuildLoader 
{
    
    /**
     * Constructor.
     * @param state the wizard state
     * @param defaultViewName the default step to jump to
     */
    public AnomalyDetectionModelBuildLoader(WizardState state, String defaultViewName) 
    { 
        super(state, defaultViewName); 
    }
    
    /**
     * Restores the MiningObject from the connection.
     */
    protected MiningObject restoreMiningObject(String modelName) throws Exception
    {
        // The cast restricts this loader to classification models; any other model type fails here
        // with a ClassCastException.
        return (ClassificationModel)m_state.getJDMConnection().retrieveObject(modelName, NamedObject.model);
    }
    
    /** 
     * Validate the selections and load the new information.
     */
    public boolean validate() throws Exception
    {
        Vector messages = new Vector();
        
        //The miningObject has been updated by the finder with a model from the repository
        m_state.getStep(StepType.DATA_STEP).load();
        
        //Load the state with the new defining object, if everything passes.
        ModelDataState dataState = (ModelDataState)m_state.getStep(StepType.DATA_STEP);
        boolean valid = m_state.synchronize(messages, dataState);
        if (ValidationUtil.validationsContainsErrors(messages))
        {
             DialogUtilities.displayValidations(messages,null,m_state.getDialog());
        }
        return valid;
    }
    
    /**
     * Builds AnomalyDetection (one-class SVM) model algorithm settings state
     */    
    public void buildAlgorithmSetting(AnomalyDetectionAlgorithmState lastState) throws Exception
    {
        Model model = (Model)getMiningObj();
        AlgorithmSettings algoSettings = getMiningFunctionSettings().getAlgorithmSettings();
        // Build Mining object for AnomalyDetection
        if (model.getMiningAlgorithm().equals(MiningAlgorithm.svmClassification))
        {
            // Defaults of null, 0 and 0.0 are kept for non Gaussian kernels, since cache size and
            // deviation are read only for Gaussian.
            KernelFunction kernFunc = null;
            int kernelCacheSize = 0;
            double std = 0.0;            
            OraSVMClassificationSettings clasSVMAlgoSettings = (OraSVMClassificationSettings)algoSettings;
            kernFunc = clasSVMAlgoSettings.getKernelFunction();
            //Get only if Gaussian.
            if ( kernFunc.equals(KernelFunction.kGaussian) )
            {
               kernelCacheSize = clasSVMAlgoSettings.getKernelCacheSize();
               std = clasSVMAlgoSettings.getStandardDeviation();
            }            
            double tolerance = clasSVMAlgoSettings.getTolerance();
            double outlierRate = clasSVMAlgoSettings.getOutlierRate();
            // Cache size is divided by 1000000 to undo the builder's scaling; 50000000 becomes 50.
            // Integer division drops any remainder below one million.
            lastState.setSupportVectorMachineAlgorithm(new OneClassSVMAlgorithmState(lastState, kernFunc, new Double(tolerance), new Double(std), new Double(0.0), new Integer(kernelCacheSize/1000000), new Double(outlierRate), clasSVMAlgoSettings.getActiveLearning())); 

        }
    }
}
