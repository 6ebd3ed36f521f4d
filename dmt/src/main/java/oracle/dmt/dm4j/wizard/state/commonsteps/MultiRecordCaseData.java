package oracle.dmt.dm4j.wizard.state.commonsteps;

import java.util.Vector;

import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.commonsteps.DataStateError;

/**
 * MultiRecordCaseData
 * This is an intermediate class between the data state class and
 * the case data state class.  It supports the data format selection
 * for case data that has multiple records per case ID.
 * 
 */
public class MultiRecordCaseData extends DataState
{
  private boolean m_multipleRecordCaseFormat = false;
  private StringBuffer m_sequenceIDMapping = new StringBuffer(0);
  private StringBuffer m_attributeNameMapping = new StringBuffer(0);
  private StringBuffer m_valueMapping = new StringBuffer(0);
  private boolean m_bSingleMetric = false;
  private boolean m_isOnlyTransactional = false;
  
  /**
   * Constructor
   */
  public MultiRecordCaseData(WizardState wState, String stepDisplayName, StepType stepType)
  {
    // Passes hidePage false so that a context menu launch never hides the data step for multi
    // record case data.
    super(wState, stepDisplayName, stepType, false);
  }
  
  
  
  /**
   * Setting this to true forces the multiple record case format checkbox
   * to be checked and disabled
   *
   */
  public void setIsOnlyTransactional(boolean bOnlyTransactional)
  {
  	 // Turning transactional only on forces the multiple record format; turning it off leaves the
  	 // current format as it is.
  	 if(bOnlyTransactional)
  	 	m_multipleRecordCaseFormat = true;  	 	
  	 
  	 m_isOnlyTransactional = bOnlyTransactional;
  }
  
  
  
  
  /**
   * Returns true if only the multiple record case format is allowed
   *
   */
  public boolean isOnlyTransactional()
  {
  	return m_isOnlyTransactional;
  }
  

  /**
   * This is used to validate all secificied mappings, if state is in the multiple record
   * case format.
   */
  public void validate(Vector validations) throws Exception
  {
    // The base validate only marks the step validated and adds nothing, so the state is set again
    // below from the mapping results.
    super.validate(validations);
    // if super class is still valid:
    if (validations.isEmpty())
    {
      // validate Multiple Record Case Format Mapping
      validateMultipleRecordCaseMapping(validations);
    }
    if ( !ValidationUtil.validationsContainsErrors(validations) )
    {
      setState(StepStateType.VALIDATED);
    }
    else
    {
      setState(StepStateType.DIRTY);
    }
  }
  
  
  /**
   * This method refresh the defaults
   */
  public void refresh() throws Exception
  {
    // call the base
    super.refresh();
    // Runs after the base refresh, which may have changed schema and table, so mappings naming old
    // columns are dropped.
    clearMappingColumns();
  } 

  
  /**
   * This method load all the defaults
   */
  public void load() throws Exception
  {
    super.load();
    // Runs after super.load so format defaults apply on top of the chosen data source.
    loadDefaultRecordCaseFormat();
    // Undoes the hiding the base class may do: when data selection is locked the data page is
    // still shown, since the format settings live there.
    if(! allowDataSelection())
    	enablePage(true);
  } 

  
  /**
   * This method load the default record case format 
   */
  private void loadDefaultRecordCaseFormat()
  {
    BrowserContext bc =  getparentWizardState().getBrowserContext();
    // if workflow launch point, then don't override the login page settings
  	if(bc.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE))
  	{
 	   // Don't do any default settings, let the data input page handle this
  	}
  	else
  	{
  		if(m_isOnlyTransactional)
  	      m_multipleRecordCaseFormat = true;
  	    else  	      
  	      m_multipleRecordCaseFormat = false;
  	      
  	    clearMappingColumns();
  	}
  	    
  }

  
  /**
   * This clears up all the mapping columns
   */
  public void clearMappingColumns()
  {
    // Clears the buffers in place and does not mark a validated step dirty.
    m_sequenceIDMapping.delete(0, m_sequenceIDMapping.length());
    m_attributeNameMapping.delete(0, m_attributeNameMapping.length());
    m_valueMapping.delete(0, m_valueMapping.length());
    m_bSingleMetric = false;
  }


  /**
   * This returns the case format as a boolean
   */
  public boolean isMultipleRecordCaseFormat()
  {
    return m_multipleRecordCaseFormat;
  }



  /**
   * This sets the case format as per the value passed to the method 
   */
  public void setMultipleRecordCaseFormat(boolean newValue)
  {
    // Runs only when the value really changes.
    if (!m_multipleRecordCaseFormat == newValue)
    {
      // this involves that the state is already dirty
      if (getState() == StepStateType.VALIDATED)
      {
        setState(StepStateType.DIRTY);
      }
      m_multipleRecordCaseFormat = newValue;
    }
    
  }

  
  /**
   * This returns the mapping string for corresponding sequence ID
   */
  public String getSequenceIDMapping()
  {
    return m_sequenceIDMapping.toString();
  }


  
  /**
   * This sets the mapping string for corresponding sequence ID
   */
  public void setSequenceIDMapping(String sequenceID)
  {
    if (sequenceID != null &&!sequenceID.equals(m_sequenceIDMapping.toString()))
    {
      // this involves that the state is already dirty
      if (getState() == StepStateType.VALIDATED)
      {
        setState(StepStateType.DIRTY);
      }
      m_sequenceIDMapping = new StringBuffer(sequenceID);
    }
  }
  
  
  

  
  
  /**
   * This returns the mapping string for corresponding case attribute name
   */
  public String getAttributeNameMapping()
  {
    return m_attributeNameMapping.toString();
  }

  
  
  /**
   * This sets the mapping string for corresponding case attribute name
   */
  public void setAttributeNameMapping(String caseAttributeName)
  {
    if (caseAttributeName!=null && !caseAttributeName.equals(m_attributeNameMapping.toString()))
    {
      // this involves that the state is already dirty
      if (getState() == StepStateType.VALIDATED)
      {
        setState(StepStateType.DIRTY);
      }
      m_attributeNameMapping = new StringBuffer(caseAttributeName);
    }
  }
 
  
  /**
   * This returns the mapping string for corresponding case attribute value
   */
  public String getValueMapping()
  {
    return m_valueMapping.toString();
  }




  /**
   * This checks if a single metric is to be processed?
   */
  public boolean isSingleMetric()
  {
    return  m_bSingleMetric;
  }




  /**
   * This sets the mapping string for corresponding case attribute value
   */
  public void setValueMapping(String caseAttributeValue)
  {
    if (caseAttributeValue!=null && !caseAttributeValue.equals(m_valueMapping.toString()))
    {
      // this involves that the state is already dirty
      if (getState() == StepStateType.VALIDATED)
      {
        setState(StepStateType.DIRTY);
      }
      m_valueMapping = new StringBuffer(caseAttributeValue);
    }
  }


  /**
   * This sets a single metric to be processed
   */
  public void setSingleMetric(boolean newValue)
  {
    // Unlike the other setters, this marks a validated step dirty even if the value is unchanged.
    if (getState() == StepStateType.VALIDATED)
    {
      setState(StepStateType.DIRTY);
    }
    m_bSingleMetric = newValue;
  }

  private void validateMultipleRecordCaseMapping(Vector validations) throws Exception
  {

    // Single record format needs no mappings, so nothing is reported.
    if(! m_multipleRecordCaseFormat ) return;
    
    // All three empty gives one combined error instead of three required field errors.
    if(m_multipleRecordCaseFormat  && m_sequenceIDMapping.length() == 0 && m_attributeNameMapping.length() == 0 && m_valueMapping.length() == 0)
    {
      validations.add(new StateValidation(DataStateError.MRC_NAMES_EMPTY));
      return;
    }
    
    
    if (m_sequenceIDMapping.length() == 0 )
    {
      //add an Error to the validations Vector
      String reqFieldString = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
      String sequenceID = ResourceUtilities.getUILabel("MRC_FORMAT_SEQUENCE_ID");
      String[] values = { sequenceID };
      validations.add(new StateValidation(DataStateError.SEQUENCE_ID_MAPPING_EMPTY, reqFieldString,values));

    }
    
    if (m_attributeNameMapping.length() == 0)
    {
      //add an Error to the validations Vector
      String reqFieldString = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
      String attrName = ResourceUtilities.getUILabel("MRC_FORMAT_ATTRIBUTE_NAME");
      String[] values = { attrName };
      validations.add(new StateValidation(DataStateError.ATTRIBUTE_NAME_MAPPING_EMPTY, reqFieldString,values));
    }
    
    if (m_valueMapping.length() == 0)
    {
      //add an Error to the validations Vector
      String reqFieldString = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
      String valueMapp = ResourceUtilities.getUILabel("MRC_FORMAT_VALUE");
      String[] values = { valueMapp };
      validations.add(new StateValidation(DataStateError.VALUE_MAPPING_EMPTY, reqFieldString,values));
    }
    
    // Also runs when some fields are empty: for example an empty sequence ID and an empty value
    // compare equal, so a duplicate error is added on top of the required field errors.
    if ( ( m_valueMapping.toString().equals(m_attributeNameMapping.toString())) ||
        ( m_valueMapping.toString().equals(m_sequenceIDMapping.toString())) ||
        ( m_sequenceIDMapping.toString().equals(m_attributeNameMapping.toString()))
       )
    {
      validations.add(new StateValidation(DataStateError.MRC_DUPLICATE_NAMES));

    }
    
  }
  
  
  /**
   * This is used to validate the mapping when state is in
   * Multiple Record Case Format
   *
   */
  public Vector validateMultipleRecordCaseMapping() throws Exception
  {
    Vector validations = new Vector();
    validateMultipleRecordCaseMapping(validations);
    return validations;
  }
  
  
  public boolean allowDataFormatSelection()
  {
  	BrowserContext bc =  getparentWizardState().getBrowserContext();
  	// Activity guide launches fix the data format, so the choice is offered only for other launch
  	// points.
  	if (  bc.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE)) {
  		return false;
  	}
  	else
  	{
  		return true;
  	}
  }
  

} // end class
