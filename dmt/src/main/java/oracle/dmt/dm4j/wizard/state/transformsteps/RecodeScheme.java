/*
 * Holds one recode rule as given: which kind of match it is, display and actual values for one or
 * two bounds, and the replacement value with its display text and type. toString renders the rule
 * for display with localized labels, and equals compares rules by kind and actual values. The
 * class has no setters, so a rule changes only by building a new one.
 */
package oracle.dmt.dm4j.wizard.state.transformsteps;

import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;

public class RecodeScheme 
{
    // Indicates that the scheme is for null values - entries on right (input side) is not used.
    public static final int NULL_VALUE = 0;
    // Indicates that the scheme is looking for values lower than or equal to specified value.
    public static final int LOWER_RANGE = 1;
    // Indicates that the scheme is looking for values higher than or equal to specified value
    public static final int UPPER_RANGE = 2;
    // Indicates that the scheme looking for a particular value.
    public static final int SINGLE_VALUE = 3;
    // Indicates that the scheme is for a specified range.
    public static final int DEFINE_RANGE = 4;
    // Indicates that the scheme is for all other values that are not specified.
    public static final int OTHER_VALUE = 5;
    
    // Scheme type
    private int m_scheme;
    
    //Display Values
    private String m_displayValue1 = null;
    /**
     * Second bound, which toString uses only for DEFINE_RANGE.
     */
    private String m_displayValue2 = null;
    
    //Actual Values
    private String m_value1 = null;
    private String m_value2 = null;
    
    //Recode Values
    private String m_recodeDisplayValue = null;
    /**
     * Actual replacement value. equals checks only whether it is null in both or in neither, not
     * its content.
     */
    private String m_recodeValue = null;
    /**
     * Only stored and returned; equals and toString ignore it.
     */
    private String m_recodeType = null;
    
    public RecodeScheme (int scheme, String displayValue1, String value1,
            String displayValue2, String value2,
            String recodeDisplayValue, String recodeValue, String recodeType) {
        m_scheme = scheme;
        m_displayValue1 = displayValue1;
        m_value1 = value1;
        m_displayValue2 = displayValue2;
        m_value2 = value2;
        m_recodeDisplayValue = recodeDisplayValue;
        m_recodeValue = recodeValue;
        m_recodeType = recodeType;
    }
    
    /**
     * Returns false as soon as value1, value2 or the recode value is null on one side only. It
     * then compares value1 and value2 as strings, and finally the scheme type. Display values and
     * recode type are not compared, so two SINGLE_VALUE rules on "5" recoding to "A" and "B" are
     * equal.
     */
    public boolean equals (RecodeScheme spts) {
        
        boolean match = true;
        
        if (spts.getValue1() != null && m_value1 == null
        || spts.getValue1() == null && m_value1 != null) {
            return false;
        }
        
        if (spts.getValue2() != null && m_value2 == null
        || spts.getValue2() == null && m_value2 != null) {
            return false;
        }
        
        if (spts.getRecodeValue() != null && m_recodeValue == null
        || spts.getRecodeValue() == null && m_recodeValue != null) {
            return false;
        }
        
        if (spts.getValue1() != null && m_value1 != null) {
            if (!spts.getValue1().equals(m_value1)) {
                return false;
            }
        }
        
        if (spts.getValue2() != null && m_value2 != null) {
            if (!spts.getValue2().equals(m_value2)) {
                return false;
            }
        }
        
        if (spts.getType() != m_scheme) {
            return false;
        }
        
        return match;
    }
    
    public int getType () {
        return m_scheme;
    }
    
    public String getDisplayValue1 (){
        return m_displayValue1;
    }
    
    public String getDisplayValue2 () {
        return m_displayValue2;
    }
    
    public String getValue1 () {
        return m_value1;
    }
    
    public String getValue2 () {
        return m_value2;
    }
    
    public String getRecodeDisplayValue () {
        return m_recodeDisplayValue;
    }
    
    public String getRecodeValue () {
        return m_recodeValue;
    }
    
    public String getRecodeType () {
        return m_recodeType;
    }
    
    public String toString (){
        StringBuffer strBuf = new StringBuffer();

        String schemeName;

        // Each kind has its own layout. For DEFINE_RANGE with display values 10 and 20 and recode
        // Mid, it gives "10 <= label < 20 -> Mid", a range closed below and open above. An unknown
        // type leaves the text empty.
        switch (m_scheme) {
        case NULL_VALUE:
            schemeName = ResourceUtilities.getUILabel("RECODE_SCHEME_NULL");
            strBuf.append(schemeName + " -> " + m_recodeDisplayValue);
            break;
        case LOWER_RANGE:
            schemeName = ResourceUtilities.getUILabel("RECODE_SCHEME_VALUE");
            strBuf.append(schemeName + " <= " + m_displayValue1 + " -> " + m_recodeDisplayValue);
            break;
        case UPPER_RANGE:
            schemeName = ResourceUtilities.getUILabel("RECODE_SCHEME_VALUE");
            strBuf.append(schemeName + " >= " + m_displayValue1 + " -> " + m_recodeDisplayValue);
            break;
        case SINGLE_VALUE:
            // A single value is shown without a label.
            strBuf.append(m_displayValue1 + " -> " + m_recodeDisplayValue);
            break;
        case DEFINE_RANGE:
            schemeName = ResourceUtilities.getUILabel("RECODE_SCHEME_VALUE");
            strBuf.append(m_displayValue1 + " <= " + schemeName + " < " + m_displayValue2 + " -> " + m_recodeDisplayValue);
            break;
        case OTHER_VALUE:
            schemeName = ResourceUtilities.getUILabel("RECODE_SCHEME_OTHERS");
            strBuf.append(schemeName + " -> " + m_recodeDisplayValue);
            break;
        }
        return strBuf.toString();
    }
}
