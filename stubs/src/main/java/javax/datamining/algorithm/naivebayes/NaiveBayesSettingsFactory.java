// Stands in for the Java Data Mining API (JSR-73): the interface NaiveBayesSettingsFactory.
package javax.datamining.algorithm.naivebayes;

import javax.datamining.Factory;
import javax.datamining.JDMException;

public interface NaiveBayesSettingsFactory extends Factory {
    NaiveBayesSettings create() throws JDMException;
}
