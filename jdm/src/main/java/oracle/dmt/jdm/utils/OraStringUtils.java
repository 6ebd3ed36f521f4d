package oracle.dmt.jdm.utils;

/**
 * String helpers for object names and the text of database calls.
 */
public class OraStringUtils
{
    private OraStringUtils()
    {
    }

    /**
     * Replaces every occurrence of find in source by replacement; e.g. a'b with ' and '' gives
     * a''b. A null source gives null.
     */
    public static String getReplacedString(String source, String find, String replacement)
    {
        // An empty find would make indexOf match at the same place forever, so the source comes
        // back unchanged.
        if (source == null || find == null || find.length() == 0)
            return source;
        StringBuffer buf = new StringBuffer();
        int start = 0;
        int pos = source.indexOf(find);
        while (pos != -1)
        {
            buf.append(source.substring(start, pos)).append(replacement);
            start = pos + find.length();
            // Matches do not overlap and run left to right, e.g. "aaa" with "aa" and "x" gives
            // "xa".
            pos = source.indexOf(find, start);
        }
        buf.append(source.substring(start));
        return buf.toString();
    }

    /**
     * True when the name both starts and ends with a double quote.
     */
    public static boolean isDoubleQuoted(String name)
    {
        // The length test stops a lone `"` from counting as both opening and closing quote.
        return name != null && name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"");
    }

    /**
     * Removes one pair of surrounding double quotes; any other name is returned unchanged.
     */
    public static String trimDoubleQuotes(String name)
    {
        if (isDoubleQuoted(name))
            return name.substring(1, name.length() - 1);
        return name;
    }

    /**
     * Returns the text inside the double quotes of a quoted name, with doubled quotes made single;
     * an unquoted name is returned as it is, so a caller can tell the two apart with equals.
     */
    public static String processQuotedName(String name)
    {
        // An empty quoted name "" gives the empty string. `"a""b"` gives a"b.
        if (isDoubleQuoted(name))
            return getReplacedString(trimDoubleQuotes(name), "\"\"", "\"");
        return name;
    }

    /**
     * Returns the name as the database stores it: a quoted name keeps its case without the quotes,
     * any other name is folded to upper case.
     */
    public static String getDatabaseName(String name)
    {
        if (name == null)
            return null;
        String processed = processQuotedName(name);
        // A quoted name always loses its two quotes here, so equals is true only for an unquoted
        // name.
        if (processed.equals(name))
            return name.toUpperCase();
        return processed;
    }

    /**
     * Wraps a stored name in double quotes so that it can be used as an identifier in SQL text.
     */
    public static String quoteIdentifier(String databaseName)
    {
        // This is the inverse of processQuotedName, e.g. a"b becomes "a""b".
        return new StringBuffer("\"").append(getReplacedString(databaseName, "\"", "\"\"")).append("\"").toString();
    }

    /**
     * Puts a value between single quotes for SQL text, doubling the quotes inside; null gives NULL.
     */
    public static String quoteLiteral(String value)
    {
        if (value == null)
            return "NULL";
        return new StringBuffer("'").append(getReplacedString(value, "'", "''")).append("'").toString();
    }

    /**
     * Writes a job argument list as the named-notation call the test program receives, for the
     * trace; e.g. TEST_PROGRAM(MODEL_NAME => 'M', NUM_QUANTILES => NULL).
     */
    public static String getTestTaskCall(Object[][] jobArgs)
    {
        return getProgramCall("TEST_PROGRAM", jobArgs);
    }

    /**
     * Writes a job argument list as a named-notation call of the given program.
     */
    public static String getProgramCall(String programName, Object[][] jobArgs)
    {
        StringBuffer buf = new StringBuffer(programName).append("(");
        if (jobArgs != null)
        {
            for (int i = 0; i < jobArgs.length; i++)
            {
                if (i > 0)
                    buf.append(", ");
                // The argument name goes in as given, unquoted. Each row needs a name and a value.
                buf.append(jobArgs[i][0]).append(" => ");
                buf.append(quoteLiteral(jobArgs[i][1] == null ? null : jobArgs[i][1].toString()));
            }
        }
        return buf.append(")").toString();
    }
}
