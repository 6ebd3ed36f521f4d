package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.sql.SQLException;
import java.util.Vector;

import oracle.dmt.dm4j.activity.AdaptiveBayesActivity;
import oracle.dmt.dm4j.activity.AnomalyDetectionActivity;
import oracle.dmt.dm4j.activity.AssociationRulesActivity;
import oracle.dmt.dm4j.activity.AttributeImportanceActivity;
import oracle.dmt.dm4j.activity.DecisionTreeActivity;
import oracle.dmt.dm4j.activity.KMeansActivity;
import oracle.dmt.dm4j.activity.NMFActivity;
import oracle.dmt.dm4j.activity.NaiveBayesActivity;
import oracle.dmt.dm4j.activity.OClusterActivity;
import oracle.dmt.dm4j.activity.SVMClassificationActivity;
import oracle.dmt.dm4j.activity.SVMRegressionActivity;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.minings.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.miningsteps.NameStateError;

/**
 * This step state represents the model name of the new model
 *
 */
public class ModelNameState extends WizardStepState
{
    // maximum length of a model name
    private final int NAME_LENGTH_MAX = 25;

    /**
     * Suffix used when no activity-specific type suffix applies. Being empty, the default name
     * then gets no type marker.
     */
    private final String NAME_SUFFIX = "";


    protected StringBuffer m_modelName = new StringBuffer();

    //******************************************************************//
    //                   Constructor                                    //
    //******************************************************************//

    /**
     * Constructor for ModelNameState
     * @param wizardState wizard state wrapper for this step state
     * @param name step name
     * @param type step type
     */
    public ModelNameState(WizardState wizardState, String name, StepType type)
    {
        super(wizardState, name, type);
    }

    public String getModelName()
    {
        return m_modelName.toString();
    }

    public void setModelName(String modelName)
    {
        // A null or unchanged name is ignored, so the step state stays as it is. Only a real
        // change can move VALIDATED back to DIRTY.
        if (modelName == null || modelName.compareTo(m_modelName.toString()) == 0)
        {
            return;
        }

        // Any edit after a successful validation drops the state to DIRTY, so the step has to be
        // validated again.
        if (getState() == StepStateType.VALIDATED)
        {
            setState(StepStateType.DIRTY);
        }

        // names are stored in upper case
        m_modelName.setLength(0);
        // The name is stored in upper case. A mixed-case input such as "churn" reads back as
        // "CHURN", and the uniqueness check then runs on that form.
        m_modelName.append(modelName.toUpperCase());
    }

    //************************************************************************//
    //                           Overriden Methods                            //
    //************************************************************************//

    public boolean postValidate(Vector messages) throws Exception
    {
        return true;
    }

    protected void loadOld() throws Exception
    {
        // An existing model and a new one share the same default-name logic.
        loadNew();
    }

    protected void loadNew() throws Exception
    {
        loadDefaultModelName();
    }

    public boolean preload()
        throws Exception
    {
        return true;
    }


    //************************************************************************//
    //                          State Validation                              //
    //************************************************************************//

    @Override
    protected void refreshNew()
        throws Exception
    {
    }

    @Override
    protected void refreshOld()
        throws Exception
    {
    }

    @SuppressWarnings("unchecked")
    public void validate(Vector messages)
        throws Exception
    {
        // Every check adds to the message list, and none stops early. An empty name can therefore
        // report more than one error at once.
        validateModelName(messages);
        //if no errors validation is succesful
        if (!ValidationUtil.validationsContainsErrors(messages))
        {
            // The state only becomes VALIDATED when no error is collected. Warnings alone still
            // allow it.
            setState(StepStateType.VALIDATED);
        }
    }

    @SuppressWarnings("unchecked")
    private void validateModelName(Vector messages) throws Exception
    {
        // model name cannot be empty
        if (m_modelName.length() == 0)
        {
            String message = ResourceUtilities
                .getstateExceptionMessage("REQUIRED_FIELD");
            // The single message argument is the model-name label that the REQUIRED_FIELD text
            // refers to.
            String[] messageArg = new String[1];
            messageArg[0] = ResourceUtilities
                .getUILabel("MODEL_NAME");
            messages.add(new StateValidation(NameStateError.MODEL_NAME_EMPTY,
                message, messageArg));
        }

        // model name cannot be too long
        if (!ValidationUtil.checkStringLength(m_modelName.toString(),
            NAME_LENGTH_MAX))
        {
            String message =
                ResourceUtilities
                    .getstateExceptionMessage("MAXIMUM_LENGTH_EXCEEDED");
            // There are two arguments, the field label and the limit. With the limit of 25 the
            // second one is "25".
            String[] messageArg = new String[2];
            messageArg[0] = ResourceUtilities
                .getUILabel("MODEL_NAME");
            messageArg[1] = Integer.toString(NAME_LENGTH_MAX);
            messages.add(new StateValidation(
                NameStateError.MODEL_NAME_EXCEEDS_MAXIMUM_LENGTH, message,
                messageArg));
        }

        // The name has to be usable as an unquoted database object name.
        if (!ValidationUtil.isValidNonQuotedDBObjectName(m_modelName.toString()))
        {
            messages.add(new StateValidation(NameStateError.MODEL_NAME_INVALID));
        }

        // model must be unique
        if (!ValidationUtil.isModelNameUnique(m_modelName.toString(),
            getparentWizardState().getConnection()))
        {
            // A name already present on the connection is rejected, so the check needs a live
            // connection.
            messages.add(new StateValidation(NameStateError.MODEL_NAME_DUPLICATE));
        }
    }

    /**
     * <code>loadDefaultModelName</code> uses the case table name of the
     * activity when launched from the activity guide, otherwise the wizard's
     * default model name. A name exceeding the maximum length is truncated.
     * Note that the type suffix and the additions for uniqueness may make
     * the actual model name longer than the maximum allowed length.
     * <p/>
     *
     * @throws SQLException if the uniqueness check against the database fails
     */
    protected void loadDefaultModelName() throws SQLException
    {
        // The wizard default is the fallback whenever the activity guide supplies no case-table
        // name.
        String tableName = getparentWizardState().getDefaultModelName();
        String defaultName = tableName;
        final int maxLength = NAME_LENGTH_MAX;

        // 3 character suffix to describe the model type has to be appended
        // to the name
        BrowserContext bc = getparentWizardState().getBrowserContext();
        String name = null;
        String modelSuffix = NAME_SUFFIX;
        // Only a launch from the activity guide adds a type suffix. Any other launch keeps
        // NAME_SUFFIX.
        if (bc.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE))
        {
            name = bc.getActivity().getCaseTable().getName();

            // The first matching class wins. SVM classification, anomaly detection and SVM
            // regression all share "_SV", and k-means and O-Cluster share "_CL".
            if (bc.getActivity() instanceof DecisionTreeActivity)
                modelSuffix = "_DT";
            else if (bc.getActivity() instanceof NaiveBayesActivity)
                modelSuffix = "_NB";
            else if (bc.getActivity() instanceof AdaptiveBayesActivity)
                modelSuffix = "_AB";
            else if (bc.getActivity() instanceof SVMClassificationActivity)
                modelSuffix = "_SV";
            else if (bc.getActivity() instanceof AnomalyDetectionActivity)
                modelSuffix = "_SV";
            else if (bc.getActivity() instanceof AssociationRulesActivity)
                modelSuffix = "_AS";
            else if (bc.getActivity() instanceof AttributeImportanceActivity)
                modelSuffix = "_AI";
            else if (bc.getActivity() instanceof KMeansActivity)
                modelSuffix = "_CL";
            else if (bc.getActivity() instanceof NMFActivity)
                modelSuffix = "_NF";
            else if (bc.getActivity() instanceof OClusterActivity)
                modelSuffix = "_CL";
            else if (bc.getActivity() instanceof SVMRegressionActivity)
                modelSuffix = "_SV";
        }

        // Any launch that is not from the activity guide falls back to the wizard default name.
        if (name == null)
            name = defaultName;

        // -----------------------------------------------------
        // 1. if greater than maxlength, truncate to maxlength
        // -----------------------------------------------------
        String finalName;
        // Truncation happens before the suffix and the uniqueness additions. A 30-character table
        // name becomes 25 characters, plus "_DT", giving 28, which can then fail the length check.
        if (name.length() > maxLength)
        {
            finalName = name.substring(0, maxLength);
        }
        else
        {
            finalName = name;
        }

        // The unique name is built from the truncated base, the live connection and the type
        // suffix.
        String modelName = ValidationUtil.createUniqueModelName(finalName,
            getparentWizardState().getConnection(), modelSuffix);

        // use the setter to have consistent property handling
        setModelName(modelName);
    }

    /**
     * Get the selected table name from the data step of the parent wizard
     * state.
     *
     * @return String Name taken from ModelDataState
     */
    private String getNameFromDataState()
    {
        return (((ModelDataState)this.getparentWizardState()
            .getStep(StepType.DATA_STEP))
            .getSelectedTableName());
    }

}
