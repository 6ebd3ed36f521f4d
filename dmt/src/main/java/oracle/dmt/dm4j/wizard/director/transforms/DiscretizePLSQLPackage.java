/*
 * Defines a transform PL/SQL package whose constructor adds one procedure named DISCRETIZE to the
 * function passed to the superclass.
 */
package oracle.dmt.dm4j.wizard.director.transforms;

import oracle.dmt.dm4j.sql.PLSQLAnonymousBlock;
import oracle.dmt.dm4j.wizard.state.transforms.TransformWizardState;

public class DiscretizePLSQLPackage extends TransformPLSQLPackage
{
  private final String PACKAGE_NAME = "DISCRETIZE";

  /**
   * The procedure body is an anonymous block assembled from the declaration blocks, the inherited
   * standard exception definitions and names, and the checkExceptionArray flags; the parameter
   * arrays go to addProcedureDefinition unchanged.
   */
  public DiscretizePLSQLPackage(TransformWizardState wizardState, String functionName, String functionDefinition,
                                    String[] inVarArray, String[] inVarTypeArray, String[] procedureVarArray,
                                    StringBuffer[] variableDeclarationBlockArray,
                                    boolean[] checkExceptionArray) throws Exception
  {
    super(wizardState, functionName, functionDefinition);
    this.addProcedureDefinition(PACKAGE_NAME, inVarArray, inVarTypeArray, procedureVarArray,
                                new PLSQLAnonymousBlock(variableDeclarationBlockArray,
                                                   STANDARD_EXCEPTION_DEFINITIONS,
                                                   STANDARD_EXCEPTION_NAMES,
                                                   checkExceptionArray,
                                                   true).getResult());
  }
}
