package oracle.dmt.jdm.data;

/**
 * The probability of a value of an attribute given a value of the target, as a naive Bayes model
 * holds it.
 */
public class OraPairProbability
{
    private String m_attributeName;
    private Object m_attributeValue;
    private Object m_targetValue;
    private double m_probability;

    /**
     * Values are Objects so both categorical and numerical values fit. Nothing changes after
     * construction.
     */
    public OraPairProbability(String attributeName, Object attributeValue, Object targetValue,
                              double probability)
    {
        m_attributeName = attributeName;
        m_attributeValue = attributeValue;
        m_targetValue = targetValue;
        m_probability = probability;
    }

    public String getAttributeName()
    {
        return m_attributeName;
    }

    public Object getAttributeValue()
    {
        return m_attributeValue;
    }

    public Object getTargetValue()
    {
        return m_targetValue;
    }

    public double getProbability()
    {
        return m_probability;
    }
}
