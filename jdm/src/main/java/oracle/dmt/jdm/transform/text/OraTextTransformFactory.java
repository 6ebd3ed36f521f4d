package oracle.dmt.jdm.transform.text;

import javax.datamining.Factory;
import javax.datamining.JDMException;

/**
 * Factory of text transformations; OraConnection.getFactory hands out OraTextTransformFactoryImpl
 * for it. Without feature tables, their names are made from the output's table name.
 */
public interface OraTextTransformFactory extends Factory
{
    /**
     * Without feature tables, names such as DM$F0OUT are derived from the table part of outputData
     * at creation.
     */
    public OraTextTransform create(String inputData, String outputData, String caseId, String[] textColumns)
        throws JDMException;

    public OraTextTransform create(String inputData, String outputData, String caseId, String[] textColumns,
                                   String[] featureTables) throws JDMException;
}
