// Stands in for the Java Data Mining API (JSR-73): the interface SignatureAttribute.
package javax.datamining.data;

public interface SignatureAttribute {
    String getName();
    AttributeDataType getDataType();
    AttributeType getAttributeType();
}
