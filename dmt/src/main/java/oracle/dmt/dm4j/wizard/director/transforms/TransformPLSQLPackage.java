package oracle.dmt.dm4j.wizard.director.transforms;

import oracle.dmt.dm4j.sql.PLSQLPackage;
import oracle.dmt.dm4j.wizard.state.transforms.TransformWizardState;

/**
 * Base of the PL/SQL packages that the transformation directors generate. Each subclass adds the
 * one procedure of its transformation. A statement of that procedure whose flag is set runs
 * inside its own block that ignores the standard exceptions declared here, so that dropping an
 * object that does not exist yet does not stop the procedure.
 */
public abstract class TransformPLSQLPackage extends PLSQLPackage
{
  /**
   * Declarations of the ignored exceptions, placed in the DECLARE section of the procedure body.
   */
  public static final String[] STANDARD_EXCEPTION_DEFINITIONS = {
    "OBJECT_DOES_NOT_EXIST EXCEPTION;",
    "PRAGMA EXCEPTION_INIT(OBJECT_DOES_NOT_EXIST, -942);"
  };

  /**
   * Names of the ignored exceptions, each handled by a WHEN ... THEN NULL clause.
   */
  public static final String[] STANDARD_EXCEPTION_NAMES = {
    "OBJECT_DOES_NOT_EXIST"
  };

  /**
   * @param wizardState the state of the wizard the package is generated for (not kept)
   * @param packageName name of the package
   * @param packageComment comment of the package
   */
  public TransformPLSQLPackage(TransformWizardState wizardState,
                               String packageName,
                               String packageComment) throws Exception
  {
    // The wizard state goes neither to the superclass nor into a field, so a subclass that needs
    // it while building its procedure has to keep its own reference.
    super(packageName, packageComment);
  }
}
