package oracle.dmt.jdm.supervised.classification;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.datamining.JDMException;
import javax.datamining.MiningObject;
import javax.datamining.NamedObject;
import javax.datamining.data.AttributeDataType;
import javax.datamining.data.CategorySet;
import javax.datamining.supervised.classification.CostMatrix;

import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.OraMiningObject;
import oracle.dmt.jdm.rbundle.OraJDMBundleKeys;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.utils.OraSQLUtils;
import oracle.dmt.jdm.utils.OraStringUtils;

/**
 * The cost of each pair of actual and predicted target values. Saved as a table of the user's
 * schema (ACTUAL_TARGET_VALUE, PREDICTED_TARGET_VALUE, COST), as the mining procedures read cost
 * matrices, whose comment holds the data type of the values and the description. A pair never set
 * costs 0 when both values are the same and 1 otherwise.
 */
public class OraCostMatrix extends OraMiningObject implements CostMatrix
{
    public static final String TYPE = "costMatrix";

    private AttributeDataType m_dataType   = null;
    private Vector            m_categories = new Vector();
    private Map               m_costs      = new HashMap();

    public OraCostMatrix(OraConnection dmeConn, OraFactory factory, CategorySet categorySet)
    {
        super(dmeConn, factory);
        if (categorySet != null)
        {
            m_dataType = categorySet.getDataType();
            Object[] values = categorySet.getValues();
            for (int i = 0; i < values.length; i++)
                m_categories.add(values[i]);
        }
    }

    public NamedObject getObjectType()
    {
        return NamedObject.costMatrix;
    }

    public Collection getCategories()
    {
        return new Vector(m_categories);
    }

    public double getValue(Object actual, Object predicted) throws JDMException
    {
        checkCategory(actual);
        checkCategory(predicted);
        Double cost = (Double)m_costs.get(key(actual, predicted));
        if (cost != null)
            return cost.doubleValue();
        return formatValue(actual).equals(formatValue(predicted)) ? 0 : 1;
    }

    public void setValue(Object actual, Object predicted, double cost) throws JDMException
    {
        checkCategory(actual);
        checkCategory(predicted);
        m_costs.put(key(actual, predicted), new Double(cost));
    }

    private void checkCategory(Object value) throws JDMException
    {
        for (int i = 0; i < m_categories.size(); i++)
        {
            if (formatValue(m_categories.elementAt(i)).equals(formatValue(value)))
                return;
        }
        createException(OraJDMBundleKeys.JDM_INVALID_ARGUMENT, new Object[]{"category", formatValue(value)}, null);
    }

    private static String key(Object actual, Object predicted)
    {
        return formatValue(actual) + "\u0000" + formatValue(predicted);
    }

    /**
     * A target value as the mining procedures write it: whole numbers without a decimal part,
     * e.g. 1.0 gives "1".
     */
    public static String formatValue(Object value)
    {
        if (value == null)
            return null;
        if (value instanceof Number)
        {
            double d = ((Number)value).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15)
                return Long.toString((long)d);
        }
        return value.toString();
    }

    /**
     * Writes the cost table with a row for every pair of values; an existing cost matrix is
     * replaced only with replace, and a table or view of another kind never is.
     */
    public void saveObjectInDatabase(OraConnection dmeConn, String name, boolean replace)
        throws JDMException
    {
        Connection dbConn = dmeConn.getDatabaseConnection();
        PreparedStatement pStmt = null;
        try
        {
            if (OraSQLUtils.doesTableOrViewExists(dbConn, name))
            {
                if (!replace || !doesObjectExistInDatabase(dmeConn, name))
                    dmeConn.createException(OraJDMBundleKeys.JDM_OBJECT_EXISTS, new Object[]{TYPE, name}, null);
                OraSQLUtils.dropTable(dbConn, name);
            }
            OraSQLUtils.execute(dbConn, "CREATE TABLE " + OraStringUtils.quoteIdentifier(name) +
                " (ACTUAL_TARGET_VALUE VARCHAR2(4000), PREDICTED_TARGET_VALUE VARCHAR2(4000), COST NUMBER)");
            pStmt = dbConn.prepareStatement("INSERT INTO " + OraStringUtils.quoteIdentifier(name) +
                " (ACTUAL_TARGET_VALUE, PREDICTED_TARGET_VALUE, COST) VALUES (?, ?, ?)");
            for (int i = 0; i < m_categories.size(); i++)
            {
                for (int j = 0; j < m_categories.size(); j++)
                {
                    Object actual = m_categories.elementAt(i);
                    Object predicted = m_categories.elementAt(j);
                    pStmt.setString(1, formatValue(actual));
                    pStmt.setString(2, formatValue(predicted));
                    pStmt.setDouble(3, getValue(actual, predicted));
                    pStmt.executeUpdate();
                }
            }
            OraSQLUtils.setComments(dbConn, name, OraSQLUtils.makeComments(TYPE,
                new String[][]{ {"DataType", (m_dataType == null) ? null : m_dataType.name()} }, getDescription()));
            setStored(name);
        }
        catch (SQLException sqlExp)
        {
            dmeConn.createException(OraJDMBundleKeys.JDM_OPERATION_FAILED, new Object[]{"saveObject"}, sqlExp);
        }
        finally
        {
            OraSQLUtils.close(null, pStmt);
        }
    }

    public static boolean doesObjectExistInDatabase(OraConnection dmeConn, String name) throws SQLException
    {
        return OraSQLUtils.isObjectOfType(dmeConn.getDatabaseConnection(), name, TYPE);
    }

    public static void removeObjectFromDatabase(OraConnection dmeConn, String name)
        throws JDMException, SQLException
    {
        OraSQLUtils.dropTable(dmeConn.getDatabaseConnection(), name);
    }

    public static void renameObjectInDatabase(OraConnection dmeConn, String oldName, String newName)
        throws JDMException, SQLException
    {
        OraSQLUtils.renameObjectOfType(dmeConn, TYPE, oldName, newName);
    }

    /**
     * Reads a cost table back; its values take the data type noted in its comment.
     */
    public static MiningObject retrieveObjectFromDatabase(javax.datamining.resource.Connection connection,
                                                          String name) throws JDMException
    {
        OraConnection dmeConn = (OraConnection)connection;
        Connection dbConn = dmeConn.getDatabaseConnection();
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try
        {
            if (!doesObjectExistInDatabase(dmeConn, name))
                dmeConn.createException(OraJDMBundleKeys.JDM_OBJECT_NOT_FOUND, new Object[]{TYPE, name}, null);
            Hashtable attributes = OraSQLUtils.parseComments(OraSQLUtils.getComments(dbConn, name));
            AttributeDataType dataType = AttributeDataType.stringType;
            if (attributes.get("DataType") != null)
                dataType = AttributeDataType.valueOf((String)attributes.get("DataType"));
            OraCostMatrix matrix = new OraCostMatrix(dmeConn, null, null);
            matrix.m_dataType = dataType;
            pStmt = dbConn.prepareStatement("SELECT ACTUAL_TARGET_VALUE, PREDICTED_TARGET_VALUE, COST FROM " +
                                            OraStringUtils.quoteIdentifier(name));
            rs = pStmt.executeQuery();
            while (rs.next())
            {
                Object actual = matrix.toValue(rs.getString(1));
                Object predicted = matrix.toValue(rs.getString(2));
                matrix.addCategory(actual);
                matrix.addCategory(predicted);
                matrix.m_costs.put(key(actual, predicted), new Double(rs.getDouble(3)));
            }
            matrix.setStored(name);
            matrix.setCreationDate(OraSQLUtils.getCreationDate(dbConn, name));
            String description = (String)attributes.get("Description");
            matrix.setDescription((description == null || description.length() == 0) ? null : description);
            return matrix;
        }
        catch (SQLException sqlExp)
        {
            dmeConn.createException(OraJDMBundleKeys.JDM_OPERATION_FAILED, new Object[]{"retrieveObject"}, sqlExp);
        }
        finally
        {
            OraSQLUtils.close(rs, pStmt);
        }
        return null;
    }

    private void addCategory(Object value)
    {
        for (int i = 0; i < m_categories.size(); i++)
        {
            if (formatValue(m_categories.elementAt(i)).equals(formatValue(value)))
                return;
        }
        m_categories.add(value);
    }

    private Object toValue(String text)
    {
        if (text == null)
            return null;
        try
        {
            if (AttributeDataType.integerType.equals(m_dataType))
                return new Integer((int)Double.parseDouble(text));
            if (AttributeDataType.doubleType.equals(m_dataType))
                return Double.valueOf(text);
        }
        catch (NumberFormatException nfe)
        {
        }
        return text;
    }

    public static Collection getObjectNamesFromDatabase(OraConnection dmeConn, java.util.Date createdAfter,
                                                        java.util.Date createdBefore) throws SQLException
    {
        return OraSQLUtils.getObjectNamesOfType(dmeConn.getDatabaseConnection(), TYPE, createdAfter, createdBefore);
    }
}
