// Stands in for the Java Data Mining API (JSR-73): the interface ClusteringSettingsFactory.
package javax.datamining.clustering;

import javax.datamining.Factory;
import javax.datamining.JDMException;

public interface ClusteringSettingsFactory extends Factory {
    ClusteringSettings create() throws JDMException;
}
