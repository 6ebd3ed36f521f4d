/*
 * Holds the sample step's size settings, given either as a number of cases or as a percentage of
 * the data step's case count, and checks them against that count. Defaults come either from the
 * user's sample-size preference, capped at the case count, or from the inherited m_options when it
 * exists. Every setter copies its value into m_options when present and marks the step LOADED, so
 * the wizard sees it as changed. load must run before validate so that the defaults and source
 * names are in place.
 */
package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.util.Vector;

import oracle.dmt.dm4j.browser.UserPreferences;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.transformsteps.SampleSettingsStateError;

public class SampleSettingsState extends BaseSampleSettingsState
{
    /** the source table name */
    private String m_sourceTableName = null;
    
    /** the source schema name */
    private String m_sourceSchemaName = null;
    
    /** data state */
    private CaseCountDataState m_dataState = null;
    
    /** output number of cases of sample */
    private Long m_sampleNumOfCases = null;
    
    /** output percentage of cases of sample */
    private Double m_samplePercentage = null;
    
    /**
     * Chooses which field validate checks and how getSamplePercentageOfCases computes its result.
     */
    private boolean m_isByNumberOfCases = true;
    
    /**
     * Construct
     */
    public SampleSettingsState(WizardState wizardstate, String name, StepType type)
    {
        super(wizardstate, name, type);
        // The DATA_STEP must already be registered in the parent wizard when this step is built.
        m_dataState = ((CaseCountDataState) getparentWizardState().getStep(StepType.DATA_STEP));
        // Placeholders until loadDefaults replaces them with values based on the case count.
        m_sampleNumOfCases = new Long("0"); 
        m_samplePercentage = new Double("10");
        // do by number of cases first.
        this.m_isByNumberOfCases = true;                
    }   
    
    /**
     * The final state looks at the whole vector, so errors put there by earlier steps or by the
     * base checks also leave this step DIRTY.
     */
    public void validate(Vector vector) throws Exception
    {
    	// validate the base settings
    	super.validate(vector);
    	
    	// validate other input for this step
    	validateTotalCaseCount(vector);
    	
    	// Only the active mode's input is checked, so an out-of-range value in the inactive field
    	// never blocks the step.
    	if( this.m_isByNumberOfCases )
    	{
    		validateSampleNumberOfCases(vector);
    	}
    	else
    	{
    		validateSamplePercentage(vector);
    	}
    	
        if (!ValidationUtil.validationsContainsErrors(vector) )
            super.setState(StepStateType.VALIDATED);
        else
            super.setState(StepStateType.DIRTY);        
    }
    
    /**
     * validate total case count
     * @param vect
     * @throws Exception
     */
    protected void validateTotalCaseCount(Vector vect)throws Exception
    {
		// A count of 0 or less reports an empty table. A count of exactly 1 reports the two-case
		// minimum, and 2 or more passes.
		if(m_dataState.getCaseCount() <= 0)
		{
			String message = ResourceUtilities.getstateExceptionMessage("SOURCE_TABLE_EMPTY");
			String[] messageParams = new String[] { m_dataState.getSelectedSchemaName()+"."+m_dataState.getSelectedTableName() };
			vect.add(new StateValidation(SampleSettingsStateError.SOURCE_TABLE_EMPTY, message, messageParams));
		}
		else if(m_dataState.getCaseCount() < 2)
		{
			String message = ResourceUtilities.getstateExceptionMessage("SOURCE_TABLE_MUST_HAVE_MIN_CASES");
			String[] messageParams = new String[] { m_dataState.getSelectedSchemaName()+"."+m_dataState.getSelectedTableName(), "2" };
			vect.add(new StateValidation(SampleSettingsStateError.SOURCE_TABLE_MUST_HAVE_MIN_CASES, message, messageParams));
		}
    }
    
    /**
     * validate sample percentage
     * @param vect
     * @throws Exception
     */
    protected void validateSamplePercentage(Vector vect)throws Exception
    {
    	if( m_samplePercentage == null )
       	{
    		String message = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
			String[] messageParams = new String[] {ResourceUtilities.getUILabel("SAMPLE_SETTINGS_PERCENTAGE_OF_CASES")};
			vect.add(new StateValidation(SampleSettingsStateError.REQUIRED_FIELD, message, messageParams));   		
    	}
    	// make sure the value is valid for percentage, 0 is not allowed for sample percentage
    	else if( m_samplePercentage.doubleValue() > 100 || m_samplePercentage.doubleValue() <= 0 )
    	{
    		String message = ResourceUtilities.getstateExceptionMessage("RANGE_VALIDATION");
			String[] messageParams = new String[] {ResourceUtilities.getUILabel("SAMPLE_SETTINGS_PERCENTAGE_OF_CASES"), "0", "100"};
			vect.add(new StateValidation(SampleSettingsStateError.RANGE_VALIDATION, message, messageParams));		
    	}
    }

    /**
     * Validate sample number of cases, make sure it is positive and does not exceed total case count
     * @param vect
     * @throws Exception
     */
    protected void validateSampleNumberOfCases(Vector vect)throws Exception
    {
    	if( m_sampleNumOfCases == null )
       	{
    		String message = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
			String[] messageParams = new String[] {ResourceUtilities.getUILabel("SAMPLE_SETTINGS_NUMBER_OF_CASES")};
			vect.add(new StateValidation(SampleSettingsStateError.REQUIRED_FIELD, message, messageParams));   		
    	}
    	// make sure the value is valid for number of cases
    	else if( m_sampleNumOfCases.longValue() <= 0 || m_sampleNumOfCases.longValue() > m_dataState.getCaseCount() )
    	{
    		String message = ResourceUtilities.getstateExceptionMessage("RANGE_VALIDATION");
			String[] messageParams = new String[] {ResourceUtilities.getUILabel("SAMPLE_SETTINGS_NUMBER_OF_CASES"), "1", ""+m_dataState.getCaseCount()};
			vect.add(new StateValidation(SampleSettingsStateError.RANGE_VALIDATION, message, messageParams));		
    	}
    }
    
    public void refresh() throws Exception 
    {
       
    };
    
    /**
     * Copies the schema and table names from the data step before filling in defaults.
     */
    public void load() throws Exception
    {    
    	CaseCountDataState dataState = ((CaseCountDataState) getparentWizardState().getStep(StepType.DATA_STEP));
    	m_sourceSchemaName = dataState.getSelectedSchemaName();
    	m_sourceTableName = dataState.getSelectedTableName();  
    	loadDefaults();
    };
    
    
    public void setSampleNumberOfCases(Long numberOfCases)
    {
    	// State changes only if either value is null or the two differ, so setting the same number
    	// again leaves the step state unchanged.
    	if( ( ( this.m_sampleNumOfCases == null ) || ( numberOfCases == null ) ) ||
    		( this.m_sampleNumOfCases.compareTo( numberOfCases ) != 0 ) )
    	{
    		this.m_sampleNumOfCases = numberOfCases;
    		
    		if( this.m_options != null )
    		{
    			this.m_options.setSampleNumOfCases(numberOfCases);
    		}
    		// mark this step as loaded
    		super.setState(StepStateType.LOADED);
    	}
    }
    
    
    /**
     * Same change test as for the number of cases.
     */
    public void setSamplePercentageOfCases(Double percentage)
    {
    	if( ( ( this.m_samplePercentage == null ) || ( percentage == null ) ) ||
        	( this.m_samplePercentage.compareTo( percentage ) != 0 ) )
       	{
    		this.m_samplePercentage = percentage;
        		
    		if( this.m_options != null )
    		{
    			this.m_options.setSamplePercentage(percentage);
    		}
        		
    		// mark this step as loaded
    		super.setState(StepStateType.LOADED);
       	}
    }
    
    public void setSampleByNumberOfCases(boolean isByNumOfCases)
    {
    	this.m_isByNumberOfCases = isByNumOfCases;
    	
    	if(this.m_options != null)
    	{
    		this.m_options.setSampleByNumberOfCases(isByNumOfCases);
    	}
    	
    	// Unlike the other setters, this marks the step LOADED even when the mode is unchanged.
    	super.setState(StepStateType.LOADED);
    }
    
    public Long getSampleNumberOfCases()
    {   	
    	return this.m_sampleNumOfCases;
    }
    
    public Double getSamplePercentageOfCases()
    {
    	// In count mode the percentage is derived rather than stored. For example, 250 of 1000
    	// cases gives 25.0. Because this is double division, a case count of 0 gives Infinity or
    	// NaN rather than an exception.
    	if( this.m_isByNumberOfCases )
    	{
    		double temp = m_sampleNumOfCases.longValue();
    		temp /= (double)m_dataState.getCaseCount();
    		temp *= 100.0;    		
    		return new Double(temp);
    	}
    		
    	
    	return this.m_samplePercentage;
    }
    
    public boolean isSampleByNumOfCases()
    {
    	return this.m_isByNumberOfCases;
    }
    
    protected void loadDefaults()
    {
    	// The defaults are computed only while m_options is null. Once it exists, its stored
    	// values take priority.
    	if(m_options == null){
    		super.loadDefaults();
            m_dataState = ((CaseCountDataState) getparentWizardState().getStep(StepType.DATA_STEP));    		
  
    		// read the total case count
    		int xCnt = getDataState().getCaseCount();

    		// read the user preference for sample size
    		UserPreferences prefs=UserPreferences.getInstance();
    		int sampleSize=prefs.getSampleSize();
    		
    		// sample size is capped by the total case count
    		int cnt2=-1;
    		// With a preference of 1000 and 5000 cases, the sample is 1000, which is 20%. With 250
    		// cases, the sample is 250, which is 100%.
    		if (xCnt>sampleSize) cnt2=sampleSize;
    		else cnt2 = xCnt;
    		
	        m_sampleNumOfCases = new Long(cnt2);
	        double temp1 = (double)cnt2/(double)xCnt;
			temp1 *= 100.0;
			// Guards against an empty or unreadable table, where the division above would give
			// NaN.
			if (xCnt<=0) temp1=0;
    		
	        m_samplePercentage = new Double(temp1);
    	}
		else if(m_options != null)
		{
			// A zero case count in the options is filled in from the data step before the options'
			// values are read back.
			if(m_options.getCaseCount() == 0)
			{
				//Load Case Count
				m_dataState = ((CaseCountDataState) getparentWizardState().getStep(StepType.DATA_STEP));
				int caseCount = m_dataState.getCaseCount();
				m_options.setCaseCount(caseCount);
			}
			
			// The mode and both sizes are taken from the options and overwrite the current fields.
			m_isByNumberOfCases = m_options.isSampleByNumberOfCases();
			m_sampleNumOfCases = m_options.getSampleNumOfCases();
			m_samplePercentage = m_options.getSamplePercentage();
		}
        super.setState(StepStateType.LOADED);
    }    
  
    /**
     * Looks up the data step again on each call instead of returning the cached m_dataState field.
     */
    public CaseCountDataState getDataState()
    {
    	return ((CaseCountDataState) getparentWizardState().getStep(StepType.DATA_STEP));
    }
	
}
