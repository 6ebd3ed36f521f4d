package oracle.dmt.dm4j.activity;

/**
 * Creates activities based on the type desired.
 * 
 * 
 */
public class ActivityFactory {

	/**
	 * Lazily created singleton; creation is not synchronized.
	 */
	private static ActivityFactory _instance = null;

	/**
	 * Creates a factory instance.
	 *
	 * @return the activity factory
	 * @throws Exception the exception
	 */
	public static ActivityFactory getInstance() throws Exception {
		if (null == _instance) {
			_instance = new ActivityFactory();

		}
		return _instance;
	}

	/**
	 * Creates the activity.
	 *
	 * @param activityType the activity type
	 * @return the abstract activity
	 * @throws Exception the exception
	 */
	public AbstractActivity createActivity(ActivityType activityType) throws Exception {
		// The activity class is loaded by name through reflection and needs a public no-argument
		// constructor.
		AbstractActivity activity = (AbstractActivity) Class.forName(
				activityType.getActivityClassName()).newInstance();
		// construct builds the step list, and every factory method then sets version 4 on the new
		// activity.
		activity.construct();
		activity
                .setVersion(4);
		return activity;
	}

	/**
	 * Creates the apply activity.
	 *
	 * @param activityType the activity type
	 * @return the abstract apply activity
	 * @throws Exception the exception
	 */
	public AbstractApplyActivity createApplyActivity(ActivityType activityType) throws Exception {
	    AbstractApplyActivity activity = null;
        // Only the types listed here have apply activities; any other type throws.
        if (activityType == ActivityType.NAIVE_BAYES)
            activity = new NaiveBayesApplyActivity();
        else if (activityType == ActivityType.ADAPTIVE_NAIVE_BAYES)
            activity = new AdaptiveBayesApplyActivity();
        else if (activityType == ActivityType.SVM_CLASSIFICATION)
            activity = new SVMClassificationApplyActivity();
        else if (activityType == ActivityType.SVM_REGRESSION)
            activity = new SVMRegressionApplyActivity();
        else if(activityType == ActivityType.SVM_SINGLE_CLASS)
                activity = new AnomalyDetectionApplyActivity();
        else if (activityType == ActivityType.NON_NEGATIVE_MATIX_FACTORIZATION)
            activity = new NMFApplyActivity();
        else if (activityType == ActivityType.O_CLUSTER)
            activity = new OClusterApplyActivity();
        else if (activityType == ActivityType.K_MEANS_CLUSTER)
            activity = new KMeansApplyActivity();
        else if (activityType == ActivityType.DECISION_TREE)
            activity = new DecisionTreeApplyActivity();
	    else
	        throw new Exception("Unexpected build activity type encountered.");
		activity.construct();
		activity
                .setVersion(4);
		return activity;
	}

    /**
     * Creates the test activity.
     *
     * @param activityType the activity type
     * @return the test activity
     * @throws Exception the exception
     */
    public AbstractApplyActivity createTestActivity(ActivityType activityType) throws Exception {
        AbstractApplyActivity activity = null;
        // Test activities exist only for the classification and regression types below; others
        // throw.
        if (activityType == ActivityType.NAIVE_BAYES)
            activity = new NaiveBayesTestActivity();
        else if (activityType == ActivityType.ADAPTIVE_NAIVE_BAYES)
            activity = new AdaptiveBayesTestActivity();
        else if (activityType == ActivityType.SVM_CLASSIFICATION)
            activity = new SVMClassificationTestActivity();
        else if (activityType == ActivityType.SVM_REGRESSION)
            activity = new SVMRegressionTestActivity();
        else if (activityType == ActivityType.DECISION_TREE)
            activity = new DecisionTreeTestActivity();
        else
            throw new Exception("Unexpected build activity type encountered.");
        activity.construct();
        activity.setVersion(4);
        return activity;
    }
}
