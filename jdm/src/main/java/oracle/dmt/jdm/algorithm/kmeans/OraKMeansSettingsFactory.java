package oracle.dmt.jdm.algorithm.kmeans;

import javax.datamining.JDMException;

import oracle.dmt.jdm.OraFactory;

/**
 * Factory of k-means settings, loaded by OraConnection.getFactory.
 */
public class OraKMeansSettingsFactory extends OraFactory
{
    /**
     * Returns the concrete type, so callers reach settings such as the split criterion without a
     * cast.
     */
    public OraKMeansSettings create() throws JDMException
    {
        return new OraKMeansSettings(getConnection(), this);
    }
}
