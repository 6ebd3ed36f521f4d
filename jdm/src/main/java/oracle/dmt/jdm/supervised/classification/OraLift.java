/*
 * Holds per-quantile cumulative lift and positive-case counts in two parallel vectors, with
 * callers numbering quantiles from 1 and checkQuantile rejecting numbers outside that range.
 */
package oracle.dmt.jdm.supervised.classification;

import java.util.Vector;

import javax.datamining.JDMException;
import javax.datamining.supervised.classification.Lift;

import oracle.dmt.jdm.OraDMObject;
import oracle.dmt.jdm.rbundle.OraJDMBundleKeys;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * The cumulative lift and number of positive cases of each quantile, numbered from 1, as read from
 * a lift table.
 */
public class OraLift extends OraDMObject implements Lift
{
    /**
     * Element q-1 of each vector belongs to quantile q; both are expected to have the same length.
     */
    private Vector m_cumulativeLifts;
    private Vector m_cumulativePositives;

    OraLift(OraConnection dmeConn, Vector cumulativeLifts, Vector cumulativePositives)
    {
        super(dmeConn, null);
        m_cumulativeLifts = cumulativeLifts;
        m_cumulativePositives = cumulativePositives;
    }

    public int getNumberOfQuantiles()
    {
        // The quantile count is taken from the lift vector alone.
        return m_cumulativeLifts.size();
    }

    public Double getCumulativeLift(int quantile) throws JDMException
    {
        checkQuantile(quantile);
        // Quantile 3, for example, reads element 2.
        return (Double)m_cumulativeLifts.elementAt(quantile - 1);
    }

    public long getCumulativePositiveCases(int quantile) throws JDMException
    {
        checkQuantile(quantile);
        return ((Long)m_cumulativePositives.elementAt(quantile - 1)).longValue();
    }

    private void checkQuantile(int quantile) throws JDMException
    {
        // With 10 lifts, 0 and 11 are rejected while 1 through 10 pass.
        if (quantile < 1 || quantile > m_cumulativeLifts.size())
            createException(OraJDMBundleKeys.JDM_INVALID_ARGUMENT,
                            new Object[]{"quantile", Integer.toString(quantile)}, null);
    }
}
