package oracle.dmt.dm4j.browser.viewer.clustering;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import javax.datamining.JDMException;
import javax.datamining.algorithm.kmeans.ClusteringDistanceFunction;
import javax.datamining.rule.BooleanOperator;
import javax.datamining.rule.CompoundPredicate;
import javax.datamining.rule.Predicate;
import javax.datamining.rule.SimplePredicate;

import oracle.dmt.jdm.OraPLSQLMappings;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.rule.OraClusterRule;
import oracle.dmt.jdm.rule.OraCompoundPredicate;
import oracle.dmt.jdm.rule.OraPredicate;
import oracle.dmt.jdm.rule.OraSimplePredicate;
import oracle.dmt.jdm.transform.OraTransformation;
import oracle.dmt.jdm.transform.binning.OraBinningTransform;
import oracle.dmt.jdm.transform.binning.OraBinningTransformImpl;
import oracle.dmt.jdm.transform.normalize.OraNormalizeTransform;
import oracle.dmt.jdm.transform.normalize.OraNormalizeTransformImpl;

/**
 * This class represents an ODMrOracleCluster rule in an Oracle implementation.
 */

public class ODMrOraClusterRule extends OraClusterRule {


	//
	// Query for decoding normalized K-Means rule antecedents
	//
	protected static String QRY_DECODE_RULE_ANTECEDENT_KM =
		"SELECT " +
		"    rl_ant.attribute_name           attribute_name," +
		"    rl_ant.conditional_operator     cond_op," +
		"    Nvl(rl_ant.attribute_str_value, (rl_ant.attribute_num_value*l.scale)+l.shift) predictor_val " +
		"FROM (SELECT *" +
		"   FROM TABLE(dbms_data_mining.get_model_details_km(?,?,null,0,0,2))) a," + 
		"    TABLE(a.rule.antecedent) rl_ant," +
		"    label_view l" +
		"    WHERE rl_ant.attribute_name = l.col(+)" +
		"  ORDER BY attribute_name, cond_op desc, predictor_val";

	/**
	 * Names registered through addAttributeName; while null, getODMrPredicate keeps every
	 * antecedent attribute, and once one name is added only registered names pass.
	 */
	private Hashtable m_attributeNames = null;

	//constructor: constructs a OracleClusterRule

	public ODMrOraClusterRule(OraConnection connection,
		String modelName,
		int ruleId,
		int nodeId,
		int level,
		double confidence,
		double support,
		OraTransformation transformation,
		ClusteringDistanceFunction distanceFunction)
		throws JDMException {
			super(connection,modelName,ruleId,nodeId,level,confidence, support,transformation,distanceFunction);
   
	}

	/**
	 * The int value is stored but only the key's presence is checked when filtering; adding the
	 * same name again just replaces the value.
	 */
	public void addAttributeName(String name, int value) {
		if (m_attributeNames == null) {
			m_attributeNames = new Hashtable();
		}
		m_attributeNames.put(name, new Integer(value));
	}

	/**
	 * Compute and return the predicted consequent of the cluster that
	 * the predicate applies to.
	 *
	 * @returns the predicted consequent.
	 */
	public Predicate getConsequent()
	{
		// The consequent is computed once and cached; a failed query leaves it null, so the next
		// call queries again.
		if (m_consequent != null)
			return m_consequent;

		Predicate pred=null;
	    String stmtText=null;
		// model type 0 is K-Means
		if (m_modelType == 0)
		{
			stmtText = QRY_RULE_CONSEQUENT_KM;
		}
		else
		{
			if (m_Transform == null)
			{
				stmtText = QRY_RULE_CONSEQUENT_OC;
			}
			else
			{
				// Non-K-Means models with a transform are assumed to carry a binning transform;
				// any other transform type fails this cast.
				String binningSql = OraBinningTransformImpl.getUnbinningClause(
				((OraBinningTransform)m_Transform).getCategoricalBinTable(),
				((OraBinningTransform)m_Transform).getNumericalBinTable() );
				// The unbinning SQL becomes label_view so the decode query can map bin values back
				// to labels.
				stmtText = new StringBuffer("WITH label_view AS ( ")
				.append(binningSql)
				.append(" ) ")
				.append(QRY_DECODE_RULE_CONSEQUENT_OC).toString();
			}
		}


		// Errors are printed and swallowed, so callers receive null (or the earlier value) rather
		// than an exception.
		try {
			m_consequent = (OraPredicate) getPredicate(stmtText);
		} catch (Exception ex) {System.out.println(ex);}
		
		return m_consequent;
	}


	/**
	 * Compute and return the predicate of the cluster that
	 * the predicate applies to.
	 *
	 * @returns the predicate.
	 */
	public Predicate getAntecedent()
	{
	  
    // Unlike getConsequent, the antecedent is rebuilt on every call and is not cached.
    String stmtText=null;
    // model type 0 is K-Means
    if (m_modelType == 0) {
			//Only re-arrange to normalize if there is transformation
			//that is specific to Euclidian distance function
			//
			if ( m_distanceFunction.equals(ClusteringDistanceFunction.euclidean) )
			{
				if ( m_Transform instanceof OraNormalizeTransform )
				{
						String normalizeSql;
						// Only a Euclidean K-Means model with a normalize transform is
						// unnormalized.
						normalizeSql = OraNormalizeTransformImpl.getUnnormalizeClause(	((OraNormalizeTransform)m_Transform).getNormalizationDefinitionTable() );
						// label_view supplies scale and shift per column, so a stored value of 0.5
						// with scale 10 and shift 2 decodes to 7; columns with no label_view row
						// decode to null.
						stmtText = new StringBuffer("WITH label_view AS ( ")
							.append(normalizeSql).append(" ) ").append(QRY_DECODE_RULE_ANTECEDENT_KM).toString();
				}
				else {
					stmtText = QRY_RULE_ANTECEDENT_KM;
				}
			}
			else
	    {
			//Cosine or something else
				stmtText = QRY_RULE_ANTECEDENT_KM;
			} //Cosine or something else
		} //K-Means
		else {
			if ( m_Transform==null )
			{
				stmtText = QRY_RULE_ANTECEDENT_OC;
			}
			else
			{
				String binningSql = OraBinningTransformImpl.getUnbinningClause(
				((OraBinningTransform)m_Transform).getCategoricalBinTable(),
				((OraBinningTransform)m_Transform).getNumericalBinTable() );
				stmtText= new StringBuffer("WITH label_view AS ( ").append(binningSql)
						.append(" ) ").append(QRY_DECODE_RULE_ANTECEDENT_OC).toString();
			}
		}

		try {
			// Uses getODMrPredicate so the attribute-name filter applies; a failure prints and
			// returns the previous antecedent or null.
			m_antecedent = (OraPredicate) getODMrPredicate(stmtText);
		} catch (Exception ex) {System.out.println(ex);}

		return m_antecedent;
	}


	/**
	 *
	 * Compute and return the CompoundPredicate rule.
	 *
	 * @return the compound predicate
	 * @throws JDMException
	 */
	protected CompoundPredicate getODMrPredicate(String queryStr)
		throws JDMException
	{

		// Every query text passed here must have exactly two placeholders, the model name then the
		// rule id, in that order.
		Connection conn = getDatabaseConnection();
		Vector predicates = new Vector();

		int index = 1;
		//create a preparedStatment
		PreparedStatement prepareStmt = null;
		ResultSet results = null;

		try
		{
			prepareStmt = conn.prepareStatement(queryStr);

			//bind variables:
			prepareStmt.setString(index++,m_modelName);
			prepareStmt.setInt(index++,m_ruleId);

			results = prepareStmt.executeQuery();

			//build rule statement
			while (results.next())
			{
				// Rows are read in the query's order, so predicates come out grouped by attribute
				// name.
				String attribute = results.getString("attribute_name");
				if (m_attributeNames != null) {
					Integer val = (Integer)(m_attributeNames.get(attribute) );
					//only add the attributes registered through addAttributeName
					if (val == null) {
						continue;
					}
				}
				String op = results.getString("cond_op");
				String pred = results.getString("predictor_val");



				//generate predicate
				Double predValue = null;
				String predStrValue = null;
				// A value that parses as a number becomes the numeric operand and otherwise the
				// string operand; a null value leaves both null.
				if (pred != null) {
				try {
					predValue = new Double(pred);
				}
				catch (java.lang.NumberFormatException ex){
					predStrValue = pred;
				} }
				SimplePredicate sp = null;
				try {
					 sp = new OraSimplePredicate(
						getConnection(),
						attribute,
						OraPLSQLMappings.getComparisonOperator(op),
						predValue,
						predStrValue != null ? new String[]{predStrValue}: null);
				}
				catch (Exception ex) { }

				if (sp != null) {
				   predicates.add(sp);
				}
			}//while
		} catch (Exception e)
		{
			// On query failure the compound predicate is still returned, but with a null predicate
			// array.
			predicates = null;

			//error Cannot find rule definition for the model [1]
			getConnection().createRuntimeException(
				"2002",
				new Object[] { m_modelName },
				null);
		} finally
		{
			try
			{
				if (results != null)
					results.close();
			} catch (SQLException e) {}
			try
			{
				if (prepareStmt != null)
					prepareStmt.close();
			} catch (SQLException e) {}
		}


		// All kept simple predicates are ANDed; with no matching rows the array is empty.
		return new OraCompoundPredicate(
			getConnection(),
			predicates != null ? ((SimplePredicate[]) predicates.toArray(new SimplePredicate[predicates.size()])) : null,
			BooleanOperator.and);

	}

  /**
   * @return the confidence as a percentage
   */
  public double getConfidence()
  {
	// Callers get the base confidence times 100, e.g. 0.42 becomes 42.0.
	return 100*super.getConfidence();
  }

}
