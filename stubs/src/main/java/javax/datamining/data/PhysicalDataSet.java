// Stands in for the Java Data Mining API (JSR-73): the interface PhysicalDataSet.
package javax.datamining.data;

import java.util.Collection;

import javax.datamining.JDMException;
import javax.datamining.MiningObject;

public interface PhysicalDataSet extends MiningObject {
    String getURI();
    Collection getAttributes();
    void addAttribute(PhysicalAttribute attribute) throws JDMException;
}
