package oracle.dmt.jdm.featureextraction;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.datamining.JDMException;

import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.base.OraApplySettings;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * Feature extraction apply settings: the features a case matches best (or least), and the
 * identifier and match quality of chosen features.
 */
public class OraFeatureExtractionApplySettings extends OraApplySettings
{
    private Map     m_rankMappings    = new LinkedHashMap();
    private boolean m_fromTop         = true;
    private Vector  m_featureMappings = new Vector();

    public OraFeatureExtractionApplySettings(OraConnection dmeConn, OraFactory factory)
    {
        super(dmeConn, factory);
    }

    public void mapByRank(OraFeatureExtractionApplyContent content, String[] destinationAttrNames,
                          boolean fromTop) throws JDMException
    {
        getValidationHandler().validateNotNull(content, "content");
        getValidationHandler().validateNotNull(destinationAttrNames, "destinationAttrNames");
        m_rankMappings.put(content, destinationAttrNames);
        m_fromTop = fromTop;
    }

    public void mapByFeature(OraFeatureExtractionApplyContent content, int featureId, String destinationAttrName)
        throws JDMException
    {
        getValidationHandler().validateNotNull(content, "content");
        getValidationHandler().validateTableColumnName(destinationAttrName, "destinationAttrName");
        m_featureMappings.add(new Object[]{content, new Integer(featureId), destinationAttrName});
    }

    public Integer getRanks()
    {
        int ranks = 0;
        Iterator it = m_rankMappings.values().iterator();
        while (it.hasNext())
            ranks = Math.max(ranks, ((String[])it.next()).length);
        return (ranks == 0) ? null : new Integer(ranks);
    }

    /**
     * The features mapped by identifier, each once, in the order first mapped.
     */
    public int[] getMappedFeatureIdentifiers()
    {
        Vector ids = new Vector();
        for (int i = 0; i < m_featureMappings.size(); i++)
        {
            Object id = ((Object[])m_featureMappings.elementAt(i))[1];
            if (!ids.contains(id))
                ids.add(id);
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = ((Integer)ids.elementAt(i)).intValue();
        return result;
    }

    protected void addMappings(Vector rows)
    {
        Iterator it = m_rankMappings.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry entry = (Map.Entry)it.next();
            rows.add(new String[]{"RANK", ((OraFeatureExtractionApplyContent)entry.getKey()).name(),
                                  joinNames((String[])entry.getValue()), Boolean.toString(m_fromTop)});
        }
        for (int i = 0; i < m_featureMappings.size(); i++)
        {
            Object[] mapping = (Object[])m_featureMappings.elementAt(i);
            rows.add(new String[]{"FEAT", ((OraFeatureExtractionApplyContent)mapping[0]).name(),
                                  mapping[1].toString(), (String)mapping[2]});
        }
    }

    protected void readMapping(String[] row) throws JDMException
    {
        if ("RANK".equals(row[0]))
        {
            m_rankMappings.put(OraFeatureExtractionApplyContent.valueOf(row[1]), splitNames(row[2]));
            m_fromTop = Boolean.valueOf(row[3]).booleanValue();
        }
        else if ("FEAT".equals(row[0]))
            m_featureMappings.add(new Object[]{OraFeatureExtractionApplyContent.valueOf(row[1]),
                                               Integer.valueOf(row[2]), row[3]});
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
                if (rank == 0 && m_fromTop)
                    expression = identifier ? "FEATURE_ID(" + model + " USING d.*)"
                                            : "FEATURE_VALUE(" + model + " USING d.*)";
                else
                    expression = rankExpression("FEATURE_SET(" + model + " USING d.*)",
                                                identifier ? "FEATURE_ID" : "VALUE", "VALUE", rank, m_fromTop);
                columns.put(names[rank], expression);
            }
        }
        for (int i = 0; i < m_featureMappings.size(); i++)
        {
            Object[] mapping = (Object[])m_featureMappings.elementAt(i);
            String expression = OraFeatureExtractionApplyContent.featureIdentifier.equals(mapping[0])
                                ? mapping[1].toString()
                                : "FEATURE_VALUE(" + model + ", " + mapping[1] + " USING d.*)";
            columns.put(mapping[2], expression);
        }
        return columns;
    }
}
