/*
 * Generates SQL over multi-record data (sequence ID, attribute name, value) that keeps the
 * sequences whose values for chosen attribute names pass a max/min ratio and/or difference test,
 * optionally negated, and saves them as a new table or view. construct reads the data, name,
 * attribute-list and settings steps from the wizard state. It builds per-chunk min/max subqueries,
 * merges them under a HAVING filter, and joins the surviving sequence IDs back to the source rows.
 * The bare query goes to m_queryResults; the CREATE and COMMENT statements go to
 * m_stmtComponentArray.
 */
package oracle.dmt.dm4j.wizard.director.transforms;

import java.text.MessageFormat;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.sql.PLSQLPackage;
import oracle.dmt.dm4j.wizard.state.commonsteps.MultiRecordCaseData;
import oracle.dmt.dm4j.wizard.state.transforms.TransformWizardState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FilterXnlAttrListState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FilterXnlSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FinishState;
import oracle.dmt.dm4j.wizard.state.transformsteps.TableViewNameState;
import oracle.dmt.dm4j.wizard.steps.StepType;

public class FilterXnlDirector extends TransformsDirector {
    MultiRecordCaseData m_dataState;
    TableViewNameState m_nameState;
    FilterXnlAttrListState m_attrListState;
    FilterXnlSettingsState m_settingsState;
    FinishState m_finishState;
    private StringBuffer m_results = new StringBuffer();
    private StringBuffer m_queryResults = new StringBuffer();
    private TransformPLSQLPackage m_componentResults = null;

    public FilterXnlDirector(TransformWizardState wizardState) {
        super(wizardState);
    }

    @Override
    public void construct() throws Exception {
        this.m_dataState = (MultiRecordCaseData) getWizardState().getStep(StepType.DATA_STEP);
        this.m_nameState = (TableViewNameState) getWizardState().getStep(StepType.NAME_STEP);
        this.m_attrListState = (FilterXnlAttrListState) getWizardState().getStep(StepType.SETTING_STEP);
        this.m_settingsState = (FilterXnlSettingsState) getWizardState().getStep(StepType.SETTING_STEP_1);
        this.m_finishState = (FinishState) getWizardState().getStep(StepType.FINISH_STEP);
        // This flag picks TABLE or VIEW for the CREATE statement and also sets the view flag
        // passed to setNewTranformName.
        boolean isCreateTable = this.m_nameState.getCreateTable();
        String type = "TABLE";
        if (!isCreateTable) {
            type = "VIEW";
        }
        String sourceSchema = this.m_dataState.getSelectedSchemaName();
        String sourceTable = this.m_dataState.getSelectedTableName();
        String outputTableName = DM4JStringUtils.trimDoubleQuotes(this.m_nameState.getViewName());
        // The output object is always qualified with the connected user's schema, whatever the
        // source schema is.
        String outputTable = new StringBuffer().append("\"").append(DM4JConnectionManager.getUser()).append("\".").append("\"").append(DM4JStringUtils.trimDoubleQuotes(this.m_nameState.getViewName())).append("\"").toString();
        String outputObjectComment = this.m_nameState.getViewComment();
        Object[] xnlAttrList = this.m_attrListState.getSelectedAttributes();
        double maxValueByMinValue = this.m_settingsState.getFilterXnlMaxByMin();
        double maxMinusMinValue = this.m_settingsState.getFilterXnlMaxMinusMin();
        boolean maxByMin = this.m_settingsState.getIsMaxByMin();
        boolean maxMinusMin = this.m_settingsState.getIsMaxMinusMin();
        boolean isApplyNot = this.m_settingsState.getIsApplyNot();
        StringBuffer sqlBuffer = new StringBuffer();
        StringBuffer combinedQueryBuffer = new StringBuffer();
        StringBuffer filterStatementBuffer = new StringBuffer();
        StringBuffer filterSqlBuffer = new StringBuffer();
        StringBuffer freetextHintBuffer = new StringBuffer();
        StringBuffer freetextAndOperatorBuffer = new StringBuffer();
        // The three mapped column names are double-quoted so they act as exact, case-sensitive
        // identifiers.
        String sequenceId = new StringBuffer().append("\"").append(this.m_dataState.getSequenceIDMapping()).append("\"").toString();
        String attrName = new StringBuffer().append("\"").append(this.m_dataState.getAttributeNameMapping()).append("\"").toString();
        String attrValue = new StringBuffer().append("\"").append(this.m_dataState.getValueMapping()).append("\"").toString();
        StringBuffer attrList = new StringBuffer();
        int N = xnlAttrList.length;
        // With N = 2500, chunks flush at i = 1000 and i = 2000, and the last 500 names flush after
        // the loop, giving three subqueries joined by two UNIONs; each IN list holds at most 1000
        // literals.
        int maxRows = 1000;
        // The attribute IN list is split into chunks of maxRows entries joined by UNION
        for (int i = 1; i <= N; i++) {
            if (attrList.length() > 0) {
                attrList.append(",");
            }
            // Names become SQL string literals with inner quotes doubled; they are passed as
            // MessageFormat arguments rather than pattern text, so no further quote escaping is
            // needed.
            attrList.append(new StringBuffer().append("'").append(TransformsDirector.getReplacedString(String.valueOf(xnlAttrList[i - 1]), "'", "''")).append("'").toString());
            if (i % maxRows == 0) {
                if (sqlBuffer.length() > 0) {
                    sqlBuffer.append("    UNION \n");
                }
                // Each subquery yields per-sequence extremes for its chunk; per the template,
                // column mi carries MAX of the value and ma carries MIN.
                sqlBuffer.append(MessageFormat.format(SQL_TEMPLATES.QUERY_SELECT_MIN_MAX_VALUES, sequenceId, attrValue, attrName, attrList.toString(), sourceSchema, sourceTable));
                attrList.setLength(0);
            }
        }
        // Flushes the last partial chunk; when N is an exact multiple of 1000, nothing is left and
        // this is skipped.
        if (attrList.length() > 0) {
            if (sqlBuffer.length() > 0) {
                sqlBuffer.append("    UNION \n");
            }
            sqlBuffer.append(MessageFormat.format(SQL_TEMPLATES.QUERY_SELECT_MIN_MAX_VALUES, sequenceId, attrValue, attrName, attrList.toString(), sourceSchema, sourceTable));
        }
        // With no selected attributes sqlBuffer stays empty, so no filter query is built and the
        // CREATE statement ends right after AS.
        if (sqlBuffer.length() > 0) {
            if (maxByMin || maxMinusMin) {
                if (maxByMin) {
                    // The threshold becomes text before formatting, so MessageFormat applies no
                    // locale number format: 1500.0 stays 1500.0 instead of turning into 1,500.
                    filterStatementBuffer.append(MessageFormat.format(SQL_TEMPLATES.MAXBYMIN, new StringBuffer().append(maxValueByMinValue).append("").toString()));
                }
                if (maxByMin && maxMinusMin) {
                    filterStatementBuffer.append(" AND ");
                }
                if (maxMinusMin) {
                    filterStatementBuffer.append(MessageFormat.format(SQL_TEMPLATES.MAXMINUSMIN, new StringBuffer().append(maxMinusMinValue).append("").toString()));
                }
                // NOT wraps the whole conjunction, for example NOT ((ratio test) AND (difference
                // test)), which reverses which sequences are kept.
                if (isApplyNot) {
                    filterStatementBuffer.insert(0, "NOT (").append(")");
                }
            }
            // When neither test is selected, the HAVING clause gets empty text.
            combinedQueryBuffer.append(MessageFormat.format(SQL_TEMPLATES.QUERY_SELECT_ALL_MIN_MAX_VALUES, sequenceId, sqlBuffer.toString(), filterStatementBuffer.toString()));
        }
        if (combinedQueryBuffer.length() > 0) {
            // The final query joins the source table to the filtered sequence IDs and returns
            // every row of each qualifying sequence.
            filterSqlBuffer.append(MessageFormat.format(SQL_TEMPLATES.QUERY_FILTER_XNL_DATA, sequenceId, combinedQueryBuffer.toString(), sourceSchema, sourceTable));
        }
        String outer = filterSqlBuffer.toString();
        Object[] objArr = {type, outputTable};
        StringBuffer createTablePrefix = new StringBuffer(MessageFormat.format(SQL_TEMPLATES.CREATE_TABLE_PREFIX, objArr));
        createTablePrefix.append(outer);
        // COMMENT ON TABLE is used for tables and views alike; quotes in the comment are doubled
        // for the SQL literal.
        StringBuffer sqlCommentBuffer = new StringBuffer(new StringBuffer().append("COMMENT ON TABLE ").append(outputTable).append(" IS '").append(TransformsDirector.getReplacedString(outputObjectComment, "'", "''")).append("'").toString());
        // m_queryResults now refers to the same buffer object as filterSqlBuffer, not to a copy.
        this.m_queryResults = filterSqlBuffer;
        this.m_results.setLength(0);
        // The CREATE statement comes first because the COMMENT statement needs the object to
        // exist.
        this.m_stmtComponentArray = new StringBuffer[]{new StringBuffer(createTablePrefix.toString()), sqlCommentBuffer};
        // The last argument is true exactly when a view is created.
        getWizardState().setNewTranformName(DM4JConnectionManager.getUser(), outputTableName, !isCreateTable);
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

    /**
     * These are MessageFormat patterns whose indexes follow the argument order used in construct.
     * The outer MAX(mi) and MIN(ma) merge the chunk results, so a sequence whose attributes fall
     * into several chunks is judged on its overall extremes.
     */
    interface SQL_TEMPLATES {
        public static final String QUERY_SELECT_MIN_MAX_VALUES = "    SELECT {0}, MAX({1}) mi, MIN({1}) ma FROM \"{4}\".\"{5}\" \n    WHERE {2} IN ({3}) GROUP BY {0} \n";
        public static final String QUERY_SELECT_ALL_MIN_MAX_VALUES = "  SELECT {0}, MAX(mi) mi, MIN(ma) ma FROM \n  ( \n  {1}  ) \n  GROUP BY {0} \n  HAVING ( {2} ) \n";
        public static final String QUERY_FILTER_XNL_DATA = "WITH filter AS \n( \n{1}) \nSELECT t.* FROM \"{2}\".\"{3}\" t, filter f where t.{0}=f.{0}";
        /**
         * MAXBYMIN also requires a nonzero overall minimum; with threshold 2.0, a sequence whose
         * values range from 3 to 9 passes, since 9/3 = 3.
         */
        public static final String MAXBYMIN = "(MIN(ma) !=0 AND (MAX(mi)/MIN(ma) >= {0}))";
        public static final String MAXMINUSMIN = "(MAX(mi)-MIN(ma) >= {0})";
        public static final String CREATE_TABLE_PREFIX = "CREATE {0} {1} AS ";
    }
}
