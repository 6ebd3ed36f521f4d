/*
 * Holds the settings shared by the classification and regression support vector machines, whose
 * subclasses pass their algorithm to the constructor. Each field stays null until it is set or
 * read. The kernel getter then reports systemDetermined, active learning reports true, and the
 * four numeric getters call valueNotSet instead of returning a default. addSettings writes the
 * kernel and active learning as setting strings and hands the numbers to the inherited put.
 * readSettings replaces every field from the map.
 */
package oracle.dmt.jdm.algorithm.svm;

import java.util.Map;

import javax.datamining.MiningAlgorithm;
import javax.datamining.algorithm.svm.KernelFunction;

import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.base.OraAlgorithmSettings;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * The settings that support vector machines for classification and for regression share. A value
 * never set is determined by the mining engine, and its getter raises a runtime exception.
 */
public abstract class OraSVMSettings extends OraAlgorithmSettings
{
    public static final String SVMS_KERNEL_FUNCTION   = "SVMS_KERNEL_FUNCTION";
    public static final String SVMS_KERNEL_CACHE_SIZE = "SVMS_KERNEL_CACHE_SIZE";
    public static final String SVMS_CONV_TOLERANCE    = "SVMS_CONV_TOLERANCE";
    public static final String SVMS_STD_DEV           = "SVMS_STD_DEV";
    public static final String SVMS_COMPLEXITY_FACTOR = "SVMS_COMPLEXITY_FACTOR";
    public static final String SVMS_ACTIVE_LEARNING   = "SVMS_ACTIVE_LEARNING";

    /**
     * Setting strings for the kernel and for active learning; these four are the only values
     * written or recognised.
     */
    public static final String SVMS_GAUSSIAN   = "SVMS_GAUSSIAN";
    public static final String SVMS_LINEAR     = "SVMS_LINEAR";
    public static final String SVMS_AL_ENABLE  = "SVMS_AL_ENABLE";
    public static final String SVMS_AL_DISABLE = "SVMS_AL_DISABLE";

    /**
     * Null in any field means not set.
     */
    private KernelFunction m_kernelFunction    = null;
    private Integer        m_kernelCacheSize   = null;
    private Double         m_tolerance         = null;
    private Double         m_standardDeviation = null;
    private Double         m_complexityFactor  = null;
    private Boolean        m_activeLearning    = null;

    /**
     * Protected, so only subclasses create these, each naming its own algorithm.
     */
    protected OraSVMSettings(OraConnection dmeConn, OraFactory factory, MiningAlgorithm algorithm)
    {
        super(dmeConn, factory, algorithm);
    }

    /**
     * A kernel never set is left to the engine, which shows as systemDetermined.
     */
    public KernelFunction getKernelFunction()
    {
        return (m_kernelFunction == null) ? KernelFunction.systemDetermined : m_kernelFunction;
    }

    public void setKernelFunction(KernelFunction kernelFunction)
    {
        m_kernelFunction = kernelFunction;
    }

    /**
     * The kernel cache size in bytes.
     */
    public int getKernelCacheSize()
    {
        // An unset size has no default here, so valueNotSet reports it by property name instead of
        // a value being returned.
        if (m_kernelCacheSize == null)
            valueNotSet("kernelCacheSize");
        return m_kernelCacheSize.intValue();
    }

    public void setKernelCacheSize(int kernelCacheSize)
    {
        m_kernelCacheSize = Integer.valueOf(kernelCacheSize);
    }

    public double getTolerance()
    {
        if (m_tolerance == null)
            valueNotSet("tolerance");
        return m_tolerance.doubleValue();
    }

    public void setTolerance(double tolerance)
    {
        m_tolerance = Double.valueOf(tolerance);
    }

    public double getStandardDeviation()
    {
        if (m_standardDeviation == null)
            valueNotSet("standardDeviation");
        return m_standardDeviation.doubleValue();
    }

    public void setStandardDeviation(double standardDeviation)
    {
        m_standardDeviation = Double.valueOf(standardDeviation);
    }

    public double getComplexityFactor()
    {
        if (m_complexityFactor == null)
            valueNotSet("complexityFactor");
        return m_complexityFactor.doubleValue();
    }

    public void setComplexityFactor(double complexityFactor)
    {
        m_complexityFactor = Double.valueOf(complexityFactor);
    }

    /**
     * Active learning is on unless it was switched off, as in the engine.
     */
    public boolean getActiveLearning()
    {
        // Null counts as on, so only an explicit false turns active learning off.
        return (m_activeLearning == null) ? true : m_activeLearning.booleanValue();
    }

    public void setActiveLearning(boolean activeLearning)
    {
        m_activeLearning = Boolean.valueOf(activeLearning);
    }

    public void addSettings(Map settings)
    {
        // Only Gaussian and linear kernels are written; an unset kernel, systemDetermined or any
        // other kernel writes no entry and is left to the engine.
        if (KernelFunction.kGaussian.equals(m_kernelFunction))
            settings.put(SVMS_KERNEL_FUNCTION, SVMS_GAUSSIAN);
        else if (KernelFunction.kLinear.equals(m_kernelFunction))
            settings.put(SVMS_KERNEL_FUNCTION, SVMS_LINEAR);
        put(settings, SVMS_KERNEL_CACHE_SIZE, m_kernelCacheSize);
        put(settings, SVMS_CONV_TOLERANCE, m_tolerance);
        put(settings, SVMS_STD_DEV, m_standardDeviation);
        put(settings, SVMS_COMPLEXITY_FACTOR, m_complexityFactor);
        // Written only when set: true gives SVMS_AL_ENABLE, false gives SVMS_AL_DISABLE.
        if (m_activeLearning != null)
            settings.put(SVMS_ACTIVE_LEARNING, m_activeLearning.booleanValue() ? SVMS_AL_ENABLE : SVMS_AL_DISABLE);
    }

    public void readSettings(Map settings)
    {
        String kernel = (String)settings.get(SVMS_KERNEL_FUNCTION);
        // An absent or unrecognised kernel string leaves the kernel null, which the getter reports
        // as systemDetermined.
        m_kernelFunction = SVMS_GAUSSIAN.equals(kernel) ? KernelFunction.kGaussian :
                           (SVMS_LINEAR.equals(kernel) ? KernelFunction.kLinear : null);
        Long cache = getLong(settings, SVMS_KERNEL_CACHE_SIZE);
        // The cache size is narrowed from long to int, so a value beyond the int range would wrap.
        m_kernelCacheSize = (cache == null) ? null : Integer.valueOf(cache.intValue());
        m_tolerance = getDouble(settings, SVMS_CONV_TOLERANCE);
        m_standardDeviation = getDouble(settings, SVMS_STD_DEV);
        m_complexityFactor = getDouble(settings, SVMS_COMPLEXITY_FACTOR);
        String learning = (String)settings.get(SVMS_ACTIVE_LEARNING);
        // Any present string other than SVMS_AL_ENABLE reads as false, while an absent one leaves
        // active learning unset and so on.
        m_activeLearning = (learning == null) ? null : Boolean.valueOf(SVMS_AL_ENABLE.equals(learning));
    }
}
