package oracle.dmt.jdm.rule;

import javax.datamining.rule.BooleanOperator;
import javax.datamining.rule.CompoundPredicate;
import javax.datamining.rule.Predicate;

import oracle.dmt.jdm.resource.OraConnection;

/**
 * Predicates joined by a boolean operator. The array is kept as given, so an array of simple
 * predicates comes back as such.
 */
public class OraCompoundPredicate extends OraPredicate implements CompoundPredicate
{
    private Predicate[]     m_predicates;
    private BooleanOperator m_operator;

    public OraCompoundPredicate(OraConnection dmeConn, Predicate[] predicates, BooleanOperator operator)
    {
        super(dmeConn);
        // The array is stored without a copy, so later changes the caller makes to it show through
        // getPredicates, and its element type is kept as given.
        m_predicates = predicates;
        m_operator = operator;
    }

    public BooleanOperator getOperator()
    {
        return m_operator;
    }

    public Predicate[] getPredicates()
    {
        return m_predicates;
    }
}
