/*
 * Builds a PL/SQL package for the aggregate transform. The caller's package name and comment go to
 * the superclass, and the constructor then registers one procedure whose body is an anonymous
 * block made from the given statements and the inherited standard exception handling.
 */
package oracle.dmt.dm4j.wizard.director.transforms;

import oracle.dmt.dm4j.sql.PLSQLAnonymousBlock;
import oracle.dmt.dm4j.wizard.state.transforms.TransformWizardState;

/**
 * AggregatePLSQLPackage Constructor for TransformPLSQLPackage.
 */
public class AggregatePLSQLPackage extends TransformPLSQLPackage
{
  /**
   * This constant names the procedure added below, not the package; the package name comes from
   * the caller.
   */
  private final String PACKAGE_NAME = "AGGREGATE";
  
  /**
   * Construct AggregatePLSQLPackage with given wizard state.
   *
   * @param wizardState Wizard State.
   */
  public AggregatePLSQLPackage(TransformWizardState wizardState,
                               String packageName,
                               String packageComment,
                               String[] procParamNames,
                               String[] procParamDatatypes,
                               String[] procParamDefaults,
                               StringBuffer[] bodyStmts,
                               boolean[] bodyEndWithStatementSeparator)
    throws Exception
  {
    super(wizardState, packageName, packageComment);
    
    // The parameter arrays pass through unchanged, and the body is the text returned by the
    // anonymous block's getResult().
    this.addProcedureDefinition(PACKAGE_NAME, procParamNames, procParamDatatypes, procParamDefaults,
                                (new PLSQLAnonymousBlock(bodyStmts,
                                                         STANDARD_EXCEPTION_DEFINITIONS,
                                                         STANDARD_EXCEPTION_NAMES,
                                                         bodyEndWithStatementSeparator, true)).getResult());
  }
}
