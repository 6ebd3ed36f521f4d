package oracle.dmt.dm4j.activity;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.TreeMap;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.activity.data.ActivityUtils;
import oracle.dmt.dm4j.activity.data.Column;
import oracle.dmt.dm4j.activity.data.RelationshipType;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.activity.steps.AbstractStep;
import oracle.dmt.dm4j.activity.steps.AbstractTransformationStep;
import oracle.dmt.dm4j.activity.steps.ApplyStep;
import oracle.dmt.dm4j.activity.steps.ApplyStepOptions;
import oracle.dmt.dm4j.activity.wizard.state.TransactionalTable;
import oracle.dmt.dm4j.codegen.CodeGenContext;
import oracle.dmt.dm4j.codegen.CodeTemplate;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.datasources.TXColumn;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/**
 * Base class for all apply activities. Extends activities with properties associated with using
 * models for scoring.
 * 
 *
 */
public abstract class AbstractApplyActivity extends AbstractActivity {
    // Name of the input model
    protected String _modelName = null;
    // Signature of the input model
    protected String _modelSignature = null;
    // Supplemental tables
    protected Vector _supplementalTables;
    // The prediction columns
    protected HashMap _predictionColumns;
    // The predictions
    protected Vector _predictions;
    protected String _applyOption;
    protected Integer _numberOfTopNPredictions;
    protected Boolean _useBuildActivityCostMatrix;
    protected String _costMatrixActivity;
    protected boolean _sourceIsActivity;
    protected String _sourceActivityName = null;

    // Supplemental view for apply
    private Table _supplementalView;
    // Temp table for case source
    private Table _persistedCaseTable;

    /**
     * Apply option defaults to TOPN_TARGETS; top N count and cost matrix choices stay null until
     * set.
     */
    public AbstractApplyActivity() {
        super();
        _supplementalTables = null;
        _predictions = null;
        _applyOption = ApplyStepOptions.TOPN_TARGETS;
        _numberOfTopNPredictions = null;
        _useBuildActivityCostMatrix = null;
        _costMatrixActivity = null;
    }

    @Override
    public void refactorSteps(AbstractActivity referringActivity) {
        // get dbConnection
        Connection dbConnection = null;
        try {
            // Without a connection nothing is refactored; the error is printed and the method
            // returns.
            dbConnection = DM4JConnectionManager.getDbConnection();
        } catch (Exception connEx) {
            connEx.printStackTrace();
            return;
        }

        Iterator it = referringActivity.getSteps().iterator();
        try {
            // Both input descriptors are requested before the loop for their side effects; the
            // results are not kept.
            referringActivity.getInputDataDescriptor();
            getInputDataDescriptor();
            while (it.hasNext()) {
                // grab the step from the referring activity.
                AbstractStep s = (AbstractStep) it.next();
                // find the referred step.
                AbstractStep referredStep = findTransformStepOfType(s);
                if (referredStep == null)
                    continue;
                // A disabled transformation step in the referring activity disables its
                // counterpart here; disabled steps of other kinds are just skipped.
                if (!s.getIsEnabled()) {
                    if (s instanceof AbstractTransformationStep)
                        referredStep.setIsEnabled(false);
                    continue;
                }
                ComplexDataStructure prevReferred = referringActivity
                        .findPreviousTransformStepOutput(s);
                ComplexDataStructure prevApply = findPreviousTransformStepOutput(referredStep);
                // refactor transformations that are completed.
                if (referredStep != null && s.getIsComplete()
                        && s instanceof AbstractTransformationStep) {
                    // Only completed transformation steps are copied; incomplete ones keep their
                    // current state in this activity.
                    refactorTransformStep(dbConnection, prevReferred, prevApply, s,
                            referredStep);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The connection opened above is closed here on every path, and close failures are
            // ignored.
            if (dbConnection != null) {
                try {
                    dbConnection.close();
                } catch (Exception e) {
                  // eat this.
                }
            }
        }
    }

    /**
     * Copies the referring step output datastructure to the apply step output datastructure.
     * 
     * @throws Exception if the referred step is not completed.
     */
    public void refactorTransformStep(Connection dbConnection,
            ComplexDataStructure prevReferred, ComplexDataStructure prevApply,
            AbstractStep reffering, AbstractStep referred) throws Exception {
        // if the reffering step is not completed, we should not be trying to
        // transfer its output.
        if (!reffering.getIsComplete())
            throw new Exception("Step must be completed in order to be refactored");

        Table dbView = null;
        Column inpCol = null;
        Column outCol = null;
        TransactionalTable txTbl = null;
        ArrayList transTables = new ArrayList();

        // set up some values.
        String caseColName = prevApply.getCaseId();
        // set up the view for the hierarchical data.
        dbView = refactorView(dbConnection,
                prevReferred.getCaseSchema(), prevReferred.getCaseTable(),
                reffering.getOutputDataDescriptor().getCaseSchema(),
                reffering.getOutputDataDescriptor().getCaseTable(),
                prevApply.getCaseSchema(), prevApply.getCaseTable());
        if (dbView == null)
            throw new Exception("Case view could not be rebuilt");

        // Each key in the referring step output map stands for one transactional column and yields
        // one transactional table.
        TreeMap map = reffering.getOutputDataDescriptor().getColumnMap();
        // a column the step makes itself (the terms of a text step) is made again from the apply data
        if (!prevReferred.getColumnMap().keySet().containsAll(map.keySet()))
            return;

        for (Iterator iter = map.keySet().iterator(); iter.hasNext();) {
            Object key = iter.next();
            // A failure on one column is printed and rethrown, so the step is not completed.
            try {
                TXColumn prevTxCol = (TXColumn) prevReferred.getColumnMap().get(key);
                TXColumn refCol = (TXColumn) map.get(key);
                TXColumn curTxCol = (TXColumn) prevApply.getColumnMap().get(key);
                // get the view set up for the txn table.
                Table txView = refactorView(dbConnection, prevTxCol.getTxSchemaName(),
                        prevTxCol.getTxTableName(), refCol.getTxSchemaName(),
                        refCol.getTxTableName(), curTxCol.getTxSchemaName(),
                        curTxCol.getTxTableName());
                if (txView == null)
                    throw new Exception("Transactional view could not be rebuilt");

                inpCol = txView.getColumnByName(curTxCol.getNameColumn());
                outCol = txView.getColumnByName(curTxCol.getValueColumn());

                txTbl = new TransactionalTable(txView, inpCol, outCol,
                        txView.getColumnByName(curTxCol.getTxColumnCaseId()), curTxCol
                                .getUniqueName());
                transTables.add(txTbl);
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
        // set up the output complex data structure.
        ComplexDataStructure complexDataStructure = ActivityUtils.createComplexDataStructure(dbView,
                transTables, caseColName);
        // The referred step is marked complete only when every view and column was rebuilt.
        referred.setOutputDataDescriptor(complexDataStructure);
        referred.setIsComplete(true);
    }

    /**
     * Refactors the view to account for the associated tables.
     * 
     * @param dbConnection the database connection
     * @param refSchema the referring schema
     * @param refTable the referring table
     * @param dataSchema the referred schema
     * @param dataTable the referred table
     * @param currSchema the current schema
     * @param currTable the current table
     */
    private Table refactorView(Connection dbConnection, String refSchema, String refTable,
            String dataSchema, String dataTable, String currSchema, String currTable) {
        Table dbView = null;
        // The quoted "schema"."table" form must match the view text exactly for the replacement
        // below to find it.
        String dataTableFull = "\"" + refSchema + "\".\"" + refTable + "\"";
        // create the new hierarchical view.
        try {
            // get the text of the case view.
            String refactoredView = DatabaseMetadata.getViewText(dbConnection, dataSchema,
                                    dataTable);
            // create a modifiable context.
            StringBuffer refactorBuffer = new StringBuffer(refactoredView);
            // create a new view name.
            String newViewName = ValidationUtil.createUniqueTableNameUsingRandom(currTable,
                                    dbConnection, "");
            // create the full name of the current table.
            String newViewTableFull = "\"" + currSchema + "\".\"" + currTable + "\"";
            // replace the table name in the context.
            int index = refactorBuffer.indexOf(dataTableFull);
            // Only the first occurrence of the table name is replaced.
            refactorBuffer.replace(index, index + dataTableFull.length(), newViewTableFull);
            // create the view in the database.
            DatabaseMetadata.createViewAs(dbConnection, refactorBuffer.toString(), currSchema,
                    newViewName);
            // Get the Table structure to return.
            dbView = ActivityUtils.getTableDescriptor(dbConnection, currSchema, newViewName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null when any step fails, after the error has been printed.
        return dbView;
    }

    public void setModelName(String value) {
        _modelName = value;
    }

    public String getModelName() {
        return _modelName;
    }

    public void setSupplementalTables(Vector value) {
        _supplementalTables = value;
    }

    public Vector getSupplementalTables() {
        return _supplementalTables;
    }

    public void setPredictions(Vector value) {
        _predictions = value;
    }

    public Vector getPredictions() {
        return _predictions;
    }

    public void setApplyOption(String value) {
        _applyOption = value;
    }

    public String getApplyOption() {
        return _applyOption;
    }

    public void setNumberOfTopNPredictions(Integer value) {
        _numberOfTopNPredictions = value;
    }

    public Integer getNumberOfTopNPredictions() {
        return _numberOfTopNPredictions;
    }

    public void setCostMatrixActivity(String value) {
        _costMatrixActivity = value;
    }

    public String getCostMatrixActivity() {
        return _costMatrixActivity;
    }

    public void setSourceIsActivity(boolean value) {
        _sourceIsActivity = value;
    }

    public boolean getSourceIsActivity() {
        return _sourceIsActivity;
    }

    public void setSourceActivityName(String value) {
        _sourceActivityName = value;
    }

    public String getSourceActivityName() {
        return _sourceActivityName;
    }

    public void setUseBuildActivityCostMatrix(Boolean value) {
        _useBuildActivityCostMatrix = value;
    }

    public Boolean getUseBuildActivityCostMatrix() {
        return _useBuildActivityCostMatrix;
    }

    public void setSupplementalView(Table value) {
        _supplementalView = value;
    }

    public Table getSupplementalView() {
        return _supplementalView;
    }

    public void setPersistedCaseTable(Table value) {
        _persistedCaseTable = value;
    }

    public Table getPersistedCaseTable() {
        return _persistedCaseTable;
    }

    public void reset(Connection conn, AbstractActivity referringActivity) {
        super.reset(conn, referringActivity);
        // drop the supplemental tables and views if any
        try {
            // Each drop is tried on its own, so a failure dropping the case table does not stop
            // the view drop.
            if (_persistedCaseTable != null)
                DatabaseMetadata.dropTable(conn, DM4JConnectionManager.getUser(),
                        _persistedCaseTable.getName());
            // The field is cleared only when the drop succeeds or nothing was stored; a failed
            // drop keeps the reference.
            _persistedCaseTable = null;
        } catch (Exception e) {
          // Eat this or rethrow as unchecked.
        }
        try {
            if (_supplementalView != null)
                DatabaseMetadata.dropView(conn, DM4JConnectionManager.getUser(), _supplementalView
                        .getName());
            _supplementalView = null;
        } catch (Exception e) {
          // Eat this or rethrow as unchecked.
        }

    }

    public void setPredictionColumns(HashMap value) {
        _predictionColumns = value;
    }

    public HashMap getPredictionColumns() {
        return _predictionColumns;
    }

    public void setModelSignature(String value) {
        _modelSignature = value;
    }

    public String getModelSignature() {
        return _modelSignature;
    }

    protected void generateAPISignature(CodeGenContext context) throws Exception {
        super.generateAPISignature(context);
        CodeTemplate.updateHdrTemplate(context.getTemplates(), "<model_name default>",
                DM4JStringUtils.addSingleQuotes(getModelName()));
        CodeTemplate.updateBodyTemplate(context.getTemplates(), "<model_name default>",
                DM4JStringUtils.addSingleQuotes(getModelName()));

        ApplyStep step = findApplyStep();
        if (step == null)
            return;
        // find table connection or info
        StringBuffer sqlParams = new StringBuffer();
        StringBuffer values = new StringBuffer();

        context.getActivity().getInputDataDescriptor();
        // Parameter numbers start at 1 and go up only for tables that are not the case table.
        int sqlNdx = 1;

        // get the sql flags. Mark out any data based on view or table beyond the first
        LinkedHashSet tbls = context.getActivity().getTables();
        // With no tables recorded, the case table alone is stored, so the loop below adds no
        // parameters.
        if (tbls == null) {
            // get the case table
            Table caseTable = context.getActivity().getCaseTable();
            Vector caseTable2Vec = new Vector();
            caseTable2Vec.add(caseTable);
            context.getActivity().setTables(new LinkedHashSet(caseTable2Vec));
            tbls = context.getActivity().getTables();
        }

        Object[] tblsArray = tbls.toArray();
        Table table = null;

        for (int inc = 0; inc < tblsArray.length; inc++) {
            table = (Table) tblsArray[inc];
            // Relationship 0 is skipped, so only tables of relationship 1 or 2 get an
            // additional_sql parameter.
            if (table.getRelationship().equals(RelationshipType.getRelationship(RelationshipType.CASE_TABLE))) {
                // case table.
                continue;
            } else if (table.getRelationship().equals(
                    RelationshipType.getRelationship(RelationshipType.ONE_TO_MANY))) {
                // transacational table.
                context.setTxnDataPos(table.getFullName(), sqlNdx);
            } else if (table.getRelationship().equals(
                    RelationshipType.getRelationship(RelationshipType.ONE_TO_ONE))) {
                // 2D table.
                context.set2dDataPos(table.getFullName(), sqlNdx);
            }
            // Example: two extra tables give "additional_sql_1 IN VARCHAR2, additional_sql_2 IN
            // VARCHAR2".
            if (sqlParams.length() > 0)
                sqlParams.append(", ");
            sqlParams.append("additional_sql_" + sqlNdx + " IN VARCHAR2");
            if (values.length() > 0)
                values.append(", ");
            values.append("additional_sql_" + sqlNdx);
            sqlNdx++;
        }

        // With no extra tables one defaulted parameter is still declared, so the generated
        // signature keeps the same shape.
        if (sqlParams.length() == 0) {
            sqlParams.append("additional_sql_1 IN VARCHAR2 DEFAULT NULL");
            values.append("additional_sql_1");
        }

        // Single quotes in the output name are doubled before quoting so the generated SQL literal
        // stays valid.
        CodeTemplate.updateHdrTemplate(context.getTemplates(),
                "<apply_result_name default>", DM4JStringUtils
                        .addSingleQuotes(DM4JStringUtils.getReplacedString(step
                                .getOutputMiningName(), "'", "''")));
        CodeTemplate.updateHdrTemplate(context.getTemplates(), "<table_output default>",
                context.isTableOutput() ? "TRUE" : "FALSE");
        CodeTemplate.updateHdrTemplate(context.getTemplates(),
                "<additional_sql_params>", sqlParams.toString());

        CodeTemplate.updateBodyTemplate(context.getTemplates(),
                "<apply_result_name default>", DM4JStringUtils
                        .addSingleQuotes(DM4JStringUtils.getReplacedString(step
                                .getOutputMiningName(), "'", "''")));
        CodeTemplate.updateBodyTemplate(context.getTemplates(), "<table_output default>",
                context.isTableOutput() ? "TRUE" : "FALSE");
        CodeTemplate.updateBodyTemplate(context.getTemplates(),
                "<additional_sql_params>", sqlParams.toString());
        CodeTemplate.updateBodyTemplate(context.getTemplates(),
                "<additional_sql_array>", values.toString());

    }
}
