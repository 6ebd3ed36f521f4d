package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.dmt.dm4j.browser.viewer.table.ModelUtil;
import oracle.dmt.dm4j.datasources.CodeGenDataSource;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.transforms.CodeGenState;
import oracle.dmt.dm4j.wizard.state.transformsteps.CodeGenResultsState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;
import oracle.dmt.dm4j.wizard.transforms.CodeGenWizard;

/**
 * A wizard panel which displays the results of code generation. By implementing
 * {@link oracle.dmt.dm4j.wizard.steps.transformsteps.UpdateProgress},
 * <CODE>CodeGenResultsPanel</CODE> implements updateProgress() which can be
 * used by other objects to update the progress bar.
 */
public class CodeGenResultsPanel extends DM4JStep
	implements ActionListener, Runnable, UpdateProgress {

	private MultiLineLabel mlblStepDescription = new MultiLineLabel();
	private CodeGenDataSource m_dataSource; 
	private JButton m_btnCancel = new JButton();
	private JPanel _statusPanel;
	private JLabel _progressLabel = new JLabel();
	private String _progressText;
	private JLabel _stepLabel = new JLabel();
	private String _stepText;
	private JProgressBar _progressBar;
	private int _completionStatus;
	private Timer _labelTimer;
	private Timer _completionTimer;
	private boolean _userCancelled=false;
	private boolean _done=false;
	private CodeGenResultsPage m_page;
	
	/**
	 * A constructor which accepts the panel's 
	 * parent page and state.
	 * @param page The panel's parent page
	 * @param state The panel's internal state
	 * @throws Exception 
	 */
	public CodeGenResultsPanel(CodeGenResultsPage page, CodeGenResultsState state)
		throws Exception {
		
		super(state);

		try {
			// Any exception here, including a failed cast of the parent state, is only printed,
			// which leaves the panel without a data source or layout.
			m_dataSource = ((CodeGenState)(getparentWizardState())).getDataSource();
			m_page = page;
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The code generation results step's GUI.
	 */
	private void jbInit() throws Exception {

		// Rows are numbered from -1 and incremented before each use, so the first row is 0.
		int nRow = -1;

		nRow++;
		addFilledComponent(
			mlblStepDescription,
			new Insets(1, 1, 19, 1),
			nRow,
			0,
			3,
			1,
			1);

		// filler row
		nRow++;
		// Must run before the status panel is added two statements below, because it creates
		// _statusPanel.
		initializeProgressBar("", "");
		addFilledComponent(
			new JLabel(),
			new Insets(1, 1, 1, 1),
			nRow,
			0,
			3,
			10,
			1);

		nRow++;
		addFilledComponent(
			_statusPanel,
			new Insets(1, 1, 1, 1),
			nRow,
			0,
			3,
			1,
			1);

		nRow++;
		m_btnCancel.setEnabled(true);
		m_btnCancel.setText(ResourceUtilities.getUILabel("CG_CANCEL_GENERATE_CODE"));
		m_btnCancel.setMnemonic(ResourceUtilities.getUIMnemonic("CG_CANCEL_GENERATE_CODE"));
		m_btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				butCancel_actionPerformed(e);
			}
		});

		addComponent(
			m_btnCancel,
			new Insets(1, 20, 0, 0),
			nRow,
			3,
			1,
			1,
			GridBagConstraints.NORTH,
			GridBagConstraints.NONE);
	}

	/**
	 * Hack the code generation progress panel to show the outcome of the
	 * generation, including the user's request to cancel.
	 */
	private void changeLayout()
	{	
		// Stays false unless generation finished cleanly or left validated activities to show.
		boolean canAdvance = false;
		
		showProgressUI(false);
		
		if (_done)
		{
			if (_userCancelled)
			{
				mlblStepDescription.setText(ResourceUtilities.getUILabel("CODE_GEN_RESULTS_STEP_ABORTED"));
				// A cancelled run returns the step to unloaded so it is generated again the next
				// time it is shown.
				m_state.setState(StepStateType.UNLOADED);
			}		
			else if(((CodeGenResultsState)m_state).isClean())
			{				
				mlblStepDescription.setText(ResourceUtilities.getUILabel("CODE_GEN_RESULTS_SUCCESFULLY_GENERATED"));
				m_state.setState(StepStateType.VALIDATED);
				canAdvance = true;
			}
			else
			{
				showDetails();
				// With problems reported, advancing is allowed only when at least one activity was
				// still validated.
				canAdvance = !((CodeGenResultsState)m_state).getValidatedActivities().isEmpty();
				
				m_state.setState(StepStateType.VALIDATED);
			}
			
			((CodeGenResultsState)m_state).setCanGoBack(_done);
		}
		
		((CodeGenResultsState)m_state).setCanAdvance(canAdvance);
	}

	/**
	 * Handle user's request to prematurely terminate the code generation.
	 * @param e The event associated with the cancel being pressed.
	 */
	protected void butCancel_actionPerformed(ActionEvent e) 
	{
		// Only sets a flag; the worker notices it through hasUserCancelled and updateProgress
		// ignores later calls.
		_userCancelled = true;
	}		

	/**
	 * Shows or hides the progress panel and the cancel button.
	 * @param show Whether or not to show the progress panel.
	 */
	private void showProgressUI(boolean show) 
	{
		_statusPanel.setVisible(show);
		m_btnCancel.setVisible(show);
	}

	/**
	 * This will invoke the parent page which will load and show the
	 * code generation details...
	 */
	private void showDetails()
	{		
		m_page.showDetailsPanel();	
	}
	
	/**
	 * Initializes the progress bar. Draws the direction string label above the
	 * progress bar. Draws a textual description of the nature of the progress
	 * below the progress bar.
	 * @param progressText The text to place above the progress bar. It usually
	 *        contains directions for how to use the progress bar.
	 * @param stepText The text to place below the progress bar. It describes
	 *        the current progress status of the app.
	 */
	public void initializeProgressBar(String progressText, String stepText) 
	{
		_progressText = progressText;
		_stepText = stepText;

		// Each call builds a fresh status panel; jbInit adds the panel to the layout right after
		// this first call, so later calls would replace the field without touching what is on
		// screen.
		_statusPanel = new JPanel(new GridBagLayout());
		_progressLabel.setText(_progressText);
		// The progress bar does not exist yet on the first call, so the label is linked to null
		// then, and on later calls to the previous bar rather than the one created below.
		_progressLabel.setLabelFor(_progressBar);

		_stepLabel.setText(_stepText);
		_progressBar = new JProgressBar();
		_progressBar.setValue(0);
		_progressBar.setStringPainted(true);
		
		GridBagConstraints gbc =
			new GridBagConstraints(
				0,
				0,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5),
				0,
				0);
		_statusPanel.add(_progressLabel, gbc);
		gbc.gridy = 1;
		_statusPanel.add(_progressBar, gbc);
		gbc.gridy = 2;
		_statusPanel.add(_stepLabel, gbc);
		gbc.gridy = 3;
		//To keep the panel wide enough
		_statusPanel.add(Box.createHorizontalStrut(300), gbc); 
	}

	/**
	 * Update the UI elements based on the state of the thread. This UI method
	 * is invoked in the event thread.
	 * @param e The thread activity event.
	 */
	public void actionPerformed(ActionEvent e) 
	{
		Object source = e.getSource();
		if (source == _labelTimer) 
		{
			// Empty texts are skipped so a missing update does not blank the labels.
			if (ModelUtil.hasLength(_progressText)) 
			{
				_progressLabel.setText(_progressText);
			}
			if (ModelUtil.hasLength(_stepText)) 
			{
				_stepLabel.setText(_stepText);
			}
			if (_progressBar != null) 
			{
				_progressBar.setValue(_completionStatus);
			}
		}
		else if (source == _completionTimer) 
		{
			// normal completion
			if (_labelTimer != null) 
			{
				// Stops the refresh timer first so it cannot overwrite the final cancelled text
				// set below.
				_labelTimer.stop();
				_labelTimer.removeActionListener(this);
				_labelTimer = null;
			}
			
			_completionTimer.stop();
			_completionTimer.removeActionListener(this);
			_completionTimer = null;
			
			// completed due to user's request to early terminate
			if (_userCancelled) 
			{
				// Reached only on completion after a cancel: the bar is reset and the aborted
				// message replaces the progress text.
				_progressBar.setValue(0);
				_progressLabel.setText(ResourceUtilities.getUILabel("CODE_GEN_RESULTS_STEP_ABORTED"));
				_stepLabel.setText(null);
			}
		}
	}

	/**
	 * Callback invoked when the panel is shown. Resets the progress display,
	 * creates the label and completion timers and starts the worker thread
	 * that generates the code.
	 */
	public void init()
	    throws Exception {
		
			mlblStepDescription.setText(ResourceUtilities.getUILabel("CODE_GEN_RESULTS_STEP_NAME_LABEL"));
	

			// Show the progress panel and the cancel button.
			showProgressUI(true);
			
			// Reset on every show so a re-run starts neither done nor cancelled and the Back
			// button stays disabled while running.
			_done = false;
			((CodeGenResultsState)m_state).setCanGoBack(_done);
			_userCancelled = false;

			enableWizardNavigationButtons();
			
			// Progress values passed to updateProgress count steps, so the bar's maximum is the
			// total step count.
			_progressBar.setMaximum(((CodeGenResultsState)m_state).getAllStepsCount());
			
			// Timer refreshing the displayed progress every 1ms, and a one-shot
			// timer fired at completion.
			_labelTimer = new Timer(1, this);
			_labelTimer.setRepeats(true);
			_completionTimer = new Timer(1, this);
			_completionTimer.setRepeats(false);
			
			// Generation runs off the event thread so the panel stays responsive and Cancel can be
			// pressed.
			Thread workThread = new Thread(this);
			workThread.setPriority(Thread.NORM_PRIORITY);
			workThread.start();
	}

	    /**
	     * Callback invoked when the panel is shown.
	     */
	 public void reinit()
	        throws Exception
	 {
	        init();       
	 }

	/**
	 * There is no user input to process on this step.
	 */
	protected void processUserInput() 
	{
	}

	/**
	 * Implementation of <CODE>UpdateProgress.updateProgress</CODE>. If the
	 * progress bar is currently active, this method will prompt the GUI thread
	 * to update the progress graph's elements with the specified new values for
	 * each element.
	 * @param overallStatus The new value at which to set the overall progress
	 *        bar.
	 * @param progressString The new progress text to be displayed above the
	 *        progress bar.
	 * @param stepString The new step text to be displayed beneath the progress
	 *        bar.
	 */
	public void updateProgress(	int overallStatus,
										String progressString, String stepString) 
	{
		// After a cancel, progress updates are dropped so the aborted message is not overwritten.
		if (_userCancelled) 
		{
			return;
		}
		
		// If there is no progress bar, simply return without updating it.
		if (_progressBar == null) 
		{
			return;
		}
		
		// Only stores the values; the label timer copies them to the widgets on the event thread.
		_completionStatus = overallStatus;
		if (ModelUtil.hasLength(progressString)) 
		{
			_progressText = progressString;
		}
		if (ModelUtil.hasLength(stepString)) 
		{
			_stepText = stepString;
		}
		if (_labelTimer != null) 
		{
			_labelTimer.start();
		}
	}

	/**
	 * Accessor for whether or not the user has requested the job to cancel early,
	 * setting _done to true and notify all waiting threads in case this has
	 * just occurred.
	 * @return true if the user has requested to terminate the code generation,
	 *         and false otherwise.
	 */
	public boolean hasUserCancelled() 
	{
		// Asking this from the worker finalises the run once a cancel was requested, so the caller
		// should stop after true.
		if (_userCancelled) 
		{
			setDoneStatus();
		}
		
		return _userCancelled;
	}

	/**
	 * Unlike hasUserCancelled, this only reads the flag and never finishes the run.
	 */
	public boolean isUserCancelled()
	{
		return _userCancelled;
	}
	
    /**
     * Marks the code generation as done, notifies waiting threads and
     * updates the panel and the wizard's buttons.
     */
	public synchronized void setDoneStatus()
	{
		// Called from the worker thread, and again when a cancel is seen, so the layout and
		// navigation updates can run more than once.
		_done = true;
		// Wakes any thread waiting on this panel for completion.
		notifyAll();
		
		end();
		changeLayout();
		enableWizardNavigationButtons();
	}

	/**
	 * Make sure wizard's navigation buttons are enabled.
	 */
	private void enableWizardNavigationButtons()
	{
		// Make sure we can exit wizard...
		CodeGenWizard wizard = (CodeGenWizard)getparentWizardState().getWizard();
		
		if (wizard != null)
		{
			wizard.enableWizardButtons();
		}				
	}
	/**
	 * Determines whether the generator has been completed.
	 * @return true if the code generation has complete, and false otherwise.
	 */
	public boolean isDone() 
	{
		return _done;
	}

	/**
	 * Thread body method. Generates the code. This
	 * method should only be called by the worker thread.
	 */
	public void run() {				
		
		// A cancel already requested before the thread starts skips generation entirely.
		if (_userCancelled) 
		{
			return;
		}
		
		try 
		{
			((CodeGenResultsState)m_state).generateCode(this);
			
			// Activities are loaded only when problems occurred, for the details panel shown by
			// changeLayout.
			if(!((CodeGenResultsState)m_state).isClean())
			{
				((CodeGenResultsState)m_state).loadActivities();
			}			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally 
		{
    		// Runs even when generation throws, so the panel always leaves the progress view and
    		// the wizard's buttons are enabled again.
    		setDoneStatus();		
		}
		
	}
	
    /**
     * Starts <CODE>_completionTimer</CODE>, which can be counted upon to fire
     * at the end of the cycle.
     */
	private void end() {

		if (_completionTimer != null) {
			_completionTimer.start();
		}
	}

}
