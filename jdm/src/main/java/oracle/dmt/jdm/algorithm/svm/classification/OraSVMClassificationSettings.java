/*
 * Keeps the outlier rate on top of the inherited support vector machine settings, and moves it to
 * and from a settings map after the inherited values. The rate starts unset. While it is unset,
 * getOutlierRate calls valueNotSet instead of returning a fallback value. setOutlierRate checks
 * the value against the bounds 0 and 1 before storing it.
 */
package oracle.dmt.jdm.algorithm.svm.classification;

import java.util.Map;

import javax.datamining.MiningAlgorithm;
import javax.datamining.algorithm.svm.classification.SVMClassificationSettings;

import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.algorithm.svm.OraSVMSettings;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * Support vector machine settings for classification, and for anomaly detection, where the
 * outlier rate is the expected share of outliers in the data.
 */
public class OraSVMClassificationSettings extends OraSVMSettings implements SVMClassificationSettings
{
    /**
     * Key of the outlier rate in the settings map, written by addSettings and read back by
     * readSettings.
     */
    public static final String SVMS_OUTLIER_RATE = "SVMS_OUTLIER_RATE";

    /**
     * Null means the rate has not been set yet.
     */
    private Double m_outlierRate = null;

    public OraSVMClassificationSettings(OraConnection dmeConn, OraFactory factory)
    {
        super(dmeConn, factory, MiningAlgorithm.svmClassification);
    }

    public double getOutlierRate()
    {
        if (m_outlierRate == null)
            valueNotSet("outlierRate");
        return m_outlierRate.doubleValue();
    }

    public void setOutlierRate(double outlierRate)
    {
        getValidationHandler().validateRange(outlierRate, 0, 1, "outlierRate");
        m_outlierRate = Double.valueOf(outlierRate);
    }

    public void addSettings(Map settings)
    {
        super.addSettings(settings);
        put(settings, SVMS_OUTLIER_RATE, m_outlierRate);
    }

    public void readSettings(Map settings)
    {
        super.readSettings(settings);
        m_outlierRate = getDouble(settings, SVMS_OUTLIER_RATE);
    }
}
