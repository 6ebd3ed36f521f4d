/*
 * Holds the orthogonal partitioning clustering sensitivity and buffer size and converts them to
 * and from the map of engine settings. Each stays null until it is set or read, and its getter
 * then reports 0.5 or 50000.
 */
package oracle.dmt.jdm.algorithm.ocluster;

import java.util.Map;

import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.OraMiningAlgorithm;
import oracle.dmt.jdm.base.OraAlgorithmSettings;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * Orthogonal partitioning clustering settings: the sensitivity that decides how dense a region
 * must be to form a cluster, and the largest buffer of cases read at a time.
 */
public class OraOClusterSettings extends OraAlgorithmSettings
{
    public static final String OCLT_SENSITIVITY = "OCLT_SENSITIVITY";
    public static final String OCLT_MAX_BUFFER  = "OCLT_MAX_BUFFER";

    /** The engine's values when none is set. */
    private static final double DEFAULT_SENSITIVITY = 0.5;
    private static final long   DEFAULT_MAX_BUFFER  = 50000;

    /**
     * Null means not set.
     */
    private Double m_sensitivity = null;
    private Long   m_bufferSize  = null;

    public OraOClusterSettings(OraConnection dmeConn, OraFactory factory)
    {
        super(dmeConn, factory, OraMiningAlgorithm.oCluster);
    }

    public double getSensitivity()
    {
        return (m_sensitivity == null) ? DEFAULT_SENSITIVITY : m_sensitivity.doubleValue();
    }

    public void setSensitivity(double sensitivity)
    {
        // The range check comes before the assignment, so a sensitivity such as 1.2 that makes
        // validateRange throw leaves the old value.
        getValidationHandler().validateRange(sensitivity, 0, 1, "sensitivity");
        m_sensitivity = Double.valueOf(sensitivity);
    }

    public long getBufferSize()
    {
        return (m_bufferSize == null) ? DEFAULT_MAX_BUFFER : m_bufferSize.longValue();
    }

    public void setBufferSize(long bufferSize)
    {
        m_bufferSize = Long.valueOf(bufferSize);
    }

    public void addSettings(Map settings)
    {
        put(settings, OCLT_SENSITIVITY, m_sensitivity);
        put(settings, OCLT_MAX_BUFFER, m_bufferSize);
    }

    public void readSettings(Map settings)
    {
        // Both fields are replaced from the map; where getDouble or getLong gives null, the field
        // goes back to unset.
        m_sensitivity = getDouble(settings, OCLT_SENSITIVITY);
        m_bufferSize = getLong(settings, OCLT_MAX_BUFFER);
    }
}
