/*
 * Runs code generation for the activities chosen in earlier wizard steps and keeps its result and
 * per-activity exceptions. load copies the selected and restored activities from the
 * SETTING_STEP_1 step. generateCode combines those with the procedure rows and package options of
 * the SETTING_STEP_2 step into a CodeGenInput and passes it to CodeGen, with this object as the
 * ProgressDispatcher. The progress callbacks forward messages to the current UpdateProgress, if
 * there is one. generateCode must run before isClean, getResults or loadActivities can reflect a
 * generation, and load must run before getAllStepsCount can count anything.
 */
package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.codegen.ActivityDetail;
import oracle.dmt.dm4j.codegen.CodeGen;
import oracle.dmt.dm4j.codegen.CodeGenInput;
import oracle.dmt.dm4j.codegen.CodeGenResult;
import oracle.dmt.dm4j.codegen.ProgressDispatcher;
import oracle.dmt.dm4j.datasources.CodeGenDataSource;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.state.transforms.CodeGenState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.steps.commonsteps.TableSorter;
import oracle.dmt.dm4j.wizard.steps.transformsteps.UpdateProgress;

/**
 * Wizard step that runs the code generation for the selected activities
 * and holds its results.
 */
public class CodeGenResultsState extends WizardStepState
    implements ProgressDispatcher
{
    /**
     * Warnings model filled by loadActivities; the UI reaches it only through the sorter that
     * wraps it.
     */
    private CodeGenWarningsTableModel m_tableModel;
    private TableSorter m_sorter;
    private CodeGenDataSource m_ds;
    private Vector m_selectedActivities = new Vector();
    /**
     * Values are AbstractActivity objects keyed by String, as the cast in getAllStepsCount
     * expects.
     */
    private Hashtable m_restoredActivities = new Hashtable();
    /**
     * Set on each generateCode call and may be null, as in postValidate, so every progress
     * callback checks it first.
     */
    private UpdateProgress m_updater;
    private CodeGenResult m_result;
    // Hashmap of activity to exception map.
    private HashMap m_exceptions;
    /**
     * These two flags are only stored and returned here; nothing in this class reads them.
     */
    private boolean m_bCanAdvance;
    private boolean m_bCanGoBack;

    public CodeGenResultsState(WizardState parent, String id, StepType type)
    {
        super(parent, id, type);
        m_tableModel = new CodeGenWarningsTableModel(this);
        m_sorter = new TableSorter(m_tableModel);
        // The parent wizard state must be a CodeGenState, or this cast throws ClassCastException.
        m_ds = ((CodeGenState)parent).getDataSource();
    }

    public void load()
    {
        CodeGenActivityState activityState =
            (CodeGenActivityState) getparentWizardState().getStep(StepType.SETTING_STEP_1);
        m_selectedActivities = activityState.getSelectedActivities();
        m_restoredActivities = activityState.getRestoredActivities();
    }

    public void refresh() throws Exception
    {
        load();
    }

    public CodeGenResult getResults()
    {
        return m_result;
    }

    public void registerResultsHelpTopic(java.awt.Component component)
    {
        m_ds.registerResultsHelpTopic(component);
    }

    //------------------------------------------------------------------------
    //
    //
    // Validation
    //
    //
    //------------------------------------------------------------------------

    public void validate(Vector vetoables) throws Exception
    {
          // Anything that can veto advancing to the next state on the wizard should go here.
    }

  /**
   * Finish pressed before this step was shown generates the code here, as the panel does when
   * shown; the step is shown instead when the generation had problems.
   */
  public boolean postValidate(Vector vetoables) throws Exception
  {
    // A step that is not yet VALIDATED generates here without a progress updater; its success then
    // depends only on whether CodeGen reported exceptions.
    if (getState() != StepStateType.VALIDATED)
    {
      generateCode(null);
      return isClean();
    }
    // An already validated step passes without generating again.
    return true;
  }

    /**
      * The ProgressDispatcher interface method
      * @return    Returns the total number of activity/Steps pairs, so that the
      *            UI can establish a progress-bar range.
      */
    public int getAllStepsCount()
    {
        int total = 0;
        String key;

        // The update clause adds the step count of the key that the loop body just read, so every
        // activity is counted once; for example, activities with 3 and 4 steps give 7, and an
        // empty table gives 0.
        for (Enumeration keys = m_restoredActivities.keys();
             keys.hasMoreElements();
             total += ((AbstractActivity)m_restoredActivities.get(key)).
                getSteps().size())
        {
            key = (String) keys.nextElement();
        }

        return total;
    }

    /**
     * Generate the code for the procedures selected in the target step,
     * reporting progress to the given updater
     */
    public void generateCode( UpdateProgress updater ) throws Exception
    {
        // Stored before CodeGen starts, because CodeGen calls back into the progress methods
        // during generateCode.
        m_updater = updater;

        CodeGenActivityState activityState =
            (CodeGenActivityState) getparentWizardState().getStep(
                StepType.SETTING_STEP_1);

        CodeGenTargetState targetState =
            (CodeGenTargetState) getparentWizardState().getStep(
                StepType.SETTING_STEP_2);

        Vector procedures = targetState.getProcedures();
        // With no procedures, a bare Exception ends the call, and m_result and m_exceptions keep
        // their previous values.
        if (procedures == null || procedures.isEmpty())
            throw new Exception();
        // Rows are read by the same index as procedures, so selectedData needs at least
        // procedures.size() entries; each row is a Hashtable keyed by the Integer column constants
        // of CodeGenProcNameTableModel.
        Vector selectedData = targetState.getSelectedData();

        ArrayList activityDetails;
        activityDetails = new ArrayList(procedures.size());
        for (int i = 0; i < procedures.size(); i++)
        {
            Hashtable data = (Hashtable) selectedData.elementAt(i);
            String activityName = (String)data.get(new Integer(
                CodeGenProcNameTableModel.ACTIVITY_COL));
            ActivityType activityType = (ActivityType)data.get(new Integer(
                CodeGenProcNameTableModel.ACTIVITY_TYPE));
            String procedureName = (String)data.get(new Integer(
                CodeGenProcNameTableModel.PROCEDURE_COL));
            // A null here would throw NullPointerException when it is unboxed for the
            // ActivityDetail below.
            Boolean realtimeSupport = (Boolean)data.get(new Integer(
                CodeGenProcNameTableModel.REALTIME_SUPPORT));

            // Model, function and algorithm names, and the restored activity, are looked up in the
            // activity step by activity name.
            String modelName = activityState.getSelectedActivityModelName(
                activityName);
            String functionName = activityState.
                getSelectedActivityFunctionName(activityName);
            String algorithmName = activityState.
                getSelectedActivityAlgorithmName(activityName);
            AbstractActivity restored =
                activityState.getSelectedRestoredActivity(activityName);


            // Find out in which activity group does this activity fall and
            // create the correct
            // object that contains the activity along with selections.
            ActivityDetail activityDetail =
              new ActivityDetail(restored,
                             ActivityType.getActivityGroupType(activityType),
                             modelName, functionName, algorithmName,
                             procedureName, realtimeSupport.booleanValue());



          // save to the Real-time Apply type names to the Activity Detail object
          activityDetail.setRecordTypeName(targetState.
                                               getRecordTypeName(procedureName));

          // Record and table type names are looked up by procedure name, so they follow the name
          // the target step currently holds.
          activityDetail.setTableTypeName(targetState.
                                              getTableTypeName(procedureName));

          activityDetails.add(activityDetail);
        }

        String packageName = targetState.getTargetPackageName();
        String packageComment = targetState.getPackageComment();
        boolean definerPrivileges = targetState.isDefiner();
          // drop existing objects and drop existing tables use the same setting
          boolean dropExistingObjects = targetState.isDropExistingObjects();
          boolean bWFSupport = targetState.isSupportWorkflowAPI();

          // The arguments are positional, so their order must match the CodeGenInput constructor.
          CodeGenInput input = new CodeGenInput(packageName, packageComment,
                                                activityDetails, dropExistingObjects,
                                                               definerPrivileges, dropExistingObjects, bWFSupport);
        // Passing this as the dispatcher lets CodeGen report progress and poll hasUserCanceled
        // during generation.
        CodeGen codeGen = new CodeGen(input, this);

        // invoke the Codegen component.
         m_result = codeGen.generateCode();
        // Read after generation so that isClean and loadActivities see the exceptions of this run.
        m_exceptions = codeGen.getExceptions();

    }

    public HashMap getExceptions()
    {
        return m_exceptions;
    }

    public boolean isClean()
    {
        // A null map, meaning no generation has run yet, counts as clean, the same as an empty
        // one.
        return (m_exceptions == null || m_exceptions.isEmpty());
    }

    //------------------------------------------------------------------------
    //
    //
    // Implementation of ProgressDispatcher interface
    //
    //
    //------------------------------------------------------------------------

    public void beginProcessActivity(int currentStepCount,
                                     String activityName)
    {
        if (m_updater != null)
        {
            // Begin messages go in the second argument and finished or error messages in the
            // third; the unused one is null.
            m_updater.updateProgress(currentStepCount,
                                     new StringBuffer().
                                     append(ResourceUtilities.getUILabel(
                "CODE_GEN_RESULTS_STEP_PROCESSING_LABEL")).append(
                activityName).toString(), null);
        }
    }

    public void finishedProcessActivity(int currentStepCount,
                                        String activityName)
    {
        if (m_updater != null)
        {
            m_updater.updateProgress(currentStepCount,
                                     null,
                                     new StringBuffer().
                                     append(ResourceUtilities.getUILabel(
                "CODE_GEN_RESULTS_STEP_GENERATED_CODE_LABEL")).append(
                activityName).toString());
        }
    }

    // If the activity could not generate the code
    public void errorProcessActivity(int currentStepCount,
                                     String activityName)
    {
        if (m_updater != null)
        {
            m_updater.updateProgress(currentStepCount,
                                     null,
                                     new StringBuffer().
                                     append(ResourceUtilities.getUILabel(
                "CODE_GEN_RESULTS_STEP_ERROR_GENERATED_CODE_LABEL")).append(
                activityName).toString());
        }
    }

    public boolean hasUserCanceled()
    {
        // Without an updater, generation can never be cancelled.
        return m_updater != null ? m_updater.hasUserCancelled() : false;
    }


    //------------------------------------------------------------------------
    //
    //
    // Methods specific to this state
    //
    //
    //------------------------------------------------------------------------

    public void loadActivities()
    {
      try
      {
        // Uses the exceptions of the latest generateCode call; a failure is only printed, not
        // passed to the caller.
        m_tableModel.load(m_exceptions, m_selectedActivities);
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }


    //------------------------------------------------------------------------
    //
    //
    // public access to this step
    //
    //
    //------------------------------------------------------------------------

    public void setCanAdvance(boolean canAdvance)
    {
        m_bCanAdvance = canAdvance;
    }

    public boolean getCanAdvance()
    {
      return m_bCanAdvance;
    }

    public void setCanGoBack(boolean canGoBack)
    {
        m_bCanGoBack = canGoBack;
    }

    public boolean getCanGoBack()
    {
      return m_bCanGoBack;
    }

    public Vector getValidatedActivities()
    {
      // Delegates to the warnings model, so the result depends on the last loadActivities call.
      return m_tableModel.getValidatedActivities();
    }

  public TableSorter getTableModel()
  {
    return m_sorter;
  }
}
