/*
 * Adds classification settings to the apply options: a cost-matrix activity name, whether to use
 * the build activity's cost matrix, and whether the source is an activity. It also gives
 * database-backed lookups that the step uses to decide what may be offered: the model's build and
 * test activity names and the target values for the current predictions. Most lookups cache their
 * result in transient fields, which start empty in every new or copied object. The top-N check
 * uses the target-value lookup to cap N at the number of target rows.
 */
package oracle.dmt.dm4j.activity.steps;

import java.util.Vector;

import javax.datamining.resource.Connection;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.activity.AbstractApplyActivity;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.datasources.ClassificationTargetSource;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.miningsteps.ApplyOutputOptionError;

public class ClassificationApplyStepOptions extends ApplyStepOptions
{
	private String curCostMatrixActivity;
	private Boolean curUseCostMatrixFromBuilActivity;
	private boolean sourceIsActivity;

	/**
	 * Transient caches filled by the lookup methods below. For the Boolean flags, null means not
	 * yet looked up or the lookup failed.
	 */
	private transient ClassificationTargetSource targetValuesDataSource;

	private transient Vector testActivities;
	private transient String buildActivity;
	private transient Boolean buildActivityAllowed;
	private transient Boolean testActivityAllowed;
	private transient Boolean noneActivityAllowed;

	public ClassificationApplyStepOptions() {
		super();

		targetValuesDataSource = null;
		buildActivityAllowed = null;
		testActivityAllowed = null;
		noneActivityAllowed = null;
	}

	/**
	 * The transient caches are not copied, so the copy repeats its own database lookups.
	 */
	public ClassificationApplyStepOptions(ClassificationApplyStepOptions other) {
		super(other);
		setCurCostMatrixActivity(other.getCurCostMatrixActivity());
		setCurUseCostMatrixFromBuilActivity(other.getCurUseCostMatrixFromBuilActivity());
	    setSourceIsActivity(other.isSourceIsActivity());
	}
	  
	public void init(ActivityType at)
	{
		super.init(at);
		// By default the source is an activity and no cost-matrix choice is made; the Boolean flag
		// is left null rather than false.
		initCostMatrixActivity( true, null, null);
	}
	
	public void initCostMatrixActivity(boolean sourceIsActivity, Boolean useCostMatrixFromBuilActivity, String costMatrixActivity)
	{
		setCurCostMatrixActivity(costMatrixActivity);
		setCurUseCostMatrixFromBuilActivity(useCostMatrixFromBuilActivity);
		setSourceIsActivity(sourceIsActivity);
	}

	public void restoreToDefaultSettings(AbstractApplyActivity clsApply)
	{
		// The source-is-activity flag is not touched here.
		super.restoreToDefaultSettings(clsApply);
		setCurCostMatrixActivity( clsApply.getCostMatrixActivity() );
		setCurUseCostMatrixFromBuilActivity( clsApply.getUseBuildActivityCostMatrix() );
	}
	  
	public void restoreSettings(ClassificationApplyStepOptions other)
	{
		// The source-is-activity flag keeps its current value; only the cost-matrix settings
		// follow the other object.
		super.restoreSettings(other);
		setCurCostMatrixActivity( other.getCurCostMatrixActivity() );
		setCurUseCostMatrixFromBuilActivity( other.getCurUseCostMatrixFromBuilActivity() );
	}
	
	public void setCurCostMatrixActivity(String curCostMatrixActivity) {
		this.curCostMatrixActivity = curCostMatrixActivity;
	}

	public String getCurCostMatrixActivity() {
		return curCostMatrixActivity;
	}

	/**
	 * Every call opens a new connection and builds and runs a fresh target source for the current
	 * model name, prediction columns and predictions. On success that source is cached and
	 * returned. On any exception the source from an earlier successful call is returned, or null
	 * if there was none. The connection is closed in the finally block, and errors from closing
	 * are ignored.
	 */
	public ClassificationTargetSource getTargetValuesDataSource()
	{
		ClassificationTargetSource ds = null;
		Connection conn = null;
		try
		{
			conn = DM4JConnectionManager.getConnection();
	        ds = new ClassificationTargetSource(conn, modelName, getCurPredictionColumns(), getCurPredictions());
			ds.run();
			targetValuesDataSource = ds;
		} catch (Exception exc ) {
		} finally {
			if (conn != null)
			{
				try {
					conn.close();
				} catch (Exception exc) {}
			}
		}		
		return targetValuesDataSource;
	}
	
	public Vector getTestActivities()
	{
		// A result is cached only when the lookup returns non-null; after an exception or a null
		// result the next call queries again.
		if (testActivities == null)
		{
			DMEMetadata dme;
			java.sql.Connection jdbcConn = null;
			
			try
			{
				jdbcConn = DM4JConnectionManager.getDbConnection();
				dme = DMEMetadata.getInstance();
				testActivities = dme.getTestActivityNameForModel(jdbcConn, modelName);
			} catch (Exception exc )
			{
			} finally {
				try {
					if (jdbcConn != null) jdbcConn.close();
				} catch (Exception exc) {}
			}
		}

		return testActivities;
	}

	public void setSourceIsActivity(boolean sourceIsActivity) {
		this.sourceIsActivity = sourceIsActivity;
	}

	public boolean isSourceIsActivity() {
		return sourceIsActivity;
	}	
	
	public void setCurUseCostMatrixFromBuilActivity(Boolean curUseCostMatrixFromBuilActivity) {
		this.curUseCostMatrixFromBuilActivity = curUseCostMatrixFromBuilActivity;
	}

	public Boolean getCurUseCostMatrixFromBuilActivity() {
		return curUseCostMatrixFromBuilActivity;
	}

	/**
	 * If the lookup throws, the flag stays null and false is returned, so the next call
	 * tries again. This call also fills the buildActivity cache.
	 */
	public boolean isBuildActivityAllowed()
	{
		if (buildActivityAllowed == null)
		{
			DMEMetadata dme;
			java.sql.Connection jdbcConn = null;
			
			try
			{
				jdbcConn = DM4JConnectionManager.getDbConnection();
				dme = DMEMetadata.getInstance();
				buildActivity = dme.getBuildActivityNameForModel(jdbcConn, getModelName());
				// A null name is cached as FALSE, so later calls do not query the database again.
				buildActivityAllowed = buildActivity != null ? Boolean.TRUE : Boolean.FALSE;
			} catch (Exception exc )
			{
			} finally {
				try {
					if (jdbcConn != null) jdbcConn.close();
				} catch (Exception exc) {}
			}
		}

		return Boolean.TRUE.equals(buildActivityAllowed);
	}
	
	public boolean isTestActivityAllowed()
	{
		if (testActivityAllowed == null)
		{
			Vector activities = null;
			DMEMetadata dme;
			java.sql.Connection jdbcConn = null;
			
			try
			{
				jdbcConn = DM4JConnectionManager.getDbConnection();
				dme = DMEMetadata.getInstance();
				activities = dme.getTestActivityNameForModel(jdbcConn, getModelName());
				// A null list from the lookup counts as no test activities.
				testActivityAllowed = activities != null && activities.size() > 0 ? Boolean.TRUE : Boolean.FALSE;
			} catch (Exception exc )
			{
			} finally {
				try {
					if (jdbcConn != null) jdbcConn.close();
				} catch (Exception exc) {}
			}
		}

		return Boolean.TRUE.equals(testActivityAllowed);
	}

	public boolean isNoneActivityAllowed()
	{
		// No database lookup is made; this is the opposite of the source-is-activity flag.
		return !isSourceIsActivity();
	}
	
	public String getBuildActivity()
	{
		// This shares the buildActivity cache with isBuildActivityAllowed. A model with no build
		// activity stays null, so each call queries again.
		if (buildActivity == null)
		{
			DMEMetadata dme;
			java.sql.Connection jdbcConn = null;
			
			try
			{
				jdbcConn = DM4JConnectionManager.getDbConnection();
				dme = DMEMetadata.getInstance();
				buildActivity = dme.getBuildActivityNameForModel(jdbcConn, getModelName());
			} catch (Exception exc )
			{
			} finally {
				try {
					if (jdbcConn != null) jdbcConn.close();
				} catch (Exception exc) {}
			}
		}

		return buildActivity;
	}
	
	protected void validateTopNPredictions(Vector validations) throws Exception
	{
		super.validateTopNPredictions(  validations );
	     // The range check runs only when ValidationUtil finds no errors in the vector so far,
	     // including errors added by earlier checks.
	     if ( !ValidationUtil.validationsContainsErrors(validations))
	        {
	        	ClassificationTargetSource targetSource = getTargetValuesDataSource();
	        	// A failed target query returns null here, which counts as no target rows.
	        	int totalNumTargets = targetSource != null ? targetSource.getRowCount() : 0;
	        	// The accepted range is 1 up to the number of target rows. With 3 targets, N = 4
	        	// or N = 0 fails and the message gets "3"; N = 3 passes. If the lookup failed, the
	        	// total is 0, so every N fails.
	        	if ((curNumberOfTopNPredictions.intValue() <= 0) ||
	            	(curNumberOfTopNPredictions.intValue() > totalNumTargets) )
	        	{
	                String exText = ResourceUtilities.getstateExceptionMessage("APPLY_OPTION_MAXIMUM_RANKED_PREDICTIONS");
	                String[] plurals = { String.valueOf(totalNumTargets) };
	                validations.add(new StateValidation(ApplyOutputOptionError.APPLY_OPTION_BOTN_MAXIMUM_RANKED_PREDICTIONS, exText, plurals));
	        	}
	        } 
	} 


}
