/*
 * Implements the explain task factory. Each create call returns a new explain task on the
 * factory's connection, validated by its constructor.
 */
package oracle.dmt.jdm.task;

import javax.datamining.JDMException;

import oracle.dmt.jdm.OraFactory;

public class OraExplainTaskFactoryImpl extends OraFactory implements OraExplainTaskFactory
{
    public OraExplainTask create(String inputData, String explainAttributeName, String outputData)
        throws JDMException
    {
        return new OraExplainTask(getConnection(), this, inputData, explainAttributeName, outputData);
    }
}
