package oracle.dmt.jdm.task;

import javax.datamining.Factory;
import javax.datamining.JDMException;

/**
 * Factory of predict tasks; OraConnection.getFactory hands out OraPredictTaskFactoryImpl for it.
 */
public interface OraPredictTaskFactory extends Factory
{
    /**
     * Returns OraPredictTask itself, as the task implements no javax.datamining task interface.
     */
    public OraPredictTask create(String inputData, String caseIdColumnName, String targetAttributeName,
                                 String outputData) throws JDMException;
}
