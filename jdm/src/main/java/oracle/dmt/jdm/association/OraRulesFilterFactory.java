/*
 * Each call to create builds a new association rules filter on this factory's connection, passing
 * the factory itself along.
 */
package oracle.dmt.jdm.association;

import javax.datamining.JDMException;
import javax.datamining.association.RulesFilter;
import javax.datamining.association.RulesFilterFactory;

import oracle.dmt.jdm.OraFactory;

/**
 * Factory of association rule filters, loaded by OraConnection.getFactory.
 */
public class OraRulesFilterFactory extends OraFactory implements RulesFilterFactory
{
    public RulesFilter create() throws JDMException
    {
        return new OraRulesFilter(getConnection(), this);
    }
}
