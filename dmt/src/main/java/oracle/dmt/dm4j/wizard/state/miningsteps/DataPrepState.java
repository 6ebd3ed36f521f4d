package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.util.Vector;

import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.steps.DiscretizationStep;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.datasources.LDSDataSource;
import oracle.dmt.dm4j.wizard.director.minings.ModelBuildLoader;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.minings.ClusteringModelBuildState;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.minings.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/**
 * The state associated with the data prep step in the classification/regression
 * wizard
 */
public class DataPrepState extends WizardStepState {
    
    /** No data preparation */
    public static int PREP_NONE = 0;
     
    /** No discretization */
    public static int DISC_PREP_NONE = PREP_NONE;
    
    /** Automatic discretization */
    public static int DISC_PREP_AUTO = PREP_NONE + 1;
    
    
    /**
     * data preparation status 
     */
    private int m_dataPreparedStatus = PREP_NONE;
    
    /**
     * flag used to store if the user selected normalisation minmax for numeric attributes 
     */
    private boolean m_minMaxSelected =  true;
    
    /**
     * flag used to store if the user selected normalisation z-score for numeric attributes
     */
    
    private boolean m_zscoreSelected =  false;
    
    
    /**
     * constructs the state with the given parent and name and id
     * @param parentWizardState The parent state
     * @param name The name
     * @param id The step id
     */
    public DataPrepState( WizardState parentWizardState, String name, StepType id) {
        super( parentWizardState, name, id);        
    }

    
    /**
     * @return Returns the dataPreparedStatus.
     */
    public int getDataPreparedStatus() {
        return m_dataPreparedStatus;
    }
    /**
     * @param dataPreparedStatus The dataPreparedStatus to set.
     */
    public void setDataPreparedStatus(int dataPreparedStatus) {
        // Setting the same value returns early, so a validated step is not marked DIRTY without a
        // real change.
        if ( m_dataPreparedStatus == dataPreparedStatus)
           return;
        // A changed choice invalidates an earlier validation; the step must be validated again.
        if ( getState() == StepStateType.VALIDATED) {
            setState( StepStateType.DIRTY);
        }
        m_dataPreparedStatus = dataPreparedStatus;
    } 
    
    public boolean isDiscretization(){
        // Discretization applies by default; it is off for regression and for classification with
        // SVM selected.
        boolean isDiscretization = true;
        WizardStepState algoState = (WizardStepState) getparentWizardState().getStep(StepType.ALGORITHM_STEP);
        if ( algoState instanceof ClassificationAlgorithmState ) {
            isDiscretization = ((ClassificationAlgorithmState)algoState).getSupportVectorMachineSelected() == true ?
                                false : true;
        } else if ( algoState instanceof RegressionAlgorithmState ){
            isDiscretization = false;
        }
        return isDiscretization;
    }
    public void setMinMaxSelected(boolean flag){
        // Min-max and z-score are mutually exclusive: setting one always sets the other to its
        // opposite.
        m_minMaxSelected = flag;
        m_zscoreSelected = !m_minMaxSelected;
    }
    
    public void setZScoreSelected(boolean flag){
        m_zscoreSelected = flag;
        m_minMaxSelected =  !m_zscoreSelected;
    }
    
    public boolean isMinMaxSelected(){
        return m_minMaxSelected;
    }
    public boolean isZScoreSelected(){
        return m_zscoreSelected;
    }

    public boolean preload() throws Exception {
        return true;
    }

    public boolean allowPrepSelection() {
        AbstractActivity activity = getparentWizardState().getBrowserContext().getActivity();        
        // Automatic prep stays allowed unless the activity already has a completed discretization
        // step.
        boolean isAuto = true;

        if(activity != null)
        {
            DiscretizationStep step  = activity.findDiscretizationStep();
            if( step != null && step.getIsComplete())
                isAuto = false;
        }
        return isAuto;
    }

    protected void loadOld() throws Exception {
        loadDefaultValues();
        ((ModelBuildLoader)getparentWizardState().getMiningLoader())
        .buildDataPrep( this);
    }

    protected void loadNew() throws Exception {
        loadDefaultValues();
    }
    
    protected void refreshOld() throws Exception {
        loadOld();
    }
    
    protected void refreshNew() throws Exception {
        loadNew();
    }
    
    private void validatePrepData( Vector validations) throws Exception {
       /**
        * set the column types of the used, non-target columns according to
        * the selected discretization (not applied to clustering builds)
        */
        DataUsageState usageState = (DataUsageState) getparentWizardState().getStep(StepType.DATA_USAGE_STEP);
        // Column types change only when the chosen algorithm needs binning, and never for a
        // clustering build.
        if ( ( usageState != null) && (usageState.doesAlgorithmRequireBinning()) &&
             ( (getparentWizardState() instanceof ClusteringModelBuildState) == false)) {
            // Unused in this method.
            Boolean applyBedEqWidthFilter = new Boolean(false);
            // Data source columns read here: 0 is the use flag, 5 the role, 3 the current type and
            // 6 the original type.
            for ( int i = 0; i < usageState.getLDSDataSource().getRowCount(); i++) {
               // A null use flag in column 0 would throw NullPointerException on unboxing.
               Boolean bUse = (Boolean) usageState.getLDSDataSource().getData( LDSDataSource.INCLUDE, i);
               //  only used columns that are not the target
               if ((bUse.booleanValue()) &&
                   (((String) usageState.getLDSDataSource().getData( LDSDataSource.USAGE_TYPE, i)).equals( "target") == false)) {       
                   //  without discretization columns are categorical, otherwise the original type is restored
                   if ( getDataPreparedStatus() == DISC_PREP_NONE) {
                       (usageState.getLDSDataSource()).setData( LDSDataSource.MINING_TYPE, 
                                                                          i, "categorical");
                   } else {
                        (usageState.getLDSDataSource()).setData( LDSDataSource.MINING_TYPE, i, 
                                                                 (String)(usageState.getLDSDataSource()).getData(LDSDataSource.DEFAULT_MINING_TYPE, i));                       
                   }
               }
           }
        }
    }
    
    public void validate( Vector validations) throws Exception {
        // Prep data is checked only if no error is already recorded, so columns are not retyped on
        // top of a failed state.
        if ( ValidationUtil.validationsContainsErrors( validations) == false) 
            validatePrepData( validations);
        
        if ( ValidationUtil.validationsContainsErrors( validations) == false)
            setState( StepStateType.VALIDATED);
        else
            setState( StepStateType.DIRTY);        
    }
    
    protected void loadDefaultValues() {
        // This is assigned directly rather than through the setter, so loading defaults never
        // marks the step DIRTY.
        m_dataPreparedStatus = DISC_PREP_AUTO;
       
        WizardStepState algoState = (WizardStepState) getparentWizardState().getStep( StepType.ALGORITHM_STEP);
        // Only a launch from the activity guide can turn discretization off by default.
        if (getparentWizardState().getBrowserContext().getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE)) {
            // Check if data already prepared - Activity Guide
            AbstractActivity activity = getparentWizardState().getBrowserContext().getActivity();        
            boolean isPrepared = false;
            // Any failure reading the activity counts as not prepared, so discretization stays
            // automatic.
            try { isPrepared = activity.isDataPrepared(); } catch (Exception e) {}

            // Activity Guide: no discretization if the data is already prepared
            setDataPreparedStatus(isPrepared ? DISC_PREP_NONE : DISC_PREP_AUTO);
        }
    }
    
    public boolean postValidate( Vector validations) throws Exception {
        return true;
    }
}
