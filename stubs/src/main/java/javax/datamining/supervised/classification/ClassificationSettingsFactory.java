// Stands in for the Java Data Mining API (JSR-73): the interface ClassificationSettingsFactory.
package javax.datamining.supervised.classification;

import javax.datamining.Factory;
import javax.datamining.JDMException;

public interface ClassificationSettingsFactory extends Factory {
    ClassificationSettings create() throws JDMException;
}
