/*
 * Checks how the connection reads test metrics that exist only as tables. Such metrics are a table
 * of name and value rows whose table comment marks it as testMetrics, plus a confusion matrix
 * table and a lift table named in its rows. The classification test lists, reads, describes,
 * renames and removes these metrics. The regression test reads values scaled back into the
 * target's range.
 */
package oracle.dmt.jdm.supervised;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;

import javax.datamining.JDMException;
import javax.datamining.NamedObject;
import javax.datamining.supervised.classification.ClassificationTestMetrics;
import javax.datamining.supervised.classification.ConfusionMatrix;
import javax.datamining.supervised.classification.Lift;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.supervised.regression.OraRegressionTestMetrics;
import oracle.dmt.jdm.utils.OraSQLUtils;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Test metrics as the test program leaves them (a metrics table with its confusion matrix and lift
 * tables) listed, read, described, renamed and removed through the connection.
 */
public class OraTestMetricsTest
{
    @BeforeClass
    public static void connect() throws Exception
    {
        // TM_CLAS and TM_REG carry the Type:testMetrics comment and RESULTS carries none. The
        // ROC_NAME row points at a table that is never created, while the area under the curve
        // comes from the metrics rows.
        StandInDatabase.connect("METRICS_USER",
            "CREATE TABLE TM_CLAS (METRIC_NAME VARCHAR2(30), METRIC_VALUE VARCHAR2(4000))",
            "INSERT INTO TM_CLAS VALUES ('MODEL_NAME', 'M1'), ('ACCURACY', '0.7'), ('CFM_NAME', 'DM$CTM_CLAS'), " +
            "('LFT_NAME', 'DM$LTM_CLAS'), ('ROC_NAME', 'DM$RTM_CLAS'), ('AREA_UNDER_CURVE', '0.8')",
            "COMMENT ON TABLE TM_CLAS IS 'Type:testMetrics;Function:CLASSIFICATION;Description:holdout test'",
            "CREATE TABLE DM$CTM_CLAS (ACTUAL_TARGET_VALUE VARCHAR2(10), PREDICTED_TARGET_VALUE VARCHAR2(10), VALUE NUMBER)",
            "INSERT INTO DM$CTM_CLAS VALUES ('1', '1', 5), ('1', '0', 2), ('0', '0', 3)",
            "CREATE TABLE DM$LTM_CLAS (QUANTILE_NUMBER NUMBER, LIFT_CUMULATIVE NUMBER, TARGETS_CUMULATIVE NUMBER)",
            "INSERT INTO DM$LTM_CLAS VALUES (2, 1.5, 6), (1, 2.0, 4)",
            "CREATE TABLE TM_REG (METRIC_NAME VARCHAR2(30), METRIC_VALUE VARCHAR2(4000))",
            "INSERT INTO TM_REG VALUES ('MEAN_ABSOLUTE_ERROR', '0.5'), ('MEAN_ACTUAL_VALUE', '0.25')",
            "COMMENT ON TABLE TM_REG IS 'Type:testMetrics;Function:REGRESSION;Description:'",
            "CREATE TABLE RESULTS (ID NUMBER)");
    }

    @Test
    public void classificationMetricsAreReadWithTheirTables() throws Exception
    {
        OraConnection conn = (OraConnection)DM4JConnectionManager.getConnection();
        // Only the two tables with the testMetrics comment are listed; RESULTS is not.
        assertEquals(Arrays.asList("TM_CLAS", "TM_REG"), conn.getObjectNames(NamedObject.testMetrics));
        ClassificationTestMetrics metrics = (ClassificationTestMetrics)conn.retrieveObject("tm_clas", NamedObject.testMetrics);
        assertEquals("M1", ((OraTestMetrics)metrics).getModelName());
        assertEquals("holdout test", metrics.getDescription());
        ConfusionMatrix cfm = metrics.getConfusionMatrix();
        // Accuracy is the ACCURACY row, 0.7, not a figure derived from the counts in the matrix
        // table.
        assertEquals(0.7, cfm.getAccuracy(), 0);
        // The Integer 1 matches the stored text '1' as the actual value and "0" as the predicted
        // one, giving the count 2. The pair actual '0', predicted '1' has no row and reads as 0.
        assertEquals(2, cfm.getValue(new Integer(1), "0"), 0);
        assertEquals(0, cfm.getValue("0", "1"), 0);
        Lift lift = metrics.getLift();
        // The lift rows were inserted with quantile 2 first, yet quantile 1 reads 2.0 and quantile
        // 2 reads 6 positive cases, so each value is found by its quantile number.
        assertEquals(2, lift.getNumberOfQuantiles());
        assertEquals(new Double(2.0), lift.getCumulativeLift(1));
        assertEquals(6, lift.getCumulativePositiveCases(2));
        assertEquals(0.8, metrics.getROC().getAreaUnderCurve(), 0);

        conn.setDescription("TM_CLAS", NamedObject.testMetrics, "renamed test");
        conn.renameObject("TM_CLAS", "\"Clas Test\"", NamedObject.testMetrics);
        assertEquals("renamed test", conn.getDescription("\"Clas Test\"", NamedObject.testMetrics));
        // Removing the renamed metrics drops the confusion matrix and lift tables named in its
        // rows and leaves TM_REG in place.
        conn.removeObject("\"Clas Test\"", NamedObject.testMetrics);
        assertFalse(OraSQLUtils.doesTableOrViewExists(conn.getDatabaseConnection(), "DM$CTM_CLAS"));
        assertFalse(OraSQLUtils.doesTableOrViewExists(conn.getDatabaseConnection(), "DM$LTM_CLAS"));
        assertEquals(Arrays.asList("TM_REG"), conn.getObjectNames(NamedObject.testMetrics));
    }

    @Test
    public void regressionMetricsComeBackInTheTargetScale() throws Exception
    {
        OraConnection conn = (OraConnection)DM4JConnectionManager.getConnection();
        OraRegressionTestMetrics metrics = (OraRegressionTestMetrics)conn.retrieveObject("TM_REG", NamedObject.testMetrics);
        // The empty text after Description: gives a null description, and the absent RMS error row
        // gives null.
        assertNull(metrics.getDescription());
        assertNull(metrics.getRMSError());
        // The expected values agree with reading the first argument as a shift and the second as a
        // scale. The mean 0.25 becomes 0.25 × -4 + 10 = 9, and the mean absolute error 0.5 scales
        // by 4 to 2.
        metrics.setTargetNormalizationDetails(new Double(10), new Double(-4));
        assertEquals(2, metrics.getMeanAbsoluteError().doubleValue(), 0);
        assertEquals(9, metrics.getMeanActualValue().doubleValue(), 0);
        try
        {
            // RESULTS is a table without the testMetrics comment, so it is not found as test
            // metrics.
            conn.retrieveObject("RESULTS", NamedObject.testMetrics);
            fail();
        }
        catch (JDMException e)
        {
            assertEquals("The testMetrics object RESULTS was not found.", e.getMessage());
        }
    }
}
