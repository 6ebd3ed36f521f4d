// Stands in for the Java Data Mining API (JSR-73): the interface PhysicalDataSet.
package javax.datamining.data;

import javax.datamining.JDMException;
import javax.datamining.MiningObject;

public interface PhysicalDataSet extends MiningObject {
    void addAttribute(PhysicalAttribute attribute) throws JDMException;
}
