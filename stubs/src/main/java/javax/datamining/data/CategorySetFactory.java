// Stands in for the Java Data Mining API (JSR-73): the interface CategorySetFactory.
package javax.datamining.data;

import javax.datamining.Factory;
import javax.datamining.JDMException;

public interface CategorySetFactory extends Factory {
    CategorySet create(AttributeDataType dataType) throws JDMException;
}
