// Stands in for the Java Data Mining API (JSR-73): the interface BuildTaskFactory.
package javax.datamining.task;

import javax.datamining.Factory;
import javax.datamining.JDMException;

public interface BuildTaskFactory extends Factory {
    BuildTask create(String buildDataName, String buildSettingsName, String modelName) throws JDMException;
}
