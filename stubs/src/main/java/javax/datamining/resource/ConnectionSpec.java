// Stands in for the Java Data Mining API (JSR-73): the interface ConnectionSpec.
package javax.datamining.resource;

public interface ConnectionSpec {}
