/*
 * Builds an adaptive Bayes network model's rules from two queries over its model details, one for
 * antecedent predicates and one for consequent predicates, each ordered by rule id and then by
 * attribute name. readPredicates groups each query's rows into simple predicates per rule and
 * fills maps of support and consequent confidence that both reads share. getRules then joins these
 * by rule id into rules whose two sides are AND compounds, and it caches the result after the
 * first successful read.
 */
package oracle.dmt.jdm.modeldetail.abn;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.datamining.JDMException;
import javax.datamining.rule.BooleanOperator;
import javax.datamining.rule.SimplePredicate;

import oracle.dmt.jdm.OraDMObject;
import oracle.dmt.jdm.OraPLSQLMappings;
import oracle.dmt.jdm.rbundle.OraJDMBundleKeys;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.rule.OraABNRule;
import oracle.dmt.jdm.rule.OraCompoundPredicate;
import oracle.dmt.jdm.rule.OraSimplePredicate;
import oracle.dmt.jdm.utils.OraSQLUtils;

/**
 * Reads the rules of an adaptive Bayes network model from its model details: each rule's
 * antecedent and consequent predicates, its support, and as confidence that of its consequent.
 */
public class OraABNModelDetailImpl extends OraDMObject implements OraABNModelDetail
{
    /**
     * {0} is replaced with the nested column to unnest, ANTECEDENT or CONSEQUENT; the join yields
     * one row per predicate and repeats the rule's id and support on each.
     */
    private static final String QRY_RULE_PART =
        "SELECT a.RULE_ID, a.RULE_SUPPORT, p.ATTRIBUTE_NAME, p.CONDITIONAL_OPERATOR, " +
        "p.ATTRIBUTE_NUM_VALUE, p.ATTRIBUTE_STR_VALUE, p.ATTRIBUTE_CONFIDENCE " +
        "FROM TABLE(DBMS_DATA_MINING.GET_MODEL_DETAILS_ABN(?)) a, TABLE(a.{0}) p " +
        "ORDER BY a.RULE_ID, p.ATTRIBUTE_NAME";

    private String m_modelName;
    private Vector m_rules = null;

    public OraABNModelDetailImpl(OraConnection dmeConn, String modelName)
    {
        super(dmeConn, null);
        m_modelName = modelName;
    }

    /**
     * The rules, read once; a Vector of OraABNRule.
     */
    public Collection getRules() throws JDMException
    {
        if (m_rules != null)
            return m_rules;
        Connection dbConn = getDatabaseConnection();
        try
        {
            // Both reads share these maps, so support gets an entry from either part, and a rule
            // with predicates on only one side still appears; rule ids come out in the order first
            // read, which is antecedent rule id order followed by any ids seen only among the
            // consequents.
            Map support = new LinkedHashMap();
            Map confidence = new LinkedHashMap();
            Map antecedents = readPredicates(dbConn, "ANTECEDENT", support, null);
            Map consequents = readPredicates(dbConn, "CONSEQUENT", support, confidence);
            Vector rules = new Vector();
            java.util.Iterator it = support.keySet().iterator();
            while (it.hasNext())
            {
                Integer ruleId = (Integer)it.next();
                Vector ant = (Vector)antecedents.get(ruleId);
                Vector cons = (Vector)consequents.get(ruleId);
                // A rule with no consequent rows has no confidence entry and gets 0; a missing
                // predicate list becomes an empty compound in toPredicate.
                Double conf = (Double)confidence.get(ruleId);
                rules.add(new OraABNRule(getConnection(), m_modelName, ruleId.intValue(),
                    ((Double)support.get(ruleId)).doubleValue(), (conf == null) ? 0 : conf.doubleValue(),
                    toPredicate(ant), toPredicate(cons)));
            }
            m_rules = rules;
        }
        catch (SQLException sqlExp)
        {
            createException(OraJDMBundleKeys.JDM_MODEL_RULES_NOT_FOUND, new Object[]{m_modelName}, sqlExp);
        }
        return m_rules;
    }

    private OraCompoundPredicate toPredicate(Vector predicates)
    {
        if (predicates == null)
            predicates = new Vector();
        return new OraCompoundPredicate(getConnection(),
            (SimplePredicate[])predicates.toArray(new SimplePredicate[predicates.size()]), BooleanOperator.and);
    }

    /**
     * Reads one part of the rules, rule id to its simple predicates, noting each rule's support
     * and, for the consequent, its confidence.
     */
    private Map readPredicates(Connection dbConn, String part, Map support, Map confidence)
        throws SQLException
    {
        Map predicates = new LinkedHashMap();
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try
        {
            pStmt = dbConn.prepareStatement(QRY_RULE_PART.replace("{0}", part));
            pStmt.setString(1, m_modelName);
            rs = pStmt.executeQuery();
            while (rs.next())
            {
                Integer ruleId = new Integer(rs.getInt(1));
                // Each predicate row repeats its rule's support, so this put runs once per row,
                // and the last row read for a rule sets the value.
                support.put(ruleId, new Double(rs.getDouble(2)));
                double number = rs.getDouble(5);
                // wasNull refers to the column read last, so it must come straight after
                // getDouble, which returns 0 for SQL NULL; this keeps a missing numeric value null
                // instead of 0.
                Double numValue = rs.wasNull() ? null : new Double(number);
                String strValue = rs.getString(6);
                if (confidence != null)
                    confidence.put(ruleId, new Double(rs.getDouble(7)));
                Vector list = (Vector)predicates.get(ruleId);
                if (list == null)
                {
                    list = new Vector();
                    predicates.put(ruleId, list);
                }
                // A string value is wrapped in a one-element array; a predicate without one gets
                // null there.
                list.add(new OraSimplePredicate(getConnection(), rs.getString(3),
                    OraPLSQLMappings.getComparisonOperator(rs.getString(4)), numValue,
                    (strValue == null) ? null : new String[]{strValue}));
            }
        }
        finally
        {
            OraSQLUtils.close(rs, pStmt);
        }
        return predicates;
    }
}
