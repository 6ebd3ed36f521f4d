package oracle.dmt.dm4j.activity.data;

/**
 * Maps a value column of a one-to-many (transactional) table to a nested attribute of the case.
 * The attribute names come from the name (group by) column, or are fixed to the value column
 * name, and are prefixed with the mapping's suffix so that the attributes of different mappings
 * stay apart. The value can be aggregated per case and attribute name.
 */
public class Mapping extends Column
{
    /**
     * Aggregation names by id, as offered to the user: ids 0 to 3 need numerical values, 4 to 6
     * also work on categorical ones.
     */
    private static final String[] AGGREGATION_NAMES =
        { "SUM", "AVG", "STDDEV", "VARIANCE", "COUNT", "MIN", "MAX" };

    /**
     * Name of the attribute name column of a mapping that has no name column.
     */
    private static final String FIXED_NAME_COLUMN = "NAME";

    private static final String SUFFIX_BASE = "_";

    /**
     * Index given to the next mapping that takes a suffix.
     */
    private static int _nextSuffixIndex = 1;

    private Column _valueColumn = null;
    private Column _nameColumn = null;
    private String _aggregation = null;
    private String _suffix = null;

    public Mapping()
    {
        super();
    }

    public static String getAggregationName(int id)
    {
        // An id outside 0 to 6 throws an ArrayIndexOutOfBoundsException.
        return AGGREGATION_NAMES[id];
    }

    /**
     * The opening of the SQL aggregate for the named aggregation, e.g. "SUM(" for "SUM"; the
     * caller appends the value expression and the closing parenthesis.
     */
    public static String getAggregationSQL(String aggregation)
    {
        for (int i = 0; i < AGGREGATION_NAMES.length; i++)
        {
            // The match ignores case but returns the listed spelling, so "avg" gives "AVG(".
            if (AGGREGATION_NAMES[i].equalsIgnoreCase(aggregation))
            {
                return AGGREGATION_NAMES[i] + "(";
            }
        }
        // An unlisted name is passed through as given, e.g. "MEDIAN" gives "MEDIAN(".
        return aggregation + "(";
    }

    public static String getFixedNameColumn()
    {
        return FIXED_NAME_COLUMN;
    }

    public static String getSuffixBase()
    {
        return SUFFIX_BASE;
    }

    /**
     * The index the next new mapping will take, without taking it.
     */
    public static synchronized int peekNextSuffixIndex()
    {
        return _nextSuffixIndex;
    }

    /**
     * This is synchronized with peekNextSuffixIndex so two mappings never take the same index. The
     * counter is shared by every mapping in the JVM.
     */
    private static synchronized int takeNextSuffixIndex()
    {
        // Returns the current index and then advances it, so the first call gives 1 and the next
        // gives 2.
        return _nextSuffixIndex++;
    }

    public Column getValueColumn()
    {
        return _valueColumn;
    }

    /**
     * Also takes over the value column's data type, which is the type of the mapped values.
     */
    public void setValueColumn(Column valueColumn)
    {
        _valueColumn = valueColumn;
        if (valueColumn != null)
        {
            // The types are copied once. Later changes to the value column's type are not
            // followed. A null value column leaves the types as they were.
            setDataType(valueColumn.getDataType());
            setOriginalDataType(valueColumn.getOriginalDataType());
        }
    }

    public Column getNameColumn()
    {
        return _nameColumn;
    }

    public void setNameColumn(Column nameColumn)
    {
        _nameColumn = nameColumn;
    }

    public String getAggregation()
    {
        return _aggregation;
    }

    public void setAggregation(String aggregation)
    {
        _aggregation = aggregation;
    }

    /**
     * The suffix identifying this mapping, taken from the running index the first time it is
     * asked for.
     */
    public String getSuffix()
    {
        if (_suffix == null)
        {
            // An index of 3 gives "3_". The index is taken only on first use, and a suffix set
            // before that leaves the counter untouched.
            _suffix = takeNextSuffixIndex() + SUFFIX_BASE;
        }
        return _suffix;
    }

    public void setSuffix(String suffix)
    {
        _suffix = suffix;
    }

    /**
     * The prefix put in front of the attribute names of this mapping.
     */
    public String getPrefix()
    {
        // The prefix and the suffix are the same string.
        return getSuffix();
    }
}
