/*
 * Performs the finish step of categorical discretization for complex data structures. postValidate
 * takes the view name from the name step and the categoric model from the data usage step, then
 * runs a CDSDiscretizeViewDefinition on a fresh database connection under a progress bar. An error
 * marks the step DIRTY and aborts the wizard, a user cancel only marks it DIRTY, and success marks
 * it VALIDATED. On success it keeps the sampled and original output structures and the SELECT part
 * of each one's SQL. autoRunpostValidate follows the same path, and the getters expose the input
 * and output structures.
 */
package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.sql.Connection;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.datasources.CDSDiscretizeViewDefinition;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.datasources.DiscretizeDataSource;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.steps.StepType;

public class CDSCategoricalDiscretizationSettingsState extends CategoricalDiscretizationSettingsState {
    /**
     * Set only by a successful run; null until then.
     */
    private ComplexDataStructure m_sampledOutputCDS;
    private ComplexDataStructure m_originalOutputCDS;

    public CDSCategoricalDiscretizationSettingsState(WizardState wizardState, String helpID, StepType stepType) {
        super(wizardState, helpID, stepType);
    }

    public boolean postValidate(Vector vector) throws Exception {
        DiscretizationViewNameState nameState = (DiscretizationViewNameState) getparentWizardState().getStep(StepType.NAME_STEP);
        // m_model is refreshed from the data usage step on each call, and the input getters read
        // it.
        this.m_model = ((DiscretizationDataUsageState) getparentWizardState().getStep(StepType.DATA_USAGE_STEP)).getCategoricModel();
        boolean bSuccess = true;
        Connection connection = null;
        try {
            connection = DM4JConnectionManager.getDbConnection();
            // The view definition uses the connection taken on the line before, which is closed
            // below.
            CDSDiscretizeViewDefinition dds = new CDSDiscretizeViewDefinition(connection, this.m_model, new StringBuffer().append("\"").append(DM4JConnectionManager.getUser()).append("\".\"").append(nameState.getSampledViewName()).append("\"").toString());
            ProgressBar pb = new ProgressBar(BrowserFrame.getMainFrame(), ResourceUtilities.getUILabel("TRANSFORMATION_FINISH_DIALOG_TITLE"), dds, true);
            dds.setProgressBar(pb);
            pb.start(ResourceUtilities.getUILabel("TRANSFORMATION_FINISH_DIALOG_TITLE"), ResourceUtilities.getUILabel("TRANSFORMATION_FINISH_DIALOG_DESC"));
            // Results are checked in this order: an error from the run, then a user cancel, then
            // success.
            if (dds.getException() != null) {
                setState(StepStateType.DIRTY);
                bSuccess = false;
                getparentWizardState().doAbortCancel(dds.getException());
            } else if (pb.hasUserCancelled()) {
                setState(StepStateType.DIRTY);
                bSuccess = false;
            } else {
                setState(StepStateType.VALIDATED);
                DiscretizeDataSource ds = (DiscretizeDataSource) dds.getView();
                this.m_sampledOutputCDS = ds.getSampledOutputCDS();
                String sql = this.m_sampledOutputCDS.getSQLCaseQuery().toString();
                // Keeps the SQL from " AS SELECT " onward and drops the text before it; the same
                // is done for the original data below.
                this.m_viewDefinition = new StringBuffer(sql.substring(sql.indexOf(" AS SELECT ")));
                this.m_originalOutputCDS = ds.getOriginalOutputCDS();
                String sql2 = this.m_originalOutputCDS.getSQLCaseQuery().toString();
                this.m_originalDataViewDefinition = new StringBuffer(sql2.substring(sql2.indexOf(" AS SELECT ")));
            }
        } finally {
            try {
                // Close failures are swallowed, including the NullPointerException when
                // getDbConnection failed and connection is still null.
                connection.close();
            } catch (Exception e) {
            }
        }
        return bSuccess;
    }

    /**
     * Same as postValidate but without dialog titles and waiting for the run to finish.
     */
    public boolean autoRunpostValidate(Vector vector) throws Exception {
        DiscretizationViewNameState nameState = (DiscretizationViewNameState) getparentWizardState().getStep(StepType.NAME_STEP);
        this.m_model = ((DiscretizationDataUsageState) getparentWizardState().getStep(StepType.DATA_USAGE_STEP)).getCategoricModel();
        boolean bSuccess = true;
        Connection connection = null;
        try {
            connection = DM4JConnectionManager.getDbConnection();
            CDSDiscretizeViewDefinition dds = new CDSDiscretizeViewDefinition(connection, this.m_model, new StringBuffer().append("\"").append(DM4JConnectionManager.getUser()).append("\".\"").append(nameState.getSampledViewName()).append("\"").toString());
            // Empty titles and an extra true flag, and waitUntilDone blocks before the results are
            // read.
            ProgressBar pb = new ProgressBar(BrowserFrame.getMainFrame(), "", dds, true, true);
            dds.setProgressBar(pb);
            pb.start("", "");
            pb.waitUntilDone();
            if (dds.getException() != null) {
                setState(StepStateType.DIRTY);
                bSuccess = false;
                getparentWizardState().doAbortCancel(dds.getException());
            } else if (pb.hasUserCancelled()) {
                setState(StepStateType.DIRTY);
                bSuccess = false;
            } else {
                setState(StepStateType.VALIDATED);
                DiscretizeDataSource ds = (DiscretizeDataSource) dds.getView();
                this.m_sampledOutputCDS = ds.getSampledOutputCDS();
                String sql = this.m_sampledOutputCDS.getSQLCaseQuery().toString();
                this.m_viewDefinition = new StringBuffer(sql.substring(sql.indexOf(" AS SELECT ")));
                this.m_originalOutputCDS = ds.getOriginalOutputCDS();
                String sql2 = this.m_originalOutputCDS.getSQLCaseQuery().toString();
                this.m_originalDataViewDefinition = new StringBuffer(sql2.substring(sql2.indexOf(" AS SELECT ")));
            }
        } finally {
            try {
                connection.close();
            } catch (Exception e) {
            }
        }
        return bSuccess;
    }

    public ComplexDataStructure getSampledInputCDS() {
        // Read from m_model, which the two validate methods set from the data usage step.
        return this.m_model.getSampledInputCDS();
    }

    public ComplexDataStructure getSampledOutputCDS() {
        return this.m_sampledOutputCDS;
    }

    public ComplexDataStructure getOriginalInputCDS() {
        return this.m_model.getOriginalInputCDS();
    }

    public ComplexDataStructure getOriginalOutputCDS() {
        return this.m_originalOutputCDS;
    }
}
