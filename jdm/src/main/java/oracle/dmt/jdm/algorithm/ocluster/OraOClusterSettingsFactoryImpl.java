/*
 * Creates a new orthogonal partitioning clustering settings object on each call, bound to this
 * factory's connection.
 */
package oracle.dmt.jdm.algorithm.ocluster;

import javax.datamining.JDMException;

import oracle.dmt.jdm.OraFactory;

public class OraOClusterSettingsFactoryImpl extends OraFactory implements OraOClusterSettingsFactory
{
    public OraOClusterSettings create() throws JDMException
    {
        return new OraOClusterSettings(getConnection(), this);
    }
}
