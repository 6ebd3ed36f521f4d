/*
 * Holds the k-means build settings of a build step and checks them before the build runs. init
 * fills in the defaults, picking the cosine distance and size split when the data is text and
 * euclidean distance and variance split otherwise. restoreSettings copies every field of this
 * class from another instance, and the copy constructor relies on it. validate never throws for
 * bad values; it appends one StateValidation per bad field to the caller's vector. The distance
 * function and split criterion are stored as names, and their typed getters turn a missing or
 * unrecognised name into the euclidean or variance default.
 */
package oracle.dmt.dm4j.activity.steps;

import java.util.Vector;

import javax.datamining.algorithm.kmeans.ClusteringDistanceFunction;

import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.transformsteps.SampleSettingsStateError;
import oracle.dmt.jdm.algorithm.kmeans.OraSplitCriterion;

/**
 * K-means build options: number of clusters, distance function, iterations, error tolerance,
 * split criterion, number of bins, block growth and minimum support. Text clustering uses the
 * cosine distance and splits the largest cluster.
 */
public class KMeansBuildStepOptions extends BuildStepOptions
{
  /**
   * The text default is stored as this name directly; getDistanceFunction returns a constant for
   * it only if ClusteringDistanceFunction.valueOf accepts the name, and otherwise returns
   * euclidean, while getDistanceFunctionName still returns the name.
   */
  private static final String COSINE = "cosine";

  /**
   * Set by init and restoreSettings and read by restoreToDefaultSettings through init; validate
   * does not look at it.
   */
  private boolean text;
  /**
   * The numeric settings are wrapper objects so that null can stand for an empty field, which
   * validate reports as required rather than out of range.
   */
  private Integer kmeansNumberOfClusters;
  /**
   * Distance function and split criterion are kept by their names.
   */
  private String distanceFunctionName;
  /**
   * Filled from OraSplitCriterion.name() by setSplitCriterion, or taken as given by
   * setSplitCriterionName without any check.
   */
  private String splitCriterionName;
  private Integer maximumIterations;
  private Double minimumErrorTolerance;
  private Double minimumSupportPercentage;
  private Integer numberOfBins;
  private Integer blockGrowth;

  public KMeansBuildStepOptions()
  {
    super();
  }

  /**
   * Calls super() rather than a copy constructor, so only the fields of this class come from
   * other; the base-class state is whatever the no-argument constructor leaves.
   */
  public KMeansBuildStepOptions(KMeansBuildStepOptions other)
  {
    super();
    restoreSettings(other);
  }

  /**
   * Without the text flag the non-text defaults apply: euclidean distance and variance split.
   */
  public void init(ActivityType at)
  {
    init(at, false);
  }

  /**
   * Defaults: 10 clusters, 3 iterations, error tolerance 0.01, 10 bins, block growth 2, minimum
   * support 0.1; euclidean distance and variance split, or cosine distance and size split for
   * text.
   */
  public void init(ActivityType at, boolean isText)
  {
    text = isText;
    setKmeansNumberOfClusters(new Integer(10));
    setMaximumIterations(new Integer(3));
    setMinimumErrorTolerance(new Double(0.01));
    setNumberOfBins(new Integer(10));
    setBlockGrowth(new Integer(2));
    setMinimumSupportPercentage(new Double(0.1));
    if (isText)
    {
      setDistanceFunctionName(COSINE);
      setSplitCriterion(OraSplitCriterion.size);
    }
    else
    {
      setDistanceFunction(ClusteringDistanceFunction.euclidean);
      setSplitCriterion(OraSplitCriterion.variance);
    }
  }

  public void restoreToDefaultSettings(AbstractActivity activity)
  {
    // An activity counts as text exactly when it has a text column, so the defaults follow the
    // activity each time they are restored.
    init(activity.getType(), activity.getTextColumn() != null);
  }

  public void restoreSettings(KMeansBuildStepOptions other)
  {
    // Names are copied as strings and not resolved, so an unknown name in other stays unknown here
    // and is only replaced by a default when the typed getter is called.
    text = other.isText();
    setKmeansNumberOfClusters(other.getKmeansNumberOfClusters());
    setDistanceFunctionName(other.getDistanceFunctionName());
    setSplitCriterionName(other.getSplitCriterionName());
    setMaximumIterations(other.getMaximumIterations());
    setMinimumErrorTolerance(other.getMinimumErrorTolerance());
    setMinimumSupportPercentage(other.getMinimumSupportPercentage());
    setNumberOfBins(other.getNumberOfBins());
    setBlockGrowth(other.getBlockGrowth());
  }

  /**
   * A null count gives a required error and a count below 2 a range error, never both; for example
   * 1 yields a range message with the bounds "2" and "2147483647".
   */
  public void validateNumberOfClusters(Vector validations) throws Exception
  {
    if (kmeansNumberOfClusters == null)
      validations.add(required("KMEANS_MAX_NUMBER_CLUSTERS"));
    else if (kmeansNumberOfClusters.intValue() < 2)
      validations.add(range("KMEANS_MAX_NUMBER_CLUSTERS", "2", String.valueOf(Integer.MAX_VALUE)));
  }

  /**
   * Iterations 1..20, error tolerance and minimum support in 0..1, bins at least 1 and block
   * growth 1..5.
   */
  public void validate(Vector validations) throws Exception
  {
    // Every field is checked on its own, so all bad fields are reported in one pass, in the order
    // clusters, iterations, tolerance, support, bins, block growth.
    validateNumberOfClusters(validations);
    if (maximumIterations == null)
      validations.add(required("ALGO_KMEANS_MAXIMUM_ITERATIONS"));
    else if (maximumIterations.intValue() < 1 || maximumIterations.intValue() > 20)
      validations.add(range("ALGO_KMEANS_MAXIMUM_ITERATIONS", "1", "20"));
    // Both bounds are inclusive: a tolerance of 0 or 1 passes, while -0.5 or 1.01 fails.
    if (minimumErrorTolerance == null)
      validations.add(required("ALGO_KMEANS_MINIMUM_ERROR_TOLERANCE"));
    else if (minimumErrorTolerance.doubleValue() < 0 || minimumErrorTolerance.doubleValue() > 1)
      validations.add(range("ALGO_KMEANS_MINIMUM_ERROR_TOLERANCE", "0", "1"));
    if (minimumSupportPercentage == null)
      validations.add(required("ALGO_KMEANS_MINIMUM_SUPPORT"));
    else if (minimumSupportPercentage.doubleValue() < 0 || minimumSupportPercentage.doubleValue() > 1)
      validations.add(range("ALGO_KMEANS_MINIMUM_SUPPORT", "0", "1"));
    if (numberOfBins == null)
      validations.add(required("ALGO_KMEANS_NUMBER_OF_BINS"));
    else if (numberOfBins.intValue() < 1)
      validations.add(range("ALGO_KMEANS_NUMBER_OF_BINS", "1", String.valueOf(Integer.MAX_VALUE)));
    if (blockGrowth == null)
      validations.add(required("ALGO_KMEANS_BLOCK_GROWTH"));
    else if (blockGrowth.intValue() < 1 || blockGrowth.intValue() > 5)
      validations.add(range("ALGO_KMEANS_BLOCK_GROWTH", "1", "5"));
  }

  /**
   * Reuses the sample settings error codes; the message comes from the REQUIRED_FIELD resource
   * with the field's UI label as its only parameter.
   */
  private static StateValidation required(String labelKey) throws Exception
  {
    String msg = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
    String[] params = { ResourceUtilities.getUILabel(labelKey) };
    return new StateValidation(SampleSettingsStateError.REQUIRED_FIELD, msg, params);
  }

  /**
   * The bounds are passed as strings so the message can show them as given, such as the
   * Integer.MAX_VALUE upper bound.
   */
  private static StateValidation range(String labelKey, String low, String high) throws Exception
  {
    String msg = ResourceUtilities.getstateExceptionMessage("RANGE_VALIDATION");
    String[] params = { ResourceUtilities.getUILabel(labelKey), low, high };
    return new StateValidation(SampleSettingsStateError.RANGE_VALIDATION, msg, params);
  }

  public boolean isText()
  {
    return text;
  }

  public void setText(boolean text)
  {
    this.text = text;
  }

  public void setKmeansNumberOfClusters(Integer number)
  {
    kmeansNumberOfClusters = number;
  }

  public Integer getKmeansNumberOfClusters()
  {
    return kmeansNumberOfClusters;
  }

  public void setDistanceFunctionName(String name)
  {
    distanceFunctionName = name;
  }

  public String getDistanceFunctionName()
  {
    return distanceFunctionName;
  }

  public void setDistanceFunction(ClusteringDistanceFunction function)
  {
    // Passing null clears the name, so getDistanceFunction falls back to euclidean.
    distanceFunctionName = (function == null) ? null : function.name();
  }

  /**
   * A missing or unknown name gives the euclidean distance.
   */
  public ClusteringDistanceFunction getDistanceFunction()
  {
    // Starting from the default covers both a null name and a name that valueOf rejects, since any
    // exception from valueOf is swallowed and the default stays.
    ClusteringDistanceFunction function = ClusteringDistanceFunction.euclidean;
    try
    {
      if (distanceFunctionName != null)
        function = ClusteringDistanceFunction.valueOf(distanceFunctionName);
    }
    catch (Exception ignore)
    {
    }
    return function;
  }

  public void setSplitCriterionName(String name)
  {
    splitCriterionName = name;
  }

  public String getSplitCriterionName()
  {
    return splitCriterionName;
  }

  public void setSplitCriterion(OraSplitCriterion criterion)
  {
    splitCriterionName = (criterion == null) ? null : criterion.name();
  }

  /**
   * A missing or unknown name gives the variance criterion.
   */
  public OraSplitCriterion getSplitCriterion()
  {
    // Same fallback as the distance function: null or a rejected name yields variance.
    OraSplitCriterion criterion = OraSplitCriterion.variance;
    try
    {
      if (splitCriterionName != null)
        criterion = OraSplitCriterion.valueOf(splitCriterionName);
    }
    catch (Exception ignore)
    {
    }
    return criterion;
  }

  public void setMaximumIterations(Integer iterations)
  {
    maximumIterations = iterations;
  }

  public Integer getMaximumIterations()
  {
    return maximumIterations;
  }

  public void setMinimumErrorTolerance(Double tolerance)
  {
    minimumErrorTolerance = tolerance;
  }

  public Double getMinimumErrorTolerance()
  {
    return minimumErrorTolerance;
  }

  public void setMinimumSupportPercentage(Double support)
  {
    minimumSupportPercentage = support;
  }

  public Double getMinimumSupportPercentage()
  {
    return minimumSupportPercentage;
  }

  public void setNumberOfBins(Integer bins)
  {
    numberOfBins = bins;
  }

  public Integer getNumberOfBins()
  {
    return numberOfBins;
  }

  public void setBlockGrowth(Integer growth)
  {
    blockGrowth = growth;
  }

  public Integer getBlockGrowth()
  {
    return blockGrowth;
  }
}
