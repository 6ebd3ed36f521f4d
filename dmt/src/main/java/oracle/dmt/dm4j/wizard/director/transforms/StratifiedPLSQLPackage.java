/*
 * Wraps the caller's statement array in a PL/SQL anonymous block with the standard exception
 * definitions and names and the two error arrays. It then adds that block's result as a procedure
 * named STRATIFIED, with the given argument names, types and defaults, to the package set up by
 * the parent constructor.
 */
package oracle.dmt.dm4j.wizard.director.transforms;

import oracle.dmt.dm4j.sql.PLSQLAnonymousBlock;
import oracle.dmt.dm4j.wizard.state.transforms.TransformWizardState;

/**
 * 
 * Defines the STRATIFIED procedure from the given statements.
 *
 */

public class StratifiedPLSQLPackage extends TransformPLSQLPackage{	
	private final String PACKAGE_NAME = "STRATIFIED";
	
	public StratifiedPLSQLPackage( TransformWizardState wizardState, 
            String activityName, String packageName,
            String[] strArgsName, String[] strArgsType, String[] strArgsDefValue, 
            StringBuffer [] temporaryVisibleComponentArray, 
            boolean[] errorArray, boolean[] otherErrorArray ) throws Exception {		
		super( wizardState, activityName, packageName);	
		
		addProcedureDefinition(PACKAGE_NAME, strArgsName, strArgsType, strArgsDefValue, new PLSQLAnonymousBlock(temporaryVisibleComponentArray, 
	                                                   TransformPLSQLPackage.STANDARD_EXCEPTION_DEFINITIONS, TransformPLSQLPackage.STANDARD_EXCEPTION_NAMES, errorArray, true, otherErrorArray).getResult());
		
	}

}
