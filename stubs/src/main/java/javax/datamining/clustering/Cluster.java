// Stands in for the Java Data Mining API (JSR-73): the interface Cluster.
package javax.datamining.clustering;

import javax.datamining.JDMException;
import javax.datamining.rule.Rule;

public interface Cluster {
    int getClusterId();
    long getCaseCount();
    int getLevel();
    Rule getRule() throws JDMException;
}
