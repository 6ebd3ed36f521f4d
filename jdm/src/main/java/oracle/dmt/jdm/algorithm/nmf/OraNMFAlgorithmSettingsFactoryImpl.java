/*
 * Creates a new non-negative matrix factorization settings object on each call, bound to this
 * factory's connection.
 */
package oracle.dmt.jdm.algorithm.nmf;

import javax.datamining.JDMException;

import oracle.dmt.jdm.OraFactory;

public class OraNMFAlgorithmSettingsFactoryImpl extends OraFactory implements OraNMFAlgorithmSettingsFactory
{
    public OraNMFAlgorithmSettings create() throws JDMException
    {
        return new OraNMFAlgorithmSettingsImpl(getConnection(), this);
    }
}
