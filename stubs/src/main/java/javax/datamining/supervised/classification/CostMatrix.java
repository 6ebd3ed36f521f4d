// Stands in for the Java Data Mining API (JSR-73): the interface CostMatrix.
package javax.datamining.supervised.classification;

import javax.datamining.JDMException;
import javax.datamining.data.CategoryMatrix;

public interface CostMatrix extends CategoryMatrix {
    void setValue(Object actual, Object predicted, double cost) throws JDMException;
}
