/*
 * Checks OraExceptionHandler in English. Every bundle key must resolve to a filled-in message, and
 * an unknown key comes back unchanged. createException must throw a JDMException that carries an
 * error code, the original cause, and both messages joined.
 */
package oracle.dmt.jdm.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.Locale;

import javax.datamining.JDMException;

import oracle.dmt.jdm.rbundle.OraJDMBundleKeys;

import org.junit.Test;

public class OraExceptionHandlerTest
{
    private final OraExceptionHandler m_handler = new OraExceptionHandler(Locale.ENGLISH);

    @Test
    public void everyKeyHasAMessageWithItsParameters() throws Exception
    {
        // Reflection reads each public field of OraJDMBundleKeys as a static String key. A message
        // equal to the key itself would mean no bundle text was found.
        Field[] keys = OraJDMBundleKeys.class.getFields();
        for (int i = 0; i < keys.length; i++)
        {
            String key = (String)keys[i].get(null);
            assertNotEquals(keys[i].getName(), key, m_handler.getLocalizedMessage(key, new Object[]{"a", "b"}));
        }
        assertEquals("The buildSettings object S1 was not found.",
                     m_handler.getLocalizedMessage(OraJDMBundleKeys.JDM_OBJECT_NOT_FOUND, new Object[]{"buildSettings", "S1"}));
        assertEquals("The feature getFrequency is not supported.",
                     m_handler.getLocalizedMessage(OraJDMBundleKeys.JDMR_UNSUPPORTED_FEATURE, new Object[]{"getFrequency"}));
        // An unknown key with null arguments is returned as it is.
        assertEquals("9999", m_handler.getLocalizedMessage("9999", null));
    }

    @Test
    public void exceptionsCarryCodeCauseAndVendorDetail()
    {
        SQLException cause = new SQLException("ORA-00942");
        try
        {
            // createException must throw rather than return. The SQLException becomes the cause,
            // and the second key's message, filled with M1, follows the first after a space.
            m_handler.createException(OraJDMBundleKeys.JDMR_RUNTIME_GENERIC_ERROR, null, cause,
                                      OraJDMBundleKeys.JDM_MODEL_ITEMS_FAILED, new Object[]{"M1"});
            fail();
        }
        catch (JDMException e)
        {
            assertEquals(1500, e.getErrorCode());
            assertSame(cause, e.getCause());
            assertEquals("A data mining operation failed. Cannot read the items of the model M1.", e.getMessage());
        }
    }
}
