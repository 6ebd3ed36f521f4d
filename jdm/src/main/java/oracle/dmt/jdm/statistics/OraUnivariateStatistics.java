package oracle.dmt.jdm.statistics;

import javax.datamining.JDMException;
import javax.datamining.data.AttributeType;
import javax.datamining.data.CategoryProperty;
import javax.datamining.data.CategorySet;
import javax.datamining.data.SignatureAttribute;
import javax.datamining.statistics.ContinuousStatistics;
import javax.datamining.statistics.DiscreteStatistics;
import javax.datamining.statistics.NumericalStatistics;
import javax.datamining.statistics.UnivariateStatistics;

import oracle.dmt.jdm.OraDMObject;
import oracle.dmt.jdm.data.OraInterval;
import oracle.dmt.jdm.rbundle.OraJDMBundleKeys;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * UnivariateStatistics implementation for Oracle JDM
 */
public class OraUnivariateStatistics extends OraDMObject implements UnivariateStatistics {
    
    private SignatureAttribute m_signatureAttribute;
    private String m_attributeName;
    
    private OraInterval[] m_ranges = null;
    private CategorySet m_categorySet = null;
    private long[] m_frequencies = null;
    private double[] m_probabilities;
 
    private boolean m_bUnbinned = false;
    
    /**
     * @see javax.datamining.statistics.UnivariateStatistics#getName()
     */
    public String getName() {
        return m_attributeName;
    }
    
    /**
     * @see javax.datamining.statistics.UnivariateStatistics#getValues()
     */
    public Object[] getValues() {
        
        AttributeType attrType = m_signatureAttribute.getAttributeType();
        
        // Decoded attributes are built with bUnbinned true, so even a numerical one reports its
        // category labels here rather than intervals.
        if ( attrType.equals(AttributeType.categorical) ||
                m_bUnbinned )
        {
            return m_categorySet.getValues();
        }
        else if ( attrType.equals(AttributeType.numerical) )
        {
            return m_ranges;
        }
            
        // Attribute types other than categorical and numerical have no values.
        return null; 
    }

    /**
     * @see javax.datamining.statistics.UnivariateStatistics#getFrequency(int)
     */
    public long getFrequency(int index) throws JDMException { 
        // The index must lie between 0 and the array length minus 1.
        return getFrequencies()[index];    
    }
    
    /**
     * @see javax.datamining.statistics.UnivariateStatistics#getFrequencies()
     */
    public long[] getFrequencies() { 
        // Frequencies are derived once from the probabilities by truncating toward zero, so 3.7
        // gives 3, and the result is kept for later calls. The result is null when neither array
        // was given.
        if(m_frequencies == null) {
            if(m_probabilities != null) {
                m_frequencies = new long[m_probabilities.length];
                for (int ni=0; ni < m_probabilities.length; ni++ )
                    m_frequencies[ni] = (long)m_probabilities[ni];
            }
        }
        return m_frequencies;    
    }
    
    /**
     * @see javax.datamining.statistics.UnivariateStatistics#getProbabilities()
     */
    public double[] getProbabilities() {
        // This is null for objects built with the long[] constructors, because those never set
        // probabilities.
        return m_probabilities;    
    }
    
    /**
     * @see javax.datamining.statistics.UnivariateStatistics#getFrequency(javax.datamining.data.CategoryProperty)
     */
    public long getFrequency(CategoryProperty property) {
        
        // get the message from the resource bundle 
        createRuntimeException(
            OraJDMBundleKeys.JDMR_UNSUPPORTED_FEATURE,
            new String[]{"getFrequency", ""},
            null);
            
        return 0;
    }
    
    /**
     * @see javax.datamining.statistics.UnivariateStatistics#getDiscreteStatistics()
     */
    public DiscreteStatistics getDiscreteStatistics() {
        return null;
    }
    
    /**
     * @see javax.datamining.statistics.UnivariateStatistics#getNumericalStatistics()
     */
    public NumericalStatistics getNumericalStatistics() {
        return null;
    }
    
    /**
     * @see javax.datamining.statistics.UnivariateStatistics#getContinuousStatistics()
     */
    public ContinuousStatistics getContinuousStatistics() {
        return null;
    }

    /**
     * Standard constructor for categorical attributes
     * 
     * @param dmeConn the connection associated with the object
     * @param attributeName the name of the attribute
     * @param signatureAttribute the definition of the attribute
     * @param categorySet the values for the attribute 
     * @param frequencies the frequencies of each value
     */
    public OraUnivariateStatistics(OraConnection dmeConn, String attributeName, 
        SignatureAttribute signatureAttribute, CategorySet categorySet, long[] frequencies) throws JDMException {
        // The long[] constructors leave the probabilities null and bUnbinned false.
        this(dmeConn, attributeName, signatureAttribute, frequencies);
        m_categorySet = categorySet;
    }

    /**
     * Standard constructor for numerical attributes
     * 
     * @param dmeConn the connection associated with the object
     * @param attributeName the name of the attribute
     * @param signatureAttribute the definition of the attribute
     * @param ranges the ranges for the attribute 
     * @param frequencies the frequencies of each range
     */
    public OraUnivariateStatistics(OraConnection dmeConn, String attributeName, 
        SignatureAttribute signatureAttribute, OraInterval[] ranges, long[] frequencies) throws JDMException {
        this(dmeConn, attributeName, signatureAttribute, frequencies);
        m_ranges = ranges;
    }
    
    /**
     * Standard constructor 
     * 
     * @param dmeConn the connection associated with the object
     * @param attributeName the name of the attribute
     * @param signatureAttribute the definition of the attribute
     * @param frequencies the frequencies of each range
     */
    private OraUnivariateStatistics(OraConnection dmeConn, String attributeName, 
        SignatureAttribute signatureAttribute, long[] frequencies) throws JDMException {
        super(dmeConn, null);
        m_attributeName = attributeName;
        m_signatureAttribute = signatureAttribute;
        m_frequencies = frequencies;
    }

    /**
     * Standard constructor for categorical attributes
     * 
     * @param dmeConn the connection associated with the object
     * @param attributeName the name of the attribute
     * @param signatureAttribute the definition of the attribute
     * @param categorySet the values for the attribute 
     * @param percentages the probabilities of each value
     */
    public OraUnivariateStatistics(OraConnection dmeConn, String attributeName, 
        SignatureAttribute signatureAttribute, CategorySet categorySet, double[] percentages, boolean bUnbinned) throws JDMException {
        // The double[] constructors leave the frequencies null until getFrequencies derives them.
        this(dmeConn, attributeName, signatureAttribute, percentages, bUnbinned);
        m_categorySet = categorySet;
    }

    /**
     * Standard constructor for numerical attributes
     * 
     * @param dmeConn the connection associated with the object
     * @param attributeName the name of the attribute
     * @param signatureAttribute the definition of the attribute
     * @param ranges the ranges for the attribute 
     * @param percentages the probabilities of each range
     */
    public OraUnivariateStatistics(OraConnection dmeConn, String attributeName, 
        SignatureAttribute signatureAttribute, OraInterval[] ranges, double[] percentages, boolean bUnbinned) throws JDMException {
        this(dmeConn, attributeName, signatureAttribute, percentages, bUnbinned);
        m_ranges = ranges;
    }
    
    /**
     * Standard constructor 
     * 
     * @param dmeConn the connection associated with the object
     * @param attributeName the name of the attribute
     * @param signatureAttribute the definition of the attribute
     * @param percentages the probabilities of each value
     */
    private OraUnivariateStatistics(OraConnection dmeConn, String attributeName, 
        SignatureAttribute signatureAttribute, double[] percentages, boolean bUnbinned) throws JDMException {
        super(dmeConn, null);
        m_attributeName = attributeName;
        m_signatureAttribute = signatureAttribute;
        // The caller's array is stored as is, not copied, so later changes to it show through
        // here.
        m_probabilities = percentages;
        m_bUnbinned = bUnbinned;
    }
}
