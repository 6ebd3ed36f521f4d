/*
 * Holds the apply-step output choices: the apply mode, the N for top-N, the model name, and copies
 * of the chosen predictions, prediction columns and supplemental attributes. Values come from
 * init's defaults, from initApplyOptions, from an apply activity (restoreToDefaultSettings) or
 * from another options object (restoreSettings and the copy constructor). validate branches on the
 * mode string and appends StateValidation errors to the caller's vector, with protected hooks that
 * subclasses override.
 */
package oracle.dmt.dm4j.activity.steps;

import java.util.HashMap;
import java.util.Vector;

import oracle.dmt.dm4j.activity.AbstractApplyActivity;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.datasources.LDSDataSource;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.miningsteps.ApplyOutputOptionError;

public class ApplyStepOptions extends AbstractStepOptions
{
	/**
	 * validate compares the current mode against these strings; a mode of PROBABLE_TARGET, or any
	 * other value, gets no check.
	 */
	public static String SPECIFIC_TARGETS = "SPECIFIC_TARGETS";
	public static String TOPN_TARGETS = "TOPN_TARGETS";
	public static String PROBABLE_TARGET = "PROBABLE_TARGET";

  protected String modelName;
  
  protected Vector curSupplementalAttributes;    
  protected Vector curPredictions;
  protected HashMap curPredictionColumns;
  protected String curApplyOption;
  
  protected Integer curNumberOfTopNPredictions;
		
  /**
   * Marked transient, so Java serialization leaves it out; it is set only through its setter.
   */
  protected transient LDSDataSource supplementalDataSource;

  public ApplyStepOptions()
  {
	supplementalDataSource = null;
  }

  /**
   * The collection setters make fresh Vector and HashMap copies, so later edits to the other
   * object's collections do not reach this one. The supplemental data source is not copied.
   */
  public ApplyStepOptions(ApplyStepOptions other)
  {
	setModelName(other.getModelName());
	setCurApplyOption(other.getCurApplyOption());
	setCurNumberOfTopNPredictions(other.getCurNumberOfTopNPredictions());
	setCurPredictions(other.getCurPredictions());
	setCurPredictionColumns(other.getCurPredictionColumns());
    setCurSupplementalAttributes(other.getCurSupplementalAttributes());
  }

  public void init(ActivityType at)
  {
	// The default is top-N with N = 1 and no model, columns or predictions; the five-argument
	// overload is chosen here.
	initApplyOptions(ApplyStepOptions.TOPN_TARGETS, new Integer(1), null, null, null);
  }
  
  public void initApplyOptions(String applyOption, Integer numberOfTopNPredictions,
			  String modelName, Vector predictions) {
	  setCurApplyOption(applyOption);
	  setCurNumberOfTopNPredictions(numberOfTopNPredictions);
	  setModelName(modelName);
      // A null predictions argument leaves the current predictions as they are instead of clearing
      // them.
      if ( predictions != null )
          setCurPredictions(new Vector(predictions));
  }

  public void initApplyOptions(String applyOption, Integer numberOfTopNPredictions,
			  String modelName, HashMap predictionColumns, Vector predictions) {
	  setCurApplyOption(applyOption);
	  setCurNumberOfTopNPredictions(numberOfTopNPredictions);
	  setModelName(modelName);
      // As with predictions, a null map keeps the current columns.
      if ( predictionColumns != null )
	      setCurPredictionColumns(new HashMap(predictionColumns));

      if ( predictions != null )
          setCurPredictions(new Vector(predictions));
  }

  public void restoreToDefaultSettings(AbstractApplyActivity crtApplyActivity)
  {
	// Only the mode, N, predictions and prediction columns are taken from the activity; the model
	// name and supplemental attributes stay unchanged.
	setCurApplyOption( crtApplyActivity.getApplyOption());
	setCurNumberOfTopNPredictions(crtApplyActivity.getNumberOfTopNPredictions());
	setCurPredictions( crtApplyActivity.getPredictions());
	setCurPredictionColumns(crtApplyActivity.getPredictionColumns());
  }
  
  public void restoreSettings(ApplyStepOptions other)
  {
	// The same four fields as restoreToDefaultSettings are copied, through the copying setters.
	setCurApplyOption( other.getCurApplyOption());
	setCurNumberOfTopNPredictions( other.getCurNumberOfTopNPredictions());
	setCurPredictions( other.getCurPredictions() );
	setCurPredictionColumns( other.getCurPredictionColumns() );
  }
	  
  protected void validateTopNPredictions(Vector validations) throws Exception
  {
     // Only a missing N is reported here; the classification subclass adds the range check.
     if ( getCurNumberOfTopNPredictions() == null )
     {
        String errorText = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
        String[] fields = { ResourceUtilities.getUILabel("APPLY_OPTION_TOPN_VALUE") };
        validations.add(new StateValidation(ApplyOutputOptionError.TOP_N_EMPTY, errorText, fields));
     }
  }
  
  /**
   * Empty hook, so the specific-targets mode adds no errors unless a subclass overrides it.
   */
  protected void validateSpecificPredictions(Vector validations) throws Exception
  {
  }

  public void validate(Vector validations) throws Exception
  {
	    // compareTo returns 0 only for an exact, case-sensitive match, so "topn_targets" would
	    // fall through and go unchecked.
	    if ( getCurApplyOption().compareTo(ApplyStepOptions.TOPN_TARGETS) == 0 )
	    {
	        validateTopNPredictions( validations );
	    }
	    else
	    if ( getCurApplyOption().compareTo(ApplyStepOptions.SPECIFIC_TARGETS) == 0 )
	    {
	        validateSpecificPredictions(validations);
	    }
  }

  public void setModelName(String modelName) {
	this.modelName = modelName;
  }
  
  public String getModelName() {
	return modelName;
  }

	public void setCurSupplementalAttributes(Vector curSupplementalAttributes) {
	    // The setter stores a copy, but the getter returns the stored Vector itself, so changes
	    // made through the getter change this object's state.
	    this.curSupplementalAttributes = curSupplementalAttributes != null ? new Vector(curSupplementalAttributes) : null;
	}
	
	public Vector getCurSupplementalAttributes() {
	    return curSupplementalAttributes;
	}

	public void setCurPredictions(Vector curPredictions) {
	    this.curPredictions = (curPredictions != null ? new Vector(curPredictions) : null);
	}

	public Vector getCurPredictions() {
	    return curPredictions;
	}

	public void setCurNumberOfTopNPredictions(Integer curNumberOfTopNPredictions) {
	    this.curNumberOfTopNPredictions = curNumberOfTopNPredictions;
	}

	public Integer getCurNumberOfTopNPredictions() {
	    return curNumberOfTopNPredictions;
	}
	
  public void setSupplementalDataSource(LDSDataSource dataSource) 
  {
    supplementalDataSource = dataSource;
  }

  public void setCurApplyOption(String crtApplyOption) {
	this.curApplyOption = crtApplyOption;
  }
  
  public String getCurApplyOption() {
	return curApplyOption;
  }
  
  public void setCurPredictionColumns(HashMap target)
  {
	  // This is a shallow copy: keys and values are shared with the map passed in.
	  curPredictionColumns = (target != null ? new HashMap(target) : null);
  }
  
	public HashMap getCurPredictionColumns() {
	return curPredictionColumns;
  }

}
