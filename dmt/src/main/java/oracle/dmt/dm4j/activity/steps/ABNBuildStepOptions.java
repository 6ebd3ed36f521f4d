/*
 * Holds the adaptive Bayes network build settings of an activity step in two groups: target
 * handling (priors, positive target value, binary flag, weighted scoring) and network settings.
 * init clears the target group, while restoreToDefaultSettings fills it from the activity's build
 * priors, target value and cost matrix use; both then reset the network group through
 * initAlgorithms. The copy constructor and restoreSettings take over every field of other options.
 * validate then checks the stored values and adds one StateValidation per problem it finds. Priors
 * enter and leave the options through a TargetValueDataSource.
 */
package oracle.dmt.dm4j.activity.steps;

import java.util.HashMap;
import java.util.Vector;

import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.datasources.TargetValueDataSource;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.miningsteps.AdaptiveBayesNetworkAlgorithmStateError;
import oracle.dmt.dm4j.wizard.validation.miningsteps.TargetStateError;
import oracle.dmt.jdm.algorithm.abn.OraABNModelType;

/**
 * Adaptive Bayes network build options: target priors, the target value of a binary problem,
 * weighted scoring and the network settings (model type, run time limit, feature depth and
 * counts).
 */
public class ABNBuildStepOptions extends BuildStepOptions
{
  private HashMap curTargetPriors;
  private String curTargetValue;
  private boolean curWeightedScore;
  /**
   * Set from whether a target value exists in initTargetValues, but restoreSettings and
   * setCurBinaryClass set it on their own, so it can be true while the target value is null.
   */
  private boolean curBinaryClass;

  /**
   * The model type is kept by its name.
   */
  private String modelBuildTypeName;
  /**
   * Null means no run time limit.
   */
  private Integer runTime;
  private Integer networkFeatureDepth;
  private Integer numberOfNetworkFeatures;
  private Integer numberOfNBNetworkFeatures;
  private Integer prunedNetworkFeatures;

  public ABNBuildStepOptions()
  {
    super();
  }

  public ABNBuildStepOptions(ABNBuildStepOptions other)
  {
    super();
    // Every field is copied by reference, so the priors map is shared with the other options.
    restoreSettings(other);
  }

  public void init(ActivityType at)
  {
    // The activity type is not used; the target group is cleared to no priors, no target value,
    // not binary and not weighted.
    initTargetValues(null, null, false);
    initAlgorithms();
  }

  /**
   * A non-null target value makes the problem binary; the priors are copied.
   */
  public void initTargetValues(HashMap priors, String targetValue, boolean weightedScore)
  {
    setCurTargetPriors(priors == null ? null : new HashMap(priors));
    // The flag follows the target value: "1" gives a binary problem, null gives a non-binary one.
    setCurBinaryClass(targetValue != null);
    setCurTargetValue(targetValue);
    setCurWeightedScore(weightedScore);
  }

  /**
   * Defaults: single feature model, no run time limit, depth 10, 25 network features, 10 naive
   * Bayes features, 1 pruned feature.
   */
  public void initAlgorithms()
  {
    setModelBuildType(OraABNModelType.singleFeature);
    setRunTime(null);
    setNetworkFeatureDepth(new Integer(10));
    setNumberOfNetworkFeatures(new Integer(25));
    setNumberOfNBNetworkFeatures(new Integer(10));
    setPrunedNetworkFeatures(new Integer(1));
  }

  public void restoreToDefaultSettings(AbstractActivity activity)
  {
    // Weighted scoring is on exactly when the activity uses a build cost matrix.
    initTargetValues(activity.getBuildPriors(), activity.getTargetValue(), activity.useBuildCostMatrix());
    initAlgorithms();
  }

  public void restoreSettings(ABNBuildStepOptions other)
  {
    // The map is not copied, so changes made through either options object show in both.
    setCurTargetPriors(other.getCurTargetPriors());
    setCurTargetValue(other.getCurTargetValue());
    setCurWeightedScore(other.isCurWeightedScore());
    setCurBinaryClass(other.isCurBinaryClass());
    setModelBuildTypeName(other.getModelBuildTypeName());
    setRunTime(other.getRunTime());
    setNetworkFeatureDepth(other.getNetworkFeatureDepth());
    setNumberOfNetworkFeatures(other.getNumberOfNetworkFeatures());
    setNumberOfNBNetworkFeatures(other.getNumberOfNBNetworkFeatures());
    setPrunedNetworkFeatures(other.getPrunedNetworkFeatures());
  }

  /**
   * Counts must be positive when set; the run time only when a limit is set.
   */
  public void validate(Vector validations) throws Exception
  {
    // Flags TARGET_EMPTY only for the binary-without-value state, which initTargetValues never
    // produces but restoreSettings or setCurBinaryClass can.
    if (isCurBinaryClass() && curTargetValue == null)
    {
      validations.add(new StateValidation(TargetStateError.TARGET_EMPTY));
    }
    // A null run time means no limit and is not checked; 0 passes and -1 is flagged as invalid.
    if (runTime != null && runTime.intValue() < 0)
      validations.add(new StateValidation(AdaptiveBayesNetworkAlgorithmStateError.ALGO_ABN_RUN_TIME_INVALID));
    // Each count gets one check: null adds the EMPTY error, zero or less adds the INVALID one,
    // e.g. a depth of 0 is invalid. The checks are independent, so one call reports every problem
    // at once.
    if (networkFeatureDepth == null)
      validations.add(new StateValidation(AdaptiveBayesNetworkAlgorithmStateError.ALGO_ABN_NETWORK_FEATURE_DEPTH_EMPTY));
    else if (networkFeatureDepth.intValue() <= 0)
      validations.add(new StateValidation(AdaptiveBayesNetworkAlgorithmStateError.ALGO_ABN_NETWORK_FEATURE_DEPTH_INVALID));
    if (numberOfNetworkFeatures == null)
      validations.add(new StateValidation(AdaptiveBayesNetworkAlgorithmStateError.ALGO_ABN_NUMBER_OF_NETWORK_FEATURES_EMPTY));
    else if (numberOfNetworkFeatures.intValue() <= 0)
      validations.add(new StateValidation(AdaptiveBayesNetworkAlgorithmStateError.ALGO_ABN_NUMBER_OF_NETWORK_FEATURES_INVALID));
    if (numberOfNBNetworkFeatures == null)
      validations.add(new StateValidation(AdaptiveBayesNetworkAlgorithmStateError.ALGO_ABN_NB_NUMBER_OF_NETWORK_FEATURES_EMPTY));
    else if (numberOfNBNetworkFeatures.intValue() <= 0)
      validations.add(new StateValidation(AdaptiveBayesNetworkAlgorithmStateError.ALGO_ABN_NB_NUMBER_OF_NETWORK_FEATURES_INVALID));
    if (prunedNetworkFeatures == null)
      validations.add(new StateValidation(AdaptiveBayesNetworkAlgorithmStateError.ALGO_ABN_PRUNED_NETWORK_FEATURES_EMPTY));
    else if (prunedNetworkFeatures.intValue() <= 0)
      validations.add(new StateValidation(AdaptiveBayesNetworkAlgorithmStateError.ALGO_ABN_PRUNED_NETWORK_FEATURES_INVALID));
  }

  public void setCurTargetPriors(HashMap priors)
  {
    curTargetPriors = priors;
  }

  public HashMap getCurTargetPriors()
  {
    return curTargetPriors;
  }

  /**
   * The priors as kept in the options; the target prior of the build.
   */
  public HashMap getTargetPrior()
  {
    // Returns the same map as getCurTargetPriors.
    return curTargetPriors;
  }

  public void setCurTargetValue(String targetValue)
  {
    curTargetValue = targetValue;
  }

  public String getCurTargetValue()
  {
    return curTargetValue;
  }

  public void setCurWeightedScore(boolean weighted)
  {
    curWeightedScore = weighted;
  }

  public boolean isCurWeightedScore()
  {
    return curWeightedScore;
  }

  public void setCurBinaryClass(boolean binaryClass)
  {
    curBinaryClass = binaryClass;
  }

  public boolean isCurBinaryClass()
  {
    return curBinaryClass;
  }

  /**
   * Takes over the current prior percentages of the data source; if they cannot be read the
   * priors are kept.
   */
  public void setTargetValueDataSource(TargetValueDataSource tvds)
  {
    try
    {
      // The map returned by the data source is stored as it is; on any exception the earlier
      // priors stay.
      curTargetPriors = tvds.getTargetPriorPct();
    }
    catch (Exception e)
    {
    }
  }

  /**
   * The activity's target priors with the current priors of the options; null when it cannot be
   * built.
   */
  public TargetValueDataSource getTargetValueDataSource(AbstractActivity activity)
  {
    TargetValueDataSource tvds = null;
    try
    {
      // The data source is run before it is returned; a failure while building or running it gives
      // null.
      tvds = new TargetValueDataSource(activity.getTargetPriors(), getCurTargetPriors());
      tvds.run();
    }
    catch (Exception e)
    {
      tvds = null;
    }
    return tvds;
  }

  public void setModelBuildTypeName(String name)
  {
    modelBuildTypeName = name;
  }

  public String getModelBuildTypeName()
  {
    return modelBuildTypeName;
  }

  public void setModelBuildType(OraABNModelType type)
  {
    // Only the enum constant's name is kept; a null type clears it.
    modelBuildTypeName = (type == null) ? null : type.name();
  }

  /**
   * A missing or unknown name gives the single feature model.
   */
  public OraABNModelType getModelBuildType()
  {
    OraABNModelType type = OraABNModelType.singleFeature;
    try
    {
      // valueOf throws for a name that is no constant, e.g. "X", and the catch then keeps
      // singleFeature.
      if (modelBuildTypeName != null)
        type = OraABNModelType.valueOf(modelBuildTypeName);
    }
    catch (Exception ignore)
    {
    }
    return type;
  }

  public void setRunTime(Integer runTime)
  {
    this.runTime = runTime;
  }

  public Integer getRunTime()
  {
    return runTime;
  }

  public void setNetworkFeatureDepth(Integer depth)
  {
    networkFeatureDepth = depth;
  }

  public Integer getNetworkFeatureDepth()
  {
    return networkFeatureDepth;
  }

  public void setNumberOfNetworkFeatures(Integer number)
  {
    numberOfNetworkFeatures = number;
  }

  public Integer getNumberOfNetworkFeatures()
  {
    return numberOfNetworkFeatures;
  }

  public void setNumberOfNBNetworkFeatures(Integer number)
  {
    numberOfNBNetworkFeatures = number;
  }

  public Integer getNumberOfNBNetworkFeatures()
  {
    return numberOfNBNetworkFeatures;
  }

  public void setPrunedNetworkFeatures(Integer number)
  {
    prunedNetworkFeatures = number;
  }

  public Integer getPrunedNetworkFeatures()
  {
    return prunedNetworkFeatures;
  }
}
