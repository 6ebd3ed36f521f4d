package oracle.dmt.dm4j.codegen;

// Receives the progress of a code generation run, step by step, and tells it whether the user
// has canceled
public interface ProgressDispatcher
{
	/**
	 * The number of activity steps the run goes through, for the range of a progress bar.
	 */
	public int getAllStepsCount();

	public void beginProcessActivity(int currentStepCount, String activityName);

	public void finishedProcessActivity(int currentStepCount, String activityName);

	// the activity could not generate its code
	public void errorProcessActivity(int currentStepCount, String activityName);

	/**
	 * Lets the run learn whether to stop; true means the user has canceled.
	 */
	public boolean hasUserCanceled();
}
