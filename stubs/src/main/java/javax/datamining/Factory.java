// Stands in for the Java Data Mining API (JSR-73): the interface Factory.
package javax.datamining;

public interface Factory {}
