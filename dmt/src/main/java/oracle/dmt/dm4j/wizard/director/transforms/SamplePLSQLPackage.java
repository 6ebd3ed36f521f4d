/*
 * Wraps a prepared transformation SQL script in a PL/SQL package with one procedure. The
 * constructor hands the wizard state, transform name and table/view name to the base class, then
 * builds an anonymous block from the script, the base class's standard exception definitions and
 * names, and the caller's two exception flag arrays, and adds its result as the procedure body.
 */
package oracle.dmt.dm4j.wizard.director.transforms;

import oracle.dmt.dm4j.sql.PLSQLAnonymousBlock;
import oracle.dmt.dm4j.wizard.state.transforms.TransformWizardState;

/**
 * Single procedure package implementation for the transformation data sampling
 */
public class SamplePLSQLPackage extends TransformPLSQLPackage
{
    /**
     * Used as the name of the one procedure this package defines.
     */
    private final String PACKAGE_NAME = "SAMPLE";

    /**
     * The argument names, types and modes arrays go unchanged to addProcedureDefinition.
     */
    public SamplePLSQLPackage( TransformWizardState wizState,
                                String transformName,
                                String tableViewName,
                                String[] pkgArgumentNames,
                                String[] pkgArgumentTypes,
                                String[] pkgArgumentModes,
                                StringBuffer[] transformSQLScript,
                                boolean[] exceptions_r,
                                boolean[] exceptions_nr )
    throws Exception
    {
        super(wizState, transformName, tableViewName);

        // Add the only procedure for this package
        addProcedureDefinition(PACKAGE_NAME,
                               pkgArgumentNames,
                               pkgArgumentTypes,
                               pkgArgumentModes,
                               (new PLSQLAnonymousBlock(transformSQLScript,
                                                        TransformPLSQLPackage.STANDARD_EXCEPTION_DEFINITIONS,
                                                        TransformPLSQLPackage.STANDARD_EXCEPTION_NAMES,
                                                        exceptions_r,
                                                        true,
                                                        exceptions_nr
                                                        )).getResult());
    }
}
