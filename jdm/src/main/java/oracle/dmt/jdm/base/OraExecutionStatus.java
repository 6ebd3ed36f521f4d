package oracle.dmt.jdm.base;

import java.util.Date;

import javax.datamining.ExecutionState;
import javax.datamining.ExecutionStatus;

/**
 * The state of a task's job at one time, with the message the scheduler gave for it.
 */
public class OraExecutionStatus implements ExecutionStatus
{
    private ExecutionState m_state;
    private Date           m_timestamp;
    private String         m_description;

    /**
     * The date is kept as given, not copied.
     */
    public OraExecutionStatus(ExecutionState state, Date timestamp, String description)
    {
        m_state = state;
        m_timestamp = timestamp;
        m_description = description;
    }

    public ExecutionState getState()
    {
        return m_state;
    }

    public Date getTimestamp()
    {
        return m_timestamp;
    }

    public String getDescription()
    {
        return m_description;
    }
}
