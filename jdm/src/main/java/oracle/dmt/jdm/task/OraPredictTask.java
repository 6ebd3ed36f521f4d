/*
 * Holds an input table reference, a case id column, a target column and a result table name, and
 * converts them to and from the predict job's argument rows. When the rows are built,
 * OraExplainTask's helper splits the input reference into schema and table. When they are read
 * back, the matching helper rejoins them, which restores the same reference. prepareJobArguments
 * and mapJobArgs share the row positions.
 */
package oracle.dmt.jdm.task;

import java.sql.Types;

import javax.datamining.JDMException;

import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.base.OraTask;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.utils.OraStringUtils;

/**
 * Predicts a target for every case of the input data without a model the user builds: its job
 * gives the predict program the arguments of DBMS_PREDICTIVE_ANALYTICS.PREDICT. The input data
 * is "TABLE" or "SCHEMA.TABLE", each part quoted or not.
 */
public class OraPredictTask extends OraTask
{
    private String m_inputData           = null;
    private String m_caseIdColumnName    = null;
    private String m_targetAttributeName = null;
    private String m_outputData          = null;

    public OraPredictTask(OraConnection dmeConn, OraFactory factory)
    {
        super(dmeConn, factory);
    }

    public OraPredictTask(OraConnection dmeConn, OraFactory factory, String inputData, String caseIdColumnName,
                          String targetAttributeName, String outputData) throws JDMException
    {
        super(dmeConn, factory);
        // Only the input reference is just checked for null. The case id, target and output names
        // go through table and column name validation.
        getValidationHandler().validateNotNull(inputData, "inputData");
        getValidationHandler().validateTableColumnName(caseIdColumnName, "caseIdColumnName");
        getValidationHandler().validateTableColumnName(targetAttributeName, "targetAttributeName");
        getValidationHandler().validateTableColumnName(outputData, "outputData");
        m_inputData = inputData;
        m_caseIdColumnName = caseIdColumnName;
        m_targetAttributeName = targetAttributeName;
        m_outputData = outputData;
    }

    public String getProgramName()
    {
        return PREDICT_PROGRAM;
    }

    public String getInputData()
    {
        return m_inputData;
    }

    public String getTargetAttributeName()
    {
        return m_targetAttributeName;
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
        // For SH.SALES, parts is {SH, SALES}: the table goes to row 0 and the schema to row 4.
        String[] parts = OraExplainTask.splitInputData(m_inputData);
        m_jobArgs = new Object[][]
            {{ "DATA_TABLE_NAME",     parts[1],              new Integer(Types.VARCHAR) },
             { "CASE_ID_COLUMN_NAME", m_caseIdColumnName,    new Integer(Types.VARCHAR) },
             { "TARGET_COLUMN_NAME",  m_targetAttributeName, new Integer(Types.VARCHAR) },
             { "RESULT_TABLE_NAME",   m_outputData,          new Integer(Types.VARCHAR) },
             { "DATA_SCHEMA_NAME",    parts[0],              new Integer(Types.VARCHAR) }
            };
        logTrace(OraStringUtils.getProgramCall(PREDICT_PROGRAM, m_jobArgs), (Object[])null);
    }

    protected void mapJobArgs()
    {
        if (m_jobArgs == null)
            return;
        // Row 4 holds the schema and row 0 the table. Rows 1 to 3 map straight to case id, target
        // and output.
        m_inputData           = OraExplainTask.joinInputData((String)m_jobArgs[4][1], (String)m_jobArgs[0][1]);
        m_caseIdColumnName    = (String)m_jobArgs[1][1];
        m_targetAttributeName = (String)m_jobArgs[2][1];
        m_outputData          = (String)m_jobArgs[3][1];
    }
}
