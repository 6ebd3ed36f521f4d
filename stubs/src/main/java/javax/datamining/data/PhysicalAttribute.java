// Stands in for the Java Data Mining API (JSR-73): the interface PhysicalAttribute.
package javax.datamining.data;

public interface PhysicalAttribute {
    String getName();
    PhysicalAttributeRole getRole();
}
