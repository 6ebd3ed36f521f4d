/*
 * Adds SVM classification settings to the shared SVM options: a complexity factor and the current
 * target state, which is a weights map, a weighted flag, a target value and a binary-class flag.
 * initTargetValues sets the binary flag from whether a target value was given, and initAlgorithms
 * resets the kernel settings and clears the complexity factor. Defaults come either from nothing
 * (init) or from the activity (restoreToDefaultSettings). Target weights are fed to a
 * TargetValueWeightDataSource together with the activity's priors. validate adds target and
 * complexity checks after the inherited ones.
 */
package oracle.dmt.dm4j.activity.steps;

import java.util.HashMap;
import java.util.Vector;

import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.datasources.TargetValueWeightDataSource;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.miningsteps.SupportVectorMachineAlgorithmStateError;
import oracle.dmt.dm4j.wizard.validation.miningsteps.TargetStateError;

/**
 * Settings for the setup of target priors and algorithm settings for
 * SVMC algorithm.
 */
public class SVMCBuildStepOptions extends SVMBuildStepOptions
{
    private Double complexityFactor;
    private HashMap    curTargetWeights;
    private boolean    curTargetWeighted;
    private String     curTargetValue;
    private boolean    curBinaryClass;

    public SVMCBuildStepOptions()
    {
    }

    /**
     * Weights are copied by reference here, so both instances share one map; initTargetValues, by
     * contrast, copies the map it is given.
     */
    public SVMCBuildStepOptions(SVMCBuildStepOptions options)
    {
      super(options);

      setCurTargetWeights(options.getCurTargetWeights());
      setCurTargetValue(options.getCurTargetValue());
      setCurTargetWeighted(options.isCurTargetWeighted());
      setCurBinaryClass(options.isCurBinaryClass());
      setComplexityFactor(options.getComplexityFactor());
    }

    public void init(ActivityType activityType)
    {
      // The activity type is not read; target state is cleared (no weights, no target value, not
      // binary, not weighted) before the algorithm defaults are applied.
      initTargetValues(null, null, false);
      initAlgorithms();
    }

    public void initTargetValues(HashMap weights, String targetValue, boolean weighted)
    {
      // The map is copied so later edits to the caller's map do not reach these options; binary is
      // true exactly when a target value is given.
      setCurTargetWeights(weights != null ? new HashMap(weights) : null);
      setCurBinaryClass(targetValue != null);
      setCurTargetValue(targetValue);
      setCurTargetWeighted(weighted);
    }

    public void initAlgorithms()
    {
      // Applies the superclass kernel defaults and leaves the complexity factor unset, which
      // validation accepts.
      super.init(null);
      setComplexityFactor(null);
    }

    public void restoreToDefaultSettings(AbstractActivity activity)
    {
      // Takes the activity's build priors as weights, its target value (which sets the binary
      // flag), and its build-cost-matrix flag as the weighted flag.
      initTargetValues(activity.getBuildPriors(),
          activity.getTargetValue(), activity.useBuildCostMatrix());
      initAlgorithms();
    }

    public void restoreSettings(SVMCBuildStepOptions options)
    {
      super.restoreSettings(options);

      setCurTargetWeights(options.getCurTargetWeights());
      setCurTargetValue(options.getCurTargetValue());
      setCurTargetWeighted(options.isCurTargetWeighted());
      setCurBinaryClass(options.isCurBinaryClass());
      setComplexityFactor(options.getComplexityFactor());
    }

    public void setComplexityFactor(Double complexityFactor)
    {
      this.complexityFactor = complexityFactor;
    }

    public Double getComplexityFactor()
    {
      return this.complexityFactor;
    }

    protected void validateComplexityFactor(Vector uuValidations) throws Exception
    {
        // Optional like std: null passes, and a set value must be above 0, so 0.0 and negative
        // values are flagged.
        Double minimum = new Double(0.0);
        Double maximum = new Double(Double.MAX_VALUE);
        if (complexityFactor != null)
        {
          if (complexityFactor.compareTo(minimum) <= 0 || complexityFactor.compareTo(maximum) > 0)
          {
               uuValidations.add(new StateValidation(SupportVectorMachineAlgorithmStateError.ALGO_SVM_COMPLEXITY_FACTOR_INVALID));
          }
        }
    }

    public void validate(Vector uuValidations) throws Exception
    {
      super.validate(uuValidations);

      // A binary-class setting with no target value adds TARGET_EMPTY; this can arise when the
      // flag or target is set directly rather than through initTargetValues.
      if (isCurBinaryClass())
      {
        if (curTargetValue == null)
          uuValidations.add(new StateValidation(TargetStateError.TARGET_EMPTY));
      }

      validateComplexityFactor(uuValidations);
    }

    public void setCurTargetWeights(HashMap weights)
    {
      this.curTargetWeights = weights;
    }

    public HashMap getCurTargetWeights()
    {
      return curTargetWeights;
    }

    public void setCurTargetWeighted(boolean weighted)
    {
      this.curTargetWeighted = weighted;
    }

    public boolean isCurTargetWeighted()
    {
      return curTargetWeighted;
    }

    public void setTargetValueWeightDataSource(TargetValueWeightDataSource tds)
    {
      try
      {
        // Any failure, including a null source, leaves the previous weights in place.
        curTargetWeights = tds.getWeights();
      }
      catch(Exception ignore)
      {
      }
    }

    public TargetValueWeightDataSource
      getTargetValueWeightDataSource(AbstractActivity activity)
    {
      TargetValueWeightDataSource tds = null;
      try
      {
        // Builds the source from the activity's target priors, the current weights and the
        // learning flag, then runs it; any exception yields null, so callers must handle a null
        // result.
        tds = new TargetValueWeightDataSource(activity.getTargetPriors(),
            curTargetWeights, isLearningEnabled());
        tds.run();
      }
      catch(Exception ignore)
      {
        tds = null;
      }
      return tds;
    }

    public void setCurTargetValue(String targetValue)
    {
      curTargetValue = targetValue;
    }

    public String getCurTargetValue()
    {
      return curTargetValue;
    }

    public void setCurBinaryClass(boolean binary)
    {
      curBinaryClass = binary;
    }

    public boolean isCurBinaryClass()
    {
      return curBinaryClass;
    }
}
