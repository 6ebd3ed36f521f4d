package oracle.dmt.dm4j.browser.viewer.task;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.VetoableChangeListener;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Vector;

import javax.datamining.NamedObject;
import javax.datamining.resource.Connection;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.bali.ewt.grid.Grid;
import oracle.bali.ewt.selection.TwoDSelection;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JListResourceBundle;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.DM4JVersion;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.viewer.EmptySelectionPanel;
import oracle.dmt.dm4j.browser.viewer.LoadingStatusPanel;
import oracle.dmt.dm4j.browser.worker.WorkerThreadManager;

/**
 * This class is part of the browser family of tasks that provides
 * functionality to list, view and manage mining tasks. This class is used
 * to show a list of tasks that are currently available in the open
 * connection. It presents a list of task names and allows the user to select the
 * task to view details.
 * <p>
 * This class works with a split pane. On the top pane it lists the
 * task names in a tabular format and on the bottom pane it displays details of
 * the selected task.
 *
 */
public class TaskListPanel extends GriddedPanel
    implements VetoableChangeListener, TasksLoadedListener, TaskDetailLoadedListener
{
    JScrollPane m_tasksScrollPane = new JScrollPane();
    JButton m_refresh = new JButton();
    JButton m_stop = new JButton();
    JButton m_delete = new JButton();
    JSplitPane m_splitPane = null;
    TaskTable m_taskTable = null;
    String m_findTaskName = null;

    /**
     * Default value for sort column.
     */
    int m_sortColumn = 0;

    /**
     * Default value for sort order.
     */
    boolean m_sortAscending = true;

    /**
     * Constructs a new TaskListPanel to be used with the specified
     * JSplitPane.
     */
    public TaskListPanel(JSplitPane splitPane, String findTaskName)
    {
        try
        {
            m_splitPane = splitPane;
            m_findTaskName = findTaskName;
            // jbInit builds the table and starts the first load through initTaskList. The button
            // texts and actions are set only afterwards, in runTimePanelLoad. Any exception from
            // either step is printed, and the panel is left as far as it got.
            jbInit();
            runTimePanelLoad();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Get help id.
     *
     * @return help id.
     */
    public String getHelpId()
    {
        return "TASKS";
    }

    /**
     * A method to set up the visual components and alignment.
     * This method is for graphical design purposes only.
     *
     * @throws Exception exception
     */
    private void jbInit() throws Exception
    {
        DM4JListResourceBundle bundle = BrowserUtils.getBundleInstance();

        // Panel components
        JLabel labelTasks = new JLabel(DM4JResourceUtilities.getUIString("TASK_LIST_TASKS_LABEL"));
        labelTasks.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic(bundle,"TASK_LIST_TASKS_LABEL"));
        addComponent(labelTasks, TOPLABELITEMINSETS, 0, 0, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL);

        // Create summary table
        initTaskList();
        // This must follow initTaskList, because that is where m_taskTable is created.
        labelTasks.setLabelFor(m_taskTable);

        // Panel components
        addFilledComponent(m_tasksScrollPane, MIDLABELITEMINSETS, 1, 0, 2, 5, GridBagConstraints.BOTH);
        addComponent(m_refresh, TOPLABELITEMINSETS, 1, 2, 1, 1, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL);
        addComponent(m_stop, TOPLABELITEMINSETS, 2, 2, 1, 1, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL);
        addComponent(m_delete, TOPLABELITEMINSETS, 3, 2, 1, 1, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL);
    }

    /**
     * Load the dynamic part of the panel.
     *
     * @throws Exception exception
     */
    private void runTimePanelLoad() throws Exception
    {
        DM4JListResourceBundle bundle = BrowserUtils.getBundleInstance();

        // Buttons
        m_refresh.setText(DM4JResourceUtilities.getUIString("TASK_LIST_REFRESH_BUTTON"));
        m_refresh.setMnemonic(DM4JResourceUtilities.getUIMnemonic(bundle,"TASK_LIST_REFRESH_BUTTON"));
        m_refresh.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnRefresh_actionPerformed(e);
            }
        });
        m_stop.setText(DM4JResourceUtilities.getUIString("TASK_LIST_STOP_BUTTON"));
        m_stop.setMnemonic(DM4JResourceUtilities.getUIMnemonic(bundle,"TASK_LIST_STOP_BUTTON"));
        m_stop.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnStop_actionPerformed(e);
            }
        });

        m_delete.setText(DM4JResourceUtilities.getUIString("TASK_LIST_DELETE_BUTTON"));
        m_delete.setMnemonic(DM4JResourceUtilities.getUIMnemonic(bundle,"TASK_LIST_DELETE_BUTTON"));
        m_delete.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnDelete_actionPerformed(e);
            }
        });
    }

    /**
     * This is the method implemented for the TasksLoadedListener. It is
     * called when the <code>LoadTasksWorker</code> has finished running.
     * The repository task summary table is populated.
     *
     * @param e EventObject
     */
    public void tasksLoaded(EventObject e)
    {
        TaskTableModel tableModel = null;
        Object source = e.getSource();

        // A failed load arrives with a Boolean source instead of a model, so it fails this test
        // and takes the error dialog path. On that path the buttons are not enabled again here.
        if (source instanceof TaskTableModel)
        {
            tableModel = (TaskTableModel)source;
        }

        if (tableModel != null)
        {
            // Load the table with data. It will also apply the sort order.
            m_taskTable.loadTasks(tableModel, m_findTaskName, m_sortColumn, m_sortAscending);

            // re-enable the buttons.
            m_refresh.setEnabled(true);
            m_delete.setEnabled(true);
            m_stop.setEnabled(true);
        }
        else
        {
            JOptionPane.showMessageDialog(
                BrowserFrame.getMainFrame(),
                DM4JResourceUtilities.getUIString("ERROR_LIST_TASKS"),
                DM4JVersion.getFullBrowserName(),
                JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Refresh button pressed.
     *
     * @param e action event
     */
    private void btnRefresh_actionPerformed(ActionEvent e)
    {
        initTaskList();
    }

    /**
     * Get the task name from the selected row.
     *
     * @return task name
     */
    public String getSelectedTaskName()
    {
        // This reads column 0 of the row that the selection reports as its single row. It is meant
        // for a one-row selection.
        GeneralGridSelectionManager generalManager = (GeneralGridSelectionManager)m_taskTable.getGrid().getGridSelectionManager();
        TwoDSelection selection = generalManager.getSelection();
        int row = selection.getSingleRow();
        return (String)m_taskTable.getTableModel().getData(0, row);
    }

    /**
     * Load the mining task names from the repository.
     */
    private void initTaskList()
    {
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        // Refreshes that lock the same button object run one after another.
        synchronized (m_refresh)
        {
            // Disable the buttons while the task list is being refreshed.
            // They are enabled again in tasksLoaded.
            m_refresh.setEnabled(false);
            m_delete.setEnabled(false);
            m_stop.setEnabled(false);

            try
            {
                int numberRows = 1;

                // if already constructed may be refreshing.
                if (m_taskTable != null)
                {
                    // save state of sort column and order
                    m_sortColumn = m_taskTable.getSortColumn();
                    m_sortAscending = m_taskTable.getSortOrder();
                    // keep who is selected
                    GeneralGridSelectionManager generalManager = (GeneralGridSelectionManager)m_taskTable.getGrid().getGridSelectionManager();
                    // The panel stops listening to the old table before it is dropped. Clearing
                    // its selection then does not start a detail load.
                    generalManager.removeVetoableChangeListener(this);
                    // The selected name is kept so that the same task is selected again after the
                    // reload.
                    m_findTaskName = getSelectedTaskName();
                    // remove old task list
                    m_tasksScrollPane.getViewport().remove(m_taskTable);
                    // release - aid Garbage Collection.
                    m_taskTable = null;
                }
                // Create summary table
                m_taskTable = new TaskTable(null);
                // The new table shows its loading status until tasksLoaded hands it a model.
                m_tasksScrollPane.getViewport().add(m_taskTable);
                m_taskTable.setDefaultColumnWidths();

                Grid grid = m_taskTable.getGrid();
                GeneralGridSelectionManager manager = new GeneralGridSelectionManager(0, 2, 0);
                grid.setGridSelectionManager(manager);
                // Selection changes on the new table now reach vetoableChange, which drives the
                // detail pane.
                manager.addVetoableChangeListener(this);

                // The result comes back on the event thread through tasksLoaded. The buttons stay
                // disabled until then.
                LoadTasksWorker worker = (LoadTasksWorker)WorkerThreadManager.getInstance().getLoadTasksWorker();
                worker.addTasksLoadedListener(this);
                worker.start();
            }
            catch (Exception e)
            {
                // No tasksLoaded call follows a failure here, so the buttons have to be enabled
                // again on this path.
                m_refresh.setEnabled(true);
                m_delete.setEnabled(true);
                m_stop.setEnabled(true);
                e.printStackTrace();
                JOptionPane.showMessageDialog(
                BrowserFrame.getMainFrame(),
                DM4JResourceUtilities.getUIString("ERROR_LIST_TASKS"),
                DM4JVersion.getFullBrowserName(),
                JOptionPane.ERROR_MESSAGE);
            }
        }
        // The cursor is reset as soon as the worker is started, not when the load completes.
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * btnStop pushed.
     *
     * @param e action event
     */
    private void btnStop_actionPerformed(ActionEvent e)
    {
        // These are indexes of selected rows in the model, as Integer objects. An empty vector
        // means nothing is selected.
        Vector objs = m_taskTable.getSelectedIndexes(m_taskTable.getSelection());

        // check if there is a task selected
        if (objs.size() == 0)
        {
            JOptionPane.showOptionDialog(
                BrowserFrame.getMainFrame(),
                DM4JResourceUtilities.getUIString("TASK_STOP_WARNING"),
                DM4JResourceUtilities.getUIString("WARNING"),
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null, null, null);
            // This restores the cursor before the early return, on the path where no task was
            // selected.
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            return;
        }
        // else ask for confirmation
        int n = JOptionPane.showConfirmDialog(
                BrowserFrame.getMainFrame(),
                DM4JResourceUtilities.getUIString("TASK_STOP_PROMPT"),
                DM4JResourceUtilities.getUIString("WARNING"),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE);
        if (n == JOptionPane.YES_OPTION)
        {
            BrowserFrame bf = BrowserFrame.getMainFrame();
            Connection dmsConn = null;

            TaskTableModel model = m_taskTable.getTableModel();
            Enumeration taskSelection = objs.elements();
            String stopTaskName;
            // show wait cursor
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            // Get DM server connection, report an error if it fails
            try
            {
                dmsConn = DM4JConnectionManager.getConnection();
            }
            catch (Exception edc)
            {
                JOptionPane.showMessageDialog(
                bf,
                DM4JResourceUtilities.getUIString("DMS_CONNECTION_NOCREATE"),
                DM4JResourceUtilities.getUIString("ERROR"),
                JOptionPane.ERROR_MESSAGE);
                // The method returns without touching the list when the connection fails.
                return;
            }

            Vector<Exception> error = new Vector<Exception>();
            // loop through all selected tasks
            while (taskSelection.hasMoreElements())
            {
                // Each index is turned into a task name from column 0 of the current model.
                int selectionIndex = ((Integer)taskSelection.nextElement()).intValue();
                stopTaskName = (String)model.getData(0,
                                        selectionIndex);
            }
            // close connection, press on
            try
            {
                // Errors while closing are ignored, so the refresh below still runs.
                dmsConn.close();
            }
            catch (Exception edc)
            {
            }

            // refresh the list
            initTaskList();
            // One dialog covers any number of failures. The individual exceptions are not shown.
            if (0 != error.size())
            {
                JOptionPane.showOptionDialog(
                BrowserFrame.getMainFrame(),
                DM4JResourceUtilities.getUIString("TASK_STOP_ERROR"),
                DM4JResourceUtilities.getUIString("ERROR"),
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.ERROR_MESSAGE,
                null, null, null);
            }
        }
        // restore cursor
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * btnDelete pushed.
     *
     * @param e action event
     */
    private void btnDelete_actionPerformed(ActionEvent e)
    {
        // These are indexes of selected rows in the model. An empty vector means nothing is
        // selected.
        Vector objs = m_taskTable.getSelectedIndexes(m_taskTable.getSelection());

        // check if there is a task selected
        if (objs.size() == 0)
        {
            JOptionPane.showOptionDialog(
                BrowserFrame.getMainFrame(),
                DM4JResourceUtilities.getUIString("TASK_DELETE_WARNING"),
                DM4JResourceUtilities.getUIString("WARNING"),
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null, null, null);
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            return;
        }
        // else ask for confirmation
        int n = JOptionPane.showConfirmDialog(
                BrowserFrame.getMainFrame(),
                DM4JResourceUtilities.getUIString("TASK_DELETE_PROMPT"),
                DM4JResourceUtilities.getUIString("WARNING"),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE);
        // Nothing is deleted unless the user answers Yes.
        if (n == JOptionPane.YES_OPTION)
        {
            // delete each task
            BrowserFrame bf = BrowserFrame.getMainFrame();
            Connection dmsConn = null;

            TaskTableModel model = m_taskTable.getTableModel();
            Enumeration taskSelection = objs.elements();
            String deleteTaskName;
            // show wait cursor
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            // Get DM server connection, report an error if it fails
            try
            {
                dmsConn = DM4JConnectionManager.getConnection();
            }
            catch (Exception edc)
            {
                JOptionPane.showMessageDialog(
                bf,
                DM4JResourceUtilities.getUIString("DMS_CONNECTION_NOCREATE"),
                DM4JResourceUtilities.getUIString("ERROR"),
                JOptionPane.ERROR_MESSAGE);
                // The method returns before deleting anything when no connection can be made.
                return;
            }

            Vector<Exception> error = new Vector<Exception>();
            // loop through all selected tasks to delete
            while (taskSelection.hasMoreElements())
            {
                int selectionIndex = ((Integer)taskSelection.nextElement()).intValue();
                // Names are read from the model before the refresh replaces it, so the indexes
                // still refer to the rows that were selected.
                deleteTaskName = (String)model.getData(0,
                                        selectionIndex);
                // A failure is recorded and the loop goes on, so one bad task does not stop the
                // others from being deleted.
                try
                {
                    // do the delete
                    dmsConn.removeObject(deleteTaskName, NamedObject.task);
                }
                catch (Exception e1)
                {
                   error.add(e1);
                }
            }
            // close connection, press on
            try
            {
                // Errors while closing are ignored, so the refresh below still runs.
                dmsConn.close();
            }
            catch (Exception edc)
            {
            }

            // refresh after delete
            initTaskList();
            // One dialog covers any number of failures. The individual exceptions are not shown.
            if (0 != error.size())
            {
                JOptionPane.showOptionDialog(
                BrowserFrame.getMainFrame(),
                DM4JResourceUtilities.getUIString("TASK_DELETE_ERROR"),
                DM4JResourceUtilities.getUIString("ERROR"),
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.ERROR_MESSAGE,
                null, null, null);
            }
        }
        // restore cursor
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * When the selection is substantially changing, a Task Detail Panel will
     * be created to display task details. The panel is make up of multiple
     * panes and has to be assembled. Assembling the panel takes time so the
     * panel is created on a worker thread. Worker threads are notified using
     * a listener model. This method implements the VetoableChangeListener
     * interface to get a notification the selection is substantially
     * changing.
     *
     * @param e property change event
     */
    public void vetoableChange(PropertyChangeEvent e)
    {
        TwoDSelection changeVal = (TwoDSelection)e.getNewValue();
        // A multiple or empty selection only shows a message panel. No detail worker is started
        // for it.
        if (m_taskTable.isMultpleSelection(changeVal))
        {
            showMultipleSelectionPane();
            return;
        }
        else if (m_taskTable.isEmptySelection(changeVal))
        {
            showEmptySelectionPane();
            return;
        }

        int selectedRow = changeVal.getSingleRow();
        LoadingStatusPanel loadingPanel = new LoadingStatusPanel();

        // Replacing the bottom component can move the divider, so its location is saved and
        // restored.
        int dividerLocation = m_splitPane.getDividerLocation();
        // The small minimum size lets the divider be dragged down over the pane.
        loadingPanel.setMinimumSize(new Dimension(50,50));
        // The loading panel fills the bottom pane until taskDetailLoaded replaces it.
        m_splitPane.add(loadingPanel, JSplitPane.BOTTOM);
        m_splitPane.setDividerLocation(dividerLocation);

        // Column 0 holds the task name and column 1 the type. The worker needs both.
        String name = (String)m_taskTable.getTableModel().getData(0, selectedRow);
        String type = (String)m_taskTable.getTableModel().getData(1, selectedRow);

        LoadTaskDetailWorker taskWorker = (LoadTaskDetailWorker)WorkerThreadManager.getInstance().getLoadTaskDetailWorker(name,type);
        taskWorker.addTaskDetailLoadedListener(this);
        taskWorker.start();
    }

    /**
     * This is the method implemented for the TaskDetailLoadedListener. It is
     * called when the <code>LoadTaskDetailWorker</code> has finished running.
     * The Task Detail panel is added to the bottom pane of the split pane.
     *
     * @param e EventObject
     */
    public void taskDetailLoaded(EventObject e)
    {
        // m_taskTable is briefly null while a refresh swaps tables, and a detail result that
        // arrives then is dropped.
        if (null == m_taskTable)
            return;

        TwoDSelection changeVal = m_taskTable.getSelection();

        // The selection may have become multiple or empty while the detail was building. The
        // result is then dropped.
        if (m_taskTable.isMultpleSelection(changeVal)) return;
        else if (m_taskTable.isEmptySelection(changeVal)) return;

        // protect against null table model
        TaskTableModel model = m_taskTable.getTableModel();
        if (null == model)
            return;

        // guard against a selection changed before the task was finished building
        // for example a slow running connection
        TaskDetailPanel detailPanel = (TaskDetailPanel)e.getSource();
        detailPanel.setMinimumSize(new Dimension(50,50));

        int dividerLocation = m_splitPane.getDividerLocation();

        // The panel's name goes through trimDoubleQuotes before it is compared with the table's
        // name. It is null when the panel has no task.
        String detailName = DM4JStringUtils.trimDoubleQuotes(detailPanel.getMiningTaskName());
        // A single selected row is assured by the two checks above.
        int row = m_taskTable.getSelection().getRowSelection().getSingleItem();
        String firedName = (String)model.getData(0, row);

        // A detail whose name differs from the selected row, or is null, is discarded. A late
        // result for an earlier selection cannot replace the current one.
        if (firedName.equals(detailName))
        {
            JScrollPane detailScrollPane = new JScrollPane();
            detailScrollPane.getViewport().add(detailPanel);

            // Adding at BOTTOM replaces the loading panel.
            m_splitPane.add(detailScrollPane, JSplitPane.BOTTOM);
            m_splitPane.setDividerLocation(dividerLocation);
        }
    }

    /**
     * The selection has changed to multiple items.
     * Show a message in a placeholder panel in the bottom panel.
     */
    private void showMultipleSelectionPane()
    {
        EmptySelectionPanel tdp = new EmptySelectionPanel(DM4JResourceUtilities.getUIString("COMMON_MULTI_ITEM_SELECTED"));
        int dividerLocation = m_splitPane.getDividerLocation();
        // The message panel replaces whatever the bottom pane showed. A detail load still in
        // progress is then discarded by taskDetailLoaded, because its selection check fails.
        m_splitPane.setBottomComponent(tdp);
        m_splitPane.setDividerLocation(dividerLocation);
    }

    /**
     * The selection has changed to empty.
     * Show a message in a placeholder panel in the bottom panel.
     */
    private void showEmptySelectionPane()
    {
        EmptySelectionPanel tdp = new EmptySelectionPanel(DM4JResourceUtilities.getUIString("COMMON_NO_ITEM_SELECTED"));
        int dividerLocation = m_splitPane.getDividerLocation();
        m_splitPane.setBottomComponent(tdp);
        m_splitPane.setDividerLocation(dividerLocation);
    }
}
