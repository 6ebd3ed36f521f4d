/*
 * Holds the O-Cluster build settings: sensitivity, maximum buffer size and the number of clusters,
 * each stored as a nullable wrapper. `init(at)` and `restoreToDefaultSettings` set the defaults
 * 0.5, 50000 and 10. The copy constructor and `restoreSettings` copy all three values. `validate`
 * checks the cluster count first and stops early if the validation vector then holds any error;
 * otherwise it checks sensitivity and buffer size.
 */
package oracle.dmt.dm4j.activity.steps;

import java.util.Vector;

import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.miningsteps.OClusterAlgorithmStateError;

public class OClusterBuildStepOptions extends BuildStepOptions {

	private Double sensitivity;
	private Long maximumBufferSize;
	private Integer oclusterNumberOfClusters;
	
	public OClusterBuildStepOptions() {
		super();
	}

	/**
	 * Copies the wrapper references. Sharing them is harmless because `Double`, `Long` and
	 * `Integer` are immutable.
	 */
	public OClusterBuildStepOptions(OClusterBuildStepOptions kmsp) {
		super();
		init(kmsp.getSensitivity(),
			 kmsp.getMaximumBufferSize(),
			 kmsp.getOclusterNumberOfClusters());
	}

	/**
	 * The activity type is ignored, so `restoreToDefaultSettings` can pass null.
	 */
	public void init(ActivityType at) {
		init(new Double(0.5),
			 new Long(50000),
			 new Integer(10));
	}
	
	private void init(Double sensitivity, Long maximumBufferSize, Integer oclusterNumberOfClusters) {
		this.sensitivity = sensitivity;
		this.maximumBufferSize = maximumBufferSize;
		this.oclusterNumberOfClusters = oclusterNumberOfClusters;		
	}
	
	public void restoreToDefaultSettings(AbstractActivity aa) {
		init(null);
	}
	
	public void restoreSettings(OClusterBuildStepOptions kmsp) {
		this.setSensitivity(kmsp.getSensitivity());
		this.setMaximumBufferSize(kmsp.getMaximumBufferSize());
		this.setOclusterNumberOfClusters(kmsp.getOclusterNumberOfClusters());
	}
	
	public void setSensitivity(Double sensitivity) {
		this.sensitivity = sensitivity;
	}
	
	public Double getSensitivity() {
		return this.sensitivity;
	}
	
	public void setMaximumBufferSize(Long maximumBufferSize) {
		this.maximumBufferSize = maximumBufferSize;
	}

	public Long getMaximumBufferSize() {
		return maximumBufferSize;
	}

	public void setOclusterNumberOfClusters(Integer oclusterNumberOfClusters) {
		this.oclusterNumberOfClusters = oclusterNumberOfClusters;
			
	}

	public Integer getOclusterNumberOfClusters() {
		return oclusterNumberOfClusters;
	}
		
	/**
	 * A null count adds EMPTY with the `REQUIRED_FIELD` message and label. A count below 1 adds
	 * INVALID with `Integer.MAX_VALUE` as its parameter; for example, 0 is flagged and 10 passes.
	 */
	public void validateNumberOfClusters(Vector validations) throws Exception {
		
		if (this.oclusterNumberOfClusters == null) {
			String msg = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
			String label = ResourceUtilities.getUILabel("OCLUSTER_MAX_NUMBER_CLUSTERS");
			String [] params = {label};				
			validations.add(new StateValidation(OClusterAlgorithmStateError.ALGO_OCLUSTER_NUMBER_OF_CLUSTERS_EMPTY,msg,params));		
		} else {
			if (this.oclusterNumberOfClusters.intValue() < 1 || this.oclusterNumberOfClusters.intValue() > Integer.MAX_VALUE) {
				String msg = ResourceUtilities.getstateExceptionMessage("ALGO_OCLUSTER_NUMBER_OF_CLUSTERS_INVALID");
				String [] params = {String.valueOf(Integer.MAX_VALUE)};				
				validations.add(new StateValidation(OClusterAlgorithmStateError.ALGO_OCLUSTER_NUMBER_OF_CLUSTERS_INVALID,msg,params));		
			}
		}
	}
	
	public void validate(Vector validations) throws Exception {
		
		this.validateNumberOfClusters(validations);
		
		// The early return looks at every entry in the vector, including errors added before this
		// call, not only the cluster-count result.
		if (ValidationUtil.validationsContainsErrors(validations)) {
			return;
		}
		
		if (this.sensitivity == null) {
			String msg = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
			String label = ResourceUtilities.getUILabel("ALGO_OCLUSTER_SENSITIVITY");
			String [] params = {label};				
			validations.add(new StateValidation(OClusterAlgorithmStateError.ALGO_OCLUSTER_SENSITIVITY_EMPTY,msg,params));
		} else {
			// The negated form also flags NaN, since both comparisons are false for it. For
			// example, 0.5 passes and 1.2 is flagged.
			if (!(this.sensitivity >= 0.0 && this.sensitivity <= 1.0)) {
				validations.add(new StateValidation(OClusterAlgorithmStateError.ALGO_OCLUSTER_SENSITIVITY_INVALID));				
			}
		}
		if (maximumBufferSize == null) {
			String msg = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
			String label = ResourceUtilities.getUILabel("ALGO_OCLUSTER_MAXIMUM_BUFFER_SIZE");
			String [] params = {label};				
			validations.add(new StateValidation(OClusterAlgorithmStateError.ALGO_OCLUSTER_MAXIMUM_BUFFER_SIZE_EMPTY,msg,params));		
		} else {
			// The buffer size must be positive: 0 or a negative value adds INVALID with
			// `Long.MAX_VALUE` as its parameter, while the default 50000 passes.
			if (maximumBufferSize <= 0 || maximumBufferSize > Long.MAX_VALUE) {
				String msg = ResourceUtilities.getstateExceptionMessage("ALGO_KMEANS_NUMBER_OF_BINS_INVALID");
				String [] params = {String.valueOf(Long.MAX_VALUE)};				
				validations.add(new StateValidation(OClusterAlgorithmStateError.ALGO_OCLUSTER_MAXIMUM_BUFFER_SIZE_INVALID,msg,params));
			}
		}
	}
}
