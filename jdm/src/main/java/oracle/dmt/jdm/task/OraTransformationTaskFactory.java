package oracle.dmt.jdm.task;

import javax.datamining.Factory;
import javax.datamining.JDMException;

import oracle.dmt.jdm.transform.OraTransformation;

/**
 * Factory of transformation tasks; OraConnection.getFactory hands out
 * OraTransformationTaskFactoryImpl for it.
 */
public interface OraTransformationTaskFactory extends Factory
{
    /**
     * Builds a task that runs the given transformation on this factory's connection.
     */
    public OraTransformationTask create(OraTransformation transformation) throws JDMException;
}
