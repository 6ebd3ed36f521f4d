// Stands in for the Java Data Mining API (JSR-73): the interface AttributeImportanceSettingsFactory.
package javax.datamining.attributeimportance;

import javax.datamining.Factory;
import javax.datamining.JDMException;

public interface AttributeImportanceSettingsFactory extends Factory {
    AttributeImportanceSettings create() throws JDMException;
}
