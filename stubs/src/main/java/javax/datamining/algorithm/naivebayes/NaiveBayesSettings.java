// Stands in for the Java Data Mining API (JSR-73): the interface NaiveBayesSettings.
package javax.datamining.algorithm.naivebayes;

import javax.datamining.JDMException;
import javax.datamining.base.AlgorithmSettings;

public interface NaiveBayesSettings extends AlgorithmSettings {
    float getSingletonThreshold();
    void setSingletonThreshold(float threshold) throws JDMException;
    float getPairwiseThreshold();
    void setPairwiseThreshold(float threshold) throws JDMException;
}
