package oracle.dmt.jdm.data;

import java.util.Collection;
import java.util.Vector;

import javax.datamining.JDMException;
import javax.datamining.data.ModelSignature;
import javax.datamining.data.SignatureAttribute;

import oracle.dmt.jdm.OraDMObject;
import oracle.dmt.jdm.rbundle.OraJDMBundleKeys;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * The attributes a model reads, in the order the mining engine lists them.
 */
public class OraModelSignature extends OraDMObject implements ModelSignature
{
    private Vector m_attributes = new Vector();

    public OraModelSignature(OraConnection dmeConn)
    {
        super(dmeConn, null);
    }

    public void addAttribute(SignatureAttribute attribute)
    {
        // Duplicates are not checked; getAttribute returns the first match in list order.
        m_attributes.add(attribute);
    }

    public Collection getAttributes()
    {
        // Returns a copy, so changing it leaves the signature unchanged.
        return new Vector(m_attributes);
    }

    /**
     * The attribute of the name, with or without quotes and in any case when unquoted.
     */
    public SignatureAttribute getAttribute(String name) throws JDMException
    {
        for (int i = 0; i < m_attributes.size(); i++)
        {
            SignatureAttribute attribute = (SignatureAttribute)m_attributes.elementAt(i);
            // Tries the name exactly as given, then its database form, for each attribute in turn.
            if (attribute.getName().equals(name) ||
                attribute.getName().equals(oracle.dmt.jdm.utils.OraStringUtils.getDatabaseName(name)))
                return attribute;
        }
        createException(OraJDMBundleKeys.JDM_OBJECT_NOT_FOUND, new Object[]{"signatureAttribute", name}, null);
        return null;
    }
}
