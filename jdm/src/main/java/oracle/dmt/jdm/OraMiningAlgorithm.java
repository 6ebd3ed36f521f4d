/*
 * Extends the algorithm enumeration of the mining API with five algorithms of the mining engine.
 * values joins the API's algorithms and these into one array. valueOf looks a name up among these
 * first, then among the API's.
 */
package oracle.dmt.jdm;

import javax.datamining.JDMException;
import javax.datamining.MiningAlgorithm;

/**
 * The algorithms of the in-database mining engine beyond those the mining API names.
 */
public class OraMiningAlgorithm extends MiningAlgorithm
{
    public static final OraMiningAlgorithm adaptiveBayesNetwork =
        new OraMiningAlgorithm("adaptiveBayesNetwork");
    public static final OraMiningAlgorithm aprioriAssociationRules =
        new OraMiningAlgorithm("aprioriAssociationRules");
    public static final OraMiningAlgorithm minimumDescriptionLength =
        new OraMiningAlgorithm("minimumDescriptionLength");
    public static final OraMiningAlgorithm nonNegativeMatrixFactorization =
        new OraMiningAlgorithm("nonNegativeMatrixFactorization");
    public static final OraMiningAlgorithm oCluster =
        new OraMiningAlgorithm("oCluster");

    /**
     * values puts these after the API's algorithms in this order.
     */
    private static final OraMiningAlgorithm[] s_oraValues =
    {
        adaptiveBayesNetwork, aprioriAssociationRules, minimumDescriptionLength,
        nonNegativeMatrixFactorization, oCluster
    };

    protected OraMiningAlgorithm(String name)
    {
        super(name);
    }

    /**
     * The algorithms of the mining API followed by these.
     */
    public static MiningAlgorithm[] values()
    {
        MiningAlgorithm[] base = MiningAlgorithm.values();
        // The array is sized for both sets: the API's entries go first, then these from index
        // base.length.
        MiningAlgorithm[] all = new MiningAlgorithm[base.length + s_oraValues.length];
        System.arraycopy(base, 0, all, 0, base.length);
        System.arraycopy(s_oraValues, 0, all, base.length, s_oraValues.length);
        return all;
    }

    /**
     * Finds an algorithm of either set by its name.
     */
    public static MiningAlgorithm valueOf(String name) throws JDMException
    {
        for (int i = 0; i < s_oraValues.length; i++)
        {
            if (s_oraValues[i].name().equals(name))
                return s_oraValues[i];
        }
        // A name not found among these is left to the API's own lookup, with whatever that returns
        // or throws.
        return MiningAlgorithm.valueOf(name);
    }
}
