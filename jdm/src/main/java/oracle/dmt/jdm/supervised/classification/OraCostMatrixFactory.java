/*
 * Creates cost matrices over a given category set on this factory's connection.
 */
package oracle.dmt.jdm.supervised.classification;

import javax.datamining.JDMException;
import javax.datamining.data.CategorySet;
import javax.datamining.supervised.classification.CostMatrix;
import javax.datamining.supervised.classification.CostMatrixFactory;

import oracle.dmt.jdm.OraFactory;

/**
 * Factory of cost matrices, loaded by OraConnection.getFactory.
 */
public class OraCostMatrixFactory extends OraFactory implements CostMatrixFactory
{
    public CostMatrix create(CategorySet categorySet) throws JDMException
    {
        // A null category set is rejected here, before the constructor, which would otherwise
        // build a matrix with no categories.
        getConnection().getValidationHandler().validateNotNull(categorySet, "categorySet");
        return new OraCostMatrix(getConnection(), this, categorySet);
    }
}
