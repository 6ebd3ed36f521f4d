// Stands in for the Java Data Mining API (JSR-73): the interface SVMClassificationSettings.
package javax.datamining.algorithm.svm.classification;

import javax.datamining.algorithm.svm.KernelFunction;
import javax.datamining.base.AlgorithmSettings;

public interface SVMClassificationSettings extends AlgorithmSettings {
    KernelFunction getKernelFunction();
    double getComplexityFactor();
    double getTolerance();
}
