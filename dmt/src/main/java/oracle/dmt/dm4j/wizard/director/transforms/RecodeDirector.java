/*
 * Turns the recode rules entered in a wizard into SQL text for a new view over the selected source
 * table. construct looks up the data, name and finish step states, then picks one of two builders
 * from the input format. construct2D makes one CASE expression per recoded column. constructTrans
 * recodes a single value column through CASE chains keyed on an attribute-name column. Both
 * builders leave three results: a SELECT preview in m_queryResults, a CREATE VIEW plus COMMENT ON
 * TABLE pair in m_stmtComponentArray, and the new view name registered with the wizard state, so
 * getConstructResultsQueryOnly has content only after construct has run.
 */
package oracle.dmt.dm4j.wizard.director.transforms;

import java.text.MessageFormat;
import java.util.ArrayList;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.sql.PLSQLPackage;
import oracle.dmt.dm4j.wizard.state.transforms.TransformWizardState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FinishState;
import oracle.dmt.dm4j.wizard.state.transformsteps.RecodeDataSource;
import oracle.dmt.dm4j.wizard.state.transformsteps.RecodeDataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.RecodeScheme;
import oracle.dmt.dm4j.wizard.state.transformsteps.ViewNameState;
import oracle.dmt.dm4j.wizard.steps.StepType;

//
// Concrete transformation class for building the recode view
//
public class RecodeDirector extends TransformsDirector {
    
    //
    // Convenience references
    //
    RecodeDataState  m_dataState;
    /**
     * Step state that supplies the view name and view comment used in the CREATE VIEW and COMMENT
     * statements.
     */
    ViewNameState    m_nameState;
    /**
     * Assigned in construct along with the other step states; neither builder reads it.
     */
    FinishState      m_finishState;
    
    public static String OUTPUT_RECODE_VIEW_NAME = "output_recode_view_name";
    
    /**
     * Reset by clear; the build methods do not write to it.
     */
    private StringBuffer m_results         = new StringBuffer();
    /**
     * Holds the SELECT preview from the latest build; it is emptied before each build and by
     * clear, and read by getConstructResultsQueryOnly.
     */
    private StringBuffer m_queryResults    = new StringBuffer();
    
    private TransformPLSQLPackage m_componentResults   = null;
    /**
     * Handed out as-is by getPreviewColumns; no method in this class adds entries to it.
     */
    private ArrayList            m_columns             = new ArrayList();
    
    /**
     * Constructor
     */
    public RecodeDirector(TransformWizardState wizardState) {
        // The wizard state goes to the superclass, and getWizardState later supplies the step
        // states and receives the new view name.
        super(wizardState);
    }

    /**
     * Construct the transform based on the user-specified parameters.
     */
    public void construct()
    throws Exception {
        
        //
        // Get handles to the required Step states
        //        
        m_dataState        = (RecodeDataState)        getWizardState().getStep(StepType.DATA_STEP);
        // Each cast expects the registered step to be of the concrete recode type; any other type
        // makes construct throw ClassCastException before any SQL is built.
        m_nameState        = (ViewNameState)          getWizardState().getStep(StepType.NAME_STEP);
        m_finishState      = (FinishState)            getWizardState().getStep(StepType.FINISH_STEP);
        
        //
        // Construct the statements for the selected input format
        //
        if (m_dataState.isMultipleRecordCaseFormat()) {
            // Multiple-record case format means there is one value column plus id and
            // attribute-name columns, so the nested CASE builder is used.
            constructTrans();
        }
        else {
            // Otherwise every attribute is its own column and gets its own CASE expression.
            construct2D();
        }
    }
    
    /**
     * Construct the transform using one column input format (using CASE statements)
     */
    private void construct2D()
    throws Exception {
        
        //
        // Constants
        //
        String commentFormat       = ("COMMENT ON TABLE \"{0}\".\"{1}\" IS ''{2}''");        
        // These patterns are filled with MessageFormat. In a pattern, a doubled single quote
        // produces one literal quote, so commentFormat yields IS '{2}'. Substituted arguments are
        // inserted literally and not parsed for quotes. Here {0} and {1} are the view owner and
        // name, {2} is the select list, and {3} and {4} are the source schema and table.
        String createViewFormat    = ("CREATE VIEW \"{0}\".\"{1}\" \nAS \nSELECT \n{2} \nFROM \"{3}\".\"{4}\""); 
        String dropViewFormat      = ("DROP VIEW \"{0}\".\"{1}\"");        
        String selectFormat        = ("SELECT \n{0} \nFROM \"{1}\".\"{2}\"");
        // The CASE result is aliased back to the original column name, so the view keeps the
        // source column names.
        String caseFormat          = ("  CASE \n{0} \n  END AS {1}");        
        String whenEqualFormat     = ("    WHEN {0} = {1} THEN {2}");
        String whenNullFormat      = ("    WHEN {0} IS NULL THEN {1}");        
        String elseFormat          = ("    ELSE {0}");
        String elseToCharFormat    = ("    ELSE TO_CHAR({0})");
        String whenLessEqualFormat = ("    WHEN {0} <= {1} THEN {2}");        
        String whenGreaterEqualFormat = ("    WHEN {0} >= {1} THEN {2}");        
        // {0} appears twice so the column is tested against both bounds, giving a half-open range:
        // value1 inclusive, value2 exclusive. For example, 10 and 20 match 10 through 19.99 but
        // not 20.
        String whenRangeFormat     = ("    WHEN {0} >= {1} AND {0} < {2} THEN {3}");        
        
        StringBuffer qualifiedName   = new StringBuffer();
        StringBuffer columnList      = new StringBuffer();
        StringBuffer ifClauses       = new StringBuffer();
        StringBuffer nullClauses     = new StringBuffer();
        StringBuffer elseClauses     = new StringBuffer();
        StringBuffer lessEqualClauses       = new StringBuffer();        
        StringBuffer greaterEqualClauses    = new StringBuffer();        
        StringBuffer rangeClauses    = new StringBuffer();        
        StringBuffer caseBody        = new StringBuffer();        
        
        //
        // Construct the case statement based on the current user selections
        // for each column that has one or more recode rules.
        //
        RecodeDataSource model    = m_dataState.getModel();
        String modelViewName      = null;
        String simpleName         = null;
        // Attributes returned by getUnusedAttributes go first in the select list as plain quoted
        // names, with no recoding.
        ArrayList schemes         = model.getUnusedAttributes();
        for (int row = 0; row < schemes.size(); row++) {
            
            // A comma separator goes in only once something is already listed, so the first entry
            // has no leading comma.
            if (columnList.length() > 0) {
                columnList.append(",\n");
            }
            String attr = (String) schemes.get(row);
            String orgAttribute   = new StringBuffer().append("\"").append(attr).append("\"").toString();
            columnList.append(new StringBuffer().append("  ").append(orgAttribute).toString());
        }
        
        //
        // Construct the select list
        //
        int numRows = model.getRowCount();
        // Each model row describes one source column. Rows with recode rules become CASE
        // expressions, and the rest pass through unchanged in row order.
        for (int row = 0; row < numRows; row++) {
            
            //
            // Fetch the recode schemes for the current row
            //
            schemes = (ArrayList)model.getData(RecodeDataSource.ATTRIBUTE_META_IDX, row);
            // The original column type is kept to decide the default ELSE branch when no catch-all
            // rule is given.
            String origColumnAliasType = (String) model.getData(RecodeDataSource.ATTRIBUTE_TYPE_IDX, row);
            String origColumnAliasName = (String) model.getData(RecodeDataSource.ATTRIBUTE_NAME_IDX, row);
            String orgAttribute   = new StringBuffer().append("\"").append(origColumnAliasName).append("\"").toString();
            
            // The separator is added before either branch, so it also covers the first recoded
            // column that follows the unused attributes.
            if (columnList.length() > 0) {
                columnList.append(",\n");
            }
            
            //
            // If there are recode rules for the current column, then
            // construct the corresponding case statement.
            //
            if (schemes != null && schemes.size() > 0) {
                
                //
                // Initialize
                //
                ifClauses.setLength(0);
                // These buffers are reused for every column and must be emptied here, or one
                // column's WHEN clauses would leak into the next CASE.
                nullClauses.setLength(0);
                elseClauses.setLength(0);
                lessEqualClauses.setLength(0);        
                greaterEqualClauses.setLength(0);        
                rangeClauses.setLength(0);        
                caseBody.setLength(0);    
                RecodeScheme scheme   = null;
                int     type          = 0;
                String  name          = null;
                String  value         = null;
                String  value1        = null;
                String  value2        = null;
                String  recodeValue   = null;
                String  recodeColumnAliasType = null;
                
                //
                // Construct the individual cases
                //
                for (int caseNum = 0; caseNum < schemes.size(); caseNum++) {
                    
                    //
                    // Fetch the current scheme
                    //
                    scheme          = (RecodeScheme) schemes.get(caseNum);
                    // value1 and value2 are placed into the SQL without quoting; only the recode
                    // value goes through the quoting step below.
                    type            = scheme.getType();
                    value1          = scheme.getValue1();
                    value2          = scheme.getValue2();
                    recodeValue     = scheme.getRecodeValue();
                    recodeColumnAliasType =  scheme.getRecodeType();
                    
                    //
                    // Quote the value, if required
                    //
                    if (recodeValue.compareToIgnoreCase("NULL") != 0) {
                        if (recodeColumnAliasType.equals("VARCHAR2") ||
                        recodeColumnAliasType.equals("VARCHAR") ||
                        recodeColumnAliasType.equals("CHAR")) {
                            
                            if (DM4JStringUtils.isSingleQuotedString(recodeValue)) {
                                recodeValue = DM4JStringUtils.trimSingleQuotes(recodeValue);
                            }
                            value = TransformsDirector.getReplacedString(recodeValue, "'", "''");
                            
                            recodeValue = new StringBuffer().append("'").append(value).append("'").toString();
                        }
                    }                    
                    // Each rule type goes into its own bucket, so clauses can be emitted by type
                    // rather than in entry order. A type not listed here adds no clause.
                    switch (type) {
                        
                        case RecodeScheme.SINGLE_VALUE:
                        // Several equality rules for one column are separated by newlines, so each
                        // WHEN stands on its own line.
                        if (ifClauses.length() > 0) {
                            ifClauses.append("\n");
                        }    
                        ifClauses.append(MessageFormat.format(whenEqualFormat, new String[] {orgAttribute, value1, recodeValue}));
                        break;

                        case RecodeScheme.OTHER_VALUE:
                        // An explicit catch-all rule becomes the ELSE. It also stops the default
                        // ELSE below from being generated.
                        elseClauses.append(MessageFormat.format(elseFormat, new String[]{recodeValue}));
                        break;
                        
                        case RecodeScheme.LOWER_RANGE:
                        lessEqualClauses.append(MessageFormat.format(whenLessEqualFormat, new String[]{orgAttribute, value1, recodeValue}));
                        break;

                        case RecodeScheme.UPPER_RANGE:
                        greaterEqualClauses.append(MessageFormat.format(whenGreaterEqualFormat, new String[]{orgAttribute, value1, recodeValue}));
                        break;

                        case RecodeScheme.DEFINE_RANGE:
                        if (rangeClauses.length() > 0) {
                            rangeClauses.append("\n");
                        }
                        rangeClauses.append(MessageFormat.format(whenRangeFormat, new String[]{orgAttribute, value1, value2, recodeValue}));
                        break;
                        
                        case RecodeScheme.NULL_VALUE:
                        nullClauses.append(MessageFormat.format(whenNullFormat, new String[]{orgAttribute, recodeValue}));
                        break;
                    }
                }    
                
                //
                // Construct the case body statements
                //
                if (nullClauses.length() > 0) {
                    caseBody.append(nullClauses.toString());
                }
                
                if (ifClauses.length() > 0) {
                    if (caseBody.length() > 0) {
                        caseBody.append("\n");
                    }
                    caseBody.append(ifClauses.toString());
                }
                
                if (lessEqualClauses.length() > 0) {
                    if (caseBody.length() > 0) {
                        caseBody.append("\n");
                    }
                    caseBody.append(lessEqualClauses.toString());
                }
                
                if (greaterEqualClauses.length() > 0) {
                    if (caseBody.length() > 0) {
                        caseBody.append("\n");
                    }
                    caseBody.append(greaterEqualClauses.toString());
                }
                
                if (rangeClauses.length() > 0) {
                    if (caseBody.length() > 0) {
                        caseBody.append("\n");
                    }
                    caseBody.append(rangeClauses.toString());
                }
                
                // With no catch-all rule, a default ELSE is chosen. It uses the recode type of the
                // last rule processed and a substring test. If that type occurs in the original
                // type (CHAR in VARCHAR2), unmatched values pass through. A NUMBER column recoded
                // to a CHAR type passes them through TO_CHAR. Otherwise there is no ELSE, and
                // unmatched values become NULL.
                if (elseClauses.length() == 0) {
                    if (origColumnAliasType.indexOf(recodeColumnAliasType) != -1) {
                        elseClauses.append(MessageFormat.format(elseFormat, new String[] {orgAttribute}));
                    }
                    else if (origColumnAliasType.indexOf("NUMBER") != -1 &&
                    recodeColumnAliasType.indexOf("CHAR") != -1) {
                        elseClauses.append(MessageFormat.format(elseToCharFormat, new String[] {orgAttribute}));
                    }
                }
                if (elseClauses.length() > 0) {
                    if (caseBody.length() > 0) {
                        caseBody.append("\n");
                    }
                    caseBody.append(elseClauses.toString());
                }
                // The finished CASE replaces the column in the select list, aliased as the quoted
                // original name.
                columnList.append(MessageFormat.format(caseFormat, new String[]{caseBody.toString(), orgAttribute}));
            }
            else {
                // A column without rules is selected unchanged.
                columnList.append(new StringBuffer().append("  ").append(orgAttribute).toString());
            }
        }
        
        //
        // Create the select as a preview of the create view
        // operation
        //
        m_queryResults.setLength(0);
        // The preview SELECT uses the same select list as the view, so it shows what the view will
        // return without creating it.
        Object[] params = new String[] {columnList.toString(), m_dataState.getSelectedSchemaName(), m_dataState.getSelectedTableName()};
        m_queryResults.append(MessageFormat.format(selectFormat, params));
        
        //
        // Construct the create view operation
        //
        params = new String[] {DM4JConnectionManager.getUser(),
                               DM4JStringUtils.trimDoubleQuotes(m_nameState.getViewName()), 
                               columnList.toString(), 
                               m_dataState.getSelectedSchemaName(), 
                               m_dataState.getSelectedTableName()};        
        // The view is created in the connected user's schema. The name is stripped of double
        // quotes because the pattern adds its own, so a quoted name is not quoted twice.
        StringBuffer createViewStmt = new StringBuffer(MessageFormat.format(createViewFormat, params));
        
        //
        // Construct the comment on table operation
        //
        params = new String[] {DM4JConnectionManager.getUser(),
                               DM4JStringUtils.trimDoubleQuotes(m_nameState.getViewName()), 
                               TransformsDirector.getReplacedString(m_nameState.getViewComment(), "'", "''")};                
        // Single quotes in the user's comment are doubled so the comment stays a single SQL string
        // literal.
        StringBuffer commentStmt = new StringBuffer(MessageFormat.format(commentFormat, params));
        
        //
        // Store the results
        //
        m_stmtComponentArray = new StringBuffer[]{createViewStmt, commentStmt};
        
        //
        // Inform wizard state of new transform
        //
        getWizardState().setNewTranformName(DM4JConnectionManager.getUser(), m_nameState.getViewName(), true);
    }
    
    /**
     * Construct the transform using one row per case format (using several CASE...END statements)
     */
    public void constructTrans()
    throws Exception {
        
        //
        // Constants
        //
        String commentFormat            = ("COMMENT ON TABLE \"{0}\".\"{1}\" IS ''{2}''");        
        // These patterns mirror construct2D. In this mode caseFormat has no alias and an explicit
        // ELSE slot, so CASE blocks can be nested in one another's ELSE.
        String createViewFormat         = ("CREATE VIEW \"{0}\".\"{1}\" \nAS \nSELECT \n{2} \nFROM \"{3}\".\"{4}\""); 
        String dropViewFormat           = ("DROP VIEW \"{0}\".\"{1}\"");        
        String selectFormat             = ("SELECT \n{0} \nFROM \"{1}\".\"{2}\"");
        // {1} receives either the next nested CASE or, for the innermost block, the value column
        // itself. Unmatched rows therefore keep their original value.
        String caseFormat               = ("  CASE \n{0} \n    ELSE \n    {1} \n  END");        
        // Every WHEN first checks that the attribute-name column equals this row's attribute, so a
        // rule recodes values only for records of that attribute.
        String whenEqualAndEqualFormat  = ("    WHEN {0} = {1} AND {2} = {3} THEN {4}");
        String whenEqualAndNullFormat   = ("    WHEN {0} = {1} AND {2} IS NULL THEN {3}");        
        String whenEqualFormat          = ("    WHEN {0} = {1} THEN {2}");
        String whenEqualAndLessEqualFormat  = ("    WHEN {0} = {1} AND {2} <= {3} THEN {4}");        
        String whenEqualAndGreaterEqualFormat = ("    WHEN {0} = {1} AND {2} >= {3} THEN {4}");        
        String whenEqualAndRangeFormat  = ("    WHEN {0} = {1} AND {2} >= {3} AND {2} < {4} THEN {5}");        
        
        StringBuffer qualifiedName   = new StringBuffer();
        StringBuffer columnList      = new StringBuffer();
        StringBuffer ifClauses       = new StringBuffer();
        StringBuffer nullClauses     = new StringBuffer();
        StringBuffer elseClauses     = new StringBuffer();
        StringBuffer lessEqualClauses       = new StringBuffer();        
        StringBuffer greaterEqualClauses    = new StringBuffer();        
        StringBuffer rangeClauses    = new StringBuffer();        
        StringBuffer caseBody        = new StringBuffer();        
        
        //
        // Construct the case statement based on the current user selections
        // for each column that has one or more recode rules.
        //
        RecodeDataSource model    = m_dataState.getModel();
        String modelViewName      = null;
        String simpleName         = null;
        ArrayList schemes         = null;
        
        // The three mappings name the sequence id column, the attribute-name column and the value
        // column of the multiple-record source table.
        String sequenceIDMapping  = m_dataState.getSequenceIDMapping();
        String attributeNameMapping = m_dataState.getAttributeNameMapping();
        String valueMapping       = m_dataState.getValueMapping();
        
        //
        // Add the id and name columns and quote the value column
        //
        String orgColumnAliasType = null;
        String orgColumnAliasName = null;
        // The id and attribute-name columns go into the view unchanged, ahead of the recoded value
        // column.
        String modelColumn      = new StringBuffer().append("\"").append(sequenceIDMapping).append("\"").toString();
        columnList.append(new StringBuffer().append("  ").append(modelColumn).append(",\n").toString());
        
        // modelColumn is reassigned to the attribute-name column, and this second value is the one
        // every WHEN clause below tests against the attribute id.
        modelColumn = new StringBuffer().append("\"").append(attributeNameMapping).append("\"").toString();
        columnList.append(new StringBuffer().append("  ").append(modelColumn).append(",\n").toString());
        
        // The quoted value column is the only column recoded. It is also the final fallback and
        // the output alias.
        orgColumnAliasName = new StringBuffer().append("\"").append(valueMapping).append("\"").toString();
        
        //
        // Maximum number of WHEN clauses within a single CASE statement
        //
        final int CASE_LIMIT = 128;
        // WHEN clauses are gathered into chunks. A chunk is closed once its count reaches
        // CASE_LIMIT - 1, and each chunk becomes one CASE block.
        int numRows = model.getRowCount();
        
        //
        // Construct the select list
        //
        StringBuffer aCase  = new StringBuffer();
        // caseNum counts WHENs in the current chunk, starting at 1, and goes back to 1 when a
        // chunk is closed.
        int caseNum         = 1;
        ArrayList cases     = new ArrayList();
        for (int row = 0; row < numRows; row++) {
            
            //
            // Fetch the recode schemes for the current row
            //
            schemes = (ArrayList)model.getData(RecodeDataSource.ATTRIBUTE_META_IDX, row);
            // The attribute name is turned into a string literal, which the WHEN clauses compare
            // with the attribute-name column.
            String recordID       = (String) model.getData(RecodeDataSource.ATTRIBUTE_NAME_IDX, row);
            String id             = new StringBuffer().append("'").append(recordID).append("'").toString();

            //
            // If there are recode rules for the current record id, then
            // construct the corresponding case statement for each.
            //
            if (schemes != null && schemes.size() > 0) {
                
                //
                // Initialize
                //
                ifClauses.setLength(0);
                // Per-attribute buckets are emptied so each attribute contributes only its own
                // rules.
                nullClauses.setLength(0);
                elseClauses.setLength(0);
                lessEqualClauses.setLength(0);        
                greaterEqualClauses.setLength(0);        
                rangeClauses.setLength(0);        
                RecodeScheme scheme   = null;
                int     type          = 0;
                String  value         = null;
                String  name          = null;
                String  value1        = null;
                String  value2        = null;
                String  recodeValue   = null;
                String  recodeColumnAliasType = null;
                
                //
                // Construct the individual cases
                //
                for (int caseNumber = 0; caseNumber < schemes.size(); caseNumber++) {
    
                    //
                    // Fetch the current scheme
                    //
                    scheme          = (RecodeScheme) schemes.get(caseNumber);
                    type            = scheme.getType();
                    value1          = scheme.getValue1();
                    value2          = scheme.getValue2();
                    recodeValue     = scheme.getRecodeValue();
                    recodeColumnAliasType =  scheme.getRecodeType();
    
                    //
                    // Quote the value, if required
                    //
                    if (recodeValue.compareToIgnoreCase("NULL") != 0) {
                        if (recodeColumnAliasType.equals("VARCHAR2") ||
                        recodeColumnAliasType.equals("VARCHAR") ||
                        recodeColumnAliasType.equals("CHAR")) {

                            if (DM4JStringUtils.isSingleQuotedString(recodeValue)) {
                                recodeValue = DM4JStringUtils.trimSingleQuotes(recodeValue);
                            }
                            value = TransformsDirector.getReplacedString(recodeValue, "'", "''");

                            recodeValue = new StringBuffer().append("'").append(value).append("'").toString();
                        }
                    }                    
                    switch (type) {
                        
                        case RecodeScheme.SINGLE_VALUE:
                        if (ifClauses.length() > 0) {
                            ifClauses.append("\n");
                        }
                        // Each rule adds one WHEN, and caseNum is incremented so the chunk size
                        // can be checked after this attribute.
                        ifClauses.append(MessageFormat.format(whenEqualAndEqualFormat, new String[] {modelColumn, id, orgColumnAliasName, value1, recodeValue}));
                        caseNum++;
                        break;
                        
                        case RecodeScheme.OTHER_VALUE:
                        // A catch-all rule here is a WHEN matching every record of this attribute.
                        // It is emitted after the specific rules, so they take precedence.
                        elseClauses.append(MessageFormat.format(whenEqualFormat, new String[]{modelColumn, id, recodeValue}));
                        caseNum++;
                        break;
                        
                        case RecodeScheme.LOWER_RANGE:
                        lessEqualClauses.append(MessageFormat.format(whenEqualAndLessEqualFormat, new String[]{modelColumn, id, orgColumnAliasName, value1, recodeValue}));
                        caseNum++;
                        break;
                        
                        case RecodeScheme.UPPER_RANGE:
                        greaterEqualClauses.append(MessageFormat.format(whenEqualAndGreaterEqualFormat, new String[]{modelColumn, id, orgColumnAliasName, value1, recodeValue}));
                        caseNum++;
                        break;
                        
                        case RecodeScheme.DEFINE_RANGE:
                        if (rangeClauses.length() > 0) {
                            rangeClauses.append("\n");
                        }
                        rangeClauses.append(MessageFormat.format(whenEqualAndRangeFormat, new String[]{modelColumn, id, orgColumnAliasName, value1, value2, recodeValue}));
                        caseNum++;
                        break;
                        
                        case RecodeScheme.NULL_VALUE:
                        nullClauses.append(MessageFormat.format(whenEqualAndNullFormat, new String[]{modelColumn, id, orgColumnAliasName, recodeValue}));
                        caseNum++;
                        break;
                    }
                }    
                
                //
                // Construct the case body statements
                //
                if (nullClauses.length() > 0) {
                    caseBody.append(nullClauses.toString());
                }
                
                // This attribute's clauses are added to the current chunk in the same precedence
                // order as construct2D: NULL, equality, <=, >=, range, catch-all.
                if (aCase.length() > 0) {
                    aCase.append("\n");
                }
                aCase.append(nullClauses.toString());
                
                if (ifClauses.length() > 0) {
                    if (caseBody.length() > 0) {
                        caseBody.append("\n");
                    }
                    caseBody.append(ifClauses.toString());
                    
                    if (aCase.length() > 0) {
                        aCase.append("\n");
                    }
                    aCase.append(ifClauses.toString());
                }
                
                if (lessEqualClauses.length() > 0) {
                    if (caseBody.length() > 0) {
                        caseBody.append("\n");
                    }
                    caseBody.append(lessEqualClauses.toString());
                    
                    if (aCase.length() > 0) {
                        aCase.append("\n");
                    }
                    aCase.append(lessEqualClauses.toString());
                }
                
                if (greaterEqualClauses.length() > 0) {
                    if (caseBody.length() > 0) {
                        caseBody.append("\n");
                    }
                    caseBody.append(greaterEqualClauses.toString());
                    
                    if (aCase.length() > 0) {
                        aCase.append("\n");
                    }
                    aCase.append(greaterEqualClauses.toString());
                }
                
                if (rangeClauses.length() > 0) {
                    if (caseBody.length() > 0) {
                        caseBody.append("\n");
                    }
                    caseBody.append(rangeClauses.toString());
                    
                    if (aCase.length() > 0) {
                        aCase.append("\n");
                    }
                    aCase.append(rangeClauses.toString());
                }
                
                if (elseClauses.length() > 0) {
                    if (caseBody.length() > 0) {
                        caseBody.append("\n");
                    }
                    caseBody.append(elseClauses.toString());
                    
                    if (aCase.length() > 0) {
                        aCase.append("\n");
                    }
                    aCase.append(elseClauses.toString());
                }
                
                //
                // If we have enough rows for a case statement, then add it to the list and start on a
                // new case.
                //
                if (caseNum >= (CASE_LIMIT - 1)) {
                    cases.add(aCase.toString());
                    aCase.setLength(0);
                    caseNum = 1;
                }
            }
        }
                            
        //
        // Pick up the last case
        //
        if (aCase.length() > 0) {
            cases.add(aCase.toString());
        }
                            
        //
        // Nest the cases, each one falling back to the next in its ELSE branch
        //
        StringBuffer caseHeader    = new StringBuffer();
        // The chunks are wrapped from last to first. The last chunk's ELSE returns the value
        // column, and each earlier chunk wraps the expression built so far in its ELSE. With
        // chunks A and B the result is CASE A ELSE CASE B ELSE value END END.
        int numCases = cases.size();
        if (numCases > 0) {
            for (int i = numCases; i > 0; i--) {
                String theCase = (String) cases.get(i - 1);
                if (i == numCases) {
                    caseHeader.append(MessageFormat.format(caseFormat, new String[]{theCase, orgColumnAliasName}));                                                
                }
                else {
                    Object[] params = new String[]{theCase, caseHeader.toString()};                                                
                    caseHeader.setLength(0);
                    caseHeader.append(MessageFormat.format(caseFormat, params));                                                
                }
            }
        }
        // The quoted value column is appended after the nested CASE, which makes it the alias.
        // With no chunks, the value column is simply selected as is.
        caseHeader.append(new StringBuffer().append("  ").append(orgColumnAliasName).toString());
        columnList.append(caseHeader.toString());
                            
            //
            // Create the select as a preview of the create view
            // operation
            //
            m_queryResults.setLength(0);
            // As in construct2D, the preview selects the same list from the source table.
            Object[] params = new String[] {columnList.toString(), m_dataState.getSelectedSchemaName(), m_dataState.getSelectedTableName()};
            m_queryResults.append(MessageFormat.format(selectFormat, params));
        
            //
            // Construct the create view operation
            //
            params = new String[] {DM4JConnectionManager.getUser(),
                               DM4JStringUtils.trimDoubleQuotes(m_nameState.getViewName()), 
                               columnList.toString(), 
                               m_dataState.getSelectedSchemaName(), 
                               m_dataState.getSelectedTableName()};        
            // The view is created in the connected user's schema, with the view name stripped of
            // double quotes before the pattern adds its own.
            StringBuffer createViewStmt = new StringBuffer(MessageFormat.format(createViewFormat, params));
        
            //
            // Construct the comment on table operation
            //
            params = new String[] {DM4JConnectionManager.getUser(),
                               DM4JStringUtils.trimDoubleQuotes(m_nameState.getViewName()), 
                               TransformsDirector.getReplacedString(m_nameState.getViewComment(), "'", "''")};                
            // Single quotes in the comment are doubled to keep it a single SQL literal.
            StringBuffer commentStmt = new StringBuffer(MessageFormat.format(commentFormat, params));
        
                            //
                            // Store the results
                            //
                            m_stmtComponentArray = new StringBuffer[]{createViewStmt, commentStmt};
        
                            //
                            // Inform wizard state of new transform
                            //
                            getWizardState().setNewTranformName(DM4JConnectionManager.getUser(), m_nameState.getViewName(), true);
    }    
    
    /**
     * Get the immediate results of the construct operation, if applicable.
     */    
    public String getConstructResults()
    throws Exception {
        // This transform has no immediate results; its output is the statements and the query
        // preview.
        return null;
    }

    /**
     * Get the "proposed" results of the construct operation if this not
     * a transform, but something akin to selecting from the underlying
     * newly created view.
     */    
    public String getConstructResultsQueryOnly()
    throws Exception {
        // Returns an empty string until construct has run, and again after clear.
        return m_queryResults.toString();
    }

    /**
     * Get the corresponding PL/SQL component if required.
     */    
    public PLSQLPackage getConstructComponent()
    throws Exception {
        // No PL/SQL component is produced; the statements are kept in m_stmtComponentArray.
        return null;
    }
    
    /**
     * Get the columns that are used for the Preview Results Table.
     */
    public ArrayList getPreviewColumns()
    throws Exception {
        // Returns the field itself, so changes the caller makes to the list show up in later
        // calls.
        return m_columns;
    }
    
    /**
     * Clear the transform (INIT state)
     */    
    public void clear()
    throws Exception {
        // Resets the query preview and result text; the statement array from the last construct is
        // left as it was.
        m_componentResults = null;
        m_queryResults.setLength(0);
        m_results.setLength(0);
        
    }
}
