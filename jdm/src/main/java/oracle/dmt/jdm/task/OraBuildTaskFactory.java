/*
 * Creates build tasks bound to the factory's connection. Each create call returns a new task whose
 * constructor validates the three names.
 */
package oracle.dmt.jdm.task;

import javax.datamining.JDMException;
import javax.datamining.task.BuildTask;
import javax.datamining.task.BuildTaskFactory;

import oracle.dmt.jdm.OraFactory;

/**
 * Factory of build tasks, loaded by OraConnection.getFactory.
 */
public class OraBuildTaskFactory extends OraFactory implements BuildTaskFactory
{
    public BuildTask create(String buildDataName, String buildSettingsName, String modelName)
        throws JDMException
    {
        return new OraBuildTask(getConnection(), this, buildDataName, buildSettingsName, modelName);
    }
}
