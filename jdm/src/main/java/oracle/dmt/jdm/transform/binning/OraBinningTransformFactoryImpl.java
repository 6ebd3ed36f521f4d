/*
 * Builds binning transformations by handing the connection, this factory and all five arguments,
 * in the same order, to a new OraBinningTransformImpl; no argument is checked here.
 */
package oracle.dmt.jdm.transform.binning;

import javax.datamining.JDMException;

import oracle.dmt.jdm.OraFactory;

public class OraBinningTransformFactoryImpl extends OraFactory implements OraBinningTransformFactory
{
    public OraBinningTransform create(String inputData, String outputData, boolean outputAsView,
                                      String categoricalBinTable, String numericalBinTable) throws JDMException
    {
        return new OraBinningTransformImpl(getConnection(), this, inputData, outputData, outputAsView,
                                           categoricalBinTable, numericalBinTable);
    }
}
