/*
 * Creates and saves clustering build settings. construct obtains the clustering, O-Cluster and
 * k-means factories, which createFunctionSettings needs. createFunctionSettings sets the maximum
 * cluster count and algorithm settings for whichever algorithm the algorithm step selects, then
 * saves the result under the finish step's settings name. That name is kept in m_settingName so
 * that cleanUp can remove the saved object when the build is cancelable.
 */
package oracle.dmt.dm4j.wizard.director.minings;

import javax.datamining.NamedObject;
import javax.datamining.base.AlgorithmSettings;
import javax.datamining.clustering.ClusteringSettings;
import javax.datamining.clustering.ClusteringSettingsFactory;

import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ClusteringAlgorithmState;
import oracle.dmt.dm4j.wizard.state.miningsteps.FinishState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.jdm.algorithm.kmeans.OraKMeansSettings;
import oracle.dmt.jdm.algorithm.kmeans.OraKMeansSettingsFactory;
import oracle.dmt.jdm.algorithm.ocluster.OraOClusterSettings;
import oracle.dmt.jdm.algorithm.ocluster.OraOClusterSettingsFactory;

/**
 * A builder for the clustering build wizard.
 * 
 */
public class ClusteringModelBuildBuilder extends ModelBuildBuilder
{
    private ClusteringSettingsFactory m_clusFactory = null;
    private OraOClusterSettingsFactory m_oclusterFactory = null;
    private OraKMeansSettingsFactory m_kmeansFactory = null;

    /**
     * Unquoted settings name. It is set before saveObject runs, so it is non-null even when the
     * save fails, and cleanUp reads it.
     */
    private String m_settingName = null;
    public ClusteringModelBuildBuilder( WizardState state )
    {
        super( state );
    }

    public void construct() throws Exception
    {
        super.construct();

        // obtain the factory
        m_clusFactory = (ClusteringSettingsFactory)m_state.getJDMConnection().
            getFactory( "javax.datamining.clustering.ClusteringSettings" );
        // obtain the factory
        m_oclusterFactory = (OraOClusterSettingsFactory)m_state.getJDMConnection().
            getFactory( "oracle.dmt.jdm.algorithm.ocluster.OraOClusterSettings" );
        // The k-means factory is requested under the javax KMeansSettings name and cast to
        // OraKMeansSettingsFactory.
        m_kmeansFactory = (OraKMeansSettingsFactory)m_state.getJDMConnection().
            getFactory( "javax.datamining.algorithm.kmeans.KMeansSettings" );
    }
    
    /**
     * Returns at once when not cancelable, skipping super.cleanUp as well. Otherwise the saved
     * settings are removed under the quoted name, and any exception is ignored so that
     * super.cleanUp still runs.
     */
    public void cleanUp()
    {
        if (!m_isCancelable)
            return;

        try {
            // remove the build settings object from the database
            if(m_settingName != null) {
                String quotedSettingName = new StringBuffer().append("\"").append(m_settingName).append("\"").toString();
                m_state.getJDMConnection().removeObject(quotedSettingName, NamedObject.buildSettings);
            }
        } catch (Exception e) {
            // do nothing
        }        
        super.cleanUp();
    }
    /**
     * The O-Cluster branch sets only sensitivity and buffer size. The k-means branch sets error
     * tolerance, iterations, distance function, split criterion, bins, attribute support
     * percentage and block growth. Every value is read from the matching sub-state.
     */
    private  AlgorithmSettings buildAlgorithmSetting(ClusteringAlgorithmState state) throws Exception{


        OraOClusterSettings algSettings = null;
        OraKMeansSettings kmeansSettings = null;
        //determines which algorithm to use, KMeans or O-Cluster 
        boolean useOCluster = state.isOClusterSelected();
        //O-Cluster selected
        if(useOCluster){
            algSettings = m_oclusterFactory.create();
            //extracting information from state
            Double sensitivity = state.getOCluster().getSensitivity();
            Long maxBufSize = state.getOCluster().getMaximumBufferSize();
            //Setting them in the settings
            algSettings.setSensitivity(sensitivity);
            algSettings.setBufferSize(maxBufSize);

            return algSettings;
        }
        //KMeans selected
        else{
            kmeansSettings = m_kmeansFactory.create();
            //extracting information from state
            Double minError = state.getKMeans().getMinimumErrorTolerance();
            Double minSupport = state.getKMeans().getMinimumSupportPercentage();
            Integer maxIteration = state.getKMeans().getMaximumIterations();
            Integer bins = state.getKMeans().getNumberOfBins();
            Integer growth = state.getKMeans().getBlockGrowth();

            //setting them in the settings
            kmeansSettings.setMinErrorTolerance(minError);
            kmeansSettings.setMaxNumberOfIterations(maxIteration);
            kmeansSettings.setDistanceFunction(state.getKMeans().getDistanceFunction());
            kmeansSettings.setSplitCriterion(state.getKMeans().getSplitCriterion());
            kmeansSettings.setNumberOfBins(bins);
            kmeansSettings.setMinPercentageAtrrSupport(minSupport);
            kmeansSettings.setBlockGrowth(growth);

            return kmeansSettings;  
        }

    }

    protected String createFunctionSettings() throws Exception
    {

        FinishState finishStep = (FinishState) m_state.getStep(StepType.FINISH_STEP);

        ClusteringSettings clusSettings;
        try {
            // the clustering settings object, saved in the database
            clusSettings = (ClusteringSettings)m_clusFactory.create();
            ClusteringAlgorithmState state = (ClusteringAlgorithmState) m_state.getStep(StepType.ALGORITHM_STEP);
            // Holds the selected algorithm's cluster count; for example, k-means with 10 clusters
            // sets the maximum to 10.
            int blockGrowth = 0;
            if (state.isOClusterSelected())
                blockGrowth = state.getOClusterNumberOfClusters();
            else
                blockGrowth = state.getKMeansNumberOfClusters();
            clusSettings.setMaxNumberOfClusters(blockGrowth);
            clusSettings.setAlgorithmSettings(buildAlgorithmSetting(state));

            // save Mining Model Build settings
            m_settingName = DM4JStringUtils.trimDoubleQuotes(finishStep.getMiningSettingsName());
            String quotedClusSettingName = new StringBuffer().append("\"").append(m_settingName).append("\"").toString();
            this.m_state.getJDMConnection().
            saveObject( quotedClusSettingName, clusSettings, true );
        } catch ( Exception jdmme) {
            throw jdmme;            
        }
        return m_settingName;
    }
}
