package oracle.dmt.jdm.transform;

import java.sql.SQLException;

import oracle.dmt.jdm.OraDMObject;
import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * Base of the transformations that a transformation task runs. Before the task is saved, the
 * transformation names and fills its own tables (createTransformationTable, then
 * populateTransformationTables). Its output is a table, or a view over the input when asked.
 */
public abstract class OraTransformationImpl extends OraDMObject implements OraTransformation
{
    private String  m_inputData    = null;
    private String  m_outputData   = null;
    private boolean m_outputAsView = false;

    /**
     * Whether the output is a view is fixed here, since there is no setter for it. Text transforms
     * pass false.
     */
    protected OraTransformationImpl(OraConnection dmeConn, OraFactory factory, boolean outputAsView)
    {
        super(dmeConn, factory);
        m_outputAsView = outputAsView;
    }

    public String getTransformInputData()
    {
        return m_inputData;
    }

    public void setTransformInputData(String inputData)
    {
        m_inputData = inputData;
    }

    public String getTransformOutputData()
    {
        return m_outputData;
    }

    public void setTransformOutputData(String outputData)
    {
        m_outputData = outputData;
    }

    public boolean isOutputAsView()
    {
        return m_outputAsView;
    }

    /**
     * Names, and creates where needed, the tables the transformation writes besides its output;
     * name is the task's name.
     */
    protected abstract void createTransformationTable(OraConnection dmeConn, String name) throws SQLException;

    /**
     * Fills the tables the transformation reads its definition from.
     */
    protected abstract void populateTransformationTables(OraConnection dmeConn, String name) throws SQLException;

    /**
     * The settings tables the transformation program reads, or null.
     */
    public abstract String getSettingsTable1();

    /**
     * The second settings table, or null, under the same rule as getSettingsTable1.
     */
    public abstract String getSettingsTable2();

    /**
     * Prepares the transformation for the task of the name.
     */
    public void prepare(OraConnection dmeConn, String name) throws SQLException
    {
        // Creation runs first, so the tables are named and exist before they are filled. If
        // creation throws, filling is skipped.
        createTransformationTable(dmeConn, name);
        populateTransformationTables(dmeConn, name);
    }
}
