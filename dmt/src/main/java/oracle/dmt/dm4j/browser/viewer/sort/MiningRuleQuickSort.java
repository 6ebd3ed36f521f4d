package oracle.dmt.dm4j.browser.viewer.sort;

import javax.datamining.association.RuleProperty;
import javax.datamining.clustering.Cluster;
import javax.datamining.clustering.ClusteringModel;
import javax.datamining.rule.CompoundPredicate;
import javax.datamining.rule.Predicate;
import javax.datamining.rule.Rule;

import oracle.dmt.dm4j.browser.viewer.clustering.MiningClusteringRule;

/**
 * Sorts the rules of a clustering model by several criteria, the first deciding and each later
 * one breaking the ties left by those before, each ascending or descending. Support is compared
 * as the number of cases of the rule's cluster that it covers, as the rules table shows it.
 * The sort is a quicksort and does not keep the order of equal rules.
 */
public class MiningRuleQuickSort
{
  private MiningClusteringRule[] m_rules;
  private RuleProperty[] m_criteria;
  private Boolean[] m_ascending;

  /**
   * @param model the model whose clusters give the case counts; may be null
   * @param rules the rules to sort
   * @param criteria the sort criteria, most significant first
   * @param ascending per criterion, true for ascending; a missing entry means descending
   */
  public MiningRuleQuickSort(ClusteringModel model, Rule[] rules, RuleProperty[] criteria,
    Boolean[] ascending)
  {
    // With no criteria, compare always returns 0 and the resulting order is unspecified.
    m_criteria = (criteria == null) ? new RuleProperty[0] : criteria;
    m_ascending = (ascending == null) ? new Boolean[0] : ascending;
    int count = (rules == null) ? 0 : rules.length;
    m_rules = new MiningClusteringRule[count];
    for (int i = 0; i < count; i++)
    {
      long caseCount = 0;
      if (model != null)
      {
        try
        {
          // The cluster is looked up by the rule identifier; any failure leaves the case count at
          // 0.
          Cluster cluster = model.getCluster(rules[i].getRuleIdentifier());
          if (cluster != null)
            caseCount = cluster.getCaseCount();
        }
        catch (Exception e)
        {
          caseCount = 0;
        }
      }
      m_rules[i] = new MiningClusteringRule(rules[i], caseCount);
    }
  }

  /**
   * @return the rules in sorted order
   */
  public MiningClusteringRule[] sort()
  {
    if (m_rules.length > 1)
      quickSort(0, m_rules.length - 1);
    return m_rules;
  }

  private void quickSort(int low, int high)
  {
    int i = low;
    int j = high;
    // The inner scans stop at the pivot itself, where compare returns 0, so i and j stay within
    // low and high.
    MiningClusteringRule pivot = m_rules[(low + high) / 2];
    while (i <= j)
    {
      while (compare(m_rules[i], pivot) < 0)
        i++;
      while (compare(m_rules[j], pivot) > 0)
        j--;
      if (i <= j)
      {
        MiningClusteringRule tmp = m_rules[i];
        m_rules[i] = m_rules[j];
        m_rules[j] = tmp;
        i++;
        j--;
      }
    }
    if (low < j)
      quickSort(low, j);
    if (i < high)
      quickSort(i, high);
  }

  private int compare(MiningClusteringRule a, MiningClusteringRule b)
  {
    for (int c = 0; c < m_criteria.length; c++)
    {
      RuleProperty criterion = m_criteria[c];
      if (criterion == null)
        continue;
      int result = Double.compare(value(a, criterion), value(b, criterion));
      if (result != 0)
      {
        // A missing or null order entry sorts descending.
        boolean ascending = c < m_ascending.length && m_ascending[c] != null &&
          m_ascending[c].booleanValue();
        return ascending ? result : -result;
      }
    }
    return 0;
  }

  private static double value(MiningClusteringRule rule, RuleProperty criterion)
  {
    // An unrecognized criterion gives 0 for every rule, so it never changes the order.
    if (criterion.equals(RuleProperty.support))
      return rule.getSupport();
    if (criterion.equals(RuleProperty.confidence))
      return rule.getConfidence();
    // Length counts the leaf conditions of the antecedent only; for example, A AND (B AND C) has
    // length 3.
    if (criterion.equals(RuleProperty.length))
      return length(rule.getRule().getAntecedent());
    return 0;
  }

  /**
   * The number of conditions of a predicate.
   */
  private static int length(Predicate predicate)
  {
    if (predicate instanceof CompoundPredicate)
    {
      Predicate[] parts = ((CompoundPredicate)predicate).getPredicates();
      int n = 0;
      for (int i = 0; parts != null && i < parts.length; i++)
        n += length(parts[i]);
      return n;
    }
    // A null predicate counts as 0.
    return (predicate == null) ? 0 : 1;
  }
}
