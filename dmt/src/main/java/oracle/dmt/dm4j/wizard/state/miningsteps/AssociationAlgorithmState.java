package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.util.Vector;

import oracle.dmt.dm4j.wizard.director.minings.AssociationModelBuildLoader;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.minings.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/******************************************************************************************************
 * The AssociationAlgorithmState is the state for building AR models.  The state holds the
 * association algorithm settings: minimum support, minimum confidence and number of attributes.
 * 
 *****************************************************************************************************/
public class AssociationAlgorithmState extends WizardStepState
{
  private AssocAlgorithmState m_assocAlgorithmState;
  /**
   * These defaults are used only when no settings exist yet. The attribute count is passed as
   * selected.
   */
  private Double m_default_minimum_support = new Double(0.05);
  private Double m_default_minimum_confidence = new Double(0.1);
  private Integer m_default_numberOfAttributes = new Integer(3);

  /**
   * AssociationAlgorithmState
   * @param wizardState The parent wizard state.
   * @param description The description of the state.
   * @param type The type of the state.
   */
  public AssociationAlgorithmState(WizardState wizardState,String description, StepType type)
  {
    super(wizardState, description, type);
  }

  public AssocAlgorithmState getAssociation()
  {
    // The settings are created with the defaults on first access, so this never returns null.
    if(m_assocAlgorithmState==null)
       this.loadDefaultASSetting();
    return m_assocAlgorithmState;
  }
  public void setAssociation(AssocAlgorithmState p)
  {
     m_assocAlgorithmState = p;
  }
    
  /**
  * Get the count of the number of attributes for this model build
  * @return The total number of active attributes excluding targets
  */
  public int getActiveAttributeCountExcludingTargetsInteger() 
  {     
    // The DATA_STEP state must be a ModelDataState, or the cast throws ClassCastException.
    return ((ModelDataState)this.getparentWizardState().getStep(StepType.DATA_STEP)).getActiveAttributeCountExcludingTargets();
  }
   
 /**
  * Get the count of the number of cases in the build data for this model build
  * @return The number of cases.
  */
  public int getCaseCountInteger()
  {     
    // The DATA_STEP state must be a DataState, or the cast throws ClassCastException.
    return ((DataState)this.getparentWizardState().getStep(StepType.DATA_STEP)).getCaseCount();
  }


  /**
   * Refresh. Nothing is done.
   * @throws Exception Thrown if any exception occurs.
   */
  protected void refreshOld() throws Exception {
    //nothing is done
  }

  /**
   * What's new? Nothing is done. 
   * @throws Exception Thrown if any exception occurs.
   */
  protected void refreshNew() throws Exception {
    // Nothing is done.
  }

  protected void loadOld()
    throws Exception
  {
    ((AssociationModelBuildLoader)this.getparentWizardState().getMiningLoader()).buildAlgorithmSetting(this);
    // The loader runs first. This call then creates the defaults only if the loader left the
    // settings unset.
    this.getAssociation();  
  }
      
  
  public boolean postValidate(Vector validations) throws Exception 
  {
    return true;
  }

  public boolean preload() throws Exception 
  {
    return true;
  }

  protected void loadNew()
  throws Exception
  {

    loadDefaults();
    
  }
  protected void loadDefaultASSetting()
  {
    m_assocAlgorithmState = new AssocAlgorithmState(this, 
                                                       m_default_minimum_support, 
                                                       m_default_minimum_confidence, 
                                                       true, 
                                                       m_default_numberOfAttributes);
  }

  protected void loadDefaults()
  {

    this.loadDefaultASSetting();
  }

  public void validate(Vector validations) throws Exception
  { 
    // The field is used directly rather than through getAssociation, so loadNew or loadOld must
    // have run first.
    m_assocAlgorithmState.validate(validations);
    // Only success changes the state; when there are errors, the previous state is kept.
    if (!ValidationUtil.validationsContainsErrors(validations)) 
    {
      setState(StepStateType.VALIDATED);
    }

 } 
  
} // end class AssociationAlgorithmState
