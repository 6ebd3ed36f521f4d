/*
 * Maps feature extraction apply output to destination columns in two ways: by rank, meaning the
 * best or worst matching features of each case, and by a fixed feature id. Mapping storage and the
 * row layout belong to OraRankApplySettings; this class supplies the content enum, the "FEAT" tag
 * for its stored rows, and the SQL expression for each destination column, keyed by destination
 * name.
 */
package oracle.dmt.jdm.featureextraction;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.datamining.Enum;
import javax.datamining.JDMException;

import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.base.OraRankApplySettings;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * Feature extraction apply settings: the features a case matches best (or least), and the
 * identifier and match quality of chosen features.
 */
public class OraFeatureExtractionApplySettings extends OraRankApplySettings
{
    public OraFeatureExtractionApplySettings(OraConnection dmeConn, OraFactory factory)
    {
        super(dmeConn, factory);
    }

    public void mapByRank(OraFeatureExtractionApplyContent content, String[] destinationAttrNames,
                          boolean fromTop) throws JDMException
    {
        mapRank(content, destinationAttrNames, fromTop);
    }

    public void mapByFeature(OraFeatureExtractionApplyContent content, int featureId, String destinationAttrName)
        throws JDMException
    {
        mapValue(content, new Integer(featureId), destinationAttrName);
    }

    /**
     * The features mapped by identifier, each once, in the order first mapped.
     */
    public int[] getMappedFeatureIdentifiers()
    {
        return getMappedIdentifiers();
    }

    protected Enum contentOf(String name) throws JDMException
    {
        return OraFeatureExtractionApplyContent.valueOf(name);
    }

    protected void addMappings(Vector rows)
    {
        super.addMappings(rows);
        addIdentifierMappings(rows, "FEAT");
    }

    protected void readMapping(String[] row) throws JDMException
    {
        readMapping(row, "FEAT");
    }

    /**
     * FEATURE_ID and FEATURE_VALUE give the best rank, other ranks come from FEATURE_SET.
     */
    protected Map getOutputExpressions(String model)
    {
        Map columns = new LinkedHashMap();
        Iterator it = m_rankMappings.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry entry = (Map.Entry)it.next();
            boolean identifier = OraFeatureExtractionApplyContent.featureIdentifier.equals(entry.getKey());
            String[] names = (String[])entry.getValue();
            for (int rank = 0; rank < names.length; rank++)
            {
                String expression;
                // Only rank 0 counted from the top has its own functions: with fromTop and three
                // names, the first column gets FEATURE_ID or FEATURE_VALUE, and ranks 1 and 2 are
                // picked out of FEATURE_SET; counting from the bottom, every rank, rank 0
                // included, comes from FEATURE_SET.
                if (rank == 0 && m_fromTop)
                    expression = identifier ? "FEATURE_ID(" + model + " USING d.*)"
                                            : "FEATURE_VALUE(" + model + " USING d.*)";
                else
                    expression = rankExpression("FEATURE_SET(" + model + " USING d.*)",
                                                identifier ? "FEATURE_ID" : "VALUE", "VALUE", rank, m_fromTop);
                // The LinkedHashMap keeps columns in mapping order; a destination name used twice
                // keeps its first position but takes the later expression.
                columns.put(names[rank], expression);
            }
        }
        for (int i = 0; i < m_valueMappings.size(); i++)
        {
            Object[] mapping = (Object[])m_valueMappings.elementAt(i);
            // For the identifier content the column is just the feature id as a constant, because
            // the mapping already fixes the feature; for match quality, FEATURE_VALUE scores the
            // case against that single feature, so id 3 gives FEATURE_VALUE(model, 3 USING d.*).
            String expression = OraFeatureExtractionApplyContent.featureIdentifier.equals(mapping[0])
                                ? mapping[1].toString()
                                : "FEATURE_VALUE(" + model + ", " + mapping[1] + " USING d.*)";
            columns.put(mapping[2], expression);
        }
        return columns;
    }
}
