package oracle.dmt.jdm.clustering;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.datamining.JDMException;
import javax.datamining.MiningAlgorithm;
import javax.datamining.MiningFunction;
import javax.datamining.algorithm.kmeans.ClusteringDistanceFunction;
import javax.datamining.base.AlgorithmSettings;
import javax.datamining.base.BuildSettings;
import javax.datamining.clustering.Cluster;
import javax.datamining.clustering.ClusteringModel;
import javax.datamining.clustering.ClusteringSettings;

import oracle.dmt.jdm.algorithm.kmeans.OraKMeansSettings;
import oracle.dmt.jdm.base.OraModel;
import oracle.dmt.jdm.rbundle.OraJDMBundleKeys;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.rule.OraClusterRule;
import oracle.dmt.jdm.utils.OraSQLUtils;

/**
 * A clustering model, k-means or orthogonal partitioning. Its clusters and their rules are read
 * from the model details of its algorithm (get_model_details_km or get_model_details_oc, whose
 * arguments are model name, cluster id, attribute, centroid, histogram and rules).
 */
public class OraClusteringModel extends OraModel implements ClusteringModel
{
    private static final String QRY_CLUSTERS =
        "SELECT a.id cluster_id, a.record_count record_count, a.parent parent_id, a.tree_level tree_level, " +
        "a.rule.rule_support rule_support, a.rule.rule_confidence rule_confidence " +
        "FROM (SELECT * {0}";

    /** The source of the detail queries; {0} is km or oc, {1} an optional ORDER BY. */
    private static final String DETAIL_SOURCE =
        "FROM TABLE(dbms_data_mining.get_model_details_{0}(?, ?, ?, ?, ?, ?)) {1}) a";

    private TreeMap m_clusters = null;

    public OraClusteringModel(OraConnection dmeConn, String modelName)
    {
        super(dmeConn, modelName, MiningFunction.clustering);
    }

    /**
     * Fills {0} of a detail query with the model details of the model's algorithm, as
     * "FROM TABLE(dbms_data_mining.get_model_details_km(?, ?, ?, ?, ?, ?)) ORDER BY id) a", the
     * optional ordering applied inside. The query opens "(SELECT *" before {0}.
     */
    public String getQuery(String query, String orderBy)
    {
        String source = DETAIL_SOURCE.replace("{0}", isKMeans() ? "km" : "oc")
                                     .replace("{1}", (orderBy == null) ? "" : orderBy);
        return query.replace("{0}", source);
    }

    private boolean isKMeans()
    {
        return MiningAlgorithm.kMeans.equals(getMiningAlgorithm());
    }

    /**
     * All clusters of the model, ordered by id.
     */
    public Collection getClusters()
    {
        loadClusters();
        return new Vector(m_clusters.values());
    }

    /**
     * The clusters that have no children.
     */
    public Collection getLeafClusters()
    {
        loadClusters();
        Vector leaves = new Vector();
        Iterator it = m_clusters.values().iterator();
        while (it.hasNext())
        {
            OraCluster cluster = (OraCluster)it.next();
            boolean parent = false;
            Iterator children = m_clusters.values().iterator();
            while (children.hasNext() && !parent)
                parent = ((OraCluster)children.next()).getParentId() == cluster.getClusterId();
            if (!parent)
                leaves.add(cluster);
        }
        return leaves;
    }

    public Cluster getCluster(int clusterId) throws JDMException
    {
        loadClusters();
        Cluster cluster = (Cluster)m_clusters.get(new Integer(clusterId));
        if (cluster == null)
            createException(OraJDMBundleKeys.JDM_OBJECT_NOT_FOUND, new Object[]{"cluster", Integer.toString(clusterId)}, null);
        return cluster;
    }

    /**
     * The rules of all clusters, one for each, ordered by cluster id.
     */
    public Collection getRules() throws JDMException
    {
        loadClusters();
        Vector rules = new Vector();
        Iterator it = m_clusters.values().iterator();
        while (it.hasNext())
            rules.add(((OraCluster)it.next()).getRule());
        return rules;
    }

    /**
     * The depth of the cluster hierarchy.
     */
    public int getNumberOfLevels()
    {
        int levels = 0;
        loadClusters();
        Iterator it = m_clusters.values().iterator();
        while (it.hasNext())
            levels = Math.max(levels, ((OraCluster)it.next()).getLevel());
        return levels;
    }

    /**
     * The rule of a cluster, its predicates decoded through the build transformation.
     */
    OraClusterRule createRule(int clusterId, double support, double confidence) throws JDMException
    {
        ClusteringDistanceFunction distance = null;
        BuildSettings settings = getBuildSettings();
        if (settings != null)
        {
            AlgorithmSettings algorithm = ((ClusteringSettings)settings).getAlgorithmSettings();
            if (algorithm instanceof OraKMeansSettings)
                distance = ((OraKMeansSettings)algorithm).getDistanceFunction();
        }
        return new OraClusterRule(getConnection(), getName(), isKMeans() ? 0 : 1, clusterId, clusterId,
                                  support, confidence, m_buildTransform, distance);
    }

    /**
     * Reads the clusters once; a failure is raised as a runtime exception, since the collection
     * getters of the mining API raise none.
     */
    private synchronized void loadClusters()
    {
        if (m_clusters != null)
            return;
        Connection dbConn = getDatabaseConnection();
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try
        {
            TreeMap clusters = new TreeMap();
            pStmt = dbConn.prepareStatement(getQuery(QRY_CLUSTERS, "ORDER BY id"));
            int ix = 1;
            pStmt.setString(ix++, getName());
            pStmt.setNull(ix++, java.sql.Types.INTEGER);
            pStmt.setNull(ix++, java.sql.Types.VARCHAR);
            pStmt.setInt(ix++, 0);
            pStmt.setInt(ix++, 0);
            pStmt.setInt(ix++, 1);
            rs = pStmt.executeQuery();
            while (rs.next())
            {
                int id = rs.getInt("cluster_id");
                int parent = rs.getInt("parent_id");
                if (rs.wasNull())
                    parent = -1;
                clusters.put(new Integer(id), new OraCluster(this, id, parent, rs.getInt("tree_level"),
                    rs.getLong("record_count"), rs.getDouble("rule_support"), rs.getDouble("rule_confidence")));
            }
            m_clusters = clusters;
        }
        catch (SQLException sqlExp)
        {
            createRuntimeException(OraJDMBundleKeys.JDMR_RUNTIME_GENERIC_ERROR, null, sqlExp,
                                   OraJDMBundleKeys.JDM_MODEL_DETAILS_NOT_FOUND, new Object[]{getName()});
        }
        finally
        {
            OraSQLUtils.close(rs, pStmt);
        }
    }
}
