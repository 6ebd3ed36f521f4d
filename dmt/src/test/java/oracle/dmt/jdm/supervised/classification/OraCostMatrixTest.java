/*
 * Saves cost matrices through a connection and reads them back. One matrix comes from the target
 * value cost matrix data source as it is edited, the other is built directly from an integer
 * category set. The saved result is checked as a row in the database table, as a retrieved
 * CostMatrix, and as values shown again in a fresh data source.
 */
package oracle.dmt.jdm.supervised.classification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Vector;

import javax.datamining.JDMException;
import javax.datamining.NamedObject;
import javax.datamining.data.AttributeDataType;
import javax.datamining.data.CategoryProperty;
import javax.datamining.data.CategorySet;
import javax.datamining.data.CategorySetFactory;
import javax.datamining.supervised.classification.CostMatrix;
import javax.datamining.supervised.classification.CostMatrixFactory;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.dm4j.datasources.TargetValueCostMatrixDataSource;
import oracle.dmt.jdm.resource.OraConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Cost matrices as the target value step edits them, saved through the connection and loaded back
 * into a cost matrix data source.
 */
public class OraCostMatrixTest
{
    private OraConnection m_conn;

    @BeforeClass
    public static void connect() throws Exception
    {
        // CUSTOMERS is an ordinary table, used to show that a table not saved as a cost matrix is
        // not found as one.
        StandInDatabase.connect("COSTS_USER", "CREATE TABLE CUSTOMERS (ID NUMBER)");
    }

    @Before
    public void open() throws Exception
    {
        m_conn = (OraConnection)DM4JConnectionManager.getConnection();
    }

    @After
    public void close() throws Exception
    {
        m_conn.close();
    }

    @Test
    public void costsEditedInTheWizardAreSavedAndLoadedBack() throws Exception
    {
        // The grid follows the order of the categories given, with NO at index 0 and YES at index
        // 1.
        TargetValueCostMatrixDataSource edited = new TargetValueCostMatrixDataSource(new Vector(Arrays.asList("NO", "YES")));
        edited.run();
        // The query below expects this cell to hold the cost of an actual NO predicted as YES.
        edited.setData(1, 0, new Double(5));
        m_conn.saveObject("\"Costs\"", edited.generateCostMatrix(m_conn), false);
        assertTrue(m_conn.getObjectNames(NamedObject.costMatrix).contains("Costs"));

        // The quoted name makes a table named Costs with its case kept, so the query must quote it
        // too.
        ResultSet rs = m_conn.getDatabaseConnection().createStatement().executeQuery(
            "SELECT COST FROM \"Costs\" WHERE ACTUAL_TARGET_VALUE = 'NO' AND PREDICTED_TARGET_VALUE = 'YES'");
        rs.next();
        assertEquals(5, rs.getDouble(1), 0);
        rs.close();

        CostMatrix loaded = (CostMatrix)m_conn.retrieveObject("\"Costs\"", NamedObject.costMatrix);
        // A new data source over the loaded categories shows the saved values: 5 in the edited
        // cell, 1 in the other off-diagonal cell, and 0 on the diagonal, none of which but the
        // first were set.
        TargetValueCostMatrixDataSource shown = new TargetValueCostMatrixDataSource(new Vector(loaded.getCategories()));
        shown.run();
        shown.setCostMatrix(loaded);
        assertEquals(new Double(5), shown.getData(1, 0));
        assertEquals(new Double(1), shown.getData(0, 1));
        assertEquals(new Double(0), shown.getData(1, 1));
    }

    @Test
    public void numericCategoriesKeepTheirTypeAndUnknownOnesAreRejected() throws Exception
    {
        CategorySet categories = ((CategorySetFactory)m_conn.getFactory("javax.datamining.data.CategorySet"))
            .create(AttributeDataType.integerType);
        categories.addCategory(new Integer(0), CategoryProperty.valid);
        categories.addCategory(new Integer(1), CategoryProperty.valid);
        CostMatrix matrix = ((CostMatrixFactory)m_conn.getFactory("javax.datamining.supervised.classification.CostMatrix"))
            .create(categories);
        // The Double 0 is accepted as the integer category 0.
        matrix.setValue(new Integer(1), new Double(0), 3);
        try
        {
            // The category 2 is not in the set, so the value is rejected with a message naming it.
            matrix.setValue(new Integer(2), new Integer(0), 3);
            fail();
        }
        catch (JDMException e)
        {
            assertEquals("2 is not a valid value for category.", e.getMessage());
        }
        m_conn.saveObject("NUMERIC", matrix, false);
        CostMatrix loaded = (CostMatrix)m_conn.retrieveObject("numeric", NamedObject.costMatrix);
        // The categories come back as Integers in their order, and the cell that was never set
        // reads 1.
        assertEquals(Arrays.asList(new Integer(0), new Integer(1)), new Vector(loaded.getCategories()));
        assertEquals(3, loaded.getValue(new Integer(1), new Integer(0)), 0);
        assertEquals(1, loaded.getValue(new Integer(0), new Integer(1)), 0);
        try
        {
            // CUSTOMERS is a table but not a saved cost matrix.
            m_conn.retrieveObject("CUSTOMERS", NamedObject.costMatrix);
            fail();
        }
        catch (JDMException e)
        {
            assertEquals("The costMatrix object CUSTOMERS was not found.", e.getMessage());
        }
    }
}
