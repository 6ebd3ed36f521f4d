// Stands in for the Java Data Mining API (JSR-73): the interface ClusteringApplySettings.
package javax.datamining.clustering;

import javax.datamining.JDMException;
import javax.datamining.task.apply.ApplySettings;

public interface ClusteringApplySettings extends ApplySettings {
    void mapByRank(ClusteringApplyContent content, String[] destinationAttrNames, boolean fromTop) throws JDMException;
    void mapByClusterIdentifier(ClusteringApplyContent content, int clusterId, String destinationAttrName) throws JDMException;
    Integer getRanks();
    int[] getMappedClusterIdentifiers();
}
