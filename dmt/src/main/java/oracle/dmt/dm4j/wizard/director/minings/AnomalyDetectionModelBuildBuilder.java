/*
 * Builds and saves one-class SVM classification settings for an anomaly detection model from the
 * wizard's algorithm and finish steps. construct() gets the classification and SVM settings
 * factories from the wizard's JDM connection, so it must run before createFunctionSettings(),
 * which wraps the SVM algorithm settings in classification settings and saves them under the
 * finish step's mining settings name. That name is kept in m_settingName, which cleanUp() uses to
 * remove the saved settings when the builder is cancelable.
 */
package oracle.dmt.dm4j.wizard.director.minings;

import javax.datamining.NamedObject;
import javax.datamining.algorithm.svm.KernelFunction;
import javax.datamining.algorithm.svm.classification.SVMClassificationSettingsFactory;
import javax.datamining.base.AlgorithmSettings;
import javax.datamining.supervised.classification.ClassificationSettings;
import javax.datamining.supervised.classification.ClassificationSettingsFactory;

import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.AnomalyDetectionAlgorithmState;
import oracle.dmt.dm4j.wizard.state.miningsteps.FinishState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.jdm.algorithm.svm.classification.OraSVMClassificationSettings;

/**
 * Builder used to create a mining settings object with SVM classification
 * algorithm settings for AnomalyDetection model.
 */
public class AnomalyDetectionModelBuildBuilder extends ModelBuildBuilder 
{
    /**
     * ClassificationSettingsFactory.
     */
    private ClassificationSettingsFactory m_clasFactory = null;
    
    /**
     * SVMClassificationSettingsFactory.
     */
    private SVMClassificationSettingsFactory m_svmFactory = null;    
    
    /**
     * Name of mining settings created.
     */
    private String m_settingName = null;

    /**
     * Constructor.
     * @param state the wizard state
     */
    public AnomalyDetectionModelBuildBuilder(WizardState state) throws Exception
    {
        super(state);
    }

    /**
     * Initialize
     * @throws Exception
     */
    public void construct() throws Exception
    {
        super.construct();
        // m_clasFactory is used by createFunctionSettings and m_svmFactory by
        // buildAlgorithmSetting, and both stay null until construct() runs.
        m_clasFactory = (ClassificationSettingsFactory)m_state.getJDMConnection().
            getFactory("javax.datamining.supervised.classification.ClassificationSettings");
        m_svmFactory = (SVMClassificationSettingsFactory)m_state.getJDMConnection().
            getFactory("javax.datamining.algorithm.svm.classification.SVMClassificationSettings");
    }      
    
    /**
     * Cleans up the algo, mining settings, and task if they have been created
     */
    public void cleanUp()
    {
        // When m_isCancelable is false the method returns at once, so neither the saved settings
        // nor anything the superclass cleans up is removed.
        if (!m_isCancelable)
        {
            return;
        }
        try
        {
           // m_settingName is assigned only after the settings objects were created, so nothing is
           // removed if that failed; a failed removal is ignored so super.cleanUp() still runs.
           if (m_settingName != null)
           {
              m_state.getJDMConnection().
                  removeObject("\""+m_settingName+"\"", NamedObject.buildSettings);
           }
        }
        catch (Exception e)
        {
        }
        super.cleanUp();
    }

    /**
     * Build algorithm settings from the specified AnomalyDetectionAlgorithmState
     * @param lastState the algorithm step state
     * @return the SVM classification algorithm settings
     */
    private AlgorithmSettings buildAlgorithmSetting(AnomalyDetectionAlgorithmState lastState) throws Exception
    {
        OraSVMClassificationSettings settings = (OraSVMClassificationSettings)m_svmFactory.create();
        KernelFunction kernelFunc = lastState.getSupportVectorMachine().getKernelFunction();
        settings.setKernelFunction(kernelFunc);
        //Check if kernelFunction parameter is Gaussian. If true, set 
        //kernelCacheSize.
        if (kernelFunc.equals(KernelFunction.kGaussian))
        {
            // The wizard value is multiplied by 1000000 in int arithmetic, e.g. 50 becomes
            // 50000000; AnomalyDetectionModelBuildLoader divides by 1000000 when it reads a model
            // back, so the two factors must change together.
            settings.setKernelCacheSize(lastState.getSupportVectorMachine().getKernelCacheSize().intValue()*1000000); 
        }
        //setStandardDeviation
        if (lastState.getSupportVectorMachine().isStdSelected())
        {
            // Standard deviation is only set when the user selected it; otherwise the settings
            // keep the value the factory gave them.
            settings.setStandardDeviation(lastState.getSupportVectorMachine().getStd());
        }
        settings.setTolerance(lastState.getSupportVectorMachine().getTolerance());
        settings.setOutlierRate(lastState.getSupportVectorMachine().getOutlierRate());
        settings.setActiveLearning(lastState.getSupportVectorMachine().isLearningEnabled());
        return settings;
    }

    /**
     * Creates a function settings object
     */
    protected String createFunctionSettings() throws Exception
    {
        FinishState finish = (FinishState)m_state.getStep(StepType.FINISH_STEP);
        try
        {
          ClassificationSettings clasSettings = m_clasFactory.create();
          // The algorithm step is cast to AnomalyDetectionAlgorithmState, so the wizard's
          // ALGORITHM_STEP must hold that state type.
          AlgorithmSettings algSettings = buildAlgorithmSetting((AnomalyDetectionAlgorithmState)m_state.getStep(StepType.ALGORITHM_STEP));
          clasSettings.setAlgorithmSettings(algSettings);
          m_settingName = DM4JStringUtils.trimDoubleQuotes(finish.getMiningSettingsName());
          // The name is wrapped in double quotes here and in cleanUp, so save and remove use the
          // same form; true asks the connection to replace an existing object of that name.
          m_state.getJDMConnection().saveObject("\""+m_settingName+"\"", clasSettings, true);
       }
       catch (Exception e)
       {
           throw e;
       }
       // The returned name is the trimmed, unquoted form.
       return m_settingName;
    }
}
