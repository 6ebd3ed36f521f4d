/*
 * Packages generated statements as PL/SQL for the FILTERXNL transform: the constructor hands
 * state, schema and package name to TransformPLSQLPackage, then adds one FILTERXNL procedure whose
 * body comes from a PLSQLAnonymousBlock built from the statements, the given modes and the
 * standard exception definitions and names.
 */
package oracle.dmt.dm4j.wizard.director.transforms;

import oracle.dmt.dm4j.sql.PLSQLAnonymousBlock;
import oracle.dmt.dm4j.wizard.state.transforms.TransformWizardState;

public class FilterXnlPLSQLPackage extends TransformPLSQLPackage {
    private final String PACKAGE_NAME = "FILTERXNL";

    public FilterXnlPLSQLPackage(TransformWizardState state, String schemaName, String packageName, String[] argNames, String[] argTypes, String[] argTypeMods, StringBuffer[] stmts, boolean[] modes) throws Exception {
        super(state, schemaName, packageName);
        addProcedureDefinition("FILTERXNL", argNames, argTypes, argTypeMods, new PLSQLAnonymousBlock(stmts, STANDARD_EXCEPTION_DEFINITIONS, STANDARD_EXCEPTION_NAMES, modes, true).getResult());
    }
}
