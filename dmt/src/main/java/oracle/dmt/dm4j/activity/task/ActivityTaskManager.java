package oracle.dmt.dm4j.activity.task;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.browser.UserPreferences;

/**
 * This controls the list of the activity tasks.
 * These tasks will use this interface when running in order to see the states of other tasks and such 
 */
public class ActivityTaskManager
{
	// This is the static instance of this singleton
	private static ActivityTaskManager _instance = null;
	// The tasks, keyed by activity name
	private Map _threads;

	// Map that may drop its eldest task once that task has run
	class CustomLinkedHashMap extends LinkedHashMap
	{
		/**
		 * LinkedHashMap calls this after each put. At most the eldest entry is dropped per put,
		 * and only if it has run and its end time is later than now plus the preference in
		 * minutes.
		 */
		protected boolean removeEldestEntry(Map.Entry eldest)
		{
			ActivityTask task = (ActivityTask)eldest.getValue();
			if (task.getHasRun())
			{
				Date endDate = task.getEndTimeStamp();
				Calendar cutoffTime = Calendar.getInstance();
				cutoffTime.add(Calendar.MINUTE, UserPreferences.getInstance().getFinishedTasksAge());

				if (endDate.compareTo(cutoffTime.getTime()) > 0)
				{
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Sets up the instance and creates a synchronized map for the threads
	 */
	private ActivityTaskManager()
	{
		// Only the individual map calls are synchronized. Iterating over the entry set in getTasks
		// is not done under the map's lock.
		_threads = Collections.synchronizedMap(new CustomLinkedHashMap());
	}

	/**
	 * Gets the instance of the manager. If is doesn't exist, it will create it.
	 * @return the manager instance
	 */
	public static ActivityTaskManager getInstance()
	{
		// The lazy creation is not synchronized, so concurrent first calls can each build their
		// own instance.
		if (_instance == null)
		{
			_instance = new ActivityTaskManager();
		}
		return _instance;
	}

	/**
	 * Checks whether any task is currently running
	 * @return true if there are still tasks running
	 */
	public boolean isRunningTasks()
	{
		// This works on a copied Vector, so tasks may change state or be removed after the copy is
		// made.
		Vector tasks = getTasks();
		Iterator i = tasks.iterator();
		while (i.hasNext())
		{
			if (((ActivityTask)i.next()).getIsRunning())
				return true;
		}
		return false;
	}

	/**
	 * Gets a vector of all of the running tasks
	 * 
	 * @return the vector of all of the running tasks
	 */
	public Vector getRunningTasks()
	{
		Vector tasks = getTasks();
		Vector returnValue = new Vector();
		for (Object o: tasks)
		{
			ActivityTask task = (ActivityTask)o;
			if (task.getIsRunning())
				returnValue.add(task);
		}
		return returnValue;
	}

	/**
	 * Gets a vector of all of the tasks in the manager
	 * 
	 * @return the vector of all tasks
	 */
	public Vector getTasks()
	{
		Vector returnValue = new Vector();
		Set entries = _threads.entrySet();
		for (Object o: entries)
		{
			Map.Entry entry = (Map.Entry)o;
			returnValue.add((ActivityTask)entry.getValue());
		}
		return returnValue;
	}

	/**
	 * Gets an activity task by the actual activity
	 * @param activity The activity to get
	 * @return The task for the input activity
	 */
	public ActivityTask getTask(AbstractActivity activity)
	{
		return (ActivityTask)_threads.get(activity.getName());
	}

	/**
	 * Gets an activity task by the name of the activity
	 * 
	 * @param taskName The name of the activity
	 * @return The task for the named activity, or null if there is none
	 */
	public ActivityTask getTask(String taskName)
	{
		return (ActivityTask)_threads.get(taskName);
	}

	/**
	 * Starts up a new activity. This creates a new task, removes any instances of that task, and puts it into the map.
	 * It will then start the task after adding it
	 * 
	 * @param activity The activity that is being added
	 */
	public void start(AbstractActivity activity)
	{
		ActivityTask oTask = new ActivityTask(activity);

		// remove the task from the list
		_threads.remove(activity.getName());

		// add the new task
		_threads.put(activity.getName(), oTask);

		oTask.start();
	}

	/**
	 * Gets the progress of the current task
	 * 
	 * @param activityName The name of the activity
	 * @return the progress of the task
	 */
	public int getTaskProgress(String activityName)
	{
		ActivityTask oTask = getTask(activityName);
		// For an unknown name, getTask returns null, and calling getProgress on it throws.
		return oTask.getProgress();
	}

	/**
	 * Stops an activity task.
	 * This is done by interrupting the current task
	 * 
	 * @param activityName The activity to end
	 */
	public void stop(String activityName)
	{
		getTask(activityName).interrupt();
	}

	/**
	 * Removes the task if it is not running
	 * 
	 * @param activityName The activity to remove
	 * @return true if it is now removed
	 */
	public boolean remove(String activityName)
	{
		ActivityTask oTask = getTask(activityName);
		// A cancelling task still has RUNNING set and so cannot be removed until finished() runs.
		if (oTask.getIsRunning())
			return false;

		_threads.remove(activityName);
		return true;
	}
}
