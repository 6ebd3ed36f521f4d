package oracle.dmt.jdm.rule;

import javax.datamining.ComparisonOperator;
import javax.datamining.rule.SimplePredicate;

import oracle.dmt.jdm.resource.OraConnection;

/**
 * A condition on one attribute: a comparison with a number, or with one or more categories.
 */
public class OraSimplePredicate extends OraPredicate implements SimplePredicate
{
    private String             m_attributeName;
    private ComparisonOperator m_operator;
    private Double             m_numericalValue;
    private Object[]           m_categoryValues;

    public OraSimplePredicate(OraConnection dmeConn, String attributeName, ComparisonOperator operator,
                              Double numericalValue, Object[] categoryValues)
    {
        super(dmeConn);
        m_attributeName = attributeName;
        m_operator = operator;
        m_numericalValue = numericalValue;
        m_categoryValues = categoryValues;
    }

    public String getAttributeName()
    {
        return m_attributeName;
    }

    public ComparisonOperator getComparisonOperator()
    {
        return m_operator;
    }

    public boolean isNumericalValue()
    {
        return m_numericalValue != null;
    }

    public Double getNumericalValue()
    {
        return m_numericalValue;
    }

    public Object[] getCategoryValues()
    {
        return m_categoryValues;
    }
}
