/*
 * Keeps the names of the database objects a mining run produced (data usage view, cost matrix,
 * build settings) so reset can remove them, and generates the PL/SQL that prepares mining data.
 * generateCode reads this step's output view text and swaps each reference to an upstream view for
 * the PL/SQL variable that holds that view. It then emits statements that rebuild the result as a
 * temporary view, optionally with the data usage view on top. When a split step is active the
 * block is emitted twice, once with build and once with test variable names, and the result is
 * placed at the mining data preparation tag of the templates.
 */
package oracle.dmt.dm4j.activity.steps;

import java.io.Serializable;
import java.util.Iterator;

import javax.datamining.NamedObject;
import javax.datamining.resource.Connection;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.codegen.CodeGenContext;
import oracle.dmt.dm4j.codegen.CodeTemplate;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.datasources.TXColumn;
import oracle.dmt.jdm.resource.OraConnection;

public abstract class AbstractMiningStep extends AbstractStep implements Serializable
{
  private String _outputMiningName = null;
  private String _outputMiningType;
  /**
   * These are database objects created during a run. reset removes each one that is non-null and
   * clears the field only after the removal succeeds, so a failed removal keeps the reference for
   * the next reset.
   */
  private Table _outputDataUsageView = null;
  private Table _outputMiningSettings = null;
  private Table _outputCostMatrix = null;

  public AbstractMiningStep()
  {
    super();
    
  }

  public String getOutputMiningName()
  {
    return _outputMiningName;
  }

  public void setOutputMiningName(String miningName)
  {
    _outputMiningName = miningName;
  }

  public String getOutputMiningType()
  {
    return _outputMiningType;
  }

  public void setOutputMiningType(String miningType)
  {
    _outputMiningType = miningType;
  }
  

  /**
   * The data usage view is dropped first, then the cost matrix and build settings are removed,
   * each in its own try so that one failure does not skip the rest. Every error is swallowed. If
   * the connection cannot be obtained or is not an OraConnection, nothing is removed and the
   * fields stay set; super.reset still runs afterwards.
   */
  public void reset()
  {
    Connection conn = null;
    
    try
    {
      conn = DM4JConnectionManager.getConnection();
      // The view is dropped with plain SQL, so the JDBC connection beneath the mining connection
      // is needed alongside conn, which removes the mining objects.
      java.sql.Connection dbconn = ((OraConnection)conn).getDatabaseConnection();
      
      // Remove DataUsageView
      try
      {
        if (this.getOutputDataUsageView() != null)
        {
          DatabaseMetadata.dropView(dbconn, getOutputDataUsageView().getSchema(), getOutputDataUsageView().getName());
          this.setOutputDataUsageView(null);
        }
      }
      catch (Exception ex)
      {
        // Ignore
      }
      // Remove CostMatrices
      try
      {
        if (this.getOutputCostMatrix() != null)
        {
          conn.removeObject(getOutputCostMatrix().getName(), NamedObject.costMatrix);
          this.setOutputCostMatrix(null);
        }
      }
      catch (Exception ex)
      {
        // Ignore
      }
      // Remove MiningSettings
      try
      {
        if (this.getOutputMiningSettings() != null)
        {
          conn.removeObject(getOutputMiningSettings().getName(), NamedObject.buildSettings);
          this.setOutputMiningSettings(null);
        }
      }
      catch (Exception ex)
      {
        // Ignore
      }
    }
    catch (Exception xcp)
    {
      // Ignore
    }
    finally
    {
      try
      {
        // The connection is closed before super.reset, which opens its own database connection.
        if (conn != null) conn.close();
      }
      catch (Exception xcp)
      {
        // Ignore
      }
    }
    
    super.reset();
  }

  public void setOutputDataUsageView(Table outputDataUsageView)
  {
    this._outputDataUsageView = outputDataUsageView;
  }

  public Table getOutputDataUsageView()
  {
    return _outputDataUsageView;
  }

  public void setOutputMiningSettings(Table outputMiningSettings)
  {
    this._outputMiningSettings = outputMiningSettings;
  }

  public Table getOutputMiningSettings()
  {
    return _outputMiningSettings;
  }

  public void setOutputCostMatrix(Table outputCostMatrix)
  {
    this._outputCostMatrix = outputCostMatrix;
  }

  public Table getOutputCostMatrix()
  {
    return _outputCostMatrix;
  }
  
  /**
   * A null output data descriptor fails before the try. Failures inside the try are printed and
   * rethrown, and the database connection is still closed.
   */
  public void generateCode(CodeGenContext codeGenContext) throws Exception
  {
    ComplexDataStructure dataDescriptor = getOutputDataDescriptor();

    String  CaseSchema = dataDescriptor.getCaseSchema();
    String  CaseTable = dataDescriptor.getCaseTable();
    String  query = null;
    java.sql.Connection    conn = null;
    StringBuffer  code = new StringBuffer();
    // These are the default PL/SQL variable names for the prepared view and the transaction views.
    // An active split step switches both to _build names so that a _test copy can be derived from
    // them later.
    String nameOf2dView = "v_2d_view";
    String nameOfTxViews = "v_txn_views";
    boolean       isBuild = ActivityType.isBuildActivity(codeGenContext.getActivity().getType());
    boolean       isAssociation = ActivityType.isAssociationRulesActivity(codeGenContext.getActivity().getType());
    boolean       isApply = ActivityType.isApplyActivity(codeGenContext.getActivity().getType());
    boolean       isTest = ActivityType.isTestActivity(codeGenContext.getActivity().getType());
    boolean       hasSplitData = (codeGenContext.getActivity().findSplitStep() != null);
    // isSkipped is true when a later step is complete or in error while the split step itself is
    // not complete. A split step that is present but skipped therefore falls into the hasSplitData
    // branch below.
    boolean       isBuildSplitData = (hasSplitData && (!codeGenContext.getActivity().findSplitStep().isSkipped(codeGenContext.getActivity())));
    
    try 
    {
      if (isBuildSplitData)
      {
        nameOf2dView = "v_2d_view_build";
        nameOfTxViews = "v_txn_views_build";
      }
      conn = DM4JConnectionManager.getDbConnection();
      // The view text is escaped so it can be embedded in a single-quoted PL/SQL literal.
      query = DM4JStringUtils.escapeSingleQuotesForSQL(DatabaseMetadata.getViewText(conn, CaseSchema, CaseTable));

      // Replace the parent view name in the query with the PL/SQL view variable
        
      ComplexDataStructure parentDataDescriptor = codeGenContext.getActivity().findPreviousTransformStepOutput(this);      
      String dataViewStrBuff = new StringBuffer()
                                           .append(DM4JStringUtils.addDoubleQuotes(DM4JStringUtils.trimDoubleQuotes(parentDataDescriptor.getCaseSchema() )))
                                           .append(".")
                                           .append(DM4JStringUtils.addDoubleQuotes(DM4JStringUtils.trimDoubleQuotes(parentDataDescriptor.getCaseTable() ))).toString();

      // The reference is escaped the same way as the query so that it matches inside the escaped
      // text.
      dataViewStrBuff = DM4JStringUtils.escapeSingleQuotesForSQL(dataViewStrBuff);
        
      // Each reference to the parent view ends the current literal and splices in the variable.
      // For SELECT * FROM "S"."V" with parent "S"."V", the emitted calls become
      // ls_append(v_tmp_lstmt, 'SELECT * FROM ('); ls_append(v_tmp_lstmt, v_2d_view);
      // ls_append(v_tmp_lstmt, ')' ), where the closing quote and parenthesis of the last call are
      // appended after the loop.
      query = DM4JStringUtils.getReplacedString(query, dataViewStrBuff,
                                                new StringBuffer()
                                                  .append("('")
                                                  .append("); ")
                                                  .append("ls_append(v_tmp_lstmt, ")
                                                  .append(nameOf2dView)
                                                  .append("); ")
                                                  .append("ls_append(v_tmp_lstmt, ')")
                                                  .toString()
                                                );

      // Repeat for any Multi-Record cases
      int     parentColumnOrdinal = 1;
      // Each parent column names its own transaction view, which is replaced the same way. Columns
      // whose value column equals their unique name, and every column in an association activity,
      // take consecutive slots from 1; the rest map to v_term_final_table. For columns A, B, C
      // where only B fails the test, A maps to nameOfTxViews(1), B to v_term_final_table and C to
      // nameOfTxViews(2).
      Iterator columnIter = parentDataDescriptor.getColumnMap().values().iterator();
      while (columnIter.hasNext())
      {
        TXColumn column = (TXColumn) columnIter.next();
        String columnCaseSchema = column.getTxSchemaName();
        String columnCaseTable = column.getTxTableName();
        String parentColumnTx = null;  // The parent TX view that we need to replace into this query
        String parentColumnTxTable = null;  // the name of the view we will replace into this query; either a -TX- table or the base table/view
        if ( column.getValueColumn().equals(column.getUniqueName()) || isAssociation )
        {
          parentColumnTx = nameOfTxViews + "(" + parentColumnOrdinal + ")";
          ++parentColumnOrdinal;
        }
        else
        {
          parentColumnTx = "v_term_final_table";
        }
          
        parentColumnTxTable = DM4JStringUtils.addDoubleQuotes(DM4JStringUtils.trimDoubleQuotes(columnCaseSchema)) + "." + 
                              DM4JStringUtils.addDoubleQuotes(DM4JStringUtils.trimDoubleQuotes(columnCaseTable));

        parentColumnTxTable = DM4JStringUtils.escapeSingleQuotesForSQL(parentColumnTxTable);
          
        query = DM4JStringUtils.getReplacedString(query, parentColumnTxTable,
                                                  new StringBuffer()
                                                    .append("('")
                                                    .append("); ")
                                                    .append("ls_append(v_tmp_lstmt, ")
                                                    .append(parentColumnTx)
                                                    .append("); ")
                                                    .append("ls_append(v_tmp_lstmt, ')")
                                                    .toString()
                                                  );
      }
        
      code.append("  v_tmp_lstmt.ub := 0; -- initialize \n");
      // Outside apply, the query is wrapped in CREATE VIEW under a new temp name and nameOf2dView
      // is then pointed at that view. In apply, nameOf2dView receives the statement itself, so
      // later splices insert the query text inside the parentheses added above.
      if (!isApply)
      {
        code.append("  v_2d_temp_view := ADD_TEMP_TABLE(v_tempTables, create_new_temp_table_name('DM$T'));\n");
        code.append("  ls_append(v_tmp_lstmt, 'CREATE VIEW ');\n");
        code.append("  ls_append(v_tmp_lstmt, v_2d_temp_view);\n");
        code.append("  ls_append(v_tmp_lstmt, ' AS ');\n");
      }

      code.append (
             "  ls_append(v_tmp_lstmt, ' ( ');\n" +
             "  ls_append(v_tmp_lstmt, \n  '"    + query        + "'\n");
      code.append(
             "  ); \n" +
             "  ls_append(v_tmp_lstmt, ' ) ');\n");
      
      if (!isApply)
      {
        code.append(
             "  create_table_from_query(v_tmp_lstmt);\n" + 
             "  "+ nameOf2dView +" := v_2d_temp_view;\n");
      }
      else
      {
        code.append(
             "  "+ nameOf2dView +" := v_tmp_lstmt;\n");
      }
      code.append("\n");
        
      Table        dataUsageView = getOutputDataUsageView();
      // The data usage view is layered on the view just built. Its text has each reference to this
      // step's case table replaced by nameOf2dView, it is created as another temp view, and
      // nameOf2dView moves to it, so build and test data point at the usage view.
      if (!isApply && (dataUsageView != null))
      {
        String    viewSchema = dataUsageView.getSchema();
        String    viewName = dataUsageView.getName();
        String    viewQueryText = null;
        
        viewQueryText = DatabaseMetadata.getViewText(conn, viewSchema, viewName);
        viewQueryText = DM4JStringUtils.escapeSingleQuotesForSQL(viewQueryText);

        dataViewStrBuff = DM4JStringUtils.addDoubleQuotes(DM4JStringUtils.trimDoubleQuotes(CaseSchema)) + "." +
                                            DM4JStringUtils.addDoubleQuotes(DM4JStringUtils.trimDoubleQuotes(CaseTable));

        dataViewStrBuff = DM4JStringUtils.escapeSingleQuotesForSQL(dataViewStrBuff);

        viewQueryText = DM4JStringUtils.getReplacedString(viewQueryText, dataViewStrBuff,
                                                          new StringBuffer()
                                                            .append("('")
                                                            .append("); ")
                                                            .append("ls_append(v_tmp_lstmt, ")
                                                            .append(nameOf2dView)
                                                            .append("); ")
                                                            .append("ls_append(v_tmp_lstmt, ')")
                                                            .toString()
                                                          );
          
        code.append("  v_tmp_lstmt.ub := 0; -- initialize \n");
        code.append("  v_2d_temp_view := ADD_TEMP_TABLE(v_tempTables, create_new_temp_table_name('DM$T'));\n");
        code.append("  ls_append(v_tmp_lstmt, 'CREATE VIEW ');\n");
        code.append("  ls_append(v_tmp_lstmt, v_2d_temp_view);\n");
        code.append("  ls_append(v_tmp_lstmt, ' AS ');\n");

        code.append (
               "  ls_append(v_tmp_lstmt, ' ( ');\n" +
               "  ls_append(v_tmp_lstmt, \n  '"   +  viewQueryText + "'\n");
        code.append(
               "  ); \n" +
               "  ls_append(v_tmp_lstmt, ' ) ');\n");
          
        code.append(
               "  create_table_from_query(v_tmp_lstmt);\n" +
               "  "+ nameOf2dView +" := v_2d_temp_view;\n");
        code.append("\n");
      }
        
      // If there is Split Data included in the model, adjust the output data & build,test variables
      if (isBuildSplitData)
      {
        // The block so far is copied with build names switched to test names and then appended, so
        // the preparation runs once for the build split and once for the test split. Replacing
        // nameOf2dView turns v_2d_view_build into v_2d_view_test. v_term_final_table has no build
        // name, so it is renamed only in the copy.
        String variableModifiedBody       = code.toString();

        variableModifiedBody = DM4JStringUtils.getReplacedString(  variableModifiedBody, 
                                                                   nameOf2dView,
                                                                   "v_2d_view_test");
        
        variableModifiedBody = DM4JStringUtils.getReplacedString(  variableModifiedBody, 
                                                                   nameOfTxViews,
                                                                   "v_txn_views_test");

        variableModifiedBody = DM4JStringUtils.getReplacedString(  variableModifiedBody,
                                                                   "v_term_final_table",
                                                                   "v_term_final_table_test");
        code.append(variableModifiedBody);

        code.append("  v_build_data := v_2d_view_build;\n");
        code.append("  v_test_data := v_2d_view_test;\n");
      }
      else if (hasSplitData)
      {
        code.append("  v_build_data := v_2d_view;\n");
        code.append("  v_test_data := v_2d_view;\n");
      }
      else if (isBuild)
      {
        code.append("  v_build_data := v_2d_view;\n");
      }
      else if (isTest)
      {
        code.append("  v_test_data := v_2d_view;\n");
      }
      code.append("\n"); //just extra spacing
        
      // The header and footer are added after the copy is made, so they wrap both halves only
      // once.
      code.insert(0,"  ----- Start: Mining Data Preparation -----\n");
      code.append("  ----- End: Mining Data Preparation -----\n\n");
      // Unlike the transformation code, the tag is not appended back into this block.
      CodeTemplate.updateBodyTemplate(  codeGenContext.getTemplates(), 
                                        "<MINING DATA PREPARATION>",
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
