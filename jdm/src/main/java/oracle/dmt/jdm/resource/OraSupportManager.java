/*
 * Declares capability queries: the functions offered, the algorithms of each function, two
 * supportsCapability checks (a function, algorithm and task combination, or a named object with a
 * persistence option) and the named-object types kept under a persistence option.
 */
package oracle.dmt.jdm.resource;

import javax.datamining.JDMException;
import javax.datamining.MiningAlgorithm;
import javax.datamining.MiningFunction;
import javax.datamining.MiningTask;
import javax.datamining.NamedObject;
import javax.datamining.resource.PersistenceOption;

/**
 * Answers which functions, algorithms and object types the mining engine supports.
 */
public interface OraSupportManager
{
    public MiningFunction[] getSupportedFunctions();

    public MiningAlgorithm[] getSupportedAlgorithms(MiningFunction function) throws JDMException;

    public boolean supportsCapability(MiningFunction function, MiningAlgorithm algorithm,
                                      MiningTask taskType) throws JDMException;

    public boolean supportsCapability(NamedObject object, PersistenceOption persistence)
        throws JDMException;

    public NamedObject[] getNamedObjects(PersistenceOption persistenceOption);
}
