/*
 * Creates regression test tasks bound to the factory's connection. Each create call returns a new
 * task.
 */
package oracle.dmt.jdm.supervised.regression;

import javax.datamining.JDMException;
import javax.datamining.supervised.regression.RegressionTestTask;
import javax.datamining.supervised.regression.RegressionTestTaskFactory;

import oracle.dmt.jdm.OraFactory;

/**
 * Factory of regression test tasks, loaded by OraConnection.getFactory.
 */
public class OraRegressionTestTaskFactory extends OraFactory implements RegressionTestTaskFactory
{
    public RegressionTestTask create(String testDataName, String modelName, String testMetricsName)
        throws JDMException
    {
        // The names reach the task in the order model, test data, metrics, not in the order create
        // receives them.
        return new OraRegressionTestTask(getConnection(), this, modelName, testDataName, testMetricsName);
    }
}
