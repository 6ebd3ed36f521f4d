/*
 * Generates the PL/SQL for a transformation step. The step's output view and each transaction
 * column view are read from the database and re-emitted as statements that rebuild them on top of
 * the PL/SQL variables holding the previous step's views. Outside apply, each statement creates a
 * temp view and the variable is moved to it; in apply, the variable receives the statement text.
 * The block is written at the data transformations tag.
 */
package oracle.dmt.dm4j.activity.steps;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.codegen.CodeGenContext;
import oracle.dmt.dm4j.codegen.CodeTemplate;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.datasources.TXColumn;

public abstract class AbstractTransformationStep extends AbstractStep 
{ 
  public AbstractTransformationStep() 
  {
    super();
  }

  public void reset()
  {
    super.reset();
  }

  /**
   * A null output data descriptor fails before the try. Failures inside the try are printed and
   * rethrown, and the connection is closed either way.
   */
  public void generateCode(CodeGenContext codeGenContext) throws Exception
  {
    ComplexDataStructure dataDescriptor = getOutputDataDescriptor();

    String    CaseSchema          = dataDescriptor.getCaseSchema();
    String    CaseTable           = dataDescriptor.getCaseTable();
    String    query               = null;
    Connection conn               = null;
    StringBuffer code             = new StringBuffer();
    ArrayList   queryVarchar4kArr = null;
    boolean     isApply           = ActivityType.isApplyActivity(codeGenContext.getActivity().getType());
    code.append("  ----- Start: " + getTitle() + " Transformation -----\n");
    
    try 
    {
      conn = DM4JConnectionManager.getDbConnection();

      query = DM4JStringUtils.escapeSingleQuotesForSQL(DatabaseMetadata.getViewText(conn, CaseSchema, CaseTable));

      // v_2d_view is appended right after the last chunk as the query's source, and the trailing
      // space keeps the final word of the query apart from what is spliced in.
      query = DM4JStringUtils.stripDataSource(query) + " ";

      // Split the query into chunks so that we can ls_append them within the database 
      // and bypass constraints on string lengths within PL/SQL
      
      queryVarchar4kArr = DM4JStringUtils.chopString(query, 32700);

        
      code.append("  v_tmp_lstmt.ub := 0; -- initialize \n");
      if (!isApply)
      {
        code.append("  v_2d_temp_view := ADD_TEMP_TABLE(v_tempTables, create_new_temp_table_name('DM$T'));\n");
        code.append("  ls_append(v_tmp_lstmt, 'CREATE VIEW ');\n");
        code.append("  ls_append(v_tmp_lstmt, v_2d_temp_view);\n");
        code.append("  ls_append(v_tmp_lstmt, ' AS ');\n");
      }

      code.append("  ls_append(v_tmp_lstmt, ' ( ');\n");


      // Each chunk gets its own ls_append call, so no single literal is longer than the chop
      // length.
      for (int i = 0; i < queryVarchar4kArr.size(); i++)
        code.append("  ls_append(v_tmp_lstmt, '"+ queryVarchar4kArr.get(i) +"');\n");

      // The current case view, whether a view name or statement text, follows the stripped query
      // inside the parentheses.
      code.append(
               "  ls_append(v_tmp_lstmt, v_2d_view);\n" +
               "  ls_append(v_tmp_lstmt, ' ) ');\n");

      if (!isApply)
      {
        code.append(
               "  create_table_from_query(v_tmp_lstmt);\n" +
               "  v_2d_view := v_2d_temp_view;\n");
      }
      else
      {
        code.append(
               "  v_2d_view := v_tmp_lstmt;\n");
      }
      code.append("\n");

      TreeMap         columnMap = dataDescriptor.getColumnMap();
      // termNum starts at 1 and advances once per column in the map's key order. The nth column
      // reads and replaces v_txn_views(n) and uses v_txn_temp_views(n) for its temp view.
      int             termNum=1;

      // A null column map skips the column views and leaves only the case view.
      if ( columnMap != null )
      {
        for (  Iterator iterator = columnMap.values().iterator(); iterator.hasNext(); ) 
        {
          
          TXColumn column = (TXColumn) iterator.next();
    
          CaseSchema = column.getTxSchemaName();
          CaseTable  = column.getTxTableName();
 
          query = DM4JStringUtils.escapeSingleQuotesForSQL(DatabaseMetadata.getViewText(conn, CaseSchema, CaseTable));

          query = DM4JStringUtils.stripDataSource(query) + " ";

          code.append("  v_tmp_lstmt.ub := 0; -- initialize \n");
          if (!isApply)
          {
            code.append(
               "  v_txn_temp_views(" + termNum + ") := ADD_TEMP_TABLE(v_tempTables, create_new_temp_table_name('DM$T'));\n" +
               "  ls_append(v_tmp_lstmt, 'CREATE VIEW ');\n" +
               "  ls_append(v_tmp_lstmt, v_txn_temp_views(" + termNum + "));\n" +
               "  ls_append(v_tmp_lstmt, ' AS ');\n");
          }
          code.append               (
               "  ls_append(v_tmp_lstmt, ' ( ');\n" +
               "  ls_append(v_tmp_lstmt, \n  '"    + query        + "'\n");
          code.append(
               "  ); \n");

          // The column's current transaction view is appended as the source, the same way
          // v_2d_view is for the case view.
          code.append(
               "  ls_append(v_tmp_lstmt, v_txn_views(" + termNum + "));\n" +
               "  ls_append(v_tmp_lstmt, ' ) ');\n");

          if (!isApply)
          {
            code.append(
               "  create_table_from_query(v_tmp_lstmt);\n" +
               "  v_txn_views(" + termNum + ") := v_txn_temp_views(" + termNum + ");\n");
          }
          else
          {
            code.append(
               "  v_txn_views(" + termNum + ") := v_tmp_lstmt;\n");
          }
          code.append("\n");
          termNum++;
        }
      }
      
      code.append("  ----- End: " + getTitle() + " Transformation -----\n\n");
      code.append("<DATA TRANSFORMATIONS>");
      
      // The tag is appended again so that later transformations can be inserted after this code

      CodeTemplate.updateBodyTemplate(  codeGenContext.getTemplates(),
                                        "<DATA TRANSFORMATIONS>",
                                        code.toString()
                                     );
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      throw ex;
    }
    finally 
    {
      try { if (conn != null) conn.close(); } catch (Exception ignore) {}
    }
  } 
}
