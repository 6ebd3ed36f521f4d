package oracle.dmt.jdm.task;

import javax.datamining.Factory;
import javax.datamining.JDMException;

/**
 * Factory of explain tasks; OraConnection.getFactory hands out OraExplainTaskFactoryImpl for it.
 */
public interface OraExplainTaskFactory extends Factory
{
    /**
     * Returns OraExplainTask itself, as the task implements no javax.datamining task interface.
     */
    public OraExplainTask create(String inputData, String explainAttributeName, String outputData)
        throws JDMException;
}
