/*
 * Builds a PL/SQL package holding one procedure named SPLIT; its body is an anonymous block made
 * from the given statement parts, with the standard exception definitions and names, and per-part
 * exception flags.
 */
package oracle.dmt.dm4j.wizard.director.transforms;

import oracle.dmt.dm4j.sql.PLSQLAnonymousBlock;
import oracle.dmt.dm4j.wizard.state.transforms.TransformWizardState;

/**
 * The Split PL/SQL package class implements the TransformPLSQLPackage and creates
 * a split package from the information provided by the Split Director 
 *
 */
public class SplitPLSQLPackage extends TransformPLSQLPackage
{
  /**
   * Name given to the only procedure definition this constructor adds.
   */
  private final String PACKAGE_NAME = "SPLIT";
  
	/**
	 * The parameter names, types and modes go unchanged into the procedure definition.
	 */
	public SplitPLSQLPackage(TransformWizardState wizardState, 
											     String                name,
                           String                transformDescription,
																							String []							parmNames,
																							String []							parmTypes,
																							String []							parmModes, 
																							StringBuffer []				procPart,
                               boolean []             includeExceptions) 
																																									
																																									throws Exception
	{
    // Java runs the superclass constructor first, so the package is set up before the procedure is
    // added.
    super (wizardState,name,transformDescription);

		// Create a procedure definition
		addProcedureDefinition ( PACKAGE_NAME, parmNames, parmTypes, parmModes,
				  					          	   new PLSQLAnonymousBlock  (procPart,
                                             STANDARD_EXCEPTION_DEFINITIONS,
                                             STANDARD_EXCEPTION_NAMES,
                                             includeExceptions,
                                             true).getResult());
	}
}
