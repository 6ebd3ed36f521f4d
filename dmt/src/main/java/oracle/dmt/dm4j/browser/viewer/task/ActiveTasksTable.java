/*
 * Shows the server's active data-mining tasks in a Swing table and keeps the list current. Until
 * the first load finishes, a one-row placeholder model is shown. When the table is attached to a
 * window, a background thread opens its own JDBC connection and reloads an ActiveTasksTableModel
 * every second. Model swaps and change events go to the event thread, and the selected tasks are
 * re-applied by name afterwards. Detaching interrupts the thread and closes the connection, with
 * _refreshLock serializing loads, selection access and that close. A context menu and double-click
 * open or stop the selected tasks; stop and delete run on a ProgressBar worker with a separate
 * mining connection and then reload the list.
 */
package oracle.dmt.dm4j.browser.viewer.task;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.util.Vector;

import javax.datamining.NamedObject;
import javax.datamining.base.Task;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.jdm.base.OraTask;

/**
 * 
 * Used for listing active/running tasks on the server.
 */
public class ActiveTasksTable extends JTable {

	/**
	 * Null until the monitor's first pass creates and loads it; once set, the monitor switches
	 * from installing the model to refreshing it.
	 */
	private ActiveTasksTableModel _model = null;
	/**
	 * Created by startMonitor and interrupted by removeNotify to end polling.
	 */
	private Thread _monitorThread = null;
	/**
	 * Progress dialog of the most recent stop or delete; the worker Runnable reads this field, so
	 * it is assigned before start is called.
	 */
	private ProgressBar _progress = null;

	/**
	 * Owned by the monitor thread, which sets it, and cleared to null by removeNotify under
	 * _refreshLock; every load checks for null, so loads are skipped after close or if opening
	 * failed.
	 */
	private Connection _dbConn = null;
	/**
	 * Guards _dbConn and model loads against the monitor thread, and serializes selection reads
	 * and writes with them.
	 */
	private Object _refreshLock = new Object();

	/**
	 * Create an active tasks table.
	 */
	public ActiveTasksTable() {
		super();
		setShowHorizontalLines(false);
		setShowVerticalLines(false);

		// Placeholder showing a single loading row until the monitor installs the real model;
		// findTask returns false while it is in place.
		setModel(new LoadingTasksModel());

		setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);

		// Double-click opens the selected task; the popup trigger is tested on both press and
		// release because platforms differ on which event carries it.
		class MenuListener extends MouseAdapter {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2)
					view_actionPerformed();
			}

			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger())
					doPopup(e);
			}

			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger())
					doPopup(e);
			}

			private void doPopup(MouseEvent e) {
				ActiveTasksTable table =
						BrowserFrame.getMainFrame().getActiveTasksTable();

				// Right-clicking an unselected row makes it the only selection so the menu acts on
				// it; right-clicking inside an existing multi-row selection keeps that selection.
				int currentRow = rowAtPoint(e.getPoint());
				if (table.isRowSelected(currentRow) == false)
					table.changeSelection(currentRow, 0, false, false);

				createContextMenu().show(table, e.getX(), e.getY());
			}
		};

		addMouseListener(new MenuListener());
	}

	/**
	 * Finds the specified Task in the table.
	 * 
	 * @param name the name of the task to find in the table
	 */
	public boolean findTask(String name) {
		if (getModel() instanceof ActiveTasksTableModel == false) {
			return false;
		}

		boolean found = false;
		// Saved first because findAndSelectTask changes the selection when it finds a match.
		String[] oldSelections = getSelection();
		found = findAndSelectTask(name);
		if (!found) {
			ActiveTasksTableModel model = (ActiveTasksTableModel) getModel();
			// On a miss the list is reloaded synchronously on the calling thread and searched
			// again, so a task created since the last poll can still be found; if it is still
			// absent, the earlier selection is restored.
			synchronized (_refreshLock) {
				if (null != _dbConn) {
					model.load(_dbConn);
					model.fireTableDataChanged();
				}
			}
			found = findAndSelectTask(name);
			if(!found){
			  // Restore previous selections
			  setSelection(oldSelections);
			}
		}
		return found;
	}
	
	
	/**
	 * Scans column 0 in row order, case-insensitively, and selects only the first match, replacing
	 * any existing selection.
	 */
	private boolean findAndSelectTask(String name){
	  boolean found = false;
		for (int i = 0; i < getRowCount(); i++) {
			String taskName = (String)getValueAt(i, 0);
			if (taskName.equalsIgnoreCase(name)) {
				changeSelection(i, 0, false, false);
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Every attach starts a new monitor thread.
	 */
	public void addNotify() {
		super.addNotify();
		startMonitor();
	}

	public void removeNotify() {
		super.removeNotify();
		if (_monitorThread != null)
			_monitorThread.interrupt();
		if (_dbConn != null) {
			try {
				// Closing under the lock keeps the monitor from being mid-load on the connection
				// when it closes.
				synchronized (_refreshLock) {
					_dbConn.close();
					_dbConn = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Create and start monitoring thread - will continuously update task list.
	 */
	private void startMonitor() {
		_monitorThread = new Thread("ODMActiveTaskMonitor") {
			public void run() {
				// Blocks until the main frame exists; if interrupted or the connection fails, this
				// is null and the loop keeps running without loading.
				_dbConn = getMonitorConnection();
				while (!Thread.interrupted()) {
					if (Thread.interrupted())
						return;
					if (_model == null) {
						_model = new ActiveTasksTableModel();
						if (Thread.interrupted())
							return;
						synchronized (_refreshLock) {
							if (null != _dbConn) {
								_model.load(_dbConn);
								// setModel must run on the event thread;
								// configureEnclosingScrollPane refreshes the scroll pane header
								// for the new column set.
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										setModel(_model);
										_model.fireTableDataChanged();

										configureEnclosingScrollPane();
									}
								});
						  }
						}
					} else {
						if (Thread.interrupted())
							return;
						synchronized (_refreshLock) {
							if (null != _dbConn) {
								// Names are captured before the reload because row positions can
								// change; the change event clears the selection, so it is
								// re-applied afterwards.
								final String[] selectedTasks =
										getSelection();
								_model.load(_dbConn);
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										_model.fireTableDataChanged();
										setSelection(selectedTasks);
									}
								});
							}
						}
					}

					try {
						// Polls once a second; an interrupt during the sleep ends the thread.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		_monitorThread.start();
	}

	/**
	 * Waits for the main frame, then creates the DBConnection for the poller.
	 */
	private Connection getMonitorConnection() {
		BrowserFrame app = null;
		app = BrowserFrame.getMainFrame();
		Connection conn = null;
		// Retries every 500 ms until the main frame is available.
		while (null == app) {
			app = BrowserFrame.getMainFrame();
			if (null == app) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					return null;
				}
			}
		}
		try {
			// On failure the exception is printed and null is returned.
			conn = DM4JConnectionManager.getDbConnection();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return conn;
	}

	/**
	 * get selected rows(mainly for preserving selections and faster); Method is
	 * synchronized because of potential problems with monitoring thread
	 */
	private String[] getSelection() {

		// Names rather than row indexes, so the selection survives rows moving between reloads.
		synchronized (_refreshLock) {
			int[] rows = getSelectedRows();
			String[] sels = new String[rows.length];
			for (int i = 0; i < rows.length; i++) {
				sels[i] = (String) getValueAt(rows[i], 0);
			}
			return sels;
		}
	}

	/**
	 * Method is synchronized because of potential problems with monitoring
	 * thread
	 */
	private void setSelection(String[] selections) {
		// For each row, every case-insensitive name match toggles that row into the selection; for
		// example, selections {"A","B"} over rows A, C, B toggle rows 0 and 2.
		synchronized (_refreshLock) {
			for (int i = 0; i < getRowCount(); i++) {
				String name = (String) getValueAt(i, 0);
				for (int j = 0; j < selections.length; j++) {
					if (name.equalsIgnoreCase(selections[j]))
						changeSelection(i, 0, true, false);
				}
			}
		}
	}

	/**
	 * Built fresh on each popup, so enabled states reflect the current selection.
	 */
	private JPopupMenu createContextMenu() {
		JPopupMenu menu = new JPopupMenu();

		JMenuItem viewTaskItem;
		viewTaskItem =
				new JMenuItem(DM4JResourceUtilities
						.getActivityUIString("TASK_MENU_VIEW_TASK"));

		viewTaskItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent a) {
				view_actionPerformed();
			}
		});

		JMenuItem deleteTaskItem =
				new JMenuItem(DM4JResourceUtilities
						.getActivityUIString("TASK_MENU_DELETE_TASK"));

		deleteTaskItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent a) {
				delete_actionPerformed();
			}
		});

		JMenuItem stopTaskItem = new JMenuItem(DM4JResourceUtilities
				.getActivityUIString("TASK_MENU_STOP_TASK"));
		stopTaskItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent a) {
				stop_actionPerformed();
			}
		});

		menu.add(viewTaskItem);
		menu.addSeparator();
		menu.add(stopTaskItem);

		// enable/disable the items based on what we have selected
		// need view on a single task,
		// need stop on 1 or more tasks.
		int _selectedRows = getSelectedRowCount();
		// View needs exactly one selected row; stop and delete need at least one.
		if (_selectedRows != 1)
			viewTaskItem.setEnabled(false);

		if (_selectedRows < 1) {
			deleteTaskItem.setEnabled(false);
			stopTaskItem.setEnabled(false);
		}

		return menu;
	}

	/**
	 * Opens the viewer for the single selected task through the main frame's TASKS lookup; does
	 * nothing for zero or several selected rows.
	 */
	private void view_actionPerformed() {
		// TODO resolve what should we do if more than one view
		// is trying to opened
		int[] selRows = getSelectedRows();
		if (selRows.length != 1)
			return;

		int selRow = getSelectedRow();
		String modelName = (String) getValueAt(selRow, 0);
		BrowserFrame.getMainFrame().findComponent("TASKS", modelName, true);
	}

	private void stop_actionPerformed() {
		final String[] selectedTasks = getSelection();
		final BrowserFrame app = BrowserFrame.getMainFrame();
		final Vector errors = new Vector();

		if (selectedTasks.length == 0) {
			JOptionPane.showOptionDialog(BrowserFrame.getMainFrame(),
					DM4JResourceUtilities.getUIString("TASK_STOP_WARNING"),
					DM4JResourceUtilities.getUIString("WARNING"),
					JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null,
					null, null);

			return;
		}

		int result =
				JOptionPane.showConfirmDialog(BrowserFrame.getMainFrame(),
						DM4JResourceUtilities.getUIString("TASK_STOP_PROMPT"),
						DM4JResourceUtilities.getUIString("WARNING"),
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

		if (JOptionPane.YES_OPTION == result)
			;
		else
			return;

		// The worker checks for cancellation before connecting and before each task; a failure on
		// one task is added to errors and the loop continues; the finally block closes the
		// connection and marks the progress bar done.
		Runnable stopTask = new Runnable() {

			public void run() {
				javax.datamining.resource.Connection conn = null;

				try {
					if (_progress.hasUserCancelled())
						return;

					// Stop the tasks
					try {
						conn = DM4JConnectionManager.getConnection();
					} catch (Exception exception) {
						JOptionPane.showMessageDialog(
								app, DM4JResourceUtilities.getUIString("DMS_CONNECTION_NOCREATE"),
								DM4JResourceUtilities.getUIString("ERROR"), JOptionPane.ERROR_MESSAGE);
						return;
					}

					for (int i = 0; i < selectedTasks.length; i++) {
						String name = selectedTasks[i];

						if (_progress.hasUserCancelled())
							return;

						try {
							_progress
							    .updateProgress(DM4JResourceUtilities.getActivityUIString("TASK_TERMINATING_TASKS"),
							        DM4JResourceUtilities.getActivityUIString("TASK_TERMINATING_TASK")
							            + name);
							// The displayed name is normalized with fixObjectNameWhenLoad before
							// retrieval, then the task's execution handle is terminated.
							Task task = (Task) OraTask.retrieveObjectFromDatabase(
									conn, (DMEMetadata.fixObjectNameWhenLoad(name)));
							task.getExecutionHandle().terminate();
						} catch (Exception e) {
							errors.add(e);
						}
					}
				} finally {
					try {
						conn.close();
					} catch (Exception exception) {
						exception.printStackTrace();
					}
					_progress.setDoneStatus();
				}

			} // run
		};

		// Must be assigned before start, since the Runnable reads _progress.
		_progress =
				new ProgressBar(app, DM4JResourceUtilities.getActivityUIString("TASK_TERMINATING_TASKS"), stopTask,
						true);

		_progress.start(DM4JResourceUtilities.getActivityUIString("TASK_TERMINATING_TASKS"),
				DM4JResourceUtilities.getActivityUIString("TASK_TERMINATING_TASK"));

		// After start returns, the list is reloaded from the monitor connection and the stopped
		// tasks are reselected by name.
		ActiveTasksTable atTable = app.getActiveTasksTable();
		ActiveTasksTableModel atModel = (ActiveTasksTableModel) atTable.getModel();
		synchronized (_refreshLock) {
			if (null != _dbConn) {
				atModel.load(_dbConn);
				atModel.fireTableDataChanged();
				setSelection(selectedTasks);
			}
		}

		// Show any errors caught when trying to stop the tasks
		if (0 != errors.size()) {
			JOptionPane.showOptionDialog(BrowserFrame.getMainFrame(),
					DM4JResourceUtilities.getUIString("TASK_STOP_ERROR"), DM4JResourceUtilities.getUIString("ERROR"),
					JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
					null, null);
		}
	}

	/**
	 * Follows the same flow as stop, but removes each task object by name.
	 */
	private void delete_actionPerformed() {
		final String[] selectedTasks = getSelection();
		final BrowserFrame app = BrowserFrame.getMainFrame();
		final Vector errors = new Vector();

		if (selectedTasks.length == 0) {
			JOptionPane.showOptionDialog(BrowserFrame.getMainFrame(),
					DM4JResourceUtilities.getUIString("TASK_DELETE_WARNING"),
					DM4JResourceUtilities.getUIString("WARNING"),
					JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null,
					null, null);

			return;
		}

		int result =
				JOptionPane.showConfirmDialog(BrowserFrame.getMainFrame(),
						DM4JResourceUtilities.getUIString("TASK_DELETE_PROMPT"),
						DM4JResourceUtilities.getUIString("WARNING"),
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

		if (JOptionPane.YES_OPTION == result)
			;
		else
			return;

		Runnable deleteTask = new Runnable() {

			public void run() {
				javax.datamining.resource.Connection conn = null;

				try {
					if (_progress.hasUserCancelled())
						return;

					// Delete the tasks
					try {
						conn = DM4JConnectionManager.getConnection();
					} catch (Exception exception) {
						JOptionPane.showMessageDialog(
								app, DM4JResourceUtilities.getUIString("DMS_CONNECTION_NOCREATE"),
								DM4JResourceUtilities.getUIString("ERROR"), JOptionPane.ERROR_MESSAGE);
						return;
					}

					for (int i = 0; i < selectedTasks.length; i++) {
						String name = selectedTasks[i];

						if (_progress.hasUserCancelled())
							return;

						try {
							_progress
							    .updateProgress(DM4JResourceUtilities.getActivityUIString("TASK_DELETING_TASKS"),
							        DM4JResourceUtilities.getActivityUIString("TASK_TERMINATING_TASK")
							            + name);
							// Uses the name exactly as shown, without the normalization that stop
							// applies.
							conn.removeObject(name, NamedObject.task);
						} catch (Exception e) {
							errors.add(e);
						}
					}
				} finally {
					try {
						conn.close();
					} catch (Exception exception) {
						exception.printStackTrace();
					}
					_progress.setDoneStatus();
				}

			} // run
		};
		_progress =
				new ProgressBar(app, DM4JResourceUtilities.getActivityUIString("TASK_TERMINATING_TASKS"),deleteTask, true);

		_progress.start(DM4JResourceUtilities.getActivityUIString("TASK_TERMINATING_TASKS"),
				DM4JResourceUtilities.getActivityUIString("TASK_TERMINATING_TASK"));
		ActiveTasksTable atTable = app.getActiveTasksTable();
		ActiveTasksTableModel atModel = (ActiveTasksTableModel) atTable.getModel();
		synchronized (_refreshLock) {
			if (null != _dbConn) {
				atModel.load(_dbConn);
				atModel.fireTableDataChanged();
				setSelection(selectedTasks);
			}
		}
		// Show any errors caught when trying to delete the tasks
		if (0 != errors.size()) {
			JOptionPane.showOptionDialog(BrowserFrame.getMainFrame(),
					DM4JResourceUtilities.getUIString("TASK_DELETE_ERROR"), DM4JResourceUtilities.getUIString("ERROR"),
					JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
					null, null);
		}
	}

	/**
	 * One-column, one-row placeholder; since the column count is 1, only case 0 of getValueAt is
	 * ever requested by the table.
	 */
	class LoadingTasksModel extends AbstractTableModel {
		private String[] columnNames =
				{ DM4JResourceUtilities.getActivityUIString("TASK_DELETING_TASKS") };

		private String[] _data =
				{ DM4JResourceUtilities.getUIString("COMMON_LOADING") };

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			return _data.length;
		}

		public String getColumnName(int column) {
			return columnNames[column];
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			switch (columnIndex) {
				case 0:
					return _data[rowIndex];
				case 1:
					return "";
				default:
					return (DM4JResourceUtilities
							.getUIString("COMMON_NOT_AVAILABLE"));
			}
		}
	}
}
