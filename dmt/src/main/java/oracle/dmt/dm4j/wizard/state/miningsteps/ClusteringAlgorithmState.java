/*
 * Holds the clustering algorithm choice, k-means or O-Cluster, which the constructor fixes from
 * the activity type, along with lazily built settings objects for each algorithm. The number of
 * clusters is kept in the browser context's BuildStepOptions. Each cluster-count method casts
 * those options to KMeansBuildStepOptions or OClusterBuildStepOptions, so it must be called only
 * for the matching algorithm. Attribute and case counts are read from the wizard's data step.
 * validate delegates the cluster-count checks to the options and marks the step VALIDATED only
 * when the vector then holds no errors.
 */
package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.util.Vector;

import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.activity.steps.BuildStepOptions;
import oracle.dmt.dm4j.activity.steps.KMeansBuildStepOptions;
import oracle.dmt.dm4j.activity.steps.OClusterBuildStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.datasources.LDSDataSource;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.minings.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

public class ClusteringAlgorithmState extends WizardStepState {
    /**
     * k-means is selected 
     */ 
    private boolean    m_kmeansSelected = false;
    
    /**
     * basic clustering is selected 
     */ 
    private boolean    m_oclusterSelected = false;
      
    /**
     * Holds k-means settings
     */ 
    private KMeansAlgorithmState m_kmeansAlgorithmState;

    /**
     * Holds basic-clustering settings
     */ 
    private OClusterAlgorithmState m_oclusterAlgorithmState;
    
    /**
     * Taken from the browser context in the constructor; the cluster-count getters and setters
     * read and write through it.
     */
    private BuildStepOptions m_options=null;

    /**
     * Creates a new clustering algorithm state.
     * 
     * @param owner
     * @param id
     * @param type
     */
    public ClusteringAlgorithmState(WizardState owner, String id, StepType type) {
        super(owner, id, type);

        //initialize options if applicable
        BrowserContext bc = getparentWizardState().getBrowserContext();
        // This cast requires the context's options to be BuildStepOptions. The cluster-count
        // methods then narrow it to the subtype of the selected algorithm.
        m_options = (BuildStepOptions)bc.getOptions();

        // Exactly one flag is set: K_MEANS_CLUSTER selects k-means, and any other activity type
        // selects O-Cluster.
        if (bc.getActivity().getType() == ActivityType.K_MEANS_CLUSTER)
           m_kmeansSelected = true;
        else
           m_oclusterSelected = true;
    }
    
    public boolean allowAlgorithmSelection(){
      // Always false, since the algorithm is fixed by the activity read in the constructor.
      return false;
    }

    /**
     * @param kmeansSelected
     */
    public void setKMeansSelected(boolean kmeansSelected) {
                
        // The flags stay opposite: setKMeansSelected(false) while k-means is on switches to
        // O-Cluster and dirties a VALIDATED step.
        if (m_kmeansSelected != kmeansSelected) {
            if (getState()==StepStateType.VALIDATED)  
                setState(StepStateType.DIRTY);
            m_kmeansSelected = kmeansSelected;
            this.m_oclusterSelected = !kmeansSelected; 
          }
    }

    public boolean getKMeansSelected() {
        return this.m_kmeansSelected;
    }

    public boolean isKMeansSelected() {
        return this.m_kmeansSelected;
    }

    /**
     * @param oclusterSelected
     */
    public void setOClusterSelected(boolean oclusterSelected) {

        if (m_oclusterSelected != oclusterSelected) {
            if (getState()==StepStateType.VALIDATED)  
                setState(StepStateType.DIRTY);
            m_oclusterSelected = oclusterSelected;
            this.m_kmeansSelected = !oclusterSelected;  
        }
    }

    public boolean getOClusterSelected() {
        return this.m_oclusterSelected;
    }

    public boolean isOClusterSelected() {
        return this.m_oclusterSelected;
    }

    public LDSDataSource getLDSDataSource() {
        // Looks up the data step as a ModelDataState and returns its LDS data source.
        ModelDataState ms = (ModelDataState)this.getparentWizardState().getStep(StepType.DATA_STEP);     
        return ms.getLDSDataSource();            
    }  

    public String getAttributeCount() {
        ModelDataState ms = (ModelDataState)this.getparentWizardState().getStep(StepType.DATA_STEP);     
        int count=0;
        // The count comes from the data step's LDS data source and is returned as text.
        count=ms.getAttributeCountFromLDSDataSource();
        return Integer.toString(count);            
    }  

    public String getActiveAttributeCountExcludingTargets() {
        ModelDataState ms = (ModelDataState)this.getparentWizardState().getStep(StepType.DATA_STEP);     
        return Integer.toString(ms.getActiveAttributeCountExcludingTargets());            
    }  

    public int getActiveAttributeCountExcludingTargetsInteger() {
        ModelDataState ms = (ModelDataState)this.getparentWizardState().getStep(StepType.DATA_STEP);     
        return ms.getActiveAttributeCountExcludingTargets();            
    }  

    public String getCaseCount() {
        // Reads the same data step through its DataState type to get the case count.
        DataState ds = (DataState)this.getparentWizardState().getStep(StepType.DATA_STEP);     
        return Integer.toString(ds.getCaseCount());            
    }
    
    public int getCaseCountInteger() {
        DataState ds = (DataState)this.getparentWizardState().getStep(StepType.DATA_STEP);     
        return ds.getCaseCount();
    }
    /**
     * @return Returns the kmeans.
     */
    public KMeansAlgorithmState getKMeans() {
        // The settings object is built on first access, so this never returns null; it is rebuilt
        // even after setKMeans(null).
        if (m_kmeansAlgorithmState==null)
            loadDefaultKMeansSetting();
        return m_kmeansAlgorithmState;
    }

    /**
     * @param kmeans The kmeans to set.
     */
    public void setKMeans(KMeansAlgorithmState kmeans) {
        // Passing null is allowed; the next getKMeans call builds fresh default settings.
        m_kmeansAlgorithmState = kmeans;
    }

    /**
     * @return Returns the ocluster.
     */
    public OClusterAlgorithmState getOCluster() {
        // Like getKMeans, this creates default O-Cluster settings on first access, so the result
        // is never null.
        if (m_oclusterAlgorithmState==null)
            loadDefaultOClusterSetting();
        return m_oclusterAlgorithmState;
    }

    /**
     * @param ocluster The ocluster to set.
     */
    public void setOCluster(OClusterAlgorithmState ocluster) {
        this.m_oclusterAlgorithmState = ocluster;
    }

    public void setKMeansNumberOfClusters(Integer numberOfClusters){
        // Unlike the selection setters, this dirties a VALIDATED step on every call, even when the
        // value is unchanged.
        if (getState()==StepStateType.VALIDATED)  
            setState(StepStateType.DIRTY);
       ((KMeansBuildStepOptions)m_options).setKmeansNumberOfClusters(numberOfClusters);   
    }
           
    public Integer getKMeansNumberOfClusters(){
        // Throws ClassCastException if the options are not KMeansBuildStepOptions, for example in
        // an O-Cluster activity.
        return ((KMeansBuildStepOptions)m_options).getKmeansNumberOfClusters();         
    }
    
    public void setOClusterNumberOfClusters(Integer numberOfClusters){
        if (getState()==StepStateType.VALIDATED)  
            setState(StepStateType.DIRTY);
       ((OClusterBuildStepOptions)m_options).setOclusterNumberOfClusters(numberOfClusters);   
    }
           
    public Integer getOClusterNumberOfClusters(){
        // Throws ClassCastException if the options are not OClusterBuildStepOptions.
        return ((OClusterBuildStepOptions)m_options).getOclusterNumberOfClusters();         
    }
    
    /**
     * The refresh and old-load hooks do nothing, so the selection and options set in the
     * constructor stand.
     */
    protected void refreshOld() throws Exception {
    }

    protected void refreshNew() throws Exception {
    }

    protected void loadOld() throws Exception {
    }

    public boolean postValidate(Vector errors) throws Exception {
        return true;
    }

    public boolean preload() throws Exception{
        return true;
    }

    /**
     * Creates default settings for the selected clustering algorithm
     */
    protected void loadNew() throws Exception{
        loadDefaults();
    }

    /**
     * Creates default settings for the selected clustering algorithm
     */
    protected void loadDefaults(){
        // Only the selected algorithm gets settings here; the other is built on demand by its
        // getter.
        if (this.isKMeansSelected())
            m_kmeansAlgorithmState = new KMeansAlgorithmState(this);
        else if (this.isOClusterSelected())
            m_oclusterAlgorithmState =  new OClusterAlgorithmState(this);
    }
    
    /**
     * Creates default k-means algorithm settings
     */
    protected void loadDefaultKMeansSetting() {
        m_kmeansAlgorithmState =  new KMeansAlgorithmState(this);
    }
    
    /**
     * Creates default basic clustering algorithm settings
     */
    protected void loadDefaultOClusterSetting() {
        m_oclusterAlgorithmState =  new OClusterAlgorithmState(this);
    }

    protected void validateNumberOfClusters(Vector errors) throws Exception {
        
        // The flags are exclusive, so exactly one branch runs.
        if (this.isKMeansSelected()) {
            validateKMeansNumberOfClusters(errors);
        } else if (this.isOClusterSelected()) {
            validateOClusterNumberOfClusters(errors);
        }
    }

    protected void validateOClusterNumberOfClusters(Vector errors) throws Exception {
         ((OClusterBuildStepOptions)m_options).validateNumberOfClusters(errors);    
   }

  protected void validateKMeansNumberOfClusters(Vector errors) throws Exception {
         ((KMeansBuildStepOptions)m_options).validateNumberOfClusters(errors);    
   }

  public void validate(Vector errors) throws Exception {

    // always validate number of clusters
    validateNumberOfClusters(errors);

    // Stops when the vector holds errors, including any added before this call, and leaves the
    // step state unchanged.
    if (ValidationUtil.validationsContainsErrors(errors))
        return;

    if (this.isKMeansSelected()) {
        validateKMeansNumberOfClusters(errors);
        
    } else if (this.isOClusterSelected()) {
        validateOClusterNumberOfClusters(errors);
    }

      // If errors remain, the state is left as it was rather than being set to DIRTY.
      if (!ValidationUtil.validationsContainsErrors(errors)) {
        // success
        setState(StepStateType.VALIDATED);
         
     }
}

}
