/*
 * Reads the association rules of the named model from the database and returns those that pass a
 * rules filter, sorted and cut to size as the filter asks. getRules runs two queries, one for
 * antecedent items and one for consequent items. It builds each rule once per rule id and adds one
 * item for each row. accepts then checks the support, confidence and length ranges and the
 * included and excluded items of each side. RuleComparator sorts by the filter's properties, and
 * the list is truncated last. A null filter returns every rule in the order it was read.
 */
package oracle.dmt.jdm.association;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.datamining.JDMException;
import javax.datamining.MiningFunction;
import javax.datamining.SortOrder;
import javax.datamining.association.AssociationModel;
import javax.datamining.association.RuleComponentOption;
import javax.datamining.association.RuleProperty;
import javax.datamining.association.RulesFilter;

import oracle.dmt.jdm.base.OraModel;
import oracle.dmt.jdm.rbundle.OraJDMBundleKeys;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.utils.OraSQLUtils;

/**
 * An association rules model. Its rules are read from the mining engine and then filtered and
 * ordered as the rules filter asks; an item is the value of a rule predicate, or its attribute
 * name when it has no value.
 */
public class OraAssociationModel extends OraModel implements AssociationModel
{
    /**
     * Returns one row per item of one rule side, with {0} replaced by the nested table to join.
     * The item value is the string value, or the number as text when there is no string, and rows
     * come ordered by rule id.
     */
    private static final String QRY_RULE_ITEMS =
        "SELECT t.rule_id, t.rule_support, t.rule_confidence, p.attribute_name, " +
        "NVL(p.attribute_str_value, TO_CHAR(p.attribute_num_value)) " +
        "FROM TABLE(dbms_data_mining.get_association_rules(?)) t, TABLE(t.{0}) p ORDER BY t.rule_id";

    public OraAssociationModel(OraConnection dmeConn, String modelName)
    {
        super(dmeConn, modelName, MiningFunction.association);
    }

    public Collection getRules(RulesFilter filter) throws JDMException
    {
        // Keyed by rule id; insertion order keeps the rules in the order they are first read.
        Map rules = new LinkedHashMap();
        Connection dbConn = getDatabaseConnection();
        try
        {
            // Antecedents are read first. A rule that has no antecedent rows is created in the
            // second pass and placed after the rules already read.
            readItems(dbConn, "antecedent", rules, true);
            readItems(dbConn, "consequent", rules, false);
        }
        catch (SQLException sqlExp)
        {
            createException(OraJDMBundleKeys.JDM_GENERIC_ERROR, null, sqlExp,
                            OraJDMBundleKeys.JDM_MODEL_RULES_FAILED, new Object[]{getName()});
        }
        Vector result = new Vector();
        java.util.Iterator it = rules.values().iterator();
        while (it.hasNext())
        {
            OraAssociationRule rule = (OraAssociationRule)it.next();
            if (filter == null || accepts(filter, rule))
                result.add(rule);
        }
        // Sorting happens before the cut, so a limit keeps the first rules of the chosen order.
        // Without an ordering, a limit of 3 on 5 rules keeps the first three rules in read order.
        if (filter != null && filter.getOrderingConditions() != null)
            Collections.sort(result, new RuleComparator(filter));
        // A limit of 0 or less leaves the list whole.
        if (filter != null && filter.getMaxNumberOfRules() > 0 && result.size() > filter.getMaxNumberOfRules())
            result.setSize(filter.getMaxNumberOfRules());
        return result;
    }

    private void readItems(Connection dbConn, String side, Map rules, boolean antecedent) throws SQLException
    {
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try
        {
            // For example, the side "antecedent" turns the join into TABLE(t.antecedent).
            pStmt = dbConn.prepareStatement(QRY_RULE_ITEMS.replace("{0}", side));
            pStmt.setString(1, getName());
            rs = pStmt.executeQuery();
            while (rs.next())
            {
                Integer ruleId = new Integer(rs.getInt(1));
                OraAssociationRule rule = (OraAssociationRule)rules.get(ruleId);
                if (rule == null)
                {
                    // Support and confidence come only from the first row read for a rule; later
                    // rows only add items.
                    rule = new OraAssociationRule(ruleId.intValue(), rs.getDouble(2), rs.getDouble(3));
                    rules.put(ruleId, rule);
                }
                String value = rs.getString(5);
                // A predicate that has neither value gives its attribute name as the item.
                Object item = (value == null) ? rs.getString(4) : value;
                if (antecedent)
                    rule.getAntecedentItems().addItem(item);
                else
                    rule.getConsequentItems().addItem(item);
            }
        }
        finally
        {
            // Closing in finally releases the result set and statement even when the query fails.
            OraSQLUtils.close(rs, pStmt);
        }
    }

    private static boolean accepts(RulesFilter filter, OraAssociationRule rule)
    {
        // Length is the item count of both sides together, so a rule A,B => C has length 3.
        if (!inRange(filter, RuleProperty.support, rule.getSupport()) ||
            !inRange(filter, RuleProperty.confidence, rule.getConfidence()) ||
            !inRange(filter, RuleProperty.length, rule.getLength()))
            return false;
        return holds(filter, RuleComponentOption.antecedent, rule.getAntecedent().getItems()) &&
               holds(filter, RuleComponentOption.consequent, rule.getConsequent().getItems());
    }

    private static boolean inRange(RulesFilter filter, RuleProperty property, double value)
    {
        Double min = filter.getMinValue(property);
        Double max = filter.getMaxValue(property);
        // Bounds are inclusive and a missing bound is open. With min 0.2 and max 0.5, a value of
        // 0.5 passes and 0.51 fails.
        return (min == null || value >= min.doubleValue()) && (max == null || value <= max.doubleValue());
    }

    /**
     * The side holds every included item and none of the excluded ones.
     */
    private static boolean holds(RulesFilter filter, RuleComponentOption side, Object[] items)
    {
        // Items are matched with equals. With included {"A"} and excluded {"B"}, a side {"A","C"}
        // passes and {"A","B"} fails. A null list sets no condition.
        List present = Arrays.asList(items);
        Object[] included = filter.getItems(side, true);
        for (int i = 0; included != null && i < included.length; i++)
        {
            if (!present.contains(included[i]))
                return false;
        }
        Object[] excluded = filter.getItems(side, false);
        for (int i = 0; excluded != null && i < excluded.length; i++)
        {
            if (present.contains(excluded[i]))
                return false;
        }
        return true;
    }

    private static class RuleComparator implements Comparator
    {
        private RulesFilter m_filter;

        RuleComparator(RulesFilter filter)
        {
            m_filter = filter;
        }

        public int compare(Object o1, Object o2)
        {
            OraAssociationRule r1 = (OraAssociationRule)o1;
            OraAssociationRule r2 = (OraAssociationRule)o2;
            RuleProperty[] properties = m_filter.getOrderingConditions();
            for (int i = 0; i < properties.length; i++)
            {
                // Properties are compared in the filter's order, and a later property is used only
                // when all earlier ones tie.
                int c = Double.compare(value(r1, properties[i]), value(r2, properties[i]));
                // Only a descending order reverses the comparison. An ascending order, or no order
                // for the property, sorts from low to high.
                if (SortOrder.descending.equals(m_filter.getOrderingCondition(properties[i])))
                    c = -c;
                if (c != 0)
                    return c;
            }
            // Ties fall back to ascending rule id, so rules with equal values always come out in
            // the same order.
            return r1.getRuleIdentifier() - r2.getRuleIdentifier();
        }

        private static double value(OraAssociationRule rule, RuleProperty property)
        {
            if (RuleProperty.support.equals(property))
                return rule.getSupport();
            if (RuleProperty.confidence.equals(property))
                return rule.getConfidence();
            // Any property other than support or confidence is taken as length.
            return rule.getLength();
        }
    }
}
