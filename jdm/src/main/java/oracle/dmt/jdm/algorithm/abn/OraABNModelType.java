package oracle.dmt.jdm.algorithm.abn;

import javax.datamining.Enum;
import javax.datamining.JDMException;

/**
 * The kinds of adaptive Bayes network model: several network features, a single feature that can
 * be read as rules, or a plain naive Bayes model.
 */
public class OraABNModelType extends Enum
{
    public static final OraABNModelType multiFeature  = new OraABNModelType("multiFeature");
    public static final OraABNModelType singleFeature = new OraABNModelType("singleFeature");
    public static final OraABNModelType naiveBayes    = new OraABNModelType("naiveBayes");

    /**
     * The order here is the order values() reports, and valueOf searches only this array, so a new
     * type must be added here too.
     */
    private static final OraABNModelType[] s_values = { multiFeature, singleFeature, naiveBayes };

    protected OraABNModelType(String name)
    {
        super(name);
    }

    public static OraABNModelType[] values()
    {
        // A copy, so a caller writing into the returned array cannot change the shared list.
        return s_values.clone();
    }

    public static OraABNModelType valueOf(String name) throws JDMException
    {
        return (OraABNModelType)find(s_values, name);
    }
}
