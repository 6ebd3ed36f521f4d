/*
 * Represents a feature extraction model by name and lists its feature ids. The ids are queried
 * from the NMF model details the first time they are requested and then cached on the model.
 */
package oracle.dmt.jdm.featureextraction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Vector;

import javax.datamining.JDMException;

import oracle.dmt.jdm.OraMiningFunction;
import oracle.dmt.jdm.base.OraModel;
import oracle.dmt.jdm.rbundle.OraJDMBundleKeys;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.utils.OraSQLUtils;

/**
 * A feature extraction model; its features are read from the model details.
 */
public class OraFeatureExtractionModel extends OraModel
{
    private static final String QRY_FEATURES =
        "SELECT DISTINCT FEATURE_ID FROM TABLE(DBMS_DATA_MINING.GET_MODEL_DETAILS_NMF(?)) ORDER BY FEATURE_ID";

    /**
     * Stays null until a query succeeds, so a failed read is tried again on the next call.
     */
    private Vector m_features = null;

    public OraFeatureExtractionModel(OraConnection dmeConn, String modelName)
    {
        super(dmeConn, modelName, OraMiningFunction.featureExtraction);
    }

    /**
     * The ids of the model's features, as Integer, in ascending order.
     */
    public Collection getFeatures() throws JDMException
    {
        // Later calls get the cached Vector itself rather than a copy, so every caller shares the
        // same collection.
        if (m_features != null)
            return m_features;
        Connection dbConn = getDatabaseConnection();
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try
        {
            Vector features = new Vector();
            pStmt = dbConn.prepareStatement(QRY_FEATURES);
            pStmt.setString(1, getName());
            rs = pStmt.executeQuery();
            while (rs.next())
                features.add(new Integer(rs.getInt(1)));
            // Assigned only after all rows are read, so a query that fails partway leaves no
            // partial list cached.
            m_features = features;
        }
        catch (SQLException sqlExp)
        {
            createException(OraJDMBundleKeys.JDM_MODEL_DETAILS_NOT_FOUND, new Object[]{getName()}, sqlExp);
        }
        finally
        {
            OraSQLUtils.close(rs, pStmt);
        }
        return m_features;
    }
}
