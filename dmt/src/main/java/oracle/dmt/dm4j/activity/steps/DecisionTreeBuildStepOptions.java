/*
 * Holds the decision tree build settings and checks them. The target fields are filled by
 * initTargetValues and the tree fields by initAlgorithms, and init and restoreToDefaultSettings
 * both call these two. restoreSettings instead copies every persisted field from another instance.
 * validate appends one StateValidation per faulty field to the caller's vector. The cost matrix
 * data source is a transient cache built on demand from the priors, target value and cost values.
 * initTargetValues, restoreSettings and setCurCostValues drop it, so the next getCostMatrixDS
 * rebuilds it; the plain setters of priors and target value leave it in place.
 */
package oracle.dmt.dm4j.activity.steps;

import java.util.HashMap;
import java.util.Vector;

import javax.datamining.algorithm.tree.TreeHomogeneityMetric;

import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.datasources.TargetValueCostMatrixDataSource;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.miningsteps.DecisionTreeAlgorithmStateError;
import oracle.dmt.dm4j.wizard.validation.miningsteps.TargetStateError;

/**
 * Decision tree build options: target priors, the target value of a binary problem, scoring
 * weighted with the build cost matrix, the cost matrix itself and the tree settings (maximum
 * depth, minimum node and split sizes as counts and percentages, homogeneity metric).
 */
public class DecisionTreeBuildStepOptions extends BuildStepOptions
{
  /**
   * Priors keyed by target value, used by getCostMatrixDS to build the cost matrix; setTargetPrior
   * and restoreSettings keep the given map itself, and only initTargetValues makes a shallow copy.
   */
  private HashMap targetPrior;
  private String curTargetValue;
  /**
   * Set by initTargetValues from whether a target value was given; it can disagree with
   * curTargetValue after the plain setters, which validate reports as TARGET_EMPTY.
   */
  private boolean curBinaryClass;
  private boolean curWeightedScore;
  private String curCostMatrix;
  private HashMap curCostValues;
  /**
   * Null means not built yet, so getCostMatrixDS creates it on its next call; being transient, it
   * is also null after deserialization.
   */
  private transient TargetValueCostMatrixDataSource costMatrixDS;

  /**
   * The tree settings are boxed so that null can stand for an empty field, which validate reports
   * with a required-field message rather than a range error.
   */
  private Integer maxDepth;
  private Integer minSizeCnt;
  private Double minSizePercent;
  private Integer nodeSizeForSplitCnt;
  private Double nodeSizeForSplitPercent;
  /**
   * The homogeneity metric is kept by its name.
   */
  private String homogeneityMetricName;

  /**
   * All fields start null or false; until init or restoreToDefaultSettings runs, validate reports
   * all five tree settings as required.
   */
  public DecisionTreeBuildStepOptions()
  {
    super();
  }

  public DecisionTreeBuildStepOptions(DecisionTreeBuildStepOptions other)
  {
    super();
    // The other instance's cost values and priors maps are shared with this copy, not duplicated.
    restoreSettings(other);
  }

  public void init(ActivityType at)
  {
    // No priors, no target value and no cost matrix make a non-binary, unweighted problem.
    initTargetValues(null, null, null, false);
    initAlgorithms();
  }

  /**
   * A non-null target value makes the problem binary; the priors are copied.
   */
  public void initTargetValues(HashMap priors, String targetValue, String costMatrixName,
                               boolean weightedScore)
  {
    setTargetPrior(priors == null ? null : new HashMap(priors));
    setCurBinaryClass(targetValue != null);
    setCurTargetValue(targetValue);
    setCurCostMatrix(costMatrixName);
    setCurWeightedScore(weightedScore);
    // The target settings changed, so a cost matrix built for the old ones is dropped.
    costMatrixDS = null;
  }

  /**
   * Defaults: depth 7, minimum node 10 cases or 0.05 percent, minimum split 20 cases or 0.1
   * percent, gini.
   */
  public void initAlgorithms()
  {
    setMaxDepth(new Integer(7));
    setMinSizeCnt(new Integer(10));
    setMinSizePercent(new Double(0.05));
    setNodeSizeForSplitCnt(new Integer(20));
    setNodeSizeForSplitPercent(new Double(0.10));
    setHomogeneityMetric(TreeHomogeneityMetric.gini);
  }

  public void restoreToDefaultSettings(AbstractActivity activity)
  {
    // The cost matrix name is null when the activity has no current build cost matrix.
    initTargetValues(activity.getTargetPriors(), activity.getTargetValue(),
                     activity.getCurBuildCostMatrix() == null ? null : activity.getCurBuildCostMatrix().getName(),
                     activity.useBuildCostMatrix());
    // initTargetValues does not touch the cost values, so they are cleared here; the setter also
    // drops the cached matrix.
    setCurCostValues(null);
    initAlgorithms();
  }

  public void restoreSettings(DecisionTreeBuildStepOptions other)
  {
    setTargetPrior(other.getTargetPrior());
    setCurTargetValue(other.getCurTargetValue());
    setCurBinaryClass(other.isCurBinaryClass());
    setCurWeightedScore(other.isCurWeightedScore());
    setCurCostMatrix(other.getCurCostMatrix());
    setCurCostValues(other.getCurCostValues());
    setMaxDepth(other.getMaxDepth());
    setMinSizeCnt(other.getMinSizeCnt());
    setMinSizePercent(other.getMinSizePercent());
    setNodeSizeForSplitCnt(other.getNodeSizeForSplitCnt());
    setNodeSizeForSplitPercent(other.getNodeSizeForSplitPercent());
    setHomogeneityMetricName(other.getHomogeneityMetricName());
    // The source's cached matrix is not copied; the copy builds its own on first use.
    costMatrixDS = null;
  }

  /**
   * Each of the five tree settings is checked on its own, so one call can add several entries.
   * Allowed ranges: depth 2 to 20, counts at least 0, minimum node percent 0 to 10, split percent
   * 0 to 20. Example: maxDepth 25 adds ALGO_DT_MAX_DEPTH_INVALID, while the default 7 adds
   * nothing.
   */
  public void validate(Vector validations) throws Exception
  {
    if (isCurBinaryClass() && curTargetValue == null)
    {
      validations.add(new StateValidation(TargetStateError.TARGET_EMPTY));
    }
    if (maxDepth == null)
      validations.add(required(DecisionTreeAlgorithmStateError.ALGO_DT_MAX_DEPTH_EMPTY, "ALGO_DT_MAX_DEPTH"));
    else if (maxDepth.intValue() < 2 || maxDepth.intValue() > 20)
      validations.add(new StateValidation(DecisionTreeAlgorithmStateError.ALGO_DT_MAX_DEPTH_INVALID));
    if (minSizeCnt == null)
      validations.add(required(DecisionTreeAlgorithmStateError.ALGO_DT_MIN_SIZE_CNT_EMPTY, "ALGO_DT_MIN_SIZE_CNT"));
    else if (minSizeCnt.intValue() < 0)
      validations.add(new StateValidation(DecisionTreeAlgorithmStateError.ALGO_DT_MIN_SIZE_CNT_INVALID));
    if (minSizePercent == null)
      validations.add(required(DecisionTreeAlgorithmStateError.ALGO_DT_MIN_SIZE_PERCENT_EMPTY, "ALGO_DT_MIN_SIZE_PERCENT"));
    else if (minSizePercent.doubleValue() < 0 || minSizePercent.doubleValue() > 10)
      validations.add(new StateValidation(DecisionTreeAlgorithmStateError.ALGO_DT_MIN_SIZE_PERCENT_INVALID));
    if (nodeSizeForSplitCnt == null)
      validations.add(required(DecisionTreeAlgorithmStateError.ALGO_DT_NODE_SIZE_CNT_EMPTY, "ALGO_DT_NODE_SIZE_CNT"));
    else if (nodeSizeForSplitCnt.intValue() < 0)
      validations.add(new StateValidation(DecisionTreeAlgorithmStateError.ALGO_DT_NODE_SIZE_CNT_INVALID));
    if (nodeSizeForSplitPercent == null)
      validations.add(required(DecisionTreeAlgorithmStateError.ALGO_DT_NODE_SIZE_PERCENT_EMPTY, "ALGO_DT_NODE_SIZE_PERCENT"));
    else if (nodeSizeForSplitPercent.doubleValue() < 0 || nodeSizeForSplitPercent.doubleValue() > 20)
      validations.add(new StateValidation(DecisionTreeAlgorithmStateError.ALGO_DT_NODE_SIZE_PERCENT_INVALID));
  }

  /**
   * Builds the localized REQUIRED_FIELD message, with the field's UI label as its single
   * parameter.
   */
  private StateValidation required(DecisionTreeAlgorithmStateError error, String labelKey)
    throws Exception
  {
    String msg = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
    String[] params = { ResourceUtilities.getUILabel(labelKey) };
    return new StateValidation(error, msg, params);
  }

  public void setTargetPrior(HashMap priors)
  {
    targetPrior = priors;
  }

  public HashMap getTargetPrior()
  {
    return targetPrior;
  }

  public void setCurTargetValue(String targetValue)
  {
    curTargetValue = targetValue;
  }

  public String getCurTargetValue()
  {
    return curTargetValue;
  }

  public void setCurBinaryClass(boolean binaryClass)
  {
    curBinaryClass = binaryClass;
  }

  public boolean isCurBinaryClass()
  {
    return curBinaryClass;
  }

  public void setCurWeightedScore(boolean weighted)
  {
    curWeightedScore = weighted;
  }

  public boolean isCurWeightedScore()
  {
    return curWeightedScore;
  }

  /**
   * @param costMatrix name of the build cost matrix table
   */
  public void setCurCostMatrix(String costMatrix)
  {
    curCostMatrix = costMatrix;
  }

  public String getCurCostMatrix()
  {
    return curCostMatrix;
  }

  public void setCurCostValues(HashMap costs)
  {
    curCostValues = costs;
    // New costs make the cached matrix stale, so it is dropped and rebuilt from these costs on the
    // next getCostMatrixDS.
    costMatrixDS = null;
  }

  public HashMap getCurCostValues()
  {
    return curCostValues;
  }

  /**
   * Keeps the cost matrix and takes over its costs.
   */
  public void setCostMatrixDS(TargetValueCostMatrixDataSource ds)
  {
    // The given matrix becomes the cache, and its costs are read back so that curCostValues and
    // the cache agree; a later setCurCostValues discards this matrix.
    costMatrixDS = ds;
    curCostValues = ClassificationTestMetricStepOptions.readCosts(ds);
  }

  /**
   * The cost matrix over the target values of the priors, with the costs kept in the options.
   */
  public TargetValueCostMatrixDataSource getCostMatrixDS()
  {
    if (costMatrixDS == null)
    {
      // Built from the current priors, target value and costs, and kept until one of the resetting
      // calls clears it.
      costMatrixDS = ClassificationTestMetricStepOptions.createCostMatrix(targetPrior, curTargetValue, curCostValues);
    }
    return costMatrixDS;
  }

  public void setMaxDepth(Integer maxDepth)
  {
    this.maxDepth = maxDepth;
  }

  public Integer getMaxDepth()
  {
    return maxDepth;
  }

  public void setMinSizeCnt(Integer minSizeCnt)
  {
    this.minSizeCnt = minSizeCnt;
  }

  public Integer getMinSizeCnt()
  {
    return minSizeCnt;
  }

  public void setMinSizePercent(Double minSizePercent)
  {
    this.minSizePercent = minSizePercent;
  }

  public Double getMinSizePercent()
  {
    return minSizePercent;
  }

  public void setNodeSizeForSplitCnt(Integer nodeSizeForSplitCnt)
  {
    this.nodeSizeForSplitCnt = nodeSizeForSplitCnt;
  }

  public Integer getNodeSizeForSplitCnt()
  {
    return nodeSizeForSplitCnt;
  }

  public void setNodeSizeForSplitPercent(Double nodeSizeForSplitPercent)
  {
    this.nodeSizeForSplitPercent = nodeSizeForSplitPercent;
  }

  public Double getNodeSizeForSplitPercent()
  {
    return nodeSizeForSplitPercent;
  }

  public void setHomogeneityMetricName(String name)
  {
    homogeneityMetricName = name;
  }

  public String getHomogeneityMetricName()
  {
    return homogeneityMetricName;
  }

  public void setHomogeneityMetric(TreeHomogeneityMetric metric)
  {
    // A null metric is stored as a null name, which getHomogeneityMetric turns back into gini.
    homogeneityMetricName = (metric == null) ? null : metric.name();
  }

  /**
   * A missing or unknown name gives gini.
   */
  public TreeHomogeneityMetric getHomogeneityMetric()
  {
    TreeHomogeneityMetric metric = TreeHomogeneityMetric.gini;
    try
    {
      if (homogeneityMetricName != null)
        metric = TreeHomogeneityMetric.valueOf(homogeneityMetricName);
    }
    catch (Exception ignore)
    {
    }
    return metric;
  }
}
