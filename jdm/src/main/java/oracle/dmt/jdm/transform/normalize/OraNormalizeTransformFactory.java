package oracle.dmt.jdm.transform.normalize;

import javax.datamining.Factory;
import javax.datamining.JDMException;

/**
 * Factory of normalize transformations; OraConnection.getFactory hands out
 * OraNormalizeTransformFactoryImpl for it.
 */
public interface OraNormalizeTransformFactory extends Factory
{
    /**
     * The implementation stores the arguments unchecked. The definition table is read only when a
     * scale or clause is requested.
     */
    public OraNormalizeTransform create(String inputData, String outputData, boolean outputAsView,
                                        String normalizationDefinitionTable) throws JDMException;
}
