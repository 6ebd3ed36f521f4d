package oracle.dmt.jdm.modeldetail.svm;

import javax.datamining.modeldetail.svm.SVMClassificationModelDetail;

import oracle.dmt.jdm.OraDMObject;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * Details of a support vector machine classification model, whose coefficients the viewers read
 * from the model details with their own queries.
 */
public class OraSVMClassificationModelDetail extends OraDMObject implements SVMClassificationModelDetail
{
    private String m_modelName;

    public OraSVMClassificationModelDetail(OraConnection dmeConn, String modelName)
    {
        super(dmeConn, null);
        // Only the name is kept. Nothing is queried from the database when this detail is created.
        m_modelName = modelName;
    }

    public String getModelName()
    {
        return m_modelName;
    }
}
