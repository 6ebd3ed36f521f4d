package oracle.dmt.jdm.modeldetail.naivebayes;

import javax.datamining.modeldetail.naivebayes.NaiveBayesModelDetail;

import oracle.dmt.jdm.OraDMObject;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * Details of a naive Bayes model, whose pair probabilities the viewers read from the model
 * details with their own queries.
 */
public class OraNaiveBayesModelDetail extends OraDMObject implements NaiveBayesModelDetail
{
    private String m_modelName;

    public OraNaiveBayesModelDetail(OraConnection dmeConn, String modelName)
    {
        super(dmeConn, null);
        // Only the name is kept. Nothing is read from the database when the detail is created.
        m_modelName = modelName;
    }

    public String getModelName()
    {
        return m_modelName;
    }
}
