/*
 * A variant of the text step that runs the same text wizard over the test side of a data split.
 * When there is no split test output, it falls back to the output of the last completed transform
 * step, or else to the activity input. The title and instructions come from the test-step resource
 * keys. Output naming, validation handling, connection closing and reset behave as in TextStep,
 * since this class reuses that flow and its table fields.
 */
package oracle.dmt.dm4j.activity.steps;

import java.sql.Connection;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.wizard.state.transforms.TextState;
import oracle.dmt.dm4j.wizard.state.transformsteps.TableNameState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.transforms.TextWizard;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.commonsteps.GeneralError;

public class TextTestStep extends TextStep{
  
  /**
   * The superclass constructor has already set a title and options; this replaces the title and
   * installs a fresh TextStepOptions.
   */
  public TextTestStep() {
    super();
    _title = BrowserUtils.getActivityBundleInstance().getString("TEXT_TEST_STEP_TITLE");
    
    setStepOptions(new TextStepOptions());
  }

  /**
   * Differs from TextStep.launchWizard only in how inputDS is chosen. The rest of the flow
   * matches, including recording an exception as ABNORMAL_FAILURE and returning false.
   */
  public boolean launchWizard(AbstractActivity activity, boolean wantGo)
  {
    Connection conn = null;
    boolean ok = false;
    ComplexDataStructure inputDS = activity.findSplitTestOutput(this);
    // The sampled input still comes from the previous sampled step output, whichever input
    // fallback applies.
    ComplexDataStructure sampledDS =
      activity.findPreviousTransformSampledStepOutput(this);
    String testTargetDS = null; // the text step works on no model or result
    TextState textState = null;

    // without a split test output, fall back to the last transform output or the activity input
    if (inputDS == null) {
      AbstractTransformationStep step = activity.findLastCompletedTransformStep();
      if (step != null)
        inputDS = step.getOutputDataDescriptor();
      else
        inputDS = activity.getInputDataDescriptor();
    }

    try {
      BrowserContext appContext =
        new BrowserContext(
          LaunchPoint.ACTIVITY_GUIDE,
          activity,
          inputDS,
          sampledDS,
          testTargetDS);

      appContext.setStepOptions(getStepOptions());
      
      if (!wantGo) {
        resetValidations();
        appContext.setValidations(getValidations());
      }
      else {
        appContext.setValidations(new Vector());
      }
      
      conn = DM4JConnectionManager.getDbConnection();

      textState = new TextState(appContext, conn);
      TextWizard transWizard = new TextWizard(textState, wantGo);
        
      // As in TextStep, the output descriptor is created before the finished check and uses the
      // connected user's schema.
      if (getOutputDataDescriptor() == null) {
        TableNameState step = (TableNameState)textState.getStep(StepType.NAME_STEP);

        setOutputDataDescriptor(new ComplexDataStructure(
                                  step.getViewName(),
                                  step.getViewName(),
                                  DM4JConnectionManager.getUser(), null));
      }
      
      ok = textState.isWizardFinished();
      
      if (ok) { 
        setIsComplete(true);                 
        if (!wantGo) {
          setValidations(textState.getValidations());
        }
        else {
          resetValidations();
        }
        activity.store();
      }
      else {
        if (!wantGo) {
          setValidations(textState.getValidations());
          activity.store();
        }
      }
    }
    catch (Exception e) {
      try {
        getValidations().add(new StateValidation(GeneralError.ABNORMAL_FAILURE, e));
      }
      catch (Exception e2) {
        e2.printStackTrace();
      }
    }
    finally {
      try {
         if (conn != null) {
           conn.close();
         }
       }
       catch (Exception e) {
         e.printStackTrace();
       }         
    }
    
    return ok;
  }

  
  public String getDescription() {
    return BrowserUtils.getActivityBundleInstance().getString("TEXT_TEST_STEP_INSTRUCTIONS");
  }

  /**
   * Drops the same tables as TextStep.reset, including the output table named by this step's own
   * descriptor.
   */
  public void reset() {
    super.reset();
  }
}
