package oracle.dmt.jdm.association;

import javax.datamining.association.AssociationRule;
import javax.datamining.association.Itemset;

/**
 * An association rule: the items of its antecedent imply those of its consequent, with the
 * rule's support and confidence.
 */
public class OraAssociationRule implements AssociationRule
{
    private int        m_ruleId;
    private double     m_support;
    private double     m_confidence;
    private OraItemset m_antecedent = new OraItemset();
    private OraItemset m_consequent = new OraItemset();

    /**
     * Package-private, so rules are made only while the model reads them; their item sets start
     * empty and are filled afterwards.
     */
    OraAssociationRule(int ruleId, double support, double confidence)
    {
        m_ruleId = ruleId;
        m_support = support;
        m_confidence = confidence;
    }

    /**
     * Gives the concrete item set so the model can add items; the public getters hand it out only
     * as Itemset.
     */
    OraItemset getAntecedentItems()
    {
        return m_antecedent;
    }

    OraItemset getConsequentItems()
    {
        return m_consequent;
    }

    public int getRuleIdentifier()
    {
        return m_ruleId;
    }

    public Itemset getAntecedent()
    {
        return m_antecedent;
    }

    public Itemset getConsequent()
    {
        return m_consequent;
    }

    public double getSupport()
    {
        return m_support;
    }

    public double getConfidence()
    {
        return m_confidence;
    }

    /**
     * The number of items in the rule.
     */
    int getLength()
    {
        // Two antecedent items and one consequent item give a length of 3.
        return m_antecedent.getItems().length + m_consequent.getItems().length;
    }
}
