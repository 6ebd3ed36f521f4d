/*
 * Builds histogram statistics per attribute for one cluster of a clustering model by querying the
 * database, and caches each result by attribute name. getStatistics(String) chooses the SQL from
 * the build transformation. It uses either the model's plain query, a get_model_details_km query
 * that undoes normalization with the scale and shift table, or a get_model_details_oc query that
 * swaps bin labels for values from the binning tables. The query is bound with model name, cluster
 * id and attribute name, and its rows become HistogramPoints. These are turned into numeric
 * intervals or a category set inside an ODMrOraUnivariateStatistics. Bin-table column lists are
 * loaded lazily into fields, and getStatistics() returns only attributes already fetched or added.
 */
package oracle.dmt.dm4j.browser.viewer.clustering;

import java.math.BigDecimal;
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

import oracle.dmt.dm4j.browser.UserPreferences;
import oracle.dmt.jdm.OraDMObject;
import oracle.dmt.jdm.algorithm.kmeans.OraKMeansSettings;
import oracle.dmt.jdm.clustering.OraClusteringModel;
import oracle.dmt.jdm.data.OraCategorySet;
import oracle.dmt.jdm.data.OraInterval;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.transform.OraTransformation;
import oracle.dmt.jdm.transform.binning.OraBinningTransform;
import oracle.dmt.jdm.transform.normalize.OraNormalizeTransform;

/**
 * This class provides attribute statistics for one cluster of a clustering model,
 * read on demand from the model's histograms.
 */
public class ODMrOraAttributeStatisticsSet extends OraDMObject implements AttributeStatisticsSet {
	/**
	 * Base histogram query. The text substituted for {0} must supply the subquery's FROM clause
	 * and close it as alias a, because a.histogram is referenced right after it.
	 */
	private static String QRY_CLUSTER_HISTOGRAM_ATTRIBUTE = 
		"SELECT " + 
		"	hg.bin_id			hist_bin_id, " +
		"	hg.lower_bound		hist_lower_bound, " +
		"	hg.upper_bound		hist_upper_bound, " +
		"	hg.label			hist_label, " +
		"	hg.count			hist_frequency " +
		"FROM (SELECT * {0} " +
		"   ,TABLE(a.histogram) hg " +
		"   ORDER by hist_bin_id";
		
	/**
	 * Suffix passed to the model's getQuery whenever no decoding is done.
	 */
	private static String ORDER_BY_ID	      = "ORDER BY id";
	
	// decode label
    private static String QRY_DECODE_CLUSTER_HISTOGRAM_KM = 		
      "WITH label_view as " +
      " ( SELECT col, shift, scale " +
      "     FROM {0} ) " +
      "SELECT " +  
      "  hg.attribute_name                hist_attribute_name, " + 
      "  hg.bin_id                        hist_bin_id, " + 
      "  (hg.lower_bound*l.scale)+l.shift hist_lower_bound, " +
      "  (hg.upper_bound*l.scale)+l.shift hist_upper_bound, " +
      "  (TO_NCHAR( ((hg.lower_bound*l.scale)+l.shift), '''9.99EEEE''' ) || ''':''' || " +
      "   TO_NCHAR( ((hg.upper_bound*l.scale)+l.shift), '''9.99EEEE''' ) ) hist_label, " + 
      "  hg.count                         hist_frequency " +
      "FROM (SELECT * "+
      "  FROM TABLE(dbms_data_mining.get_model_details_km(?, ?, ?, ?, ?, ?))) a " +
      "  ,TABLE(a.histogram) hg " +
      "  ,label_view l " +
      "  WHERE hg.attribute_name = l.col (+) " +
      "  ORDER by hist_bin_id"; 
    
    /**
     * Starts partway through a WITH clause, so it only forms valid SQL when appended after one of
     * the DECODE_VIEW prefixes, as getHistogramQueryDecode does. The label comes from label_view
     * for the matching column and bin, or falls back to the model's own label.
     */
    private static String QRY_DECODE_CLUSTER_HISTOGRAM_OC_NUM =     
	  "    FROM {0} ) ) " + 
      "SELECT " + 
      "  hg.attribute_name 				      hist_attribute_name, " +
      "  hg.bin_id 					          hist_bin_id, " +
      "  hg.lower_bound 					  hist_lower_bound, " +
      "  hg.upper_bound 					  hist_upper_bound, " +
      "  NVL((select label from label_view l where hg.bin_id=l.bin and   l.col=hg.attribute_name), hg.label )  hist_label, " +
      "  hg.count 	                          hist_frequency " +
      "FROM (SELECT * " +	
      "  FROM TABLE(dbms_data_mining.get_model_details_oc(?, ?, ?, ?, ?, ?))) a " +
      "  ,TABLE(a.histogram) hg " +
	  "  ,label_view l " +
	  "  WHERE hg.attribute_name = l.col AND hg.bin_id = l.bin order by hist_attribute_name, hist_bin_id ";

    
   /**
    * Joins the histogram label to the categorical bin table's bin column, and NVL replaces the
    * label with that row's val when it is present.
    */
   private static String QRY_DECODE_CLUSTER_HISTOGRAM_OC_CAT = 
      " WITH label_view as ( SELECT col, bin, val FROM {0} ) " +
      "SELECT " + 
      "  hg.attribute_name 			    hist_attribute_name, " +
      "  hg.bin_id 					    hist_bin_id, " +
      "  hg.lower_bound 				    hist_lower_bound, " +
      "  hg.upper_bound 				    hist_upper_bound, " +
      "  NVL( val,                        hg.label) hist_label, " +
      "  hg.count 	                    hist_frequency " +  
      " FROM (SELECT * " +
      "  FROM TABLE(dbms_data_mining.get_model_details_oc(?, ?, ?, ?, ?, ?))) a " +
      "  ,TABLE(a.histogram) hg " +
      "  ,label_view l " +
      "  WHERE hg.attribute_name = l.col AND hg.label = l.bin  ORDER BY hg.label, hist_bin_id ";

	
	/**
	 * Column aliases shared by every histogram query; each query must alias its columns with
	 * exactly these names, since rows are read by label.
	 */
	private static final String hist_bin_id 	   = "hist_bin_id";
	private static final String hist_lower_bound   = "hist_lower_bound" ;
	private static final String hist_upper_bound   = "hist_upper_bound" ;
	private static final String hist_label		   = "hist_label";
	private static final String hist_frequency	   = "hist_frequency";


	// stores attribute summary statistics	
	private Hashtable m_attrStatisticsMap = new Hashtable();
	
	/**
	 * Signature of the model, used to find each attribute's type and data type.
	 */
	private ModelSignature m_modelSignature;
	/**
	 * Build transformation; null means the histogram is read undecoded, and only normalize or
	 * binning transforms are accepted otherwise.
	 */
	private OraTransformation m_buildTransform;
	private int m_clusterId;
	private String m_modelName;
	private OraClusteringModel m_model;	
	
	
	// columns listed in the numerical and categorical bin tables
	private Hashtable m_numAttributeMap;
	/**
	 * Null until loaded, and stays null when the load finds no rows or fails, so each later call
	 * retries the query; keys and values are the same column name, only presence matters.
	 */
	private Hashtable m_catAttributeMap;
	
    /** 
	 *  Stores the model, signature and build transform used to read the
	 *  statistics of one cluster on demand.
	 *  
	 *  @param clusterId the particular clusterId for this Root or Cluster
	 */
	public ODMrOraAttributeStatisticsSet (
		OraConnection conn,
		OraClusteringModel buildModel,
		ModelSignature sig,
		String modelName, 
		int clusterId,
		OraTransformation buildTrans) 
	{
		// Only stores references; no database work happens until statistics are requested.
		super(conn, null);
		m_modelSignature = sig;
		m_modelName = modelName;
		m_clusterId = clusterId;
		m_buildTransform = buildTrans;
		m_model = buildModel;
	}

	
	/** 
	 *  Determines if the attribute was build as a categorical attribute
	 */	
	private boolean isCategoricallyBinned( Connection conn, String attribute )
	{
		// On first use loads the categorical bin table's column list; a repeated lookup after a
		// successful load is a plain hashtable check.
		if (m_catAttributeMap != null)
			return (null != m_catAttributeMap.get(attribute));
		else
        	m_catAttributeMap = isBinned( conn, attribute, false );
		
        if (m_catAttributeMap == null)
        	return false;
        
		return (null != m_catAttributeMap.get(attribute));
	}

	/** 
	 *  Determines if the attribute was build as a numerical attribute
	 */	
	private boolean isNumericallyBinned( Connection conn, String attribute )
	{
		// Same lazy pattern as isCategoricallyBinned, but against the numerical bin table.
		if (m_numAttributeMap != null)
			return (null != m_numAttributeMap.get(attribute));
		else
        	m_numAttributeMap = isBinned( conn, attribute, true );
		
        if (m_numAttributeMap == null)
        	return false;
        
		return (null != m_numAttributeMap.get(attribute));		
	}

	/** 
	 *  Loads the columns listed in the numerical or categorical bin table
	 */	
	private Hashtable isBinned( Connection conn, String attribute, boolean numerical )
	{
		Hashtable attributes = null;
		
        // getXformTableName returns the numerical or categorical bin table, so the distinct COL
        // values list every attribute that table bins.
        String query = new StringBuffer().append( "SELECT distinct COL FROM " )
        	.append( getXformTableName( numerical )).toString();
        
        Statement stmt = null;
        ResultSet rset = null;
        try
        {
			stmt = conn.createStatement();
			rset = stmt.executeQuery(query);
			
			// The hashtable is created only when a row exists, so an empty table yields null, the
			// same result as a failed query.
			while (rset.next())
			{
				String col = rset.getString(1);
				if (attributes == null)
					attributes = new Hashtable();
					
				attributes.put(col, col);
			}
			
        }
        catch (Exception ex)
        {
        	System.out.println( ex );
        	// On any failure the partial list is dropped, so callers never see a half-loaded set
        	// of columns.
        	if (attributes != null)
        	{
        		attributes.clear();
        		attributes = null;
        	}
        }
        finally
        {
			// close cursor
			try { rset.close(); stmt.close(); } 
			catch (Exception ex) {}
        }
        
	    return attributes;
	}

	
	/**
	 * @param attributeName
	 * @return the statistics object for given attribute name
	 */
	public UnivariateStatistics getStatistics(String attributeName) throws JDMException
    {
		// check if we have already created an UnivariateStatistics object
		// for this attribute. If so, return the existing object
		UnivariateStatistics stats = (UnivariateStatistics)m_attrStatisticsMap.get(attributeName);
		// Only non-empty results are cached; an attribute with no histogram rows or a failed query
		// returns null and is queried again next time.
		if (stats != null)
			return stats;

		// vector holding HistogramPoint(s)
		Vector histogramPoints = new Vector();

		Connection conn = getDatabaseConnection();
		
		// get the signature for given attribute
		SignatureAttribute sigAttribute = m_modelSignature.getAttribute(attributeName);
		AttributeType sigAttrType = sigAttribute.getAttributeType();
		
		String query;
		
		// Set when the attribute went through a bin table, which forces the category-set branch
		// below even for a numerical signature attribute.
		boolean binned = false;

		
		// Query choice: null transform uses the plain query; a normalize transform decodes only
		// for a non-zero scale; a binning transform decodes if the attribute is in either bin
		// table; any other transform raises JDMException.
		if (m_buildTransform != null)
		{
			String preQuery = "";
			
			if (m_buildTransform instanceof OraNormalizeTransform)
			{
				// decode only when the attribute has a non-zero scale
				Double scale = getScale( conn, attributeName );
				if ((null != scale) && scale.doubleValue() != 0)
					query = getHistogramQueryDecode(QRY_CLUSTER_HISTOGRAM_ATTRIBUTE, null, true);
				else
					query =	  m_model.getQuery( QRY_CLUSTER_HISTOGRAM_ATTRIBUTE, ORDER_BY_ID );
			}
			else if (m_buildTransform instanceof OraBinningTransform)
			{
				// check if attribute was binned;
				if (isNumericallyBinned( conn, attributeName ))
				{
					// isNumerical=true selects the numerical bin table and, for non-K-Means
					// models, the numeric decode text with its view prefix.
					query = getHistogramQueryDecode(QRY_CLUSTER_HISTOGRAM_ATTRIBUTE, null, true);
					binned = true;
				}
				else if (isCategoricallyBinned( conn, attributeName ))
				{
					// categorically binned by the user
					query = getHistogramQueryDecode(QRY_CLUSTER_HISTOGRAM_ATTRIBUTE, null, false);
					binned = true;
				}
				else
					query =	  m_model.getQuery( QRY_CLUSTER_HISTOGRAM_ATTRIBUTE, ORDER_BY_ID );				
			}
			else
				throw new JDMException();
		}
		else
			query =	  m_model.getQuery( QRY_CLUSTER_HISTOGRAM_ATTRIBUTE, ORDER_BY_ID );
		
		
		// resultset and statement
		PreparedStatement stmt = null;
		ResultSet rset = null;
		UnivariateStatistics univStat = null;
        // Bind index shared by the six ? markers that every query form passes to the model-details
        // function.
        int n = 1;
        
		try
		{		
			stmt = conn.prepareStatement( query );
			
			stmt.setString(n++, m_modelName );
			stmt.setInt(n++,    m_clusterId );
			stmt.setString(n++, attributeName );
			// The last three of the six function arguments, bound as 0, 1, 0 for every query.
			stmt.setInt(n++,    0);
			stmt.setInt(n++,    1);
			stmt.setInt(n++,    0);

			// execute query on database. get histogram data
			rset = stmt.executeQuery();		
		
			// bin id, later reused as index into histogramPoints
            int hp = 0;
            Double d_dummy = null;
            
            // get result set data and populate histogramPoints
            while (rset.next())
            {
                // The bin id is read but not used for placement; arrays below are filled by row
                // position, so the ORDER BY in the query decides their order.
                hp = rset.getInt(hist_bin_id);
                double ld = rset.getDouble(hist_lower_bound);
                // getDouble returns 0 for SQL NULL, so wasNull, checked right after that getter,
                // is the only way to keep a missing bound as null.
                Double dLowerBound = rset.wasNull() ? d_dummy : new Double(ld);

				double ud = rset.getDouble(hist_upper_bound);
                Double dUpperBound = rset.wasNull() ? d_dummy : new Double(ud);
                
                String label = rset.getString(hist_label);
                double freq = rset.getDouble(hist_frequency);
                histogramPoints.add( new HistogramPoint(hp, dLowerBound, dUpperBound, label, freq));
            }
		
            // if something was added to histogramPoints vector, create new
            // UnivariateStatistics object
            if (!histogramPoints.isEmpty())
            {
				// vector --> double[] for values and bin boundaries
				int fsize = histogramPoints.size();
				double values[] = new double[fsize];		

				// A numerical attribute that was not binned gets interval boundaries; categorical
				// attributes and binned numerical attributes get their bin labels as categories.
				if (sigAttrType.equals(AttributeType.numerical)  && !binned)
				{
					// interval boundaries for Numerical Attributes
					OraInterval boundaries[] = new OraInterval[fsize];
					
					for (int i=0; i < fsize; i++)
					{
						hp = i;
						HistogramPoint hpoint = (HistogramPoint)histogramPoints.elementAt(hp);
				    	// A null bound, such as a K-Means attribute without a normalization row,
				    	// becomes 0.0 in the interval.
				    	boundaries[i] = new OraInterval(getConnection(),
				    		hpoint.dLowerBound!=null ? hpoint.dLowerBound.doubleValue() : 0.0, 
				    		hpoint.dUpperBound!=null ? hpoint.dUpperBound.doubleValue() : 0.0, 
				    		IntervalClosure.closedClosed);
				    	// Each bin's value is its count from hist_frequency.
				    	values[i] = hpoint.value;
					}


					// create new UnivariateStatistics object for this
					// attribute
					univStat = new ODMrOraUnivariateStatistics(
						getConnection(),
						attributeName,
						sigAttribute,
						boundaries,
						values, binned);
					
				} // end if
				else
				{
					// category set of bin labels
					OraCategorySet bounds = new OraCategorySet(getConnection(), sigAttribute.getDataType());
			
					for (int i=0; i < fsize; i++)
					{
						hp = i;
						HistogramPoint hpoint = (HistogramPoint)histogramPoints.elementAt(hp);
				    	// The label is the decoded label when a decode query was used, otherwise
				    	// the model's own bin label.
				    	bounds.addCategory(hpoint.label,
							CategoryProperty.valid);
				    	values[i] = hpoint.value;
					}
					
					// create new UnivariateStatistics object for this
					// attribute
					univStat = new ODMrOraUnivariateStatistics(
						getConnection(),
						attributeName,
						sigAttribute,
						bounds,
						values, 
						binned);
				}

				// add attributeName and corresponding univariate statistics to the 
				// hashtable
				if (univStat != null)
					addAttributeStatistics(attributeName, univStat);
            } // end if	
        }
		catch (SQLException ex)
		{
			// SQL failures are only logged; univStat stays null and nothing is cached, while other
			// exceptions propagate to the caller.
			System.out.println(ex);
			ex.printStackTrace();
		}
		finally
		{
			// close cursor
			try{if (rset != null) rset.close();} catch (SQLException e2){}
			try{if (stmt != null) stmt.close();} catch (SQLException e2){}
		}
		
		// return new UnivariateStatistics object		
		return univStat;
	}	
	
	
	/**
	 * Add attribute statistics to the hashtable
	 * @param attributeName attribute name
	 * @param univStat attribute statistics
	 */
	public void addAttributeStatistics(String attributeName, UnivariateStatistics univStat)
	{
		// Replaces any earlier entry, and a caller can seed statistics that getStatistics(name)
		// then returns without querying.
		this.m_attrStatisticsMap.put(attributeName, univStat);
	}

	
	/**
	 *  Return a histogram query that decodes the bin labels, using a view
	 *  for ROUNDED numbers when the precision option is set
	 */
    private String getHistogramQueryDecode (String strQuery, String strQuerySuffix, 
   	        boolean isNumerical)
    {
	  String strNewQuery = null;
	  MiningAlgorithm mining_algo = m_model.getMiningAlgorithm();
	  UserPreferences userPrefs = UserPreferences.getInstance ();
	  // Precision settings apply only to the get_model_details_oc path; the K-Means branch ignores
	  // them.
	  boolean isPrecisionOff = true;
	  int precisionDegree = 4;

      if (true == userPrefs.getClusterDetailsPrecisionOption())
      {
	     isPrecisionOff = false;
	     precisionDegree = userPrefs.getClusterDetailsPrecisionDegree();       
      }
       
      // K-Means models decode only when built with euclidean distance on a normalize transform;
      // otherwise the model's plain query is returned with the null suffix.
      if (true == mining_algo.equals(MiningAlgorithm.kMeans))
      {
    	// only euclidean models are decoded; others use the plain query
          if (!isEucledian() || !(m_buildTransform instanceof OraNormalizeTransform))
          {
             return m_model.getQuery (strQuery, strQuerySuffix);	
          }  
          else
          {
             // The normalization definition table name fills {0} in label_view.
             strNewQuery = MessageFormat.format (QRY_DECODE_CLUSTER_HISTOGRAM_KM, 
		    	new String[] {getNormTableName()});
          }
      }
      else if (!isPrecisionOff)
      {
          // With precision on, numerical attributes get the rounded view prefix formatted with the
          // user's degree, for example 2, while categorical attributes get no prefix.
          strNewQuery = new StringBuffer ()
	        .append (isNumerical ? MessageFormat.format (
		       ODMrOraClusteringModel.DECODE_VIEW_ROUNDED, 
		       new String[] {String.valueOf (precisionDegree)}): "")
	        .append (MessageFormat.format (isNumerical ? 
		       QRY_DECODE_CLUSTER_HISTOGRAM_OC_NUM :
		       QRY_DECODE_CLUSTER_HISTOGRAM_OC_CAT,
		          new String[] {getXformTableName(isNumerical)}
	        ))
	        .toString ();
	    }
	    else
	    {
	       // Without precision, the unrounded DECODE_VIEW prefix is prepended for numerical
	       // attributes only.
	       strNewQuery = new StringBuffer ()
	        .append (isNumerical ? ODMrOraClusteringModel.DECODE_VIEW : "")
	        .append (MessageFormat.format (isNumerical ? 
	           QRY_DECODE_CLUSTER_HISTOGRAM_OC_NUM : 
		       QRY_DECODE_CLUSTER_HISTOGRAM_OC_CAT,
		       new String[] {getXformTableName(isNumerical)})
	        )
	        .toString ();    	
	    }
	            
		return strNewQuery;    	
    }


    /**
     * Determine if the model build included euclidean distance function
     */
    private boolean isEucledian()
    {
    	AlgorithmSettings algo_settings = null;   	
    	ClusteringSettings build_settings = (ClusteringSettings)m_model.getBuildSettings();
        algo_settings = build_settings.getAlgorithmSettings();		
   

        // Any settings other than OraKMeansSettings count as not euclidean.
        if (algo_settings instanceof OraKMeansSettings)
        {
    	   ClusteringDistanceFunction func = ((OraKMeansSettings)algo_settings).getDistanceFunction();
        
	       if (func.equals(ClusteringDistanceFunction.euclidean))
	           return true;
        }
        return false;
    }    
    
	
	/**
	 *  Normalization definition table
	 */
	private String getNormTableName()
	{
		// Returns an empty name for other transforms; callers use it only after confirming a
		// normalize transform.
		if (m_buildTransform instanceof OraNormalizeTransform)
		{
			String s = ((OraNormalizeTransform) m_buildTransform).getNormalizationDefinitionTable();
			return s;
		}
		
		return "";
	}
	
	
	/** 
	 *  Determine the name of the numerical or categorical bin table
	 */	
	private String getXformTableName( boolean numerical )
	{
		// An empty name here would make isBinned's SELECT fail, so it is only reached under a
		// binning transform.
		if (false == m_buildTransform instanceof OraBinningTransform) { 
			return "";
		}
		
		return numerical ?
				 ((OraBinningTransform)m_buildTransform).getNumericalBinTable() :
				 ((OraBinningTransform)m_buildTransform).getCategoricalBinTable();		
	}

	
	/**
	 * Obtain scale value
	 */
	public Double getScale( Connection conn, String col ) throws JDMException
	{
		PreparedStatement pStmt = null;
		ResultSet rset = null;		
		BigDecimal scale = null;
		
		try
		{
			StringBuffer query = new StringBuffer();		
			query.append( "select SCALE from " );
			// If the transform is not a normalize transform, the cast fails inside the try and the
			// method returns null.
			query.append( ((OraNormalizeTransform) m_buildTransform).getNormalizationDefinitionTable() );
			query.append( " where COL = ?" );
			
			// prepareCall returns a CallableStatement, which is a PreparedStatement, so the plain
			// SELECT runs through it.
			pStmt = conn.prepareCall( query.toString() );
			// The name is uppercased, so it matches only COL values stored in upper case; a
			// missing row yields null, which the caller treats like a zero scale.
			pStmt.setString(1, col.toUpperCase());			
			rset = pStmt.executeQuery();

			if (rset.next())
				scale = rset.getBigDecimal(1);
		}
		catch (Exception ex)
		{
			// trap exception
			ex.printStackTrace();
		}
		finally
		{
			// close cursor
			try{if (rset != null) rset.close();} catch (SQLException e2){}
			try{if (pStmt != null) pStmt.close();} catch (SQLException e2){}
		}
		
		// BigDecimal is converted to Double for the null-or-zero check in getStatistics.
		return scale != null ? new Double(scale.doubleValue()) : null;
	}
	

	/**
	 * Not Required
	 */
	public Date getStatisticsTimestamp()
	{
		return null;
	}

	
	/**
	 * @param cap
	 *    Indicates possible capabilities
	 */
	public boolean supportsCapabiltiy(AttributeStatisticsSetCapability cap) throws JDMException
	{	
        // no capability is restricted
		return true;
	}


	/**
	 * Not Required
	 */
	public long getNumberOfCases()
	{
		// No case count is kept, so callers always get 0.
		return 0;
	}
	
	
	/**
	 * Return Collection of statistics objects
	 */
	public Collection getStatistics() throws JDMException
	{
		// allocate vector
		Vector stat = new Vector();
		
		// copy all cached statistics into the vector
		for (Enumeration e = m_attrStatisticsMap.elements(); e.hasMoreElements();)
           stat.add(e.nextElement());
           
        // A snapshot of cached statistics in hashtable order, which is unspecified; attributes
        // never requested by name are absent.
        return (Collection)stat;		
	}

		
	/**
	 * Inner class for HistogramPoint 
	 */	 
	class HistogramPoint
	{
		int binId;
		Double dLowerBound;
		Double dUpperBound;
		String label;
		/**
		 * Bin count from the histogram, copied into the statistics value array.
		 */
		double value;
		
		HistogramPoint (int binId, Double lowerBound, Double upperBound, String label, double value)
		{
			this.binId = binId;
			dLowerBound = lowerBound;
			dUpperBound = upperBound;
			this.label = label;
			this.value = value;
		}
	}            		
} // end of class
