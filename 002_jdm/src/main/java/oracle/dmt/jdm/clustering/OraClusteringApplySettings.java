package oracle.dmt.jdm.clustering;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.datamining.JDMException;
import javax.datamining.clustering.ClusteringApplyContent;
import javax.datamining.clustering.ClusteringApplySettings;

import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.base.OraApplySettings;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * Clustering apply settings: the clusters a case most (or least) belongs to, and the
 * probability, distance or fit of a case for chosen clusters.
 */
public class OraClusteringApplySettings extends OraApplySettings implements ClusteringApplySettings
{
    private Map     m_rankMappings    = new LinkedHashMap();
    private boolean m_fromTop         = true;
    private Vector  m_clusterMappings = new Vector();

    public OraClusteringApplySettings(OraConnection dmeConn, OraFactory factory)
    {
        super(dmeConn, factory);
    }

    public void mapByRank(ClusteringApplyContent content, String[] destinationAttrNames, boolean fromTop)
        throws JDMException
    {
        getValidationHandler().validateNotNull(content, "content");
        getValidationHandler().validateNotNull(destinationAttrNames, "destinationAttrNames");
        m_rankMappings.put(content, destinationAttrNames);
        m_fromTop = fromTop;
    }

    public void mapByClusterIdentifier(ClusteringApplyContent content, int clusterId, String destinationAttrName)
        throws JDMException
    {
        getValidationHandler().validateNotNull(content, "content");
        getValidationHandler().validateTableColumnName(destinationAttrName, "destinationAttrName");
        m_clusterMappings.add(new Object[]{content, new Integer(clusterId), destinationAttrName});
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
     * The clusters mapped by identifier, each once, in the order first mapped.
     */
    public int[] getMappedClusterIdentifiers()
    {
        Vector ids = new Vector();
        for (int i = 0; i < m_clusterMappings.size(); i++)
        {
            Object id = ((Object[])m_clusterMappings.elementAt(i))[1];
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
            rows.add(new String[]{"RANK", ((ClusteringApplyContent)entry.getKey()).name(),
                                  joinNames((String[])entry.getValue()), Boolean.toString(m_fromTop)});
        }
        for (int i = 0; i < m_clusterMappings.size(); i++)
        {
            Object[] mapping = (Object[])m_clusterMappings.elementAt(i);
            rows.add(new String[]{"CLUS", ((ClusteringApplyContent)mapping[0]).name(), mapping[1].toString(),
                                  (String)mapping[2]});
        }
    }

    protected void readMapping(String[] row) throws JDMException
    {
        if ("RANK".equals(row[0]))
        {
            m_rankMappings.put(ClusteringApplyContent.valueOf(row[1]), splitNames(row[2]));
            m_fromTop = Boolean.valueOf(row[3]).booleanValue();
        }
        else if ("CLUS".equals(row[0]))
            m_clusterMappings.add(new Object[]{ClusteringApplyContent.valueOf(row[1]), Integer.valueOf(row[2]), row[3]});
    }

    /**
     * CLUSTER_ID and CLUSTER_PROBABILITY give the best rank, other ranks come from CLUSTER_SET;
     * CLUSTER_DISTANCE gives the distance to a cluster.
     */
    protected Map getOutputExpressions(String model)
    {
        Map columns = new LinkedHashMap();
        Iterator it = m_rankMappings.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry entry = (Map.Entry)it.next();
            ClusteringApplyContent content = (ClusteringApplyContent)entry.getKey();
            String[] names = (String[])entry.getValue();
            for (int rank = 0; rank < names.length; rank++)
            {
                String expression;
                if (ClusteringApplyContent.distance.equals(content))
                    expression = "CLUSTER_DISTANCE(" + model + " USING d.*)";
                else if (rank == 0 && m_fromTop)
                    expression = ClusteringApplyContent.clusterIdentifier.equals(content)
                                 ? "CLUSTER_ID(" + model + " USING d.*)"
                                 : "CLUSTER_PROBABILITY(" + model + " USING d.*)";
                else
                    expression = rankExpression("CLUSTER_SET(" + model + " USING d.*)",
                        ClusteringApplyContent.clusterIdentifier.equals(content) ? "CLUSTER_ID" : "PROBABILITY",
                        "PROBABILITY", rank, m_fromTop);
                columns.put(names[rank], expression);
            }
        }
        for (int i = 0; i < m_clusterMappings.size(); i++)
        {
            Object[] mapping = (Object[])m_clusterMappings.elementAt(i);
            ClusteringApplyContent content = (ClusteringApplyContent)mapping[0];
            String expression;
            if (ClusteringApplyContent.clusterIdentifier.equals(content))
                expression = mapping[1].toString();
            else if (ClusteringApplyContent.distance.equals(content))
                expression = "CLUSTER_DISTANCE(" + model + ", " + mapping[1] + " USING d.*)";
            else
                expression = "CLUSTER_PROBABILITY(" + model + ", " + mapping[1] + " USING d.*)";
            columns.put(mapping[2], expression);
        }
        return columns;
    }
}
