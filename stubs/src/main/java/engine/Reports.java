// Stands in for the database's XML functions as the statements of the workbench's published
// reports call them (engine/reports.sql declares them; SqlTranslator turns XMLELEMENT("name",
// value), EXTRACT(xml, path) and xml.getStringVal() into calls of these). XML is kept as its text.
// An element holds XML made by these functions, a text node (H2's XMLTEXT) or the XML form of a
// nested predicate collection of the mining engine's model details (DM_PREDICATES, kept flat in
// SYS.NESTED_PREDICATE$); a path is XPath 1.0 over a document or a fragment of several elements.
package engine;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.h2.api.AggregateFunction;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class Reports {
    /** The element that holds a document or fragment while a path reads it */
    private static final String FRAGMENT = "fragment";
    private static final Pattern XML_DECLARATION = Pattern.compile("^\\s*<\\?xml[^>]*\\?>");

    private static final String[] PREDICATE_FIELDS = { "ATTRIBUTE_NAME", "CONDITIONAL_OPERATOR", "ATTRIBUTE_NUM_VALUE",
                                                       "ATTRIBUTE_STR_VALUE", "ATTRIBUTE_SUPPORT", "ATTRIBUTE_CONFIDENCE" };

    private Reports() {
    }

    /** XMLELEMENT(name, content): the element of the name around the XML content. */
    public static String xmlElement(String name, String content) {
        if (content == null || content.length() == 0) {
            return "<" + name + "></" + name + ">";
        }
        // The content goes in as it stands, even when it is plain text. The database's XMLELEMENT
        // escapes &, < and > in a character value, so text holding them gives different XML here.
        return "<" + name + ">" + content + "</" + name + ">";
    }

    /**
     * The XML of a nested predicate collection, as XMLELEMENT writes a DM_PREDICATES value: a
     * DM_PREDICATE element per predicate in order, a child element per field that has a value.
     */
    public static String predicates(Connection c, String key) throws SQLException {
        if (key == null) {
            return null;
        }
        List rows = Sql.query(c, "SELECT ATTRIBUTE_NAME, CONDITIONAL_OPERATOR, ATTRIBUTE_NUM_VALUE, ATTRIBUTE_STR_VALUE, "
                              + "ATTRIBUTE_SUPPORT, ATTRIBUTE_CONFIDENCE FROM SYS.NESTED_PREDICATE$ WHERE NESTED_KEY = ? "
                              + "ORDER BY POSITION", key);
        StringBuffer xml = new StringBuffer("<DM_PREDICATES>");
        for (int r = 0; r < rows.size(); r++) {
            Object[] row = (Object[]) rows.get(r);
            xml.append("<DM_PREDICATE>");
            for (int i = 0; i < PREDICATE_FIELDS.length; i++) {
                if (row[i] != null) {
                    xml.append('<').append(PREDICATE_FIELDS[i]).append('>').append(escape(Sql.text(row[i])))
                       .append("</").append(PREDICATE_FIELDS[i]).append('>');
                }
            }
            xml.append("</DM_PREDICATE>");
        }
        return xml.append("</DM_PREDICATES>").toString();
    }

    /** EXTRACT(xml, path): the nodes the path selects, as XML text; null when it selects none. */
    public static String extract(String xml, String path) throws SQLException {
        NodeList nodes = select(xml, path);
        if (nodes == null || nodes.getLength() == 0) {
            return null;
        }
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < nodes.getLength(); i++) {
            write(out, nodes.item(i));
        }
        return out.toString();
    }

    /** EXTRACTVALUE(xml, path): the text of the one node the path selects, or null when none. */
    public static String extractValue(String xml, String path) throws SQLException {
        NodeList nodes = select(xml, path);
        if (nodes == null || nodes.getLength() == 0) {
            return null;
        }
        if (nodes.getLength() > 1) {
            throw new SQLException("EXTRACTVALUE returns value of only one node", "22000", 19025);
        }
        return nodes.item(0).getTextContent();
    }

    /**
     * The nodes of the document or fragment that the path selects: either is read inside an
     * element of its own, absolute paths from that element.
     */
    private static NodeList select(String xml, String path) throws SQLException {
        if (xml == null || path == null) {
            return null;
        }
        String p = path.trim();
        p = p.equals("/") ? "node()" : p.startsWith("/") ? "." + p : p;
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(
                "<" + FRAGMENT + ">" + XML_DECLARATION.matcher(xml).replaceFirst("") + "</" + FRAGMENT + ">")));
            return (NodeList) XPathFactory.newInstance().newXPath().evaluate(p, doc.getDocumentElement(),
                                                                             XPathConstants.NODESET);
        } catch (Exception e) {
            throw new SQLException("XML or path not read: " + e.getMessage(), "22000", 31011, e);
        }
    }

    private static void write(StringBuffer out, Node node) {
        switch (node.getNodeType()) {
        case Node.ELEMENT_NODE:
            out.append('<').append(node.getNodeName());
            NamedNodeMap attributes = node.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++) {
                Node a = attributes.item(i);
                out.append(' ').append(a.getNodeName()).append("=\"")
                   .append(escape(a.getNodeValue()).replace("\"", "&quot;")).append('"');
            }
            out.append('>');
            for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                write(out, child);
            }
            out.append("</").append(node.getNodeName()).append('>');
            break;
        case Node.TEXT_NODE:
        case Node.CDATA_SECTION_NODE:
            out.append(escape(node.getNodeValue()));
            break;
        case Node.ATTRIBUTE_NODE:
            out.append(node.getNodeValue());
            break;
        default:
            break;
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** XMLAGG(xml): the XML of the group's rows joined in their order. */
    public static final class XmlAgg implements AggregateFunction {
        private StringBuffer m_xml;

        public int getType(int[] inputTypes) {
            return Types.VARCHAR;
        }

        public void add(Object value) {
            if (value != null) {
                if (m_xml == null) {
                    m_xml = new StringBuffer();
                }
                m_xml.append(value);
            }
        }

        public Object getResult() {
            return m_xml == null ? null : m_xml.toString();
        }
    }
}
