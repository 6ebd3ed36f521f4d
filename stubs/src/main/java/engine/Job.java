// Stands in for the database's scheduler: one run of a job, as its program sees it, with the
// session it runs in (the owner's schema) and the job's arguments.
package engine;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public final class Job {
    /** What each of the mining engine's programs does with a run of its job. */
    public interface Program {
        void run(Job job) throws Exception;
    }

    final Connection m_conn;
    final String m_owner;
    final String m_name;
    /** The arguments, name to value (null where the job has none) */
    private final Map m_args;
    volatile boolean m_stopped;
    /** The worker that runs the job, and the id of its session, when it runs in the background */
    Thread m_thread;
    int m_session;

    Job(Connection conn, String owner, String name, Map args) {
        m_conn = conn;
        m_owner = owner;
        m_name = name;
        m_args = args;
    }

    public Connection connection() {
        return m_conn;
    }

    /** The job's owner, whose schema the session is in. */
    public String owner() {
        return m_owner;
    }

    public String argument(String name) {
        return (String) m_args.get(name);
    }

    /**
     * The table an argument names, { schema, name } as stored, in the schema the other argument
     * names or else in the owner's.
     */
    public String[] table(String table, String schema) {
        String s = argument(schema) == null ? m_owner : Sql.name(argument(schema), m_owner)[1];
        return Sql.name(argument(table), s);
    }

    /** Ends the run when STOP_JOB asked for it. */
    public void checkStopped() throws SQLException {
        if (m_stopped) {
            throw new SQLException("the job was stopped", "HY008");
        }
    }
}
