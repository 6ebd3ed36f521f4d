/*
 * Holds the Support Vector Machine settings of a wizard step as two copies: the defaults passed to
 * a constructor and the current values the user edits. When the wizard is launched from the
 * activity guide with SVM build step options, initialize overrides the current values with theirs,
 * and every setter writes its change back to those options. Setters act only when the value
 * actually changes; they then move a validated step back to dirty. validate checks the current
 * values, and restoreSettingsToDefault replays the defaults through the setters.
 */
package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.util.Vector;

import javax.datamining.algorithm.svm.KernelFunction;

import oracle.dmt.dm4j.activity.steps.SVMBuildStepOptions;
import oracle.dmt.dm4j.activity.steps.SVMCBuildStepOptions;
import oracle.dmt.dm4j.activity.steps.SVMRBuildStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.minings.WizardStepState;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.miningsteps.SupportVectorMachineAlgorithmStateError;

/**
 * Support Vector Machine settings: the kernel function, the tolerance, and the standard deviation,
 * complexity factor and epsilon, each of which the algorithm determines itself while it is 0 or
 * unset; the kernel cache size is in megabytes. Launched from the activity guide, the settings are
 * read from the SVM build step options.
 */
public class SupportVectorMachineAlgorithmState extends AlgorithmSettingState
{
  /**
   * Current values, edited through the setters and checked by validate; the options of an activity
   * guide launch can override them at construction.
   */
  private KernelFunction m_kernelFunction;
  private Double  m_tolerance;
  private Double  m_std;
  private Double  m_complexityFactor;
  private Integer m_kernelCacheSize;
  private Double  m_epsilon;
  private boolean m_learningEnabled;

  /**
   * Default values exactly as passed to the constructor; the activity guide options never change
   * them, so restoreSettingsToDefault returns to these and drops values the options had supplied.
   */
  private KernelFunction m_defaultKernelFunction;
  private Double  m_defaultTolerance;
  private Double  m_defaultStd;
  private Double  m_defaultComplexityFactor;
  private Integer m_defaultKernelCacheSize;
  private Double  m_defaultEpsilon;
  private boolean m_defaultLearningEnabled;

  public SupportVectorMachineAlgorithmState(WizardStepState wizardStepState, KernelFunction kernelFunction,
                                            Double tolerance, Double std, Double complexityFactor,
                                            Integer kernelCacheSize, boolean learningEnabled)
  {
    // Passes a null epsilon, so epsilon starts unset and counts as determined by the algorithm.
    this(wizardStepState, kernelFunction, tolerance, std, complexityFactor, kernelCacheSize, null,
         learningEnabled);
  }

  public SupportVectorMachineAlgorithmState(WizardStepState wizardStepState, KernelFunction kernelFunction,
                                            Double tolerance, Double std, Double complexityFactor,
                                            Integer kernelCacheSize, Double epsilon, boolean learningEnabled)
  {
    super(wizardStepState);
    initialize(kernelFunction, tolerance, std, complexityFactor, kernelCacheSize, epsilon, learningEnabled);
  }

  /**
   * Builds the settings without a wizard step state argument; initialize still asks getOptions,
   * which returns null whenever m_wizardStepState is null.
   */
  public SupportVectorMachineAlgorithmState(KernelFunction kernelFunction, Double tolerance, Double std,
                                            Double complexityFactor, Integer kernelCacheSize,
                                            boolean learningEnabled)
  {
    initialize(kernelFunction, tolerance, std, complexityFactor, kernelCacheSize, null, learningEnabled);
  }

  private void initialize(KernelFunction kernelFunction, Double tolerance, Double std,
                          Double complexityFactor, Integer kernelCacheSize, Double epsilon,
                          boolean learningEnabled)
  {
    m_defaultKernelFunction = kernelFunction;
    m_defaultTolerance = tolerance;
    m_defaultStd = std;
    m_defaultComplexityFactor = complexityFactor;
    m_defaultKernelCacheSize = kernelCacheSize;
    m_defaultEpsilon = epsilon;
    m_defaultLearningEnabled = learningEnabled;

    m_kernelFunction = kernelFunction;
    m_tolerance = tolerance;
    m_std = std;
    m_complexityFactor = complexityFactor;
    m_kernelCacheSize = kernelCacheSize;
    m_epsilon = epsilon;
    m_learningEnabled = learningEnabled;

    // Only the current values are overridden here, after the defaults have been recorded.
    SVMBuildStepOptions options = getOptions();
    if (options != null)
    {
      // Kernel function, tolerance and cache size are taken only when the options give them, while
      // std and learning are copied as they are, so a null std from the options clears the
      // argument value and leaves it to the algorithm.
      if (options.getKernelFunction() != null)
      {
        m_kernelFunction = options.getKernelFunction();
      }
      if (options.getTolerance() != null)
      {
        m_tolerance = options.getTolerance();
      }
      m_std = options.getStd();
      if (options.getKernelCacheSize() != null)
      {
        m_kernelCacheSize = options.getKernelCacheSize();
      }
      m_learningEnabled = options.isLearningEnabled();
      // The complexity factor can come from either options subtype; epsilon is read only from
      // SVMRBuildStepOptions and otherwise keeps the argument value.
      if (options instanceof SVMCBuildStepOptions)
      {
        m_complexityFactor = ((SVMCBuildStepOptions)options).getComplexityFactor();
      }
      else if (options instanceof SVMRBuildStepOptions)
      {
        m_complexityFactor = ((SVMRBuildStepOptions)options).getComplexityFactor();
        m_epsilon = ((SVMRBuildStepOptions)options).getEpsilon();
      }
    }
  }

  /**
   * @return the SVM build step options of an activity guide launch, or null
   */
  private SVMBuildStepOptions getOptions()
  {
    // Null for settings built without a step state or wizard; the setters then change only this
    // object.
    if (m_wizardStepState == null || m_wizardStepState.getparentWizardState() == null)
    {
      return null;
    }
    BrowserContext context = m_wizardStepState.getparentWizardState().getBrowserContext();
    // Looked up afresh on every call, so the setters follow the browser context as it is at that
    // moment; any other launch point or options type yields null.
    if (context != null && LaunchPoint.ACTIVITY_GUIDE.equals(context.getLaunchPoint()) &&
        context.getOptions() instanceof SVMBuildStepOptions)
    {
      return (SVMBuildStepOptions)context.getOptions();
    }
    return null;
  }

  private static boolean changed(Object oldValue, Object newValue)
  {
    // Null-safe inequality: null to null gives false, null to 0.5 gives true, 0.5 to null gives
    // true because equals(null) is false.
    return (oldValue == null) ? (newValue != null) : !oldValue.equals(newValue);
  }

  private void setDirty()
  {
    // Only a validated step is pushed back to dirty so it gets validated again; a step in any
    // other state keeps it.
    if (m_wizardStepState != null && m_wizardStepState.getState() == StepStateType.VALIDATED)
    {
      m_wizardStepState.setState(StepStateType.DIRTY);
    }
  }

  public KernelFunction getKernelFunction()
  {
    return m_kernelFunction;
  }

  public void setKernelFunction(KernelFunction kernelFunction)
  {
    if (changed(m_kernelFunction, kernelFunction))
    {
      setDirty();
      m_kernelFunction = kernelFunction;
      // Writing through keeps the activity's build step options equal to what the wizard shows.
      if (getOptions() != null)
      {
        getOptions().setKernelFunction(kernelFunction);
      }
    }
  }

  public Double getTolerance()
  {
    return m_tolerance;
  }

  public void setTolerance(Double tolerance)
  {
    if (changed(m_tolerance, tolerance))
    {
      setDirty();
      m_tolerance = tolerance;
      if (getOptions() != null)
      {
        getOptions().setTolerance(tolerance);
      }
    }
  }

  public Double getStd()
  {
    return m_std;
  }

  public void setStandardDeviation(Double std)
  {
    if (changed(m_std, std))
    {
      setDirty();
      m_std = std;
      if (getOptions() != null)
      {
        getOptions().setStd(std);
      }
    }
  }

  /**
   * @return true when the user gave the standard deviation; otherwise the algorithm determines it
   */
  public boolean isStdSelected()
  {
    // Null and 0.0 both mean not selected, because 0 is the value that leaves the choice to the
    // algorithm; the other isXSelected methods follow the same rule.
    return m_std != null && m_std.doubleValue() > 0.0;
  }

  public Double getComplexityFactor()
  {
    return m_complexityFactor;
  }

  public void setComplexityFactor(Double complexityFactor)
  {
    if (changed(m_complexityFactor, complexityFactor))
    {
      setDirty();
      m_complexityFactor = complexityFactor;
      SVMBuildStepOptions options = getOptions();
      // Both options subtypes carry a complexity factor; with any other options, or none, only the
      // field changes.
      if (options instanceof SVMCBuildStepOptions)
      {
        ((SVMCBuildStepOptions)options).setComplexityFactor(complexityFactor);
      }
      else if (options instanceof SVMRBuildStepOptions)
      {
        ((SVMRBuildStepOptions)options).setComplexityFactor(complexityFactor);
      }
    }
  }

  public boolean isComplexityFactorSelected()
  {
    return m_complexityFactor != null && m_complexityFactor.doubleValue() > 0.0;
  }

  public Integer getKernelCacheSize()
  {
    return m_kernelCacheSize;
  }

  public void setKernelCacheSize(Integer kernelCacheSize)
  {
    if (changed(m_kernelCacheSize, kernelCacheSize))
    {
      setDirty();
      m_kernelCacheSize = kernelCacheSize;
      if (getOptions() != null)
      {
        getOptions().setKernelCacheSize(kernelCacheSize);
      }
    }
  }

  public Double getEpsilon()
  {
    return m_epsilon;
  }

  public void setEpsilon(Double epsilon)
  {
    if (changed(m_epsilon, epsilon))
    {
      setDirty();
      m_epsilon = epsilon;
      // Only SVMRBuildStepOptions carry epsilon, so for other options only the field is updated.
      if (getOptions() instanceof SVMRBuildStepOptions)
      {
        ((SVMRBuildStepOptions)getOptions()).setEpsilon(epsilon);
      }
    }
  }

  public boolean isEpsilonSelected()
  {
    return m_epsilon != null && m_epsilon.doubleValue() > 0.0;
  }

  public boolean isLearningEnabled()
  {
    return m_learningEnabled;
  }

  public void setActiveLearning(boolean learningEnabled)
  {
    if (m_learningEnabled != learningEnabled)
    {
      setDirty();
      m_learningEnabled = learningEnabled;
      if (getOptions() != null)
      {
        getOptions().setLearningEnabled(learningEnabled);
      }
    }
  }

  private static void addRequired(Vector validations, SupportVectorMachineAlgorithmStateError error,
                                  String labelKey)
  {
    // The generic required-field message, filled with the localized label of the empty setting.
    String message = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
    String[] arguments = { ResourceUtilities.getUILabel(labelKey) };
    validations.add(new StateValidation(error, message, arguments));
  }

  /**
   * The tolerance must lie in (0, 0.1]; the standard deviation, complexity factor and epsilon,
   * when given, must not be negative; the kernel cache size of a Gaussian kernel must be positive.
   */
  public void validate(Vector validations) throws Exception
  {
    // The range is open at 0 and closed at 0.1: 0.1 passes, while 0.0 and 0.15 both give
    // ALGO_SVM_TOLERANCE_INVALID.
    if (m_tolerance == null)
    {
      addRequired(validations, SupportVectorMachineAlgorithmStateError.ALGO_SVM_TOLERANCE_EMPTY,
                  "ALGO_SVM_TOLERANCE");
    }
    else if (m_tolerance.doubleValue() <= 0.0 || m_tolerance.doubleValue() > 0.1)
    {
      validations.add(new StateValidation(SupportVectorMachineAlgorithmStateError.ALGO_SVM_TOLERANCE_INVALID));
    }
    // Zero passes these three checks, as 0 means the algorithm determines the value; only
    // negatives such as -1.0 fail.
    if (m_std != null && m_std.doubleValue() < 0.0)
    {
      validations.add(new StateValidation(SupportVectorMachineAlgorithmStateError.ALGO_SVM_STD_INVALID));
    }
    if (m_complexityFactor != null && m_complexityFactor.doubleValue() < 0.0)
    {
      validations.add(new StateValidation(SupportVectorMachineAlgorithmStateError.ALGO_SVM_COMPLEXITY_FACTOR_INVALID));
    }
    if (m_epsilon != null && m_epsilon.doubleValue() < 0.0)
    {
      validations.add(new StateValidation(SupportVectorMachineAlgorithmStateError.ALGO_SVM_EPSILON_INVALID));
    }
    // The cache size is checked only for a Gaussian kernel; with any other kernel a null or
    // non-positive size passes.
    if (KernelFunction.kGaussian.equals(m_kernelFunction))
    {
      if (m_kernelCacheSize == null)
      {
        addRequired(validations, SupportVectorMachineAlgorithmStateError.ALGO_SVM_KERNEL_CACHE_SIZE_EMPTY,
                    "ALGO_SVM_KERNEL_CACHE_SIZE");
      }
      else if (m_kernelCacheSize.intValue() <= 0)
      {
        validations.add(new StateValidation(SupportVectorMachineAlgorithmStateError.ALGO_SVM_KERNEL_CACHE_SIZE_INVALID));
      }
    }
  }

  /**
   * Going through the setters makes each restored value mark a validated step dirty and reach the
   * activity options; values already equal to their default are skipped by the change check.
   */
  public void restoreSettingsToDefault()
  {
    setKernelFunction(m_defaultKernelFunction);
    setTolerance(m_defaultTolerance);
    setStandardDeviation(m_defaultStd);
    setComplexityFactor(m_defaultComplexityFactor);
    setKernelCacheSize(m_defaultKernelCacheSize);
    setEpsilon(m_defaultEpsilon);
    setActiveLearning(m_defaultLearningEnabled);
  }
}
