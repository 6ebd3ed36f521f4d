/*
 * Static helpers for a data-mining object browser. They turn JDM data types, attribute types and
 * rule predicates into display text, and find model types and the tasks that produced mining
 * objects by querying DM_USER_MODELS, dm_task and dm_task_arguments over JDBC. Predicate text is
 * built by getPredicateString, which groups the parts of a compound predicate by attribute name,
 * uses isRange and processRangeValues for bracketed category ranges, and uses
 * getFirstReplacedString to put display names in place of attribute names. getModelType passes the
 * names it reads from the database to mapJDMToLocalModelType, and both task lookups get their
 * argument name from getArgumentTaskName. The only shared state is the two resource bundles, which
 * are loaded on first use and then kept.
 */
package oracle.dmt.dm4j.browser;

import java.awt.Component;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.datamining.ComparisonOperator;
import javax.datamining.MiningAlgorithm;
import javax.datamining.NamedObject;
import javax.datamining.data.AttributeDataType;
import javax.datamining.data.AttributeType;
import javax.datamining.rule.BooleanOperator;
import javax.datamining.rule.CompoundPredicate;
import javax.datamining.rule.Predicate;
import javax.datamining.rule.SimplePredicate;
import javax.swing.JFrame;

import oracle.dmt.dm4j.DM4JListResourceBundle;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.jdm.OraMiningAlgorithm;
import oracle.dmt.jdm.OraPLSQLMappings;

public class BrowserUtils
{

  /**
   * Cached bundles, null until getBundleInstance or getActivityBundleInstance first runs; after
   * that the same instance is returned for the life of the class.
   */
  private static DM4JListResourceBundle m_bundle         = null;
  private static DM4JListResourceBundle m_activityBundle = null;
  
  // Algorithm Type here
  public final static String algo_naive_bayes = "NAIVE_BAYES";
  /**
   * mapJDMToLocalModelType compares these algorithm names with the ALGORITHM_NAME column, ignoring
   * case; it uses the naive Bayes, adaptive Bayes network, decision tree, SVM, O-Cluster and
   * k-means names.
   */
  public final static String algo_adaptive_bayes_network ="ADAPTIVE_BAYES_NETWORK";
  public final static String algo_support_vector_machines="SUPPORT_VECTOR_MACHINES";
  public final static String algo_nonnegative_matrix_factor="NONNEGATIVE_MATRIX_FACTOR";
  public final static String algo_apriori_association_rules="APRIORI_ASSOCIATION_RULES";
  public final static String algo_kmeans = "KMEANS";
  public static final String algo_ocluster = "O_CLUSTER";
  public static final String algo_predictor_variance = "PREDICTOR_VARIANCE";
  public static final String algo_ai_mdl = "AI_MDL";
  public static final String algo_decision_tree="DECISION_TREE";
  
  /**
   * Function names compared with the FUNCTION_NAME column, ignoring case. For association models
   * the mapping matches association_in_model, not association.
   */
  public static final String classification = "CLASSIFICATION";
  public static final String regression = "REGRESSION";
  public static final String clustering = "CLUSTERING";
  public static final String association = "ASSOCIATION";
  public static final String association_in_model = "ASSOCIATION_RULES";
  public static final String feature_extraction = "FEATURE_EXTRACTION";
  public static final String attribute_importance = "ATTRIBUTE_IMPORTANCE";
  
  
  
  /*
   * Used to translate the JDM data type names to appropriate data type name string
   */
  public static String getDataTypeString(final AttributeDataType type)
  {
    String typeString = null;
    
    // A null type returns the localized unknown label at once, so the equals calls below never run
    // on null.
    if(type == null)
      return new String(DM4JResourceUtilities.getUIString("COMMON_UNKNOWN"));
    
    // Only double, integer and string have their own labels; any other AttributeDataType falls
    // through to the unknown label.
    if(type.equals(AttributeDataType.doubleType))
      typeString = new String(DM4JResourceUtilities.getUIString("DATATYPE_DOUBLE"));
    else if(type.equals(AttributeDataType.integerType))
      typeString = new String(DM4JResourceUtilities.getUIString("DATATYPE_INT"));
    else if(type.equals(AttributeDataType.stringType))
      typeString = new String(DM4JResourceUtilities.getUIString("DATATYPE_STRING"));
    else
      typeString = new String(DM4JResourceUtilities.getUIString("COMMON_UNKNOWN"));
    
    return typeString;
  }
  
  /**
   * Gives the database column type for a JDM data type: double and integer both map to NUMBER and
   * string maps to VARCHAR2. A null or unmatched type returns the localized unknown label, not a
   * SQL type name.
   */
  public static String getOracleDataTypeString(final AttributeDataType type)
  {
    String typeString = null;
    
    if(type == null)
      return new String(DM4JResourceUtilities.getUIString("COMMON_UNKNOWN"));
    
    if(type.equals(AttributeDataType.doubleType))
      typeString = "NUMBER";
    else if(type.equals(AttributeDataType.integerType))
      typeString = "NUMBER";
    else if(type.equals(AttributeDataType.stringType))
      typeString = "VARCHAR2";
    else
      typeString = new String(DM4JResourceUtilities.getUIString("COMMON_UNKNOWN"));
    
    return typeString;
  }
  
  /*
   * Used to translate categorical/numerical attribute type name into an appropriate name string
   */
  public static String getAttributeTypeString(final AttributeType type)
  {
    String typeString = null;
    
    if(type == null)
      return new String(DM4JResourceUtilities.getUIString("COMMON_UNKNOWN"));
    
    // Only categorical and numerical have labels; null and any other AttributeType give the
    // localized unknown label.
    if(type.equals(AttributeType.categorical))
      typeString = new String(DM4JResourceUtilities.getUIString("MINING_CATEGORICAL"));
    else if(type.equals(AttributeType.numerical))
      typeString = new String(DM4JResourceUtilities.getUIString("MINING_NUMERICAL"));
    else
      typeString = new String(DM4JResourceUtilities.getUIString("COMMON_UNKNOWN"));
    
    return typeString;
  }

  /**
   * Passes a limit of 0, which getPredicateString treats as no limit, so antecedent text is never
   * truncated.
   */
  public static String getAntecedentString(final Predicate antecedentPredicate,
					   final Hashtable translatedValues) {
    return getPredicateString(antecedentPredicate, 0, translatedValues);
  }
  
  /**
   * Renders a rule predicate as text. A non-zero maxDisplayLength caps the result: once the text
   * is too long it is cut and ends with "...", so with a limit of 20 and 35 built characters the
   * result is 17 characters plus "...". translatedValues, when given, maps raw attribute names to
   * display names.
   */
  public static String getPredicateString(final Predicate antecedentPredicate,
					  final int maxDisplayLength, 
					  final Hashtable translatedValues) 
  {
    final StringBuffer buffer = new StringBuffer();
    boolean truncatePredicate = false;
    
    if (0 != maxDisplayLength)
      truncatePredicate = true;
    
    // Get the list of all predicates that need to be made compounded together
    if(antecedentPredicate instanceof CompoundPredicate)
    {
      final CompoundPredicate compoundPredicate = (CompoundPredicate)antecedentPredicate;
      // The compound operator's name joins the predicates of one attribute and also the groups of
      // different attributes.
      final String operatorName = compoundPredicate.getOperator().name(); 
      final Predicate predicates[] = compoundPredicate.getPredicates();
      
      int i;
      if(predicates != null)
      {
        // Split the predicates based on attribute. Create a treemap of attribute name - vector of simple predicates
        final TreeMap predicateMap = new TreeMap();
        for(i=0; i<predicates.length; i++)
        {
          // Every element of a compound predicate must be a SimplePredicate; a nested compound
          // makes this cast throw ClassCastException.
          SimplePredicate tempPredicate = (SimplePredicate)predicates[i];
          
          // Each predicate is grouped under its display name when one is mapped, else under its
          // raw name. The put calls below use the same key, so predicates on one attribute end up
          // in one Vector.
          String groupKey = tempPredicate.getAttributeName();
          if (translatedValues != null && translatedValues.get(groupKey) != null)
            groupKey = (String)translatedValues.get(groupKey);
          Vector attribPredicates = (Vector)predicateMap.get(groupKey);
          if (attribPredicates == null) {
            
            attribPredicates = new Vector();
            
            if (translatedValues == null){
              predicateMap.put(tempPredicate.getAttributeName(), attribPredicates);
            } else {
              
              String NamedObjName =  tempPredicate.getAttributeName(); 
              String tranlatedName = (String)translatedValues.get(NamedObjName);
              if (tranlatedName != null){
                predicateMap.put(tranlatedName, attribPredicates);
              } else {
                predicateMap.put(tempPredicate.getAttributeName(), attribPredicates);
              }
              
            }
          }
          attribPredicates.add(tempPredicate);
        }
        
        Iterator iter = predicateMap.keySet().iterator();
        while (iter.hasNext()) {
          String attributeName = (String)iter.next();
          Vector attrPredicates = (Vector)predicateMap.get(attributeName);
          StringBuffer category_Values= null;
          // Non-zero while a numerical "in (" list is open in buffer for this attribute; it is set
          // when the list opens and cleared when a non-"in" numerical predicate closes it.
          int inLengthCount = 0;
          for(i=0; i<attrPredicates.size(); i++)
          {
            SimplePredicate simplePredicate = (SimplePredicate)attrPredicates.elementAt(i);
            
            if(simplePredicate.isNumericalValue() == false)
            {
              // A categorical predicate whose values look like a bracketed interval is written as
              // a comparison by processRangeValues; other categorical values are gathered into one
              // parenthesized list.
              if(!isRange(simplePredicate.getCategoryValues()))
              {
                if(inLengthCount == 0)
                {
                  // The list header is built once per attribute. Later categorical predicates of
                  // the same attribute add their values to it, and the code below adds ", "
                  // between them, so {red} and {blue} on COLOR give "COLOR in (red, blue)" if the
                  // operator name is "in".
                  if (category_Values == null)
                    category_Values = new StringBuffer(
                        attributeName + " " + simplePredicate.getComparisonOperator().name() + " (");
                  final Object[] categoryValueList = simplePredicate.getCategoryValues();
                  for(int j=0; j<categoryValueList.length; j++)
                  {
                    category_Values.append(categoryValueList[j]);
                    if(j < categoryValueList.length-1)
                      category_Values.append(", ");
                  }
                }
                else
                {
                  // An open numerical "in" list takes the values directly
                  final Object[] categoryValueList = simplePredicate.getCategoryValues();
                  for(int j=0; j<categoryValueList.length; j++)
                  {
                    buffer.append(categoryValueList[j]);
                    if(j < categoryValueList.length-1)
                      buffer.append(", ");
                  }
                }
              }
              else
              { 
                // Several range predicates on one attribute are joined with the name of the "and"
                // operator, not with the compound operator.
                StringBuffer rangeBuffer = processRangeValues(attributeName, simplePredicate);
                buffer.append(rangeBuffer);
                if(i < attrPredicates.size()-1)
                  buffer.append(" " + BooleanOperator.and.name() + " ");
              }
            }
            else
            {
              // Numerical "in" predicates on one attribute are merged into one list: the first
              // opens "ATTR in (", each adds its value, and a comma follows every value except the
              // last predicate's.
              if(true == ComparisonOperator.in.equals(simplePredicate.getComparisonOperator()))
              {
                if(inLengthCount == 0)
                {
                  buffer.append(attributeName + " " +  simplePredicate.getComparisonOperator().name() + " (");
                  inLengthCount = 1;
                }
                
                buffer.append(simplePredicate.getNumericalValue());
                
                if(i < attrPredicates.size()-1)
                  buffer.append(",");
              }
              else
              {
                // A non-"in" numerical predicate first closes any open list, writing ") " and the
                // compound operator, so the list and this comparison stay separate.
                if(inLengthCount != 0)
                {
                  inLengthCount = 0;
                  buffer.append(") " + operatorName + " ");
                }
                // The predicate's own toString text is used. Only the first occurrence of the name
                // followed by a space is replaced, so text later in the string is left unchanged.
                String simPredStr = simplePredicate.toString();
                if (translatedValues != null) { 
                  String astring =  simplePredicate.getAttributeName();
                  String tranlatedName = (String)translatedValues.get(astring);
                  if (tranlatedName != null){
                    // We need to replace the first occurrence of the old name
                    // just to avoid the sub-string replacement.
                    try {
                    simPredStr = getFirstReplacedString(simPredStr, 
                        astring + " ", tranlatedName + " ");
                    } catch (Exception e){
                      // Keep the untranslated text
                    }
                  }
                }
                buffer.append(simPredStr);
              }
              
              // Join the numerical predicates of this attribute with the operator
              if ( (inLengthCount == 0 ) && ( (i+1) < attrPredicates.size()))
                buffer.append(" " + operatorName + " ");
            }
            
            // Only while a categorical list is being built does each predicate except the last add
            // a ", " separator to it.
            if (category_Values ==null) { 
              continue;
            } else {
              if (i < attrPredicates.size() - 1) {
                category_Values.append(", ");
              }
            }
          }
          // Closes a numerical "in" list that is still open at the end of the attribute's
          // predicates.
          if(inLengthCount != 0)
            buffer.append(")");
          
          // The categorical list goes after the numerical text for this attribute, whatever order
          // the predicates had.
          if(category_Values != null)
          {
            category_Values.append(")");
            buffer.append(category_Values.toString());
          }
          
          // We need a " and "|" or " between predicates for different attributes          
          if (iter.hasNext()) {
            buffer.append(" " +operatorName+ " ");
          }          
          
          
          // The length is checked after each attribute group; break skips the remaining groups
          // once the limit is passed.
          if (truncatePredicate){
            
            if (buffer.length() > maxDisplayLength) {
              buffer.setLength(maxDisplayLength-3);
              buffer.append("...");
              break;
            }
          }
        }
      }
    }
    else if (antecedentPredicate instanceof SimplePredicate)
    {
      final SimplePredicate simplePredicate = (SimplePredicate)antecedentPredicate;
      StringBuffer category_Values = null;
      // A single categorical predicate is shown only as its value list, for example "(a, b)",
      // without the attribute name or operator.
      if(simplePredicate.isNumericalValue() == false)
      {
        if (category_Values == null)
          category_Values = new StringBuffer("(");
        final Object[] categoryValueList = simplePredicate.getCategoryValues();
        for(int j=0; j<categoryValueList.length; j++)
        {
          category_Values.append(categoryValueList[j]);
          if(j < categoryValueList.length-1)
            category_Values.append(", ");
        }
      }
      if(category_Values != null)
      {
        category_Values.append(")");
        buffer.append(category_Values.toString());
      }
      else {
        // A single numerical predicate uses its toString text, with the first "name " occurrence
        // swapped for the display name when one is mapped.
        String spstr = simplePredicate.toString();
        if (translatedValues != null) { 
          String astring =  simplePredicate.getAttributeName();
          
          String tranlatedName = (String)translatedValues.get(astring);
          if (tranlatedName != null){
            // We need to replace the first occurrence of the old name
            // just to avoid the sub-string replacement.
            try {
            spstr = getFirstReplacedString(spstr,
                astring + " ", tranlatedName + " ");
            } catch (Exception e){
              // Keep the untranslated text
            }
          }
        }
        buffer.append(spstr);
      }
      if (truncatePredicate){
        if (buffer.length() > maxDisplayLength) {
          buffer.setLength(maxDisplayLength-3);
          buffer.append("...");
        }
      }
    }
    else
    {
      // Null and any Predicate that is neither compound nor simple give this fixed English text.
      buffer.append("Unexpected predicate");
    }
    
    return buffer.toString();
  }

  /**
   * Shows only the first predicate of a compound consequent as "name operator value". The
   * numerical value is cut to an int by intValue, so 3.7 shows as 3. A non-compound consequent, or
   * a null predicates array, gives an empty string.
   */
  public static String getConsequentString(final Predicate consequentPredicate, final Hashtable translatedValues) 
  {
    final StringBuffer buffer = new StringBuffer();
    
    // Get the list of all predicates that need to be made compounded together
    if(consequentPredicate instanceof CompoundPredicate)
    {
      final CompoundPredicate compoundPredicate = (CompoundPredicate)consequentPredicate;
      final String operatorName = compoundPredicate.getOperator().name(); 
      final Predicate predicates[] = compoundPredicate.getPredicates();
      
      if(predicates != null)
      {
        // Only the first predicate of the consequent is shown
        final SimplePredicate simplePredicate = (SimplePredicate)predicates[0];
        String attrName = simplePredicate.getAttributeName();
        if (translatedValues != null) { 
          String cattrName = attrName;
          String translatedName = (String)translatedValues.get(cattrName);
          if (translatedName != null)
            attrName = translatedName;
        }
        buffer.append(attrName + " "  + simplePredicate.getComparisonOperator().name() + " " + simplePredicate.getNumericalValue().intValue());

      }
    }
    
    return buffer.toString();
  }
  
  public static DM4JListResourceBundle getBundleInstance() {
    // The bundle is loaded for the default locale at the first call only, so a later change of
    // default locale does not affect it. The loaded bundle must be a DM4JListResourceBundle or the
    // cast throws ClassCastException.
    if(null == m_bundle)
      m_bundle = (DM4JListResourceBundle)ResourceBundle.getBundle("oracle.dmt.dm4j.browser.resource.BrowserBundle",Locale.getDefault());
    return m_bundle;
  }
  
  public static DM4JListResourceBundle getActivityBundleInstance() {
    // Loaded once for the default locale in the same way as getBundleInstance, but from the
    // activity bundle.
    if(null == m_activityBundle)
      m_activityBundle = (DM4JListResourceBundle)ResourceBundle.getBundle("oracle.dmt.dm4j.activity.resource.ActivityBundle",Locale.getDefault());
    return m_activityBundle;
  }
  
  
  // If there is any exception it is thrown back with the string text explaining the situation
  public static String getModelType(Connection connection, String modelName) throws Exception {
    PreparedStatement prpStmt = null;
    ResultSet rs = null;
    String algorithmName = null, functionName = null;
    String localModelType = null;    
    
    
    // A null name fails before any database work is done.
    if  (null == modelName) {
      throw new Exception("Cannot determine model type, model name cannot be null.");
    }
    
    try {
    
    prpStmt = connection.prepareStatement(
        "SELECT ALGORITHM_NAME, FUNCTION_NAME FROM " + 
        "DM_USER_MODELS WHERE NAME=?");
    prpStmt.setString(1, modelName);
    rs = prpStmt.executeQuery();
    
    // Model names are looked up by exact match, and only the first row returned is read.
    if (rs.next()) {
      int i = 1;
      algorithmName = rs.getString(i++);
      functionName = rs.getString(i++);
    } else {
      // This may happen only if the model does not exist.
      throw new Exception("Failed to determine model type because model does not exist.");
    }
    
    // A missing algorithm name is reported here; the function name is passed on to the mapping
    // unchecked.
    if (null == algorithmName)
      throw new Exception("Failed to determine model type.");
    } finally {
      // The result set and statement are closed before mapping, whether or not the query
      // succeeded. Close errors are printed and do not replace an exception already being thrown.
      if (null != rs){
        try {
          rs.close();
        } catch (Exception e){
          e.printStackTrace();
        }
      }
      if (null != prpStmt) { 
        try {
        prpStmt.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    
    // Unrecognised function names map to null and are turned into an exception here; unsupported
    // classification or clustering algorithms throw inside the mapping.
    localModelType = mapJDMToLocalModelType(functionName, algorithmName);
    if  (null == localModelType) {
      throw new Exception("Cannot determine model type");
    }
    
    return localModelType;
    
  }
    
  /**
   * Returns true only if a row with exactly this name is found. Any failure, such as a closed
   * connection or a SQL error, is printed and reported as false, the same as a missing model.
   */
  public static boolean modelExists(final Connection connection, final String modelName)
  {
    PreparedStatement prpStmt = null;
    ResultSet rs = null;
    try
    {
      boolean modelFound = false;
      rs = null;
      prpStmt = connection.prepareStatement("SELECT NAME FROM DM_USER_MODELS WHERE NAME = ?");
      prpStmt.setString(1, modelName);
      rs = prpStmt.executeQuery();
      if(rs.next())
        modelFound = true;
      return modelFound;
    } catch(Exception ex)
    {
      ex.printStackTrace();
      return false;      
    }
    finally
    {
      try {
      if(rs !=null)
       rs.close();
      if(prpStmt != null)
        prpStmt.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Checks whether a test metrics object with the given name exists.
   */
  public static boolean resultExists(javax.datamining.resource.Connection connection, final String resultName)
  {
    boolean resultfound = false;
    try
    {
    // Checks existence only for objects of the JDM test-metrics type; a failed check is printed
    // and leaves the result false.
    resultfound = connection.doesObjectExist(resultName, NamedObject.testMetrics);
    } catch (Exception e){
      e.printStackTrace();
    }
    return resultfound;
  }

  /**
   * Returns the most recent task that produced the named mining object.
   *
   * @param connection
   * @param modelName name of the mining object
   * @param operation the operation that produced it, e.g. "build" or "apply"
   */
  public static String  getTaskNameForMiningObject(Connection connection, String modelName, final String operation) throws Exception {
    // select name from dm_task, dm_task_arguments args where 
    // dm_task_arguments.task_id = dm_task.obj_id and name = 'm_resultModelName' and 
    // str_value = '<Model Name>
    ResultSet rs = null;
    PreparedStatement prpStmt = null;
    
    try {
    
    // The operation selects which task argument holds the object's name; getArgumentTaskName lists
    // the supported operations.
    String objName =  getArgumentTaskName(modelName, operation);
    
    // Sorting by creation date, newest first, makes the first row the most recent task that named
    // this object in that argument.
    prpStmt = connection.prepareStatement("select t.name from " +
        "dm_task t, dm_task_arguments args where " +
        "obj_id = args.task_id and args.name = ? " +
        "and args.str_value = ? " + 
        "order by t.creation_date DESC ");
    int i = 1;
    prpStmt.setString(i++, objName);
    prpStmt.setString(i++, modelName);
    rs = prpStmt.executeQuery();
    
    if (rs.next()) {
      return rs.getString(1);
    } else {
      // This may happen only if the object does not exist.
      throw new Exception("Task not found");
    }
    
    } finally {
      try {
      // Close errors are printed separately, so a failure closing the statement does not stop the
      // result set from being closed.
      if (null != prpStmt)
        prpStmt.close();
      } catch(Exception e1) {
          e1.printStackTrace();
      }
      try {
        if (null != rs)
          rs.close();
      } catch(Exception e2) {
        e2.printStackTrace();
      }
    }
      
  }
 
  
  /**
   * Returns all tasks that produced the named mining object, newest first.
   *
   * @param connection
   * @param modelName name of the mining object
   * @param operation the operation that produced it, e.g. "build" or "apply"
   */
  public static Vector  getTaskNamesForMiningObject(Connection connection, String modelName, final String operation) throws Exception {
    // select name from dm_task, dm_task_arguments args where 
    // dm_task_arguments.task_id = dm_task.obj_id and name = 'm_resultModelName' and 
    // str_value = '<Model Name>
    ResultSet rs = null;
    PreparedStatement prpStmt = null;
    // Filled in query order, so the newest task comes first.
    Vector results = new Vector(); 
    
    
    try {
    
    String objName =  getArgumentTaskName(modelName, operation);
    
    prpStmt = connection.prepareStatement("select t.name from " +
        "dm_task t, dm_task_arguments args where " +
        "obj_id = args.task_id and args.name = ? " +
        "and args.str_value = ? " + 
        "order by t.creation_date DESC ");
    int i = 1;
    prpStmt.setString(i++, objName);
    prpStmt.setString(i++, modelName);
    rs = prpStmt.executeQuery();
    
    while (rs.next()) {
      results.add(rs.getString(1));
    } 
    
    } finally {
      try {
      if (null != prpStmt)
        prpStmt.close();
      } catch(Exception e1) {
          e1.printStackTrace();
      }
      try {
        if (null != rs)
          rs.close();
      } catch(Exception e2) {
        e2.printStackTrace();
      }
    }
    
      // The empty check runs after cleanup, so "Task not found" is thrown only after the statement
      // and result set have been closed.
      if (results.isEmpty()){
        throw new Exception("Task not found");
      }
    
    return results;
  }
  
  /**
   * Maps an operation name, ignoring case, to the task argument name that stores the produced
   * object's name. "test" and "crossValidate" share the same argument, and any other operation
   * gives null.
   */
  private static String getArgumentTaskName(final String obj, final String operation) {
    
    String taskName = null;
    
      if (operation.equalsIgnoreCase("build"))
        taskName = "m_resultModelName";
      else if (operation.equalsIgnoreCase("lift"))
        taskName = "m_liftResultName";
      else if  ( (operation.equalsIgnoreCase("test")) || operation.equalsIgnoreCase("crossValidate"))
          taskName = "m_testResultName";
      else if (operation.equalsIgnoreCase("regressionTest"))
          taskName = "m_regressionTestResultName";
      else if (operation.equalsIgnoreCase("apply"))
          taskName = "m_applyResultName";
    
    return taskName;
  }

  /**
   * Maps a mining algorithm to its settings type name, or null if unknown.
   */
  public static String getFunctionSettingType(final MiningAlgorithm jdmAlgorithm) {
    
    // The algorithm must not be null, since equals is called on it. Each supported algorithm has
    // its own settings type name, and any other algorithm returns null.
    if(jdmAlgorithm.equals(OraMiningAlgorithm.adaptiveBayesNetwork))
      return "CLASSIFICATION_ABN_SETTING";
    else if(jdmAlgorithm.equals(MiningAlgorithm.naiveBayes))
      return "CLASSIFICATION_NB_SETTING";
    else if(jdmAlgorithm.equals(OraMiningAlgorithm.aprioriAssociationRules))
      return "ASSOCIATION_RULES_SETTING";
    else if(jdmAlgorithm.equals(MiningAlgorithm.kMeans))
      return "CLUSTERING_KMEANS_SETTING";
    else if (jdmAlgorithm.equals(OraMiningAlgorithm.oCluster))
      return "CLUSTERING_OCLUSTER_SETTING";
    else if (jdmAlgorithm.equals(OraMiningAlgorithm.minimumDescriptionLength))
      return "ATTRIBUTE_IMPORTANCE_SETTING";
    else if (jdmAlgorithm.equals(OraMiningAlgorithm.minimumDescriptionLength))
      return "ATTRIBUTE_IMPORTANCE_SETTING";
    else if (jdmAlgorithm.equals(MiningAlgorithm.svmClassification))
      return "CLASSIFICATION_SVM_SETTING";
    else if (jdmAlgorithm.equals(MiningAlgorithm.svmRegression))
      return "REGRESSION_SVM_SETTING";
    else if (jdmAlgorithm.equals(OraMiningAlgorithm.nonNegativeMatrixFactorization))
      return "FEATURE_EXTRACTION_NMF_SETTING";
    else 
      return null;
    
  }

  /**
   * Formats a number of seconds as h:mm:ss.
   */
  public static String getDuration(long seconds) {
    // Converted to milliseconds, then split into hours, minutes and seconds. For 3725 seconds:
    // 3725000 ms gives 1 hour, 125000 ms left gives 2 minutes, 5000 ms left gives 5 seconds, so
    // the result is "1:02:05".
    long totalDuration = seconds * 1000;
    // Hours are not padded or wrapped, so 90000 seconds gives "25:00:00".
    String hours = new String("" + (int)(totalDuration/3600000));
    long remainder = totalDuration - ((totalDuration/3600000) * 3600000);
    String min = new String("" + (int)(remainder/60000));
    remainder = remainder - ((remainder/60000) * 60000);
    String sec = new String("" + (int)(remainder/1000));
    // Minutes and seconds are always below 60 here, so one leading zero is enough to make them two
    // digits.
    if(min.length() < 2)
      min = "0" + min;
    if(sec.length() < 2)
      sec = "0" + sec;
    String duration = hours + ":" + min + ":" + sec;
    return duration;
  }

  /**
   * Returns the nearest enclosing JFrame, or null if there is none.
   */
  public static JFrame getParentFrame(final Component paramComponent)
  {
    JFrame localFrame = null;
    Component localComponent = null;
    boolean foundParent = false;
    // The search starts at the parent, so a JFrame passed in is never returned as its own frame;
    // the first JFrame found going up stops the loop.
    for (localComponent = paramComponent.getParent();
        (localComponent != null) && (!foundParent); localComponent = localComponent.getParent())
      if ((localComponent instanceof JFrame))
      {
        localFrame = (JFrame)localComponent;
        foundParent = true;
      }
    return localFrame;
  }
  
  /**
   * Runs the query and returns each row as a String array, or null on failure.
   */
 static public Vector getVectorData(final Connection myConn, final String aQuery) throws Exception{
    
    try {
   
    // The query text is run as given, with no parameters bound.
    Statement stmt = myConn.createStatement () ;
    // Execute the query
    ResultSet rset = stmt.executeQuery(aQuery);
    
    // Get the number of columns
    ResultSetMetaData rsetmd = rset.getMetaData();     
    int NumColumns = rsetmd.getColumnCount() ;
    
    // Extract data from the result set returned by the query .......
      int loopcnt = 0;
      Vector dataVector = new Vector();         
      while (rset.next ())  {          
        loopcnt++;
        // Each row becomes a String array with one slot per column, read with 1-based getString,
        // so a SQL NULL is stored as a null element.
        String dataArray[] = new String[NumColumns];
        for (int i = 0; i < NumColumns; i++){
          dataArray[i] = rset.getString(i+1);
        }
        dataVector.addElement(dataArray);
      }

      // Close the result set, statement  
      rset.close() ;
      rset = null;
      stmt.close(); 
      stmt = null;
      return dataVector;
      
    } catch (Exception e1) {
      // Any failure during the query or reading rows gives null rather than an exception, so
      // callers must check for null as well as for an empty Vector.
      return null;  
    }      
    
  }  
    
  /**
   * Replaces every non-overlapping occurrence, scanning left to right from just past each match.
   * For example "a-b-a" with "a" replaced by "x" gives "x-b-x". An empty oldStr returns the input
   * unchanged instead of looping forever.
   */
  public static String getReplacedString(final String aStr, final String oldStr, final String newStr) throws Exception {
    int startIndex = 0;
    int endIndex = 0;
    
    StringBuffer tempName = new StringBuffer();
    
    if (oldStr.length() > 0) {
      while ((endIndex = aStr.indexOf(oldStr, startIndex)) >= 0) {
        tempName.append(aStr.substring(startIndex, endIndex));    
        tempName.append(newStr);
        startIndex = endIndex+oldStr.length();
      }
    }
    tempName.append(aStr.substring(startIndex));    
    return tempName.toString();
  }

  /**
   * Replaces only the first occurrence and copies the rest unchanged. For example "AGE > 5 AND AGE
   * < 9" with "AGE " replaced by "Age " gives "Age > 5 AND AGE < 9". An empty search string or no
   * match returns the input text.
   */
  public static String getFirstReplacedString(final String actualString, final String srchString, final String replStr) throws Exception {
    int startIndex = 0;
    int endIndex = 0;
    
    StringBuffer tempName = new StringBuffer();
    
    if (srchString.length() > 0) {
      if ((endIndex = actualString.indexOf(srchString, startIndex)) >= 0) {
        tempName.append(actualString.substring(startIndex, endIndex));    
        tempName.append(replStr);
        startIndex = endIndex+srchString.length();
      }
    }
    
    tempName.append(actualString.substring(startIndex));    
    return tempName.toString();
  }

  public static String getFormattedMessage(final String pattern, final String[] arguments) {
    // Placeholders such as {0} are filled from arguments, so "Model {0} built" with "m1" gives
    // "Model m1 built"; under MessageFormat rules single quotes in the pattern act as escapes.
    return MessageFormat.format(pattern, arguments);
  }

  public static String getLeafNodeDisplayName(final LeafNodeData leafNodeData) 
  {
    String displayName = null;
    
    // Maps a leaf's node type to the localized name of its category in the tree. Node types not
    // listed here, such as DT_MODEL, give null.
    if (leafNodeData.getNodeType().equals("ABN_MODEL") 
        || leafNodeData.getNodeType().equals("NB_MODEL")
        || leafNodeData.getNodeType().equals("SVM_CLASSIFICATION_MODEL"))
      displayName = DM4JResourceUtilities.getUIString("TREE_CLASSIFICATION_MODELS");
    else if (leafNodeData.getNodeType().equals("SVM_REGRESSION_MODEL"))
      displayName = DM4JResourceUtilities.getUIString("TREE_REGRESSION_MODELS");
    else if (leafNodeData.getNodeType().equals("NMF_MODEL"))
      displayName = DM4JResourceUtilities.getUIString("TREE_FEATURE_EXTRACTION_MODELS");    
    else if (leafNodeData.getNodeType().equals("ATTRIBUTE_IMPORTANCE_MODEL"))
      displayName = DM4JResourceUtilities.getUIString("TREE_ATTRIBUTE_IMPORTANCE_MODELS");
    else if (leafNodeData.getNodeType().equals("ASSOCIATION_RULES_MODEL"))
      displayName = DM4JResourceUtilities.getUIString("TREE_ASSOCIATION_RULES_MODELS");
    else if (leafNodeData.getNodeType().equals("CLUSTERING_KMEANS_MODEL") 
        || leafNodeData.getNodeType().equals("CLUSTERING_OCLUSTER_MODEL")) 
      displayName = DM4JResourceUtilities.getUIString("TREE_CLUSTERING_MODELS");
    else if (leafNodeData.getNodeType().equals("TEST_RESULT"))
      displayName = DM4JResourceUtilities.getUIString("TREE_TEST_RESULTS");
    else if (leafNodeData.getNodeType().equals("RESIDUAL_PLOT_RESULT"))
      displayName = DM4JResourceUtilities.getUIString("TREE_RESIDUAL_PLOT_RESULTS");
    else if (leafNodeData.getNodeType().equals("LIFT_RESULT"))
      displayName = DM4JResourceUtilities.getUIString("TREE_LIFT_RESULTS");
    else if (leafNodeData.getNodeType().equals("APPLY_RESULT"))
      displayName = DM4JResourceUtilities.getUIString("TREE_APPLY_RESULTS");
    else if (leafNodeData.getNodeType().equals("PREDICT_RESULT"))
      displayName = DM4JResourceUtilities.getUIString("TREE_PREDICT_RESULTS");
    else if (leafNodeData.getNodeType().equals("EXPLAIN_RESULT"))
      displayName = DM4JResourceUtilities.getUIString("TREE_EXPLAIN_RESULTS");
    return displayName;
  }

  /**
   * Maps a function and algorithm name pair, ignoring case, to a node type string; for example
   * CLASSIFICATION with NAIVE_BAYES gives NB_MODEL. Unsupported classification or clustering
   * algorithms throw an exception, and a function name not listed returns null.
   */
  public static String mapJDMToLocalModelType(String functionName,
      String algorithmName) throws Exception {
    
    String localModelType = null;
    
    if (functionName.equalsIgnoreCase(classification)) {
      if (algorithmName.equalsIgnoreCase(algo_naive_bayes)){
        localModelType = "NB_MODEL";
      } else if (algorithmName.equalsIgnoreCase(algo_adaptive_bayes_network)){ 
        localModelType ="ABN_MODEL";
      } else if  (algorithmName.equalsIgnoreCase(algo_decision_tree)){
        localModelType = "DT_MODEL";
      } else if (algorithmName.equalsIgnoreCase(algo_support_vector_machines)) { 
        localModelType ="SVM_CLASSIFICATION_MODEL";
      } else {
        throw new Exception("Unsupported algorithm type encountered");
      }
    } else if (functionName.equalsIgnoreCase(regression)){
      // Regression maps to the SVM regression type for any algorithm name.
      localModelType = "SVM_REGRESSION_MODEL";
    } else if (functionName.equalsIgnoreCase(clustering)){
      if  (algorithmName.equalsIgnoreCase(algo_ocluster))
        localModelType = "CLUSTERING_OCLUSTER_MODEL";
      else if (algorithmName.equalsIgnoreCase(algo_kmeans)) 
        localModelType = "CLUSTERING_KMEANS_MODEL";
      else 
        throw new Exception("Unsupported algorithm type encountered");
    } else if (functionName.equalsIgnoreCase(association_in_model)){
      // Association and feature extraction also ignore the algorithm name and map to a single
      // model type each.
      localModelType = "ASSOCIATION_RULES_MODEL";
    } else if (functionName.equalsIgnoreCase(feature_extraction)){
      localModelType  = "NMF_MODEL";
    } 
    return localModelType;
  }

  /**
   * Returns true if any category value starts with "(" or "[" and ends with "]". For example
   * "(10,20]" matches but "[10,20)" does not. A null or empty array gives false.
   */
  private static boolean isRange(final Object[] catObjArray) 
  {
    boolean isRange = false;
    
    if (catObjArray == null || catObjArray.length == 0)
      return isRange;
    
    try {
      for(int i=0 ; i<catObjArray.length; i++) 
      {
        // A value that is not a String, or is null, throws here; the catch then returns whatever
        // was found before it, which is false because a match ends the loop at once.
        String thisStr = (String)catObjArray[i];
        if ((thisStr.startsWith("(")&& thisStr.endsWith("]")) || 
            (thisStr.startsWith("[") && thisStr.endsWith("]")))
        {
          isRange = true;
          break;
        }    
      }
    } catch (Exception e){
      // Non-string values are not ranges
    }
    return isRange;
  }

  private static StringBuffer processRangeValues(final String atributeName, 
                                                 final SimplePredicate simplePredicate)
  {
    ComparisonOperator compOperator = simplePredicate.getComparisonOperator();
    // The operator text comes from OraPLSQLMappings, not from the JDM operator name.
    StringBuffer buffer = new StringBuffer(atributeName + " " + 
        OraPLSQLMappings.getComparisonOperatorValue(compOperator) +
        " " );
    // Only the first category value is used, with its outer brackets removed; "(10,20]" becomes
    // "10,20" and is split at the comma into the two bounds.
    String rValue = (String)simplePredicate.getCategoryValues()[0];
    rValue = rValue.substring(1, rValue.length()-1);
    StringTokenizer st = new StringTokenizer(rValue, ",");
    double lVal = 0;     // Defaults
    double rVal = 0;
    
    // If parsing fails the bounds keep their defaults of 0, or the lower bound is kept and the
    // upper stays 0 when only the second token fails; the error is only printed.
    try{
     if (st.hasMoreElements()){
      lVal = Double.parseDouble(st.nextToken());
      rVal = Double.parseDouble(st.nextToken());
     }
    } catch (Exception exc){
      System.out.println(exc);
    }
    
    // A less-or-equal comparison shows the upper bound and every other operator shows the lower
    // one, so "(10,20]" gives "ATTR op 20.0" for less-or-equal and "ATTR op 10.0" otherwise.
    if(ComparisonOperator.lessOrEqual.equals(compOperator)){
      buffer.append(String.valueOf(rVal));
    } else
      buffer.append(String.valueOf(lVal));
    return buffer;
  }
  
}
