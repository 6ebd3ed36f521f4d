/*
 * Turns the names of build data, build settings and model into the argument rows of a scheduled
 * build job, and reads them back. The constructors validate and store the three names.
 * prepareJobArguments retrieves the physical data set and the settings from the connection, copies
 * the table, schema and case id out of the data set, and fills m_jobArgs. mapJobArgs reads the
 * same row positions back into the fields. getBuildData uses those copied fields for its fallback,
 * so it depends on one of these two methods having run.
 */
package oracle.dmt.jdm.task;

import java.sql.Types;

import javax.datamining.JDMException;
import javax.datamining.NamedObject;
import javax.datamining.data.PhysicalAttribute;
import javax.datamining.data.PhysicalDataSet;
import javax.datamining.task.BuildTask;

import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.OraPLSQLMappings;
import oracle.dmt.jdm.base.OraBuildSettings;
import oracle.dmt.jdm.base.OraTask;
import oracle.dmt.jdm.data.OraPhysicalDataSet;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.utils.OraStringUtils;

/**
 * Builds a model from the build data with saved build settings. Its job passes the build
 * program the arguments of DBMS_DATA_MINING.CREATE_MODEL (model, function, data table, case id,
 * target, settings table and their schemas) and the name of the physical data set.
 */
public class OraBuildTask extends OraTask implements BuildTask
{
    /**
     * These are the names given to the constructor. mapJobArgs overwrites them, and the three
     * fields below, from a stored argument table.
     */
    private String m_buildDataName     = null;
    private String m_buildSettingsName = null;
    private String m_modelName         = null;
    /**
     * Copied from the build data set by prepareJobArguments, or read back by mapJobArgs. They stay
     * null until one of those runs, and getBuildData then passes nulls for its fallback.
     */
    private String m_dataTableName     = null;
    private String m_dataSchemaName    = null;
    private String m_caseIdColumnName  = null;

    /**
     * Leaves every name null. mapJobArgs can fill them from a job argument table.
     */
    public OraBuildTask(OraConnection dmeConn, OraFactory factory)
    {
        super(dmeConn, factory);
    }

    public OraBuildTask(OraConnection dmeConn, OraFactory factory, String buildDataName,
                        String buildSettingsName, String modelName) throws JDMException
    {
        super(dmeConn, factory);
        // Each name is checked against the kind of object it must name before any field is
        // assigned.
        getValidationHandler().validateObjectName(buildDataName, "buildDataName", NamedObject.physicalDataSet);
        getValidationHandler().validateObjectName(buildSettingsName, "buildSettingsName", NamedObject.buildSettings);
        getValidationHandler().validateObjectName(modelName, "modelName", NamedObject.model);
        m_buildDataName = buildDataName;
        m_buildSettingsName = buildSettingsName;
        m_modelName = modelName;
    }

    public String getProgramName()
    {
        return BUILD_PROGRAM;
    }

    public String getModelName()
    {
        return m_modelName;
    }

    /**
     * The build data: the physical data set the connection holds under the name, or else one
     * made from the table and case id the saved task names.
     */
    public PhysicalDataSet getBuildData() throws JDMException
    {
        return getDataSet(m_buildDataName, m_dataTableName, m_dataSchemaName, m_caseIdColumnName);
    }

    /**
     * The build data and the build settings must exist.
     */
    protected void setupTaskInputs(String taskName) throws JDMException
    {
        // Only the physical data set is looked up here, by its name with each single quote doubled
        // (MY'DATA becomes MY''DATA). The returned object is not kept.
        getConnection().retrieveObject(OraStringUtils.getReplacedString(m_buildDataName, "'", "''"),
                                       NamedObject.physicalDataSet);
    }

    protected void prepareJobArguments(String taskName) throws JDMException
    {
        OraConnection dmeConn = getConnection();
        // The data set name is looked up with single quotes doubled, as in setupTaskInputs; the
        // settings name is passed as given. A returned object of any other class fails the cast.
        OraPhysicalDataSet buildData = (OraPhysicalDataSet)dmeConn.retrieveObject
            (OraStringUtils.getReplacedString(m_buildDataName, "'", "''"), NamedObject.physicalDataSet);
        OraBuildSettings settings = (OraBuildSettings)dmeConn.retrieveObject(m_buildSettingsName,
                                                                             NamedObject.buildSettings);
        m_dataTableName = buildData.getTableName();
        m_dataSchemaName = buildData.getSchemaName();
        PhysicalAttribute caseId = buildData.getCaseIDAttribute();
        // A data set without a case id attribute yields a null CASE_ID_COLUMN_NAME.
        m_caseIdColumnName = (caseId == null) ? null : caseId.getName();

        // Each row holds the argument name, its value and its SQL type, which is VARCHAR in every
        // row. mapJobArgs reads the values back by row index, so the rows must keep this order.
        // SETTINGS_SCHEMA_NAME is always null, and TARGET_COLUMN_NAME is null for settings without
        // a target.
        m_jobArgs = new Object[][]
            {{ "MODEL_NAME",           m_modelName,                    new Integer(Types.VARCHAR) },
             { "MINING_FUNCTION",      OraPLSQLMappings.getFunctionName(settings.getMiningFunction()), new Integer(Types.VARCHAR) },
             { "DATA_TABLE_NAME",      m_dataTableName,                new Integer(Types.VARCHAR) },
             { "CASE_ID_COLUMN_NAME",  m_caseIdColumnName,             new Integer(Types.VARCHAR) },
             { "TARGET_COLUMN_NAME",   getTarget(settings),            new Integer(Types.VARCHAR) },
             { "SETTINGS_TABLE_NAME",  m_buildSettingsName,            new Integer(Types.VARCHAR) },
             { "DATA_SCHEMA_NAME",     m_dataSchemaName,               new Integer(Types.VARCHAR) },
             { "SETTINGS_SCHEMA_NAME", null,                           new Integer(Types.VARCHAR) },
             { "PDS_NAME",             m_buildDataName,                new Integer(Types.VARCHAR) }
            };
        // Traces the program call text built from the same rows.
        logTrace(OraStringUtils.getProgramCall(BUILD_PROGRAM, m_jobArgs), (Object[])null);
    }

    /**
     * The target of the settings of a supervised function, or null.
     */
    private static String getTarget(OraBuildSettings settings)
    {
        // Checks run against the JDM settings interfaces in the order classification, regression,
        // attribute importance. The first one the object implements supplies the target, and any
        // other kind falls through to null.
        if (settings instanceof javax.datamining.supervised.classification.ClassificationSettings)
            return ((javax.datamining.supervised.classification.ClassificationSettings)settings).getTargetAttributeName();
        if (settings instanceof javax.datamining.supervised.regression.RegressionSettings)
            return ((javax.datamining.supervised.regression.RegressionSettings)settings).getTargetAttributeName();
        if (settings instanceof javax.datamining.attributeimportance.AttributeImportanceSettings)
            return ((javax.datamining.attributeimportance.AttributeImportanceSettings)settings).getTargetAttributeName();
        return null;
    }

    protected void mapJobArgs()
    {
        // A task with no stored arguments keeps its current fields.
        if (m_jobArgs == null)
            return;
        // Rows 0, 2, 3, 5, 6 and 8 map to model, table, case id, settings, schema and data set
        // name. MINING_FUNCTION (row 1), TARGET_COLUMN_NAME (row 4) and SETTINGS_SCHEMA_NAME (row
        // 7) are not kept in fields.
        m_modelName         = (String)m_jobArgs[0][1];
        m_dataTableName     = (String)m_jobArgs[2][1];
        m_caseIdColumnName  = (String)m_jobArgs[3][1];
        m_buildSettingsName = (String)m_jobArgs[5][1];
        m_dataSchemaName    = (String)m_jobArgs[6][1];
        m_buildDataName     = (String)m_jobArgs[8][1];
    }
}
