/*
 * Builds and drives a wizard step that shows the chosen mining model's name, algorithm, build
 * completion date and time, and input schema and table, all read from a shared ModelState. The
 * constructor lays out the grid, then picks the step description by testing which test, lift or
 * apply wizard state owns the step. init decides whether the name is picked from a combo box or
 * shown as a fixed label, and every later refresh goes through loadModelDetails. When the user
 * leaves the step in a classification test wizard, processUserInput turns the test settings page
 * on or off depending on the model's algorithm.
 */
package oracle.dmt.dm4j.wizard.steps.miningsteps;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.datamining.MiningAlgorithm;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.wizard.BaseWizard;
import oracle.bali.ewt.wizard.WizardPage;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.minings.ClassificationModelTestState;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ClassificationTestSettingState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelState;
import oracle.dmt.dm4j.wizard.steps.DM4JPage;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;
import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * Wizard step panel whose labels mirror ModelState; picking a name in the combo writes it back to
 * that state before the labels are refreshed.
 */
public class ModelPanel extends DM4JStep
{
	/**
	 * Shared step state: it supplies the model names and details, and it receives the model the
	 * user picks.
	 */
	ModelState m_state; 
	GridBagLayout gridBagLayout = new GridBagLayout();
	MultiLineLabel mlblStepDescription = new MultiLineLabel();
	JLabel lblModelName = new JLabel();
	JLabel lblModelNameValue = new JLabel();
	JComboBox comboModel = new JComboBox();
	/**
	 * Stays null until loadModelCombo first runs, which is why clear checks it before emptying it.
	 */
	DefaultComboBoxModel modelModel;
	JLabel lblModelAlgorithm = new JLabel();
	JLabel lblModelAlgorithmValue = new JLabel();
	JLabel lblModelInputData = new JLabel();
	JLabel lblModelInputDataSchema = new JLabel();
	JLabel lblModelInputDataSchemaValue = new JLabel();
	JLabel lblModelInputDataTable = new JLabel();
	JLabel lblModelInputDataTableValue = new JLabel();
	JLabel lblModelBuildDate = new JLabel();
	JLabel lblModelBuildDateValue = new JLabel();
	JLabel lblModelBuildTime = new JLabel();
	JLabel lblModelBuildTimeValue = new JLabel();
	/**
	 * Read from the resource bundle in jbInit and shown in place of any detail whose value is an
	 * empty string.
	 */
	String m_notAvailable;
	JLabel lblFiller = new JLabel();

	/**
	 * Set to true only while loadModelCombo fills and selects the combo. Calling setSelectedItem
	 * in code fires an action event, and the flag keeps that event from being handled as a user
	 * choice.
	 */
	boolean m_ignoreComboEvent = false;

	//============================================================================
	//cached wizard state and page classes, looked up on first use
	//============================================================================
	static Class cachedLiftStateClass;
	static Class cachedClassificationModelTestStateClass;
	static Class cachedRegressionModelTestStateClass;
	static Class cachedClassificationModelApplyStateClass;
	static Class cachedRegressionModelApplyStateClass;
	static Class cachedFeatureExtractionModelApplyStateClass;
	static Class cachedClusteringModelApplyStateClass;
	static Class cachedAnomalyDetectionModelApplyStateClass;
	static Class cachedDM4JPageClass;

	//============================================================================

	public ModelPanel(WizardState state, ModelState m_state) throws Exception {
		// The superclass must be set up first because jbInit and setState reach the parent wizard
		// state through it.
		super(state, m_state);

		try {
			this.m_state = m_state;
			// The layout is built before setState, so the description label is already on the
			// panel when its text is set.
			jbInit();
			//set the description depending on the wizard that is using
			setState();
		}
		catch (Exception ex) {
			throw ex;
		}
	}
	/**
	 * Each wizard state class is looked up by name once and kept in a static field shared by all
	 * panels. A class that cannot be found raises NoClassDefFoundError from classForName. That is
	 * an Error, not an Exception, so the constructor's catch does not stop it. The first branch
	 * that matches wins: a ClassificationModelTestState parent gets MODEL_STEP_TEST_DESCRIPTION,
	 * and a parent that matches none gets the literal text.
	 */
	private void setState() throws Exception
	{
		//set the description for test, lift and apply wizards
		Class liftStateClass = (cachedLiftStateClass == null ? (cachedLiftStateClass  = classForName("oracle.dmt.dm4j.wizard.state.minings.ClassificationModelLiftState")) : cachedLiftStateClass);
		Class classificationTestStateClass = (cachedClassificationModelTestStateClass == null ? (cachedClassificationModelTestStateClass = classForName("oracle.dmt.dm4j.wizard.state.minings.ClassificationModelTestState")) : cachedClassificationModelTestStateClass);
		Class regressionTestStateClass = (cachedRegressionModelTestStateClass == null ? (cachedRegressionModelTestStateClass = classForName("oracle.dmt.dm4j.wizard.state.minings.RegressionModelTestState")) : cachedRegressionModelTestStateClass);
		Class classificationApplyStateClass= (cachedClassificationModelApplyStateClass == null ? (cachedClassificationModelApplyStateClass = classForName("oracle.dmt.dm4j.wizard.state.minings.ClassificationModelApplyState")) : cachedClassificationModelApplyStateClass);
		Class regressionApplyStateClass= (cachedRegressionModelApplyStateClass == null ? (cachedRegressionModelApplyStateClass = classForName("oracle.dmt.dm4j.wizard.state.minings.RegressionModelApplyState")) : cachedRegressionModelApplyStateClass);
		Class featureExtractionApplyStateClass= (cachedFeatureExtractionModelApplyStateClass == null ? (cachedFeatureExtractionModelApplyStateClass = classForName("oracle.dmt.dm4j.wizard.state.minings.FeatureExtractionModelApplyState")) : cachedFeatureExtractionModelApplyStateClass);
		Class clusteringApplyStateClass= (cachedClusteringModelApplyStateClass == null ? (cachedClusteringModelApplyStateClass = classForName("oracle.dmt.dm4j.wizard.state.minings.ClusteringModelApplyState")) : cachedClusteringModelApplyStateClass);
		Class anomalyDetectionApplyStateClass= (cachedAnomalyDetectionModelApplyStateClass == null ? (cachedAnomalyDetectionModelApplyStateClass = classForName("oracle.dmt.dm4j.wizard.state.minings.AnomalyDetectionModelApplyState")) : cachedAnomalyDetectionModelApplyStateClass);

			if (classificationTestStateClass.isInstance(m_state.getparentWizardState()) || 
					regressionTestStateClass.isInstance(m_state.getparentWizardState()))
			{
				mlblStepDescription.setText(ResourceUtilities.getUILabel("MODEL_STEP_TEST_DESCRIPTION"));
			}
			else if (liftStateClass.isInstance(m_state.getparentWizardState()))
			{
				mlblStepDescription.setText(ResourceUtilities.getUILabel("MODEL_STEP_LIFT_DESCRIPTION"));
			}
			else if (classificationApplyStateClass.isInstance(m_state.getparentWizardState()) || 
					(clusteringApplyStateClass.isInstance(m_state.getparentWizardState())) || 
					(regressionApplyStateClass.isInstance(m_state.getparentWizardState())) || 
					(featureExtractionApplyStateClass.isInstance(m_state.getparentWizardState())) || 
					(anomalyDetectionApplyStateClass.isInstance(m_state.getparentWizardState())))
			{
				mlblStepDescription.setText(ResourceUtilities.getUILabel("MODEL_STEP_APPLY_DESCRIPTION"));
			}
			else
			{
				mlblStepDescription.setText("Unknown wizard.");
			}

	}
	/**
	 * Grid rows run from 0 to 9: description on 0, name on 1, algorithm on 2, date on 3, time on
	 * 4, input data heading on 5, schema on 6, table on 7, row 8 empty, and the filler on 9. The
	 * label column is 0 and the value column is 1.
	 */
	private void jbInit() throws Exception {

		ResourceBundle bundleInstance =BrowserUtils.getBundleInstance();
		setLayout(gridBagLayout);
		int row = 0;
		int col = 0;
		int sp = 5;
		int indent =10;
		int bsp = 0;
		int ind = 10;

		int ipx = 0;
		int ipy = 0;

		// Step description -----------------------------------------------------------------
		mlblStepDescription.setTextWrapper(oracle.bali.ewt.text.WordWrapper.getTextWrapper());
		// The description spans all three columns of the top row, so it can wrap across the full
		// width.
		this.add(mlblStepDescription, new GridBagConstraints(col, row, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, 
				GridBagConstraints.BOTH, new Insets(sp, indent, bsp, ind), ipx, ipy));

		// Model name -----------------------------------------------------------------------
		row++;
		int tempRow = row;
		col = 0;
		lblModelName.setText(ResourceUtilities.getUILabel("MODEL_NAME"));
		lblModelName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("MODEL_NAME"));
		{
			// The mnemonic targets the combo for a new wizard and the value label otherwise.
			if (((WizardState)getparentWizardState()).isNew())
				lblModelName.setLabelFor(comboModel);
			else
				lblModelName.setLabelFor(lblModelNameValue);
		}
		this.add(lblModelName, new GridBagConstraints(col, tempRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
				GridBagConstraints.NONE, GriddedPanel.TOPLABELITEMINSETS, ipx, ipy));
		col = 1;
		// This is the same test init uses, so the component added here is the one init later
		// fills. A new wizard where selection is not allowed gets the read-only label.
		if (((WizardState)getparentWizardState()).isNew() && m_state.allowModelSelection())
		{
			comboModel.addActionListener(new ActionListener() 
			{

				public void actionPerformed(ActionEvent e) {
					comboModel_actionPerformed(e);
				}
			});
			this.add(comboModel, new GridBagConstraints(col, tempRow, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, 
					GridBagConstraints.HORIZONTAL, GriddedPanel.TOPVALUEITEMINSETS, ipx, ipy));
		}
		else
			this.add(lblModelNameValue, new GridBagConstraints(col, tempRow, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, 
					GridBagConstraints.HORIZONTAL, GriddedPanel.TOPVALUEITEMINSETS, ipx, ipy));

		tempRow++;
		// Model Algorithm -----------------------------------------------------------------------
		lblModelAlgorithm.setText(ResourceUtilities.getUILabel("MODEL_STEP_ALGORITHM"));
		lblModelAlgorithm.setLabelFor(lblModelAlgorithmValue);
		this.addComponent(lblModelAlgorithm, GriddedPanel.TOPLABELITEMINSETS, tempRow, 0);
		// The post-increment places the value on the same row as its label and then moves on to
		// the next row.
		this.addComponent(lblModelAlgorithmValue, GriddedPanel.TOPVALUEITEMINSETS, tempRow++, 1);

		// Model Build Completion Date -----------------------------------------------------------------------
		lblModelBuildDate.setText(ResourceUtilities.getUILabel("MODEL_STEP_COMP_BUILD_DATE"));
		lblModelBuildDate.setLabelFor(lblModelBuildDateValue);
		this.addComponent(lblModelBuildDate, GriddedPanel.TOPLABELITEMINSETS, tempRow, 0);
		this.addComponent(lblModelBuildDateValue, GriddedPanel.TOPVALUEITEMINSETS, tempRow++, 1);

		// Model Build Completion Time -----------------------------------------------------------------------
		lblModelBuildTime.setText(ResourceUtilities.getUILabel("MODEL_STEP_COMP_BUILD_TIME"));
		lblModelBuildTime.setLabelFor(lblModelBuildTimeValue);
		this.addComponent(lblModelBuildTime, GriddedPanel.MIDLABELITEMINSETS, tempRow, 0);
		this.addComponent(lblModelBuildTimeValue, GriddedPanel.MIDVALUEITEMINSETS, tempRow++, 1);

		// Model Input Data -----------------------------------------------------------------------
		lblModelInputData.setText(ResourceUtilities.getUILabel("MODEL_STEP_INPUT_DATA"));
		// This is only a heading for the two indented rows below, so it has no value component and
		// no labelFor.
		this.addComponent(lblModelInputData, GriddedPanel.TOPLABELITEMINSETS, tempRow++, 0);

		// Model Input Data Schema -----------------------------------------------------------------------
		lblModelInputDataSchema.setText(ResourceUtilities.getUILabel("MODEL_STEP_INPUT_SCHEMA"));
		lblModelInputDataSchema.setLabelFor(lblModelInputDataSchemaValue);
		this.addComponent(lblModelInputDataSchema, GriddedPanel.MIDINDENTEDLABELITEMINSETS, tempRow, 0);
		this.addComponent(lblModelInputDataSchemaValue, GriddedPanel.MIDVALUEITEMINSETS, tempRow++, 1);

		// Model InputData Table -----------------------------------------------------------------------
		lblModelInputDataTable.setText(ResourceUtilities.getUILabel("MODEL_STEP_INPUT_TABLE"));
		lblModelInputDataTable.setLabelFor(lblModelInputDataTableValue);
		this.addComponent(lblModelInputDataTable, GriddedPanel.MIDINDENTEDLABELITEMINSETS, tempRow, 0);
		this.addComponent(lblModelInputDataTableValue, GriddedPanel.MIDVALUEITEMINSETS, tempRow++, 1);


		m_notAvailable = bundleInstance.getString("COMMON_NOT_AVAILABLE");

		// col still holds 1 from the name row, so the filler starts in column 1. Its weights of
		// 1.0 take up the extra space, which keeps the rows above packed at the top.
		tempRow++ ;
		this.add(lblFiller, new GridBagConstraints(col, tempRow, 3, 1, 1.0, 1.0, GridBagConstraints.WEST, 
				GridBagConstraints.BOTH, new Insets(sp, indent, bsp, ind), ipx, ipy));
	}

	/**
	 * Events raised while loadModelCombo runs are skipped. Otherwise the selected item is stored
	 * as a String in ModelState and the detail labels are reloaded. Any failure is passed to the
	 * wizard's doAbortCancel.
	 */
	protected void comboModel_actionPerformed(ActionEvent e) 
	{
		try
		{
			if (!m_ignoreComboEvent)
			{
				JComboBox cb = (JComboBox)e.getSource();

				m_state.setSelectedModelName((String) cb.getSelectedItem());
				loadModelDetails();
			}
		}
		catch (Exception ex)
		{
			((WizardState)this.getparentWizardState()).doAbortCancel(ex);
		}
	}

	/**
	 * This step gives no field focus when errors occur.
	 */
	protected void focusOnErrorField(Vector vcErrors) {
	}

	/**
	 * Only a ClassificationModelTestState parent is handled; for every other wizard this does
	 * nothing.
	 */
	protected void processUserInput() {
		if ((WizardState) this.getparentWizardState() instanceof ClassificationModelTestState)
		{
			try
			{
				//If this model is Naive Bayes, enable test settings page for testing
				if (m_state.restoreModel().getMiningAlgorithm().compareTo(MiningAlgorithm.naiveBayes) == 0)
				{
					enableTestSettingsPage(true);
				}
				else
				{
					// For any other algorithm the test step state is set to a standard test with a
					// fixed cross-validation MFS name, and the page is disabled so the user cannot
					// change it.
					ClassificationTestSettingState state = (ClassificationTestSettingState) m_state.getparentWizardState().getStep(StepType.TEST_STEP);
					state.setCrossValidationMFSName("CrossValidateTestMFSName");
					state.setStandardTest(true);
					enableTestSettingsPage(false);
				}
			}
			catch (Exception e) { }
		}
	}

	/**
	 * Each of the five values is shown as it is when its length is above zero, or replaced by
	 * m_notAvailable. For example, a build date of "" shows the not-available text. Each getter
	 * must return a non-null string, because length() is called on it.
	 */
	private void loadModelDetails()
	{
		if (m_state.getModelAlgorithm().length() > 0)
			lblModelAlgorithmValue.setText(m_state.getModelAlgorithm());
		else
			lblModelAlgorithmValue.setText(m_notAvailable);
		if (m_state.getModelBuildCompletionDate().length() > 0)
			lblModelBuildDateValue.setText(m_state.getModelBuildCompletionDate());
		else
			lblModelBuildDateValue.setText(m_notAvailable);
		if (m_state.getModelBuildCompletionTime().length() > 0)
			lblModelBuildTimeValue.setText(m_state.getModelBuildCompletionTime());
		else
			lblModelBuildTimeValue.setText(m_notAvailable);
		if (m_state.getModelInputDataSchemaName().length() > 0)
			lblModelInputDataSchemaValue.setText(m_state.getModelInputDataSchemaName());
		else
			lblModelInputDataSchemaValue.setText(m_notAvailable);
		if (m_state.getModelInputDataTableName().length() > 0)
			lblModelInputDataTableValue.setText(m_state.getModelInputDataTableName());
		else
			lblModelInputDataTableValue.setText(m_notAvailable);
	}

	public void init()
	{
		// With a selectable new model the combo is loaded. In every other case the stored name is
		// shown as plain text and the details are filled at once.
		if (((WizardState)getparentWizardState()).isNew() && m_state.allowModelSelection())
			loadModelCombo();
		else
		{
			lblModelNameValue.setText(m_state.getSelectedModelName());
			loadModelDetails();
		}
	}

	public void reinit()
	{
		// Going back to this step repeats init, so the combo or labels show the current ModelState
		// again.
		init();
	}

	protected void loadModelCombo()
	{
		// The combo model is replaced, not edited. Selection is restored only when there is at
		// least one name, and the details are loaded directly here because the suppressed event
		// will not load them.
		m_ignoreComboEvent = true;
		this.modelModel = new DefaultComboBoxModel(m_state.getModelNames());
		this.comboModel.setModel(modelModel);
		if (m_state.getModelNames().length > 0)
		{
			comboModel.setSelectedItem(m_state.getSelectedModelName());
			loadModelDetails();
		}
		// Cleared after loading so that later selections made by the user are handled again.
		m_ignoreComboEvent = false;
	}

	public void clear()
	{
		// Only a new wizard ever builds the combo model, so only then is there anything to empty.
		if (((WizardState)getparentWizardState()).isNew() && modelModel != null)
			modelModel.removeAllElements();
	}
	protected void enableTestSettingsPage(boolean enableFlag) throws Exception
	{
		// Every wizard page is scanned. Pages that are not DM4JPage are skipped, and each page
		// whose step type is TEST_STEP is changed.
		BaseWizard wizard = m_state.getparentWizardState().getWizard();
		int pageCount = wizard.getPageCount();

		Class dm4jPageClass =(cachedDM4JPageClass == null ? (cachedDM4JPageClass= classForName("oracle.dmt.dm4j.wizard.steps.DM4JPage")) : cachedDM4JPageClass);
		Object clPage = null;
		Object resultPage = null;
		for (int i = 0; i < pageCount; i++)
		{
			WizardPage page = wizard.getPageAt(i);
			if (dm4jPageClass.isInstance(page))
			{
				DM4JPage dm4jPage = (DM4JPage) page;
				StepType stepType = dm4jPage.getStepType();
				if (stepType.equals(StepType.TEST_STEP))
				{

					// The test step is refreshed from the current state before it is enabled or
					// disabled, so it shows the settings processUserInput just wrote.
					dm4jPage.getDM4JStep().refreshFromCurrent();
					dm4jPage.setEnabled(enableFlag);
				}
			}
		}
	}

	//============================================================================
	//Class.forName that reports a missing class as NoClassDefFoundError
	//============================================================================
	static Class classForName(String className)
	{
		// Turns the checked ClassNotFoundException into an Error that keeps the message, so
		// callers do not have to declare it.
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException cnfe)
		{
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}
}
