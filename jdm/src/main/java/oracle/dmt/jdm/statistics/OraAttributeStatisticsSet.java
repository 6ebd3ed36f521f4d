/*
 * Builds per-attribute histogram statistics for one cluster of a clustering model, reading the
 * histogram from the database and caching each result by attribute name. getStatistics picks a
 * query from the build transformation: a normalization with a nonzero scale or a binning table for
 * the attribute leads to a decode query that relabels or rescales bins, and anything else uses the
 * model's own query built from the base template. Binning membership is read once per kind from
 * the bin table's distinct column names and kept in two maps. Each result row becomes a
 * HistogramPoint, and the points become either numeric intervals or a category set with matching
 * frequencies.
 */
package oracle.dmt.jdm.statistics;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.datamining.JDMException;
import javax.datamining.MiningAlgorithm;
import javax.datamining.algorithm.kmeans.ClusteringDistanceFunction;
import javax.datamining.base.AlgorithmSettings;
import javax.datamining.clustering.ClusteringSettings;
import javax.datamining.data.AttributeType;
import javax.datamining.data.CategoryProperty;
import javax.datamining.data.IntervalClosure;
import javax.datamining.data.ModelSignature;
import javax.datamining.data.SignatureAttribute;
import javax.datamining.statistics.AttributeStatisticsSet;
import javax.datamining.statistics.AttributeStatisticsSetCapability;
import javax.datamining.statistics.UnivariateStatistics;

import oracle.dmt.jdm.OraDMObject;
import oracle.dmt.jdm.algorithm.kmeans.OraKMeansSettings;
import oracle.dmt.jdm.clustering.OraClusteringModel;
import oracle.dmt.jdm.data.OraCategorySet;
import oracle.dmt.jdm.data.OraInterval;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.transform.OraTransformation;
import oracle.dmt.jdm.transform.binning.OraBinningTransform;
import oracle.dmt.jdm.transform.normalize.OraNormalizeTransform;
import oracle.dmt.jdm.transform.normalize.OraNormalizeTransformImpl;

/**
 * AttributeStatisticsSet implementation for Oracle JDM
 */
public class OraAttributeStatisticsSet extends OraDMObject implements AttributeStatisticsSet {

    // constants
    static private String QRY_CLUSTER_HISTOGRAM_ATTRIBUTE = 
        "SELECT          hg.bin_id                       hist_bin_id,         " +
        "hg.lower_bound                  hist_lower_bound,         " +
        "hg.upper_bound                  hist_upper_bound,         " +
        "hg.label                        hist_label,         " +
        "hg.count                        hist_frequency " +
        "FROM (SELECT *  {0}   " +
        ",TABLE(a.histogram) hg   " +
        "ORDER by hist_bin_id";
    
    /**
     * Opens a WITH clause that builds one label per bin from the bin table: last_value over the
     * preceding rows gives the previous boundary, so for a column with boundary values 10, 20, 30
     * the bins read "[,10]", "(10,20]" and "(20,30]" (Oracle treats the missing previous value as
     * empty text). It is left unclosed on purpose and only works with
     * QRY_DECODE_CLUSTER_HISTOGRAM_OC_NUM appended after it.
     */
    static private String DECODE_VIEW =
        "WITH label_view as (   " +
        "SELECT col, bin,    " +
        "Decode(bin,'1','[','(') || lv || ',' || val || ']' label     " +
        "FROM (SELECT col, bin, last_value(val) over ( PARTITION BY col ORDER BY val rows BETWEEN unbounded preceding AND 1 preceding) lv, val ";
        
    /**
     * Order clause handed to the model's getQuery together with the base histogram template when
     * no decode query applies.
     */
    static private String ORDER_BY_ID = "ORDER BY id";
    
    /**
     * Rescales normalized bounds back to the original units as bound*scale+shift, so a lower bound
     * of 0.5 with scale 100 and shift 20 becomes 70. The (+) outer join keeps histogram rows whose
     * attribute has no row in the normalization table. Quotes are tripled because the template
     * goes through MessageFormat, where '' yields one quote, so the SQL ends up with '9.99EEEE'
     * and ':'.
     */
    static private String QRY_DECODE_CLUSTER_HISTOGRAM_KM = 
        "WITH label_view as (  " +
        "SELECT col, shift, scale     " +
        "FROM {0} ) " +
        "SELECT  hg.attribute_name                hist_attribute_name,  " +
        "hg.bin_id                        hist_bin_id,  " +
        "(hg.lower_bound*l.scale)+l.shift hist_lower_bound, " +
        "(hg.upper_bound*l.scale)+l.shift hist_upper_bound, " +
        "(TO_NCHAR( ((hg.lower_bound*l.scale)+l.shift), '''9.99EEEE''' ) || ''':''' || TO_NCHAR( ((hg.upper_bound*l.scale)+l.shift), '''9.99EEEE''' ) ) hist_label,  " +
        "hg.count                         hist_frequency  " +
        "FROM (SELECT *  FROM TABLE(dbms_data_mining.get_model_details_km(?, ?, ?, ?, ?, ?))) a  " +
        ",TABLE(a.histogram) hg  " +
        ",label_view l  " +
        "WHERE hg.attribute_name = l.col (+)   ORDER by hist_bin_id";
     
     // continues the label view opened by DECODE_VIEW
     static private String QRY_DECODE_CLUSTER_HISTOGRAM_OC_NUM = 
        "    FROM {0} ) ) " +
        "SELECT  hg.attribute_name               hist_attribute_name,  " +
        "hg.bin_id                       hist_bin_id,  " +
        "hg.lower_bound                  hist_lower_bound,  " +
        "hg.upper_bound                  hist_upper_bound,   " +
        "NVL((select label from label_view l where hg.bin_id=l.bin and   l.col=hg.attribute_name), hg.label ) hist_label,  " +
        "hg.count                        hist_frequency  " +
        "FROM (SELECT *  FROM TABLE(dbms_data_mining.get_model_details_oc(?, ?, ?, ?, ?, ?))) a  " +
        ",TABLE(a.histogram) hg  " +
        ",label_view l  " +
        "WHERE hg.attribute_name = l.col AND hg.bin_id = l.bin order by hist_attribute_name, hist_bin_id ";
        
     /**
      * Replaces each bin id with the value stored for that bin in the categorical bin table,
      * falling back to the column name. Because the WHERE clause joins on both column and bin,
      * only bins that have a row in the bin table are returned.
      */
     static private String QRY_DECODE_CLUSTER_HISTOGRAM_OC_CAT = 
        " WITH label_view as ( " +
        "SELECT col, bin, val " +
        "FROM {0} ) " +
        "SELECT  hg.attribute_name               hist_attribute_name,  " +
        "hg.bin_id                       hist_bin_id,  " + 
        "hg.lower_bound                  hist_lower_bound,  " + 
        "hg.upper_bound                  hist_upper_bound,  " +
        "NVL((select val from label_view l where hg.bin_id=l.bin and l.col=hg.attribute_name), l.col) hist_label,  " +
        "hg.count                        hist_frequency   " +
        "FROM (SELECT *  FROM TABLE(dbms_data_mining.get_model_details_oc(?, ?, ?, ?, ?, ?))) a  " +
        ",TABLE(a.histogram) hg  " +
        ",label_view l  " +
        "WHERE hg.attribute_name = l.col AND hg.bin_id = l.bin order by hist_attribute_name, hist_bin_id ";
     
    // column aliases used by the histogram queries
    static private final String hist_bin_id      = "hist_bin_id";
    /**
     * These names must match the column aliases in every histogram query, because getStatistics
     * reads each row by alias rather than by position.
     */
    static private final String hist_lower_bound = "hist_lower_bound";
    static private final String hist_upper_bound = "hist_upper_bound";
    static private final String hist_label       = "hist_label";
    static private final String hist_frequency   = "hist_frequency";
    
    /**
     * Chooses the histogram query path: null means the plain model histogram, and any type other
     * than a normalization or binning transform makes getStatistics throw.
     */
    private OraTransformation m_buildTransform;
    
    // attribute statistics map
    private Hashtable m_attrStatisticsMap = new Hashtable();

    // model and cluster details
    private ModelSignature m_modelSignature;
    /**
     * Bound as the second query parameter, so every histogram read is limited to this one cluster.
     */
    private int m_clusterId;
    private String m_modelName;
    private OraClusteringModel m_model;
    /**
     * Stays null until the first numeric binning lookup, and stays null again if the bin table has
     * no rows or the lookup fails, in which case the table is queried again on the next call.
     */
    private Hashtable m_numAttributeMap;
    /**
     * Same lifecycle as m_numAttributeMap, filled from the categorical bin table.
     */
    private Hashtable m_catAttributeMap;

    /**
     * Standard constructor
     * 
     * @param dmeConn associated OraConnection for the object
     */
    public OraAttributeStatisticsSet(OraConnection dmeConn, OraClusteringModel model, ModelSignature modelSignature,
        int clusterId, OraTransformation buildTransform) {
        super(dmeConn, null);
        
        m_modelSignature = modelSignature;
        // The model must be non-null; its name is read once here and later bound as the first
        // query parameter.
        m_modelName      = model.getName();
        m_clusterId      = clusterId;
        m_buildTransform = buildTransform;
        m_model = model;
    }
    
    /**
     * Method which add a <code>UnivariateStatistics</code> to the <code>AttributeStatistics</code>
     * 
     * @param attributeName the name of the attribute
     * @param statistics the <code>UnivariateStatistics</code> of that attribute
     */
    public void addAttributeStatistics(String attributeName, UnivariateStatistics statistics) {
        // Replaces any statistics already stored under the same name; Hashtable rejects a null key
        // or value with a NullPointerException.
        m_attrStatisticsMap.put(attributeName,statistics);
    }
    
    /**
     * True when the attribute appears in the categorical bin table; the table is read only on the
     * first call that finds the map unset.
     */
    private boolean isCategoricallyBinned(Connection dbConn, String attributeName)
    {
        if ( m_catAttributeMap != null )
            return null != m_catAttributeMap.get(attributeName);
        
        m_catAttributeMap = isBinned(dbConn, attributeName, false);
        
        if (m_catAttributeMap == null)
            return false;
        
        return null != m_catAttributeMap.get(attributeName);
    }
    
    private boolean isNumericallyBinned(Connection dbConn, String attributeName)
    {
        // A cached map answers directly; the attributeName passed to isBinned is not used in its
        // SQL, so one query loads every binned column at once.
        if ( m_numAttributeMap != null )
            return null != m_numAttributeMap.get(attributeName);
        
        m_numAttributeMap = isBinned(dbConn, attributeName, true);
        
        if (m_numAttributeMap == null)
            return false;
        
        return null != m_numAttributeMap.get(attributeName);
    }
    
    /**
     * Returns a map keyed and valued by each distinct COL name in the chosen bin table, or null
     * when the table has no rows or the query fails, so callers must treat null as "not binned".
     */
    private Hashtable isBinned(Connection dbConn, String attributeName, boolean bNumeric)
    {
        Hashtable attributeMap = null;
        
        StringBuffer buffer = new StringBuffer();
        buffer.append("SELECT distinct COL FROM ");
        buffer.append(getXformTableName(bNumeric));
        String sql = buffer.toString();
        
        Statement stmt = null;
        ResultSet rs = null;
        
        try
        {
            stmt = dbConn.createStatement();
            rs = stmt.executeQuery(sql);
            
            while(rs.next())
            {
                String colName = rs.getString(1);
                // The map is created only when a first row arrives, which is why an empty table
                // yields null rather than an empty map.
                if (attributeMap == null)
                    attributeMap = new Hashtable();
                
                attributeMap.put(colName, colName);
            }
        }
        catch (Exception e)
        {
            // On failure the error is logged and null is returned, so the caller falls back to the
            // plain histogram query.
            logTrace(new StringBuffer()
                .append("Failed Operation: OraAttributeStatisticsSet.isBinned: Cluster id")
                .append(m_clusterId).toString(), e);
            getConnection().createRuntimeException("2002",
                    new Object[]{m_modelName}, null);
            attributeMap = null;
        }
        finally {
            // Each close sits in its own try so that a null rs or stmt, left behind when an
            // earlier step failed, cannot escape the method or stop the other close.
            try {rs.close(); } catch (Exception x) {}
            try {stmt.close(); } catch (Exception x) {}
        }
        
        return attributeMap;
    }
    
    /**
     * Returns the <code>UnivariateStatistics</code> for a given attribute name
     * 
     * @throws JDMException 
     */
    public UnivariateStatistics getStatistics(String attributeName) throws JDMException {
        
        // A cached or explicitly added result is returned without any database access.
        UnivariateStatistics uniStats = (UnivariateStatistics)m_attrStatisticsMap.get(attributeName);
        if( uniStats != null )
        {
            return uniStats;
        }
        
        Vector vHistogram = new Vector();
        
        // get histogram and create univariate statistics
        Connection dbConn = getDatabaseConnection();
        // The attribute's signature type decides below whether the bins become numeric intervals
        // or categories.
        SignatureAttribute sa = m_modelSignature.getAttribute(attributeName);
        AttributeType aType   = sa.getAttributeType();
        // Set only on the binning paths; when true, the rows are built as categories even for a
        // numerical attribute, because the bins carry labels rather than plain ranges.
        boolean bDecoded = false;
        String histogramQuery = "";
        
        if(m_buildTransform != null)
        {
            if(m_buildTransform instanceof OraNormalizeTransform)
            {
                // A null or zero scale means no usable rescaling, so the plain query is used
                // instead; bDecoded stays false on this path, so numerical attributes still become
                // intervals.
                Double scale = ((OraNormalizeTransformImpl)m_buildTransform).getScale(attributeName);
                
                if(scale != null && scale.doubleValue() != 0.0) 
                    histogramQuery= getHistogramQueryDecode(QRY_CLUSTER_HISTOGRAM_ATTRIBUTE, null, true);
                else 
                    histogramQuery= m_model.getQuery(QRY_CLUSTER_HISTOGRAM_ATTRIBUTE, ORDER_BY_ID);
            }
            else if(m_buildTransform instanceof OraBinningTransform)
            {
                // The numeric bin table is checked first, so an attribute listed in both tables
                // gets numeric range labels.
                if(isNumericallyBinned(dbConn, attributeName))
                {
                    histogramQuery = getHistogramQueryDecode(QRY_CLUSTER_HISTOGRAM_ATTRIBUTE, null, true);
                    bDecoded = true;
                }
                else if(isCategoricallyBinned(dbConn, attributeName))
                {
                    histogramQuery = getHistogramQueryDecode(QRY_CLUSTER_HISTOGRAM_ATTRIBUTE, null, false);
                    bDecoded = true;
                }
                else 
                    histogramQuery= m_model.getQuery(QRY_CLUSTER_HISTOGRAM_ATTRIBUTE, ORDER_BY_ID);
            }
            else         
                throw new JDMException(); 
        }     
        else
            histogramQuery= m_model.getQuery(QRY_CLUSTER_HISTOGRAM_ATTRIBUTE, ORDER_BY_ID);
  
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        int ind = 1;
        try 
        {
            // prepare and execute
            pStmt = dbConn.prepareStatement(histogramQuery);
            // Six parameters are bound in order as model name, cluster id, attribute name, 0, 1,
            // 0; every query chosen above must expose exactly these placeholders in this order.
            pStmt.setString(ind++,m_modelName);
            pStmt.setInt(ind++,m_clusterId);
            pStmt.setString(ind++,attributeName);
            pStmt.setInt(ind++, 0);
            pStmt.setInt(ind++, 1);
            pStmt.setInt(ind++, 0);
            rs = pStmt.executeQuery();
        
            while ( rs.next() )
            {
                int binId  = rs.getInt(hist_bin_id);
                
                double dValLow = rs.getDouble(hist_lower_bound);
                // getDouble returns 0 for SQL NULL, so wasNull is checked right after each read to
                // keep a missing bound as null rather than 0.
                Double dLowerBound = rs.wasNull() ? null : new Double(dValLow);
                
                double dValUpr = rs.getDouble(hist_upper_bound);
                Double dUpperBound = rs.wasNull() ? null : new Double(dValUpr);
                
                String label = rs.getString(hist_label);
                // A NULL count reads as 0 here.
                double frequency  = rs.getDouble(hist_frequency);
                
                HistogramPoint htPoint = new HistogramPoint(binId, dLowerBound, dUpperBound, label, frequency);
                vHistogram.add(htPoint);
            }
    
            // An empty histogram returns null and caches nothing, so a later call for the same
            // attribute queries again.
            if ( vHistogram.isEmpty() )
                return uniStats;
            
            int histSize = vHistogram.size();
            double[] frequencies = new double[histSize];
            
            if (aType.equals(AttributeType.numerical) && !bDecoded)
            {
                // create UnivariateStatistics
                OraInterval[] intervals = new OraInterval[histSize];
                
                for (int bin = 0; bin < histSize; bin++) 
                {
                    HistogramPoint hpoint = (HistogramPoint) vHistogram.elementAt(bin);
                    // A missing bound becomes 0 in the interval, and every bin is closed at both
                    // ends regardless of the source bounds.
                    intervals[bin] = new OraInterval(getConnection(), 
                        (hpoint.dLowerBound != null ? hpoint.dLowerBound.doubleValue() : 0),
                        (hpoint.dUpperBound != null ? hpoint.dUpperBound.doubleValue() : 0),
                         IntervalClosure.closedClosed); // [a, b], JDM
                    frequencies[bin] = hpoint.value;
                }
    
                // Frequencies are passed as doubles, which selects the constructor that stores
                // them as probabilities; getFrequencies on the result later truncates each one to
                // a long.
                uniStats = new OraUnivariateStatistics(getConnection(), attributeName, 
                    sa, intervals, frequencies, bDecoded);
            }
            else
            {
                // create CategorySet
                
                OraCategorySet catSet = new OraCategorySet(getConnection(), sa.getDataType());
                
                for (int bin = 0; bin < histSize; bin++) 
                {
                    HistogramPoint hpoint = (HistogramPoint) vHistogram.elementAt(bin);
                    // Each bin label becomes a valid category, and the frequency at the same index
                    // stays paired with it.
                    catSet.addCategory(hpoint.label,CategoryProperty.valid);
    
                    frequencies[bin] = hpoint.value;
                }
    
                // create categorical record univariate statistics
                uniStats = new OraUnivariateStatistics(getConnection(), attributeName, 
                    sa, catSet, frequencies, bDecoded);
            }
            // Only a successfully built result is cached, so failed or empty reads are retried on
            // the next call.
            if( uniStats != null )
            {
                addAttributeStatistics(attributeName,uniStats);
            }
        }
        catch (SQLException sqlExp) 
        {
            // On a database error the failure is logged and the method returns null, since
            // uniStats has not been assigned yet.
            logTrace(new StringBuffer()
                    .append("Failed Operation: OraAttributeStatisticsSet.getStatistics: Cluster id")
                    .append(m_clusterId).toString(), sqlExp);
            
            getConnection().createRuntimeException("2002",
                    new Object[]{m_modelName}, null);
        }
        finally 
        {
            try { if (rs != null) rs.close(); } catch (SQLException e) {}
            try { if (pStmt != null) pStmt.close(); } catch (SQLException e) {}
        }

        return uniStats;
    }

    /**
     * Returns a Collection of a all <code>UnivariateStatistics</code> for which it has statistics
     * 
     * @throws JDMException 
     */
    public Collection getStatistics() throws JDMException {
        
        // initialize vector
        Vector v = new Vector();
        
        // get the elements
        Enumeration en = m_attrStatisticsMap.elements();
        // Holds only the statistics already fetched by getStatistics(String) or added directly;
        // nothing is loaded from the database here.
        while (en.hasMoreElements()) {
            v.add(en.nextElement());
        }
        
        return v;
    }

    /**
     * Returns the timestamp of <code>AttributeStatisticsSet</code> statistics
     * 
     * @todo: the timestamp was not available
     */
    public Date getStatisticsTimestamp() {
        // No timestamp is tracked, so callers always get null.
        return null;
    }

    /**
     * Returns the number of cases in the database table associated with the data
     * for the <code>AttributeStatisticsSet</code> within the database
     * 
     * @todo: the number of cases was not available
     */
    public long getNumberOfCases() {
        // No case count is tracked, so this is always 0.
        return 0;
    }

    /**
     * Returns whether the given capability is supported; always true
     * 
     * @param capability the capability to test.
     * @throws JDMException 
     */
    public boolean supportsCapabiltiy(AttributeStatisticsSetCapability capability) throws JDMException {
        // Returns true for every capability without inspecting the argument.
        return true;
    }
    
    private String getXformTableName(boolean bNumeric)
    {
        // An empty name is returned for any transform that is not a binning transform.
        if(false == m_buildTransform instanceof OraBinningTransform) return "";
        
        return (bNumeric ? ((OraBinningTransform)m_buildTransform).getNumericalBinTable() :
        ((OraBinningTransform)m_buildTransform).getCategoricalBinTable());
    }
    
    /**
     * orderBy is used only when falling back to the model's own query; bNumeric picks the numeric
     * label view or the categorical label query.
     */
    private String getHistogramQueryDecode(String query, String orderBy, boolean bNumeric)
    {    
            String resultquery = null;
            
            MiningAlgorithm ma = m_model.getMiningAlgorithm();

            // For k-means, a decode query is returned only for euclidean distance with a
            // normalization transform; every other k-means case gets the plain model query.
            if(true == ma.equals(MiningAlgorithm.kMeans)) {
                // only euclidean k-means histograms are rescaled
                if(!isEucledian() || !(m_buildTransform instanceof OraNormalizeTransform))
                    return m_model.getQuery(query, orderBy);
                else 
                    resultquery = MessageFormat.format(QRY_DECODE_CLUSTER_HISTOGRAM_KM, new String[]{ getNormTableName() });
            }
            else {
                    // DECODE_VIEW is appended outside MessageFormat because its single quotes
                    // would be consumed as format escapes, while the OC template is formatted with
                    // the matching bin table name.
                    resultquery = new StringBuffer().append
                    (bNumeric ? DECODE_VIEW : "" ).append(
                    MessageFormat.format(bNumeric ? QRY_DECODE_CLUSTER_HISTOGRAM_OC_NUM
                        : QRY_DECODE_CLUSTER_HISTOGRAM_OC_CAT, new String[]{ getXformTableName(bNumeric) })).toString();
            }
            return resultquery;
    }
    
    /**
     * True only when the build settings hold k-means settings whose distance function is
     * euclidean.
     */
    private boolean isEucledian() {
        ClusteringDistanceFunction dFunction = null;
        // The model's build settings must be ClusteringSettings, or this cast throws
        // ClassCastException.
        ClusteringSettings buildSettings = (ClusteringSettings)m_model.getBuildSettings();      
        AlgorithmSettings algSettings = buildSettings.getAlgorithmSettings();

         if(algSettings instanceof OraKMeansSettings) {
            OraKMeansSettings kmSettings = (OraKMeansSettings) algSettings;
            dFunction  = kmSettings.getDistanceFunction();
            if ( dFunction.equals( ClusteringDistanceFunction.euclidean ) )
                return true;
         }
         return false;
    }
    
    private String getNormTableName()
    {
        // An empty name is returned for any transform that is not a normalization transform.
        if(m_buildTransform instanceof OraNormalizeTransform) return ((OraNormalizeTransform)m_buildTransform).getNormalizationDefinitionTable();
        
        return "";
    }
    
    /**
     * Holds one bin of a cluster histogram
     */
    class HistogramPoint {
        int binId;
        /**
         * Null stands for a SQL NULL bound, which is kept distinct from zero until the interval is
         * built.
         */
        Double dLowerBound;
        Double dUpperBound;
        String label;
        /**
         * The bin's count from the hist_frequency column.
         */
        double value;
        
        HistogramPoint(int binId, Double dLowerBound, Double dUpperBound, String label, double value) {
            this.binId = binId;
            this.dLowerBound = dLowerBound;
            this.dUpperBound = dUpperBound;
            this.label = label;
            this.value = value;
        }
    }
}
