// Stands in for the Java Data Mining API (JSR-73): the interface PhysicalAttributeFactory.
package javax.datamining.data;

import javax.datamining.Factory;
import javax.datamining.JDMException;

public interface PhysicalAttributeFactory extends Factory {
    PhysicalAttribute create(String name, AttributeDataType dataType, PhysicalAttributeRole role) throws JDMException;
}
