/*
 * Builds the SQL for a wizard transform that creates a view selecting every column of a chosen
 * source table, optionally narrowed by a user-written WHERE condition, plus a COMMENT statement
 * for that view. construct reads the data, name, settings and finish steps from the shared wizard
 * state. It puts the bare SELECT into m_queryResults and the CREATE VIEW and COMMENT statements
 * into m_stmtComponentArray, then records the new view name in the wizard state. construct must
 * run before getConstructResultsQueryOnly has anything to return, and clear empties the result
 * buffers again.
 */
package oracle.dmt.dm4j.wizard.director.transforms;

import java.text.MessageFormat;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.sql.PLSQLPackage;
import oracle.dmt.dm4j.wizard.state.commonsteps.DataState;
import oracle.dmt.dm4j.wizard.state.transforms.TransformWizardState;
import oracle.dmt.dm4j.wizard.state.transformsteps.Filter2DSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FinishState;
import oracle.dmt.dm4j.wizard.state.transformsteps.ViewNameState;
import oracle.dmt.dm4j.wizard.steps.StepType;

public class Filter2DDirector extends TransformsDirector {
    private DataState m_dataState;
    private ViewNameState m_nameState;
    private Filter2DSettingsState m_settingsState;
    private FinishState m_finishState;
    public static String OUTPUT_VIEW_NAME = "output_view_name";
    private StringBuffer m_results = new StringBuffer();
    private StringBuffer m_queryResults = new StringBuffer();
    private TransformPLSQLPackage m_componentResults = null;

    public Filter2DDirector(TransformWizardState state) {
        super(state);
    }

    @Override
    public void construct() throws Exception {
        StringBuffer create = new StringBuffer(1000);
        StringBuffer sqlBuffer = new StringBuffer(1000);
        StringBuffer sqlCommentBuffer = new StringBuffer(100);
        StringBuffer sqlDropBuffer = new StringBuffer(1000);
        // Each cast assumes the wizard holds exactly these state types under these step keys; any
        // other type fails here with ClassCastException.
        this.m_dataState = (DataState) getWizardState().getStep(StepType.DATA_STEP);
        this.m_nameState = (ViewNameState) getWizardState().getStep(StepType.NAME_STEP);
        this.m_settingsState = (Filter2DSettingsState) getWizardState().getStep(StepType.SETTING_STEP);
        this.m_finishState = (FinishState) getWizardState().getStep(StepType.FINISH_STEP);
        String schema = DM4JConnectionManager.getUser();
        // The view name is left as the MessageFormat placeholder {2} and is filled from
        // parameters[2] when the full statement is formatted below.
        create.append(new StringBuffer().append("CREATE VIEW \"").append(schema).append("\".").append("{2}").append(" AS \n").toString());
        sqlDropBuffer.append(new StringBuffer().append("DROP VIEW \"").append(schema).append("\".").append("{2}").append("\n ").toString());
        sqlBuffer.append("SELECT * ");
        sqlBuffer.append(new StringBuffer().append("FROM \"").append(this.m_dataState.getSelectedSchemaName()).append("\".\"").append(this.m_dataState.getSelectedTableName()).append("\" ").toString());
        // A null or empty condition leaves the query unfiltered, so the view then exposes the
        // whole table.
        if (this.m_settingsState.getCondition() != null && this.m_settingsState.getCondition().length() > 0) {
            sqlBuffer.append(new StringBuffer().append("WHERE ").append(this.m_settingsState.getCondition()).toString());
        }
        // The view name has its double quotes trimmed because the COMMENT statement below adds its
        // own quotes around parameters[2].
        String[] parameters = {this.m_dataState.getSelectedSchemaName(), this.m_dataState.getSelectedTableName(), DM4JStringUtils.trimDoubleQuotes(this.m_nameState.getViewName())};
        this.m_queryResults.setLength(0);
        // MessageFormat treats a single quote as its own quoting character, so each quote in the
        // SQL is doubled first to come out as one literal quote; WHERE c = 'x' thus survives
        // formatting unchanged.
        String substitutedSQL = TransformsDirector.getReplacedString(sqlBuffer.toString(), "'", "''");
        this.m_queryResults.append(MessageFormat.format(substitutedSQL, PLSQLPackage.createQuotedParms(parameters)));
        // The CREATE VIEW prefix is added only after m_queryResults was filled, so the query-only
        // text stays a plain SELECT.
        sqlBuffer.insert(0, create.toString());
        // This doubling escapes quotes inside the SQL string literal itself: a comment it's
        // becomes it''s.
        String substitutedComment = TransformsDirector.getReplacedString(this.m_nameState.getViewComment(), "'", "''");
        sqlCommentBuffer.append(new StringBuffer().append("COMMENT ON TABLE \"").append(DM4JConnectionManager.getUser()).append("\".\"").append(parameters[2]).append("\" IS '").append(substitutedComment).append("'").toString());
        String substitutedSQL2 = TransformsDirector.getReplacedString(sqlBuffer.toString(), "'", "''");
        StringBuffer outBuffer = new StringBuffer(MessageFormat.format(substitutedSQL2, PLSQLPackage.createQuotedParms(parameters)));
        // The CREATE statement comes first because the COMMENT statement needs the view to exist.
        this.m_stmtComponentArray = new StringBuffer[]{outBuffer, sqlCommentBuffer};
        // True here matches FilterXnlDirector, which passes true exactly when it creates a view.
        getWizardState().setNewTranformName(DM4JConnectionManager.getUser(), this.m_nameState.getViewName(), true);
    }

    @Override
    public String getConstructResults() throws Exception {
        return null;
    }

    @Override
    public String getConstructResultsQueryOnly() throws Exception {
        return this.m_queryResults.toString();
    }

    @Override
    public PLSQLPackage getConstructComponent() throws Exception {
        return null;
    }

    @Override
    public void clear() throws Exception {
        // Resets the per-run results so the next construct starts empty; m_stmtComponentArray is
        // left as it is.
        this.m_componentResults = null;
        this.m_queryResults.setLength(0);
        this.m_results.setLength(0);
    }
}
