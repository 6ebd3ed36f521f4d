/*
 * Holds the outlier-rate setting for an anomaly-detection build step on top of the inherited SVM
 * build options. init gives it a default of 0.1 after the superclass sets itself up. validate adds
 * a StateValidation to the caller's vector when the rate is missing or out of range.
 */
package oracle.dmt.dm4j.activity.steps;

import java.util.Vector;

import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.miningsteps.SupportVectorMachineAlgorithmStateError;

public class AnomalyDetectionBuildStepOptions
  extends SVMBuildStepOptions
{
  private Double outliner;

  public AnomalyDetectionBuildStepOptions()
  {
  }
  
  public AnomalyDetectionBuildStepOptions(AnomalyDetectionBuildStepOptions other)
  {
    super(other);
    // Superclass state is copied first, then this rate is taken as the same Double reference.
    init(other.getOutliner());
  }

  public void init(ActivityType at)
  {
    super.init(at);
    // The 0.1 default is applied only after super.init has run, so the superclass setup cannot
    // replace it.
    init(new Double(0.1));
  }
  
  private void init(Double outliner)
  {
    this.outliner = outliner;
  }
  
  public void restoreSettings(AnomalyDetectionBuildStepOptions other)
  {
    super.restoreSettings(other);
    setOutliner(other.getOutliner());
  }

  public void setOutliner(Double outliner)
  {
    this.outliner = outliner;
  }

  public Double getOutliner()
  {
    return outliner;
  }
  
  private void validateOutlierRate(Vector validations) throws Exception
  {
    if (outliner == null)
    {
        // A null rate counts as a missing required field, and the error names the field by its UI
        // label.
        String errorText = ResourceUtilities.getstateExceptionMessage(
        "REQUIRED_FIELD");
        String[] fields = { ResourceUtilities.getUILabel("ALGO_SVM_OUTLINER") };
        validations.add(new StateValidation(
          SupportVectorMachineAlgorithmStateError.ALGO_SVM_OUTLINER_EMPTY, 
         errorText, fields
        ));
    }
    else if ((outliner <= 0) || (outliner > 1))
    {
      // The accepted range is above 0 up to and including 1, so 0.1 and 1 pass while 0 and 1.5
      // fail.
      validations.add(new StateValidation(
          SupportVectorMachineAlgorithmStateError.ALGO_SVM_OUTLINER_INVALID));
    }
  }
  
  public void validate(Vector validations) throws Exception
  {
    // Errors are appended to the caller's vector, so results from several checks build up in one
    // list.
    validateOutlierRate(validations);
  }
}
