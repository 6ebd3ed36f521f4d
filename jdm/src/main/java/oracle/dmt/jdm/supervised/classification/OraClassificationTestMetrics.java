/*
 * Exposes a classification test's results held in the inherited metrics: the accuracy and area
 * under curve values, and the names of the confusion matrix, lift and ROC tables. The confusion
 * matrix and lift are loaded from their tables on first request and then cached. A missing name, a
 * missing table or an SQL error yields null, and SQL errors are only traced. The ROC is built from
 * the stored area alone and is not cached.
 */
package oracle.dmt.jdm.supervised.classification;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.datamining.supervised.classification.ClassificationTestMetrics;
import javax.datamining.supervised.classification.ConfusionMatrix;
import javax.datamining.supervised.classification.Lift;
import javax.datamining.supervised.classification.ReceiverOperatingCharacterics;

import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.supervised.OraTestMetrics;
import oracle.dmt.jdm.utils.OraSQLUtils;
import oracle.dmt.jdm.utils.OraStringUtils;

/**
 * Test metrics of a classification model: its accuracy and confusion matrix, its lift and its
 * ROC, each read from the table the metrics name, when it was computed.
 */
public class OraClassificationTestMetrics extends OraTestMetrics implements ClassificationTestMetrics
{
    /**
     * Keys under which getNumericMetric finds the numeric metrics.
     */
    public static final String ACCURACY          = "ACCURACY";
    public static final String AREA_UNDER_CURVE  = "AREA_UNDER_CURVE";

    /**
     * {0} is replaced with the quoted table name before the statement is prepared, because a table
     * name cannot be a bind parameter.
     */
    private static final String QRY_CFM =
        "SELECT ACTUAL_TARGET_VALUE, PREDICTED_TARGET_VALUE, VALUE FROM {0}";
    /**
     * Rows come in ascending quantile order, so position i in the lift lists is the i-th quantile.
     */
    private static final String QRY_LIFT =
        "SELECT QUANTILE_NUMBER, LIFT_CUMULATIVE, TARGETS_CUMULATIVE FROM {0} ORDER BY QUANTILE_NUMBER";

    /**
     * Null means not read yet or not available, so a read that failed is tried again on the next
     * call.
     */
    private ConfusionMatrix m_confusionMatrix = null;
    private Lift            m_lift            = null;

    public OraClassificationTestMetrics(OraConnection dmeConn, OraFactory factory)
    {
        super(dmeConn, factory);
    }

    /**
     * The confusion matrix, or null when it was not computed or cannot be read.
     */
    public ConfusionMatrix getConfusionMatrix()
    {
        String table = getMetric(CFM_NAME);
        if (m_confusionMatrix != null || table == null)
            return m_confusionMatrix;
        Connection dbConn = getDatabaseConnection();
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try
        {
            // The stored name is converted to the form the database keeps before the existence
            // check and quoting.
            table = OraStringUtils.getDatabaseName(table);
            if (!OraSQLUtils.doesTableOrViewExists(dbConn, table))
                return null;
            // The accuracy comes from the stored metric and is not computed from the cells.
            OraConfusionMatrix matrix = new OraConfusionMatrix(getConnection(), table, getNumericMetric(ACCURACY));
            pStmt = dbConn.prepareStatement(QRY_CFM.replace("{0}", OraStringUtils.quoteIdentifier(table)));
            rs = pStmt.executeQuery();
            while (rs.next())
                matrix.addValue(rs.getString(1), rs.getString(2), rs.getDouble(3));
            // The cache is set only after every row has been read, so an error part way through
            // leaves it empty.
            m_confusionMatrix = matrix;
        }
        catch (SQLException sqlExp)
        {
            // The error is traced, not thrown, and the method then returns the cache, still null.
            logTrace("Failed Operation: OraClassificationTestMetrics.getConfusionMatrix: " + getName(), sqlExp);
        }
        finally
        {
            OraSQLUtils.close(rs, pStmt);
        }
        return m_confusionMatrix;
    }

    /**
     * The cumulative lift by quantile, or null when it was not computed or cannot be read.
     */
    public Lift getLift()
    {
        String table = getMetric(LFT_NAME);
        if (m_lift != null || table == null)
            return m_lift;
        Connection dbConn = getDatabaseConnection();
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try
        {
            table = OraStringUtils.getDatabaseName(table);
            if (!OraSQLUtils.doesTableOrViewExists(dbConn, table))
                return null;
            Vector lifts = new Vector();
            Vector positives = new Vector();
            pStmt = dbConn.prepareStatement(QRY_LIFT.replace("{0}", OraStringUtils.quoteIdentifier(table)));
            rs = pStmt.executeQuery();
            while (rs.next())
            {
                // Lifts and cumulative target counts are kept in parallel lists indexed by
                // quantile.
                lifts.add(new Double(rs.getDouble(2)));
                positives.add(new Long(rs.getLong(3)));
            }
            m_lift = new OraLift(getConnection(), lifts, positives);
        }
        catch (SQLException sqlExp)
        {
            logTrace("Failed Operation: OraClassificationTestMetrics.getLift: " + getName(), sqlExp);
        }
        finally
        {
            OraSQLUtils.close(rs, pStmt);
        }
        return m_lift;
    }

    /**
     * The ROC, or null when it was not computed.
     */
    public ReceiverOperatingCharacterics getROC()
    {
        final Double area = getNumericMetric(AREA_UNDER_CURVE);
        // Both the ROC table name and the area must be present; the ROC table itself is never read
        // here.
        if (getMetric(ROC_NAME) == null || area == null)
            return null;
        return new ReceiverOperatingCharacterics()
        {
            public double getAreaUnderCurve()
            {
                // The area is final so the anonymous class can capture it.
                return area.doubleValue();
            }
        };
    }
}
