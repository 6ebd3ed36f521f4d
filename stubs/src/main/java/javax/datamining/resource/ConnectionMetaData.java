// Stands in for the Java Data Mining API (JSR-73): the interface ConnectionMetaData.
package javax.datamining.resource;

public interface ConnectionMetaData {
    String getProviderVersion();
}
