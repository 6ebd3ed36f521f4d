/*
 * On leaving the step, builds a RecodeDataSource for the table chosen in the inherited
 * multiple-record case settings, loads it under a progress bar, and keeps it for getModel. A load
 * failure aborts the wizard, while a cancel only marks the step DIRTY; in both cases false is
 * returned. The database connection is closed in finally once loading ends, whatever the outcome.
 */
package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.sql.Connection;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.commonsteps.MultiRecordCaseData;
import oracle.dmt.dm4j.wizard.steps.StepType;

public class RecodeDataState extends MultiRecordCaseData {
    
    private RecodeDataSource m_ds = null;
    
    public RecodeDataState(WizardState wizardState, String sStepId,
            StepType stepType) { 
        super(wizardState, sStepId, stepType);
    }
    
    public boolean postValidate(Vector errorVector) throws Exception {
        boolean retVal = true;
        Connection conn = null;
        try {
            conn = DM4JConnectionManager.getDbConnection();
            // The multiple-record layout uses the constructor with attribute-name and value
            // mapping columns, which selects transactional loading.
            if (isMultipleRecordCaseFormat()) {
                m_ds = new RecodeDataSource(conn, getSelectedSchemaName(),
                        getSelectedTableName(), getAttributeNameMapping(), getValueMapping());
            } else {
                m_ds = new RecodeDataSource(conn, getSelectedSchemaName(), getSelectedTableName());
            }
        
            ProgressBar progGetColumns = new ProgressBar(BrowserFrame.getMainFrame(),
                ResourceUtilities.getUILabel("GETTING_ATTRS_DIALOG_TITLE"),
                m_ds, true);

            m_ds.setProgressBar(progGetColumns);
            progGetColumns.start(ResourceUtilities.getUILabel("GETTING_ATTRS_DIALOG_TITLE"),
                    "");
        
            if (m_ds.getException() != null) {
                setState(StepStateType.DIRTY);
                retVal = false;
            
                getparentWizardState().doAbortCancel(m_ds.getException());
            } else if (progGetColumns.hasUserCancelled()) {
                setState(StepStateType.DIRTY);
                retVal = false;
            }
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e ) {
                    e.printStackTrace();
                }
            }
        }
        return retVal;
    }
    
    /**
     * Null until postValidate has run; each run replaces it with a newly loaded source.
     */
    public RecodeDataSource getModel() {
        return m_ds;
    }
    
}
