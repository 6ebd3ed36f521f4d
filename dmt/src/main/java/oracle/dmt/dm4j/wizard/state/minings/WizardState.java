package oracle.dmt.dm4j.wizard.state.minings;

import java.util.Vector;

import javax.datamining.resource.Connection;
import javax.swing.JOptionPane;

import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.LongRunningProcess;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.datasources.LDSDataSource;
import oracle.dmt.dm4j.wizard.director.minings.MiningBuilderInterface;
import oracle.dmt.dm4j.wizard.director.minings.MiningLoader;
import oracle.dmt.dm4j.wizard.director.minings.ValidateDataToModelProcess;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.miningsteps.DataState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelState;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.miningsteps.ApplyIDState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * The state of a mining wizard. It works on a mining API connection (and the database connection
 * under it) and is either new, creating a mining object, or old, rebuilding an existing one that
 * its loader reads first. Its builder creates and runs the mining task.
 */
public abstract class WizardState extends oracle.dmt.dm4j.wizard.state.WizardState
{
  protected Connection             m_jdmConnection;
  protected boolean                m_bOld;
  protected MiningLoader           m_loader;
  protected MiningBuilderInterface m_builder;
  private String                   m_newTaskName;

  /**
   * @param browserContext the context the wizard was launched from
   * @param connection the mining API connection
   * @param bOld true when an existing mining object is rebuilt
   */
  public WizardState(BrowserContext browserContext, Connection connection, boolean bOld)
    throws Exception
  {
    super(browserContext, toDatabaseConnection(connection));
    m_jdmConnection = connection;
    m_bOld = bOld;
  }

  /**
   * Only an OraConnection yields a database connection; any other connection, or null, gives the
   * superclass a null database connection.
   */
  private static java.sql.Connection toDatabaseConnection(Connection connection)
  {
    if (connection instanceof OraConnection)
    {
      return ((OraConnection)connection).getDatabaseConnection();
    }
    return null;
  }

  public Connection getJDMConnection()
  {
    return m_jdmConnection;
  }

  public boolean isOld()
  {
    return m_bOld;
  }

  public boolean isNew()
  {
    return !m_bOld;
  }

  /**
   * Makes the wizard work as on an existing (true) or a new (false) mining object.
   */
  public void setCopy(boolean bOld)
  {
    // Only the flag changes. construct reads it to decide on a loader, so a change after construct
    // neither makes nor drops one.
    m_bOld = bOld;
  }

  /**
   * @return the name of the task the builder ran, or null before it ran
   */
  public String getNewTaskName()
  {
    return m_newTaskName;
  }

  public void setNewTaskName(String taskName)
  {
    m_newTaskName = taskName;
  }

  public MiningLoader getMiningLoader()
  {
    return m_loader;
  }

  public MiningBuilderInterface getMiningBuilder()
  {
    return m_builder;
  }

  /**
   * Runs the builder that construct made ready: it creates and saves the mining task and executes
   * it, behind a progress bar. A failure of the builder is thrown; cancelling it aborts the wizard.
   */
  public void runMiningBuilder() throws Exception
  {
    // A builder that is not a LongRunningProcess is not run here at all, and the method returns
    // without error.
    if (!(m_builder instanceof LongRunningProcess))
    {
      return;
    }
    LongRunningProcess process = (LongRunningProcess)m_builder;
    // Without a wizard dialog the progress bar gets an empty title.
    String title = (getDM4JWizardDialog() != null) ? getDM4JWizardDialog().getWizardTitle() : "";
    ProgressBar bar = new ProgressBar(BrowserFrame.getMainFrame(), title, process, true);
    process.setProgressBar(bar);
    bar.start(title, null);
    // The builder's exception is checked before the cancel flag, so a failed run is thrown as its
    // failure even if the user also cancelled.
    if (process.getException() != null)
    {
      throw process.getException();
    }
    if (bar.hasUserCancelled())
    {
      throw new Exception(USER_CANCEL);
    }
  }

  /**
   * @return the name the new mining object is named after
   */
  public abstract String getDefaultModelName();

  /**
   * Brings the other steps in line with a changed step.
   *
   * @param messages receives the validations the synchronization makes
   * @param changedState the step that was changed
   * @return false when the wizard may not move on
   */
  public boolean synchronize(Vector messages, WizardStepState changedState)
  {
    return true;
  }

  /**
   * Checks the data of the data step against the model of the model step (which must still
   * exist for an old wizard): the user is asked whether to go on when the data lacks model
   * attributes. When the wizard goes on, the data and model steps get the attributes read.
   *
   * @return false when the wizard may not move on
   */
  protected boolean synchronizeDataToModel(Vector messages, WizardStepState changedState)
  {
    try
    {
      ModelState modelState = (ModelState)getStep(StepType.MODEL_STEP);
      DataState dataState = (DataState)getStep(StepType.DATA_STEP);
      if (isOld())
      {
        modelState.validateModelExists(messages);
        // Any entry stops the wizard, including ones the caller put in messages before this call.
        if (!messages.isEmpty())
        {
          return false;
        }
      }
      ValidateDataToModelProcess process =
        new ValidateDataToModelProcess(dataState, modelState.getSelectedMiningModel(), false, false);
      ProgressBar progressBar = new ProgressBar(BrowserFrame.getMainFrame(),
        ResourceUtilities.getUILabel("VALIDATE_MODEL_TO_DATA_DIALOG_TITLE"), process, true,
        !getDisplayUI());
      process.setProgressBar(progressBar);
      progressBar.start(ResourceUtilities.getUILabel("VALIDATE_MODEL_TO_DATA_DIALOG_TITLE"),
                        ResourceUtilities.getUILabel("VALIDATE_MODEL_TO_DATA_DESCRIPTION"));
      // without UI the dialog does not hold the caller until the data is read
      progressBar.waitUntilDone();
      if (process.getException() != null)
      {
        // A failed check aborts the whole wizard, including the builder's cleanup.
        doAbortCancel(process.getException());
        return false;
      }
      if (progressBar.hasUserCancelled())
      {
        return false;
      }
      Vector missing = process.getMissingAttributes();
      // The wizard goes on when nothing is missing, when there is no UI, or when the user answers
      // yes; only a refusal marks the changed step DIRTY.
      if (missing != null && !missing.isEmpty() &&
          displayMissingAttributesDialog(process.getModelLDSDataSource(), missing))
      {
        changedState.setState(StepStateType.DIRTY);
        return false;
      }
      // Apply IDs are matched only for an old wizard, and before the data step receives the new
      // attributes.
      if (isOld())
      {
        synchApplyIDs(process.getDataLDSDataSource(), changedState);
      }
      dataState.setLDSDataSource(process.getDataLDSDataSource());
      modelState.setLDSDataSource(process.getModelLDSDataSource());
      return true;
    }
    catch (Exception ex)
    {
      doAbortCancel(ex);
      return false;
    }
  }

  /**
   * Tells the user which attributes of the model the data lacks and asks whether to go on. A
   * wizard that shows no UI goes on.
   *
   * @param modelLDS the attributes of the model
   * @param missingAttributes the names of the model attributes the data lacks
   * @return true when the user does not want to go on
   */
  protected boolean displayMissingAttributesDialog(LDSDataSource modelLDS, Vector missingAttributes)
  {
    if (!getDisplayUI() || missingAttributes == null || missingAttributes.isEmpty())
    {
      return false;
    }
    StringBuffer names = new StringBuffer();
    for (int i = 0; i < missingAttributes.size(); i++)
    {
      names.append("\n  ").append(missingAttributes.elementAt(i));
    }
    String message = ResourceUtilities.getUILabel("MISSING_ATTRIBUTES_MESSAGE",
                                                  new Object[] { names.toString() });
    // With a null parent JOptionPane uses its default frame.
    int answer = JOptionPane.showConfirmDialog(getDialog() != null ? getDialog() : null, message,
                                               ResourceUtilities.getUILabel("MISSING_ATTRIBUTES_TITLE"),
                                               JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
    // Closing the dialog counts as a refusal, since only YES_OPTION goes on.
    return answer != JOptionPane.YES_OPTION;
  }

  /**
   * Gives the apply ID step the attributes of new data, keeping the attributes chosen before
   * that the data still has.
   */
  protected void synchApplyIDs(LDSDataSource dataLDS, WizardStepState changedState)
  {
    Object step = getStep(StepType.APPLY_ID_STEP);
    if (!(step instanceof ApplyIDState) || dataLDS == null)
    {
      return;
    }
    ApplyIDState applyIDState = (ApplyIDState)step;
    // The chosen IDs are read before setLDSDataSource replaces the data. They are matched by name,
    // so a chosen attribute the new data lacks is dropped.
    Vector chosen = applyIDState.getIDAttributes();
    applyIDState.setLDSDataSource(dataLDS);
    applyIDState.setAllAttributesToExclude();
    for (int i = 0; i < dataLDS.getRowCount(); i++)
    {
      // INCLUDE is written into dataLDS itself, the source the step was just given, after
      // setAllAttributesToExclude cleared every row.
      if (chosen.contains(String.valueOf(dataLDS.getData(LDSDataSource.NAME, i))))
      {
        dataLDS.setData(LDSDataSource.INCLUDE, i, Boolean.TRUE);
      }
    }
  }

  /**
   * A failed or cancelled wizard also has its builder remove what it left in the database.
   */
  public void doAbortCancel(Exception ex)
  {
    // cleanUp runs before the superclass abort and is skipped when construct never made a builder.
    if (m_builder != null)
    {
      m_builder.cleanUp();
    }
    super.doAbortCancel(ex);
  }
}
