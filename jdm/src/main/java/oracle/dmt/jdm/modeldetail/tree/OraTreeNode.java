/*
 * Holds one node of a tree that OraTreeModelDetail builds while reading PMML. Constructing a node
 * with a parent appends it to that parent's child list, so parents must be created before their
 * children. The target counts are added afterwards through setTargetCount and kept in insertion
 * order. getTargetCounts lines them up with the keys of the root node.
 */
package oracle.dmt.jdm.modeldetail.tree;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.datamining.JDMException;
import javax.datamining.modeldetail.tree.TreeNode;
import javax.datamining.rule.Predicate;

/**
 * A node of a decision tree: its split predicate and surrogates, the predicted value, and the
 * counts of cases in it by target value.
 */
public class OraTreeNode implements TreeNode
{
    private int         m_identifier;
    private int         m_level;
    private OraTreeNode m_parent;
    /**
     * Filled only by the constructors of child nodes, in creation order.
     */
    private Vector      m_children     = new Vector();
    private Predicate   m_predicate;
    private Predicate[] m_surrogates;
    private Object      m_prediction;
    private long        m_caseCount;
    /**
     * Insertion order is kept, so getTargets and getTargetCounts follow the order of the
     * ScoreDistribution elements.
     */
    private Map         m_targetCounts = new LinkedHashMap();

    OraTreeNode(int identifier, int level, OraTreeNode parent, Predicate predicate,
                Predicate[] surrogates, Object prediction, long caseCount)
    {
        m_identifier = identifier;
        m_level = level;
        m_parent = parent;
        m_predicate = predicate;
        m_surrogates = surrogates;
        m_prediction = prediction;
        m_caseCount = caseCount;
        if (parent != null)
            parent.m_children.add(this);
    }

    void setTargetCount(Object target, long count)
    {
        // Storing a target a second time replaces its count.
        m_targetCounts.put(target, new Long(count));
    }

    public int getIdentifier()
    {
        return m_identifier;
    }

    public int getLevel()
    {
        return m_level;
    }

    /**
     * A node is a leaf when no node was created with it as parent.
     */
    public boolean isLeaf()
    {
        return m_children.isEmpty();
    }

    public TreeNode getParent() throws JDMException
    {
        return m_parent;
    }

    public TreeNode[] getChildren() throws JDMException
    {
        return (TreeNode[])m_children.toArray(new TreeNode[m_children.size()]);
    }

    /**
     * The split condition that leads to this node; the root has none.
     */
    public Predicate getPredicate()
    {
        return m_predicate;
    }

    public Predicate[] getSurrogates()
    {
        // Null when the node had no compound predicate. The stored array itself is returned.
        return m_surrogates;
    }

    public Object getPrediction()
    {
        return m_prediction;
    }

    public long getCaseCount()
    {
        return m_caseCount;
    }

    public long getTargetCount(Object target) throws JDMException
    {
        // The target is looked up as given, then by its text. Example: an Integer 1 finds a count
        // stored under "1". A target that is not found counts as 0.
        Long count = (Long)m_targetCounts.get(target);
        if (count == null && target != null)
            count = (Long)m_targetCounts.get(target.toString());
        return (count == null) ? 0 : count.longValue();
    }

    /**
     * The counts in the order of the target values of the tree's root.
     */
    public long[] getTargetCounts() throws JDMException
    {
        // Climbs parent links to the root, whose keys set the order and length of the result.
        OraTreeNode root = this;
        while (root.m_parent != null)
            root = root.m_parent;
        // A value that the root has but this node lacks yields 0 at its position.
        Object[] targets = root.m_targetCounts.keySet().toArray();
        long[] counts = new long[targets.length];
        for (int i = 0; i < targets.length; i++)
            counts[i] = getTargetCount(targets[i]);
        return counts;
    }

    Object[] getTargets()
    {
        return m_targetCounts.keySet().toArray();
    }
}
