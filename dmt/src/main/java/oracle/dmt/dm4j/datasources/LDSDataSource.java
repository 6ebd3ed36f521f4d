package oracle.dmt.dm4j.datasources;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

import javax.datamining.base.Model;
import javax.datamining.data.AttributeDataType;
import javax.datamining.data.AttributeType;
import javax.datamining.data.SignatureAttribute;
import javax.datamining.supervised.SupervisedModel;
import javax.datamining.supervised.classification.ClassificationModel;
import javax.datamining.supervised.regression.RegressionModel;

import oracle.bali.ewt.model.ArrayOneDModel;
import oracle.dmt.dm4j.DM4JException;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.data.ActivityUtils;
import oracle.dmt.dm4j.browser.UserPreferences;
import oracle.dmt.dm4j.wizard.director.transforms.TransformsDirector;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.commonsteps.DataState;
import oracle.dmt.dm4j.wizard.state.commonsteps.MultiRecordCaseData;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/**
 * A table model with one row per attribute and COLUMN_COUNT columns addressed by the index
 * constants. It is filled from a 2D table, a transactional table or a model signature, with
 * optional statistics taken over sampled rows.
 */
public class LDSDataSource extends DM4JDataSource
{
   protected AbstractActivity m_activity;
   /**
    * When true, numeric columns without fractions stay numerical however few distinct values they
    * hold.
    */
   protected boolean m_bOverRideEuristics = false;
   public static final int REGRESSION = 1;
   public static final int CLASSIFICATION = 2;

   protected UserPreferences m_preferences = null;

  /** View that wraps the data location to sample rows by hashing ROWNUM.
   */
   private static final String SQL_SAMPLING_VIEW =
      "(SELECT {0} " +
      "FROM (  WITH s AS (SELECT COUNT(*) c FROM {1})   " +
      "SELECT t.* FROM s, (SELECT t.*, ROWNUM RNUM FROM {1} t) t WHERE ORA_HASH(RNUM,(s.c-1),0) < {2} ))";

  /**
   * Same as SQL_SAMPLING_VIEW, used when the case count is already known.
   */
  protected static final String SQL_SAMPLING_VIEW_KNOWN_COUNT =
     "(SELECT {0} " +
     "FROM (\n" +
     "  SELECT t.* FROM (SELECT t.*, ROWNUM RNUM FROM {1} t) t WHERE ORA_HASH(RNUM,({3}-1),0) < {2} ))";


   /**
    * {0} is the table, {1} the case id column and {2} the number of ids. Distinct ids are ordered
    * by ora_hash over 100 buckets with seed 5; the first {2} are kept and all their rows joined
    * back, so whole cases are sampled. This goes through MessageFormat and must stay free of
    * single quotes.
    */
   private static final String SQL_TXN_SAMPLING_VIEW =
      "(SELECT ORIGINAL_DATA.* FROM " +
      "  {0} ORIGINAL_DATA, " +
      "  ( select {1}  from (" +
      "       (select distinct t.{1}, ora_hash({1}, 99, 5 ) dm$rv from {0} t order by dm$rv) " +
      " ) where rownum <= {2} ) RANDOM_IDS " +
      "WHERE RANDOM_IDS.{1} = ORIGINAL_DATA.{1})";


   /**
    * The maximum number of attributes per statistics query.
    */
   private final int ATTRIBUTE_SCAN_SIZE = 1000;

   /**
    * The quoted schema.table set by createDataFromDB; null before that.
    */
   private String m_dataLocation = null;
/**
 * The column count of the Logical Data Definition.
 */
  final private static int COLUMN_COUNT = 17;

  /**
   * Defines the column of the Include checkbox.
   */
  final public static int INCLUDE = 0;

  /**
   * Defines the column of the column name.
   */
  final public static int NAME = 1;

  /**
   * Defines the column of the data type.
   */
  final public static int DATA_TYPE = 2;

  /**
   * Defines the column of the mining type.
   */
  final public static int MINING_TYPE = 3;

  /**
   * Defines the column of the usage type choice.
   */
  final public static int USAGE_TYPE = 5;

  /**
   * Defines the column of the column sparsity.
   */
  final public static int SPARSE = 4;

  /**
   * Defines the column of the mining type default.
   */
  final public static int DEFAULT_MINING_TYPE = 6;

  /**
   * Defines the column of the usage type default.
   */
  final public static int DEFAULT_USAGE_TYPE = 7;

  /**
   * Defines the column of the Include defaulted checkbox.
   */
  final public static int DEFAULT_INCLUDE = 8;

  /**
   * Defines the column of the default sparsity.
   */
  final public static int DEFAULT_SPARSE = 9;

  /**
   * Defines the column of the distinct value count.
   */
  final public static int COUNT = 10;

  /**
   * Defines the column of the percentage of nulls.
   */
  final public static int NULLS = 11;

  /**
   * Defines the column of the indicator of containing a float value.
   */
  final public static int CONTAINS_FLOATS = 12;

  /**
   * Defines the column of the smallest value.
   */
  final public static int MIN = 13;

  /**
   * Defines the column of the number of rows.
   */
  final public static int TOTAL_COUNT = 14;

  /**
   * Defines the column of the flag that is set if the column contains
   * all unique values.
   */
  final public static int UNIQUE = 15;

  /**
   * Defines the column of the complex attribute definitions.
   */
  final public static int COMPLEX_ATTRIBUTE = 16;

  /**
   * The status of the primary key constraints.
   */
  final protected static String PRIMARY_KEY="ENABLED";

  /**
   * Indicates whether this data source can accept text data.
   */
  private boolean m_acceptsTextData = false;

  /**
   * Indicates whether nested data is accepted.
   */
  private boolean m_acceptsNestedData = true;

  /**
   * Indicates whether to adjust the usage of the attributes based on the statistics collected.
   */
  protected boolean m_adjustDataUsage = true;

  /**
   * Indicates whether to get statistics.
   */
  protected boolean m_getStatistics = false;

  /**
   * Selects the single-metric transactional form, which has one row for the attribute column.
   */
  private boolean m_bSingleMetric = false;

  /**
   * Indicates whether this data source was created from ODM or not.
   */
  protected boolean m_loadFromODM = false;

  /**
   * mining model if our source is ODM
   */
  protected Model m_miningModel = null;

  /**
   * if data source is transactional, lets save the column names for attribute
   * 'field' and attribute 'value.'
   */
  protected String m_attribute_column_name = null;
  protected String m_value_column_name = null;
  protected String m_seqid_column_name = null;

  /**
   * we will maintain a vector of our complete list of attributes as derived from the table meta data - so as
   * to allow us to access non-active attributes in the build wizard.
   */
  protected Vector m_allAttributes = new Vector();

   /**
    * Value columns whose data type cannot be handled.
    */
   protected Vector m_skippedAttributes = new Vector();

   /**
   * if source table format is transactional, we indicate that here.
   */
  protected boolean m_FormatIsTransactional = false;

  /**
   * the number of cases, -1 while not counted.
   */
  protected int m_caseCount = -1;
  public static final int CASE_COUNT = 0;

  /**
   * if the attributes are nested attributes, we save the number of values in a nested attribute table.
   */
  protected Hashtable m_nestedAttributeCount = new Hashtable();
  /**
   * Maps attribute name to row index; it must be rebuilt whenever rows move, as sort does.
   */
  protected Hashtable m_NameRow = new Hashtable();
   /**
    * if the attributes are nested attributes or transactional attributes, we save the map
    * of attribute name to attribute value.
    */
   protected Hashtable m_AttributeNameValueMap;


   protected AbstractActivity getActivity()
   {
      return m_activity;
   }

  /**
   * To overRide the euristic of deciding what is categorical and what is numerical.
   * If this is set to true, numeric columns without fractions are not turned categorical
   * because of a small number of distinct values.
   *
   * @param bOverRideEuristics  if true, turn off the euristics
   */
  public void setBuildStep( boolean bOverRideEuristics )
  {
    // Affects only statistics gathered afterwards.
    m_bOverRideEuristics = bOverRideEuristics;
  }

  protected void setDataLocation (String location)
  {
    m_dataLocation = location;
  }
  public String getAttributeColumnName()
  {
     return m_attribute_column_name;
  }
  public String getValueColumnName()
  {
     return m_value_column_name;
  }
  public String getSeqIdName()
  {
     return m_seqid_column_name;
  }
   public Vector getSkippedAttributes()
  {
     return m_skippedAttributes;
  }
  // if it is a transactional case table,
  // this gives a (short) name vs its attribute value column name.
  //
  public String getValueColumn( String attributeName )
  {
     // Only the single-metric form fills this map, with one entry from attribute column to value
     // column.
     if( m_AttributeNameValueMap == null )
        return null;

     Object val = m_AttributeNameValueMap.get( attributeName );
     return (String) val;
  }
  //
  // if it is a nested attribute table,
  // this gives a (short) name vs number-of-values count.
  //
  public Integer getNestedAttributeCount( String attributeName )
  {
     // Counts exist only for rows with complex attribute info, once statistics have run; otherwise
     // returns null.
     if( m_nestedAttributeCount == null )
        return null;

     Object val = m_nestedAttributeCount.get( attributeName );
     return (Integer) val;
  }

  /**
   * Loads only the user preferences, which supply the sample size, the unique percentage and the
   * categorical cutoff.
   */
  public LDSDataSource() throws Exception
  {
     m_preferences = UserPreferences.getInstance();
  }

  public int getCaseCount()
  {
     return m_caseCount;
  }

   protected void countCasesFrom2DDBTable( Connection conn, String dbTableName, String table_owner ) throws SQLException
   {
      // -1 means not yet counted; once a count is set, later calls keep it.
      if( m_caseCount != -1 )
         return; // already done!

      // Owner and table name are double-quoted, so they must match the dictionary case exactly.
      String SQL =  "select COUNT(*) FROM \"" + table_owner + "\".\"" + dbTableName + "\"";

      CallableStatement stmt = null;
      ResultSet rset = null;
      try
      {
         stmt = conn.prepareCall(SQL);
         rset = stmt.executeQuery( );
         if( rset.next() )
            m_caseCount = rset.getInt(1);
      }
      catch (SQLException e)
      {
         // The exception is printed and rethrown; m_caseCount stays -1, so the sampling view keeps
         // counting rows itself.
         e.printStackTrace();
         throw e;
      }
      finally
      {
         if( rset != null ) rset.close();
         if (stmt != null) { stmt.close(); }
      }

   }


   protected void countCasesFromTransactionalDBTable( Connection conn, String dbTableName, String table_owner, String case_name ) throws SQLException
   {
      CallableStatement stmt = null;
      ResultSet rset = null;
      // Counts distinct case ids. Unlike the 2D count, this method is not guarded and overwrites
      // an existing count. case_name is inserted as given, without quotes.
      String SQL =  "select COUNT(DISTINCT ("+ case_name + ")) from " +
                    "\"" + table_owner + "\".\"" + dbTableName + "\"";

      try
      {
         stmt = conn.prepareCall(SQL);
         rset = stmt.executeQuery( );
         if( rset.next() )
            m_caseCount = rset.getInt(1);
      }

      finally
      {
         if( rset != null ) rset.close();
         if (stmt != null) { stmt.close(); }
      }

   }


  /**
   * Constructor for building a DataSource from a 2D database table.
    * @param conn  connection to use
   * @param getStatistics indicates whether statistics are collected.
   */
  public LDSDataSource(javax.datamining.resource.Connection conn, String schemaName, String tableName, boolean acceptsTextData, boolean getStatistics)
  {
    // Delegates with nested data accepted and usage adjustment on.
    this( conn, schemaName, tableName, acceptsTextData, true, true, getStatistics);
  }


  /**
   * Constructor for building a DataSource from a 2D database table.
    * @param conn  connection to use
   * @param getStatistics indicates whether statistics are collected.
   * @param adjustUsage adjust the data usage based on gathered statistics
   */
  public LDSDataSource(javax.datamining.resource.Connection conn, String schemaName, String tableName, boolean acceptsTextData, boolean acceptsNestedData, boolean adjustUsage, boolean getStatistics)
  {
    super( conn, schemaName, tableName );
    m_acceptsTextData = acceptsTextData;
    m_acceptsNestedData = acceptsNestedData;
    m_adjustDataUsage = adjustUsage;
    m_getStatistics = getStatistics;

    m_preferences = UserPreferences.getInstance();
  }

  /**
   * Constructor for building a DataSource from a 2D database table or transactional table.
    * @param conn  connection to use
   * @param getStatistics indicates whether statistics are collected.
   * @param bSingleMetric indicates a single-metric transactional table.
   */
  public LDSDataSource(Connection conn, DataState dataState, String schemaName, String tableName, boolean acceptsTextData, boolean getStatistics, boolean bSingleMetric)
  {
    super( conn, dataState, schemaName, tableName );
    m_acceptsTextData = acceptsTextData;
    m_acceptsNestedData = true;
    m_adjustDataUsage = true;
    m_getStatistics = getStatistics;
    // Only this constructor sets the single-metric flag; the others leave it false.
    m_bSingleMetric = bSingleMetric;

    m_preferences = UserPreferences.getInstance();
  }

  /**
   * Constructor for building a DataSource from a 2D database table or transactional table with multiple records per case id.
    * @param conn  connection to use
   * @param getStatistics indicates whether statistics are collected.
   */
  public LDSDataSource(Connection conn, DataState dataState, String schemaName, String tableName, boolean acceptsTextData, boolean getStatistics)
  {
    // Delegates with nested data accepted and usage adjustment on.
    this( conn, dataState, schemaName, tableName, acceptsTextData, true, true, getStatistics);
  }


  /**
   * Constructor for building a DataSource from a 2D database table or transactional table.
   * if the data state is transactional, we create an lds from the attributes not the values.
    * @param conn  connection to use
   * @param getStatistics indicates whether statistics are collected.
   * @param adjustUsage adjust the data usage based on gathered statistics
   */
  public LDSDataSource(Connection conn, DataState dataState, String schemaName, String tableName, boolean acceptsTextData, boolean acceptsNestedData, boolean adjustUsage, boolean getStatistics)
  {
    super( conn, dataState, schemaName, tableName );
    m_acceptsTextData = acceptsTextData;
    m_acceptsNestedData = acceptsNestedData;
    m_adjustDataUsage = adjustUsage;
    m_getStatistics = getStatistics;

    m_preferences = UserPreferences.getInstance();
  }

/**
 * Constructor for building a bare Data Source.
   * @param conn  connection to use
 */
  public LDSDataSource(javax.datamining.resource.Connection conn, String schemaName, String tableName)
  {
    super( conn, schemaName, tableName );

    m_preferences = UserPreferences.getInstance();
  }

  /**
   * Constructor for building a DataSource using a model.
    * @param conn  connection to use
   * @param model  mining model
   */
  public LDSDataSource(javax.datamining.resource.Connection conn, Model model)
  {
     // Model-based sources have no schema and take the model name as table name. Their rows come
     // from the model signature, not from the database.
     super( conn, null, model.getName() );

     m_miningModel = model;
     m_loadFromODM = true;

     m_preferences = UserPreferences.getInstance();
  }

  /**
   * Constructor for building a DataSource using a model.
   * @param acceptsTextData true if text is accepted
   * @param getStatistics do the statistics
    * @param conn  connection to use
   * @param model  mining model
   */
  public LDSDataSource(javax.datamining.resource.Connection conn, Model model, boolean acceptsTextData, boolean getStatistics)
  {
    this( conn, model, acceptsTextData, true, true, getStatistics);
  }


  /**
   * Constructor for building a DataSource using a model.
   * @param acceptsTextData true if text is accepted
   * @param acceptsNestedData true id nested data is accepted
   * @param adjustDataUsage indicates if data should be adjusted in a usage sense or not.
   * @param getStatistics do the statistics
    * @param conn  connection to use
   * @param model  mining model
   */
  public LDSDataSource(javax.datamining.resource.Connection conn, Model model, boolean acceptsTextData, boolean acceptsNestedData, boolean adjustDataUsage, boolean getStatistics)
  {
    super( conn, null, model.getName() );

    m_miningModel = model;
    m_loadFromODM = true;
    m_acceptsTextData = acceptsTextData;
    m_acceptsNestedData = acceptsNestedData;
    m_adjustDataUsage = adjustDataUsage;
    m_getStatistics = getStatistics;

    m_preferences = UserPreferences.getInstance();
  }

  /**
   * Generates the schema qualified table name for this data source
   *
   * @return the schema qualified table name
   */
  public String getDataSource()
  {
    return (new StringBuffer().append(m_schema).append(".").append(m_table)).toString();
  }

  /**
   * Returns true if any of the settings have strayed from the default
   *
   * @return true if any of the settings have strayed from the default
   */
  public boolean isDirty()
  {
    boolean bDirty = false;

    // Only two deviations count as dirty: an excluded row, or a NUMBER, FLOAT or DATE column
    // switched to categorical. The scan stops at the first.
    for (int i = 0; i < getRowCount(); i++)
    {
      if (!((Boolean) getData(INCLUDE, i)).booleanValue())
      {
        bDirty = true;

        break;
      }

      String sAttr = (String) getData(NAME, i);
      String sDataType = (String) getData(DATA_TYPE, i);
      String sMiningType = (String) getData(MINING_TYPE, i);
      if (sMiningType.equals("categorical"))
      {
        if (sDataType.equals("NUMBER") || sDataType.equals("FLOAT") ||
            sDataType.equals("DATE"))
        {
          bDirty = true;

          break;
        }
      }
    }

    return bDirty;
  }

  /**
   * Generates the SQL string that relects the contents of the rowset.
   *
   * @return the SQL string
   */
  public String getSQLString()
  {
    int rows = this.getRowCount();

    // Returns null when there are no rows.
    if (rows == 0)  // forms are empty
    {
      return null;
    }
    else
    {
      StringBuffer sb = new StringBuffer("SELECT ");

      int iCountParams = 0;
      for (int i = 0; i < rows; i++)
      {
        boolean bSelected = ((Boolean) getData(INCLUDE, i)).booleanValue();

        if (bSelected)
        {
          String sName = (String) getData(NAME, i);
          String sDataType = (String) getData(DATA_TYPE, i);
          String sFormType = (String) getData(MINING_TYPE, i);

          if (iCountParams > 0)
          {
            sb.append(",");
          }

          // are we converting a number or a float to categorical?
          if ((sDataType.equals("NUMBER") || sDataType.equals("FLOAT")) &&
             sFormType.equals("categorical"))
          {
            // TO_CHAR keeps the quoted attribute name as alias, so the result columns keep the
            // attribute names.
            sb.append("TO_CHAR(" + "\"" + sName + "\"" + ") " + "\"" + sName + "\"");
          }

          // are we converting a date to categorical?  We don't really care what format to make the date string into
          // so use the default.
          else if (sDataType.equals("DATE") && sFormType.equals("categorical"))
          {
            sb.append("TO_CHAR(" + "\"" + sName + "\"" + ") " + "\"" + sName + "\"");
          }

          else
          {
            sb.append("\"" + sName + "\"");
          }

          iCountParams++;
          }
      }

      sb.append(" FROM ");

      // do we have a schema name?
      if (m_schema != null)
      {
        sb.append("\"" + m_schema + "\"");

        if (m_table != null)
        {
          sb.append(".\"" + m_table + "\"");
        }
      }
      else  // no schema name...is there a table name?
      {
        if (m_table != null)
        {
          sb.append("\"" + m_table + "\"");
        }
        else  // select from a dual if neither schema nor table is there
        {
          sb.append("DUAL");
        }
      }
      return sb.toString();
    }
  }

  protected void createData() throws Exception
  {
	  // Rows are loaded only when m_loadFromDMS is set, and a model takes precedence over the
	  // table.
	  if (m_loadFromDMS)
     {
	    if (m_loadFromODM)
	    {
	       createDataFromODMModel();
	    }
	    else
       {
	       createDataFromDB();
	    }
	  }
	}

  protected void createDataFromDB() throws SQLException, DM4JException,Exception
  {
	  // This quoted location is what the sampling views and the statistics read from.
	  setDataLocation( "\"" + m_schema + "\".\"" + m_table + "\"");
     // The transactional layout applies only to a MultiRecordCaseData in multiple-record format;
     // the single-metric flag then picks the form.
     if ((m_dataState != null) && (m_dataState instanceof MultiRecordCaseData) && (((MultiRecordCaseData) m_dataState).isMultipleRecordCaseFormat()) )
     {
        m_FormatIsTransactional = true;
        if( m_bSingleMetric == false )
          formLDSFromTransactionalDBTable( m_conn, m_table, m_schema );
        else
          formLDSFromTransactionalDBTableSM( m_conn, m_table, m_schema );
     }
     else
     {
        m_FormatIsTransactional = false;
        formLDSFrom2DDBTable( m_conn, m_table, m_schema );
     }
  }

  protected void formLDSFrom2DDBTable(Connection conn, String dbTableName, String table_owner) throws SQLException,Exception
  {
    String  sqlStr;

    // The outer join (+) against enabled primary-key constraints keeps every column, with
    // CONSTRAINT_TYPE null outside the key. Rows come ordered by column name.
    sqlStr = "SELECT c.COLUMN_NAME, c.DATA_TYPE, con.CONSTRAINT_TYPE " +
              "FROM all_tab_columns c, " +
             "(SELECT cn.OWNER, cn.TABLE_NAME, cn.COLUMN_NAME, cd.CONSTRAINT_TYPE " +
               "FROM all_cons_columns cn, all_constraints cd " +
               "WHERE cn.OWNER = cd.OWNER " +
               "AND cn.TABLE_NAME = cd.TABLE_NAME " +
               "AND cn.CONSTRAINT_NAME = cd.CONSTRAINT_NAME " +
               "AND 'P' = cd.CONSTRAINT_TYPE " +
               "AND " + "'" + PRIMARY_KEY + "'" + " = cd.STATUS) con " +
               "WHERE c.OWNER = ? " +
               "AND c.TABLE_NAME = ? " +
               "AND c.OWNER = con.OWNER(+) " +
               "AND c.TABLE_NAME = con.TABLE_NAME(+) " +
               "AND c.COLUMN_NAME = con.COLUMN_NAME(+) " +
               "ORDER BY column_name ASC";


    String           m_columnName;
    String           m_columnDataType;
    String           m_constraintType;
    CallableStatement stmt = null;
    ResultSet    rset = null;
    Vector           columnVector_numeric = new Vector();
    Hashtable        columnHash_numeric = new Hashtable();
    Vector           columnVector_categoric = new Vector();
    Hashtable        columnHash_categoric = new Hashtable();

    try                                        // to run the query
    {
      stmt = conn.prepareCall(sqlStr);
      int bindIdx = 1;
      int rowCount = 0;

      stmt.setString (bindIdx++, table_owner);
      stmt.setString (bindIdx++, dbTableName);

      rset = stmt.executeQuery( );

      while(rset.next())
      {
        boolean exclude = false;
        boolean uniquesampling = false;

        m_columnName = rset.getString("COLUMN_NAME");
        m_columnDataType = rset.getString("DATA_TYPE");
        m_constraintType = rset.getString("CONSTRAINT_TYPE");

        String mining_type;

        // The mining type starts from the database type. DATE and character types start
        // categorical; numeric types may later turn categorical through the statistics. Unlisted
        // types are excluded and marked notApplicable.
        if(m_columnDataType.compareTo("NUMBER") == 0)
        {
          mining_type = "numerical";
        }
        else if(m_columnDataType.compareTo("DM_NESTED_NUMERICALS") == 0)
        {
          mining_type = "numerical";
        }
        else if(m_columnDataType.compareTo("DM_NESTED_CATEGORICALS") == 0)
        {
          mining_type = "categorical";
        }
        else if(m_columnDataType.compareTo("DATE") == 0)
        {
           mining_type = "categorical";
        }
        else if(m_columnDataType.compareTo("VARCHAR2") == 0 || m_columnDataType.compareTo("CHAR") == 0  )
        {
           mining_type = "categorical";
        }
        else if (m_columnDataType.compareTo("FLOAT") == 0)
        {
          mining_type = "numerical";
        }
        else
        {
           mining_type = "notApplicable";
           exclude = true;
        }

        // Rows are appended in query order, so rowCount is both the row index and the value stored
        // in m_NameRow.
        addRows(rowCount,1);

       if ((m_columnName.compareTo(ActivityUtils.getCaseIdName()) == 0) || ("P".equals(m_constraintType)))
       {
           super.setData(USAGE_TYPE, rowCount, "caseId");
           super.setData(DEFAULT_USAGE_TYPE,rowCount, "caseId");
        }
        else
       {
        super.setData(USAGE_TYPE, rowCount, "active");
        super.setData(DEFAULT_USAGE_TYPE,rowCount, "active");
       }

       super.setData(INCLUDE, rowCount, exclude == true ? Boolean.FALSE : Boolean.TRUE);
       super.setData(DEFAULT_INCLUDE, rowCount, exclude == true ? Boolean.FALSE : Boolean.TRUE);
       super.setData(NAME, rowCount, m_columnName);
       m_NameRow.put( m_columnName, new Integer(rowCount) );
       m_allAttributes.add( m_columnName );
       super.setData(DATA_TYPE, rowCount, m_columnDataType);
       super.setData(MINING_TYPE, rowCount, mining_type);
       super.setData(DEFAULT_MINING_TYPE, rowCount, mining_type);
       // uniquesampling is always false here, so sparsity starts off for every table column.
       super.setData(SPARSE, rowCount, new Boolean(uniquesampling));
       super.setData(DEFAULT_SPARSE, rowCount, new Boolean(uniquesampling));
       super.setData(COMPLEX_ATTRIBUTE, rowCount, null );

       // If we're getting stats
       if (m_getStatistics)
      {
         boolean bSkipStats = false;
         // without an activity, nested columns get no statistics
         if( m_activity == null && ( m_columnDataType == null ||
                  m_columnDataType.equals( "DM_NESTED_NUMERICALS" ) ||
                  m_columnDataType.equals( "DM_NESTED_CATEGORICALS" ) ) )
            bSkipStats = true;

         if (!bSkipStats)
         {
            addColumnNamesForStats( columnVector_numeric, columnHash_numeric, columnVector_categoric, columnHash_categoric, m_columnName, m_columnDataType, mining_type, rowCount );
         }

      }

      rowCount++;

     }

        // Statistics run only when at least one column was found.
        if (this.getRowCount() > 0)
        {
          if (m_getStatistics)
          {
            // The case count must be taken before the sampling view is built, so that the
            // known-count form is used.
            countCasesFrom2DDBTable(conn, dbTableName, table_owner );
           // One query covers both the numeric and the categorical statistics.
           addAllStats(conn, columnVector_numeric, columnVector_categoric, columnHash_numeric, columnHash_categoric, getSamplingViewDefinition());

           columnHash_numeric.clear();
           columnVector_numeric.clear();
         }
     }
    }
    finally
    {
      if (stmt != null)
        stmt.close();
      if (rset != null)
        rset.close();
    }
  }

    protected boolean ignoreType(String columnDataType)
    {
       return true;
    }


    /**
     * Reads the data type of the value column of a transactional table.
     * Unsupported types give an empty string and are added to the skipped attributes.
     */
  protected String determineLDSTransactionalDataType(Connection conn, MultiRecordCaseData dataState,  String dbTableName, String table_owner) throws SQLException,  DM4JException,Exception
   {
                 String           m_columnName;
                 String           m_columnDataType;
                 int          m_columnPrecision;
                 int          m_columnScale;
                 int          m_columnLength;

                 CallableStatement stmt = null;
                 ResultSet    rset = null;
                 boolean gotRowWeNeed = false;


         m_columnDataType = null;
        String sql = "SELECT c.COLUMN_NAME, c.DATA_TYPE, " +
                 "c.DATA_SCALE,c.DATA_PRECISION, c.DATA_LENGTH,con.CONSTRAINT_TYPE " +
                 "FROM all_tab_columns c, " +
                 "(SELECT cn.OWNER, cn.TABLE_NAME, cn.COLUMN_NAME, cd.CONSTRAINT_TYPE " +
                 "FROM all_cons_columns cn, all_constraints cd " +
                 "WHERE cn.OWNER = cd.OWNER " +
                 "AND cn.TABLE_NAME = cd.TABLE_NAME " +
                 "AND cn.CONSTRAINT_NAME = cd.CONSTRAINT_NAME " +
                 "AND 'P' = cd.CONSTRAINT_TYPE " +
                 "AND " + "'" + PRIMARY_KEY + "'" + " = cd.STATUS) con " +
                 "WHERE c.OWNER = ? " +
                 "AND c.TABLE_NAME = ? " +
                 "AND c.OWNER = con.OWNER(+) " +
                 "AND c.TABLE_NAME = con.TABLE_NAME(+) " +
                 "AND c.COLUMN_NAME = con.COLUMN_NAME(+) " +
                 "AND c.COLUMN_NAME = ? " +
                 "ORDER BY column_name ASC";

         String           valueMappingName = dataState.getValueMapping();
         // The quote-doubled name is used only in the error message; the query binds the raw name.
         valueMappingName = TransformsDirector.getReplacedString(valueMappingName,  "'", "''");


         try
         {
           stmt = conn.prepareCall(sql);
           int bindIdx = 1;

           stmt.setString (bindIdx++, table_owner);
           stmt.setString (bindIdx++, dbTableName);
           stmt.setString (bindIdx++, dataState.getValueMapping());

           rset = stmt.executeQuery( );

           while(rset.next()) // will only get one row, hopefully.
           {
             // If more than one row comes back, the last one wins.
             gotRowWeNeed = true;
             m_columnName = rset.getString("COLUMN_NAME");
             m_columnDataType = rset.getString("DATA_TYPE");

             // JDBC getInt returns 0 for SQL NULL, so columns without scale or precision read as
             // 0.
             m_columnScale = rset.getInt("DATA_SCALE");
             m_columnPrecision = rset.getInt("DATA_PRECISION");
             m_columnLength = rset.getInt("DATA_LENGTH");

             if(m_columnDataType.compareTo("NUMBER") == 0)
             {
               m_columnDataType = "NUMBER";
             }
             else if((m_columnDataType.compareTo("VARCHAR2") == 0) || (m_columnDataType.compareTo("CHAR") == 0))
             {
               // Character columns of length 1 are reported as CHAR and all others as VARCHAR2,
               // whatever their declared type.
               if (m_columnLength == 1)
                  m_columnDataType = "CHAR";
               else
                 m_columnDataType = "VARCHAR2";
             } else {
               // we cant handle it.
                 m_columnDataType = "";
                 // The name is exposed through getSkippedAttributes; the empty type makes the
                 // single-metric form add no row.
                 m_skippedAttributes.add(m_columnName);
              }
           }

         }
         finally
         {
           if (stmt != null)
             stmt.close();
           if (rset != null)
             rset.close();
         }

         // No dictionary row means the value column is not in the table.
         if(gotRowWeNeed == false)
         {
            throw new DM4JException("No column definition found in table for column name: " + valueMappingName);
         }

   return(m_columnDataType);
 }


/**
 * Builds a single-row logical data definition for a single-metric transactional table.
 */
 protected void formLDSFromTransactionalDBTableSM(Connection conn, String dbTableName, String table_owner)
   throws SQLException, DM4JException,Exception
  {
     // The transactional forms require a MultiRecordCaseData state; anything else fails with an
     // exception without a message.
     if( ( m_dataState instanceof MultiRecordCaseData ) == false )
        throw new Exception( );

     MultiRecordCaseData dataState = (MultiRecordCaseData) m_dataState;
     String mining_type;

      String m_columnDataType = determineLDSTransactionalDataType(conn, dataState, dbTableName, table_owner);
      if(m_columnDataType.compareTo("NUMBER") == 0)
      {
        mining_type = "numerical";
      }
      else if(m_columnDataType.compareTo("DM_NESTED_NUMERICALS") == 0)
      {
        mining_type = "numerical";
      }
      else if(m_columnDataType.compareTo("DM_NESTED_CATEGORICALS") == 0)
      {
        mining_type = "categorical";
      }
      else if(m_columnDataType.compareTo("DATE") == 0)
      {
         mining_type = "categorical";
      }
      else if(m_columnDataType.compareTo("VARCHAR2") == 0 || m_columnDataType.compareTo("CHAR") == 0)
      {
         mining_type = "categorical";
      }
      else if (m_columnDataType.compareTo("FLOAT") == 0)
      {
        mining_type = "numerical";
      }
      else
      {
         // An empty type from determineLDSTransactionalDataType ends up here and leaves the data
         // source without rows.
         mining_type = "notApplicable";
         return ; // unsupported value column type
      }

    m_attribute_column_name = dataState.getAttributeNameMapping();
    m_value_column_name = dataState.getValueMapping();
    m_seqid_column_name = dataState.getSequenceIDMapping();

    m_AttributeNameValueMap = new Hashtable() ;
   // The map holds one entry, from attribute column to value column, and is read by
   // getValueColumn.
   m_AttributeNameValueMap.put( m_attribute_column_name, m_value_column_name );

   // Exactly one row at index 0, named after the attribute column.
   addRows(0,1);
   super.setData(INCLUDE, 0, Boolean.TRUE);
   super.setData(DEFAULT_INCLUDE, 0, Boolean.TRUE);

   super.setData(NAME, 0, m_attribute_column_name);
   m_NameRow.put( m_attribute_column_name, new Integer(0) );
   // m_allAttributes receives the value column, not the row name, so the sampling view selects the
   // value column.
   m_allAttributes.add( m_value_column_name );
   super.setData(DATA_TYPE, 0, m_columnDataType);
   super.setData(MINING_TYPE, 0, mining_type);
   super.setData(USAGE_TYPE, 0, "active");
   super.setData(DEFAULT_USAGE_TYPE, 0, "active");
   super.setData(DEFAULT_MINING_TYPE, 0, mining_type);
   super.setData(SPARSE, 0, Boolean.FALSE);
   super.setData(DEFAULT_SPARSE, 0, Boolean.FALSE);



    if (m_getStatistics)
   {
        String sqlS = getSamplingViewDefinition();
        Hashtable     columnHash_numeric = new Hashtable();
        Vector        columnVector_numeric = new Vector();
        Hashtable     columnHash_categoric = new Hashtable();
        Vector        columnVector_categoric = new Vector();

        // Statistics are keyed by the value column name but written to row 0.
        addColumnNamesForStats(columnVector_numeric, columnHash_numeric, columnVector_categoric, columnHash_categoric,
                              m_value_column_name,m_columnDataType,mining_type,0);

        // Only NUMBER and VARCHAR2 get statistics; a one-character value column, reported as CHAR,
        // gets none.
        if (m_columnDataType.equals("NUMBER"))
           addNumericStats(conn, columnVector_numeric, columnHash_numeric, sqlS);
        else if (m_columnDataType.equals("VARCHAR2"))
         addCategoricStats(conn, columnVector_categoric, columnHash_categoric, sqlS);

        columnHash_numeric.clear();
        columnHash_categoric.clear();
        columnVector_numeric.clear();
        columnVector_categoric.clear();
  }

  }

  protected void formLDSFromTransactionalDBTable( Connection conn, String dbTableName, String table_owner ) throws SQLException, DM4JException,Exception
  {
   if( ( m_dataState instanceof MultiRecordCaseData ) == false )
      throw new Exception( );

   MultiRecordCaseData dataState = (MultiRecordCaseData) m_dataState;
   // Every attribute row takes the value column's type. A failure here throws before any row
   // exists.
   String m_columnDataType = determineLDSTransactionalDataType(conn, dataState, dbTableName, table_owner);

   m_attribute_column_name = dataState.getAttributeNameMapping();
   m_value_column_name = dataState.getValueMapping();
   m_seqid_column_name = dataState.getSequenceIDMapping();

   // One row per distinct attribute name, sorted ascending. Oracle upper-cases the unquoted alias,
   // so it is read back as MYDISTINCTS.
   String sql = " SELECT DISTINCT \"" + m_attribute_column_name + "\" as myDistincts " +
                "FROM \"" + table_owner + "\".\"" + dbTableName + "\"" +
                " ORDER BY myDistincts ASC";

    String           m_columnName;
    CallableStatement stmt = null;
    ResultSet    rset = null;

        Hashtable     columnHash_numeric = new Hashtable();

    try                                        // to run the query
    {
      int rowCount = 0;
      stmt = conn.prepareCall(sql);
      rset = stmt.executeQuery( );

      while( rset.next() )
      {
         m_columnName = rset.getString("MYDISTINCTS");
         addRows(rowCount,1);
         super.setData(INCLUDE, rowCount, Boolean.TRUE);
         super.setData(DEFAULT_INCLUDE, rowCount, Boolean.TRUE);
         super.setData(NAME, rowCount, m_columnName);
         m_NameRow.put( m_columnName, new Integer(rowCount) );
         m_allAttributes.add( m_columnName );
         super.setData(DATA_TYPE, rowCount, m_columnDataType);
         // Every attribute row starts numerical, whatever the value column's type.
         super.setData(MINING_TYPE, rowCount, "numerical");
         super.setData(USAGE_TYPE, rowCount, "active");
         super.setData(DEFAULT_USAGE_TYPE, rowCount, "active");
         super.setData(DEFAULT_MINING_TYPE, rowCount, "numerical");
         super.setData(SPARSE, rowCount, Boolean.FALSE);
         super.setData(DEFAULT_SPARSE, rowCount, Boolean.FALSE);

        // Only the hash is filled, because the transactional statistics are matched by attribute
        // name.
        if (m_getStatistics)
         columnHash_numeric.put(m_columnName, new Integer(rowCount));
        rowCount++;
      }
      stmt.close();

      if (this.getRowCount() > 0)
      {
         if (m_getStatistics)
         {
            // getSamplingTXNViewDefinition returns the table location, so these statistics scan
            // the full table.
            addNumericStatsTX( conn, columnHash_numeric, getSamplingTXNViewDefinition() );
            columnHash_numeric.clear();
         }
      }
    }
    finally
    {
      if (stmt != null)
        stmt.close();

      if (rset != null)
        rset.close();
    }
  }

   /**
    * The column array for the table
    *
    * @return The column array for the table
    */
   protected ArrayOneDModel createColumns() throws Exception
   {
       addColumns(0,COLUMN_COUNT);

           // Label indexes follow the column constants, so 5 is usage type, 6 default mining type
           // and 7 default usage type. Index 13 (MIN) gets no label.
           String[] labels = new String[ COLUMN_COUNT ];

      labels[INCLUDE] = ResourceUtilities.getUILabel("DATA_USAGE_INCLUDE");
      labels[NAME] = ResourceUtilities.getUILabel("DATA_USAGE_ATTRIBUTE_NAME");
      labels[DATA_TYPE] =  ResourceUtilities.getUILabel("DATA_USAGE_DATA_TYPE");
      labels[MINING_TYPE] = ResourceUtilities.getUILabel("DATA_USAGE_MINING_TYPE");
      labels[SPARSE] = ResourceUtilities.getUILabel("DATA_USAGE_SPARSITY");
      labels[USAGE_TYPE] = "Usage type";
      labels[DEFAULT_USAGE_TYPE] = "Default usage type";
      labels[DEFAULT_MINING_TYPE] = "Default mining type";
      labels[DEFAULT_INCLUDE] = "Default include";
      labels[DEFAULT_SPARSE] = "Default sparsity";
      labels[COUNT] = ResourceUtilities.getUILabel("DATA_USAGE_COUNT");
      labels[NULLS] = ResourceUtilities.getUILabel("DATA_USAGE_MISSING");
      labels[CONTAINS_FLOATS] = "Contains floats indicator";
      labels[TOTAL_COUNT] = ResourceUtilities.getUILabel("DATA_USAGE_SAMPLE_COUNT");
      labels[UNIQUE] = ResourceUtilities.getUILabel("DATA_USAGE_UNIDUE");
      labels[COMPLEX_ATTRIBUTE] = "Complex Attribute";
      ArrayOneDModel columnarray = new ArrayOneDModel(labels);

      return columnarray;
   }

   public Vector getAttributes(boolean onlyIncluded, boolean allowText)
   {
    // The second flag is passed on as onlyEligibleForTarget, and eligibility is checked for
    // classification.
    return getAttributes(onlyIncluded, allowText,CLASSIFICATION);
   }

  /*
   * Get a vector of attribute names, optionally only included ones and only those eligible as target.
   */
   public Vector getAttributes(boolean onlyIncluded, boolean onlyEligibleForTarget, int modelType)
   {
      Boolean include_flag = Boolean.FALSE;
      Vector v;

      if(onlyIncluded)
      {
         v =  new Vector(this.getRowCount());

         for (int i = 0; i < this.getRowCount(); i++)
         {
            include_flag = (Boolean) getData(INCLUDE,i);

            if (include_flag.booleanValue() == false)
               continue;

            if(onlyEligibleForTarget)
            {
               String data_type = (String) getData(DATA_TYPE, i);
               boolean notEligible = !isEligibleForTarget( data_type, modelType);
               if (notEligible)
                  continue;
            }

            v.add (getData(NAME,i));

         }

      return v;
   }
      else
      {
         v =  new Vector(this.getRowCount());
         for (int i = 0; i < this.getRowCount(); i++)
         {
            if(onlyEligibleForTarget)
            {
               String data_type = (String) getData(DATA_TYPE, i);
               boolean notEligible = !isEligibleForTarget( data_type, modelType);
               if (notEligible)
                  continue;
            }

          v.add (getData(NAME,i));
        }
      }

      return v;
   }


   private boolean isEligibleForTarget(String data_type, int modelType)
   {
      boolean isEligible;

      // Classification targets may be character or numeric. Any other model type, including
      // REGRESSION, accepts only FLOAT and NUMBER.
      if( modelType == CLASSIFICATION )
      {
        if(!data_type.equals("VARCHAR2") &&
          !data_type.equals("CHAR") &&
          !data_type.equals("FLOAT") &&
          !data_type.equals("NUMBER"))
          isEligible = false;
        else  isEligible = true;
      }
      else
      {
         if(!data_type.equals("FLOAT") &&
            !data_type.equals("NUMBER") )
           isEligible = false;
        else  isEligible = true;
      }
    return isEligible;
   }

  public Vector getInEligibleTargetAttributeIndexes()
  {
   return( getInEligibleTargetAttributeIndexes(CLASSIFICATION) );
  }
  public Vector getInEligibleTargetAttributeIndexes(int modelType)
  {
   Vector v =  new Vector(this.getRowCount());

   for (int i = 0; i < this.getRowCount(); i++)
      {
          boolean notEligible = !isEligibleForTarget((String) getData(DATA_TYPE, i), modelType);
        // Indexes are returned as strings, e.g. "3".
        if (notEligible	)
          v.add(Integer.toString(i));
       }
     return v;
}

   public String getFirstQualifyingAttributeWithDataType (String[] sNumeric)
   {
      String  attname = null;

      // Rows are scanned first, so the result is the first row whose type matches any entry, not
      // the row matching the first entry. Returns null when nothing matches.
      for (int i = 0; i < this.getRowCount(); i++)
      {
         for( int n = 0; n < sNumeric.length; n++ )
        {
          if (sNumeric[n].equals(getData(DATA_TYPE, i)))
         {
            attname = (String) getData(NAME, i);
            n = sNumeric.length; // we are done.
            i = this.getRowCount();
         }
        }
      }
    return attname;
   }

  public void setData(int colIndex, int rowIndex, Object obj)
  {
     super.setData(colIndex, rowIndex, obj);
  }

   /**
    * Get the summation of the number of attributes not marked as tagets
    * that are used
    *
    * @return the summation of the number of attributes not marked as tagets
    * that are used
    */
   public int getActiveAttributeCountExcludingTargets()
   {
      int attributeCount = 0;

      for (int i = 0; i < this.getRowCount(); i++)
      {
         boolean participate = ((Boolean) this.getData(INCLUDE, i)).booleanValue();
         if( participate )
         {
            boolean isTarget = ((String) this.getData(USAGE_TYPE, i)).equals("target");
            if( !isTarget )
            {
              // A nested attribute counts as its number of values; without a stored count it adds
              // nothing.
              Object obj = getData(COMPLEX_ATTRIBUTE, i);
                 if( obj != null ) // nested
                 {
                     String attName = (String) getData(NAME, i);
                     Integer oval = getNestedAttributeCount(attName);
                     if( oval != null )
                        attributeCount += (oval.intValue());

                 }
                 else
                     attributeCount++;

            }
         }
      }

      return attributeCount;
   }

   /**
    * Get the number of attributes that are marked as text
    *
    * @param onlyUsed if true, only used attributes are
    * counted
    *
    * @return the number of attributes that are marked as text
    */
   public int getCountOfTexts(boolean onlyUsed)
   {
      int attributeCount = 0;

      for (int i = 0; i < this.getRowCount(); i++)
      {
         if (((String) this.getData(MINING_TYPE, i)).equals("text"))
         {
            if (onlyUsed)
            {
               boolean used = ((Boolean) this.getData(INCLUDE, i)).booleanValue();

               if( used )
               {
                  int numberOfValues = 1;

                  attributeCount += numberOfValues;
               }
            }
            else
            {
               int numberOfValues = 1;

               attributeCount += numberOfValues;
            }
         }
      }

      return attributeCount;
   }
   public Vector getInEligibleTextSequenceAttributes(boolean checkSequence)
  {
   Vector v =  new Vector(this.getRowCount());

   for (int i = 0; i < this.getRowCount(); i++)
      {
          String dataType = (String) getData(DATA_TYPE, i);
          Double min = (Double) getData(MIN, i);
          Integer count = (Integer) getData(COUNT, i);
          Integer countTotal = (Integer) getData(TOTAL_COUNT, i);
          // Numeric columns whose distinct count equals the sampled total, i.e. every value
          // differs, as in a sequence. Rows without statistics are skipped.
          if ((dataType.equals("FLOAT") || dataType.equals("NUMBER"))
               && count != null && countTotal != null && count.intValue() == countTotal.intValue())
          {
            // With checkSequence, only the rows already excluded are returned.
            if( checkSequence )
            {
               boolean usage = ((Boolean) getData(INCLUDE, i)).booleanValue();
               if( usage == false ) // ineligible
                  v.add(Integer.toString(i));
            }
            else
               v.add(Integer.toString(i));
          }
        }
     return v;
  }


   /**
    * Get the summation of the number of attributes, including those marked as tagets
    * that are used
    *
    * @return the summation of the number of attributes, including those marked as tagets
    * that are used
    */
   public int getActiveAttributeCountIncludingTargets()
   {
      int attributeCount = 0;

      for (int i = 0; i < this.getRowCount(); i++)
      {
         boolean participate = ((Boolean) this.getData(INCLUDE, i)).booleanValue();
         if( participate )
         {
              Object obj = getData(COMPLEX_ATTRIBUTE, i);
                 if( obj != null ) // nested
                 {
                     String attName = (String) getData(NAME, i);
                     Integer oval = getNestedAttributeCount(attName);
                     if( oval != null )
                        attributeCount += (oval.intValue());

                 }
                 else
                     attributeCount++;

          }
      }

        return attributeCount;
   }

   /**
    * Get the number of attributes that are marked as categorical.  This must take into account nested categoricals
    * , and each categorical value in each nested categorical attribute.
    *
    * @param onlyUsed if true, only used attributes are
    * counted
    *
    * @return the number of attributes that are marked as Categorical
    */
   public int getCountOfCategoricals(boolean onlyUsed)
   {
      int attributeCount = 0;

      for (int i = 0; i < this.getRowCount(); i++)
      {
         if (((String) this.getData(MINING_TYPE, i)).equals("categorical"))
         {
            // Targets are not counted.
            if (!((String) this.getData(USAGE_TYPE, i)).equals("target"))
               {
            int numberOfValues = 1;
            // A nested categorical counts once per distinct value from the statistics, e.g. a
            // COUNT of 12 adds 12; without statistics it adds 1.
            if (((String)this.getData(DATA_TYPE, i)).equals("DM_NESTED_CATEGORICALS"))
                  {
            Integer countObject = (Integer) this.getData(COUNT, i);
                     if (countObject != null)
               {
                  numberOfValues = countObject.intValue();
               }
            }

            if (onlyUsed)
            {
               boolean used = ((Boolean) this.getData(INCLUDE, i)).booleanValue();

               if( used )
               {
                  attributeCount += numberOfValues;
               }
            }
            else
            {
               attributeCount += numberOfValues;
            }
         }
      }
   }

   return attributeCount;
}

   /**
    * Get the number of attributes that are marked as numerical.  This must take into account nested numericals
    * , and each Numeric value in each nested numeric attribute.
    *
    * @param onlyUsed if true, only used attributes are
    * counted
    *
    * @return the number of attributes that are marked as Numeric
    */
   public int getCountOfNumericals(boolean onlyUsed)
   {
      int attributeCount = 0;

      for (int i = 0; i < this.getRowCount(); i++)
      {
         if (((String) this.getData(MINING_TYPE, i)).equals("numerical"))
         {
            if (!((String) this.getData(USAGE_TYPE, i)).equals("target"))
               {
            int numberOfValues = 1;
            // A nested numerical counts once per distinct value from the statistics; without
            // statistics it adds 1.
            if (((String)this.getData(DATA_TYPE, i)).equals("DM_NESTED_NUMERICALS"))
                  {
            Integer countObject = (Integer) this.getData(COUNT, i);
                     if (countObject != null)
               {
                  numberOfValues = countObject.intValue();
               }
            }

            if (onlyUsed)
            {
               boolean used = ((Boolean) this.getData(INCLUDE, i)).booleanValue();

               if( used )
               {
                  attributeCount += numberOfValues;
               }
            }
            else
            {
               attributeCount += numberOfValues;
            }
         }
      }
   }

   return attributeCount;
}

   /**
    * Get the number of attributes that are String type
    *
    * @param onlyUsed if true, only used attributes are
    * counted
    *
    * @return the number of attributes that are String
    */
   public int getCountOfStringAttributes(boolean onlyUsed)
   {
      int attributeCount = 0;

      for (int i = 0; i < this.getRowCount(); i++)
      {
         if (((String) this.getData(DATA_TYPE, i)).equals("VARCHAR2") || ((String) this.getData(DATA_TYPE, i)).equals("CHAR"))
         {
            if (onlyUsed)
            {
               boolean used = ((Boolean) this.getData(INCLUDE, i)).booleanValue();

               if( used )
               {
                  attributeCount++;
               }
            }
            else
            {
               attributeCount++;
               }
            }
      }

      return attributeCount;
   }

   /**
    * Get the number of attributes that are Float type
    *
    * @param onlyUsed if true, only used attributes are
    * counted
    *
    * @return the number of attributes that are Float
    */
   public int getCountOfFloatAttributes(boolean onlyUsed)
   {
      int attributeCount = 0;

      for (int i = 0; i < this.getRowCount(); i++)
      {
         if (((String) this.getData(DATA_TYPE, i)).equals("FLOAT"))
         {
            if (onlyUsed)
            {
               boolean used = ((Boolean) this.getData(INCLUDE, i)).booleanValue();

               if( used )
               {
                  attributeCount++;
               }
            }
            else
            {
               attributeCount++;
            }
         }
      }

      return attributeCount;
   }
  /*
   * get the row index for the column name
   */
  public int getAttributeIndex(String settingName)
  {
    // Returns -1 for an unknown name. The index is valid only since the last load or sort.
    Object val = m_NameRow.get(settingName);
     if( val == null )
      return -1;
      return ( (Integer) val).intValue();
   }

   public String getAttributeDataType( String attributeName )
   {
      String value = null;
      int index = getAttributeIndex( attributeName );
      if( index >= 0 )
         value = (String) getData( DATA_TYPE, index );
      return value;
   }

  protected void createDataFromODMModel() throws SQLException, Exception
   {
      createDataFromModel(m_miningModel);
   }

   /**
    * Creates a row set from an ODM model
    *
    * @param model ODM model
    */
   protected void createDataFromModel(Model model) throws SQLException, Exception
   {
      Vector        columnVector_numeric = new Vector();
      Hashtable     columnHash_numeric = new Hashtable();
      Vector        columnVector_categoric = new Vector();
      Hashtable     columnHash_categoric = new Hashtable();
      Connection conn = m_conn;
      int rowCount = 0;

      // For supervised models the target goes first, at row 0.
      if( model instanceof SupervisedModel )
      {
         String targetAttributeName = ((SupervisedModel)model).getTargetAttributeName();

         // If this is a supervised model, add the target first
         if( targetAttributeName != null )
         {
            AttributeType miningType = null;
            AttributeDataType dataType = null;
            if( model instanceof ClassificationModel )
            {
               dataType = ((ClassificationModel)model).getTargetCategorySet().getDataType();
               // Classification targets of any other data type leave miningType null, which
               // translateMiningType turns into "".
               if( dataType == AttributeDataType.stringType)
               {
            miningType = AttributeType.categorical;
         }
               else if( dataType == AttributeDataType.doubleType || dataType == AttributeDataType.integerType )
         {
            miningType = AttributeType.numerical;
         }
            }
            else if( model instanceof RegressionModel )
            {
               dataType = AttributeDataType.doubleType;
         miningType = AttributeType.numerical;
            }


            addRows(rowCount, 1);
            super.setData(NAME, rowCount, targetAttributeName);
          m_NameRow.put( targetAttributeName, new Integer(rowCount) );
            String val = translateDataType(dataType);
            super.setData(DATA_TYPE, rowCount, val);
            val = translateMiningType(miningType);
            super.setData(MINING_TYPE, rowCount, val);
          String usageType =  "target";
            super.setData(USAGE_TYPE, rowCount, usageType);
            super.setData(DEFAULT_USAGE_TYPE, rowCount, usageType);
            super.setData(DEFAULT_MINING_TYPE, rowCount, val);
            super.setData(INCLUDE, rowCount, Boolean.TRUE);
            super.setData(DEFAULT_INCLUDE, rowCount, Boolean.TRUE);
            super.setData(SPARSE, rowCount, Boolean.TRUE);
            super.setData(DEFAULT_SPARSE, rowCount, Boolean.TRUE);

            rowCount++;
         }
      }

      // Loop thru the attributes of the signature
      for (SignatureAttribute attribute : (Collection<SignatureAttribute>) (Collection) model.getSignature().getAttributes())
      {
         String attributeName = attribute.getName();
         AttributeType attributeMiningType = attribute.getAttributeType();
         AttributeDataType attributeDataType = attribute.getDataType();

         addRows(rowCount, 1);
         super.setData(NAME, rowCount, attributeName);
         m_NameRow.put( attributeName, new Integer(rowCount) );
         String dataTypeVal = translateDataType(attributeDataType);
         super.setData(DATA_TYPE, rowCount, dataTypeVal);
         String val = translateMiningType(attributeMiningType);
         super.setData(MINING_TYPE, rowCount, val);
         String usageType =  "active";
         super.setData(USAGE_TYPE, rowCount, usageType);
         super.setData(DEFAULT_USAGE_TYPE, rowCount, usageType);
         super.setData(DEFAULT_MINING_TYPE, rowCount, val);
         super.setData(INCLUDE, rowCount, Boolean.TRUE);
         super.setData(DEFAULT_INCLUDE, rowCount, Boolean.TRUE);
         super.setData(SPARSE, rowCount, Boolean.TRUE);
         super.setData(DEFAULT_SPARSE, rowCount, Boolean.TRUE);

         // The target is not gathered for statistics.
         if (m_getStatistics)
         {
            // updates columnVector and columnHash for cat and num columns with name, type and row index
            addColumnNamesForStats (columnVector_numeric, columnHash_numeric, columnVector_categoric, columnHash_categoric,
                                    attributeName, dataTypeVal, val,rowCount);
         }

         rowCount++;
      }

      //get the statistics for numeric and categorical
      if (this.getRowCount() > 0 || m_getStatistics)
      {
        // With statistics off, the vectors stay empty and both calls return at once.
        String sqlS = getSamplingViewDefinition();
        addNumericStats(conn, columnVector_numeric, columnHash_numeric, sqlS);
        addCategoricStats(conn, columnVector_categoric, columnHash_categoric, sqlS);

        columnHash_numeric.clear();
        columnVector_numeric.clear();
      }
   }


   /**
    * Compares with another LDS and returns the row indexes of columns that are not found
    * in the other LDS with the same name and data type.
    *
    * @param otherLDS the other LDS
    * @return a Vector of Integer row indexes that were not compatible
    */
   public Vector validateCompatibilityReturnsIntegerVector( LDSDataSource otherLDS )
   {
      // Both sources are sorted by name (column 1), which callers see. The returned indexes refer
      // to the sorted order.
      this.sort(NAME, true);
      otherLDS.sort(NAME, true);

      Vector nonCompatibleColumns = new Vector();

    for(int i=0;i<this.getRowCount();i++)
    {
      boolean found = false;
      for(int k=0;k<otherLDS.getRowCount();k++)
        {

          if(((String)this.getData(NAME,i)).equals(((String)otherLDS.getData(NAME,k))) &&
           ((String)this.getData(DATA_TYPE,i)).equals(((String)otherLDS.getData(DATA_TYPE,k))))
        {
           found = true;
           k=otherLDS.getRowCount();
        }
      }

      if(!found)
      {
         nonCompatibleColumns.add(new Integer(i));
      }
    }

    return nonCompatibleColumns;
    }


   /**
    * Compares the included attributes with another LDS, copies their settings over and
    * returns the names of the attributes that are not compatible.
    */
   public Vector validateCompatibility(LDSDataSource otherLDS, boolean checkTargets )
   {
      this.sort(NAME, true);
      otherLDS.sort(NAME, true);

      Vector nonCompatibleColumns = new Vector();

       // Every row of the other source is excluded first; only rows matched by an included row
       // here are switched back, taking this row's settings.
       for( int k=0; k<otherLDS.getRowCount(); k++)
       {
          otherLDS.setData(INCLUDE, k, Boolean.FALSE);
       }

    for(int i=0;i<this.getRowCount();i++)
    {
       // Excluded rows count as compatible.
       boolean currentStatus = true;
       if( ((Boolean)this.getData(INCLUDE,i)).booleanValue() )
       {
        if(((String) this.getData(USAGE_TYPE, i)).equals("target"))
         {
            // A target is checked only when checkTargets is set; otherwise it is accepted.
            if( checkTargets ) // target types
                currentStatus = performDataToModelCompatiblityCheck(otherLDS,i);
          }
            else
                currentStatus = performDataToModelCompatiblityCheck(otherLDS,i);
      }

      if( currentStatus == false )
          nonCompatibleColumns.add( getData(NAME, i) );

     }

    return nonCompatibleColumns;
    }


    private boolean performDataToModelCompatiblityCheck(LDSDataSource otherLDS, int i)
    {
    boolean currentStatus = false;

    // Compatible data type pairs: numeric with numeric, character here with numeric there,
    // character with character, or identical types. Numeric here with character there fails.
    for( int k=0;k<otherLDS.getRowCount();k++)
        {
        if( ((String)this.getData(NAME,i)).equals(((String)otherLDS.getData(NAME,k))) )
        {
         if( (((String)this.getData(DATA_TYPE,i)).equals("FLOAT") || ((String)this.getData(DATA_TYPE,i)).equals("NUMBER")) &&
            (((String)otherLDS.getData(DATA_TYPE,k)).equals("FLOAT") || ((String)otherLDS.getData(DATA_TYPE,k)).equals("NUMBER")))
            return setDSRowsEqual( otherLDS, i, k, false );
         else if( (((String)this.getData(DATA_TYPE,i)).equals("CHAR") || ((String)this.getData(DATA_TYPE,i)).equals("VARCHAR2")) &&
            (((String)otherLDS.getData(DATA_TYPE,k)).equals("FLOAT") || ((String)otherLDS.getData(DATA_TYPE,k)).equals("NUMBER")))
                return setDSRowsEqual( otherLDS, i, k, false );
         else if( (((String)this.getData(DATA_TYPE,i)).equals("CHAR") || ((String)this.getData(DATA_TYPE,i)).equals("VARCHAR2")) &&
            (((String)otherLDS.getData(DATA_TYPE,k)).equals("CHAR") || ((String)otherLDS.getData(DATA_TYPE,k)).equals("VARCHAR2")))
                return setDSRowsEqual( otherLDS, i, k, false );
         else if( ((String)this.getData(DATA_TYPE,i)).equals((String)otherLDS.getData(DATA_TYPE,k)) )
            return setDSRowsEqual( otherLDS, i, k, false );
        }
    }
        return currentStatus;
    }


   /**
    * Compares object with another data source and creates a diff of the compare, for
    * use in model build.  if actionsOnly is true, attributes only present in the other data source are ignored.
    *
    * @param otherLDS the other LDS
    * @return a diff data source
    */
   public DiffLDSDataSource syncrhonizeForModelBuild( LDSDataSource otherLDS, String targetAttributeName, boolean actionsOnly )
   throws MissingTargetAttributeException,Exception
   {
      DiffLDSDataSource diffLDSDataSource = new DiffLDSDataSource(); // gives diff of attributes.
      this.sort(NAME, true);
      otherLDS.sort(NAME, true);

     boolean foundTheTarget = true;

     // A named target with no row in the other source raises MissingTargetAttributeException; both
     // sources are already sorted by then.
     if((targetAttributeName != null) && (otherLDS.getFirstRowByColumnValue( NAME, targetAttributeName )) == -1)
         foundTheTarget = false;

     if(!foundTheTarget)
     throw new MissingTargetAttributeException();

    for(int i=0;i<getRowCount();i++)
    {
      boolean attr_statusStillAlive = false;
      for(int k=0;k<otherLDS.getRowCount();k++)
      {
       if( ((String)getData(NAME,i)).equals(((String)otherLDS.getData(NAME,k))) )
       {
        String dataType = (String)getData(DATA_TYPE,i);
        if( dataType == null || dataType.length() == 0 )
        {
          // no data type, we keep this row untouched
          attr_statusStillAlive = true;
        }
        else if( (((String)getData(DATA_TYPE,i)).equals("FLOAT") || ((String)getData(DATA_TYPE,i)).equals("NUMBER")) &&
            (((String)otherLDS.getData(DATA_TYPE,k)).equals("FLOAT") || ((String)otherLDS.getData(DATA_TYPE,k)).equals("NUMBER")))
       {
          attr_statusStillAlive = setDSRowsEqual( otherLDS, i, k, true);
          // Setting k ends the inner scan at the first compatible match.
          k = otherLDS.getRowCount();
       }
        else if( (((String)getData(DATA_TYPE,i)).equals("CHAR") || ((String)getData(DATA_TYPE,i)).equals("VARCHAR2")) &&
                 (((String)otherLDS.getData(DATA_TYPE,k)).equals("CHAR") || ((String)otherLDS.getData(DATA_TYPE,k)).equals("VARCHAR2")))
        {
          attr_statusStillAlive = setDSRowsEqual( otherLDS, i, k, true);
          k = otherLDS.getRowCount();
        }
         else if( ((String)getData(DATA_TYPE,i)).equals((String)otherLDS.getData(DATA_TYPE,k)) )
            {
          attr_statusStillAlive = setDSRowsEqual( otherLDS, i, k, true);
          k = otherLDS.getRowCount();
       }
      }
    }

     if ( attr_statusStillAlive == false )
      {
         // Rows with no compatible counterpart go into the diff as dropped: column 0 holds the
         // name, 1 the data type, 2 the mining type and 3 the action label.
         diffLDSDataSource.addRows (diffLDSDataSource.getRowCount() ,1);
       diffLDSDataSource.setData(DiffLDSDataSource.NAME,diffLDSDataSource.getRowCount() -1,this.getData(NAME,i));
       diffLDSDataSource.setData(DiffLDSDataSource.MINING_TYPE,diffLDSDataSource.getRowCount() -1,this.getData(MINING_TYPE,i));
       diffLDSDataSource.setData(DiffLDSDataSource.DATA_TYPE,diffLDSDataSource.getRowCount() -1,this.getData(DATA_TYPE,i));
       diffLDSDataSource.setData(DiffLDSDataSource.VALIDATION_ACTION,diffLDSDataSource.getRowCount() -1,ResourceUtilities.getUILabel("SYNCRHONIZE_MB_DROPPED"));
     }

    }

    // With actionsOnly, attributes present only in the other source are not reported.
    if( actionsOnly == false )
   {
      // all added columns to the data source
      for(int k=0;k<otherLDS.getRowCount();k++)
      {
       boolean attr_statusStillAlive = false;
       for(int i=0;i<this.getRowCount();i++)
         {
        // This pass needs both the same name and the same data type.
        if( ((String)otherLDS.getData(NAME,k)).equals(((String)this.getData(NAME,i))) &&
            ((String)otherLDS.getData(DATA_TYPE,k)).equals((String)this.getData(DATA_TYPE,i)))
         attr_statusStillAlive = true; // already picked up in our earlier iteration.
      }

      if( !attr_statusStillAlive )
      {
       diffLDSDataSource.addRows (diffLDSDataSource.getRowCount() ,1);
       diffLDSDataSource.setData(DiffLDSDataSource.NAME,diffLDSDataSource.getRowCount() -1,otherLDS.getData(NAME,k));
       diffLDSDataSource.setData(DiffLDSDataSource.MINING_TYPE,diffLDSDataSource.getRowCount() -1,otherLDS.getData(MINING_TYPE,k));
       diffLDSDataSource.setData(DiffLDSDataSource.DATA_TYPE,diffLDSDataSource.getRowCount() -1,otherLDS.getData(DATA_TYPE,k));
       diffLDSDataSource.setData(DiffLDSDataSource.VALIDATION_ACTION,diffLDSDataSource.getRowCount() -1,ResourceUtilities.getUILabel("SYNCRHONIZE_MB_ADDED"));
         // An added attribute is excluded in the other source.
         otherLDS.setData(INCLUDE, otherLDS.getAttributeIndex((String)otherLDS.getData(NAME,k)), Boolean.FALSE);
       }
    }
   }

    if(diffLDSDataSource.getRowCount() > 0)
     diffLDSDataSource.sort(DiffLDSDataSource.DATA_TYPE, true);

    return diffLDSDataSource;
}

    /**
     * Always returns true. INCLUDE and the mining types are copied from row i here to row k there;
     * usage and sparsity follow only with updateCols4Apply.
     */
    private boolean setDSRowsEqual( LDSDataSource otherLDS, int i, int k, boolean updateCols4Apply)
    {
        boolean attr_statusStillAlive = true;
         otherLDS.setData(INCLUDE, k, this.getData(INCLUDE, i));
         otherLDS.setData(MINING_TYPE, k, this.getData(MINING_TYPE, i));
         otherLDS.setData(DEFAULT_MINING_TYPE, k, this.getData(DEFAULT_MINING_TYPE, i));

          if( updateCols4Apply )
         {
          otherLDS.setData(USAGE_TYPE, k, this.getData(USAGE_TYPE, i));
          otherLDS.setData(DEFAULT_USAGE_TYPE, k, this.getData(DEFAULT_USAGE_TYPE, i));
          otherLDS.setData(SPARSE, k, this.getData(SPARSE, i));
          otherLDS.setData(DEFAULT_SPARSE, k, this.getData(DEFAULT_SPARSE, i));
        }
        return( attr_statusStillAlive );
    }

    /**
     * Get the name of the target atribute.  If no target,
     * a 0 length string should be returned
     *
     * @return the name of the target atribute
     */
    public String getTargetAttributeName()
    {
      // The first target wins; returns "" when there is none.
      String name = "";
      for (int i = 0; i < this.getRowCount(); i++)
    {
      if (this.getData(USAGE_TYPE, i).equals("target"))
      {
          name = (String) this.getData(NAME, i);
          i = this.getRowCount();
      }
      }
       return name;
    }
       /**
     * Get the name of the case id atribute.  If no case id,
     * a 0 length string should be returned
     *
     * @return the name of the case id atribute
     */
    public String getCaseIdAttributeName()
    {
       String name = "";
       for (int i = 0; i < this.getRowCount(); i++)
    {
       // The first case id wins; returns "" when there is none.
       if (this.getData(USAGE_TYPE, i).equals("caseId"))
       {
          name = (String) this.getData(NAME, i);
          i = this.getRowCount();
       }
       }
        return name;
    }
    /**
     * Get the default text attribute name
     *
     * @return te default text attribute name
     */
    public String getDefaultTextAttributeName()
    {
      String name = "";
      for (int i = 0; i < this.getRowCount(); i++)
    {
      if (this.getData(MINING_TYPE, i).equals("text"))
      {
         String nameTemp = (String) this.getData(NAME, i);
         // Only text rows included by default qualify, and the first such row wins.
         boolean defaultOn =  ((Boolean) this.getData(DEFAULT_INCLUDE, i)).booleanValue();
         if( defaultOn )
         {
            name = nameTemp;
            break;
         }
      }
      }
       return name;
    }
    /**
     * Get the selected text attribute name
     *
     * @return the selected text attribute name
     */
    public String getSelectedTextAttributeName()
    {
      String name = "";
      for (int i = 0; i < this.getRowCount(); i++)
    {
      if (this.getData(MINING_TYPE, i).equals("text"))
      {
         String nameTemp = (String) this.getData(NAME, i);
         // Only text rows currently included qualify, and the first such row wins.
         boolean selected =  ((Boolean) this.getData(INCLUDE, i)).booleanValue();
         if( selected )
         {
            name = nameTemp;
            break;
         }
      }
      }
       return name;
    }


    /**
     * Gets the target attributes datatype
     *
     * @see AttributeDataType
     */
    public String getTargetAttributeDataType()
    {
      String attrType = "";
      for (int i = 0; i < this.getRowCount(); i++)
    {
      if (this.getData(USAGE_TYPE, i).equals("target"))
      {
          attrType = (String) this.getData(DATA_TYPE, i);
          i = this.getRowCount();
      }
      }
       return attrType;
    }


    /**
     * Gets the target attributes mining type
     *
     * @see AttributeType
     */
    public String getTargetAttributeMiningType()
    {
      String attrType = "";
      for (int i = 0; i < this.getRowCount(); i++)
    {
      if (this.getData(USAGE_TYPE, i).equals("target"))
      {
          attrType = (String) this.getData(MINING_TYPE, i);
          i = this.getRowCount();
      }
      }
       return attrType;
    }

    protected boolean isTextDataType(String dt)
    {
        if((dt.compareTo("BFILE") == 0) ||  (dt.compareTo("BLOB") == 0) ||
            (dt.compareTo("CLOB") == 0) ||
            (dt.compareTo("CHAR") == 0) ||
            (dt.compareTo("VARCHAR2") == 0) ||
            (dt.compareTo("URITYPE") == 0) ||
            (dt.compareTo("BLOB") == 0) )
            return true;
        return false;
    }

  /**
   * Specifies whether the column could be text or not. Only when the data source accepts text can
   * a char, varchar2, blob, clob, etc, column with a context index be text.
   *
   * @param dt data type to check
   * @param conn  connection to database
   * @param schema_name schema name
   * @param table_name table name
   */
    protected boolean isTextDataType(String dt, Connection conn, String schema_name, String table_name, String column_name) throws SQLException, Exception
    {
        if (!m_acceptsTextData)
          return false;
      if (!isTextDataType(dt))
          return false;
        // The database lookup runs only after both cheaper checks pass.
        return ValidationUtil.doesColumnHaveContextIndex(conn, schema_name, table_name, column_name);
    }

   /**
    * Adds a column name to the numeric or categoric statistics lists.
    *
    * @param name name of the column
    */
   protected void addColumnNamesForStats(Vector columnVector_numeric, Hashtable columnHash_numeric, Vector columnVector_categoric,
                                        Hashtable columnHash_categoric, String name,
                                        String dataType,
                                        String miningType,int rowCount)
   {
      // Numeric types go to whichever list their mining type names. Character and nested
      // categorical types are added only when categorical. Other types, such as DATE, get no
      // statistics.
      if
      (
         dataType.equals("FLOAT") ||
         dataType.equals("NUMBER") ||
         dataType.equals("DM_NESTED_NUMERICALS")
      )
      {
         if (miningType.equals("categorical"))
         {
            columnVector_categoric.add(name);
            columnHash_categoric.put(name, new Integer(rowCount));
         }
         else if (miningType.equals("numerical"))
         {
            columnVector_numeric.add(name);
            columnHash_numeric.put(name, new Integer(rowCount));
         }
      }
      else if
      (
         dataType.equals("CHAR") ||
         dataType.equals("VARCHAR2") ||
         dataType.equals("DM_NESTED_CATEGORICALS")
      )
      {
         if (miningType.equals("categorical"))
         {
            columnVector_categoric.add(name);
            columnHash_categoric.put(name, new Integer(rowCount));
         }
      }
   }

    public String getSamplingViewDefinition()
    {
      StringBuffer columnNames = new StringBuffer();
      Vector only_normal_attribs = new Vector();
      String data_name;
      for( int a=0; a<m_allAttributes.size(); a++ )
      {
         data_name = (String) m_allAttributes.elementAt(a);
         Object m_val= getComplexAttributeInfo( data_name );
         // Complex attributes are left out of the column list. Names without a row, such as the
         // value column of a single-metric table, count as plain columns.
         if( null == m_val )
            only_normal_attribs.add( data_name );

      }
      for( int a=0; a<only_normal_attribs.size(); a++)
      {
         columnNames.append( "\"" + only_normal_attribs.elementAt(a) + "\"" );
         if( a < only_normal_attribs.size() - 1 )
            columnNames.append( "," );
      }

      String viewDef = null;
      Object[] data_values = null;
      // Without a known case count, the view counts the rows itself. ORA_HASH(RNUM, c-1, 0)
      // spreads row numbers over buckets 0..c-1, and rows in buckets below the sample size are
      // kept. For example, 50000 rows with a sample size of 2000 keep about 2000 rows; a sample
      // size at or above the row count keeps them all.
      if( m_caseCount == -1 )
      {
         MessageFormat mf = new MessageFormat( SQL_SAMPLING_VIEW );
         // Numbers are passed as strings so MessageFormat inserts no grouping separators; passed
         // as an Integer, 50000 would come out as 50,000 in many locales.
         data_values = new String[] {columnNames.toString(),
                                                           m_dataLocation,
                                                           String.valueOf( m_preferences.getSampleSize())};
         viewDef = mf.format( data_values );
      }
      else
      {
          // Once countCasesFrom2DDBTable has set the count, it is inlined as {3}, which drops the
          // COUNT(*) subquery.
          MessageFormat mf = new MessageFormat( SQL_SAMPLING_VIEW_KNOWN_COUNT );
          data_values = new String[] {  columnNames.toString(),
                                                            m_dataLocation,
                                                            String.valueOf( m_preferences.getSampleSize()),
                                                            String.valueOf(m_caseCount) };

          viewDef = mf.format( data_values );
        }

      return viewDef;
    }

   protected String getSamplingTXNViewDefinition()
    {
      // Transactional statistics read the whole table location, without sampling.
      return m_dataLocation;
   }

    protected int getSampleSize()
    {
      return m_preferences.getSampleSize();
    }

    protected float getUniquePercentage()
    {
      return m_preferences.getUniquePercentage();
    }

    protected int getNumberCutoffForCategorical()
    {
      return m_preferences.getCutoffForNumberForCategorical();
    }



   /**
    * Add the categorical column name statistics.
    *
    * @param conn JDBC connection
    * @param names array of names
    */
   protected void addCategoricStats(Connection conn, Vector names, Hashtable columnHash, String ldpCursorSql)
   {
      if (names == null || true == names.isEmpty())
      {
         return;
      }

      // the attributes are queried in chunks of ATTRIBUTE_SCAN_SIZE columns
      int sizeLevels = names.size() / ATTRIBUTE_SCAN_SIZE + 1;

      String countTextCategoric = "count(distinct {0}) as COUNT{1}, "
                               + "round((sum(nvl2({0},0,1))/Count(*))*100,3) as MISSING{1}";

      for (int level = 0; level < sizeLevels; level++)
      {
         int rs = Math.min(names.size(), ATTRIBUTE_SCAN_SIZE*(level+1));
         int rb = ATTRIBUTE_SCAN_SIZE * level;

         StringBuffer statement = new StringBuffer( "SELECT Count(*) as TOTAL," );

         for (int i =  rb; i < rs; i++)
         {
            String name = (String) names.elementAt(i);

            String name2 = "\"" + name + "\"";

            MessageFormat mf = new MessageFormat( countTextCategoric );
            // The suffix is the name's position in the whole vector, not in the chunk, so the
            // second chunk reads COUNT1000 upward; the readback loop uses the same i.
            String[] data_values = new String[] { name2, String.valueOf( i )};
            String oracleScalarQuery = mf.format( data_values );

            // The comma goes before every item but the first of a chunk, since the prefix already
            // ends with one.
            if( i > rb )
               statement.append( "," );

            statement.append( oracleScalarQuery );
         }

         // Without a sampling view, the statistics run over the full table location.
         statement.append( MessageFormat.format( " from ({0})", new String[] { (ldpCursorSql == null ? m_dataLocation : ldpCursorSql) }) );

         Statement stmt = null;
         ResultSet rset = null;
         try
         {
           stmt = conn.createStatement();
           rset = stmt.executeQuery(statement.toString());

           if (rset.next())
           {
              for (int i =  rb; i < rs; i++)
              {
                 String temp = String.valueOf(i);
                 String name = (String) names.elementAt(i);
                 // Names missing from columnHash are queried but their rows get no statistics.
                 Integer irsetrow = (Integer) columnHash.get(name);

                 if (irsetrow != null)
                 {
                    int rsetrow = irsetrow.intValue();
                    int gitems = rset.getInt( "TOTAL" );
                    super.setData(TOTAL_COUNT, rsetrow, new Integer(gitems));
                    int count_val = rset.getInt("COUNT" + temp);
                    super.setData(COUNT, rsetrow, new Integer(count_val));

                    Float miss = new Float( rset.getFloat("MISSING" + temp));
                    super.setData( NULLS, rsetrow, miss );
                    boolean exclude = false;

                    // transactional data is only unique when the whole sample is distinct
                    Boolean unique = Boolean.FALSE;
                    if (count_val == gitems && gitems == getSampleSize() && m_FormatIsTransactional
                        || count_val == gitems && !m_FormatIsTransactional)
                       unique = new Boolean(count_val == gitems);
                    super.setData(UNIQUE, rsetrow, unique );

                    if(m_adjustDataUsage && exclude && !m_loadFromODM)
                    {
                       super.setData(INCLUDE, rsetrow, Boolean.FALSE);
                       super.setData(DEFAULT_INCLUDE, rsetrow, Boolean.FALSE);
                       super.setData(USAGE_TYPE, rsetrow, "inactive");
                       super.setData(DEFAULT_USAGE_TYPE, rsetrow, "inactive");
                    }
                 }
              }
           }
         }
         catch (Exception e)
         {
            // A failing chunk is printed and skipped, leaving its rows without statistics; later
            // chunks still run.
            System.out.println(e.getMessage());
         }
         finally
         {
            // Close failures are ignored, including when the query never opened a result set.
            try
            {
               rset.close();
               stmt.close();
            } catch(Exception e){}
         }
      }
   }



   /**
    * Add the numeric column statistics.
    *
    * @param conn JDBC connection
    * @param names array of names
    */
   protected void addNumericStats(Connection conn, Vector names, Hashtable columnHash, String ldpCursorSql )
   {
      if (names == null || true == names.isEmpty())
      {
         return;
      }

      // the attributes are queried in chunks of ATTRIBUTE_SCAN_SIZE columns
      int sizeLevels = names.size() / ATTRIBUTE_SCAN_SIZE + 1;
      int rs = 0;
      int rb;

      // Besides COUNT and MISSING, numeric attributes get FLOAT_IND and MIN, which
      // adjustNumericStats needs for the fraction test and the minimum.
      String statNum = "\n\tcount(distinct {0}) as COUNT{1}, "
                     + "round((sum(nvl2({0},0,1))/Count(*))*100,3) as MISSING{1}, "
                     + "sum(({0}) - (floor({0}))) as FLOAT_IND{1}, "
                     + "min({0}) as MIN{1}";


      for (int level = 0; level < sizeLevels; level++)
      {
         rs = Math.min(names.size(), ATTRIBUTE_SCAN_SIZE*(level+1));
         rb = ATTRIBUTE_SCAN_SIZE * level;
         StringBuffer sb = new StringBuffer( "SELECT Count(*) as TOTAL, " );


         for (int i =  rb; i <rs; i++)
         {
            String attName = (String)names.elementAt(i);

            String attName2 = "\"" + attName + "\"";

            MessageFormat mf = new MessageFormat( statNum );
            String[] data_values = new String[] {  attName2, String.valueOf( i )};
            String oracleScalarQuery = mf.format( data_values );

            if( i > rb )
               sb.append( "," );

            sb.append( oracleScalarQuery );
        }

      sb.append( MessageFormat.format( " from ({0}) ", new String[] { (ldpCursorSql == null ? m_dataLocation : ldpCursorSql) } ) );

         Statement stmt = null;
      ResultSet rset = null;
      try
      {
         stmt = conn.createStatement();
          rset = stmt.executeQuery(sb.toString());

          if (rset.next())
          {
         for (int i =  rb; i <rs; i++)
         {
            String temp = String.valueOf(i);
            String name = (String)names.elementAt(i);
            Integer irsetrow = (Integer) columnHash.get(name);
            if (irsetrow != null)
            {
                  adjustNumericStats( rset, irsetrow, temp );
               }
            }
      }
      }
      catch (Exception e)
      {
         // A failing chunk is printed and skipped; later chunks still run.
         System.out.println(e.getMessage());
      }
      finally
   {
      try
      {
            rset.close();
        stmt.close();
      } catch(Exception e){}
      }

   }

   }

   protected void addNumericStatsTX(Connection conn, Hashtable columnHash, String ldpCursorSql )
   {
      // one row per attribute name, grouped over the attribute column
      String statNum = "SELECT {0} NAME, count ({1}) as TOTAL, "
            + "count(distinct {1}) as COUNT, "
                   + "round((sum(nvl2({1},0,1))/count ({1}))*100,3) as MISSING, "
                   + "sum(({1}) - (floor({1}))) as FLOAT_IND, "
                   + "min({1}) as MIN from {2} ";
      String[] data_values = new String[] {
            "\"" + m_attribute_column_name + "\"",
            "\"" + m_value_column_name + "\"",
            (ldpCursorSql == null ? m_dataLocation : ldpCursorSql) };
      MessageFormat mf = new MessageFormat( statNum );
      // Rows with a null value are filtered out before grouping, so TOTAL counts only the present
      // values of each attribute.
      String oracleScalarQuery = mf.format( data_values ) + "WHERE " + "\"" + m_value_column_name + "\"" + " IS NOT NULL group by " + "\"" + m_attribute_column_name + "\"";

      Statement stmt = null;
      ResultSet rset = null;
      try
      {
         stmt = conn.createStatement();
          rset = stmt.executeQuery(oracleScalarQuery);

          while (rset.next())
          {
             // NAME is matched against the map filled from the distinct attribute values;
             // unmatched names are skipped.
             String name = rset.getString( "NAME" );

             Integer irsetrow = (Integer) columnHash.get(name);
            if (irsetrow != null)
            {
                  adjustNumericStats( rset, irsetrow, null );
               }
            }
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      finally
   {
      try
      {
            rset.close();
        stmt.close();
      } catch(Exception e){}
      }

   }

   protected void adjustNumericStats(ResultSet rset, Integer irsetrow, String temp ) throws SQLException
   {
  boolean exclude = false;
  Float miss = null;
  double min_val = 0.0;

  int count_val =  0;
  int total_count = 0;
  // A null suffix reads the plain aliases of the grouped transactional query. Otherwise the
  // aliases carry the attribute's position, e.g. COUNT7.
  String suffix = temp != null ? temp : "";

          // TOTAL is shared by every attribute of one query: the sampled row count, or for the
          // transactional query the non-null values of one attribute.
          total_count = rset.getInt( "TOTAL" );
          super.setData(TOTAL_COUNT, irsetrow, new Integer(total_count));

      count_val = rset.getInt("COUNT" + suffix);
  String att_name_ = (String) this.getData(NAME, irsetrow);

        // Rows with complex attribute info require the result set to carry a COUNT2 column with
        // the same suffix. Its value becomes the count returned by getNestedAttributeCount.
        if( getData( COMPLEX_ATTRIBUTE, irsetrow ) != null )
        {
           int count2_val =  rset.getInt("COUNT2" + suffix);
           m_nestedAttributeCount.put( att_name_, new Integer(count2_val) );
        }

      min_val = rset.getDouble("MIN" + suffix);

      super.setData(COUNT, irsetrow, new Integer(count_val));
      super.setData(MIN, irsetrow, new Double(min_val));

  double floatIndicator = rset.getDouble("FLOAT_IND" + suffix);
      miss = new Float( rset.getFloat("MISSING" + suffix));

   super.setData(NULLS, irsetrow, miss);

   if(m_adjustDataUsage && exclude && !m_loadFromODM)
   {
      super.setData(INCLUDE, irsetrow, Boolean.FALSE);
      super.setData(DEFAULT_INCLUDE, irsetrow, Boolean.FALSE);
      super.setData(USAGE_TYPE, irsetrow, "inactive");
      super.setData(DEFAULT_USAGE_TYPE, irsetrow, "inactive");
   }

   boolean containsFloats;
   String colon_data_cat;
    // FLOAT_IND sums x - floor(x), the total of the fractional parts whatever the sign, e.g.
    // 2.5 and -3 give 0.5, so any non-zero sum marks the column as holding fractions.
    if(floatIndicator != 0.0)
    {
     containsFloats = true;
     colon_data_cat = "numerical";
   }
    else // no floats
    {
     containsFloats = false;

   if ( ((String) this.getData(DATA_TYPE, irsetrow)).equals("DM_NESTED_NUMERICALS") )
      colon_data_cat = "numerical";
    else if (count_val <= getNumberCutoffForCategorical() && !m_bOverRideEuristics )
      colon_data_cat = "categorical";
   else
      colon_data_cat = "numerical";
  }

   super.setData(CONTAINS_FLOATS, irsetrow, new Boolean(containsFloats));

   // The derived mining type is stored only when usage adjustment is on and the source is not a
   // model; otherwise the type set at load time stays.
   if( m_adjustDataUsage && !m_loadFromODM )
   {
   super.setData(MINING_TYPE, irsetrow, colon_data_cat);
   super.setData(DEFAULT_MINING_TYPE, irsetrow, colon_data_cat);
   }

  // transactional data is only unique when the whole sample is distinct
  Boolean unique_val = Boolean.FALSE;

         // == compares references. It holds here because colon_data_cat is only ever assigned
         // string literals, which are interned.
         if( colon_data_cat == "numerical" )
         {
            // Columns with fractions are never marked unique.
            if( count_val == total_count && !containsFloats && (total_count == getSampleSize()) && m_FormatIsTransactional
              ||  count_val == total_count && !containsFloats && !m_FormatIsTransactional )

            unique_val = Boolean.TRUE;
         }

         super.setData(UNIQUE, irsetrow, unique_val);
  }

 public void setAttributesToIncludeOrExclude( boolean include, String[] matchingDataTypes )
 {
   for (int i = 0; i < this.getRowCount(); i++)
   {
    for( int x = 0; x < matchingDataTypes.length; x++ )
    {
        if( getData( DATA_TYPE, i ).equals( matchingDataTypes[x] ) )
             this.setData(INCLUDE,i, Boolean.valueOf( include ));
     }
   }

  }

 public void setAttributesMiningType( String type, String[] matchingDataTypes )
 {
   for (int i = 0; i < this.getRowCount(); i++)
   {
    for( int x = 0; x < matchingDataTypes.length; x++ )
    {
        if( getData( DATA_TYPE, i ).equals( matchingDataTypes[x] ) )
             this.setData(MINING_TYPE,i, type);
     }
   }

  }

  public boolean areAttributesExceedingMinValue( int minValue )
  {
     boolean yes = false;

         for (int i = 0; i < this.getRowCount(); i++)
        {
            // Targets and excluded rows are skipped.
            boolean skip = getData(USAGE_TYPE, i).equals("target");
            if (skip)
               continue;

            skip = ((Boolean) getData(INCLUDE, i)).booleanValue() == false;
            if (skip)
               continue;

            boolean numeric = ((String) getData(DATA_TYPE, i)).equals("NUMBER") ||  ((String) getData(DATA_TYPE, i)).equals("FLOAT") ||  ((String) getData(DATA_TYPE, i)).equals("DM_NESTED_NUMERICALS");
            if (!numeric)
               continue;

            Double dval = (Double) getData(MIN, i);
        if( dval != null )
        {
              // MIN is truncated toward zero before the comparison, e.g. -0.5 becomes 0 and does
              // not count against a minValue of 0. The loop stops at the first hit.
              int val  = (dval.intValue());
              if(val < minValue)
      {
         yes = true;
         i = this.getRowCount();
      }
        }
    }
   return yes;
  }

   public boolean areAttributesExceedingBinLimits( int categoricBins, int numericBins)
   {

           boolean yes = false;
        Integer countObject = new Integer(0);

      // The limits are raised by one, so with numericBins 10 a numerical attribute exceeds only at
      // 12 or more distinct values. Returns at the first hit.
      numericBins++;
      categoricBins++;

        for (int i = 0; i < this.getRowCount(); i++)
        {
            boolean skip = getData(USAGE_TYPE, i).equals("target");
            if (skip)
               continue;

            skip = ((Boolean) getData(INCLUDE, i)).booleanValue() == false;
            if (skip)
               continue;

            if( ((String) getData(MINING_TYPE, i)).equals("numerical") )
            {
                countObject = (Integer) getData(COUNT, i);
                if( countObject != null )
                {
                  if( countObject.intValue() > numericBins )
                     return true;
            }
        }
            else if( ((String) getData(MINING_TYPE, i)).equals("categorical") )
            {
                countObject = (Integer) getData(COUNT, i);
                if( countObject != null )
                {
                  if( countObject.intValue() > categoricBins )
                     return true;
    }
            }

        }
   return yes;
  }


    /**
     * sorts the rowset by a column and rebuilds the name to row index map
     *
     * @param index index of the column to sort
     * @param ascending controls sort order
     */
    public void sort(int index, boolean ascending)
    {
        super.sort(index, ascending);

      // The map is rebuilt because the superclass moved rows. Any other reordering must rebuild
      // m_NameRow as well. With duplicate names, the later row wins.
      m_NameRow.clear();
        for (int i = 0; i < getRowCount(); i++)
    {
        String name = (String) getData(NAME, i);
        m_NameRow.put( name, new Integer(i) );
      }
    }


    /**
     * Translate from internal mining type to the mining type of the UI
     *
     * @param aType internal mining type
     *
     * @return the UI string
     */
    protected String translateMiningType(AttributeType aType)
    {
      String sRetVal = "";

      // Unlisted types give "".
      if (aType == AttributeType.categorical)
      {
        sRetVal = "categorical";
      }
      else if (aType == AttributeType.numerical)
      {
        sRetVal = "numerical";
      }
      else if (aType == AttributeType.notSpecified)
      {
        sRetVal = "notApplicable";
      }

      return sRetVal;
    }

    /**
     * Translate from internal data type to the data type of the UI
     *
     * @param aType internal data type
     *
     * @return the UI string
     *
     * @see AttributeDataType
     */
    protected String translateDataType(AttributeDataType aType)
    {
      String sRetVal = "";
      // Double and integer both map to NUMBER; other types give "".
      if (aType == AttributeDataType.doubleType)
      {
       sRetVal = "NUMBER";
            }
      else if (aType == AttributeDataType.integerType)
      {
        sRetVal = "NUMBER";
      }
      else if (aType == AttributeDataType.stringType)
      {
        sRetVal = "VARCHAR2";
      }

      return sRetVal;
    }

  public String getComplexAttributeInfo( String attributeName )
  {
    String value = null;
     int index = getAttributeIndex( attributeName );
     // Returns null when the name has no row or the row has no complex info.
     if( index >= 0 )
       value = (String) getData( COMPLEX_ATTRIBUTE, index );
   return value;
   }

   public void setAdjustDataUsage( boolean toMake )
   {
      m_adjustDataUsage = toMake;
   }

   public boolean isSingleMetric()
   {
     return m_bSingleMetric;
   }


   /*
   * collects the numeric and categoric statistics in one query.
   */
  protected void addAllStats( Connection conn, Vector columnVector_numeric, Vector columnVector_categoric,
                               Hashtable columnHash_numeric, Hashtable columnHash_categoric, String samplingView )
  {
    // No query is built when both lists are null or empty; a single empty list still gives a
    // query.
    if( ( columnVector_numeric == null || true == columnVector_numeric.isEmpty() )
        && ( columnVector_categoric == null || true == columnVector_categoric.isEmpty() ) )
     return;

    // {0} is the quoted column and {1} the alias suffix. These templates go through MessageFormat,
    // so they must not contain single quotes, which MessageFormat treats as escape characters.
    String statNum =
                         "count(distinct {0}) as COUNT{1}, "
                       + "round((sum(nvl2({0},0,1))/Count(*))*100,3) as MISSING{1}, "
                         + "sum(({0}) - (floor({0}))) as FLOAT_IND{1}, "
                         + "min({0}) as MIN{1}";

    String statCatTemplate =  "count(distinct {0}) as COUNT{1}, "
                            + "round((sum(nvl2({0},0,1))/Count(*))*100,3) as MISSING{1}";

      Statement stmt = null;
    ResultSet rset = null;
    StringBuffer sb = new StringBuffer("SELECT Count(*) as TOTAL,\n");

    // names in the order of their statistics columns
    Vector allMyStats = new Vector();
   // Suffixes run across both lists. For example, 3 numeric and 2 categorical names give suffixes
   // 0-2 for COUNT, MISSING, FLOAT_IND and MIN, then 3-4 for COUNT and MISSING only.
   int globalCounter = 0;

    for (int i = 0; i < columnVector_numeric.size(); i++)
    {
      String name = (String) columnVector_numeric.elementAt(i);

      allMyStats.add( name );
      String name2 = "\"" + name + "\"";
      MessageFormat mf = new MessageFormat( statNum );
      String[] data_values = new String[] { name2, String.valueOf( globalCounter++ )};
      String oracleScalarQuery = mf.format( data_values );

      sb.append( oracleScalarQuery );
      sb.append( i+1 < columnVector_numeric.size()  ? ",\n" : "");
    }

    // The separator is added only when both lists have entries, since each loop leaves out the
    // comma after its own last item.
    if( false == columnVector_numeric.isEmpty() && false == columnVector_categoric.isEmpty() )
      sb.append( ",\n" );

    for (int i = 0; i < columnVector_categoric.size(); i++)
    {
      String name = (String) columnVector_categoric.elementAt(i);

      allMyStats.add( name );

      String name2 = "\"" + name + "\"";

      MessageFormat mf2 = new MessageFormat( statCatTemplate );
      String[] data_values2 = new String[] { name2, String.valueOf( globalCounter++ )};
      String oracleScalarQuery2 = mf2.format( data_values2 );

      sb.append( oracleScalarQuery2 );
      sb.append( i+1 < columnVector_categoric.size()  ? ",\n" : "");
    }

    sb.append( MessageFormat.format( "\nfrom ({0}) ", new String[] { samplingView == null ? m_dataLocation : samplingView }) );

    try
   {
    stmt = conn.createStatement();
    rset = stmt.executeQuery(sb.toString());
      if (rset.next())
   {
   // The index i doubles as the alias suffix because allMyStats was filled in the same order as
   // globalCounter, numerics first and then categoricals. Reordering either loop without the other
   // makes an attribute read another attribute's statistics.
   for (int i = 0; i < allMyStats.size(); i++)
   {
         String name = (String) allMyStats.elementAt(i);
         boolean numeric_attr = true;
         Integer hashHitGot  = (Integer) columnHash_numeric.get(name);
         if( hashHitGot == null )
      {
            hashHitGot = (Integer) columnHash_categoric.get(name);
            if (hashHitGot == null)
               continue;
            numeric_attr = false;
      }

      String temp = String.valueOf(i);

        if( numeric_attr )
        {
          adjustNumericStats( rset, hashHitGot, String.valueOf(i) );
        }
        else
        {
            int rsetrow = hashHitGot.intValue();
            int total_count = rset.getInt( "TOTAL" );
            super.setData(TOTAL_COUNT, rsetrow, new Integer(total_count));
            int count_val = rset.getInt("COUNT" + temp);
            super.setData(COUNT, rsetrow, new Integer(count_val));

            Float miss = new Float( rset.getFloat("MISSING" + temp));
            super.setData(NULLS, rsetrow, miss);
            boolean exclude = false;

            // transactional data is only unique when the whole sample is distinct
            Boolean unique = Boolean.FALSE;
            if (count_val == total_count && total_count == getSampleSize() && m_FormatIsTransactional
                || count_val == total_count && !m_FormatIsTransactional)
               unique = new Boolean(count_val == total_count);
            super.setData(UNIQUE, rsetrow, unique);

            if(m_adjustDataUsage && exclude && !m_loadFromODM)
            {
               super.setData(INCLUDE, rsetrow, Boolean.FALSE);
               super.setData(DEFAULT_INCLUDE, rsetrow, Boolean.FALSE);
               super.setData(USAGE_TYPE, rsetrow, "inactive");
               super.setData(DEFAULT_USAGE_TYPE, rsetrow, "inactive");
            }
        }
       }
      }
    }
   catch (Exception e)
     {
      e.printStackTrace();
    }
    finally
     {
    try
      {
      rset.close();
      stmt.close();
    } catch(Exception e){}
  }
  }

}
