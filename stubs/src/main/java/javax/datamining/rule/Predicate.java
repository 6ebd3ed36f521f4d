// Stands in for the Java Data Mining API (JSR-73): the interface Predicate.
package javax.datamining.rule;

public interface Predicate {}
