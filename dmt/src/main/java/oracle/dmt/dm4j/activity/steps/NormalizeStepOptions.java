/*
 * Holds normalization settings: the activity type, a case count, min-max and linear-scale scheme
 * flags, and a float range given by min and max. `init(at)` applies the defaults while keeping the
 * current case count. The copy constructor and `restoreSettings` copy all six fields. `validate`
 * appends `RANGE_VALIDATION` entries for a negative bound or a minimum that is not below the
 * maximum.
 */
package oracle.dmt.dm4j.activity.steps;

import java.util.Vector;

import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.transformsteps.SampleSettingsStateError;

public class NormalizeStepOptions extends AbstractStepOptions {
    
    private ActivityType at;
    /**
     * `init(ActivityType)` passes this value through unchanged, so it stays 0 on a new instance
     * until it is set.
     */
    private int caseCount;
    private boolean isMinMaxScheme;
    private boolean isLinScaleScheme;
    private float minValue;
    private float maxValue;
        
    public NormalizeStepOptions() {
        super();
    }

    public NormalizeStepOptions(NormalizeStepOptions sp) {
        super();
		this.init(sp.getActivityType(),
		          sp.getCaseCount(),
		          sp.isMinMaxScheme(),
		          sp.isLinScaleScheme(),
		          sp.getMinValue(),
		          sp.getMaxValue());
    }

    public void init(ActivityType at) {
		// The defaults turn both scheme flags on and set the range to 0 through 1.
		this.init(at, caseCount, true, true, 0, 1);
    }

    /**
     * Assigns every field in one call and is shared by the copy constructor and the public `init`.
     */
    private void init(ActivityType at, int caseCount, boolean isMinMaxScheme, 
    		 boolean isLinScaleScheme, float minValue, float maxValue) {
		this.at = at;   
		this.caseCount = caseCount;   
		this.isMinMaxScheme = isMinMaxScheme;
		this.isLinScaleScheme = isLinScaleScheme;
		this.minValue = minValue;
		this.maxValue = maxValue;
    }

    public void restoreSettings(NormalizeStepOptions sp) {
		this.setActivityType(sp.getActivityType());   
		this.setCaseCount(sp.getCaseCount());   
		this.setMinMaxScheme(sp.isMinMaxScheme());
		this.setLinScaleScheme(sp.isLinScaleScheme());
		this.setMinValue(sp.getMinValue());
		this.setMaxValue(sp.getMaxValue());
    }

	/**
	 * @param at The activityType to set.
	 */
	public void setActivityType(ActivityType at) {
		this.at = at;
	}

	/**
	 * @return Returns the activityType.
	 */
	public ActivityType getActivityType() {
		return this.at;
	}

	/**
	 * @param caseCount The caseCount to set.
	 */
	public void setCaseCount(int caseCount) {
		this.caseCount = caseCount;
	}

	/**
	 * @return Returns the caseCount.
	 */
	public int getCaseCount() {
		return caseCount;
	}

	/**
	 * @param isMinMaxScheme The minMaxScheme to set.
	 */
	public void setMinMaxScheme(boolean isMinMaxScheme) {
		this.isMinMaxScheme = isMinMaxScheme;
	}

	/**
	 * @return Returns the minMaxScheme.
	 */
	public boolean isMinMaxScheme() {
		return this.isMinMaxScheme;
	}

	/**
	 * @param isLinScaleScheme The linScaleScheme to set.
	 */
	public void setLinScaleScheme(boolean isLinScaleScheme) {
		this.isLinScaleScheme = isLinScaleScheme;
	}

	/**
	 * @return Returns the linScaleScheme.
	 */
	public boolean isLinScaleScheme() {
		return this.isLinScaleScheme;
	}

	/**
	 * @param minValue The minValue to set.
	 */
	public void setMinValue(float minValue) {
		this.minValue = minValue;
	}

	/**
	 * @return Returns the minValue.
	 */
	public float getMinValue() {
		return this.minValue;
	}

	/**
	 * @param maxValue The maxValue to set.
	 */
	public void setMaxValue(float maxValue) {
		this.maxValue = maxValue;
	}

	/**
	 * @return Returns the maxValue.
	 */
	public float getMaxValue() {
		return this.maxValue;
	}

	/**
	 * The three checks are independent, and each adds a `RANGE_VALIDATION` entry with the
	 * min-value label, "0" and the max as parameters. For example, min -1 and max -2 add all three
	 * entries (since -1 >= -2), while min 2 and max 1 add only the last.
	 */
	public void validate(Vector validations) throws Exception {
		
		if (minValue < 0) {
			String msg = ResourceUtilities.getstateExceptionMessage("RANGE_VALIDATION");
			String label1 = ResourceUtilities.getUILabel("NORMALIZE_SCHEME_MIN_VALUE");
			String label2 = "0";
			String label3 = maxValue + "";
			String [] params = {label1, label2, label3};				
			validations.add(new StateValidation(SampleSettingsStateError.RANGE_VALIDATION,msg,params));
		}

		// This check takes the same three parameters as the minimum check.
		if (maxValue < 0) {
			String msg = ResourceUtilities.getstateExceptionMessage("RANGE_VALIDATION");
			String label1 = ResourceUtilities.getUILabel("NORMALIZE_SCHEME_MIN_VALUE");
			String label2 = "0";
			String label3 = maxValue + "";
			String [] params = {label1, label2, label3};				
			validations.add(new StateValidation(SampleSettingsStateError.RANGE_VALIDATION,msg,params));
		}

		// Equal bounds are rejected as well: min 1 and max 1 add an entry.
		if (minValue >= maxValue) {
			String msg = ResourceUtilities.getstateExceptionMessage("RANGE_VALIDATION");
			String label1 = ResourceUtilities.getUILabel("NORMALIZE_SCHEME_MIN_VALUE");
			String label2 = "0";
			String label3 = maxValue + "";
			String [] params = {label1, label2, label3};				
			validations.add(new StateValidation(SampleSettingsStateError.RANGE_VALIDATION,msg,params));
		}
	}

}
