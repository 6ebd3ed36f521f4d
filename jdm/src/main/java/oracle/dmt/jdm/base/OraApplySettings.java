package oracle.dmt.jdm.base;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.datamining.JDMException;
import javax.datamining.NamedObject;
import javax.datamining.task.apply.ApplySettings;

import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.OraMiningObject;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.utils.OraStringUtils;

/**
 * Base of the apply settings: which columns of the apply data are copied to the output, and which
 * results of the model are written under which column names. Apply settings are held in memory;
 * an apply task keeps them in its job as text (one mapping a line, fields separated by tabs) and
 * turns them into the SELECT of the output table, using the mining SQL functions of the model's
 * function on each row of the data, aliased d.
 */
public abstract class OraApplySettings extends OraMiningObject implements ApplySettings
{
    private Map m_sourceDestinationMap = null;

    protected OraApplySettings(OraConnection dmeConn, OraFactory factory)
    {
        super(dmeConn, factory);
    }

    public NamedObject getObjectType()
    {
        return NamedObject.applySettings;
    }

    public Map getSourceDestinationMap()
    {
        return m_sourceDestinationMap;
    }

    /**
     * Columns of the apply data to copy to the output, source name to output name.
     */
    public void setSourceDestinationMap(Map sourceDestinationMap) throws JDMException
    {
        m_sourceDestinationMap = (sourceDestinationMap == null) ? null : new LinkedHashMap(sourceDestinationMap);
    }

    /**
     * Adds the rows describing this object's result mappings; each row starts with its kind.
     */
    protected abstract void addMappings(Vector rows);

    /**
     * Takes back one row written by addMappings.
     */
    protected abstract void readMapping(String[] row) throws JDMException;

    /**
     * The result columns, output column name to SQL expression over the row d, for the model.
     */
    protected abstract Map getOutputExpressions(String model);

    /**
     * The settings as the text an apply task keeps.
     */
    public String toJobArgument()
    {
        Vector rows = new Vector();
        if (m_sourceDestinationMap != null)
        {
            Iterator it = m_sourceDestinationMap.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry entry = (Map.Entry)it.next();
                rows.add(new String[]{"SRC", (String)entry.getKey(), (String)entry.getValue()});
            }
        }
        addMappings(rows);
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < rows.size(); i++)
        {
            String[] row = (String[])rows.elementAt(i);
            for (int j = 0; j < row.length; j++)
            {
                if (j > 0)
                    buf.append('\t');
                buf.append(encode(row[j]));
            }
            buf.append('\n');
        }
        return buf.toString();
    }

    /**
     * Restores the settings from the text an apply task kept.
     */
    public void fromJobArgument(String text) throws JDMException
    {
        if (text == null)
            return;
        StringTokenizer lines = new StringTokenizer(text, "\n");
        while (lines.hasMoreTokens())
        {
            String[] fields = lines.nextToken().split("\t", -1);
            for (int i = 0; i < fields.length; i++)
                fields[i] = decode(fields[i]);
            if ("SRC".equals(fields[0]))
            {
                if (m_sourceDestinationMap == null)
                    m_sourceDestinationMap = new LinkedHashMap();
                m_sourceDestinationMap.put(fields[1], fields[2]);
            }
            else
                readMapping(fields);
        }
    }

    /**
     * The statement that writes the output table: the case id, the copied columns and the result
     * columns for each row of the data.
     */
    public String getApplySQL(String model, String caseId, String dataTable, String dataSchema,
                              String outputTable)
    {
        Map columns = new LinkedHashMap();
        if (caseId != null)
            columns.put(caseId, "d." + identifier(caseId));
        if (m_sourceDestinationMap != null)
        {
            Iterator it = m_sourceDestinationMap.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry entry = (Map.Entry)it.next();
                columns.put(entry.getValue(), "d." + identifier((String)entry.getKey()));
            }
        }
        columns.putAll(getOutputExpressions(identifier(model)));
        StringBuffer sql = new StringBuffer("CREATE TABLE ").append(identifier(outputTable)).append(" AS SELECT ");
        Iterator it = columns.entrySet().iterator();
        boolean first = true;
        while (it.hasNext())
        {
            Map.Entry entry = (Map.Entry)it.next();
            if (!first)
                sql.append(", ");
            sql.append(entry.getValue()).append(" ").append(identifier((String)entry.getKey()));
            first = false;
        }
        sql.append(" FROM ");
        if (dataSchema != null)
            sql.append(identifier(dataSchema)).append(".");
        sql.append(identifier(dataTable)).append(" d");
        return sql.toString();
    }

    /**
     * A name as an SQL identifier: quoted names as they are, others in upper case within quotes.
     */
    protected static String identifier(String name)
    {
        return OraStringUtils.quoteIdentifier(OraStringUtils.getDatabaseName(name));
    }

    /**
     * A value as an SQL literal: numbers as such, whole ones without decimals, others as quoted
     * text.
     */
    protected static String literal(Object value)
    {
        if (value instanceof Number)
        {
            double d = ((Number)value).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 1e15)
                return Long.toString((long)d);
            return value.toString();
        }
        return OraStringUtils.quoteLiteral((value == null) ? null : value.toString());
    }

    /**
     * The expression of the result at a rank of the set a set function gives (PREDICTION_SET,
     * CLUSTER_SET, FEATURE_SET), ordered by the score column; rank 0 is the best from the top.
     */
    protected static String rankExpression(String setCall, String column, String orderColumn, int rank,
                                           boolean fromTop)
    {
        return new StringBuffer("(SELECT s.").append(column).append(" FROM TABLE(").append(setCall)
            .append(") s ORDER BY s.").append(orderColumn).append(fromTop ? " DESC" : " ASC")
            .append(" OFFSET ").append(rank).append(" ROWS FETCH NEXT 1 ROWS ONLY)").toString();
    }

    protected static String joinNames(String[] names)
    {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; names != null && i < names.length; i++)
        {
            if (i > 0)
                buf.append('\u0001');
            buf.append(names[i]);
        }
        return buf.toString();
    }

    protected static String[] splitNames(String joined)
    {
        if (joined == null || joined.length() == 0)
            return new String[0];
        return joined.split("\u0001", -1);
    }

    private static String encode(String text)
    {
        try
        {
            return (text == null) ? "" : URLEncoder.encode(text, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            return text;
        }
    }

    private static String decode(String text)
    {
        try
        {
            return (text.length() == 0) ? null : URLDecoder.decode(text, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            return text;
        }
    }
}
