/*
 * Runs a regression model test from the wizard. getMiningTask saves a uniquely named test task for
 * the selected model and data and records it in the metadata. run executes that task, waits for
 * it, reads the resulting test metrics and stores a predictive confidence derived from their RMS
 * error. run clears m_isCancelable just before execution, so cleanUp removes the saved task and
 * its test record only when a failure happens earlier. computePredictiveConfidence is static and
 * opens its own database connection.
 */
package oracle.dmt.dm4j.wizard.director.minings;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;

import javax.datamining.ExecutionState;
import javax.datamining.ExecutionStatus;
import javax.datamining.NamedObject;
import javax.datamining.supervised.regression.RegressionTestMetrics;
import javax.datamining.supervised.regression.RegressionTestTask;
import javax.datamining.supervised.regression.RegressionTestTaskFactory;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.DataState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelTestNameState;
import oracle.dmt.dm4j.wizard.state.miningsteps.RegressionModelState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

public class RegressionModelTestBuilder extends MiningBuilder
{
    /**
     * Static, so the factory is shared by all instances and replaced each time any builder's
     * construct runs.
     */
    private static RegressionTestTaskFactory m_testFactory = null;
    /**
     * Unquoted unique task name, set in getMiningTask and used by cleanUp and as the key for the
     * stored confidence.
     */
    private String                           m_uniqueTaskName = null;

    public RegressionModelTestBuilder(WizardState state)
    {
        super(state);
    }
    
    public void construct() throws Exception
    {
        super.construct();

        // Create Test factory
        m_testFactory = (RegressionTestTaskFactory)m_state.getJDMConnection().
           getFactory("javax.datamining.supervised.regression.RegressionTestTask");
    }

    public void cleanUp()
    {
        // A task that has reached execution is not cleaned up.
        if (m_isCancelable == false)
        {
            return;
        }
        
        try
        {
            if (m_uniqueTaskName != null)
            {
                m_state.getJDMConnection().removeObject("\"" + m_uniqueTaskName + "\"", 
                    NamedObject.task);
            }
        }
        catch (Exception e) {}


        // The metadata record is deleted in its own try, so a failed task removal does not stop
        // it.
        try
        {
            // Remove the test record from the metadata
            
            DMEMetadata.getInstance().deleteTestRec(m_state.getConnection(), 
                    "\"" + m_uniqueTaskName + "\"", null);
        }
        catch (Exception e) {}

        super.cleanUp();
    }
        

    protected String getMiningTask() throws Exception
    {
        RegressionModelState modelState = 
            (RegressionModelState) m_state.getStep(StepType.MODEL_STEP);
        ModelTestNameState testNameState =  (ModelTestNameState)
            m_state.getStep(StepType.NAME_STEP);

        String modelName = modelState.getSelectedModelName();
        // The test name is trimmed of quotes because it is re-quoted both as the test result name
        // and in the metadata record.
        String testName = DM4JStringUtils
            .trimDoubleQuotes(testNameState.getModelTestName());

        // Derive the task's base name from the prefixed test name.
        String uniqueBaseName = ValidationUtil.addPrefixToName("DM4J$", testName);

        // The prefixed name goes through createUniqueJDMObjectName with the "_J" argument, and the
        // result is kept so cleanUp and run refer to the same task.
        m_uniqueTaskName = 
            ValidationUtil.createUniqueJDMObjectName(uniqueBaseName, 
                m_state.getConnection(), "_J");

        String dataSetName = this.createPhysicalDataSpecification();
        
        // Create test task
        RegressionTestTask task = m_testFactory.create(
                                        "\"" + dataSetName + "\"",
                                        modelName, 
                                        "\"" + testName + "\"");

        // Save task into repository
        m_state.getJDMConnection().saveObject("\"" + m_uniqueTaskName + "\"", task, true);
        
        // Record the test in the metadata
        DMEMetadata.getInstance().insertTestRec(m_state.getConnection(), "\"" + testName + "\"",
                        "\"" + m_uniqueTaskName + "\"", modelName,
                        m_state.getBrowserContext().getActivity().getName());
        
        
        return "\"" + m_uniqueTaskName + "\"";
    }
    
    
    /**
     * Returns the predictive confidence of a regression model.
     * 
     * @param modelName     -The name of the model.
     * @param schemaName    -The schema of the test data table.
     * @param tableName     -The test data table.
     * @param rmsError      -The rmsError statistics returned from a test
     *                      metrics object for a model.
     * @return              -The predictive confidence for the model, or
     *                      null if it could not be computed.
     */
    public static Double computePredictiveConfidence
        (String modelName, String schemaName, String tableName, Double rmsError) throws Exception
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        Connection myCon = null;        
        // The lookup upper-cases the model name, so input such as my_model is matched as MY_MODEL.
        String queryTargetAtt = "select TARGET_ATTRIBUTE from DM_USER_MODELS where NAME = ?";
        // Returns SQRT((n / (n - 1)) * variance) of the target column over the test table, n being
        // the row count; with a single row n - 1 is zero, the query fails and the method returns
        // null.
        String queryVariance = 
            "select SQRT((count(*) / (count(*) - 1)) * variance(\"{0}\")) from \"{1}\".\"{2}\"";
        Double predictiveConfidence = null;
        
        // Any exception in either query is swallowed and null is returned.
        try
        {
            myCon = DM4JConnectionManager.getDbConnection();
            ps = myCon.prepareStatement(queryTargetAtt);
            ps.setString(1, modelName.toUpperCase());
            rs = ps.executeQuery();
            String targetAtt = null;
            if (rs.next())
                targetAtt = rs.getString(1);
            // The first statement and result set are closed and cleared here, so finally only
            // closes what the second query opens.
            ps.close();
            ps = null;
            rs.close();
            rs = null;
            
            double predConf = 0;
            double rmsErrorRatio = 0;
            // Without a target attribute the method returns null.
            if (targetAtt != null)
            {
            
                // Embedded double quotes are doubled so the names stay quoted identifiers
                ps = myCon.prepareStatement(MessageFormat.format(queryVariance, new String[] { 
                        DM4JStringUtils.trimDoubleQuotes(targetAtt).replace("\"", "\"\""), 
                        DM4JStringUtils.trimDoubleQuotes(schemaName).replace("\"", "\"\""), 
                        DM4JStringUtils.trimDoubleQuotes(tableName).replace("\"", "\"\"")}));
                rs = ps.executeQuery();
                double variance;
                if (rs.next())
                {
                    variance = rs.getDouble(1);
                    // The variable named variance holds the square-root result; for example RMS
                    // error 2.0 over 8.0 gives a ratio of 0.25 and a confidence of 0.75, reported
                    // as 75.0.
                    rmsErrorRatio = rmsError.doubleValue() / variance;
                    predConf = 1.0 - rmsErrorRatio;
                }
                
                // Clamped to 0..1 before scaling to a percentage: RMS error 10.0 over 4.0 gives 1
                // - 2.5 = -1.5, which becomes 0.0; with no row, predConf stays 0 and the result is
                // 0.0.
                predConf = Math.max(0.0, predConf);
                predictiveConfidence = new Double(Math.min(predConf, 1.0) * 100.0);
            }
        }
        catch (Exception ex)
        {
        }
        finally
        {
            // Each close is guarded separately so one failing close does not skip the others.
            if (null != ps)
            {
                try { ps.close(); } catch (Exception e) {}
            }
            if (null != rs)
            {
                try { rs.close(); } catch (Exception e) {}
            }
            if (null != myCon)
            {
                try { myCon.close(); } catch (Exception e) {}
            }
        }
        
        return predictiveConfidence;
    }
    
        
    public void run()
    {
        try
        {
            getProgressBar().updateProgress(ResourceUtilities.getUILabel("MODEL_BUILD_UPPER_STEP_1"), null);
            String taskName = getMiningTask();
            // Cancelability ends as the task is about to execute, so a failure from execution
            // onward keeps the saved task and its metadata record.
            m_isCancelable = false;
            
            // Blocks until the task ends or the Integer.MAX_VALUE timeout passes.
            ExecutionStatus status = m_state.getJDMConnection().execute(taskName)
                    .waitForCompletion(Integer.MAX_VALUE);
            if (status.getState().equals(ExecutionState.success))
            {
                DataState dataState = 
                    (DataState) m_state.getStep(StepType.DATA_STEP);
                String schemaName = dataState.getSelectedSchemaName();
                String tableName = dataState.getSelectedTableName();
                RegressionModelState modelState = 
                    (RegressionModelState) m_state.getStep(StepType.MODEL_STEP);
                String modelName = modelState.getSelectedModelName();
                ModelTestNameState testNameState = (ModelTestNameState) 
                    m_state.getStep(StepType.NAME_STEP);
                String testName = DM4JStringUtils
                    .trimDoubleQuotes(testNameState.getModelTestName());
               
                // The metrics are retrieved under the test name given to the task factory in
                // getMiningTask, adjusted by fixObjectNameWhenLoad.
                RegressionTestMetrics metrics = (RegressionTestMetrics)
                                   m_state.getJDMConnection().
                                   retrieveObject(
                                    DMEMetadata.fixObjectNameWhenLoad(testName),
                                                   NamedObject.testMetrics);

                Double rmsError = metrics.getRMSError();
                    
                // Compute the predictive confidence and add it to the metadata
                // repository.
                Double predConf = 
                    computePredictiveConfidence(modelName, schemaName, 
                    tableName, rmsError);
                
                // The confidence is stored as text under the "XPCV" key against the quoted task
                // name and the model.
                DMEMetadata.getInstance().insertXformTableRec(m_state.getConnection(), 
                    "\"" + m_uniqueTaskName + "\"", modelName, "XPCV",
                    predConf.doubleValue() + "");
            }
            else
            {
                // A task that does not succeed is reported with its status description; in the
                // catch, cleanUp no longer runs because m_isCancelable is already false.
                throw new Exception(status.getDescription());
            }
            m_state.setNewTaskName(taskName);
            getProgressBar().setDoneStatus();
        }
        catch(Exception e)
        {
            // Only failures before execution, such as in getMiningTask, trigger cleanUp; the
            // exception is kept with setException and the progress bar is marked done either way.
            if (m_isCancelable)
            {
                cleanUp();
            }
            setException(e);
            getProgressBar().setDoneStatus();
        }
    }
}
