package oracle.dmt.jdm.resource;

import javax.datamining.JDMException;
import javax.datamining.MiningAlgorithm;
import javax.datamining.MiningFunction;
import javax.datamining.MiningTask;
import javax.datamining.NamedObject;
import javax.datamining.resource.PersistenceOption;

import oracle.dmt.jdm.OraMiningAlgorithm;
import oracle.dmt.jdm.OraMiningFunction;

/**
 * The functions and algorithms of the in-database mining engine, and the object types a
 * connection can hold.
 */
public class OraCapabilities implements OraSupportManager
{
    /**
     * Row i of ALGORITHMS belongs to FUNCTIONS[i]; a function added here needs its row at the same
     * position.
     */
    private static final MiningFunction[] FUNCTIONS =
    {
        MiningFunction.classification, MiningFunction.regression, MiningFunction.clustering,
        MiningFunction.association, MiningFunction.attributeImportance,
        OraMiningFunction.featureExtraction
    };

    /** Algorithms by function, in the order of FUNCTIONS. */
    private static final MiningAlgorithm[][] ALGORITHMS =
    {
        { MiningAlgorithm.naiveBayes, OraMiningAlgorithm.adaptiveBayesNetwork,
          MiningAlgorithm.decisionTree, MiningAlgorithm.svmClassification },
        { MiningAlgorithm.svmRegression },
        { MiningAlgorithm.kMeans, OraMiningAlgorithm.oCluster },
        { OraMiningAlgorithm.aprioriAssociationRules },
        { OraMiningAlgorithm.minimumDescriptionLength },
        { OraMiningAlgorithm.nonNegativeMatrixFactorization }
    };

    public MiningFunction[] getSupportedFunctions()
    {
        // A copy, so callers cannot change the shared array.
        return FUNCTIONS.clone();
    }

    /**
     * An unsupported function has no algorithms, so the result is empty.
     */
    public MiningAlgorithm[] getSupportedAlgorithms(MiningFunction function) throws JDMException
    {
        for (int i = 0; i < FUNCTIONS.length; i++)
        {
            if (FUNCTIONS[i].equals(function))
                return ALGORITHMS[i].clone();
        }
        return new MiningAlgorithm[0];
    }

    /**
     * A null algorithm asks about the function alone. Only classification and regression models
     * can be tested; association and attribute importance models cannot be applied.
     */
    public boolean supportsCapability(MiningFunction function, MiningAlgorithm algorithm,
                                      MiningTask taskType) throws JDMException
    {
        MiningAlgorithm[] algorithms = null;
        // Stops at the first match; a null or unknown function leaves algorithms null.
        for (int i = 0; i < FUNCTIONS.length && algorithms == null; i++)
        {
            if (FUNCTIONS[i].equals(function))
                algorithms = ALGORITHMS[i];
        }
        if (algorithms == null)
            return false;
        // The algorithm must belong to the function, e.g. kMeans with classification gives false.
        if (algorithm != null)
        {
            boolean found = false;
            for (int i = 0; i < algorithms.length && !found; i++)
                found = algorithms[i].equals(algorithm);
            if (!found)
                return false;
        }
        if (taskType != null)
        {
            // Tasks are told apart by name; any task other than test and apply passes for every
            // supported function.
            String task = taskType.name();
            if ("test".equals(task))
                return MiningFunction.classification.equals(function) ||
                       MiningFunction.regression.equals(function);
            // Clustering and feature extraction models can be applied, not only supervised ones.
            if ("apply".equals(task))
                return !MiningFunction.association.equals(function) &&
                       !MiningFunction.attributeImportance.equals(function);
        }
        return true;
    }

    /**
     * Every type of named object is supported: apply settings and physical data sets are held in
     * memory for the life of the connection, the others in the database.
     */
    public boolean supportsCapability(NamedObject object, PersistenceOption persistence)
        throws JDMException
    {
        // The persistence option is not looked at; a null object matches no type and gives false.
        NamedObject[] types = NamedObject.values();
        for (int i = 0; i < types.length; i++)
        {
            if (types[i].equals(object))
                return true;
        }
        return false;
    }

    public NamedObject[] getNamedObjects(PersistenceOption persistenceOption)
    {
        return NamedObject.values();
    }
}
