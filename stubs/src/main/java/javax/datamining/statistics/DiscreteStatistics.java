// Stands in for the Java Data Mining API (JSR-73): the interface DiscreteStatistics.
package javax.datamining.statistics;

public interface DiscreteStatistics {}
