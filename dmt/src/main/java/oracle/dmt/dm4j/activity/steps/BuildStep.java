/*
 * Drives the model-build step of a mining activity: it opens the per-algorithm settings dialog,
 * runs the matching build wizard, and turns the recorded build settings into script text.
 * launchWizard creates a database view over the previous transform output and hands it to
 * doWizard. When the wizard finishes, it records the model name, a timestamp signature, a model
 * type tag and the chosen settings, cost matrix and data usage tables, then stores the activity.
 * launchOptionsDialog edits step options and, for classification activities, copies target choices
 * into the test metric step's options before saving. generateCode later reads the tables named by
 * those outputs to fill template placeholders, and reset removes the built model.
 */
package oracle.dmt.dm4j.activity.steps;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.datamining.resource.Connection;
import javax.swing.JOptionPane;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.DM4JVersion;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.activity.AdaptiveBayesActivity;
import oracle.dmt.dm4j.activity.AnomalyDetectionActivity;
import oracle.dmt.dm4j.activity.AssociationRulesActivity;
import oracle.dmt.dm4j.activity.AttributeImportanceActivity;
import oracle.dmt.dm4j.activity.DecisionTreeActivity;
import oracle.dmt.dm4j.activity.KMeansActivity;
import oracle.dmt.dm4j.activity.NMFActivity;
import oracle.dmt.dm4j.activity.NaiveBayesActivity;
import oracle.dmt.dm4j.activity.OClusterActivity;
import oracle.dmt.dm4j.activity.SVMClassificationActivity;
import oracle.dmt.dm4j.activity.SVMRegressionActivity;
import oracle.dmt.dm4j.activity.data.Column;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.browser.LongRunningProcess;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.viewer.activity.AdaptiveBayesNetworkDialog;
import oracle.dmt.dm4j.browser.viewer.activity.AssociationDialog;
import oracle.dmt.dm4j.browser.viewer.activity.ClassSupportVectorMachineDialog;
import oracle.dmt.dm4j.browser.viewer.activity.DecisionTreeDialog;
import oracle.dmt.dm4j.browser.viewer.activity.KMeansDialog;
import oracle.dmt.dm4j.browser.viewer.activity.NMFDialog;
import oracle.dmt.dm4j.browser.viewer.activity.NaiveBayesDialog;
import oracle.dmt.dm4j.browser.viewer.activity.OClusterDialog;
import oracle.dmt.dm4j.browser.viewer.activity.SupportVectorMachineDialog;
import oracle.dmt.dm4j.codegen.CodeGenContext;
import oracle.dmt.dm4j.codegen.CodeTemplate;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.minings.AnomalyDetectionModelBuildWizard;
import oracle.dmt.dm4j.wizard.minings.AssociationModelBuildWizard;
import oracle.dmt.dm4j.wizard.minings.AttributeImportanceModelBuildWizard;
import oracle.dmt.dm4j.wizard.minings.ClassificationModelBuildWizard;
import oracle.dmt.dm4j.wizard.minings.ClusteringModelBuildWizard;
import oracle.dmt.dm4j.wizard.minings.FeatureExtractionModelBuildWizard;
import oracle.dmt.dm4j.wizard.minings.RegressionModelBuildWizard;
import oracle.dmt.dm4j.wizard.state.minings.AnomalyDetectionModelBuildState;
import oracle.dmt.dm4j.wizard.state.minings.AssociationModelBuildState;
import oracle.dmt.dm4j.wizard.state.minings.AttributeImportanceModelBuildState;
import oracle.dmt.dm4j.wizard.state.minings.ClassificationModelBuildState;
import oracle.dmt.dm4j.wizard.state.minings.ClusteringModelBuildState;
import oracle.dmt.dm4j.wizard.state.minings.FeatureExtractionModelBuildState;
import oracle.dmt.dm4j.wizard.state.minings.ModelBuildState;
import oracle.dmt.dm4j.wizard.state.minings.RegressionModelBuildState;
import oracle.dmt.dm4j.wizard.state.miningsteps.FinishState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelNameState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateErrorType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.StateWarningType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.commonsteps.GeneralError;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * Build step for a mining activity.
 */
public class BuildStep extends AbstractMiningStep {
	/**
	 * Holds the Date.toString() text of the moment the wizard last finished, set in launchWizard;
	 * it stays null until a build completes or setModelSignature is called.
	 */
	private String _modelSignature;

	/**
	 * The title is read from the activity resource bundle at construction, so a missing
	 * BUILD_STEP_TITLE key fails here with MissingResourceException rather than when the step is
	 * shown.
	 */
	public BuildStep(){
		super();
		_title =
			BrowserUtils.getActivityBundleInstance().getString("BUILD_STEP_TITLE");
	}

	/**
	 * Returns false for every activity, so the build step is never skipped.
	 */
	public boolean isSkipped(AbstractActivity activity) {
		return false;
	}

	/**
	 * Shows the algorithm's settings dialog. Unless it is cancelled, the method copies
	 * classification target choices into the test metric step and saves the activity on a
	 * background process with a progress bar. Any exception from these steps, including one
	 * recorded by the save process, is shown to the user as an error dialog instead of being
	 * thrown.
	 */
	public void launchOptionsDialog(AbstractActivity activity) {
		Exception foundException = null;
		try
		{
			DM4JDialog buildSettingDialog = null;
			// Attribute importance offers no options: the user gets a warning and the method
			// returns before any context or dialog is built.
			if (activity instanceof AttributeImportanceActivity) {
				String message =
					BrowserUtils.getActivityBundleInstance().getString("ACTIVITY_NO_OPTION_AVAILABLE");
				JOptionPane.showOptionDialog(
					BrowserFrame.getMainFrame(),
					message,
					DM4JVersion.getFullBrowserName(),
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.WARNING_MESSAGE,
					null,
					null,
					null);

				return;
			}

			// The dialogs see the output of the nearest earlier transform step, both full and
			// sampled, through the context built below.
			ComplexDataStructure previousInput =
				activity.findPreviousTransformStepOutput(this);
			ComplexDataStructure previousSampleInput =
				activity.findPreviousTransformSampledStepOutput(this);

			BrowserContext context =
				new BrowserContext(
					LaunchPoint.ACTIVITY_GUIDE,
					activity,
					previousInput,
					previousSampleInput,
					null);

			// Dialogs that take a context reach this step's options through it; the others below
			// receive the options object directly, cast to the type their algorithm uses.
			context.setStepOptions(this.getStepOptions());

			if (activity instanceof DecisionTreeActivity) {
				buildSettingDialog =
					new DecisionTreeDialog(
						new DM4JDialog(BrowserFrame.getMainFrame()),
						context,
						this.getIsComplete());
			} else if (activity instanceof NaiveBayesActivity) {
				buildSettingDialog =
					new NaiveBayesDialog(
						new DM4JDialog(BrowserFrame.getMainFrame()),
						context,
						this.getIsComplete());
			} else if (activity instanceof AdaptiveBayesActivity) {
				buildSettingDialog =
					new AdaptiveBayesNetworkDialog(
						new DM4JDialog(BrowserFrame.getMainFrame()),
						context,
						this.getIsComplete());
			} else if (activity instanceof SVMClassificationActivity) {
				buildSettingDialog =
					new ClassSupportVectorMachineDialog(
						new DM4JDialog(BrowserFrame.getMainFrame()),
						context,
						this.getIsComplete());
			} else if (activity instanceof SVMRegressionActivity) {
				// SVM regression and anomaly detection share one dialog class, each passing its
				// own options type; a mismatched options type fails with ClassCastException, which
				// the outer catch reports.
				buildSettingDialog =
					new SupportVectorMachineDialog(
						new DM4JDialog(BrowserFrame.getMainFrame()),
						(SVMRBuildStepOptions) this.getStepOptions(),
						this.getIsComplete());
			} else if (activity instanceof AnomalyDetectionActivity) {
				buildSettingDialog =
					new SupportVectorMachineDialog(
						new DM4JDialog(BrowserFrame.getMainFrame()),
						(AnomalyDetectionBuildStepOptions) this.getStepOptions(),
						this.getIsComplete());
			} else if (activity instanceof NMFActivity) {
				buildSettingDialog =
					new NMFDialog(
						new DM4JDialog(BrowserFrame.getMainFrame()),
						context,
						this.getIsComplete());
			} else if (activity instanceof KMeansActivity) {
				buildSettingDialog =
					new KMeansDialog(
						new DM4JDialog(BrowserFrame.getMainFrame()),
						context,
						this.getIsComplete());
			} else if (activity instanceof OClusterActivity) {
				buildSettingDialog =
					new OClusterDialog(
						new DM4JDialog(BrowserFrame.getMainFrame()),
						(OClusterBuildStepOptions) this.getStepOptions(),
						this.getIsComplete());
			} else if (activity instanceof AssociationRulesActivity) {
				buildSettingDialog =
					new AssociationDialog(
						new DM4JDialog(BrowserFrame.getMainFrame()),
						(ARBuildStepOptions) this.getStepOptions(),
						this.getIsComplete());
			}

			// Options are propagated and saved only after a confirmed dialog; each classification
			// branch below reads the current weighted-score flag, binary-class flag and target
			// value from the build options.
			if (!buildSettingDialog.isCancelled())
			{
				if (activity instanceof DecisionTreeActivity)
				{
					DecisionTreeBuildStepOptions options =
						(DecisionTreeBuildStepOptions) getStepOptions();
					boolean isWeightedScore = options.isCurWeightedScore();
					boolean isBinaryClass = options.isCurBinaryClass();
					String targetValue = options.getCurTargetValue();
					ClassificationTestMetricStepOptions metricOptions =
						(ClassificationTestMetricStepOptions) activity
							.findTestMetricStep()
							.getStepOptions();

					// The positive target value is passed only for a binary build, and the
					// existing prior and cost matrix are handed back as they are. For example, a
					// binary build with target value 1 sets 1, while a multi-class build passes
					// null.
					metricOptions.initTargetValues(
						ActivityType.DECISION_TREE,
						metricOptions.getTargetPrior(),
						isBinaryClass ? targetValue : null,
						metricOptions.getCurCostMatrix(),
						isWeightedScore);
					metricOptions.initOptions(
						ActivityType.DECISION_TREE,
						isBinaryClass ? targetValue : null);

				}
				
				else if (activity instanceof NaiveBayesActivity) {
					NaiveBayesBuildStepOptions options =
						(NaiveBayesBuildStepOptions) getStepOptions();
					boolean isWeightedScore = options.isCurWeightedScore();
					boolean isBinaryClass = options.isCurBinaryClass();
					String targetValue = options.getCurTargetValue();
					ClassificationTestMetricStepOptions metricOptions =
						(ClassificationTestMetricStepOptions) activity
							.findTestMetricStep()
							.getStepOptions();
					metricOptions.initTargetValues(
						ActivityType.NAIVE_BAYES,
						metricOptions.getTargetPrior(),
						isBinaryClass ? targetValue : null,
						metricOptions.getCurCostMatrix(),
						isWeightedScore);
					metricOptions.initOptions(
						ActivityType.NAIVE_BAYES,
						isBinaryClass ? targetValue : null);

					// The weighted-score choice also decides whether the activity uses the test
					// cost matrix.
					activity.setUseTestCostMatrix(isWeightedScore);
				}
				
				else if (activity instanceof AdaptiveBayesActivity) {
					ABNBuildStepOptions options =
						(ABNBuildStepOptions) getStepOptions();
					boolean isWeightedScore = options.isCurWeightedScore();
					boolean isBinaryClass = options.isCurBinaryClass();
					String targetValue = options.getCurTargetValue();
					ClassificationTestMetricStepOptions metricOptions =
						(ClassificationTestMetricStepOptions) activity
							.findTestMetricStep()
							.getStepOptions();
					metricOptions.initTargetValues(
						ActivityType.ADAPTIVE_NAIVE_BAYES,
						metricOptions.getTargetPrior(),
						isBinaryClass ? targetValue : null,
						metricOptions.getCurCostMatrix(),
						isWeightedScore);
					metricOptions.initOptions(
						ActivityType.ADAPTIVE_NAIVE_BAYES,
						isBinaryClass ? targetValue : null);

					activity.setUseTestCostMatrix(isWeightedScore);
				}
				
				else if (activity instanceof SVMClassificationActivity) {
					SVMCBuildStepOptions options = (SVMCBuildStepOptions) getStepOptions();
					// SVM classification reads its weighting flag from isCurTargetWeighted rather
					// than isCurWeightedScore; the remaining steps match the branches above.
					boolean isWeightedScore = options.isCurTargetWeighted();
					boolean isBinaryClass = options.isCurBinaryClass();
					String targetValue = options.getCurTargetValue();
					ClassificationTestMetricStepOptions metricOptions =
						(ClassificationTestMetricStepOptions) activity
							.findTestMetricStep()
							.getStepOptions();
					metricOptions.initTargetValues(
						ActivityType.SVM_CLASSIFICATION,
						metricOptions.getTargetPrior(),
						isBinaryClass ? targetValue : null,
						metricOptions.getCurCostMatrix(),
						isWeightedScore);
					metricOptions.initOptions(
						ActivityType.SVM_CLASSIFICATION,
						isBinaryClass ? targetValue : null);

					activity.setUseTestCostMatrix(isWeightedScore);
				}

				// A local class, so run() can call store() on the captured activity parameter. A
				// failure is kept with setException rather than thrown, and the progress bar is
				// marked done on every path.
				class SaveOptionThread extends LongRunningProcess {
					public void run() {
						try {
							activity.store();
						} catch (Exception e) {
							this.setException(e);
							return;
						} finally {
							getProgressBar().setDoneStatus();
						}
					}

				}

				SaveOptionThread longRunningProcess = new SaveOptionThread();
				ProgressBar bar =
					new ProgressBar(
						BrowserFrame.getMainFrame(),
						DM4JResourceUtilities.getActivityUIString(
							"ACTIVITY_OPTION_TITLE"),
						longRunningProcess,
						true);
				// The bar must be attached before start, because run's finally block reaches it
				// through getProgressBar().
				longRunningProcess.setProgressBar(bar);
				bar.start(
					DM4JResourceUtilities.getActivityUIString("ACTIVITY_SAVING"),
					"");

				// Checked after start returns, so a save failure takes the same error path as an
				// exception from the dialogs.
				if (longRunningProcess.getException() != null) {
					foundException = longRunningProcess.getException();
				}
			}
		}
		catch (Exception e)
		{
			foundException = e;
		}

		// The user sees only the localized message of the failure; no stack trace is printed.
		if (foundException != null) {
			String message = foundException.getLocalizedMessage();
			JOptionPane.showOptionDialog(
				BrowserFrame.getMainFrame(),
				message,
				DM4JVersion.getFullBrowserName(),
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.ERROR_MESSAGE,
				null,
				null,
				null);
		}

	}

	/**
	 * Runs the build wizard over a view of the previous transform output and returns whether the
	 * user finished it. With editStepOptions true, errors are not checked and a cancel stores
	 * nothing. With false, the step's validations are reset first and the wizard's validations are
	 * stored back whether or not it finished. Exceptions are not thrown: they are recorded as an
	 * ABNORMAL_FAILURE validation, the output data is dropped, and the result is whatever the
	 * finished flag held at that moment.
	 */
	public boolean launchWizard(
		AbstractActivity activity,
		boolean editStepOptions) {
		boolean wizardFinished = false;

		ComplexDataStructure previousInput =
			activity.findPreviousTransformStepOutput(this);
		ComplexDataStructure previousSampleInput =
			activity.findPreviousTransformSampledStepOutput(this);

		Connection dmConnection = null;
		java.sql.Connection dbCon = null;
		
		Statement statement = null;
		
		BrowserFrame.getMainFrame();

		try
		{
			BrowserContext wizardContext =
				new BrowserContext(
					LaunchPoint.ACTIVITY_GUIDE,
					activity,
					previousInput,
					previousSampleInput,
					null);

			wizardContext.setStepOptions(getStepOptions());
			// A fresh run starts from reset validations and shares the step's own list with the
			// wizard; editing hands it an empty vector, so nothing collected there reaches the
			// step.
			if (!editStepOptions) {
				resetValidations();

				wizardContext.setValidations(getValidations());
			} else {
				//During editing step options, we won't check errors
				wizardContext.setValidations(new Vector());
			}

			// The data-mining connection must be an OraConnection. Its JDBC connection serves the
			// unique-name lookup, the view creation and the XMAP record, and the data-mining
			// connection is closed in the finally block.
			dmConnection = DM4JConnectionManager.getConnection();
			dbCon = ((OraConnection)dmConnection).getDatabaseConnection();

			// The output table name is chosen once and reused on later runs; the unique-name
			// lookup needs the database connection obtained just above, so it must come after it.
			if (getOutputDataDescriptor() == null)
			{
				String tableName = ValidationUtil.createUniqueTableName("DM4J$T", dbCon, "");

				ComplexDataStructure outputData =
					new ComplexDataStructure(
						tableName,
						tableName,
						DM4JConnectionManager.getUser(),
						null);

				setOutputDataDescriptor(outputData);
			}

			// Association rules use their own view definition
			String buildViewDefinition = null;
			// Both branches build the view SQL from the current user and the output descriptor's
			// name; a null previousInput fails here and lands in the catch below, which drops the
			// output data.
			if (activity instanceof AssociationRulesActivity) {
				buildViewDefinition =
					previousInput.getARSQLComplexQueryViewDefinition(
						DM4JConnectionManager.getUser(),
						getOutputDataDescriptor().getName());

			} else {	
				buildViewDefinition =
					previousInput.getSQLComplexQueryViewDefinition(
							DM4JConnectionManager.getUser(),
							getOutputDataDescriptor().getName());
			}

			// The view SQL is sent through executeQuery on a statement that stays open until the
			// finally block closes it.
			statement = dbCon.createStatement();
			statement.executeQuery(buildViewDefinition);
			// the association build reads the view just made, which gathers the items of each basket
			if (activity instanceof AssociationRulesActivity) {
				// The wizard context is rebuilt with the new view as both full and sampled input,
				// keeping the same options and validation list.
				BrowserContext basketsContext = new BrowserContext(LaunchPoint.ACTIVITY_GUIDE, activity,
					getOutputDataDescriptor(), getOutputDataDescriptor(), null);
				basketsContext.setStepOptions(getStepOptions());
				basketsContext.setValidations(wizardContext.getValidations());
				wizardContext = basketsContext;
			}
			
			// The returned state object carries the finished flag, each wizard step's choices and
			// the validations read below.
			ModelBuildState resultState =
				doWizard(activity, dmConnection, wizardContext, editStepOptions);

			wizardFinished = resultState.isWizardFinished();

			if (wizardFinished) {
				setIsComplete(true);
				//set mining name
				ModelNameState nameState =
					(ModelNameState) resultState.getStep(StepType.NAME_STEP);
				setOutputMiningName(nameState.getModelName());
				// The signature is the current time in Date.toString() form, so each finished
				// build gets a new value even when the model name is reused.
				this.setModelSignature((new Date()).toString());
				//set mining type
				String leafModelType = getLeafNodeModelType(activity);
				// An empty string is stored when the activity type matches none of the known
				// classes.
				setOutputMiningType(leafModelType);
				
				// Insert XMAP task/mining object for Association model
				if (activity instanceof AssociationRulesActivity) {
					// For association models, an XMAP transform record links the build task of the
					// new model to the activity's lookup view.
					DMEMetadata em = DMEMetadata.getInstance();
					String taskName = em.getTaskNameForMiningObject(dbCon
						,"BUILD", nameState.getModelName());
					em.insertXformTableRec(dbCon, taskName, nameState.getModelName(), "XMAP"
						, ((AssociationRulesActivity)activity).getLookupView());
				}

				//set data usage view name
				FinishState finishState =
					(FinishState) resultState.getStep(StepType.FINISH_STEP);

				// Quotes are stripped before the view is recorded; unlike the two tables below,
				// this name is stored without quotes.
				String viewName =
					DM4JStringUtils.trimDoubleQuotes(finishState.getDataUsageViewName());
				if (viewName != null)
				{
					// save the view name without leading and trailing quotes
					Table outputDataUsageView = new Table(DM4JConnectionManager.getUser(), viewName);
					setOutputDataUsageView(outputDataUsageView);
				}
				
				//set cost matrix
				String costMatrixTableName =
					DM4JStringUtils.trimDoubleQuotes(finishState.getCostMatrixName());
				// The cost matrix and settings tables are stored with double quotes put back
				// around the trimmed name; for example, a finish-step value of "CM1" is trimmed to
				// CM1 and stored as "CM1".
				if (costMatrixTableName != null)
				{
					Table outputCostMatrix =
						new Table(DM4JConnectionManager.getUser(),
								"\"" + costMatrixTableName + "\"");
					setOutputCostMatrix(outputCostMatrix);
				}

				//set mining settings
				String miningSettingsTableName =
					DM4JStringUtils.trimDoubleQuotes(finishState.getMiningSettingsName());
				if (miningSettingsTableName != null){
					Table outputMiningSettings =
							new Table(DM4JConnectionManager.getUser(),
								"\"" + miningSettingsTableName + "\"");
					setOutputMiningSettings(outputMiningSettings);
				}

				// On a finished run, the wizard's validations replace the step's own, except when
				// editing, where they are cleared.
				if (!editStepOptions)
				{
					setValidations(resultState.getValidations());
				}
				else
				{
					//During editing step options, we won't check errors
					resetValidations();
						}

				// Store the activity into RDBMS
				activity.store();
			}
			else
			{
				// Store the activity into RDBMS
				if (!editStepOptions)
				{
					// A cancelled fresh run still keeps the wizard's validations and stores the
					// activity; a cancelled edit leaves everything as it was.
					setValidations(resultState.getValidations());
					activity.store();
				}
			}
		}
		catch (Exception ex)
		{
			try
			{
				//If any exceptions occurs, record the failure and drop the output data
				this.getValidations().add(
					new StateValidation(GeneralError.ABNORMAL_FAILURE, ex));

				// Dropping the output table and clearing the descriptor makes the next run choose
				// a new unique name; errors during this cleanup are ignored so the method still
				// returns.
				if (this.getOutputDataDescriptor() != null)
				{
					this.getOutputDataDescriptor().drop(dbCon);
					this.setOutputDataDescriptor(null);
				}

			}
			catch (Exception e1)
			{
			}
		}
		finally
		{
			// Each close is wrapped on its own, so a failure, or a resource never opened because
			// an earlier step threw, does not skip the other close or change the return value.
			try {
				statement.close();
			} catch (Exception e) {
			}
			try {
				dmConnection.close();
			} catch (Exception e) {
				// not much we can do here
			}
		}
		return wizardFinished;
	}

	/**
	 * Maps the activity type's class name to a model-type tag string, checking the known activity
	 * classes in a fixed order and returning an empty string when none matches.
	 */
	private String getLeafNodeModelType(AbstractActivity activity) {
		String modelType = "";
		// Each class is loaded by name on first use and cached in a static field, so later calls
		// compare against the cached Class without loading it again.
		if (activity.getType().getActivityClassName().equals( ((adaptiveBayesActivityClass==null) ? (adaptiveBayesActivityClass=loadClass("oracle.dmt.dm4j.activity.AdaptiveBayesActivity")) : adaptiveBayesActivityClass).getName())) {
			modelType = "ABN_MODEL";
		} else if (activity.getType().getActivityClassName().equals( ((associationRulesActivityClass==null) ? (associationRulesActivityClass=loadClass("oracle.dmt.dm4j.activity.AssociationRulesActivity")) : associationRulesActivityClass).getName())) {
			modelType = "ASSOCIATION_RULES_MODEL";
		} else if (activity.getType().getActivityClassName().equals( ((attributeImportanceActivityClass==null) ? (attributeImportanceActivityClass=loadClass("oracle.dmt.dm4j.activity.AttributeImportanceActivity")) : attributeImportanceActivityClass).getName())) {
			modelType = "ATTRIBUTE_IMPORTANCE_MODEL";
		} else if (activity.getType().getActivityClassName().equals( ((decisionTreeActivityClass==null) ? (decisionTreeActivityClass=loadClass("oracle.dmt.dm4j.activity.DecisionTreeActivity")) : decisionTreeActivityClass).getName())) {
			modelType = "DT_MODEL";
		} else if (activity.getType().getActivityClassName().equals( ((kMeansActivityClass==null) ? (kMeansActivityClass=loadClass("oracle.dmt.dm4j.activity.KMeansActivity")) : kMeansActivityClass).getName())) {
			modelType = "CLUSTERING_KMEANS_MODEL";
		} else if (activity.getType().getActivityClassName().equals( ((naiveBayesActivityClass==null) ? (naiveBayesActivityClass=loadClass("oracle.dmt.dm4j.activity.NaiveBayesActivity")) : naiveBayesActivityClass).getName())) {
			modelType = "NB_MODEL";
		} else if (activity.getType().getActivityClassName().equals( ((nmfActivityClass==null) ? (nmfActivityClass=loadClass("oracle.dmt.dm4j.activity.NMFActivity")) : nmfActivityClass).getName())) {
			modelType = "NMF_MODEL";
		} else if (activity.getType().getActivityClassName().equals( ((oClusterActivityClass==null) ? (oClusterActivityClass=loadClass("oracle.dmt.dm4j.activity.OClusterActivity")) : oClusterActivityClass).getName())) {
			modelType = "CLUSTERING_OCLUSTER_MODEL";
		} else if (activity.getType().getActivityClassName().equals( ((svmClassificationActivityClass==null) ? (svmClassificationActivityClass=loadClass("oracle.dmt.dm4j.activity.SVMClassificationActivity")) : svmClassificationActivityClass).getName())) {
			modelType = "SVM_CLASSIFICATION_MODEL";
		} else if (activity.getType().getActivityClassName().equals( ((svmRegressionActivityClass==null) ? (svmRegressionActivityClass=loadClass("oracle.dmt.dm4j.activity.SVMRegressionActivity")) : svmRegressionActivityClass).getName())) {
			modelType = "SVM_REGRESSION_MODEL";
		} else if (activity.getType().getActivityClassName().equals( ((anomalyDetectionActivityClass==null) ? (anomalyDetectionActivityClass=loadClass("oracle.dmt.dm4j.activity.AnomalyDetectionActivity")) : anomalyDetectionActivityClass).getName())) {
			modelType = "SVM_ONE_CLASS_MODEL";
		}

		return modelType;
	}

	/**
	 * Runs the model build wizard matching the activity type.
	 * @param activity
	 * @param oracleConnectionSource
	 * @param wizardContext
	 * @param editStepOptions
	 * @return the wizard state, or null for an unknown activity type
	 */
	private ModelBuildState doWizard(
			AbstractActivity activity, Connection oracleConnectionSource,
			BrowserContext wizardContext, boolean editStepOptions
			) throws Exception {
		// Picks the state and wizard by activity class: the four classification algorithms share
		// one wizard, as do K-Means and O-Cluster. The wizard object is not kept; the caller reads
		// results from the state it was built with. Null is returned for any other activity.
		ModelBuildState resultState = null;
		if (activity instanceof DecisionTreeActivity
			|| activity instanceof NaiveBayesActivity
			|| activity instanceof AdaptiveBayesActivity
			|| activity instanceof SVMClassificationActivity) {
			ClassificationModelBuildState cmbs =
				new ClassificationModelBuildState(wizardContext, oracleConnectionSource, false);

			// editStepOptions is forwarded unchanged to every wizard; the other flags are passed
			// as false to both state and wizard constructors.
			new ClassificationModelBuildWizard(
					cmbs,
				false,
				editStepOptions);
			resultState = cmbs;
		}
		else if (activity instanceof SVMRegressionActivity)
		{
			RegressionModelBuildState rmbs = 
				new RegressionModelBuildState(wizardContext, oracleConnectionSource, false);
			new RegressionModelBuildWizard(rmbs, false, editStepOptions);
			resultState = rmbs;
		}        
		else if (activity instanceof NMFActivity)
		{
			FeatureExtractionModelBuildState fmbs = 
				new FeatureExtractionModelBuildState(wizardContext, oracleConnectionSource, false);
			new FeatureExtractionModelBuildWizard(fmbs, false, editStepOptions);
			resultState = fmbs;
		}        
		else if (activity instanceof OClusterActivity
			|| activity instanceof KMeansActivity)
		{
			ClusteringModelBuildState cmbs = 
				new ClusteringModelBuildState(wizardContext, oracleConnectionSource, false);
			new ClusteringModelBuildWizard(cmbs, false, editStepOptions);
			resultState = cmbs;
		}        
		else if (activity instanceof AttributeImportanceActivity)
		{
			AttributeImportanceModelBuildState amcbs = 
				new AttributeImportanceModelBuildState(wizardContext, oracleConnectionSource, false);
			new AttributeImportanceModelBuildWizard(amcbs, false, editStepOptions);
			resultState = amcbs;
		}        
		else if (activity instanceof AssociationRulesActivity)
		{
			AssociationModelBuildState amcbs = 
				new AssociationModelBuildState(wizardContext, oracleConnectionSource, false);
			new AssociationModelBuildWizard(amcbs, false, editStepOptions);
			resultState = amcbs;
		}  
		else if (activity instanceof AnomalyDetectionActivity)
		{
			AnomalyDetectionModelBuildState amcbs = 
				new AnomalyDetectionModelBuildState(wizardContext, oracleConnectionSource, false);
			new AnomalyDetectionModelBuildWizard(amcbs, false, editStepOptions);
			resultState = amcbs;
		}
		return resultState;

	}

	/**
	 * The instructional text for the step comes from BUILD_STEP_INSTRUCTIONS in the activity
	 * bundle.
	 */
	public String getDescription() {
		return
			BrowserUtils.getActivityBundleInstance().getString(
				"BUILD_STEP_INSTRUCTIONS");
	}

	/**
	 * Removes the built model from the database when a model name is recorded, clears that name,
	 * then runs the parent reset. A failure while removing is printed; the name is then not
	 * cleared here, but the parent reset still runs.
	 */
	public void reset() {
		Connection dmConnection = null;
		try {
			if (this.getOutputMiningName() != null) {
				dmConnection = DM4JConnectionManager.getConnection();
				LeafNodeData.removeModel(
					dmConnection,
					this.getOutputMiningName(),
					true,
					false);
				this.setOutputMiningName(null);
			}
		}

		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// With no recorded model the connection is never opened, and the close then fails
			// inside the ignored catch.
			try {
				dmConnection.close();
			} catch (Exception e) {
				// not much we can do here
			}
		}
		super.reset();
	}

	/**
	 * Also set by launchWizard with the current time on each finished build.
	 */
	public void setModelSignature(String signature) {
		this._modelSignature = signature;
	}

	public String getModelSignature() {
		return this._modelSignature;
	}

	/**
	 * Fills this step's placeholders in the generated script templates after the parent's own
	 * generation. The settings table must exist, or an error validation is added and nothing is
	 * filled. After that the model name, target and build settings are written, and classification
	 * activities also get prior and cost matrix blocks. The database connection is closed at the
	 * end whatever the outcome.
	 */
	public void generateCode(CodeGenContext context) throws Exception {
		super.generateCode(context);

		ResultSet resultSet = null;
		String selectSQL;
		Statement statement = null;

		java.sql.Connection connection =
			DM4JConnectionManager.getDbConnection();
		ResourceBundle bundle =
			BrowserUtils.getActivityBundleInstance();

		try {

			// the build settings table must exist
			Table outputMiningSettings = this.getOutputMiningSettings();
			// A missing settings table stops generation for this step with an error validation
			// naming the activity, not with an exception.
			if (!DatabaseMetadata.datasourceExists(
					connection,
					outputMiningSettings.getSchema(),
					outputMiningSettings.getName())) {
				StateValidation error =
					new StateValidation(
						new StateErrorType() {},
						bundle.getString("CODEGEN_BUILD_SETTING_NOT_FOUND"),
						new String[] {
							context
								.getActivity()
								.getName()
						});
				context.getValidations().add(error);
				return;
			}

			// get <model_name_default>
			CodeTemplate.updateHdrTemplate(
				context.getTemplates(),
				"<model_name default>",
				DM4JStringUtils.addSingleQuotes(this.getOutputMiningName()));
			// The model name is single-quoted and written into both the header and body templates.
			CodeTemplate.updateBodyTemplate(
				context.getTemplates(),
				"<model_name default>",
				DM4JStringUtils.addSingleQuotes(this.getOutputMiningName()));

			// get <target_default>
			Column targetCol =
				context.getActivity().getTargetColumn();
			// With no target column, the literal text NULL is placed in the template.
			String target = "NULL";
			if (targetCol != null) {
				target = targetCol.getName();
				// The quoting test runs on the raw name before escaping. A name such as AGE is
				// written as is; one needing quotes, such as Cust Age, has its single quotes
				// escaped, any double quotes trimmed, and is wrapped as "Cust Age".
				boolean needQuote =
					!ValidationUtil.isValidNonQuotedDBObjectName(target);
				target = DM4JStringUtils.escapeSingleQuotesForSQL(target);
				if (needQuote) {
					target =
						DM4JStringUtils.addDoubleQuotes(
							DM4JStringUtils.trimDoubleQuotes(target));
				}
			}
			CodeTemplate.updateBodyTemplate(context.getTemplates(), "<target default>", target);

			// get build setting
			StringBuffer sb = new StringBuffer();
			// 1. create temp table for <DM$Txxxx>
			sb
				.append(
					"  v_build_setting := ADD_TEMP_TABLE(v_tempTables, create_new_temp_table_name('DM$T'));\n")
				.append(
					"  EXECUTE IMMEDIATE 'CREATE TABLE ' || v_build_setting || ' (setting_name VARCHAR2(30), setting_value VARCHAR2(128))';\n");

			//get build settings from the mining settings table
			String prTableName = null, cmTableName = null;

			// Reads every stored setting; the prior and cost table names are kept from this pass
			// so the blocks below know which tables to copy.
			selectSQL =
					"select SETTING_NAME, SETTING_VALUE from "
					+ outputMiningSettings.getFullName();
			ResultSet rs = null;
			try {
				statement = connection.createStatement();
				rs = statement.executeQuery(selectSQL);

				while (rs.next()) {
					String settingName = rs.getString("SETTING_NAME");
					String settingValue = rs.getString("SETTING_VALUE");

					// Prior and cost table settings are written with the bind variables v_prior
					// and v_build_cm, which the script blocks built later fill; every other
					// setting is copied as a literal. For example, name S and value V yields
					// VALUES (''S'', ''V'') inside the EXECUTE IMMEDIATE string.
					if (settingName.equals("CLAS_PRIORS_TABLE_NAME")) {
						prTableName = settingValue;
						sb
							.append(
								"  EXECUTE IMMEDIATE 'INSERT INTO ' || v_build_setting || ' VALUES (''")
							.append(settingName)
							.append("'', :priorTable)' USING v_prior;\n");
					} else if (settingName.equals("CLAS_COST_TABLE_NAME")) {
						cmTableName = settingValue;
						sb
							.append(
								"  EXECUTE IMMEDIATE 'INSERT INTO ' || v_build_setting || ' VALUES (''")
							.append(settingName)
							.append("'', :costMatrix)' USING v_build_cm;\n");
					} else {
						sb
							.append(
								"  EXECUTE IMMEDIATE 'INSERT INTO ' || v_build_setting || ' VALUES (''")
							.append(settingName)
							.append("'', ''")
							.append(settingValue)
							.append("'')';\n");
					}

				}
				// The COMMIT follows all rows; an empty settings table still produces the create
				// and commit lines.
				sb.append("  COMMIT;\n");
				CodeTemplate.updateBodyTemplate(
					context.getTemplates(),
					"<BUILD SETTING>",
					sb.toString());
			} catch (Exception e) {
				// Failures here are printed and rethrown, so the outer handler closes the
				// connection and the caller gets the exception.
				e.printStackTrace();
				throw e;
			} finally {
				try {
					if (null != rs)
						rs.close();
				} catch (Exception e) {
				}
				try {
					if (null != statement)
						statement.close();
				} catch (Exception e) {
				}
			}

			// Save generated Xform for <prior setting>
			// Save generated Xform for <target_value default>
			AbstractActivity actv = context.getActivity();

			// Only classification activities get prior and cost matrix blocks; SVM regression gets
			// an unquoted target, and the other activity types need nothing more.
			if ((actv instanceof NaiveBayesActivity)
				|| (actv instanceof AdaptiveBayesActivity)
				|| (actv instanceof DecisionTreeActivity)
				|| (actv instanceof SVMClassificationActivity)) {

				//compose <prior setting>
				sb = new StringBuffer("");

				// The labelled block lets a missing prior table end this section early with a
				// warning, while the placeholder below is still replaced, then with empty text.
				jLog1 :
					{
						if (prTableName != null) {
							// The table is looked up in the connection user's schema, not in the
							// schema of the settings table.
							if (!DatabaseMetadata
								.datasourceExists(
									connection,
									connection.getMetaData().getUserName(),
									prTableName))
								// set validation warning
								{
								StateValidation warning =
									new StateValidation(
										new StateWarningType() {},
										bundle.getString(
											"CODEGEN_PRIOR_NOT_FOUND"),
										new String[] {
											context
												.getActivity()
												.getName()
										});
								context.getValidations().add(warning);

								break jLog1;
							}

							// The script creates a temporary prior table and fills it row by row
							// with the rows read now from the stored prior table.
							sb
								.append(
									"  v_prior := ADD_TEMP_TABLE(v_tempTables, create_new_temp_table_name('DM$T'));\n")
								.append(
									"  EXECUTE IMMEDIATE 'CREATE TABLE ' || v_prior || ' (TARGET_VALUE VARCHAR2(4000), PRIOR_PROBABILITY NUMBER)';\n");
							try {
								selectSQL =
									"select TARGET_VALUE, PRIOR_PROBABILITY from "
										+ prTableName;
								statement = connection.createStatement();
								resultSet = statement.executeQuery(selectSQL);
								String tv;
								double pp;
								// Each target value is escaped twice because it sits in a literal
								// inside the dynamic SQL string; probabilities are appended in
								// Java's double text form, so 0.3 is written as 0.3.
								while (resultSet.next()) {
									tv = resultSet.getString("TARGET_VALUE");
									pp =
										resultSet.getDouble("PRIOR_PROBABILITY");

									// build query
									sb
										.append(
											"  EXECUTE IMMEDIATE 'INSERT INTO ' || v_prior || ' VALUES (''")
										.append(escapeNestedLiteral(tv))
										.append("'', ")
										.append(pp)
										.append(")';\n")
										;
								}

								// A read failure is printed and generation goes on with the rows
								// appended before it.
								sb.append("  COMMIT;\n");
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								try {
									if (null != resultSet)
										resultSet.close();
								} catch (Exception e) {
								}
								try {
									if (null != statement)
										statement.close();
								} catch (Exception e) {
								}
							}
						}
					}
				// The placeholder is always replaced, with an empty string when no prior table was
				// named or when it was missing.
				CodeTemplate.updateBodyTemplate(
					context.getTemplates(),
					"<PRIOR SETTING>",
					sb.toString());

				//compose <cost matrix building>
				sb = new StringBuffer("");
				jLog2 :
					{
						// Same pattern as the prior block, for the cost matrix: a missing table
						// gives a warning and an empty block.
						if (cmTableName != null) {
							if (!DatabaseMetadata
								.datasourceExists(
									connection,
									connection.getMetaData().getUserName(),
									cmTableName))
								// set validation warning
								{
								StateValidation warning =
									new StateValidation(
										new StateWarningType() {},
										bundle.getString(
											"CODEGEN_COST_MATRIX_NOT_FOUND"),
										new String[] {
											context
												.getActivity()
												.getName()
										});
								context.getValidations().add(warning);

								break jLog2;
							}

							sb
								.append(
									"  v_build_cm := ADD_TEMP_TABLE(v_tempTables, create_new_temp_table_name('DM$T'));\n")
								.append(
									"  EXECUTE IMMEDIATE 'CREATE TABLE ' || v_build_cm || ' (actual_target_value VARCHAR2(4000), predicted_target_value VARCHAR2(4000), cost NUMBER)';\n");
							try {
								selectSQL =
									"select ACTUAL_TARGET_VALUE, PREDICTED_TARGET_VALUE, COST from "
										+ cmTableName;
								statement = connection.createStatement();
								resultSet = statement.executeQuery(selectSQL);

								// Actual and predicted values are escaped twice for the nested
								// literal, and the cost is appended as a number; for example, row
								// (YES, NO, 2.5) becomes VALUES (''YES'', ''NO'', 2.5).
								while (resultSet.next()) {
									String atv =
										resultSet.getString(
											"ACTUAL_TARGET_VALUE");
									String ptv =
										resultSet.getString(
											"PREDICTED_TARGET_VALUE");
									double cost = resultSet.getDouble("COST");

									// build query
									sb
										.append(
											"  EXECUTE IMMEDIATE 'INSERT INTO ' || v_build_cm || ' VALUES (''")
										.append(escapeNestedLiteral(atv))
										.append("'', ''")
										.append(escapeNestedLiteral(ptv))
										.append("'', ")
										.append(cost)
										.append(")';\n");
								}

								sb.append("  COMMIT;\n");
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								try {
									if (null != resultSet)
										resultSet.close();
								} catch (Exception e) {
								}
								try {
									if (null != statement)
										statement.close();
								} catch (Exception e) {
								}
							}
						}
					}

				CodeTemplate.updateBodyTemplate(
					context.getTemplates(),
					"<BUILD COST MATRIX SETTING>",
					sb.toString());
			} else if (actv instanceof SVMRegressionActivity) {
				// For SVM regression the target, already quoted if it needed to be, is also
				// written without its double quotes; with no target column this is the text NULL.
				String value = DM4JStringUtils.trimDoubleQuotes(target);
				CodeTemplate.updateBodyTemplate(
					context.getTemplates(),
					"<non-quote target default>",
					value);
			} else if (
				(actv instanceof NMFActivity)
					|| (actv instanceof OClusterActivity)
					|| (actv instanceof KMeansActivity)
					|| (actv instanceof AttributeImportanceActivity)
					|| (actv instanceof AssociationRulesActivity)
					|| (actv instanceof AnomalyDetectionActivity)) {
				// do nothing
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// The connection from getDbConnection is closed here on every path, including the
			// early return for a missing settings table.
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (Exception e1) {
			}

		}

	}
	
	/**
	 * Doubles single quotes twice, for a value placed in a literal inside an EXECUTE IMMEDIATE string.
	 */
	private static String escapeNestedLiteral(String value) {
		// Two passes are needed because the value is unwrapped twice: once when the script literal
		// is parsed and once when EXECUTE IMMEDIATE runs it. For example, a'b becomes a''''b in
		// the script, then a''b in the dynamic statement, and is stored as a'b. Null passes
		// through as null.
		return value == null ? null : DM4JStringUtils.escapeSingleQuotesForSQL(
			DM4JStringUtils.escapeSingleQuotesForSQL(value));
	}

	/**
	 * Loads a class by name, reporting a missing class as NoClassDefFoundError.
	 * @param className
	 * @return the loaded class
	 */
	static Class loadClass(String className) {
		// Turning ClassNotFoundException into an Error lets callers use the result inline without
		// a throws clause.
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Cached Class objects for getLeafNodeModelType, each null until its first lookup and shared
	 * by all instances.
	 */
	static Class adaptiveBayesActivityClass;
	static Class associationRulesActivityClass;
	static Class attributeImportanceActivityClass;
	static Class decisionTreeActivityClass;
	static Class kMeansActivityClass;
	static Class naiveBayesActivityClass;
	static Class nmfActivityClass;
	static Class oClusterActivityClass;
	static Class svmClassificationActivityClass;
	static Class svmRegressionActivityClass;
	static Class anomalyDetectionActivityClass;
}
