// Stands in for the Java Data Mining API (JSR-73): the interface CostMatrixFactory.
package javax.datamining.supervised.classification;

import javax.datamining.Factory;
import javax.datamining.JDMException;
import javax.datamining.data.CategorySet;

public interface CostMatrixFactory extends Factory {
    CostMatrix create(CategorySet categorySet) throws JDMException;
}
