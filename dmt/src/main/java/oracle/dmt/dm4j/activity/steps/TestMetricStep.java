/*
 * Runs the test step of a mining activity. It gathers the model name and test data, then runs a
 * lift wizard for classification models or a test wizard for SVM regression models, and records
 * the resulting test metric name, data usage view and cost matrix as outputs of the step.
 * launchWizard opens a database connection, creates the output view from the test data, checks
 * that the model exists, runs the wizard, copies its results and stores the activity. On failure
 * it drops that view. launchOptionsDialog edits the step options and saves the activity in a
 * background process under a progress bar. reset drops the tables this step created. generateCode
 * fills template placeholders from the step outputs and from database lookups.
 */
package oracle.dmt.dm4j.activity.steps;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JOptionPane;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.DM4JVersion;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.AbstractTestActivity;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.activity.AdaptiveBayesActivity;
import oracle.dmt.dm4j.activity.AdaptiveBayesTestActivity;
import oracle.dmt.dm4j.activity.DecisionTreeActivity;
import oracle.dmt.dm4j.activity.DecisionTreeTestActivity;
import oracle.dmt.dm4j.activity.NaiveBayesActivity;
import oracle.dmt.dm4j.activity.NaiveBayesTestActivity;
import oracle.dmt.dm4j.activity.SVMClassificationActivity;
import oracle.dmt.dm4j.activity.SVMClassificationTestActivity;
import oracle.dmt.dm4j.activity.SVMRegressionActivity;
import oracle.dmt.dm4j.activity.SVMRegressionTestActivity;
import oracle.dmt.dm4j.activity.data.Column;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.browser.LongRunningProcess;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.viewer.activity.ClassificationTestMetricDialog;
import oracle.dmt.dm4j.codegen.CodeGenContext;
import oracle.dmt.dm4j.codegen.CodeTemplate;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.minings.ClassificationModelLiftWizard;
import oracle.dmt.dm4j.wizard.minings.RegressionModelTestWizard;
import oracle.dmt.dm4j.wizard.state.minings.ClassificationModelLiftState;
import oracle.dmt.dm4j.wizard.state.minings.RegressionModelTestState;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.FinishState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelLiftNameState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelTestNameState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateErrorType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.StateWarningType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.commonsteps.GeneralError;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * Besides the outputs inherited from AbstractMiningStep, keeps a threshold value and the name of a
 * threshold cost matrix table. Only reset() reads these fields here.
 */
public class TestMetricStep extends AbstractMiningStep
{
  /**
   * Null until set; reset() clears it together with the cost matrix name, and only when that name
   * is non-null.
   */
  private Double _thresholdValue;
  /**
   * A plain table name, not a mining object; reset() drops it with DatabaseMetadata.dropTable in
   * the current user's schema.
   */
  private String _thresholdCostMatrix;
  
  /**
   * Both threshold fields start null, so reset() has nothing to drop for a new step.
   */
  public TestMetricStep() 
  {
    super();

    // Set the title for the step
    _title = BrowserUtils.getActivityBundleInstance().getString("TEST_METRIC_STEP_TITLE");
    
    _thresholdValue = null;
    _thresholdCostMatrix = null;
  }
  
  
  public Double getThresholdValue()
  {
    return _thresholdValue;
  }
  
  
  public void setThresholdValue(Double value)
  {
    _thresholdValue = value; 
  }
  
  
  /**
   * Only the name is kept; reset() passes it with the current user to dropTable.
   */
  public void setThresholdCostMatrix(String costMatrix)
  {
    _thresholdCostMatrix = costMatrix; 
  }
  
  
  public String getThresholdCostMatrix()
  {
    return _thresholdCostMatrix; 
  }
  
  
  /**
   * Launch the dialog to specify the options for the activity.
   * @param activity The activity owning this step
   */
  public void launchOptionsDialog(AbstractActivity activity)
  {
    // Collects a failure from either the dialog or the background save, so a single error dialog
    // at the end reports it.
    Exception exception = null;
    
    try
    {
      // SVM regression activities, build or test, have no test options; the user gets a warning
      // and nothing is stored.
      if ((activity instanceof SVMRegressionActivity) || (activity instanceof SVMRegressionTestActivity))
      {
        String errMsg = BrowserUtils.getActivityBundleInstance().getString("ACTIVITY_NO_OPTION_AVAILABLE");
        JOptionPane.showOptionDialog(BrowserFrame.getMainFrame(),
                                     errMsg,
                                     DM4JVersion.getFullBrowserName(),
                                     JOptionPane.DEFAULT_OPTION,
                                     JOptionPane.WARNING_MESSAGE,
                                     null,
                                     null,
                                     null);    
      }
      else
      {
        // The options dialog gets only the activity and this step's options; the data descriptors
        // and model name are left null.
        BrowserContext context = new BrowserContext(LaunchPoint.ACTIVITY_GUIDE,
                                                    activity,
                                                    null,  
                                                    null,
                                                    null);
        context.setStepOptions(getStepOptions());
        
        // The cancel state is read straight after the dialog is constructed, and only a
        // non-cancelled dialog leads to a save.
        boolean isCancelled = new ClassificationTestMetricDialog
          (new DM4JDialog(BrowserFrame.getMainFrame()),
           context, getIsComplete()).isCancelled();
      
        if (!isCancelled)
        {
          // The user has made changes. Save by storing.
          class SaveOptionThread extends LongRunningProcess
          {
            public void run ()
            {
              try
              {
                activity.store();
              }
              catch (Exception e)
              {
                setException(e);
              }
              finally
              {
                getProgressBar().setDoneStatus();
              }
            }
          }
          
          // Spawn a dialog to wait while this thread is executing.
          SaveOptionThread thread = new SaveOptionThread(); 
          // The bar is handed the thread, and the thread is given the bar before start, because
          // run() calls getProgressBar() and would find none otherwise.
          ProgressBar bar = new ProgressBar
            (BrowserFrame.getMainFrame(), 
             DM4JResourceUtilities.getActivityUIString("ACTIVITY_OPTION_TITLE"),
             thread, true); 
          thread.setProgressBar(bar);
          
          // Wait while the activity is saving itself to the repository
          bar.start(DM4JResourceUtilities.getActivityUIString("ACTIVITY_SAVING"),"");
          
          // An exception kept by the save thread is moved into exception so it shows in the same
          // error dialog as failures thrown in this method.
          if (thread.getException() != null)
          {
            exception = thread.getException();
          }
        }
      }
    }
    catch (Exception e)
    {
      exception = e;
    }
    
    if (exception != null)
    {
      JOptionPane.showOptionDialog(BrowserFrame.getMainFrame(),
                                   exception.getLocalizedMessage(),
                                   DM4JVersion.getFullBrowserName(),
                                   JOptionPane.DEFAULT_OPTION,
                                   JOptionPane.ERROR_MESSAGE,
                                   null,
                                   null,
                                   null);        
    }    
  }
  
  
  /**
   * Launch the wizard defined for the activity type 
   * @param activity The activity owning this step 
   * @param interactive True if the user is prompted. If false, the step
   *                    does not prompt the user and the validations of
   *                    the wizard are kept on this step.
   * @return True if the wizard was finished
   */
  public boolean launchWizard( AbstractActivity activity, boolean interactive )
  {
	// The frame and bundle are used for every dialog below; none is shown when interactive is
	// false, except the missing-model error.
	BrowserFrame frame = BrowserFrame.getMainFrame();
	ResourceBundle bundle = 
	  BrowserUtils.getActivityBundleInstance();

	String modelName = null;
	ComplexDataStructure  inputTestDataDescriptor = null;
	ComplexDataStructure  inputShuffledDataDescriptor = null;
	// Return value of the method; it stays false unless the wizard reports that it finished.
	boolean doneState = false;
		
	// A test activity gives the model name directly. Any other activity must find it in its model
	// step output, which fails when the model was built outside the tool.
	if (activity instanceof AbstractTestActivity)
	{
	  // Get the model name from the test activity
	  AbstractTestActivity testActivity = (AbstractTestActivity) activity;
	  modelName = testActivity.getModelName();
	   	 	   
      // For a test activity, the test data is the output of the transform step before this one,
      // and the shuffled data is the sampled output of that step.
      inputTestDataDescriptor = 
      activity.findPreviousTransformStepOutput(this);    
      inputShuffledDataDescriptor = 
      activity.findPreviousTransformSampledStepOutput(this);
      
      inputTestDataDescriptor.getCaseSchema();
      inputTestDataDescriptor.getCaseTable();
	}
	else 
	{
	  // Model step output is a Hashtable whose "MODEL" entry holds the model name.
	  Hashtable modelOutput = activity.findModelStepOutput();
	      
	  // We can't find the modelOutput because the user
	  // built the model external to DMT
	  if (modelOutput == null)
	  {
	    // Interactive runs show NOT_BUILT; both modes return false without creating anything.
	    if (interactive)
	    {
		  String msg = 
		    bundle.getString("NOT_BUILT");
		  JOptionPane.showMessageDialog(frame,
			                            msg,
			                            DM4JVersion.getFullBrowserName(),
			                            JOptionPane.ERROR_MESSAGE);
	    }
		
	    return false;
	  }
	  else
      {
  	    // Get the model name
	    modelName = (String) modelOutput.get("MODEL");

        // Get the text test step (if it exists) or the split output 
	    AbstractStep testDataStep = 
	      activity.findPreviousTransformStep(this);
	    
         // The sampled descriptor is looked up the same way on both routes.
         inputShuffledDataDescriptor = 
           activity.findPreviousTransformSampledStepOutput(this);
            
   	    // A preceding ODMrTextTestStep supplies its own output as the test data; otherwise the
   	    // test half of a split is used.
   	    if( testDataStep instanceof ODMrTextTestStep )
   	    {
   	      inputTestDataDescriptor = 
   	        testDataStep.getOutputDataDescriptor();
   	    } 
        else
        {
          inputTestDataDescriptor = 
            activity.findSplitTestOutput(this);
        }

   	    // No separate test data was found. Interactive users can refuse with No and the method
   	    // returns false. Closing the dialog returns CLOSED_OPTION, which is not NO_OPTION, so it
   	    // proceeds like Yes. Non-interactive runs proceed without asking.
   	    if ( inputTestDataDescriptor == null )
   	    {
   	      if (interactive)
   	      {
   	  	    // Ask user to confirm that they really want 
   	  	    // to test with the build data
   	  	    int  retcode   = JOptionPane.showConfirmDialog
   	  	      (frame, 
   	  	       bundle.getString("NO_SPLIT_PROCEED"),
   	  	       DM4JVersion.getFullBrowserName(),
   	  	       JOptionPane.YES_NO_OPTION);
   	
   	  	    if (retcode == JOptionPane.NO_OPTION)
   	  	    {
   	  	      return false;
   	  	    }
   	      }

   	      // Re-use the build data
   	      inputTestDataDescriptor = 
   	        activity.findPreviousTransformStepOutput(this);
   	    }

   	    inputTestDataDescriptor.getCaseSchema();
   	    inputTestDataDescriptor.getCaseTable();
      }
	}

    // Invoke the test model wizard
    // Use try, catch, finally because the steps in the wizard describe
    // how the user specifies the input source(s) and output information
    // This wizard will be creating those objects. If there is an exception
    // we must attempt to delete these objects.
    OraConnection oraConnection = null;
    // Declared outside the try so the finally block can close whatever was opened.
    Connection connection = null;
    Statement statement = null;

    try
    {
      // The wizard gets the activity, both data descriptors and the model name.
      BrowserContext context = new BrowserContext(LaunchPoint.ACTIVITY_GUIDE,
                                                  activity,
                                                  inputTestDataDescriptor,
                                                  inputShuffledDataDescriptor,
                                                  modelName);
      
      context.setStepOptions(getStepOptions());
      
      // Non-interactive runs start from a cleared list on this step and give that list to the
      // wizard, so its findings land on the step. Interactive runs pass a new empty list and leave
      // the step's own list alone.
      if (!interactive)
      {
        resetValidations();
        context.setValidations(getValidations());
      }
      else
      {
    	context.setValidations(new Vector<StateValidation>()); 
      }
      
      // Get the connection so we can create a dbtest data view if necessary.
      oraConnection = (OraConnection) DM4JConnectionManager.getConnection();
      connection = oraConnection.getDatabaseConnection();
      
      // If no output table name has been specified, specify one
      if (getOutputDataDescriptor() == null)
      {
	    String defaultTableName =
		  ValidationUtil.createUniqueTableName
		  ("DM4J$T", connection,
		   "");
	  
	    ComplexDataStructure outputDataDescriptor =
	  	new ComplexDataStructure(defaultTableName,
				        defaultTableName,
	                            DM4JConnectionManager.getUser(),
	                            null);
	  
	    setOutputDataDescriptor(outputDataDescriptor);
      }
        
      // The view definition puts the test data under the output name for the current user. Running
      // it creates the object that the catch block drops if anything later fails.
      String sqlStmt = inputTestDataDescriptor.getSQLComplexQueryViewDefinition(
    		  DM4JConnectionManager.getUser(),
    		  getOutputDataDescriptor().getName());

		statement = connection.createStatement();
		statement.executeQuery(sqlStmt);
	    	  
	    // The model is checked only after the view is built. Returning here still runs the finally
	    // block, so the statement and connection are closed.
	    if (!BrowserUtils.modelExists(oraConnection.getDatabaseConnection(), modelName))
	    {
	      JOptionPane.showMessageDialog(frame,
	                                    bundle.getString("CANNOT_PROCEED_NOMODEL"),
	                                    DM4JVersion.getFullBrowserName(),
	                                    JOptionPane.ERROR_MESSAGE);
	      return false;
	    }
	    	  
	    // Launch the wizard
	    WizardState testWizardState = null;
	    // SVM regression activities, build or test, use the regression test wizard; every other
	    // activity type uses the classification lift wizard.
	    if (   !(activity instanceof SVMRegressionActivity) &&
	    	   !(activity instanceof SVMRegressionTestActivity))
	    {  	
	      testWizardState = 
	          new ClassificationModelLiftState(context, 
	                                           oraConnection,
	                                           false);
	      // The wizard object is not kept; its outcome is read from testWizardState below.
	      new ClassificationModelLiftWizard
	              ( (ClassificationModelLiftState) testWizardState,
	                false,
	                interactive);
	    }
	    else
	    // regression models (models with LMS in output step)
	    {	
	      testWizardState = 
	          new RegressionModelTestState(context, 
	                                       oraConnection,
	                                       false);
	      new RegressionModelTestWizard
	              ( (RegressionModelTestState) testWizardState,
	                false,
	                interactive);
	    }
	    
	    // Post-processing. If the user has finished the wizard
    	// then we can retrieve the output from the wizard
  	    doneState = testWizardState.isWizardFinished();
  	      
  	    if (doneState)
  	    {
  	      // Marked complete before the outputs are copied. An exception after this point lands in
  	      // the catch block below.
  	      setIsComplete(true);
  	      
  	      // Set the name of the test metrics object
  	      String viewName = null;
  	      // Same split as above, picking which name state holds the test metric name.
  	      if (   !(activity instanceof SVMRegressionActivity) &&
  	    	  	 !(activity instanceof SVMRegressionTestActivity))
  	      {
            ModelLiftNameState nameState = 
              (ModelLiftNameState) testWizardState.getStep(StepType.NAME_STEP);
            viewName = nameState.getTestMetricName();
  	      }
  	      else
  	      {
  	    	ModelTestNameState nameState =
  	    	  (ModelTestNameState) testWizardState.getStep(StepType.NAME_STEP);
  	    	viewName = nameState.getModelTestName();
  	      }
  	      // Any surrounding quotes are trimmed first, so the stored output name ends up wrapped in
  	      // exactly one pair, e.g. MY_TEST and "MY_TEST" both become "MY_TEST".
  	      viewName = DM4JStringUtils.trimDoubleQuotes(viewName);
  	      setOutputMiningName(
  	    		  new StringBuffer().append("\"").append(viewName).append("\"").toString());
            	
          // Set output type to "Test metric"
    	  String modelType = getLeafNodeModelType(activity);
          // The output type is the fixed string "TEST_METRIC_RESULT" for every activity type.
          setOutputMiningType(modelType);
    	
          // Set data usage table object
          FinishState finishStep = 
            (FinishState) testWizardState.getStep(StepType.FINISH_STEP);
          // The data usage view is optional and is set only when the finish step named one. Unlike
          // the cost matrix, it is stored without added quotes.
          String tableName = finishStep.getDataUsageViewName();
          tableName = DM4JStringUtils.trimDoubleQuotes(tableName);
          if (tableName != null)
          {
	        Table tableDescriptor = 
	          new Table(DM4JConnectionManager.getUser(), tableName);
	        setOutputDataUsageView(tableDescriptor);
          }
    	  
    	  // set cost matrix
          String costMatrixTable = finishStep.getCostMatrixName();
          costMatrixTable = DM4JStringUtils.trimDoubleQuotes(costMatrixTable);
          // The cost matrix name gets one pair of double quotes, like the test metric name, and is
          // recorded only when the wizard produced one.
          if (costMatrixTable != null)
          {
            Table costMatrix = new Table(DM4JConnectionManager.getUser(),
                                         new StringBuffer().append("\"").append(costMatrixTable).append("\"").toString());
            setOutputCostMatrix(costMatrix);
          }

          // Transfer any warnings up to this step.
          if (!interactive)
          {
            // The wizard's warnings move onto the step for non-interactive runs; interactive runs
            // clear the step's list, because the user has already seen them.
            setValidations(testWizardState.getValidations());
          }
          else
          {
            resetValidations();
          }
          
          // Store the activity  
          activity.store();
        }
		else if (!interactive)
        {
          // Get the warnings from the wizard state so that they can
  	      // be propagated to the step
          setValidations(testWizardState.getValidations());
  
          // An unfinished non-interactive run still stores the activity so the copied warnings
          // persist. An unfinished interactive run stores nothing.
          activity.store();
        }  	  	  
 	}
    catch (Exception e)
    {
 	  // Drop the output view created for the wizard
 	  try
 	  {
        // The failure is recorded on the step as ABNORMAL_FAILURE. The output object is dropped
        // and cleared so that the next run picks a fresh unique name. If the connection was never
        // obtained, drop gets null, and any exception from it is swallowed here.
        getValidations().add(new StateValidation(GeneralError.ABNORMAL_FAILURE, e));
 	    if (getOutputDataDescriptor() != null)  
 	    {
 	      getOutputDataDescriptor().drop(connection);
 	      setOutputDataDescriptor(null);
 	    }
 	  }
 	  catch (Exception ex)
 	  {
 	    // Drop it on the floor, the best effort to drop but drop it
 	  }
    }
    finally
    {
      // Statement and connection are closed in separate try blocks so a failure closing one still
      // lets the other close.
      try
      {
        if (statement != null)
        {
          statement.close();
        }
      }
      catch (Exception e)
      {
        // Drop it on the floor, had to be best effort
      }

      try
      {
        if (oraConnection != null)
        {
          oraConnection.close();
        }
      }
      catch (Exception e)
      {
        // Drop it on the floor, had to be best effort
      }        
    }
    
    // False for an early return, a cancelled wizard, or a failure before doneState was set.
    return doneState;
  }
  
  
  private String getLeafNodeModelType(AbstractActivity activity)
  {
    // The same type string is returned whatever the activity is.
    String mineType = "TEST_METRIC_RESULT";
    return mineType;
  }
  

  /**
   * Returns the instructions for this step.
   */
  public String getDescription()
  {
    // Text comes from the activity bundle under TEST_METRIC_STEP_INSTRUCTIONS.
    ResourceBundle bundle = 
      BrowserUtils.getActivityBundleInstance();
    
    String description = 
      bundle.getString("TEST_METRIC_STEP_INSTRUCTIONS");
    return description;
  }
  
  
  /**
   * Reset any of the output that the step created 
   * or reset any of the input that this step can
   * alter based on its state. 
   * @precondition There is a connection to the database for this activity
   */
  public void reset()
  {
	// Get the connection
    OraConnection oraConnection = null;
    // A failure here is only printed. The later blocks then use a null connection, and their own
    // catch blocks print and continue.
    try
    {
      oraConnection = (OraConnection) DM4JConnectionManager.getConnection();
    }
    catch (Exception e)
    {
      e.printStackTrace();  // ignore this error because we want to continue reset as much as possible
    }
    
	// Drop the threshold cost matrix, which is a table instead of an object
	try
	{
	  // Both threshold fields are cleared only after dropTable succeeds; if the drop fails they
	  // keep their values.
	  if (getThresholdCostMatrix() != null)
	  {
	    DatabaseMetadata.dropTable( oraConnection.getDatabaseConnection(),
	    		                    DM4JConnectionManager.getUser(), 
	                                getThresholdCostMatrix() );
        setThresholdValue(null);
        setThresholdCostMatrix(null);
	  }
	}
	catch (Exception e)
	{
	  e.printStackTrace();
	}
	
	// Remove the test result. This will mean removing the tables that
	// were created by the test metric step
    try {
        // The output name is cleared only after removeTestResult returns without error, so a
        // failed removal leaves the name for a later retry.
        if (getOutputMiningName() != null) {
            LeafNodeData.removeTestResult(oraConnection, getOutputMiningName(),
                                          true, false);
            setOutputMiningName(null);
        }
    } catch (Exception e) {
        e.printStackTrace();  // ignore this error because we want to continue reset as much as possible
    } finally {
        // The connection is closed before super.reset() runs, which is reached even when every
        // block above failed.
        try {
            if (oraConnection != null)
            oraConnection.close();
        } catch (Exception e) {
            e.printStackTrace();  // ignore this error because we want to continue reset as much as possible
        }        
    }
    
    // Do the tasks that occur for every activity
    super.reset();
  }
    
  /**
   * Restores the build activity named by the test activity's source name and returns its target
   * column. A failure is printed and rethrown, which also aborts generateCode.
   */
  private Column getTargetColumn(AbstractTestActivity testActivity) throws Exception {
  	Column targetColumn = null;
  	AbstractActivity buildActivity = null;
  	try {
  		String buildActivityName = testActivity.getSourceActivityName();
  		buildActivity = AbstractActivity.restore(buildActivityName);
      	targetColumn = buildActivity.getTargetColumn();
      } catch (Exception e) {
      	e.printStackTrace();
      	throw e;
      }
      return targetColumn;
  }
  
  
  public void generateCode(CodeGenContext codeGenContext) throws Exception {	
	// Opened once for every lookup below and closed in the finally block.
	Connection connection = null;
	try {
 		connection = DM4JConnectionManager.getDbConnection();
	    ResourceBundle bundle = BrowserUtils.getActivityBundleInstance();
	    
	    // update target default
	    String modelName = null;
	    Column targetColumn = null;
	    // The literal SQL text NULL; it stays so for non-test activities and when no target column
	    // is found.
	    String strTargetDefault = "NULL";
	    // Only test activities are checked for a missing model and reach super.generateCode; for
	    // other activity types the parent's generateCode is not called here.
	    if (ActivityType.isTestActivity(codeGenContext.getActivity().getType())) {
	    	AbstractTestActivity testActivity = (AbstractTestActivity) codeGenContext.getActivity();
	    	modelName = testActivity.getModelName();
	    	
	    	// A missing model adds an error for this activity and returns before any placeholder
	    	// is filled.
	    	if(!DMEMetadata.getInstance().doesModelExist(connection, modelName)) {
	    		// Throw an error if model doesn't exist
	    		StateValidation error =
	                new StateValidation(new StateErrorType() {},
	                                    bundle.getString("CODEGEN_MODEL_NOT_FOUND"), new String[] {codeGenContext.getActivity().getName()});
	            codeGenContext.getValidations().add(error);
	            return;
	    	}
	    	super.generateCode(codeGenContext);
	    	
	    	//Additional for TestActivity
	    	//Try to get target from build activity  
	    	targetColumn = getTargetColumn((AbstractTestActivity)codeGenContext.getActivity());
	    	
	    	  // The name is escaped for single quotes, and a name that is not a valid unquoted
	    	  // identifier is wrapped in double quotes, e.g. Class Label becomes "Class Label"
	    	  // while AGE stays AGE.
	    	  if(targetColumn != null) {
	    	       String targetName = targetColumn.getName();
	        	   boolean isQuotedName = !ValidationUtil.isValidNonQuotedDBObjectName(targetName);
	        	   strTargetDefault = DM4JStringUtils.escapeSingleQuotesForSQL(targetName);
	        	   if (isQuotedName)
	        		   strTargetDefault = DM4JStringUtils.addDoubleQuotes(DM4JStringUtils.trimDoubleQuotes(strTargetDefault));
	    	  }
    	
    	   // Filled only for test activities; the regression branch below reuses strTargetDefault.
    	   CodeTemplate.updateBodyTemplate(codeGenContext.getTemplates(), "<target default>", strTargetDefault);
	    }   
	    
	    //update for Test Metric name
	    TestMetricStepOptions options = (TestMetricStepOptions)getStepOptions();
	    String strMetricName = getOutputMiningName();
	    
	    // Stays true unless the metric name is set but missing from the user's schema; only then
	    // is the result-name lookup below skipped.
	    boolean validName = true;
   		Statement stmt = null;
   		ResultSet rs = null;
   		
	    // The metric is looked up in the schema of the connection's user name, not in a schema
	    // taken from the stored name.
	    if (strMetricName != null && !DatabaseMetadata.datasourceExists(connection, connection.getMetaData().getUserName(), strMetricName)) {
	         StateValidation warning = new StateValidation(
		    		new StateWarningType() {},
		    		bundle.getString("CODEGEN_TEST_METRIC_NOT_FOUND"),
		    		new String[] {codeGenContext.getActivity().getName()});
		    	codeGenContext.getValidations().add(warning);
		    	validName = false;
	    }
		    
	    // Embedded single quotes are doubled and the whole name quoted, e.g. O'Brien becomes
	    // 'O''Brien'; a null name gives NULL.
	    String strMetricNameDefault = strMetricName != null?DM4JStringUtils.addSingleQuotes(DM4JStringUtils.getReplacedString(strMetricName, "'", "''")):"NULL";
	    // The same default goes into both header and body templates.
	    CodeTemplate.updateHdrTemplate(codeGenContext.getTemplates(), "<test_metric_name default>", strMetricNameDefault);
	    CodeTemplate.updateBodyTemplate(codeGenContext.getTemplates(), "<test_metric_name default>", strMetricNameDefault);
	    
	    AbstractActivity activity = codeGenContext.getActivity();
	    //update for cost matrix
	    if (   (activity instanceof NaiveBayesActivity) ||
	    	   (activity instanceof AdaptiveBayesActivity) ||
	    	   (activity instanceof DecisionTreeActivity) ||
	    	   (activity instanceof SVMClassificationActivity) ||
	           (activity instanceof NaiveBayesTestActivity) ||
		       (activity instanceof AdaptiveBayesTestActivity) ||
		       (activity instanceof DecisionTreeTestActivity) ||
		       (activity instanceof SVMClassificationTestActivity))
	    {
	      Table costMatrix = getOutputCostMatrix();
          StringBuffer costStmtBuffer = new StringBuffer("");
		    	
		  // With no cost matrix the setting placeholder gets an empty string. A matrix missing
		  // from its schema adds a warning and also leaves it empty.
		  if (costMatrix != null) {
	        if (!DatabaseMetadata.datasourceExists(
	                connection,
	                costMatrix.getSchema(),
	                costMatrix.getName())) {
	          StateValidation warning = new StateValidation(
	    		new StateWarningType() {},
	    	        bundle.getString("CODEGEN_COST_MATRIX_NOT_FOUND"),
	    	        new String[] {codeGenContext.getActivity().getName()});
	    	  codeGenContext.getValidations().add(warning);
	        } else {
	        	//generate statements that copy the cost matrix into a temp table
	        	costStmtBuffer.append("  v_test_cm := ADD_TEMP_TABLE(v_tempTables, create_new_temp_table_name('DM$T'));\n  EXECUTE IMMEDIATE 'CREATE TABLE ' || v_test_cm || ' (actual_target_value VARCHAR2(4000), predicted_target_value VARCHAR2(4000), cost NUMBER)';\n");
	        	// A read failure is only printed; statements already appended stay in the buffer,
	        	// without the closing COMMIT.
	        	try {
	    			String sql = new StringBuffer("select ACTUAL_TARGET_VALUE, PREDICTED_TARGET_VALUE, COST from ").append(costMatrix.getFullName()).toString();
	        	    stmt = connection.createStatement();
	        	    rs = stmt.executeQuery(sql);
	        	    
	        	    while (rs.next()) {
	        	      String actual = rs.getString("ACTUAL_TARGET_VALUE");
	        	      String predict = rs.getString("PREDICTED_TARGET_VALUE");
	        	      double cost = rs.getDouble("COST");
	        	      // Each row becomes one INSERT; e.g. actual A, predicted B, cost 2.0 gives
	        	      // VALUES (''A'', ''B'', 2.0) inside the generated string.
	        	      costStmtBuffer.append("  EXECUTE IMMEDIATE 'INSERT INTO ' || v_test_cm || ' VALUES (''" + actual + "'', ''" + predict + "'', " + cost + ")';\n");
	        	    }
	        	    costStmtBuffer.append("  COMMIT;\n");
	        	} catch (Exception e) {
	        	    e.printStackTrace();
	        	  } finally {
	        	      try
	        	      {
	        	        if (null != rs)
	        	          rs.close();
	        	      }
	        	      catch (Exception e)
	        	      {
	        	        // ignore
	        	      }

	        	      try
	        	      {
	        	        if (null != stmt)
	        	          stmt.close();
	        	      }
	        	      catch (Exception e)
	        	      {
	        	        // ignore
	        	      }
	        	}
	        }
		  }
	        
		  //populate the test cost matrix template
		  CodeTemplate.updateBodyTemplate(codeGenContext.getTemplates(), "<TEST COST MATRIX SETTING>", costStmtBuffer.toString());
		  
		  //update result names
		  String cmResultName = "NULL";
		  String liftResultName = "NULL";
		  String rocResultName = "NULL";
		  // Result table names are read from the metric table only when it was found above. Any of
		  // the three not present keeps its NULL default.
		  if (validName) {
			  try {
				String sql = new StringBuffer("select METRIC_NAME, METRIC_VARCHAR_VALUE from ").append(strMetricName).append(" where METRIC_NAME in ('CONFUSION_MATRIX_TABLE','LIFT_TABLE','ROC_TABLE')").toString();
        	    stmt = connection.createStatement();
        	    rs = stmt.executeQuery(sql);
        	    
        	    while (rs.next()) {
        	      String rName = rs.getString("METRIC_NAME");
        	      String rValue = rs.getString("METRIC_VARCHAR_VALUE");
        	      // Each value found has its single quotes doubled and is wrapped in single
        	      // quotes, the same way as the metric name.
        	      if (rName.equals("CONFUSION_MATRIX_TABLE"))
        	    	  cmResultName = DM4JStringUtils.addSingleQuotes(DM4JStringUtils.getReplacedString(rValue, "'", "''"));
        	      if (rName.equals("LIFT_TABLE"))
        	    	  liftResultName = DM4JStringUtils.addSingleQuotes(DM4JStringUtils.getReplacedString(rValue, "'", "''"));
        	      if (rName.equals("ROC_TABLE"))
        	    	  rocResultName = DM4JStringUtils.addSingleQuotes(DM4JStringUtils.getReplacedString(rValue, "'", "''"));
        	    }
        	} catch (Exception e) {
        	    e.printStackTrace();
        	  } finally {
        	      try
        	      {
        	        if (null != rs)
        	          rs.close();
        	      }
        	      catch (Exception e)
        	      {
        	        //ignore
        	      }

        	      try
        	      {
        	        if (null != stmt)
        	          stmt.close();
        	      }
        	      catch (Exception e)
        	      {
        	        //ignore
        	      }
        	}
		  }
		  // Header and body templates get the same three result names.
		  CodeTemplate.updateHdrTemplate(codeGenContext.getTemplates(), "<confusion_matrix_name default>", cmResultName);
		  CodeTemplate.updateHdrTemplate(codeGenContext.getTemplates(), "<lift_result_name default>", liftResultName);
		  CodeTemplate.updateHdrTemplate(codeGenContext.getTemplates(), "<roc_result_name default>", rocResultName);
		  CodeTemplate.updateBodyTemplate(codeGenContext.getTemplates(), "<confusion_matrix_name default>", cmResultName);
		  CodeTemplate.updateBodyTemplate(codeGenContext.getTemplates(), "<lift_result_name default>", liftResultName);
		  CodeTemplate.updateBodyTemplate(codeGenContext.getTemplates(), "<roc_result_name default>", rocResultName);
		  
		  //get number of quantile for lift
		  ClassificationTestMetricStepOptions ctOptions = (ClassificationTestMetricStepOptions)options;
		  // The options are cast to the classification type; lift uses 10 quantiles when none was
		  // set.
		  int n = (ctOptions.getNumLiftQuantiles() == null)?10:ctOptions.getNumLiftQuantiles().intValue();
		  CodeTemplate.updateBodyTemplate(codeGenContext.getTemplates(), "<num_quantiles default>", new StringBuffer().append(n).append("").toString());
		  
		  //get positive target value
		  String strPV = (ctOptions.getCurTargetValue() == null)?"NULL":DM4JStringUtils.addSingleQuotes(ctOptions.getCurTargetValue());
		  // A set positive target value is quoted with addSingleQuotes and, unlike the names
		  // above, its embedded quotes are not doubled; an unset one becomes NULL.
		  CodeTemplate.updateBodyTemplate(codeGenContext.getTemplates(), "<positive target value default>", strPV);
	    }
	    else if (   (activity instanceof SVMRegressionActivity) ||
       (activity instanceof SVMRegressionTestActivity))
    {
      // SVM regression branch: the model's normalization shift and scale are written into the body
      // template.
      DMEMetadata md = DMEMetadata.getInstance();
      
      Hashtable xNormHash = null;
          
      if (activity instanceof SVMRegressionActivity)
      {
        // A build activity takes the model name from its build step output; a test activity
        // already set modelName above.
        modelName  = codeGenContext.getActivity().findBuildStep().getOutputMiningName();
      }
      
      xNormHash = md.getSVModelShiftScale(connection,
                                          modelName);
      
      // Expects Double values under the SHIFT and SCALE keys; a missing entry throws, and the
      // exception is printed and rethrown below.
      double shift = ((Double) xNormHash.get("SHIFT")).doubleValue();
      double scale = ((Double) xNormHash.get("SCALE")).doubleValue();
      
      CodeTemplate.updateBodyTemplate(
            codeGenContext.getTemplates(),
            "<XNORM_SHIFT>", new StringBuffer().append(shift).append("").toString());
  
      CodeTemplate.updateBodyTemplate(
            codeGenContext.getTemplates(),
            "<XNORM_SCALE>", new StringBuffer().append(scale).append("").toString());
      
      // Generate non-Q target default (for SVR) 
      String strTargetNonQDefault = DM4JStringUtils.trimDoubleQuotes(strTargetDefault);
      // Regression code needs the target without double quotes, e.g. "Class Label" becomes Class
      // Label, while NULL stays NULL.
      CodeTemplate.updateBodyTemplate(codeGenContext.getTemplates(), "<non-quote target default>", strTargetNonQDefault);
    }
	  }
	catch (Exception e) {
	  // Printed and rethrown so the caller sees the failure; the finally block still closes the
	  // connection.
	  e.printStackTrace();
	  throw e;
	}
	finally {
	  try
	  {
	    if (connection != null)
	    {
	      connection.close();
	    }
	  }
	  catch (Exception e)
	  {
	    // it is ok to drop it on the floor
	  }
	}
  }
}
