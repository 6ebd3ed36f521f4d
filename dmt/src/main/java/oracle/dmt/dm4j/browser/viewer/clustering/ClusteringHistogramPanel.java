/*
 * Charts how one attribute's values are spread within a cluster, drawing into a Graph that the
 * caller creates and reuses across panels. The constructor records whether the model was built
 * with k-means settings, places an export button above the graph, and then turns the statistics'
 * probabilities and bins into row titles and frequency data for a data source set on the graph.
 * Under k-means, interval bins are labelled by their start and end points, and each probability
 * becomes a whole-number percentage of the probability total. Otherwise interval bins are labelled
 * by index and probabilities are scaled by 100. String bins are labelled by their text in both
 * cases.
 */
package oracle.dmt.dm4j.browser.viewer.clustering;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.datamining.algorithm.kmeans.KMeansSettings;
import javax.datamining.clustering.Cluster;
import javax.datamining.clustering.ClusteringModel;
import javax.datamining.clustering.ClusteringSettings;
import javax.datamining.statistics.UnivariateStatistics;
import javax.swing.JButton;
import javax.swing.JFrame;

import oracle.dmt.dm4j.DM4JCommonUIUtils;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.IconManager;
import oracle.dmt.dm4j.browser.LocalXMLDataSource;
import oracle.dmt.dm4j.browser.UserPreferences;
import oracle.dmt.dm4j.browser.viewer.export.ExportChartDialog;
import oracle.dmt.jdm.data.OraInterval;
import oracle.dss.graph.Graph;

/**
 * A JPanel which displays an attribute's statistical values 
 * for a selected cluster. <p> 
 */
public class ClusteringHistogramPanel extends GriddedPanel
{
	private	UnivariateStatistics			m_stats;
	/**
	 * True when the build's algorithm settings are KMeansSettings; it selects the interval
	 * labelling and the normalisation by total.
	 */
	private boolean							m_bKmeans = false;
	private Cluster							m_cluster = null;
	private String							m_attributeName = null;
	/**
	 * This panel only sets titles and data on the graph; the caller keeps and reuses the same
	 * instance.
	 */
	private Graph							m_graph = null;
	
	public ClusteringHistogramPanel(ClusteringModel miningModel, UnivariateStatistics stats, Cluster cluster, String attributeName, Graph graph)
	{
		m_bKmeans = (((ClusteringSettings)miningModel.getBuildSettings()).getAlgorithmSettings() instanceof KMeansSettings);
		m_stats = stats;
		m_cluster = cluster;
		m_attributeName = attributeName;
		m_graph = graph;
    		
		try 
		{
			jbInit();
			runTimePanelLoad();
		} 
		catch(Exception e) 
		{ 
			e.printStackTrace();
		}
	}
	public String getHelpId()
	{
		return "CLUSTERING_HISTOGRAM";
	}	
	
	private void jbInit() throws Exception 
	{
		int 	row = 0;
		
		final ClusteringHistogramPanel thisPanel = this;
		
		// The export button saves the current graph through a chart export dialog, but only when
		// the dialog was not cancelled.
		JButton importButton = new JButton(IconManager.createIcon("oracle/dmt/dm4j/browser/resource/images/save.gif"));
		importButton.setToolTipText(DM4JResourceUtilities.getUIString("COMMON_EXPORT"));
		addAnchoredComponent(importButton, 							// Component to add
						 new Insets(7, 0, 0, 10),			// Insets
						 row++,		 								// Row number
						 2,											// Column number
						 2,											// Row span
						 1,											// Column span
						 GridBagConstraints.SOUTHEAST );			// Justification
		
		importButton.addActionListener(new ActionListener()	
		{
			public void actionPerformed(ActionEvent e) 
			{
				try
				{
					BrowserUtils.getBundleInstance();
					JFrame f = (JFrame)DM4JCommonUIUtils.getParentWindow(thisPanel);		
					ExportChartDialog d =  new ExportChartDialog(f,DM4JResourceUtilities.getUIString("COMMON_SAVE_FILE_AS"));
					if ( false == d.isCancelled() )
					{
						d.export(m_graph);
					}
				}
				catch (Exception exc)
				{
					exc.printStackTrace();
				}
			}
		});
				
		addComponent(	m_graph, 						// Component to add
						GriddedPanel.MIDLABELITEMINSETS,// Insets
						row,							// Row number
						2,								// Column number
						2,								// Row span
						2,								// Column span
						GridBagConstraints.NORTHWEST,	// Justification
						GridBagConstraints.BOTH);		// Fill value
						    
	}

    // Populates the graph.
    private void runTimePanelLoad() throws Exception {
		
		Object[][] gData = null;
		Object[] gRowTitles = null;
		Object[] gColumnTitles = null;

		UserPreferences prefs = UserPreferences.getInstance();
		
		// A precision of 4 is replaced by the user's setting whenever the precision option is on.
		int precn = 4;
		boolean frmt = false;
		if (prefs.getClusterDetailsPrecisionOption())
		{
			frmt = true;
			precn = prefs.getClusterDetailsPrecisionDegree();
		}
		try
		{	
			double total = 0.0;
			double[] probArr = m_stats.getProbabilities();	
	
			// With null or empty probabilities, the data and titles stay null and are passed to
			// the data source that way.
			if (probArr != null && 0 != probArr.length)
			{
				if (m_bKmeans)
					for (int i=0; i < probArr.length; i++)
						total += probArr[i];
				// There is one chart row per probability. If the bins are missing or their count
				// differs, the rows stay allocated but their cells stay null.
				int size = probArr.length;
				gData = new Object[size][1];
				gRowTitles = new Object[size];
				gColumnTitles = new Object[]{DM4JResourceUtilities.getUIString("CLUST_HIST_FREQ")};		
	
				//get the bins.
				Object[] bins = m_stats.getValues();	
		
				if ( bins != null && bins.length == size)
				{
					// The type of the first bin decides how every bin is labelled and cast.
					if (bins[0] instanceof OraInterval)
					{
						OraInterval[] ival = (OraInterval[])bins;
						for (int i=0; i < size; i++)
						{
							if (m_bKmeans)
							{
								if (frmt)
									gRowTitles[i] = String.valueOf("") +
										DM4JNumericFormat.format(ival[i].getStartPoint(),false,precn)+"-"+
										DM4JNumericFormat.format(ival[i].getEndPoint(),false,precn);
								else						
									gRowTitles[i] = String.valueOf("") + 
										ival[i].getStartPoint()+"-"+ival[i].getEndPoint();
							}
							else
								gRowTitles[i] = String.valueOf(i);
	
							// Example under k-means: probabilities 0.2, 0.3 and 0.1 give a total
							// of 0.6, so bin 0 becomes 0.2*100/0.6 = 33.33. Without k-means, the
							// same bin becomes 20.
							double fvalue = probArr[i]*100.0;
							if (m_bKmeans)
								fvalue = fvalue/total;
							
							// The long cast truncates, so 33.33 is stored as 33 and the bars may
							// sum to less than 100.
							gData[i][0] = new Long((long)fvalue);
						}
					}
					else if (bins[0] instanceof String)
					{
						for (int i=0; i < size; i++)
						{
							gRowTitles[i] = bins[i].toString();
		
							double fvalue = probArr[i]*100.0;
							if (m_bKmeans)
								fvalue = fvalue/total;
							gData[i][0] = new Long((long)fvalue);
		
						}
					}
				}
				
			}
		}
		catch(Exception ex)
		{
			// Rethrowing skips the title and data setup below. The constructor then catches the
			// exception and only prints it.
			throw ex;
		}
	
			// The titles name the attribute. The legend is hidden because there is a single
			// frequency column.
			m_graph.getTitle().setText(DM4JResourceUtilities.getUIString("CLUST_HIST_FOR")+m_attributeName);	
			m_graph.getO1Title().setText(DM4JResourceUtilities.getUIString("CLUST_HIST_VALUES"));	
			m_graph.getY1Title().setText(DM4JResourceUtilities.getUIString("CLUST_HIST_FREQ"));	
			m_graph.getPFJ().setDisplay(m_graph.getPFJ().getLegendArea(), false);
			m_graph.setScrollbarPresenceGroups(1);
			m_graph.setDataRowShownAsASeries(true);
			// Bin labels become the row titles, with one frequency column holding the percentages.
			m_graph.setDataSource(new LocalXMLDataSource(gRowTitles,gColumnTitles,gData));
			
    }
	
	
}
