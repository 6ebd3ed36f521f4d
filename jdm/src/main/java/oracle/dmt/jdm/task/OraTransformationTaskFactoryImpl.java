/*
 * Implements the transformation task factory. Each create call wraps the given transformation in a
 * new task on the factory's connection.
 */
package oracle.dmt.jdm.task;

import javax.datamining.JDMException;

import oracle.dmt.jdm.OraFactory;

public class OraTransformationTaskFactoryImpl extends OraFactory implements OraTransformationTaskFactory
{
    public OraTransformationTask create(oracle.dmt.jdm.transform.OraTransformation transformation)
        throws JDMException
    {
        return new OraTransformationTask(getConnection(), this, transformation);
    }
}
