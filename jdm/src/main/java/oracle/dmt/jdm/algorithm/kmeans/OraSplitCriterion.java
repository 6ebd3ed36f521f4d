package oracle.dmt.jdm.algorithm.kmeans;

import javax.datamining.Enum;
import javax.datamining.JDMException;

/**
 * How k-means picks the cluster to split next: the one with the largest variance or the largest
 * size.
 */
public class OraSplitCriterion extends Enum
{
    public static final OraSplitCriterion variance = new OraSplitCriterion("variance");
    public static final OraSplitCriterion size     = new OraSplitCriterion("size");

    /**
     * Lists every criterion for values() and valueOf. A new criterion must also be mapped in
     * OraKMeansSettings, which writes anything but size as variance.
     */
    private static final OraSplitCriterion[] s_values = { variance, size };

    protected OraSplitCriterion(String name)
    {
        super(name);
    }

    public static OraSplitCriterion[] values()
    {
        return s_values.clone();
    }

    public static OraSplitCriterion valueOf(String name) throws JDMException
    {
        return (OraSplitCriterion)find(s_values, name);
    }
}
