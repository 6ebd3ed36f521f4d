// Stands in for the Java Data Mining API (JSR-73): the interface SVMRegressionSettings.
package javax.datamining.algorithm.svm.regression;

import javax.datamining.algorithm.svm.KernelFunction;
import javax.datamining.base.AlgorithmSettings;

public interface SVMRegressionSettings extends AlgorithmSettings {
    KernelFunction getKernelFunction();
    double getComplexityFactor();
    double getTolerance();
}
