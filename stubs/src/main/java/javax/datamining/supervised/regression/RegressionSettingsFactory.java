// Stands in for the Java Data Mining API (JSR-73): the interface RegressionSettingsFactory.
package javax.datamining.supervised.regression;

import javax.datamining.Factory;
import javax.datamining.JDMException;

public interface RegressionSettingsFactory extends Factory {
    RegressionSettings create() throws JDMException;
}
