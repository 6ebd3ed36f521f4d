/*
 * Keeps the association build settings and moves them to and from a settings map as strings. Each
 * setting stays unset until a setter or readFunctionSettings gives it a value. While a setting is
 * unset, its getter falls back to a fixed value, but only set values are written to the map. Each
 * setter checks the value's range before storing it.
 */
package oracle.dmt.jdm.association;

import java.util.Map;

import javax.datamining.JDMException;
import javax.datamining.MiningFunction;
import javax.datamining.association.AssociationSettings;

import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.base.OraBuildSettings;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * Association rules build settings: the smallest support and confidence of a rule and the largest
 * number of items in it.
 */
public class OraAssociationSettings extends OraBuildSettings implements AssociationSettings
{
    /**
     * Setting names used as keys in the settings map.
     */
    public static final String ASSO_MIN_SUPPORT     = "ASSO_MIN_SUPPORT";
    public static final String ASSO_MIN_CONFIDENCE  = "ASSO_MIN_CONFIDENCE";
    public static final String ASSO_MAX_RULE_LENGTH = "ASSO_MAX_RULE_LENGTH";

    /** The engine's values when none is set. */
    private static final double DEFAULT_MIN_SUPPORT     = 0.1;
    private static final double DEFAULT_MIN_CONFIDENCE  = 0.1;
    private static final int    DEFAULT_MAX_RULE_LENGTH = 4;

    /**
     * Null means unset, and the getter then returns the matching DEFAULT value.
     */
    private Double  m_minSupport    = null;
    private Double  m_minConfidence = null;
    private Integer m_maxRuleLength = null;

    public OraAssociationSettings(OraConnection dmeConn, OraFactory factory)
    {
        super(dmeConn, factory, MiningFunction.association);
    }

    public double getMinSupport()
    {
        return (m_minSupport == null) ? DEFAULT_MIN_SUPPORT : m_minSupport.doubleValue();
    }

    public void setMinSupport(double minSupport) throws JDMException
    {
        // Checked against the bounds 0 and 1, the same bounds used for confidence.
        getValidationHandler().validateRange(minSupport, 0, 1, "minSupport");
        m_minSupport = Double.valueOf(minSupport);
    }

    public double getMinConfidence()
    {
        return (m_minConfidence == null) ? DEFAULT_MIN_CONFIDENCE : m_minConfidence.doubleValue();
    }

    public void setMinConfidence(double minConfidence) throws JDMException
    {
        getValidationHandler().validateRange(minConfidence, 0, 1, "minConfidence");
        m_minConfidence = Double.valueOf(minConfidence);
    }

    public int getMaxRuleLength()
    {
        return (m_maxRuleLength == null) ? DEFAULT_MAX_RULE_LENGTH : m_maxRuleLength.intValue();
    }

    public void setMaxRuleLength(int maxRuleLength) throws JDMException
    {
        // Checked against the bounds 2 and 20 before it is stored.
        getValidationHandler().validateRange(maxRuleLength, 2, 20, "maxRuleLength");
        m_maxRuleLength = Integer.valueOf(maxRuleLength);
    }

    protected void addFunctionSettings(Map settings)
    {
        // Values are written as their toString text, so a support of 0.25 is stored as "0.25" and
        // a length of 6 as "6".
        if (m_minSupport != null)
            settings.put(ASSO_MIN_SUPPORT, m_minSupport.toString());
        if (m_minConfidence != null)
            settings.put(ASSO_MIN_CONFIDENCE, m_minConfidence.toString());
        if (m_maxRuleLength != null)
            settings.put(ASSO_MAX_RULE_LENGTH, m_maxRuleLength.toString());
    }

    protected void readFunctionSettings(Map settings)
    {
        String value = (String)settings.get(ASSO_MIN_SUPPORT);
        // A missing key leaves the setting unset. Text that is not a number makes Double.valueOf
        // throw NumberFormatException.
        m_minSupport = (value == null) ? null : Double.valueOf(value);
        value = (String)settings.get(ASSO_MIN_CONFIDENCE);
        m_minConfidence = (value == null) ? null : Double.valueOf(value);
        value = (String)settings.get(ASSO_MAX_RULE_LENGTH);
        // Parsing as a double and then casting reads both "6" and "6.0" as 6, and cuts "6.7" down
        // to 6.
        m_maxRuleLength = (value == null) ? null : Integer.valueOf((int)Double.parseDouble(value));
    }
}
