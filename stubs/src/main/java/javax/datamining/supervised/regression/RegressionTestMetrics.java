// Stands in for the Java Data Mining API (JSR-73): the interface RegressionTestMetrics.
package javax.datamining.supervised.regression;

import javax.datamining.supervised.TestMetrics;

public interface RegressionTestMetrics extends TestMetrics {
    Double getMeanAbsoluteError();
    Double getMeanActualValue();
    Double getMeanPredictedValue();
    Double getRMSError();
}
