package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.util.Vector;

import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.datasources.LDSDataSource;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.minings.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.miningsteps.SequenceAttributeStateError;

/**
 * Step state holding the single sequence (case id) attribute and writing its usage and active flag
 * into the LDS data source rows.
 */
public class SequenceAttributeState extends WizardStepState
{
  //Sequence Attribute Index 
  private Vector m_sequenceAttributesIdx= null;
  
  //Sequence Attribute
  private StringBuffer m_sequenceAttribute;
  
  //Case Id specified ?
  private boolean m_useCaseId;
  //First time loading this page ?
  private boolean m_newWizard;
  //Optional wizard? default is mandatory. 
  private boolean m_optional;

  public SequenceAttributeState(WizardState wizUIParent,String sStateName,
                          StepType stepType)
  {
    super(wizUIParent,sStateName,stepType);
    m_sequenceAttribute= new StringBuffer(0);
    m_newWizard       = true;
    m_optional        = false;
    m_useCaseId       = true;
  }

  public Vector getInSequenceAttributes()
  {
    return(((DataState)getparentWizardState().
            getStep(StepType.DATA_STEP)).getInEligibleTextSequenceAttributes(false /*sync.*/));
  }

  public void syncSequenceAttribute(String attributeName)
  {
    //Update the sequence attribute from somewhere. 
    //verify if sequence attribute is valid. If not valid.
    if(attributeName!=null)
    {
      // Column 1 of the data source holds attribute names; a negative row means the name is no
      // longer in the data.
      int attrIdx=getLDSDataSource().getFirstRowByColumnValue(LDSDataSource.NAME,attributeName);
      if(attrIdx<0){
        //Attribute does not exist.This happens in response to a Data Defaults Dependency State 
        //invalidation and reset of the data. 
        selectDefaultSequenceAttribute();
      }
      else{
        //Attribute has a valid index.This suggests that the data still contains the attribute
        //and syncronization is unaffected. This catches the case when Data Defaults Dependency State
        //is restored. 
        setSequenceAttribute(attributeName);

      }
    }
  }
  
  public void setSequenceAttribute(String sequenceAttribute)
  {
    //If possible unset the current Target in the data descripion.
    if(sequenceAttribute!=null)
    {
      // Same name as the current one changes nothing, so repeated syncs do not dirty the step.
      if(!sequenceAttribute.equals(m_sequenceAttribute.toString()))
      {
        //Fire state change, set state to dirty.
        if(getState()==StepStateType.VALIDATED)
          setState(StepStateType.DIRTY);
    
        //This causes an update of the Case ID in the Data State, if modified.
        unsetSequenceAttribute(m_sequenceAttribute.toString());
    
        //Then update the LDSDesc in response.
        WizardStepState stepState;
        stepState=(WizardStepState)getparentWizardState().getStep(StepType.ALGORITHM_STEP);
        // Column 5 takes the usage "caseId" and column 0 the active flag, forced on so the case id
        // column is always active.
        int attrIndex= getLDSDataSource().getFirstRowByColumnValue(LDSDataSource.NAME,sequenceAttribute);
        getLDSDataSource().setData(LDSDataSource.USAGE_TYPE,attrIndex,"caseId");
        Boolean savedActiveStatus=Boolean.TRUE;    
        getLDSDataSource().setData(LDSDataSource.INCLUDE,attrIndex,savedActiveStatus);
        m_sequenceAttribute.setLength(0);
        m_sequenceAttribute.append(sequenceAttribute);
        m_useCaseId= true;
      }
    }
    else if(m_sequenceAttribute.length()>0)
    {
      //Fire state change, set state to dirty if sequence attribute is being removed.
      if(getState()==StepStateType.VALIDATED){
        setState(StepStateType.DIRTY);
      }
      //One or more sequence attributes are in use. Must unset the Current sequence Attribute(s).
      unsetSequenceAttribute(m_sequenceAttribute.toString());

      //This is correct, as never any more than one
      m_sequenceAttribute.setLength(0);

      //Once a sequence attribute is removed, you can assume that a case id is unused.
      m_useCaseId= false;
    }
  }  
  
  // Helper method to set it back
  protected void unsetSequenceAttribute(String attrName)
  {
    //Unset sequence attribute: Only unsets if the value has been set.
    if(attrName.length()!=0)
    {
      int sequenceAttributeRow= getLDSDataSource().getFirstRowByColumnValue(LDSDataSource.NAME,attrName);
      String savedUsageType=(String)getLDSDataSource().
                                        getData(LDSDataSource.DEFAULT_USAGE_TYPE,
                                                sequenceAttributeRow);
      getLDSDataSource().setData(LDSDataSource.USAGE_TYPE,
                                 sequenceAttributeRow,
                                 savedUsageType);
      Boolean savedActiveStatus=(Boolean)getLDSDataSource().
                                          getData(LDSDataSource.DEFAULT_INCLUDE,
                                                  sequenceAttributeRow);    
      getLDSDataSource().setData(LDSDataSource.INCLUDE,
                                 sequenceAttributeRow,
                                 savedActiveStatus);

    }
  }
  
  public String getSequenceAttribute()
  {
    // An empty buffer is reported as null so callers test one way for no attribute.
    return((m_sequenceAttribute.length()>0)? m_sequenceAttribute.toString(): null);
  }

  public String getSequenceAttributeDataType(){
    String dataType=null;
    if(m_sequenceAttribute.length()>0) {
      dataType=getLDSDataSource().getAttributeDataType(m_sequenceAttribute.toString());
    }
    return(dataType);
  }

  public LDSDataSource getLDSDataSource(){
    return((DataState)getparentWizardState().
           getStep(StepType.DATA_STEP)).getLDSDataSource();
  }
  
  protected void selectDefaultSequenceAttribute()
  {
    // Needs loadDefault to have filled the index list first; otherwise the list is null. With no
    // eligible attributes nothing is chosen.
    if(!m_sequenceAttributesIdx.isEmpty())
    {
      if(getparentWizardState().getBrowserContext().getLaunchPoint().equals(
               LaunchPoint.ACTIVITY_GUIDE)){
        //Default for the activity guide case: column specifed in the activity, as the
        //activity's views name it.
        setSequenceAttribute(getparentWizardState().
                                 getBrowserContext().getActivity().getCaseColumn().getAlias());
      } 
      else{
        //Default for all other cases:Select the first Text Sequence attribute
        String caseIdAttributeName=getLDSDataSource().getCaseIdAttributeName();
        // The data's own case id takes priority; an empty name falls back to the first eligible
        // attribute.
        if(caseIdAttributeName.length()>0){
          //Use the Case Id of the data if applicable
          setSequenceAttribute(caseIdAttributeName);
        }
        else {
          //Select the first eligible sequence attribute if no caseId is available
          String attib=(String)m_sequenceAttributesIdx.get(0);
          setSequenceAttribute((String)getLDSDataSource().
                                       getData(LDSDataSource.NAME,
                                               Integer.parseInt(attib)));
        }
      }
    }
  }

  /**
   * Refreshing reruns a full load, so the current choice is reset and rebuilt.
   */
  protected void refreshOld() throws Exception{
    loadOld();
  }

  protected void refreshNew() throws Exception
  {
    loadNew();
  }
  
  /**
   * Defaults are cleared before the loader restores the saved attribute; the default is picked
   * only if the step is mandatory and nothing was restored.
   */
  protected void loadOld() throws Exception
  {
    m_newWizard = false;
    loadDefault();
    getparentWizardState().getMiningLoader().buildSequenceAttribute(this);
    //Check case when this is a Mod Wizard, Never Optional. 
    if(!isCaseIdOptional()&& getSequenceAttribute()==null){
      selectDefaultSequenceAttribute();
    }
  }
  
  public boolean postValidate(Vector validations)throws Exception
  {
    return(true);
  }
  
  public boolean preload() throws Exception
  {
    return(true);
  }

  public void setUseCaseId(boolean useCaseId)
  {
    if(m_useCaseId!=useCaseId)
    {
      //Fire state change, set state to dirty.
      if(getState()==StepStateType.VALIDATED){
        setState(StepStateType.DIRTY);
      }
      m_useCaseId=useCaseId;
      // Turning case id off also clears the attribute and its row settings; turning it on picks a
      // default if one exists.
      if(!useCaseId)
      {
        //when unset, unset any sequence Attribute(s) in the step state and unset 
        //the associated sequence attribute(s) in the data description.   
        setSequenceAttribute(null);
      }
      else
      {
        //If there isn't any sequence attribute(s) available, the following has no effect.
        selectDefaultSequenceAttribute();
      }
    }
  }


  public boolean isCaseIdUsed(){
    return(m_useCaseId);
  }

  public void setCaseIdOptional(boolean caseIdOptional)
  {
    if(m_optional!=caseIdOptional)
    {
      //Fire state change, set state to dirty.
      if(getState()==StepStateType.VALIDATED){
        setState(StepStateType.DIRTY);
      }

      m_optional= caseIdOptional;
    }
  }

  public boolean isCaseIdOptional(){
    return(m_optional);
  }
  
  /**
   * @see loadNew, refreshNew() and refreshOld().
   */
  protected void loadDefault()
  {
    // Clears the name without restoring the old row's usage, unlike setSequenceAttribute(null).
    m_sequenceAttribute.setLength(0);
    m_sequenceAttributesIdx= ((DataState)getparentWizardState().
            getStep(StepType.DATA_STEP)).getInEligibleTextSequenceAttributes(false);
    
    // Every load resets the step to mandatory; optional must be set again afterwards.
    setCaseIdOptional(false);
  }

  protected void loadNew() throws Exception
  {
    m_newWizard = true;
    loadDefault();
    selectDefaultSequenceAttribute();
  }
  
  // Validation methods

  protected void validateSequenceAttribute(Vector validations)
                                           throws Exception
  {
    // An attribute is required when the step is mandatory, or optional but with case id turned on.
    if(((isCaseIdOptional()&&isCaseIdUsed())||!isCaseIdOptional())
      &&m_sequenceAttribute.length()==0)
    {
      String title       = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
      String[] variables = {ResourceUtilities.getUILabel("SEQUENCEID_SEQID_NAME")};
      validations.add(new StateValidation(SequenceAttributeStateError.SEQUENCE_ATTR_EMPTY,
                                          title, variables));
    }
  }

  public void validate(Vector validations) throws Exception
  {
    validateSequenceAttribute(validations);
    // VALIDATED only when the list holds no errors, including those added by earlier steps.
    if (!ValidationUtil.validationsContainsErrors(validations))
    {
      setState(StepStateType.VALIDATED);
    }
  }
}
