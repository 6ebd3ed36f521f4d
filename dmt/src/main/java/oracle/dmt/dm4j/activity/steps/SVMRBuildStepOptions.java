/*
 * Stores two nullable tuning values, complexity factor and epsilon, on top of the inherited SVM
 * build options, and checks their ranges. Copying, whether through the copy constructor or
 * restoreSettings, first handles the parent state and then takes both values from the source
 * instance.
 */
package oracle.dmt.dm4j.activity.steps;

import java.util.Vector;

import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.miningsteps.SupportVectorMachineAlgorithmStateError;

public class SVMRBuildStepOptions extends SVMBuildStepOptions
{
  public SVMRBuildStepOptions()
  {
    
  }
  
  /**
   * The parent constructor copies the inherited settings before the two local values are filled
   * in.
   */
  public SVMRBuildStepOptions(SVMRBuildStepOptions options)
  {
    super(options);
    
    init(options.getComplexityFactor(),
         options.getEpsilon());
  }
  
  public void init(ActivityType activityType)
  {
    super.init(activityType);
    
    // Resets both values to null, which means unset; validation skips null values.
    init(null, null);
  }
  
  private void init(Double complexityFactor, Double epsilon)
  {
    _complexityFactor = complexityFactor;
    _epsilon = epsilon;
  }
  
  public void restoreSettings(SVMRBuildStepOptions options)
  {
    super.restoreSettings(options);
    
    setComplexityFactor(options.getComplexityFactor());
    setEpsilon(options.getEpsilon());
  }
  
  public void setComplexityFactor(Double value)
  {
    _complexityFactor = value;
  }
  
  public Double getComplexityFactor() 
  {
    return _complexityFactor;
  }
  
  public void setEpsilon(Double value)
  {
    _epsilon = value;
  }
  
  public Double getEpsilon()
  {
    return _epsilon;
  }
  
  protected void  validateComplexityFactor(Vector errList) throws Exception
  {
    Double minValue = new Double (0);
    Double maxValue = new Double(Double.MAX_VALUE);
    
    // The value must be above zero and at most MAX_VALUE, so 0.0 and -1.5 fail while 0.001 passes;
    // NaN and infinity compare above MAX_VALUE and also fail.
    if(_complexityFactor != null && (_complexityFactor.compareTo(minValue) <= 0 || _complexityFactor.compareTo(maxValue) > 0))
    {
      errList.add(new StateValidation(SupportVectorMachineAlgorithmStateError.ALGO_SVM_COMPLEXITY_FACTOR_INVALID));
    }
  }
  
  protected void validateEpsilon(Vector errList) throws Exception
  {
    Double minValue = new Double(0);
    Double maxValue = new Double(Double.MAX_VALUE);
    
    if(_epsilon != null && (_epsilon.compareTo(minValue) <= 0 || _epsilon.compareTo(maxValue) > 0))
    {
      errList.add(new StateValidation(SupportVectorMachineAlgorithmStateError.ALGO_SVM_EPSILON_INVALID));
    }
  }
  
  public void validate(Vector errList) throws Exception
  {
    // Errors are appended in order: parent errors first, then epsilon, then complexity factor.
    super.validate(errList);
    validateEpsilon(errList);
    validateComplexityFactor(errList);
  }
  
  private Double _complexityFactor;
  private Double _epsilon;
}
