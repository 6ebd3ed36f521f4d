/*
 * Restores a saved classification test run into the lift wizard's steps. findPDSForMiningObj looks
 * up the TEST task for the mining object and stores it in m_task, which every build method except
 * buildLogicalDataSpecification and buildResultOptions reads. It also returns the "schema.table"
 * name of the task's test data. The build methods then fill the model, logical data, target value,
 * sequence attribute, result option and cost matrix states from that task and from the test
 * metrics returned by getMiningObj. buildTargetValue reads m_ds, so buildLogicalDataSpecification
 * has to run before it.
 */
package oracle.dmt.dm4j.wizard.director.minings;

import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.datamining.MiningObject;
import javax.datamining.NamedObject;
import javax.datamining.base.Model;
import javax.datamining.base.Task;
import javax.datamining.data.PhysicalAttribute;
import javax.datamining.data.PhysicalAttributeRole;
import javax.datamining.resource.Connection;
import javax.datamining.supervised.TestMetrics;
import javax.datamining.supervised.TestTask;
import javax.datamining.supervised.classification.ClassificationTestMetrics;
import javax.datamining.supervised.classification.ClassificationTestTask;
import javax.datamining.supervised.classification.CostMatrix;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.datasources.LDSDataSource;
import oracle.dmt.dm4j.datasources.TargetValueCostMatrixDataSource;
import oracle.dmt.dm4j.datasources.TargetValueDataSource;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ClassificationTestMetricsOptionsState;
import oracle.dmt.dm4j.wizard.state.miningsteps.DataState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelTestDataState;
import oracle.dmt.dm4j.wizard.state.miningsteps.SequenceAttributeState;
import oracle.dmt.dm4j.wizard.state.miningsteps.TargetValueState;
import oracle.dmt.dm4j.wizard.state.miningsteps.TestTargetValueState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.jdm.supervised.OraTestTask;

/**
 * A loader for reloading classification model lift wizard settings.
 * 
 */
public class ClassificationModelLiftLoader extends MiningLoader
{

    /**
     * Logical data source for the tested model; it is built on the first
     * buildLogicalDataSpecification call and reused afterwards, and buildTargetValue takes the
     * target attribute name from it.
     */
    protected LDSDataSource m_ds = null;
    /**
     * Target value data source; it is built and run once, on the first buildTargetValue call, and
     * handed to the state on every call.
     */
    protected TargetValueDataSource m_tvds = null;


    public ClassificationModelLiftLoader( WizardState state, String name )
    {
        super( state, name );
    }

    /**
     * Sets m_task as a side effect and returns null when no task is found or the table does not
     * exist. The URI "SCOTT.CUST" gives SCOTT.CUST, and "CUST" gives the connected user's schema
     * plus ".CUST". A three-part URI such as "A.B.C" falls to the else branch, so the whole URI is
     * used as the table name.
     */
    protected String findPDSForMiningObj( String name ) throws Exception
    {
        String dataSourceName = null;

        m_task = findTaskForMiningObj( name );
        if (m_task != null) {
            String testData = ((OraTestTask)m_task).getTestData().getURI();

            BrowserFrame.getMainFrame();

            // the test data URI is either "schema.table" or just "table"
            StringTokenizer st = new StringTokenizer( testData, "." );
            String schema = null;
            String table = null;
            if ( st.countTokens() == 2 ) {
                schema = st.nextToken();
                table = st.nextToken();
            } else {
                schema = DM4JConnectionManager.getUser();
                table = testData;
            }

            StringBuffer sb = new StringBuffer();
            sb.append( schema );
            sb.append( "." );
            sb.append( table );
            dataSourceName = sb.toString();

            // The name is built first and discarded here when the database has no such schema and
            // table, so callers see null.
            if ( !DatabaseMetadata.datasourceExists( m_state.getConnection(),
                schema, table ) ) {
                dataSourceName = null;
            }
        }
        return dataSourceName;
    }

    /**
     * Wraps the task name in double quotes before retrieval, so MY_TASK is requested as "MY_TASK"
     * with the quotes. Any exception during lookup or retrieval is swallowed, and the result is
     * null.
     */
    protected Task findTaskForMiningObj( String miningObjName )
    {
        Task task = null;
        try {
            //Using DMEMetadata to find the taskname for the mining object
            DMEMetadata dmeMetadata = DMEMetadata.getInstance();
            String taskName = dmeMetadata.getTaskNameForMiningObject( m_state.getConnection(),
                "TEST", miningObjName );
            if ( taskName != null ) {
                String quotedTaskName = new StringBuffer().append( "\"" ).append(
                    taskName ).append( "\"" ).toString();
                task = (Task)m_state.getJDMConnection().retrieveObject(
                    quotedTaskName, NamedObject.task );
            }
        } catch (Exception jdme) {
            // Ignore the exception; no task is returned.
        }
        return task;
    }

    /**
     * The cast throws ClassCastException if the retrieved object is not TestMetrics.
     */
    protected MiningObject restoreMiningObject( String name ) throws Exception
    {
        MiningObject miningObj = (TestMetrics)m_state.getJDMConnection().retrieveObject(
                                 name, NamedObject.testMetrics );
        return miningObj;
    }

    /**
     * The model and data steps are loaded so that synchronize works on current state. synchronize
     * collects messages in vs, and the dialog appears only when they include errors. The returned
     * flag comes from synchronize alone.
     */
    public boolean validate() throws Exception
    {
        // load the states of these steps before synchronizing
        m_state.getStep( StepType.MODEL_STEP ).load();
        m_state.getStep( StepType.DATA_STEP ).load();

        Vector vs = new Vector();

        ModelTestDataState mdts = (ModelTestDataState)m_state.getStep(
                                      StepType.DATA_STEP );
        boolean isValid = m_state.synchronize( vs, mdts );
        if ( ValidationUtil.validationsContainsErrors( vs ) ) {
            DialogUtilities.displayValidations( vs, null, m_state.getDialog() );
        }
        return isValid;
    }

    public void construct() throws Exception
    {
        super.construct();
    }

    /**
     * Needs m_task set by findPDSForMiningObj; otherwise the cast receives null and the call
     * throws.
     */
    public void buildModel( ModelState modelStep ) throws Exception
    {
        // set the model name 
        modelStep.setSelectedModelName( ((TestTask)m_task).getModelName() );    	
    }

    /**
     * The model named in the test metrics is retrieved through DM4JConnectionManager's connection.
     * It is wrapped in an LDSDataSource and run before being given to the state. Once m_ds is set,
     * later calls leave dataState unchanged.
     */
    public void buildLogicalDataSpecification( DataState dataState )
                throws Exception
    {
        // logical data specification data source
        if ( m_ds == null ) {
            String modelName = ((TestMetrics)getMiningObj()).getModelName();
            Connection con = DM4JConnectionManager.getConnection();
            MiningObject model = con.retrieveObject(modelName,
                                                       NamedObject.model);
            m_ds = new LDSDataSource( con, (Model)model );
            m_ds.run();
            dataState.setLDSDataSource( m_ds );
        }
    }

    /**
     * Values come from the m_schema/m_table data for m_ds's target attribute, and the task's
     * positive target value is selected. The value is cast to String, so a task with a non-String
     * positive target value would throw here.
     */
    public void buildTargetValue( TargetValueState targetValueState )
                throws Exception
    {
        // target value data source
        if (m_tvds == null) {
            Connection con = DM4JConnectionManager.getConnection();
            m_tvds = new TargetValueDataSource( con, m_schema, m_table,
                m_ds.getTargetAttributeName() );
            m_tvds.run();
        }
        targetValueState.setTargetValues( m_tvds );
        targetValueState.setSelectedTargetValue( (String)((ClassificationTestTask)
            m_task).getPositiveTargetValue() );
    }

    /**
     * Picks the first test data attribute whose role is caseId and syncs its name. When no
     * attribute has that role, the case id flag is set to false and the sequence attribute is not
     * touched.
     */
    public void buildSequenceAttribute( SequenceAttributeState sequenceAttrState )
                throws Exception
    {
        boolean isUseCaseId = false;
        Iterator attrs = ((OraTestTask)m_task).getTestData().getAttributes().iterator();
        while (attrs.hasNext()) {
            PhysicalAttribute attr = (PhysicalAttribute)attrs.next();
            if (attr.getRole().equals(PhysicalAttributeRole.caseId)) {
                sequenceAttrState.syncSequenceAttribute(attr.getName());
                isUseCaseId = true;
                break;
            }
        }
        sequenceAttrState.setUseCaseId(isUseCaseId);
    }

    /**
     * Each result flag reflects whether the stored metrics hold that result. A confusion matrix
     * turns on the test, a lift result turns on lift, and an ROC result turns on ROC.
     */
    public void buildResultOptions( ClassificationTestMetricsOptionsState resultState )
                throws Exception
    {
        ClassificationTestMetrics m = (ClassificationTestMetrics)getMiningObj();
        
        // Indicate if compute test will be run      
        if (m.getConfusionMatrix() != null) {
            resultState.setGenerateTest(true);
        } else {
            resultState.setGenerateTest(false);
        }
        
        // Indicate if compute lift will be run 
        if (m.getLift() != null) {
            resultState.setGenerateLift(true);
            // Set the number of lift quantiles.
            ClassificationTestTask tempTask = (ClassificationTestTask)m_task;
            // The quantile count is read from the task only when lift results exist; otherwise the
            // state keeps its current count.
            int quantile = tempTask.getNumberOfLiftQuantiles();
            resultState.setNumLiftQuantile(new Integer(quantile));
        } else { 
            resultState.setGenerateLift(false);
        }    
        
        // Indicate if compute ROC will be run 
        if (m.getROC() != null) {
            resultState.setGenerateROC(true);
        } else {
            resultState.setGenerateROC(false);
        } 
    }
    
    /**
     * Does nothing when the task names no cost matrix. Otherwise it turns on weighted scoring with
     * weight "1.0" and turns off the false positive indicator. It then builds a cost matrix data
     * source from the matrix's categories, runs it, and only after that attaches the loaded
     * matrix.
     */
    public void buildCostMatrix( TestTargetValueState targetValueState ) throws Exception
    {
        String costMatrixName = ((ClassificationTestTask)m_task).getCostMatrixName();
        if ( costMatrixName != null ) {
            CostMatrix costMatrix = (CostMatrix)m_state.getJDMConnection().retrieveObject(
                    costMatrixName, NamedObject.costMatrix);
            targetValueState.setWeightedScoreIndicator( true );
            targetValueState.setFalsePositiveIndicator( false );
            targetValueState.setWeight( "1.0" );
            // target value cost matrix data source
            Vector categories = new Vector( costMatrix.getCategories() );
            TargetValueCostMatrixDataSource costMatrixDS = new TargetValueCostMatrixDataSource( categories );
            costMatrixDS.run();
            // set the loaded cost matrix on the data source
            costMatrixDS.setCostMatrix( costMatrix );
            targetValueState.setTargetValueCostMatrix( costMatrixDS );
        }
    }
    
}
