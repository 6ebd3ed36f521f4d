/*
 * Regression apply settings map output columns to apply content and optionally rescale the
 * prediction. addMappings writes the mappings as MAP rows, plus a NORM row when a scale is set,
 * and readMapping restores them from such rows. getOutputExpressions builds one SQL expression for
 * every mapped column, wrapping the model prediction in the scale and shift when a scale is
 * present.
 */
package oracle.dmt.jdm.supervised.regression;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.datamining.JDMException;
import javax.datamining.supervised.regression.RegressionApplyContent;
import javax.datamining.supervised.regression.RegressionApplySettings;

import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.base.OraApplySettings;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * Regression apply settings: the column of the predicted value. When the target was normalized
 * for the build, the normalization details turn the prediction back into the target's scale,
 * as prediction * scale + shift.
 */
public class OraRegressionApplySettings extends OraApplySettings implements RegressionApplySettings
{
    /**
     * Keyed by output column, so mapping a column again replaces its content; insertion order
     * fixes the column order written and generated.
     */
    private Map    m_mappings = new LinkedHashMap();
    private Double m_shift    = null;
    private Double m_scale    = null;

    public OraRegressionApplySettings(OraConnection dmeConn, OraFactory factory)
    {
        super(dmeConn, factory);
    }

    public void map(RegressionApplyContent content, String destinationAttrName) throws JDMException
    {
        getValidationHandler().validateNotNull(content, "content");
        getValidationHandler().validateTableColumnName(destinationAttrName, "destinationAttrName");
        m_mappings.put(destinationAttrName, content);
    }

    /**
     * Null shift and scale leave the prediction as the model gives it.
     */
    public void setTargetNormalizationDetails(Double shift, Double scale)
    {
        m_shift = shift;
        m_scale = scale;
    }

    protected void addMappings(Vector rows)
    {
        Iterator it = m_mappings.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry entry = (Map.Entry)it.next();
            rows.add(new String[]{"MAP", ((RegressionApplyContent)entry.getValue()).name(), (String)entry.getKey()});
        }
        // Normalization is written only when a scale is set; a null shift is written as null and
        // read back as null.
        if (m_scale != null)
            rows.add(new String[]{"NORM", (m_shift == null) ? null : m_shift.toString(), m_scale.toString()});
    }

    protected void readMapping(String[] row) throws JDMException
    {
        if ("MAP".equals(row[0]))
            m_mappings.put(row[2], RegressionApplyContent.valueOf(row[1]));
        else if ("NORM".equals(row[0]))
        {
            m_shift = (row[1] == null) ? null : Double.valueOf(row[1]);
            // Rows whose first field is neither MAP nor NORM are ignored.
            m_scale = Double.valueOf(row[2]);
        }
    }

    protected Map getOutputExpressions(String model)
    {
        Map columns = new LinkedHashMap();
        String prediction = "PREDICTION(" + model + " USING d.*)";
        // With scale 2.0 and shift 5.0 this gives (PREDICTION(m USING d.*) * 2.0 + 5.0); a null
        // shift adds 0.
        if (m_scale != null)
            prediction = "(" + prediction + " * " + m_scale + " + " + ((m_shift == null) ? "0" : m_shift.toString()) + ")";
        Iterator it = m_mappings.keySet().iterator();
        // Every mapped column gets the same prediction expression, whichever content it was mapped
        // to.
        while (it.hasNext())
            columns.put(it.next(), prediction);
        return columns;
    }
}
