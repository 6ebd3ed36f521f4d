// Stands in for the Java Data Mining API (JSR-73): the interface ClusteringApplySettingsFactory.
package javax.datamining.clustering;

import javax.datamining.Factory;
import javax.datamining.JDMException;

public interface ClusteringApplySettingsFactory extends Factory {
    ClusteringApplySettings create() throws JDMException;
}
