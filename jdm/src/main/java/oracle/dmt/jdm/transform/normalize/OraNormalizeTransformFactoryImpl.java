/*
 * Builds normalize transformations by handing the connection, this factory and its four arguments
 * unchanged to a new OraNormalizeTransformImpl; a null definition table is not rejected here.
 */
package oracle.dmt.jdm.transform.normalize;

import javax.datamining.JDMException;

import oracle.dmt.jdm.OraFactory;

public class OraNormalizeTransformFactoryImpl extends OraFactory implements OraNormalizeTransformFactory
{
    public OraNormalizeTransform create(String inputData, String outputData, boolean outputAsView,
                                        String normalizationDefinitionTable) throws JDMException
    {
        return new OraNormalizeTransformImpl(getConnection(), this, inputData, outputData, outputAsView,
                                             normalizationDefinitionTable);
    }
}
