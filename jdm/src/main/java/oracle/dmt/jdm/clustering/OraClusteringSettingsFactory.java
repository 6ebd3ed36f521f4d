/*
 * Creates clustering build settings on this factory's connection.
 */
package oracle.dmt.jdm.clustering;

import javax.datamining.JDMException;
import javax.datamining.clustering.ClusteringSettings;
import javax.datamining.clustering.ClusteringSettingsFactory;

import oracle.dmt.jdm.OraFactory;

/**
 * Factory of clustering build settings, loaded by OraConnection.getFactory.
 */
public class OraClusteringSettingsFactory extends OraFactory implements ClusteringSettingsFactory
{
    public ClusteringSettings create() throws JDMException
    {
        // The new settings keep this factory as theirs.
        return new OraClusteringSettings(getConnection(), this);
    }
}
