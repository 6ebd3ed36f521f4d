package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.awt.Cursor;
import java.sql.Connection;
import java.util.Hashtable;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.activity.steps.MissingValuesStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.datasources.CDSMissingValuesCategoricalDataSource;
import oracle.dmt.dm4j.datasources.CDSMissingValuesDataSource;
import oracle.dmt.dm4j.datasources.MissingValuesCategoricalDataSource;
import oracle.dmt.dm4j.datasources.MissingValuesDataSource;
import oracle.dmt.dm4j.datasources.MissingValuesLDSDataSource;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * Data-usage step of the missing-values transform. It builds or refreshes the numeric and
 * categorical data sources that the settings steps read.
 */
public class MissingValuesDataUsageState extends DiscretizationDataUsageState {

   /**
    * Default StepState Constructor.
    * @param parentWizard parent through which state of calling step can
    *  be determined.
    * @param friendlyName name given to state.
    * @param stepType type of state/step.
    */
   public MissingValuesDataUsageState(WizardState parentWizard, String friendlyName,
         StepType stepType) {
      super(parentWizard, friendlyName, stepType);
   }

   /**
    * Retrieve whether user has supplied all required and valid state data.<br><br>
    *
    * @param validationErrors vector used to return any validation errors.
    * @throws Exception any errors found during validation and
    *             subsequent retrieval from database.
    * @return true if all required data supplied and valid.
    */
   public boolean postValidate(Vector validationErrors) throws Exception {
      // Get appropriate references.
      ViewNameState nameStep = (ViewNameState) getparentWizardState().getStep(StepType.NAME_STEP);
      MissingValuesDataState dataStep = (MissingValuesDataState) getparentWizardState().getStep(
            StepType.DATA_STEP);

      // Get appropriate info.
      String schemaName = dataStep.getSelectedSchemaName();
      String tableName = dataStep.getSelectedTableName();
      String transformationViewName = nameStep.getViewName();
      String attrNameTable = dataStep.getAttributeNameMapping();
      String attrValueTable = dataStep.getValueMapping();
      boolean isMultiRecordCaseFormat = dataStep.isMultipleRecordCaseFormat();
      Connection conn = null;
      boolean doCalculation = true;
      try {
         conn = DM4JConnectionManager.getDbConnection();

         // The reuse branch below is taken only for an activity-guide launch where both models
         // already exist. Those models are refreshed in place; in every other case both are
         // rebuilt from scratch.
         BrowserContext context = getparentWizardState().getBrowserContext();
         // If launched from activity, then business issue metadata map
         // already created, and we don't need to create the data soures.
         //
         if (context.getLaunchPoint() == LaunchPoint.ACTIVITY_GUIDE && m_numericModel != null
               && m_categoricModel != null) {
            // The wait cursor set here is also reset in the finally block, so a failure partway
            // through never leaves it showing.
            BrowserFrame.getMainFrame().setCursor(
                  new Cursor(java.awt.Cursor.WAIT_CURSOR));

            // Tell all diagram roles panes to unload.
            ((MissingValuesNumericalSettingsState) getparentWizardState().getStep(
                  StepType.SETTING_STEP_1)).setState(StepStateType.UNLOADED);
            ((MissingValuesCategoricalSettingsState) getparentWizardState().getStep(
                  StepType.SETTING_STEP_2)).setState(StepStateType.UNLOADED);
            ((MissingValuesRowDroppingState) getparentWizardState().getStep(
                  StepType.SETTING_STEP_3)).setState(StepStateType.UNLOADED);

            // Update data source and bldata source with new non-unique attributes
            // if necessary.
            //
            MissingValuesLDSDataSource ldsMM = (MissingValuesLDSDataSource) getLDSDataSource();
            Vector nonUniqueAttr = ldsMM.getNonUniqueAttributes();

            // This maps each non-unique attribute name to its mining type as known by the LDS
            // source. Both models are synchronized against this one map, so the two agree on every
            // attribute's type.
            Hashtable nonUniqueAttrMap = new Hashtable(nonUniqueAttr.size());
            for (int i = 0; i < nonUniqueAttr.size(); i++) {
               String attrName = (String) nonUniqueAttr.elementAt(i);
               String miningType = ldsMM.getMiningType(attrName);
               nonUniqueAttrMap.put(attrName, miningType);
            }
            // Sychronize the categorical and numerical data source with
            // with mining type info from LDS.
            //
            MissingValuesDataSource.synchronize(m_numericModel, nonUniqueAttrMap);
            MissingValuesDataSource.synchronize(m_categoricModel, nonUniqueAttrMap);

            // Update LDS with any new non-unique attributes and augment source
            // with mining type freq info.
            //
            m_numericModel.augmentDataSource(conn, nonUniqueAttrMap, ldsMM);
            m_categoricModel.augmentDataSource(conn, nonUniqueAttrMap, ldsMM);
            m_categoricModel.refreshAllColumnList();
            //
            BrowserFrame.getMainFrame().setCursor(
                  new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
            // This early return skips option handling and the progress bar, but the finally block
            // still closes the connection.
            return doCalculation;
         }
         else {
            // Create all of our different dragndrop tables for the
            // dialog to consume. This is a time intensive step
            // due to statistical analysis of the table. A progres
            // dialog is presented to the user.
            //
            // Instantiate different numerical data models.
            //
            if (isMultiRecordCaseFormat) {
               // Special formatted numerical data source.
               m_numericModel = new MissingValuesDataSource(conn, getLDSDataSource(),
                     tableName, schemaName, DM4JConnectionManager.getUser(), transformationViewName,
                     attrNameTable, attrValueTable, dataStep.getSequenceIDMapping(), dataStep.isSingleMetric());
            }
            else {
               // A single-record case launched from the activity guide reads the sampled view and
               // the final view named in the name step. Other launches read the selected table
               // directly.
               if (context.getLaunchPoint() == LaunchPoint.ACTIVITY_GUIDE) {
                  m_numericModel = new CDSMissingValuesDataSource(conn,
                        getLDSDataSource(), DM4JConnectionManager.getUser(),
                        nameStep.getSampledViewName(), nameStep.getViewName());
               }
               else {
                  m_numericModel = new MissingValuesDataSource(conn, getLDSDataSource(),
                        tableName, schemaName, DM4JConnectionManager.getUser(),
                        transformationViewName);
               }
            }
            m_numericModel.setBrowserContext(context);
            if (context.getLaunchPoint() == LaunchPoint.ACTIVITY_GUIDE) {
               m_categoricModel = new CDSMissingValuesCategoricalDataSource(conn);
            }
            else {
               m_categoricModel = new MissingValuesCategoricalDataSource(conn);
            }
            // From here on the categorical source is reached through the numeric one. Only the
            // numeric source is handed to the progress bar below.
            m_numericModel.setAdditionalSource(m_categoricModel);
         }
         // Check for MissingValuesStepOptions
         MissingValuesStepOptions msop = null;
         BrowserContext ctx = getparentWizardState().getBrowserContext();
         // Step options apply only to an activity-guide launch whose options are
         // MissingValuesStepOptions. Otherwise both models keep their defaults.
         if (ctx.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE)) {
            if (ctx.getOptions() instanceof MissingValuesStepOptions) {
               msop = (MissingValuesStepOptions) ctx.getOptions();
            }
         }
         if (msop != null) {
            ((MissingValuesDataSource) m_numericModel).setOptions(msop);
            ((MissingValuesCategoricalDataSource) m_categoricModel).setOptions(msop);
         }

         // if activity guide, don't show diag
         if (ctx.getLaunchPoint() == LaunchPoint.ACTIVITY_GUIDE) {
            // The activity guide shows no titled dialog and blocks until the work ends. Any error
            // the source recorded is rethrown, and the catch below turns it into a false return.
            ProgressBar progressBar = new ProgressBar(
                  BrowserFrame.getMainFrame(), "", m_numericModel, true, true);
            m_numericModel.setProgressBar(progressBar);
            progressBar.start("", "");
            // get exception stuff
            progressBar.waitUntilDone();
            if (m_numericModel.getException() != null) {
               throw m_numericModel.getException();
            }
         }
         // otherwsie, show progress diag
         else {
            // Both an error and a user cancel mark the step DIRTY and make it return false. Only
            // an error also aborts the wizard.
            ProgressBar progressBar = new ProgressBar(
                  BrowserFrame.getMainFrame(),
                  ResourceUtilities.getUILabel("CALCULATING_STATS_DIALOG_TITLE"),
                  m_numericModel, true);
            m_numericModel.setProgressBar(progressBar);
            progressBar.start(ResourceUtilities
                  .getUILabel("CALCULATING_STATS_DIALOG_TITLE"), "");

            // get exception stuff
            if (m_numericModel.getException() != null) {
               setState(StepStateType.DIRTY);
               doCalculation = false;
               getparentWizardState().doAbortCancel(m_numericModel.getException());
            }
            // operation cancelled by user
            else if (progressBar.hasUserCancelled()) {
               setState(StepStateType.DIRTY);
               doCalculation = false;
            }
         }
      }
      catch (Exception exp) {
         // Every exception, including the ones rethrown above, is swallowed here and reported as
         // false. The stack trace prints only in debug mode.
         doCalculation = false;
         if (MissingValuesDataSource.isDebug()) {
            exp.printStackTrace();
         }
      }
      finally {
         // Resetting the cursor is harmless when it was never set to WAIT.
         BrowserFrame.getMainFrame().setCursor(
               new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
         try {
            if (conn != null) {
               conn.close();
            }
         }
         catch (Exception ex) {
            ex.printStackTrace();
         }
      }
      return doCalculation;
   }
}
