/*
 * Holds the clustering build setting CLUS_NUM_CLUSTERS, the largest number of clusters, and copies
 * it to and from a name-value settings map.
 */
package oracle.dmt.jdm.clustering;

import java.util.Map;

import javax.datamining.JDMException;
import javax.datamining.MiningFunction;
import javax.datamining.clustering.ClusteringSettings;

import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.base.OraBuildSettings;
import oracle.dmt.jdm.rbundle.OraJDMBundleKeys;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * Clustering build settings: the largest number of leaf clusters to build.
 */
public class OraClusteringSettings extends OraBuildSettings implements ClusteringSettings
{
    public static final String CLUS_NUM_CLUSTERS = "CLUS_NUM_CLUSTERS";

    /** The engine's number when none is set. */
    private static final int DEFAULT_NUM_CLUSTERS = 10;

    private Integer m_maxNumberOfClusters = null;

    public OraClusteringSettings(OraConnection dmeConn, OraFactory factory)
    {
        super(dmeConn, factory, MiningFunction.clustering);
    }

    public int getMaxNumberOfClusters()
    {
        // An unset value reads as 10, but addFunctionSettings then writes nothing, so the value is
        // not sent.
        return (m_maxNumberOfClusters == null) ? DEFAULT_NUM_CLUSTERS : m_maxNumberOfClusters.intValue();
    }

    public void setMaxNumberOfClusters(int maxNumberOfClusters) throws JDMException
    {
        // Zero and negative counts are reported through createException.
        if (maxNumberOfClusters < 1)
            createException(OraJDMBundleKeys.JDM_INVALID_ARGUMENT,
                            new Object[]{"maxNumberOfClusters", Integer.toString(maxNumberOfClusters)}, null);
        m_maxNumberOfClusters = Integer.valueOf(maxNumberOfClusters);
    }

    protected void addFunctionSettings(Map settings)
    {
        if (m_maxNumberOfClusters != null)
            settings.put(CLUS_NUM_CLUSTERS, m_maxNumberOfClusters.toString());
    }

    protected void readFunctionSettings(Map settings)
    {
        String value = (String)settings.get(CLUS_NUM_CLUSTERS);
        // The text is parsed as a double and then truncated, so "3" and "3.0" give 3 and "2.7"
        // gives 2. A missing key resets the field to unset.
        m_maxNumberOfClusters = (value == null) ? null : Integer.valueOf((int)Double.parseDouble(value));
    }
}
