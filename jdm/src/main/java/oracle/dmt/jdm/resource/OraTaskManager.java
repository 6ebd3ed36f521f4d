package oracle.dmt.jdm.resource;

import java.sql.SQLException;

import javax.datamining.ExecutionHandle;
import javax.datamining.ExecutionStatus;
import javax.datamining.JDMException;
import javax.datamining.NamedObject;
import javax.datamining.base.Task;

import oracle.dmt.jdm.base.OraExecutionHandle;
import oracle.dmt.jdm.base.OraTask;
import oracle.dmt.jdm.rbundle.OraJDMBundleKeys;
import oracle.dmt.jdm.utils.OraSQLUtils;

/**
 * Runs saved tasks: each task's scheduler job is started, in the background for execute of a
 * name, and in the connection's own session for execute of a task object, which then waits for
 * the end.
 */
public class OraTaskManager
{
    /**
     * {0} becomes TRUE or FALSE by text replacement, and the job name is the only bind parameter.
     * With TRUE the scheduler runs the job in this session and returns when it ends. With FALSE it
     * starts the job in the background.
     */
    private static final String RUN_JOB =
        "BEGIN DBMS_SCHEDULER.RUN_JOB(job_name => ?, use_current_session => {0}); END;";

    private OraConnection m_dmeConn = null;

    public OraTaskManager(OraConnection dmeConn)
    {
        m_dmeConn = dmeConn;
    }

    /**
     * Starts the job of a saved task in the background and returns its handle.
     */
    public ExecutionHandle execute(String taskName) throws JDMException
    {
        // The validated name names the job, while the existence check uses the name as given.
        String name = m_dmeConn.getValidationHandler().validateObjectName(taskName, "taskName", NamedObject.task);
        if (!m_dmeConn.doesObjectExist(taskName, NamedObject.task))
            m_dmeConn.createException(OraJDMBundleKeys.JDM_TASK_NOT_FOUND, new Object[]{taskName}, null);
        runJob(name, false);
        return new OraExecutionHandle(m_dmeConn, name);
    }

    /**
     * Runs a task and returns its status at the end. A task not saved yet is saved first under a
     * name of its own; the timeout, in milliseconds, bounds the wait for a task already running.
     */
    public ExecutionStatus execute(Task task, Long timeout) throws JDMException
    {
        m_dmeConn.getValidationHandler().validateNotNull(task, "task");
        if (!(task instanceof OraTask))
            m_dmeConn.createRuntimeException(OraJDMBundleKeys.JDMR_INVALID_OBJECT_TYPE,
                                             new Object[]{task.getName()}, null);
        OraTask oraTask = (OraTask)task;
        String name = oraTask.getName();
        if (name == null)
        {
            // The current time in base 36, upper-cased. For example, 1000000 ms gives
            // DM4J$TASK_LFLS.
            name = "DM4J$TASK_" + Long.toString(System.currentTimeMillis(), 36).toUpperCase();
            // Quoted so that validation keeps the generated text unchanged as the stored name.
            m_dmeConn.saveObject("\"" + name + "\"", oraTask, false);
        }
        else
            name = m_dmeConn.getValidationHandler().validateObjectName(name, "taskName", NamedObject.task);
        runJob(name, true);
        // Converts milliseconds to whole seconds, truncated but at least 1. Null, zero or a
        // negative value gives 0. For example, 2500 gives 2 and 400 gives 1.
        int seconds = (timeout == null || timeout.longValue() <= 0) ? 0
                      : (int)Math.max(1, timeout.longValue() / 1000);
        return new OraExecutionHandle(m_dmeConn, name).waitForCompletion(seconds);
    }

    private void runJob(String name, boolean inSession) throws JDMException
    {
        try
        {
            OraSQLUtils.call(m_dmeConn.getDatabaseConnection(),
                             RUN_JOB.replace("{0}", inSession ? "TRUE" : "FALSE"), new String[]{name});
        }
        catch (SQLException sqlExp)
        {
            m_dmeConn.createException(OraJDMBundleKeys.JDM_TASK_EXECUTION_FAILED, new Object[]{name}, sqlExp);
        }
    }
}
