// Stands in for the Java Data Mining API (JSR-73): the interface TreeSettingsFactory.
package javax.datamining.algorithm.tree;

import javax.datamining.Factory;
import javax.datamining.JDMException;

public interface TreeSettingsFactory extends Factory {
    TreeSettings create() throws JDMException;
}
