package oracle.dmt.jdm.data;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Vector;

import javax.datamining.JDMException;
import javax.datamining.NamedObject;
import javax.datamining.data.AttributeDataType;
import javax.datamining.data.PhysicalAttribute;
import javax.datamining.data.PhysicalAttributeRole;
import javax.datamining.data.PhysicalDataSet;

import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.OraMiningObject;
import oracle.dmt.jdm.rbundle.OraJDMBundleKeys;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.utils.OraSQLUtils;
import oracle.dmt.jdm.utils.OraStringUtils;

/**
 * A table or view used as mining data, named by its URI: "TABLE" or "SCHEMA.TABLE", each part
 * quoted or not. It is held in memory by the connection; its attributes are the columns added to
 * it, or read from the data dictionary when the metadata is imported.
 */
public class OraPhysicalDataSet extends OraMiningObject implements PhysicalDataSet
{
    /**
     * Columns come back in table order. OWNER and TABLE_NAME are compared exactly, so both values
     * must already be in the dictionary's form before they are bound.
     */
    private static final String QRY_COLUMNS =
        "SELECT COLUMN_NAME, DATA_TYPE, DATA_SCALE FROM ALL_TAB_COLUMNS WHERE OWNER = ? AND TABLE_NAME = ? ORDER BY COLUMN_ID";

    private String m_uri        = null;
    private String m_schemaName = null;
    private String m_tableName  = null;
    private Vector m_attributes = new Vector();

    public OraPhysicalDataSet(OraConnection dmeConn, OraFactory factory, String uri, boolean importMetaData)
        throws JDMException
    {
        super(dmeConn, factory);
        m_uri = uri;
        // Must run before importMetaData, which reads the schema and table parts set here.
        splitURI(uri);
        if (importMetaData)
            importMetaData();
    }

    public NamedObject getObjectType()
    {
        return NamedObject.physicalDataSet;
    }

    public String getURI()
    {
        return m_uri;
    }

    /**
     * The table part of the URI as given, quotes included.
     */
    public String getTableName()
    {
        return m_tableName;
    }

    /**
     * The schema part of the URI as given, or null when the URI names none.
     */
    public String getSchemaName()
    {
        return m_schemaName;
    }

    public void addAttribute(PhysicalAttribute attribute) throws JDMException
    {
        getValidationHandler().validateNotNull(attribute, "attribute");
        // An attribute whose name matches an existing one, as the database compares names,
        // replaces it, and the new one goes to the end.
        PhysicalAttribute present = getAttribute(attribute.getName());
        if (present != null)
            m_attributes.remove(present);
        m_attributes.add(attribute);
    }

    public Collection getAttributes()
    {
        // A copy, so callers can't change the data set's attributes through it.
        return new Vector(m_attributes);
    }

    /**
     * The attribute of the name, compared as the database compares column names.
     */
    public PhysicalAttribute getAttribute(String name)
    {
        // The first match wins; when nothing matches the result is null.
        String dbName = OraStringUtils.getDatabaseName(name);
        for (int i = 0; i < m_attributes.size(); i++)
        {
            PhysicalAttribute attribute = (PhysicalAttribute)m_attributes.elementAt(i);
            if (OraStringUtils.getDatabaseName(attribute.getName()).equals(dbName))
                return attribute;
        }
        return null;
    }

    /**
     * The attribute whose role is the case id, or null.
     */
    public PhysicalAttribute getCaseIDAttribute()
    {
        for (int i = 0; i < m_attributes.size(); i++)
        {
            PhysicalAttribute attribute = (PhysicalAttribute)m_attributes.elementAt(i);
            if (PhysicalAttributeRole.caseId.equals(attribute.getRole()))
                return attribute;
        }
        return null;
    }

    /**
     * Splits the URI at the dot that lies outside quotes.
     */
    private void splitURI(String uri)
    {
        // Only the first dot outside quotes splits, so "\"A.B\".T" gives schema "\"A.B\"" and
        // table "T". A URI without such a dot is all table, and a null URI leaves both parts null.
        boolean quoted = false;
        for (int i = 0; uri != null && i < uri.length(); i++)
        {
            char c = uri.charAt(i);
            if (c == '"')
                quoted = !quoted;
            else if (c == '.' && !quoted)
            {
                m_schemaName = uri.substring(0, i);
                m_tableName = uri.substring(i + 1);
                return;
            }
        }
        m_tableName = uri;
    }

    /**
     * Adds an attribute for each column of the table, typed from its database type.
     */
    private void importMetaData() throws JDMException
    {
        Connection dbConn = getDatabaseConnection();
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try
        {
            // When the URI names no schema, the owner is the connection's user.
            String owner = (m_schemaName == null) ? dbConn.getMetaData().getUserName()
                                                  : OraStringUtils.getDatabaseName(m_schemaName);
            pStmt = dbConn.prepareStatement(QRY_COLUMNS);
            pStmt.setString(1, owner);
            pStmt.setString(2, OraStringUtils.getDatabaseName(m_tableName));
            rs = pStmt.executeQuery();
            while (rs.next())
            {
                String type = rs.getString(2);
                AttributeDataType dataType = AttributeDataType.stringType;
                // NUMBER with scale 0 counts as integer and the other numeric types as double.
                // Every other type, dates included, becomes a string attribute.
                if ("INTEGER".equals(type) || ("NUMBER".equals(type) && "0".equals(rs.getString(3))))
                    dataType = AttributeDataType.integerType;
                else if ("NUMBER".equals(type) || "FLOAT".equals(type) || "BINARY_FLOAT".equals(type) || "BINARY_DOUBLE".equals(type))
                    dataType = AttributeDataType.doubleType;
                // Names from the dictionary are stored quoted, and these attributes get no factory
                // and no role.
                m_attributes.add(new OraPhysicalAttribute(getConnection(), null,
                    OraStringUtils.quoteIdentifier(rs.getString(1)), dataType, null));
            }
            // No rows means the table is absent or can't be seen through ALL_TAB_COLUMNS, and that
            // is reported as data not found.
            if (m_attributes.isEmpty())
                createException(OraJDMBundleKeys.JDM_DATA_NOT_FOUND, new Object[]{m_uri}, null);
        }
        catch (SQLException sqlExp)
        {
            createException(OraJDMBundleKeys.JDM_OPERATION_FAILED, new Object[]{"importMetaData"}, sqlExp);
        }
        finally
        {
            // Closed on every path, also when an exception is raised above.
            OraSQLUtils.close(rs, pStmt);
        }
    }
}
