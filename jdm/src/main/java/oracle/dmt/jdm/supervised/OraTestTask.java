package oracle.dmt.jdm.supervised;

import javax.datamining.JDMException;
import javax.datamining.NamedObject;
import javax.datamining.data.PhysicalDataSet;
import javax.datamining.supervised.TestTask;

import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.base.OraTask;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.resource.OraValidationHandler;
import oracle.dmt.jdm.utils.OraStringUtils;

/**
 * Base of the tasks that test a model, or the output of an apply, against data whose target is
 * known; the test program writes the test metrics under their name and, for classification, the
 * confusion matrix, lift and ROC tables named from it.
 */
public abstract class OraTestTask extends OraTask implements TestTask
{
    protected String m_modelName              = null;
    protected String m_testDataName           = null;
    protected String m_testMetricsName        = null;
    protected String m_testMetricsDescription = null;
    protected String m_testTableName          = null;
    protected String m_testTableSchemaName    = null;
    protected String m_caseidColumnName       = null;

    /** Whether the task tests a model, which must then be named. */
    private boolean m_testsModel = true;

    protected OraTestTask(OraConnection dmeConn, OraFactory factory) throws JDMException
    {
        super(dmeConn, factory);
    }

    /**
     * When testsModel is false the model name is neither validated nor set, so getModelName stays
     * null.
     */
    protected OraTestTask(OraConnection dmeConn, OraFactory factory, String modelName, String testDataName,
                          String testMetricsName, boolean testsModel) throws JDMException
    {
        super(dmeConn, factory);
        m_testsModel = testsModel;
        if (testsModel)
            setModelName(modelName);
        setTestDataName(testDataName);
        setTestMetricsName(testMetricsName);
    }

    public String getProgramName()
    {
        return TEST_PROGRAM;
    }

    public String getModelName()
    {
        return m_modelName;
    }

    public void setModelName(String modelName) throws JDMException
    {
        getValidationHandler().validateObjectName(modelName, "modelName", NamedObject.model);
        m_modelName = modelName;
    }

    public String getTestDataName()
    {
        return m_testDataName;
    }

    public void setTestDataName(String testDataName) throws JDMException
    {
        getValidationHandler().validateObjectName(testDataName, "testDataName", NamedObject.physicalDataSet);
        m_testDataName = testDataName;
    }

    public String getTestMetricsName()
    {
        return m_testMetricsName;
    }

    public void setTestMetricsName(String testMetricsName) throws JDMException
    {
        getValidationHandler().validateObjectName(testMetricsName, "testMetricsName", NamedObject.testMetrics);
        m_testMetricsName = testMetricsName;
    }

    /**
     * The test data: the physical data set the connection holds under the name, or else one
     * made from the table and case id the saved task names.
     */
    public PhysicalDataSet getTestData() throws JDMException
    {
        return getDataSet(m_testDataName, m_testTableName, m_testTableSchemaName, m_caseidColumnName);
    }

    /**
     * The name of a table of the test, made from a prefix and the test metrics name and kept
     * within the length of a database name; a quoted name keeps its quotes.
     */
    protected static String getTableName(String prefix, String testMetricsName)
    {
        // Without a test metrics name there is no table name.
        if (testMetricsName == null)
            return null;
        if (OraStringUtils.isDoubleQuoted(testMetricsName))
        {
            String name = "\"" + prefix + OraStringUtils.trimDoubleQuotes(testMetricsName) + "\"";
            // The result is kept to 32 characters, quotes included. For example, DM$C and a
            // 30-character quoted name make 36, cut to the first 31 plus a closing quote.
            if (name.length() > 32)
                name = name.substring(0, 31) + "\"";
            return name;
        }
        // Unquoted names are upper-cased, the form the database keeps them in, and cut to
        // MAX_IDENTIFIER_LENGTH.
        String name = prefix + testMetricsName.toUpperCase();
        return (name.length() > OraValidationHandler.MAX_IDENTIFIER_LENGTH) ? name.substring(0, OraValidationHandler.MAX_IDENTIFIER_LENGTH) : name;
    }

    /**
     * Prefix DM$C names the confusion matrix table, DM$L the lift table and DM$R the ROC table.
     */
    protected String getCFMName(String testMetricsName)
    {
        return getTableName("DM$C", testMetricsName);
    }

    protected String getLFTName(String testMetricsName)
    {
        return getTableName("DM$L", testMetricsName);
    }

    protected String getROCName(String testMetricsName)
    {
        return getTableName("DM$R", testMetricsName);
    }
}
