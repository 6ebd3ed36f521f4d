/*
 * Creates classification test tasks bound to this factory's connection.
 */
package oracle.dmt.jdm.supervised.classification;

import javax.datamining.JDMException;
import javax.datamining.supervised.classification.ClassificationTestTask;
import javax.datamining.supervised.classification.ClassificationTestTaskFactory;

import oracle.dmt.jdm.OraFactory;

/**
 * Factory of classification test tasks, loaded by OraConnection.getFactory.
 */
public class OraClassificationTestTaskFactory extends OraFactory implements ClassificationTestTaskFactory
{
    public ClassificationTestTask create(String testDataName, String modelName, String testMetricsName)
        throws JDMException
    {
        // The constructor takes the model name before the test data name, the reverse of this
        // method's parameter order, and is passed true for testsModel.
        return new OraClassificationTestTask(getConnection(), this, modelName, testDataName, testMetricsName, true);
    }
}
