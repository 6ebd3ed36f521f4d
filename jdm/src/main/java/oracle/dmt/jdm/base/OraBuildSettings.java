package oracle.dmt.jdm.base;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.datamining.JDMException;
import javax.datamining.MiningFunction;
import javax.datamining.MiningObject;
import javax.datamining.NamedObject;
import javax.datamining.base.AlgorithmSettings;
import javax.datamining.base.BuildSettings;

import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.OraMiningAlgorithm;
import oracle.dmt.jdm.OraMiningObject;
import oracle.dmt.jdm.OraPLSQLMappings;
import oracle.dmt.jdm.algorithm.abn.OraABNSettings;
import oracle.dmt.jdm.association.OraAssociationSettings;
import oracle.dmt.jdm.attributeimportance.OraAttributeImportanceSettings;
import oracle.dmt.jdm.clustering.OraClusteringSettings;
import oracle.dmt.jdm.featureextraction.OraFeatureExtractionSettings;
import oracle.dmt.jdm.rbundle.OraJDMBundleKeys;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.supervised.classification.OraClassificationSettings;
import oracle.dmt.jdm.supervised.regression.OraRegressionSettings;
import oracle.dmt.jdm.utils.OraSQLUtils;
import oracle.dmt.jdm.utils.OraStringUtils;

/**
 * Base of the build settings of each mining function. Saved settings are a settings table of the
 * user's schema, one row for each setting as the mining procedures read it (ALGO_NAME and the
 * algorithm's settings), whose table comment holds the function, the target and the description:
 * "Type:buildSettings;Function:CLASSIFICATION;Target:AGE;Description:...".
 */
public abstract class OraBuildSettings extends OraMiningObject implements BuildSettings
{
    public static final String TYPE = "buildSettings";

    /**
     * Rows are limited by these column sizes: a setting name over 30 characters or a value over
     * 4000 makes its insert fail.
     */
    private static final String CREATE_SETTINGS_TABLE =
        " (SETTING_NAME VARCHAR2(30), SETTING_VALUE VARCHAR2(4000))";

    private MiningFunction    m_function               = null;
    private AlgorithmSettings m_algorithmSettings      = null;
    private int               m_desiredExecutionTime   = 0;
    private String            m_targetAttributeName    = null;

    protected OraBuildSettings(OraConnection dmeConn, OraFactory factory, MiningFunction function)
    {
        super(dmeConn, factory);
        m_function = function;
    }

    public NamedObject getObjectType()
    {
        return NamedObject.buildSettings;
    }

    public MiningFunction getMiningFunction()
    {
        return m_function;
    }

    public AlgorithmSettings getAlgorithmSettings()
    {
        return m_algorithmSettings;
    }

    /**
     * The algorithm must be one the engine offers for this function.
     */
    public void setAlgorithmSettings(AlgorithmSettings settings) throws JDMException
    {
        if (settings != null)
        {
            // The instanceof test is needed because getSettings casts the algorithm settings to
            // OraAlgorithmSettings to add their rows.
            if (!(settings instanceof OraAlgorithmSettings) ||
                !getConnection().supportsCapability(m_function, settings.getMiningAlgorithm(), null))
                createException(OraJDMBundleKeys.JDM_INVALID_ARGUMENT,
                                new Object[]{"algorithmSettings", settings.getMiningAlgorithm().name()}, null);
        }
        // Null is accepted; getSettings then names the function's default algorithm instead.
        m_algorithmSettings = settings;
    }

    /**
     * The time limit of the build in minutes; 0 means no limit.
     */
    public int getDesiredExecutionTimeInMinutes()
    {
        return m_desiredExecutionTime;
    }

    public void setDesiredExecutionTimeInMinutes(int minutes) throws JDMException
    {
        // Negative minutes are rejected; 0 is kept as no limit.
        if (minutes < 0)
            createException(OraJDMBundleKeys.JDM_INVALID_ARGUMENT,
                            new Object[]{"desiredExecutionTimeInMinutes", Integer.toString(minutes)}, null);
        m_desiredExecutionTime = minutes;
    }

    protected String getTarget()
    {
        return m_targetAttributeName;
    }

    protected void setTarget(String targetAttributeName)
    {
        m_targetAttributeName = targetAttributeName;
    }

    /**
     * The rows of the settings table: the algorithm, its settings, the build time limit and the
     * settings of the function.
     */
    public Map getSettings()
    {
        Map settings = new LinkedHashMap();
        if (m_algorithmSettings != null)
        {
            // The map keeps insertion order, so ALGO_NAME is the first row written, ahead of the
            // algorithm's own settings.
            settings.put(OraAlgorithmSettings.ALGO_NAME,
                         OraPLSQLMappings.getAlgorithmSettingValue(m_algorithmSettings.getMiningAlgorithm()));
            ((OraAlgorithmSettings)m_algorithmSettings).addSettings(settings);
            // The limit is written only for adaptive Bayes network, e.g. 30 minutes gives the row
            // ABNS_MAX_BUILD_MINUTES = "30". For other algorithms it is not saved and reads back
            // as 0.
            if (m_desiredExecutionTime > 0 &&
                OraMiningAlgorithm.adaptiveBayesNetwork.equals(m_algorithmSettings.getMiningAlgorithm()))
                settings.put(OraABNSettings.ABNS_MAX_BUILD_MINUTES, Integer.toString(m_desiredExecutionTime));
        }
        else
        {
            settings.put(OraAlgorithmSettings.ALGO_NAME,
                         OraPLSQLMappings.getAlgorithmSettingValue(OraAlgorithmSettings.getDefaultAlgorithm(m_function)));
        }
        // Function settings come last, so a key they share with the algorithm rows takes the
        // function's value.
        addFunctionSettings(settings);
        return settings;
    }

    /**
     * Adds the rows of the function's own settings.
     */
    protected void addFunctionSettings(Map settings)
    {
    }

    /**
     * Takes the function's own settings from the rows.
     */
    protected void readFunctionSettings(Map settings)
    {
    }

    /**
     * Creates in the database what the settings table refers to, before the table is written, and
     * adds the rows that name it.
     */
    protected void saveDependentObjects(OraConnection dmeConn, String name, Map settings)
        throws JDMException, SQLException
    {
    }

    /**
     * Takes what the settings table refers to back from the database.
     */
    protected void readDependentObjects(OraConnection dmeConn, Map settings) throws SQLException
    {
    }

    /**
     * Writes the settings table and its comment; existing build settings are replaced only with
     * replace, and a table or view of another kind never is.
     */
    public void saveObjectInDatabase(OraConnection dmeConn, String name, boolean replace)
        throws JDMException
    {
        Connection dbConn = dmeConn.getDatabaseConnection();
        PreparedStatement pStmt = null;
        try
        {
            // Order matters: the old table is dropped before anything new is created, and a
            // failure after the drop leaves no settings under the name.
            if (OraSQLUtils.doesTableOrViewExists(dbConn, name))
            {
                // Without replace, or when the existing table is not build settings, the existing
                // object is never dropped.
                if (!replace || !doesObjectExistInDatabase(dmeConn, name))
                    dmeConn.createException(OraJDMBundleKeys.JDM_OBJECT_EXISTS, new Object[]{TYPE, name}, null);
                removeObjectFromDatabase(dmeConn, name);
            }
            Map settings = getSettings();
            // Must run before the table is created and filled, because it adds the rows that name
            // the objects it creates.
            saveDependentObjects(dmeConn, name, settings);
            OraSQLUtils.execute(dbConn, "CREATE TABLE " + OraStringUtils.quoteIdentifier(name) + CREATE_SETTINGS_TABLE);
            pStmt = dbConn.prepareStatement("INSERT INTO " + OraStringUtils.quoteIdentifier(name) +
                                            " (SETTING_NAME, SETTING_VALUE) VALUES (?, ?)");
            Iterator it = settings.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry row = (Map.Entry)it.next();
                pStmt.setString(1, (String)row.getKey());
                pStmt.setString(2, (String)row.getValue());
                pStmt.executeUpdate();
            }
            // The comment is written after the rows; it carries the type and function that the
            // lookups by name and by function read.
            OraSQLUtils.setComments(dbConn, name, OraSQLUtils.makeComments(TYPE,
                new String[][]{ {"Function", OraPLSQLMappings.getFunctionName(m_function)},
                                {"Target", m_targetAttributeName} }, getDescription()));
            // Marked stored only once the table, rows and comment are all written.
            setStored(name);
        }
        catch (SQLException sqlExp)
        {
            dmeConn.createException(OraJDMBundleKeys.JDM_OPERATION_FAILED, new Object[]{"saveObject"}, sqlExp);
        }
        finally
        {
            // Only the statement is closed; the database connection belongs to dmeConn.
            OraSQLUtils.close(null, pStmt);
        }
    }

    /**
     * True when the table of the name is a settings table saved by this class.
     */
    public static boolean doesObjectExistInDatabase(OraConnection dmeConn, String name) throws SQLException
    {
        return OraSQLUtils.isObjectOfType(dmeConn.getDatabaseConnection(), name, TYPE);
    }

    /**
     * Drops the settings table and the tables it alone refers to.
     */
    public static void removeObjectFromDatabase(OraConnection dmeConn, String name)
        throws JDMException, SQLException
    {
        Connection dbConn = dmeConn.getDatabaseConnection();
        Map settings = readSettingsTable(dbConn, name);
        // The priors table is named by a row of the saved settings. A name whose table is already
        // gone does not stop the removal.
        String priorsTable = (String)settings.get(OraClassificationSettings.CLAS_PRIORS_TABLE_NAME);
        if (priorsTable != null && OraSQLUtils.doesTableExists(dbConn, priorsTable))
            OraSQLUtils.dropTable(dbConn, priorsTable);
        // The settings table is dropped last, since its rows were needed to find the priors table.
        OraSQLUtils.dropTable(dbConn, name);
    }

    public static void renameObjectInDatabase(OraConnection dmeConn, String oldName, String newName)
        throws JDMException, SQLException
    {
        OraSQLUtils.renameObjectOfType(dmeConn, TYPE, oldName, newName);
    }

    /**
     * Reads saved build settings back, as the object of their function.
     */
    public static MiningObject retrieveObjectFromDatabase(javax.datamining.resource.Connection connection,
                                                          String name) throws JDMException
    {
        OraConnection dmeConn = (OraConnection)connection;
        Connection dbConn = dmeConn.getDatabaseConnection();
        try
        {
            if (!doesObjectExistInDatabase(dmeConn, name))
                dmeConn.createException(OraJDMBundleKeys.JDM_OBJECT_NOT_FOUND, new Object[]{TYPE, name}, null);
            Hashtable attributes = OraSQLUtils.parseComments(OraSQLUtils.getComments(dbConn, name));
            MiningFunction function = OraPLSQLMappings.getMiningFunction((String)attributes.get("Function"));
            OraBuildSettings settings = createFromSettings(dmeConn, function, readSettingsTable(dbConn, name),
                                                           (String)attributes.get("Target"));
            settings.setStored(name);
            settings.setCreationDate(OraSQLUtils.getCreationDate(dbConn, name));
            String description = (String)attributes.get("Description");
            // An empty description in the comment is returned as null.
            settings.setDescription((description == null || description.length() == 0) ? null : description);
            return settings;
        }
        catch (SQLException sqlExp)
        {
            dmeConn.createException(OraJDMBundleKeys.JDM_OPERATION_FAILED, new Object[]{"retrieveObject"}, sqlExp);
        }
        return null;
    }

    /**
     * Makes the build settings of a function from the rows of a settings table, as saved settings
     * and built models hold them.
     */
    public static OraBuildSettings createFromSettings(OraConnection dmeConn, MiningFunction function,
                                                      Map settings, String target) throws SQLException
    {
        OraBuildSettings buildSettings = null;
        // Any function not matched here, including null, gets feature extraction settings.
        if (MiningFunction.classification.equals(function))
            buildSettings = new OraClassificationSettings(dmeConn, null);
        else if (MiningFunction.regression.equals(function))
            buildSettings = new OraRegressionSettings(dmeConn, null);
        else if (MiningFunction.clustering.equals(function))
            buildSettings = new OraClusteringSettings(dmeConn, null);
        else if (MiningFunction.association.equals(function))
            buildSettings = new OraAssociationSettings(dmeConn, null);
        else if (MiningFunction.attributeImportance.equals(function))
            buildSettings = new OraAttributeImportanceSettings(dmeConn, null);
        else
            buildSettings = new OraFeatureExtractionSettings(dmeConn, null);
        // Fields are set directly, so the capability and range checks of the setters are not
        // applied to stored values.
        buildSettings.m_targetAttributeName = target;
        buildSettings.m_algorithmSettings = OraAlgorithmSettings.createFromSettings(dmeConn, function, settings);
        // The time limit comes back only from the ABNS_MAX_BUILD_MINUTES row, so settings of other
        // algorithms keep 0.
        Long minutes = OraAlgorithmSettings.getLong(settings, OraABNSettings.ABNS_MAX_BUILD_MINUTES);
        if (minutes != null)
            buildSettings.m_desiredExecutionTime = minutes.intValue();
        buildSettings.readFunctionSettings(settings);
        // Dependent objects are read after the function's settings, from the same rows.
        buildSettings.readDependentObjects(dmeConn, settings);
        return buildSettings;
    }

    /**
     * Names of the saved build settings, optionally of one function and created between the
     * dates.
     */
    public static Collection getObjectNamesFromDatabase(OraConnection dmeConn, Date createdAfter,
                                                        Date createdBefore, MiningFunction function)
        throws SQLException
    {
        Connection dbConn = dmeConn.getDatabaseConnection();
        Vector names = OraSQLUtils.getObjectNamesOfType(dbConn, TYPE, createdAfter, createdBefore);
        // Walks backwards so removing an element does not skip the next one; with no function the
        // loop does not run and all names are returned.
        for (int i = names.size() - 1; function != null && i >= 0; i--)
        {
            Hashtable attributes = OraSQLUtils.parseComments(OraSQLUtils.getComments(dbConn, (String)names.elementAt(i)));
            if (!function.equals(OraPLSQLMappings.getMiningFunction((String)attributes.get("Function"))))
                names.removeElementAt(i);
        }
        return names;
    }

    /**
     * The rows of a settings table, setting name to value, in the order stored.
     */
    public static Map readSettingsTable(Connection dbConn, String name) throws SQLException
    {
        return OraSQLUtils.readNameValues(dbConn, "SELECT SETTING_NAME, SETTING_VALUE FROM " +
                                                  OraStringUtils.quoteIdentifier(name), null);
    }
}
