// Stands in for the Java Data Mining API (JSR-73): the interface NumericalStatistics.
package javax.datamining.statistics;

public interface NumericalStatistics {}
