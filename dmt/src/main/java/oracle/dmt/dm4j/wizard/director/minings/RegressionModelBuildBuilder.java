/*
 * Turns the wizard's regression choices into saved mining settings for a model build. The
 * constructor gets the regression and SVM regression settings factories from the JDM connection.
 * createFunctionSettings fills a regression settings object with SVM algorithm settings and the
 * quoted target attribute, then saves it under the name from the finish step. That name is kept in
 * m_settingName so cleanUp can remove the saved settings while the build is still cancelable,
 * before handing over to the parent's cleanUp.
 */
package oracle.dmt.dm4j.wizard.director.minings;

import javax.datamining.NamedObject;
import javax.datamining.algorithm.svm.KernelFunction;
import javax.datamining.base.AlgorithmSettings;
import javax.datamining.supervised.regression.RegressionSettings;
import javax.datamining.supervised.regression.RegressionSettingsFactory;

import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.FinishState;
import oracle.dmt.dm4j.wizard.state.miningsteps.RegressionAlgorithmState;
import oracle.dmt.dm4j.wizard.state.miningsteps.TargetState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.jdm.algorithm.svm.regression.OraSVMRegressionSettings;
import oracle.dmt.jdm.algorithm.svm.regression.OraSVMRegressionSettingsFactory;

public class RegressionModelBuildBuilder extends ModelBuildBuilder
{
    /**
     * Both factories are fetched once per builder in the constructor; a failing lookup or cast
     * makes the constructor throw.
     */
    private RegressionSettingsFactory     m_regrFactory = null;
    private OraSVMRegressionSettingsFactory m_svmFactory = null;
    /**
     * Unquoted name of the saved settings; it stays null until createFunctionSettings saves them,
     * so an earlier cleanUp removes nothing.
     */
    private String                        m_settingName = null;

    public RegressionModelBuildBuilder(WizardState state) throws Exception
    {
        super(state);
        
        // Create Regression Settings factory
        m_regrFactory = (RegressionSettingsFactory)m_state.getJDMConnection().
            getFactory("javax.datamining.supervised.regression.RegressionSettings");

        // Create SVM Regression factory
        m_svmFactory = (OraSVMRegressionSettingsFactory)m_state.getJDMConnection().
        getFactory("javax.datamining.algorithm.svm.regression.SVMRegressionSettings");
    }

    public void cleanUp()
    {

        // Once the build can no longer be canceled, nothing is removed, and the parent's cleanUp
        // does not run either.
        if (m_isCancelable == false)
        {
            // If the task is not cancelable, exit.  Otherwise let
            // it fall through to the generic cleanUp below.
            return;
        }
        
        try
        {
            if (m_settingName != null)
            {
                // A failed removal is ignored so the parent cleanup still runs.
                m_state.getJDMConnection().removeObject("\"" + m_settingName + "\"", 
                    NamedObject.buildSettings);
            }
        }
        catch (Exception e) {}

        super.cleanUp();
    }
    
    private AlgorithmSettings buildAlgorithmSetting(RegressionAlgorithmState regression) 
        throws Exception
    {
        RegressionAlgorithmState regressionAlgorithmState =
            regression;
        
        // The algorithm settings are always SVM regression settings; complexity factor, standard
        // deviation and epsilon are set only when selected, otherwise they are left as created.
        OraSVMRegressionSettings settings = 
            m_svmFactory.create();  

        if (regressionAlgorithmState.getSupportVectorMachine().isComplexityFactorSelected())
        {
            double value = (regressionAlgorithmState.getSupportVectorMachine()).
                                        getComplexityFactor();
            settings.setComplexityFactor(value);
        }
        
        KernelFunction kernelFunction = (regressionAlgorithmState.
                        getSupportVectorMachine()).getKernelFunction();
        settings.setKernelFunction(kernelFunction);
        
        if (kernelFunction.equals(KernelFunction.kGaussian))
        {
            // The wizard holds the cache size in millions, so 50 becomes 50,000,000 here, and the
            // loader divides by 1,000,000 to get 50 back; only the Gaussian kernel gets a cache
            // size.
            int value = ((regressionAlgorithmState.getSupportVectorMachine()).
                    getKernelCacheSize()).intValue()*1000000;
            settings.setKernelCacheSize(value);
        }
        
        // Standard deviation is set whenever it is selected, whatever the kernel.
        if (regressionAlgorithmState.getSupportVectorMachine().isStdSelected())
        {
            double value = (regressionAlgorithmState.getSupportVectorMachine()).
                    getStd();
            settings.setStandardDeviation(value);
        }
        
        // Tolerance and the active learning flag are always set.
        double value = (regressionAlgorithmState.getSupportVectorMachine()).
                getTolerance();
        settings.setTolerance(value);
        
        if (regressionAlgorithmState.getSupportVectorMachine().isEpsilonSelected())
        {
            double v = (regressionAlgorithmState.getSupportVectorMachine()).
                    getEpsilon();
            settings.setEpsilon(v);
        }
        
        boolean enabled = (regressionAlgorithmState.getSupportVectorMachine()).
                                        isLearningEnabled();
        settings.setActiveLearning(enabled);

        return (AlgorithmSettings)settings;
    }

    protected String createFunctionSettings() throws Exception 
    {
        FinishState finish = (FinishState)m_state.getStep(StepType.FINISH_STEP);
        
        try
        {
            RegressionSettings regr = m_regrFactory.create();
        
            regr.setAlgorithmSettings(
                buildAlgorithmSetting((RegressionAlgorithmState)m_state.getStep(StepType.ALGORITHM_STEP)));

            String targetAtt = ((TargetState)m_state.getStep(StepType.TARGET_STEP)).
                getTargetAttribute();
            // The target name is wrapped in double quotes so it is passed as a quoted identifier.
            regr.setTargetAttributeName(
                    "\"" + targetAtt + "\"");
            
            // Save the settings
            m_settingName = DM4JStringUtils.trimDoubleQuotes(finish.getMiningSettingsName());
            m_state.getJDMConnection().saveObject("\"" + m_settingName + "\"", regr, true);
        }
        catch (Exception e)
        {
            throw e;
        }
        
        return m_settingName;
    }
}
