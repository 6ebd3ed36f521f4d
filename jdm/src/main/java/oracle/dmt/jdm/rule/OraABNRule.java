package oracle.dmt.jdm.rule;

import javax.datamining.rule.Predicate;

import oracle.dmt.jdm.resource.OraConnection;

/**
 * A rule of a single-feature adaptive Bayes network model, read with its predicates from the
 * model details.
 */
public class OraABNRule extends OraRule
{
    public OraABNRule(OraConnection dmeConn, String modelName, int ruleId, double support,
                      double confidence, Predicate antecedent, Predicate consequent)
    {
        // No model type, cluster id, transform or distance function applies, so -1 and null are
        // passed. The predicates are set directly.
        super(dmeConn, modelName, -1, -1, ruleId, support, confidence, null, null);
        m_antecedent = antecedent;
        m_consequent = consequent;
    }
}
