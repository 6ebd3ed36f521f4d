// Stands in for the Java Data Mining API (JSR-73): the interface AttributeStatisticsSet.
package javax.datamining.statistics;

import javax.datamining.JDMException;

public interface AttributeStatisticsSet {
    UnivariateStatistics getStatistics(String attributeName) throws JDMException;
}
