/*
 * Builds a Swing panel that summarizes a data-mining activity (name, type, source activity, input
 * or case table, unique identifier, target, extra tables and comment) above a table of its steps,
 * and lets the user start or stop the activity, edit its comment and open related data views. The
 * constructor lays out the panel, then starts a background thread that polls the shared
 * ActivityTaskManager once a second. Whenever a task exists, each poll pushes its running state to
 * the start/stop button and progress bar through the event queue, and refreshes the step table
 * when the task reports a new last-run step. The thread runs until removeNotify interrupts it.
 * Starting an apply or test activity first goes through validateModelSignature, which checks the
 * source build activity behind a progress dialog and, if the user agrees, re-synchronizes the
 * apply activity; stopping is handed to a StopActivity worker that waits for the task to go idle.
 */
package oracle.dmt.dm4j.browser.viewer.activity;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.Iterator;
import java.util.LinkedHashSet;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dmt.dm4j.DM4JAccessibilityUtils;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JSimpleDialog;
import oracle.dmt.dm4j.DM4JVersion;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.AbstractApplyActivity;
import oracle.dmt.dm4j.activity.AbstractTestActivity;
import oracle.dmt.dm4j.activity.data.ActivityUtils;
import oracle.dmt.dm4j.activity.data.Column;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.activity.steps.AbstractStep;
import oracle.dmt.dm4j.activity.steps.BuildStep;
import oracle.dmt.dm4j.activity.steps.ResidualPlotStep;
import oracle.dmt.dm4j.activity.steps.SplitStep;
import oracle.dmt.dm4j.activity.steps.TestMetricStep;
import oracle.dmt.dm4j.activity.task.ActivityTask;
import oracle.dmt.dm4j.activity.task.ActivityTaskManager;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.HyperlinkButton;
import oracle.dmt.dm4j.browser.HyperlinkButtonDataSource;
import oracle.dmt.dm4j.browser.LongRunningProcess;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.browser.SwingWorkerBasic;

/**
 * Class used to render the generic activity viewer panel.
 * <p>
 * The generic activity viewer allows a user to see a list of steps and a nice summary description of 
 * the activity.
 *
 */
public class ActivityViewer extends GriddedPanel
{
    /**
     * Steps table, created at the end of jbInit; refreshStepsUI and getStepPanelFor both read it,
     * so it must exist before the monitor thread starts.
     */
    private ActivityTable _tableSteps = null;
    /**
     * Read-only display of the activity comment; doEditComment rewrites it only after the new
     * comment has been stored.
     */
    private JTextField _txtCommentField = null;
    private AbstractActivity _activity = null;

    /**
     * A single button serves as both start and stop; its label and enabled state are rewritten by
     * buttonRunActivity_actionPerformed and by every setUIRunning call from the monitor.
     */
    private JButton _btnStartActivity = new JButton();
    /**
     * Range 0 to 100, filled from ActivityTask.getProgress; it stays hidden unless a task is
     * running.
     */
    private JProgressBar _progressBar = new JProgressBar(0, 100);
    private JLabel _progressText = new JLabel();

    /**
     * Polling thread started by the constructor and kept so removeNotify can interrupt it.
     */
    private Thread _monitorThread = null;
    /**
     * Worker created for each stop request; a new request replaces the previous one.
     */
    private StopActivity _stopWorker = null;

    /**
     * Index of the last step for which the steps table was refreshed, or -1 when none; the monitor
     * compares the task's last-run step against it, so the table is refreshed once per step change
     * rather than on every poll.
     */
    private int _lastStepUpdated;

    /**
     * The marker is reset before the monitor starts, so the first step the task reports counts as
     * new. jbInit must run before the monitor, because refreshStepsUI uses the steps table that
     * jbInit creates.
     */
    public ActivityViewer(DefaultMutableTreeNode treeNode, AbstractActivity activity, int howCreated)
    throws Exception
    {
        try {
            _activity = activity;
            resetLastStepUpdated();
            jbInit();
            startActivityTaskMonitor(_activity);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the help topic id of this viewer.
     * @return                   the HTML help topic id, here none.
     */
    public String getHelpId()
    {
        return null;
    }


    /**
     * Fills two grids. panelTop holds label/value rows, with labels in column 0 and values
     * spanning columns 1 to 2. The row counter r is advanced on the value component, so the
     * optional rows (source activity, unique identifier, target, additional tables) close up when
     * absent. The outer panel then stacks panelTop, a heading row with the progress widgets and
     * start button, and the scrolled steps table.
     */
    protected void jbInit() throws Exception
    {
    	// The accessible name joins title and name, for example "Build - MY_ACTIVITY".
    	DM4JAccessibilityUtils.setAccessibleName(ActivityViewer.this, _activity.getTitle() + " - " + _activity.getName());
    	int r = 0;
    
        GriddedPanel panelTop = new GriddedPanel();
        JLabel lblName = new JLabel();
        lblName.setText(DM4JResourceUtilities.getUIString("COMMON_NAME"));
        panelTop.addFilledComponent(lblName, TOPLABELITEMINSETS, r, 0, 1, 1, GridBagConstraints.NONE);
        JTextField txtName = new JTextField();
        txtName.setEditable(false);
        txtName.setBorder(new EmptyBorder(0, 0 , 0 , 0));
        txtName.setText(_activity.getName());
        // Only the value call advances r, so the label and value land on the same row.
        panelTop.addFilledComponent(txtName, TOPVALUEITEMINSETS, r++, 1, 2, 1, GridBagConstraints.HORIZONTAL);
        Font ftTop = lblName.getFont();
        // The name row uses the label's font four points larger; for example, a 12-point default
        // becomes 16 points.
        Font ftBig = new Font(ftTop.getName(), ftTop.getStyle(), ftTop.getSize() + 4);
        lblName.setFont(ftBig);
        txtName.setFont(ftBig);

        JLabel lblType = new JLabel();
        lblType.setText(DM4JResourceUtilities.getUIString("COMMON_TYPE"));
        panelTop.addFilledComponent(lblType, TOPLABELITEMINSETS, r, 0, 1, 1, GridBagConstraints.NONE);
        JLabel txtType = new JLabel();
        txtType.setText(_activity.getTitle());
        panelTop.addFilledComponent(txtType, TOPVALUEITEMINSETS, r++, 1, 2, 1, GridBagConstraints.HORIZONTAL);

        // Only apply activities with a non-null source activity name get this row. Clicking the
        // link looks up an activity by the link text.
        if(_activity instanceof AbstractApplyActivity) {
        	String sourceActivity = ((AbstractApplyActivity) _activity).getSourceActivityName();
        	if (sourceActivity != null) {
        		JLabel lblSourceActivity = new JLabel();
        		lblSourceActivity.setText(DM4JResourceUtilities.getUIString("ACTIVITY_SOURCE_ACTIVITY_NAME"));
        		panelTop.addAnchoredComponent(lblSourceActivity, MIDLABELITEMINSETS, r, 0, 1, 1, GridBagConstraints.WEST);
        		HyperlinkButton btnBuildActivity = new HyperlinkButton();
        		btnBuildActivity.setText(sourceActivity);
        		panelTop.addAnchoredComponent(btnBuildActivity, new Insets(0, 0, 0, 0), r++, 1, 2, 1, GridBagConstraints.WEST);
    		btnBuildActivity.addActionListener(new ActionListener()
    		{
    		    public void actionPerformed(ActionEvent ev)
    		    {
    			buttonBuildActivity_actionPerformed(ev);
    		    }
    		});
        	}
        }
        
        JLabel lblCaseTable = new JLabel();
        Table cTable = null;
        // Association-rules activities label the row as input table and take the table from
        // getTables; every other type shows the case table.
        if(ActivityUtils.isAssociationRules(_activity.getType())) {
            lblCaseTable.setText(DM4JResourceUtilities.getUIString("ACTIVITY_INPUT_TABLE"));
            // Take the first table that is not the case table, else the last one seen.
			for (Iterator it = _activity.getTables().iterator(); it.hasNext();) {
				cTable = (Table) it.next();
				if (!cTable.equals(_activity.getCaseTable())) {
					break;
				}
			}
		} else {
			lblCaseTable.setText(DM4JResourceUtilities.getUIString("ACTIVITY_CASE_TABLE"));
	    	cTable = _activity.getCaseTable();
		}
        panelTop.addAnchoredComponent(lblCaseTable, MIDLABELITEMINSETS, r, 0, 1, 1, GridBagConstraints.WEST);
        HyperlinkButton btnCaseTable = new HyperlinkButton();
        // Link text is schema and name joined by a dot; for example, table SALES in schema MINING
        // shows "MINING.SALES".
        btnCaseTable.setText(cTable.getSchema() + "." + cTable.getName());
        panelTop.addAnchoredComponent(btnCaseTable, new Insets(0, 0, 0, 0), r++, 1, 2, 1, GridBagConstraints.WEST);

	// Clicking opens the table returned by getCaseTable, whichever table cTable names.
	btnCaseTable.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent ev)
	    {
		buttonCaseTable_actionPerformed(ev);
	    }
	});

    // Association-rules activities get no unique-identifier row. For other types, a null
    // identifier column shows the automatic-identifier text instead of a column name.
    if(!ActivityUtils.isAssociationRules(_activity.getType())) {
        JLabel lblUID = new JLabel();
        lblUID.setText(DM4JResourceUtilities.getUIString("ACTIVITY_UID"));
        panelTop.addFilledComponent(lblUID, MIDLABELITEMINSETS, r, 0, 1, 1, GridBagConstraints.NONE);
        JTextField txtUID = new JTextField();
        txtUID.setEditable(false);
        txtUID.setBorder(new EmptyBorder(0, 0 , 0 , 0));
        Column foundColumn =_activity.getUniqueIdentifier();
		if (foundColumn != null) {
			txtUID.setText(foundColumn.getName());
		} else {
	    	txtUID.setText(DM4JResourceUtilities.getUIString("ACTIVITY_AUTO_UID"));    		
		}
        panelTop.addFilledComponent(txtUID, MIDVALUEITEMINSETS, r++, 1, 2, 1, GridBagConstraints.HORIZONTAL);
    }

    // The target row appears only when a target column exists. It shows the target table's schema
    // and name plus the column alias, for example "MINING.SALES.AMOUNT".
    Column foundColumn = _activity.getTargetColumn();
	if (foundColumn != null) {
		Table tTable = _activity.getTargetTable();
        JLabel lblTarget = new JLabel();
        lblTarget.setText(DM4JResourceUtilities.getUIString("ACTIVITY_TARGET"));
        panelTop.addFilledComponent(lblTarget, MIDLABELITEMINSETS, r, 0, 1, 1, GridBagConstraints.NONE);
        JTextField txtTarget = new JTextField();
        txtTarget.setEditable(false);
        txtTarget.setBorder(new EmptyBorder(0, 0 , 0 , 0));
        txtTarget.setText(tTable.getSchema() + "." + tTable.getName()
		+ "." + foundColumn.getAlias());
        panelTop.addFilledComponent(txtTarget, MIDVALUEITEMINSETS, r++, 1, 2, 1, GridBagConstraints.HORIZONTAL);
	}
        
        LinkedHashSet tables = _activity.getTables();
        // The additional-tables link appears only for non-association-rules activities with more
        // than one table; for example, a case table plus one related table gives size 2 and shows
        // the link.
        if(!ActivityUtils.isAssociationRules(_activity.getType()) && tables != null && tables.size() > 1) {
            JLabel lblAddlTables = new JLabel();
            lblAddlTables.setText(DM4JResourceUtilities.getUIString("ACTIVITY_ADDL_TABLES"));
            panelTop.addAnchoredComponent(lblAddlTables, MIDLABELITEMINSETS, r, 0, 1, 1, GridBagConstraints.WEST);
            HyperlinkButton btnAddlTables = new HyperlinkButton();
            btnAddlTables.setText(DM4JResourceUtilities.getUIString("ACTIVITY_LIST_ADDL_TABLES"));
            btnAddlTables.setVisible(true);
            btnAddlTables.setActive(true);
            btnAddlTables.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ev)
                {
                    buttonRelatedTables_actionPerformed(ev);
                }
            });
            panelTop.addAnchoredComponent(btnAddlTables, MIDVALUEITEMINSETS, r++, 1, 2, 1, GridBagConstraints.WEST);
        }

        JLabel lblComment = new JLabel(DM4JResourceUtilities.getActivityUIString("ACTIVITY_COMMENTS"));       
        panelTop.addFilledComponent(lblComment, MIDLABELITEMINSETS, r, 0, 1, 1, GridBagConstraints.NONE);

        final int _multiLinesCount = 1;
        _txtCommentField = new JTextField();
        _txtCommentField.setEditable(false);       
        // The comment field is not editable here; changes go only through the edit link, so the
        // stored comment and the displayed text stay in step.
        _txtCommentField.setText(_activity.getComment());
        
        // r is not advanced here because the edit link goes into column 4 of this same row; the
        // r++ on that call moves past both.
        panelTop.addFilledComponent(_txtCommentField, MIDVALUEITEMINSETS, r, 1, 2, _multiLinesCount, GridBagConstraints.HORIZONTAL);
        lblComment.setLabelFor(_txtCommentField);
        
        HyperlinkButton btnEditComment = new HyperlinkButton();
        btnEditComment.setText(DM4JResourceUtilities.getActivityUIString("ACTIVITY_EDIT_COMMENTS"));
        // Opens the blocking edit dialog; see doEditComment.
        btnEditComment.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                doEditComment();
            }
        });
        panelTop.addFilledComponent(btnEditComment, new Insets(0, 5, 0, 5),
                r++, 4, 1, 1, GridBagConstraints.NONE);

        HyperlinkButton btnActivityData = new HyperlinkButton();
        btnActivityData.setText(DM4JResourceUtilities.getUIString("ACTIVITY_STEP_ACTIVITYDATA"));
        btnActivityData.setVisible(true);
        btnActivityData.setIconTextGap(2);
        btnActivityData.setActive(true);
        btnActivityData.setIcon(ActivityIconManager.getInstance().getIcon("OUTPUT_DATA"));
        // The activity-data link takes its own row in column 0 and opens OutputDataPickerFrame
        // when active.
        panelTop.addAnchoredComponent(btnActivityData, new Insets(2, 0, 0, 5), r++, 0, 1, 1, GridBagConstraints.WEST);
        btnActivityData.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                buttonActivityData_actionPerformed(ev);
            }
        });
        
        // Rows of the viewer itself are counted from the top again.
        r = 0;
        // panelTop spans all four columns of the outer grid's first row.
        addFilledComponent(panelTop, LASTINGROUP, r++, 0, 4, 1, 1);

        // The heading row holds the label in column 0, the progress bar in column 1, the step
        // counter in column 2 and the start button in column 3; r advances only with the button.
        addAnchoredComponent(new JLabel(DM4JResourceUtilities.getActivityUIString("ACTIVITY_STEPS")), 
                MIDLABELITEMINSETS, r, 0, 1, 1, GridBagConstraints.SOUTHWEST);

		// The progress widgets start hidden; setUIRunning shows them only while a task is running.
		_progressBar.setVisible(false);
		_progressBar.setStringPainted(true);
		// The minimum size keeps the bar at least 300 by 20 pixels when the grid is tight.
		_progressBar.setMinimumSize(new Dimension(300, 20));
		addAnchoredComponent(_progressBar, MIDLABELITEMINSETS, r, 1, 1, 1, GridBagConstraints.EAST);

		_progressText.setVisible(false);
		addAnchoredComponent(_progressText, MIDLABELITEMINSETS, r, 2, 1, 1, GridBagConstraints.EAST);

		_btnStartActivity.setText(DM4JResourceUtilities.getUIString("ACTIVITY_START"));
		addAnchoredComponent(_btnStartActivity, new Insets(0, 5, 2, 10), r++, 3, 1, 1, GridBagConstraints.EAST);
		// Each click is decided at click time from the task's running state; see
		// buttonRunActivity_actionPerformed.
		_btnStartActivity.addActionListener(new java.awt.event.ActionListener() {
		    public final void actionPerformed(ActionEvent e)
		    {
		        buttonRunActivity_actionPerformed();
		    }
		});
		
        JScrollPane pane = new JScrollPane();
        // The table is built from the activity and later refreshed in place through
        // refreshStepsUI.
        _tableSteps = new ActivityTable(_activity);
        
        pane.getViewport().add(_tableSteps);
        // One scroll-arrow click moves the steps list by 30 pixels.
        pane.getVerticalScrollBar().setUnitIncrement(30);
        addFilledComponent(pane, MIDLABELITEMINSETS, r++, 0, 4, 200, 1);
    	}
	/**
	 * Updates the buttons and components when the activity task (_task) starts and stops running or cancels.
	 */
	private void setUIRunning(final ActivityTask _task)
	{
		// Called from the monitor thread, so all component changes are queued on the event thread
		// with invokeLater; a null task changes nothing.
		if(_task == null) {
			return;
		}

		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				// The cancelling flag is read once per update and reused for both the button and
				// the bar text, so they agree within a single update.
				boolean isCancelling = _task.getIsCancelling();
				if(_task.getIsRunning())
				{
					_btnStartActivity.setText(DM4JResourceUtilities.getUIString("ACTIVITY_STOP"));
					//Display the "running task is being cancelled" UI and grey the button
					_btnStartActivity.setEnabled(!isCancelling);
					_progressBar.setVisible(true);
					_progressText.setVisible(true);
					_progressBar.setValue(_task.getProgress());
					// Shows, in parentheses, the completed-step count, the resource text and then
					// the count of steps to run.
					_progressText.setText("(" + _task.getStepsCompleted() + DM4JResourceUtilities.getUIString("ACTIVITY_STEP_OF_STEPS") 
																		+ _task.getStepsToRun() + ")");
					//Display the cancel message instead of the progress % while cancelling
					String _cancelMsg = isCancelling? DM4JResourceUtilities.getActivityUIString("ACTIVITY_CANCELLING") : null;
					// A null string makes a string-painted JProgressBar show its percentage again,
					// so the cancel text disappears once cancellation ends.
					_progressBar.setString(_cancelMsg);
				}
				else
				{
					// When no task is running, the progress widgets are hidden and the button goes
					// back to an enabled start.
					_progressBar.setVisible(false);
					_progressText.setVisible(false);
					_btnStartActivity.setText(DM4JResourceUtilities.getUIString("ACTIVITY_START"));
					_btnStartActivity.setEnabled(true);
				}
			}
		});
	}

    /**
     * Refreshes the data in the Activity Table
     */
    private void refreshStepsUI()
    {
        // Called from the monitor thread, so the table refresh is queued on the event thread.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                _tableSteps.refresh();
            }
        });
    }

	/**
	 * Starts a new polling thread that continuously checks for updates
	 * on the activity.  This thread is interrupted when removeNotify is called.
	 * 
	 * @param _activity
	 */
	private void startActivityTaskMonitor(final AbstractActivity _activity) 
	{
		// The thread polls forever and stops only when interrupted. An interrupt that arrives
		// outside sleep leaves the interrupt flag set, so the next sleep throws at once and the
		// loop ends.
		Thread _t = new Thread("DMR$ActvityViewerMonitor")
		{
			public void run() 
			{
				if (Thread.currentThread().isInterrupted()) return;

				// Poll every second for updates on the activity task
				final ActivityTaskManager _atskMgr = ActivityTaskManager.getInstance();
				ActivityTask _atsk = null;
				
				while (true) 
				{
					// The task is looked up by activity name on every poll, so a task started
					// elsewhere for this activity is picked up and a finished one is dropped.
					_atsk = _atskMgr.getTask(_activity.getName());
					
					if (_atsk != null) 
					{
						setUIRunning(_atsk);
						int lastUpdated = _atsk.getLastStepRun();
						
						// A refresh happens only for a non-negative step that differs from the
						// remembered one. For example, if the remembered value is -1 and the task
						// reports 0, the table refreshes and 0 is stored; if the next poll reports
						// 0 again, nothing happens.
						if ((lastUpdated >= 0) && (lastUpdated != getLastStepUpdated())) 
						{
							setLastStepUpdated(lastUpdated);
							refreshStepsUI();
						}
					}
					try {
						Thread.sleep(1000);       
					} catch (InterruptedException e) {
					   break;
					}
				}
				
			}
		};
		_t.start();
		_monitorThread = _t;
	}

	/**
	 * Sets/Unsets the currently updated activity step index.
	 * @param stepIndex
	 */
	private void setLastStepUpdated(int stepIndex)
	{
		_lastStepUpdated = stepIndex;
	}

	/**
	 * Unsets the last index of the activity step thats was updated (if any).
	 */
	private void resetLastStepUpdated()
	{
		// -1 means no step has been seen since the last reset; the monitor never stores a negative
		// step.
		setLastStepUpdated(-1);
	}
	
	/**
	 * Returns the last activity step that was updated.
	 * @return the step index, or -1 if none
	 */
	private int getLastStepUpdated()
	{
		return _lastStepUpdated;
	}
	
	/**
	 * Runs when the panel leaves its container hierarchy. It stops polling by interrupting the
	 * monitor. Only the constructor starts a monitor, so a panel that is removed and then re-added
	 * no longer polls.
	 */
	public void removeNotify()
	{
		super.removeNotify();
		
		if (_monitorThread != null) _monitorThread.interrupt();
		_monitorThread = null;
	}
	/**
     * Displays a dialog for editing the activity comment.
     */
    private void doEditComment()
    {
        // The dialog is seeded with the current comment. isOk is read right after setVisible, so
        // the code relies on setVisible blocking until the dialog closes.
        String comment = _activity.getComment();
        EditCommentPanel panelEditComment = new EditCommentPanel(comment);
        EditCommentDialog dialog = new EditCommentDialog(BrowserFrame.getMainFrame(),
                panelEditComment, DM4JResourceUtilities
                .getActivityUIString("ACTIVITY_COMMENT_EDIT_TITLE"), null);
        dialog.setPanel(panelEditComment);
        dialog.setSize(300, 200);
        dialog.setNoHelp();
        dialog.setVisible(true);
        if (dialog.isOk()) {
            BrowserFrame mainFrame = BrowserFrame.getMainFrame();
            // Start the hourglass cursor.
            mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			// The new comment is set on the activity before store; the display field is updated
			// only after store succeeds.
			_activity.setComment(panelEditComment.getComment());
            try {
                _activity.store();
                _txtCommentField.setText(panelEditComment.getComment());
            }
            catch (Exception ex) {
                JOptionPane.showMessageDialog(BrowserFrame.getMainFrame(),
                        DM4JResourceUtilities.getActivityUIString("CANNOT_STORE"),
                        DM4JVersion.getFullBrowserName(),
                        JOptionPane.ERROR_MESSAGE);
                ex.printStackTrace();                
                return;
            }
            finally {
                // Also runs on the early return from the catch, so the wait cursor is always
                // cleared.
                mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }

    /**
     * Invoked via the "Start/Cancel Activity" button on the UI.  If clicked when an activity
     * is not running, this method calls the ActivityTaskManager to start an activity.  
     * If clicked when an activity is currently running, it calls the implementation
     * for stopping an activity.
     */
    private void buttonRunActivity_actionPerformed()
    {
        BrowserFrame browserFrame = BrowserFrame.getMainFrame();
        // A missing task counts as not running, so the click starts the activity.
        ActivityTask _tsk = ActivityTaskManager.getInstance().getTask(_activity);       
        boolean _isRunning = false;
        if (_tsk != null)
            _isRunning = _tsk.getIsRunning();

        if (!_isRunning)
        {
            // Apply and test activities must pass the build-model check first; false aborts the
            // start without further messages.
            if ((_activity instanceof AbstractApplyActivity)
                    || (_activity instanceof AbstractTestActivity)) 
            {
                if (!validateModelSignature(_activity))
                    return;
            }
            
            SplitStep _split = _activity.findSplitStep();
            // The question is asked only when a split step exists but is disabled or skipped, and
            // a test-metric or residual-plot step is enabled but not complete. Only an explicit No
            // aborts; closing the dialog returns CLOSED_OPTION, and the run goes ahead.
            if (_split != null && (!_split.getIsEnabled() || _split.isSkipped(_activity))) 
            {
                TestMetricStep _testMetric = _activity.findTestMetricStep();
                ResidualPlotStep _resPlot = _activity.findResidualPlotStep();
                boolean _hasTestMetric = _testMetric != null;
                boolean _hasResPlot = _resPlot != null;
                if ((_hasTestMetric && _testMetric.getIsEnabled()
                		&& !_testMetric.getIsComplete())
                        || (_hasResPlot && _resPlot.getIsEnabled()
                        		&& !_resPlot.getIsComplete())) {
                    int retOption = JOptionPane.showConfirmDialog(
                            browserFrame,
                            BrowserUtils.getActivityBundleInstance().getString(
                            "NO_SPLIT_PROCEED"),
                            DM4JVersion.getFullBrowserName(),
                            JOptionPane.YES_NO_OPTION);
                    if (retOption == JOptionPane.NO_OPTION)
                        return;
                }
            }
            
            browserFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

            // This task object is built only to count steps to run and to supply the name for the
            // running-task panel; the manager starts its own run from the activity.
            ActivityTask _newTask = new ActivityTask(_activity);
            if (_newTask.getStepsToRun() > 0) {
                // The button is disabled while starting; the monitor's next setUIRunning call
                // re-enables it as stop once the task reports running and is not cancelling.
                _btnStartActivity.setEnabled(false);
                resetLastStepUpdated();
                ActivityTaskManager.getInstance().start(_activity);
                _btnStartActivity.setText(DM4JResourceUtilities.getUIString("ACTIVITY_STOP"));
                // Display task progress panel
                BrowserFrame.getMainFrame().showRunningTask(_newTask.getName(),
                        false, false);
            } else
                JOptionPane.showMessageDialog(BrowserFrame.getMainFrame(),
                        DM4JResourceUtilities.getActivityUIString("TASK_NO_STEPS_TO_RUN"),
                        DM4JVersion.getFullBrowserName(),
                        JOptionPane.INFORMATION_MESSAGE);
            // Reached on both the started and the nothing-to-run paths, so the wait cursor is
            // always cleared here.
            browserFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
        else
        {
            // Stopping needs confirmation. As above, only an explicit No cancels, so closing the
            // dialog proceeds with the stop.
            int retOption = JOptionPane.showConfirmDialog(BrowserFrame.getMainFrame(), 
                    DM4JResourceUtilities.getUIString("ACTIVITY_STOP_PROMPT"),
                    DM4JVersion.getFullBrowserName(),
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if(retOption == JOptionPane.NO_OPTION)
                return;

            browserFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            // The wait for the task to go idle runs in the StopActivity worker rather than in this
            // handler.
            _stopWorker = new StopActivity();
            _stopWorker.start();
            browserFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /** check that signature of model that a Build Activity created is the same
     * as the signature of the model that the Apply/Test Activity was created with.
     * 
     * @param activity the apply or test activity
     * @return true if the activity may be run
     */
    public static boolean validateModelSignature(final AbstractActivity activity) {
        // Runs on a LongRunningProcess driven by a ProgressBar. It restores the build activity
        // named as the apply activity's source, compares signatures and checks that the build step
        // produced a model. The results are read back through the getters once the progress bar
        // returns.
        class ValidateBuildActivityThread
        extends LongRunningProcess
        {
            private boolean _signatureMatches = false;
            private boolean _modelExists = false;
            private AbstractActivity _buildActivity = null;
            private AbstractApplyActivity _applyActivity = null;

            public ValidateBuildActivityThread(AbstractApplyActivity applyActivity)
            {
                _applyActivity = applyActivity;
            }

            public AbstractActivity getBuildActivity()
            {
                return _buildActivity;
            }
            
            public boolean getSignatureMatched()
            {
                return _signatureMatches;
            }

            public boolean getModelExists()
            {
                return _modelExists;
            }
            
            public void run()
            {
                Connection conn = null;
                try {
                    getProgressBar().updateProgress(DM4JResourceUtilities
                            .getActivityUIString("ACTIVITY_APPLY_VALIDATING"), "");
                    conn = DM4JConnectionManager.getDbConnection();
                    // The build activity is restored by name; a failure here ends up in
                    // setException and makes the caller return false.
                    _buildActivity = AbstractActivity.restore(_applyActivity.getSourceActivityName());
                    BuildStep _buildStep = _buildActivity.findBuildStep();
                    String buildSig = _buildStep.getModelSignature();
                    String applySig = _applyActivity.getModelSignature();
                    // Two null signatures count as matching, and two non-null ones must be equal;
                    // if exactly one is null, they do not match. For example, "A" against "A"
                    // matches, while null against "A" does not.
                    if ((buildSig == null) && (applySig == null))
                        _signatureMatches = true;
                    else
                        if ((buildSig != null) && (applySig != null))
                            if (buildSig.equals(applySig))
                                _signatureMatches = true;
                    // A model counts as existing when the build step has an output mining name.
                    _modelExists = _buildStep.getOutputMiningName() != null;
                    getProgressBar().setDoneStatus();
                }
                catch (Exception ex)
                {
                    // The exception is stored and the progress marked done, so the caller sees the
                    // failure once start returns.
                    setException(ex);
                    getProgressBar().setDoneStatus();
                }
                finally
                {
                    try
                    {
                        if (conn != null)
                            conn.close();
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
        }
        // The argument is cast to AbstractApplyActivity, so callers must pass an activity of that
        // type.
        ValidateBuildActivityThread _validatingThread 
            = new ValidateBuildActivityThread((AbstractApplyActivity)activity);
        // Use the generic DMR progress bar.
        ProgressBar progressBar = new ProgressBar(
                BrowserFrame.getMainFrame(),
                DM4JResourceUtilities.getUIString("ACTIVITY_CREATION"), _validatingThread,
                true);
        _validatingThread.setProgressBar(progressBar);
        // The results are read right after start, so the code relies on start returning only when
        // the worker is done.
        progressBar.start(DM4JResourceUtilities.getUIString("ACTIVITY_CREATE_ACTIVITY"),
                null);
        // Checks run in a fixed order: exception, then user cancel, then missing build activity,
        // then missing model, then signature mismatch. Only the last one offers to recover, so,
        // for example, a missing model is reported even when the signatures also differ.
        if (_validatingThread.getException() != null) {
            _validatingThread.getException().printStackTrace();
            return false;
        }
        if (progressBar.hasUserCancelled())
            return false;
        else
            if (_validatingThread.getBuildActivity() == null) {
                JOptionPane.showMessageDialog(BrowserFrame.getMainFrame(),
                        DM4JResourceUtilities.getActivityUIString("ACTIVITY_APPLY_NOBUILD_ACTIVITY"),
                        DM4JVersion.getFullBrowserName(),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            else
                if (!_validatingThread.getModelExists()) {
                    JOptionPane.showMessageDialog(BrowserFrame.getMainFrame(),
                            DM4JResourceUtilities.getActivityUIString("ACTIVITY_APPLY_NOMINING_MODEL"),
                            DM4JVersion.getFullBrowserName(),
                            JOptionPane.ERROR_MESSAGE);
                    return false;                    
                }
            else
            if (!_validatingThread.getSignatureMatched()) {
                // On a mismatch, Yes or closing the dialog goes on to re-synchronize; only No
                // returns false.
                int retOption = JOptionPane.showConfirmDialog(BrowserFrame.getMainFrame(), 
                        DM4JResourceUtilities.getActivityUIString("ACTIVITY_APPLY_MUST_RESYNC"),
                        DM4JVersion.getFullBrowserName(),
                        JOptionPane.YES_NO_OPTION);    
                if (retOption == JOptionPane.NO_OPTION) {
                    return false;
                }
                else {
                    // Re-synchronizes the apply activity with the build activity. It resets all
                    // its steps, refactors them from the build activity, copies the build step's
                    // model signature and output model name, and stores the result. A failed reset
                    // throws with the reset-failure text, so nothing is refactored or stored.
                    class RefactorActivityThread
                    extends LongRunningProcess
                    {
                        private AbstractActivity _buildActivity = null;
                        private AbstractApplyActivity _applyActivity = null;

                        public RefactorActivityThread(AbstractActivity buildActivity
                                , AbstractApplyActivity applyActivity)
                        {
                            _buildActivity = buildActivity;
                            _applyActivity = applyActivity;
                        }

                        public void run()
                        {
                            Connection conn = null;
                            try {
                                // Re-synchronize the apply activity steps with the build activity.
                                getProgressBar().updateProgress(DM4JResourceUtilities
                                        .getActivityUIString("ACTIVITY_APPLY_SYNCING_WITH_BUILD"), "");
                                conn = DM4JConnectionManager.getDbConnection();
                                if (!_applyActivity.resetAllSteps(false))
                                    throw new Exception(DM4JResourceUtilities
                                            .getActivityUIString("ACTIVITY_APPLY_FAILED_RESET"));
                                _applyActivity.refactorSteps(_buildActivity);
                                getProgressBar().updateProgress(DM4JResourceUtilities
                                        .getActivityUIString("ACTIVITY_APPLY_UPDATING_FROM_BUILD"), "");
                                // Update Model Signature and the model name
                                BuildStep _buildStep = 
                                _buildActivity.findBuildStep();
                                _applyActivity.setModelSignature(_buildStep.getModelSignature());
                                _applyActivity.setModelName(_buildStep.getOutputMiningName());
                                _applyActivity.store();
                                getProgressBar().setDoneStatus();
                            }
                            catch (Exception ex)
                            {
                                setException(ex);
                                getProgressBar().setDoneStatus();
                            }
                            finally
                            {
                                try
                                {
                                    if (conn != null)
                                        conn.close();
                                }
                                catch(Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                    // This reuses the build activity restored by the validation worker instead of
                    // restoring it again.
                    RefactorActivityThread _refactoringThread 
                        = new RefactorActivityThread(_validatingThread.getBuildActivity()
                                , (AbstractApplyActivity)activity);
                    // Use the generic DMR progress bar.
                    ProgressBar pBar = new ProgressBar(BrowserFrame.getMainFrame(), "", 
                            _refactoringThread, true);
                    _refactoringThread.setProgressBar(pBar);
                    pBar.start(DM4JResourceUtilities
                            .getActivityUIString("ACTIVITY_APPLY_SYNCING_WITH_BUILD"), null);
                    // A sync failure is printed and reported to the user, and the run is refused;
                    // a cancel refuses it without a message.
                    if (_refactoringThread.getException() != null) {
                        _refactoringThread.getException().printStackTrace();
                        JOptionPane.showOptionDialog(BrowserFrame.getMainFrame(),
                                DM4JResourceUtilities.getActivityUIString("ACTIVITY_APPLY_FAILED_SYNC"),
                                DM4JVersion.getFullBrowserName(),
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.ERROR_MESSAGE,
                                null, null, null);
                        return false;
                    }
                    if (pBar.hasUserCancelled())
                        return false;
                }
            }
        // Reached after a match or a successful re-synchronization, so the caller goes on with the
        // run.
        return true;
    }

    /** Open up a window to view a list of related tables
     * 
     * @param ev button click event.
     */
    private void buttonRelatedTables_actionPerformed(ActionEvent ev)
    {        
        // Inactive links ignore clicks; when active, a RelatedTablesPickerFrame is opened for this
        // activity.
        HyperlinkButton temp = (HyperlinkButton)ev.getSource();
        if(!temp.isActive())
        	return;
        // Open related tables picker frame
        new RelatedTablesPickerFrame(_activity, temp);
    }
    /**
     * Display the activity when the button is clicked in the UI
     * @param ev
     */
    private void buttonBuildActivity_actionPerformed(ActionEvent ev)
    {	
    	BrowserFrame browserFrame = BrowserFrame.getMainFrame();
    	HyperlinkButton temp = (HyperlinkButton)ev.getSource();
        // The item type comes from this activity's own type, and the name comes from the link
        // text, which jbInit set to the source activity name.
        String activityType =ActivityUtils.mapActivityTypeToItemType(_activity.getType());
    	browserFrame.findComponent(activityType, temp.getText(), true);
    }
    /** Open up a window to view activity data.
     * 
     * @param ev button click event.
     */
    private void buttonActivityData_actionPerformed(ActionEvent ev)
    {        
        HyperlinkButton temp = (HyperlinkButton)ev.getSource();
        if(!temp.isActive())
        	return;
        // Open data picker frame
        new OutputDataPickerFrame(_activity, temp);
    }

    /** open the table browser
     * @param ev button click event.
     */
    private void buttonCaseTable_actionPerformed(ActionEvent ev)
    {        
        HyperlinkButton temp = (HyperlinkButton)ev.getSource();
        if(!temp.isActive())
        	return;
        // Opens a data viewer on the activity's case table by schema and name.
        new OutputDataViewerFrame(new HyperlinkButtonDataSource(_activity.getCaseTable().getSchema(), _activity.getCaseTable().getName()));
    }

    /**
     * Open the table browser
     * @param ev
     */
    private void buttonTargetTable_actionPerformed(ActionEvent ev)
    {
        // Same as the case-table handler, but for the activity's target table.
        HyperlinkButton temp = (HyperlinkButton)ev.getSource();
        if(!temp.isActive())
        	return;
        new OutputDataViewerFrame(new HyperlinkButtonDataSource(_activity.getTargetTable().getSchema(), _activity.getTargetTable().getName()));
    }
    
    public AbstractActivity getActivity() {
        return _activity;
    }

    /** retrieve step panel from Steps table
     * 
     * @param step DataMining Activity step
     * @return the ActivityStep object whose step object corresponds to the one passed
     *  in.
     */
    public ActivityStepPanel getStepPanelFor(AbstractStep step)
    {
        // Panels are matched by the concrete class name of their step, not by identity, so the
        // first panel whose step has the same class is returned. If two steps share a class, the
        // first one wins; null means no panel matched.
        ActivityStepPanel stepRet = null;
        ActivityStepPanel prospect = null;
        
        for (int ii = 0; ii < _tableSteps.getStepCount(); ++ii) {
            prospect = _tableSteps.getStepPanelAt(ii);
            if (prospect.getStep().getClass().getName().equals(step.getClass().getName())) {
                stepRet = prospect;
                break;
            }
        }
        return stepRet;
    }

    /**
     * Worker thread to Stop the Activity.
     *
     */
    class StopActivity extends SwingWorkerBasic
    {
        /**
         * Disables the button, asks the manager to stop the task by activity name, then checks
         * every two seconds until the task is idle. Interrupts during sleep are ignored, so only
         * an idle task ends the loop.
         */
        public Object construct()
        {
            _btnStartActivity.setEnabled(false);
            ActivityTaskManager taskManager = ActivityTaskManager.getInstance();
            taskManager.stop(_activity.getName());
            ActivityTask task = taskManager.getTask(_activity.getName());
            // Wait till the task is idle.
            while(true)
            {
                if(task.getIsIdle())
                    break;
                try
                {
                    Thread.sleep(2000);
                }
                catch (InterruptedException ex) {}
            }
            return Boolean.TRUE;
        }
    }

    /**
     * Class used to allow user to edit the Activity Comments
     * 
     */
    class EditCommentPanel
        extends GriddedPanel
    {
        /**
         * Multi-line editor with word wrapping. The text is limited to 200 characters only when OK
         * is pressed; see doValidation.
         */
        private JTextArea _commentField = new JTextArea();
        
        boolean valid = doValidation();

        EditCommentPanel(String comment)
        {
            super();
            _commentField.setText(comment);
            _commentField.setLineWrap(true);
            int _minCols = 4000;
            _commentField.setWrapStyleWord(true);
            // The column count sets the area's preferred width; with line wrapping on, long lines
            // wrap at the viewport width inside the scroll pane.
            _commentField.setColumns(_minCols);
            int r = 0;
            
            JLabel _commentLabel = new JLabel();
            _commentLabel.setText(DM4JResourceUtilities
            		.getActivityUIString("ACTIVITY_COMMENT"));
            addFilledComponent(_commentLabel, TOPLABELITEMINSETS, r++, 0, 2, 1, GridBagConstraints.HORIZONTAL);
            
            JScrollPane spane = new JScrollPane();
            spane.getViewport().add(_commentField);
            addFilledComponent(spane, MIDLABELITEMINSETS, r++, 0, 2 , 5, 1);
        }

        /**
         * Validate the data in this panel.
         * 
         * @return true if OK; false otherwise.
         */
        public boolean doValidation()
        {
            // The limit is 200 characters: 200 passes, and 201 shows an error with the limit
            // appended to the message and returns false.
            int maxLen = 200; 
            // Check comment
            if (_commentField.getText().length() > maxLen)
            {
            JOptionPane.showOptionDialog(this,
                    DM4JResourceUtilities.getUIString("ACTIVITY_COMMENT_TOOLONG") + maxLen,
                    DM4JVersion.getFullBrowserName(), JOptionPane.DEFAULT_OPTION,
                    JOptionPane.ERROR_MESSAGE, null, null, null);
            return false;
            }

            return true;
        }

        /**
         * A utility method to get the comment from this panel.
         * 
         *  @return comment
         */
        public String getComment()
        {
            return _commentField.getText();
		}
    }

    class EditCommentDialog
        extends DM4JSimpleDialog
    {
		public EditCommentDialog(JFrame parent, JPanel panel, String title, 
                String helpId)
        {
            super(parent, panel, title, helpId);
        }

		protected void okActionPerformed(ActionEvent e)
        {
            // OK is forwarded to the base dialog only when validation passes, so a comment that is
            // too long leaves the dialog open with the text intact.
            EditCommentPanel panel = (EditCommentPanel)getDialogPanel();
            if (panel.doValidation())
                super.okActionPerformed(e);
            else {
                return;
            }
        }

		protected void cancelActionPerformed(ActionEvent e)
        {
            // Cancel just closes through the base dialog; isOk then stays false, and doEditComment
            // stores nothing.
            super.cancelActionPerformed(e);
        }
    }
}
