/*
 * Holds the association rules build settings of an activity step. init sets fixed defaults
 * whatever the activity type, and restoreToDefaultSettings simply reruns it with the activity's
 * type. restoreSettings copies all four settings from other options. validate adds one
 * StateValidation per problem, checking the rule length only while its selection flag is set.
 */
package oracle.dmt.dm4j.activity.steps;

import java.util.Vector;

import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.miningsteps.AssocAlgorithmStateError;

/**
 * Association rules build options: minimum support and confidence, and the maximum rule length
 * when one is chosen.
 */
public class ARBuildStepOptions extends BuildStepOptions
{
  private Double minimumSupport;
  private Double minimumConfidence;
  private Integer numberOfAttributes;
  /**
   * When false, the rule length keeps its value but validate ignores it.
   */
  private boolean numberOfAttributesSelected;

  public ARBuildStepOptions()
  {
    super();
  }

  /**
   * Defaults: support 0.05, confidence 0.1, rules of at most 3 attributes.
   */
  public void init(ActivityType at)
  {
    setMinimumSupport(new Double(0.05));
    setMinimumConfidence(new Double(0.1));
    setNumberOfAttributes(new Integer(3));
    setNumberOfAttributesSelected(true);
  }

  public void restoreToDefaultSettings(AbstractActivity activity)
  {
    init(activity.getType());
  }

  public void restoreSettings(ARBuildStepOptions other)
  {
    // The wrapper values are shared with the other options; Double and Integer are immutable, so
    // neither side can change the other's value.
    setMinimumSupport(other.getMinimumSupport());
    setMinimumConfidence(other.getMinimumConfidence());
    setNumberOfAttributes(other.getNumberOfAttributes());
    setNumberOfAttributesSelected(other.getNumberOfAttributesSelected());
  }

  /**
   * Support and confidence lie in 0..100; a selected rule length in 2..20.
   */
  public void validate(Vector validations) throws Exception
  {
    // Null adds the EMPTY error; otherwise 0 and 100 themselves pass and e.g. 100.5 or -0.1 adds
    // the INVALID one. Confidence below follows the same rule.
    if (minimumSupport == null)
      validations.add(new StateValidation(AssocAlgorithmStateError.ASSOC_MINIMUM_SUPPORT_EMPTY));
    else if (minimumSupport.doubleValue() < 0 || minimumSupport.doubleValue() > 100)
      validations.add(new StateValidation(AssocAlgorithmStateError.ASSOC_MINIMUM_SUPPORT_INVALID));
    if (minimumConfidence == null)
      validations.add(new StateValidation(AssocAlgorithmStateError.ASSOC_MINIMUM_CONFIDENCE_EMPTY));
    else if (minimumConfidence.doubleValue() < 0 || minimumConfidence.doubleValue() > 100)
      validations.add(new StateValidation(AssocAlgorithmStateError.ASSOC_MINIMUM_CONFIDENCE_INVALID));
    // With no rule length selected nothing is checked, so even a null or 1 passes.
    if (numberOfAttributesSelected)
    {
      // Both bounds are inclusive: 2 and 20 pass, 1 or 21 are invalid.
      if (numberOfAttributes == null)
        validations.add(new StateValidation(AssocAlgorithmStateError.ASSOC_MAXIMUM_RULE_LENGTH_EMPTY));
      else if (numberOfAttributes.intValue() < 2 || numberOfAttributes.intValue() > 20)
        validations.add(new StateValidation(AssocAlgorithmStateError.ASSOC_MAXIMUM_RULE_LENGTH_INVALID));
    }
  }

  public void setMinimumSupport(Double support)
  {
    minimumSupport = support;
  }

  public Double getMinimumSupport()
  {
    return minimumSupport;
  }

  public void setMinimumConfidence(Double confidence)
  {
    minimumConfidence = confidence;
  }

  public Double getMinimumConfidence()
  {
    return minimumConfidence;
  }

  public void setNumberOfAttributes(Integer number)
  {
    numberOfAttributes = number;
  }

  public Integer getNumberOfAttributes()
  {
    return numberOfAttributes;
  }

  public void setNumberOfAttributesSelected(boolean selected)
  {
    numberOfAttributesSelected = selected;
  }

  public boolean getNumberOfAttributesSelected()
  {
    return numberOfAttributesSelected;
  }
}
