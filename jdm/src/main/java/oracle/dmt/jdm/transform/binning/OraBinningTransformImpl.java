package oracle.dmt.jdm.transform.binning;

import oracle.dmt.jdm.OraDMObject;
import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.utils.OraStringUtils;

/**
 * A binning described by its bin tables, used to show binned model details in the data's own
 * values.
 */
public class OraBinningTransformImpl extends OraDMObject implements OraBinningTransform
{
    public static final String BIN_XFORM = "BIN";

    private String  m_inputData;
    private String  m_outputData;
    private boolean m_outputAsView;
    private String  m_categoricalBinTable;
    private String  m_numericalBinTable;

    public OraBinningTransformImpl(OraConnection dmeConn, OraFactory factory, String inputData, String outputData,
                                   boolean outputAsView, String categoricalBinTable, String numericalBinTable)
    {
        super(dmeConn, factory);
        m_inputData = inputData;
        m_outputData = outputData;
        m_outputAsView = outputAsView;
        m_categoricalBinTable = categoricalBinTable;
        m_numericalBinTable = numericalBinTable;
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
        return BIN_XFORM;
    }

    public String getCategoricalBinTable()
    {
        return m_categoricalBinTable;
    }

    public String getNumericalBinTable()
    {
        return m_numericalBinTable;
    }

    /**
     * A query giving the label of each bin as (col, bin, label): numerical bins as intervals,
     * "[low,high]" for bin 1 and "(low,high]" for the others, with low the upper bound of the
     * previous bin of the column; categorical bins as their value. A missing table adds no rows.
     */
    public static String getUnbinningClause(String categoricalBinTable, String numericalBinTable)
    {
        StringBuffer clause = new StringBuffer();
        if (numericalBinTable != null)
        {
            // For a column with rows (10, bin 1) and (20, bin 2), bin 1 is labelled '[,10]'
            // because lv is null, and bin 2 is labelled '(10,20]'. Rows with a null bin are
            // dropped only after the window, so their val still serves as the lower bound of the
            // next bin.
            clause.append("SELECT col, bin, Decode(bin, '1', '[', '(') || lv || ',' || val || ']' label ")
                  .append("FROM (SELECT col, bin, last_value(val) over (PARTITION BY col ORDER BY val ")
                  .append("rows BETWEEN unbounded preceding AND 1 preceding) lv, val FROM ")
                  .append(tableName(numericalBinTable)).append(") WHERE bin IS NOT NULL");
        }
        if (categoricalBinTable != null)
        {
            // UNION ALL keeps duplicate rows. Both branches give the same three columns.
            if (clause.length() > 0)
                clause.append(" UNION ALL ");
            clause.append("SELECT col, bin, val label FROM ").append(tableName(categoricalBinTable));
        }
        // With neither table, the query is still valid and returns no rows, so callers can use the
        // clause unconditionally.
        if (clause.length() == 0)
            clause.append("SELECT NULL col, NULL bin, NULL label FROM dual WHERE 1 = 0");
        return clause.toString();
    }

    /**
     * A bin table name as an identifier; a name with a schema is used as given.
     */
    private static String tableName(String name)
    {
        // A name with a dot and no enclosing double quotes is taken as SCHEMA.TABLE and used
        // unquoted. Any other name becomes a quoted identifier.
        if (name.indexOf('.') != -1 && !OraStringUtils.isDoubleQuoted(name))
            return name;
        return OraStringUtils.quoteIdentifier(OraStringUtils.getDatabaseName(name));
    }
}
