package oracle.dmt.dm4j.browser.viewer.association;

import javax.datamining.association.AssociationRule;
import javax.datamining.association.Itemset;

import oracle.dmt.jdm.resource.OraConnection;

/**
 * A rule of an association model, antecedent implies consequent, with its identifier, support
 * and confidence as the model reports them.
 */
public class ODMrOraAssociationRule implements AssociationRule
{
  private OraConnection m_connection;
  private int m_ruleId;
  private double m_support;
  private double m_confidence;
  private Itemset m_antecedent;
  private Itemset m_consequent;

  public ODMrOraAssociationRule(OraConnection connection, int ruleId, double support,
    double confidence)
  {
    m_connection = connection;
    m_ruleId = ruleId;
    m_support = support;
    m_confidence = confidence;
  }

  public OraConnection getConnection()
  {
    return m_connection;
  }

  public int getRuleIdentifier()
  {
    return m_ruleId;
  }

  public double getSupport()
  {
    return m_support;
  }

  public double getConfidence()
  {
    return m_confidence;
  }

  public Itemset getAntecedent()
  {
    return m_antecedent;
  }

  public void setAntecedent(Itemset antecedent)
  {
    m_antecedent = antecedent;
  }

  public Itemset getConsequent()
  {
    return m_consequent;
  }

  public void setConsequent(Itemset consequent)
  {
    m_consequent = consequent;
  }

  /**
   * The lift of the rule: its confidence over the support of its consequent, when the
   * consequent is an itemset that knows its support; otherwise 0.
   */
  public double getLift()
  {
    if (m_consequent instanceof ODMrOraItemset)
    {
      double consequentSupport = ((ODMrOraItemset)m_consequent).getSupport();
      if (consequentSupport > 0)
        return m_confidence / consequentSupport;
    }
    return 0;
  }

  public String toString()
  {
    return String.valueOf(m_antecedent) + " => " + String.valueOf(m_consequent);
  }
}
