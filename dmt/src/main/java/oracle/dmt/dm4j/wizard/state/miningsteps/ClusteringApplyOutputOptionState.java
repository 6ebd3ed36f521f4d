/*
 * Adds clustering-specific apply output options to ApplyOutputOptionState: a table of the model's
 * cluster ids, held in a ClusteringClusterNumberSource, from which the user includes some. New and
 * refreshed-new loads run the parent's load and then loadDefaults. loadDefaults takes the table
 * from activity-guide options, or builds and runs one for the model chosen in the model step, then
 * registers a listener so that edits to the table mark a VALIDATED step DIRTY. Old loads pass the
 * step to ClusteringModelApplyLoader.buildApplyOption instead. Validation requires at least one
 * included cluster id and a top-N count from 1 up to the number of clusters.
 */
package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.util.HashMap;
import java.util.Vector;

import oracle.bali.ewt.model.TwoDModelAdapter;
import oracle.bali.ewt.model.TwoDModelEvent;
import oracle.dmt.dm4j.activity.steps.ClusteringApplyStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.datasources.ClusteringClusterNumberSource;
import oracle.dmt.dm4j.wizard.director.minings.ClusteringModelApplyLoader;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.miningsteps.ApplyOutputOptionError;

public class ClusteringApplyOutputOptionState extends ApplyOutputOptionState    
{
   /**
    * The cluster id table; its included count and row count drive both validation checks.
    */
   protected ClusteringClusterNumberSource m_clusterNumberDS;
   /**
    * Stays null unless launched from the activity guide with clustering apply options;
    * loadDefaults then reads the cluster ids of the model chosen in the model step.
    */
   protected ClusteringApplyStepOptions m_options;
   /**
    * A single listener instance, added to the data source by setDataUsageListener.
    */
   CheckForDataSourceChanges m_dataSourcelistener = new CheckForDataSourceChanges();

   public ClusteringApplyOutputOptionState(WizardState parentWizardState, String id,StepType type) {
       super(parentWizardState, id,type);   
       BrowserContext bc = getparentWizardState().getBrowserContext();
       // Both conditions must hold; otherwise m_options stays null and loadDefaults builds its own
       // table.
       if (bc.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE) && (bc.getOptions() instanceof ClusteringApplyStepOptions))
          m_options = (ClusteringApplyStepOptions)bc.getOptions();      
   }  

  protected void loadNew() throws Exception{
      super.loadNew();
      loadDefaults(); 
  }   

   private void loadDefaults() throws Exception {                 
      if (m_options != null)
         m_clusterNumberDS = m_options.getClusterNumbersDataSource();
      else {
         // Built over the wizard's JDM connection for the model named in the model step, then run
         // before it is used.
         m_clusterNumberDS = new ClusteringClusterNumberSource(getparentWizardState().getJDMConnection(),
            ((ModelState)getparentWizardState().getStep(StepType.MODEL_STEP)).getSelectedModelName());
         m_clusterNumberDS.run();
      }
      // The listener is attached to whichever source was just chosen.
      setDataUsageListener();        
    }     

   protected void setDataUsageListener(){
       m_clusterNumberDS.addModelListener(this.m_dataSourcelistener);
    }   

  protected void validateSpecificPredictions(Vector errors) throws Exception {
        // Having no cluster id included is an error.
        if(m_clusterNumberDS.getIncludedCount()==0)
            errors.add(new StateValidation(ApplyOutputOptionError.APPLY_OPTION_REQUIRES_CLUSTER_ID));
    }
  
  protected void validateTopNPredictions(Vector errors) throws Exception {
      // The parent checks run first. The range check below is skipped if the vector then holds any
      // error.
      super.validateTopNPredictions(errors); 
      String str=null;
      
      if(!ValidationUtil.validationsContainsErrors(errors)){
          int numClusters = m_clusterNumberDS.getRowCount();
          // With 5 clusters, a top-N of 0 or 6 is rejected and 1 through 5 pass.
          if(this.getNumberOfTopNPredictions().intValue()<=0 || this.getNumberOfTopNPredictions().intValue()>numClusters){
              str = ResourceUtilities.getstateExceptionMessage("APPLY_OPTION_MAXIMUM_RANKED_PREDICTIONS");
              // The cluster count is passed as the message argument that shows the allowed
              // maximum.
              String s[] = {String.valueOf(numClusters)};                      
              errors.add(new StateValidation(ApplyOutputOptionError.APPLY_OPTION_BOTN_MAXIMUM_RANKED_PREDICTIONS,str,s));
          }
      }
    }  

  protected void refreshNew() throws Exception {
      super.refreshNew();
      loadDefaults(); 
  }
  
  protected void refreshOld() throws Exception {
      // Refreshing an old setup runs the parent refresh, then lets the loader rebuild this step's
      // apply options.
      super.refreshOld();
      ((ClusteringModelApplyLoader)getparentWizardState().getMiningLoader()).buildApplyOption(this);   
  }            

  protected void loadOld() throws Exception { 
      super.loadOld();
      ((ClusteringModelApplyLoader)getparentWizardState().getMiningLoader()).buildApplyOption(this);         
  }   

  public boolean preload() throws Exception{
        return true;
    }

   public boolean postValidate(Vector errors) throws Exception {
        return true;
   } 

  /**
   * Replaces the table without registering m_dataSourcelistener on it.
   */
  public void setClusterNumbers(ClusteringClusterNumberSource genTable) {
            this.m_clusterNumberDS = genTable;
    }
    
    public ClusteringClusterNumberSource getClusterNumbers() {
        return m_clusterNumberDS;
    }
    
    public Vector getClusterNumbersAsVector(boolean fullName) {
      return m_clusterNumberDS.getIncludedClusterIDs(fullName);
  }
    public String getClusterIDDataType() {
        // A fixed value, whatever the model is.
        return ("NUMBER");
    }
    public String getLeafClusterIDCount() {
        return Integer.toString(m_clusterNumberDS.getRowCount());
    }  
    
    public int getLeafClusterIDCountInteger() {
        return m_clusterNumberDS.getRowCount();
    }
    
    public HashMap getClusterPredictionColumns(boolean fullname) {
     return m_clusterNumberDS.getClusterPredictionColumns(fullname);  
   }  
    
    private class CheckForDataSourceChanges extends TwoDModelAdapter {
        /**
         * Any cell invalidation in the table moves a VALIDATED step to DIRTY; other states are
         * left unchanged.
         */
        public void invalidateCells(TwoDModelEvent event) {
            if (ClusteringApplyOutputOptionState.this.getState() == StepStateType.VALIDATED)
                ClusteringApplyOutputOptionState.this.setState(StepStateType.DIRTY);
        }
    } 
}
