package oracle.dmt.dm4j.activity.steps;

import java.util.Vector;

import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.transformsteps.DiscretizeSettingsStateError;

/**
 * Class represent option of OutlierTreatment step
 */
public class OutlierTreatmentStepOptions extends AbstractStepOptions {
  private ActivityType at;
  private int caseCount; 
  private double lowerPercent; 
  private double upperPercent;
  private double lowerValue; 
  private double upperValue; 
  private double sigmaMultiple;  
  /**
   * validationType selects the check in validate: 0 is tail percentages, 1 is tail values, 2 is
   * sigma multiple. Any other value, such as -1, skips validation.
   */
  private int validationType;
  private boolean useEdges;

  
  /**
   * Constructor
   */
  public OutlierTreatmentStepOptions() { }
  
  /**
   * Copy constructor. All nine fields go through the private init, so it stays in step with
   * restoreSettings.
   */
  public OutlierTreatmentStepOptions(OutlierTreatmentStepOptions options) {
    init(options.getActivityType(), options.getCaseCount(), options.getLowerPercent(),
         options.getUpperPercent(), options.getLowerValue(), options.getUpperValue(),
         options.getSigmaMultiple(), options.getValidationType(), options.isUseEdges());
  }
  
  /**
   * Inits the option
   * @param at Activity Type
   */
  public void init(ActivityType at) {
    // Sets defaults by activity type. Every type starts with zero tails and a sigma multiple of
    // 3.0, and the current caseCount is kept. SVM and k-means validate sigma with edges on. NMF,
    // association rules and O-cluster validate sigma with edges off. Single-class SVM validates
    // tail percentages. Every other type gets -1, so no check runs.
    if ((at == ActivityType.SVM_CLASSIFICATION)      ||
        (at == ActivityType.SVM_CLASSIFICATION_APPLY)||
        (at == ActivityType.SVM_REGRESSION)          ||
        (at == ActivityType.SVM_REGRESSION_APPLY)    ||
        (at == ActivityType.K_MEANS_CLUSTER)         ||
        (at == ActivityType.K_MEANS_CLUSTER_APPLY)) {
      init(at, caseCount, 0.0, 0.0, 0.0, 0.0, 3.0, 2, true);
    } else if ((at == ActivityType.NON_NEGATIVE_MATIX_FACTORIZATION)           ||
               (at == ActivityType.NON_NEGATIVE_MATIX_FACTORIZATION_APPLY)     ||
               (at == ActivityType.ASSOCIATION_RULES)                          ||
               (at == ActivityType.O_CLUSTER)                                  ||
               (at == ActivityType.O_CLUSTER_APPLY)) {
      init(at, caseCount, 0.0, 0.0, 0.0, 0.0, 3.0, 2, false);
    } else if ((at == ActivityType.SVM_SINGLE_CLASS) ||
               (at == ActivityType.SVM_SINGLE_CLASS)) {
      init(at, caseCount, 0.0, 0.0, 0.0, 0.0, 3.0, 0, false);
    } else {
      init(at, caseCount, 0.0, 0.0, 0.0, 0.0, 3.0, -1, false);
    }
  }
  
  /**
   * Assigns every field. A new field must also be added here, in the copy constructor and in
   * restoreSettings.
   */
  private  void init(ActivityType at,
                     int  caseCount,
                     double  lowerPercent,
                     double  upperPercent,
                     double  lowerValue,
                     double  upperValue,
                     double  sigmaMultiple,
                     int  validationType,
                     boolean useEdges) {
    this.at = at;
    this.caseCount      = caseCount; 
    this.lowerPercent   = lowerPercent;
    this.upperPercent   = upperPercent;
    this.lowerValue     = lowerValue;
    this.upperValue     = upperValue;
    this.sigmaMultiple  = sigmaMultiple;
    this.validationType = validationType;
    this.useEdges = useEdges;
  }
  
  /**
   * Restores settings
   * @param newOptions new options
   */
  public void restoreSettings(OutlierTreatmentStepOptions newOptions) {
    // Copies into this existing object, so anyone already holding it sees the new values.
    setActivityType(newOptions.getActivityType());
    setCaseCount(newOptions.getCaseCount());
    setLowerPercent(newOptions.getLowerPercent());
    setUpperPercent(newOptions.getUpperPercent());
    setLowerValue(newOptions.getLowerValue());
    setUpperValue(newOptions.getUpperValue());
    setSigmaMultiple(newOptions.getSigmaMultiple());
    setValidationType(newOptions.getValidationType());
    setUseEdges(newOptions.isUseEdges());
  }
  
  /**
   * Sets Activity type
   * @param at activity type
   */
  public void setActivityType(ActivityType at) { this.at = at; }
    
  /**
   * Gets activity type
   * @return activity type
   */
  public ActivityType getActivityType() { return this.at; }
  
  /**
   * Sets case count
   * @param caseCount case count
   */
  public void setCaseCount(int caseCount) { this.caseCount = caseCount; }
  
  /**
   * Gets case count
   * @return case count
   */
  public int getCaseCount() { return this.caseCount; }
  
  /**
   * Sets lower percent
   * @param lowerPercent lower percent
   */
  public void setLowerPercent(double lowerPercent) { this.lowerPercent = lowerPercent; }
  
  /**
   * Gets lower percent
   * @return lower percent
   */
  public double getLowerPercent() { return this.lowerPercent; }
  
  /**
   * Sets upper percent
   * @param upperPercent upper percent
   */
  public void setUpperPercent(double upperPercent) { this.upperPercent = upperPercent; }
  
  /**
   * Gets upper percent
   * @return upper percent
   */
  public double getUpperPercent() { return this.upperPercent; }

  /**
   * Set lower value
   * @param lowerValue lower value
   */
  public void setLowerValue(double lowerValue) { this.lowerValue = lowerValue; }
  
  /**
   * Gets lower value
   * @return lower value
   */
  public double getLowerValue() { return this.lowerValue; }
  
  /**
   * Sets upper value
   * @param upperValue upper value
   */
  public void setUpperValue(double upperValue) { this.upperValue = upperValue; }
  
  /**
   * Gets upper value
   * @return upper value
   */
  public double getUpperValue() { return this.upperValue; }
  
  /**
   * Sets sigma multiple
   * @param sigmaMultiple sigma multiple
   */
  public void setSigmaMultiple(double sigmaMultiple) { this.sigmaMultiple = sigmaMultiple; }
  
  /**
   * Gets sigma multiple
   * @return sigma multiple
   */
  public double getSigmaMultiple() { return this.sigmaMultiple; }
  
  /**
   * Sets validation type
   * @param validationType validation type
   */
  public void setValidationType(int validationType) { this.validationType = validationType; }
  
  /**
   * Gets validation type
   * @return validation type
   */
  public int getValidationType() { return this.validationType; }
  
   /**
   * Sets use edges
   * @param useEdges  whether use edges
   */
  public void setUseEdges(boolean useEdges) { this.useEdges = useEdges; }
  
  /**
   * Gets whether use edges
   * @return true if use edges, otherwise false.
   */
  public boolean isUseEdges() { return this.useEdges; }
  
  /**
   * Validates options
   * @param validations validation objects
   * @throws Exception exception
   */
  public void validate(Vector validations) throws Exception {
    // 0: tail percentages, 1: tail values, 2: sigma multiple
    if(getValidationType() == 0) {
      // Adds at most one validation entry and never removes any.
      validateTailPercentValue(validations);
    } else if (getValidationType() == 1) {
      validateTailValues(validations);
    } else if (getValidationType() == 2) {
      validateSigmaValue(validations);
    }
    
  }
    
  /**
   * Validates sigma value
   * @param validations validation objects
   * @throws Exception exception
   */
  public void validateSigmaValue(Vector validations) throws Exception {
    try {
      double sigmaMultiple = this.getSigmaMultiple();
      // The valid range is 0.0 to 5.0 inclusive. For example, 5.0 passes, 5.01 fails, and the
      // default 3.0 passes.
      if(sigmaMultiple > 5.0 || sigmaMultiple < 0.0) {
        validations.add(new StateValidation(DiscretizeSettingsStateError.OUTLIER_INVALID_SIGMA_MULTIPLE_VALUE));
      }
    } catch (Exception e) {
      validations.add(new StateValidation(DiscretizeSettingsStateError.OUTLIER_INVALID_SIGMA_MULTIPLE_VALUE_EXCEPTION));
    }
  }

  /**
   * Validates tail percentage value
   * @param validations validation objects
   * @throws Exception exception
   */
  public void validateTailPercentValue(Vector validations) throws Exception {
    try {
      double lowerPercent = getLowerPercent();
      double upperPercent = getUpperPercent();
      // Each tail must be in [0, 100) and the two together must stay below 100. Only the first
      // failing rule is reported. For example, 40 and 60 are rejected (sum 100), while 40 and 59.9
      // pass.
      if(lowerPercent < 0.0 || lowerPercent >= 100.0) {
        validations.add(new StateValidation(DiscretizeSettingsStateError.OUTLIER_INVALID_LOWER_TAIL_PERCENTAGE));
      } else if(upperPercent < 0.0 || upperPercent >= 100.0) {
        validations.add(new StateValidation(DiscretizeSettingsStateError.OUTLIER_INVALID_UPPER_TAIL_PERCENTAGE));
      } else if ((upperPercent + lowerPercent) >= 100.0) {
        validations.add(new StateValidation(DiscretizeSettingsStateError.OUTLIER_INVALID_LOWER_UPPER_TAIL_PERCENTAGE));        
      }
    } catch (Exception e) {
      validations.add(new StateValidation(DiscretizeSettingsStateError.OUTLIER_INVALID_TAIL_PERCENTAGE_EXCEPTION));
    }    
  }

  /**
   * Validates tail value
   * @param validations validation objects
   * @throws Exception exception
   */
  public void validateTailValues(Vector validations) throws Exception {
      try {
        double lowerValue = getLowerValue();
        double upperValue = getUpperValue();
        // Lower must be strictly below upper, so equal values fail. The defaults 0.0 and 0.0 fail,
        // so choosing type 1 requires both values to be set.
        if(lowerValue >= upperValue) {
          validations.add(new StateValidation(DiscretizeSettingsStateError.OUTLIER_INVALID_LOWER_UPPER_TAIL_VALUE));
        }
      } catch (Exception e) {
          validations.add(new StateValidation(DiscretizeSettingsStateError.OUTLIER_INVALID_TAIL_VALUE_EXCEPTION));
      }    
    }
    
}
