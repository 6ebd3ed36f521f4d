package oracle.dmt.dm4j.activity.wizard.steps;

import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * The steps of the activity wizards. The data, data usage, model, target value, name and finish
 * steps are the ones every wizard has (see StepType); these are the steps only the activity
 * wizards have.
 */
public class ActivityStepType extends StepType
{
  /**
   * Protected rather than private so a subclass can add further step types; each constant below is
   * one shared instance, created once when the class is loaded.
   */
  protected ActivityStepType(String name)
  {
    // Each constant passes a name string equal to its own field name, so the two stay in step when
    // a constant is added or renamed.
    super(name);
  }

  /** Choice of the build activity or model an apply or test activity uses. */
  public static final ActivityStepType ACTIVITY_STEP           = new ActivityStepType("ACTIVITY_STEP");
  /** The tables an apply or test activity uses in place of those of the build activity. */
  public static final ActivityStepType APPLY_TABLES_STEP       = new ActivityStepType("APPLY_TABLES_STEP");
  /** The columns an apply activity copies into its output. */
  public static final ActivityStepType SUPPLEMENTALS_STEP      = new ActivityStepType("SUPPLEMENTALS_STEP");
  /** The cost matrix of a classification apply activity. */
  public static final ActivityStepType COST_MATRIX_STEP        = new ActivityStepType("COST_MATRIX_STEP");
  /** The apply output of a classification model. */
  public static final ActivityStepType APPLY_CLASS_OPTION_STEP = new ActivityStepType("APPLY_CLASS_OPTION_STEP");
  /** The apply output of a clustering model. */
  public static final ActivityStepType APPLY_CLUST_OPTION_STEP = new ActivityStepType("APPLY_CLUST_OPTION_STEP");
  /** The apply output of a feature extraction model. */
  public static final ActivityStepType APPLY_FEAT_OPTION_STEP  = new ActivityStepType("APPLY_FEAT_OPTION_STEP");
  /** The tables related to the case table of a build activity. */
  public static final ActivityStepType RELATED_TABLES_STEP     = new ActivityStepType("RELATED_TABLES_STEP");
  /** The transactional table of an association rules activity. */
  public static final ActivityStepType TXN_DATA_STEP           = new ActivityStepType("TXN_DATA_STEP");
  /** The case id and item columns of an association rules activity. */
  public static final ActivityStepType TXN_MAPPING_STEP        = new ActivityStepType("TXN_MAPPING_STEP");
}
