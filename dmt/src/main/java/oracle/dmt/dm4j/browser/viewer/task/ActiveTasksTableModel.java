package oracle.dmt.dm4j.browser.viewer.task;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.UserPreferences;
import oracle.dmt.dm4j.datasources.DMEMetadata;

/**
 * 
 * Lists active/running tasks on the server.
 */
public class ActiveTasksTableModel extends TasksTableModel {
	private String[] _columnNames =
			{ DM4JResourceUtilities.getUIString("TASK_COLUMN_NAME"),
					DM4JResourceUtilities.getUIString("TASK_COLUMN_STATUS") };

	public ActiveTasksTableModel() {
	}

	/**
	 * Load and initialize tasks.
	 */
	public void load(Connection dbConnection) {
		// Whatever getTasks returns replaces the task list. That can be null when the main frame
		// is missing, and then getRowCount will throw.
		_tasks = getTasks(dbConnection);
	}

	public int getColumnCount() {
		return _columnNames.length;
	}

	public int getRowCount() {
		return _tasks.size();
	}

	public String getColumnName(int column) {
		return _columnNames[column];
	}

	/**
	 * Rows come straight from the loaded vector, so row order is whatever DMEMetadata.getTasks
	 * returns.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		TaskItemInfo TaskItemInfo = (TaskItemInfo) _tasks.get(rowIndex);
		switch (columnIndex) {
			case 0:
				return TaskItemInfo.getName();
			case 1:
				return TaskItemInfo.getState();
			default:
				return (DM4JResourceUtilities.getUIString("COMMON_NOT_AVAILABLE"));
		}
	}

	public Vector getTasks(Connection conn) {
		Hashtable it = null;
		Vector tasks = new Vector();
		String taskName = " ";
		String taskState = null;

		// The age preference is read again on each load, so a change takes effect at the next
		// poll.
		_maxAge = UserPreferences.getInstance().getFinishedTasksAge();

		try {
			// With no main frame, this returns null rather than an empty list.
			if (BrowserFrame.getMainFrame() == null)
				return null;

			DMEMetadata metadataClass = DMEMetadata.getInstance();
			Vector tasksTable =
					metadataClass.getTasks(conn, new Integer(_maxAge));
			Enumeration e = tasksTable.elements();

			while (e.hasMoreElements()) {
				it = (Hashtable) e.nextElement();
				taskName = (String) it.get("TASK_NAME");
				taskState = (String) it.get("TASK_STATE");
				tasks.add(new TaskItemInfo(taskName, taskState));
			}
		} catch (Exception e) {
			// Any failure while fetching is printed and gives back the rows collected so far,
			// which may be none. The table then appears to have fewer tasks instead of showing an
			// error.
			e.printStackTrace();
		}

		return tasks;
	}

	/**
	 * Object that represents the name and state of a task.
	 */
	class TaskItemInfo {
		private String _name = null;
		private String _state = null;

		/**
		 * Create the object with the underlying Object name and state.
		 */
		TaskItemInfo(String name, String state) {
			_name = name;
			_state = state;
		}

		/**
		 * Return underlying object's name.
		 */
		public String getName() {
			return (_name);
		}

		/**
		 * Return underlying object's state.
		 */
		public String getState() {
			return (_state);
		}

		/**
		 * New toString method is used to return the name in every place the
		 * task appears.
		 */
		public String toString() {
			return getName();
		}
	}
}
