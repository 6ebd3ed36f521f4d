/*
 * Runs the apply step of a mining activity, both interactively and as generated PL/SQL.
 * launchOptionsDialog opens an options dialog matched to the activity's algorithm and saves the
 * activity on a progress-bar thread. launchWizard builds a technical view over the case data, and
 * sometimes a supplemental view, checks that the model exists and runs the matching apply wizard
 * through doApplyWizard. It then records the output table and any cost matrix in this step's
 * state. generateCode reads the same step state and the ApplyStepOptions to write the scoring
 * query into code templates, and reset drops the recorded apply result.
 */
package oracle.dmt.dm4j.activity.steps;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JOptionPane;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.DM4JVersion;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.AbstractApplyActivity;
import oracle.dmt.dm4j.activity.AdaptiveBayesApplyActivity;
import oracle.dmt.dm4j.activity.AnomalyDetectionApplyActivity;
import oracle.dmt.dm4j.activity.DecisionTreeApplyActivity;
import oracle.dmt.dm4j.activity.KMeansApplyActivity;
import oracle.dmt.dm4j.activity.NMFApplyActivity;
import oracle.dmt.dm4j.activity.NaiveBayesApplyActivity;
import oracle.dmt.dm4j.activity.OClusterApplyActivity;
import oracle.dmt.dm4j.activity.SVMClassificationApplyActivity;
import oracle.dmt.dm4j.activity.SVMRegressionApplyActivity;
import oracle.dmt.dm4j.activity.data.ActivityUtils;
import oracle.dmt.dm4j.activity.data.Column;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.browser.LongRunningProcess;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.viewer.activity.AdaptiveBayesNetworkApplyDialog;
import oracle.dmt.dm4j.browser.viewer.activity.ClassSupportVectorMachineApplyDialog;
import oracle.dmt.dm4j.browser.viewer.activity.DecisionTreeApplyDialog;
import oracle.dmt.dm4j.browser.viewer.activity.KMeansApplyDialog;
import oracle.dmt.dm4j.browser.viewer.activity.NMFApplyDialog;
import oracle.dmt.dm4j.browser.viewer.activity.NaiveBayesApplyDialog;
import oracle.dmt.dm4j.browser.viewer.activity.OClusterApplyDialog;
import oracle.dmt.dm4j.codegen.CodeGenContext;
import oracle.dmt.dm4j.codegen.CodeTemplate;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.director.minings.ClassificationModelApplyBuilder;
import oracle.dmt.dm4j.wizard.minings.AnomalyDetectionModelApplyWizard;
import oracle.dmt.dm4j.wizard.minings.ClassificationModelApplyWizard;
import oracle.dmt.dm4j.wizard.minings.ClusteringModelApplyWizard;
import oracle.dmt.dm4j.wizard.minings.FeatureExtractionModelApplyWizard;
import oracle.dmt.dm4j.wizard.minings.RegressionModelApplyWizard;
import oracle.dmt.dm4j.wizard.state.minings.AnomalyDetectionModelApplyState;
import oracle.dmt.dm4j.wizard.state.minings.ClassificationModelApplyState;
import oracle.dmt.dm4j.wizard.state.minings.ClusteringModelApplyState;
import oracle.dmt.dm4j.wizard.state.minings.FeatureExtractionModelApplyState;
import oracle.dmt.dm4j.wizard.state.minings.RegressionModelApplyState;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.AppliedOutputTableState;
import oracle.dmt.dm4j.wizard.state.miningsteps.FinishState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.StateWarningType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.commonsteps.GeneralError;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * Generic implementation for the activity "apply step"
 */
public class ApplyStep extends AbstractMiningStep {

    /**
     * Sets the localized title and installs an ApplyStepOptions object. launchOptionsDialog and
     * launchWizard hand this object to their BrowserContext, and generateCode casts it back to
     * ApplyStepOptions.
     */
    public ApplyStep() {
        super();
        _title = BrowserUtils.getActivityBundleInstance().getString("APPLY_STEP_TITLE");
        setStepOptions(new ApplyStepOptions());
    }

    /**
     * Regression and anomaly detection apply activities only get a warning and return unchanged.
     * For the other activity types, a dialog is built over the output of the previous transform
     * step. If the user does not cancel, the activity is stored on a LongRunningProcess. Failures
     * from building the dialog and from the background store both end up in ex, and a single error
     * dialog shows them at the end.
     */
    public void launchOptionsDialog(AbstractActivity activity) {
        Exception ex = null;
        DM4JDialog dialog = null;
        try {
            // Catch for the inheritants of "AbstractApplyActivity"
            if ((activity instanceof SVMRegressionApplyActivity) ||
                (activity instanceof AnomalyDetectionApplyActivity)) {
                String classNameMsg = BrowserUtils.getActivityBundleInstance().getString("ACTIVITY_NO_OPTION_AVAILABLE");
                JOptionPane.showOptionDialog(BrowserFrame.getMainFrame(), classNameMsg, DM4JVersion.getFullBrowserName(), 
                    JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, null, null);
                return;
            }

            // The case data is the output of the transform step that comes before this step. The
            // sampled variant is the sampled output of that same step; both go into the dialog
            // context.
            ComplexDataStructure caseDS = 
                activity.findPreviousTransformStepOutput(this);            
                        
            ComplexDataStructure sampledCaseDS = 
                activity.findPreviousTransformSampledStepOutput(this);
              
            // The cast to AbstractApplyActivity expects every activity that reaches this point to
            // be an apply activity. The model name is taken from it so the dialog can work on the
            // model being applied.
            BrowserContext context = 
                new BrowserContext(LaunchPoint.ACTIVITY_GUIDE, activity, caseDS, sampledCaseDS,
                                   ((AbstractApplyActivity)activity).getModelName());
            context.setStepOptions(getStepOptions());
            // Launch the appropriate dialog for the activity

            // Catch for the inheritants of "AbstractApplyActivity"
            if (activity instanceof DecisionTreeApplyActivity) {            
                // getIsComplete tells each dialog whether this step has already been completed.
                // Each branch picks the dialog class that matches the concrete apply activity
                // subclass.
                dialog = new DecisionTreeApplyDialog(new DM4JDialog(BrowserFrame.getMainFrame()), context, getIsComplete());
     
            } else if (activity instanceof NaiveBayesApplyActivity) {            
                dialog = new NaiveBayesApplyDialog(new DM4JDialog(BrowserFrame.getMainFrame()), context, getIsComplete());

            } else if (activity instanceof AdaptiveBayesApplyActivity) {            
                dialog = new AdaptiveBayesNetworkApplyDialog(new DM4JDialog(BrowserFrame.getMainFrame()), context, getIsComplete());

            } else if (activity instanceof SVMClassificationApplyActivity) {
                dialog = new ClassSupportVectorMachineApplyDialog(new DM4JDialog(BrowserFrame.getMainFrame()), context, getIsComplete());

            } else if (activity instanceof NMFApplyActivity) {
                dialog = new NMFApplyDialog(new DM4JDialog(BrowserFrame.getMainFrame()), context, getIsComplete());
                
            } else if (activity instanceof KMeansApplyActivity) {
                dialog = new KMeansApplyDialog(new DM4JDialog(BrowserFrame.getMainFrame()), context, getIsComplete());
                
            } else if (activity instanceof OClusterApplyActivity) {
                dialog = new OClusterApplyDialog(new DM4JDialog(BrowserFrame.getMainFrame()), context, getIsComplete());
            }                                  
            // Storing happens only when the dialog was confirmed; a cancelled dialog leaves the
            // persisted activity untouched.
            if (!dialog.isCancelled()) {
              // run() cannot throw checked exceptions, so a failure from store() is kept through
              // setException. The finally block marks the progress bar as done whether or not
              // store() succeeded.
              class SaveOptionThread extends LongRunningProcess {
                public void run() {
                  try {
                    activity.store();
                  } catch (Exception ex) {
                    setException(ex);
                  } finally {
                    getProgressBar().setDoneStatus();
                  }
                }   
              }
              
              SaveOptionThread t = new SaveOptionThread();
              ProgressBar progressBar = new ProgressBar(BrowserFrame.getMainFrame(), DM4JResourceUtilities.getActivityUIString("ACTIVITY_OPTION_TITLE"), t, true);
              t.setProgressBar(progressBar);
                                   
              progressBar.start(DM4JResourceUtilities.getActivityUIString("ACTIVITY_SAVING"), "");
              
              // A failure recorded by the background store replaces ex so that the shared error
              // dialog below reports it.
              if( t.getException() != null ) {
                ex = t.getException();
              }    
            } 
        } catch (Exception e) {
          ex = e;
        }
        
        // A single error dialog shows the localized message of whichever exception was kept last,
        // from either the dialog phase or the save.
        if( ex != null ) {
          String msg = ex.getLocalizedMessage();
          JOptionPane.showOptionDialog(BrowserFrame.getMainFrame(), msg, DM4JVersion.getFullBrowserName(), 
            JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, null, null);
        }
    }
    
    /**
     * Launches the wizard for this step. Returns true if the wizard has been
     * completed; false otherwise.
     * 
     * @param activity the parent activity
     * @param isFirstRun indicates if this is the first time running the step
     * 
     * @return true if the wizard completed, false if it didn't.
     */
    public boolean launchWizard(AbstractActivity activity, boolean isFirstRun) {
        // The cast to AbstractApplyActivity expects only apply activities here. The case and
        // sampled data descriptors come from the transform step before this one, as in
        // launchOptionsDialog.
        AbstractApplyActivity applyActivity = (AbstractApplyActivity)activity;
        WizardState wizState = null;

        ComplexDataStructure caseDS = 
            applyActivity.findPreviousTransformStepOutput(this);
            
        ComplexDataStructure sampledCaseDS = 
            applyActivity.findPreviousTransformSampledStepOutput(this);
            
        caseDS.getCaseSchema();
        caseDS.getCaseTable();
        String sModelName = applyActivity.getModelName();
        // drConnection owns the database session, and dmConnection is obtained from it. Only
        // drConnection is closed in the finally block, while stmt is closed separately.
        OraConnection drConnection = null;
        Connection dmConnection = null;
        Statement stmt = null;
        boolean success = false;
        BrowserFrame parentFrame = BrowserFrame.getMainFrame();    
        try {
            BrowserContext context = 
                new BrowserContext(LaunchPoint.ACTIVITY_GUIDE, applyActivity, caseDS, sampledCaseDS, sModelName);
            context.setStepOptions(getStepOptions());  
            // On a re-run, the validations are reset and the result of getValidations is given to
            // the context. The first run starts with an empty Vector so no earlier messages
            // appear.
            if (!isFirstRun) {
                resetValidations();
                context.setValidations(getValidations());
            } else {
                context.setValidations(new Vector());
            }
            
            // The connection from DM4JConnectionManager is cast to OraConnection so that
            // getDatabaseConnection can supply a plain JDBC connection for the view DDL.
            drConnection = 
                (OraConnection)DM4JConnectionManager.getConnection();

            dmConnection = drConnection.getDatabaseConnection();
    
            ResourceBundle msgs = BrowserUtils.getActivityBundleInstance();    
            // The output data descriptor is created only once, under a unique name with the prefix
            // "DM4J$T" in the current user's schema. Later runs reuse the same name and redefine
            // the view behind it.
            if (getOutputDataDescriptor() == null) {
              // Generate the name of the technical transformation
              String generatedTechTransViewName = 
                ValidationUtil.createUniqueTableName("DM4J$T", dmConnection, "");          
            
              ComplexDataStructure outputDS = 
                new ComplexDataStructure(generatedTechTransViewName,
                                         generatedTechTransViewName,
                                         DM4JConnectionManager.getUser(), null);
              setOutputDataDescriptor(outputDS);
            }
        
            // The case data view is (re)defined under the output descriptor's name. The statement
            // is closed and set to null at once so that the finally block does not close it a
            // second time.
            String query = caseDS.getSQLComplexQueryViewDefinition(DM4JConnectionManager.getUser(), getOutputDataDescriptor().getName());
            stmt = dmConnection.createStatement();
            stmt.executeQuery(query);
            stmt.close();
            stmt = null;
            // The name of the supplemental usage view is also generated once and kept, as a Table
            // owned by the current user.
            if (getOutputDataUsageView() == null) {
              // Generate the name of the technical transformation
              String outputTableName = 
                ValidationUtil.createUniqueTableName("DM4J$T", dmConnection, "");
              setOutputDataUsageView(new Table(DM4JConnectionManager.getUser(), outputTableName));
            }
        
            String supplViewDef = null;
        
            // A supplemental view is only considered when the source is an activity.
            // getSQLSupplementalViewDefinition returns null when there is no supplemental view,
            // when that view is the case view itself, or when it has no input columns.
            if (applyActivity.getSourceIsActivity())
              supplViewDef = 
                getSQLSupplementalViewDefinition(DM4JConnectionManager.getUser(),
                                                 getOutputDataDescriptor().getName(),
                                                 applyActivity.getSupplementalView(),
                                                 applyActivity.getSupplementalTables(),
                                                 getOutputDataUsageView());

            // When there is no definition, the usage view reference is cleared so that later steps
            // and the cleanup in the catch block do not refer to a view that was never created.
            if( supplViewDef != null ) {
              stmt = dmConnection.createStatement();
              stmt.executeQuery(supplViewDef);
              stmt.close();
              stmt = null;           
            } else {
                // No supplemental view definition => reset the output data usage view
                setOutputDataUsageView( null );
            }
                  
            // The model is checked only after the views exist. When the model is missing, the user
            // sees an error and the method returns false, and the finally block still closes the
            // statement and connection.
            if (!BrowserUtils.modelExists(drConnection.getDatabaseConnection(), sModelName)) {
                String msg = msgs.getString("CANNOT_PROCEED_NOMODEL");
                String version=DM4JVersion.getFullBrowserName();
                JOptionPane.showMessageDialog(parentFrame,msg, version, JOptionPane.ERROR_MESSAGE);
                return false;
            }      

            // doApplyWizard runs the wizard that matches the activity type, and the returned
            // state's isWizardFinished decides whether the step succeeded.
            wizState = doApplyWizard(activity, drConnection, context, isFirstRun);
            success = wizState.isWizardFinished();         
                
            // On success, the output table name from the output data step is trimmed of quotes and
            // quoted again. For example, MY_OUT and "MY_OUT" both become "MY_OUT", so the stored
            // name always carries exactly one pair of quotes.
            if (success) {
                setIsComplete(true);

                // Save the scoring table name
                AppliedOutputTableState appliedOutputState = 
                    (AppliedOutputTableState)wizState.getStep(StepType.OUTPUT_DATA_STEP);
                String mining_name =
                    DM4JStringUtils.trimDoubleQuotes(appliedOutputState.getOutputTableName());
                setOutputMiningName('"' + mining_name + '"');
                setOutputMiningType(getLeafNodeModelType(applyActivity));

                // Save the new matrix name if any 
                FinishState finishState = 
                    (FinishState)wizState.getStep(StepType.FINISH_STEP);
              // A cost matrix is recorded only when the finish step reports one, and it is quoted
              // the same way as the output table.
              String matrix_name = 
                DM4JStringUtils.trimDoubleQuotes(finishState.getCostMatrixName());
              if( matrix_name != null ) {
                setOutputCostMatrix(new Table(DM4JConnectionManager.getUser(), '"' + matrix_name + '"'));
              }
              
                // A successful re-run keeps the wizard's validations, while a successful first run
                // clears them. In both cases the activity is stored afterwards.
                if (!isFirstRun)
                    setValidations(wizState.getValidations());
                else
                    resetValidations();   
                
                activity.store();
            } else {
                // An unfinished first run stores nothing. An unfinished re-run still saves the
                // wizard's validations so that their messages persist.
                if (!isFirstRun) {
                  setValidations(wizState.getValidations());
                  activity.store();
                }
            }
        } catch (Exception ex) {
            // Any failure adds an ABNORMAL_FAILURE validation that carries the exception. It also
            // drops the descriptor view, forgets it and stores the activity; errors inside this
            // cleanup are swallowed.
            try {
              Vector uiValidations = getValidations();
              StateValidation sv = 
                new StateValidation(GeneralError.ABNORMAL_FAILURE,
                                    ex);
              uiValidations.add(sv);
              setValidations(uiValidations);

              if( getOutputDataDescriptor() != null ) {
                getOutputDataDescriptor().drop(dmConnection);
                setOutputDataDescriptor(null);
              }
                                      
              // Store the modified activity parameters
              activity.store();
            } catch(Exception ex1) {              
            }

          // The usage view is dropped in its own try, so a failure in the cleanup above does not
          // prevent it from being dropped and cleared.
          try {
            if( getOutputDataUsageView() != null ) {
              DatabaseMetadata.dropView(dmConnection,
                  getOutputDataUsageView().getSchema(), getOutputDataUsageView().getName());
              setOutputDataUsageView(null);
            }   
          } catch(Exception ex2) {
          }
        } finally {                    
          // The statement is closed only if an exception left it open; each close swallows its own
          // error so that the connection close still runs.
          try {
            if (stmt != null) {
              stmt.close();
            }
          } catch (Exception ex) {
          }

          try {
            if (drConnection != null)
              drConnection.close();
          } catch(Exception ex) {
          }
        }                 
        
        // The result is false for any exception, a missing model or a wizard that did not finish.
        return success;
    }
    
    /**
     * Pairs each apply activity type with a wizard state and a wizard. The four classification
     * algorithms share ClassificationModelApplyState, and KMeans and O-Cluster share the
     * clustering pair. The wizard object is not kept after construction, so the caller learns the
     * outcome only from the returned state. For an activity that matches no branch, null is
     * returned.
     */
    public WizardState doApplyWizard(AbstractActivity activity, javax.datamining.resource.Connection oracleConnection, BrowserContext context, boolean isFirstRun) throws Exception {
        ClassificationModelApplyState        caState = null;
        FeatureExtractionModelApplyState     fxState = null;	
        WizardState wizState = null;

        if ((activity instanceof NaiveBayesApplyActivity) ||
            (activity instanceof AdaptiveBayesApplyActivity) ||
            (activity instanceof DecisionTreeApplyActivity) ||
            (activity instanceof SVMClassificationApplyActivity)) {
            caState = new ClassificationModelApplyState(context, oracleConnection, false);
            new ClassificationModelApplyWizard(caState, false, isFirstRun);
            wizState = caState;
        }
        else if (activity instanceof SVMRegressionApplyActivity) {
            RegressionModelApplyState     reState = null;	
            reState = new RegressionModelApplyState(context, oracleConnection, false);
            new RegressionModelApplyWizard(reState, false, isFirstRun);
            wizState = reState;
        }
        else if (activity instanceof NMFApplyActivity) {
            fxState = new FeatureExtractionModelApplyState(context, oracleConnection, false);
            new FeatureExtractionModelApplyWizard(fxState, false, isFirstRun);
            wizState = fxState;
        }
        else if ((activity instanceof OClusterApplyActivity) ||
                 (activity instanceof KMeansApplyActivity)) {
            ClusteringModelApplyState     cState = null;	
            cState = new ClusteringModelApplyState(context, oracleConnection, false);
            new ClusteringModelApplyWizard(cState, false, isFirstRun);
            wizState = cState;
        }
        else if (activity instanceof AnomalyDetectionApplyActivity) {
            AnomalyDetectionModelApplyState     aState = null;	
            aState = new AnomalyDetectionModelApplyState(context, oracleConnection, false);
            new AnomalyDetectionModelApplyWizard(aState, false, isFirstRun);
            wizState = aState;
        }

        return wizState;
    }
     
    /**
     * Always returns "APPLY_RESULT"; the activity argument is not consulted.
     */
    private String getLeafNodeModelType(AbstractActivity activity) {
        return "APPLY_RESULT";
    }

  /**
   * Returns the localized instruction text for this step from the activity resource bundle.
   */
  public String getDescription() {
      ResourceBundle bundle = BrowserUtils.getActivityBundleInstance();
      return bundle.getString("APPLY_STEP_INSTRUCTIONS");
  }    

  /**
   * If an apply output table name is recorded, that table is removed and the name is cleared. The
   * name is cleared only when the removal succeeds. All errors are swallowed and the connection is
   * closed in finally, so super.reset always runs.
   */
  public void reset() {
    javax.datamining.resource.Connection dmConnection = null;
    
    try {
      dmConnection = DM4JConnectionManager.getConnection();                 

      // Drop the apply output table if exists
      try {
        if (getOutputMiningName() != null) {
          LeafNodeData.removeApplyResult(dmConnection, getOutputMiningName(), true, false);
          setOutputMiningName(null);
        }
      } catch (Exception ex) {
      }
    } catch (Exception ex) {
    } finally {
      try {
        if( dmConnection != null ) {
          dmConnection.close();
        }
      } catch(Exception ex1) {
      }
    }
    
    super.reset();
  }

  /**
   * Builds a CREATE OR REPLACE VIEW that joins the case view with the supplemental view on the
   * case id, adding each input column from the supplemental tables by its alias. For example, case
   * SCOTT.T1 and supplemental S.V with input alias AGE give: SELECT a.*, b."AGE" FROM "SCOTT"."T1"
   * a, "S"."V" b WHERE a."<caseid>" = b."<caseid>". The result is null when there is nothing to
   * add.
   */
  public String getSQLSupplementalViewDefinition(String caseSchema, String caseTable, 
                                                 Table supplementalView, Vector supplementalTables, Table dataUsageView) {
      String sqlView = null;

      // No view is built when the supplemental view is absent or has the same schema and name as
      // the case view. The comparison is exact and case-sensitive.
      if( (supplementalView != null) && ((caseSchema.compareTo(supplementalView.getSchema()) != 0) ||
          (caseTable.compareTo(supplementalView.getName()) != 0))) {

          String caseTableAlias = "a";
          // Modify the technical transformation view
          int attrCount = 0;
          // The select list always starts with every case column (a.*), and supplemental columns
          // are appended after it.
          StringBuffer selectList = new StringBuffer(caseTableAlias + ".*");
          StringBuffer fromlist = 
              new StringBuffer("\"" + caseSchema + "\"" + "." + "\"" + caseTable + "\" " +
                               caseTableAlias + ", \"" + supplementalView.getSchema() + "\"" + "." + "\"" +
                               supplementalView.getName() + "\" " + "b");
          StringBuffer whereClause = 
              new StringBuffer(caseTableAlias + ".\"" + ActivityUtils.getCaseIdName() + "\"" + " = b.\"" + ActivityUtils.getCaseIdName() + "\"");

          // Add all the columns used in the analytic task.
          for( int i = 0; i < supplementalTables.size(); i++) {
              Table table = (Table)supplementalTables.get(i); 
              Map attrsOfTable = table.getColumns();
              Iterator it = attrsOfTable.entrySet().iterator();

              while( it.hasNext() ) {
                  Map.Entry pairs = (Map.Entry)it.next();
                  Column attr = (Column)pairs.getValue();
                  // Only columns marked as input are added, and they are referenced by alias
                  // through b. attrCount counts them so that a table set with no input columns
                  // produces no view.
                  if( attr.getIsInput() ) {
                      String columnSQLName = "b" + ".\"" + attr.getAlias() + "\"";
                      selectList.append(",  \n");
                      selectList.append(columnSQLName);
                      // Increment the count of the attributes used in technical transformation
                      ++attrCount;
                  }                                                           
              }
          }

          // Build the technical transformation view definition
          if( attrCount > 0 ) {
            // Quotes are trimmed from the target schema and name before quotes are added again, so
            // names that are already quoted are not double-quoted.
            sqlView = "CREATE OR REPLACE VIEW \"" + DM4JStringUtils.trimDoubleQuotes(dataUsageView.getSchema()) + "\".\"" + DM4JStringUtils.trimDoubleQuotes(dataUsageView.getName()) + "\" \n AS SELECT " + selectList + " \n FROM " + fromlist + " \n WHERE " + whereClause;
          }
      }

      return sqlView;
  }

  /**
   * Restores the build activity named as this apply activity's source and returns its target
   * column. A restore failure is printed and rethrown; generateCode catches it and falls back to
   * VARCHAR2 for PREDICTION.
   */
  private Column getTargetColumn(AbstractApplyActivity activity) throws Exception {
    Column targetCol = null;
    Exception ex = null;

    try {
    
      AbstractActivity buildActivity = 
            AbstractActivity.restore(activity.getSourceActivityName());     
      
      targetCol = buildActivity.getTargetColumn();
    } catch(Exception e) {
      ex = e;
      e.printStackTrace();
    }

    if( ex != null ) {
      throw ex;
    }

    return targetCol;
  }
  
  /**
   * The unique identifier is read from the apply activity first. If it is absent, it is taken from
   * the restored build activity and saved back with setUniqueIdentifier, so later calls skip the
   * restore. The result can still be null when the build activity has none.
   */
  private Column getUniqueIdentifier(AbstractApplyActivity activity) throws Exception {
    Column uniqueIdentifier = activity.getUniqueIdentifier();
    if( uniqueIdentifier == null ) {
      Exception ex = null;

      try {
      
        AbstractActivity buildActivity = 
              AbstractActivity.restore(activity.getSourceActivityName());     
        
        uniqueIdentifier = buildActivity.getUniqueIdentifier();
        activity.setUniqueIdentifier(uniqueIdentifier);
      } catch(Exception e) {
        ex = e;
        e.printStackTrace();
      }
  
      if( ex != null ) {
        throw ex;
      }
    }

    return uniqueIdentifier;
  }
  
  /**
   * Returns a SELECT that reads the input columns of every supplemental table, outer-joined to the
   * case table on the identifier column. It also fills the caller's selectList with the quoted
   * column names, and attributes with the Column objects when attributes is not null. It returns
   * null when there are no supplemental tables or no columns. On failure, both output buffers are
   * emptied before the exception is rethrown.
   */
  private String generateSupplementalSQL(CodeGenContext codeGenContext, StringBuffer selectList, ArrayList attributes) throws Exception {
    String sqlSelect = null;
    final String caseTableAlias = "caseTable";
    
    try {
        Vector supplementalTables = 
            ((AbstractApplyActivity)codeGenContext.getActivity()).getSupplementalTables();
            
        if( supplementalTables != null ) {          
          Column uniqueIdentifier = this.getUniqueIdentifier((AbstractApplyActivity)codeGenContext.getActivity());
          // Without a unique identifier, the join uses the case id name as it stands; otherwise it
          // uses the identifier's name.
          String idColumnName = (uniqueIdentifier == null) ? ActivityUtils.getCaseIdName() : uniqueIdentifier.getName();
          StringBuffer selectListBuf = new StringBuffer();
          StringBuffer fromList = new StringBuffer();
          StringBuffer whereList = new StringBuffer();
          int iCount = supplementalTables.size();
          
          // Generate FROM and WHERE lists including joins
          for ( int i = 0; i < iCount; i++ ) {
              Table table = (Table)supplementalTables.get(i);
              // A position of -1 marks the case table, which is read from the PL/SQL variable
              // v_case_data. Other tables are read from additional_data(n) under the alias t<i>.
              // For example, the table at i=2 with position 1 becomes "(' || additional_data(1) ||
              // ') t2". The quotes close and reopen the surrounding PL/SQL literal.
              int iTableId = codeGenContext.get2dDataPos(table.getFullName());
          
              String datasetClause = null;
              String shortTableName = null;          
          
              if( iTableId == -1 ) {
                // Case table
                datasetClause = "(' || v_case_data || ') ";
                shortTableName = caseTableAlias;
              } else {
                // 2d data table
                datasetClause = "(' || additional_data(" + iTableId + 
                    ") || ') ";
            
                shortTableName = "t" + i;
              }
  
              // Only the first case-table join column is used. The (+) marks an Oracle outer join,
              // so case rows without a matching supplemental row are kept with nulls. For example:
              // caseTable."ID" = t0."CUST_ID"(+).
              if( table.getCaseTableJoinColumns().size() > 0 ) {
                // Generate the join between the case table and supplemental such as
                // caseTable.id = t0.\"id\"(+)
                String joinTableColumn = 
                    ((Column)table.getCaseTableJoinColumns().get(0)).getName();
                    
                if( whereList.length() > 0 ) {
                  whereList.append(" AND ");
                }
                
                whereList.append(caseTableAlias + "." + 
                    DM4JStringUtils.addDoubleQuotes(idColumnName) +" = " + shortTableName + "." + 
                    DM4JStringUtils.addDoubleQuotes(joinTableColumn) + 
                    "(+)");
              }
              
              // Tables are separated by commas based on their index, so the first entry in the
              // FROM list never gets a leading comma.
              if( i > 0 ) fromList.append(", ");
          
              fromList.append(datasetClause + shortTableName);  
              
              // Add all the columns used in the analytic task.
              Map attrsOfTable = table.getColumns();
              Iterator it = attrsOfTable.entrySet().iterator();
  
              while( it.hasNext() ) {
                  Map.Entry pairs = (Map.Entry)it.next();
                  Column attr = (Column)pairs.getValue();
                  // Each input column appears twice. The inner query gets the alias-qualified form
                  // (t0."AGE"), and the caller's outer list gets only the quoted name ("AGE").
                  if( attr.getIsInput() ) {
                      if( selectListBuf.length() > 0 ) {
                        selectListBuf.append(", ");
                      }
                      
                      // Push the "SELECT list" elements
                      selectListBuf.append(shortTableName + "." + 
                                           DM4JStringUtils.addDoubleQuotes(attr.getName()));

                      // Push the column names for the caller's select list
                      if( selectList.length() > 0 ) {
                        selectList.append(", ");
                      }
                      
                      selectList.append(DM4JStringUtils.addDoubleQuotes(attr.getName())); 
                      
                      // Keep the information about these column         
                      if( attributes != null ) {
                        attributes.add(attr);
                      }                        
                  }                                                           
              }

              // The case table entry also selects the identifier column so that generateCode can
              // join this subquery back to the apply result. The raw case id name is added without
              // quotes. A unique identifier is added only if its name does not already appear in
              // the text built so far, which is a plain substring search.
              if( iTableId == -1 ) {
                if (uniqueIdentifier == null) {
                  // Always select the case_id of the case table
                  if( selectListBuf.length() > 0 ) {
                    selectListBuf.append(", ");
                  }

                  selectListBuf.append(caseTableAlias + "." + ActivityUtils.getCaseIdName());
                } else {
                  // Add uniqueIdentifier if it is not in the select list yet
                  if( selectListBuf.indexOf(uniqueIdentifier.getName()) < 0 ) {
                    if( selectListBuf.length() > 0 ) {
                      selectListBuf.append(", ");
                    }

                    selectListBuf.append(caseTableAlias + "." + DM4JStringUtils.addDoubleQuotes(uniqueIdentifier.getName()));
                  }
                }
              }
          }
          
          // Escape single quotes in the caller's select list
          StringBuffer selectListEscaped = new StringBuffer(
              DM4JStringUtils.escapeSingleQuotesForSQL(selectList.toString()));

          // The caller's buffer is replaced in place with the escaped text, so generateCode sees
          // the escaped names.
          selectList.setLength(0);
          selectList.append(selectListEscaped); 
          
          // Build the query statement
          if( selectListBuf.length() > 0 ) {
            sqlSelect = "SELECT " + 
                        DM4JStringUtils.escapeSingleQuotesForSQL(selectListBuf.toString()) +
                        " FROM " + fromList.toString();
                
            if( whereList.length() > 0 ) {
              sqlSelect += " WHERE " + whereList.toString();
            }
          }
        }
    } catch(Exception ex) {
        // The partial outputs are cleared so that the caller cannot use half-built lists after
        // catching the rethrown exception.
        ex.printStackTrace();
        sqlSelect = null;
        
        if( selectList != null ) {
          selectList.setLength(0);
        }
        
        if( attributes != null ) {
          attributes.clear();
        }
        
        throw ex;
    }
    
    return sqlSelect;
  }

    /**
     * Writes the PL/SQL that builds the scoring query text in v_tmp_lstmt through ls_append calls,
     * using the apply option, the top-N count and the chosen targets from ApplyStepOptions. The
     * query wraps the algorithm-specific apply subquery as a and can join supplemental columns as
     * b. The result fills the "<APPLY OPERATION>" placeholder. For the realtime API, it also fills
     * the record type, table type and DBMS_SQL column handling from the collected result columns.
     */
    public void generateCode(CodeGenContext codeGenContext) throws Exception {
      super.generateCode(codeGenContext);
      
      StringBuffer dataFrom = null;
      
     // This JDBC connection is used for metadata and cost matrix queries and is closed in the
     // finally block at the end.
     Connection dmConnection = DM4JConnectionManager.getDbConnection();    
     ResourceBundle activityBundle = BrowserUtils.getActivityBundleInstance();
     
      try {
        ApplyStepOptions stepOptions = (ApplyStepOptions)getStepOptions();
        String sOption = stepOptions.getCurApplyOption();
        Integer numberOfTopNPrediction = stepOptions.getCurNumberOfTopNPredictions();        
        Vector targets = stepOptions.getCurPredictions();
        StringBuffer targetList = new StringBuffer();

        // Generate the list of target values if specific target is provided
        if( sOption.equals(ApplyStepOptions.SPECIFIC_TARGETS) ) { 
          for( int i = 0; i < targets.size(); ++i ) {
            if( i > 0 ) {
              targetList.append(", ");
            }    
                          
            targetList.append("''" + targets.get(i) + "''");
          }
        }    
        
        dataFrom = new StringBuffer();

        /*
         * Columns of the apply result, collected for the realtime API generation.
         */ 
        ArrayList attributes = null;
        
        // attributes is created only for realtime API generation, and every later add to it is
        // guarded by the same check.
        if( codeGenContext.isGenRealtimeAPI() ) {
          attributes = new ArrayList();
        }
        
        StringBuffer selectList = new StringBuffer(); // list of columns in case data and supplemental
        String supplementalTableSQL = null;
        
        try {
          // try to get supplemental table
          supplementalTableSQL = generateSupplementalSQL(codeGenContext, selectList, attributes);
        } catch(Exception e) {
          e.printStackTrace();

          // Add validation that supplemental attributes not found
          String caption = activityBundle.getString("CODEGEN_SUPPLEMENTAL_ATTRIBUTES_NOT_FOUND");
          StateValidation sv = 
            new StateValidation(new StateWarningType(){
                                                },
                                                caption,
                                                new String[]{codeGenContext.getActivity().getName()});
            codeGenContext.getValidations().add(sv);        
        }        
        
        // Resets the statement buffer and starts the outer SELECT. For example, with selectList
        // "AGE", "INCOME" it emits SELECT "AGE", "INCOME", a.* FROM; with no supplemental columns
        // it emits SELECT a.* FROM.
        dataFrom.append("v_tmp_lstmt.ub := 0; -- initialize \n" +
                    "ls_append(v_tmp_lstmt, \n  'SELECT " +
                    ((selectList.length() > 0) ? selectList.toString() + ", " : "") +
                     "a.* FROM '); \n");

        // This parenthesis opens the apply subquery that is closed later with ' ) a'.
        dataFrom.append("ls_append(v_tmp_lstmt, ' ( '); \n");

        AbstractActivity activity = codeGenContext.getActivity();

        // Catch for the inheritants of "AbstractApplyActivity"
        if ( (activity instanceof NaiveBayesApplyActivity) ||
                (activity instanceof AdaptiveBayesApplyActivity) ||
                (activity instanceof DecisionTreeApplyActivity) ||
                (activity instanceof SVMClassificationApplyActivity)) {

          boolean bDecisionTree = false;
          boolean bAdaptiveBayes = false;
                
          // The algorithm type is read from the database. DECISION_TREE adds the NODEID column and
          // ADAPTIVE_BAYES_NETWORK adds the RULEID column; other classification algorithms get no
          // extra column.
          String sModelType = DMEMetadata.getInstance().getModelAlgoType(dmConnection,
                                   ((AbstractApplyActivity)codeGenContext.getActivity()).getModelName());

          if( sModelType.compareTo("DECISION_TREE") == 0) {
            bDecisionTree = true;
          }
          else if( sModelType.compareTo("ADAPTIVE_BAYES_NETWORK") == 0) {
            bAdaptiveBayes = true;                 
          }
          
          Table costMatrixTable = 
            getOutputCostMatrix();
          
          String additionalColumnName = null;
          if( bAdaptiveBayes ) {
            // In the case of AB add the RULEID column to the output
            additionalColumnName = ClassificationModelApplyBuilder.RULEID_COLUMN_NAME;
          } else if( bDecisionTree ) {
            // In the case of trees add the NODEID column to the output
            additionalColumnName = ClassificationModelApplyBuilder.NODEID_COLUMN_NAME;
          }
        
          // For the realtime API, the result columns are listed in this order: case id NUMBER,
          // PREDICTION, PROBABILITY NUMBER and then the optional extra column. Their list index
          // later becomes the DBMS_SQL column position i+1.
          if( codeGenContext.isGenRealtimeAPI() ) {
            // Treat the case_id column
            Column caseIdColumn = new Column(ActivityUtils.getCaseIdName());
            caseIdColumn.setDataType("NUMBER");
            attributes.add(caseIdColumn);
            
            // Treat the column prediction
            Column predictCol = new Column("PREDICTION");
            String predictColDataType = "VARCHAR2";
            
            // Treat the target value attribute
            try {
                // PREDICTION takes the data type of the build activity's target. If the target
                // cannot be found, a warning is added and the VARCHAR2 default is kept.
                Column targetColumn = 
                    this.getTargetColumn((AbstractApplyActivity)codeGenContext.getActivity());
                
                predictColDataType = targetColumn.getDataType();
            } catch(Exception ex) {
                ex.printStackTrace();
                // Add validation that the target attribute not found
              String caption = activityBundle.getString("CODEGEN_TARGET_ATTRIBUTE_NOT_FOUND");
              StateValidation sv = 
                new StateValidation(new StateWarningType(){
                                                    },
                                                    caption,
                                                    new String[]{codeGenContext.getActivity().getName()});
                codeGenContext.getValidations().add(sv);        
            }
            
            predictCol.setDataType(predictColDataType);
            attributes.add(predictCol);
            
            // Treat the column probability
            Column probCol = new Column("PROBABILITY");
            probCol.setDataType("NUMBER"); 
            attributes.add(probCol);
            
            // Treat the addidional column
            if( additionalColumnName != null ) {
              Column addlColumn = new Column(additionalColumnName);
              addlColumn.setDataType("NUMBER"); 
              attributes.add(addlColumn);
            }                                                            
          }
  
          // lv2 unnests PREDICTION_SET into one row per case and class. The top-N argument is
          // added only without a cost matrix and for PROBABLE_TARGET or TOPN_TARGETS; for example,
          // N=3 gives PREDICTION_SET(' || model_name || ', 3 USING *). Decision trees without a
          // matrix use COST MODEL. The PL/SQL variable v_2d_view is appended between literal
          // pieces as the data source.
          dataFrom.append("ls_append(v_tmp_lstmt, \n  'WITH \n" +
                          "  lv2 AS ( \n" +
                          "    SELECT " + ActivityUtils.getCaseIdName() + ", s.prediction, s.probability " + 
                          ((additionalColumnName != null) ? (", " + additionalColumnName + " \n") : " \n") + 
                          "      FROM (SELECT " + ActivityUtils.getCaseIdName() + ", \n" +
                          "              PREDICTION_SET(' || model_name || '" +
                          ((costMatrixTable != null || !(sOption.equals(ApplyStepOptions.PROBABLE_TARGET) || sOption.equals(ApplyStepOptions.TOPN_TARGETS))) ? "" : (", " + numberOfTopNPrediction.intValue())) +
                          ((bDecisionTree && (costMatrixTable == null)) ? " COST MODEL" : "") + " USING *) pset \n" +
                          ((additionalColumnName != null) ? ("              , EXTRACTVALUE(PREDICTION_DETAILS(' || model_name || ' USING *), ''/Node/@id'') " + additionalColumnName + " \n") : " \n" ) + 
                          "            FROM ' \n" +
                          ");  \n" +
                          "ls_append(v_tmp_lstmt, \n" +
                          "            v_2d_view \n" +
                          "); \n" +
                          "ls_append(v_tmp_lstmt, \n" +
                          "          ') t, TABLE(t.pset) s \n" + 
                          "      ORDER BY " + ActivityUtils.getCaseIdName() + " \n" + 
                          "  )' \n" + 
                          "); \n");

          Statement stmt = null;
          ResultSet rs = null;
          
          // A cost matrix that was recorded by the wizard is used only if it still exists when
          // code is generated. Otherwise a warning is added and the query without costs below is
          // generated.
          boolean bUseCostMatrix = ((costMatrixTable != null));
          
          if( bUseCostMatrix ) {
              // Check whether the cost matrix still exists
              if( !DatabaseMetadata.datasourceExists(dmConnection, 
                                                     costMatrixTable.getSchema(), 
                                                     costMatrixTable.getName()) ) {
                  bUseCostMatrix = false;
                  // Add validation that the cost matrix not found
                String caption = activityBundle.getString("CODEGEN_COST_MATRIX_NOT_FOUND");
                StateValidation sv = 
                  new StateValidation(new StateWarningType(){
                                                      },
                                                      caption,
                                                      new String[]{codeGenContext.getActivity().getName()});
                  codeGenContext.getValidations().add(sv);        
              }
          }
          
          if( bUseCostMatrix ) {
            StringBuffer lv0 = new StringBuffer();
            
            String getMatrixSQL;
            
            try {
              // The matrix rows are inlined as literal SELECT ... FROM dual rows joined by UNION
              // ALL, so the generated query does not read the matrix table. For example, actual Y,
              // predicted N, cost 5.0 gives SELECT ''Y'' as actual_target_value, ''N'' as
              // predicted_target_value, 5.0 as cost from dual. A read failure is only printed.
              getMatrixSQL = 
                  "select ACTUAL_TARGET_VALUE, PREDICTED_TARGET_VALUE, COST from " + costMatrixTable.getFullName();
        
              stmt = dmConnection.createStatement();
              rs = stmt.executeQuery(getMatrixSQL);
              
              while (rs.next()) {
                String actualTargetValue = rs.getString("ACTUAL_TARGET_VALUE");          
                String predictTargetValue = rs.getString("PREDICTED_TARGET_VALUE");
                double matrixCost = rs.getDouble("COST");
                
                if( lv0.length() > 0 ) {
                  lv0.append("  union all \n");
                }
                
                lv0.append("    SELECT \'\'" + actualTargetValue + 
                          "\'\' as actual_target_value, \'\'" + predictTargetValue +
                          "\'\' as predicted_target_value, " + matrixCost + 
                          " as cost \n" +
                          "    from dual \n");
              }
              
              // COST and RANK are added for the realtime API only after all matrix rows have been
              // read without error.
              if( codeGenContext.isGenRealtimeAPI() ) {
                // Treat the COST
                Column costCol = new Column("COST");
                costCol.setDataType("NUMBER");
                attributes.add(costCol);
                
                // Treat the column rank
                Column rankCol = new Column("RANK");
                rankCol.setDataType("NUMBER"); 
                attributes.add(rankCol);
              }          
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                  if (null != rs) {
                    rs.close();
                  }
                } catch(Exception ex) {
                }
  
                try {
                  if (null != stmt) {
                    stmt.close();
                  }
                } catch(Exception ex) {
                }
            }

            /*
             * lv0 may be too long for a single ls_append() call, thus
             * it is chopped into 32700 size chunks.
             */ 
            dataFrom.append("ls_append(v_tmp_lstmt, \n  ',lv0 AS ( ');\n");
            // Each chunk becomes its own literal argument to ls_append. For example, a
            // 70000-character lv0 gives three calls: 32700, 32700 and 4600 characters.
            ArrayList chunks = DM4JStringUtils.chopString(lv0.toString(), 32700);
            
            for( int i = 0; i < chunks.size(); i++) {
              dataFrom.append("ls_append(v_tmp_lstmt, '" + chunks.get(i) + "');\n");
            }
            
            dataFrom.append("ls_append(v_tmp_lstmt, \n  ') ');\n");
            
            // lv1 computes the expected cost of each candidate prediction per case as the sum of
            // probability times cost over the actual classes. For example, with P(Y)=0.7,
            // P(N)=0.3, cost(Y→N)=5, cost(N→Y)=1 and zero on the diagonal, predicting Y costs 0.3
            // and predicting N costs 3.5. The sum is rounded through BINARY_FLOAT before it
            // returns to NUMBER.
            String prediction = 
                 "ls_append(v_tmp_lstmt, \n  ',lv1 AS ( \n" +
                 "    SELECT /*+ ORDERED USE_HASH(c t) PQ_DISTRIBUTE(t BROADCAST, NONE) */ \n" +
                 "      t." + ActivityUtils.getCaseIdName() + ", \n" +
                 "      c.predicted_target_value prediction, \n" +
                 "      MAX(DECODE(c.predicted_target_value, t.prediction, \n" +
                 "      t.probability, 0)) probability, \n" +
                 "      TO_NUMBER( \n" +
                 "      TO_BINARY_DOUBLE(TO_BINARY_FLOAT( \n" +
                 "      SUM(t.probability*TO_BINARY_DOUBLE(c.cost))))) cost \n" +
                 "    FROM lv0 c, lv2 t \n" +
                 "    WHERE t.prediction = c.actual_target_value \n" +
                 "    GROUP BY t." + ActivityUtils.getCaseIdName() + ", c.predicted_target_value)' \n" +
                 "); \n";                 
                     
            dataFrom.append(prediction);

            // in this case rank column used in main query also
            dataFrom.append("ls_append(v_tmp_lstmt, \n" +
                 "  ',lv3 AS ( \n" +
                 "    SELECT t.*, \n" +
                 "      ROW_NUMBER() OVER \n" + 
                 "      (PARTITION BY t." + ActivityUtils.getCaseIdName() + " \n" +
                 "      ORDER BY t.cost ASC, t.prediction ASC) rank \n" +
                 "    FROM lv1 t) \n" +
                 "  -- main query \n" + 
                 "  SELECT t.*" + ((additionalColumnName != null) ? (", s." + additionalColumnName + " \n") : " \n" ) + 
                 "  FROM lv3 t" + ((additionalColumnName != null) ? (", lv2 s \n") : " \n" ) + 
                 "  WHERE " + ((additionalColumnName != null) ? ("t.") + ActivityUtils.getCaseIdName() + " = s."  + ActivityUtils.getCaseIdName() + " AND t.PREDICTION = s.PREDICTION" : "" )
                 + ((targetList.length() > 0) ? (((additionalColumnName != null) ? " AND " : "") + "t.PREDICTION in (" + targetList.toString() + ") \n") : " \n" ) + 
                 ((sOption.equals(ApplyStepOptions.PROBABLE_TARGET) || sOption.equals(ApplyStepOptions.TOPN_TARGETS)) ? "  " + (((additionalColumnName != null) || (targetList.length() > 0)) ? " AND" : "") + " rank <= " + numberOfTopNPrediction.intValue() + "' \n" : "' \n") +
                 "); \n");
          } else { // not bUseCostMatrix
              // Without a cost matrix, the rows from lv2 are returned directly, filtered by
              // PREDICTION only when specific targets were chosen.
              dataFrom.append("ls_append(v_tmp_lstmt, \n" +
                       "  '-- main query \n" + 
                       "  SELECT * \n" +
                       "  FROM lv2 \n" +
                       ((targetList.length() > 0) ? ("  WHERE PREDICTION in (" + targetList.toString() + ")' \n") : "' \n" ) + 
                       "); \n");              
          }  
        } else if( activity instanceof SVMRegressionApplyActivity ) {
          // The model's SHIFT and SCALE settings must both be present as Double values. The
          // generated prediction is raw * SCALE + SHIFT; for example, a raw 0.5 with scale 10 and
          // shift 20 yields 25.
          Hashtable algoSettings = null;
          algoSettings = DMEMetadata.getInstance().getSVModelShiftScale(dmConnection,
                                   ((AbstractApplyActivity)codeGenContext.getActivity()).getModelName());

          double dShift = ((Double)algoSettings.get("SHIFT")).doubleValue();
          double dScale = ((Double)algoSettings.get("SCALE")).doubleValue();
              
          if( codeGenContext.isGenRealtimeAPI() ) {
            // Treat the case_id column
            Column caseIdColumn = new Column(ActivityUtils.getCaseIdName());
            caseIdColumn.setDataType("NUMBER");
            attributes.add(caseIdColumn);

            // Treat the column prediction
            Column predictCol = new Column("PREDICTION");
            predictCol.setDataType("NUMBER");
            attributes.add(predictCol);
          }
          
          dataFrom.append("ls_append(v_tmp_lstmt, \n  'SELECT " + ActivityUtils.getCaseIdName() + 
                ", \n" + 
                "     ((PREDICTION(' || model_name || ' USING *) * " + dScale + ") + " + dShift + ") prediction \n" +
                "  FROM ' \n" + 
                ");  \n" +
                "ls_append(v_tmp_lstmt, \n" +
                "  v_2d_view \n" +
                "); \n");
        } else if( activity instanceof NMFApplyActivity ) {          
          if( codeGenContext.isGenRealtimeAPI() ) {
            // Treat the case_id column
            Column caseIdColumn = new Column(ActivityUtils.getCaseIdName());
            caseIdColumn.setDataType("NUMBER");
            attributes.add(caseIdColumn);

            // Treat the column FEATURE_ID
            Column predictCol = new Column("FEATURE_ID");
            predictCol.setDataType("NUMBER");
            attributes.add(predictCol);

            // Treat the column VALUE
            Column valueCol = new Column("VALUE");
            valueCol.setDataType("NUMBER");
            attributes.add(valueCol);
          }
         
          // FEATURE_SET returns one row per case and feature, limited to N features for the top-N
          // options. Chosen targets filter on feature_id.
          dataFrom.append("ls_append(v_tmp_lstmt, \n  'SELECT " + ActivityUtils.getCaseIdName() + 
                ", s.feature_id, s.value \n" + 
                "    FROM (SELECT " + ActivityUtils.getCaseIdName() + ", \n" +
                "                 FEATURE_SET(' || model_name || '" + 
                ((sOption.equals(ApplyStepOptions.PROBABLE_TARGET) || sOption.equals(ApplyStepOptions.TOPN_TARGETS)) ? (", " + numberOfTopNPrediction.intValue()) : "") +
                " USING *) pset \n" +
                "          FROM ' \n" + 
                ");  \n" +
                "ls_append(v_tmp_lstmt, \n" +
                "          v_2d_view \n" +
                "); \n" +
                "ls_append(v_tmp_lstmt, \n" +
                "         ') t, TABLE(t.pset) s \n" +
                ((targetList.length() > 0) ? ("  WHERE s.feature_id in (" + targetList.toString() + ")' \n") : "' \n" ) + 
                "); \n");
                
        } else if( (activity instanceof OClusterApplyActivity) ||
                   (activity instanceof KMeansApplyActivity) ) {
            if( codeGenContext.isGenRealtimeAPI() ) {
                // Treat the case_id column
                Column caseIdColumn = new Column(ActivityUtils.getCaseIdName());
                caseIdColumn.setDataType("NUMBER");
                attributes.add(caseIdColumn);

                // Treat the column CLUSTER_ID
                Column predictCol = new Column("CLUSTER_ID");
                predictCol.setDataType("NUMBER");
                attributes.add(predictCol);

                // Treat the column PROBABILITY
                Column valueCol = new Column("PROBABILITY");
                valueCol.setDataType("NUMBER");
                attributes.add(valueCol);
           }

            // CLUSTER_SET works like the feature case: rows per case and cluster, optional top-N
            // limit, and chosen targets filter on cluster_id.
            dataFrom.append("ls_append(v_tmp_lstmt, \n  'SELECT " + ActivityUtils.getCaseIdName() + 
                  ", s.cluster_id, s.probability \n" + 
                  "    FROM (SELECT " + ActivityUtils.getCaseIdName() + ", \n" +
                  "                 CLUSTER_SET(' || model_name || '" + 
                  ((sOption.equals(ApplyStepOptions.PROBABLE_TARGET) || sOption.equals(ApplyStepOptions.TOPN_TARGETS)) ? (", " + numberOfTopNPrediction.intValue()) : "") +
                  " USING *) pset \n" +
                  "          FROM ' \n" + 
                  ");  \n" +
                  "ls_append(v_tmp_lstmt, \n" +
                  "          v_2d_view \n" +
                  "); \n" +
                  "ls_append(v_tmp_lstmt, \n" +
                  "         ') t, TABLE(t.pset) s \n" +
                  ((targetList.length() > 0) ? ("  WHERE s.cluster_id in (" + targetList.toString() + ")' \n") : "' \n" ) + 
                  "); \n"); 
                  
        } else if( activity instanceof AnomalyDetectionApplyActivity) {                       
            if( codeGenContext.isGenRealtimeAPI() ) {
                // Treat the case_id column
                Column caseIdColumn = new Column(ActivityUtils.getCaseIdName());
                caseIdColumn.setDataType("NUMBER");
                attributes.add(caseIdColumn);

                // Treat the column PREDICTION
                Column predictCol = new Column("PREDICTION");
                predictCol.setDataType("NUMBER");
                attributes.add(predictCol);

                // Treat the column PROBABILITY
                Column valueCol = new Column("PROBABILITY");
                valueCol.setDataType("NUMBER");
                attributes.add(valueCol);
           }

            // Anomaly detection returns one row per case with its prediction and probability.
            // Neither the top-N option nor the target list is applied here.
            dataFrom.append("ls_append(v_tmp_lstmt, \n  'SELECT " + ActivityUtils.getCaseIdName() + ", \n" +
                  "     PREDICTION(' || model_name || ' USING *) prediction, \n" + 
                  "     PREDICTION_PROBABILITY(' || model_name || ' USING *) probability \n" + 
                  "  FROM ' \n" + 
                  ");  \n" +
                  "ls_append(v_tmp_lstmt, \n" +
                  "  v_2d_view \n" +
                  "); \n"); 
        }
     
        // Finish generating technical view of the case table
        dataFrom.append("ls_append(v_tmp_lstmt, ' ) a'); \n");
        
        // Finish the inner query by looking up the attributes from corresponding tables
        if( supplementalTableSQL != null ) {
          // Find the unique identifier for the case table
          Column uniqueIdentifier = 
              this.getUniqueIdentifier((AbstractApplyActivity)codeGenContext.getActivity());

          // The identifier is escaped for the PL/SQL literal and quoted. Without a unique
          // identifier, the unquoted case id name is used, matching the column that
          // generateSupplementalSQL selects for the case table.
          String idColumnName = (uniqueIdentifier == null) ? ActivityUtils.getCaseIdName() : 
            DM4JStringUtils.addDoubleQuotes(DM4JStringUtils.escapeSingleQuotesForSQL(uniqueIdentifier.getName()));
                                  
            // Adds the supplemental subquery as b to the FROM list, joined on the identifier, so
            // the outer SELECT can return its columns next to a.*.
            dataFrom.append("ls_append(v_tmp_lstmt, ', (" + supplementalTableSQL + ") b WHERE b." + idColumnName + 
                " = a." + ActivityUtils.getCaseIdName() + "'); \n");
        }
        
        // The finished PL/SQL text replaces the "<APPLY OPERATION>" placeholder in the body
        // template.
        CodeTemplate.updateBodyTemplate(codeGenContext.getTemplates(), "<APPLY OPERATION>", dataFrom.toString());
        
        // Complete the preparation of scripts for the realtime API
        // generation        
        if( codeGenContext.isGenRealtimeAPI() ) {
          StringBuffer templateColsDefinition = new StringBuffer();
          StringBuffer templateColDeclarations = new StringBuffer();
          StringBuffer columnDefinitionStatements = new StringBuffer();
          StringBuffer columnReadStatements = new StringBuffer();
          StringBuffer outRecordFieldsCopy = new StringBuffer();          

          int iSz = attributes.size();
          
          for( int i = 0; i < iSz; ++i) {
              Column attr = (Column)attributes.get(i);
              
              // Trimming quotes and then adding them again gives one pair of quotes whether or not
              // the stored name was already quoted.
              String columnName = (DM4JStringUtils.addDoubleQuotes(DM4JStringUtils.trimDoubleQuotes(attr.getName())));
                            
              // Generate a record of the table type
              int size = 0;
              
              templateColsDefinition.append(new StringBuffer("  " + columnName + "\t"));
              
              // Any type containing CHAR becomes VARCHAR2(128), and size is set to 128 because
              // DBMS_SQL.DEFINE_COLUMN needs a length for VARCHAR2 variables. Other types are used
              // as they stand and pass no length.
              if( attr.getDataType().indexOf("CHAR") >= 0 ) {
               templateColsDefinition.append("VARCHAR2" + "(128)" );
               size = 128;
              } else {
                templateColsDefinition.append(attr.getDataType());
              }

              // A comma is added after every field except the last, so the record definition has
              // no trailing comma; the field copies follow the same rule.
              if( i < (iSz - 1) ) {
                templateColsDefinition.append(",");
              }

              templateColsDefinition.append("\n");

              // Generate a record of column declaration
              String varColName = DM4JStringUtils.addDoubleQuotes("v_" + DM4JStringUtils.trimDoubleQuotes(attr.getName()));
              
              if( attr.getDataType().indexOf("CHAR") >= 0 ) {
                templateColDeclarations.append("  " + varColName + "\t" + "VARCHAR2" + "(128);\n" );
               size = 128;
              } else {
                templateColDeclarations.append("  " + varColName + "\t" + attr.getDataType() + ";\n");
              }
              
              // Generate a record of column definition statement
              columnDefinitionStatements.append("  DBMS_SQL.DEFINE_COLUMN(v_cursor, " + 
                                                (i + 1) + ", " + varColName + 
                                                (size > 0 ? ", " + size : "") + ");\n");            
              
              // Generate a record of column read statements
              columnReadStatements.append("      DBMS_SQL.COLUMN_VALUE(v_cursor, " + 
                                          (i + 1) + ", " + varColName + ");\n");
              
              // Generate a record of the table copy operation
              outRecordFieldsCopy.append(new StringBuffer(columnName + " => " + varColName));
              
              if( i < (iSz -1) ) {
                outRecordFieldsCopy.append(", ");
              }
          }              
          
          // Replace the descriptors in the templates
          CodeTemplate.updateRecordTypeName(codeGenContext.getTemplates(), codeGenContext.getRecordTypeName());
          // The record type, the table type, the header and the body all receive the same quoted
          // record and table type names, so the generated pieces refer to each other consistently.
          CodeTemplate.updateRecordTypeTemplate(codeGenContext.getTemplates(), "<TYPE RECORD NAME>", DM4JStringUtils.addDoubleQuotes(DM4JStringUtils.trimDoubleQuotes(codeGenContext.getRecordTypeName())));
          CodeTemplate.updateRecordTypeTemplate(codeGenContext.getTemplates(), "<APPLY RESULT COLUMNS DEFINITION>", templateColsDefinition.toString());
          
          CodeTemplate.updateTableTypeName(codeGenContext.getTemplates(), codeGenContext.getTableTypeName());
          CodeTemplate.updateTableTypeTemplate(codeGenContext.getTemplates(), "<TYPE RECORD NAME>", DM4JStringUtils.addDoubleQuotes(DM4JStringUtils.trimDoubleQuotes(codeGenContext.getRecordTypeName())));
          CodeTemplate.updateTableTypeTemplate(codeGenContext.getTemplates(), "<TYPE TABLE NAME>", DM4JStringUtils.addDoubleQuotes(DM4JStringUtils.trimDoubleQuotes(codeGenContext.getTableTypeName())));
          
          CodeTemplate.updateHdrTemplate(codeGenContext.getTemplates(), "<TYPE TABLE NAME>", DM4JStringUtils.addDoubleQuotes(DM4JStringUtils.trimDoubleQuotes(codeGenContext.getTableTypeName())));
          
          CodeTemplate.updateBodyTemplate(codeGenContext.getTemplates(), "<TYPE TABLE NAME>", DM4JStringUtils.addDoubleQuotes(DM4JStringUtils.trimDoubleQuotes(codeGenContext.getTableTypeName())));
          CodeTemplate.updateBodyTemplate(codeGenContext.getTemplates(), "<TYPE RECORD NAME>", DM4JStringUtils.addDoubleQuotes(DM4JStringUtils.trimDoubleQuotes(codeGenContext.getRecordTypeName())));
          CodeTemplate.updateBodyTemplate(codeGenContext.getTemplates(), "<APPLY RESULT COLUMNS DECLARATION>", templateColDeclarations.toString());
          CodeTemplate.updateBodyTemplate(codeGenContext.getTemplates(), "<DEFINE APPLY RESULT COLUMNS>", columnDefinitionStatements.toString());
          CodeTemplate.updateBodyTemplate(codeGenContext.getTemplates(), "<RETRIEVE APPLY RESULT COLUMNS>", columnReadStatements.toString());
          CodeTemplate.updateBodyTemplate(codeGenContext.getTemplates(), "<apply_result_type_list>", outRecordFieldsCopy.toString());
        }                  
      } catch(Exception ex) {
        // The failure is printed and rethrown to the caller; the finally block still closes the
        // JDBC connection and ignores any error from closing it.
        ex.printStackTrace();
        throw ex;
      } finally {
        try {
          if( dmConnection != null ) {
            dmConnection.close();
          }
        } catch(Exception ex) {
        }
      }           
   }
}
