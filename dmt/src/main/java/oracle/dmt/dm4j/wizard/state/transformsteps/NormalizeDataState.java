/*
 * Builds the data source for the normalization wizard's data step. postValidate opens a connection
 * and picks one of three paths: from the activity guide it uses the name step's view names,
 * otherwise it first creates a sampled view over the selected table, either multi-record or
 * single-record. It then runs the source under a progress bar and closes the connection. Each
 * sample view gets a generated name in the user's schema, kept in m_sampleViewName, so the next
 * create or dropSampleView can drop it first.
 */
package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.browser.UserPreferences;
import oracle.dmt.dm4j.datasources.CDSNormalizeDataSource;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.datasources.NormalizeDataSource;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.commonsteps.MultiRecordCaseData;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

public class NormalizeDataState extends MultiRecordCaseData {

	/**
	 * Placeholders: {0}.{1} source table, {2} sample size, {3}.{4} new view, {5} quoted column
	 * list. ORA_HASH(RNUM, c-1, 0) puts each row number into a bucket from 0 to c-1, and keeping
	 * buckets below {2} keeps about {2} of c rows. For example, c=10000 and {2}=1000 keeps roughly
	 * a tenth. The outer SELECT {5} leaves out the added RNUM column.
	 */
	public static String CREATE_SAMPLE_VIEW =
		"CREATE VIEW \"{3}\".\"{4}\" AS " +
		"SELECT {5} FROM (" +
		"  WITH s AS (SELECT COUNT(*) c FROM \"{0}\".\"{1}\") " +
		"  SELECT t.* FROM s, (SELECT t.*, ROWNUM RNUM FROM \"{0}\".\"{1}\" t) t " +
		"WHERE ORA_HASH(RNUM,(s.c-1),0) < {2} " +
		")";

	/**
	 * Set by postValidate or setModel and returned by getModel.
	 */
	private NormalizeDataSource m_ds = null;	
	private UserPreferences m_preferences = null;
	/**
	 * Written by both create methods and read by internalDropSampleView and getSampledTableName;
	 * stays null until a create method runs.
	 */
	private String m_sampleViewName=null;

	 public NormalizeDataState(WizardState parentWizard,
		String friendlyName, StepType stepType) {
		  super(parentWizard, friendlyName, stepType);
      m_preferences = UserPreferences.getInstance();
	}

	/**
	* Retrieve whether user has supplied all required and valid state data.<br><br>
	*
	* @param validationErrors vector used to return any validation errors.
	* @throws Exception any errors found during validation and subsequent retrieval from database..
	* @return true if all required data supplied and valid.
	*/
	public boolean postValidate(Vector validationErrors) throws Exception{
		Connection conn = null;
						
		BrowserContext context = getparentWizardState().getBrowserContext();
		boolean doCalculation = true;
		try {
			conn = DM4JConnectionManager.getDbConnection();

			if (context.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE)) {
		      TableViewNameState vns = (TableViewNameState) getparentWizardState().getStep(StepType.NAME_STEP);
		      // the name step comes after this one: its names are needed here
		      vns.loadStep();
				// The sampled and full input descriptors come from the browser context, and the
				// view names come from the name step loaded just above.
				m_ds = new CDSNormalizeDataSource(conn, context.getActivity(),
					context.getSampledInputDataDescriptor(), context.getInputDataDescriptor(), 
					vns.getSampledViewName(), vns.getViewName());									
			} else if (isMultipleRecordCaseFormat()) {
				// Java evaluates arguments before the constructor runs, so createTxnSampleView
				// creates the view before the source reads it; a failure there surfaces as a
				// RuntimeException.
				m_ds = new NormalizeDataSource(conn, this.getSampledSchemaName(),
					this.createTxnSampleView(conn), 
					this.getAttributeNameMapping(), 
					this.getValueMapping(), true, isSingleMetric());
			} else {
            m_ds = new NormalizeDataSource(conn, this.getSampledSchemaName(),
              this.create2DSampleView(conn));
			}
			

            // Activity-guide run: the bar has no title, waitUntilDone blocks until the work ends,
            // and any stored exception is thrown out of postValidate, after the finally block
            // closes the connection.
            if (context.getLaunchPoint() == LaunchPoint.ACTIVITY_GUIDE) {
            	ProgressBar progressBar = new ProgressBar(
							BrowserFrame.getMainFrame(), "", m_ds, true,true);
                 m_ds.setProgressBar(progressBar);
                 progressBar.start("", "");					
                 progressBar.waitUntilDone();				 
                 if (m_ds.getException() != null) {
                 	throw m_ds.getException();
                 }
            } else {
    		    	// Interactive run: an error is passed to doAbortCancel and a user cancel only
    		    	// marks the step DIRTY. Either way postValidate returns false, so the wizard
    		    	// does not advance.
    		    	ProgressBar progressBar = new ProgressBar(BrowserFrame.getMainFrame(),
		             ResourceUtilities.getUILabel("GETTING_ATTRS_DIALOG_TITLE"),
		             m_ds, true);
					 m_ds.setProgressBar(progressBar);           
					 progressBar.start(ResourceUtilities.getUILabel("GETTING_ATTRS_DIALOG_TITLE"), "");
					 // get exception stuff
					 if (m_ds.getException() != null) {
			   	 	setState(StepStateType.DIRTY);
			     	doCalculation = false;
		             getparentWizardState().doAbortCancel(m_ds.getException());
					 } else if (progressBar.hasUserCancelled()) {
			           // operation cancelled by user
							 setState(StepStateType.DIRTY);
							 doCalculation=false;
					}				         	
			}		
		} finally{
			// Closed on every path, including a rethrown data-source exception.
			if (conn != null){
			  try {conn.close();} catch (Exception e){e.printStackTrace();}
			}
		}
		return doCalculation;
	}
 	
	public NormalizeDataSource getModel() {
		return m_ds;
	}
	
	public void setModel (NormalizeDataSource model) {
		m_ds = model;
	}
	
	/**
	 * Sample views are created in the connected user's schema; returns null if the user lookup
	 * throws.
	 */
	public String getSampledSchemaName() {
		String schemaName = null;
		try{
			schemaName = DM4JConnectionManager.getUser();
		} catch (Exception e) { e.printStackTrace(); }

		
		return schemaName;		
		}

	public String getSampledTableName() {
		return m_sampleViewName;		
	}	
			
	/**
	 * Opens its own connection; any failure in the drop is swallowed.
	 */
	public void dropSampleView() {
		Connection conn = null;
				
		try {
			conn = DM4JConnectionManager.getDbConnection();
			internalDropSampleView(conn);
		} catch (Exception e) {			
			e.getLocalizedMessage();
		} finally {
			if (conn != null) {
				try {conn.close();} catch (Exception e) {e.printStackTrace();}
			}
		}
	}
	
	/**
	 * Does nothing while m_sampleViewName is null. It does not clear the name after dropping, so a
	 * later call tries the same view again, and the error from that is swallowed.
	 */
	private void internalDropSampleView(Connection conn) {

		String drop = "DROP VIEW \"{0}\".\"{1}\"";
    	Statement stmtCreate = null;
    	
			try {
			
 		 		if (m_sampleViewName != null) {								                     
            	String schemaName = DM4JConnectionManager.getUser();
    	     	String errorSQL = MessageFormat.format(drop, 
    			 	new String[] { schemaName, m_sampleViewName});
    			 	stmtCreate = conn.createStatement();
    			 	stmtCreate.executeQuery(errorSQL);
          	stmtCreate.close();
          	stmtCreate = null;
    		 }
				
			} catch (Exception e) {			
				e.getLocalizedMessage();
			} finally {
					if (stmtCreate != null) {
						try {stmtCreate.close();} catch (SQLException e) {e.printStackTrace();}
				}
		}
		
	}
	
   
	/**
	 * Drops any earlier sample view, builds the column list, creates a view under a new name and
	 * returns that name; any failure is rethrown as a RuntimeException.
	 */
	public String create2DSampleView(Connection conn) {
		

      Statement stmtCreate = null;

      try {
         // We might have mined before, so get rid of view to table to be mined, if any.
         //
         internalDropSampleView(conn);

         Vector colNames = DatabaseMetadata.getColumnNames(conn, this.getSelectedSchemaName(),
                                                           this.getSelectedTableName());        
         StringBuffer buf = new StringBuffer();       

         // Build the quoted, comma separated column list.
         //
        int numColumns = colNames.size();
        for (int i = 0; i < numColumns; i++) {
        	String columnName = (String) colNames.get(i);
        	// Quoting keeps each column name's case as stored in the dictionary.
        	buf = buf.append("\"" + columnName + "\"");

        	// The separator goes only between names, so columns A, B and C give "A", "B", "C".
        	if (i < numColumns-1) {
          	buf = buf.append(", ");
         	}
      	}

         // Create a unique view name.
         //
         m_sampleViewName = ValidationUtil.
         		createUniqueTableName("DM4J$T", conn, "");

         int sampleSize = m_preferences.getSampleSize();

         // The sample size is passed as a String, so MessageFormat inserts it as plain digits
         // rather than as a locale-formatted number such as 1,000.
         String args[] = new String[]{getSelectedSchemaName(), getSelectedTableName(),
                                      sampleSize + "", DM4JConnectionManager.getUser(),
                                      m_sampleViewName, buf.toString()};

         String createSQL = MessageFormat.format(CREATE_SAMPLE_VIEW, args);
         stmtCreate = conn.createStatement();
         // Exceptions here are rethrown, so the generated name is returned only when the view
         // was created.
         stmtCreate.executeQuery(createSQL);
      } catch (Exception e) {
         throw new RuntimeException(e);
      } finally {
         if (stmtCreate != null) {
            try {stmtCreate.close();} catch (SQLException e) {e.printStackTrace();}
         }
      }

      return m_sampleViewName;
   }
	
  /**
   * Samples whole cases rather than rows. It counts distinct sequence IDs, hashes each ID into c
   * buckets and keeps buckets below the sample size, so every row of a chosen case comes along.
   * For example, 500 cases with size 100 keeps about 100 cases. SELECT * is enough because no
   * helper column is added.
   */
  public String createTxnSampleView(Connection conn) {
  	
  	String createMulti2DSQL = 
	"CREATE VIEW \"{4}\".\"{5}\" AS " +
	"SELECT * FROM (" +
	"  WITH s AS (SELECT COUNT(DISTINCT (\"{2}\")) c FROM \"{0}\".\"{1}\") " +
	"  SELECT t.* FROM s, \"{0}\".\"{1}\" t " +
	"WHERE ORA_HASH(\"{2}\",(s.c-1),0) < {3} " +
	")"; 
  	
	Statement stmtCreate = null;
   try {

//Get rid if we have already mined.
		internalDropSampleView(conn);
			
		m_sampleViewName = ValidationUtil.createUniqueTableName("DM4J$T",conn,"");
      	
      	int sampleSize = m_preferences.getSampleSize();	
    		
		String args[] = new String[] {getSelectedSchemaName(), getSelectedTableName(), 
			getSequenceIDMapping(), sampleSize+"",   
			DM4JConnectionManager.getUser(), m_sampleViewName};
				
    	String createSQL = MessageFormat.format(createMulti2DSQL, args);
    	stmtCreate = conn.createStatement();
    	stmtCreate.executeQuery(createSQL);
	 } catch (Exception e) {			
	 	throw new RuntimeException(e);
	 } finally {
	  	if (stmtCreate != null) {
		try {stmtCreate.close();} catch (SQLException e) {e.printStackTrace();}
			}
	 }
	   
	return m_sampleViewName;
  }   	     	
}
