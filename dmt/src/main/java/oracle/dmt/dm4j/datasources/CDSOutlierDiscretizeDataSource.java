/*
 * Runs outlier discretization over data described by ComplexDataStructure objects as well as over
 * plain tables. The constructor takes the sampled and original structures from a CDSLDSDataSource
 * input and fixes the two result view names. It then either sets up transactional bin tables and
 * TX view definitions, or, for a named case table or single-metric data, builds the shared
 * CDSDataSource helper through getSampledDataLocation. Most statistic and frequency methods route
 * per attribute: attributes with no complex-attribute info use the inherited 2D logic, and complex
 * ones go to the helper or the internally sampled structure. Methods that call m_helper directly
 * need getSampledDataLocation to have run with a sampled structure present.
 */
package oracle.dmt.dm4j.datasources;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.browser.UserPreferences;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.odm.binning.DM4JTransformation;

public class CDSOutlierDiscretizeDataSource extends OutlierDiscretizeDataSource
{
  /**
   * Runs the full setup of the five-argument constructor first, and only then records the auto-run
   * flag.
   */
  public CDSOutlierDiscretizeDataSource(Connection dbConn, 
      DiscretizationLDSDataSource inputSourceDS,
      String userSchema,
      String resultView,
      String originalResultView,
      boolean autoRun)
  throws Exception
  {
    this(dbConn, inputSourceDS, userSchema, resultView, originalResultView);
    m_bAutoRun = autoRun;
  }

  /**
   * Setup runs in a fixed order: fetch the structures, name the views, then pick the transactional
   * or table path from the sampled structure's case table.
   */
  public CDSOutlierDiscretizeDataSource(Connection dbConn, 
      DiscretizationLDSDataSource inputSourceDS,
      String userSchema,
      String resultView,
      String originalResultView)
  throws Exception
  {
      super(dbConn);
      m_preferences = UserPreferences.getInstance();
      setLabels(false);
      m_lds = inputSourceDS;
      // Only a CDSLDSDataSource input supplies the sampled and original structures that every
      // later step reads.
      if(inputSourceDS instanceof CDSLDSDataSource)
      {
          m_sampledInputCDS = ((CDSLDSDataSource)inputSourceDS).getSampledDataStructure();
          m_origInputCDS = ((CDSLDSDataSource)inputSourceDS).getOriginalDataStructure();
      }
      m_userSchemaName = userSchema;
      // A null view name is replaced by a fresh unique name and m_bRemoveResultView is set; both
      // view names share that one flag, so generating either name sets it.
      if(resultView == null)
      { 
        m_resultViewName = ValidationUtil.createUniqueTableName(DiscretizeDataSource.RESULT_VIEW_NAME, dbConn, "");
        m_bRemoveResultView = true;
      } else
      {
        m_resultViewName = resultView;
      }
      if(originalResultView == null)
      { 
        m_originalResultViewName = ValidationUtil.createUniqueTableName(DiscretizeDataSource.RESULT_VIEW_NAME, dbConn, "");
        m_bRemoveResultView = true;
      } else
      {
        m_originalResultViewName = originalResultView;
      }

      // A null or empty case table means the data is not one named table; a structure that is not
      // single-metric is then handled as transactional data.
      String tableName = m_sampledInputCDS.getCaseTable();
      String schemaName = m_sampledInputCDS.getCaseSchema();
      if(tableName == null || tableName.length() == 0)
      {
          if(!m_sampledInputCDS.isSingleMetric())
          { 
              m_sDataLocation = m_sampledInputCDS.getDataLocation();
              m_samplingTableName = ValidationUtil.createUniqueTableName(DiscretizeDataSource.SAMPLING_TABLE_PREFIX, dbConn, "");
              m_attributeMapping = m_sampledInputCDS.getAttributeNameColumn();
              m_valueMapping = m_sampledInputCDS.getValueColumn();
              m_seqIdMapping = m_sampledInputCDS.getCaseIdColumn();
              m_isTransactional = true;
              // Unique bin table names are generated first, and createPhysicalTables then creates
              // both tables in the user schema before any view is defined.
              m_numericalDiscretizationTableName = ValidationUtil.createUniqueTableName(DiscretizeDataSource.NUMERIC_BIN_TABLE_PREFIX, dbConn, "");
              m_categoricalDiscretizationTableName = ValidationUtil.createUniqueTableName(DiscretizeDataSource.CATEGORIC_BIN_TABLE_PREFIX, dbConn, "");
              DM4JTransformation.createPhysicalTables(dbConn, m_numericalDiscretizationTableName, 
                                                      m_categoricalDiscretizationTableName, 
                                                      m_userSchemaName);
              // Builds an internally sampled structure that holds only the sampled input's TX
              // column; a structure named SALES yields SALES_SAMPLED. setOutlierPercent2D later
              // looks up TX columns here.
              m_sampledInternallySampledCDS = new ComplexDataStructure(m_sampledInputCDS.getName()+"_SAMPLED",
                                                                       null, null, null); 
              TXColumn tx = m_sampledInputCDS.getTXColumn();
              m_sampledInternallySampledCDS.addTxDataSource(tx);
              // Two TX view definitions are built: the sampled one targets the result view name,
              // and the original one targets the original result view name over m_sDataLocation.
              m_txSampledViewDefinition = 
                createTXViewDefinition(m_sampledInternallySampledCDS.getDataLocation(),
                                       m_userSchemaName, m_resultViewName);
              m_txViewDefinition = createTXViewDefinition(m_sDataLocation, m_userSchemaName, m_originalResultViewName);
          }  else
          {
              // single metric tx data
              getSampledDataLocation();
          }
      } else
      {
          // Builds a quoted location: schema SCOTT and table SALES give "SCOTT"."SALES", and with
          // no schema the result is only "SALES".
          if(schemaName != null && schemaName.length() != 0)
          {
              m_sDataLocation = new StringBuffer().append("\"").append(schemaName).append("\".\"").
                        append(tableName).append("\"").toString();
          } else
          {
              m_sDataLocation = new StringBuffer().append("\"").append(tableName).append("\"").toString();
          }
          // Called only for its side effect of creating m_helper; the returned view definition is
          // discarded.
          getSampledDataLocation();
      }
  }


  /**
   * Data creation is left entirely to the helper, so m_helper must already exist.
   */
  protected void createData()
  throws Exception
  {
      m_helper.createData();
  }

  /**
   * Returns null when there is no sampled structure. The helper is created at most once, on first
   * use with a sampled structure, and every later caller shares it.
   */
  public String getSampledDataLocation()
  {
      if(m_sampledInputCDS == null)
        return null;
      if(m_helper == null)
          m_helper = new CDSDataSource(this, m_collectColumnNames);
      return m_helper.getSamplingViewDefinition();
  }

  /**
   * Has two outcomes. Unless the data is single-metric with no case table, it builds CREATE VIEW
   * statements for the sampled and original outputs, stores them on the output structures and
   * returns this. Otherwise it returns the view definition of the first complex table column.
   */
  protected Object getOutlierViewDefinition2D(String originalView)
  {
      try
      {
        StringBuffer orig = null;
        if(m_sampledInputCDS == null || null != m_sampledInputCDS.getCaseTable() || !m_sampledInputCDS.isSingleMetric()) 
        {
          // The superclass body is requested with a null view name and reused as the shared select
          // part of both statements.
          orig =  (StringBuffer)super.getOutlierViewDefinition2D(null);

          StringBuffer viewSQL = new StringBuffer();
          viewSQL.append("CREATE VIEW ").
            append(originalView).
            append("\n");

          viewSQL.append(orig);
          // The sampled view reads from the original data location, while the statement below
          // names its target and source by schema and table.
          viewSQL.append(getOriginalDataLocation());

          StringBuffer originalViewSQL = new StringBuffer();
          originalViewSQL.append("CREATE VIEW ");

          ComplexDataStructure originalOS = getOriginalOutputCDS();
          String schemaname = originalOS.getCaseSchema();
          String tablename = originalOS.getCaseTable();
          // Names are quoted unless they are already double-quoted: SCOTT becomes "SCOTT", and
          // "Scott" stays as is, so case-sensitive names are not quoted twice.
          schemaname = DM4JStringUtils.isDoubleQuotedString(schemaname) ? schemaname
              : DM4JStringUtils.addDoubleQuotes(schemaname);
          originalViewSQL.append(schemaname);
          originalViewSQL.append(".");
          tablename = DM4JStringUtils.isDoubleQuotedString(tablename) ? tablename
                  : DM4JStringUtils.addDoubleQuotes(tablename);
          originalViewSQL.append(tablename);
          originalViewSQL.append("\n");

          originalViewSQL.append(orig);
          ComplexDataStructure originalCDS = getOriginalInputCDS();
          schemaname = originalCDS.getCaseSchema();
          tablename = originalCDS.getCaseTable();        
          schemaname =  DM4JStringUtils.isDoubleQuotedString(schemaname) ? schemaname: 
              DM4JStringUtils.addDoubleQuotes(schemaname);
          originalViewSQL.append(schemaname);
          originalViewSQL.append(".");
          tablename = DM4JStringUtils.isDoubleQuotedString(tablename) ? tablename :
              DM4JStringUtils.addDoubleQuotes(tablename);
          originalViewSQL.append(tablename);

  
          // The built SQL is handed to the output structures rather than executed here.
          getSampledOutputCDS().setSQLCaseQuery(viewSQL);
          getOriginalOutputCDS().setSQLCaseQuery(originalViewSQL);
          return this;
        }
        String sourceName = null;
        int count = m_tableColumns.size();
        String complexCol = null;
        // Columns with no complex-attribute info are skipped. The first complex column ends the
        // search: its view definition is returned if its row exists, and otherwise the loop is
        // left.
        for(int i=0; i<count; i++)
        {
            sourceName = (String)m_tableColumns.elementAt(i);
            complexCol = m_lds.getComplexAttributeInfo(sourceName);
            if(complexCol == null)
              continue;
            int row = getAttributeRow(sourceName);
            if(row != -1)
              return getViewDefinition(row);
            break;
        }
        // On this path orig was never assigned, so falling through returns null.
        return orig;

      } catch(Exception e)
      {
        // Any exception is absorbed and reported as an empty StringBuffer.
        return (new StringBuffer());
      }
  }

  /**
   * Splits the given columns by complex-attribute info and records each column's attribute row.
   * Plain numeric statistics are computed through the superclass and complex ones through the
   * helper, on one connection from DM4JConnectionManager. Null or empty input returns before a
   * connection is opened.
   */
  public void addNumericStatsComplexData(Vector columns)
  {
      if(columns == null || columns.isEmpty())
        return;
      Connection dbConn = null;
      Vector numColumns = new Vector();
      Hashtable numRows = new Hashtable();
      Vector complexColumns = new Vector();
      Hashtable complexRows = new Hashtable();
      try
      {
        dbConn = DM4JConnectionManager.getDbConnection();
        String sourceName = null;
        String complexCol = null;
        for(int i= 0; i<columns.size(); i++)
        {
            sourceName = (String)columns.elementAt(i);
            complexCol = m_lds.getComplexAttributeInfo(sourceName);
            int row = getAttributeRow(sourceName);
            if(complexCol == null)
            {
              numColumns.add(sourceName);
              numRows.put(sourceName, new Integer(row));
            } else
            { 
              complexColumns.add(sourceName);
              complexRows.put(sourceName, new Integer(row));
            }
        }
        // Both calls receive their full split lists even when a list is empty, and the helper call
        // needs m_helper to exist.
        super.addNumericStats2D(dbConn, numColumns, numRows, null);
        m_helper.addComplexStatsNum(dbConn, complexColumns, complexRows);
      } catch(Exception e)
      {
          // Failures are printed only in debug mode, and statistics already written before the
          // failure stay.
          if(DiscretizeDataSource.isDebug() == true)
            e.printStackTrace();
      } finally
      {
        numRows.clear();
        numColumns.clear();
        complexColumns.clear();
        complexRows.clear();
        // The connection is closed here whether or not the statistics succeeded.
        if(dbConn != null)
          try
          {
            dbConn.close();
          } catch(Exception e)
          {
            e.printStackTrace();
          }
      }
  }

  /**
   * Plain attributes use the inherited version. Complex ones are computed from the value column of
   * their TX column in the internally sampled structure, and a complex attribute with no such TX
   * column is left without statistics.
   */
  protected void setOutlierPercent2D(Connection dbConn, int row, String attrName, double lowPercent, double hiPercent, boolean positive)
  {
      String complexCol = m_lds.getComplexAttributeInfo(attrName);
      if(complexCol == null)
      {
          super.setOutlierPercent2D(dbConn, row, attrName, lowPercent, hiPercent, positive);
          return;
      }
      TXColumn txColumn = m_sampledInternallySampledCDS.getTXColumn(complexCol);
      if(txColumn == null)
        return;
      // The template receives, in this order, the quoted value column, the TX data location, and
      // the two percents formatted by DM4JNumericFormat.SQLFormat.
      Object args[] = new Object[4];
      args[0] = new StringBuffer().append("\"").append(txColumn.getValueColumn()).append("\"").toString();
      args[1] = txColumn.getDataLocation();
      args[2] = DM4JNumericFormat.SQLFormat(lowPercent);
      args[3] = DM4JNumericFormat.SQLFormat(hiPercent);
      StringBuffer sqlBuffer = new StringBuffer(STAT_SQL_OUTLIER_PERCENT_2D[0]);
      String escapedSQL = MessageFormat.format(STAT_SQL_OUTLIER_PERCENT_2D[1], args);
      sqlBuffer.append(escapedSQL);

      Statement statement = null;
      ResultSet resultSet = null;
      try
      {
        statement = dbConn.createStatement();
        resultSet = statement.executeQuery(sqlBuffer.toString());
        // Only the first result row is read; when there are no rows, nothing is set.
        if (resultSet.next())
        {
            double avg = resultSet.getDouble("Average");
            double max = resultSet.getDouble("Max");
            double min = resultSet.getDouble("Min");
            double var = resultSet.getDouble("Variance");

            setAverage(row, avg);
            setMin(row, min);
            setMax(row, max);
            // The square root of the query's Variance is what gets stored through setVariance; a
            // variance of 4.0 stores 2.0.
            setVariance(row, Math.sqrt(var));
            // Builds the range label. With positive true, percents 5.0 and 95.0 give (5.0%,
            // 95.0%) with two spaces after the comma; otherwise the label is [5.0%,  95.0%].
            StringBuffer percentileName = new StringBuffer();
            percentileName.append(positive == true ? "(" : "[").
                            append(String.valueOf(lowPercent)).
                            append("%, ");
            percentileName.append(" ");
            percentileName.append(new StringBuffer().
                                  append(String.valueOf(hiPercent)).
                                  append("%").
                                  append(positive == true ? ")" : "]").toString());

            setCutoffRange(getAttributeRow(attrName), percentileName.toString(), min, max, lowPercent, hiPercent,
                positive);
        }
      }
      catch (Exception e)
      {
        // Errors are printed only in debug mode, so statistics set before a failure remain on the
        // row.
        if (DiscretizeDataSource.isDebug() == true)
          e.printStackTrace();
      }
    finally
    {
      try
      {
        if (resultSet != null)
          resultSet.close();
        if (statement != null)
          statement.close();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return;     
  }


  
  /**
   * Quantile binning is done wholly by the helper, for plain and complex columns alike.
   */
  protected void getQtileStats(Connection dbConn, Vector columns, Hashtable rows, String orderColumns, int percent)
  {
      m_helper.quantileBinning2D(dbConn, columns, rows, orderColumns, percent);
  }

  /**
   * Non-numeric rows are counted against the sampled data location, ignoring useOrigTable. Numeric
   * rows route on the row's COMPLEX_ATTRIBUTE value, where null selects the inherited count.
   */
  public int[] getNumericFrequency(Connection dbConn, String binningViewSQL, int row, boolean useOrigTable)
  {
      if(!isNumeric(row))
        return getCategoricAttributeFrequency(dbConn, row, binningViewSQL, getSampledDataLocation()); 
      String complexCol = (String)getData(DiscretizeDataSource.COLUMN_NAMES.COMPLEX_ATTRIBUTE, row);

      if(complexCol == null)
      {
        return super.getNumericFrequency(dbConn, binningViewSQL, row, useOrigTable);
      }
      return m_helper.getNumericFrequency(dbConn, binningViewSQL, row, useOrigTable);
      
  }

  /**
   * Always delegates to the helper, with no plain-or-complex check.
   */
  public StringBuffer getSingleNumericAttributeViewDefinition(Connection dbConn, int row, boolean originalTable)
  {
      return m_helper.getSingleNumericAttributeViewDefinition(dbConn, row, originalTable);
  }

  /**
   * Transactional numeric sources are processed by the helper with the same arguments.
   */
  protected void processNumTxSource(String complexName, String subAttrName, 
                                    String valueColumn, Object binsTable, Hashtable sqlMap)
  throws Exception
  {
      m_helper.processNumTxSource(complexName, subAttrName, 
                                   valueColumn, binsTable, sqlMap);
  }

  /**
   * Routes the same way as getNumericFrequency: a null COMPLEX_ATTRIBUTE value uses the inherited
   * statistics, and any other value uses the helper's.
   */
  public void getEqualWidth2ndorderStats(Connection dbConn, int row, double binsMax[], 
                                         String binningViewSQL, String valueColumn)
  {
    String complexCol = (String)getData(DiscretizeDataSource.COLUMN_NAMES.COMPLEX_ATTRIBUTE, row);

    if(complexCol == null)
    {
      super.getEqualWidth2ndorderStats(dbConn, row, binsMax, binningViewSQL, valueColumn);
      return;
    }
    m_helper.getEqualWidth2ndorderStats(dbConn, row, binsMax, binningViewSQL, valueColumn);
  }

}
