package oracle.dmt.dm4j.wizard.director.transforms;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Vector;

import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.codegen.CodeGenResult;
import oracle.dmt.dm4j.codegen.ResultDBTypes;
import oracle.dmt.dm4j.wizard.state.transforms.CodeGenState;
import oracle.dmt.dm4j.wizard.state.transforms.TransformWizardState;
import oracle.dmt.dm4j.wizard.state.transformsteps.CodeGenResultsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.CodeGenTargetFileState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.jdbc.driver.OracleCallableStatement;

/** 
 * CodeGenDirector Constructor for managing the construction and 
 * execution of a PL/SQL package for data transformation.
 */

public class CodeGenDirector extends TransformsDirector implements Runnable
{
  /**
   * Holds the failure from run() for the caller to read through getException(). It stays null when
   * every statement succeeded or nothing was executed.
   */
  private Exception m_Exception;
  private ProgressBar m_bar;
  private Connection m_dbConn;
  /**
   * Kept in a field so the finally block in run() can still close a statement whose execute()
   * threw.
   */
  private OracleCallableStatement m_statement;
  
  /**
   * Construct CodeGenDirector with given wizard state.
   *
   * @param wizardState Wizard State.
   */
  public CodeGenDirector(TransformWizardState wizardState)
  {
    super(wizardState);
  }
  
  /**
   * Must be set before run(), which prepares every statement on this connection. run() never
   * closes the connection.
   */
  public void setConnection(Connection dbConn)
  {
    m_dbConn = dbConn;
  }
  
  /**
   * Constructs the statements, executes them on the connection and
   * finally marks the progress bar as done.
   */  
  public void run()
  {
    String sql;
    
    // construct() fills m_stmtComponentArray only for the online target with a non-empty header
    // and body. The data miner and offline targets leave it as it was, and the null check below
    // then skips execution.
    try
    {
      // construct statement(s) to be executed
      construct();
      
      // only run the statement when needed
      if (m_stmtComponentArray != null)
      {
        for (int i = 0; i < m_stmtComponentArray.length; i++)
        {
          sql = m_stmtComponentArray[i].toString();
          
          // Statements run in array order: type definitions first, then the package header, then
          // the body, so the body compiles against a spec and types that already exist. The first
          // failure stops the loop.
          m_statement = (OracleCallableStatement)m_dbConn.prepareCall(sql);
          m_statement.execute();
          m_statement.close();
          // Cleared after a successful close so the finally block does not close the same
          // statement again.
          m_statement = null;
        }
      }
    }
    catch(Exception ex)
    {
      // The exception is kept rather than rethrown, so callers must check getException() once the
      // thread ends.
      ex.printStackTrace();
      m_Exception = ex;
    }
    finally
    {
      // Non-null only when execute() threw. Close errors are ignored so that setDoneStatus() is
      // still reached.
      if (m_statement != null)
        try { m_statement.close(); } catch(Exception ex) {};

      // Updates the ProgressBar component, used by run()
      m_bar.setDoneStatus();
    }
  }
  
  public Exception getException()
  {
    return m_Exception;
  }
  
  /**
   * Must be set before run(), because the finally block of run() calls setDoneStatus() on it
   * unconditionally.
   */
  public void setProgressBar(ProgressBar bar)
  {
    m_bar = bar;
  }
  
  /**
   * Construct the generated code for the current target.
   */
  public void construct() throws Exception
  {
    // Write the generated code to a file for the data miner.
    if (((CodeGenState)getWizardState()).isDataMiner())
    {
      // Only the online branch fills statements for run(). The data miner branch writes a script
      // file, and the offline branch stores the code in the wizard state.
      constructDataMiner();
    }
    // Construct an online wizard.
    else if (!((CodeGenState)getWizardState()).isJDevOffline())
    {
      constructJDevOnline();
    }
    // Construct an offline wizard
    else
    {
      constructJDevOffline();
    }
  }
  
  /**
   * Builds type definitions in list order (null entries skipped), then the header, then the body.
   * With no type list, only the header and body are built.
   */
  private void constructJDevOnline() throws Exception
  {
    // Construct the online wizard and run the anonymous block
    // Get the results of this state.
    CodeGenResult results = getGeneratedCode();
    
    // Extract the package header and the package body form the results.
    // Assume that the body and the header are populated appropriately as other
    // wise some sort of exception woul'v been generated.
    String hdr = results.getPackageHdr();
    String body = results.getPackageBody();
    
    // An empty header or body means there is no package to compile, so construction stops without
    // touching the statement array.
    if ((hdr == null) || (body == null) || (0 == hdr.length()) || (0 == body.length()))
    {
      return;
    }
    // Get the type definitions array.
    ArrayList typeDefs = results.getTypeObjects();
    // Some PLSQL blocks do not require object types, in this case typeDefs should
    // be null. This needs to be checked to prevent null pointer exception.
    if (null != typeDefs)
    {
      Vector stmntsVector = new Vector();
      
      // Each type definition is stored in a StringBuffer because PL/SQL blocks require
      // quotes to be "quoted" with another quote.
      for (int i = 0; i < typeDefs.size(); i++)
      {
        ResultDBTypes temp = (ResultDBTypes)typeDefs.get(i);
        if (null != temp)
          stmntsVector.add(new StringBuffer(temp.getDefinition()));
      }
      stmntsVector.add(new StringBuffer(hdr));
      stmntsVector.add(new StringBuffer(body));
      
      // Create a string buffer to hold the definition.
      m_stmtComponentArray = (StringBuffer [])(stmntsVector.toArray(new StringBuffer[stmntsVector.size()]));
    }
    else
    {
      m_stmtComponentArray = new StringBuffer[] { new StringBuffer(hdr), new StringBuffer(body)};
    }
  }
  
  /**
   * Returns the generated code stored in this wizard's results step.
   * @return The generated code entity object.
   */
  private CodeGenResult getGeneratedCode() throws Exception
  {
    // The generated code is held by the wizard's SETTING_STEP.
    return ((CodeGenResultsState)getWizardState().getStep(StepType.SETTING_STEP)).getResults();
  }
  
  /**
   * Writes a script in which each unit is followed by a line holding only "/". Example with one
   * type: type text, "/", header, "/", body, "/".
   */
  private void constructDataMiner() throws Exception
  {
    // Construct the data miner wizard and generate the code file.
    
    // Get the results of this state.
    CodeGenResult results = getGeneratedCode();
    
    // Extract the package header and the package body form the results.
    // Assume that the body and the header are populated appropriately as otherwise
    // some sort of exception would be generated.
    String hdr = results.getPackageHdr();
    String body = results.getPackageBody();
    
    if ((hdr == null) || (body == null) || (0 == hdr.length()) || (0 == body.length()))
    {
      return;
    }
    // Get the type definitions array.
    ArrayList typeDefs = results.getTypeObjects();
    
    
    // Write out the typeDefs, header and body to a file for data miner.
    PrintWriter fileWriter = null;
    String fname = null;
    
    try {
      fname = ((CodeGenTargetFileState)getWizardState().getStep(StepType.SETTING_STEP_3)).getFullFileName();
      
      File aFile = new File(fname);
      
      // An existing file is replaced; the file chooser has asked before choosing it.
      if (aFile.exists() || aFile.createNewFile())
      {
        // FileWriter truncates an existing file. If the file neither exists nor can be created,
        // nothing is written and no error is raised.
        fileWriter = new PrintWriter(new BufferedWriter(new FileWriter(aFile)));
        
        if ((null != typeDefs))
        {
          // Write each type definition to the file.
          for (int i = 0; i < typeDefs.size(); i++)
          {
            ResultDBTypes temp = (ResultDBTypes)typeDefs.get(i);
            if (null != temp)
            {
              fileWriter.write(temp.getDefinition());
              fileWriter.write("\n");
              fileWriter.write("/"); // Type commands use / to terminate between statements and as part of the typeDef.
              fileWriter.write("\n");
            }
          }
        }
        // Write out the header.
        fileWriter.write(hdr);
        fileWriter.write("\n");
        fileWriter.write("/");
        fileWriter.write("\n");
        
        // Write out the body.
        fileWriter.write(body);
        fileWriter.write("\n");
        fileWriter.write("/");
        fileWriter.write("\n");
        
        // Flushes before the finally block closes the writer.
        fileWriter.flush();
      }
    } catch (Exception e)
    {
      // Logs the failing file name, then rethrows so the caller still sees the failure.
      System.out.println(e + " Filename:" + fname);
      throw e;
    }
    finally
    {
      if (null != fileWriter)
        fileWriter.close();
    }
  }
  
  /**
   * Stores the code in CodeGenState without executing anything. Package types are set only for a
   * non-empty list; otherwise the state's previous value is left as is.
   */
  private void constructJDevOffline() throws Exception
  {
    // Get the results of this state.
    CodeGenResult results = getGeneratedCode();
    
    // Extract the package header and the package body form the results.
    // Assume that the body and the header are populated appropriately as other
    // wise some sort of exception woul'v been generated.
    String hdr = results.getPackageHdr();
    String body = results.getPackageBody();
    
    if ((hdr == null) || (body == null) || (0 == hdr.length()) || (0 == body.length()))
    {
      return;
    }
    // Get the type definitions array.
    ArrayList typeDefs = results.getTypeObjects();
    
    // Get the wizard state for this wizard.
    CodeGenState state = (CodeGenState)getWizardState();
    
    if ((null != typeDefs) && !typeDefs.isEmpty())
    {
      state.setPackageTypes(typeDefs);
    }

    // Set the package body and the package header.
    state.setPackageSpec(hdr);
    state.setPackageBody(body);
  }
  
}
