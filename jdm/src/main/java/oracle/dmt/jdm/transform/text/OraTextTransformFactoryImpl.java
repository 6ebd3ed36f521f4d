/*
 * Builds text transformations: create checks that the input and output names are not null, builds
 * an OraTextTransformImpl from the case id, text columns and feature tables, then sets its input
 * and output. When no feature tables are given, the transformation creates its tables at once,
 * named from the table part of the output.
 */
package oracle.dmt.jdm.transform.text;

import java.sql.SQLException;

import javax.datamining.JDMException;

import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.rbundle.OraJDMBundleKeys;

public class OraTextTransformFactoryImpl extends OraFactory implements OraTextTransformFactory
{
    public OraTextTransform create(String inputData, String outputData, String caseId, String[] textColumns)
        throws JDMException
    {
        // Passes null feature tables, so their names come from outputData.
        return create(inputData, outputData, caseId, textColumns, null);
    }

    /**
     * The feature table names are known from the start, so a caller can record them before the
     * task is saved.
     */
    public OraTextTransform create(String inputData, String outputData, String caseId, String[] textColumns,
                                   String[] featureTables) throws JDMException
    {
        getConnection().getValidationHandler().validateNotNull(inputData, "inputData");
        getConnection().getValidationHandler().validateNotNull(outputData, "outputData");
        OraTextTransformImpl xform = new OraTextTransformImpl(getConnection(), this, caseId, textColumns, featureTables);
        xform.setTransformInputData(inputData);
        xform.setTransformOutputData(outputData);
        if (featureTables == null)
        {
            // Keeps the text after the last dot: SCOTT.TEXT_OUT gives TEXT_OUT, and a name without
            // a dot is used whole.
            String table = outputData.substring(outputData.lastIndexOf('.') + 1);
            try
            {
                xform.createTransformationTable(getConnection(), table);
            }
            catch (SQLException sqlExp)
            {
                // The SQLException is passed to createException as the cause, with "create" as the
                // failed operation.
                getConnection().createException(OraJDMBundleKeys.JDM_OPERATION_FAILED,
                                                new Object[]{"create"}, sqlExp);
            }
        }
        return xform;
    }
}
