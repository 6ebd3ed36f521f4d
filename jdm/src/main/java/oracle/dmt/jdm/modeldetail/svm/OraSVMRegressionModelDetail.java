package oracle.dmt.jdm.modeldetail.svm;

import javax.datamining.base.ModelDetail;

import oracle.dmt.jdm.OraDMObject;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * Details of a support vector machine regression model, whose coefficients the viewers read from
 * the model details with their own queries.
 */
public class OraSVMRegressionModelDetail extends OraDMObject implements ModelDetail
{
    private String m_modelName;

    public OraSVMRegressionModelDetail(OraConnection dmeConn, String modelName)
    {
        super(dmeConn, null);
        // Only the name is kept. Nothing is queried from the database at creation.
        m_modelName = modelName;
    }

    public String getModelName()
    {
        return m_modelName;
    }
}
