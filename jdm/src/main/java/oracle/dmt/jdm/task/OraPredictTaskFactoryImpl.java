/*
 * Implements the predict task factory. Each create call returns a new predict task on the
 * factory's connection, and the task's constructor validates the four names.
 */
package oracle.dmt.jdm.task;

import javax.datamining.JDMException;

import oracle.dmt.jdm.OraFactory;

public class OraPredictTaskFactoryImpl extends OraFactory implements OraPredictTaskFactory
{
    public OraPredictTask create(String inputData, String caseIdColumnName, String targetAttributeName,
                                 String outputData) throws JDMException
    {
        return new OraPredictTask(getConnection(), this, inputData, caseIdColumnName, targetAttributeName,
                                  outputData);
    }
}
