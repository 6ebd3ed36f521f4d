// Stands in for the Java Data Mining API (JSR-73): the interface ContinuousStatistics.
package javax.datamining.statistics;

public interface ContinuousStatistics {}
