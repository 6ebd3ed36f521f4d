package oracle.dmt.jdm.data;

/**
 * The coefficient of one attribute, or of one value of a categorical attribute, in a linear
 * model or a feature.
 */
public class OraAttributeCoefficient
{
    private String m_attributeName;
    private String m_attributeValue;
    private double m_coefficient;

    /**
     * Set only here; an instance never changes afterwards.
     */
    public OraAttributeCoefficient(String attributeName, String attributeValue, double coefficient)
    {
        m_attributeName = attributeName;
        m_attributeValue = attributeValue;
        m_coefficient = coefficient;
    }

    public String getAttributeName()
    {
        return m_attributeName;
    }

    public String getAttributeValue()
    {
        return m_attributeValue;
    }

    public double getCoefficient()
    {
        return m_coefficient;
    }
}
