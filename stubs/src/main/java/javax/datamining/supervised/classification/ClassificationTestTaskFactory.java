// Stands in for the Java Data Mining API (JSR-73): the interface ClassificationTestTaskFactory.
package javax.datamining.supervised.classification;

import javax.datamining.Factory;
import javax.datamining.JDMException;

public interface ClassificationTestTaskFactory extends Factory {
    ClassificationTestTask create(String testDataName, String modelName, String testMetricsName) throws JDMException;
}
