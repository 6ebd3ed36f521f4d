/*
 * Holds the names of a normalization's input, output and definition table, and reads that table to
 * undo the normalization. getScale queries one column's SCALE over the object's database
 * connection, while getUnnormalizeClause only builds SQL text for all columns, which a caller can
 * use in a larger query without a connection. Both quote the table name after folding an unquoted
 * name to upper case.
 */
package oracle.dmt.jdm.transform.normalize;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dmt.jdm.OraDMObject;
import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.utils.OraSQLUtils;
import oracle.dmt.jdm.utils.OraStringUtils;

/**
 * A normalization described by its definition table, used to show normalized model details in
 * the data's own values.
 */
public class OraNormalizeTransformImpl extends OraDMObject implements OraNormalizeTransform
{
    /**
     * Returned by getType for every normalize transformation.
     */
    public static final String NORM_XFORM = "NORM";

    private String  m_inputData;
    private String  m_outputData;
    private boolean m_outputAsView;
    private String  m_normalizationDefinitionTable;

    public OraNormalizeTransformImpl(OraConnection dmeConn, OraFactory factory, String inputData,
                                     String outputData, boolean outputAsView, String normalizationDefinitionTable)
    {
        super(dmeConn, factory);
        m_inputData = inputData;
        m_outputData = outputData;
        m_outputAsView = outputAsView;
        m_normalizationDefinitionTable = normalizationDefinitionTable;
    }

    public String getTransformInputData()
    {
        return m_inputData;
    }

    public String getTransformOutputData()
    {
        return m_outputData;
    }

    public String getType()
    {
        return NORM_XFORM;
    }

    public String getNormalizationDefinitionTable()
    {
        return m_normalizationDefinitionTable;
    }

    /**
     * The scale of a column, or null when the column is not normalized or the table cannot be
     * read.
     */
    public Double getScale(String attributeName)
    {
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try
        {
            // The table name is built into the text because identifiers cannot be bound; only the
            // column name goes in as a bind value.
            pStmt = getDatabaseConnection().prepareStatement("SELECT SCALE FROM " +
                OraStringUtils.quoteIdentifier(OraStringUtils.getDatabaseName(m_normalizationDefinitionTable)) +
                " WHERE COL = ?");
            pStmt.setString(1, attributeName);
            rs = pStmt.executeQuery();
            // Only the first matching row is read.
            if (rs.next())
            {
                double scale = rs.getDouble(1);
                // getDouble returns 0 for a SQL NULL, so wasNull is checked to give null instead
                // of a zero scale.
                return rs.wasNull() ? null : new Double(scale);
            }
        }
        catch (SQLException sqlExp)
        {
            // Failures are logged, not thrown, so a caller cannot tell an unreadable table from a
            // column that is not normalized.
            logTrace("Failed Operation: OraNormalizeTransformImpl.getScale: " + attributeName, sqlExp);
        }
        finally
        {
            // Runs even when preparing or executing failed; close skips whichever of the two is
            // still null.
            OraSQLUtils.close(rs, pStmt);
        }
        return null;
    }

    /**
     * A query giving the shift and scale of each column as (col, shift, scale).
     */
    public static String getUnnormalizeClause(String normalizationDefinitionTable)
    {
        // For example, a table named norm_def gives SELECT col, shift, scale FROM "NORM_DEF".
        return "SELECT col, shift, scale FROM " +
               OraStringUtils.quoteIdentifier(OraStringUtils.getDatabaseName(normalizationDefinitionTable));
    }
}
