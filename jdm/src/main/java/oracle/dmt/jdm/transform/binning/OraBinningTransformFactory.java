package oracle.dmt.jdm.transform.binning;

import javax.datamining.Factory;
import javax.datamining.JDMException;

/**
 * Factory of binning transformations; OraConnection.getFactory hands out
 * OraBinningTransformFactoryImpl for it.
 */
public interface OraBinningTransformFactory extends Factory
{
    /**
     * The implementation stores the arguments unchecked, and a null bin table is accepted.
     */
    public OraBinningTransform create(String inputData, String outputData, boolean outputAsView,
                                      String categoricalBinTable, String numericalBinTable) throws JDMException;
}
