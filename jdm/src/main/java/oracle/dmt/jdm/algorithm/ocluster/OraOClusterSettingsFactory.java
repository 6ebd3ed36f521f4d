package oracle.dmt.jdm.algorithm.ocluster;

import javax.datamining.Factory;
import javax.datamining.JDMException;

/**
 * Factory of orthogonal partitioning clustering settings; OraConnection.getFactory hands out
 * OraOClusterSettingsFactoryImpl for it.
 */
public interface OraOClusterSettingsFactory extends Factory
{
    /**
     * Each call gives new settings with every value unset.
     */
    public OraOClusterSettings create() throws JDMException;
}
