// Stands in for the Java Data Mining API (JSR-73): the interface Lift.
package javax.datamining.supervised.classification;

import javax.datamining.JDMException;

public interface Lift {
    int getNumberOfQuantiles();
    Double getCumulativeLift(int quantile) throws JDMException;
    long getCumulativePositiveCases(int quantile) throws JDMException;
}
