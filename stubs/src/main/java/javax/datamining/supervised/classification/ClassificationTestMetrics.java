// Stands in for the Java Data Mining API (JSR-73): the interface ClassificationTestMetrics.
package javax.datamining.supervised.classification;

import javax.datamining.supervised.TestMetrics;

public interface ClassificationTestMetrics extends TestMetrics {
    ConfusionMatrix getConfusionMatrix();
    Lift getLift();
    ReceiverOperatingCharacterics getROC();
}
