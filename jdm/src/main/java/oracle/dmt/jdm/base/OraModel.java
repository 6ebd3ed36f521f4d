/*
 * Reads one mining model's metadata, build settings and signature from the database and caches
 * each on the object after the first read, and also provides the static exists, drop, rename,
 * retrieve and list operations for models. The getters load the DM_USER_MODELS row lazily through
 * loadModelInfo. retrieveObjectFromDatabase instead fills the same fields from the row it already
 * fetched, through setModelInfo. The instance getters log SQL failures and leave the value null;
 * the static methods pass SQLException to the caller or report it through the connection's
 * createException.
 */
package oracle.dmt.jdm.base;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Vector;

import javax.datamining.JDMException;
import javax.datamining.MiningAlgorithm;
import javax.datamining.MiningFunction;
import javax.datamining.MiningObject;
import javax.datamining.NamedObject;
import javax.datamining.base.BuildSettings;
import javax.datamining.base.Model;
import javax.datamining.base.ModelDetail;
import javax.datamining.data.AttributeDataType;
import javax.datamining.data.AttributeType;
import javax.datamining.data.ModelSignature;

import oracle.dmt.jdm.OraMiningFunction;
import oracle.dmt.jdm.OraMiningObject;
import oracle.dmt.jdm.OraPLSQLMappings;
import oracle.dmt.jdm.association.OraAssociationModel;
import oracle.dmt.jdm.attributeimportance.OraAttributeImportanceModel;
import oracle.dmt.jdm.clustering.OraClusteringModel;
import oracle.dmt.jdm.data.OraModelSignature;
import oracle.dmt.jdm.data.OraSignatureAttribute;
import oracle.dmt.jdm.featureextraction.OraFeatureExtractionModel;
import oracle.dmt.jdm.rbundle.OraJDMBundleKeys;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.supervised.classification.OraClassificationModel;
import oracle.dmt.jdm.supervised.regression.OraRegressionModel;
import oracle.dmt.jdm.transform.OraTransformation;
import oracle.dmt.jdm.utils.OraSQLUtils;

/**
 * A mining model of the user's schema. Its function, algorithm, creation date, build duration and
 * target come from the model view DM_USER_MODELS; its build settings, signature and details are
 * read from the mining engine when first asked for. The build transformation tells how the build
 * data was binned or normalized, so that details can be shown in the data's own terms.
 */
public class OraModel extends OraMiningObject implements Model
{
    /**
     * setModelInfo reads columns 2 to 6 by position, so the order of this SELECT list must not
     * change; doesObjectExistInDatabase reuses the query only to test for a row.
     */
    private static final String QRY_MODEL =
        "SELECT NAME, FUNCTION_NAME, ALGORITHM_NAME, CREATION_DATE, BUILD_DURATION, TARGET_ATTRIBUTE " +
        "FROM DM_USER_MODELS WHERE NAME = ?";
    /**
     * The rows come sorted by name, and the function, algorithm and date filters are applied in
     * Java, so the returned names keep that order.
     */
    private static final String QRY_MODEL_NAMES =
        "SELECT NAME, FUNCTION_NAME, ALGORITHM_NAME, CREATION_DATE FROM DM_USER_MODELS ORDER BY NAME";
    /**
     * Both table functions take the model name as their only bind value.
     */
    private static final String QRY_SETTINGS =
        "SELECT SETTING_NAME, SETTING_VALUE FROM TABLE(DBMS_DATA_MINING.GET_MODEL_SETTINGS(?))";
    private static final String QRY_SIGNATURE =
        "SELECT ATTRIBUTE_NAME, ATTRIBUTE_TYPE FROM TABLE(DBMS_DATA_MINING.GET_MODEL_SIGNATURE(?))";
    /**
     * The named-parameter blocks are run by OraSQLUtils.call, which binds the string array in
     * order, so the array must match the order of the placeholders.
     */
    private static final String DROP_MODEL =
        "BEGIN DBMS_DATA_MINING.DROP_MODEL(model_name => ?); END;";
    private static final String RENAME_MODEL =
        "BEGIN DBMS_DATA_MINING.RENAME_MODEL(model_name => ?, new_model_name => ?); END;";

    /**
     * Null until setBuildTransformation is called.
     */
    protected OraTransformation m_buildTransform = null;

    /**
     * Starts as the constructor's value and is replaced by the row's function only when
     * OraPLSQLMappings recognizes it; getMiningFunction does not load the row, so it can return
     * the constructor's value.
     */
    private MiningFunction  m_function      = null;
    private MiningAlgorithm m_algorithm     = null;
    private Integer         m_buildDuration = null;
    private String          m_target        = null;
    /**
     * True once loading has been attempted, even if it failed, so each instance queries
     * DM_USER_MODELS at most once.
     */
    private boolean         m_loaded        = false;
    /**
     * Unlike the model info, a null here means not yet read or last read failed, so the next call
     * queries again.
     */
    private BuildSettings   m_buildSettings = null;
    private ModelSignature  m_signature     = null;

    public OraModel(OraConnection dmeConn, String modelName, MiningFunction function)
    {
        // No factory is passed to the base object.
        super(dmeConn, null);
        m_function = function;
        setName(modelName);
    }

    public NamedObject getObjectType()
    {
        return NamedObject.model;
    }

    public MiningFunction getMiningFunction()
    {
        return m_function;
    }

    public MiningAlgorithm getMiningAlgorithm()
    {
        loadModelInfo();
        return m_algorithm;
    }

    public Integer getBuildDuration()
    {
        loadModelInfo();
        return m_buildDuration;
    }

    public Date getCreationDate()
    {
        loadModelInfo();
        return super.getCreationDate();
    }

    /**
     * The target attribute of a supervised model, or null.
     */
    protected String getTarget()
    {
        loadModelInfo();
        return m_target;
    }

    public void setBuildTransformation(OraTransformation buildTransform)
    {
        m_buildTransform = buildTransform;
    }

    /**
     * The settings the model was built with, read from the mining engine, as the build settings
     * object of the model's function. Null when they cannot be read.
     */
    public BuildSettings getBuildSettings()
    {
        if (m_buildSettings != null)
            return m_buildSettings;
        try
        {
            Map settings = OraSQLUtils.readNameValues(getDatabaseConnection(), QRY_SETTINGS, new String[]{getName()});
            // getTarget may run the DM_USER_MODELS query first, so a supervised model's settings
            // get its target.
            m_buildSettings = OraBuildSettings.createFromSettings(getConnection(), m_function, settings, getTarget());
        }
        catch (SQLException sqlExp)
        {
            logTrace("Failed Operation: OraModel.getBuildSettings: " + getName(), sqlExp);
        }
        return m_buildSettings;
    }

    /**
     * The attributes the model reads, from the mining engine; null when they cannot be read.
     */
    public ModelSignature getSignature()
    {
        if (m_signature != null)
            return m_signature;
        Connection dbConn = getDatabaseConnection();
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try
        {
            OraModelSignature signature = new OraModelSignature(getConnection());
            pStmt = dbConn.prepareStatement(QRY_SIGNATURE);
            pStmt.setString(1, getName());
            rs = pStmt.executeQuery();
            while (rs.next())
            {
                String type = rs.getString(2);
                // A prefix test on the engine's type name: NUMBER or BINARY_DOUBLE becomes a
                // numerical double, while VARCHAR2 or a null type becomes a categorical string.
                boolean numeric = type != null && (type.startsWith("NUMBER") || type.startsWith("FLOAT") ||
                                                   type.startsWith("BINARY") || type.startsWith("INTEGER"));
                signature.addAttribute(new OraSignatureAttribute(rs.getString(1),
                    numeric ? AttributeDataType.doubleType : AttributeDataType.stringType,
                    numeric ? AttributeType.numerical : AttributeType.categorical));
            }
            // Stored only after every row is added, so a failure partway leaves the cache null
            // rather than a partial signature.
            m_signature = signature;
        }
        catch (SQLException sqlExp)
        {
            logTrace("Failed Operation: OraModel.getSignature: " + getName(), sqlExp);
        }
        finally
        {
            OraSQLUtils.close(rs, pStmt);
        }
        return m_signature;
    }

    /**
     * Models whose algorithm has details readable in the mining API override this; the others
     * have none.
     */
    public ModelDetail getModelDetail()
    {
        // Subclasses return their own details; the base gives none.
        return null;
    }

    /**
     * Reads the model's row of DM_USER_MODELS once.
     */
    private void loadModelInfo()
    {
        if (m_loaded)
            return;
        // Set before the query so a failing query is not retried on every getter call.
        m_loaded = true;
        Connection dbConn = getDatabaseConnection();
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try
        {
            pStmt = dbConn.prepareStatement(QRY_MODEL);
            pStmt.setString(1, getName());
            rs = pStmt.executeQuery();
            // With no row, the algorithm, duration and target stay null and the function keeps its
            // constructor value.
            if (rs.next())
                setModelInfo(rs);
        }
        catch (SQLException sqlExp)
        {
            logTrace("Failed Operation: OraModel.loadModelInfo: " + getName(), sqlExp);
        }
        finally
        {
            OraSQLUtils.close(rs, pStmt);
        }
    }

    private void setModelInfo(ResultSet rs) throws SQLException
    {
        // Set here too because retrieveObjectFromDatabase calls this directly, and the getters
        // must not query again afterwards.
        m_loaded = true;
        MiningFunction function = OraPLSQLMappings.getMiningFunction(rs.getString(2));
        // An unrecognized function name keeps the existing function.
        if (function != null)
            m_function = function;
        // Mapped after the function is settled, because the algorithm is resolved within that
        // function.
        m_algorithm = OraPLSQLMappings.getMiningAlgorithm(rs.getString(3), m_function);
        Timestamp created = rs.getTimestamp(4);
        if (created != null)
            setCreationDate(new Date(created.getTime()));
        // getInt yields 0 for SQL NULL; wasNull tells an unknown duration (null) from a real 0.
        int duration = rs.getInt(5);
        m_buildDuration = rs.wasNull() ? null : new Integer(duration);
        m_target = rs.getString(6);
        // The creator is the user name of the JDBC connection, not a value from the model row.
        setCreatorInfo(getDatabaseConnection().getMetaData().getUserName());
    }

    public static boolean doesObjectExistInDatabase(OraConnection dmeConn, String name) throws SQLException
    {
        return OraSQLUtils.hasRow(dmeConn.getDatabaseConnection(), QRY_MODEL, name);
    }

    public static void removeObjectFromDatabase(OraConnection dmeConn, String name)
        throws JDMException, SQLException
    {
        OraSQLUtils.call(dmeConn.getDatabaseConnection(), DROP_MODEL, new String[]{name});
    }

    public static void renameObjectInDatabase(OraConnection dmeConn, String oldName, String newName)
        throws JDMException, SQLException
    {
        OraSQLUtils.call(dmeConn.getDatabaseConnection(), RENAME_MODEL, new String[]{oldName, newName});
    }

    /**
     * Reads a model back as the model object of its function.
     */
    public static MiningObject retrieveObjectFromDatabase(javax.datamining.resource.Connection connection,
                                                          String name) throws JDMException
    {
        // The connection must be this library's OraConnection, or the cast throws
        // ClassCastException.
        OraConnection dmeConn = (OraConnection)connection;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try
        {
            pStmt = dmeConn.getDatabaseConnection().prepareStatement(QRY_MODEL);
            pStmt.setString(1, name);
            rs = pStmt.executeQuery();
            // The row is read only once: it both chooses the subclass and, through setModelInfo,
            // fills the model.
            if (!rs.next())
                dmeConn.createException(OraJDMBundleKeys.JDM_OBJECT_NOT_FOUND, new Object[]{"model", name}, null);
            MiningFunction function = OraPLSQLMappings.getMiningFunction(rs.getString(2));
            OraModel model = null;
            // Each function maps to its own model class; feature extraction is matched through
            // OraMiningFunction's constant rather than MiningFunction's.
            if (MiningFunction.classification.equals(function))
                model = new OraClassificationModel(dmeConn, name);
            else if (MiningFunction.regression.equals(function))
                model = new OraRegressionModel(dmeConn, name);
            else if (MiningFunction.clustering.equals(function))
                model = new OraClusteringModel(dmeConn, name);
            else if (MiningFunction.association.equals(function))
                model = new OraAssociationModel(dmeConn, name);
            else if (MiningFunction.attributeImportance.equals(function))
                model = new OraAttributeImportanceModel(dmeConn, name);
            else if (OraMiningFunction.featureExtraction.equals(function))
                model = new OraFeatureExtractionModel(dmeConn, name);
            else
                dmeConn.createException(OraJDMBundleKeys.JDM_UNKNOWN_OBJECT_TYPE, new Object[]{rs.getString(2)}, null);
            // Fills the new model from the row already fetched, so its getters do not query again.
            model.setModelInfo(rs);
            return model;
        }
        catch (SQLException sqlExp)
        {
            dmeConn.createException(OraJDMBundleKeys.JDM_OPERATION_FAILED, new Object[]{"retrieveObject"}, sqlExp);
        }
        finally
        {
            OraSQLUtils.close(rs, pStmt);
        }
        // Reached only after the catch block, since the try either returns or throws.
        return null;
    }

    /**
     * Names of the models of a function and algorithm, either of them null for any, created
     * between the dates.
     */
    public static Collection getObjectNamesFromDatabase(OraConnection dmeConn, MiningFunction function,
                                                        MiningAlgorithm algorithm, Date createdAfter,
                                                        Date createdBefore) throws SQLException
    {
        Vector names = new Vector();
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try
        {
            pStmt = dmeConn.getDatabaseConnection().prepareStatement(QRY_MODEL_NAMES);
            rs = pStmt.executeQuery();
            while (rs.next())
            {
                MiningFunction modelFunction = OraPLSQLMappings.getMiningFunction(rs.getString(2));
                // A null function or algorithm accepts every model.
                if (function != null && !function.equals(modelFunction))
                    continue;
                // The row's algorithm name is mapped within the row's own function before
                // comparing.
                if (algorithm != null &&
                    !algorithm.equals(OraPLSQLMappings.getMiningAlgorithm(rs.getString(3), modelFunction)))
                    continue;
                Timestamp created = rs.getTimestamp(4);
                // A missing creation date is passed as null, and OraSQLUtils.isWithin decides it
                // together with the two bounds.
                if (OraSQLUtils.isWithin((created == null) ? null : new Date(created.getTime()),
                                         createdAfter, createdBefore))
                    names.add(rs.getString(1));
            }
        }
        finally
        {
            OraSQLUtils.close(rs, pStmt);
        }
        return names;
    }
}
