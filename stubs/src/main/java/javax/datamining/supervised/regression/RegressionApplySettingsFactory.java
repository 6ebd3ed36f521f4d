// Stands in for the Java Data Mining API (JSR-73): the interface RegressionApplySettingsFactory.
package javax.datamining.supervised.regression;

import javax.datamining.Factory;
import javax.datamining.JDMException;

public interface RegressionApplySettingsFactory extends Factory {
    RegressionApplySettings create() throws JDMException;
}
