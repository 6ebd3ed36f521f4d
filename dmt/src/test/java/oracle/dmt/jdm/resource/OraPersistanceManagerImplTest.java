/*
 * Exercises the persistence calls of an OraConnection against a StandInDatabase that holds one
 * two-column CUSTOMERS table for PERSIST_USER. Build settings are saved and then renamed, removed,
 * described and looked up by identifier, mining function and creation date. A physical data set
 * goes through the same calls as an object held in memory. The database is set up once for the
 * class, so objects saved by one test stay for the others, and each test uses names of its own.
 * Unquoted names come back upper-cased, while quoted ones keep their case and spaces.
 */
package oracle.dmt.jdm.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.datamining.JDMException;
import javax.datamining.MiningFunction;
import javax.datamining.MiningObject;
import javax.datamining.NamedObject;
import javax.datamining.data.PhysicalDataSetFactory;
import javax.datamining.supervised.classification.ClassificationSettings;
import javax.datamining.supervised.classification.ClassificationSettingsFactory;
import javax.datamining.supervised.regression.RegressionSettingsFactory;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.jdm.OraMiningObject;
import oracle.dmt.jdm.utils.OraSQLUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Saving, renaming, describing and removing named objects through the connection that
 * DM4JConnectionManager opens, and the errors for names that are taken or missing.
 */
public class OraPersistanceManagerImplTest
{
    private OraConnection m_conn;

    @BeforeClass
    public static void connect() throws Exception
    {
        // Runs once for the class: it opens the database for PERSIST_USER and creates CUSTOMERS, a
        // plain table that the tests use as a name which exists in the schema but is no mining
        // object.
        StandInDatabase.connect("PERSIST_USER", "CREATE TABLE CUSTOMERS (ID NUMBER, AGE NUMBER)");
    }

    @Before
    public void open() throws Exception
    {
        // Each test gets a fresh connection, which close releases after the test.
        m_conn = (OraConnection)DM4JConnectionManager.getConnection();
    }

    @After
    public void close() throws Exception
    {
        m_conn.close();
    }

    /**
     * Builds regression settings aimed at the given attribute, for tests that need some settings
     * object to save but don't care about its content.
     */
    private MiningObject regressionSettings(String target) throws Exception
    {
        javax.datamining.supervised.regression.RegressionSettings settings =
            ((RegressionSettingsFactory)m_conn.getFactory("javax.datamining.supervised.regression.RegressionSettings")).create();
        settings.setTargetAttributeName(target);
        return settings;
    }

    /**
     * Passes only if the action throws a JDMException whose message equals the given text.
     * Returning normally fails with that text, and any other exception type propagates and fails
     * the test.
     */
    private void assertFails(String message, Action action) throws Exception
    {
        try
        {
            action.run();
            fail(message);
        }
        catch (JDMException e)
        {
            assertEquals(message, e.getMessage());
        }
    }

    private interface Action
    {
        void run() throws Exception;
    }

    @Test
    public void renameMovesTheObjectWithItsValues() throws Exception
    {
        ClassificationSettings settings = ((ClassificationSettingsFactory)m_conn.getFactory(
            "javax.datamining.supervised.classification.ClassificationSettings")).create();
        Map priors = new HashMap();
        priors.put(new Double(1), new Double(0.3));
        priors.put(new Double(0), new Double(0.7));
        settings.setPriorProbabilitiesMap("\"AGE\"", priors);
        m_conn.saveObject("\"Old Name\"", settings, false);
        m_conn.saveObject("OTHER", regressionSettings("AGE"), false);
        // Unquoted names come back upper-cased in the messages: renaming onto other clashes with
        // OTHER saved above, and missing is reported as MISSING.
        assertFails("The buildSettings OTHER already exists.", () -> m_conn.renameObject("\"Old Name\"", "other", NamedObject.buildSettings));
        assertFails("The buildSettings object MISSING was not found.", () -> m_conn.renameObject("missing", "NEW_NAME", NamedObject.buildSettings));
        // CUSTOMERS is a table in the schema, yet it is not found as build settings, so only
        // tables saved as settings count.
        assertFails("The buildSettings object CUSTOMERS was not found.", () -> m_conn.renameObject("CUSTOMERS", "NEW_NAME", NamedObject.buildSettings));

        // The new name new_name is stored as NEW_NAME, while the quoted old name must be given
        // with its quotes to be matched.
        m_conn.renameObject("\"Old Name\"", "new_name", NamedObject.buildSettings);
        assertFalse(m_conn.doesObjectExist("\"Old Name\"", NamedObject.buildSettings));
        assertTrue(m_conn.getObjectNames(NamedObject.buildSettings).contains("NEW_NAME"));
        ClassificationSettings renamed = (ClassificationSettings)m_conn.retrieveObject("NEW_NAME", NamedObject.buildSettings);
        assertEquals("NEW_NAME", renamed.getName());
        // The priors were set under the quoted name "AGE" and are read under AGE, so both
        // spellings name the same attribute, and the map survives the rename unchanged.
        assertEquals(priors, renamed.getPriorProbabilitiesMap("AGE"));
        assertFalse(m_conn.getObjectNames(NamedObject.buildSettings).contains("CUSTOMERS"));
    }

    @Test
    public void removeDropsTheSettingsWithTheirPriors() throws Exception
    {
        ClassificationSettings settings = ((ClassificationSettingsFactory)m_conn.getFactory(
            "javax.datamining.supervised.classification.ClassificationSettings")).create();
        Map priors = new HashMap();
        priors.put("YES", new Double(1));
        settings.setPriorProbabilitiesMap("TARGET", priors);
        m_conn.saveObject("REMOVED", settings, false);
        // Settings with priors get a second table, REMOVED_PR, named after the object with the
        // suffix _PR. Removing the object must drop that table too.
        assertTrue(OraSQLUtils.doesTableExists(m_conn.getDatabaseConnection(), "REMOVED_PR"));
        m_conn.removeObject("removed", NamedObject.buildSettings);
        assertFalse(m_conn.doesObjectExist("REMOVED", NamedObject.buildSettings));
        assertFalse(OraSQLUtils.doesTableExists(m_conn.getDatabaseConnection(), "REMOVED_PR"));
        // A second remove of the same object fails with not found, and so does removing a plain
        // table as a cost matrix.
        assertFails("The buildSettings object REMOVED was not found.", () -> m_conn.removeObject("REMOVED", NamedObject.buildSettings));
        assertFails("The costMatrix object CUSTOMERS was not found.", () -> m_conn.removeObject("CUSTOMERS", NamedObject.costMatrix));
    }

    @Test
    public void descriptionsLiveInTheTableCommentWithinTheirLimit() throws Exception
    {
        OraMiningObject settings = (OraMiningObject)regressionSettings("AGE");
        // The semicolon and colon must come back intact from getDescription.
        settings.setDescription("first; with: separators");
        m_conn.saveObject("DESCRIBED", settings, false);
        assertEquals("first; with: separators", m_conn.getDescription("DESCRIBED", NamedObject.buildSettings));
        // The lower-case name finds DESCRIBED, and the apostrophe in the new text survives being
        // stored and retrieved.
        m_conn.setDescription("described", NamedObject.buildSettings, "it's second");
        assertEquals("it's second", m_conn.retrieveObject("DESCRIBED", NamedObject.buildSettings).getDescription());
        // A description one character over getMaxDescriptionLength is rejected, and the message
        // quotes the whole value.
        char[] tooLong = new char[m_conn.getMaxDescriptionLength() + 1];
        Arrays.fill(tooLong, 'x');
        assertFails(new String(tooLong) + " is not a valid value for description.",
                    () -> m_conn.setDescription("DESCRIBED", NamedObject.buildSettings, new String(tooLong)));
        assertFails("The buildSettings object NOT_THERE was not found.",
                    () -> m_conn.setDescription("NOT_THERE", NamedObject.buildSettings, "x"));
    }

    @Test
    public void dataSetsAreKeptInMemoryUnderTheirNameAsGiven() throws Exception
    {
        PhysicalDataSetFactory factory = (PhysicalDataSetFactory)m_conn.getFactory("javax.datamining.data.PhysicalDataSet");
        // The data set is held in memory, so the quoted name is kept as given, quotes included, as
        // the duplicate message below shows.
        m_conn.saveObject("\"Data\"", factory.create("CUSTOMERS", true), false);
        assertFails("The MiningObject \"Data\" already exists.", () -> m_conn.saveObject("\"Data\"", factory.create("CUSTOMERS", false), false));
        m_conn.setDescription("\"Data\"", NamedObject.physicalDataSet, "customers");
        m_conn.renameObject("\"Data\"", "DATA2", NamedObject.physicalDataSet);
        // After the rename only DATA2 is listed and the description follows the object; its two
        // attributes are the ID and AGE columns of CUSTOMERS.
        assertEquals(Arrays.asList("DATA2"), m_conn.getObjectNames(NamedObject.physicalDataSet));
        assertEquals("customers", m_conn.getDescription("DATA2", NamedObject.physicalDataSet));
        assertEquals(2, ((javax.datamining.data.PhysicalDataSet)m_conn.retrieveObject("DATA2", NamedObject.physicalDataSet))
                            .getAttributes().size());
        m_conn.removeObject("DATA2", NamedObject.physicalDataSet);
        // Once removed, the data set is unknown to both getDescription and removeObject.
        assertFails("The physicalDataSet object DATA2 was not found.", () -> m_conn.getDescription("DATA2", NamedObject.physicalDataSet));
        assertFails("The physicalDataSet object DATA2 was not found.", () -> m_conn.removeObject("DATA2", NamedObject.physicalDataSet));
        // Creating a data set over a table that does not exist fails at creation when true is the
        // second argument.
        assertFails("The table or view NO_TABLE was not found.", () -> factory.create("NO_TABLE", true));
        // A schema-qualified name with a lower-case schema and a quoted table is accepted, and the
        // second attribute comes back with its name quoted, as "AGE".
        javax.datamining.data.PhysicalDataSet qualified = factory.create("persist_user.\"CUSTOMERS\"", true);
        assertEquals("\"AGE\"", ((javax.datamining.data.PhysicalAttribute)qualified.getAttributes().toArray()[1]).getName());
    }

    @Test
    public void objectsAreFoundByIdentifierFunctionAndCreationDate() throws Exception
    {
        m_conn.saveObject("\"Dated\"", regressionSettings("AGE"), false);
        MiningObject saved = m_conn.retrieveObject("\"Dated\"", NamedObject.buildSettings);
        // The object identifier alone finds the object again, and its name is the unquoted Dated.
        assertEquals("Dated", m_conn.retrieveObject(((OraMiningObject)saved).getObjectIdentifier()).getName());
        // The object was created after this point an hour back, so the time passed as the start
        // bound matches it, and the same time passed as the end bound does not.
        Date hourAgo = new Date(System.currentTimeMillis() - 3600000);
        assertTrue(m_conn.getObjectNames(hourAgo, null, NamedObject.buildSettings).contains("Dated"));
        assertFalse(m_conn.getObjectNames(null, hourAgo, NamedObject.buildSettings).contains("Dated"));
        // The regression settings are listed under the regression function and not under
        // clustering.
        assertTrue(m_conn.getObjectNames(null, null, NamedObject.buildSettings, MiningFunction.regression).contains("Dated"));
        assertFalse(m_conn.getObjectNames(null, null, NamedObject.buildSettings, MiningFunction.clustering).contains("Dated"));
    }
}
