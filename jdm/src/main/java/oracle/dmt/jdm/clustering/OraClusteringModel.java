package oracle.dmt.jdm.clustering;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Hashtable;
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
import javax.datamining.rule.BooleanOperator;
import javax.datamining.rule.Predicate;
import javax.datamining.rule.SimplePredicate;
import javax.datamining.statistics.AttributeStatisticsSet;

import oracle.dmt.jdm.OraPLSQLMappings;
import oracle.dmt.jdm.algorithm.kmeans.OraKMeansSettings;
import oracle.dmt.jdm.base.OraModel;
import oracle.dmt.jdm.rbundle.OraJDMBundleKeys;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.rule.OraClusterRule;
import oracle.dmt.jdm.rule.OraCompoundPredicate;
import oracle.dmt.jdm.rule.OraSimplePredicate;
import oracle.dmt.jdm.statistics.OraAttributeStatisticsSet;
import oracle.dmt.jdm.transform.binning.OraBinningTransform;
import oracle.dmt.jdm.transform.binning.OraBinningTransformImpl;
import oracle.dmt.jdm.transform.normalize.OraNormalizeTransform;
import oracle.dmt.jdm.transform.normalize.OraNormalizeTransformImpl;
import oracle.dmt.jdm.utils.OraSQLUtils;

/**
 * A clustering model, k-means or orthogonal partitioning. Its clusters and their rules are read
 * from the model details of its algorithm (get_model_details_km or get_model_details_oc, whose
 * arguments are model name, cluster id, attribute, centroid, histogram and rules).
 */
public class OraClusteringModel extends OraModel implements ClusteringModel
{
    /**
     * This opens "(SELECT *", and getQuery closes it. The rule columns are filled only when the
     * rules argument is 1.
     */
    private static final String QRY_CLUSTERS =
        "SELECT a.id cluster_id, a.record_count record_count, a.parent parent_id, a.tree_level tree_level, " +
        "a.rule.rule_support rule_support, a.rule.rule_confidence rule_confidence " +
        "FROM (SELECT * {0}";

    /** The source of the detail queries; {0} is km or oc, {1} an optional ORDER BY. */
    private static final String DETAIL_SOURCE =
        "FROM TABLE(dbms_data_mining.get_model_details_{0}(?, ?, ?, ?, ?, ?)) {1}) a";

    /**
     * The split predicate of one cluster, one row for each attribute and value; {1} is the value,
     * {2} the joins that decode it through the build transformation.
     */
    private static final String QRY_SPLIT_PREDICATE =
        "SELECT split.attribute_name attribute_name, split.conditional_operator cond_op, {1} predictor_val " +
        "FROM (SELECT * {0}, TABLE(a.split_predicate) split {2}" +
        "ORDER BY attribute_name, predictor_val";

    /**
     * Stays null until loadClusters succeeds. It is keyed by Integer id, so its values iterate in
     * id order.
     */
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
        // The ORDER BY goes inside the subquery. Filling {1} here cannot touch a {1} in the
        // caller's query, because only {0} is replaced there.
        String source = DETAIL_SOURCE.replace("{0}", isKMeans() ? "km" : "oc")
                                     .replace("{1}", (orderBy == null) ? "" : orderBy);
        return query.replace("{0}", source);
    }

    private boolean isKMeans()
    {
        // Any algorithm other than k-means is read through the oc details.
        return MiningAlgorithm.kMeans.equals(getMiningAlgorithm());
    }

    /**
     * All clusters of the model, ordered by id.
     */
    public Collection getClusters()
    {
        loadClusters();
        // Returns a copy, so changing it leaves the cached clusters untouched.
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
            // A cluster is a leaf when no cluster names it as parent. This compares every pair, so
            // n clusters take n² steps.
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
        // An unknown id is reported as JDM_OBJECT_NOT_FOUND.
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
     * The clusters whose parent is the given one, ordered by id.
     */
    Cluster[] getChildClusters(int clusterId)
    {
        loadClusters();
        Vector children = new Vector();
        Iterator it = m_clusters.values().iterator();
        while (it.hasNext())
        {
            OraCluster cluster = (OraCluster)it.next();
            if (cluster.getParentId() == clusterId)
                children.add(cluster);
        }
        return (Cluster[])children.toArray(new Cluster[children.size()]);
    }

    /**
     * The depth of the cluster hierarchy.
     */
    public int getNumberOfLevels()
    {
        // Starts at 0, so a model with no clusters reports 0 levels. Otherwise the result is the
        // largest tree_level.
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
        // The algorithm is passed as 0 for k-means and 1 otherwise.
        return new OraClusterRule(getConnection(), getName(), isKMeans() ? 0 : 1, clusterId, clusterId,
                                  support, confidence, m_buildTransform, getDistanceFunction());
    }

    /**
     * The distance function of a k-means model, or null.
     */
    private ClusteringDistanceFunction getDistanceFunction()
    {
        BuildSettings settings = getBuildSettings();
        if (settings != null)
        {
            // Assumes a clustering model's build settings are ClusteringSettings. Models without
            // build settings get null.
            AlgorithmSettings algorithm = ((ClusteringSettings)settings).getAlgorithmSettings();
            if (algorithm instanceof OraKMeansSettings)
                return ((OraKMeansSettings)algorithm).getDistanceFunction();
        }
        return null;
    }

    /**
     * The statistics of the model's attributes within a cluster, from its histograms.
     */
    AttributeStatisticsSet createStatistics(int clusterId)
    {
        return new OraAttributeStatisticsSet(getConnection(), this, getSignature(), clusterId, m_buildTransform);
    }

    /**
     * The split predicate of a cluster as the model details give it: one simple predicate for each
     * attribute, its values decoded as those of the cluster rules are (unnormalized for euclidean
     * k-means, labelled from the bin tables for orthogonal partitioning), ANDed. Null when the
     * cluster has none, as the root.
     */
    Predicate createSplitPredicate(int clusterId) throws JDMException
    {
        // By default the value is the string value when there is one, else the number.
        String value = "Nvl(split.attribute_str_value, split.attribute_num_value)";
        String joins = "";
        String labelView = null;
        if (isKMeans())
        {
            // Values are unnormalized only for euclidean k-means built through a normalization.
            // With scale 10 and shift 2, a split value of 0.5 reads as 7.
            if (m_buildTransform instanceof OraNormalizeTransform &&
                ClusteringDistanceFunction.euclidean.equals(getDistanceFunction()))
            {
                labelView = OraNormalizeTransformImpl.getUnnormalizeClause(
                    ((OraNormalizeTransform)m_buildTransform).getNormalizationDefinitionTable());
                value = "Nvl(split.attribute_str_value, " +
                        "Nvl((split.attribute_num_value*l.scale)+l.shift, split.attribute_num_value))";
                // With the outer join, attributes missing from the normalization table keep their
                // raw number through the inner Nvl.
                joins = ", label_view l WHERE split.attribute_name = l.col(+) ";
            }
        }
        else if (m_buildTransform instanceof OraBinningTransform)
        {
            OraBinningTransform binning = (OraBinningTransform)m_buildTransform;
            labelView = OraBinningTransformImpl.getUnbinningClause(binning.getCategoricalBinTable(),
                                                                   binning.getNumericalBinTable());
            value = "Nvl(l.label, " + value + ")";
            // Bins are matched on both attribute name and bin value. The outer join keeps the raw
            // value for unbinned attributes.
            joins = ", label_view l WHERE split.attribute_name = l.col(+) " +
                    "AND (Nvl(split.attribute_str_value, split.attribute_num_value) = l.bin(+)) ";
        }
        // {1} and {2} are filled before getQuery fills {0}.
        String query = getQuery(QRY_SPLIT_PREDICATE.replace("{1}", value).replace("{2}", joins), null);
        if (labelView != null)
            query = "WITH label_view AS ( " + labelView + " ) " + query;

        Vector names = new Vector();
        Hashtable operators = new Hashtable();
        Hashtable values = new Hashtable();
        Connection dbConn = getDatabaseConnection();
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try
        {
            pStmt = dbConn.prepareStatement(query);
            // Binds model name, this cluster, a null attribute for all attributes, then 0 for
            // centroid, histogram and rules.
            int ix = 1;
            pStmt.setString(ix++, getName());
            pStmt.setInt(ix++, clusterId);
            pStmt.setNull(ix++, java.sql.Types.VARCHAR);
            pStmt.setInt(ix++, 0);
            pStmt.setInt(ix++, 0);
            pStmt.setInt(ix++, 0);
            rs = pStmt.executeQuery();
            while (rs.next())
            {
                String name = rs.getString("attribute_name");
                // Rows are ordered by attribute name. The first row of an attribute fixes its
                // operator, and later rows only add values.
                if (!names.contains(name))
                {
                    names.add(name);
                    operators.put(name, rs.getString("cond_op"));
                    values.put(name, new Vector());
                }
                String val = rs.getString("predictor_val");
                // Null values are skipped, so an attribute can end with no values.
                if (val != null)
                    ((Vector)values.get(name)).add(val);
            }
        }
        catch (SQLException sqlExp)
        {
            createException(OraJDMBundleKeys.JDM_MODEL_DETAILS_NOT_FOUND, new Object[]{getName()}, sqlExp);
        }
        finally
        {
            OraSQLUtils.close(rs, pStmt);
        }
        // No rows means the cluster has no split predicate.
        if (names.isEmpty())
            return null;

        // a single value that reads as a number is compared as one, any other values as categories
        Vector predicates = new Vector();
        for (int i = 0; i < names.size(); i++)
        {
            String name = (String)names.elementAt(i);
            Vector vals = (Vector)values.get(name);
            Double number = null;
            Object[] categories = null;
            // One value such as "3.5" becomes a number. "A" or two values become categories. An
            // attribute with no values gets neither.
            if (vals.size() == 1)
            {
                try
                {
                    number = Double.valueOf((String)vals.elementAt(0));
                }
                catch (NumberFormatException nfe)
                {
                    number = null;
                }
            }
            if (number == null && !vals.isEmpty())
                categories = vals.toArray();
            predicates.add(new OraSimplePredicate(getConnection(), name,
                OraPLSQLMappings.getComparisonOperator((String)operators.get(name)), number, categories));
        }
        return new OraCompoundPredicate(getConnection(),
            (SimplePredicate[])predicates.toArray(new SimplePredicate[predicates.size()]), BooleanOperator.and);
    }

    /**
     * Reads the clusters once; a failure is raised as a runtime exception, since the collection
     * getters of the mining API raise none.
     */
    private synchronized void loadClusters()
    {
        // Synchronized so concurrent callers load only once. After a failure m_clusters stays
        // null, so the next call retries.
        if (m_clusters != null)
            return;
        Connection dbConn = getDatabaseConnection();
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try
        {
            // Filled locally and published only after every row is read, so a failure never leaves
            // a partial cache.
            TreeMap clusters = new TreeMap();
            pStmt = dbConn.prepareStatement(getQuery(QRY_CLUSTERS, "ORDER BY id"));
            int ix = 1;
            pStmt.setString(ix++, getName());
            // A null cluster id selects all clusters. Rules is 1 so that rule_support and
            // rule_confidence are filled.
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
                // getInt gives 0 for SQL NULL, so the root's missing parent is stored as -1
                // instead.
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
