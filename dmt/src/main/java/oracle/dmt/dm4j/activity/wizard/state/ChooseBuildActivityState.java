/*
 * Holds the wizard step where the user picks the source for an apply or test activity, either a
 * saved build activity or a mining model, by name. loadDefaults seeds that choice from the browser
 * launch point, and setSourceName records it and marks the step DIRTY. validate then resolves the
 * choice on a worker thread under a ProgressBar, filling _buildActivity, _miningModelName,
 * _miningModelSignature and _miningModel. postValidate reads the resolved model's type to show or
 * hide later pages of the parent wizard, so it depends on validation having run first. Resolution
 * problems become entries in the caller's validation vector.
 */
package oracle.dmt.dm4j.activity.wizard.state;

import java.util.Vector;

import javax.datamining.MiningObject;
import javax.datamining.NamedObject;
import javax.datamining.clustering.ClusteringModel;
import javax.datamining.resource.Connection;
import javax.datamining.supervised.classification.ClassificationModel;
import javax.datamining.supervised.regression.RegressionModel;
import javax.swing.JOptionPane;

import oracle.bali.ewt.wizard.BaseWizard;
import oracle.bali.ewt.wizard.WizardPage;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JUserHasCanceledException;
import oracle.dmt.dm4j.DM4JVersion;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.activity.data.ActivityUtils;
import oracle.dmt.dm4j.activity.steps.BuildStep;
import oracle.dmt.dm4j.activity.wizard.steps.ActivityStepType;
import oracle.dmt.dm4j.activity.wizard.validation.ChooseBuildActivityStateError;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.browser.LongRunningProcess;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.wizard.DM4JWizardHelp;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.DM4JPage;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.jdm.featureextraction.OraFeatureExtractionModel;
import oracle.dmt.jdm.supervised.classification.OraClassificationModel;

public class ChooseBuildActivityState extends WizardStepState
{
    /**
     * Filled during validation of an activity source before the build step is checked, so it can
     * hold an activity whose model turned out to be missing.
     */
    private AbstractActivity _buildActivity;
    /**
     * Model fetched during validation; postValidate chooses pages by its runtime type, and in the
     * apply wizard a null here hides every type-specific option page.
     */
    private MiningObject     _miningModel;
    /**
     * For an activity source this is filled from the build step's output during validation; for a
     * model source it is the user's choice, later replaced by the name the retrieved model
     * reports.
     */
    private String           _miningModelName      = null;
    private String           _miningModelSignature = null;
    private String           _buildActivityName    = null;

    /**
     * Decides which name validateSelection resolves and which loader it runs; postValidate also
     * uses it to pick between APPLY_TABLES_STEP and DATA_STEP.
     */
    private boolean          _sourceIsActivity;
    /**
     * Last leaf node that getBuildActivityName(LeafNodeData) accepted as a build activity; stays
     * null until one is seen.
     */
    private LeafNodeData     _leafNodeData         = null;
    /**
     * Defaults to true; only the four-argument constructor changes it.
     */
    private boolean          m_hidePage            = true;

    public ChooseBuildActivityState(WizardState state,
                                    String name,
                                    StepType stepType)
    {
        super(state, name, stepType);
    }

    public ChooseBuildActivityState(WizardState state,
                                    String name,
                                    StepType stepType,
                                    boolean hidePage)
    {
        super(state, name, stepType);
        m_hidePage = hidePage;
    }

    /**
     * Forgets both names and the signature but keeps _sourceIsActivity, the loaded objects and the
     * step state, so validateSelection reports SOURCE_SELECTION_EMPTY until setSourceName is
     * called again.
     */
    public void clearSourceName()
    {
        _buildActivityName = null;
        _miningModelName = null;
        _miningModelSignature = null;
    }

    public AbstractActivity getBuildActivity()
    {
        return _buildActivity;
    }

    public String getBuildActivityName()
    {
        return _buildActivityName;
    }

    public MiningObject getMiningModel()
    {
        return _miningModel;
    }

    public String getMiningModelName()
    {
        return _miningModelName;
    }

    public String getMiningModelSignature()
    {
        return _miningModelSignature;
    }

    public boolean getSourceIsActivity()
    {
        return _sourceIsActivity;
    }

    /**
     * Sets exactly one of the two names and clears the other, so validateSelection never sees
     * both; for example setSourceName("B1", true) leaves _buildActivityName as B1 and
     * _miningModelName null. The signature is kept until the next activity load, and DIRTY forces
     * the step to be validated again.
     */
    public void setSourceName(String sourceName, boolean sourceIsActivity)
    {
        _sourceIsActivity = sourceIsActivity;
        if (sourceIsActivity)
        {
            _buildActivityName = sourceName;
            _miningModelName = null;
        }
        else
        {
            _buildActivityName = null;
            _miningModelName = sourceName;
        }
        setState(StepStateType.DIRTY);
    }

    // Validation methods.
    public void validate(Vector validations) throws Exception
    {
        if (validations.isEmpty()) // If validation hasn't failed on the
                                   // screen.
        {
            validateSelection(validations);
        }

        // If validation is completely successful, set data state machine to
        // the VALIDATED.
        // Validation can set some errors. Check state machine also.
        if (!ValidationUtil.validationsContainsErrors (validations))
            setState(StepStateType.VALIDATED);
        else
            setState(StepStateType.DIRTY);
    }

    /**
     * Perform complex validation on the selections made by the user. If data
     * operations are involved, wrap them inside a LongRunningProcess and a
     * ProgressBar. @param stateValidations Vector into which any validation
     * error messages should be put. @throws Exception thrown in some error
     * cases.
     */
    public void validateSelection(Vector stateValidations) throws Exception
    {
        // With neither name set nothing is loaded and no worker is started.
        if ((_buildActivityName == null) && (_miningModelName == null))
        {
            try
            {
                stateValidations.add(new StateValidation(
                        ChooseBuildActivityStateError.SOURCE_SELECTION_EMPTY));
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            return;
        }

        if (_sourceIsActivity)
        {
            // Declared locally so run() can write the enclosing state's fields and the caller's
            // vector directly; each exit path calls setDoneStatus so the progress bar can finish.
            class LoadDataSourceThread extends LongRunningProcess
            {
                public void run()
                {
                    try
                    {
                        getProgressBar().updateProgress("",
                                "Getting build activity details");
                        // Any exception from restoring or finding the build step skips to the
                        // outer catch and is handed over through setException.
                        _buildActivity = AbstractActivity.restore(_buildActivityName);
                        BuildStep step = _buildActivity.findBuildStep();
                        // Name and signature are copied before the completeness check, so they are
                        // overwritten on every activity load even when the build is incomplete.
                        _miningModelName = step.getOutputMiningName();
                        _miningModelSignature = step.getModelSignature();

                        // An incomplete build or a missing output name means there is no model to
                        // use, and this is decided before any database call.
                        if ((!step.getIsComplete()) ||
                            (_miningModelName == null))
                        {
                            try
                            {
                                stateValidations
                                        .add(new StateValidation(
                                                ChooseBuildActivityStateError.SOURCE_NO_MODEL_EXISTS));
                            }
                            catch(Exception ex)
                            {
                                ex.printStackTrace();
                            }
                            getProgressBar().setDoneStatus();
                            return;
                        }
                        getProgressBar().updateProgress("",
                                "Getting mining model details");
                        Connection connection =  DM4JConnectionManager.getConnection();
                        // Reset before the lookup so a failed retrieveObject leaves null instead
                        // of a model from an earlier selection.
                        _miningModel = null;
                        try
                        {
                            _miningModel = connection.retrieveObject(_miningModelName,
                                                                     NamedObject.model);
                        }
                        catch(Exception e)
                        {
                            // Lookup errors are only printed and then fall into the null check
                            // below, so they report SOURCE_NO_MODEL_EXISTS rather than going
                            // through setException.
                            e.printStackTrace();
                        }
                        if (_miningModel == null)
                        {
                            try
                            {
                                stateValidations
                                        .add(new StateValidation(
                                                ChooseBuildActivityStateError.SOURCE_NO_MODEL_EXISTS));
                            }
                            catch(Exception ex)
                            {
                                ex.printStackTrace();
                            }
                            getProgressBar().setDoneStatus();
                            return;
                        }
                        getProgressBar().setDoneStatus();
                    }
                    catch(Exception ex)
                    {
                        // Reaching here means restoring the activity or reading its build step
                        // failed; the caller sees this through getException.
                        setException(ex);
                        getProgressBar().setDoneStatus();
                    }
                }
            }
            // The bar gets the worker and the worker gets the bar before start, because run()
            // reports its progress through getProgressBar().
            LoadDataSourceThread thread = new LoadDataSourceThread();
            ProgressBar bar = new ProgressBar(BrowserFrame.getMainFrame(),
                "Getting Build Activity Detail", thread, true);
            thread.setProgressBar(bar);
            bar.start("", null);
            // start returns after the worker has ended. An exception from the worker is shown as a
            // dialog and reported as a missing model, so the user stays on this page. Only a cancel
            // is thrown, so the wizard can stop.
            if (thread.getException() != null)
            {
                JOptionPane.showMessageDialog(BrowserFrame.getMainFrame(),
                    "Unable to get Build Activity Detail",
                    DM4JVersion.getFullBrowserName(),
                    JOptionPane.ERROR_MESSAGE);
                stateValidations.add(new StateValidation(
                        ChooseBuildActivityStateError.SOURCE_NO_MODEL_EXISTS));
            }
            else if(bar.hasUserCancelled())
            {
                // Checked only when no exception was recorded; the thrown cancel adds nothing to
                // the vector.
                throw new DM4JUserHasCanceledException("User canceled load operation.");
            }
            return;
        }
        else
        {
            // Unlike the activity loader, a failed lookup here ends in setException; a null result
            // from retrieveObject fails at getName and takes the same path.
            class LoadDataSourceThread extends LongRunningProcess
            {
                public void run()
                {
                    try
                    {
                        Connection connection =  DM4JConnectionManager.getConnection();
                        _miningModel = connection.retrieveObject(_miningModelName,
                        						 NamedObject.model);
                        // The chosen name is replaced by the one the retrieved model reports, so
                        // later steps read the name as the connection returns it.
                        _miningModelName = _miningModel.getName();
                        getProgressBar().setDoneStatus();
                    }
                    catch(Exception ex)
                    {
                        setException(ex);
                        getProgressBar().setDoneStatus();
                    }
                }
            }
            LoadDataSourceThread thread = new LoadDataSourceThread();
            ProgressBar bar = new ProgressBar(BrowserFrame.getMainFrame(),
                "Getting Model Detail", thread, true);
            thread.setProgressBar(bar);
            bar.start("", null);
            // The same SOURCE_NO_MODEL_EXISTS code as the activity path is used, so later handling
            // does not need to know which source type failed.
            if (thread.getException() != null)
            {
                JOptionPane.showMessageDialog(BrowserFrame.getMainFrame(),
                    "Unable to get Model Detail",
                    DM4JVersion.getFullBrowserName(),
                    JOptionPane.ERROR_MESSAGE);
                stateValidations.add(new StateValidation(
                        ChooseBuildActivityStateError.SOURCE_NO_MODEL_EXISTS));
            }
            else if(bar.hasUserCancelled())
            {
                throw new DM4JUserHasCanceledException("User canceled load operation.");
            }
            return;
        }
    }

    /**
     * Identical to load. A refresh that finds no default keeps the earlier choice but still marks
     * the step LOADED, overwriting DIRTY or VALIDATED.
     */
    public void refresh()throws Exception
    {
        loadDefaults();
        setState(StepStateType.LOADED);
     }

    // Load methods. Should only load data, NOT UI Components.
    // This should be kept to minimum.
    public void load()throws Exception
    {
        loadDefaults();
        setState(StepStateType.LOADED);
     }

    /**
     * Returns the name of the given leaf node if it is a build activity,
     * otherwise null.
     */
    private String getBuildActivityName(LeafNodeData leafNodeData)
    {
        String buildName = null;

        if ((leafNodeData != null) && (leafNodeData.isBuildActivityObject()))
        {
            _leafNodeData = leafNodeData;
            buildName = _leafNodeData.getName();
        }

        return buildName;
    }

    public LeafNodeData getDefaultLeafNodeData()
    {
        return _leafNodeData;
    }

    /**
     * Picks a default only for apply and test wizards: from the context menu it takes the wizard's
     * activity name, and from the main menu it takes the selected tree node if that is a build
     * activity. Other launch points or parent wizards leave the current selection unchanged.
     */
    public void loadDefaults()
    {
        String sourceName = null; // store the name of the source

        if (getparentWizardState() instanceof ApplyActivityWizardState)
        {
            ApplyActivityWizardState applyActivityState =
                        (ApplyActivityWizardState)getparentWizardState();
            if (applyActivityState
                        .getBrowserContext()
                        .getLaunchPoint()
                        .equals(LaunchPoint.CONTEXT_MENU))
            {
                sourceName = applyActivityState.getActivityName();// get the
                                                                  // selected
                                                                  // object
                                                                  // name
            }
            else if (applyActivityState
                        .getBrowserContext()
                        .getLaunchPoint()
                        .equals(LaunchPoint.MENU))
            {
                sourceName = getBuildActivityName(
                        applyActivityState.getBrowserContext().getSelectedLeafNode());
                // getting existing build activity name
                // if applicable
            }
        }
        else if(getparentWizardState() instanceof TestActivityWizardState)
        {
            TestActivityWizardState testActivityState =
                        (TestActivityWizardState)getparentWizardState();
            if (testActivityState
                        .getBrowserContext()
                        .getLaunchPoint()
                        .equals(LaunchPoint.CONTEXT_MENU))
            {
                sourceName = testActivityState.getActivityName();// get the
                                                                 // selected
                                                                 // object name
            }
            else if (testActivityState
                        .getBrowserContext()
                        .getLaunchPoint()
                        .equals(LaunchPoint.MENU))
            {
                sourceName = getBuildActivityName(
                        testActivityState.getBrowserContext().getSelectedLeafNode());
                // getting existing build activity name
                // if applicable
            }

        }

        // Null or empty names are skipped, and any name found is treated as an activity source;
        // setSourceName marks DIRTY, which load and refresh then replace with LOADED.
        if ((sourceName != null) && (sourceName.length() > 0))
        {
            setSourceName(sourceName, true);
        }
    }

    /**
     * Must run after validateSelection has filled _miningModel. In the apply wizard, a
     * classification model with a target enables the class options page and leaves cost-matrix
     * visibility to that step's own rule, while clustering and feature-extraction models each
     * enable their own option page. The help topic then follows the model's build type. Always
     * returns true.
     */
    public boolean postValidate(Vector pValidationResults) throws Exception
    {

        if (getparentWizardState() instanceof ApplyActivityWizardState)
        {
            MiningObject myMiningObject = getMiningModel();
            if(myMiningObject instanceof ClassificationModel)
            {
                OraClassificationModel oraClassificationModel =
                    (OraClassificationModel) myMiningObject;
                // A classification model without a target attribute name hides both classification
                // pages, the same as a non-classification model.
                boolean m_bIsEmptyTargetName = oraClassificationModel.getTargetAttributeName() == null;
                if (!m_bIsEmptyTargetName)
                {
                    ApplyCostMatrixState costMatrixState =
                        (ApplyCostMatrixState)getparentWizardState().getStep(
                                ActivityStepType.COST_MATRIX_STEP);
                    // The cost-matrix step decides its own visibility through showCostMatrixStep,
                    // so this step only passes the answer on.
                    boolean enable = costMatrixState.showCostMatrixStep();
                    enablePage(enable, ActivityStepType.COST_MATRIX_STEP);
                    enablePage(true, ActivityStepType.APPLY_CLASS_OPTION_STEP);
                } else
                {
                    enablePage(false, ActivityStepType.COST_MATRIX_STEP);
                    enablePage(false, ActivityStepType.APPLY_CLASS_OPTION_STEP);
                }
            }
            else
            {
                enablePage(false, ActivityStepType.COST_MATRIX_STEP);
                enablePage(false, ActivityStepType.APPLY_CLASS_OPTION_STEP);
            }

            // Each of these flags is set on its own, so a null model hides all four option pages
            // of the apply wizard.
            enablePage(myMiningObject instanceof ClusteringModel,
                    ActivityStepType.APPLY_CLUST_OPTION_STEP);
            enablePage(myMiningObject instanceof OraFeatureExtractionModel,
                    ActivityStepType.APPLY_FEAT_OPTION_STEP);
            // the wizard's help shows the page of the chosen source's apply activity
            ActivityType buildType = ApplyActivityWizardState.getBuildType(this, getparentWizardState().getConnection());
            DM4JWizardHelp.registerTopic(getparentWizardState().getDialog().getRootPane(),
                    ActivityUtils.mapActivityTypeToItemType(ActivityType.getInstance(buildType + "_APPLY")));
        }
        else if(getparentWizardState() instanceof TestActivityWizardState)
        {
            MiningObject myMiningObject = getMiningModel();
            // In the test wizard only classification shows the target-value page and regression
            // hides it; any other type, including null, leaves the page as it was.
            if(myMiningObject instanceof ClassificationModel)
            {
                enablePage(true, ActivityStepType.TARGET_VALUE_STEP);
            }
            else if(myMiningObject instanceof RegressionModel)
            {
                enablePage(false, ActivityStepType.TARGET_VALUE_STEP);
            }
        }

        // Runs for every parent wizard: an activity source shows APPLY_TABLES_STEP and hides
        // DATA_STEP, and a model source does the reverse.
        enablePage(_sourceIsActivity, ActivityStepType.APPLY_TABLES_STEP);
        enablePage(!_sourceIsActivity, ActivityStepType.DATA_STEP);

        return true;
    }

    /**
     * Scans every page of the parent wizard and sets both enabled and visible on each DM4JPage
     * whose step type equals stepType. Pages of other classes are skipped, and if no page matches,
     * nothing changes.
     */
    protected void enablePage(boolean enable, StepType stepType)
    {
        BaseWizard wizard = getparentWizardState().getWizard();
        int pageCount = wizard.getPageCount();
        Class dm4jPage = classForName("oracle.dmt.dm4j.wizard.steps.DM4JPage");
        Object oldValue = null;
        Object newValue = null;

        for (int index = 0; index < pageCount; index++)
        {
            WizardPage page = wizard.getPageAt(index);

            if (dm4jPage.isInstance(page))
            {
                DM4JPage dm4jPageObj = (DM4JPage)page;
                if (dm4jPageObj.getStepType().equals(stepType))
                {
                    dm4jPageObj.setEnabled(enable);
                    dm4jPageObj.setVisible(enable);
                }
            }
        }
    }


    /**
     * Turns a missing class into NoClassDefFoundError, which is unchecked, so callers such as
     * enablePage do not have to handle ClassNotFoundException.
     */
    static Class classForName(String className)
      {
        try
        {
          return Class.forName(className);
        }
        catch (ClassNotFoundException ex)
        {
          throw new NoClassDefFoundError(ex.getMessage());
        }
    }


}
