package oracle.dmt.dm4j.activity.task;

import java.awt.Component;
import java.sql.Connection;
import java.util.Date;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.data.ActivityUtils;
import oracle.dmt.dm4j.activity.steps.AbstractMiningStep;
import oracle.dmt.dm4j.activity.steps.AbstractStep;
import oracle.dmt.dm4j.activity.steps.AbstractTransformationStep;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.SwingWorkerBasic;
import oracle.dmt.dm4j.browser.viewer.activity.ActivityStepPanel;
import oracle.dmt.dm4j.browser.viewer.activity.ActivityViewer;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * This task extends the SwingWorkerBasic and gives a starting point when running a new activity.
 * When calling start on a task, it will start by running the 'construct()' method, which runs the steps
 * through the 'runSteps()' method, and then 'finished()' sets the final state.
 * 
 * @see oracle.dmt.dm4j.browser.SwingWorkerBasic
 */
public class ActivityTask	extends SwingWorkerBasic
{
	// The activity that this task is running
	private AbstractActivity _activity;
	// The state the activity is in
	private int _state;
	// The date time field for after the activity has finished
	private Date _endTimeStamp;
	// The index of the step to start at
	private int _beginIndex;
	// The number of steps that should be run
	private int _stepsToRunCount;
	// The number of steps that have been run
	private int _stepsAlreadyRun;
	// The last step that just ran
	private int _lastStepRun;


	// Used for concurrent access
	private Object _syncObj = new Object();

	// State flags; a state may combine several of them
	public static final int IDLE = 2;
	/**
	 * Each constant is a single bit, so a state is an OR of flags, and isState checks that every
	 * bit of the given flag is set.
	 */
	public static final int STARTING = 4;
	public static final int RUNNING = 8;
	public static final int CANCELLING = 16;
	public static final int CANCELLED = 32;
	public static final int FINISHED = 64;
	public static final int FAILED = 128;


	/**
	 * ActivityTask constructor that finds the starting place in the activity and updates the state.
	 * It also finds out which steps will need to be run.
	 * 
	 * @param activity The activity that this task holds.
	 */
	public ActivityTask(AbstractActivity activity)
	{
		super();
		_activity = activity;
		// The state starts as STARTING | RUNNING, so getIsRunning is already true before the
		// worker thread calls construct.
		setState(STARTING | RUNNING);

		_stepsAlreadyRun = 0;
		_lastStepRun = -1;
		_endTimeStamp = null;

		AbstractStep oLastCompleted = _activity.findLastCompletedStep();
		if (oLastCompleted == null)
		{
			_beginIndex = 0;
		}
		else
		{
			// The run resumes after the last completed step. With steps 0..4 and step 2 completed,
			// it begins at index 3.
			_beginIndex = _activity.findStepIndex(oLastCompleted) + 1;
		}

		int iStepCount = _activity.getSteps().size();
		// Only enabled steps from the begin index onward are counted, so getProgress measures the
		// remaining enabled work and not the whole activity.
		for (int i = _beginIndex; i < iStepCount; i++)
		{
			if (_activity.getStep(i).getIsEnabled())
				_stepsToRunCount++;
		}
	}

	/**
	 * Interrupts the thread and updates the state.
	 */
	public void interrupt()
	{
		super.interrupt();
		// A cancel leaves RUNNING set, so the task still counts as running in the manager until
		// finished() moves it to an IDLE state.
		setState(CANCELLING | RUNNING);
	}

	/**
	 * Updates the state and runs the steps

	 * @return the result of running the steps
	 */
	public Object construct()
	{
		Thread.currentThread().setName("DMR$ActivityTask: " + _activity.getName());
		// This clears the STARTING bit. getStateString tests STARTING before RUNNING, so without
		// this step the UI would keep showing "starting".
		setState(RUNNING);

		return runSteps();
	}

	/**
	 * When the activity is finished it sets the new state and records the end time.
	 */
	public void finished()
	{
		// runSteps returns a Boolean, and a cancel also returns true, so the CANCELLING bit
		// decides between CANCELLED and FINISHED.
		if (!(Boolean)getValue())
		{
			setState(FAILED | IDLE);
		}
		else
		{
			if (isState(CANCELLING))
				setState(CANCELLED | IDLE);
			else
				setState(FINISHED | IDLE);
		}

		// Set the time stamp
		_endTimeStamp = new Date();
	}

	/**
	 * The method that runs all of the steps
	 * The state will be updated as well as the progress bars if the steps require mining
	 * @return false if a step failed, otherwise true
	 */
	private boolean runSteps()
	{
		int iStepCount = _activity.getSteps().size();
		for (int i = _beginIndex; i < iStepCount; i++)
		{
			AbstractStep currentStep = _activity.getStep(i);

			if (!currentStep.getIsEnabled())
			{
				// mark the step as skipped
				updateUI(currentStep, ActivityStepPanel.SKIPPED);
			}	
			else
			{
				// The cancel check runs only before an enabled step, so disabled steps are still
				// marked skipped after a cancel request. A step that has already launched is never
				// stopped here.
				if (Thread.currentThread().isInterrupted() || isState(CANCELLING))
				{
					interrupt();
					// Returning true sends the task to CANCELLED instead of FAILED. The
					// interrupt() call sets CANCELLING | RUNNING so that finished() can see it.
					return true;
				}

				updateUI(currentStep, ActivityStepPanel.RUNNING);
				
				// Run the step
				if (!currentStep.launchWizard(_activity, false))
				{
					// On failure the failed index is recorded as the last step run, but
					// _stepsAlreadyRun is not incremented.
					setLastStepRun(i);

					// update ui
					updateUI(currentStep, ActivityStepPanel.FAILED);

					return false;
				}

				if (currentStep instanceof AbstractMiningStep)
				{
					// update the UI
					updateUI(currentStep, ActivityStepPanel.RUNNING);

					if (!waitForTaskToFinish((AbstractMiningStep)currentStep))
					{
						return false;
					}
				}
				
				if (currentStep instanceof AbstractTransformationStep)
				{
					// Since just the transformation step, update the UI as a success
					updateUI(currentStep, ActivityStepPanel.COMPLETE);
				}

				setLastStepRun(i);
				_stepsAlreadyRun++;
			}
		}
		return true;
	}

	/**
	 * Updates the ui for the step
	 * 
	 * @param currentStep The step to be updated
	 * @param status The status to change it to
	 */
	private void updateUI(AbstractStep currentStep, int status)
	{
		Component viewerComponent = BrowserFrame.getMainFrame().getViewerComponent();
		if (viewerComponent instanceof ActivityViewer)
		{
			ActivityViewer activityViewer = (ActivityViewer)viewerComponent;
			// Panels are updated only when the open viewer shows an activity with the same name.
			// Otherwise the step status is not shown until the viewer is refreshed.
			if (activityViewer.getActivity().getName().equals(_activity.getName()))
			{
				ActivityStepPanel sp = activityViewer.getStepPanelFor(currentStep);
				sp.updateStatus(status);
				if (currentStep instanceof AbstractMiningStep && !(status == ActivityStepPanel.SKIPPED))
				{
					sp.startAsyncStepMonitor((AbstractMiningStep)currentStep);
				}
			}
		}
	}

	/**
	 * Waits for the task to run for the current step
	 * This is done by checking repeatedly whether the database task is still running.
	 * 
	 * @param miningStep The current mining step that is being run
	 * @return true if the task succeeded, the mining object exists or the wait was interrupted
	 */
	private boolean waitForTaskToFinish(AbstractMiningStep miningStep)
	{
		boolean isSuccessful = false;
		OraConnection oraConnection = null;
		if(null == miningStep.getOutputMiningName() || miningStep.getOutputMiningName().length() == 0)
		{
			// A step with no output mining name is counted as a failure at once, before any
			// connection is opened.
			return false;
		}

		String taskName = null;
		try
		{
			// An interrupt at any of these checkpoints returns true. runSteps then goes on to the
			// next enabled step, where its own check performs the cancel.
			if (Thread.currentThread().isInterrupted()) return true;
			oraConnection = (OraConnection) DM4JConnectionManager.getConnection();
			Connection connection = oraConnection.getDatabaseConnection();
			DMEMetadata metadataObj = DMEMetadata.getInstance();

			// Creating a Task name from this Mining Object: this task name will be used to get the task detail.
			String mineSchema = ActivityUtils.mapStepToTaskType(miningStep);
			String miningObjName = miningStep.getOutputMiningName();

			if (Thread.currentThread().isInterrupted()) return true;
			boolean foundTask = false;
			taskName = metadataObj.getTaskNameForMiningObject(connection, mineSchema, miningObjName);

			if ( null != taskName)
			{
				foundTask = true;
			}
			else
			{
				System.out.println("Did not find task name for mining object: " + miningObjName);
				System.out.println("Waiting for 20 seconds for task");
				// The task row may not exist yet just after launch, so one retry is made after 20
				// seconds. If the thread is interrupted during this sleep, the catch below returns
				// true.
				Thread.sleep(20000);
				taskName = metadataObj.getTaskNameForMiningObject(connection, mineSchema, miningObjName);

				if ( null != taskName)
				{
					foundTask = true;
				}
			}

			if (foundTask)
			{
				if (Thread.currentThread().isInterrupted()) return true;
				if (!metadataObj.isTaskSuccessful(connection, taskName))
				{
					// Poll until the task is no longer running
					while ( metadataObj.isTaskRunning(connection, taskName))
					{
						try
						{
							Thread.sleep(5000);
						}
						catch (java.lang.InterruptedException e)
						{
							return true;
						}
					}

					isSuccessful = metadataObj.isTaskSuccessful(connection, taskName);
					if (!isSuccessful)
					{
						System.out.println("isTaskSuccessful returned false: Task name: " + taskName);
						System.out.println("Waiting for 5 seconds before checking again");
						// A second status check is made 5 seconds later, allowing for the task's
						// final status being recorded after it leaves the running state.
						Thread.sleep(5000);
						isSuccessful = metadataObj.isTaskSuccessful(connection, taskName);
					}
				}
				else
				{
					isSuccessful = true;
				}
			}

			if (!isSuccessful)
			{
				// As a last resort, the step counts as successful if its output mining object
				// exists, even when no task was found.
				if (!(isSuccessful = ActivityUtils.miningObjectExists(oraConnection, miningStep, miningObjName)))
				{
					System.out.println("ActivityUtils.miningObjectExists returned false. MiningName: " + miningObjName);
				}
			}

			return isSuccessful;
		}
		catch (InterruptedException e)
		{
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			if (oraConnection != null)
			{
				try
				{
					// The connection is closed on every path, including the early returns above
					// that happen after it is obtained.
					oraConnection.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the activity that the task is running
	 * 
	 * @return the activity
	 */
	public AbstractActivity getActivity()
	{
		return _activity;
	}

	/**
	 * Returns the name of the activity
	 * 
	 * @return the activity's name
	 */
	public String getName()
	{
		return _activity.getName();
	}

	/**
	 * Returns a more legible name for this task
	 * 
	 * @return A more legible name
	 */
	public String toString()
	{
		return getName();
	}

	/**
	 * Returns the state in which the activity is currently in.
	 * Used for updating the ui on the activity
	 * 
	 * @return the state represented as a string
	 */
	public String getStateString()
	{
		String sMsg = null;
		// The order of checks matters because states combine flags. For example, CANCELLING |
		// RUNNING must report cancelling and not running.
		if (isState(STARTING))
			sMsg = DM4JResourceUtilities.getActivityUIString("ACTIVITY_STARTING");
		else if (isState(CANCELLING))
			sMsg = DM4JResourceUtilities.getActivityUIString("ACTIVITY_CANCELLING");
		else if (isState(CANCELLED))
			sMsg = DM4JResourceUtilities.getActivityUIString("ACTIVITY_CANCELLED");
		else if (isState(RUNNING))
			sMsg = DM4JResourceUtilities.getActivityUIString("ACTIVITY_RUNNING");
		else if (isState(FINISHED))
			sMsg = DM4JResourceUtilities.getActivityUIString("ACTIVITY_SUCCESS");
		else if (isState(FAILED))
			sMsg = DM4JResourceUtilities.getActivityUIString("ACTIVITY_ERROR");
		else
		{
			new Exception("Inconsistent activity task state!").printStackTrace();
			sMsg = DM4JResourceUtilities.getActivityUIString("ACTIVITY_ERROR");
		}

		return sMsg;
	}

	/**
	 * Used to see if this task ever ran
	 * 
	 * @return true if it hasRan
	 */
	public boolean getHasRun()
	{
		// These three flags are set only by finished(), so this is true only after the worker has
		// completed.
		return isState(CANCELLED) || isState(FINISHED) || isState(FAILED);
	}

	public boolean getIsRunning()
	{
		synchronized (_syncObj) { return isState(RUNNING); }
	}

	/**
	 * True if the task is currently idle
	 * 
	 * @return true if it is currently idle
	 */
	public boolean getIsIdle()
	{
		synchronized (_syncObj) { return isState(IDLE); }
	}

	/**
	 * True if the task is in a starting state
	 * 
	 * @return true if it is in a starting state
	 */
	public boolean getIsStarting()
	{
		synchronized (_syncObj) { return isState(STARTING); }
	}

	/**
	 * True if the task is in a cancelling state
	 * 
	 * @return true if it is cancelling
	 */
	public boolean getIsCancelling()
	{
		synchronized (_syncObj) { return isState(CANCELLING); }
	}

	/**
	 * True if the task is cancelled
	 * 
	 * @return true if it was cancelled
	 */
	public boolean getIsCancelled()
	{
		synchronized (_syncObj) { return isState(CANCELLED); }
	}

	/**
	 * True if the task completed successfully
	 * 
	 * @return true if it completed successfully
	 */
	public boolean getIsSuccessful()
	{
		synchronized (_syncObj) { return isState(FINISHED); }
	}

	/**
	 * Checks to see if the task is in the given state
	 * 
	 * @param stateFlag the state flag to check
	 * @return true if it is in the state flag
	 */
	private boolean isState(int stateFlag)
	{
		// All bits of stateFlag must be set. This method takes no lock of its own, so only the
		// synchronized getters read the state under the lock.
		return (_state & stateFlag) == stateFlag;
	}

	/**
	 * Sets the state of the activity
	 * 
	 * @param stateFlag the state flag to set it to
	 */
	private void setState(int stateFlag)
	{
		synchronized (_syncObj) { _state = stateFlag; }
	}

	/**
	 * Gets the time that the task was completed.
	 * 
	 * @return the end time stamp
	 */
	public Date getEndTimeStamp()
	{
		return _endTimeStamp;
	}

	/**
	 * Gets the last step that ran
	 * 
	 * @return the last step run
	 */
	public int getLastStepRun()
	{
		return _lastStepRun;
	}

	/**
	 * Sets the last step run
	 * 
	 * @param lastStepRun The last step just ran
	 */
	private void setLastStepRun(int lastStepRun)
	{
		_lastStepRun = lastStepRun;
	}

	/**
	 * Gets the progress of the task
	 * 
	 * @return the progress
	 */
	public int getProgress()
	{
		int returnVal = 0;
		// With no enabled steps to run, progress is 100. Otherwise integer division rounds down: 2
		// of 3 steps gives 66.
		if (_stepsToRunCount == 0)
			returnVal = 100;
		else if(_stepsAlreadyRun == 0)
			returnVal = 0;
		else
			returnVal = (100 * _stepsAlreadyRun) / _stepsToRunCount;
		
		return returnVal;
	}

	/**
	 * Gets the number of steps that are to be run
	 * 
	 * @return the number of steps to run
	 */
	public int getStepsToRun()
	{
		return _stepsToRunCount;
	}

	/**
	 * Gets the number of steps that have already ran
	 * 
	 * @return the number of steps that have ran
	 */
	public int getStepsCompleted()
	{
		return _stepsAlreadyRun;
	}
}
