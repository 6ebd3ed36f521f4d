// Stands in for the Java Data Mining API (JSR-73): the interface CategoryMatrix.
package javax.datamining.data;

import java.util.Collection;

import javax.datamining.JDMException;
import javax.datamining.MiningObject;

public interface CategoryMatrix extends MiningObject {
    Collection getCategories();
    double getValue(Object actual, Object predicted) throws JDMException;
}
