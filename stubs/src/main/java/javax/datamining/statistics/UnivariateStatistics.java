// Stands in for the Java Data Mining API (JSR-73): the interface UnivariateStatistics.
package javax.datamining.statistics;

public interface UnivariateStatistics {
    String getName();
    Object[] getValues();
    double[] getProbabilities();
}
