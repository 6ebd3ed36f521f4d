/*
 * Holds the Naive Bayes build settings for an activity step: a target-priors map, a chosen target
 * value, a weighted-score flag, a binary-class flag, and singleton and pairwise thresholds. `init`
 * clears the target settings, while `restoreToDefaultSettings` reloads them from the activity;
 * both then reset the thresholds to 0. The copy constructor and `restoreSettings` copy every field
 * from another instance. `validate` appends `StateValidation` entries to a caller-supplied
 * `Vector` and does not throw for invalid values. The priors map can also be exchanged with a
 * `TargetValueDataSource`.
 */
package oracle.dmt.dm4j.activity.steps;

import java.util.HashMap;
import java.util.Vector;

import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.datasources.TargetValueDataSource;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.miningsteps.NaiveBayesAlgorithmStateError;
import oracle.dmt.dm4j.wizard.validation.miningsteps.TargetStateError;

public class NaiveBayesBuildStepOptions extends BuildStepOptions {

	/**
	 * Null when no priors were supplied. `initTargetValues` stores its own copy, but the setter,
	 * copy constructor and `restoreSettings` keep the caller's map reference.
	 */
	private HashMap curTargetPriors;
	private String curTargetValue;
	private boolean curWeightedScore;
	/**
	 * `initTargetValues` sets this flag only from whether a target value was given, and `validate`
	 * then demands that the target value be present.
	 */
	private boolean curBinaryClass;
	private Double singletonThreshold;
	private Double pairwiseThreshold;

	public NaiveBayesBuildStepOptions() {
		super();
	}

	/**
	 * The priors map is assigned by reference, so this instance and `sp` share one map and a
	 * change through either is seen by both.
	 */
	public NaiveBayesBuildStepOptions(NaiveBayesBuildStepOptions sp) {
		super();
		setCurTargetPriors(sp.getCurTargetPriors());
		setCurTargetValue(sp.getCurTargetValue());
		setCurWeightedScore(sp.isCurWeightedScore());
		setCurBinaryClass(sp.isCurBinaryClass());
		setPairwiseThreshold(sp.getPairwiseThreshold());
		setSingletonThreshold(sp.getSingletonThreshold());
	}

	public void init(ActivityType at) {
		// The activity type is ignored. Passing null clears the priors and the target value, which
		// makes the binary-class flag false; the weighted-score flag is also set to false.
		initTargetValues(null, null, false);
		initAlgorithms();
	}	

	public void initTargetValues(HashMap h, String targetValue, boolean weightedScore) {
		// Copying the map keeps later edits to the caller's map out of these options.
		this.setCurTargetPriors(h == null ? null : new HashMap<Object,Object>(h));			
		this.setCurBinaryClass(targetValue != null);
		this.setCurTargetValue(targetValue);
		this.setCurWeightedScore(weightedScore);
	}
	
	public void initAlgorithms() {
		// 0 lies inside the inclusive range of 0 to 1 that the threshold checks accept, so fresh
		// defaults pass validation.
		this.setPairwiseThreshold(new Double(0));
		this.setSingletonThreshold(new Double(0));		
	}
	
	public void restoreToDefaultSettings(AbstractActivity aa) {
	    AbstractActivity activity = aa;

	    // The weighted-score flag takes the activity's cost-matrix setting, and a non-null
	    // activity target value turns on binary-class mode.
	    initTargetValues(activity.getBuildPriors(), activity.getTargetValue(), activity.useBuildCostMatrix());
		initAlgorithms();
	}
	
	/**
	 * Like the copy constructor, this shares the priors map with `sp` rather than duplicating it.
	 */
	public void restoreSettings(NaiveBayesBuildStepOptions sp) {

		this.setCurTargetPriors(sp.getCurTargetPriors());
		this.setCurTargetValue(sp.getCurTargetValue());
		this.setCurWeightedScore(sp.isCurWeightedScore());
		this.setCurBinaryClass(sp.isCurBinaryClass());
		this.setSingletonThreshold(sp.getSingletonThreshold());
		this.setPairwiseThreshold(sp.getPairwiseThreshold());		
	}
		
	public void setSingletonThreshold(Double singletonThreshold) {
		this.singletonThreshold = singletonThreshold;
	}

	public Double getSingletonThreshold() {
		return singletonThreshold;
	}

	public void setPairwiseThreshold(Double pairwiseThreshold) {
		this.pairwiseThreshold = pairwiseThreshold;
	}

	public Double getPairwiseThreshold() {
		return pairwiseThreshold;
	}

	/**
	 * Adds an EMPTY entry, carrying the `REQUIRED_FIELD` message and the field label, when the
	 * threshold is null. Adds an INVALID entry when it lies outside 0 to 1 inclusive; for example,
	 * 1.5 is flagged and 1.0 passes.
	 */
	protected void validateSingletonThreshold(Vector validations)
	throws Exception {

		if (this.singletonThreshold == null) {
			String msg = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
			String label = ResourceUtilities.getUILabel("ALGO_NB_SINGLETON_THRESHOLD");
			String [] params = {label};				
			validations.add(new StateValidation(NaiveBayesAlgorithmStateError.ALGO_NB_SINGLETON_THRESHOLD_EMPTY,msg,params));
		} else {
			double d = this.singletonThreshold.doubleValue();

			if ((d < 0) || (d > 1)) {
				validations.add(new StateValidation(NaiveBayesAlgorithmStateError.ALGO_NB_SINGLETON_THRESHOLD_INVALID));
			}
		}
	}

	/**
	 * Same checks as the singleton threshold: null adds EMPTY with the label, and a value below 0
	 * or above 1 adds INVALID.
	 */
	protected void validatePairwiseThreshold(Vector validations)
	throws Exception {

		if (this.pairwiseThreshold == null) {
			String msg = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
			String label = ResourceUtilities.getUILabel("ALGO_NB_PAIRWISE_THRESHOLD");
			String [] params = {label};				
			validations.add(new StateValidation(NaiveBayesAlgorithmStateError.ALGO_NB_PAIRWISE_THRESHOLD_EMPTY,msg,params));
		} else {
			double d = this.pairwiseThreshold.doubleValue();

			if ((d < 0) || (d > 1)) {
				validations.add(new StateValidation(NaiveBayesAlgorithmStateError.ALGO_NB_PAIRWISE_THRESHOLD_INVALID));
			}
		}
	}
	
	/**
	 * The target value is required only in binary-class mode. Both thresholds are checked whatever
	 * the outcome, so a single call can add up to three entries.
	 */
	public void validate(Vector validations) throws Exception {
		if (isCurBinaryClass()) {
			if (this.curTargetValue == null) {
				validations.add(new StateValidation(TargetStateError.TARGET_EMPTY));				
			}
		}
		this.validateSingletonThreshold(validations);
		this.validatePairwiseThreshold(validations);
	}

	/**
	 * @param h The targetPriors to set.
	 */
	public void setCurTargetPriors(HashMap h) {
		this.curTargetPriors = h;
	}

	/**
	 * @return Returns the targetPriors.
	 */
	public HashMap getCurTargetPriors() {
		return this.curTargetPriors;
	}

	/**
	 * @param targetValue The targetValue to set.
	 */
	public void setCurTargetValue(String targetValue) {
		this.curTargetValue = targetValue;
	}

	/**
	 * @return Returns the targetValue.
	 */
	public String getCurTargetValue() {
		return this.curTargetValue;
	}

	/**
	 * @param binaryClass The binaryClass to set.
	 */
	public void setCurBinaryClass(boolean binaryClass) {
		this.curBinaryClass = binaryClass;
	}

	/**
	 * @return Returns the binaryClass.
	 */
	public boolean isCurBinaryClass() {
		return this.curBinaryClass;
	}
	
	/**
	 * Replaces the priors with the data source's percentages. If that call throws, the exception
	 * is dropped and the current priors stay as they were.
	 */
	public void setTargetValueDataSource(TargetValueDataSource tvds) {
		try {
			this.curTargetPriors = tvds.getTargetPriorPct();			
		} catch (Exception e) {
		}
	}

	/**
	 * Builds a data source from the activity's priors and the current priors, then runs it.
	 * Returns null if either step throws, so callers must handle null.
	 */
	public TargetValueDataSource getTargetValueDataSource(AbstractActivity activity) {
		TargetValueDataSource tvds = null;
		try {
			tvds = new TargetValueDataSource(activity.getTargetPriors(), this.getCurTargetPriors());
						
			tvds.run();
		} catch (Exception e) {
			tvds = null;
		}
		return tvds;
	}

	public void setCurWeightedScore(boolean curWeightedScore) {
		this.curWeightedScore = curWeightedScore;
	}

	public boolean isCurWeightedScore() {
		return curWeightedScore;
	}

}
