package oracle.dmt.jdm.base;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import javax.datamining.ExecutionHandle;
import javax.datamining.ExecutionState;
import javax.datamining.ExecutionStatus;
import javax.datamining.JDMException;

import oracle.dmt.jdm.OraDMObject;
import oracle.dmt.jdm.rbundle.OraJDMBundleKeys;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.utils.OraSQLUtils;

/**
 * Follows the job of a saved task through the scheduler's views: the job's state while it runs,
 * and the details of its latest run once it has ended.
 */
public class OraExecutionHandle extends OraDMObject implements ExecutionHandle
{
    /**
     * The scheduler job is looked up under the task's name.
     */
    private static final String QRY_JOB_STATE =
        "SELECT STATE, LAST_START_DATE FROM USER_SCHEDULER_JOBS WHERE JOB_NAME = ?";
    /**
     * Newest run first; only the first row is read.
     */
    private static final String QRY_LAST_RUN =
        "SELECT STATUS, ACTUAL_START_DATE, LOG_DATE, ADDITIONAL_INFO FROM USER_SCHEDULER_JOB_RUN_DETAILS " +
        "WHERE JOB_NAME = ? ORDER BY LOG_DATE DESC";
    private static final String STOP_JOB =
        "BEGIN DBMS_SCHEDULER.STOP_JOB(job_name => ?); END;";

    /** Time between two looks at the job while waiting for it, in milliseconds. */
    private static final long POLL_INTERVAL = 1000;

    private String m_taskName;

    public OraExecutionHandle(OraConnection dmeConn, String taskName)
    {
        super(dmeConn, null);
        m_taskName = taskName;
    }

    /**
     * A running job is executing; a job that has run is in the state of its latest run; a job
     * that never ran is submitted.
     */
    public ExecutionStatus getLatestStatus() throws JDMException
    {
        Connection dbConn = getDatabaseConnection();
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try
        {
            pStmt = dbConn.prepareStatement(QRY_JOB_STATE);
            pStmt.setString(1, m_taskName);
            rs = pStmt.executeQuery();
            // A task with no job row is reported as not found.
            if (!rs.next())
                createException(OraJDMBundleKeys.JDM_TASK_NOT_FOUND, new Object[]{m_taskName}, null);
            String jobState = rs.getString(1);
            Timestamp lastStart = rs.getTimestamp(2);
            // Closed here so the variables can take the second query; rs is cleared so the finally
            // block does not close it twice.
            OraSQLUtils.close(rs, pStmt);
            rs = null;
            if ("RUNNING".equals(jobState))
                return new OraExecutionStatus(ExecutionState.executing,
                                              (lastStart == null) ? new Date() : new Date(lastStart.getTime()), null);

            pStmt = dbConn.prepareStatement(QRY_LAST_RUN);
            pStmt.setString(1, m_taskName);
            rs = pStmt.executeQuery();
            if (!rs.next())
                return new OraExecutionStatus(ExecutionState.submitted, new Date(), null);
            String status = rs.getString(1);
            Timestamp logDate = rs.getTimestamp(3);
            String info = rs.getString(4);
            Date timestamp = (logDate == null) ? new Date() : new Date(logDate.getTime());
            // Any run status other than SUCCEEDED or STOPPED is reported as an error.
            ExecutionState state = ExecutionState.error;
            if ("SUCCEEDED".equals(status))
                state = ExecutionState.success;
            else if ("STOPPED".equals(status))
                state = ExecutionState.terminated;
            return new OraExecutionStatus(state, timestamp, info);
        }
        catch (SQLException sqlExp)
        {
            createException(OraJDMBundleKeys.JDM_OPERATION_FAILED, new Object[]{"getLatestStatus"}, sqlExp);
        }
        finally
        {
            OraSQLUtils.close(rs, pStmt);
        }
        return null;
    }

    /**
     * When the latest run started, or the running job started; null before the first run.
     */
    public Date getStartTime() throws JDMException
    {
        Timestamp[] times = getRunTimes();
        return (times[0] == null) ? null : new Date(times[0].getTime());
    }

    /**
     * How long the latest run took, or how long the running job has run; null before the first
     * run.
     */
    public Integer getDurationInSeconds() throws JDMException
    {
        Timestamp[] times = getRunTimes();
        if (times[0] == null)
            return null;
        long end = (times[1] == null) ? System.currentTimeMillis() : times[1].getTime();
        // Truncated to whole seconds, e.g. 90.9 s gives 90.
        return new Integer((int)((end - times[0].getTime()) / 1000));
    }

    /**
     * Waits until the job is no longer running or the time is up, and returns the status then.
     */
    public ExecutionStatus waitForCompletion(int timeoutInSeconds) throws JDMException
    {
        // A timeout of 0 or less waits without limit. The 1000L keeps the product in long, e.g.
        // 3,000,000 s × 1000 overflows int.
        long limit = (timeoutInSeconds <= 0) ? Long.MAX_VALUE
                                             : System.currentTimeMillis() + timeoutInSeconds * 1000L;
        ExecutionStatus status = getLatestStatus();
        // A job that stays submitted is polled until the time is up.
        while ((ExecutionState.executing.equals(status.getState()) ||
                ExecutionState.submitted.equals(status.getState())) &&
               System.currentTimeMillis() < limit)
        {
            try
            {
                Thread.sleep(POLL_INTERVAL);
            }
            catch (InterruptedException ie)
            {
                // The interrupt flag is restored, and the latest status read is returned.
                Thread.currentThread().interrupt();
                break;
            }
            status = getLatestStatus();
        }
        return status;
    }

    /**
     * Stops the running job and returns its status afterwards.
     */
    public ExecutionStatus terminate() throws JDMException
    {
        try
        {
            OraSQLUtils.call(getDatabaseConnection(), STOP_JOB, new String[]{m_taskName});
        }
        catch (SQLException sqlExp)
        {
            createException(OraJDMBundleKeys.JDM_OPERATION_FAILED, new Object[]{"terminate"}, sqlExp);
        }
        return getLatestStatus();
    }

    /**
     * Start and end of the latest run; the end is null while the job runs.
     */
    private Timestamp[] getRunTimes() throws JDMException
    {
        Timestamp[] times = new Timestamp[2];
        Connection dbConn = getDatabaseConnection();
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try
        {
            pStmt = dbConn.prepareStatement(QRY_JOB_STATE);
            pStmt.setString(1, m_taskName);
            rs = pStmt.executeQuery();
            // For a running job only the start is set; the end stays null, so the duration runs to
            // now.
            if (rs.next() && "RUNNING".equals(rs.getString(1)))
            {
                times[0] = rs.getTimestamp(2);
                return times;
            }
            OraSQLUtils.close(rs, pStmt);
            rs = null;
            pStmt = dbConn.prepareStatement(QRY_LAST_RUN);
            pStmt.setString(1, m_taskName);
            rs = pStmt.executeQuery();
            if (rs.next())
            {
                // Start is the run's actual start and end is its log date.
                times[0] = rs.getTimestamp(2);
                times[1] = rs.getTimestamp(3);
            }
        }
        catch (SQLException sqlExp)
        {
            createException(OraJDMBundleKeys.JDM_OPERATION_FAILED, new Object[]{"getExecutionHandle"}, sqlExp);
        }
        finally
        {
            OraSQLUtils.close(rs, pStmt);
        }
        return times;
    }
}
