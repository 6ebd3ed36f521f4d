/*
 * Apply-output options step for classification models. On load it reads the chosen model's name
 * from the activity step and fetches that model's target values into a ClassificationTargetSource
 * over a connection that is closed right after. It then listens to that source so that any cell
 * change drops a VALIDATED step back to DIRTY. It narrows the parent's validation hooks: specific
 * predictions need at least one included target value, and a top-N count must lie between 1 and
 * the number of target values.
 */
package oracle.dmt.dm4j.activity.wizard.state;

import java.util.HashMap;
import java.util.Vector;

import javax.datamining.resource.Connection;

import oracle.bali.ewt.model.TwoDModelAdapter;
import oracle.bali.ewt.model.TwoDModelEvent;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.activity.wizard.steps.ActivityStepType;
import oracle.dmt.dm4j.datasources.ClassificationTargetSource;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.miningsteps.ApplyOutputOptionError;

public class ClassificationApplyOutputOptionState extends ApplyOutputOptionState
{
    /**
     * Null until load or setTargetSource runs; every accessor and validation hook uses it
     * directly, so one of them must come first.
     */
    protected ClassificationTargetSource m_targetValues;

    /**
     * A single listener object is kept and attached to each new source that load builds.
     */
    CheckForDataSourceChanges m_dataSourcelistener = new CheckForDataSourceChanges();

    public ClassificationApplyOutputOptionState(WizardState state,
            String name,
            StepType stepType)
    {
        super(state, name, stepType);
    }


    /**
     * The activity step must already have loaded a model name. A failed load is passed on to the
     * caller, and no listener is added.
     */
    private void loadDefaults() throws Exception
    {
        ChooseBuildActivityState buildActivityState = (ChooseBuildActivityState)
            this.getparentWizardState().getStep(ActivityStepType.ACTIVITY_STEP);

        // The model name, not the activity name, is read here, so this works for both source kinds
        // once the activity step has validated.
        String strClsModelName = buildActivityState.getMiningModelName();
        Connection con = null;
        try
        {
            con = DM4JConnectionManager.getConnection();
            m_targetValues = new ClassificationTargetSource(con,strClsModelName);
            // run() fills the source while the connection is still open; the finally block closes
            // the connection right afterwards.
            m_targetValues.run();

        }
        catch(Exception ex)
        {
            // TODO:  Log error
            throw ex;
        }
        finally
        {
            if(con != null)
            {
              try
              {
                // Close errors are swallowed so they cannot hide a load error or fail a load that
                // succeeded.
                con.close();
              }
              catch(Exception ex) {}
            }
        }

        // Reached only when the load succeeded, after m_targetValues has been replaced.
        setDataUsageListener();
    }

    public void load() throws Exception
    {
        // The parent's load runs first, then the target values are fetched again.
        super.load();
        loadDefaults();
    }

    public void refresh() throws Exception
    {
        // Each refresh builds a new source from the database, so include choices made in the old
        // source are not carried over.
        load();
    }

    protected void setDataUsageListener()
    {
        m_targetValues.addModelListener(m_dataSourcelistener);
    }

    protected void validateSpecificPredictions(Vector stateValidations)
            throws Exception
    {
        // Catch a corner case where all of the values have been deselected and the user
        //clicks on the next button.  If this occurs, move them back to the same screen.
        if (m_targetValues.getIncludedCount() == 0)
        {
            stateValidations.add(new StateValidation(ApplyOutputOptionError.APPLY_OPTION_REQUIRES_TARGET_VALUE));
        }
    }

    protected void validateTopNPredictions(Vector stateValidations) throws Exception
    {
        super.validateTopNPredictions(stateValidations);

        // Check to see if there were any validation errors.
        if(!ValidationUtil.validationsContainsErrors (stateValidations))
        {
            // Runs only when the parent's checks found no errors. The limit is the total row
            // count: with 3 target values, a top-N of 0 or 4 fails and 1 to 3 passes, and the 3
            // becomes the message parameter.
            int intMaxRanked = m_targetValues.getRowCount();

            if((getNumberOfTopNPredictions().intValue() <= 0) ||
               (getNumberOfTopNPredictions().intValue() > intMaxRanked))
            {
                String text = ResourceUtilities.
                                        getstateExceptionMessage(
                                            "APPLY_OPTION_MAXIMUM_RANKED_PREDICTIONS");
                String[] params = new String[]{String.valueOf(intMaxRanked)};
                stateValidations.add(new StateValidation(
                                         ApplyOutputOptionError.APPLY_OPTION_BOTN_MAXIMUM_RANKED_PREDICTIONS,
                                                                text, params));
            }
        }
    }

    public boolean preload() throws Exception
    {
        return true;
    }

    public boolean postValidate(Vector stateValidations) throws Exception
    {
        return true;
    }

    /**
     * Sets the source of the target values.
     *
     * @param targets
     */
    public void setTargetSource(ClassificationTargetSource targets)
    {
        m_targetValues = targets;
    }

    public ClassificationTargetSource getTargetValues()
    {
        return m_targetValues;
    }

    public HashMap getTargetPredictionColumns(boolean ignoreUnchecked)
    {
        return m_targetValues.getTargetPredictionColumns(ignoreUnchecked);
    }

    public Vector getTargetValuesAsVector(boolean ignoreUnchecked)
    {
        return m_targetValues.getIncludedTargetValues(ignoreUnchecked);
    }

    public String getTargetValueDataType()
    {
        return "VARCHAR2";
    }

    public String getTargetValueCount()
    {
        // Counts all rows of the source, unlike getIncludedCount, which the specific-prediction
        // check uses.
        return Integer.toString(m_targetValues.getRowCount());
    }

    public int getTargetValueCountInteger()
    {
        return m_targetValues.getRowCount();
    }

    /**
     * Sets the state from VALIDATED back to DIRTY when the target values
     * change.
     */
    private class CheckForDataSourceChanges extends TwoDModelAdapter
    {
        /**
         * Only a VALIDATED step is downgraded; LOADED or DIRTY states stay as they are.
         */
        public void invalidateCells(TwoDModelEvent pre)
        {
            if(getState() == StepStateType.VALIDATED)
            {
                setState(StepStateType.DIRTY);
            }

        }
    }
}
