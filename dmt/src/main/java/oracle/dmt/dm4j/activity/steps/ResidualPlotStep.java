/*
 * Runs the regression residual plot wizard over a model and an input view, then records the
 * wizard's output table as this step's result. launchWizard gets the model name and view either
 * from a test activity or from a built model's outputs. It executes the view's SQL under a
 * temporary name held as the step's output descriptor, checks that the model exists, and runs the
 * wizard. On success it saves the output name, type and optional cost matrix and stores the
 * activity. reset removes that stored result, and generateCode writes its quoted name into code
 * templates.
 */
package oracle.dmt.dm4j.activity.steps;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JOptionPane;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.DM4JVersion;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.AbstractTestActivity;
import oracle.dmt.dm4j.activity.SVMRegressionActivity;
import oracle.dmt.dm4j.activity.SVMRegressionTestActivity;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.codegen.CodeGenContext;
import oracle.dmt.dm4j.codegen.CodeTemplate;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.wizard.minings.RegressionModelResidualPlotWizard;
import oracle.dmt.dm4j.wizard.state.minings.RegressionModelResidualPlotState;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.AppliedOutputTableState;
import oracle.dmt.dm4j.wizard.state.miningsteps.FinishState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.commonsteps.GeneralError;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * Residual plot step
 *
 *
 */
public class ResidualPlotStep extends AbstractMiningStep {

    /**
     * Sets the localized title and attaches a ResidualPlotStepOptions instance, which has no
     * settings to edit.
     */
    public ResidualPlotStep()
    {
        ResourceBundle bundle = BrowserUtils.getActivityBundleInstance();
        _title = bundle.getString("RESIDUAL_PLOT_STEP_TITLE");
        setStepOptions(new ResidualPlotStepOptions());
    }

    public void launchOptionsDialog(AbstractActivity activity)
    {
        ResourceBundle bundle = BrowserUtils.getActivityBundleInstance();
        String message = bundle.getString("ACTIVITY_NO_OPTION_AVAILABLE");
        // This step has nothing to configure, so the dialog only shows a warning; the null option
        // arrays give the default button set for DEFAULT_OPTION, and the answer is ignored.
        JOptionPane.showOptionDialog(
          BrowserFrame.getMainFrame(),
          message,
          DM4JVersion.getFullBrowserName(),
          JOptionPane.DEFAULT_OPTION,
          JOptionPane.WARNING_MESSAGE,
          null, null, null);
    }

    /**
     * generate the residual plot
     * @param activity
     * @param silent TRUE if wizard not shown; FALSE if shown
     * @return true if the wizard completed successfully; false otherwise
     */
    public boolean launchWizard(AbstractActivity activity, boolean silent)
    {
        BrowserFrame browserFrame = BrowserFrame.getMainFrame();
        ResourceBundle bundle = BrowserUtils.getActivityBundleInstance();

        String modelName = null;
        boolean complete = false;
        ComplexDataStructure viewDS = null;
        ComplexDataStructure splitTableDS = null;

        // Test activities supply the model name directly and give both a transform output and a
        // sampled output; on the build path splitTableDS stays null.
        if (activity instanceof AbstractTestActivity)
        {
          AbstractTestActivity abstractTestActivity =
            (AbstractTestActivity)activity;
          modelName = abstractTestActivity.getModelName();
          viewDS = activity.
           findPreviousTransformStepOutput(this);
          splitTableDS = activity.
           findPreviousTransformSampledStepOutput(this);
          viewDS.getCaseSchema();
          viewDS.getCaseTable();


        }
        // if Build Mining Actvity...
        else
        {
          // A null map means no model step output exists yet, so the user sees NOT_BUILT and no
          // wizard or connection is opened.
          Hashtable outputs = activity.findModelStepOutput();
          if (null == outputs)
          {
            JOptionPane.showMessageDialog(browserFrame,
                bundle.getString("NOT_BUILT"),
                DM4JVersion.getFullBrowserName(),
                JOptionPane.ERROR_MESSAGE);
            return  false;
          }

          modelName = (String)outputs.get("MODEL");

          // Otherwise the view comes from the split step's test output, and a null result leads to
          // the unsplit case below.
          AbstractStep previousStep = activity.findPreviousTransformStep(this);
          if (previousStep instanceof ODMrTextTestStep)
          {
            // have to assume its output is the view.
            viewDS = previousStep.getOutputDataDescriptor();
          }
          else
          {
            viewDS = activity.findSplitTestOutput(this);
          }

          if (null == viewDS)
          {  // it's possible that the previous step has not been split

            // The proceed prompt is shown only when silent is true; a No answer ends with false,
            // and any other answer falls through to the previous transform output.
            if (silent)
            {
              int answer = JOptionPane.showConfirmDialog(browserFrame,
                  bundle.getString("NO_SPLIT_PROCEED"),
                  DM4JVersion.getFullBrowserName(),
                  JOptionPane.YES_NO_OPTION);
              if (answer == JOptionPane.NO_OPTION) return false;
            }

            // leaving the split table null for now so the user can select it
            viewDS = activity.findPreviousTransformStepOutput(this);
            viewDS.getCaseSchema();
            viewDS.getCaseTable();
          }
          else
          {
            viewDS.getCaseSchema();
            viewDS.getCaseTable();
          }
        }

        OraConnection connection = null;
        Connection conn = null;
        Statement stmt = null;
        try
        {
          BrowserContext browserContext =
              new BrowserContext(LaunchPoint.ACTIVITY_GUIDE, activity,
                                 viewDS, splitTableDS, modelName);
          browserContext.setStepOptions(getStepOptions());
          WizardState state = null;

          // Interactive runs start from this step's freshly reset validation list; silent runs use
          // a throwaway vector, so their messages are not kept on the step.
          if (!silent)
          {
            resetValidations();
            browserContext.setValidations(getValidations());
          } else {
            Vector<StateValidation> uuValidations = new Vector<StateValidation>();
            browserContext.setValidations(uuValidations);
          }

          connection = (OraConnection) DM4JConnectionManager.getConnection();
          conn = connection.getDatabaseConnection();

          // The descriptor is created only when absent, using a unique DM4J$T-prefixed name in the
          // current user's schema; the finally block clears it on any incomplete run, so only a
          // completed run's name is reused.
          if (getOutputDataDescriptor() == null)
          {
            String tmpTableName = ValidationUtil.createUniqueTableName("DM4J$T", conn, "");
            ComplexDataStructure cds =
                new ComplexDataStructure(tmpTableName,tmpTableName,DM4JConnectionManager.getUser(),null);
            setOutputDataDescriptor(cds);
          }

          // The view definition is built from viewDS under the output descriptor's name and
          // executed through a plain Statement, which the finally block closes.
          String queryView = viewDS.getSQLComplexQueryViewDefinition(
              DM4JConnectionManager.getUser(),
              getOutputDataDescriptor().getName());

          stmt = conn.createStatement();
          stmt.executeQuery(queryView);

          // This check runs after the view SQL; returning false still reaches finally, which drops
          // the descriptor because the step is not complete.
          if (!BrowserUtils.modelExists(connection.getDatabaseConnection(), modelName))
          {
              JOptionPane.showMessageDialog(
                      browserFrame,
                      bundle.getString("CANNOT_PROCEED_NOMODEL"),
                      DM4JVersion.getFullBrowserName(),
                      JOptionPane.ERROR_MESSAGE);

              return false;
          }

          // Only SVM regression activities create the state and wizard; the wizard is built over
          // that state, and the state is then asked whether it finished.
          if(activity instanceof SVMRegressionActivity ||
         activity instanceof SVMRegressionTestActivity)
          {
              state = new RegressionModelResidualPlotState(browserContext,  connection, false);
              new RegressionModelResidualPlotWizard((RegressionModelResidualPlotState) state,  false, silent);
          }

          complete = state.isWizardFinished();
          if (complete)
          {
            this.setIsComplete(true);
            // The table name from OUTPUT_DATA_STEP goes through trimDoubleQuotes and is then
            // wrapped in one pair of double quotes before it becomes the output mining name.
            AppliedOutputTableState otts = (AppliedOutputTableState)
                state.getStep(StepType.OUTPUT_DATA_STEP);
            String roctableName = DM4JStringUtils.trimDoubleQuotes(otts.getSelectedTableName());
            setOutputMiningName("\"" + roctableName + "\"");
            this.setOutputMiningType(getLeafNodeModelType(activity));
            FinishState fstate = (FinishState)state.getStep(StepType.FINISH_STEP);

            // A cost matrix is recorded only when the finish step names one, qualified with the
            // current user.
            String ctName = DM4JStringUtils.trimDoubleQuotes(fstate.getCostMatrixName());
            if (ctName != null)
            {
              setOutputCostMatrix(new Table(
                  DM4JConnectionManager.getUser(),
                  "\""+ctName+"\""));
            }
            // A silent success clears the validations instead of keeping the wizard's.
            if (!silent) this.setValidations(state.getValidations());
            else resetValidations();

            activity.store();
          } // if complete
          else
          {
            // An unfinished interactive run still saves its validations to the activity; an
            // unfinished silent run stores nothing.
            if (!silent)
            {
              this.setValidations(state.getValidations());
              activity.store();
            }
          }
        }
        catch (Exception db)
        {
          // Any exception in the block becomes an ABNORMAL_FAILURE validation on this step; if
          // adding that fails as well, the trace is only printed.
          try{getValidations().add(new StateValidation(GeneralError.ABNORMAL_FAILURE,db));}
          catch(Exception e)
          {
            e.printStackTrace();
          }
        }
        finally
        {
          // Whenever the step is not complete (cancel, missing model or error), the temporary
          // output object is dropped and the descriptor cleared, so the next run gets a fresh
          // unique name.
          if (!this.getIsComplete())
          {
            try
            {
              if (this.getOutputDataDescriptor() != null)
              {
                this.getOutputDataDescriptor().drop(DM4JConnectionManager.getDbConnection());
                this.setOutputDataDescriptor(null);
              }
            } catch (Exception e)
            {
              e.printStackTrace();
            }
          }
          // Statement and connection are closed in separate try blocks, so a failure closing one
          // still lets the other close.
          try
          {
            if (stmt != null) stmt.close();
          } catch (Exception e) { e.printStackTrace(); }

          try
          {
            if (connection != null) connection.close();
          } catch (Exception e) {  e.printStackTrace(); }

        }
        // complete is true only when the wizard state reported it finished; every early return and
        // the exception path yield false.
        return  complete;
    }

    /**
     * Returns the same type string for every activity; the parameter is not read.
     */
    private String getLeafNodeModelType(AbstractActivity activity) {
        return "RESIDUAL_PLOT_RESULT";
    }

    public String getDescription()
    {
        ResourceBundle bundle = BrowserUtils.getActivityBundleInstance();
        return bundle.getString("RESIDUAL_PLOT_STEP_INSTRUCTIONS");
    }

    /**
     * reset the results/outputs of this step.
     */
    public void reset()
    {
      // The connection is opened only when a result name exists, and it is closed in finally;
      // super.reset runs even when removal fails.
      javax.datamining.resource.Connection dbCon = null;

      try
      {
          if (getOutputMiningName() != null)
          {
              dbCon = DM4JConnectionManager.getConnection();
              // Removes the stored result by this step's output name, then clears the name so a
              // second reset does nothing here.
              LeafNodeData.removeROCPlotResult(dbCon,
                      getOutputMiningName(), true, true);
              setOutputMiningName(null);
          }
      } catch (Exception e)
      {
          e.printStackTrace();
      }
      finally
      {
          try
          {
            if(dbCon != null) dbCon.close();
          }
          catch (Exception e) {  e.printStackTrace(); }
      }
      super.reset();
    }

    /**
     * Substitutes the single-quoted output name, or the literal NULL when there is none, at the
     * same placeholder in both the header and body templates.
     */
    public void generateCode(CodeGenContext context) throws Exception
    {
      // residual_plot_data_name
      String output_mining_name = getOutputMiningName();
      if (output_mining_name != null)
      {
        output_mining_name = DM4JStringUtils.addSingleQuotes(output_mining_name);
      }
      else
      {
          output_mining_name = "NULL";
      }
      CodeTemplate.updateHdrTemplate(context.getTemplates(),
          "<residual_plot_data_name default>", output_mining_name);
      CodeTemplate.updateBodyTemplate(context.getTemplates(),
          "<residual_plot_data_name default>", output_mining_name);
    }
}
