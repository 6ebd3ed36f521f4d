/*
 * The constructor only stores the rule's numbers; the antecedent and consequent stay null until a
 * subclass sets them, as OraABNRule does with predicates it is given, or from the
 * CompoundPredicate that getPredicate builds by binding m_modelName and m_ruleId into a subclass's
 * query and ANDing one simple predicate per row.
 */
package oracle.dmt.jdm.rule;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.datamining.JDMException;
import javax.datamining.algorithm.kmeans.ClusteringDistanceFunction;
import javax.datamining.rule.BooleanOperator;
import javax.datamining.rule.CompoundPredicate;
import javax.datamining.rule.Predicate;
import javax.datamining.rule.Rule;
import javax.datamining.rule.SimplePredicate;

import oracle.dmt.jdm.OraDMObject;
import oracle.dmt.jdm.OraPLSQLMappings;
import oracle.dmt.jdm.rbundle.OraJDMBundleKeys;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.transform.OraTransformation;
import oracle.dmt.jdm.utils.OraSQLUtils;

/**
 * Base of the rules of models: identifier, support and confidence, and an antecedent and a
 * consequent, either given or read from the model details with getPredicate. Model type 0 is
 * k-means, any other value orthogonal partitioning clustering.
 */
public abstract class OraRule extends OraDMObject implements Rule
{
    protected String                     m_modelName;
    protected int                        m_modelType;
    protected int                        m_clusterId;
    protected int                        m_ruleId;
    protected double                     m_support;
    protected double                     m_confidence;
    protected OraTransformation          m_Transform;
    protected ClusteringDistanceFunction m_distanceFunction;
    /**
     * Both stay null unless a subclass assigns them, so getAntecedent and getConsequent can return
     * null.
     */
    protected Predicate                  m_antecedent = null;
    protected Predicate                  m_consequent = null;

    protected OraRule(OraConnection dmeConn, String modelName, int modelType, int clusterId, int ruleId,
                      double ruleSupport, double ruleConfidence, OraTransformation transform,
                      ClusteringDistanceFunction distanceFunction)
    {
        super(dmeConn, null);
        m_modelName = modelName;
        m_modelType = modelType;
        m_clusterId = clusterId;
        m_ruleId = ruleId;
        m_support = ruleSupport;
        m_confidence = ruleConfidence;
        m_Transform = transform;
        m_distanceFunction = distanceFunction;
    }

    public int getRuleIdentifier()
    {
        return m_ruleId;
    }

    public double getSupport()
    {
        return m_support;
    }

    public double getConfidence()
    {
        return m_confidence;
    }

    public Predicate getAntecedent()
    {
        return m_antecedent;
    }

    public Predicate getConsequent()
    {
        return m_consequent;
    }

    /**
     * Runs a rule query whose two placeholders are the model name and the rule id, and ANDs one
     * simple predicate for each row (attribute_name, cond_op, predictor_val): a value that reads
     * as a number is compared as one, any other as a category.
     */
    protected CompoundPredicate getPredicate(String query) throws JDMException
    {
        Connection dbConn = getDatabaseConnection();
        Vector predicates = new Vector();
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try
        {
            // The query text comes from the caller and must expose the columns attribute_name,
            // cond_op and predictor_val read below.
            pStmt = dbConn.prepareStatement(query);
            pStmt.setString(1, m_modelName);
            pStmt.setInt(2, m_ruleId);
            rs = pStmt.executeQuery();
            // One predicate per row, in the order the query returns rows; no rows gives an AND of
            // zero predicates.
            while (rs.next())
            {
                String value = rs.getString("predictor_val");
                Double number = null;
                Object[] categories = null;
                // A null predictor_val leaves both the number and the categories null, so the
                // predicate is neither numeric nor has categories.
                if (value != null)
                {
                    try
                    {
                        // Double.valueOf trims surrounding whitespace and also accepts forms such
                        // as 1e3, NaN or Infinity, so e.g. "45.5" becomes the number 45.5.
                        number = Double.valueOf(value);
                    }
                    catch (NumberFormatException nfe)
                    {
                        // Any text that does not parse, e.g. "blue", becomes the single category
                        // {"blue"}.
                        categories = new String[]{value};
                    }
                }
                // cond_op holds the PL/SQL operator text, which OraPLSQLMappings turns into a
                // ComparisonOperator.
                predicates.add(new OraSimplePredicate(getConnection(), rs.getString("attribute_name"),
                    OraPLSQLMappings.getComparisonOperator(rs.getString("cond_op")), number, categories));
            }
        }
        catch (SQLException sqlExp)
        {
            // The SQLException is handed on as the cause, with the model name as the message
            // argument.
            createException(OraJDMBundleKeys.JDM_MODEL_RULES_NOT_FOUND, new Object[]{m_modelName}, sqlExp);
        }
        finally
        {
            // Closes the result set and statement on every path, including a failed query.
            OraSQLUtils.close(rs, pStmt);
        }
        // The typed array makes the cast to SimplePredicate[] valid; every element was built as an
        // OraSimplePredicate.
        return new OraCompoundPredicate(getConnection(),
            (SimplePredicate[])predicates.toArray(new SimplePredicate[predicates.size()]), BooleanOperator.and);
    }
}
