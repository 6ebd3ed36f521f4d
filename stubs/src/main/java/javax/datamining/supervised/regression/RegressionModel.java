// Stands in for the Java Data Mining API (JSR-73): the interface RegressionModel.
package javax.datamining.supervised.regression;

import javax.datamining.supervised.SupervisedModel;

public interface RegressionModel extends SupervisedModel {}
