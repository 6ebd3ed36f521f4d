/*
 * Creates category sets of a given attribute data type; each set is bound to the connection this
 * factory holds and records this factory as its creator.
 */
package oracle.dmt.jdm.data;

import javax.datamining.JDMException;
import javax.datamining.data.AttributeDataType;
import javax.datamining.data.CategorySet;
import javax.datamining.data.CategorySetFactory;

import oracle.dmt.jdm.OraFactory;

/**
 * Factory of category sets, loaded by OraConnection.getFactory.
 */
public class OraCategorySetFactory extends OraFactory implements CategorySetFactory
{
    public CategorySet create(AttributeDataType dataType) throws JDMException
    {
        return new OraCategorySet(getConnection(), this, dataType);
    }
}
