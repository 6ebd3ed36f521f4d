/*
 * Runs a text transform wizard as one step of an activity and records the tables that transform
 * creates so they can be dropped later. launchWizard builds a browser context from earlier step
 * outputs and opens a database connection for the wizard's state. It reads the finished flag and
 * validations back from that state and stores the activity. reset drops each recorded table and
 * the output table in the connected user's schema, clears the references, and then defers to the
 * superclass reset. The getters and setters for the tables are the shared state between a wizard
 * run and a later reset.
 */
package oracle.dmt.dm4j.activity.steps;

import java.sql.Connection;
import java.util.Vector;

import javax.swing.JOptionPane;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JVersion;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.wizard.state.transforms.TextState;
import oracle.dmt.dm4j.wizard.state.transformsteps.TableNameState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.transforms.TextWizard;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.commonsteps.GeneralError;

public class TextStep extends AbstractMiningStep {
  /**
   * Tables that the text transform created. reset drops each one that is set and clears its
   * reference only when the drop does not throw.
   */
  protected Table _createAsTable = null;
  protected Table _caseInputTable = null;
  protected Table _caseOutputTable = null;
  /**
   * The feature, preference and temp tables are dropped together by dropFeatureTable when all
   * three are set.
   */
  protected Table _featureTable = null;
  protected Table _preferenceTable = null;
  protected Table _tempTable = null; 
  
  /**
   * The title comes from the activity resource bundle; the options object holds no settings.
   */
  public TextStep() {
    super();
    _title = BrowserUtils.getActivityBundleInstance().getString("TEXT_STEP_TITLE");
    
    setStepOptions(new TextStepOptions());
  }
  
  public void setCreateAsTable(Table table) {
    _createAsTable = table;
  }
  
  public Table getCreateAsTable() {
    return _createAsTable;
  }
  
  public void setCaseInputTable(Table table) {
    _caseInputTable = table;
  }
  
  public Table getCaseInputTable() {
    return _caseInputTable;
  }

  public void setCaseOutputTable(Table table) {
    _caseOutputTable = table;
  }
  
  public Table getCaseOutputTable() {
    return _caseOutputTable;
  }
  
  public void setFeatureTable(Table table) {
    _featureTable = table;
  }
  
  public Table getFeatureTable() {
    return _featureTable;
  }
  
  public void setPreferenceTable(Table table) {
    _preferenceTable = table;
  }
  
  public Table getPreferenceTable() {
    return _preferenceTable;
  }
  
  public void setTempTable(Table table) {
    _tempTable = table;
  }
  
  public Table getTempTable() {
    return _tempTable;
  }

  /**
   * The step has no options to edit, so this only shows a warning message dialog with the default
   * button over the main frame.
   */
  public void launchOptionsDialog(AbstractActivity activity) {
    String message = BrowserUtils.getActivityBundleInstance().getString("ACTIVITY_NO_OPTION_AVAILABLE");

    JOptionPane.showOptionDialog(
      BrowserFrame.getMainFrame(),
      message,
      DM4JVersion.getFullBrowserName(),
      JOptionPane.DEFAULT_OPTION,
      JOptionPane.WARNING_MESSAGE,
      null,
      null,
      null);
  }
  
  /**
   * Runs the text wizard and returns true only when the wizard finished; an exception is recorded
   * as an ABNORMAL_FAILURE validation and the method returns false. With wantGo false, the step's
   * own validation list is reset and handed to the wizard, and the wizard's validations are saved
   * back whether or not it finished. With wantGo true, a throwaway list is used and the step's
   * validations are cleared on success.
   */
  public boolean launchWizard(AbstractActivity activity, boolean wantGo) {
    Connection conn = null;
    boolean ok = false;
    // The input comes from the nearest earlier transform step, and the sampled input from the
    // nearest earlier sampled output.
    ComplexDataStructure inputDS =
      activity.findPreviousTransformStepOutput(this);
    ComplexDataStructure sampledDS =
      activity.findPreviousTransformSampledStepOutput(this);
    String testTargetDS = null; // the text step works on no model or result
    TextState textState = null;
      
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
      
      // This connection serves only the wizard state and is closed in finally, whatever the
      // outcome.
      conn = DM4JConnectionManager.getDbConnection();
      textState = new TextState(appContext, conn);
      TextWizard transWizard = new TextWizard(textState, wantGo);

      // The output descriptor takes the name step's view name and the connected user's schema. It
      // is set before the finished check, so even an unfinished run leaves a descriptor whose
      // table reset will later try to drop.
      if (getOutputDataDescriptor() == null) {
        TableNameState step = (TableNameState)textState.getStep(StepType.NAME_STEP);

        setOutputDataDescriptor(new ComplexDataStructure(
                                  step.getViewName(),
                                  step.getViewName(),
                                  DM4JConnectionManager.getUser(), null));

      }
      
      // Results are read from textState, not from the wizard object.
      ok = textState.isWizardFinished();
      
      if (ok) { 
        setIsComplete(true);                 
        if (!wantGo) {
          setValidations(textState.getValidations());
        }
        else {
          resetValidations();
        }
        // After success the activity is always stored. After an unfinished run it is stored only
        // when wantGo is false, which keeps the recorded validations.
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
      catch (Exception e2) {
        e2.printStackTrace();
      }
        
    }
    
    return ok;
  }

  
  public String getDescription() {
    return BrowserUtils.getActivityBundleInstance().getString("TEXT_STEP_INSTRUCTIONS");
  }

  /**
   * Drops every table this step recorded, each in its own try so that one failed drop does not
   * stop the rest; a failed drop leaves its reference set. If no connection can be opened, nothing
   * is dropped, but super.reset still runs.
   */
  public void reset() {
    Connection conn = null;
    
    try {
      conn = DM4JConnectionManager.getDbConnection();
      
      try {
        if (getCreateAsTable() != null) {
          DatabaseMetadata.dropTable(conn, getCreateAsTable().getSchema(),
            getCreateAsTable().getName());
        }
        setCreateAsTable(null);
      }
      catch (Exception we) {
        we.printStackTrace();
      }
      
      try {
        if (getCaseInputTable() != null) {
          DatabaseMetadata.dropTable(conn, getCaseInputTable().getSchema(),
            getCaseInputTable().getName());
        }
        setCaseInputTable(null);
      }
      catch (Exception we) {
        we.printStackTrace();
      }
      
      try {
        if (getCaseOutputTable() != null) {
          DatabaseMetadata.dropTable(conn, getCaseOutputTable().getSchema(),
            getCaseOutputTable().getName());
        }
        setCaseOutputTable(null);
      }
      catch (Exception we) {
        we.printStackTrace();
      }
      try {
        // When all three feature-related tables are known, they are dropped as a group by name.
        // Otherwise only the feature table is dropped, by schema and name, and the preference and
        // temp references stay as they were.
        if ((getFeatureTable() != null) && (getPreferenceTable() != null)
            && (getTempTable() != null)) {
          DatabaseMetadata.dropFeatureTable(conn, getPreferenceTable().getName(), getTempTable()
              .getName(), getFeatureTable().getName());
          setFeatureTable(null);
          setPreferenceTable(null);
          setTempTable(null);
        } else if (getFeatureTable() != null) {
          DatabaseMetadata.dropTable(conn, getFeatureTable().getSchema(),
            getFeatureTable().getName());
          setFeatureTable(null);
        }
      } catch (Exception we) {
        we.printStackTrace();
      }

      
      try {
        // The output table is dropped from the connected user's schema under the descriptor's case
        // table name. The descriptor and mining name are cleared only when that drop does not
        // throw.
        if (getOutputDataDescriptor() != null) {
          DatabaseMetadata.dropTable(conn, DM4JConnectionManager.getUser(),
            getOutputDataDescriptor().getCaseTable());
        }
        setOutputDataDescriptor(null);
        setOutputMiningName(null);      
      }
      catch (Exception we) {
        we.printStackTrace();
      }

    }
    catch (Exception sqle) {
      sqle.printStackTrace();
    }
    finally {
      try {
        // Close errors are swallowed so that super.reset is always reached.
        if (conn != null) {
          conn.close();
        }
      }
      catch (Exception se) {
      }
    }

    super.reset();
  }
  
}
