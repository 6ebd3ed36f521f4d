// Stands in for the Java Data Mining API (JSR-73): the interface RegressionTestTask.
package javax.datamining.supervised.regression;

import javax.datamining.supervised.TestTask;

public interface RegressionTestTask extends TestTask {}
