/*
 * A regression model whose detail is built only for the support vector machine regression
 * algorithm and kept after first use.
 */
package oracle.dmt.jdm.supervised.regression;

import javax.datamining.MiningAlgorithm;
import javax.datamining.MiningFunction;
import javax.datamining.base.ModelDetail;
import javax.datamining.supervised.regression.RegressionModel;

import oracle.dmt.jdm.modeldetail.svm.OraSVMRegressionModelDetail;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.supervised.OraSupervisedModel;

/**
 * A regression model.
 */
public class OraRegressionModel extends OraSupervisedModel implements RegressionModel
{
    /**
     * Cached detail, filled on the first getModelDetail call for an SVM regression model.
     */
    private ModelDetail m_modelDetail = null;

    public OraRegressionModel(OraConnection dmeConn, String modelName)
    {
        super(dmeConn, modelName, MiningFunction.regression);
    }

    /**
     * Support vector machine models have details; others have none.
     */
    public ModelDetail getModelDetail()
    {
        // Built once and reused; for any other algorithm the field stays null and every call
        // returns null.
        if (m_modelDetail == null && MiningAlgorithm.svmRegression.equals(getMiningAlgorithm()))
            m_modelDetail = new OraSVMRegressionModelDetail(getConnection(), getName());
        return m_modelDetail;
    }
}
