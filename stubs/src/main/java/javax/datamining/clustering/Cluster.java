// Stands in for the Java Data Mining API (JSR-73): the interface Cluster.
package javax.datamining.clustering;

import javax.datamining.JDMException;
import javax.datamining.rule.Predicate;
import javax.datamining.rule.Rule;
import javax.datamining.statistics.AttributeStatisticsSet;

public interface Cluster {
    int getClusterId();
    long getCaseCount();
    int getLevel();
    Rule getRule() throws JDMException;
    Cluster getParent() throws JDMException;
    Cluster[] getChildren() throws JDMException;
    boolean isLeaf();
    Predicate getSplitPredicate() throws JDMException;
    AttributeStatisticsSet getStatistics() throws JDMException;
}
