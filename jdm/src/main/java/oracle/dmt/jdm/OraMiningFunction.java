package oracle.dmt.jdm;

import javax.datamining.JDMException;
import javax.datamining.MiningFunction;

/**
 * The mining functions of the in-database mining engine beyond those the mining API names.
 */
public class OraMiningFunction extends MiningFunction
{
    public static final OraMiningFunction featureExtraction = new OraMiningFunction("featureExtraction");

    protected OraMiningFunction(String name)
    {
        super(name);
    }

    public static MiningFunction[] values()
    {
        MiningFunction[] base = MiningFunction.values();
        // There is one slot more, for featureExtraction, placed after the API's functions.
        MiningFunction[] all = new MiningFunction[base.length + 1];
        System.arraycopy(base, 0, all, 0, base.length);
        all[base.length] = featureExtraction;
        return all;
    }

    /**
     * Finds a function of either set by its name.
     */
    public static MiningFunction valueOf(String name) throws JDMException
    {
        // This is checked first, and any other name, including unknown ones, goes to
        // MiningFunction.valueOf.
        if (featureExtraction.name().equals(name))
            return featureExtraction;
        return MiningFunction.valueOf(name);
    }
}
