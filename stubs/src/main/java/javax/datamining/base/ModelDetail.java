// Stands in for the Java Data Mining API (JSR-73): the interface ModelDetail.
package javax.datamining.base;

public interface ModelDetail {}
