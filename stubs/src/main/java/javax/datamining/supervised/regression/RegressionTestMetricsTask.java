// Stands in for the Java Data Mining API (JSR-73): the interface RegressionTestMetricsTask.
package javax.datamining.supervised.regression;

import javax.datamining.base.Task;

public interface RegressionTestMetricsTask extends Task {}
