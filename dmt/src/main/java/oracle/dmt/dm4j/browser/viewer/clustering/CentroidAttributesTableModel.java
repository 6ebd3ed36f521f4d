/*
 * Builds a two-column table of a cluster's attribute names and centroid values, filled once in the
 * constructor from an ODMrCluster wrapper made from the model and cluster. Rows follow the key
 * order of the centroid TreeMap. Values are formatted to the user's chosen precision when that
 * preference is on, and otherwise shown as their plain string form. The same wrapper supplies an
 * attribute statistics set, which both lookup methods query, by row or by name, answering null on
 * any failure.
 */
package oracle.dmt.dm4j.browser.viewer.clustering;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import javax.datamining.clustering.Cluster;
import javax.datamining.clustering.ClusteringModel;
import javax.datamining.statistics.AttributeStatisticsSet;
import javax.datamining.statistics.UnivariateStatistics;
import javax.swing.table.AbstractTableModel;

import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.UserPreferences;

/**
 * Table Model for JTable in CentroidAttributesPanel.java
 * 
 * @see oracle.dmt.dm4j.browser.viewer.clustering.CentroidAttributesPanel
 */	
public class CentroidAttributesTableModel extends AbstractTableModel 
{
	
	/**
	 * Row i holds the attribute name in column 0 and the displayed centroid text in column 1.
	 */
	private 	Object[][]		m_data;
	public	String[] 			columns = new String[2];	
	private Cluster m_cluster = null;
	private AttributeStatisticsSet m_statsSet;
	private TreeMap  m_centroids;
	
	public CentroidAttributesTableModel(ClusteringModel miningModel, Cluster cluster)
	{
		m_cluster = cluster;
		columns[0] = DM4JResourceUtilities.getUIString("CLUST_CLUSTER_ATTRIBUTE");
		columns[1] = DM4JResourceUtilities.getUIString("CLUST_CLUSTER_CENTROID_VALUE");
		try
		{				
            ODMrCluster dm4jCluster = new ODMrCluster(miningModel,cluster);
           	m_statsSet = dm4jCluster.getStatistics();
            UserPreferences prefs = UserPreferences.getInstance();
 
			int precn = 4;
			boolean frmt = false;
			if (prefs.getClusterDetailsPrecisionOption())
			{
				frmt = true;
				precn = prefs.getClusterDetailsPrecisionDegree();
			}
			
			m_centroids = dm4jCluster.getCentroids();
			if (m_centroids != null && !m_centroids.isEmpty())
            {
 					// m_data is created only when there are centroids; if not, or if the build
 					// throws, it stays null and getRowCount reports no rows.
 					m_data = new Object[m_centroids.size()][2];
					int counter = 0;
					Set set = m_centroids.keySet();
					Iterator itr = set.iterator();
					while (itr.hasNext())
					{
						String key = (String)itr.next();
						m_data[counter][0] = key; 	
						Object entry = m_centroids.get(key);
						// A null centroid becomes an empty string before formatting, so
						// convertNumber hands it back unchanged.
						if (frmt)
							m_data[counter++][1] = convertNumber(entry!=null?entry.toString():"",precn);
						else
							m_data[counter++][1] = entry!=null?entry.toString():"";
					}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
			    
	}
	/**
	 * Parses s as a double and formats it with precn. Text that is not a number, such as a
	 * categorical centroid, is returned as given, and so is s when formatting throws.
	 */
	private String convertNumber(String s,int precn)
	{
		String convS = s;
		
		try
		{
			double value = Double.parseDouble(s);
			convS = DM4JNumericFormat.format(value,false,precn);
		}
		catch(NumberFormatException ne)
		{
			//may not be a number so just return input string
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return convS;
	}
		
    public Object getValueAt(int row, int column)
    {
		Object tableEntry = m_data[row][column];
		// An empty centroid cell is shown as a single space, so column 1 never renders null.
		if (column == 1 && tableEntry == null)
			tableEntry = " ";
    	return tableEntry;
    }

    
	/**
	 * The class is taken from row 0, so this needs at least one row to exist.
	 */
	public Class getColumnClass(int c) 
	{
		return getValueAt(0,c).getClass();
	}

	public int getColumnCount() 
	{
		return columns.length;
	}

	public String getColumnName(int c) 
	{
		return columns[c];
	}

    public int getRowCount()
    {
        return m_data == null ? 0 : m_data.length;
    }    

	/**
	 * Looks up statistics by the attribute name stored in the given model row. It returns null
	 * when the set has no such entry or the lookup throws.
	 */
	public UnivariateStatistics getUniVarStatsEntry(int rowIndex)
    {
    	String key = (String) m_data[rowIndex][0];
    	UnivariateStatistics value = null;
		try
		{
			value = m_statsSet.getStatistics(key);
		}
		catch(Exception ex)
		{
			value = null;
		}
		
		return value;
    }    

	public String getAttributeName(int rowIndex)
    {
    	String value = (String) m_data[rowIndex][0];
		return value;
    }    
    /**
     * Does the same lookup keyed directly by name. The panel passes names read from the sorted
     * view, so sorting does not affect the lookup.
     */
    public UnivariateStatistics getUniVarStatsEntry(String key)
    {
    	UnivariateStatistics value = null;
		try
		{
			value = m_statsSet.getStatistics(key);
		}
		catch(Exception ex)
		{
			value = null;
		}
		
		return value;
    }    
}
