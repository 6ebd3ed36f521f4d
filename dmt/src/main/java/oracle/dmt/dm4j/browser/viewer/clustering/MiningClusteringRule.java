package oracle.dmt.dm4j.browser.viewer.clustering;

import javax.datamining.rule.Rule;

/**
 * A rule of a model as the rule tables show and sort it: its identifier, confidence and support.
 * The rule of a cluster reports its support as a number of cases (the fraction times the cases
 * of the cluster), as the clustering rules table shows it. Subclasses hold other kinds of rules
 * in m_src.
 */
public class MiningClusteringRule
{
  protected Rule m_src;

  // the cases of the rule's cluster, or 0 when the support is kept as a fraction
  protected long m_caseCount = 0;

  public MiningClusteringRule()
  {
  }

  /**
   * Without a case count, getSupport returns the rule's fraction as is.
   */
  public MiningClusteringRule(Rule rule)
  {
    m_src = rule;
  }

  /**
   * @param caseCount the cases of the cluster the rule describes
   */
  public MiningClusteringRule(Rule rule, long caseCount)
  {
    m_src = rule;
    m_caseCount = caseCount;
  }

  public Rule getRule()
  {
    return m_src;
  }

  public int getRuleId()
  {
    return m_src.getRuleIdentifier();
  }

  public double getConfidence()
  {
    return m_src.getConfidence();
  }

  public double getSupport()
  {
    // A positive case count turns the support fraction into cases. For example, 0.25 in a cluster
    // of 400 cases reports 100. A count of 0 or less returns the fraction unchanged.
    return (m_caseCount > 0) ? m_caseCount * m_src.getSupport() : m_src.getSupport();
  }
}
