/*
 * Holds the wizard step where the user picks an existing mining model from the database and
 * exposes details about the picked model. Loading first fills the list of model names for the
 * mining function that matches the concrete subclass, then selects a default name. Each new
 * selection retrieves the model through the JDM connection and fills the input schema, input
 * table, creation date, creation time and algorithm label. Changing the name after validation
 * drops the state back to DIRTY. validate() only checks that a name is present, while
 * postValidate() and validateModelExists() restore the model through the subclass's
 * restoreModel().
 */
package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.datamining.JDMException;
import javax.datamining.MiningAlgorithm;
import javax.datamining.NamedObject;
import javax.datamining.base.Model;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.datasources.LDSDataSource;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.minings.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.miningsteps.ModelStateError;
import oracle.dmt.jdm.OraMiningAlgorithm;
import oracle.dmt.jdm.task.OraBuildTask;

/**
 * A base step state for all steps that let users select one of the models
 * contained in the database.
 *
 */
public abstract class ModelState extends WizardStepState
{
    //******************************************************************//
    //                             Fields                               //
    //******************************************************************//

    //model names that are contained in db
    protected String[] m_modelNames;

    // name of the selected model
    protected StringBuffer m_modelName = new StringBuffer(0);

    /**
     * Schema of the build data, parsed from the build task's data URI in loadModelDetails and
     * cleared in place before each fill.
     */
    protected StringBuffer m_modelInputSchema = new StringBuffer(0);

    /**
     * Creation date of the selected model as a SHORT date in the default locale; replaced with a
     * new buffer on each successful detail load.
     */
    protected StringBuffer m_modelBuildCompletionDate = new StringBuffer(0);

    /**
     * Creation time of the selected model as a SHORT time in the default locale.
     */
    protected StringBuffer m_modelBuildCompletionTime= new StringBuffer(0);

    /**
     * Table of the build data, filled alongside m_modelInputSchema.
     */
    protected StringBuffer m_modelInputTable = new StringBuffer(0);

    /**
     * Localized algorithm label produced by getAlgorithmDisplayName.
     */
    protected StringBuffer m_modelAlgorithm = new StringBuffer(0);

    /** model build result */
    protected Model m_modelBuildResult = null;
    /** selected model. used in interactive mode */
    protected Model m_miningModel = null;

    /**
     * Must be set through setLDSDataSource before getAttributeCountFromLDSDataSource is called,
     * which dereferences it.
     */
    protected LDSDataSource m_ldsDataSource;

    //******************************************************************//
    //                   Constructor                                    //
    //******************************************************************//

    public ModelState(WizardState wizardState, String name, StepType type)
    {
        super(wizardState, name, type);
    }

    //******************************************************************//
    //                   public  methods                                //
    //******************************************************************//

    /**
     * @return Returns the miningModel which is retrieved from the server.
     */
    public Model getSelectedMiningModel()
    {
        // Null until loadOld, postValidate or validateModelExists has stored the result of
        // restoreModel.
        return m_miningModel;
    }

    //todo this should be changed to Names instead of Strings
    public String[] getModelNames()
    {
        // Null until loadModelNames has run for one of the four recognized subclasses.
        return m_modelNames;
    }

    public String getSelectedModelName()
    {
        return m_modelName.toString();
    }

    public void setSelectedModelName(String selectedModel)
    {
        // A null or unchanged name returns early, so reselecting the current model neither marks
        // the step dirty nor reloads details.
        if (selectedModel == null || selectedModel.equals(m_modelName.toString()))
        {
            return;
        }

        // A different name invalidates the earlier validation, so the step has to be validated
        // again.
        if (getState() == StepStateType.VALIDATED)
        {
            setState(StepStateType.DIRTY);
        }

        // Replaces the name buffer and, for a non-empty name, reloads the model details.
        setSelectedModelNameInternal(new StringBuffer(selectedModel));
    }

    /**
     * <code>allowModelSelection</code> is based on launch point:
     * model selection is not allowed when launched from the activity guide.
     * <p/>
     */
    public boolean allowModelSelection()
    {
        BrowserContext bc = getparentWizardState().getBrowserContext();
        // From the activity guide the model is fixed by the activity, so the choice is locked.
        if (bc.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE))
        {
            return false;
        }

        return true;
    }

    //************************************************************************//
    //                           Overriden Methods                            //
    //************************************************************************//

    protected void loadOld() throws Exception
    {
        // Names are loaded before the mining loader runs on this state, and the model is restored
        // last so it reflects what the loader set.
        loadModelNames();
        getparentWizardState().getMiningLoader().buildModel(
            this);
        m_miningModel = restoreModel();
    }

    protected void loadNew() throws Exception
    {
        loadModelNames();
        // loadDefaultModelName reads m_modelNames, so the names have to be loaded first.
        loadDefaultModelName();
    }

    public boolean preload()
        throws Exception
    {
        return true;
    }

    public boolean postValidate(Vector messages) throws Exception
    {
        boolean toReturn = true;
        // Succeeds only when restoreModel returns a model; exceptions from restoreModel propagate
        // to the caller.
        m_miningModel = restoreModel();
        if (m_miningModel == null)
        {
            toReturn = false;
        }
        return toReturn;
    }

    @Override
    protected void refreshOld() throws Exception
    {
        // Refreshing repeats the full load, including the database queries.
        loadOld();
    }

    @Override
    protected void refreshNew() throws Exception
    {
        // Refreshing a new state reloads names and may pick a different default.
        loadNew();
    }

    //************************************************************************//
    //                          State Validation                              //
    //************************************************************************//

    @SuppressWarnings("unchecked")
    public void validate(Vector messages)
        throws Exception
    {
        // Only emptiness is checked here; existence is checked separately by validateModelExists.
        validateModelSelected(messages);
        //if no errors validation is succesful
        if (!ValidationUtil.validationsContainsErrors(messages))
        {
            setState(StepStateType.VALIDATED);
        }
    }

    /**
     * <code>validateModelExists</code> checks if the selected mining
     * object can be restored.
     * <p/>
     *
     * @param messages validation messages to add to
     */
    @SuppressWarnings("unchecked")
    public void validateModelExists(Vector messages) throws Exception
    {
        // model must exist
        String[] messageArg = new String[1];
        // The selected name is the message argument so the error can name the missing model.
        messageArg[0] = getSelectedModelName();

        try
        {
            // A null result and a JDMException both produce MODEL_DOES_NOT_EXIST; any other
            // exception propagates.
            m_miningModel = restoreModel();
            if (m_miningModel == null)
            {
                messages.add(new StateValidation(
                    ModelStateError.MODEL_DOES_NOT_EXIST, messageArg));
            }
        }
        catch (JDMException e)
        {
            // let the generated validation handle it
            messages.add(new StateValidation(
                ModelStateError.MODEL_DOES_NOT_EXIST, messageArg));
        }
    }

    @SuppressWarnings("unchecked")
    private void validateModelSelected(Vector messages)
        throws Exception
    {
        // model name cannot be empty
        if (m_modelName.length() == 0)
        {
            String message = ResourceUtilities
                .getstateExceptionMessage("REQUIRED_FIELD");
            String[] messageArg = new String[1];
            messageArg[0] = ResourceUtilities
                .getUILabel("MODEL_NAME");
            messages.add(new StateValidation(ModelStateError.MODEL_EMPTY,
                message,
                messageArg));
        }
    }

    /**
     * Copies toAdd into collection starting at index valid; for example, with valid 3 and two
     * names they land in slots 3 and 4, so collection must hold at least valid plus toAdd.length
     * entries or an ArrayIndexOutOfBoundsException is thrown.
     */
    protected void addModels(String[] toAdd, String[] collection, int valid)
    {
        for (int i = 0; i < toAdd.length; i++)
        {
            collection[valid + i] = toAdd[i];
        }
    }

    /**
     * Subclasses return the selected model or null when it cannot be found.
     */
    public abstract Model restoreModel()
        throws Exception;

    public void setLDSDataSource(LDSDataSource ldsDataSource)
    {
        m_ldsDataSource = ldsDataSource;
    }

    public int getAttributeCountFromLDSDataSource()
    {
        // Returns the row count reported by the data source set earlier.
        return m_ldsDataSource.getRowCount();
    }

    public String getTextAttribute()
    {
        // Returns null here; subclasses can supply a text attribute.
        return null;
    }

    private void setSelectedModelNameInternal(StringBuffer selectedModel)
    {
        // The buffer is adopted as is; an empty name skips loadModelDetails, so details from a
        // previous selection stay in place.
        m_modelName = selectedModel;
        if (m_modelName != null && m_modelName.length() > 0)
        {
            loadModelDetails();
        }
    }

    private void loadModelDetails()
    {
        try
        {
            Connection conn = getparentWizardState().getConnection();

            javax.datamining.resource.Connection jdmConn =
                getparentWizardState().getJDMConnection();

            // The name is upper-cased for the lookup; a null result takes the else branch, which
            // resets every detail buffer to empty.
            m_modelBuildResult = (Model)jdmConn.retrieveObject
                (m_modelName.toString().toUpperCase(), NamedObject.model);

            if (m_modelBuildResult != null)
            {
                //Get Input Data
                this.m_modelInputSchema.setLength(0);
                // Clearing before the lookup leaves schema and table empty when no build task is
                // found.
                this.m_modelInputTable.setLength(0);
                // A null task name means no build task is recorded, and input schema and table
                // stay empty.
                String buildTaskName = DMEMetadata.getInstance()
                    .getTaskNameForMiningObject(conn,
                    "BUILD", m_modelName.toString());
                if (buildTaskName != null)
                {
                    OraBuildTask buildTask = (OraBuildTask)jdmConn.retrieveObject
                        (DMEMetadata.fixObjectNameWhenLoad(buildTaskName),
                        NamedObject.task);
                    String sdName = buildTask.getBuildData().getURI();
                    // The URI is split at dots: "SCHEMA_A.TABLE_B" gives schema SCHEMA_A and table
                    // TABLE_B, while a URI without a dot gets the connection user as schema and
                    // the whole URI as table.
                    String[] tokens = sdName.split("\\.");
                    if (tokens.length > 1)
                    {
                        this.m_modelInputSchema.append(tokens[0]);
                        this.m_modelInputTable.append(tokens[1]);
                    }
                    else
                    {
                        this.m_modelInputSchema.append(DM4JConnectionManager.getUser());
                        this.m_modelInputTable.append(sdName);
                    }
                }
                //Get Build Time
                m_modelBuildResult.getBuildDuration();
                // The same creation date is formatted twice, once as a short date and once as a
                // short time, both in the default locale.
                Date buildTime = m_modelBuildResult.getCreationDate();
                String buildDate = DateFormat.getDateInstance
                    (DateFormat.SHORT, Locale.getDefault()).format(buildTime);
                m_modelBuildCompletionDate = new StringBuffer(buildDate);
                String buildTimeStr = DateFormat.getTimeInstance
                    (DateFormat.SHORT, Locale.getDefault()).format(buildTime);
                m_modelBuildCompletionTime = new StringBuffer(buildTimeStr);

                //Get Build Algorithm
                m_modelAlgorithm = new StringBuffer(getAlgorithmDisplayName(m_modelBuildResult));
            }
            else
            {
                //clear all data if the selected model is null
                m_modelInputTable = new StringBuffer(0);
                m_modelInputSchema = new StringBuffer(0);
                m_modelBuildCompletionDate = new StringBuffer(0);
                m_modelBuildCompletionTime = new StringBuffer(0);
                m_modelAlgorithm = new StringBuffer(0);
            }

        }
        catch (Exception e)
        {
            // Any failure is printed and swallowed, so the detail buffers may be left partly
            // updated from this call.
            e.printStackTrace();
        }
    }

    private String getAlgorithmDisplayName(Model buildResult)
    {
        // Maps the model's algorithm to a label in the browser bundle; any algorithm not listed
        // gets the COMMON_NOT_AVAILABLE label.
        ResourceBundle rb = BrowserUtils.getBundleInstance();
        String algoName = null;
        MiningAlgorithm algo = buildResult.getMiningAlgorithm();

        if (algo.equals(MiningAlgorithm.naiveBayes))
        {
            algoName = rb.getString("CLASS_MODEL_TYPE_NB");
        }
        else if (algo.equals(MiningAlgorithm.svmClassification))
        {
            algoName = rb.getString("CLASS_MODEL_TYPE_SVM");
        }
        else if (algo.equals(MiningAlgorithm.svmRegression))
        {
            algoName = rb.getString("REGRE_MODEL_TYPE_SVM");
        }
        else if (algo.equals(MiningAlgorithm.decisionTree))
        {
            algoName = rb.getString("CLASS_MODEL_TYPE_DT");
        }
        else if (algo.equals(MiningAlgorithm.kMeans))
        {
            algoName = rb.getString("CLUST_MODEL_TYPE_KMEANS");
        }
        else if (algo.equals(OraMiningAlgorithm.adaptiveBayesNetwork))
        {
            algoName = rb.getString("CLASS_MODEL_TYPE_ABN");
        }
        else if (algo.equals(OraMiningAlgorithm.aprioriAssociationRules))
        {
            algoName = rb.getString("ASSOC_ALGO_APRIORI");
        }
        else if (algo.equals(OraMiningAlgorithm.minimumDescriptionLength))
        {
            algoName = rb.getString("AI_ALGO_PREDICTOR_VARIANCE");
        }
        else if (algo.equals(OraMiningAlgorithm.nonNegativeMatrixFactorization))
        {
            algoName = rb.getString("FEATU_MODEL_TYPE_NMF");
        }
        else if (algo.equals(OraMiningAlgorithm.oCluster))
        {
            algoName = rb.getString("CLUST_MODEL_TYPE_OCLUSTER");
        }
        else
        {
            algoName = rb.getString("COMMON_NOT_AVAILABLE");
        }

        return algoName;
    }

    protected void loadDefaultModelName()
    {
        // With no models listed the current name is left unchanged.
        if (m_modelNames.length > 0)
        {
            BrowserContext bc = getparentWizardState().getBrowserContext();
            // The mining object name from the browser context wins if it matches a listed name
            // exactly, since compareTo is case-sensitive.
            String name = bc.getMiningObjectName();

            if (name != null)
            {
                for (int i = 0; i < m_modelNames.length; i++)
                {
                    if (m_modelNames[i].compareTo(name) == 0)
                    {
                        // Selecting through the internal setter loads details without touching the
                        // step state.
                        setSelectedModelNameInternal(new StringBuffer(name));
                        break;
                    }
                }
            }

            // if the default name was not found
            if (m_modelName.length() == 0)
            {
                // default name is the first one
                setSelectedModelNameInternal(
                    new StringBuffer(m_modelNames[0]));
            }
        }
    }

    protected void loadModelNames() throws SQLException
    {
        // The mining function comes from the concrete subclass; any other subclass leaves
        // m_modelNames as it was.
        String funcName = null;
        if (ClassificationModelState.class.isInstance(this))
        {
            funcName = "CLASSIFICATION";
        }
        else if (ClusteringModelState.class.isInstance(this))
        {
            funcName = "CLUSTERING";
        }
        else if (RegressionModelState.class.isInstance(this))
        {
            funcName = "REGRESSION";
        }
        else if (FeatureExtractionModelState.class.isInstance(this))
        {
            funcName = "FEATURE_EXTRACTION";
        }

        if (funcName != null)
        {
            // Names are queried from the database for that function on the wizard's SQL
            // connection.
            m_modelNames = DMEMetadata.getInstance().getModelNames(
                getparentWizardState().getConnection(), funcName);
        }
    }

    public String getModelInputDataSchemaName()
    {
        return m_modelInputSchema.toString();
    }

    public String getModelInputDataTableName()
    {
        return m_modelInputTable.toString();
    }

    public Model getModelBuildResult()
    {
        return m_modelBuildResult;
    }

    public String getModelBuildCompletionDate()
    {
        // Returns an empty string until a model's details have been loaded.
        return m_modelBuildCompletionDate.toString();
    }

    public String getModelBuildCompletionTime()
    {
        return m_modelBuildCompletionTime.toString();
    }

    public String getModelAlgorithm()
    {
        return m_modelAlgorithm.toString();
    }
}
