// Stands in for the Java Data Mining API (JSR-73): the interface ClassificationApplySettingsFactory.
package javax.datamining.supervised.classification;

import javax.datamining.Factory;
import javax.datamining.JDMException;

public interface ClassificationApplySettingsFactory extends Factory {
    ClassificationApplySettings create() throws JDMException;
}
