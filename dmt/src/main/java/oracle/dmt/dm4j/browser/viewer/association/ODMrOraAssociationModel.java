/*
 * Reads the content of a database-resident association model through the DBMS_DATA_MINING table
 * functions and returns it as JDM rules, itemsets, items and summary figures. Each query method
 * takes its own connection from DM4JConnectionManager, runs one statement and closes everything in
 * a finally block. For filtered rules, getRules turns the RulesFilter into a positional argument
 * list. getRulesQuery places that list into one of three templates: plain, attribute lookup or
 * unbinning. The private getRules then binds the values and rebuilds rule objects from the joined
 * rows. Rules, items, itemsets, the maximum rule length and the support and confidence ranges are
 * kept in fields after they are first loaded.
 */
package oracle.dmt.dm4j.browser.viewer.association;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.datamining.JDMException;
import javax.datamining.MiningFunction;
import javax.datamining.SortOrder;
import javax.datamining.association.AssociationModel;
import javax.datamining.association.RuleComponentOption;
import javax.datamining.association.RuleProperty;
import javax.datamining.association.RulesFilter;
import javax.datamining.base.ModelDetail;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.activity.data.ActivityUtils;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.jdm.base.OraModel;
import oracle.dmt.jdm.rbundle.OraJDMBundleKeys;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.transform.binning.OraBinningTransform;
import oracle.dmt.jdm.transform.binning.OraBinningTransformImpl;

/**
 * Exposes an ODM association model as an AssociationModel object.<br>
 * Supports unbinning through the build transformation and attribute name lookup tables.<br>
 **/

public class ODMrOraAssociationModel extends OraModel implements AssociationModel
{
  // data
  private Vector m_itemsets=null;
  /**
   * Holds the unfiltered rule list built by getRules(). It is null until that method first runs,
   * and the same collection is returned after that.
   */
  private Collection m_rules=null;

  /**
   * Set to true once getRulesQuery builds the unbinning form of the rules query.
   */
  private boolean m_isUnbinning=false;
  /**
   * Null until getMaxRuleLength reads a non-null value. It stays null when the query fails or the
   * model has no rules, so those cases query again on the next call.
   */
  private Integer m_maxRuleLength;
  /**
   * Distinct item strings loaded by getItems; null means they have not been loaded yet.
   */
  private HashSet m_items=null;
  
  /**
   * Rule confidence and support ranges as the database returns them. loadSupportConfidence fills
   * all four together, and the confidence getters multiply by 100, so 0.42 becomes 42.0.
   */
  private double m_minConfidence, m_maxConfidence, m_minSupport, m_maxSupport;  

  //queries
  private static String QRY_AR_NUM_ITEMSETS = "SELECT count(*) number_of_itemsets FROM TABLE( dbms_data_mining.get_frequent_itemsets(?) )";
  
  /**
   * Returns one row per item of each frequent itemset. Sorting by support and then itemset_id
   * keeps all rows of one itemset adjacent, which getItemsets(String) needs because it groups rows
   * by counting down the itemset size.
   */
  private static String QRY_AR_GET_ITEMSETS = 
    "SELECT t.itemset_id itemset_id, t.support support, t.number_of_items itemset_size, i.column_value item " +
    "FROM TABLE( dbms_data_mining.get_frequent_itemsets(?) ) t, TABLE(t.items) i " +
    "ORDER BY support desc, itemset_id asc, column_value asc, number_of_items asc ";

  /**
   * Yields one row per antecedent item and consequent item pair of each rule. {0} receives the
   * argument list built by getRules(RulesFilter), which starts with the model name placeholder.
   */
  private static String QRY_AR_GET_ALL_RULES =
    "SELECT t.rule_id rule_id, t.rule_support rule_support, t.rule_confidence rule_confidence, " +
           "ante.attribute_name ante_attr, ante.conditional_operator ante_op, " +
           "NVL(ante.attribute_str_value , ante.attribute_num_value ) ante_val, " +
           "cons.attribute_name cons_attr, cons.conditional_operator cons_op, " +
           "NVL(cons.attribute_str_value, cons.attribute_num_value) cons_val, " +
           "ante.attribute_support ante_support, " +
           "cons.attribute_support cons_support, " +
           "ante.attribute_confidence ante_conf, " +
           "cons.attribute_confidence cons_conf, " +
           "t.number_of_items rule_length " +
    "FROM TABLE( dbms_data_mining.get_association_rules({0}) ) t, " +
         "TABLE(t.antecedent) ante, " +
         "TABLE(t.consequent) cons ";

  /**
   * Same columns as the plain rules query, but each attribute name is taken from the lookup view,
   * with NVL falling back to the lookup key when the lookup value is null. The (+) outer joins
   * keep rules whose attributes have no lookup row. {0} is the argument list and {1} the lookup
   * table name.
   */
  private static String QRY_AR_GET_ALL_RULES_WITH_LOOKUP =
    "SELECT t.rule_id rule_id, t.rule_support rule_support, t.rule_confidence rule_confidence, " +
           "NVL(ante_lookup."+ActivityUtils.LOOKUP_VIEW_VALUE+
               " , ante_lookup."+ActivityUtils.LOOKUP_VIEW_KEY+") ante_attr, " +
           "ante.conditional_operator ante_op, " +
           "NVL(ante.attribute_str_value , ante.attribute_num_value ) ante_val, " +
           "NVL(cons_lookup."+ActivityUtils.LOOKUP_VIEW_VALUE+", cons_lookup."+ActivityUtils.LOOKUP_VIEW_KEY+") cons_attr, " +
           "cons.conditional_operator cons_op, " +
           "NVL(cons.attribute_str_value, cons.attribute_num_value) cons_val, " +
           "ante.attribute_support ante_support, " +
           "cons.attribute_support cons_support, " +
           "ante.attribute_confidence ante_conf, " +
           "cons.attribute_confidence cons_conf, " +
           "t.number_of_items rule_length " +
    "FROM TABLE( dbms_data_mining.get_association_rules({0}) ) t, " +
         "TABLE(t.antecedent) ante, " +
         "TABLE(t.consequent) cons, " +
         "{1} ante_lookup,  " +
         "{1} cons_lookup " +
    "where " +
    "ante_lookup."+ActivityUtils.LOOKUP_VIEW_KEY+"(+) = ante.attribute_name "  +
    "and " + 
    "cons_lookup."+ActivityUtils.LOOKUP_VIEW_KEY+"(+) = cons.attribute_name ";



  /**
   * Maps binned values back to bin labels. ante_pred attaches a label to each antecedent value by
   * matching column name and bin, and the outer select does the same for the consequent. Where no
   * label matches, the outer joins keep the row and NVL keeps the raw value. Here {0} is the
   * unbinning clause and {1} the argument list, the reverse of the lookup template's order.
   */
  private static String QRY_AR_GET_ALL_RULES_WITH_UNBINNING =
// the unbinning clause yields rows with the columns col, bin and label
    "WITH  "+
         "label_view as ( {0} ), "+
         "rules as ( SELECT * FROM TABLE( dbms_data_mining.get_association_rules({1}) ) ), "+
         " ante_pred as (   "+
         " SELECT rules.rule_id rule_id,  " + 
         "rules.rule_support rule_support,  " +
         "rules.rule_confidence rule_confidence,  " +
         "ante.attribute_name ante_attr,   " +
         "ante.conditional_operator ante_op,   "+
         "NVL( l.label, NVL(ante.attribute_str_value , ante.attribute_num_value )) ante_val,   " +
         "ante.attribute_support ante_support,  " +
         "ante.attribute_confidence ante_conf,  " +
         "rules.number_of_items rule_length   " +
         " FROM rules,   " +
         " TABLE(rules.antecedent) ante,   " +
         " label_view l   " +
         " WHERE   " +
         " ante.attribute_name = l.col (+) AND   " +
         " (NVL(ANTE.attribute_str_value, ANTE.attribute_num_value) = l.bin (+))   " +
         " )" +
         " SELECT ante.*, " +
         "cons.attribute_name cons_attr,    " +
         "cons.conditional_operator cons_op,    " +
         "NVL( l.label, NVL(cons.attribute_str_value ," +
         "cons.attribute_num_value )) cons_val,    " +
         "cons.attribute_support cons_support,    " +
         "cons.attribute_confidence cons_conf" +
         " FROM rules,    " +
         "TABLE(rules.consequent) cons,    " +
         "ANTE_PRED ante,    " +
         "label_view l " +
         " WHERE     " +
         " rules.rule_id=ante.rule_id (+) AND    " +
         "cons.attribute_name = l.col (+) AND    " +
         "(NVL(CONS.attribute_str_value, CONS.attribute_num_value) = l.bin (+) ) ";

   /**
    * Adds one to the largest antecedent size, so a longest antecedent of 3 items gives 4. With no
    * rules, max returns null, which getMaxRuleLength detects with wasNull.
    */
   private static String QRY_AR_GET_MAX_RULE_LENGTH = "SELECT max(cardinality(antecedent))+1 max_rule_length FROM TABLE( dbms_data_mining.get_association_rules(?) )";
   /**
    * Appended only to the unfiltered getRules() query, so that each rule's rows arrive together.
    */
   private static String ORDER_BY_RULE_ID = "ORDER BY rule_id desc ";
   /**
    * Uses distinct over all itemsets, so an item that appears in many itemsets is listed once.
    */
   private static String QRY_AR_GET_ITEMS = 
      "SELECT distinct i.column_value item " +
      "FROM TABLE( dbms_data_mining.get_frequent_itemsets(?) ) t, " +
      "TABLE(t.items) i";

   /**
    * Aggregates over all rules into one row. With no rules every column is null, which getDouble
    * reads as 0.
    */
   private static String QRY_AR_MODEL_CONSTANTS = 
      "SELECT max(rule_confidence) max_confidence, min(rule_confidence) min_confidence, max(rule_support) max_support, min(rule_support) min_support "+
      "FROM TABLE( dbms_data_mining.get_association_rules(?) )";

  /**
   * {0} is the lookup table and {1} a comma-separated list of already quoted values. getKeys runs
   * this statement without bind variables.
   */
  private static String QRY_GET_KEYS = "SELECT KEY FROM {0} WHERE VALUE IN ({1})";
  /////////////////////////////////////////////////////////////////////////////////////////

  public ODMrOraAssociationModel( OraConnection connection, String modelName )
    throws JDMException
  {
    // The itemset vector starts empty, and both getItemsets methods treat an empty vector as not
    // yet loaded.
    super( connection, modelName, MiningFunction.association );
    m_itemsets = new Vector();
  }
  
  /**
   * This method and the transaction and absolute-support getters below return fixed values without
   * querying the model.
   */
  public ModelDetail getModelDetail()
  {
    return null;
  }  

  public int getMaxTransactionSize()
  {
    return 0;
  }

  public Double getAverageTransactionSize()
  {
    return new Double(0.0);
  }

  public long getNumberOfTransactions()
  {
    return 0;
  }

  public int getMinAbsoluteSupport()
  {
    return 0;
  }
  
  public int getMaxAbsoluteSupport()
  {
    return 0;
  }

  /**
   * Loads the ranges on first use and returns the minimum rule confidence as a percentage.
   */
  public Double getMinConfidence()
  {
    loadSupportConfidence();
    return new Double(m_minConfidence*100);    
  }

  public Double getMaxConfidence()
  {
    loadSupportConfidence();
    return new Double(m_maxConfidence*100);    
  }

  private void loadSupportConfidence()
  {
    // A positive maximum support marks the ranges as loaded. If the previous load failed or found
    // no rules, the fields are still 0 and the query runs again.
    if (m_maxSupport>0) // already loaded
      return;
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    try
    {
      conn = DM4JConnectionManager.getDbConnection();
      pstmt = conn.prepareCall( QRY_AR_MODEL_CONSTANTS );
      pstmt.setString( 1, getName() );

      rs = pstmt.executeQuery();
      if( rs.next() ) // one row     
      {
        m_maxConfidence=rs.getDouble("MAX_CONFIDENCE");
        m_minConfidence=rs.getDouble("MIN_CONFIDENCE");        
        m_maxSupport=rs.getDouble("MAX_SUPPORT");        
        m_minSupport=rs.getDouble("MIN_SUPPORT");        
      }
    }
    catch( Exception e )
    {
    }
    finally
    {
      if( rs != null )
      {
        try { rs.close(); }
        catch( SQLException ignore ) {}
      }

      if( pstmt != null )
      {
        try { pstmt.close(); }
        catch( SQLException ignore ) {}
      }

      if( conn != null )
      {
        try { conn.close(); }
        catch( SQLException ignore ) {}
      }
    }
  }

  public Collection getRules( RulesFilter oFilter ) throws JDMException
  {
    // A null filter is rejected; the no-argument getRules() covers the unfiltered case.
    if( oFilter == null )
      throw new JDMException();
    // get the filter values
    int maxRules = oFilter.getMaxNumberOfRules();
    // Confidence and support in the filter are percentages; the private getRules divides them by
    // 100 before binding.
    Double minConfidence = oFilter.getMinValue( RuleProperty.confidence);
    Double minSupport = oFilter.getMinValue( RuleProperty.support );
    Double minLength = oFilter.getMinValue( RuleProperty.length );
    Double maxLength = oFilter.getMaxValue( RuleProperty.length );

    RuleProperty[] arrRuleProp = null;
    arrRuleProp = oFilter.getOrderingConditions();

//  generate the order clause
    String orderClause="null";
    // Builds one sort spec per ordering property. For example, support descending then confidence
    // ascending gives DMSYS.ORA_MINING_VARCHAR2_NT('RULE_SUPPORT DESC', 'RULE_CONFIDENCE ASC').
    // Any order other than ascending is written as DESC. Without ordering conditions, the literal
    // null is passed instead.
    if (arrRuleProp!=null)
    {
      String strMulitOrder="";
      for (int i=0;i<arrRuleProp.length;i++)
      {
        SortOrder order = oFilter.getOrderingCondition(arrRuleProp[i]);
        if (i>0) strMulitOrder=strMulitOrder + ", ";
       
        // build the property
        if (arrRuleProp[i].equals(RuleProperty.support))
          strMulitOrder = strMulitOrder + "'RULE_SUPPORT ";
        if (arrRuleProp[i].equals(RuleProperty.confidence))
          strMulitOrder = strMulitOrder + "'RULE_CONFIDENCE ";
        if (arrRuleProp[i].equals(RuleProperty.length))
          strMulitOrder = strMulitOrder + "'NUMBER_OF_ITEMS ";

        // build the order
        if (order.equals(SortOrder.ascending))
          strMulitOrder = strMulitOrder + "ASC'";
        else
          strMulitOrder = strMulitOrder + "DESC'";
      }

      orderClause="DMSYS.ORA_MINING_VARCHAR2_NT(" + strMulitOrder + ")";
    }

    // get the antecedent and consequent
    Object[] arrAntecedent =oFilter.getItems(RuleComponentOption.antecedent, true);
    Object[] arrConsequent=oFilter.getItems(RuleComponentOption.consequent, true);
    
    String strAnte="null";
    if ( (arrAntecedent!=null) && (arrAntecedent.length>0) )
    {
      // Single quotes are doubled so each item stays one SQL string literal. Every item is
      // stripped of its name quoting.
      String strItems="'"+DM4JStringUtils.trimDoubleQuotes(arrAntecedent[0].toString()).replace("'", "''")+"'";
      // Items after the first also go through processQuotedName before the quotes are trimmed.
      for (int i=1;i<arrAntecedent.length;i++)
      {
        // trim the quotes, because we know they are there ( they posses the item)
        String strItem=(DM4JStringUtils.trimDoubleQuotes(
          DM4JStringUtils.processQuotedName(arrAntecedent[i].toString())));
        strItems= strItems + ", '"+strItem.replace("'", "''")+"'";
      }
      // getKeys turns the quoted list into a nested table literal, translated to lookup keys when
      // a lookup table exists. With no items, the literal null is passed.
      strAnte=getKeys(strItems);
    }
    
    String strCons="null";
    if ( (arrConsequent!=null) && (arrConsequent.length>0) )
    {
      String strItems="'"+DM4JStringUtils.trimDoubleQuotes(arrConsequent[0].toString()).replace("'", "''")+"'";
      for (int i=1;i<arrConsequent.length;i++)
      {
        // trim the quotes, because we know they are there ( they posses the item)
        String strItem=(DM4JStringUtils.trimDoubleQuotes(
          DM4JStringUtils.processQuotedName(arrConsequent[i].toString())));
        strItems= strItems + ", '"+strItem.replace("'", "''")+"'";
      }
      strCons=getKeys(strItems);        
    }

    //get the default query
    String strWhere = "?";    
    // strWhere is the argument list, starting with the model name. Each branch stops at the last
    // filter part that is set, writes earlier optional positions as placeholders bound to NULL
    // when unset, and puts a literal null in the third position. For example, a filter with only a
    // minimum support gives ?,?,null,?,? with four bound values: name, max rules, min confidence
    // and min support.
    int paramCount=1;
    // Branches are checked from the last argument position backwards. A consequent list therefore
    // also writes out the order and antecedent arguments, as null where they are absent.
    if (arrConsequent!=null)
    {
      paramCount=6;
      strWhere = "?,?,null,?,?,?,?,"+orderClause+","+strAnte+","+strCons;
    }
    else if (arrAntecedent!=null)
    {
      paramCount=6;
      strWhere = "?,?,null,?,?,?,?,"+orderClause+","+strAnte;
    }    
    else if (arrRuleProp!=null)
    {      
      paramCount=6;
      strWhere = "?,?,null,?,?,?,?,"+orderClause;
    }
    else if (maxLength!=null)
    {
      paramCount=6;     
      strWhere = "?,?,null,?,?,?,?";
    }
    else if (minLength!=null)
    {
      paramCount=5;
      strWhere = "?,?,null,?,?,?";
    }
    else if (minSupport!=null)
    {
      paramCount=4;
      strWhere = "?,?,null,?,?";
    }
    else if (minConfidence!=null)
    {
      paramCount=3;
      strWhere = "?,?,null,?";
    }
    else if (maxRules>0)
    {
      paramCount=2;
      strWhere = "?,?";
    }

    String strQry = getRulesQuery(strWhere);    
    
    // The filter is passed on so the private getRules can bind its values and check maximum
    // confidence and support.
    return getRules( strQry, oFilter, paramCount);
  }

  private String getRulesQuery(String strWhere )
  {
    // strQry stays null if building the unbinning query throws.
    String strQry=null;

    // get the lookup table
    String lookup_table = getLookupTable();

    // with a build transformation, the bins are mapped back to their labels
    if (m_buildTransform!=null)
    {
      try
      {
        // The build transformation is cast to a binning transform. Its categorical and numerical
        // bin tables feed the clause that yields col, bin and label rows.
        OraBinningTransform buildTransformation=(OraBinningTransform)m_buildTransform;
        String numTableName = buildTransformation.getNumericalBinTable();                            
        
        String unbinning_clause = OraBinningTransformImpl.
        getUnbinningClause(
          buildTransformation.getCategoricalBinTable(),
          numTableName);
        // Unbinning takes precedence: with a build transformation, the lookup template is not
        // used.
        strQry = MessageFormat.format(QRY_AR_GET_ALL_RULES_WITH_UNBINNING, new String[]{unbinning_clause,strWhere});
        m_isUnbinning = true;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    else
      if (lookup_table!=null)
        strQry=MessageFormat.format(QRY_AR_GET_ALL_RULES_WITH_LOOKUP, new String[]{strWhere,lookup_table});
      else
        strQry=MessageFormat.format(QRY_AR_GET_ALL_RULES, new String[]{strWhere});

    return strQry;
  }

  private Collection getRules(String query, RulesFilter oFilter, int paramCount ) throws JDMException
  {
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    int index=0;

    Vector vRules = new Vector();

    try
    {
      conn = DM4JConnectionManager.getDbConnection();
      // These defaults apply when no filter is given, as from getRules(): no row limit and no
      // bounds.
      int maxRules = 0;
      Double maxConfidence=null, minConfidence=null, maxSupport=null, minSupport=null, maxLength=null, minLength=null;

      if (oFilter != null)
      {
        maxRules = oFilter.getMaxNumberOfRules();
        maxConfidence = oFilter.getMaxValue(RuleProperty.confidence);
        minConfidence = oFilter.getMinValue(RuleProperty.confidence);    
        maxSupport = oFilter.getMaxValue( RuleProperty.support );
        minSupport = oFilter.getMinValue( RuleProperty.support );
        maxLength = oFilter.getMaxValue( RuleProperty.length );
        minLength = oFilter.getMinValue( RuleProperty.length );   
      }
      
      // The bound values include no maximums, so maximum confidence and support are checked on
      // each finished rule in Java. A maximum of 100 or more skips that check entirely.
      boolean shouldFilterPercentages = 
          (maxConfidence!=null && maxConfidence<100) ||
          (maxSupport!=null && maxSupport.doubleValue()<100);
      pstmt = conn.prepareStatement( query );


      // Values are bound in the fixed order name, max rules, min confidence, min support, min
      // length, max length. Each is bound only while index is within paramCount, matching the
      // placeholders written by getRules(RulesFilter).
      index=1;
      pstmt.setString( index++, getName() );
      // set the parameters, if required                        
      if (paramCount>=index)
      {
        // A maximum of 0 means no limit and is sent as SQL NULL.
        if (maxRules==0) // null
          pstmt.setNull(index++, Types.NULL); 
        else
          pstmt.setInt(index++, maxRules);   
      }
      
      if (paramCount>=index)
      {
        // Converts percent to fraction, so a minimum confidence of 75 is bound as 0.75.
        if (minConfidence==null)
          pstmt.setNull(index++,Types.NULL); 
        else
          pstmt.setDouble(index++,minConfidence/100);
       }
      
      if (paramCount>=index)
      {
        if (minSupport==null)
          pstmt.setNull(index++,Types.NULL);
        else
          pstmt.setDouble(index++, minSupport/100);
      }
      
      if (paramCount>=index)
      {
        if (minLength==null)
          pstmt.setNull(index++,Types.NULL);
        else
          pstmt.setInt(index++,minLength.intValue());
      }
      
      if (paramCount>=index)
      {
        if (maxLength==null)
          pstmt.setNull(index++, Types.NULL);
        else
          pstmt.setInt(index++, maxLength.intValue());
      }
      rs = pstmt.executeQuery();

      // Rebuilds rules from rows that each carry one antecedent item and one consequent item. This
      // relies on all rows of a rule arriving together, and a new rule starts whenever rule_id
      // changes.
      int lastRuleId=-1;
      int treatedCount=0;
      ODMrOraAssociationRule currentRule=null;
      ODMrOraItemset itemset=null;
      while( rs.next() )
      {
        int ruleId = rs.getInt( "rule_id" );
        double support = rs.getDouble( "rule_support" );
        double confidence = rs.getDouble( "rule_confidence" );

        // The consequent is read only from a rule's first row; later rows of the same rule add
        // only antecedent items.
        if( ruleId != lastRuleId )
        {
          // new rule: create it with its consequent and an empty antecedent
          currentRule = new ODMrOraAssociationRule( getConnection(), ruleId, support, confidence );
          lastRuleId = ruleId;

          String consAttr = rs.getString( "cons_attr" );
          String consOp = rs.getString( "cons_op" );
          String consVal = rs.getString( "cons_val" );
          // Items are written as attribute, operator and value joined without spaces. A null
          // column appears as the text null through string concatenation.
          String strVal = consAttr + consOp + consVal;

          ODMrOraItemset consequent = new ODMrOraItemset( getConnection() );
          consequent.addItem( strVal );
          currentRule.setConsequent( consequent );
          
          itemset = new ODMrOraItemset( getConnection() );
          currentRule.setAntecedent( itemset );
          treatedCount=0;
        }

        // add this item to the antecedent
        String anteAttr = rs.getString( "ante_attr" );
        String anteOp = rs.getString( "ante_op" );
        String anteVal = rs.getString( "ante_val" );
        String strVal = anteAttr + anteOp + anteVal;
        itemset.addItem( strVal );
        treatedCount++;
        
        // The rule is kept once its row count reaches the rule_length column; a rule whose rows
        // never reach that count is not added.
        if (treatedCount==rs.getInt("rule_length"))
        {
          boolean status2=true;
          if (shouldFilterPercentages)
          {
            // Example: with a maximum confidence of 80, a rule of confidence 0.85 fails 0.85 <=
            // 0.8 and is dropped. Support is checked only if confidence passed.
            if( maxConfidence != null )
              status2 &= (confidence <= ((double)maxConfidence)/100);
            if( status2 && (maxSupport != null ))
              status2 &= (support <= ((double)maxSupport)/100);
          }
          if (status2 )
            vRules.addElement( currentRule);
          lastRuleId = ruleId;              
        }        
      }
    }
    catch( Exception e )
    {
      createException( OraJDMBundleKeys.JDM_GENERIC_ERROR, null,
                       e, "2007", new Object[] { getName() } );
    }
    finally
    {
      if( rs != null )
      {
        try { rs.close(); }
        catch( SQLException ignore ) {}
      }

      if( pstmt != null )
      {
        try { pstmt.close(); }
        catch( SQLException ignore ) {}
      }

      if( conn != null )
      {
        try { conn.close(); }
        catch( SQLException ignore ) {}
      }
    }
    return vRules;      
  }
  
  public Collection getRules() throws JDMException
  {
    if( m_rules == null )
    {
      // The single placeholder is the model name, so all rules come back without limits or bounds,
      // sorted by rule_id so each rule's rows are adjacent.
      String strQry = getRulesQuery( "?");
      strQry = strQry + ORDER_BY_RULE_ID;
      // The null filter leaves all bounds unset, and the result is kept for later calls.
      m_rules = getRules(strQry,null, 1  );
    }
    return m_rules;
  }


  public Collection getItems() throws JDMException
  {
    // Kept after the first load; the set holds each distinct item string once.
    if (m_items!=null)
      return m_items;

    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    try
    {
      conn = DM4JConnectionManager.getDbConnection();
      pstmt = conn.prepareStatement( QRY_AR_GET_ITEMS );
      pstmt.setString( 1, getName() );

      rs = pstmt.executeQuery();

      // The set is created only after the query runs, so a failure before this point leaves the
      // field null and the next call queries again.
      m_items = new HashSet();
      while (rs.next())
      {
        String strItem=rs.getString(1); 
        m_items.add(strItem);
      }            
    }
    catch( Exception e )
    {
      createException( OraJDMBundleKeys.JDM_GENERIC_ERROR, null,
                       e, "2008", new Object[] { getName() } );
    }
    finally
    {
      if( rs != null )
      {
        try { rs.close(); }
        catch( SQLException ignore ) {}
      }

      if( pstmt != null )
      {
        try { pstmt.close(); }
        catch( SQLException ignore ) {}
      }

      if( conn != null )
      {
        try { conn.close(); }
        catch( SQLException ignore ) {}
      }
    }
    return m_items;
  }

  public Collection getItemsets( int itemsetSize )
    throws JDMException
  {
    // The size is checked by the validation handler, with 1 as its bound, before anything is
    // loaded.
    getValidationHandler().validateNumber( itemsetSize, 1, "itemsetSize" );
    if( m_itemsets.isEmpty() )
    {
      getItemsets( QRY_AR_GET_ITEMSETS);
    }
    Vector vItemsets = new Vector();
    // Filters the full loaded list instead of querying per size, so size 2 returns only itemsets
    // holding two items.
    for( int i=0; i<m_itemsets.size(); i++ )
    {
      ODMrOraItemset itemset = (ODMrOraItemset)m_itemsets.elementAt(i);
      if( itemset.getSize() == itemsetSize )
        vItemsets.add( itemset );
    }
    return vItemsets;
  }
  
  /**************************************************************************
   * Returns a Collection of ODMrOraItemset objects representing all the item
   * sets for the model. Each ODMrOraItemset has an ID, a support and its items.
   * @return returns a Collection of ODMrOraItemset objects representing all
   * the itemsets for the model
   */
  public Collection getItemsets() throws JDMException
  {
    // Loads all itemsets once. A model with no itemsets leaves the vector empty, so later calls
    // run the query again.
    if( m_itemsets.isEmpty() )
    {
      getItemsets( QRY_AR_GET_ITEMSETS );
    }
    return m_itemsets;
  }

  private void getItemsets( String query ) throws JDMException
  {
    Connection conn = null;
    OraConnection oraConn = getConnection();
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    try
    {
      conn = DM4JConnectionManager.getDbConnection();
      pstmt = conn.prepareStatement( query );
      pstmt.setString( 1, getName() );

      rs = pstmt.executeQuery();

      // select itemset_id, support, itemset_size, item
      int counter = 0;
      // Rows arrive one per item, and counter holds how many items of the current itemset are
      // still to come. For an itemset of size 3, its first row creates it and sets counter to 3,
      // and the decrement leaves 2. The next two rows bring it to 0, so the following row starts a
      // new itemset.
      ODMrOraItemset itemset=null;
      
      while( rs.next() )
      {
        int itemsetId = rs.getInt( 1 );
        double support = rs.getDouble( 2 );
        int size = rs.getInt( 3 );    
        String item = rs.getString( 4 );
                
        // Id and support are taken only from an itemset's first row.
        if( counter == 0 ) // new itemset
        {
          itemset = new ODMrOraItemset( oraConn );
          itemset.setItemsetId( itemsetId );
          itemset.setSupport( support );
          m_itemsets.add( itemset );
          counter = size;    
        }
        itemset.addItem( item );
        counter--;                 
      }
    }
    catch( Exception e )
    {
      createException( OraJDMBundleKeys.JDM_GENERIC_ERROR, null,
                       e, "2008", new Object[] { getName() } );
    }
    finally
    {
      if( rs != null )
      {
        try { rs.close(); }
        catch( SQLException ignore ) {}
      }

      if( pstmt != null )
      {
        try { pstmt.close(); }
        catch( SQLException ignore ) {}
      }

      if( conn != null )
      {
        try { conn.close(); }
        catch( SQLException ignore ) {}
      }
    }
  }


  public int getMaxRuleLength()
  {
    // Returned from the field only after a non-null result was read.
    if( m_maxRuleLength != null )
    {
      return m_maxRuleLength.intValue();
    }

    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    try
    {
      conn = DM4JConnectionManager.getDbConnection();
      pstmt = conn.prepareStatement( QRY_AR_GET_MAX_RULE_LENGTH );
      pstmt.setString( 1, getName() );

      rs = pstmt.executeQuery();
      if( rs.next() ) // only 1row
      {
        int value = rs.getInt( 1 );
        // wasNull catches a model without rules, where getInt would return 0.
        if( !rs.wasNull() )
          m_maxRuleLength = new Integer( value );
      }
    }
    catch( Exception e )
    {
      e.printStackTrace();
      m_maxRuleLength = null;
    }
    finally
    {
      if( rs != null )
      {
        try { rs.close(); }
        catch( SQLException ignore ) {}
      }

      if( pstmt != null )
      {
        try { pstmt.close(); }
        catch( SQLException ignore ) {}
      }

      if( conn != null )
      {
        try { conn.close(); }
        catch( SQLException ignore ) {}
      }
    }

    // Returns 0 when the length could not be read.
    return m_maxRuleLength != null ? m_maxRuleLength.intValue() : 0;
  }


  public int getNumberOfItems()
  {
    int result = 0;
    try
    {
      // Counts the distinct items, loading them through getItems if they are not yet held.
      result = getItems().size();
    }
    catch( Exception e )
    {
      createRuntimeException( OraJDMBundleKeys.JDMR_RUNTIME_GENERIC_ERROR, null,
              e, "2008", new Object[] { getName() } );
    }
    return result;
  }

   /**
    * Runs the count query on every call. The field keeps only the last result, and 0 is returned
    * if the query fails.
    */
   public int getNumberOfItemsets()
  {
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    try
    {
      conn = DM4JConnectionManager.getDbConnection();
      pstmt = conn.prepareCall( QRY_AR_NUM_ITEMSETS );
      pstmt.setString( 1, getName() );

      rs = pstmt.executeQuery();
      if( rs.next() ) // only one row
        m_numberOfItemsets = rs.getInt( "NUMBER_OF_ITEMSETS" );
    }
    catch( Exception e )
    {
      m_numberOfItemsets = 0;
    }
    finally
    {
      if( rs != null )
      {
        try { rs.close(); }
        catch( SQLException ignore ) {}
      }

      if( pstmt != null )
      {
        try { pstmt.close(); }
        catch( SQLException ignore ) {}
      }

      if( conn != null )
      {
        try { conn.close(); }
        catch( SQLException ignore ) {}
      }
    }
    return m_numberOfItemsets;
  }
  
  private Hashtable m_htTransparencyTables=null;
  /**
   * Returns the table stored under the XMAP key among the model's transparency tables, or null
   * when there is none or the read fails.
   */
  public String getLookupTable()
  {
    String lookup_table=null;
    try
    {
      // The transparency tables are read only once, because the hashtable is created before the
      // read. They are not read again, even after a failed read.
      if (m_htTransparencyTables==null)
      {
        m_htTransparencyTables=new Hashtable();
        DMEMetadata.getInstance().getTransparencyTables(this.getDatabaseConnection(),null,this.getName(), m_htTransparencyTables);        
      }
      if (m_htTransparencyTables!=null)
        lookup_table = (String)m_htTransparencyTables.get("XMAP");    
    }
    catch (Exception e)
    {
      lookup_table=null;
    }
       
    return lookup_table;
     
  }
   
  private int m_numberOfItemsets;
  
  /**
   * Turns a comma-separated list of quoted display values into a nested table literal for the
   * rules query.
   */
  private String getKeys(String values)
  {
    String lookup_table = this.getLookupTable(); 
    // Without a lookup table, the values themselves become the literal.
    if (lookup_table==null)
      return "DMSYS.ORA_MINING_VARCHAR2_NT("+values+")";
    Vector vKeys=null;
    // The values are built into the SQL text rather than bound; getRules doubles embedded single
    // quotes before calling here.
    String sql = MessageFormat.format(QRY_GET_KEYS, new String[]{lookup_table, values});
        
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;

    try
    {
      conn = DM4JConnectionManager.getDbConnection();
      stmt=conn.createStatement();
      rs = stmt.executeQuery( sql );

      while (rs.next())
      {
        // Keys are read as integers and written back as quoted strings below.
        int key=rs.getInt(1);
        if (vKeys==null)
          vKeys=new Vector();
        vKeys.add(new Integer(key));
      }
    }
    catch( Exception e )
    {
      vKeys=null;      
    }
    finally
    {
      if( rs != null )
      {
        try { rs.close(); }
        catch( SQLException ignore ) {}
      }

      if( stmt != null )
      {
        try { stmt.close(); }
        catch( SQLException ignore ) {}
      }

      if( conn != null )
      {
        try { conn.close(); }
        catch( SQLException ignore ) {}
      }
    }

    // If the lookup fails or matches nothing, the original values are used in the literal.
    if ( (vKeys==null) || (vKeys.isEmpty()) )
      return "DMSYS.ORA_MINING_VARCHAR2_NT("+values+")";

    // Example: keys 3 and 7 give DMSYS.ORA_MINING_VARCHAR2_NT('3','7').
    StringBuffer strB=new StringBuffer();
    String strVal="";
    for (int i=0;i<vKeys.size();i++)
    {
      strVal=vKeys.elementAt(i).toString();
      strB.append("'"+strVal+"'");
      if (i<vKeys.size()-1)
        strB.append(",");
    }
    
    return "DMSYS.ORA_MINING_VARCHAR2_NT("+strB.toString()+")";
  }
  
}
