package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.util.Vector;

import oracle.dmt.dm4j.datasources.LDSDataSource;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.transformsteps.TextCaseIdStateError;

/**
 * State class for the case ID step for the text wizard
 * 
 *
 */
public class TextCaseIdState extends WizardStepState 
{
    /*
	 *  index of rows column of sequence attributes
	 * made of indexes of attributes 
	 * to data model  loaded from DB
	 * 
	 *  ex.  m_sequenceAttributesIdx = 
	 *  3, 10, ...
	 *  
	 *   
	 */ 
	private Vector m_sequenceAttributesIdx = null;
	
	/**
	 * selected sequenceAttribute
	 */
	private StringBuffer m_sequenceAttribute = new StringBuffer(0);
	
	/**
	 * Set to true whenever the step is loaded
	 */
	private boolean m_newWizard = true; 

	
	/**
	 * Parameterized constructor
	 *
	 * @param parent The parent WizardState
	 * @param name The step name
	 * @param wst The step type
	 */
	public TextCaseIdState(WizardState parent, String name, StepType wst)
	{
		super(parent, name, wst);
		
	}

    /**
     * @return Vector of ineligible sequence attributes.
     */
    public Vector getInSequenceAttributes()
    {
    	// Assumes the DATA_STEP step is a TextDataState; any other type throws ClassCastException
    	// here.
    	TextDataState textDataState =
    			(TextDataState)getparentWizardState().getStep(
    					StepType.DATA_STEP);
        // The returned elements are read in load() as strings holding numeric row indexes.
        return textDataState.getInEligibleTextSequenceAttributes(
        		false);
    }

    /**
     * sets the selected sequence attribute.
     * m_sequenceAttribute reset to zero then appends newAttr
     *
     * @param newAttr The value of the sequence attribute.
     */
    public void setSequenceAttribute(String newAttr)
    {
        // Null and an unchanged value are both ignored, so neither dirties a validated step.
        if ( newAttr != null &&
             !newAttr.equals(m_sequenceAttribute.toString()) )
        {
            if (getState() == StepStateType.VALIDATED)
            {
                setState(StepStateType.DIRTY);
            }
            // The buffer is reused in place. An empty buffer is the "nothing selected" marker that
            // the getters and validateSequenceAttribute test for.
            m_sequenceAttribute.setLength(0);
            m_sequenceAttribute.append(newAttr);
        }
    }

    /**
     * @return the selected sequence attribute.
     * returns null if no attributes have been set.
     */
    public String getSequenceAttribute()
    {
        // An empty buffer maps to null, so callers never receive an empty name.
        return ( m_sequenceAttribute.length() > 0) ?
                m_sequenceAttribute.toString() : null;
    }

    /**
     * @return the sequence attribute data type.
     * Looks up the data type in the LDS data source of the data step.
     * returns null if no attribute was set.
     */
    public String getSequenceAttributeDataType()
    {
        String attrDataType = null;

        // The data source is only queried when an attribute is selected; otherwise null is
        // returned.
        if ( m_sequenceAttribute.length() > 0 )
        {
            attrDataType =
                getLDSDataSource().
                  getAttributeDataType(m_sequenceAttribute.toString());
        }
        return attrDataType;
    }

    /**
     *
     * @return the LDS data source loaded by the data step
     */
    public LDSDataSource getLDSDataSource()
    {
    	// text data state has  loaded LDS
    	TextDataState textDataState =
    			(TextDataState)getparentWizardState().getStep(
    					StepType.DATA_STEP);
        return textDataState.getLDSDataSource();
    }

	/**
	 * Refresh any data in this step
	 * 
	 * @exception Exception 
	 */
	public void refresh() throws Exception
	{
		load();
	}

	/**
	 * Clear m_sequenceAttribute and reload the sequence attribute
	 * indexes from the data step.
	 *
	 */
	protected void loadDefault()
	{
		m_sequenceAttribute.setLength(0);
        this.m_sequenceAttributesIdx =
        		 getInSequenceAttributes();
	}

	/**
	 * Load default data for this step
	 * 
	 * @exception Exception 
	 */
	public void load() throws Exception
	{
		m_newWizard =  true;
		
		// Clears the selection first, so every load and refresh drops the previous choice.
		loadDefault();

    	// With no indexes the selection stays empty, and validate then reports a required-field
    	// error.
    	if ( !m_sequenceAttributesIdx.isEmpty() )
        {
            // get first item in eligible sequence attributes vector
            String attrIdx = (String)(m_sequenceAttributesIdx.get(0));
            
            // Reads column 1 (the attribute name) at the row given by the first index. For
            // example, "3" gives the name in row 3. A non-numeric index throws
            // NumberFormatException.
            String caseid = (String)getLDSDataSource().
                                                getData(LDSDataSource.NAME,Integer.parseInt(attrIdx));

            // The buffer was just cleared, so any non-null name is stored here and a validated
            // step becomes DIRTY.
            setSequenceAttribute(caseid);
        }


	}
	
	
	/**
	 * No post validation is needed for this step
	 */
	public boolean postValidate(Vector reasons) throws Exception
	{
		return true;
	}
	
	/**
	 * Validates the sequence attribute is not empty
	 * 
	 * @param failures  A vector of validation failures.
	 */
	protected void  validateSequenceAttribute(Vector failures) throws Exception   {

		// Ensure a sequence attribute was chosen
		if ( m_sequenceAttribute.length() == 0 )
		{
			String messageKey = "REQUIRED_FIELD";
			String errorMessage =
                ResourceUtilities.getstateExceptionMessage(messageKey);

			String[] mbParams =
			{
                ResourceUtilities.getUILabel("SEQUENCEID_SEQID_NAME")
			};
			failures.add(new StateValidation(
			        TextCaseIdStateError.SEQUENCE_ATTR_EMPTY,
                    errorMessage,
					mbParams));
			return;
		}
	}
	
	/**
	 * Validates a valid attribute was selected for the sequence_id
	 * 
	 * @param failures  A vector of validation failures.
	 */
	protected void  validateSequenceAttributeType(Vector failures) throws Exception   {
	
		// Ensure that the sequence attribute is a numeric data type.
		String attrDataType = getSequenceAttributeDataType();
		// The comparison ignores case, and only NUMBER, LONG and FLOAT count as numeric.
		if ( !(attrDataType.equalsIgnoreCase("NUMBER")) &&
		     !(attrDataType.equalsIgnoreCase("LONG")) &&
			 !(attrDataType.equalsIgnoreCase("FLOAT")))
	    {
			String messageKey = "NUMERIC_DATA_TYPE_ONLY";
			String errorMessage =
                ResourceUtilities.getstateExceptionMessage(messageKey);
			String[] mbParams =
            {
                ResourceUtilities.getUILabel("SEQUENCEID_STEP_NAME")
            };
			failures.add(
				new StateValidation(
					TextCaseIdStateError.SEQUENCE_ATTR_INVALID_DATA_TYPE,
					errorMessage,
					mbParams));
			return;
	    }
	}

	/**
	 * Step specific validations are performed in the validate method.
	 * 
	 * @param reasons Error and warning messages
	 * 
	 * @exception Exception 
	 * 
	 */
	public void validate(Vector reasons) throws Exception
	{
		validateSequenceAttribute(reasons);
        if (!ValidationUtil.validationsContainsErrors(reasons))
		{
            // Runs only when no errors exist so far. This guarantees a selection, because with an
            // empty selection the data type is null and the comparisons would throw.
            validateSequenceAttributeType(reasons);
        }

		// There is no else branch, so on errors the state is left as it was rather than set DIRTY.
		if (!ValidationUtil.validationsContainsErrors(reasons))
		{	//if no errors, set step as validated
			setState(StepStateType.VALIDATED);
	    }
	}




}
