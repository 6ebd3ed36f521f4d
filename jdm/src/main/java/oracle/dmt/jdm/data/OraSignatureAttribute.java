/*
 * Holds the name, data type and attribute type of one signature attribute exactly as given, with
 * no connection and no checks; OraModelSignature keeps SignatureAttribute values like these in
 * order and finds them by name.
 */
package oracle.dmt.jdm.data;

import javax.datamining.data.AttributeDataType;
import javax.datamining.data.AttributeType;
import javax.datamining.data.SignatureAttribute;

/**
 * An attribute of a model's signature: a column the model reads when it is applied.
 */
public class OraSignatureAttribute implements SignatureAttribute
{
    private String            m_name;
    private AttributeDataType m_dataType;
    private AttributeType     m_attributeType;

    public OraSignatureAttribute(String name, AttributeDataType dataType, AttributeType attributeType)
    {
        m_name = name;
        m_dataType = dataType;
        m_attributeType = attributeType;
    }

    public String getName()
    {
        return m_name;
    }

    public AttributeDataType getDataType()
    {
        return m_dataType;
    }

    public AttributeType getAttributeType()
    {
        return m_attributeType;
    }
}
