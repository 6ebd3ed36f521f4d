/*
 * Creates physical data sets from a URI after rejecting a null one; with importMetaData true, the
 * new set reads its columns from the data dictionary while it is constructed, so creation can fail
 * on the database.
 */
package oracle.dmt.jdm.data;

import javax.datamining.JDMException;
import javax.datamining.data.PhysicalDataSet;
import javax.datamining.data.PhysicalDataSetFactory;

import oracle.dmt.jdm.OraFactory;

/**
 * Factory of physical data sets, loaded by OraConnection.getFactory.
 */
public class OraPhysicalDataSetFactory extends OraFactory implements PhysicalDataSetFactory
{
    public PhysicalDataSet create(String uri, boolean importMetaData) throws JDMException
    {
        getConnection().getValidationHandler().validateNotNull(uri, "uri");
        return new OraPhysicalDataSet(getConnection(), this, uri, importMetaData);
    }
}
