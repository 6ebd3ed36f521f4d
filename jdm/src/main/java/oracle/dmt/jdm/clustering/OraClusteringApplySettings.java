/*
 * Builds the output columns for applying a clustering model, each column an SQL expression over
 * the model's CLUSTER_* functions on the apply data aliased d. Rank mappings from mapByRank give
 * one column per rank, counted from the top or bottom of CLUSTER_SET by probability. Identifier
 * mappings from mapByClusterIdentifier give a value for one fixed cluster. getOutputExpressions
 * turns both kinds into an ordered map from column name to expression.
 */
package oracle.dmt.jdm.clustering;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.datamining.Enum;
import javax.datamining.JDMException;
import javax.datamining.clustering.ClusteringApplyContent;
import javax.datamining.clustering.ClusteringApplySettings;

import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.base.OraRankApplySettings;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * Clustering apply settings: the clusters a case most (or least) belongs to, and the
 * probability, distance or fit of a case for chosen clusters.
 */
public class OraClusteringApplySettings extends OraRankApplySettings implements ClusteringApplySettings
{
    public OraClusteringApplySettings(OraConnection dmeConn, OraFactory factory)
    {
        super(dmeConn, factory);
    }

    public void mapByRank(ClusteringApplyContent content, String[] destinationAttrNames, boolean fromTop)
        throws JDMException
    {
        // The i-th destination name receives rank i, counted from the top when fromTop is true.
        mapRank(content, destinationAttrNames, fromTop);
    }

    public void mapByClusterIdentifier(ClusteringApplyContent content, int clusterId, String destinationAttrName)
        throws JDMException
    {
        // The id is boxed so that getOutputExpressions can later write it into the expression
        // through toString.
        mapValue(content, new Integer(clusterId), destinationAttrName);
    }

    /**
     * The clusters mapped by identifier, each once, in the order first mapped.
     */
    public int[] getMappedClusterIdentifiers()
    {
        return getMappedIdentifiers();
    }

    protected Enum contentOf(String name) throws JDMException
    {
        return ClusteringApplyContent.valueOf(name);
    }

    protected void addMappings(Vector rows)
    {
        // Inherited rows come first, then the identifier mappings under the tag CLUS, the same tag
        // readMapping uses.
        super.addMappings(rows);
        addIdentifierMappings(rows, "CLUS");
    }

    protected void readMapping(String[] row) throws JDMException
    {
        readMapping(row, "CLUS");
    }

    /**
     * CLUSTER_ID and CLUSTER_PROBABILITY give the best rank, other ranks come from CLUSTER_SET;
     * CLUSTER_DISTANCE gives the distance to a cluster.
     */
    protected Map getOutputExpressions(String model)
    {
        // Columns keep mapping order, rank mappings before identifier mappings; a name mapped
        // twice keeps its first place but takes the later expression.
        Map columns = new LinkedHashMap();
        Iterator it = m_rankMappings.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry entry = (Map.Entry)it.next();
            ClusteringApplyContent content = (ClusteringApplyContent)entry.getKey();
            String[] names = (String[])entry.getValue();
            // The position in names is the rank: with m_fromTop, names {A, B} for probability give
            // A the CLUSTER_PROBABILITY of the best cluster, and B the second entry of CLUSTER_SET
            // through rankExpression.
            for (int rank = 0; rank < names.length; rank++)
            {
                String expression;
                // CLUSTER_DISTANCE needs a cluster id below the top rank, so that id is taken from
                // CLUSTER_SET ordered by PROBABILITY.
                if (ClusteringApplyContent.distance.equals(content))
                    expression = rank == 0 && m_fromTop
                                 ? "CLUSTER_DISTANCE(" + model + " USING d.*)"
                                 : "CLUSTER_DISTANCE(" + model + ", "
                                   + rankExpression("CLUSTER_SET(" + model + " USING d.*)",
                                         "CLUSTER_ID", "PROBABILITY", rank, m_fromTop)
                                   + " USING d.*)";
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
        for (int i = 0; i < m_valueMappings.size(); i++)
        {
            Object[] mapping = (Object[])m_valueMappings.elementAt(i);
            ClusteringApplyContent content = (ClusteringApplyContent)mapping[0];
            String expression;
            // The cluster identifier content gives the mapped id as a constant, while the other
            // contents pass the id to CLUSTER_DISTANCE or CLUSTER_PROBABILITY.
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
