/*
 * Builds and caches the antecedent and consequent predicates of one cluster rule by choosing one
 * of several SQL queries over the model's rule details and passing it to getPredicate. The model
 * type chooses between the KM and the OC query families. When a transform is attached, a
 * label_view common table expression built from that transform's tables is placed in front of the
 * query, so the returned values are mapped back through it: scale and shift for normalization, bin
 * labels for binning. Each predicate is computed on the first request and kept in a field, so
 * later calls return it without another query.
 */
package oracle.dmt.jdm.rule;

import javax.datamining.JDMException;
import javax.datamining.algorithm.kmeans.ClusteringDistanceFunction;
import javax.datamining.rule.Predicate;

import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.transform.OraTransformation;
import oracle.dmt.jdm.transform.binning.OraBinningTransform;
import oracle.dmt.jdm.transform.binning.OraBinningTransformImpl;
import oracle.dmt.jdm.transform.normalize.OraNormalizeTransform;
import oracle.dmt.jdm.transform.normalize.OraNormalizeTransformImpl;

public class OraClusterRule extends OraRule
{
	// Constants
    protected static String QRY_RULE_ANTECEDENT_KM = 
        "SELECT " +
        "    rl_ant.attribute_name           attribute_name, " +
        "    rl_ant.conditional_operator     cond_op, " +
        "    Nvl(rl_ant.attribute_str_value, rl_ant.attribute_num_value) predictor_val " +
        " FROM (SELECT *" +
        "   FROM TABLE(dbms_data_mining.get_model_details_km(?,?,null,0,0,2))) a, " +
        "   TABLE(a.rule.antecedent) rl_ant " +
        "   ORDER BY attribute_name, cond_op, predictor_val";	

    /**
     * Numeric values are mapped back as value*scale+shift from the label_view row for the same
     * attribute; for example, 0.25 with scale 8 and shift 1 gives 3. String values pass through
     * unchanged through Nvl.
     */
    protected static String QRY_DECODE_RULE_ANTECEDENT_KM = 
        "SELECT " +
        "    rl_ant.attribute_name           attribute_name, " +
        "    rl_ant.conditional_operator     cond_op, " +
        "    Nvl(rl_ant.attribute_str_value, (rl_ant.attribute_num_value*l.scale)+l.shift) predictor_val " +
        "FROM (SELECT *" +
        "   FROM TABLE(dbms_data_mining.get_model_details_km(?,?,null,0,0,2))) a, " +
        "   TABLE(a.rule.antecedent) rl_ant, " +
        "   label_view l " +
        "   WHERE rl_ant.attribute_name = l.col(+) " +
        " ORDER BY attribute_name, cond_op, predictor_val";

    /**
     * Same shape as the plain KM antecedent query, but it reads the rule details through
     * get_model_details_oc.
     */
    protected static String QRY_RULE_ANTECEDENT_OC = 
        "SELECT " +
        "    rl_ant.attribute_name           attribute_name, " +
        "    rl_ant.conditional_operator     cond_op, " +
        "    Nvl(rl_ant.attribute_str_value, rl_ant.attribute_num_value) predictor_val " +
        " FROM (SELECT *" +
        "   FROM TABLE(dbms_data_mining.get_model_details_oc(?, ?, null, 0, 0, 2))) a, " +
        "   TABLE(a.rule.antecedent) rl_ant " +
        "   ORDER BY attribute_name, cond_op, predictor_val";
    
    /**
     * The outer join matches each condition to a label_view row by attribute and bin value. If a
     * label is found, it replaces the value; otherwise the raw string or numeric value is kept.
     */
    protected static String QRY_DECODE_RULE_ANTECEDENT_OC = 
        "SELECT " +
        "    rl_ant.attribute_name           attribute_name, " +
        "    rl_ant.conditional_operator     cond_op, " +
        "    Nvl(l.label, Nvl(rl_ant.attribute_str_value, rl_ant.attribute_num_value))  predictor_val " +
        " FROM (SELECT *" +
        "   FROM TABLE(dbms_data_mining.get_model_details_oc(?, ?, null, 0, 0, 2))) a, " +
        "   TABLE(a.rule.antecedent) rl_ant, " +
        "   label_view l " +
        "   WHERE rl_ant.attribute_name = l.col(+)  " +
        " AND (Nvl(rl_ant.attribute_str_value, rl_ant.attribute_num_value) = l.bin(+) ) " +
        " ORDER BY attribute_name, cond_op, predictor_val";

    /**
     * Plain KM consequent conditions, read from the rule's consequent collection in the same
     * column layout as the antecedent queries.
     */
    protected static String QRY_RULE_CONSEQUENT_KM = 
        "SELECT " +
        "    rl_cons.attribute_name           attribute_name, " +
        "    rl_cons.conditional_operator     cond_op, " +
        "    Nvl(rl_cons.attribute_str_value, rl_cons.attribute_num_value) predictor_val " +
        " FROM (SELECT *" +
        "   FROM TABLE(dbms_data_mining.get_model_details_km(?, ?, null, 0, 0, 2))) a, " +
        "   TABLE(a.rule.consequent) rl_cons " +
        "   ORDER BY attribute_name, cond_op, predictor_val";
    protected static String QRY_DECODE_RULE_CONSEQUENT_KM = 
        "SELECT " +
        "    rl_cons.attribute_name           attribute_name, " +
        "    rl_cons.conditional_operator     cond_op, " +
        "    (rl_cons.attribute_num_value*l.scale)+l.shift predictor_val " +
        " FROM (SELECT *" +
        "   FROM TABLE(dbms_data_mining.get_model_details_km(?, ?, null, 0, 0, 2))) a, " +
        "   TABLE(a.consequent) rl_cons, " +
        "   label_view l " +
        "   WHERE rl_cons.attribute_name = l.col (+)" +
        "   ORDER BY attribute_name, cond_op, predictor_val";

    /**
     * Plain OC consequent conditions, with no label mapping applied.
     */
    protected static String QRY_RULE_CONSEQUENT_OC = 
        "SELECT " +
        "    rl_cons.attribute_name           attribute_name, " +
        "    rl_cons.conditional_operator     cond_op, " +
        "    Nvl(rl_cons.attribute_str_value, rl_cons.attribute_num_value) predictor_val " +
        " FROM (SELECT *" +
        "   FROM TABLE(dbms_data_mining.get_model_details_oc(?, ?, null, 0, 0, 2))) a, " +
        "   TABLE(a.rule.consequent) rl_cons " +
        "   ORDER BY attribute_name, cond_op, predictor_val";
    
    /**
     * Applies the OC label mapping to the consequent, joining on both attribute and bin as the
     * antecedent version does.
     */
    protected static String QRY_DECODE_RULE_CONSEQUENT_OC = 
        "SELECT " +
        "    rl_cons.attribute_name        attribute_name, " +
        "    rl_cons.conditional_operator  cond_op, " +
        "    Nvl(l.label, Nvl(rl_cons.attribute_str_value, rl_cons.attribute_num_value))  predictor_val " +
        " FROM (SELECT *" +
        "   FROM TABLE(dbms_data_mining.get_model_details_oc(?, ?, null, 0, 0, 2))) a, " +
        "   TABLE(a.rule.consequent) rl_cons, " +
        "   label_view l " +
        "   WHERE   rl_cons.attribute_name = l.col (+) " +
        "   AND (Nvl(rl_cons.attribute_str_value, rl_cons.attribute_num_value) = l.bin(+) ) " +
        " ORDER BY attribute_name, cond_op, predictor_val";
    
    //* Constructor *//
    public OraClusterRule(OraConnection dmeConn, String modelName, int modelType, int clusterId, int ruleId, 
                          double ruleSupport, double ruleConfidence, OraTransformation transform, 
                          ClusteringDistanceFunction distanceFunction)
    throws JDMException
    {
        // No state is kept in this class; everything, including the model type, transform and
        // distance function used below, is passed to the superclass.
        super( dmeConn, modelName, modelType, clusterId, ruleId,
			   ruleSupport, ruleConfidence, transform, distanceFunction);
    }

    //* Returns the rule's antecedent *//
    public Predicate getAntecedent() 
    {      
        // The cached predicate stays null after a failed query, so a later call runs the query
        // again.
        if ( m_antecedent != null )
            return m_antecedent;
        
        String query = null;
        
        // Any model type other than 0 takes the orthogonal branch below.
        if(m_modelType == 0)
        {       // Clustering 
            if (m_distanceFunction.equals(ClusteringDistanceFunction.euclidean))
            { // Euclidean
         	   // Only an OraNormalizeTransform is decoded; any other transform keeps the plain
         	   // query, as the cluster statistics do.
         	   if (m_Transform instanceof OraNormalizeTransform)
         	   {
         	       // The unnormalize clause becomes label_view, so the final text reads "WITH
         	       // label_view AS ( <clause> ) " followed by the decode query.
         	       query = OraNormalizeTransformImpl.getUnnormalizeClause(((OraNormalizeTransform)m_Transform).
                                                               getNormalizationDefinitionTable());               
                   query = (new StringBuffer()).append("WITH label_view AS ( ").
                   								 append(query).append(" ) ").
                   								 append(QRY_DECODE_RULE_ANTECEDENT_KM).toString();
         	   }
         	   else
         		   query = QRY_RULE_ANTECEDENT_KM;
            }
            else     // Other distance functions are not decoded
         	   query = QRY_RULE_ANTECEDENT_KM;
        }else      // Orthogonal
        {
     	   // On this branch, a non-null transform is cast to OraBinningTransform before the try
     	   // block, so any other transform type raises ClassCastException to the caller.
     	   if (m_Transform == null)
     		   query = QRY_RULE_ANTECEDENT_OC; 
     	   else
     	   {
     		   query = OraBinningTransformImpl.getUnbinningClause(((OraBinningTransform)m_Transform).getCategoricalBinTable(), 
                                              ((OraBinningTransform)m_Transform).getNumericalBinTable());
     		   query = (new StringBuffer()).append("WITH label_view AS ( ").
     		   								 append(query).append(" ) ").
     		   								 append(QRY_DECODE_RULE_ANTECEDENT_OC).toString();
     	   }       
        }
        try
        {
            // Any exception from getPredicate is logged together with the cluster and rule ids;
            // the method then returns null.
            m_antecedent = (OraPredicate)getPredicate(query);
        } catch (Exception ex)
        {
            logTrace((new StringBuffer()).append("Failed Operation: OraClusterRule.getAntecedent: Cluster ID:").
                    append(m_clusterId).append(":  , rule ID:").append(m_ruleId).toString(),ex);
        }

        return m_antecedent;
    }
    
    //* Returns the rule's consequent *//
    public Predicate getConsequent() 
    {      
       if ( m_consequent != null )
           return m_consequent;
       
       String query = null;
            
       if (m_modelType == 0)
       {    // Clustering
            // The KM consequent is always read without decoding, whatever the distance function or
            // transform.
            query = QRY_RULE_CONSEQUENT_KM;
       }else
       {    // Orthogonal
    	   if (m_Transform == null)
    		   query = QRY_RULE_CONSEQUENT_OC; 
    	   else
    	   {
    		   // Same precondition as the antecedent: a non-null transform must be an
    		   // OraBinningTransform, and the cast happens outside the try block.
    		   query = OraBinningTransformImpl.getUnbinningClause(((OraBinningTransform)m_Transform).getCategoricalBinTable(), 
    										  ((OraBinningTransform)m_Transform).getNumericalBinTable());    	   
    		   query = (new StringBuffer()).append("WITH label_view AS ( ").
     		   								 append(query).append(" ) ").
     		   								 append(QRY_DECODE_RULE_CONSEQUENT_OC).toString();
    	   }       
       }
     
       try
       {
           m_consequent = (OraPredicate)getPredicate(query);
       } catch (Exception ex)
       {
            // A failure is printed to standard output rather than passed to logTrace, and null is
            // returned.
            System.out.println (ex);
       }
       
       return m_consequent;
    }
}
