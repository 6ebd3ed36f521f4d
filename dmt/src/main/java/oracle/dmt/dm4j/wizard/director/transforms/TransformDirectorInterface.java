package oracle.dmt.dm4j.wizard.director.transforms;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import oracle.dmt.dm4j.sql.PLSQLPackage;
import oracle.dmt.dm4j.wizard.director.DM4JDirectorInterface;

/**
 * A director of a transformation wizard: besides doing the work, it hands out the SQL it builds,
 * for running, for showing and for code generation.
 */
public interface TransformDirectorInterface extends DM4JDirectorInterface
{
  /**
   * @return the query of the transformation, without the CREATE statement around it
   */
  public String getConstructResultsQueryOnly() throws Exception;

  /**
   * @return the PL/SQL package that performs the transformation, or null
   */
  public PLSQLPackage getConstructComponent() throws Exception;

  /**
   * @return the columns of the transformation output to preview, or null
   */
  public ArrayList getPreviewColumns() throws Exception;

  /**
   * @return the statements shown to the user
   */
  public StringBuffer[] getVisibleSQLStatements() throws Exception;

  /**
   * @return the statements that perform the transformation
   */
  public StringBuffer[] getSQLStatements() throws Exception;

  /**
   * Runs the statements that go with the transformation but are not shown to the user.
   */
  public void executeHiddenSQLStatements() throws Exception;

  /**
   * @return the arguments for generating the code that creates the build output
   */
  public Hashtable getCodeGenCreateBuildArguments();

  /**
   * @return the arguments for generating the code that creates the test output
   */
  public Hashtable getCodeGenCreateTestArguments();

  /**
   * @return the code generation statements built for the named output
   */
  public Vector getTxSQL(String mode);
}
