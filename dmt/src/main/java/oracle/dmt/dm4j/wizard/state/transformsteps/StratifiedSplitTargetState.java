/*
 * Holds the target column chosen for a stratified split step of the wizard, together with the data
 * step it reads case counts from. When the wizard is started from the activity guide with split
 * options, loadDefaults takes the target column from the activity and fills in the options' case
 * count. Otherwise load runs a discretization data source behind a progress dialog to gather the
 * table's attributes for getColumnNames. validate does nothing and postValidate always succeeds,
 * so in this class the step's state changes in load and setTargetColumnName.
 */
package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.util.ArrayList;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.activity.steps.SplitStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.datasources.DiscretizationLDSDataSource;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.state.commonsteps.MultiRecordCaseData;
import oracle.dmt.dm4j.wizard.steps.StepType;

public class StratifiedSplitTargetState extends WizardStepState {
    /**
     * @label target_column
     */
    private StringBuffer m_targetColName = new StringBuffer(0);

    private CaseCountDataState m_dataState;

    private DiscretizationLDSDataSource m_ds;

    /**
     * Filled only by a successful non-activity load; getColumnNames copies it, so load must have
     * filled it first.
     */
    private ArrayList m_attrList = null;
    /**
     * Set only when launched from the activity guide with SplitStepOptions; whether it is null
     * decides if loadDefaults does anything.
     */
    private SplitStepOptions m_options = null;

    public StratifiedSplitTargetState(WizardState caller, String name, StepType type) {
        super(caller, name, type);
        // The data step is looked up again in load and loadDefaults, so this lookup only gives the
        // field its first value.
        m_dataState = (CaseCountDataState)getparentWizardState().getStep(StepType.DATA_STEP);
        final BrowserContext browserContext = caller.getBrowserContext();
        if (browserContext.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE) &&
            (browserContext.getOptions() instanceof SplitStepOptions)) {
            m_options = (SplitStepOptions)browserContext.getOptions();
        }
    }

    public void validate(Vector validations) throws Exception {
    }

    public void refresh() throws Exception {
        loadDefaults();
    }

    public void load() throws Exception {
        try {
            final BrowserContext browserContext = getparentWizardState().getBrowserContext();
            m_dataState = (CaseCountDataState)getparentWizardState().getStep(StepType.DATA_STEP);
            // From the activity guide no data source is run: the attribute list stays unloaded and
            // defaults come from the options.
            if (browserContext.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE)) {
                loadDefaults();
                setState(StepStateType.LOADED);
                return;
            }

            boolean singleMetric = false;
            if (m_dataState instanceof MultiRecordCaseData) {
                singleMetric = m_dataState.isSingleMetric();
            }

            m_ds = new DiscretizationLDSDataSource(DM4JConnectionManager.getDbConnection(), m_dataState, m_dataState.getSelectedSchemaName(), m_dataState.getSelectedTableName(),
                                                   false, true, singleMetric);

            ProgressBar progressBar = null;
            // If not displaying UI then hide the dialog
            boolean hideProgress = !getparentWizardState().getDisplayUI();
            progressBar =
                    new ProgressBar(BrowserFrame.getMainFrame(), ResourceUtilities.getUILabel("ATTRIBUTE_VALUE_COUNT_DIALOG_TITLE"), m_ds, true,
                                        hideProgress);
            m_ds.setProgressBar(progressBar);
            progressBar.start(ResourceUtilities.getUILabel("ATTRIBUTE_CASES_DIALOG_TITLE"), "");
            progressBar.waitUntilDone();
            // The data source's exception is checked before the cancel flag, so a failure is
            // reported through doAbortCancel even if the user also cancelled; a plain cancel only
            // marks the step DIRTY.
            if (m_ds.getException() != null) {
                setState(StepStateType.DIRTY);
                getparentWizardState().doAbortCancel(m_ds.getException());
            } else if (progressBar.hasUserCancelled()) {
                setState(StepStateType.DIRTY);
            } else {
                // set the attribute list
                m_attrList = new ArrayList(m_ds.getAllAttributes());
                loadDefaults();
                setState(StepStateType.LOADED);
            }

        } catch (Exception e) {
            getparentWizardState().doAbortCancel(e);
        }

    }

    public String getTargetColumnName() {
        return m_targetColName.toString();
    }

    public void setTargetColumnName(String col) {
        // A null or unchanged name is ignored; a real change demotes a VALIDATED step to DIRTY so
        // it must be validated again.
        if (col != null && !col.equals(m_targetColName.toString())) {
            if (getState() == StepStateType.VALIDATED) {
                setState(StepStateType.DIRTY);
            }
            m_targetColName.setLength(0);
            m_targetColName.append(col);
        }
    }

    public CaseCountDataState getDataState() {
        return m_dataState;
    }

    protected void loadDefaults() throws Exception {
        if (m_options != null) {
            // A case count of 0 means the options have not been filled yet, so it is taken once
            // from the data step; a saved non-zero count is kept.
            if (m_options.getCaseCount() == 0) {
                m_dataState = (CaseCountDataState)getparentWizardState().getStep(StepType.DATA_STEP);
                int caseCount = m_dataState.getCaseCount();
                m_options.setCaseCount(caseCount);
            }

            // Take the target column from the activity
            final BrowserContext browserContext = getparentWizardState().getBrowserContext();
            // Replaces the buffer rather than reusing it, overriding any name set earlier through
            // setTargetColumnName.
            m_targetColName = new StringBuffer(browserContext.getActivity().getTargetColumn().getAlias());
        }
    }

    public Vector getColumnNames() throws Exception {
        return new Vector(m_attrList);
    }

    /**
     * Default implementation does nothing.
     * 
     * @param validations
     * @return
     * @throws Exception
     */
    public boolean postValidate(Vector validations) throws Exception {
        return true;
    }

    public DiscretizationLDSDataSource getLDSDataSource() {
        return m_ds;
    }

}
