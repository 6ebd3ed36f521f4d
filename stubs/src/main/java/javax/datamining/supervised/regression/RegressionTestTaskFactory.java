// Stands in for the Java Data Mining API (JSR-73): the interface RegressionTestTaskFactory.
package javax.datamining.supervised.regression;

import javax.datamining.Factory;
import javax.datamining.JDMException;

public interface RegressionTestTaskFactory extends Factory {
    RegressionTestTask create(String testDataName, String modelName, String testMetricsName) throws JDMException;
}
