/*
 * Creates clustering apply settings on this factory's connection.
 */
package oracle.dmt.jdm.clustering;

import javax.datamining.JDMException;
import javax.datamining.clustering.ClusteringApplySettings;
import javax.datamining.clustering.ClusteringApplySettingsFactory;

import oracle.dmt.jdm.OraFactory;

/**
 * Factory of clustering apply settings, loaded by OraConnection.getFactory.
 */
public class OraClusteringApplySettingsFactory extends OraFactory implements ClusteringApplySettingsFactory
{
    public ClusteringApplySettings create() throws JDMException
    {
        // Passing this makes each new settings object refer to this factory.
        return new OraClusteringApplySettings(getConnection(), this);
    }
}
