/*
 * Holds the metadata of one stored prediction result and rebuilds it from the database. restore
 * looks the result up by name in a results-state view and reads the task name from each matching
 * row. It then fetches that predict task through the JDM connection and copies the task's input
 * table and schema, target attribute, output table and run times into a new object. The protected
 * setters are how restore fills the object, and callers read it back through the getters.
 */
package oracle.dmt.jdm.jdmresult;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;
import java.util.StringTokenizer;

import javax.datamining.ExecutionHandle;
import javax.datamining.JDMException;
import javax.datamining.MiningObject;
import javax.datamining.NamedObject;
import javax.datamining.resource.Connection;

import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.task.OraPredictTask;

public class OraMiningPredictResult implements MiningObject {
    /**
     * Fixed to the predict-results type; setName builds the object identifier from this type's
     * name.
     */
    private NamedObject m_objectType = OraNamedObject.predictResults;
    private String m_description = "";
    private String m_name = "";
    private String m_creatorInfo = "";
    /**
     * Stays empty until setName or setObjectIdentifier is called; setName overwrites any
     * identifier set earlier.
     */
    private String m_identifier = "";

    /**
     * Null until a creation date is set, so getCreationDate and getStartingTimestamp can return
     * null.
     */
    private Timestamp m_startingTimestamp;
    private Timestamp m_completionTimestamp;

    private String m_targetAttributeName;
    private String m_inputTableName;
    private String m_inputSchemaName;
    private String m_predictOutputTableName;
    private String m_taskName = "";

    /**
     * {result} is replaced by a quoted SQL string literal in restore; the query is not
     * parameterized.
     */
    private static final String SQL_MINING_PREDICT = "SELECT * FROM  DM4J$RESULTS_STATE_V WHERE TYPE='PRDCT' AND RESULT_NAME = {result}";
    private static final String CREATION_DATE = "CREATION_DATE";
    private static final String TASK = "TASK_NAME";

    /**
     * Package-private, so objects are created here through restore or by code in this package.
     */
    OraMiningPredictResult() {
    }

    public NamedObject getObjectType() {
        return m_objectType;
    }

    public String getDescription() {
        return m_description;
    }

    public void setDescription(String s) throws JDMException {
        m_description = s;
    }

    public String getName() {
        return m_name;
    }

    protected void setName(String s) throws JDMException {
        m_name = s;
        // The identifier is the object type's name, an underscore and the given name, so calling
        // setName again replaces any identifier set through setObjectIdentifier.
        m_identifier = getObjectType().name() + "_" + s;
    }

    public String getTaskName() {
        return m_taskName;
    }

    public void setTaskName(String s) throws JDMException {
        m_taskName = s;
    }

    protected void setCreatorInfo(String s) throws JDMException {
        m_creatorInfo = s;
    }

    public String getCreatorInfo() {
        return m_creatorInfo;
    }

    protected void setCreationDate(Date d) throws JDMException {
        // d must not be null, because getTime is called on it.
        m_startingTimestamp = new Timestamp(d.getTime());
    }

    public Date getCreationDate() {
        if (m_startingTimestamp == null) {
            return null;
        }
        // Returns a new Date each call, so changing the returned value does not alter the stored
        // timestamp.
        return new Date(m_startingTimestamp.getTime());
    }

    protected void setCompletionTimestamp(Date d) {
        m_completionTimestamp = new Timestamp(d.getTime());
    }

    /**
     * Returns the stored Timestamp itself, unlike getCreationDate, which builds a copy.
     */
    public Timestamp getCompletionTimestamp() {
        return m_completionTimestamp;
    }

    public String getObjectIdentifier() {
        return m_identifier;
    }

    protected void setObjectIdentifier(String s) throws JDMException {
        m_identifier = s;
    }

    /**
     * Restores a predict result with the given name from the database.
     *
     * @param connection a JDM connection.
     * @param objName predict result name.
     * @return a MiningObject object.
     */
    public static MiningObject restore(Connection connection, String objName) {
        // The object is returned even when nothing is found or an error occurs, so callers receive
        // a result whose fields may still be null or empty.
        OraMiningPredictResult oracleObj = new OraMiningPredictResult();

        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            java.sql.Connection dbConn = ((OraConnection) connection).getDatabaseConnection();

            String strName = objName;
            // A double-quoted name is passed through trimDoubleQuotes before it is matched against
            // RESULT_NAME; any other name is used as given.
            if (DM4JStringUtils.isDoubleQuotedString(objName)) {
                strName = DM4JStringUtils.trimDoubleQuotes(objName);
            }
            // Single quotes inside the name are doubled so that the name stays one SQL string
            // literal; for example, A'B becomes 'A''B' in the WHERE clause.
            String sqlStr = DatabaseMetadata.getReplacedString(SQL_MINING_PREDICT, "{result}",
                    "'" + DatabaseMetadata.getReplacedString(strName, "'", "''") + "'");
            st = dbConn.prepareStatement(sqlStr);
            rs = st.executeQuery();
            // Each row overwrites the fields filled by the previous one, so when several rows
            // match, the last row with a non-null task name decides the result.
            while (rs.next()) {
                String taskName = rs.getString(TASK);
                if (taskName != null) {
                    oracleObj.setTaskName(taskName);

                    // The task name is normalised by fixObjectNameWhenLoad before the task lookup,
                    // while the name kept by setTaskName is the one exactly as stored in the row.
                    String noDoubleQuotedTaskName = DMEMetadata.fixObjectNameWhenLoad(taskName);
                    OraPredictTask task = (OraPredictTask) connection.retrieveObject(noDoubleQuotedTaskName, NamedObject.task);

                    if (task != null) {
                        String inputTableName = task.getInputData();

                        String schemaName = null;
                        // input data may be qualified as schema.table
                        StringTokenizer tokenizer = new StringTokenizer(inputTableName, ".", false);
                        // For example, SALES.CUSTOMERS gives schema SALES and table CUSTOMERS;
                        // with one token, or with three or more such as A.B.C, the whole string is
                        // kept as the table name.
                        if (tokenizer.countTokens() == 2) {
                            schemaName = tokenizer.nextToken();
                            inputTableName = tokenizer.nextToken();
                            oracleObj.setInputTableName(inputTableName);
                        }
                        else {
                            oracleObj.setInputTableName(inputTableName);
                        }

                        // With no schema in the input name, the database user of the connection is
                        // used as the schema.
                        if (schemaName == null) {
                            schemaName = dbConn.getMetaData().getUserName();
                        }
                        oracleObj.setInputSchemaName(schemaName);

                        oracleObj.setTargetAttributeName(task.getTargetAttributeName());
                        oracleObj.setPredictOutputTableName(task.getOutputData());

                        ExecutionHandle execution = task.getExecutionHandle();
                        Date startDate = execution.getStartTime();
                        // Without a start time, neither the creation date nor the completion
                        // timestamp is set.
                        if (startDate != null) {
                            oracleObj.setCreationDate(startDate);

                            Integer durationInSeconds = execution.getDurationInSeconds();
                            if (durationInSeconds != null) {
                                // The completion time is the start plus the duration in
                                // milliseconds; for example, a duration of 90 seconds gives the
                                // start time plus 90000 ms.
                                Date completionDate = new Date(startDate.getTime() + (durationInSeconds * 1000));
                                oracleObj.setCompletionTimestamp(completionDate);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            // Errors are printed but not rethrown, so any fields set before the failure remain in
            // the returned object.
            ex.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (st != null) {
                    st.close();
                }
            }
            catch (Exception ex) {}
        }

        return oracleObj;
    }
    
    public Timestamp getStartingTimestamp() {
        return m_startingTimestamp;
    }

    public String getTargetAttributeName() {
        return m_targetAttributeName;
    }

    protected void setTargetAttributeName(String s) {
        m_targetAttributeName = s;
    }

    protected void setInputTableName(String s) {
        m_inputTableName = s;
    }

    public String getInputTableName() {
        return m_inputTableName;
    }

    protected void setInputSchemaName(String s) {
        m_inputSchemaName = s;
    }

    public String getSchemaName() {
        return m_inputSchemaName;
    }

    protected void setPredictOutputTableName(String s) {
        m_predictOutputTableName = s;
    }

    public String getPredictOutputTableName() {
        return m_predictOutputTableName;
    }
}
