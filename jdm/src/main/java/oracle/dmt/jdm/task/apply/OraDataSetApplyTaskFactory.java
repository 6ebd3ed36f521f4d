/*
 * Builds data set apply tasks: create hands this factory's connection, the factory itself and the
 * four names, in order, to a new OraDataSetApplyTask. No name is checked here, so a null reaches
 * the task unchanged.
 */
package oracle.dmt.jdm.task.apply;

import javax.datamining.JDMException;
import javax.datamining.task.apply.DataSetApplyTask;
import javax.datamining.task.apply.DataSetApplyTaskFactory;

import oracle.dmt.jdm.OraFactory;

/**
 * Factory of data set apply tasks, loaded by OraConnection.getFactory.
 */
public class OraDataSetApplyTaskFactory extends OraFactory implements DataSetApplyTaskFactory
{
    public DataSetApplyTask create(String applyDataName, String modelName, String applySettingsName,
                                   String applyOutputDataName) throws JDMException
    {
        return new OraDataSetApplyTask(getConnection(), this, applyDataName, modelName, applySettingsName,
                                       applyOutputDataName);
    }
}
