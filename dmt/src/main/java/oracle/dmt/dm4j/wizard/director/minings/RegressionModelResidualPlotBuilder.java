package oracle.dmt.dm4j.wizard.director.minings;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.datamining.JDMException;
import javax.datamining.NamedObject;
import javax.datamining.supervised.regression.RegressionApplyContent;
import javax.datamining.supervised.regression.RegressionApplySettings;
import javax.datamining.supervised.regression.RegressionApplySettingsFactory;
import javax.datamining.task.apply.ApplySettings;
import javax.datamining.task.apply.DataSetApplyTask;
import javax.datamining.task.apply.DataSetApplyTaskFactory;

import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.AppliedOutputTableState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ApplyIDState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/**
 * Applies a regression model to write predicted values to an output table for a residual plot,
 * recording the plot in the metadata.
 */
public class RegressionModelResidualPlotBuilder extends ModelApplyBuilder
{
    /**
     * Name of the output column that receives the predicted value.
     */
    public static String PREDICTION_COLUMN_NAME = "PREDICTION";
    
    /**
     * The apply settings factory
     */
    protected RegressionApplySettingsFactory m_applySettingsFactory = null;
    
    /**
     * The apply task factory for building apply tasks
     */
    private DataSetApplyTaskFactory          m_applyFactory = null;

    /**
     * The name of the saved apply settings.  It is kept so that the
     * settings can be removed if the apply fails or is cancelled.
     */
    private String                           m_settingName = null;
    
    /**
     * The name of the uniquified apply task.
     */
    private String                           m_uniqueTaskName = null;
    
    public RegressionModelResidualPlotBuilder(WizardState state)
    {
        super(state);
    }

    public void construct() throws Exception
    {
        super.construct();
        
        m_applySettingsFactory = (RegressionApplySettingsFactory)m_state.getJDMConnection().
           getFactory("javax.datamining.supervised.regression.RegressionApplySettings");

        m_applyFactory = (DataSetApplyTaskFactory)m_state.getJDMConnection().
           getFactory("javax.datamining.task.apply.DataSetApplyTask");
    }

    /**
     * Remove the apply settings, task and plot record unless the task
     * is no longer cancelable.
     */
    public void cleanUp()
    {
        // Once the task is no longer cancelable, its settings, task and plot record are kept.
        if (m_isCancelable == false)
        {
            // If the task is not cancellable, or is complete
            return;
        }
        
        try
        {
            // Remove apply settings

            if (m_settingName != null)
            {
                m_state.getJDMConnection().removeObject("\"" + m_settingName + "\"", 
                    NamedObject.applySettings);
            }
        }
        catch (Exception removeEx) {}

        try
        {
            // Remove apply task

            if (m_uniqueTaskName != null)
            {
                m_state.getJDMConnection().removeObject("\"" + m_uniqueTaskName + "\"", 
                    NamedObject.task);
            }
        }
        catch (Exception removeEx) {}


        // This runs even if the task name is null, in which case the quoted name passed is "null";
        // any failure is ignored.
        try
        {
            // Remove the plot record from the metadata
            
            DMEMetadata.getInstance().deletePlotsRec(m_state.getConnection(), 
                    "\"" + m_uniqueTaskName + "\"", null);
        }
        catch (Exception removeEx) {}

        super.cleanUp();
    }
        

    /**
     * Gets the mining task for the plot creation.
     */
    protected String getMiningTask() throws Exception
    {
        ModelState  modelState = 
            ((ModelState) m_state.getStep(StepType.MODEL_STEP));
        String      modelName = modelState.getSelectedModelName();
        AppliedOutputTableState outTableState = (AppliedOutputTableState)
                        m_state.getStep(StepType.OUTPUT_DATA_STEP);
        String      outputTableName = DM4JStringUtils.trimDoubleQuotes(outTableState.getSelectedTableName());

        // The task and the settings get separate unique names, with suffixes _J and _B, both
        // derived from the model name.
        m_uniqueTaskName = ValidationUtil.createUniqueJDMObjectName(
                         "DM4J$" + modelName, 
                         m_state.getConnection(), "_J");
                         
        // Gather common apply information 
        String      dataSetName = this.createPhysicalDataSpecification();
        // The settings must be saved before the task is created, because the task refers to them
        // by name.
        ApplySettings applySettings = createApplySettings();
        addApplySourceAttributeItem(applySettings);
        addApplyMultipleScoringItem(applySettings);
        addApplyTargetProbabilityItem(applySettings);

        // Save the apply settings
        m_settingName = ValidationUtil.createUniqueJDMObjectName(
                "DM4J$" + modelName, m_state.getConnection(), "_B");
        m_state.getJDMConnection().saveObject("\"" + m_settingName + "\"", applySettings, true);

        
        // Create apply task
        DataSetApplyTask task = m_applyFactory.create("\"" + dataSetName + "\"",
                                        modelName, "\"" + m_settingName + "\"", 
                                        "\"" + outputTableName + "\"");
                                        
        // Save task into repository
        m_state.getJDMConnection().saveObject("\"" + m_uniqueTaskName + "\"", task, true);
        
        // Record the plot in the metadata
        AbstractActivity activity = m_state.getBrowserContext().getActivity();
        // When no activity is available, the plot is recorded under DM4J$UNKNOWN.
        DMEMetadata.getInstance().insertPlotsRec(m_state.getConnection(), "\"" + outputTableName + "\"",
                        "\"" + m_uniqueTaskName + "\"", modelName,
                        ((activity == null) ? 
                           "DM4J$UNKNOWN" : activity.getName()));
        
        
        return "\"" + m_uniqueTaskName + "\"";
    }

    /**
     * Creates the apply settings.
     * 
     * @return  The apply settings.
     * @throws Exception
     */
    protected ApplySettings createApplySettings() throws Exception
    {
        return m_applySettingsFactory.create();
    }
    
    /**
     * Add the selected source ids to the apply settings map.
     * @param applySettings
     * @throws JDMException
     */
    protected void addApplySourceAttributeItem(ApplySettings  applySettings) throws JDMException
    {
        Map map = new HashMap();

        ApplyIDState applyIDState =
            (ApplyIDState) m_state.getStep(StepType.APPLY_ID_STEP);
        Vector selectedAttributeNames = applyIDState.getIDAttributes();
        String seqName = applyIDState.getSequenceIDName();
        String name;
        // The sequence ID, if one is set, is left out of the map.
        for (int longish = 0; longish < selectedAttributeNames.size(); ++longish)
        {
            name = (String)(selectedAttributeNames.elementAt(longish));
            if (seqName == null || name.compareTo(seqName) != 0)
            {
                // Map each quoted id attribute name onto itself.
                
                name = "\"" +  
                    name +  
                    "\"";

                map.put(new String(name), new String(name));
            }
        }
        
        // The map is only set when it has at least one entry.
        if (!map.isEmpty())
        {
            applySettings.setSourceDestinationMap(map);
        }
    }
    
    /**
      * Maps the predicted value to the prediction column in the apply settings.
      * @param applySettings
      * @throws Exception
      */
    protected void addApplyMultipleScoringItem(ApplySettings  applySettings) throws Exception
    {
        ((RegressionApplySettings) applySettings).map(
                RegressionApplyContent.predictedValue,
                             PREDICTION_COLUMN_NAME);           
    }
    
}
