// Stands in for the Java Data Mining API (JSR-73): the interface TreeNode.
package javax.datamining.modeldetail.tree;

import javax.datamining.JDMException;
import javax.datamining.rule.Predicate;

public interface TreeNode {
    int getIdentifier();
    int getLevel();
    boolean isLeaf();
    TreeNode getParent() throws JDMException;
    TreeNode[] getChildren() throws JDMException;
    Predicate getPredicate();
    Predicate[] getSurrogates();
    Object getPrediction();
    long getCaseCount();
    long getTargetCount(Object target) throws JDMException;
    long[] getTargetCounts() throws JDMException;
}
