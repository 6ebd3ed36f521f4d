package oracle.dmt.jdm.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OraStringUtilsTest
{
    @Test
    public void namesAreStoredUpperCaseUnlessQuoted()
    {
        assertEquals("CUSTOMERS", OraStringUtils.getDatabaseName("Customers"));
        assertEquals("Customers", OraStringUtils.getDatabaseName("\"Customers\""));
        assertEquals("a\"b", OraStringUtils.getDatabaseName("\"a\"\"b\""));
        assertEquals("\"ONE", OraStringUtils.getDatabaseName("\"one"));
    }

    @Test
    public void quotesInsideIdentifiersAndLiteralsAreDoubled()
    {
        assertEquals("\"a\"\"b\"", OraStringUtils.quoteIdentifier("a\"b"));
        assertEquals("'it''s'", OraStringUtils.quoteLiteral("it's"));
        assertEquals("NULL", OraStringUtils.quoteLiteral(null));
        assertEquals("a''b''c", OraStringUtils.getReplacedString("a'b'c", "'", "''"));
        assertEquals("TEST_PROGRAM(MODEL_NAME => 'M''1', NUM_QUANTILES => NULL)",
                     OraStringUtils.getTestTaskCall(new Object[][]{ {"MODEL_NAME", "M'1"}, {"NUM_QUANTILES", null} }));
    }
}
