/*
 * Reads a clustering model's details straight from the database through the dbms_data_mining
 * get_model_details table functions: rules, rules cut down to their top-ranked antecedent
 * attributes, per-cluster centroids and per-cluster split predicates. Each reader picks or formats
 * a SQL template, binds the model name and fixed arguments, walks the result set by column alias
 * and turns the rows into rule, centroid or predicate objects. When the model has a build
 * transform, the centroid and split queries join its normalization or bin tables so that values
 * come back in original units or as bin labels. Which template is used depends on the algorithm,
 * the distance function and which bin tables hold rows. Cluster wrappers, the leaf list and split
 * predicates are kept in fields once read, while rules and centroids are queried again on every
 * call.
 */
package oracle.dmt.dm4j.browser.viewer.clustering;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.datamining.ComparisonOperator;
import javax.datamining.JDMException;
import javax.datamining.MiningAlgorithm;
import javax.datamining.MiningFunction;
import javax.datamining.algorithm.kmeans.ClusteringDistanceFunction;
import javax.datamining.base.AlgorithmSettings;
import javax.datamining.clustering.Cluster;
import javax.datamining.clustering.ClusteringSettings;
import javax.datamining.data.ModelSignature;
import javax.datamining.resource.Connection;
import javax.datamining.rule.BooleanOperator;
import javax.datamining.rule.Predicate;
import javax.datamining.rule.SimplePredicate;
import javax.datamining.statistics.AttributeStatisticsSet;

import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.jdm.OraPLSQLMappings;
import oracle.dmt.jdm.algorithm.kmeans.OraKMeansSettings;
import oracle.dmt.jdm.clustering.OraClusteringModel;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.rule.OraCompoundPredicate;
import oracle.dmt.jdm.rule.OraSimplePredicate;
import oracle.dmt.jdm.transform.binning.OraBinningTransform;
import oracle.dmt.jdm.transform.normalize.OraNormalizeTransform;

/**
 * The extended ODMr class for the OraClusteringModel.
 * 
 * The ODMr OraClusteringModel has additional attributes:
 * 
 *  Clustering Algorithm, Clustering function, Build duration
 * 
 * Rules, centroids and split predicates are read from the model details
 * in the database.
 */
public class ODMrOraClusteringModel extends OraClusteringModel {
   
  // ***************************************************************************
  //
  // RULE QUERIES
  //
  // ***************************************************************************
  
  private static String QRY_ALL_RULES =     
   "SELECT  a.id                            cluster_id, " + 
   "        a.rule.rule_id                  rule_id, " + 
   "        a.rule.rule_support             rule_support, " +  
   "        a.rule.rule_confidence          rule_confidence, " + 
   "        a.record_count                  record_count "+
   "FROM (SELECT * " +
   " {0} ";

  /**
   * Per rule, groups the antecedent rows by attribute and keeps the smallest support, confidence,
   * count and attribute confidence of each group. DENSE_RANK then orders each rule's attributes by
   * confidence, highest first, with ties broken by name. Because the name is part of the ordering
   * and the names are unique after the GROUP BY, every attribute of a rule gets its own rank. So
   * "drank <= {1}" with {1} = 2 keeps at most two attributes per rule. {0} is the
   * get_model_details suffix, and the single bind is the model name.
   */
  private static String QRY_MOST_RELEVANT_RULES =            
            "SELECT * FROM (\n" +
            "  SELECT b.*,\n" +
            "         DENSE_RANK() OVER (PARTITION BY b.rule_id ORDER BY b.attribute_confidence DESC, b.attribute_name ASC) drank\n" +
            "  FROM (\n" +
            "     SELECT\n" +
            "          a.rule.rule_id         rule_id,\n" +
            "          min(a.rule.rule_support)    rule_support,\n" +
            "          min(a.rule.rule_confidence) rule_confidence,\n" +
            "          min(a.record_count)               record_count,\n" +
            "          min(rl_ant.attribute_confidence)  attribute_confidence,\n" +
            "          rl_ant.attribute_name         attribute_name\n" +
            "      FROM (\n" +
            "        SELECT * FROM\n" +
            "        TABLE(dbms_data_mining.get_model_details_{0}(?, null, null, 0, 0, 2) )\n" +
            "       ) a,\n" +
            "       TABLE(a.rule.antecedent) rl_ant\n" +
            "       GROUP BY a.rule.rule_id, rl_ant.attribute_name\n" +
            "    ) b\n" +
            ")\n" +
            "WHERE drank <= {1}\n" +
            "order by rule_id, drank, attribute_name\n";
  
  // *************************************************************************
  // CENTROID QUERIES
  // Each query returns attribute_name, centroid_mean and centroid_mode_value.
  // ***************************************************************************
    private static String QRY_GET_CENTROID_ALL = 
    "SELECT "         +
    "          cd.attribute_name               attribute_name," +
    "    cd.mean                         centroid_mean," + 
    "    cd.mode_value                   centroid_mode_value" + 
    " FROM (SELECT * " +
    " {0}  ,TABLE(a.centroid) cd " ;


  /**
   * Builds "[low,high]" for bin 1 and "(low,high]" for later bins, where low is the previous upper
   * bound of the same column; for bin 1 that is the column's minimum, held by the row of null bin,
   * but when both rows have the same value either may come first, and the label may start with "[,".
   */
  public static String DECODE_VIEW = 
  "WITH label_view as (" +
  "   SELECT col, bin,   " +
  " Decode(bin,'1','[','(') || lv || ',' || val || ']' label " +
  "    FROM (SELECT col, bin, last_value(val) over ( PARTITION BY col ORDER BY val rows BETWEEN unbounded preceding AND 1 preceding) lv, val " ; 
  
  /**
   * The same label view as DECODE_VIEW, with both bounds rounded to {0} decimal places. The quotes
   * are doubled because this string is meant as a MessageFormat pattern, and MessageFormat treats
   * a lone single quote as a quoting mark. After formatting, each '' becomes one quote, so "''1''"
   * reaches SQL as '1'.
   */
  public static String DECODE_VIEW_ROUNDED = 
          "WITH label_view as (" +
          "   SELECT col, bin,   " +
          " Decode(bin,''1'',''['',''('') || lv || '','' || val || '']'' label " +
          "    FROM (SELECT col, bin, ROUND(last_value(val) over ( PARTITION BY col ORDER BY val rows BETWEEN unbounded preceding AND 1 preceding),{0}) lv, ROUND(val,{0}) val " ; 

   // Denormalizes the k-Means centroid means with the normalization table {0}
   private static String QRY_DECODE_GET_CENTROID_KM =
     "WITH label_view as (" +
     "  SELECT col, shift, scale " +
     "    FROM {0} ) " +
     "SELECT     " +
     "cd.attribute_name               attribute_name," + 
     "    (cd.mean*l.scale)+l.shift centroid_mean," + 
     "    cd.mode_value                   centroid_mode_value  " + 
     "FROM (SELECT *  " +
     "FROM TABLE(dbms_data_mining.get_model_details_km(?, ?, ?, ?, ?, ?))) a  " +
     ",TABLE(a.centroid) cd  " +
     ",label_view l   " +
     "WHERE cd.attribute_name = l.col (+)  " ;

   /**
    * Opening of the label view, kept apart from the MessageFormat templates below and appended to
    * them afterwards. The single quotes in Decode(bin,'1','[','(') would otherwise be swallowed by
    * MessageFormat. It has no FROM clause of its own, so it is only usable when followed by
    * QRY_DECODE_GET_CENTROID_OC or QRY_DECODE_GET_CENTROID_OC_NUM.
    */
   private static String QRY_DECODE_GET_CENTROID_OC_VIEW = "WITH label_view as  ( SELECT col, bin, Decode(bin,'1','[','(') || lv || ',' || val || ']' label  ";

    /**
     * Completes the label view over the numerical bin table {0}, where lv is the val of the row
     * just before in val order for the same column. For rows of one column with (bin null, val 0),
     * (bin 1, val 10) and (bin 2, val 20), bin 1 gets "[0,10]" and bin 2 gets "(10,20]". The first
     * branch replaces a centroid mean equal to a bin number by its label. Because it is an inner
     * join, means that match no bin are left out. The second branch replaces a mode value by the
     * val of the matching row in the categorical bin table {1}.
     */
    private static String QRY_DECODE_GET_CENTROID_OC = 
					    "\nFROM \n" +
					    "(SELECT col, bin, last_value(val) over (PARTITION BY col ORDER BY val rows BETWEEN unbounded preceding AND 1 preceding) lv, val  FROM {0})" +
					    " ), \n" + 
					    "model_detail as \n" + 
					    " ( SELECT * FROM TABLE(dbms_data_mining.get_model_details_oc(?, ?, ?, ?, ?, ?) ) a  , \n" +
					    "  TABLE(a.centroid) ) \n" +
              "SELECT NVL(label, cd.mean) as centroid_mean, \n" +
              "\t   cd.attribute_name      attribute_name, \n" +
              "\tnull                      centroid_mode_value \n" +
              "FROM model_detail cd, label_view l \n" +
              "WHERE cd.attribute_name = l.col  AND cd.mean=l.bin \n" +
              "UNION ALL \n" +
              "SELECT \n" +
              "\tnull                   as centroid_mean, \n" +
              "\tcd.attribute_name      attribute_name, \n" +
              "\tNVL(val, cd.mode_value) centroid_mode_value \n" +
              "FROM model_detail cd,  " +
              "{1} lcat \n" +
              "WHERE cd.attribute_name = lcat.col  AND cd.mode_value = lcat.bin"  ;

   // Decodes only the numerical bins; mode values are returned as stored in the model
    private static String QRY_DECODE_GET_CENTROID_OC_NUM =    
									    "\nFROM \n" +
									    "(SELECT col, bin, last_value(val) over (PARTITION BY col ORDER BY val rows BETWEEN unbounded preceding AND 1 preceding) lv, val  FROM {0})" +
									    " ), \n" + 
									    "model_detail as \n" + 
									    " ( SELECT * FROM TABLE(dbms_data_mining.get_model_details_oc(?, ?, ?, ?, ?, ?) ) a  , \n" +
									    "  TABLE(a.centroid) ) \n" +
									    "SELECT NVL(label, cd.mean) as centroid_mean, \n" +
									    "\t   cd.attribute_name      attribute_name, \n" +
									    "\tnull                      centroid_mode_value \n" +
									    "FROM model_detail cd, label_view l \n" +
									    "WHERE cd.attribute_name = l.col  AND cd.mean=l.bin \n" +
									    "UNION ALL \n" +
									    "SELECT \n" +
									    "\tnull                   as centroid_mean, \n" +
									    "\tcd.attribute_name      attribute_name, \n" +
									    "\tcd.mode_value          centroid_mode_value \n" +
									    "FROM model_detail cd \n" + 
									    "WHERE cd.mode_value is not null"  ;

    // Decodes only the categorical bins; means are returned as stored in the model
    private static String QRY_DECODE_GET_CENTROID_OC_CAT = 
        "\nWITH model_detail as \n" + 
        " ( SELECT * FROM TABLE(dbms_data_mining.get_model_details_oc(?, ?, ?, ?, ?, ?) ) a  , \n" +
        "  TABLE(a.centroid) ) \n" +
        "SELECT cd.mean              centroid_mean, \n" +
        "\tcd.attribute_name         attribute_name, \n" +
        "\tnull                      centroid_mode_value \n" +
        "FROM model_detail cd  \n" +
        "WHERE cd.mean is not null \n" +
        "UNION ALL \n" +
        "SELECT \n" +
        "\tnull                   as centroid_mean, \n" +
        "\tcd.attribute_name      attribute_name, \n" +
        "\tNVL(val, cd.mode_value) centroid_mode_value \n" +
        "FROM model_detail cd,  {0} lcat \n" +
        "WHERE cd.attribute_name = lcat.col  AND cd.mode_value = lcat.bin"  ;

                                 
  // ***************************************************************************
  // 
  // GET SPLITPREDICATE METHOD
  // 
  // ***************************************************************************
     private static String QRY_GET_SPLIT_PREDICATE = 
    "SELECT " +
    "               a.id                             cluster_id, " +
    "               split.attribute_name          attribute_name, " +
    "               split.conditional_operator       conditional_operator, " + 
    "               split.attribute_num_value     attribute_num_value, " +
    "               split.attribute_str_value     attribute_str_value" +
    " FROM (SELECT *   FROM TABLE(dbms_data_mining.get_model_details_oc(?, ?, ?, ?, ?, ?))) a,        TABLE(a.split_predicate) split";
            
    
    /**
     * Used when only the numerical bin table {0} holds rows. The first branch swaps a numeric
     * split value for the val of the matching bin, and only splits whose value matches a bin come
     * out of it. The second branch has no WHERE clause, so it returns every split row again, with
     * a null number and the string value as stored. getSplitPredicate keeps the first row per
     * cluster and attribute for the operator and number, and only adds the non-null strings of
     * later rows.
     */
    private static String QRY_DECODE_GET_SPLIT_PREDICATE_NUM =
      "WITH \n" +
    "    model_detail as \n" +
    "    ( SELECT * FROM TABLE(dbms_data_mining.get_model_details_oc(?, ?, ?, ?, ?, ?) ) a  , \n" +
    "    TABLE(a.split_predicate) \n" + 
    "    ) \n" + 
      
    "SELECT \n" +
	  "model_detail.id                         cluster_id, \n" +
	  "model_detail.attribute_name             attribute_name, \n" +
	  "model_detail.conditional_operator       conditional_operator, \n" + 
	  "NVL(val, model_detail.attribute_num_value )  \n" + 
    "                                     as attribute_num_value, \n" +
    "null                                  attribute_str_value \n" +
    "FROM model_detail, {0} lnum \n" +
    "WHERE model_detail.attribute_num_value=lnum.bin and lnum.col= model_detail.attribute_name \n" + 
    "UNION ALL \n" +
    "SELECT \n" +
    "  model_detail.id                         cluster_id, \n" +
    "  model_detail.attribute_name             attribute_name, \n" +
    "  model_detail.conditional_operator       conditional_operator, \n" + 
    "  null                                    attribute_num_value, \n" +
    "  model_detail.attribute_str_value        attribute_str_value \n" + 
    "FROM model_detail"  ;    
    
    
    /**
     * Used when only the categorical bin table {0} holds rows. Numeric split values are passed
     * through unchanged, while string values are swapped for the val of the matching categorical
     * bin. A string split whose value matches no bin row is dropped by the inner join.
     */
    private static String QRY_DECODE_GET_SPLIT_PREDICATE_CAT =
        "WITH \n" +
            "    model_detail as \n" +
            "    ( SELECT * FROM TABLE(dbms_data_mining.get_model_details_oc(?, ?, ?, ?, ?, ?) ) a  , \n" +
            "    TABLE(a.split_predicate) \n" + 
            "    ) \n" + 
            "SELECT \n" +
		  "model_detail.id                       cluster_id, \n" +
		  "model_detail.attribute_name           attribute_name, \n" +
		  "model_detail.conditional_operator     conditional_operator, \n" + 
		  "model_detail.attribute_num_value      as attribute_num_value, \n" +
          "null                                  attribute_str_value \n" +
          "FROM model_detail \n" +
          "where model_detail.attribute_num_value is not null \n" +
          "UNION ALL \n" +
          "SELECT \n" +
            "  model_detail.id                         cluster_id, \n" +
            "  model_detail.attribute_name             attribute_name, \n" +
            "  model_detail.conditional_operator       conditional_operator, \n" + 
            "  null                                    attribute_num_value, \n" +
            "  NVL(val, model_detail.attribute_str_value ) \n" + 
            "                                        as attribute_str_value \n" +
          "FROM model_detail, {0} lcat \n" +
          "WHERE model_detail.attribute_str_value=lcat.bin and lcat.col= model_detail.attribute_name"  ;    
            
          
    /**
     * Used when both bin tables hold rows. Numeric values are decoded through {0} as in the
     * numerical-only query and string values through {1} as in the categorical-only query. Because
     * both branches are inner joins, a split row appears only if its value matches a bin in the
     * table for its kind.
     */
    private static String QRY_DECODE_GET_SPLIT_PREDICATE_BOTH =
              "WITH \n" +
              "    model_detail as \n" +
              "    ( SELECT * FROM TABLE(dbms_data_mining.get_model_details_oc(?, ?, ?, ?, ?, ?) ) a  , \n" +
              "    TABLE(a.split_predicate) \n" + 
              "    ) \n" + 
                
              "SELECT \n" +
  			  "model_detail.id                         cluster_id, \n" +
  			  "model_detail.attribute_name             attribute_name, \n" +
  			  "model_detail.conditional_operator       conditional_operator, \n" + 
  			  "NVL(val, model_detail.attribute_num_value )  \n" + 
              "                                     as attribute_num_value, \n" +
            "null                                  attribute_str_value \n" +
            "FROM model_detail, {0} lnum \n" +
            "WHERE model_detail.attribute_num_value=lnum.bin and lnum.col= model_detail.attribute_name \n" + 
            "UNION ALL \n" +
            "SELECT \n" +
              "  model_detail.id                         cluster_id, \n" +
              "  model_detail.attribute_name             attribute_name, \n" +
              "  model_detail.conditional_operator       conditional_operator, \n" + 
              "  null                                    attribute_num_value, \n" +
              "  NVL(val, model_detail.attribute_str_value ) \n" + 
              "                                        as attribute_str_value \n" +
            "FROM model_detail, {1} lcat \n" +
            "WHERE model_detail.attribute_str_value=lcat.bin and lcat.col= model_detail.attribute_name"  ;            
                                  
    /**
     * Passed to getQuery as its optional clause for the all-rules query.
     */
    private static String ORDER_BY_ID = "ORDER BY id" ;
    
  // ***************************************************************************

  // ID column from Oracle Clustering Tables
  private final static String cluster_id =          "cluster_id";
  
  // RULE column from Oracle Clustering Tables
  private final static String record_count =     "record_count";
  /**
   * Result-set column aliases read by name. Each must match an alias in the SQL templates above,
   * or getInt or getString throws SQLException.
   */
  private final static String rule_id =             "rule_id";
  private final static String rule_support =        "rule_support";
  private final static String rule_confidence =     "rule_confidence";
  
  // ATTRIBUTE columns from Oracle Clustering Tables
  private final static String attribute_name =      "attribute_name";
  
  // CENTROID column from Oracle Clustering Tables
  private final static String centroid_mean =           "centroid_mean";
  /**
   * Null for numeric attributes; getCentroids prefers this value over the mean whenever it is not
   * null.
   */
  private final static String centroid_mode_value =     "centroid_mode_value";
   
  // SPLIT PREDICATE columns from Oracle Clustering Tables
  private final static String conditional_operator = "conditional_operator";
  /**
   * Read with getDouble followed by wasNull, so a null value is told apart from 0.0.
   */
  private final static String attribute_num_value = "attribute_num_value";
  private final static String attribute_str_value = "attribute_str_value";
  
  // dense_rank column
  private final static String dense_rank = "drank";

  // Data members of the model attributes
  private MiningFunction m_function = null;
  /**
   * Set only by the constructor that copies another model. The getters below return these fields,
   * and only getMiningAlgorithm falls back to the superclass when the field is null.
   */
  private MiningAlgorithm m_algorithm = null;
  private Integer m_buildDuration = null;
  
  // Cluster attributes
  private TreeMap m_clusters = null;
  
  // Leaf attributes
  private TreeMap m_leafs = null;
  
  // Internal structure to keep the split predicate information.
  private Hashtable m_splitRules = new Hashtable();
  /**
   * Loaded on the first getCentroids call from DatabaseMetadata.getODMrTextLookupTable for this
   * model name. When present, it gives the key under which a centroid value is stored in place of
   * the attribute name. Null means names are used as they are.
   */
  Hashtable m_lookupTableMap = null;

  // ***************************************************************************

  /**
  * Constructs a new instance of <code>ODMrOraClusteringModel</code>.
  * @param connection the connection to the mining engine.
  * @param modelName <code>java.lang.String</code> internal model name.
  * 
  **/
  public ODMrOraClusteringModel(OraConnection connection, String modelName) throws JDMException {
    // Leaves m_function, m_algorithm and m_buildDuration null, so getMiningFunction and
    // getBuildDuration return null for an instance made this way.
    super(connection, modelName);
  }

  /**
  * Constructs a new instance of <code>ODMrOraClusteringModel</code>.
  * @param connection the connection to the mining engine.
  * @param model the OraClusteringModel from which we will obtain model attributes.
  *  
  **/
  public ODMrOraClusteringModel(Connection connection, OraClusteringModel model) throws JDMException {
   // The cast needs an OraConnection; any other Connection implementation fails here with
   // ClassCastException.
   this((OraConnection)connection, model.getName());
    
   // Copies the descriptive attributes from the given model onto this instance, which was loaded
   // only by name.
   m_algorithm = model.getMiningAlgorithm();
   m_function = model.getMiningFunction();
   setObjectIdentifier(model.getObjectIdentifier());
   setCreationDate(model.getCreationDate());
   setCreatorInfo(model.getCreatorInfo());
   m_buildDuration = model.getBuildDuration();
  }
  
  // ***************************************************************************
  // Inherit Methods from the OraClusteringModel
  // ***************************************************************************
  
  
  /** 
   * Returns the mining algorithm of this model
   * @return the MiningAlgorithm object.
   */
  public MiningAlgorithm getMiningAlgorithm() {
    // Falls back to the superclass value when this instance was made with the name-only
    // constructor.
    return (m_algorithm != null) ? m_algorithm : super.getMiningAlgorithm();
  }

  /** 
   * Returns the mining function of this model.
   * @return the MiningFunction object.
   */
  public MiningFunction getMiningFunction() {
    // Returns only the copied value, with no fallback to the superclass.
    return m_function;
  }

  /** 
   * Returns the build duration of this model.
   * @return the build duration.
   */
  public Integer getBuildDuration() {
    return m_buildDuration;
  }

  /** 
   * Returns the rules that explain some of the content of this model.
   * The returned collection shall be empty if no rules are available.
   * @return the <code>Collection</code> of all related mining rules.
   * @throws <code>JDMException</code>.
   */
  public Collection getRules() throws JDMException {
    // No cache: every call runs the rule query again and builds new rule objects.
    return internalGetRules();
  }

  /** 
   * Reads all rules of this model from the model details.
   * @return the <code>Collection</code> of all related mining rules.
   * @throws <code>JDMException</code>.
   */
  private synchronized Collection internalGetRules() throws JDMException
  {
    // Stays null until the first row arrives, so an empty result set is answered with a new empty
    // collection at the end.
    TreeMap tmap = null;
    String schemaName = getName();
    java.sql.Connection dbconnection = getDatabaseConnection();
    MiningAlgorithm algorithm  = getMiningAlgorithm();
    // Algorithm code passed to each ODMrOraClusterRule: 0 for k-Means, 1 for any other algorithm.
    int nAlgorithm = 1;
    if(true == algorithm.equals(MiningAlgorithm.kMeans))
          nAlgorithm = 0;
    // Only k-Means settings carry a distance function, so cdf stays null for other algorithms. The
    // cast on the next line assumes the build settings are ClusteringSettings.
    ClusteringDistanceFunction cdf = null;
    AlgorithmSettings algorithmSettings = ((ClusteringSettings)this.getBuildSettings()).getAlgorithmSettings();
    if(algorithmSettings instanceof OraKMeansSettings) {
      cdf = ((OraKMeansSettings)algorithmSettings).getDistanceFunction();
    }
    PreparedStatement  pstmt = null;
    ResultSet rset = null;
    int ix = 1;

    try {
      // The template ends in "{0}", which getQuery fills in together with ORDER_BY_ID, so rows
      // arrive in id order.
      pstmt = dbconnection.prepareStatement(getQuery(QRY_ALL_RULES, ORDER_BY_ID));
      // The six bind values, in order, are the model name, a null INTEGER, a null VARCHAR, 0, 0
      // and 1. Their count must match the placeholders of the query getQuery returns.
      pstmt.setString(ix++, schemaName);
      pstmt.setNull(ix++, java.sql.Types.INTEGER);
      pstmt.setNull(ix++, java.sql.Types.VARCHAR);
      pstmt.setInt(ix++, 0);
      pstmt.setInt(ix++, 0);
      pstmt.setInt(ix++, 1);
      rset = pstmt.executeQuery();

      while (rset.next())
      {
        int clId = rset.getInt(cluster_id);
        int id = rset.getInt(rule_id);
        double ruleSupport = rset.getDouble(rule_support);
        double ruleConfid = rset.getDouble(rule_confidence);
        // record_count is read as an int and widened to long; it is used only as the divisor of
        // the support below.
        long clCount = rset.getInt(record_count);
        // Support is scaled by the cluster's record count: a rule_support of 40 with a
        // record_count of 200 gives 0.2. The division is in double, so a count of 0 gives
        // Infinity, or NaN for 0/0, instead of throwing.
        ODMrOraClusterRule rule = new ODMrOraClusterRule(this.getConnection(), schemaName, nAlgorithm, clId, id, (ruleSupport/clCount), ruleConfid, m_buildTransform, cdf);
        if (null == tmap)
        {
          tmap = new TreeMap();
        }
        // Keyed by rule id, so a later row with the same rule id replaces the earlier rule, and
        // values() comes back in ascending id order.
        tmap.put(new Integer(id), rule);
      }
    }
    catch (SQLException e)
    {
      // Partial results are discarded on a database error, and the JDMException is thrown without
      // the SQLException attached.
      if (null != tmap)
      {
        tmap.clear();
      }
      throw new JDMException();
    }
    finally
    {

      if (null != rset)
      {
        try { rset.close(); } catch (SQLException ex) {}
      }
      if (null != pstmt)
      {
        try { pstmt.close(); } catch (SQLException ex) {}
      }
    }

    // Same order as the TreeMap keys, which is ascending rule id.
    return (null == tmap) ? new TreeMap().values() : tmap.values();
  }

  /** 
   * Clears the rules that were cached for this model.
   */
  public void clearRules() {
    // Do nothing;
  }

    
  /** 
   * Returns the rules of this model, each with its antecedent attributes
   * whose rank is less or equal to the specified <code>rank</code> value.
   * @param rank the attribute rank value
   * @return the <code>Collection</code> of all related mining rules.
   * @throws <code>JDMException</code>.
   */
  public Collection getMostRelevantRules(int rank) throws JDMException {
    // No cache: each call runs the ranked query for the given rank.
    return internalGetMostRelevantRules(rank);
  }

  /** 
   * Returns the statistics for the model attributes of the cluster
   * @return the <code>AttributeStatisticsSet</code> object containing the statistics
   */  AttributeStatisticsSet getAttributeStatisticsSet(int clusterId) throws JDMException {
    // Builds a new statistics set on every call, for the given cluster id, from this model's
    // signature and build transform.
    String schemaName = getName();
    ModelSignature signature = getSignature();
    return new ODMrOraAttributeStatisticsSet(getConnection(), this,
        signature,
                               schemaName,
                               clusterId,
                               m_buildTransform
                               );
  }

  // ***************************************************************************
  // Clusters methods
  // ***************************************************************************

  /**
   * Returns the collection of all ODM clusters 
   * of the model.
   * @return the <code>Collection</code> of the Clusters.
   */
  public Collection getClusters() {
    // The wrappers are built once, on the first call, and reused after that. TreeMap keeps them in
    // ascending cluster id order.
    if (m_clusters == null) {
      Collection cClusters = super.getClusters();
      m_clusters = new TreeMap();

      // Every cluster from the superclass is wrapped and stored under its cluster id.
      for (Iterator iter = cClusters.iterator(); iter.hasNext();) {
        Cluster cOraCluster = (Cluster)iter.next();
        ODMrCluster cCluster = new ODMrCluster(this, cOraCluster);
        if (cCluster.isLeaf());
        m_clusters.put(new Integer(cOraCluster.getClusterId()), cCluster);
      }
    }
    return m_clusters.values();
  }

  /**
   * Returns the leaf clusters of the model.
   * @return the <code>Collection</code> of the leaf clusters
   */
  public Collection getLeafClusters() {
    // Built once. The values are the same ODMrCluster objects that getClusters holds, so both
    // views share one wrapper per cluster.
    if (m_leafs == null) {
      getClusters();
      Collection col = super.getLeafClusters();

      m_leafs = new TreeMap();
      for( Iterator it2 = col.iterator(); it2.hasNext(); ) {
        Cluster ocl = (Cluster)it2.next();
        // Looks up the wrapper built by getClusters(), which is called above; a leaf id missing
        // from m_clusters is stored with a null value.
        ODMrCluster cl = (ODMrCluster)m_clusters.get(new Integer(ocl.getClusterId()));
        m_leafs.put(new Integer(ocl.getClusterId()), cl);
      }
    }
    return m_leafs.values();
  }

  /**
   * Returns the cluster mathing the clusterId.
   * @return the <code>Cluster</code> related with cluterId value
   */
  public ODMrCluster getODMrCluster(int clusterId) throws JDMException {
    // Before getClusters has filled the cache, each call wraps a fresh cluster from the superclass
    // without caching it, so two calls give two different objects. After that, an unknown id gives
    // null.
    if( m_clusters == null || m_clusters.isEmpty() == true ) {
      Cluster ocl = super.getCluster(clusterId);
      return new ODMrCluster(this, ocl);
    }
    return (ODMrCluster)m_clusters.get(new Integer(clusterId));
  }

  /**
   * Returns the centroid values of the cluster matching the clusterId,
   * keyed by attribute name.
   * @return the centroid values, or null if the query failed
   */
  public TreeMap getCentroids(int clusterId) throws JDMException {
    // The model name is the first bind value of the centroid query.
    String schemaName = getName();
    java.sql.Connection dbconnection = getDatabaseConnection();
    
    PreparedStatement  pstmt = null;
    ResultSet rset = null;
    int ix = 1;
    // Keyed by attribute name, or by its lookup-table key, with one value per attribute. A later
    // row for the same key replaces the earlier one.
    TreeMap returnCentroid = new TreeMap();
    String attname = "";

    // Loaded once per instance. It can stay null, and then the loop below uses attribute names
    // directly.
    if(m_lookupTableMap == null)
    {
      m_lookupTableMap = DatabaseMetadata.getODMrTextLookupTable(schemaName);
    }
    String query = null;
    // With a build transform, getCentroidQueryDecode returns SQL that decodes values through the
    // transform's tables. Without one, the plain centroid query is used.
    if (m_buildTransform != null) {
    	query = getCentroidQueryDecode(dbconnection, QRY_GET_CENTROID_ALL, null);
    } else {
        query = getQuery(QRY_GET_CENTROID_ALL, null);
    }

    try {
      
      String centroidMeanText, centroidModeText;

      // All centroid templates take six placeholders. The binds here are the model name, the
      // cluster id, a null VARCHAR, 1, 0 and 0, which differ from the ones used for rules and
      // splits.
      pstmt = dbconnection.prepareStatement(query);
      pstmt.setString(ix++, schemaName);
      pstmt.setInt(ix++, clusterId);
      pstmt.setNull(ix++, java.sql.Types.VARCHAR);
      pstmt.setInt(ix++, 1);
      pstmt.setInt(ix++, 0);
      pstmt.setInt(ix++, 0);

      rset = pstmt.executeQuery();


      while (rset.next())
      {
        attname = rset.getString(attribute_name);
        Double cval = null;

        centroidMeanText= rset.getString(centroid_mean);
        // A mean that is not a number is taken as a bin label; "(2,4]" gives 3.0, and the first
        // bin's "[1,2]" gives 1.5. A label without a lower bound, "[,2]", gives its upper bound 2.0.
        if( centroidMeanText != null) {
          try {
          double cd = Double.parseDouble(centroidMeanText);
          cval = new Double(cd);
          }
          catch(Exception e) {
            // binned label of the form "(low,high]" or "[low,high]": use the middle of the interval
            int i1 = centroidMeanText.indexOf("(");
            if( i1 == -1 )
              i1 = centroidMeanText.indexOf("[");
            if( i1 != -1 ) {
                int i2 = centroidMeanText.indexOf(",");
                if(i2 != -1) {
                  // Takes the first "(" (or the first "[" when there is none), the first "," and
                  // the first "]". So "(-1,3]" gives (-1+3)/2 = 1.0, and a text matching neither
                  // form leaves cval null.
                  int i3 = centroidMeanText.indexOf("]");
                  if(i3 !=-1) {
                    String val1 = centroidMeanText.substring(i1+1, i2);
                    String val2 = centroidMeanText.substring(i2+1,i3);
                    try {
                      double dval1 = Double.parseDouble(val1.length() == 0 ? val2 : val1);
                      double dval2 = Double.parseDouble(val2);
                      cval = new Double((dval1+dval2)/2);
                    }
                    catch(Exception e2) {
                    // Can't convert values inside of  braquets to double
                    }
                  }
          
                }
            }
          }
        }
        // A non-null mode value wins over the mean, so categorical attributes map to a String and
        // numeric ones to a Double, or to null when the mean could not be read.
        centroidModeText = rset.getString(centroid_mode_value);
        
        Object centroidValue = null;
        if(centroidModeText != null)
        {
          centroidValue = centroidModeText;
        }
        else
        {
          centroidValue = cval;
        }

        // When a lookup table is loaded, a mapped name replaces the attribute name as the key;
        // unmapped names are kept as they are.
        if(m_lookupTableMap == null)
        {
          returnCentroid.put(attname, centroidValue);
        }
        else
        {
          String key = attname;
          String land = (String)m_lookupTableMap.get(key);
          if(land != null)
          {
            returnCentroid.put(land, centroidValue);
          }
          else
          {
            returnCentroid.put(attname, centroidValue);
          }
        }
      }
    }
    catch (SQLException e)
    {
      // On a database error the caller gets null rather than a partial map.
      returnCentroid = null;
      getConnection().createRuntimeException("2002", new Object[] {schemaName}, null);
    }
    finally
    {

      if (null != rset)
      {
        try { rset.close(); } catch (SQLException ex) {}
      }
      if (null != pstmt)
      {
        try { pstmt.close(); } catch (SQLException ex) {}
      }
    }

    return returnCentroid;
  }
  /**
   * Returns centroid SQL with six bind placeholders, chosen by algorithm. For k-Means with the
   * euclidean distance function, the means are denormalized through the transform's normalization
   * table. For k-Means with any other distance function, the plain template goes through getQuery.
   * For any other algorithm, the transform is cast to OraBinningTransform, and the query depends
   * on which bin tables hold rows.
   */
  private String getCentroidQueryDecode(java.sql.Connection dbconnection, String queryNonbinned, String optional) {
    String query = null;
    if(true ==  getMiningAlgorithm().equals(MiningAlgorithm.kMeans)) {
        if( isEucledian() ) {
            query = MessageFormat.format(QRY_DECODE_GET_CENTROID_KM, new String [] {((OraNormalizeTransform)m_buildTransform).getNormalizationDefinitionTable()});
        }
        else {
            query = getQuery(queryNonbinned, optional);
        }
    }
    else {
              // choose the decoding query from which of the bin tables hold data
              String dm$r130Binning = ((OraBinningTransform) m_buildTransform).getNumericalBinTable();
              String dm$rcatBinning =((OraBinningTransform) m_buildTransform).getCategoricalBinTable();
        
              // Two emptiness checks reach the database on each call, so each getCentroids call
              // with a binning transform costs two extra queries.
              boolean dm$r130BinningEmpty = DMEMetadata.isTableEmpty(dbconnection, dm$r130Binning);
              boolean dm$rcatBinningEmpty = DMEMetadata.isTableEmpty(dbconnection, dm$rcatBinning);
        
              // both bin tables hold data
              if(dm$r130BinningEmpty == false && dm$rcatBinningEmpty == false) {
                // Both tables hold rows: the label view is prepended to the full decode query.
                // None of the branches below match in this case, so this query is the one
                // returned.
                query = new StringBuffer(100).append(QRY_DECODE_GET_CENTROID_OC_VIEW).append(
                (MessageFormat.format(QRY_DECODE_GET_CENTROID_OC,new String [] {((OraBinningTransform) m_buildTransform).getNumericalBinTable(), 
                	((OraBinningTransform) m_buildTransform).getCategoricalBinTable()}))).toString();
              } 
              // no bin table holds data: nothing to decode
              if(dm$r130BinningEmpty == true && dm$rcatBinningEmpty == true) {
              // Neither table holds rows: the plain template through getQuery, with nothing to
              // decode.
              query = getQuery(QRY_GET_CENTROID_ALL, null);
              }
              else if ( dm$rcatBinningEmpty == true ) {
                // Only the categorical table is empty: means are decoded and mode values are
                // returned as stored.
                query = new StringBuffer(100).append(QRY_DECODE_GET_CENTROID_OC_VIEW).append(
                (MessageFormat.format(QRY_DECODE_GET_CENTROID_OC_NUM,new String [] {((OraBinningTransform) m_buildTransform).getNumericalBinTable()}))).toString();
              }
              else if ( dm$r130BinningEmpty == true) {
                // Only the numerical table is empty: this template needs no label view, so it is
                // formatted on its own.
                query = MessageFormat.format(QRY_DECODE_GET_CENTROID_OC_CAT,new String [] {((OraBinningTransform) m_buildTransform).getCategoricalBinTable()});
              }  
    }
    return query;
    
}

/**
 * True only when the algorithm settings are OraKMeansSettings and their distance function equals
 * ClusteringDistanceFunction.euclidean; any other settings give false.
 */
private boolean isEucledian() {
    Object kmsettings = null;
    kmsettings = ((ClusteringSettings)this.getBuildSettings()).getAlgorithmSettings();
    if(kmsettings instanceof OraKMeansSettings) {
        if(((OraKMeansSettings)kmsettings).getDistanceFunction().equals(ClusteringDistanceFunction.euclidean) ){
            return true;
        }
    }
   return false; 
}

// ************************************************************************
  // Splits Predicate Methods
  // ************************************************************************

    
  /**
   * Returns the split predicate for the cluster.
   * The split predicates of all clusters are read once and cached.
   * @return the <code>Predicate</code> object related with the specific cluster id.
   * @throws <code>JDMException</code>.
   */
  Predicate getSplitPredicate(int clusterId) throws JDMException {
    // Null is returned when the cluster has no predicate, when the query fails, or when the cached
    // map has no entry for the id.
    Predicate rule = null;
    
    // The cache is filled for every cluster on the first read. If that read produced no
    // predicates, the map stays empty and each call queries again.
    if( m_splitRules.isEmpty() == false ) {
      return (OraCompoundPredicate)m_splitRules.get(new Integer(clusterId));
    }
    
    String schemaName = getName();
    java.sql.Connection dbconnection = getDatabaseConnection();
    
    PreparedStatement  pstmt = null;
    ResultSet rset = null;
    int ix = 1;
    String attributeName = null, conditionalOperator = "";
    int cl_id = 0;
    double attr_value = 0;
    String attr_str_value = "";
    Hashtable clRules = new Hashtable();
    String query = null;
    // Declared outside the if below because the row loop also reads it, to decide whether numeric
    // values are kept.
    boolean dm$r130BinningEmpty = false;

      // With a build transform, it is cast to OraBinningTransform. The template is then chosen
      // from which of its two bin tables hold rows, the same way as for centroids.
      if ( m_buildTransform != null ) {
            // Query both bin tables for emptiness, and choose the query accordingly
            String dm$r130Binning = ((OraBinningTransform) m_buildTransform).getNumericalBinTable();
            String dm$rcatBinning =((OraBinningTransform) m_buildTransform).getCategoricalBinTable();
	      
	      dm$r130BinningEmpty = DMEMetadata.isTableEmpty(dbconnection, dm$r130Binning); 
	      boolean dm$rcatBinningEmpty = DMEMetadata.isTableEmpty(dbconnection, dm$rcatBinning); 
            if( dm$r130BinningEmpty == true && dm$rcatBinningEmpty == true ) {
              query = QRY_GET_SPLIT_PREDICATE;
            }
            else
              if ( dm$rcatBinningEmpty == true ) {
                query = MessageFormat.format(QRY_DECODE_GET_SPLIT_PREDICATE_NUM,new String [] {dm$r130Binning});
              }
              else
                if ( dm$r130BinningEmpty == true) {
                  query = MessageFormat.format(QRY_DECODE_GET_SPLIT_PREDICATE_CAT,new String [] {dm$rcatBinning});
                }
                else {
          query = MessageFormat.format(QRY_DECODE_GET_SPLIT_PREDICATE_BOTH,
                new String [] {dm$r130Binning, dm$rcatBinning});
                  }
      }
      else {
        query = QRY_GET_SPLIT_PREDICATE;
      }


    try {

      pstmt = dbconnection.prepareStatement(query);
      // Null cluster id, so the query returns the split rows of all clusters at once, and they are
      // grouped per cluster below.
      pstmt.setString(ix++, schemaName);
      pstmt.setNull(ix++, java.sql.Types.INTEGER);
      pstmt.setNull(ix++, java.sql.Types.VARCHAR);
      pstmt.setInt(ix++, 0);
      pstmt.setInt(ix++, 0);
      pstmt.setInt(ix++, 1);
    
      rset = pstmt.executeQuery();
      
      while (rset.next())
      {
        cl_id = rset.getInt(cluster_id);
        attributeName = rset.getString(attribute_name);
        conditionalOperator = rset.getString(conditional_operator);
        attr_value = rset.getDouble(attribute_num_value);
        // wasNull tells a null numeric value apart from 0.0, so a string-only split carries a null
        // number.
        Double doubleValue = (rset.wasNull()) ? null : new Double(attr_value);
        attr_str_value = rset.getString(attribute_str_value);
        
        Integer idCl = new Integer(cl_id);

        // create cluster attributes node
    TreeMap clAttrRules = (TreeMap)clRules.get(idCl);
    if( clAttrRules == null ) {
      clAttrRules = new TreeMap();
      clRules.put(idCl, clAttrRules);
    }
    
    InternalData data = (InternalData)clAttrRules.get(attributeName);

    // The first row for a cluster and attribute fixes the comparison operator and numeric value.
    // Later rows for the same pair can only add category strings.
    if( data == null ) {
      // create attribute
      if(m_buildTransform == null)
        clAttrRules.put(attributeName, new InternalData(OraPLSQLMappings.getComparisonOperator(conditionalOperator),doubleValue, attr_str_value));
      else
          if(!dm$r130BinningEmpty) {
              // Numeric value kept because numeric bins exist, or, with the choice above, the
              // value came through undecoded.
              clAttrRules.put(attributeName, new InternalData(OraPLSQLMappings.getComparisonOperator(conditionalOperator),doubleValue, attr_str_value));
              
          }
          else {
            // no numerical bins: the numerical value is dropped
            clAttrRules.put(attributeName, new InternalData(OraPLSQLMappings.getComparisonOperator(conditionalOperator),null, attr_str_value));
        }
    }
    else {
      // further rows of the same attribute add category values
      data.addCatValue(attr_str_value);
    }
   }
  
   // Process all predicates and create a CompoundPredicate for each cluster ID
      if( clRules.isEmpty() == false ) {
        // Hashtable enumeration order does not matter here, because each result is stored back
        // under its own cluster id.
        Enumeration clIt = clRules.keys();
        while(clIt.hasMoreElements() == true) {
          Integer nextId = (Integer)clIt.nextElement();
          TreeMap attributeValues = (TreeMap)clRules.get(nextId);
          if( attributeValues.isEmpty() == false ) {
            Vector clPredicates = new Vector();
            Iterator it2 = attributeValues.keySet().iterator();
            // for each id there is only one simplepredicate
            if ( it2.hasNext() == true ) {
              String attrName = (String)it2.next();
              InternalData attr = (InternalData)attributeValues.get(attrName);
              // no value at all: no predicate for this cluster
              if (attr.numericalValue == null && null == attr.getCategories() )
                continue;
              // getCategories returns null when no strings were collected, so a numeric split
              // carries no category array.
              clPredicates.add(new OraSimplePredicate(this.getConnection(), attrName, attr.compOperator, attr.numericalValue, attr.getCategories()));
            }
            // Wraps the single simple predicate in an AND compound. A cluster skipped by the
            // continue above gets no entry, so lookups for it give null.
            Predicate node = new OraCompoundPredicate(this.getConnection(), (Predicate[])clPredicates.toArray(new SimplePredicate[clPredicates.size()]), BooleanOperator.and);
            m_splitRules.put(nextId, node);
          }
        }
      }
      
      // return the rule associated with the specific cluster id
      rule = (OraCompoundPredicate)m_splitRules.get(new Integer(clusterId));
      
    }
    catch (SQLException e)
    {
      // The failure is printed to standard output, and null is returned to the caller.
      System.out.println("Failed Operation: OraClusteringModel.getSplitPredicate: cluster id:" + clusterId + ": Attribute name:" + attributeName + " reason: " +  e.toString());
      rule = null;
      this.getConnection().createRuntimeException("2002", new Object[] {schemaName}, null);

    }
    finally
    {

      if (null != rset)
      {
        try { rset.close(); } catch (SQLException ex) {}
      }
      if (null != pstmt)
      {
        try { pstmt.close(); } catch (SQLException ex) {}
      }
    }
    return rule;
  }
  
  /**
   * Collects the split of one attribute of one cluster: the operator and numeric value from its
   * first row, and every non-null string value in row order.
   */
  private class InternalData {
    ComparisonOperator compOperator = null;
    Double numericalValue = null;
    Vector   catValues = new Vector();
    
    InternalData(ComparisonOperator compOperator, Double numericalValue, String catValue) {
       this.compOperator = compOperator;
     this.numericalValue = numericalValue;
     // Null strings are not added, so a purely numeric split leaves the list empty.
     addCatValue(catValue);
    }
    
    void addCatValue(String value) {
    if( value != null ) {
        catValues.add(value);
    }
    }
    
    /**
     * Returns null rather than an empty array, which getSplitPredicate relies on to skip clusters
     * whose split has no value at all.
     */
    Object[] getCategories() {
    if( catValues.isEmpty() == true )
        return null;
    return catValues.toArray(new Object[catValues.size()]);
    }
  }
  
// ***************************************************************************
// GET MOST RELEVANT RULES methods
// ***************************************************************************

  private synchronized Collection internalGetMostRelevantRules(int rank) throws JDMException
  {

    TreeMap tmap = null;
    String schemaName = getName();
    java.sql.Connection dbconnection = getDatabaseConnection();
    String query = null;
    MiningAlgorithm algorithm  = getMiningAlgorithm();
    // Algorithm code for ODMrOraClusterRule: 0 for k-Means and 1 otherwise, decided from
    // getMiningAlgorithm.
    int nAlgorithm = 1;
    if(true == algorithm.equals(MiningAlgorithm.kMeans))
          nAlgorithm = 0;
    ClusteringDistanceFunction cdf = null;
    Object kmsettings = null;
    kmsettings = ((ClusteringSettings)this.getBuildSettings()).getAlgorithmSettings();
    // suffix of the dbms_data_mining.get_model_details_* function
    if(kmsettings instanceof OraKMeansSettings) {
      cdf = ((OraKMeansSettings)kmsettings).getDistanceFunction();
      query = "km";
    }
    else {
      query = "oc";
    }
    PreparedStatement  pstmt = null;
    ResultSet rset = null;
    int ix = 1;
    
    try {

      int id;
      double ruleSupport, ruleConfid;
      long clCount;
      String attName;

      // String.valueOf keeps the rank as plain digits; an Integer argument would be formatted by
      // MessageFormat with locale grouping, such as "1,000". The model name is the only bind
      // value, since the other table-function arguments are written into the SQL.
      pstmt = dbconnection.prepareStatement(MessageFormat.format(QRY_MOST_RELEVANT_RULES, new String[] {query, String.valueOf(rank)}));
      pstmt.setString(ix++, schemaName);
      rset = pstmt.executeQuery();

      // Rows come ordered by rule id, rank and name, so the first row of a rule creates it and
      // later rows append further attributes in rank order.
      while (rset.next())
      {
        id = rset.getInt(rule_id);
        ruleSupport = rset.getDouble(rule_support);
        ruleConfid = rset.getDouble(rule_confidence);
        clCount = rset.getInt(record_count);
        attName = rset.getString(attribute_name);
        int dr = rset.getInt(dense_rank);
        if (null == tmap)
        {
          tmap = new TreeMap();
        }
        ODMrOraClusterRule rule = (ODMrOraClusterRule)tmap.get(new Integer(id));
        // Repeat rows of a rule only add the attribute with its rank. Support, confidence and
        // count are taken from the first row.
        if( rule != null ) {
          rule.addAttributeName(attName, dr);
          continue;
        }

        // The rule id is passed for both id arguments. Support is scaled by the record count as in
        // internalGetRules: 30 over 150 gives 0.2.
        rule = new ODMrOraClusterRule(this.getConnection(), schemaName, nAlgorithm, id, id, (ruleSupport/clCount), ruleConfid, m_buildTransform, cdf);
        rule.addAttributeName(attName, dr);
        tmap.put(new Integer(id), rule);
      }
    }
    catch (SQLException e)
    {
      // As in internalGetRules, partial results are dropped and a JDMException is thrown without
      // the SQLException attached.
      if (null != tmap)
      {
        tmap.clear();
      }
      throw new JDMException();
    }
    finally
    {

      if (null != rset)
      {
        try { rset.close(); } catch (SQLException ex) {}
      }
      if (null != pstmt)
      {
        try { pstmt.close(); } catch (SQLException ex) {}
      }
    }

    // Rules are returned in ascending rule id order, or as an empty collection when no rows
    // matched.
    return (null == tmap) ? new TreeMap().values() : tmap.values();
  }
}
