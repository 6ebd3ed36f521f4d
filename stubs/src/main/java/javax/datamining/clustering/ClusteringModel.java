// Stands in for the Java Data Mining API (JSR-73): the interface ClusteringModel.
package javax.datamining.clustering;

import java.util.Collection;

import javax.datamining.JDMException;
import javax.datamining.base.Model;

public interface ClusteringModel extends Model {
    Cluster getCluster(int clusterId) throws JDMException;
    Collection getLeafClusters() throws JDMException;
    Collection getRules() throws JDMException;
    int getNumberOfLevels();
}
