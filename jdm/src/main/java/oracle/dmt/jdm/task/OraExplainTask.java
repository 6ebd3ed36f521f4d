/*
 * Holds an input table reference, the column to explain and a result table name, and converts them
 * to and from the explain job's argument rows. prepareJobArguments splits the input reference into
 * schema and table. mapJobArgs joins them back at the same single dot, so the stored reference
 * comes back unchanged. The split and join helpers are package-private and also used by the
 * predict task.
 */
package oracle.dmt.jdm.task;

import java.sql.Types;

import javax.datamining.JDMException;

import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.base.OraTask;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.utils.OraStringUtils;

/**
 * Ranks the attributes of the input data by how well they explain one of them: its job gives the
 * explain program the arguments of DBMS_PREDICTIVE_ANALYTICS.EXPLAIN. The input data is "TABLE"
 * or "SCHEMA.TABLE", each part quoted or not.
 */
public class OraExplainTask extends OraTask
{
    private String m_inputData            = null;
    private String m_explainAttributeName = null;
    private String m_outputData           = null;

    public OraExplainTask(OraConnection dmeConn, OraFactory factory)
    {
        super(dmeConn, factory);
    }

    public OraExplainTask(OraConnection dmeConn, OraFactory factory, String inputData,
                          String explainAttributeName, String outputData) throws JDMException
    {
        super(dmeConn, factory);
        // The input reference is only checked for null. The other two names go through table and
        // column name validation.
        getValidationHandler().validateNotNull(inputData, "inputData");
        getValidationHandler().validateTableColumnName(explainAttributeName, "explainAttributeName");
        getValidationHandler().validateTableColumnName(outputData, "outputData");
        m_inputData = inputData;
        m_explainAttributeName = explainAttributeName;
        m_outputData = outputData;
    }

    public String getProgramName()
    {
        return EXPLAIN_PROGRAM;
    }

    public String getInputData()
    {
        return m_inputData;
    }

    public String getExplainAttributeName()
    {
        return m_explainAttributeName;
    }

    public String getOutputData()
    {
        return m_outputData;
    }

    /**
     * Nothing is looked up or prepared before the arguments are built.
     */
    protected void setupTaskInputs(String taskName) throws JDMException
    {
    }

    protected void prepareJobArguments(String taskName) throws JDMException
    {
        // parts[0] is the schema (null if there is none) and parts[1] the table. The table goes in
        // row 0 and the schema in row 3.
        String[] parts = splitInputData(m_inputData);
        m_jobArgs = new Object[][]
            {{ "DATA_TABLE_NAME",     parts[1],               new Integer(Types.VARCHAR) },
             { "EXPLAIN_COLUMN_NAME", m_explainAttributeName, new Integer(Types.VARCHAR) },
             { "RESULT_TABLE_NAME",   m_outputData,           new Integer(Types.VARCHAR) },
             { "DATA_SCHEMA_NAME",    parts[0],               new Integer(Types.VARCHAR) }
            };
        logTrace(OraStringUtils.getProgramCall(EXPLAIN_PROGRAM, m_jobArgs), (Object[])null);
    }

    protected void mapJobArgs()
    {
        if (m_jobArgs == null)
            return;
        // Rows are read by index: row 3 is the schema and row 0 the table, rejoined with a dot.
        m_inputData            = joinInputData((String)m_jobArgs[3][1], (String)m_jobArgs[0][1]);
        m_explainAttributeName = (String)m_jobArgs[1][1];
        m_outputData           = (String)m_jobArgs[2][1];
    }

    /**
     * Splits "SCHEMA.TABLE" at the dot outside quotes into schema and table; without a schema the
     * first part is null.
     */
    static String[] splitInputData(String inputData)
    {
        // quoted flips at each double quote, so a dot inside quotes is skipped. "MY.S".T gives
        // {"MY.S", T} with the quotes kept, SCOTT.EMP gives {SCOTT, EMP}, and A.B.C splits only at
        // the first dot into {A, B.C}. A null input skips the loop and gives {null, null}.
        boolean quoted = false;
        for (int i = 0; inputData != null && i < inputData.length(); i++)
        {
            char c = inputData.charAt(i);
            if (c == '"')
                quoted = !quoted;
            else if (c == '.' && !quoted)
                return new String[]{inputData.substring(0, i), inputData.substring(i + 1)};
        }
        return new String[]{null, inputData};
    }

    static String joinInputData(String schema, String table)
    {
        // Reverses splitInputData. A null schema returns the table alone, so EMP with no schema
        // stays EMP, and A with B.C becomes A.B.C again.
        return (schema == null) ? table : schema + "." + table;
    }
}
