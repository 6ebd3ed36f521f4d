/*
 * Turns the names of apply data, model, apply settings and output table into the argument rows of
 * a SQL apply job, and reads them back. prepareJobArguments retrieves the data set, settings and
 * model from the connection. It copies the table, schema, case id, the model's function name and
 * the settings' text form into fields, and asks the settings for the SQL statement to run.
 * mapJobArgs restores those fields from the rows by index. getApplyData and getApplySettings use
 * the restored fields to rebuild the data set and settings when the named objects are not at hand.
 */
package oracle.dmt.jdm.task.apply;

import java.sql.Types;

import javax.datamining.JDMException;
import javax.datamining.MiningFunction;
import javax.datamining.NamedObject;
import javax.datamining.data.PhysicalAttribute;
import javax.datamining.data.PhysicalDataSet;
import javax.datamining.task.apply.ApplySettings;
import javax.datamining.task.apply.DataSetApplyTask;

import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.OraMiningFunction;
import oracle.dmt.jdm.OraPLSQLMappings;
import oracle.dmt.jdm.base.OraApplySettings;
import oracle.dmt.jdm.base.OraModel;
import oracle.dmt.jdm.base.OraTask;
import oracle.dmt.jdm.clustering.OraClusteringApplySettings;
import oracle.dmt.jdm.data.OraPhysicalDataSet;
import oracle.dmt.jdm.featureextraction.OraFeatureExtractionApplySettings;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.supervised.classification.OraClassificationApplySettings;
import oracle.dmt.jdm.supervised.regression.OraRegressionApplySettings;
import oracle.dmt.jdm.utils.OraStringUtils;

/**
 * Applies a model to the apply data and writes the results the apply settings ask for to an
 * output table. Its job gives the SQL apply program the statement that creates the output table
 * from the model's SQL scoring functions, along with the apply settings as text, so that a
 * retrieved task still knows them.
 */
public class OraDataSetApplyTask extends OraTask implements DataSetApplyTask
{
    /**
     * These are the names given to the constructor; mapJobArgs replaces them from stored rows.
     */
    private String m_applyDataName         = null;
    private String m_modelName             = null;
    private String m_applySettingsName     = null;
    private String m_applyOutputDataName   = null;
    /**
     * Filled by prepareJobArguments from the apply data set, or by mapJobArgs. getApplyData uses
     * them as its fallback.
     */
    private String m_dataTableName         = null;
    private String m_dataSchemaName        = null;
    private String m_caseIdColumnName      = null;
    /**
     * The model's mining function under its PL/SQL name, stored in row 7. getApplySettings does
     * not read it and takes its function from the caller.
     */
    private String m_miningFunction        = null;
    /**
     * The text form of the apply settings from toJobArgument, stored in row 8. getApplySettings
     * feeds it back through fromJobArgument.
     */
    private String m_applySettingsText     = null;

    /**
     * Leaves every name null. mapJobArgs fills them from a stored argument table.
     */
    public OraDataSetApplyTask(OraConnection dmeConn, OraFactory factory)
    {
        super(dmeConn, factory);
    }

    public OraDataSetApplyTask(OraConnection dmeConn, OraFactory factory, String applyDataName,
                               String modelName, String applySettingsName, String applyOutputDataName)
        throws JDMException
    {
        super(dmeConn, factory);
        // The data, model and settings names are checked against their object kinds, and the
        // output name as a table name, before any field is set.
        getValidationHandler().validateObjectName(applyDataName, "applyDataName", NamedObject.physicalDataSet);
        getValidationHandler().validateObjectName(modelName, "modelName", NamedObject.model);
        getValidationHandler().validateObjectName(applySettingsName, "applySettingsName", NamedObject.applySettings);
        getValidationHandler().validateTableColumnName(applyOutputDataName, "applyOutputDataName");
        m_applyDataName = applyDataName;
        m_modelName = modelName;
        m_applySettingsName = applySettingsName;
        m_applyOutputDataName = applyOutputDataName;
    }

    public String getProgramName()
    {
        return SQL_APPLY_PROGRAM;
    }

    public String getModelName()
    {
        return m_modelName;
    }

    /**
     * The name of the output table, as given.
     */
    public String getApplyOutputDestination()
    {
        return m_applyOutputDataName;
    }

    /**
     * The apply data: the physical data set the connection holds under the name, or else one
     * made from the table and case id the saved task names.
     */
    public PhysicalDataSet getApplyData() throws JDMException
    {
        return getDataSet(m_applyDataName, m_dataTableName, m_dataSchemaName, m_caseIdColumnName);
    }

    /**
     * The apply settings of the task, of the kind of the given function: those the connection
     * holds under the name, or else those the saved task kept.
     */
    public ApplySettings getApplySettings(MiningFunction function) throws JDMException
    {
        OraConnection dmeConn = getConnection();
        // A stored settings object under the name wins. A null name, as mapJobArgs leaves when row
        // 6 is null, goes straight to the text fallback.
        if (m_applySettingsName != null && dmeConn.doesObjectExist(m_applySettingsName, NamedObject.applySettings))
            return (ApplySettings)dmeConn.retrieveObject(m_applySettingsName, NamedObject.applySettings);
        // The fallback creates empty settings of the function's kind, with a null factory, and
        // loads the saved text into them.
        OraApplySettings settings = createApplySettings(dmeConn, function);
        settings.fromJobArgument(m_applySettingsText);
        return settings;
    }

    private static OraApplySettings createApplySettings(OraConnection dmeConn, MiningFunction function)
    {
        // Regression, clustering and feature extraction each get their own settings class. Every
        // other function, and a null one, falls through to classification settings.
        if (MiningFunction.regression.equals(function))
            return new OraRegressionApplySettings(dmeConn, null);
        if (MiningFunction.clustering.equals(function))
            return new OraClusteringApplySettings(dmeConn, null);
        if (OraMiningFunction.featureExtraction.equals(function))
            return new OraFeatureExtractionApplySettings(dmeConn, null);
        return new OraClassificationApplySettings(dmeConn, null);
    }

    /**
     * The model, the apply data and the apply settings must exist.
     */
    protected void setupTaskInputs(String taskName) throws JDMException
    {
        OraConnection dmeConn = getConnection();
        // Looks up the apply data, with single quotes doubled in its name, and then the apply
        // settings. Neither result is kept.
        dmeConn.retrieveObject(OraStringUtils.getReplacedString(m_applyDataName, "'", "''"), NamedObject.physicalDataSet);
        dmeConn.retrieveObject(m_applySettingsName, NamedObject.applySettings);
    }

    protected void prepareJobArguments(String taskName) throws JDMException
    {
        OraConnection dmeConn = getConnection();
        // The data set name has single quotes doubled (MY'DATA becomes MY''DATA). The settings and
        // model names are passed as given.
        OraPhysicalDataSet applyData = (OraPhysicalDataSet)dmeConn.retrieveObject
            (OraStringUtils.getReplacedString(m_applyDataName, "'", "''"), NamedObject.physicalDataSet);
        OraApplySettings settings = (OraApplySettings)dmeConn.retrieveObject(m_applySettingsName,
                                                                             NamedObject.applySettings);
        OraModel model = (OraModel)dmeConn.retrieveObject(m_modelName, NamedObject.model);
        m_dataTableName = applyData.getTableName();
        m_dataSchemaName = applyData.getSchemaName();
        PhysicalAttribute caseId = applyData.getCaseIDAttribute();
        // A data set without a case id attribute gives a null case id, both in row 3 and in the
        // SQL request.
        m_caseIdColumnName = (caseId == null) ? null : caseId.getName();
        // Taken from the model, not from the settings.
        m_miningFunction = OraPLSQLMappings.getFunctionName(model.getMiningFunction());
        // Kept so that a task read back without the named settings can rebuild them.
        m_applySettingsText = settings.toJobArgument();
        // The settings build the statement from the model, case id, table, schema and output
        // names.
        String sql = settings.getApplySQL(m_modelName, m_caseIdColumnName, m_dataTableName, m_dataSchemaName,
                                          m_applyOutputDataName);

        // mapJobArgs reads rows 0 to 8 back by index, so their order must stay. APPLY_SQL in row 9
        // is not read back; it is built anew on each call.
        m_jobArgs = new Object[][]
            {{ "MODEL_NAME",          m_modelName,           new Integer(Types.VARCHAR) },
             { "DATA_TABLE_NAME",     m_dataTableName,       new Integer(Types.VARCHAR) },
             { "DATA_SCHEMA_NAME",    m_dataSchemaName,      new Integer(Types.VARCHAR) },
             { "CASE_ID_COLUMN_NAME", m_caseIdColumnName,    new Integer(Types.VARCHAR) },
             { "RESULT_TABLE_NAME",   m_applyOutputDataName, new Integer(Types.VARCHAR) },
             { "PDS_NAME",            m_applyDataName,       new Integer(Types.VARCHAR) },
             { "APPLY_SETTINGS_NAME", m_applySettingsName,   new Integer(Types.VARCHAR) },
             { "MINING_FUNCTION",     m_miningFunction,      new Integer(Types.VARCHAR) },
             { "APPLY_SETTINGS",      m_applySettingsText,   new Integer(Types.VARCHAR) },
             { "APPLY_SQL",           sql,                   new Integer(Types.VARCHAR) }
            };
        // Traces the apply statement itself rather than a program call.
        logTrace(sql, (Object[])null);
    }

    protected void mapJobArgs()
    {
        // Without stored rows the fields stay as they are.
        if (m_jobArgs == null)
            return;
        // Each field takes the value of its row: 0 model, 1 table, 2 schema, 3 case id, 4 output,
        // 5 data set, 6 settings name, 7 function, 8 settings text.
        m_modelName           = (String)m_jobArgs[0][1];
        m_dataTableName       = (String)m_jobArgs[1][1];
        m_dataSchemaName      = (String)m_jobArgs[2][1];
        m_caseIdColumnName    = (String)m_jobArgs[3][1];
        m_applyOutputDataName = (String)m_jobArgs[4][1];
        m_applyDataName       = (String)m_jobArgs[5][1];
        m_applySettingsName   = (String)m_jobArgs[6][1];
        m_miningFunction      = (String)m_jobArgs[7][1];
        m_applySettingsText   = (String)m_jobArgs[8][1];
    }
}
