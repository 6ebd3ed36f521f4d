/*
 * Holds the settings of a stratified sampling step: the target column, the data step's case count,
 * and a sample size kept both as a case count and as a percentage of cases, with a flag saying
 * which one the user drives. load runs a data source behind a progress dialog to collect
 * attributes, then loadDefaults fills the sample values from user preferences or, in the activity
 * guide, from the SampleStepOptions the constructor picked up. The two sample setters keep count
 * and percentage in line with each other and mirror them into the options. validate checks the
 * numbers, and postValidate then counts target values over the sample and hands the counts to the
 * first settings step.
 */
package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.steps.SampleStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.browser.UserPreferences;
import oracle.dmt.dm4j.datasources.AttrValueCountDataSource;
import oracle.dmt.dm4j.datasources.CDSAttrValueCountDataSource;
import oracle.dmt.dm4j.datasources.CDSLDSDataSource;
import oracle.dmt.dm4j.datasources.DiscretizationLDSDataSource;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.state.commonsteps.MultiRecordCaseData;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.transformsteps.StratifiedSettingsStateError;

public class StratifiedTargetState extends WizardStepState {
    /**
     * @label target_column
     */
    private StringBuffer m_targetColName = new StringBuffer(0);

    private CaseCountDataState m_dataState;

    /**
     * Null until set; getSampleNumberOfCases derives it lazily from the percentage.
     */
    private Long m_sampleNumOfCases = null;

    /**
     * Starts at 100 percent, so before any defaults are loaded the lazily derived count equals the
     * whole case count.
     */
    private Double m_samplePercentage = new Double(100.0);

    /**
     * Chooses which of the two sample values validate range-checks.
     */
    private boolean m_isByNumberOfCases = true;

    private ArrayList m_attrList = null;

    private DiscretizationLDSDataSource m_ds;
    /**
     * Set only from the activity guide with SampleStepOptions; when present, loadDefaults reads
     * from it and the sample setters write back to it.
     */
    private SampleStepOptions m_options = null;

    /**
     * 
     * For Activity: true when this applies to a tailored activity for Sampling step false when this applies to the Wizard
     */
    private boolean m_isActivity = false;

    public StratifiedTargetState(WizardState caller, String name, StepType type) {
        super(caller, name, type);
        m_dataState = (CaseCountDataState)getparentWizardState().getStep(StepType.DATA_STEP);
        m_isActivity = false;
        final BrowserContext browserContext = caller.getBrowserContext();
        if (browserContext.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE)) {
            // Activity mode follows from the launch point alone, even when the options are of
            // another type.
            m_isActivity = true;
            if (browserContext.getOptions() instanceof SampleStepOptions) {
                m_options = (SampleStepOptions)browserContext.getOptions();
                if (m_options != null) {
                    // Seeds both sample values from the saved options before any load runs.
                    m_sampleNumOfCases = m_options.getSampleNumOfCases();
                    m_samplePercentage = m_options.getSamplePercentage();
                }
            }
        }
    }

    /**
     * True when this applies to a tailored activity for Sampling step false when this applies to the Wizard
     * 
     * @return
     */

    public boolean isActivity() {
        return m_isActivity;
    }

    public void validate(Vector validations) throws Exception {
        // The case count is checked first in every mode; only the selected sample value is
        // range-checked, and the step becomes VALIDATED only if the whole list, including errors
        // added before this call, holds no errors.
        validateTotalCaseCount(validations);
        if (m_isByNumberOfCases)
            validateSampleNumberOfCases(validations);
        else
            validateSamplePercentage(validations);
        if (!ValidationUtil.validationsContainsErrors(validations))
            setState(StepStateType.VALIDATED);
        else
            setState(StepStateType.DIRTY);

    }

    /**
     * Adds at most one error: an empty-table error for a count of zero or less, otherwise a
     * minimum-cases error.
     */
    protected void validateTotalCaseCount(Vector validations) throws Exception {
        // 1. validate case table not empty
        if (m_dataState.getCaseCount() <= 0) {
            String errorMsg = ResourceUtilities.getstateExceptionMessage("SOURCE_TABLE_EMPTY");
            validations.add(new StateValidation(StratifiedSettingsStateError.SOURCE_TABLE_EMPTY, errorMsg, new String[] {
                                                m_dataState.getSelectedSchemaName() + "." + m_dataState.getSelectedTableName()}));
        }
        // 2. validate minimum number of cases
        else {
            // With zero and negative counts handled above, this branch fails only for a count of
            // exactly 1.
            long minNumCases = 2;
            if (m_dataState.getCaseCount() < minNumCases) {
                String errorMsg = ResourceUtilities.getstateExceptionMessage("SOURCE_TABLE_MUST_HAVE_MIN_CASES");
                validations.add(new StateValidation(StratifiedSettingsStateError.SOURCE_TABLE_MUST_HAVE_MIN_CASES, errorMsg, new String[] {
                                                    m_dataState.getSelectedSchemaName() + "." + m_dataState.getSelectedTableName(),
                                                    "" + minNumCases}));
            }
        }
    }

    protected void validateSamplePercentage(Vector validations) throws Exception {
        // 1. check it is loaded
        if (m_samplePercentage == null) {
            String errorMsg = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
            validations.add(new StateValidation(StratifiedSettingsStateError.REQUIRED_FIELD, errorMsg, new String[] {
                                                ResourceUtilities.getUILabel("SAMPLE_SETTINGS_PERCENTAGE_OF_CASES")}));

        }
        // 2. check that it is a valid range >0 and <=100
        else {
            double samplePercentage = m_samplePercentage.doubleValue();
            // Accepted range is (0, 100]: 0 and 100.5 fail, 0.01 and 100 pass.
            if (samplePercentage > 100 || samplePercentage <= 0) {

                String errorMsg = ResourceUtilities.getstateExceptionMessage("RANGE_VALIDATION");
                validations.add(new StateValidation(StratifiedSettingsStateError.RANGE_VALIDATION, errorMsg, new String[] {
                                                    ResourceUtilities.getUILabel("SAMPLE_SETTINGS_PERCENTAGE_OF_CASES"), "" + 0, "" + 100}));
            }
        }

    }

    protected void validateSampleNumberOfCases(Vector validations) throws Exception {
        // 1. check it is loaded
        if (m_sampleNumOfCases == null) {
            String errorMsg = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
            validations.add(new StateValidation(StratifiedSettingsStateError.REQUIRED_FIELD, errorMsg, new String[] {
                                                ResourceUtilities.getUILabel("SAMPLE_SETTINGS_NUMBER_OF_CASES")}));

        }

        // 2. check it is in range (0,m_dataState.getCaseCount()]
        else {
            long sampleNumOfCases = m_sampleNumOfCases.longValue();
            // Counts are whole numbers, so the open lower bound is reported as 1: with 500 cases,
            // 0 and 501 fail while 1 and 500 pass.
            if (sampleNumOfCases <= 0 || sampleNumOfCases > m_dataState.getCaseCount()) {
                String errorMsg = ResourceUtilities.getstateExceptionMessage("RANGE_VALIDATION");
                validations.add(new StateValidation(StratifiedSettingsStateError.RANGE_VALIDATION, errorMsg, new String[] {
                                                    ResourceUtilities.getUILabel("SAMPLE_SETTINGS_NUMBER_OF_CASES"), "" + 1,
                                                    "" + m_dataState.getCaseCount()}));
            }

        }
    }

    public void refresh() throws Exception {

        loadDefaults();
    }

    public void load() throws Exception {
        try {
            final BrowserContext browserContext = getparentWizardState().getBrowserContext();
            m_dataState = (CaseCountDataState)getparentWizardState().getStep(StepType.DATA_STEP);

            // From the activity guide the data source is built from the activity's sampled and
            // full input descriptors; otherwise from the selected schema and table, with the
            // single-metric flag set only for multi-record case data.
            if (browserContext.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE)) {
                AbstractActivity activity = browserContext.getActivity();
                m_ds =
                        new CDSLDSDataSource(DM4JConnectionManager.getDbConnection(), m_dataState, activity, browserContext.getSampledInputDataDescriptor(),
                                             browserContext.getInputDataDescriptor(), false, false);
            } else {
                boolean singleMetric = false;
                if (m_dataState instanceof MultiRecordCaseData) {
                    singleMetric = m_dataState.isSingleMetric();
                }

                m_ds =
                        new DiscretizationLDSDataSource(DM4JConnectionManager.getDbConnection(), m_dataState, m_dataState.getSelectedSchemaName(),
                                                        m_dataState.getSelectedTableName(), false, true, singleMetric);
            }

            ProgressBar progressBar = null;
            // If not displaying UI then hide the dialog
            boolean hideProgress = !getparentWizardState().getDisplayUI();
            progressBar =
                    new ProgressBar(BrowserFrame.getMainFrame(), ResourceUtilities.getUILabel("ATTRIBUTE_VALUE_COUNT_DIALOG_TITLE"), m_ds, true,
                                        hideProgress);
            m_ds.setProgressBar(progressBar);
            progressBar.start(ResourceUtilities.getUILabel("ATTRIBUTE_CASES_DIALOG_TITLE"), "");
            progressBar.waitUntilDone();
            // The exception is checked before the cancel flag: a failure aborts via doAbortCancel,
            // a cancel only leaves the step DIRTY, and only a clean finish stores attributes,
            // loads defaults and marks the step LOADED.
            if (m_ds.getException() != null) {
                setState(StepStateType.DIRTY);
                getparentWizardState().doAbortCancel(m_ds.getException());
            } else if (progressBar.hasUserCancelled()) {
                setState(StepStateType.DIRTY);
            } else {
                // set the attribute list
                m_attrList = m_ds.getAttributeList();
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
        // Null or unchanged names are ignored; a change in a VALIDATED step makes it DIRTY.
        if (col != null && !col.equals(m_targetColName.toString())) {
            if (getState() == StepStateType.VALIDATED) {
                setState(StepStateType.DIRTY);
            }
            m_targetColName.setLength(0);
            m_targetColName.append(col);
        }
    }

    /**
     * Equal values compare as unchanged, so nothing is written and the state is kept.
     */
    public void setSampleNumberOfCases(Long i) {
        // A null argument always counts as a change. The derived percentage is then left as it
        // was.
        if (m_sampleNumOfCases == null || i == null || 0 != m_sampleNumOfCases.compareTo(i)) {
            if (getState() == StepStateType.VALIDATED) {
                // Unlike a column or mode change, a new sample size marks a validated step
                // INCONSISTENT rather than DIRTY.
                setState(StepStateType.INCONSISTENT);
            }

            m_sampleNumOfCases = i;
            if (m_sampleNumOfCases != null) {
                // Double division, so nothing is truncated: 250 cases of 1000 gives 250.0 / 1000 *
                // 100 = 25.0 percent.
                double dblSampPercent = m_sampleNumOfCases.doubleValue() / m_dataState.getCaseCount() * 100;
                m_samplePercentage = new Double(dblSampPercent);
            }
            if (m_options != null) {
                // Both values are written, so after this edit the options hold a matching count
                // and percentage.
                m_options.setSampleNumOfCases(m_sampleNumOfCases);
                m_options.setSamplePercentage(m_samplePercentage);
            }
        }
    }

    public void setSamplePercentageOfCases(Double v) {
        // Same change test as the count setter: a null on either side counts as a change.
        if (m_samplePercentage == null || v == null ||
            m_samplePercentage.compareTo(v) != 0) {
            if (getState() == StepStateType.VALIDATED) {
                setState(StepStateType.INCONSISTENT);
            }
            m_samplePercentage = v;
            if (m_samplePercentage != null) {
                // The count is truncated toward zero: 12.5 percent of 10 cases is 1.25, stored as
                // 1.
                long sampleNumberDbl = (long)(m_samplePercentage.doubleValue() * m_dataState.getCaseCount() / 100);
                m_sampleNumOfCases = new Long(sampleNumberDbl);
            }
            if (m_options != null) {
                m_options.setSamplePercentage(m_samplePercentage);
                m_options.setSampleNumOfCases(m_sampleNumOfCases);
            }
        }

    }

    public void setSampleByNumberOfCases(boolean b) {
        if (m_isByNumberOfCases != b) {
            if (getState() == StepStateType.VALIDATED) {
                // Switching mode changes what validate checks, so a validated step becomes DIRTY.
                setState(StepStateType.DIRTY);
            }
            m_isByNumberOfCases = b;
            if (m_options != null)
                m_options.setSampleByNumberOfCases(m_isByNumberOfCases);
        }
    }

    public Long getSampleNumberOfCases() {
        // Derived on first request from the percentage, e.g. the default 100.0 percent of 1200
        // cases gives 1200; later calls return the stored value.
        if (m_sampleNumOfCases == null) {
            long sampleNumberDbl = (long)(m_samplePercentage.doubleValue() * m_dataState.getCaseCount() / 100);
            m_sampleNumOfCases = new Long(sampleNumberDbl);
        }
        return m_sampleNumOfCases;
    }

    public Double getSamplePercentageOfCases() {
        return m_samplePercentage;
    }

    public boolean isSampleByNumOfCases() {
        return m_isByNumberOfCases;
    }

    public CaseCountDataState getDataState() {
        return m_dataState;
    }

    protected void loadDefaults() throws Exception {

        // Without activity options the defaults come from the user preference, and the target
        // column is left as it is.
        if (m_options == null) {
            m_dataState = (CaseCountDataState)getparentWizardState().getStep(StepType.DATA_STEP);
            int dataCaseCount = m_dataState.getCaseCount();

            // Load Default Sample Values

            // Set sampling to the user preference sample size or total number of cases if less
            int userSpecifiedSampleSize = UserPreferences.getInstance().getSampleSize();
            // Smaller of the preference and the table size: a preference of 2000 with 1500 cases
            // gives 1500, with 5000 cases gives 2000.
            int defaultSampleSize = dataCaseCount > userSpecifiedSampleSize ? userSpecifiedSampleSize : dataCaseCount;
            // Going through the setter also derives the percentage and marks a validated step
            // INCONSISTENT.
            setSampleNumberOfCases(new Long(defaultSampleSize));

        } else if (m_options != null) {
            // Zero means the options hold no case count yet, so it is taken once from the data
            // step.
            if (m_options.getCaseCount() == 0) {
                m_dataState = (CaseCountDataState)getparentWizardState().getStep(StepType.DATA_STEP);
                int caseCount = m_dataState.getCaseCount();
                m_options.setCaseCount(caseCount);
            }

            // Take the target column and sample settings from the activity options
            final BrowserContext browserContext = getparentWizardState().getBrowserContext();
            m_targetColName = new StringBuffer(browserContext.getActivity().getTargetColumn().getAlias());
            Boolean isSampleByNumberOfCases = m_options.isSampleByNumberOfCases();
            // Unboxed here, so the options must hold a non-null mode flag.
            m_isByNumberOfCases = isSampleByNumberOfCases;

            Long sampleCount = m_options.getSampleNumOfCases();
            Double samplePercentage = m_options.getSamplePercentage();
            int caseCount = m_options.getCaseCount();

            // Fields are assigned directly, bypassing the setters, so neither the state nor the
            // options change; the saved value for the chosen mode wins and the other is recomputed
            // from the options' case count.
            if (m_isByNumberOfCases) {
                // Use the saved sample count and calculate the percentage
                m_sampleNumOfCases = sampleCount;
                // E.g. 300 saved cases of 1200 give 300.0 / 1200.0 * 100.0 = 25.0 percent.
                m_samplePercentage = new Double((sampleCount.doubleValue() / (double)caseCount) * 100.0);
            } else {
                // Use the saved percentage and calculate the sample count
                m_samplePercentage = samplePercentage;
                // E.g. 10.0 percent of 1200 cases gives 120; fractions are truncated.
                m_sampleNumOfCases = new Long((long)(samplePercentage.doubleValue() * caseCount / 100.0));
            }

        }

    }

    public Vector getColumnNames() throws Exception {

        // Requires a successful load, since the attribute list is null before then.
        return new Vector(m_attrList);
    }

    /**
     * Counts the target column's values over the current sample on a new connection and stores
     * them in the first settings step. Returns false when counting fails or is cancelled; other
     * exceptions propagate after the connection is closed.
     */
    public boolean postValidate(Vector validations) throws Exception {
        Connection conn = null;
        boolean success = true;
        try {
            // Nothing to validate when no table name has been selected
            if (m_dataState.getSelectedTableName() == null || m_dataState.getSelectedTableName().trim().equals("")) {
                // Returns true before any connection is opened, so the finally block has nothing
                // to close.
                return success;
            }

            AttrValueCountDataSource ds = null;
            final Object singletonObject = null;
            final WizardState wizardState = getparentWizardState();
            conn = DM4JConnectionManager.getDbConnection();

            final BrowserContext browserContext = wizardState.getBrowserContext();
            // Three data sources: the activity's input descriptor, a multi-record table with its
            // sequence, attribute and value mappings, or a plain table; each receives the case
            // count and both sample values.
            if (browserContext.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE)) {
                AbstractActivity activity = browserContext.getActivity();
                ds =
                        new CDSAttrValueCountDataSource(conn, browserContext.getActivity().getInputDataDescriptor(), getTargetColumnName(),
                                                        m_dataState.getCaseCount(), getSamplePercentageOfCases(), getSampleNumberOfCases());
            } else if (m_dataState.isMultipleRecordCaseFormat())
            {
                ds =
                        new AttrValueCountDataSource(conn, m_dataState.getSelectedSchemaName(), m_dataState.getSelectedTableName(), getTargetColumnName(),
                                                     m_dataState.getCaseCount(), getSamplePercentageOfCases().doubleValue(),
                                                     getSampleNumberOfCases().longValue(), m_dataState.getSequenceIDMapping(),
                                                     m_dataState.getAttributeNameMapping(), m_dataState.getValueMapping());
                // The single-metric flag is read from the data source built by load, so load must
                // have run first.
                if (m_ds.isSingleMetric()) {
                    ds.setSingleMetric();
                }

            } else {
                ds =
                        new AttrValueCountDataSource(conn, m_dataState.getSelectedSchemaName(), m_dataState.getSelectedTableName(), getTargetColumnName(),
                                                     m_dataState.getCaseCount(), getSamplePercentageOfCases().doubleValue(),
                                                     getSampleNumberOfCases().longValue());
            }

            ProgressBar progressBar = null;
            // If not displaying UI then hide the dialog
            boolean hideProgress = !getparentWizardState().getDisplayUI();
            progressBar =
                    new ProgressBar(BrowserFrame.getMainFrame(), ResourceUtilities.getUILabel("ATTRIBUTE_VALUE_COUNT_DIALOG_TITLE"), ds, true, hideProgress);
            ds.setProgressBar(progressBar);
            progressBar.start(ResourceUtilities.getUILabel("ATTRIBUTE_CASES_DIALOG_TITLE"), "");
            progressBar.waitUntilDone();
            // As in load, an exception is reported before a cancel; both end with the step DIRTY
            // and a false result.
            if (ds.getException() != null) {
                setState(StepStateType.DIRTY);
                success = false;
                getparentWizardState().doAbortCancel(ds.getException());
            } else if (progressBar.hasUserCancelled()) {
                setState(StepStateType.DIRTY);
                success = false;
            } else {
                // if the data source reports a different sample size then take it over
                if (ds.getSamplePercentageOfCases() != getSampleNumberOfCases().longValue()) {
                    // The setter also recomputes the percentage; the next line then forces
                    // INCONSISTENT even when the step was not validated.
                    setSampleNumberOfCases(new Long(ds.getSamplePercentageOfCases()));
                    setState(StepStateType.INCONSISTENT);
                }
                // set the new table model in the settings 1 state which contains the attr val counts
                StratifiedSettingsState settings1 = (StratifiedSettingsState)getparentWizardState().getStep(StepType.SETTING_STEP_1);
                // For single-metric data the value mapping stands in for the column name; the
                // model receives the sample count read after any adjustment above.
                settings1.setTableModel(new AttrValCountsTableModel(m_ds.isSingleMetric() ? m_dataState.getValueMapping() : getTargetColumnName(),
                                                                    ds.getAttributeValueCounts(), getSampleNumberOfCases(), settings1));
            }
        } finally {
            if (conn != null) {
                try {
                    // Close failures are printed and not rethrown, so they do not replace the
                    // method's result or its exception.
                    conn.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return success;
    }

    public DiscretizationLDSDataSource getLDSDataSource() {
        return m_ds;
    }

}
