/*
 * Keeps the epsilon value on top of the inherited support vector machine settings, and writes it
 * to and reads it from a settings map after the inherited values. Epsilon starts unset, and while
 * it is unset getEpsilon calls valueNotSet instead of returning a fallback value.
 */
package oracle.dmt.jdm.algorithm.svm.regression;

import java.util.Map;

import javax.datamining.MiningAlgorithm;
import javax.datamining.algorithm.svm.regression.SVMRegressionSettings;

import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.algorithm.svm.OraSVMSettings;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * Support vector machine settings for regression, with the width of the insensitive band.
 */
public class OraSVMRegressionSettings extends OraSVMSettings implements SVMRegressionSettings
{
    /**
     * Key of epsilon in the settings map, used by both addSettings and readSettings.
     */
    public static final String SVMS_EPSILON = "SVMS_EPSILON";

    /**
     * Null means epsilon has not been set yet.
     */
    private Double m_epsilon = null;

    public OraSVMRegressionSettings(OraConnection dmeConn, OraFactory factory)
    {
        super(dmeConn, factory, MiningAlgorithm.svmRegression);
    }

    public double getEpsilon()
    {
        if (m_epsilon == null)
            valueNotSet("epsilon");
        return m_epsilon.doubleValue();
    }

    public void setEpsilon(double epsilon)
    {
        m_epsilon = Double.valueOf(epsilon);
    }

    public void addSettings(Map settings)
    {
        super.addSettings(settings);
        put(settings, SVMS_EPSILON, m_epsilon);
    }

    public void readSettings(Map settings)
    {
        super.readSettings(settings);
        m_epsilon = getDouble(settings, SVMS_EPSILON);
    }
}
