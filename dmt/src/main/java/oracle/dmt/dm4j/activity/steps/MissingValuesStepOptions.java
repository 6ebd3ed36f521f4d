/*
 * Holds the missing-value treatment settings for numeric and categorical attributes, along with an
 * activity type, a case count and an apply-to-all flag. init(ActivityType) chooses the defaults.
 * For the SVM, NMF, k-means and single-class SVM types, build or apply, it uses option 1 with mean
 * for numeric and mode for categorical attributes. For every other type it uses option 2 with the
 * sparse treatment. The copy constructor and restoreSettings copy every field from a master, the
 * first into a new object and the second into an existing one. validate only checks that a type
 * set to option 2 has a custom value.
 */
package oracle.dmt.dm4j.activity.steps;

import java.util.Vector;

import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.transformsteps.MissingValuesSettingsStateError;

public class MissingValuesStepOptions extends AbstractStepOptions
{

  // Missing Values Types
  private ActivityType at;
  /**
   * The public init passes the current value back in, so changing the activity type keeps the case
   * count.
   */
  private int caseCount;
  /**
   * init sets this to 1 or 2; validate requires a non-null numeric custom value when it is 2.
   */
  private int  numericalMissingValueOption;
  private String  numericalMissingValueTreatment;
  /**
   * A Double, so null can mean no value; validate flags null only when the numeric option is 2.
   */
  private Double   numericalMissingValueCustomValue;
  private int  categoricalMissingValueOption;
  private String  categoricalMissingValueTreatment;
  /**
   * Defaults to null for the mean/mode types, and to "$" followed by the upper-cased SPARSE label
   * for the others.
   */
  private String categoricalMissingValueCustomValue;
  
  /**
   * Localized labels are resolved once, when the class loads. init stores these display strings
   * directly as treatment values.
   */
  static String MEAN =  ResourceUtilities.getUILabel("MEAN");
  static String MODE = ResourceUtilities.getUILabel("MODE");
  static String NONE = ResourceUtilities.getUILabel("NONE");
  static String SPARSE = ResourceUtilities.getUILabel("SPARSE");
  
  /**
   * If true, the missing values treatment setting will be applied to all input attributes.
   */
  private boolean m_bApplytoAll = true;

  /**
  * Empty constructor.
  *
  */
  public MissingValuesStepOptions()
  {
  }


  /**
   * Copies every field of master through its getters. The Double and String values are shared by
   * reference, and both types are immutable. A null master throws NullPointerException.
   */
  public MissingValuesStepOptions(MissingValuesStepOptions master)
  {
    //copy constructor
    this.init(master.getActivityType(),
              master.getCaseCount(),
              master.getNumericalMissingValueOption(),
              master.getNumericalMissingValueTreatment(),
              master.getNumericalMissingValueCustomValue(),
              master.getCategoricalMissingValueOption(),
              master.getCategoricalMissingValueTreatment(),
              master.getCategoricalMissingValueCustomValue(),
              master.isApply());
    
  }

  /**
   * Example: SVM_REGRESSION gives options 1/1, MEAN and MODE, numeric custom 0.0, categorical
   * custom null. Any type outside the list gives options 2/2, SPARSE for both treatments, numeric
   * custom 0.0 and categorical custom "$" + SPARSE.toUpperCase(). Both branches reset apply-to-all
   * to true. The type list matches isSVMorNMForKMActivity, so the two must change together.
   */
  public void init(ActivityType at)
  {
    if (at == ActivityType.SVM_CLASSIFICATION ||
        at == ActivityType.SVM_CLASSIFICATION_APPLY ||
        at == ActivityType.SVM_REGRESSION ||
        at == ActivityType.SVM_REGRESSION_APPLY ||
        at == ActivityType.NON_NEGATIVE_MATIX_FACTORIZATION ||
        at == ActivityType.NON_NEGATIVE_MATIX_FACTORIZATION_APPLY ||
        at == ActivityType.K_MEANS_CLUSTER ||
        at == ActivityType.K_MEANS_CLUSTER_APPLY ||
        at == ActivityType.SVM_SINGLE_CLASS ||
        at == ActivityType.SVM_SINGLE_CLASS_APPLY)

      init(at,
           this.caseCount,   // case count does not change with activity type
           1,
           MEAN,  // default
           new Double(0.0),
           1,
           MODE,   // default
           null,
           true);
    else
      init(at,
           this.caseCount,   // case count does not change with activity type
           2,
           SPARSE,  // default
           new Double(0.0),
           2,
           SPARSE,   // default
           "$" + SPARSE.toUpperCase(),
           true);
  }


  /**
   * The single place where every field is assigned together; both the copy constructor and the
   * public init go through it.
   */
  private void init( ActivityType at,
             int caseCount,
             int numericalMissingValueOption,
             String numericalMissingValueTreatment,
             Double   numericalMissingValueCustomValue,
             int categoricalMissingValueOption,
             String categoricalMissingValueTreatment,
             String categoricalMissingValueCustomValue,
             boolean bApplytoAll)
  {
    this.at = at;
    this.caseCount = caseCount;
    this.numericalMissingValueOption = numericalMissingValueOption;
    this.numericalMissingValueTreatment = numericalMissingValueTreatment;
    this.numericalMissingValueCustomValue = numericalMissingValueCustomValue;
    this.categoricalMissingValueOption = categoricalMissingValueOption;
    this.categoricalMissingValueTreatment = categoricalMissingValueTreatment;
    this.categoricalMissingValueCustomValue = categoricalMissingValueCustomValue;
    m_bApplytoAll = bApplytoAll;
  }

  /*
 * Restore User Settings from a given master.
 */
  public void restoreSettings(MissingValuesStepOptions master)
  {
    // Copies the same fields as the copy constructor, but into this existing object, so anyone
    // holding a reference to it sees the new values.
    this.setActivityType(master.getActivityType());
    this.setCaseCount(master.getCaseCount());
    this.setNumericalMissingValueOption(master.getNumericalMissingValueOption());
    this.setNumericalMissingValueTreatment(master.getNumericalMissingValueTreatment());
    this.setNumericalMissingValueCustomValue(master.getNumericalMissingValueCustomValue());
    this.setCategoricalMissingValueOption(master.getCategoricalMissingValueOption());
    this.setCategoricalMissingValueTreatment(master.getCategoricalMissingValueTreatment());
    this.setCategoricalMissingValueCustomValue(master.getCategoricalMissingValueCustomValue());
    this.setApply(master.isApply());
  }

  public void setActivityType(ActivityType at) {
          this.at = at;
  }

  public ActivityType getActivityType() {
          return this.at;
  }

  public void setCaseCount(int caseCount) {
          this.caseCount = caseCount;
  }

  public int getCaseCount() {
          return this.caseCount;
  }

  public void setNumericalMissingValueOption(int numericalMissingValueOption) {
          this.numericalMissingValueOption = numericalMissingValueOption;
  }

  public int getNumericalMissingValueOption() {
          return this.numericalMissingValueOption;
  }

  public void setNumericalMissingValueTreatment(String numericalMissingValueTreatment) {
          this.numericalMissingValueTreatment = numericalMissingValueTreatment;
  }

  public String getNumericalMissingValueTreatment() {
          return this.numericalMissingValueTreatment;
  }

  public void setNumericalMissingValueCustomValue(Double numericalMissingValueCustomValue) {
          this.numericalMissingValueCustomValue = numericalMissingValueCustomValue;
  }

  public Double getNumericalMissingValueCustomValue() {
          return this.numericalMissingValueCustomValue;
  }

  public void setCategoricalMissingValueOption(int categoricalMissingValueOption) {
          this.categoricalMissingValueOption = categoricalMissingValueOption;
  }

  public int getCategoricalMissingValueOption() {
          return this.categoricalMissingValueOption;
  }

  public void setCategoricalMissingValueTreatment(String categoricalMissingValueTreatment) {
          this.categoricalMissingValueTreatment = categoricalMissingValueTreatment;
  }

  public String getCategoricalMissingValueTreatment() {
          return this.categoricalMissingValueTreatment;
  }

  public void setCategoricalMissingValueCustomValue(String categoricalMissingValueCustomValue) {
          this.categoricalMissingValueCustomValue = categoricalMissingValueCustomValue;
  }

  public String getCategoricalMissingValueCustomValue() {
          return this.categoricalMissingValueCustomValue;
  }

  /*
   * Return the current value that is set for All Attributes. 
   * This value can be changed by calling setApply.
   * 
   * If no value has been set yet, the default of true will be
   * returned
   */
  public boolean isApply()
  {
    // True unless setApply changed it; the field initializer and both branches of
    // init(ActivityType) set true.
    return m_bApplytoAll;
  }

  /*
   * Set the value for Applying to All Attributes.
   * bApply : If true, then this transform will be applied to all attributes.
   */
  public void setApply(boolean bApply)
  {
    this.m_bApplytoAll = bApply;
  }

  /**
   * The numeric check runs first and the categorical check is an else-if, so at most one entry is
   * added per call. Example: both options 2 with both custom values null adds one entry, not two.
   * A numeric custom value of 0.0 passes.
   */
  public void validate(Vector validations) throws Exception
  {
    // Missing Value Custom Value is NUMERIC
    if (this.numericalMissingValueOption == 2 && this.numericalMissingValueCustomValue == null)
    {
      // CUSTOM value is Empty
      String message = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
      // The entry is appended to the caller's vector; nothing is thrown for an invalid setting.
      validations.add(new StateValidation(MissingValuesSettingsStateError.MISSING_VALUES_INVALID_CUSTOM_VALUE));
    }
    else if ((this.categoricalMissingValueOption == 2) && this.categoricalMissingValueCustomValue == null)
    {
      // CUSTOM value is Empty
      String message = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
      // Reached only when the numeric setting passed, so a categorical problem is reported only
      // after the numeric one is resolved.
      validations.add(new StateValidation(MissingValuesSettingsStateError.MISSING_VALUES_INVALID_CUSTOM_VALUE));
    }
  }

  /**
   * Tests the argument, not the stored activity type. It returns true exactly for the types that
   * init(ActivityType) gives mean/mode defaults.
   */
  public boolean isSVMorNMForKMActivity(ActivityType at)
  {
    if (at == ActivityType.SVM_CLASSIFICATION ||
        at == ActivityType.SVM_CLASSIFICATION_APPLY ||
        at == ActivityType.SVM_REGRESSION ||
        at == ActivityType.SVM_REGRESSION_APPLY ||
        at == ActivityType.NON_NEGATIVE_MATIX_FACTORIZATION ||
        at == ActivityType.NON_NEGATIVE_MATIX_FACTORIZATION_APPLY ||
        at == ActivityType.K_MEANS_CLUSTER ||
        at == ActivityType.K_MEANS_CLUSTER_APPLY ||
        at == ActivityType.SVM_SINGLE_CLASS ||
        at == ActivityType.SVM_SINGLE_CLASS_APPLY)
    {
      return true;
    }
    else
    {
      return false;
    }
  }


}
