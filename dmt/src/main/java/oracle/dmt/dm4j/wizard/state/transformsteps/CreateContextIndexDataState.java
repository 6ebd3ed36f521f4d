package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.sql.Connection;
import java.util.Vector;

import oracle.bali.ewt.wizard.BaseWizard;
import oracle.bali.ewt.wizard.WizardPage;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.datasources.AllDBColumnsDataSource;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.commonsteps.DataState;
import oracle.dmt.dm4j.wizard.steps.DM4JPage;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/**
 * CreateContextIndexDataState is the state corresponding to the
 * selection of data step on the context Index wizard.
 *
 */

public class CreateContextIndexDataState extends DataState {
  private AllDBColumnsDataSource m_ds = null;
  private boolean m_requiresNewTable = false;
  /**
   * Only columns of these types are offered, since they are the types this wizard allows for a
   * text index.
   */
  String allowableTextDataTypes[] = {"VARCHAR2", "CHAR", "BFILE", "XMLTYPE", "URITYPE", "BLOB", "CLOB"};

  /** public constructor, delegates to base class */
  public CreateContextIndexDataState(WizardState stateMachine, String name,
                                     StepType stepType) {
    super(stateMachine, name, stepType);
  }

  /**
   * This is called after page has been validated
   * If validation is all ok but user cancelled (esc) the
   * ProgressBar for long operation to finish, we must override
   * and make wizard Page go back to original page - thereby
   * canceling the apparent validation. So, we have validations
   * vector in case it is needed.
   */
  public boolean postValidate(Vector problemsVec) throws Exception {
    // load the columns of the selected table on a fresh connection
    Connection conn = null;
    boolean isValid = true;
    try {
      // A separate connection is opened for the column load and always closed in the finally
      // block, even when loading fails.
      conn = DM4JConnectionManager.getDbConnection();
      m_ds = new AllDBColumnsDataSource(conn,
                                        getSelectedSchemaName(),
                                        getSelectedTableName());
      // only select some data types
      m_ds.setAcceptableDataTypes(allowableTextDataTypes, true);


      ProgressBar populator =
        new ProgressBar(BrowserFrame.getMainFrame(),
                        ResourceUtilities.getUILabel("GETTING_ATTRS_DIALOG_TITLE"),
                        m_ds, true);
      // Let the data source report to the progress bar
      m_ds.setProgressBar(populator);

      // Start loading the columns
      populator.start(ResourceUtilities.getUILabel("GETTING_ATTRS_DIALOG_TITLE"),
                      "");

      // Did loading fail, or did the user cancel it?
      if (m_ds.getException() != null) {
        setState(StepStateType.DIRTY);
        isValid = false;
        // A load exception aborts the wizard; a cancel only keeps the page unfinished.
        getparentWizardState().doAbortCancel(m_ds.getException());
      } else if (populator.hasUserCancelled()) {
        // return false to make the Wizard Page get in
        // unfinished state.
        setState(StepStateType.DIRTY);
        isValid = false;
      }
    } finally {
      if (conn != null)
        try {
          // Close failures are only printed, so they never hide the result of validation.
          conn.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
    }
    return isValid;
  }

  /**  returns the AllDBColumns ds */
  public AllDBColumnsDataSource getModel() {
    return m_ds;
  }

  /**
   *  Validate the current selection
   */
  public void validate(Vector problemsVec) throws Exception {
    super.validate(problemsVec);

    // check for user selection for the name page
    setTableNameStep();

    // if there are no validations, then everything is OK
    if (!ValidationUtil.validationsContainsErrors(problemsVec)) {
      setState(StepStateType.VALIDATED);
    } else {
      setState(StepStateType.DIRTY);
    }
  }

  /*
   Disables the table name page when the selected schema is the current
   user and the selected object is a table; otherwise enables it.
   */

  private void setTableNameStep() throws Exception {
    CreateContextIndexDataState dataState = (CreateContextIndexDataState)getparentWizardState().getStep(StepType.DATA_STEP);
    if ((DM4JConnectionManager.getUser().equals(dataState.getSelectedSchemaName()))//selected user ==?? current user
        && DatabaseMetadata.isTable(getparentWizardState().getConnection(),
                                    getSelectedSchemaName(),
                                    getSelectedTableName())//is a Table ?
            ) {

      enableTableNamePage(false);
    }

    else {

      enableTableNamePage(true);
    }
  }


  protected void enableTableNamePage(boolean addTable) {
    BaseWizard wizard = getparentWizardState().getWizard();
    if (wizard != null) {
      int numPages = wizard.getPageCount();
      // The page class is loaded once and cached in a static field.
      Class c =
          (dm4JPageClass == null) ? (dm4JPageClass = loadClass("oracle.dmt.dm4j.wizard.steps.DM4JPage")) :
          dm4JPageClass;

      for (int i = 0; i < numPages; i++) {
        WizardPage page = wizard.getPageAt(i);
        if (c.isInstance(page)) {
          DM4JPage dm4jpage = (DM4JPage)page;
          if (dm4jpage.getStepType().equals(StepType.NAME_STEP))
            dm4jpage.setEnabled(addTable);
        }
      }

      // save this state
      m_requiresNewTable = addTable;
    }
  }


  public boolean isNewTableRequired() { //this function should be used to determine the type of step for Next step
    return this.m_requiresNewTable;
  }

  static Class dm4JPageClass;

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException localClassNotFoundException) {
      throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
    }
  }

}
