package oracle.dmt.dm4j.wizard.director.transforms;

import oracle.dmt.dm4j.sql.PLSQLAnonymousBlock;
import oracle.dmt.dm4j.wizard.state.transforms.TransformWizardState;

//
// PL/SQL package wrapping the recode statements
//
public class RecodePLSQLPackage extends TransformPLSQLPackage {
    
    /**
     * The procedure inside the package is always named RECODE, whatever pkgName is passed in.
     */
    private final String PACKAGE_NAME    = "RECODE";
    
    /**
     * Constructor. 
     */
    public RecodePLSQLPackage(TransformWizardState wizardState, String pkgUser, String pkgName, String[] params, String[] columnTypeNames, String[] columnTypeValues, StringBuffer[] statements, boolean[] failureCases)
    throws Exception {
        // The package user and name are set before the procedure is added, because the procedure
        // definition belongs to this package.
        super(wizardState, pkgUser, pkgName);
        
        //
        // Add the single recode procedure, whose body runs the statements
        // in an anonymous block with the standard exception handling.
        //
        addProcedureDefinition(PACKAGE_NAME, 
                               params, 
                               columnTypeNames, 
                               columnTypeValues, 
                               new PLSQLAnonymousBlock(statements, 
                               STANDARD_EXCEPTION_DEFINITIONS, 
                               STANDARD_EXCEPTION_NAMES, 
                               failureCases, 
                               true).getResult());
    }
}
