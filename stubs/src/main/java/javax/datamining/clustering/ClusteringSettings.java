// Stands in for the Java Data Mining API (JSR-73): the interface ClusteringSettings.
package javax.datamining.clustering;

import javax.datamining.JDMException;
import javax.datamining.base.BuildSettings;

public interface ClusteringSettings extends BuildSettings {
    int getMaxNumberOfClusters();
    void setMaxNumberOfClusters(int maxNumberOfClusters) throws JDMException;
}
