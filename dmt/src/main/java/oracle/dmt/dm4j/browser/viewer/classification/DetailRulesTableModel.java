package oracle.dmt.dm4j.browser.viewer.classification;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.datamining.rule.CompoundPredicate;
import javax.datamining.rule.Predicate;
import javax.datamining.rule.Rule;
import javax.datamining.rule.SimplePredicate;
import javax.datamining.supervised.classification.ClassificationModel;

import oracle.bali.ewt.grid.hGrid.HArrayTwoDModel;
import oracle.bali.ewt.grid.hGrid.HDataObject;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.jdm.modeldetail.abn.OraABNModelDetail;

/**
 * The rules of an adaptive Bayes network model as a tree, in five columns: identifier,
 * antecedent (IF), consequent (THEN), confidence and support. Under a root row, a rule sits below
 * the rule whose conditions are the largest part of its own, and shows only the conditions it
 * adds to that rule; the full antecedent of a row is its IF joined with those of its ancestors.
 * A model without rules gives a single row saying so.
 */
public class DetailRulesTableModel extends HArrayTwoDModel
{
  public static final int RULE_ID = 0;
  public static final int IF_STATEMENT = 1;
  public static final int THEN_STATEMENT = 2;
  public static final int CONFIDENCE = 3;
  public static final int SUPPORT = 4;

  public DetailRulesTableModel(int columns, int initialCapacity)
  {
    super(columns, initialCapacity);
  }

  /**
   * Fills the tree with the rules of the model's detail.
   */
  public void load(ClassificationModel model)
    throws Exception
  {
    // The root row is added before the rules are read, so a null or empty rule collection still
    // leaves exactly one row, with the no-rule message in the IF column.
    addRootRows(0, 1);
    Collection rules = ((OraABNModelDetail)model.getModelDetail()).getRules();
    if (rules == null || rules.isEmpty())
    {
      setExpandedData(IF_STATEMENT, 0,
                      DM4JResourceUtilities.getUIString("CLASS_ABN_RULE_NO_RULE"));
      return;
    }
    setExpandedData(IF_STATEMENT, 0, DM4JResourceUtilities.getUIString("CLASS_ABN_RULE_ROOT"));
    setExpandedData(THEN_STATEMENT, 0, "");

    // one node per rule, with the conditions of its antecedent
    Vector nodes = new Vector();
    // Nodes keep the collection's iteration order. That order decides the order of siblings, and
    // which candidate becomes the parent when several have the same size.
    Object[] r = rules.toArray();
    for (int i = 0; i < r.length; i++)
      nodes.add(new RuleNode((Rule)r[i]));

    // a rule's parent is the rule with the most conditions that are all among its own
    for (int i = 0; i < nodes.size(); i++)
    {
      RuleNode node = (RuleNode)nodes.elementAt(i);
      RuleNode parent = null;
      for (int j = 0; j < nodes.size(); j++)
      {
        RuleNode other = (RuleNode)nodes.elementAt(j);
        // Only rules with strictly fewer distinct conditions can be parents. Each step up a chain
        // of parents therefore loses at least one condition, so no cycle can form and the
        // recursion in addNode ends. Two rules with identical condition sets never parent each
        // other.
        if (other == node || other.m_conditions.size() >= node.m_conditions.size())
          continue;
        // The strict greater-than keeps the first candidate of a given size. For {A,B,C} with
        // candidates {A,B} and {B,C}, the one earlier in the collection wins.
        if (node.m_conditions.containsAll(other.m_conditions) &&
            (parent == null || other.m_conditions.size() > parent.m_conditions.size()))
          parent = other;
      }
      node.m_parent = parent;
    }

    // rows in depth-first order, so that each row follows its parent
    for (int i = 0; i < nodes.size(); i++)
    {
      RuleNode node = (RuleNode)nodes.elementAt(i);
      // Rules without a parent become depth-1 rows under the root. Every other rule is reached
      // only through its parent's recursion, so each rule is added once.
      if (node.m_parent == null)
        addNode(nodes, node, 1);
    }
  }

  private void addNode(Vector nodes, RuleNode node, int depth)
  {
    // Appending at the current end puts each node's row before all of its descendants.
    // getParentRow relies on this order.
    int row = getExpandedRowCount();
    addRowsAtDepth(row, 1, depth, -1);
    setExpandedData(RULE_ID, row, new Integer(node.m_rule.getRuleIdentifier()));
    setExpandedData(IF_STATEMENT, row, node.getAddedConditions());
    setExpandedData(THEN_STATEMENT, row, predicateText(node.m_rule.getConsequent()));
    setExpandedData(CONFIDENCE, row, new Float(node.m_rule.getConfidence()));
    setExpandedData(SUPPORT, row, new Float(node.m_rule.getSupport()));
    for (int i = 0; i < nodes.size(); i++)
    {
      RuleNode child = (RuleNode)nodes.elementAt(i);
      if (child.m_parent == node)
        addNode(nodes, child, depth + 1);
    }
  }

  /**
   * The expanded-model index of the row's parent, or -1 for the root.
   */
  public int getParentRow(int expandedRow)
  {
    // This walks back to the nearest earlier row with a smaller depth. The answer is right only
    // because load writes rows depth-first.
    int depth = getDepth(expandedRow);
    for (int i = expandedRow - 1; i >= 0; i--)
    {
      if (getDepth(i) < depth)
        return i;
    }
    return -1;
  }

  /**
   * The shown row of an expanded-model index, or -1 when a collapsed parent hides it.
   */
  public int getVisibleIndex(int expandedRow)
  {
    for (int row = 0; row < getRowCount(); row++)
    {
      if (getExpandedIndex(row) == expandedRow)
        return row;
    }
    return -1;
  }

  private int getDepth(int expandedRow)
  {
    return ((HDataObject)getExpandedData(0, expandedRow)).getDepth();
  }

  /**
   * The conditions of a predicate joined with AND.
   */
  private static String predicateText(Predicate predicate)
  {
    StringBuffer text = new StringBuffer();
    SimplePredicate[] simple = simplePredicates(predicate);
    for (int i = 0; i < simple.length; i++)
    {
      if (i > 0)
        text.append(" AND ");
      text.append(RulesTableModel.getSimplePredicateString(simple[i]));
    }
    return text.toString();
  }

  private static SimplePredicate[] simplePredicates(Predicate predicate)
  {
    // Compound predicates are flattened in order and their own operator is dropped, so
    // predicateText always joins with AND. Any other predicate type, or null, gives no conditions.
    if (predicate instanceof SimplePredicate)
      return new SimplePredicate[] { (SimplePredicate)predicate };
    if (predicate instanceof CompoundPredicate)
    {
      Predicate[] parts = ((CompoundPredicate)predicate).getPredicates();
      Vector simple = new Vector();
      for (int i = 0; parts != null && i < parts.length; i++)
      {
        SimplePredicate[] inner = simplePredicates(parts[i]);
        for (int j = 0; j < inner.length; j++)
          simple.add(inner[j]);
      }
      return (SimplePredicate[])simple.toArray(new SimplePredicate[simple.size()]);
    }
    return new SimplePredicate[0];
  }

  private static class RuleNode
  {
    Rule m_rule;
    Vector m_ordered = new Vector();
    Set m_conditions = new HashSet();
    RuleNode m_parent;

    RuleNode(Rule rule)
    {
      m_rule = rule;
      // Conditions are compared by their display string, so two predicates that print the same
      // count as one. m_ordered keeps the first-seen order for display.
      SimplePredicate[] simple = simplePredicates(rule.getAntecedent());
      for (int i = 0; i < simple.length; i++)
      {
        String condition = RulesTableModel.getSimplePredicateString(simple[i]).toString();
        if (m_conditions.add(condition))
          m_ordered.add(condition);
      }
    }

    String getAddedConditions()
    {
      StringBuffer text = new StringBuffer();
      for (int i = 0; i < m_ordered.size(); i++)
      {
        String condition = (String)m_ordered.elementAt(i);
        // With parent {A} and antecedent A AND B, this row shows only "B". A rule without a parent
        // shows all of its conditions.
        if (m_parent != null && m_parent.m_conditions.contains(condition))
          continue;
        if (text.length() > 0)
          text.append(" AND ");
        text.append(condition);
      }
      return text.toString();
    }
  }
}
