/*
 * Builds the SQL text for three clustering report tables (cluster details, per-cluster rules and
 * per-cluster histograms) for one model, all assembled in the constructor and stored in
 * m_reportTableDefinitions. The constructor first reads the model's transparency tables and its
 * algorithm. It then picks a query family, k-Means or O-Cluster, each with a plain variant and a
 * label-decoding variant used when normalization or binning tables exist. Each template carries
 * placeholder words such as MODEL_NAME, NORM_TABLE or QRY_BIN_TABLE_CLAUSE that are swapped in
 * with String.replaceAll, so inserted text is escaped for both SQL quoting and regex replacement.
 */
package oracle.dmt.dm4j.integrator.disco.report;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import javax.datamining.JDMException;
import javax.datamining.resource.Connection;

import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * Oracle Clustering Report Tables using Data Mining Oracle specific API
 *
 */

public class CLUReport extends DiscoReport
{
  /**
   * Kept from the constructor argument; the algorithm lookup uses the inherited m_dbConn instead.
   */
  private Connection m_dmeConn = null;
  private String m_dmObjName   = null;
  
  /**
   * Transparency table names read in the constructor: the normalization table for k-Means and the
   * numeric and categorical bin tables for O-Cluster. Each stays null when the model has none,
   * which selects the undecoded queries.
   */
  private String m_kmNormTable  = null;
  private String m_ocNumTable   = null;
  private String m_ocCatTable   = null;
  
  /**
   * One row per cluster with an IS_LEAF flag. The outer join to the child collection yields one
   * row per child, or a single row with a null child when there is none, and DISTINCT folds those
   * back to one row per cluster because no child column is selected.
   */
  private final static String QRY_CLU_DETAILS =
          "SELECT distinct clus.ID AS CLUSTER_ID, " +
                 "clus.RECORD_COUNT RECORD_COUNT, " +
                 "clus.DISPERSION DISPERSION, "  +
                 "clus.PARENT PARENT_CLUSTER_ID, " +
                 "clus.TREE_LEVEL TREE_LEVEL, " +
                 "CASE WHEN chl.id IS NULL THEN 'YES' " +
                 "ELSE 'NO' END IS_LEAF " +
          "FROM " +
          "(SELECT * FROM " +
           "TABLE(dbms_data_mining.get_model_details_km( 'MODEL_NAME' ))) clus, " +
           "table(clus.child)(+) chl";

  private final static String QRY_CLU_RULES =
          new StringBuffer("SELECT a.id as CLUSTER_ID, rl_ant.attribute_name, ").
                  append("REPLACE(REPLACE(REPLACE(REPLACE(").
                  append("REPLACE(REPLACE(EXTRACT(XMLELEMENT(\"R\", XMLAGG(").
                  append("XMLELEMENT(\"V\",").
                  append("rl_ant.conditional_operator||rl_ant.attribute_str_value||rl_ant.attribute_num_value))),").
                  append("'/R/V').getstringval(),'&gt;','>'),'&lt;','<'),").
                  append("'</V><V>',', '),'IN',' '),'<V>', ''),'</V>','')").
                  append("AS RULE, AVG(rl_ant.ATTRIBUTE_CONFIDENCE) CONFIDENCE,").
                  append("AVG(rl_ant.ATTRIBUTE_SUPPORT) SUPPORT").
                  append("FROM (SELECT *").
                  append("FROM TABLE(dbms_data_mining.get_model_details_km( 'MODEL_NAME' ))) a,").
                  append("TABLE(a.rule.antecedent) rl_ant").
                  append("GROUP BY a.id, rl_ant.attribute_name").toString();

  
  /**
   * Rule text per cluster and attribute. XMLAGG wraps each condition in a V element, and the
   * extract gives a run like <V>&gt;=3</V><V>&lt;=7</V>. The REPLACE chain unescapes the
   * operators, turns each element break into a comma, drops IN and strips the tags, giving >=3,
   * <=7. Confidence and support are averaged over the grouped conditions. As a worked number, a
   * normalized 0.5 with scale 10 and shift 20 is shown as 25, and the outer join keeps attributes
   * that have no normalization row.
   */
  private final static String QRY_DECODE_KM_CLU_RULES =
          new StringBuffer("WITH label_view as (select * from NORM_TABLE) ").
                  append("SELECT a.id as CLUSTER_ID, rl_ant.attribute_name, ").
                  append("REPLACE(REPLACE(REPLACE(REPLACE( ").
                  append("REPLACE(REPLACE(EXTRACT(XMLELEMENT(\"R\", XMLAGG( ").
                  append("XMLELEMENT(\"V\",  ").
                  // numeric values are denormalized with the scale and shift of the norm table
                  append("rl_ant.conditional_operator||rl_ant.attribute_str_value||round(((rl_ant.attribute_num_value*l.scale)+l.shift), 2)))), ").
                  append("'/R/V').getstringval(),'&gt;','>'),'&lt;','<'), ").
                  append("'</V><V>',', '),'IN',' '),'<V>', ''),'</V>','') ").
                  append("AS RULE, AVG(rl_ant.ATTRIBUTE_CONFIDENCE) CONFIDENCE,  ").
                  append("AVG(rl_ant.ATTRIBUTE_SUPPORT) SUPPORT ").
                  append("FROM (SELECT *  ").
                  append("FROM TABLE(dbms_data_mining.get_model_details_km( 'MODEL_NAME' ))) a,  ").
                  append("TABLE(a.rule.antecedent) rl_ant, label_view l  ").
                  append("WHERE rl_ant.attribute_name = l.col(+)  ").  // outer join
                  append("GROUP BY a.id, rl_ant.attribute_name").toString();
  
    /**
     * Labels each numeric bin by ordering boundary values within a column; lv takes the previous
     * row's val. With boundaries 10 and 20 in consecutive rows, the second row gets (10,20]. The
     * first row of a column has no preceding row, so its lower bound is null, and the opening
     * bracket is [ only for bin '1'. The output columns col, bin and label match QRY_CAT_TABLE, so
     * the two can be combined with UNION ALL.
     */
    private final static String QRY_NUM_TABLE =
          new StringBuffer(" SELECT col, bin,Decode(bin,'1','[','(') || round(lv, 2) || ',' || round(val, 2) || ']' label").
                    //Lower Bound
                    append(" FROM (SELECT col, bin, last_value(val) over ( ").
                    append(" PARTITION BY col ORDER BY val rows BETWEEN unbounded preceding AND 1 preceding) lv, val ").
                    //Upper Bound
                    append("\tFROM NUM_TABLE ) ").toString();  // <-- oc num table name here
  
    /**
     * Categorical bins have no range, so the stored value itself serves as the label.
     */
    private final static String QRY_CAT_TABLE =
         " SELECT col, bin, val label  FROM  CAT_TABLE "  ;// <-- oc cat table name here
    
    /**
     * Same rule aggregation as the k-Means variant, but each condition is matched to a bin row by
     * attribute name and by its string value, or its numeric value when the string is null. A
     * found bin label replaces the raw value; otherwise the raw value is shown.
     */
    private final static String QRY_DECODE_OC_CLU_RULES = 
         new StringBuffer("WITH label_view as ( QRY_BIN_TABLE_CLAUSE )").
                 append("SELECT a.id as CLUSTER_ID, rl_ant.attribute_name, ").
                 append("REPLACE(REPLACE(REPLACE(REPLACE( ").
                 append("REPLACE(REPLACE(EXTRACT(XMLELEMENT(\"R\", XMLAGG( ").
                 append("XMLELEMENT(\"V\",  ").
                 append("rl_ant.conditional_operator||Nvl(l.label, Nvl(rl_ant.attribute_str_value, rl_ant.attribute_num_value))))),").
                 append("'/R/V').getstringval(),'&gt;','>'),'&lt;','<'), ").
                 append("'</V><V>',', '),'IN',' '),'<V>', ''),'</V>','') ").
                 append("AS RULE, AVG(rl_ant.ATTRIBUTE_CONFIDENCE) CONFIDENCE,  ").
                 append("AVG(rl_ant.ATTRIBUTE_SUPPORT) SUPPORT ").
                 append("FROM (SELECT *  ").
                 append("FROM TABLE(dbms_data_mining.get_model_details_oc( 'MODEL_NAME' ))) a,  ").
                 append("TABLE(a.rule.antecedent) rl_ant, label_view l  ").
                 append("WHERE rl_ant.attribute_name = l.col(+) ").  // outer join
                 append("AND (Nvl(rl_ant.attribute_str_value, rl_ant.attribute_num_value) = l.bin(+) ) ").
                 append("GROUP BY a.id, rl_ant.attribute_name").toString();
  


  /**
   * Undecoded rules, used when no transparency table exists. Each cluster and attribute also gets
   * a centroid value, taken by STATS_MODE over the mode value, or over the mean where the mode
   * value is null. The inner join on attribute name keeps only attributes present in both the rule
   * and the centroid.
   */
  private final static String QRY_CLU_RULES_WITH_CENTROID =
          new StringBuffer("SELECT a.id as CLUSTER_ID, rl_ant.attribute_name, ").
                  append("REPLACE(REPLACE(REPLACE(REPLACE( ").
                  append("REPLACE(REPLACE(EXTRACT(XMLELEMENT(\"R\", XMLAGG( ").
                  append("XMLELEMENT(\"V\",  ").
                  append("rl_ant.conditional_operator||rl_ant.attribute_str_value||rl_ant.attribute_num_value))),  ").
                  append("'/R/V').getstringval(),'&gt;','>'),'&lt;','<'), ").
                  append("'</V><V>',', '),'IN',' '),'<V>', ''),'</V>','') ").
                  append("AS ATTR_RULE_COMPONENT, AVG(rl_ant.ATTRIBUTE_CONFIDENCE) CONFIDENCE,  ").
                  append("AVG(rl_ant.ATTRIBUTE_SUPPORT) SUPPORT, ").
                  append("STATS_MODE(NVL(cent.MODE_VALUE, cent.MEAN)) CENTROID_VALUE ").
                  append("FROM (SELECT *  ").
                  append("FROM TABLE(dbms_data_mining.get_model_details_km( 'MODEL_NAME' ))) a,  ").
                  append("TABLE(a.rule.antecedent) rl_ant, ").
                  append("TABLE(a.centroid) cent ").
                  append("WHERE rl_ant.attribute_name=cent.attribute_name ").
                  append("GROUP BY a.id, rl_ant.attribute_name ").toString();
  

  /**
   * One row per cluster and histogram bin, with bounds and labels as the model reports them.
   */
  private final static String QRY_CLU_HISTOGRAM =
          new StringBuffer("SELECT ID CLUSTER_ID, ").
                  append("HIST.attribute_name, ").
                  append("hist.bin_id, ").
                  append("hist.lower_bound, ").
                  append("hist.upper_bound, ").
                  append("hist.label, ").
                  append("hist.count ").
                  append("FROM  (SELECT *  ").
                  append("FROM TABLE(dbms_data_mining.get_model_details_km( 'MODEL_NAME' ))) a,  ").
                  append("TABLE(a.histogram) hist ").toString();
  
  /**
   * Like QRY_CLU_HISTOGRAM, but both bin bounds go through the same scale-and-shift
   * denormalization as the decoded rules, rounded to two places. The outer join keeps attributes
   * that are missing from the normalization table.
   */
  private final static String QRY_CLU_DECODE_KM_HISTOGRAM =
     new StringBuffer("WITH label_view as (select * from NORM_TABLE) ").
             append("SELECT ID CLUSTER_ID, ").
             append("  HIST.attribute_name, ").
             append("  hist.bin_id, ").
             append("  round(((hist.lower_bound*l.scale)+l.shift), 2) lower_bound, ").
             append("  round(((hist.upper_bound*l.scale)+l.shift), 2) upper_bound, ").
             append("  hist.label, ").
             append("  hist.count ").
             append(" FROM  (SELECT * ").
             append("      FROM TABLE(dbms_data_mining.get_model_details_km('MODEL_NAME'))) a,  ").
             append("       TABLE(a.histogram) hist, label_view l ").
             append(" where HIST.attribute_name = l.col(+)    ").toString();
    
    /**
     * Bins are matched to the bin table by attribute name and bin_id, and the bin table's label
     * wins over the model's own. This variant returns no bound columns.
     */
    private final static String QRY_CLU_DECODE_OC_HISTOGRAM =
   new StringBuffer("WITH label_view as ( QRY_BIN_TABLE_CLAUSE ) ").
        append("SELECT ID CLUSTER_ID, ").
        append("  HIST.attribute_name, HIST.bin_id, ").
        append("  NVL(l.label, HIST.label) label, ").
        append("  hist.count ").
        append(" FROM  (SELECT * ").
        append("      FROM TABLE(dbms_data_mining.get_model_details_oc('MODEL_NAME'))) a,  ").
        append("       TABLE(a.histogram) hist, label_view l ").
        append(" where HIST.attribute_name = l.col(+) AND hist.bin_id = l.bin(+)").toString();


  /**
   * The Vector arguments are kept by reference. Any failure of the algorithm lookup propagates,
   * and the statement is closed in every case.
   */
  public CLUReport (Connection conn, String dmObjName, Vector reportTableNames,
                    Vector objDescription, Vector GWObjectTypes, Vector gwObjCreateFlags) throws SQLException, JDMException, Exception
  {
      super(((OraConnection)conn).getDatabaseConnection());

      Hashtable transparencyTables = null;
      // The keys XBINC, XBINN and XNORM pick the categorical bin, numeric bin and normalization
      // tables out of the returned map.
      transparencyTables = DMEMetadata.getInstance().getTransparencyTables(m_dbConn, null, dmObjName);
      if (transparencyTables != null)
      {
         m_ocCatTable = (String)transparencyTables.get("XBINC");
         m_ocNumTable   = (String)transparencyTables.get("XBINN");
         m_kmNormTable = (String)transparencyTables.get("XNORM");
      }
      m_dmeConn = conn;
      m_dmObjName = dmObjName;
      m_reportTableNames = reportTableNames;
      m_reportGWObjectNames = m_reportTableNames;
      m_GWObjectTypes = GWObjectTypes;
      m_objDescription = objDescription;
      m_gwObjCreateFlags = gwObjCreateFlags;

      m_reportTableDefinitions = new Vector<String>();
      // Defaults to k-Means. If the model has no row in dm_user_models the k-Means queries are
      // still built, and any row naming another algorithm switches to O-Cluster.
      boolean isKmUsed = true;
      
     PreparedStatement pstmt = null;
     try
     {
        pstmt = m_dbConn.prepareStatement("select algorithm_name from dm_user_models where name=?");
        pstmt.setString(1, m_dmObjName.toUpperCase());
        ResultSet rs = pstmt.executeQuery();
        while (rs.next())
        {
           if (!"KMEANS".equalsIgnoreCase(rs.getString(1))) isKmUsed = false;
        }
     }
     catch (Throwable e) {
        throw e;
     }
     finally
     {
        if (pstmt != null) pstmt.close();
     }

      if(isKmUsed) { 
         // Every branch adds three definitions in the same order (details, rules, histogram), so
         // positions stay aligned whatever algorithm or decoding is chosen.
         m_reportTableDefinitions.add(QRY_CLU_DETAILS.replaceAll("MODEL_NAME", literalReplacement(m_dmObjName)));
         // Decoding is used only when a normalization table exists; without one, the rules with
         // centroids and the raw histograms are added.
         if( m_kmNormTable == null )
         {
           m_reportTableDefinitions.add(QRY_CLU_RULES_WITH_CENTROID.replaceAll("MODEL_NAME", literalReplacement(m_dmObjName)));
           m_reportTableDefinitions.add(QRY_CLU_HISTOGRAM.replaceAll("MODEL_NAME", literalReplacement(m_dmObjName)));
         }
         else
         {
           // w/ label decoding
           m_reportTableDefinitions.add(QRY_DECODE_KM_CLU_RULES.replaceAll("MODEL_NAME", literalReplacement(m_dmObjName))
                                        .replaceAll("NORM_TABLE", m_kmNormTable.replaceAll("\\$", "\\\\\\$")));
           // A $ in the table name becomes \$ because replaceAll treats $ in a replacement as a
           // group reference. For example, X$NORM is passed as X\$NORM and lands in the query as
           // X$NORM.
           m_reportTableDefinitions.add(QRY_CLU_DECODE_KM_HISTOGRAM.replaceAll("MODEL_NAME",  literalReplacement(m_dmObjName))
                                                                   .replaceAll("NORM_TABLE", m_kmNormTable.replaceAll("\\$", "\\\\\\$")));
         }
      }
      else // O-Cluster
      {
         // The k-Means templates are reused by rewriting _km to _oc, which turns
         // get_model_details_km into get_model_details_oc.
         m_reportTableDefinitions.add(QRY_CLU_DETAILS.replaceAll("MODEL_NAME", literalReplacement(m_dmObjName)).replaceAll("_km", "_oc"));
         
         // Decoding is skipped only when both bin tables are missing; either one is enough to
         // build the label view.
         if( m_ocNumTable == null && m_ocCatTable == null )
         {
           m_reportTableDefinitions.add(QRY_CLU_RULES_WITH_CENTROID.replaceAll("MODEL_NAME", literalReplacement(m_dmObjName)).replaceAll("_km", "_oc"));
           m_reportTableDefinitions.add(QRY_CLU_HISTOGRAM.replaceAll("MODEL_NAME",  literalReplacement(m_dmObjName)).replaceAll("_km", "_oc"));
         } else {
            
            String qryBinTableClause = null;
            
            // The bin clause is numeric alone, categorical alone, or numeric UNION ALL
            // categorical, depending on which tables exist.
            if (m_ocNumTable != null)
            {
               qryBinTableClause = QRY_NUM_TABLE.replaceAll("NUM_TABLE",  m_ocNumTable.replaceAll("\\$", "\\\\\\$"));
            }
            
            if (m_ocCatTable != null)
            {
               if (qryBinTableClause == null) {
                  qryBinTableClause = QRY_CAT_TABLE.replaceAll("CAT_TABLE", m_ocCatTable.replaceAll("\\$", "\\\\\\$"));
               }
               else {
                  qryBinTableClause = new StringBuffer(qryBinTableClause)
                                         .append(" UNION ALL ")
                                         .append(QRY_CAT_TABLE.replaceAll("CAT_TABLE", m_ocCatTable.replaceAll("\\$", "\\\\\\$"))).toString();
               }
            }

            // The first replaceAll already unescaped the $ signs in the table names inside the
            // clause, so the clause is escaped again before it goes into the outer template.
            m_reportTableDefinitions.add(QRY_DECODE_OC_CLU_RULES.replaceAll("MODEL_NAME", literalReplacement(m_dmObjName)).
                                                                 replaceAll("QRY_BIN_TABLE_CLAUSE", qryBinTableClause.replaceAll("\\$", "\\\\\\$")));
            
            m_reportTableDefinitions.add(QRY_CLU_DECODE_OC_HISTOGRAM.replaceAll("MODEL_NAME",  literalReplacement(m_dmObjName)).
                                                                     replaceAll("QRY_BIN_TABLE_CLAUSE", qryBinTableClause.replaceAll("\\$", "\\\\\\$")));
         }
      }
   }
  
  /**
   * Prepares a model name for a quoted SQL literal inserted through replaceAll. Single quotes are
   * doubled and $ becomes \$, so A'B$C appears in the query as A''B$C.
   */
  private static String literalReplacement(String value)
  {
    return value.replace("'", "''").replaceAll("\\$", "\\\\\\$");
  }

  /**
   * Prints a name containing $ after escaping, then QRY_NUM_TABLE with a pre-escaped name and with
   * the escaped name, substituted by the same replaceAll call the constructor uses.
   */
  public static void main(String[] args)
  {
    String table = "TA$BLE";
    String table2 = table.replaceAll("\\$", "\\\\\\$");
    System.out.println( "TAB\\$LE");
    System.out.println(table2);
    
    System.out.println(QRY_NUM_TABLE.replaceAll("NUM_TABLE", "TAB\\$LE"));
    System.out.println(QRY_NUM_TABLE.replaceAll("NUM_TABLE", table2));
    
  }
}
