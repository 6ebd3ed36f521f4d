/*
 * Holds the SVM build settings shared by subclasses: kernel function, tolerance, standard
 * deviation, kernel cache size and a learning flag. The kernel is kept as its enum name string and
 * turned back into a KernelFunction on read, with systemDetermined as the fallback.
 * init(ActivityType) fills the defaults, and the copy constructor and restoreSettings copy another
 * instance through its getters. validate appends StateValidation errors to the caller's vector,
 * checking some fields only for the Gaussian kernel.
 */
package oracle.dmt.dm4j.activity.steps;

import java.util.Vector;

import javax.datamining.algorithm.svm.KernelFunction;

import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.miningsteps.SupportVectorMachineAlgorithmStateError;

/**
 * Encapsulates common build setting configurations for supported
 * Support Vector Machine algorithms.
 */
public abstract class SVMBuildStepOptions extends BuildStepOptions
{
    /**
     * Enum name of the kernel; getKernelFunction converts it back, so an unknown or null name
     * reads as systemDetermined.
     */
    private String mkernelFunction;
    private Double tolerance;
    private Double std;
    private Integer kernelCacheSize;
    private boolean learningEnabled;

    /**
     * Leaves every field null or false until init or a setter runs; getKernelFunction still
     * returns systemDetermined in that state.
     */
    public SVMBuildStepOptions()
    {
    }

    /**
     * Copies through the getters, so a source with an unrecognized kernel name is copied as
     * systemDetermined.
     */
    public SVMBuildStepOptions(SVMBuildStepOptions options)
    {
      super();
      init(options.getKernelFunction(),
            options.getTolerance(),
            options.getStd(),
            options.getKernelCacheSize(),
            options.isLearningEnabled());
    }

    public void init(ActivityType activityType)
    {
      // Defaults are systemDetermined, tolerance 0.001 (inside the accepted range of greater than
      // 0 up to 0.1), std unset, cache size 50 and learning on; the activity type is not read.
      init(KernelFunction.systemDetermined, new Double(0.001), null, new Integer(50), true);
    }

    /**
     * kernel must be non-null, since name() is called on it.
     */
    private void init(KernelFunction kernel, Double tolerance, Double std,
        Integer kernelCache, boolean learning)
    {
      this.mkernelFunction = kernel.name();
      this.tolerance = tolerance;
      this.std = std;
      this.kernelCacheSize = kernelCache;
      this.learningEnabled = learning;
    }

    /**
     * Copies every setting from another instance through setters, leaving this object's other
     * state untouched.
     */
    public void restoreSettings(SVMBuildStepOptions options)
    {
      setKernelFunction(options.getKernelFunction());
      setTolerance(options.getTolerance());
      setStd(options.getStd());
      setKernelCacheSize(options.getKernelCacheSize());
      setLearningEnabled(options.isLearningEnabled());
    }

    public void setMkernelFunction(String kernelFunction)
    {
        mkernelFunction = kernelFunction;
    }

    public String getMkernelFunction()
    {
        return mkernelFunction;
    }

    public void setKernelFunction(KernelFunction kernelFunction)
    {
        setMkernelFunction(kernelFunction.name());
    }

    /**
     * Example: a stored "kGaussian" yields kGaussian, while null or a misspelled name makes
     * valueOf throw, the exception is swallowed, and systemDetermined is returned.
     */
    public KernelFunction getKernelFunction()
    {
        KernelFunction kernel = KernelFunction.systemDetermined;
        try
        {
          kernel = KernelFunction.valueOf(getMkernelFunction());
        }
        catch(Exception ignore)
        {
        }
        return kernel;
    }

    public void setTolerance(Double tolerance)
    {
        this.tolerance = tolerance;
    }

    public Double getTolerance()
    {
        return tolerance;
    }

    public void setStd(Double std)
    {
        this.std = std;
    }

    public Double getStd()
    {
        return std;
    }

    public void setKernelCacheSize(Integer cache)
    {
        kernelCacheSize = cache;
    }

    public Integer getKernelCacheSize()
    {
        return kernelCacheSize;
    }

    public void setLearningEnabled(boolean learningEnabled)
    {
        this.learningEnabled = learningEnabled;
    }

    public boolean isLearningEnabled()
    {
        return learningEnabled;
    }

    protected void validateStd(Vector uuValidations) throws Exception
    {
        // std is optional: null passes, and a set value must be above 0 and at most
        // Double.MAX_VALUE. So 0.0 and -1.0 are flagged, and NaN and infinity also fail because
        // Double.compareTo orders them above MAX_VALUE.
        Double minimum = new Double(0.0);
        Double maximum = new Double(Double.MAX_VALUE);
        if (std != null)
        {
          if (std.compareTo(minimum) <= 0 || std.compareTo(maximum) > 0)
          {
               uuValidations.add(new StateValidation(SupportVectorMachineAlgorithmStateError.ALGO_SVM_STD_INVALID));
          }
        }
    }

    protected void validateTolerance(Vector uuValidations) throws Exception
    {
      // Tolerance is required: null gives the EMPTY error with the field label as its message
      // parameter, and a set value must be above 0 and at most 0.1, so 0.1 passes while 0.0 and
      // 0.2 are invalid.
      Double minimum = new Double(0.0);
      Double maximum = new Double(0.1);
      if (tolerance == null)
      {
        String msg = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
        String toleranceLabel = ResourceUtilities.getUILabel("ALGO_SVM_TOLERANCE");
        String[] msg_params =
          { toleranceLabel};
        uuValidations.add(new StateValidation(SupportVectorMachineAlgorithmStateError.ALGO_SVM_TOLERANCE_EMPTY,
              msg, msg_params));
      }
      else if (tolerance.compareTo(minimum) <= 0 || tolerance.compareTo(maximum) > 0)
      {
        uuValidations.add(new StateValidation(SupportVectorMachineAlgorithmStateError.ALGO_SVM_TOLERANCE_INVALID));
      }
    }

    protected void validateKernelCacheSize(Vector uuValidations) throws Exception
    {
      // Cache size is required and must be at least 1; the upper bound is Integer.MAX_VALUE, so
      // only zero or negative values fail the range check.
      Integer minimum = new Integer(0);
      Integer maximum = new Integer(Integer.MAX_VALUE);
      if (kernelCacheSize == null)
      {
        String msg = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
        String algopara = ResourceUtilities.getUILabel("ALGO_SVM_KERNEL_CACHE_SIZE");
        String[] msg_params =
          { algopara};
        uuValidations.add(new StateValidation(SupportVectorMachineAlgorithmStateError.ALGO_SVM_KERNEL_CACHE_SIZE_EMPTY,
              msg, msg_params));
      }
      else if (kernelCacheSize.compareTo(minimum) <= 0 || kernelCacheSize.compareTo(maximum) > 0)
      {
        uuValidations.add(new StateValidation(SupportVectorMachineAlgorithmStateError.ALGO_SVM_KERNEL_CACHE_SIZE_INVALID));
      }
    }

    public void validate(Vector uuValidations) throws Exception
    {
      // std and cache size are checked only for the Gaussian kernel, and tolerance always; errors
      // are appended in the order std, cache size, tolerance.
      if (getKernelFunction().compareTo(KernelFunction.kGaussian) == 0)
      {
        validateStd(uuValidations);
        validateKernelCacheSize(uuValidations);
      }

      validateTolerance(uuValidations);
    }
}
