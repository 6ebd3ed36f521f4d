/*
 * Holds the conditions that OraAssociationModel.getRules applies to its rules: a limit on the
 * number of rules, value ranges per property, item lists per rule side, and a sort order kept as
 * two parallel arrays. setMaxNumberOfRules, setRange and setOrderingCondition check their
 * arguments before storing them. Getters return what was stored, with null for anything never set.
 */
package oracle.dmt.jdm.association;

import java.util.HashMap;
import java.util.Map;

import javax.datamining.JDMException;
import javax.datamining.SortOrder;
import javax.datamining.association.RuleComponentOption;
import javax.datamining.association.RuleProperty;
import javax.datamining.association.RulesFilter;

import oracle.dmt.jdm.OraDMObject;
import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.rbundle.OraJDMBundleKeys;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * Which association rules to read, and in which order: the largest number of rules, ranges of
 * support, confidence and length, the items a side must or must not hold, and the sort order.
 */
public class OraRulesFilter extends OraDMObject implements RulesFilter
{
    private int            m_maxNumberOfRules = 0;
    /**
     * Keyed by RuleProperty; a property with no entry has no bound on that side.
     */
    private Map            m_minValues        = new HashMap();
    private Map            m_maxValues        = new HashMap();
    /**
     * Parallel arrays: the order at each index belongs to the property at the same index.
     */
    private RuleProperty[] m_orderProperties  = null;
    private SortOrder[]    m_orders           = null;
    /**
     * Keyed by the side's name followed by "true" or "false", so the included and excluded lists
     * of one side are kept apart.
     */
    private Map            m_items            = new HashMap();

    public OraRulesFilter(OraConnection dmeConn, OraFactory factory)
    {
        super(dmeConn, factory);
    }

    /**
     * 0 means no limit.
     */
    public int getMaxNumberOfRules()
    {
        return m_maxNumberOfRules;
    }

    public void setMaxNumberOfRules(int maxNumberOfRules) throws JDMException
    {
        // Negative counts are refused, while 0 is allowed.
        if (maxNumberOfRules < 0)
            createException(OraJDMBundleKeys.JDM_INVALID_ARGUMENT,
                            new Object[]{"maxNumberOfRules", Integer.toString(maxNumberOfRules)}, null);
        m_maxNumberOfRules = maxNumberOfRules;
    }

    public Double getMinValue(RuleProperty property)
    {
        return (Double)m_minValues.get(property);
    }

    public Double getMaxValue(RuleProperty property)
    {
        return (Double)m_maxValues.get(property);
    }

    public void setRange(RuleProperty property, double minValue, double maxValue) throws JDMException
    {
        // Equal bounds are allowed and select a single value. A new range for a property replaces
        // the old one.
        if (minValue > maxValue)
            createException(OraJDMBundleKeys.JDM_INVALID_ARGUMENT,
                            new Object[]{property.name(), minValue + ".." + maxValue}, null);
        m_minValues.put(property, new Double(minValue));
        m_maxValues.put(property, new Double(maxValue));
    }

    public RuleProperty[] getOrderingConditions()
    {
        return m_orderProperties;
    }

    public SortOrder getOrderingCondition(RuleProperty property)
    {
        // Returns the order paired with the first matching property, or null when the property is
        // not listed or no ordering is set.
        for (int i = 0; m_orderProperties != null && i < m_orderProperties.length; i++)
        {
            if (m_orderProperties[i].equals(property))
                return m_orders[i];
        }
        return null;
    }

    public void setOrderingCondition(RuleProperty[] properties, SortOrder[] orders) throws JDMException
    {
        // Orders must match the properties in length. Passing null properties clears the ordering.
        if (properties != null && (orders == null || orders.length != properties.length))
            createException(OraJDMBundleKeys.JDM_INVALID_ARGUMENT, new Object[]{"orders", ""}, null);
        m_orderProperties = properties;
        m_orders = orders;
    }

    public Object[] getItems(RuleComponentOption option, boolean included)
    {
        return (Object[])m_items.get(option.name() + included);
    }

    public void setItems(Object[] items, RuleComponentOption option, boolean included) throws JDMException
    {
        // A later call for the same side and inclusion replaces the earlier list. Storing null
        // makes getItems return null, which sets no condition.
        m_items.put(option.name() + included, items);
    }
}
