/*
 * Holds a filter condition and checks it by running it against the table chosen in the data step.
 * validate first rejects an empty condition, and only then builds SELECT * FROM "schema"."table"
 * WHERE condition. It wraps that query in a PL/SQL anonymous block, runs it on a connection from
 * DM4JConnectionManager, and treats a non-empty first out parameter as an error. The step becomes
 * VALIDATED or DIRTY from the vector. setCondition moves a validated step back to DIRTY when the
 * text changes.
 */
package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.sql.PLSQLAnonymousBlock;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.state.commonsteps.DataState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.transformsteps.Filter2DSettingsStateError;
import oracle.jdbc.OracleCallableStatement;

/**
 * Filter2DSettingsState maintains the state information for
 * the filter transformation step.
 */

public class Filter2DSettingsState extends WizardStepState
{

    /**
     *Filter Condition.
     */
    protected StringBuffer m_condition;

    /**
     * Creates the filter settings state.
     */
    public Filter2DSettingsState(WizardState wizardState, String stateID, StepType stateType)
    {
        super(wizardState, stateID, stateType);
        m_condition = new StringBuffer("");
    }

    /**
     * Validates the step.
     *
     * @param validations Vector object that contains StateValidation objects
     */
    public void validate(Vector validations) throws Exception
    {
        validateEmptyExpression(validations);
        
        if(!ValidationUtil.validationsContainsErrors(validations))
            validateExpression(validations);
            
        if(!ValidationUtil.validationsContainsErrors(validations))
            setState(StepStateType.VALIDATED);
        else
            setState(StepStateType.DIRTY);
    }

    /**
     * Checks for SQL syntax errors
     */
    public void validateExpression(Vector validations) throws Exception
    {
        try{
        	
            BrowserUtils.getBundleInstance();
            String filterExpr = m_condition.toString();
            
            Connection conn = null;
            
    	    if(null == filterExpr || filterExpr.equalsIgnoreCase(""))
            	validations.add(new StateValidation(Filter2DSettingsStateError.FILTER_2D_EMPTY_EXPRESSION));
            
            // Schema and table are wrapped in double quotes, while the condition is inserted
            // as-is. For example, S, T and AGE > 5 give SELECT * FROM "S"."T" WHERE AGE > 5.
            Object args[] = {((DataState)getDataState()).getSelectedSchemaName(), 
            ((DataState)getDataState()).getSelectedTableName(), filterExpr};

            String filterSQL = "SELECT * FROM \"{0}\".\"{1}\" WHERE {2}";
            String proc = MessageFormat.format(filterSQL, args);
            
            StringBuffer query[] = new StringBuffer[1];
            query[0] = new StringBuffer(proc);
            
            PLSQLAnonymousBlock procCall = new PLSQLAnonymousBlock(query, true);
            
            String callable = procCall.getResult();

        	try{
        		conn = DM4JConnectionManager.getDbConnection();

	    		OracleCallableStatement callStmt = (OracleCallableStatement) conn.prepareCall(callable);
	
	    		// Out parameter 1 carries the block's error text. A SQLException or any other
	    		// exception also records an invalid expression, so errors in this check are
	    		// recorded in the vector and never thrown.
	    		callStmt.registerOutParameter(1,Types.VARCHAR);
	    		
	    		callStmt.execute();

	    		String errMsg = callStmt.getString(1);
	
	    		if (null != errMsg && errMsg.length() > 0)
	    	    	validations.add(new StateValidation(Filter2DSettingsStateError.FILTER_2D_INVALID_EXPRESSION));
	    		
        	}
       		catch (SQLException e)
            {
    		   	validations.add(new StateValidation(Filter2DSettingsStateError.FILTER_2D_INVALID_EXPRESSION));
            }
            finally {
            	try{
    					// Errors while closing the connection are ignored.
    					conn.close();
            	}catch(Exception e){
                	;
            	}
            }
        } catch (Exception e1) {
         	validations.add(new StateValidation(Filter2DSettingsStateError.FILTER_2D_INVALID_EXPRESSION));
    	}

    }

    /**
     * Validates for empty expression
     */
    
    public void validateEmptyExpression(Vector validations) throws Exception
    {
	    // Only a zero-length condition counts as empty; whitespace-only text passes this check and
	    // is left to validateExpression.
	    if (m_condition.toString().length() == 0)
	        validations.add(new StateValidation(Filter2DSettingsStateError.FILTER_2D_EMPTY_EXPRESSION));
    }

    
    /**
     * Intializes the state class with default values.
     */
    public void refresh() throws Exception
    {
        // loadDefaults is empty, so refresh and load leave the current condition untouched.
        loadDefaults();
    }

    /**
     * Loads metadata that has been selected when the wizard steps
     * forward to this step
     */
    public void load() throws Exception {
        loadDefaults();
    }

    /**
     * Loads the default values for the state controller.
     * These defaults should be viewed when the wizard is launched
     * for the first time.
     */
    protected void loadDefaults(){

    }
    
    
    public void setCondition (String condition)
    {
        // A null or unchanged condition is ignored and the state stays as it was.
        if (condition != null && !condition.equals(m_condition.toString()))
        {
          //if state is validated and we are making a change then set state to DIRTY
          if (getState() == StepStateType.VALIDATED)
                setState(StepStateType.DIRTY);
          m_condition = new StringBuffer(condition);
        }
    }
    
    public String getCondition ()  {
        return m_condition.toString();
	}

    /**
     * The data step is cast to DataState in validateExpression, so it must be of that type.
     */
    public WizardStepState getDataState()
    {
        return this.getparentWizardState().getStep(StepType.DATA_STEP);   
    }
}
