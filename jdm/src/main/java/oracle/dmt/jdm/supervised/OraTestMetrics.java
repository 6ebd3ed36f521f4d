/*
 * Static methods act on the stored table by name: existence and listing go by the TYPE tag,
 * removal reads the metrics first to find the tables they name, and retrieval reads the table
 * comment to pick the regression or classification subclass, then loads every metric row into
 * m_metrics. Instances answer their getters from that map as text, with getNumericMetric parsing
 * on demand; a new instance starts with an empty map.
 */
package oracle.dmt.jdm.supervised;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.datamining.JDMException;
import javax.datamining.MiningObject;
import javax.datamining.NamedObject;
import javax.datamining.supervised.TestMetrics;

import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.OraMiningObject;
import oracle.dmt.jdm.rbundle.OraJDMBundleKeys;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.supervised.classification.OraClassificationTestMetrics;
import oracle.dmt.jdm.supervised.regression.OraRegressionTestMetrics;
import oracle.dmt.jdm.utils.OraSQLUtils;
import oracle.dmt.jdm.utils.OraStringUtils;

/**
 * Base of the test metrics that a test task's program writes. Test metrics are a table of the
 * user's schema with one row for each metric (METRIC_NAME, METRIC_VALUE), whose comment holds
 * the mining function and the description ("Type:testMetrics;Function:CLASSIFICATION;
 * Description:..."); classification metrics name the tables of their confusion matrix, lift and
 * ROC in the rows CFM_NAME, LFT_NAME and ROC_NAME.
 */
public abstract class OraTestMetrics extends OraMiningObject implements TestMetrics
{
    /**
     * The type tag passed to isObjectOfType, renameObjectOfType and getObjectNamesOfType to pick
     * out test metrics among the schema's objects.
     */
    public static final String TYPE = "testMetrics";

    public static final String MODEL_NAME     = "MODEL_NAME";
    public static final String TEST_DATA_NAME = "TEST_DATA_NAME";
    /**
     * These three rows hold table names rather than values; removeObjectFromDatabase drops the
     * tables they name.
     */
    public static final String CFM_NAME       = "CFM_NAME";
    public static final String LFT_NAME       = "LFT_NAME";
    public static final String ROC_NAME       = "ROC_NAME";

    /**
     * Metric name to value text; retrieval replaces the whole map with the rows read.
     */
    private Map m_metrics = new HashMap();

    protected OraTestMetrics(OraConnection dmeConn, OraFactory factory)
    {
        super(dmeConn, factory);
    }

    public NamedObject getObjectType()
    {
        return NamedObject.testMetrics;
    }

    /**
     * The model tested; null for metrics computed from an apply output.
     */
    public String getModelName()
    {
        return getMetric(MODEL_NAME);
    }

    protected String getMetric(String metricName)
    {
        // Null when no row of that name was read; the cast expects every value to be text.
        return (String)m_metrics.get(metricName);
    }

    protected Double getNumericMetric(String metricName)
    {
        String value = getMetric(metricName);
        // Example: "0.85" gives 0.85, while an absent metric or text such as "N/A" gives null
        // rather than an exception.
        if (value == null)
            return null;
        try
        {
            return Double.valueOf(value);
        }
        catch (NumberFormatException nfe)
        {
            return null;
        }
    }

    public static boolean doesObjectExistInDatabase(OraConnection dmeConn, String name) throws SQLException
    {
        return OraSQLUtils.isObjectOfType(dmeConn.getDatabaseConnection(), name, TYPE);
    }

    /**
     * Drops the metrics table and the confusion matrix, lift and ROC tables it names.
     */
    public static void removeObjectFromDatabase(OraConnection dmeConn, String name)
        throws JDMException, SQLException
    {
        Connection dbConn = dmeConn.getDatabaseConnection();
        // The metrics are read before any drop, because the names of the dependent tables live
        // inside the metrics table itself.
        Map metrics = readMetrics(dbConn, name);
        String[] parts = { CFM_NAME, LFT_NAME, ROC_NAME };
        for (int i = 0; i < parts.length; i++)
        {
            String table = (String)metrics.get(parts[i]);
            if (table != null)
            {
                // Stored names are turned into their database form before the existence check; a
                // table already gone is skipped.
                table = OraStringUtils.getDatabaseName(table);
                if (OraSQLUtils.doesTableExists(dbConn, table))
                    OraSQLUtils.dropTable(dbConn, table);
            }
        }
        // Dropped last, once its rows are no longer needed.
        OraSQLUtils.dropTable(dbConn, name);
    }

    public static void renameObjectInDatabase(OraConnection dmeConn, String oldName, String newName)
        throws JDMException, SQLException
    {
        OraSQLUtils.renameObjectOfType(dmeConn, TYPE, oldName, newName);
    }

    /**
     * Reads test metrics back, as the metrics of their function.
     */
    public static MiningObject retrieveObjectFromDatabase(javax.datamining.resource.Connection connection,
                                                          String name) throws JDMException
    {
        // The connection must be an OraConnection; the cast fails otherwise.
        OraConnection dmeConn = (OraConnection)connection;
        Connection dbConn = dmeConn.getDatabaseConnection();
        try
        {
            if (!doesObjectExistInDatabase(dmeConn, name))
                dmeConn.createException(OraJDMBundleKeys.JDM_OBJECT_NOT_FOUND, new Object[]{TYPE, name}, null);
            Hashtable attributes = OraSQLUtils.parseComments(OraSQLUtils.getComments(dbConn, name));
            // Only an exact Function value of REGRESSION selects regression metrics; a missing or
            // any other value, e.g. CLASSIFICATION, gives classification metrics.
            OraTestMetrics metrics = "REGRESSION".equals(attributes.get("Function"))
                                     ? (OraTestMetrics)new OraRegressionTestMetrics(dmeConn, null)
                                     : (OraTestMetrics)new OraClassificationTestMetrics(dmeConn, null);
            // Assigns the private map directly, which the declaring class may do on a subclass
            // instance.
            metrics.m_metrics = readMetrics(dbConn, name);
            metrics.setStored(name);
            metrics.setCreationDate(OraSQLUtils.getCreationDate(dbConn, name));
            String description = (String)attributes.get("Description");
            // An empty description in the comment is kept as null.
            metrics.setDescription((description == null || description.length() == 0) ? null : description);
            return metrics;
        }
        catch (SQLException sqlExp)
        {
            dmeConn.createException(OraJDMBundleKeys.JDM_OPERATION_FAILED, new Object[]{"retrieveObject"}, sqlExp);
        }
        // Reached only when createException returns instead of throwing.
        return null;
    }

    private static Map readMetrics(Connection dbConn, String name) throws SQLException
    {
        // The table name cannot be a bind parameter, so it is quoted into the SQL text as an
        // identifier.
        return OraSQLUtils.readNameValues(dbConn, "SELECT METRIC_NAME, METRIC_VALUE FROM " +
                                                  OraStringUtils.quoteIdentifier(name), null);
    }

    public static Collection getObjectNamesFromDatabase(OraConnection dmeConn, Date createdAfter,
                                                        Date createdBefore) throws SQLException
    {
        // Both date bounds are passed through unchanged to the type-filtered name lookup.
        return OraSQLUtils.getObjectNamesOfType(dmeConn.getDatabaseConnection(), TYPE, createdAfter, createdBefore);
    }
}
