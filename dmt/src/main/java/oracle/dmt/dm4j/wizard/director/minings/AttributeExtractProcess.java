package oracle.dmt.dm4j.wizard.director.minings;

import javax.datamining.resource.Connection;

import oracle.bali.ewt.event.Cancelable;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.LongRunningProcess;
import oracle.dmt.dm4j.datasources.CDSLDSDataSource;
import oracle.dmt.dm4j.datasources.CaseCountDataSource2;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.datasources.LDSDataSource;
import oracle.dmt.dm4j.wizard.state.minings.WizardStepState;
import oracle.dmt.dm4j.wizard.state.miningsteps.DataState;

/**
 * This process class is used to extract mining attributes from data bases at the Data Panel.
 */
public class AttributeExtractProcess extends LongRunningProcess 
                                     implements Cancelable
{
    /**
     * Monitor command name.
     */        
   private static String COMMAND_MONITOR = "AttributeExtractPanelMonitor";

    /**
     * Indicates whether the workflow should be canceled
     */
    private boolean m_canceled = false;

   /**
    * Indicates if this was canceled or a apply
    */
   boolean m_dialogCanceled = false;

    /**
     * allowTextDataTypes
     */
    boolean m_allowTextDataTypes = false;

    /**
     * gatherAttributeStatistics
     */
    boolean m_gatherAttributeStatistics = false;

    /**
     * allowDataUsageAdjustments
     */
    boolean m_allowDataUsageAdjustments = true;
   
    /**
     * Step state that is updated with the results
     */
    WizardStepState m_stepState;
    
    /**
     * worker thread for ldsdatasource
     */
    Thread m_workerThread;
    
    /**
     * worker thread for case count
     */
    Thread m_workerThread2;

    /**
     * Thread names, which identify the two workers in thread dumps.
     */
    private String CREATE_LDS = "CreateLDS";
    private String CREATE_CASE_COUNT = "CreateCaseCount";

    private LDSDataSource m_ldsDataSource;
    private CaseCountDataSource2 m_caseCountDataSource;

    /**
     * Constructor.
     * @param mutableState the data step state
     */
    public AttributeExtractProcess(DataState mutableState) throws Exception
    {
        m_stepState = mutableState;
    }

    /**
     * Constructor that does not allow data usage adjustments.
     * @param state the wizard state information
     * @param allowTextDataTypes true to include the text data types (e.g. clob)
     * @param gatherAttributeStatistics true to compute statistics
     * @exception Exception on error
     */
    public AttributeExtractProcess(DataState state, 
                                   boolean allowTextDataTypes, 
                                   boolean gatherAttributeStatistics) throws Exception
    {
        // This constructor always disables data usage adjustments, whatever the caller expects.
        m_stepState = state;
        m_allowTextDataTypes = allowTextDataTypes;
        m_gatherAttributeStatistics = gatherAttributeStatistics;
        
        // Data usage adjustments are not allowed with this constructor.
        m_allowDataUsageAdjustments = false;
    }
    
    /**
     * Constructor.
     * @param state the wizard state
     * @param allowDataUsageAdjustments true if data usage adjustments are allowed
     * @param allowTextDataTypes true to include the text data types (e.g. clob)
     * @param gatherAttributeStatistics true to compute statistics
     * @exception Exception on error
     */
    public AttributeExtractProcess(DataState state,
                                   boolean allowDataUsageAdjustments, 
                                   boolean allowTextDataTypes,
                                   boolean gatherAttributeStatistics) throws Exception
    {
        m_allowDataUsageAdjustments = allowDataUsageAdjustments;
        m_stepState = state;
        m_allowTextDataTypes = allowTextDataTypes;
        m_gatherAttributeStatistics = gatherAttributeStatistics;
    }
    
    /**
     * Builds the logical data specification and case count in worker threads
     * and stores the results in the step state.
     */
    public void run()
    {            
        // Both workers run concurrently; run blocks until each has finished before storing
        // results.
        try 
        {
            // create two worker threads to construct a LDS data source 
            // and case count data source
            createWorkerThreads();
        }
        catch (Exception e)
        {
           //The monitor is cleaned up.
           setException(e);
           // The progress bar is completed on every exit path so that the monitor is closed.
           getProgressBar().setDoneStatus();
           e.printStackTrace();
           return;
        }

        // wait for the completion of worker threads
        try
        {
            // The LDS worker is joined and checked first, so its error is reported even if the
            // case count also failed.
            m_workerThread.join();
            if (m_ldsDataSource.getException() != null)
            {
                throw m_ldsDataSource.getException();
            }
            
            m_workerThread2.join();
            if (m_caseCountDataSource.getException() != null)
            {
                throw m_caseCountDataSource.getException();
            }
            
            // Results are stored only after both workers finished without error, so the step state
            // is never partly updated.
            if (m_ldsDataSource != null)
                ((DataState)m_stepState).setLDSDataSource(m_ldsDataSource);
                
            if (m_caseCountDataSource != null)
                ((DataState)m_stepState).setCaseCount(m_caseCountDataSource.getCaseCount());

            getProgressBar().setDoneStatus();
        }
        catch (InterruptedException ie)
        {
            // quit logic
            setException(ie);
            getProgressBar().setDoneStatus();
            // Only the LDS worker is interrupted; the case count thread keeps running to
            // completion.
            m_workerThread.interrupt();
            return;
        }
        catch (Exception e)
        {
            setException(e);
            getProgressBar().setDoneStatus();
            m_workerThread.interrupt();
            return;
        }
    } 

    /**
     * Create two worker threads to construct a LDS data source and case count 
     * data source respectively.
     */
    private void createWorkerThreads() throws Exception
    {
        // input/result ComplexDataStructure
        ComplexDataStructure cds = ((DataState)m_stepState).getInputCDS();
             
        // Without an input CDS, attributes are read directly from the selected table; otherwise
        // they are derived from the CDS.
        if(cds==null)
        {
            // Build the logical data specification from table.
            m_ldsDataSource = new LDSDataSource(DM4JConnectionManager.getDbConnection(), 
                                                null, 
                                                ((DataState)m_stepState).getSelectedSchemaName(), 
                                                ((DataState)m_stepState).getSelectedTableName(),
                                                false,
                                                m_allowDataUsageAdjustments,
                                                m_allowTextDataTypes,
                                                m_gatherAttributeStatistics);
            // The build step flag is the inverse of allowing data usage adjustments on the table
            // path, and always true on the CDS path.
            m_ldsDataSource.setBuildStep(!m_allowDataUsageAdjustments);                      
        }
        else 
        {
            // Build the logical data specification from the input CDS.
            m_ldsDataSource = new CDSLDSDataSource(DM4JConnectionManager.getDbConnection(), 
                                                   null, 
                                                   null,
                                                   cds, 
                                                   ((DataState)m_stepState).getSelectedSchemaName(), 
                                                   ((DataState)m_stepState).getSelectedTableName(),
                                                   m_allowTextDataTypes,
                                                   m_gatherAttributeStatistics);
            m_ldsDataSource.setBuildStep(true);                          
        }
     
        // Start the running job of LDSDataSource instance by using a thread
        m_workerThread = new Thread(m_ldsDataSource, CREATE_LDS);
        // Non daemon threads keep the JVM alive until both jobs finish.
        m_workerThread.setDaemon(false);
        m_workerThread.start();

        // Create CaseCountDataSource2 instance
        Connection conn = DM4JConnectionManager.getConnection();
        // The case count uses the input CDS too, which is null on the table path.
        m_caseCountDataSource = new CaseCountDataSource2(conn, 
             ((DataState)m_stepState).getSelectedSchemaName(), 
             ((DataState)m_stepState).getSelectedTableName(),
             ((DataState)m_stepState).getInputCDS());

        // Start the running job of CaseCountDataSource2 instance by using 
        // a thread
        m_workerThread2 = new Thread(m_caseCountDataSource, CREATE_CASE_COUNT);
        m_workerThread2.setDaemon(false);
        m_workerThread2.start();
    }

    /* (non-Javadoc)
     * @see Cancelable#isCancelled()
     */
    public boolean isCancelled()
    {
        // The flag is only recorded; run never reads it, so canceling does not stop the workers.
        return m_canceled;
    }

    /* (non-Javadoc)
     * @see Cancelable#cancel()
     */
    public void cancel()
    {
        m_canceled = true;
    }
}
