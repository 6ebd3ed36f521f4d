package oracle.dmt.dm4j.activity.steps;

import java.util.Vector;

import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.browser.UserPreferences;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.transformsteps.DiscretizeSettingsStateError;

/**
 * Binning options: the treatment of numerical attributes (equal width, quantile or none) and of
 * categorical attributes (top N or none), with the number of bins of each. The treatments are
 * kept as the labels the binning data sources compare them with.
 */
public class DiscretizationStepOptions extends AbstractStepOptions
{
  /**
   * The treatments are resource labels, so a stored treatment matches these only under the same UI
   * language. validate compares NONE ignoring case.
   */
  public static final String QUANTILE_BINNING =
    ResourceUtilities.getUILabel("QUANTILE_BINNING_STRATEGY_DIALOG_DESCRIPTION");
  public static final String EQUAL_WIDTH_BINNING =
    ResourceUtilities.getUILabel("EQUAL_WIDTH_BINNING_STRATEGY_DIALOG_DESCRIPTION");
  public static final String TOPN_BINNING =
    ResourceUtilities.getUILabel("TOPN_BINNING_STRATEGY_DIALOG_DESCRIPTION");
  public static final String NONE = ResourceUtilities.getUILabel("NONE");

  /**
   * Largest number of bins offered for categorical attributes.
   */
  static final int MAX_CATEGORICAL_BINS = 125;

  private ActivityType activityType;
  /**
   * Only carried along by restoreSettings; nothing in this class reads it.
   */
  private int caseCount;
  private String numericalDiscretizeTreatment;
  private String categoricalDiscretizeTreatment;
  private int numericalBinNumber;
  private int categoricalBinNumber;

  public DiscretizationStepOptions()
  {
    super();
  }

  public DiscretizationStepOptions(DiscretizationStepOptions other)
  {
    super();
    restoreSettings(other);
  }

  /**
   * Equal width for association rules and O-Cluster, quantile and top N for the Bayes
   * activities and attribute importance, no binning otherwise; 5 numerical bins for adaptive
   * Bayes networks and 10 for the others, and the categorical bin preference (at most 125).
   */
  public void init(ActivityType at)
  {
    activityType = at;
    // A null activity type gives no binning for either kind, with 10 numerical bins.
    boolean bayes = isBayesOrImportance(at);
    if (at != null && (at.equals(ActivityType.ASSOCIATION_RULES) || at.equals(ActivityType.O_CLUSTER)))
      numericalDiscretizeTreatment = EQUAL_WIDTH_BINNING;
    else if (bayes)
      numericalDiscretizeTreatment = QUANTILE_BINNING;
    else
      numericalDiscretizeTreatment = NONE;
    categoricalDiscretizeTreatment = bayes ? TOPN_BINNING : NONE;

    boolean abn = at != null && at.equals(ActivityType.ADAPTIVE_NAIVE_BAYES);
    // 5 bins for adaptive Bayes networks, 10 for every other type, including null.
    numericalBinNumber = abn ? 5 : 10;
    UserPreferences prefs = UserPreferences.getInstance();
    int max = abn ? prefs.getMaxABNCategoricalBin() : prefs.getMaxCategoricalBin();
    // Capped at 125: a preference of 200 gives 125. A preference of 1 stays 1; validate rejects it
    // when categorical binning is on, and the dialog opens it as 2.
    categoricalBinNumber = Math.min(max, MAX_CATEGORICAL_BINS);
  }

  private static boolean isBayesOrImportance(ActivityType at)
  {
    return at != null &&
      (at.equals(ActivityType.ADAPTIVE_NAIVE_BAYES) ||
       at.equals(ActivityType.NAIVE_BAYES) ||
       at.equals(ActivityType.ATTRIBUTE_IMPORTANCE));
  }

  /**
   * Copies every field, so a copy made from the dialog's options can replace them completely.
   */
  public void restoreSettings(DiscretizationStepOptions other)
  {
    activityType = other.getActivityType();
    caseCount = other.getCaseCount();
    numericalDiscretizeTreatment = other.getNumericalDiscretizeTreatment();
    categoricalDiscretizeTreatment = other.getCategoricalDiscretizeTreatment();
    numericalBinNumber = other.getNumericalBinNumber();
    categoricalBinNumber = other.getCategoricalBinNumber();
  }

  /**
   * Bin numbers must be at least 2 when their attributes are binned.
   */
  public void validate(Vector validations) throws Exception
  {
    // With treatment NONE any bin number passes. Numerical counts have no upper bound here; only
    // the dialog's spinner stops at 1000.
    if (!NONE.equalsIgnoreCase(numericalDiscretizeTreatment) && numericalBinNumber < 2)
    {
      validations.add(new StateValidation(DiscretizeSettingsStateError.DISCRETIZE_INVALID_BIN_NUMBER));
    }
    // NONE.equalsIgnoreCase(null) is false, so a null treatment is checked as if binned.
    if (!NONE.equalsIgnoreCase(categoricalDiscretizeTreatment) &&
        (categoricalBinNumber < 2 || categoricalBinNumber > MAX_CATEGORICAL_BINS))
    {
      validations.add(new StateValidation(DiscretizeSettingsStateError.DISCRETIZE_INVALID_CATEGORICAL_BIN_NUMBER));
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

  public void setCaseCount(int caseCount)
  {
    this.caseCount = caseCount;
  }

  public int getCaseCount()
  {
    return caseCount;
  }

  public void setNumericalDiscretizeTreatment(String treatment)
  {
    numericalDiscretizeTreatment = treatment;
  }

  public String getNumericalDiscretizeTreatment()
  {
    return numericalDiscretizeTreatment;
  }

  public void setCategoricalDiscretizeTreatment(String treatment)
  {
    categoricalDiscretizeTreatment = treatment;
  }

  public String getCategoricalDiscretizeTreatment()
  {
    return categoricalDiscretizeTreatment;
  }

  public void setNumericalBinNumber(int bins)
  {
    numericalBinNumber = bins;
  }

  public int getNumericalBinNumber()
  {
    return numericalBinNumber;
  }

  public void setCategoricalBinNumber(int bins)
  {
    categoricalBinNumber = bins;
  }

  public int getCategoricalBinNumber()
  {
    return categoricalBinNumber;
  }
}
