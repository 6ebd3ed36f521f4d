/*
 * Holds the options of a classification test (which of the confusion matrix, lift and ROC to
 * compute, the positive target value, the lift quantile count, an optional cost matrix and
 * per-metric table names) and turns them into the argument table of the test job. setupTaskInputs
 * checks the model exists, then prepareJobArguments loads the test data set, fills the inherited
 * table, schema and case id fields, and builds m_jobArgs as 21 ordered rows of name, value and SQL
 * type. mapJobArgs reads that table back by position into the same fields, so both methods depend
 * on one fixed row order.
 */
package oracle.dmt.jdm.supervised.classification;

import java.sql.Types;

import javax.datamining.JDMException;
import javax.datamining.NamedObject;
import javax.datamining.data.PhysicalAttribute;
import javax.datamining.supervised.classification.ClassificationTestMetricOption;
import javax.datamining.supervised.classification.ClassificationTestTask;

import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.data.OraPhysicalDataSet;
import oracle.dmt.jdm.rbundle.OraJDMBundleKeys;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.supervised.OraTestTask;
import oracle.dmt.jdm.utils.OraStringUtils;

/**
 * Tests a classification model against test data: the confusion matrix, the lift for the
 * positive target value over a number of quantiles and the ROC, each when asked for, optionally
 * weighing errors by a cost matrix.
 */
public class OraClassificationTestTask extends OraTestTask implements ClassificationTestTask
{
    /** The number of lift quantiles when none is set. */
    private static final int DEFAULT_QUANTILES = 10;

    /**
     * Each metric flag starts true, so all three metrics are computed unless computeMetric turns
     * one off.
     */
    protected boolean m_computeCFM          = true;
    protected boolean m_computeLift         = true;
    protected boolean m_computeROC          = true;
    /**
     * Sent to the job as its toString text, or null when unset.
     */
    protected Object  m_positiveTargetValue = null;
    protected int     m_numberOfQuantiles   = DEFAULT_QUANTILES;
    /**
     * Kept as set by the caller; prepareJobArguments converts it to the database name form only
     * when building the arguments.
     */
    protected String  m_costMatrixName      = null;

    /**
     * Per-metric table names set through setTableName; null means the getters below fall back to
     * the name the superclass derives from the test metrics name.
     */
    private String m_cfmName = null;
    private String m_lftName = null;
    private String m_rocName = null;

    public OraClassificationTestTask(OraConnection dmeConn, OraFactory factory) throws JDMException
    {
        super(dmeConn, factory);
    }

    protected OraClassificationTestTask(OraConnection dmeConn, OraFactory factory, String modelName,
                                        String testDataName, String testMetricsName, boolean testsModel)
        throws JDMException
    {
        super(dmeConn, factory, modelName, testDataName, testMetricsName, testsModel);
    }

    public void computeMetric(ClassificationTestMetricOption option, boolean compute)
    {
        // An option matching none of the three metrics is ignored, leaving every flag unchanged.
        if (ClassificationTestMetricOption.confusionMatrix.equals(option))
            m_computeCFM = compute;
        else if (ClassificationTestMetricOption.lift.equals(option))
            m_computeLift = compute;
        else if (ClassificationTestMetricOption.receiverOperatingCharacteristics.equals(option))
            m_computeROC = compute;
    }

    public boolean computeMetric(ClassificationTestMetricOption option)
    {
        if (ClassificationTestMetricOption.confusionMatrix.equals(option))
            return m_computeCFM;
        if (ClassificationTestMetricOption.lift.equals(option))
            return m_computeLift;
        if (ClassificationTestMetricOption.receiverOperatingCharacteristics.equals(option))
            return m_computeROC;
        // Any option other than the three metrics reports false.
        return false;
    }

    /**
     * Names the table a metric is written to, instead of the name made from the test metrics
     * name.
     */
    public void setTableName(ClassificationTestMetricOption option, String tableName) throws JDMException
    {
        // A null name skips validation and clears the override, so getCFMName and its siblings go
        // back to the derived name.
        if (tableName != null)
            getValidationHandler().validateObjectName(tableName, "tableName", NamedObject.testMetrics);
        if (ClassificationTestMetricOption.confusionMatrix.equals(option))
            m_cfmName = tableName;
        else if (ClassificationTestMetricOption.lift.equals(option))
            m_lftName = tableName;
        else if (ClassificationTestMetricOption.receiverOperatingCharacteristics.equals(option))
            m_rocName = tableName;
    }

    public Object getPositiveTargetValue()
    {
        return m_positiveTargetValue;
    }

    public void setPositiveTargetValue(Object value) throws JDMException
    {
        m_positiveTargetValue = value;
    }

    public int getNumberOfLiftQuantiles()
    {
        return m_numberOfQuantiles;
    }

    public void setNumberOfLiftQuantiles(int quantiles) throws JDMException
    {
        // A count below 1 goes to createException with the invalid-argument key, naming the
        // property and the rejected value.
        if (quantiles < 1)
            createException(OraJDMBundleKeys.JDM_INVALID_ARGUMENT,
                            new Object[]{"numberOfLiftQuantiles", Integer.toString(quantiles)}, null);
        m_numberOfQuantiles = quantiles;
    }

    public String getCostMatrixName()
    {
        return m_costMatrixName;
    }

    public void setCostMatrixName(String costMatrixName) throws JDMException
    {
        if (costMatrixName != null)
            getValidationHandler().validateObjectName(costMatrixName, "costMatrixName", NamedObject.costMatrix);
        m_costMatrixName = costMatrixName;
    }

    protected String getCFMName(String testMetricsName)
    {
        // The override wins when set, for example a table named through setTableName for the
        // confusion matrix, otherwise the superclass builds the name from testMetricsName.
        return (m_cfmName != null) ? m_cfmName : super.getCFMName(testMetricsName);
    }

    protected String getLFTName(String testMetricsName)
    {
        return (m_lftName != null) ? m_lftName : super.getLFTName(testMetricsName);
    }

    protected String getROCName(String testMetricsName)
    {
        return (m_rocName != null) ? m_rocName : super.getROCName(testMetricsName);
    }

    /**
     * The model must exist before the test is saved.
     */
    protected void setupTaskInputs(String taskName) throws JDMException
    {
        // A null model name skips the existence check entirely.
        if (m_modelName != null && !getConnection().doesObjectExist(m_modelName, NamedObject.model))
            createException(OraJDMBundleKeys.JDM_MODEL_NOT_FOUND, new Object[]{m_modelName}, null);
    }

    /**
     * The arguments of the test program, in its order; the tables of metrics not computed are
     * not named.
     */
    protected void prepareJobArguments(String taskName) throws JDMException
    {
        OraConnection dmeConn = getConnection();
        // Single quotes in the data set name are doubled before the lookup, so a'b is looked up as
        // a''b.
        OraPhysicalDataSet testData = (OraPhysicalDataSet)dmeConn.retrieveObject
                (OraStringUtils.getReplacedString(getTestDataName(), "'", "''"), NamedObject.physicalDataSet);
        m_testTableName = testData.getTableName();
        m_testTableSchemaName = testData.getSchemaName();
        PhysicalAttribute caseIdAttr = testData.getCaseIDAttribute();
        // A data set with no case id attribute sends a null case id column.
        m_caseidColumnName = (caseIdAttr == null) ? null : caseIdAttr.getName();
        String costTable = (m_costMatrixName == null) ? null : OraStringUtils.getDatabaseName(m_costMatrixName);

        // Row positions are relied on by mapJobArgs, so a row may not be inserted, removed or
        // moved without changing the indices there; every value is passed as VARCHAR text, flags
        // as Y or N, and the table name of a metric not computed is null.
        m_jobArgs = new Object[][]
            {{ "MODEL_NAME",                  m_modelName,                 new Integer(Types.VARCHAR) },
             { "DATA_TABLE_NAME",             m_testTableName,             new Integer(Types.VARCHAR) },
             { "CASE_ID_COLUMN_NAME",         m_caseidColumnName,          new Integer(Types.VARCHAR) },
             { "COMPUTE_CONFUSION_MATRIX",    m_computeCFM ? "Y" : "N",    new Integer(Types.VARCHAR) },
             { "COMPUTE_LIFT",                m_computeLift ? "Y" : "N",   new Integer(Types.VARCHAR) },
             { "COMPUTE_ROC",                 m_computeROC ? "Y" : "N",    new Integer(Types.VARCHAR) },
             { "POSITIVE_TARGET_VALUE",       (m_positiveTargetValue == null) ? null : m_positiveTargetValue.toString(), new Integer(Types.VARCHAR) },
             { "NUM_QUANTILES",               Integer.toString(m_numberOfQuantiles), new Integer(Types.VARCHAR) },
             { "TEST_METRICS_NAME",           m_testMetricsName,           new Integer(Types.VARCHAR) },
             { "PDS_NAME",                    m_testDataName,              new Integer(Types.VARCHAR) },
             { "DATA_SCHEMA_NAME",            m_testTableSchemaName,       new Integer(Types.VARCHAR) },
             { "SCORE_COLUMN_NAME",           "PREDICTION",                new Integer(Types.VARCHAR) },
             { "SCORE_CRITERION_COLUMN_NAME", "PROBABILITY",               new Integer(Types.VARCHAR) },
             { "COST_MATRIX_TABLE_NAME",      costTable,                   new Integer(Types.VARCHAR) },
             { "COST_MATRIX_SCHEMA_NAME",     null,                        new Integer(Types.VARCHAR) },
             { "ACTUAL_TARGET_COLUMN_NAME",   null,                        new Integer(Types.VARCHAR) },
             { "MINING_FUNCTION",             "CLASSIFICATION",            new Integer(Types.VARCHAR) },
             { "CFM_NAME",                    m_computeCFM ? getCFMName(m_testMetricsName) : null, new Integer(Types.VARCHAR) },
             { "LFT_NAME",                    m_computeLift ? getLFTName(m_testMetricsName) : null, new Integer(Types.VARCHAR) },
             { "ROC_NAME",                    m_computeROC ? getROCName(m_testMetricsName) : null, new Integer(Types.VARCHAR) },
             { "TEST_METRICS_DESCRIPTION",    m_testMetricsDescription,    new Integer(Types.VARCHAR) }
            };
        // Logs the call text built from the finished argument table for tracing.
        logTrace(OraStringUtils.getTestTaskCall(m_jobArgs), (Object[])null);
    }

    /**
     * Sets the values of the task from the arguments, by their positions in the program.
     */
    protected void mapJobArgs()
    {
        // Without an argument table there is nothing to read back and all fields keep their
        // values.
        if (m_jobArgs == null)
            return;
        m_modelName            = (String)m_jobArgs[0][1];
        m_testTableName        = (String)m_jobArgs[1][1];
        m_caseidColumnName     = (String)m_jobArgs[2][1];
        // Any value other than exactly Y, including null, reads back as false.
        m_computeCFM           = "Y".equals(m_jobArgs[3][1]);
        m_computeLift          = "Y".equals(m_jobArgs[4][1]);
        m_computeROC           = "Y".equals(m_jobArgs[5][1]);
        // Comes back as the string written at index 6, not the object first set.
        m_positiveTargetValue  = m_jobArgs[6][1];
        // A null count keeps the current quantile number; otherwise "10" parses to 10.
        if (m_jobArgs[7][1] != null)
            m_numberOfQuantiles = Integer.parseInt((String)m_jobArgs[7][1]);
        m_testMetricsName      = (String)m_jobArgs[8][1];
        m_testDataName         = (String)m_jobArgs[9][1];
        m_testTableSchemaName  = (String)m_jobArgs[10][1];
        // Index 13 holds the database-form table name built in prepareJobArguments; indices 11, 12
        // and 14 to 16 hold fixed values and are not read.
        m_costMatrixName       = (String)m_jobArgs[13][1];
        // After mapping, these fields hold the names that were written, so the getters return them
        // in place of freshly derived names.
        m_cfmName              = (String)m_jobArgs[17][1];
        m_lftName              = (String)m_jobArgs[18][1];
        m_rocName              = (String)m_jobArgs[19][1];
        // A table of only 20 rows has no description row and leaves the description unchanged.
        if (m_jobArgs.length >= 21)
            m_testMetricsDescription = (String)m_jobArgs[20][1];
    }
}
