/*
 * Holds the settings for a wizard step that bins categorical values, and tracks whether the step
 * is VALIDATED or DIRTY as the user edits. The bin-count, bin-boundary and binned setters can move
 * a VALIDATED step back to DIRTY. validateValues checks the bin-count range, and validate turns
 * the collected validations into a state. postValidate builds the view definition behind a
 * progress bar, using the categoric model from the data-usage step and the view name from the name
 * step. getViewDefinition returns that text only while the step is still VALIDATED, so
 * postValidate must run after the last edit.
 */
package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.sql.Connection;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.datasources.CategoricDiscretizeDataSource;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.datasources.DiscretizeViewDefinition;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.state.commonsteps.DataState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.transformsteps.DiscretizeSettingsStateError;
import oracle.dmt.odm.binning.CategoricBin;

public  class CategoricalDiscretizationSettingsState extends WizardStepState{

  /**
   * Text of the generated view from " AS SELECT " onward, filled by postValidate and discarded by
   * getViewDefinition once the step is no longer VALIDATED.
   */
  protected StringBuffer m_viewDefinition = null;
  protected StringBuffer m_originalDataViewDefinition = null;

  /**
   * Requested bin count; 0 after loadDefaults, which fails the lower bound in
   * validateBinNumberValue until a value is set.
   */
  private int m_currentNumberOfBins = 0;
  /**
   * CategoricBin objects rebuilt by setCurrentBinBoundaries; getCurrentBinBoundaries hands out
   * this same Vector.
   */
  private Vector m_vectorBins = new Vector();
  
  private boolean m_bRecalulate = true;
  /**
   * Replaced on every postValidate call with the data-usage step's current categoric model.
   */
  protected CategoricDiscretizeDataSource m_model;
  
  public CategoricalDiscretizationSettingsState(WizardState parent,
                                       String name,
                                       StepType thisType) {

      super(parent, name, thisType);
    
  }
  
  /**
     * Validate the state by running validators.
     *
 * @param vecValidations
     *            The validations to occur
     */
    public void validate(Vector vecValidations) throws Exception {
        // Any error among the collected validations leaves the step DIRTY; otherwise it becomes
        // VALIDATED.
        if (!ValidationUtil.validationsContainsErrors(vecValidations)) {
            setState(StepStateType.VALIDATED);
        } else {
            setState(StepStateType.DIRTY);
        }
    }
  
  public void refresh() throws Exception {
    // Resets only the bin count; the stored bins and the step state are left as they are.
    loadDefaults();
  }

  /**
     * Loads step.
     */
    public void load() {
        loadDefaults();
    }

    /**
     * Load the state default values.
     */
    protected void loadDefaults() {
        
        m_currentNumberOfBins = 0;
        
    }

  /**
     * Returns the data state for this wizard state.
     *
     * @return DataState The data state.
     */
    public DataState getDataState() {
        return  ((DataState)getparentWizardState().
                getStep(StepType.DATA_STEP));
    }
    
  /**
     * Invalidate the step.
     */
    public void invalidate() {
        // Only a VALIDATED step moves to DIRTY; other states are left unchanged.
        if (getState() == StepStateType.VALIDATED) {
            setState(StepStateType.DIRTY);
        }
    }
    
  /**
     * Validate the step.
     */
    public void validateState() {
        setState(StepStateType.VALIDATED);
    }
  
  public boolean postValidate(Vector vecValidations) throws Exception {

    boolean bValid = true;
    
    DiscretizationViewNameState viewNameState = (DiscretizationViewNameState)getparentWizardState().getStep(StepType.NAME_STEP);
    DiscretizeDataState mappingState = (DiscretizeDataState)getparentWizardState().getStep(StepType.DATA_STEP);
    
    DiscretizationDataUsageState dataUsageState = (DiscretizationDataUsageState)getparentWizardState().getStep(StepType.DATA_USAGE_STEP);
    m_model = dataUsageState.getCategoricModel();
    
    Connection con=null;
    try
    {
      con = DM4JConnectionManager.getDbConnection();
      
      // The target is written as a quoted, schema-qualified identifier, e.g. user U and view V
      // give "U"."V".
      DiscretizeViewDefinition dVD = new DiscretizeViewDefinition(con, m_model, '"'+DM4JConnectionManager.getUser()+"\".\"" + viewNameState.getViewName() +'"');
      ProgressBar pb = new ProgressBar(BrowserFrame.getMainFrame(), ResourceUtilities.getUILabel("TRANSFORMATION_FINISH_DIALOG_TITLE"), dVD, true);
      dVD.setProgressBar(pb);
      //set the msg text and then start it
      pb.start(ResourceUtilities.getUILabel("TRANSFORMATION_FINISH_DIALOG_TITLE"),
                     ResourceUtilities.getUILabel("TRANSFORMATION_FINISH_DIALOG_DESC"));
      
      // A build exception takes precedence over cancellation: the step goes DIRTY, the wizard
      // aborts with that exception and false is returned.
      if (dVD.getException() != null) {
      setState(StepStateType.DIRTY);
      getparentWizardState().doAbortCancel(dVD.getException());
      bValid = false;
      }
      else if (pb.hasUserCancelled())
      {
        setState(StepStateType.DIRTY);
        bValid = false;
      }
      else
      {
          setState(StepStateType.VALIDATED);
          
          StringBuffer sb = (StringBuffer)dVD.getView();
          // Keeps the generated text from " AS SELECT " onward, dropping everything before it.
          int posi = sb.indexOf(" AS SELECT ");
          m_viewDefinition = new StringBuffer(sb.substring(posi));
          String strObjectName = "";
          // Transactional models that are not single-metric append an empty string; all others
          // append the original data location to the view text.
          if(m_model.isTransactional() && !m_model.isSingleMetric())
            strObjectName = "";
          else
            strObjectName = m_model.getOriginalDataLocation();
          m_viewDefinition.append(strObjectName);
      }
    }
    finally
    {
      // Close errors are swallowed, including the NullPointerException when getDbConnection threw,
      // so the first exception is the one that propagates.
      try
      {
        con.close();
      }
      catch(Exception e)
      {
      }
    }

    return bValid;
  }

  /**
   * If the step is not VALIDATED, the buffer is emptied and dropped, so this and later calls
   * return null until postValidate succeeds again.
   */
  public StringBuffer getViewDefinition()
  {
    if (m_viewDefinition != null) {
      if(getState() != StepStateType.VALIDATED) {
        m_viewDefinition.setLength(0);
        m_viewDefinition = null;
      }
    }

    return m_viewDefinition;
  }

  public StringBuffer getOriginalDataViewDefinition()
  {
    if (m_originalDataViewDefinition != null) {
        if(getState() != StepStateType.VALIDATED) {
            m_originalDataViewDefinition.setLength(0);
	     m_originalDataViewDefinition = null;
        }
    }

    return m_originalDataViewDefinition;
  }


  /**
   * Each of the four data-structure accessors here returns null.
   */
  public ComplexDataStructure getOriginalInputCDS()
  {
   return null;
  }
  
  public ComplexDataStructure getOriginalOutputCDS()
  {
   return null;
  }
    
  public ComplexDataStructure getSampledInputCDS()
  {
   return null;
  }
  
  public ComplexDataStructure getSampledOutputCDS()
  {
   return null;
  }

   /**
   * Local validation rule for the number of bins
   */
  public void validateBinNumberValue(Vector vecValidations) throws Exception{
                    
    try{
      // The valid range is 1 to MAXIMUM_CATEGORICAL_BIN_NUMBER; for example, 0 adds exactly one
      // error, and the two checks can never both fire.
      if ( m_currentNumberOfBins < 1)  
      	vecValidations.add(new StateValidation(DiscretizeSettingsStateError.DISCRETIZE_INVALID_CATEGORICAL_BIN_NUMBER));
      
      if ( m_currentNumberOfBins > CategoricDiscretizeDataSource.MAXIMUM_CATEGORICAL_BIN_NUMBER)  
      	vecValidations.add(new StateValidation(DiscretizeSettingsStateError.DISCRETIZE_INVALID_CATEGORICAL_BIN_NUMBER));
    }
    catch (Exception exception)
    {
    	vecValidations.add(new StateValidation(DiscretizeSettingsStateError.DISCRETIZE_INVALID_CATEGORICAL_BIN_NUMBER));
    }

  }

  // Run validation.
  public void validateValues(Vector vecValidations) throws Exception {
      validateBinNumberValue(vecValidations); // validate the number of bins
  }
  
  // only changes from/for VALIDATED to DIRTY
  public void setBinned (boolean bBinned)
  {
    // Passing true has no effect; false only demotes a VALIDATED step.
    if (bBinned == false)
    {
      if (getState() == StepStateType.VALIDATED)
          setState(StepStateType.DIRTY);
    }
  }

  
  public void setCurrentNumberOfBins (int iNumberOfBins)
  {
    // Setting the same value, e.g. 5 when the count is already 5, keeps a VALIDATED state.
    if (iNumberOfBins != m_currentNumberOfBins)
    {
      if (getState() == StepStateType.VALIDATED)
          setState(StepStateType.DIRTY);
     
      m_currentNumberOfBins = iNumberOfBins;
    }
    
  }
  
  public int getCurrentNumberOfBins()
  {
    return m_currentNumberOfBins;
  }
    
  public void setCurrentBinBoundaries (CategoricBinBoundaryTableModel model)
  {
    // The step is always demoted, even if the table holds the same bins as before.
    if (getState() == StepStateType.VALIDATED)
        setState(StepStateType.DIRTY);
    
    // transfer model entries into bins
    m_vectorBins.clear();
    int iNumberOfValues = model.getRowCount();
    for(int i=0; i<iNumberOfValues; i++)
    {
      // Each row becomes a new CategoricBin built from a fresh values Vector and a new category
      // String, so the stored bins do not share those objects with the table entry.
      CategoricBinBoundary entry = model.getFieldEntry(i);
      Vector vectBinValues = new Vector();
      vectBinValues.addAll(entry.getBinVectorValues());
      CategoricBin bin = new CategoricBin(new String(entry.getBinCategory()), vectBinValues);
      m_vectorBins.add(bin);
    }
    
  }
  
  public boolean isValid()
  {
    // Only VALIDATED counts as valid; a DIRTY step or any other state returns false.
    return (getState() == StepStateType.VALIDATED);
  }
  
  public void setRecalculate (boolean bRecalculate)
  {
    m_bRecalulate = bRecalculate;
  }
  
  public boolean isRecalculate()
  {
    return m_bRecalulate;
  }
  
  public Vector getCurrentBinBoundaries ()
  {
    return m_vectorBins;
  }
    
}
