/*
 * Each call to create builds a new decision tree settings object on this factory's connection,
 * passing the factory itself along.
 */
package oracle.dmt.jdm.algorithm.tree;

import javax.datamining.JDMException;
import javax.datamining.algorithm.tree.TreeSettings;
import javax.datamining.algorithm.tree.TreeSettingsFactory;

import oracle.dmt.jdm.OraFactory;

/**
 * Factory of decision tree settings, loaded by OraConnection.getFactory.
 */
public class OraTreeSettingsFactory extends OraFactory implements TreeSettingsFactory
{
    public TreeSettings create() throws JDMException
    {
        return new OraTreeSettings(getConnection(), this);
    }
}
