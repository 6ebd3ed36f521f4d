package oracle.dmt.dm4j.activity.steps;

import java.util.HashMap;
import java.util.Vector;

import oracle.bali.ewt.model.ArrayOneDModel;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.datasources.TargetValueCostMatrixDataSource;
import oracle.dmt.dm4j.datasources.TargetValueDataSource;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.miningsteps.TestMetricsOptionsStateError;

/**
 * Options of the test metric step of a classification activity: which metrics are computed, the
 * number of lift quantiles, the positive target value, the target priors and the cost matrix
 * (its table name, its costs and whether scoring is weighted with it).
 */
public class ClassificationTestMetricStepOptions extends TestMetricStepOptions
{
  private ActivityType activityType;
  private boolean genConfusionMatrix;
  private boolean genLift;
  private boolean genROC;
  private Integer numLiftQuantiles;
  private HashMap targetPrior;
  private String curTargetValue;
  private String curCostMatrix;
  private boolean curWeightedScore;
  /**
   * Costs of the cost matrix by actual and predicted target value, kept with the activity.
   */
  private HashMap curCostValues;
  /**
   * The cost matrix being edited; rebuilt from the priors and costs when needed.
   */
  private transient TargetValueCostMatrixDataSource costMatrixDS;

  /**
   * Every field keeps its Java default until init or restoreSettings is called.
   */
  public ClassificationTestMetricStepOptions()
  {
    super();
  }

  /**
   * A copy of the other options; the maps are shared.
   */
  public ClassificationTestMetricStepOptions(ClassificationTestMetricStepOptions other)
  {
    super();
    // Every field goes through its setter. setCurCostValues also drops any cached cost matrix.
    restoreSettings(other);
  }

  /**
   * Only setCurCostValues clears costMatrixDS. Without that call, a matrix built from the old
   * priors and target value would stay in use.
   */
  public void restoreSettings(ClassificationTestMetricStepOptions other)
  {
    setActivityType(other.getActivityType());
    setGenConfusionMatrix(other.isGenConfusionMatrix());
    setGenLift(other.isGenLift());
    setGenROC(other.isGenROC());
    setNumLiftQuantiles(other.getNumLiftQuantiles());
    setTargetPrior(other.getTargetPrior());
    setCurTargetValue(other.getCurTargetValue());
    setCurCostMatrix(other.getCurCostMatrix());
    setCurWeightedScore(other.isCurWeightedScore());
    setCurCostValues(other.getCurCostValues());
  }

  /**
   * The target values are cleared first, then the default metrics are set. initOptions keeps the
   * null target value.
   */
  public void init(ActivityType at)
  {
    // Costs already stored are kept, because initTargetValues leaves curCostValues alone.
    initTargetValues(at, null, null, null, false);
    initOptions(at, null);
  }

  /**
   * Priors are copied, so later changes to the given map do not reach the options.
   */
  public void initTargetValues(ActivityType at, HashMap priors, String targetValue,
                               String costMatrixName, boolean weightedScore)
  {
    setActivityType(at);
    setTargetPrior(priors == null ? null : new HashMap(priors));
    setCurTargetValue(targetValue);
    setCurCostMatrix(costMatrixName);
    setCurWeightedScore(weightedScore);
    // Dropped so that the matrix is rebuilt over the new priors and target value.
    costMatrixDS = null;
  }

  /**
   * All metrics on, 10 lift quantiles; the positive target value is taken over.
   */
  public void initOptions(ActivityType at, String targetValue)
  {
    setActivityType(at);
    setCurTargetValue(targetValue);
    setGenConfusionMatrix(true);
    setGenLift(true);
    setGenROC(true);
    setNumLiftQuantiles(new Integer(10));
  }

  /**
   * Nothing about the target value or the cost matrix is checked here. The quantile count only
   * counts when lift is on: 1 or 101 is invalid, while 2 and 100 pass.
   */
  public void validate(Vector validations) throws Exception
  {
    // At least one of the three metrics must be on.
    if (!genConfusionMatrix && !genLift && !genROC)
    {
      validations.add(new StateValidation(TestMetricsOptionsStateError.TM_NUM_NO_OPTION_SELECTED));
    }
    if (genLift)
    {
      if (numLiftQuantiles == null)
      {
        String msg = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
        String[] params = { ResourceUtilities.getUILabel("TM_NUM_LIFT_QUANTILE") };
        validations.add(new StateValidation(TestMetricsOptionsStateError.TM_NUM_LIFT_QUANTILE_EMPTY, msg, params));
      }
      else if (numLiftQuantiles.intValue() < 2 || numLiftQuantiles.intValue() > 100)
      {
        validations.add(new StateValidation(TestMetricsOptionsStateError.TM_NUM_LIFT_QUANTILE_INVALID));
      }
    }
  }

  public void setActivityType(ActivityType at)
  {
    activityType = at;
  }

  public ActivityType getActivityType()
  {
    return activityType;
  }

  public void setGenConfusionMatrix(boolean gen)
  {
    genConfusionMatrix = gen;
  }

  public boolean isGenConfusionMatrix()
  {
    return genConfusionMatrix;
  }

  public void setGenLift(boolean gen)
  {
    genLift = gen;
  }

  public boolean isGenLift()
  {
    return genLift;
  }

  public void setGenROC(boolean gen)
  {
    genROC = gen;
  }

  public boolean isGenROC()
  {
    return genROC;
  }

  public void setNumLiftQuantiles(Integer num)
  {
    numLiftQuantiles = num;
  }

  public Integer getNumLiftQuantiles()
  {
    return numLiftQuantiles;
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

  /**
   * @param costMatrix name of the cost matrix table
   */
  public void setCurCostMatrix(String costMatrix)
  {
    curCostMatrix = costMatrix;
  }

  public String getCurCostMatrix()
  {
    return curCostMatrix;
  }

  public void setCurWeightedScore(boolean weighted)
  {
    curWeightedScore = weighted;
  }

  public boolean isCurWeightedScore()
  {
    return curWeightedScore;
  }

  public void setCurCostValues(HashMap costs)
  {
    curCostValues = costs;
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
    costMatrixDS = ds;
    // The costs are read at once, so they survive when the transient matrix is dropped.
    curCostValues = readCosts(ds);
  }

  /**
   * The cost matrix over the target values of the priors, with the costs kept in the options;
   * null when there are no priors to take the target values from.
   */
  public TargetValueCostMatrixDataSource getCostMatrixDS()
  {
    if (costMatrixDS == null)
    {
      // A null result is not cached, so each call tries to build the matrix again.
      costMatrixDS = createCostMatrix(targetPrior, curTargetValue, curCostValues);
    }
    return costMatrixDS;
  }

  /**
   * Costs of the cost matrix keyed by actual and predicted value (see costKey); null for no
   * matrix.
   */
  static HashMap readCosts(TargetValueCostMatrixDataSource ds)
  {
    if (ds == null)
      return null;
    HashMap costs = new HashMap();
    try
    {
      ArrayOneDModel values = ds.getColumnDataSource();
      // The matrix is square, so the row count also serves as the column count.
      int size = ds.getRowCount();
      for (int r = 0; r < size; r++)
      {
        for (int c = 0; c < size; c++)
        {
          // getData takes the column first. Row r is keyed as the actual value and column c as the
          // predicted value, the same as in createCostMatrix.
          Object cost = ds.getData(c, r);
          // Cells that hold no Double are left out of the map.
          if (cost instanceof Double)
          {
            costs.put(costKey((String)values.getData(r), (String)values.getData(c)), cost);
          }
        }
      }
    }
    catch (Exception e)
    {
      // After a failure, the costs read so far are returned, not null.
      e.printStackTrace();
    }
    return costs;
  }

  /**
   * Builds the cost matrix over the target values of the priors and fills in the given costs.
   */
  static TargetValueCostMatrixDataSource createCostMatrix(HashMap priors, String targetValue,
                                                         HashMap costs)
  {
    if (priors == null)
      return null;
    TargetValueCostMatrixDataSource ds = null;
    try
    {
      // The prior source must run before the matrix is built from it.
      TargetValueDataSource prior = new TargetValueDataSource(priors);
      prior.run();
      ds = new TargetValueCostMatrixDataSource(prior, targetValue);
      ds.run();
      if (costs != null)
      {
        ArrayOneDModel values = ds.getColumnDataSource();
        int size = ds.getRowCount();
        for (int r = 0; r < size; r++)
        {
          for (int c = 0; c < size; c++)
          {
            // A stored cost that matches no target value pair is never read. A cell with no stored
            // cost keeps the value the matrix started with.
            Object cost = costs.get(costKey((String)values.getData(r), (String)values.getData(c)));
            if (cost instanceof Double)
            {
              ds.setData(c, r, cost);
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // Any failure gives no matrix at all, rather than a partly filled one.
      ds = null;
    }
    return ds;
  }

  /**
   * Key of one cost in the cost maps: the actual value, a tab, the predicted value.
   */
  public static String costKey(String actual, String predicted)
  {
    // For example, actual "1" and predicted "0" give "1\t0".
    return actual + "\t" + predicted;
  }
}
