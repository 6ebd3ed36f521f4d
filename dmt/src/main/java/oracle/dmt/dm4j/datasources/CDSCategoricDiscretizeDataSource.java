/*
 * Extends categorical discretization to attributes held in complex data structures, handling plain
 * attributes with the inherited code and passing complex ones to the helper of a parent source.
 * augmentDataSource and addCatedoricStats split attribute names into plain ones, for which the lds
 * reports no complex-attribute info, and complex ones. They then gather statistics once per group,
 * each with its own map from name to row. processCatTxSource and getViewDefinition build CREATE
 * VIEW text for the binned output and store it on the sampled and original output structures. The
 * lds field is assigned in augmentDataSource and read by several later methods.
 */
package oracle.dmt.dm4j.datasources;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.datamining.data.AttributeType;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.odm.binning.CategoricBin;

public class CDSCategoricDiscretizeDataSource extends CategoricDiscretizeDataSource {
  /**
   * Constructor
   */
  public CDSCategoricDiscretizeDataSource(Connection conn) throws Exception {
    super(conn);

    setLabels(false);
  }

  /**
   * Constructor
   */
  public CDSCategoricDiscretizeDataSource (Connection conn, boolean bAutoRun) 
      throws Exception {
     super(conn);
     // Stores the auto-run flag; the one-argument constructor leaves it at its inherited value.
     m_bAutoRun = bAutoRun;
     setLabels(false);
  }

  public boolean isLabels() { return true; }

  /**
   * Delegates the creation of the 2D source data to the helper of the parent source.
   */
  protected void createDataFrom2DSource() throws Exception {
    m_parentSource.m_helper.createDataFrom2DSource(); 
  }

  /**
   * Appends one row per complexCols entry whose value maps to categorical in m_AttributeType,
   * named by the entry's key, with mining and data type taken from the lds. Each new row starts
   * with no binning, view definition, display names or bounds. Example: with 5 existing rows and
   * two categorical entries, rows 5 and 6 are added.
   */
  public void augmentDataSource(Connection conn, Hashtable complexCols, DiscretizationLDSDataSource lds) throws Exception {
    m_lds = lds;
    try {
      Vector attributeNames;
      Vector complex_names;
      // index starts at the current row count and is raised before each addRows, so index - 1 is
      // the position of the row just added.
      int index = getRowCount();
      Enumeration keys = complexCols.keys();
      attributeNames = new Vector();
      Hashtable lds_rows = new Hashtable();
      complex_names = new Vector();
      Hashtable clds_rows = new Hashtable();

      while (keys.hasMoreElements()) {
        String key = (String)keys.nextElement(); // this is not null
        String value = (String)complexCols.get(key);
        AttributeType my_value = (AttributeType)m_AttributeType.get(value);
        // An entry whose type is missing or not categorical is skipped, and no row is added for
        // it.
        if (my_value != null && true == my_value.equals(AttributeType.categorical)) {
          // Add 1 new row
          index++;
          addRows(index - 1, 1);

          setAttributeName(index - 1, key);

          setMiningType(index - 1, m_lds.getMiningType(key));
          setDataType(index - 1, m_lds.getDataType(key));

          setBinTypeNONE(index - 1);
          setNumberOfBins(index - 1);
          setViewDefinition(index - 1, null);
          setDisplayNames(index - 1, null);

          setBinBounds(index - 1, null);
          String infocds = m_lds.getComplexAttributeInfo(key);
          setComplexAttribute(index - 1, infocds);

          // Null complex-attribute info marks a plain column; plain and complex names are kept
          // apart because their statistics are gathered by different calls.
          if (infocds == null) {
            attributeNames.add(key);
            lds_rows.put(key, new Integer(index - 1));
          } else {
            complex_names.add(key);
            clds_rows.put(key, new Integer(index - 1));
          }
        }
      }

      // Statistics run once per group, after all rows exist; the row maps tell each call which row
      // receives an attribute's results.
      addCategoricStats2D(conn, attributeNames, lds_rows, null);
      addComplexStats(conn, complex_names, clds_rows);
      attributeNames.clear();
      complex_names.clear();
      lds_rows.clear();
      clds_rows.clear();

      return;
    } catch (Exception e) {
      // The exception is rethrown unchanged; the stack trace prints only in debug mode.
      if (DiscretizeDataSource.isDebug()) e.printStackTrace();
      throw e;
    }
  }

  /*
   * Adds the statistics of the complex attributes through the helper of the parent source.
   */
  protected void addComplexStats (Connection conn, 
                                  Vector names, 
                                  Hashtable rows) {
    // With no parent source the complex statistics are skipped without error.
    if ( m_parentSource != null ) {
      m_parentSource.m_helper.addComplexStatsCat(conn, names, rows);
    }
  }

  public String getSamplingViewDefinition() {
    // Returns null when there is no internally sampled structure, otherwise its case table.
    if (getSampledInternallySampledCDS() == null) return null;
    return getSampledInternallySampledCDS().getCaseTable();
  }

  public void getTopNStats(Connection conn, Vector names, Hashtable rows, String description) {
    if (m_parentSource != null) {
      m_parentSource.m_helper.getTopNStats(conn, names, rows, description);
    }
  }

  /**
   * Builds a CREATE VIEW for a transactional column that selects the id and case-id columns plus
   * the attribute, mapping each value to its bin category through DECODE. Example: categs holding
   * bin A with values x and y gives DECODE("col",'x','A','y','A',NULL,NULL,<HISTOGRAM_OTHER
   * label>)"col". With categs null the column is selected unchanged. The method returns without
   * effect if the attribute row or either transactional column is not found.
   */
  protected void processCatTxSource(String columnName, String TXColumnName, String keyColumnName, Vector categs) {
    int selectedRow = getAttributeRow(columnName);
    if (selectedRow == -1) return;
    TXColumn sampledTxColumnData = getSampledInputCDS().getTXColumn(keyColumnName);
    if (sampledTxColumnData == null) return;
    TXColumn sampledTxOutColumnData = getSampledOutputCDS().getTXColumn(keyColumnName);
    if (sampledTxOutColumnData == null) return;
    String binTxTableName = sampledTxOutColumnData.getDataLocation();
    String tidColumn = sampledTxColumnData.getNameColumn();
    String name = sampledTxColumnData.getTxColumnCaseId();
    // Identifiers already in double quotes are used as is and others are quoted, so Oracle keeps
    // their exact case.
    StringBuffer sqlQuery = new StringBuffer("CREATE VIEW " + binTxTableName + " AS " + "SELECT " + (DM4JStringUtils.isDoubleQuotedString(tidColumn) ? tidColumn : DM4JStringUtils.addDoubleQuotes(tidColumn)) + ",");

    sqlQuery.append((DM4JStringUtils.isDoubleQuotedString(name) ? name : DM4JStringUtils.addDoubleQuotes(name)) + "," + "\n");
    String attributeColumn = "\"" + TXColumnName + "\"";
    if (null != categs) {
      sqlQuery.append(" DECODE (" + attributeColumn);
      sqlQuery.append("\n");
      for (int i = 0; i < categs.size(); i++) {
        CategoricBin cb = (CategoricBin)categs.elementAt(i);
        for (int j = 0; j < cb.values.size(); j++) {
          sqlQuery.append(',');
          sqlQuery.append("'" + escapeLiteral((String)cb.values.elementAt(j)) + "'" + "," + "'" + escapeLiteral(cb.category) + "'");
          sqlQuery.append("\n");
        }
      }
      // NULL,NULL keeps nulls null, the final argument catches values outside every bin, and the
      // column name after the closing parenthesis becomes the output column alias.
      sqlQuery.append(",NULL,NULL,'" + ResourceUtilities.getUILabel("HISTOGRAM_OTHER") + "'" + ")" + attributeColumn);
    } else {
      sqlQuery.append(attributeColumn);
    }
    sqlQuery.append("\n");
    sqlQuery.append(" FROM " + sampledTxColumnData.getDataLocation());

    // Setting the viewDefinition for the attribute column
    setViewDefinition(selectedRow, sqlQuery);

    // The output transactional column is given the same view text as the attribute row.
    sampledTxOutColumnData.setSqlQuery(sqlQuery);
  }

  // doubles single quotes so the value stays inside its SQL string literal
  private static String escapeLiteral(String value) {
    // A null value stays null, and string concatenation then writes it as the literal 'null'.
    return value == null ? null : value.replace("'", "''");
  }

  /**
   * Picks one of two cases. When there is no sampled input structure, or it has a case table, or
   * it is not single-metric, the method stores two view statements and returns this source.
   * Otherwise it returns the view definition of the first table column that has complex-attribute
   * info, or null if none has.
   */
  public Object getViewDefinition(String caseTableName) {
    try {
      if (getSampledInputCDS() == null || null != getSampledInputCDS().getCaseTable() || !getSampledInputCDS().isSingleMetric()) {
        // The inherited view text is fetched once and appended to both statements below.
        StringBuffer vdef = (StringBuffer)super.getViewDefinition(null);
        StringBuffer complexview = new StringBuffer("CREATE VIEW " + caseTableName + "\n");
        complexview.append(vdef);
        // The first view, named caseTableName, reads from the original data location and is stored
        // on the sampled output structure.
        complexview.append(getOriginalDataLocation());
  
        // The second view is named by the original output schema and table, each quoted if not
        // already quoted, and is stored on the original output structure.
        StringBuffer savedoutputview = new StringBuffer("CREATE VIEW ");
        ComplexDataStructure myCDS = getOriginalOutputCDS();
        savedoutputview.append((DM4JStringUtils.isDoubleQuotedString(myCDS.getCaseSchema()) ?
                                myCDS.getCaseSchema() :
                                DM4JStringUtils.addDoubleQuotes(myCDS.getCaseSchema())) 
                               );
        savedoutputview.append(".");
        savedoutputview.append((DM4JStringUtils.isDoubleQuotedString(myCDS.getCaseTable()) ?
                                myCDS.getCaseTable() :
                                DM4JStringUtils.addDoubleQuotes(myCDS.getCaseTable()))
                               ); 
        savedoutputview.append("\n");
        savedoutputview.append(vdef);
   
        // the saved view selects from the original input table
        myCDS = getOriginalInputCDS();
        savedoutputview.append((DM4JStringUtils.isDoubleQuotedString(myCDS.getCaseSchema()) ?
                                myCDS.getCaseSchema() :
                                DM4JStringUtils.addDoubleQuotes(myCDS.getCaseSchema())) 
                               );
        savedoutputview.append(".");
        savedoutputview.append((DM4JStringUtils.isDoubleQuotedString(myCDS.getCaseTable()) ?
                                myCDS.getCaseTable() :
                                DM4JStringUtils.addDoubleQuotes(myCDS.getCaseTable()))
                               );
  
        getSampledOutputCDS().setSQLCaseQuery(complexview);
        getOriginalOutputCDS().setSQLCaseQuery(savedoutputview);
        return this;
      } else {
        int cnt = m_tableColumns.size();
        for (int i = 0; i < cnt; i++) {
          // The loop stops at the first column with complex-attribute info; later complex columns
          // are not examined.
          String aname = (String)m_tableColumns.elementAt(i);
          String cmplxattr_info = m_lds.getComplexAttributeInfo(aname);
          if (cmplxattr_info != null) {
            int row = getAttributeRow(aname);
            int p_row = m_parentSource.getAttributeRow(aname); // used when the attribute is not in this source
            // A row found in this source is preferred; otherwise the parent's row for the same
            // name is used.
            if (row != -1) {
               return getViewDefinition(row);
            } else {
               return m_parentSource.getViewDefinition(p_row);
            }
          }
        }
        return null;
      }
    } catch (Exception e) {
      if (DiscretizeDataSource.isDebug()) e.printStackTrace();
      // Any exception in the branches above is passed on to the caller.
      throw new RuntimeException(e);
    }
  }

  /**
   * Gathers categorical statistics for the named attributes on a connection taken from the
   * connection manager and closed in finally. Non-transactional sources split names into plain and
   * complex groups as augmentDataSource does, but reuse each attribute's existing row.
   * Transactional sources pass all names to addCategoricStatsTX with the data location stored on
   * the source. Failures are swallowed and printed only in debug mode.
   */
  public void addCatedoricStats(Vector binsvalues, Hashtable cds_cols, String data_location) {
    // A null or empty list returns before any connection is opened.
    if (binsvalues == null || true == binsvalues.isEmpty()) return;
    Connection conn = null;
    try {
      conn = DM4JConnectionManager.getDbConnection();
      if (!m_isTransactional) {
        Vector attributeNames;
        Vector complex_names;
        attributeNames = new Vector(); //regular
        Hashtable lds_rows = new Hashtable();
        complex_names = new Vector();
        Hashtable clds_rows = new Hashtable();
        for (int i = 0; i < binsvalues.size(); i++) {
          String key = (String)binsvalues.elementAt(i);
          // A name with no row in this source is mapped to -1.
          int row = getAttributeRow(key);
          String value = m_lds.getComplexAttributeInfo(key);
          if (value == null) {
            attributeNames.add(key);
            lds_rows.put(key, new Integer(row));
          } else {
            complex_names.add(key);
            clds_rows.put(key, new Integer(row));
          }
        }
        addCategoricStats2D(conn, attributeNames, lds_rows, null);
        addComplexStats(conn, complex_names, clds_rows);
        attributeNames.clear();
        complex_names.clear();
        lds_rows.clear();
        clds_rows.clear();
      } else {
        addCategoricStatsTX(conn, binsvalues, cds_cols, m_sDataLocation);
      }
    }  catch (Exception e) {
      if (DiscretizeDataSource.isDebug()) e.printStackTrace();
    } finally {
      try {
        if (conn != null) {
          conn.close();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * get the frequencies for categorical values:
   */
  public int[] getCategoricAttributeFrequency(Connection conn, int selectedRow, String data_loc, String name) {
    int[] freq = null;
    // Plain rows use the inherited query; complex rows ask the parent helper, and the result stays
    // null when there is no parent.
    if (getComplexAttribute(selectedRow) == null) {
      freq = super.getCategoricAttributeFrequency(conn, selectedRow, data_loc, name);
    } else {
      if (m_parentSource != null) {
        freq = m_parentSource.m_helper.getCategoricAttributeFrequency(conn, selectedRow);
      }
    }
    return freq;
  }

  /**
   * get the topN  for categorical attributes
   */
  protected void getTopNStats(Connection conn, int selectedRow, int topN) {
    // Complex rows are handled by the parent helper, or skipped when there is no parent.
    if (getComplexAttribute(selectedRow) == null) {
      super.getTopNStats(conn, selectedRow, topN);
    } else {
      if (m_parentSource != null) {
        m_parentSource.m_helper.getTopNStats(conn, selectedRow, topN);
      }
    }
    
  } 

  /**
   * get distinct values for categoric type
   * return null for a complex attribute when there is no parent source */
  protected Vector get2DDistinctValues(Connection conn, String columnName) {
    // Whether the column is complex is decided here by the lds, looked up by column name, not by
    // the row's stored complex-attribute value.
    if (m_lds.getComplexAttributeInfo(columnName) == null) {
      return super.get2DDistinctValues(conn, columnName);
    }
    Vector uvlist = null;
    if (m_parentSource != null) {
      uvlist = m_parentSource.m_helper.get2DDistinctValues(conn, columnName);
    }
    return uvlist;
  }

}
