package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.sql.SQLException;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.transformsteps.FinishStateError;

public class CreateContextIndexFinishState  extends WizardStepState{
       
        StringBuffer m_indexName =  new StringBuffer ();
        static final String INDEX_SUFFIX = "_CTX";
        /**
         * Generated names are kept to 25 characters: the table name is cut to 21 so the
         * 4-character suffix fits.
         */
        protected final int NAME_LENGTH_MAX = 25;
        
      
        public CreateContextIndexFinishState (WizardState stateMachine, String name,  
                                          StepType stepType)      
        {
            super (stateMachine, name, stepType);        
        } // end constructor 
        
        
       /**
        *  Validate the user's selections
        */
        public void validate (Vector problems) throws Exception
        {  
            validateIndexName (problems);  
            
            // if there are no problems, then everything is OK
            if (!ValidationUtil.validationsContainsErrors (problems))
            {  
                setState (StepStateType.VALIDATED);
            } // end if
            else
            
              setState (StepStateType.DIRTY);
           
                                                                                          
        } 
        
 
               
        
        private void validateIndexName (Vector problemsVec) throws Exception
        {
           
            // First see if there is anything for the name
            if (m_indexName.length() == 0)
            {   
                String message = ResourceUtilities.getstateExceptionMessage ("REQUIRED_FIELD");
                String tableName = ResourceUtilities.getstateExceptionMessage ("INDEX_NAME");
                
                String[] data = new String[]{tableName};
                problemsVec.add (new StateValidation  
                                     (FinishStateError.INDEX_NAME_EMPTY, 
                                      message, data));                                         
            } // end if    
                        
            // Check to see that the user has not entered more than MaxLength characters  
            
            if( !ValidationUtil.checkStringLength (m_indexName.toString(), NAME_LENGTH_MAX)  )
            {                 
                String message = ResourceUtilities.getstateExceptionMessage ("MAXIMUM_LENGTH_EXCEEDED");
                String tableName = ResourceUtilities.getstateExceptionMessage("INDEX_NAME");
                String maxFieldLen =Integer.toString(NAME_LENGTH_MAX);
                
                String[] data = new String[]{tableName, maxFieldLen};
                problemsVec.add(new StateValidation
                                    (FinishStateError.INDEX_NAME_EXCEEDS_MAXIMUM_LENGTH, 
                                     message, data));  
            } // end if    
                        
            // The byte-length check is done against the database connection, so multibyte names
            // that fit 25 characters can still fail here.
            if ( ValidationUtil.isGreater25BytesInDB(m_indexName.toString(),getparentWizardState().getConnection()) ) 
            { 
                String message = ResourceUtilities.getstateExceptionMessage ("GREATER_THAN_30BYTES");
                String tableName = ResourceUtilities.getstateExceptionMessage ("INDEX_NAME");
                String[] data = new String[]{tableName};
                problemsVec.add(new StateValidation  
                                    (FinishStateError.INDEX_NAME_GREATER_25BYTES, 
                                     message, data));  
            } // end if           
        
            if( ValidationUtil.containsDoubleQuote(m_indexName.toString()) )
            {
                String message = ResourceUtilities.getstateExceptionMessage( "CONTAINS_DOUBLE_QUOTES" );
                String tableName = ResourceUtilities.getstateExceptionMessage( "INDEX_NAME" );
                String[] data = new String[]{tableName};          
                problemsVec.add( new StateValidation(FinishStateError.INDEX_NAME_CONTAINS_DOUBLE_QUOTES, 
                                                     message, data) );
            } // end if
           
            if ( ValidationUtil.isEqualToROWID(m_indexName.toString()) )
            {     
                 String message = ResourceUtilities.getstateExceptionMessage ("EQUALS_ROWID");
                 String tableName = ResourceUtilities.getstateExceptionMessage ("INDEX_NAME");
                 String[] data = new String[]{tableName};         
                problemsVec.add( new StateValidation(FinishStateError.INDEX_NAME_EQUALS_ROWID, 
                                                      message, data) );
            } // end if
         
            
            DM4JConnectionManager.getUser();
            // Requires a live connection; the name must not already be used by another index.
            if ( !ValidationUtil.isIndexNameUnique(m_indexName.toString(),getparentWizardState().getConnection())  )
             {     // make sure index name is unique
               problemsVec.add( new StateValidation(FinishStateError.INDEX_NAME_DUPLICATE));
             } // end if
          
            
             // if there are no problems, then everything is OK
            if (!ValidationUtil.validationsContainsErrors (problemsVec))
            {  
                setState (StepStateType.VALIDATED);
            } // end if
            else
              setState (StepStateType.DIRTY);
                              
        } 
        
         /**
          * Lets callers run the name checks without supplying a vector; as a side effect the step
          * state is still updated.
          */
         public Vector validateIndexName() throws Exception 
        {
            Vector validations = new Vector();
            validateIndexName (validations);
            return validations;  
        }
        
        /**                                             
        * Refresh the page. 
        */
        public void refresh () throws Exception
        {
            load ();              
        } // end method refresh
        
               
        
        /**
         * Each load regenerates the default name, overwriting any name the user typed earlier.
         */
        public void load () throws Exception
        {
             generateDefaultIndexName ();              
        } // end method load     
        
        
        /**  Generates a default index name using wizard state data.
            * this call obliterates any previously selected name.
        */
        protected void generateDefaultIndexName()
            throws SQLException
        {
            // base of the index name: the table name
            StringBuffer columnName;
            //
            // First determine the table name
            // If the user is creating a new table
            // then use that name, else use the selected
            // table in the Data step
            //
            CreateContextIndexDataState dataState = (CreateContextIndexDataState)getparentWizardState().getStep(StepType.DATA_STEP);                 
            boolean newTableRequired = dataState.isNewTableRequired();
            // The new table's name from the name step is used when one will be created, otherwise
            // the table selected on the data step.
            if (newTableRequired)   
            {   
                TableNameState    namestate   =
                                          (TableNameState) getparentWizardState().getStep (StepType.NAME_STEP); 
                columnName = new StringBuffer(namestate.getViewName());                
            } 
            else 
                columnName = new StringBuffer(dataState.getSelectedTableName());
                
            
            //truncate the name so that, with the suffix, it fits within NAME_LENGTH_MAX.
            if(columnName.length() > NAME_LENGTH_MAX - INDEX_SUFFIX.length())
            {
              // For example, a 30-character table name is cut to 21 characters, and with "_CTX"
              // becomes 25.
              columnName.setLength(NAME_LENGTH_MAX - INDEX_SUFFIX.length());                 
            }
            // build the index name
            columnName.append( INDEX_SUFFIX);
                        
            // The final name comes back from createUniqueIndexName, which may alter the candidate
            // to avoid existing names.
            m_indexName = new StringBuffer (ValidationUtil.createUniqueIndexName(
                                 columnName.toString(),dataState.getparentWizardState().getConnection(),""));
        }
       
              
         /**
         * Accessor for the IndexName
         */
        public String getIndexName()
        {
            return m_indexName.toString();
        } // end method getIndexName
       
    
        /**
		 * Accessor for the indexName
		 */
        public void setIndexName( String value)
        {
            // A null or unchanged value is ignored; any real change sends a validated step back to
            // dirty.
            if (value != null && ! value.equals(m_indexName.toString()) )
            {     
                // mark the state as dirty if necessary
                if ( getState() == StepStateType.VALIDATED)
                      setState (StepStateType.DIRTY);
                // now change the value
                m_indexName = new StringBuffer(value);
            } // end if
         }
         
}
