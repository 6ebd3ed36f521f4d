package oracle.dmt.jdm.supervised.classification;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.datamining.JDMException;
import javax.datamining.MiningFunction;
import javax.datamining.data.AttributeDataType;
import javax.datamining.supervised.classification.ClassificationSettings;

import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.base.OraBuildSettings;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.resource.OraValidationHandler;
import oracle.dmt.jdm.utils.OraSQLUtils;
import oracle.dmt.jdm.utils.OraStringUtils;

/**
 * Classification build settings: the target, the prior probabilities of its values and the cost
 * matrix to use. The priors are saved in a table of their own (TARGET_VALUE, PRIOR_PROBABILITY)
 * that the CLAS_PRIORS_TABLE_NAME setting names; the cost matrix is named by CLAS_COST_TABLE_NAME.
 */
public class OraClassificationSettings extends OraBuildSettings implements ClassificationSettings
{
    public static final String CLAS_PRIORS_TABLE_NAME = "CLAS_PRIORS_TABLE_NAME";
    public static final String CLAS_COST_TABLE_NAME   = "CLAS_COST_TABLE_NAME";

    /**
     * Appended to the settings name to name the priors table, so each saved settings gets a priors
     * table of its own.
     */
    private static final String PRIORS_TABLE_SUFFIX = "_PR";

    private String m_costMatrixName = null;
    private Map    m_priors         = null;

    public OraClassificationSettings(OraConnection dmeConn, OraFactory factory)
    {
        super(dmeConn, factory, MiningFunction.classification);
    }

    public String getTargetAttributeName()
    {
        return getTarget();
    }

    public void setTargetAttributeName(String name) throws JDMException
    {
        if (name != null)
            getValidationHandler().validateTableColumnName(name, "targetAttributeName");
        setTarget(name);
    }

    public String getCostMatrixName()
    {
        return m_costMatrixName;
    }

    /**
     * The name of a saved cost matrix, kept as the database stores it.
     */
    public void setCostMatrixName(String costMatrixName) throws JDMException
    {
        m_costMatrixName = (costMatrixName == null) ? null : OraStringUtils.processQuotedName(costMatrixName);
    }

    /**
     * The priors of the target's values, or null when none are set or the attribute is not the
     * target.
     */
    public Map getPriorProbabilitiesMap(String targetAttributeName) throws JDMException
    {
        if (m_priors == null || !isTarget(targetAttributeName))
            return null;
        return m_priors;
    }

    /**
     * Sets the priors of the target's values, target value to probability; the attribute becomes
     * the target when none is set.
     */
    public void setPriorProbabilitiesMap(String targetAttributeName, Map priorProbabilities)
        throws JDMException
    {
        // With no target yet, the attribute becomes the target and its name is validated.
        // Otherwise it must name the current target.
        if (getTarget() == null)
            setTargetAttributeName(targetAttributeName);
        else if (!isTarget(targetAttributeName))
            createException(oracle.dmt.jdm.rbundle.OraJDMBundleKeys.JDM_INVALID_ARGUMENT,
                            new Object[]{"targetAttributeName", targetAttributeName}, null);
        // The map is copied, so later changes to the caller's map do not reach these settings;
        // null clears the priors.
        m_priors = (priorProbabilities == null) ? null : new HashMap(priorProbabilities);
    }

    private boolean isTarget(String attributeName)
    {
        String target = getTarget();
        // A null name matches only when no target is set either.
        if (target == null || attributeName == null)
            return target == attributeName;
        // Compared by database name, so two spellings that give the same database name count as
        // the same target.
        return OraStringUtils.getDatabaseName(target).equals(OraStringUtils.getDatabaseName(attributeName));
    }

    protected void addFunctionSettings(Map settings)
    {
        if (m_costMatrixName != null)
            settings.put(CLAS_COST_TABLE_NAME, m_costMatrixName);
    }

    protected void readFunctionSettings(Map settings)
    {
        // A missing row gives null, which clears any cost matrix name held before.
        m_costMatrixName = (String)settings.get(CLAS_COST_TABLE_NAME);
    }

    /**
     * Writes the priors table, named after the settings table, and adds the row naming it; its
     * comment notes whether the target values are numbers.
     */
    protected void saveDependentObjects(OraConnection dmeConn, String name, Map settings)
        throws JDMException, SQLException
    {
        // Null or empty priors write no table and no CLAS_PRIORS_TABLE_NAME row.
        if (m_priors == null || m_priors.isEmpty())
            return;
        Connection dbConn = dmeConn.getDatabaseConnection();
        String priorsTable = name + PRIORS_TABLE_SUFFIX;
        // The name is cut to the identifier limit less the 3 characters of "_PR", so the suffix
        // always fits.
        if (priorsTable.length() > OraValidationHandler.MAX_IDENTIFIER_LENGTH)
            priorsTable = name.substring(0, OraValidationHandler.MAX_IDENTIFIER_LENGTH - PRIORS_TABLE_SUFFIX.length()) + PRIORS_TABLE_SUFFIX;
        // A table of the same name is dropped first, so saving again replaces the earlier priors.
        if (OraSQLUtils.doesTableExists(dbConn, priorsTable))
            OraSQLUtils.dropTable(dbConn, priorsTable);
        OraSQLUtils.execute(dbConn, "CREATE TABLE " + OraStringUtils.quoteIdentifier(priorsTable) +
                                    " (TARGET_VALUE VARCHAR2(4000), PRIOR_PROBABILITY NUMBER)");
        PreparedStatement pStmt = null;
        try
        {
            pStmt = dbConn.prepareStatement("INSERT INTO " + OraStringUtils.quoteIdentifier(priorsTable) +
                                            " (TARGET_VALUE, PRIOR_PROBABILITY) VALUES (?, ?)");
            // Stays true only while every key is a Number; one non-numeric key saves all keys as
            // strings.
            boolean numeric = true;
            Iterator it = m_priors.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry entry = (Map.Entry)it.next();
                numeric = numeric && entry.getKey() instanceof Number;
                // Written with formatValue, so the key 1.0 is stored as "1", the way cost matrices
                // store target values.
                pStmt.setString(1, OraCostMatrix.formatValue(entry.getKey()));
                // Each value must be a Number.
                pStmt.setDouble(2, ((Number)entry.getValue()).doubleValue());
                pStmt.executeUpdate();
            }
            // The comment is what readDependentObjects checks to turn the keys back into numbers.
            if (numeric)
                OraSQLUtils.setComments(dbConn, priorsTable, OraSQLUtils.makeComments("priors",
                    new String[][]{ {"DataType", AttributeDataType.doubleType.name()} }, null));
        }
        finally
        {
            // The statement is closed even when an insert fails.
            OraSQLUtils.close(null, pStmt);
        }
        // The row naming the table is added only after every prior is written.
        settings.put(CLAS_PRIORS_TABLE_NAME, priorsTable);
    }

    /**
     * Reads the priors from the table the settings name, if it is still there; numeric target
     * values come back as Double.
     */
    protected void readDependentObjects(OraConnection dmeConn, Map settings) throws SQLException
    {
        String priorsTable = (String)settings.get(CLAS_PRIORS_TABLE_NAME);
        Connection dbConn = dmeConn.getDatabaseConnection();
        // With no table named, or the table gone, any priors already held are kept.
        if (priorsTable == null || !OraSQLUtils.doesTableOrViewExists(dbConn, priorsTable))
            return;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try
        {
            pStmt = dbConn.prepareStatement("SELECT TARGET_VALUE, PRIOR_PROBABILITY FROM " +
                                            OraStringUtils.quoteIdentifier(priorsTable));
            // Only tables marked double are read as numbers, so an Integer key 1, stored as "1",
            // comes back as the Double 1.0.
            boolean numeric = AttributeDataType.doubleType.name().equals(
                OraSQLUtils.parseComments(OraSQLUtils.getComments(dbConn, priorsTable)).get("DataType"));
            rs = pStmt.executeQuery();
            // Replaces the priors held before with those in the table.
            m_priors = new HashMap();
            while (rs.next())
                m_priors.put(numeric ? (Object)Double.valueOf(rs.getString(1)) : rs.getString(1),
                             Double.valueOf(rs.getDouble(2)));
        }
        finally
        {
            OraSQLUtils.close(rs, pStmt);
        }
    }
}
