package oracle.dmt.jdm.base;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.datamining.Enum;
import javax.datamining.JDMException;

import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * Base of the apply settings that map a content at consecutive ranks to columns (kept as RANK
 * rows), and a content for chosen values (categories, clusters, features) to one column each.
 */
public abstract class OraRankApplySettings extends OraApplySettings
{
    /**
     * Insertion order keeps the RANK rows in the order contents were first mapped; mapping a
     * content again replaces its columns but keeps its place.
     */
    protected Map     m_rankMappings  = new LinkedHashMap();
    /**
     * One direction for all rank mappings: each mapRank call, and each RANK row read back,
     * overwrites it.
     */
    protected boolean m_fromTop       = true;
    /** Content, value and column name of each mapping by value. */
    protected Vector  m_valueMappings = new Vector();

    protected OraRankApplySettings(OraConnection dmeConn, OraFactory factory)
    {
        super(dmeConn, factory);
    }

    /**
     * The content of the given name, as RANK rows keep it.
     */
    protected abstract Enum contentOf(String name) throws JDMException;

    /**
     * Maps a content at consecutive ranks to the columns, the first column at the best rank.
     */
    protected void mapRank(Enum content, String[] destinationAttrNames, boolean fromTop) throws JDMException
    {
        getValidationHandler().validateNotNull(content, "content");
        getValidationHandler().validateNotNull(destinationAttrNames, "destinationAttrNames");
        m_rankMappings.put(content, destinationAttrNames);
        m_fromTop = fromTop;
    }

    protected void mapValue(Enum content, Object value, String destinationAttrName) throws JDMException
    {
        getValidationHandler().validateNotNull(content, "content");
        getValidationHandler().validateTableColumnName(destinationAttrName, "destinationAttrName");
        // Duplicates are kept, so one value may be mapped for several contents or columns.
        m_valueMappings.add(new Object[]{content, value, destinationAttrName});
    }

    /**
     * The number of ranks mapped, or null when none is.
     */
    public Integer getRanks()
    {
        // The widest mapping decides: mappings of 3 and 5 columns give 5. If every mapping has an
        // empty array, the result is null, as with no mappings.
        int ranks = 0;
        Iterator it = m_rankMappings.values().iterator();
        while (it.hasNext())
            ranks = Math.max(ranks, ((String[])it.next()).length);
        return (ranks == 0) ? null : new Integer(ranks);
    }

    /**
     * The values mapped by value, each once, in the order first mapped.
     */
    protected Vector getMappedValues()
    {
        Vector values = new Vector();
        for (int i = 0; i < m_valueMappings.size(); i++)
        {
            Object value = ((Object[])m_valueMappings.elementAt(i))[1];
            // Duplicates are found by equals, so an Integer 7 mapped twice is listed once.
            if (!values.contains(value))
                values.add(value);
        }
        return values;
    }

    /**
     * The values mapped by value as identifiers.
     */
    protected int[] getMappedIdentifiers()
    {
        Vector ids = getMappedValues();
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = ((Integer)ids.elementAt(i)).intValue();
        return result;
    }

    /**
     * Adds the RANK rows; subclasses add the rows of their mappings by value after them.
     */
    protected void addMappings(Vector rows)
    {
        Iterator it = m_rankMappings.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry entry = (Map.Entry)it.next();
            rows.add(new String[]{"RANK", ((Enum)entry.getKey()).name(),
                                  joinNames((String[])entry.getValue()), Boolean.toString(m_fromTop)});
        }
    }

    /**
     * Adds a row of the kind for each mapping by an identifier.
     */
    protected void addIdentifierMappings(Vector rows, String kind)
    {
        for (int i = 0; i < m_valueMappings.size(); i++)
        {
            Object[] mapping = (Object[])m_valueMappings.elementAt(i);
            // The value is written with toString, so it must be non-null here; readMapping reads
            // it back with Integer.valueOf, so it must print as an integer.
            rows.add(new String[]{kind, ((Enum)mapping[0]).name(), mapping[1].toString(), (String)mapping[2]});
        }
    }

    /**
     * Takes back a RANK row, or a row of the kind that addIdentifierMappings wrote.
     */
    protected void readMapping(String[] row, String identifierKind) throws JDMException
    {
        // Rows of any other kind are ignored. Identifier rows are also ignored when identifierKind
        // is null.
        if ("RANK".equals(row[0]))
        {
            // contentOf must accept the name that addMappings wrote with name().
            m_rankMappings.put(contentOf(row[1]), splitNames(row[2]));
            m_fromTop = Boolean.valueOf(row[3]).booleanValue();
        }
        else if (identifierKind != null && identifierKind.equals(row[0]))
            m_valueMappings.add(new Object[]{contentOf(row[1]), Integer.valueOf(row[2]), row[3]});
    }
}
