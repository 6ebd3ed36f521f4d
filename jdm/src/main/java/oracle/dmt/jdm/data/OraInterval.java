package oracle.dmt.jdm.data;

import javax.datamining.data.IntervalClosure;

import oracle.dmt.jdm.OraDMObject;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * A numerical interval with its two end points and which of them belong to it.
 */
public class OraInterval extends OraDMObject
{
    private double          m_startPoint;
    private double          m_endPoint;
    private IntervalClosure m_closure;

    /**
     * The end points are kept as given. Nothing checks that the start lies below the end.
     */
    public OraInterval(OraConnection dmeConn, double startPoint, double endPoint, IntervalClosure closure)
    {
        super(dmeConn, null);
        m_startPoint = startPoint;
        m_endPoint = endPoint;
        m_closure = closure;
    }

    public double getStartPoint()
    {
        return m_startPoint;
    }

    public double getEndPoint()
    {
        return m_endPoint;
    }
}
