/*
 * Builds clustering apply settings for the apply wizard. construct obtains the settings factory,
 * which createApplySettings needs, so construct must run first. The apply option step decides the
 * output mapping: top-N cluster ids mapped by rank, or probability, distance and fit columns for
 * chosen clusters. Exactly one of the two add methods acts on a given state because both test
 * isSpecificPredictions.
 */
package oracle.dmt.dm4j.wizard.director.minings;

import java.util.HashMap;
import java.util.Iterator;

import javax.datamining.clustering.ClusteringApplyContent;
import javax.datamining.clustering.ClusteringApplySettings;
import javax.datamining.clustering.ClusteringApplySettingsFactory;
import javax.datamining.task.apply.ApplySettings;

import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ClusteringApplyOutputOptionState;
import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * A builder for the clustering apply wizard.
 * 
 */
public class ClusteringModelApplyBuilder extends ModelApplyBuilder
{
	// aliases for cluster id, distance, and fit prediction columns
	public static String CLUSTER_ID_COLUMN_NAME = "CLUSTER_ID";
	public static String DISTANCE_COLUMN_NAME = "DIST";
	public static String FIT_COLUMN_NAME = "FIT";
	
	/**
	 * Stays null until construct runs.
	 */
	protected ClusteringApplySettingsFactory m_applySettingsFactory = null;
	
	public ClusteringModelApplyBuilder( WizardState state )
	{
		super( state );		
	}
	
	public void construct() throws Exception
	{
		super.construct();
		
		// obtain the factory
		m_applySettingsFactory = (ClusteringApplySettingsFactory)m_state.
			getJDMConnection().getFactory("javax.datamining.clustering.ClusteringApplySettings");
	}
	
	protected ApplySettings createApplySettings() throws Exception
	{
		return m_applySettingsFactory.create();			
	}
	
	/**
	 * Acts only when specific predictions are off. With topN 3 the cluster ids map by rank,
	 * ascending, to Top_0_Prediction, Top_1_Prediction and Top_2_Prediction. A topN of 0 passes an
	 * empty name array.
	 */
	protected void addApplyMultipleScoringItem( ApplySettings settings ) throws Exception
	{
		ClusteringApplySettings clusteringSettings = ((ClusteringApplySettings)settings);

		ClusteringApplyOutputOptionState clusteringApplyState = ((ClusteringApplyOutputOptionState)m_state.getStep(StepType.APPLY_OPTION_STEP));
		if(clusteringApplyState.isSpecificPredictions() == false) // then it is TopN predictions
		{

			ClusteringApplyContent clusterCont = ClusteringApplyContent.clusterIdentifier;
			
			int rank = 1;
			boolean ascending = true;
			int topN = clusteringApplyState.getNumberOfTopNPredictions(); 
			String[] outputColumnNames = new String[topN];
			
			for(int i =0; i<topN; i++)
			{
				outputColumnNames[i] = "Top_"+i+"_Prediction";
			}

			clusteringSettings.mapByRank(clusterCont,outputColumnNames,ascending);
		}
	}
	
	/**
	 * Acts only when specific predictions are on. Each chosen cluster id gets three columns whose
	 * suffix is the map value after trimDoubleQuotes. For example, cluster 5 with value Seg1 maps
	 * probability to "CLUSTER_ID_Seg1", distance to "DIST_Seg1" and fit to "FIT_Seg1", each
	 * wrapped in double quotes.
	 */
	protected void addApplyTargetProbabilityItem( ApplySettings settings ) throws Exception
	{
		ClusteringApplySettings clusteringSettings = ((ClusteringApplySettings)settings);
		ClusteringApplyOutputOptionState clusteringApplyState = ((ClusteringApplyOutputOptionState)m_state.getStep(StepType.APPLY_OPTION_STEP));
		if(clusteringApplyState.isSpecificPredictions() == true) // then get Specific predictions
		{		
			HashMap chosenClusterColumns = clusteringApplyState.getClusterPredictionColumns(true);

			Iterator iter = chosenClusterColumns.keySet().iterator();
			while(iter.hasNext())
			{
			Integer clusterId = (Integer)iter.next();
			String impactValue = DM4JStringUtils.trimDoubleQuotes((String) chosenClusterColumns.get(clusterId));

			clusteringSettings.mapByClusterIdentifier(ClusteringApplyContent.probability, clusterId, "\""+CLUSTER_ID_COLUMN_NAME+"_"+impactValue+ "\"");
			clusteringSettings.mapByClusterIdentifier(ClusteringApplyContent.distance, clusterId, "\""+DISTANCE_COLUMN_NAME+"_"+impactValue+ "\"");
			clusteringSettings.mapByClusterIdentifier(ClusteringApplyContent.qualityOfFit, clusterId, "\""+FIT_COLUMN_NAME+"_"+impactValue+"\"");
			} // end while
		}
	}
}
