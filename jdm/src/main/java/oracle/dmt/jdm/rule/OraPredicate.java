/*
 * Holds no state of its own; each predicate reaches the base object with its connection and a null
 * second argument.
 */
package oracle.dmt.jdm.rule;

import javax.datamining.rule.Predicate;

import oracle.dmt.jdm.OraDMObject;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * Base of the predicates of rules.
 */
public abstract class OraPredicate extends OraDMObject implements Predicate
{
    protected OraPredicate(OraConnection dmeConn)
    {
        super(dmeConn, null);
    }
}
