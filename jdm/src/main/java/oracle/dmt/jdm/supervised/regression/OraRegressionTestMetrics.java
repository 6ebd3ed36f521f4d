package oracle.dmt.jdm.supervised.regression;

import javax.datamining.supervised.regression.RegressionTestMetrics;

import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.supervised.OraTestMetrics;

/**
 * Test metrics of a regression model. When the target was normalized for the build, the
 * normalization details give the metrics back in the target's own scale: errors are multiplied
 * by the scale, means also shifted.
 */
public class OraRegressionTestMetrics extends OraTestMetrics implements RegressionTestMetrics
{
    public static final String MEAN_ABSOLUTE_ERROR     = "MEAN_ABSOLUTE_ERROR";
    public static final String ROOT_MEAN_SQUARED_ERROR = "ROOT_MEAN_SQUARED_ERROR";
    public static final String MEAN_ACTUAL_VALUE       = "MEAN_ACTUAL_VALUE";
    public static final String MEAN_PREDICTED_VALUE    = "MEAN_PREDICTED_VALUE";

    private Double m_shift = null;
    private Double m_scale = null;

    public OraRegressionTestMetrics(OraConnection dmeConn, OraFactory factory)
    {
        super(dmeConn, factory);
    }

    /**
     * Null shift and scale leave the metrics as stored.
     */
    public void setTargetNormalizationDetails(Double shift, Double scale)
    {
        m_shift = shift;
        m_scale = scale;
    }

    public Double getMeanAbsoluteError()
    {
        return scaleError(getNumericMetric(MEAN_ABSOLUTE_ERROR));
    }

    public Double getRMSError()
    {
        return scaleError(getNumericMetric(ROOT_MEAN_SQUARED_ERROR));
    }

    public Double getMeanActualValue()
    {
        return scaleValue(getNumericMetric(MEAN_ACTUAL_VALUE));
    }

    public Double getMeanPredictedValue()
    {
        return scaleValue(getNumericMetric(MEAN_PREDICTED_VALUE));
    }

    private Double scaleError(Double error)
    {
        // A missing metric stays null, and without a scale it is returned as stored.
        if (error == null || m_scale == null)
            return error;
        // Errors are distances, so they take the absolute scale and no shift: an error of 0.2 with
        // scale -5 becomes 1.0.
        return new Double(error.doubleValue() * Math.abs(m_scale.doubleValue()));
    }

    private Double scaleValue(Double value)
    {
        if (value == null || m_scale == null)
            return value;
        // Means are values, so they are scaled and shifted: 0.5 with scale 10 and shift 3 becomes
        // 8.0. A null shift counts as 0.
        double shift = (m_shift == null) ? 0 : m_shift.doubleValue();
        return new Double(value.doubleValue() * m_scale.doubleValue() + shift);
    }
}
