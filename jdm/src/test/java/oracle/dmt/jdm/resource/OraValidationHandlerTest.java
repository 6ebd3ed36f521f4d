/*
 * Checks OraValidationHandler. Unquoted object names come back trimmed and upper-cased, quoted
 * ones come back unwrapped with their case kept, and invalid names raise a JDMException whose
 * message names the object type.
 */
package oracle.dmt.jdm.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Locale;

import javax.datamining.JDMException;
import javax.datamining.NamedObject;

import org.junit.Test;

public class OraValidationHandlerTest
{
    private final OraValidationHandler m_handler = new OraValidationHandler(Locale.ENGLISH, 10);

    public OraValidationHandlerTest()
    {
        // Rejections here come as JDMException with English messages, so an English exception
        // handler is set before any test runs.
        m_handler.setExceptionHandler(new OraExceptionHandler(Locale.ENGLISH));
    }

    @Test
    public void namesAreCheckedAndGivenAsTheDatabaseStoresThem() throws Exception
    {
        assertEquals("MY_SETTINGS", m_handler.validateObjectName(" my_settings ", "name", NamedObject.buildSettings));
        assertEquals("My Settings", m_handler.validateObjectName("\"My Settings\"", "name", NamedObject.costMatrix));
        // For a physical data set, the quoted name is returned with its quotes.
        assertEquals("\"pds\"", m_handler.validateObjectName("\"pds\"", "name", NamedObject.physicalDataSet));
        assertRejected("\"\"", "\"\" is not a valid name for task.");
        // An empty quoted name and this 31-character name are both rejected for a task.
        assertRejected("A234567890B234567890C234567890D", "A234567890B234567890C234567890D is not a valid name for task.");
        try
        {
            m_handler.validateTableColumnName("\"\"", "targetAttributeName");
            fail();
        }
        catch (JDMException e)
        {
            assertEquals(1005, e.getErrorCode());
        }
        try
        {
            m_handler.validateNotNull(null, "locale");
            fail();
        }
        catch (RuntimeException e)
        {
            assertEquals("The argument locale must not be null.", e.getMessage());
        }
    }

    /**
     * Fails unless validateObjectName rejects the name for a task with exactly this message.
     */
    private void assertRejected(String name, String message)
    {
        try
        {
            m_handler.validateObjectName(name, "name", NamedObject.task);
            fail(name);
        }
        catch (JDMException e)
        {
            assertEquals(message, e.getMessage());
        }
    }
}
