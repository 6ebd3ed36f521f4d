/*
 * Turns a classification apply's output mappings into SQL. Rank mappings and category mappings sit
 * in the inherited m_rankMappings and m_valueMappings. addMappings saves them as string rows and
 * readMapping reads them back, so both must agree on the row layout: tag, content name, category
 * text, type flag, column. getOutputExpressions turns the same mappings into an ordered map of
 * output column to SQL expression. A cost matrix name switches category predictions to the
 * least-cost form and adds its own COST row.
 */
package oracle.dmt.jdm.supervised.classification;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.datamining.Enum;
import javax.datamining.JDMException;
import javax.datamining.supervised.classification.ClassificationApplyContent;
import javax.datamining.supervised.classification.ClassificationApplySettings;

import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.base.OraRankApplySettings;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * Classification apply settings: the predicted categories, probabilities, costs and node ids at
 * the top (or bottom) ranks, and the probability, cost and node id of chosen categories. With a
 * cost matrix the predictions are those of least cost.
 */
public class OraClassificationApplySettings extends OraRankApplySettings implements ClassificationApplySettings
{
    /**
     * Null means predictions are ranked by probability; otherwise PREDICTION and PREDICTION_SET
     * get COST MODEL, and the name is saved in its own COST row.
     */
    private String  m_costMatrixName   = null;

    public OraClassificationApplySettings(OraConnection dmeConn, OraFactory factory)
    {
        super(dmeConn, factory);
    }

    /**
     * Maps a content at consecutive ranks to the columns, the first column at the best rank.
     */
    public void mapByRank(ClassificationApplyContent content, String[] destinationAttrNames, boolean fromTop)
        throws JDMException
    {
        mapRank(content, destinationAttrNames, fromTop);
    }

    public void mapByCategory(ClassificationApplyContent content, Object category, String destinationAttrName)
        throws JDMException
    {
        mapValue(content, category, destinationAttrName);
    }

    public boolean isFromTop()
    {
        return m_fromTop;
    }

    /**
     * The categories mapped by category, each once, in the order first mapped.
     */
    public Object[] getMappedCategories()
    {
        return getMappedValues().toArray();
    }

    public String getCostMatrixName()
    {
        return m_costMatrixName;
    }

    public void setCostMatrixName(String costMatrixName) throws JDMException
    {
        // Any string is taken as is, and null turns cost-based prediction off again.
        m_costMatrixName = costMatrixName;
    }

    protected Enum contentOf(String name) throws JDMException
    {
        // Turns a saved content name back into the classification content it names.
        return ClassificationApplyContent.valueOf(name);
    }

    protected void addMappings(Vector rows)
    {
        // Rows from the inherited rank mappings come first, then one CAT row for each category
        // mapping.
        super.addMappings(rows);
        for (int i = 0; i < m_valueMappings.size(); i++)
        {
            Object[] mapping = (Object[])m_valueMappings.elementAt(i);
            // The category is written as text by OraCostMatrix.formatValue and flagged N when it
            // is a Number, S otherwise. For example, an Integer category 3 gets N and comes back
            // from readMapping as a Double, not an Integer.
            rows.add(new String[]{"CAT", ((ClassificationApplyContent)mapping[0]).name(),
                                  OraCostMatrix.formatValue(mapping[1]),
                                  (mapping[1] instanceof Number) ? "N" : "S", (String)mapping[2]});
        }
        // A COST row has only two entries, the tag and the name, where a CAT row has five.
        if (m_costMatrixName != null)
            rows.add(new String[]{"COST", m_costMatrixName});
    }

    protected void readMapping(String[] row) throws JDMException
    {
        // Rows are told apart by their first entry; any row that is neither CAT nor COST goes to
        // the inherited reader with null as its second argument.
        if ("CAT".equals(row[0]))
        {
            // A numeric category always comes back as a Double, whatever Number type was saved. A
            // null value stays null even when flagged N, because Double.valueOf would throw on
            // null.
            Object category = ("N".equals(row[3]) && row[2] != null) ? (Object)Double.valueOf(row[2]) : row[2];
            m_valueMappings.add(new Object[]{ClassificationApplyContent.valueOf(row[1]), category, row[4]});
        }
        else if ("COST".equals(row[0]))
            m_costMatrixName = row[1];
        else
            readMapping(row, null);
    }

    /**
     * PREDICTION, PREDICTION_PROBABILITY, PREDICTION_COST and PREDICTION_DETAILS give the best
     * rank; other ranks come from PREDICTION_SET.
     */
    protected Map getOutputExpressions(String model)
    {
        // LinkedHashMap keeps the columns in the order they are visited: rank mappings first, then
        // category mappings. A later mapping to the same column name replaces the earlier
        // expression.
        Map columns = new LinkedHashMap();
        // Only PREDICTION and PREDICTION_SET get the COST MODEL clause; PREDICTION_PROBABILITY
        // never does, and PREDICTION_COST always has it.
        String cost = (m_costMatrixName == null) ? "" : " COST MODEL";
        Iterator it = m_rankMappings.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry entry = (Map.Entry)it.next();
            ClassificationApplyContent content = (ClassificationApplyContent)entry.getKey();
            String[] names = (String[])entry.getValue();
            for (int rank = 0; rank < names.length; rank++)
            {
                String expression = null;
                // Node id maps to PREDICTION_DETAILS at every rank, so all of its columns get the
                // same expression.
                if (ClassificationApplyContent.nodeId.equals(content))
                    expression = "PREDICTION_DETAILS(" + model + " USING d.*)";
                else if (rank == 0 && m_fromTop)
                {
                    // Reached only for the first column of a top-down mapping. Any content here
                    // other than category or probability is taken as cost.
                    if (ClassificationApplyContent.predictedCategory.equals(content))
                        expression = "PREDICTION(" + model + cost + " USING d.*)";
                    else if (ClassificationApplyContent.probability.equals(content))
                        expression = "PREDICTION_PROBABILITY(" + model + " USING d.*)";
                    else
                        expression = "PREDICTION_COST(" + model + " COST MODEL USING d.*)";
                }
                else
                {
                    // Every other rank reads one column (PREDICTION, PROBABILITY or COST) of the
                    // PREDICTION_SET row that rankExpression picks.
                    String column = ClassificationApplyContent.predictedCategory.equals(content) ? "PREDICTION" :
                                    (ClassificationApplyContent.probability.equals(content) ? "PROBABILITY" : "COST");
                    // The set is ordered by PROBABILITY without a cost matrix and by COST with
                    // one. The last argument equals m_fromTop when there is no cost matrix and is
                    // its opposite when there is one: fromTop with a cost matrix passes false.
                    expression = rankExpression("PREDICTION_SET(" + model + cost + " USING d.*)", column,
                                                (m_costMatrixName == null) ? "PROBABILITY" : "COST", rank,
                                                m_fromTop == (m_costMatrixName == null));
                }
                // names[rank] is the column for that rank, so the first entry of the array holds
                // rank 0.
                columns.put(names[rank], expression);
            }
        }
        for (int i = 0; i < m_valueMappings.size(); i++)
        {
            Object[] mapping = (Object[])m_valueMappings.elementAt(i);
            ClassificationApplyContent content = (ClassificationApplyContent)mapping[0];
            String category = literal(mapping[1]);
            String expression = null;
            // A category mapping passes its category to PREDICTION_PROBABILITY and
            // PREDICTION_COST. Node id ignores the category. Any other content gives the category
            // when it is the prediction, and null otherwise, since the CASE has no ELSE.
            if (ClassificationApplyContent.probability.equals(content))
                expression = "PREDICTION_PROBABILITY(" + model + ", " + category + " USING d.*)";
            else if (ClassificationApplyContent.cost.equals(content))
                expression = "PREDICTION_COST(" + model + ", " + category + " COST MODEL USING d.*)";
            else if (ClassificationApplyContent.nodeId.equals(content))
                expression = "PREDICTION_DETAILS(" + model + " USING d.*)";
            else
                expression = "CASE WHEN PREDICTION(" + model + cost + " USING d.*) = " + category +
                             " THEN " + category + " END";
            // The third entry of the mapping is the destination column.
            columns.put(mapping[2], expression);
        }
        return columns;
    }
}
