/*
 * Wraps one transformation object and turns it into the argument rows of the transformation job.
 * setupTaskInputs lets an OraTransformationImpl prepare its tables under the task name.
 * prepareJobArguments then reads the input, output, type and kind-specific values off it.
 * mapJobArgs rebuilds a transformation from stored rows only for the text type, so a task made
 * with the two-argument constructor otherwise keeps a null transformation.
 */
package oracle.dmt.jdm.task;

import java.sql.SQLException;
import java.sql.Types;

import javax.datamining.JDMException;

import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.base.OraTask;
import oracle.dmt.jdm.rbundle.OraJDMBundleKeys;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.transform.OraTransformation;
import oracle.dmt.jdm.transform.OraTransformationImpl;
import oracle.dmt.jdm.transform.text.OraTextTransformImpl;
import oracle.dmt.jdm.utils.OraStringUtils;

/**
 * Runs a transformation: its job gives the transformation program the input and output, the
 * kind of transformation and, for a text transformation, the case id, the text columns and the
 * feature tables, lists separated by commas.
 */
public class OraTransformationTask extends OraTask
{
    /**
     * Null when made by the two-argument constructor, until mapJobArgs rebuilds a text
     * transformation.
     */
    private OraTransformation m_transformation = null;

    public OraTransformationTask(OraConnection dmeConn, OraFactory factory)
    {
        super(dmeConn, factory);
    }

    public OraTransformationTask(OraConnection dmeConn, OraFactory factory, OraTransformation transformation)
    {
        super(dmeConn, factory);
        // A null transformation is rejected by the validation handler before the field is set.
        getValidationHandler().validateNotNull(transformation, "transformation");
        m_transformation = transformation;
    }

    public String getProgramName()
    {
        return XFORM_PROGRAM;
    }

    public OraTransformation getTransformation()
    {
        return m_transformation;
    }

    /**
     * The transformation names and fills its own tables for the task.
     */
    protected void setupTaskInputs(String taskName) throws JDMException
    {
        // Other OraTransformation implementations get no preparation. A SQLException from prepare
        // is handed to createException under the failed-operation key, with saveObject as the
        // named operation.
        if (m_transformation instanceof OraTransformationImpl)
        {
            try
            {
                ((OraTransformationImpl)m_transformation).prepare(getConnection(), taskName);
            }
            catch (SQLException sqlExp)
            {
                createException(OraJDMBundleKeys.JDM_OPERATION_FAILED, new Object[]{"saveObject"}, sqlExp);
            }
        }
    }

    protected void prepareJobArguments(String taskName) throws JDMException
    {
        String caseId = null;
        String columns = null;
        String featureTables = null;
        String settings1 = null;
        String settings2 = null;
        String asView = null;
        // The two checks are independent. An object of both kinds fills both groups, and one of
        // neither kind leaves all six values null.
        if (m_transformation instanceof OraTextTransformImpl)
        {
            OraTextTransformImpl text = (OraTextTransformImpl)m_transformation;
            caseId = text.getCaseId();
            columns = join(text.getTextColumnNames());
            featureTables = join(text.getFeatureTables());
        }
        if (m_transformation instanceof OraTransformationImpl)
        {
            OraTransformationImpl xform = (OraTransformationImpl)m_transformation;
            settings1 = xform.getSettingsTable1();
            settings2 = xform.getSettingsTable2();
            // The view flag is the text Y or N.
            asView = xform.isOutputAsView() ? "Y" : "N";
        }
        // Rows keep a fixed order because mapJobArgs reads input from row 0, output from row 1,
        // type from row 2, case id from row 3, columns from row 4 and feature tables from row 5.
        m_jobArgs = new Object[][]
            {{ "INPUT_TABLE_NAME",    m_transformation.getTransformInputData(),  new Integer(Types.VARCHAR) },
             { "OUTPUT_TABLE_NAME",   m_transformation.getTransformOutputData(), new Integer(Types.VARCHAR) },
             { "XFORM_TYPE",          m_transformation.getType(),                new Integer(Types.VARCHAR) },
             { "CASE_ID_COLUMN_NAME", caseId,                                    new Integer(Types.VARCHAR) },
             { "COLUMN_LIST",         columns,                                   new Integer(Types.VARCHAR) },
             { "FEATURE_TABLE_LIST",  featureTables,                             new Integer(Types.VARCHAR) },
             { "SETTINGS_TABLE_1",    settings1,                                 new Integer(Types.VARCHAR) },
             { "SETTINGS_TABLE_2",    settings2,                                 new Integer(Types.VARCHAR) },
             { "OUTPUT_AS_VIEW",      asView,                                    new Integer(Types.VARCHAR) }
            };
        logTrace(OraStringUtils.getProgramCall(XFORM_PROGRAM, m_jobArgs), (Object[])null);
    }

    /**
     * Rebuilds the transformation from the arguments; only text transformations run as tasks.
     */
    protected void mapJobArgs()
    {
        // Returns without change when there are no rows or when row 2 is not the text type; a null
        // type also returns.
        if (m_jobArgs == null || !OraTextTransformImpl.TEXT_XFORM.equals(m_jobArgs[2][1]))
            return;
        try
        {
            // Rebuilt from the case id and the two comma lists. The settings tables and view flag
            // in rows 6 to 8 are not passed back.
            OraTextTransformImpl text = new OraTextTransformImpl(getConnection(), null, (String)m_jobArgs[3][1],
                split((String)m_jobArgs[4][1]), split((String)m_jobArgs[5][1]));
            text.setTransformInputData((String)m_jobArgs[0][1]);
            text.setTransformOutputData((String)m_jobArgs[1][1]);
            m_transformation = text;
        }
        catch (JDMException jdmExp)
        {
            // A JDMException is only traced, leaving m_transformation as it was.
            logTrace("Failed Operation: OraTransformationTask.mapJobArgs: " + getName(), jdmExp);
        }
    }

    private static String join(String[] names)
    {
        // A null array gives null, an empty array gives an empty string, and {TITLE, BODY} gives
        // TITLE,BODY.
        if (names == null)
            return null;
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < names.length; i++)
        {
            if (i > 0)
                buf.append(",");
            buf.append(names[i]);
        }
        return buf.toString();
    }

    private static String[] split(String list)
    {
        // Reverses join for names without commas: null gives an empty array and TITLE,BODY gives
        // {TITLE, BODY}. A name holding a comma comes back as two names.
        return (list == null) ? new String[0] : list.split(",");
    }
}
