package oracle.dmt.jdm.supervised.classification;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.datamining.JDMException;
import javax.datamining.supervised.classification.ConfusionMatrix;

import oracle.dmt.jdm.OraDMObject;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * The number of test cases for each pair of actual and predicted target values, as read from a
 * confusion matrix table. The accuracy is the one the test computed, or else the share of cases
 * on the diagonal.
 */
public class OraConfusionMatrix extends OraDMObject implements ConfusionMatrix
{
    private String m_name;
    private Double m_accuracy;
    private Vector m_categories = new Vector();
    private Map    m_values     = new HashMap();

    OraConfusionMatrix(OraConnection dmeConn, String name, Double accuracy)
    {
        super(dmeConn, null);
        m_name = name;
        m_accuracy = accuracy;
    }

    void addValue(String actual, String predicted, double value)
    {
        if (!m_categories.contains(actual))
            m_categories.add(actual);
        if (!m_categories.contains(predicted))
            m_categories.add(predicted);
        m_values.put(actual + "\u0000" + predicted, new Double(value));
    }

    public String getName()
    {
        return m_name;
    }

    public String getDescription()
    {
        return null;
    }

    public Date getCreationDate()
    {
        return null;
    }

    public Collection getCategories()
    {
        return new Vector(m_categories);
    }

    /**
     * A pair with no row has no cases.
     */
    public double getValue(Object actual, Object predicted) throws JDMException
    {
        Double value = (Double)m_values.get(OraCostMatrix.formatValue(actual) + "\u0000" +
                                            OraCostMatrix.formatValue(predicted));
        return (value == null) ? 0 : value.doubleValue();
    }

    public double getAccuracy()
    {
        if (m_accuracy != null)
            return m_accuracy.doubleValue();
        double total = 0;
        double correct = 0;
        for (int i = 0; i < m_categories.size(); i++)
        {
            for (int j = 0; j < m_categories.size(); j++)
            {
                Double value = (Double)m_values.get(m_categories.elementAt(i) + "\u0000" + m_categories.elementAt(j));
                if (value == null)
                    continue;
                total += value.doubleValue();
                if (i == j)
                    correct += value.doubleValue();
            }
        }
        return (total == 0) ? 0 : correct / total;
    }
}
