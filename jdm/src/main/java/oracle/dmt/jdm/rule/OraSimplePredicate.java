/*
 * Stores an attribute, an operator and either a number or a category array, and renders them as
 * text; whether m_numericalValue is null decides which of the two the predicate is.
 */
package oracle.dmt.jdm.rule;

import java.math.BigDecimal;

import javax.datamining.ComparisonOperator;
import javax.datamining.rule.SimplePredicate;

import oracle.dmt.jdm.OraPLSQLMappings;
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

    /**
     * True only with a number set; a predicate built with neither value also answers false.
     */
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

    /**
     * The condition as the viewers show it, e.g. AGE <= 45.5 or COLOR IN ('blue', 'green').
     */
    public String toString()
    {
        StringBuffer text = new StringBuffer(String.valueOf(m_attributeName)).append(' ')
            .append(OraPLSQLMappings.getComparisonOperatorValue(m_operator)).append(' ');
        // The double is reparsed from its string form and trailing zeros stripped, so 45.50 prints
        // as 45.5 and 100.0 as 100 rather than 1E+2.
        if (m_numericalValue != null)
            return text.append(new BigDecimal(m_numericalValue.toString()).stripTrailingZeros().toPlainString()).toString();
        // Only in and notIn wrap the categories in parentheses; with any other operator, e.g.
        // COLOR = 'blue', they follow bare.
        boolean list = ComparisonOperator.in.equals(m_operator) || ComparisonOperator.notIn.equals(m_operator);
        text.append(list ? "(" : "");
        // Each category is quoted and separated by a comma and a space; a null array adds nothing
        // after the operator.
        for (int i = 0; m_categoryValues != null && i < m_categoryValues.length; i++)
            text.append(i == 0 ? "'" : ", '").append(m_categoryValues[i]).append('\'');
        return text.append(list ? ")" : "").toString();
    }
}
