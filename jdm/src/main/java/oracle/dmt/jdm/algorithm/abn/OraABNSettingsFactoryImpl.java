/*
 * Creates a new adaptive Bayes network settings object on each call, bound to this factory's
 * connection.
 */
package oracle.dmt.jdm.algorithm.abn;

import javax.datamining.JDMException;

import oracle.dmt.jdm.OraFactory;

public class OraABNSettingsFactoryImpl extends OraFactory implements OraABNSettingsFactory
{
    public OraABNSettings create() throws JDMException
    {
        return new OraABNSettings(getConnection(), this);
    }
}
