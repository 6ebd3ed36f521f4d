// Stands in for the Java Data Mining API (JSR-73): the interface SVMClassificationSettingsFactory.
package javax.datamining.algorithm.svm.classification;

import javax.datamining.Factory;
import javax.datamining.JDMException;

public interface SVMClassificationSettingsFactory extends Factory {
    SVMClassificationSettings create() throws JDMException;
}
