// Stands in for the Java Data Mining API (JSR-73): the interface SVMRegressionSettingsFactory.
package javax.datamining.algorithm.svm.regression;

import javax.datamining.Factory;
import javax.datamining.JDMException;

public interface SVMRegressionSettingsFactory extends Factory {
    SVMRegressionSettings create() throws JDMException;
}
