// Stands in for the Java Data Mining API (JSR-73): the interface PhysicalDataSetFactory.
package javax.datamining.data;

import javax.datamining.Factory;
import javax.datamining.JDMException;

public interface PhysicalDataSetFactory extends Factory {
    PhysicalDataSet create(String uri, boolean importMetaData) throws JDMException;
}
