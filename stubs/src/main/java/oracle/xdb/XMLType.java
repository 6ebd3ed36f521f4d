// Stands in for the database's XML document type on the client side. The stand-in database keeps
// an XML document as text (column type XMLTYPE, a CLOB domain that the stand-in driver makes in each
// user's schema); the stand-in driver writes an XMLType bound with setObject as that text.
package oracle.xdb;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;

public class XMLType {
    private String m_xml;

    private XMLType(String xml) {
        m_xml = xml;
    }

    /** Makes a document of the given XML text for use on the connection. */
    public static XMLType createXML(Connection conn, String xml) throws SQLException {
        if (xml == null) {
            throw new SQLException("XML text is null");
        }
        return new XMLType(xml);
    }

    /** Makes a document of an opaque value read with OracleResultSet.getOPAQUE. */
    public static XMLType createXML(Object opaque) throws SQLException {
        if (opaque == null) {
            throw new SQLException("the value is null, not an XML document");
        }
        if (opaque instanceof XMLType) {
            return (XMLType) opaque;
        }
        if (opaque instanceof Clob) {
            Clob clob = (Clob) opaque;
            return new XMLType(clob.getSubString(1, (int) clob.length()));
        }
        return new XMLType(opaque.toString());
    }

    public String getStringVal() throws SQLException {
        return m_xml;
    }
}
