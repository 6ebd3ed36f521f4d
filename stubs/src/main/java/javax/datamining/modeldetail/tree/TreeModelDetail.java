// Stands in for the Java Data Mining API (JSR-73): the interface TreeModelDetail.
package javax.datamining.modeldetail.tree;

import javax.datamining.JDMException;
import javax.datamining.base.ModelDetail;
import javax.datamining.rule.Rule;

public interface TreeModelDetail extends ModelDetail {
    TreeNode getRootNode() throws JDMException;
    TreeNode getNode(int identifier) throws JDMException;
    TreeNode[] getNodes() throws JDMException;
    Rule getRule(int identifier) throws JDMException;
}
