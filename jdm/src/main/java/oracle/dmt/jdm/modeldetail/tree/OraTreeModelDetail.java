/*
 * Reads the decision tree of one model once, through a SQL query that returns the model details as
 * PMML text, and serves every accessor from that cached result. Each public method first calls
 * loadTree. loadTree is synchronized and parses the first TreeModel element of the document. It
 * then walks that element's Node elements depth first through readNode. readNode builds linked
 * OraTreeNode objects and collects them in m_nodes in pre-order, so the root is always at index 0.
 * getRule and getTargetValues derive rules and target categories from the cached nodes and their
 * score distributions.
 */
package oracle.dmt.jdm.modeldetail.tree;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import javax.datamining.ComparisonOperator;
import javax.datamining.JDMException;
import javax.datamining.data.AttributeDataType;
import javax.datamining.data.CategoryProperty;
import javax.datamining.modeldetail.tree.TreeModelDetail;
import javax.datamining.modeldetail.tree.TreeNode;
import javax.datamining.rule.BooleanOperator;
import javax.datamining.rule.Predicate;
import javax.datamining.rule.Rule;
import javax.datamining.rule.SimplePredicate;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import oracle.dmt.jdm.OraDMObject;
import oracle.dmt.jdm.OraPLSQLMappings;
import oracle.dmt.jdm.data.OraCategorySet;
import oracle.dmt.jdm.rbundle.OraJDMBundleKeys;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.rule.OraCompoundPredicate;
import oracle.dmt.jdm.rule.OraRule;
import oracle.dmt.jdm.rule.OraSimplePredicate;
import oracle.dmt.jdm.utils.OraSQLUtils;

/**
 * The tree of a decision tree model, read from the PMML document of its model details: each Node
 * element with its predicate (a surrogate compound predicate gives the main split and its
 * surrogates), score, record count and score distribution.
 */
public class OraTreeModelDetail extends OraDMObject implements TreeModelDetail
{
    /**
     * One bind parameter, the model name; the single row and column hold the PMML document, or no
     * row at all.
     */
    private static final String QRY_PMML =
        "SELECT DBMS_DATA_MINING.GET_MODEL_DETAILS_XML(?) FROM DUAL";

    /**
     * Bound into the query and used in rule objects and error messages.
     */
    private String m_modelName;
    /**
     * Stays null until a load succeeds, so null means "not loaded yet". Afterwards it holds the
     * nodes in pre-order: each parent comes before its children, and siblings are in document
     * order. It is empty when there is no PMML, no TreeModel or no root Node.
     */
    private Vector m_nodes = null;

    public OraTreeModelDetail(OraConnection dmeConn, String modelName)
    {
        super(dmeConn, null);
        m_modelName = modelName;
    }

    public TreeNode getRootNode() throws JDMException
    {
        loadTree();
        // An empty tree gives null rather than an exception.
        return m_nodes.isEmpty() ? null : (TreeNode)m_nodes.elementAt(0);
    }

    public TreeNode getNode(int identifier) throws JDMException
    {
        loadTree();
        // Linear scan in pre-order. If two nodes share an identifier, the one read first is
        // returned.
        for (int i = 0; i < m_nodes.size(); i++)
        {
            OraTreeNode node = (OraTreeNode)m_nodes.elementAt(i);
            if (node.getIdentifier() == identifier)
                return node;
        }
        // An unknown identifier is reported as the object-not-found message, with "treeNode" and
        // the identifier as its parameters.
        createException(OraJDMBundleKeys.JDM_OBJECT_NOT_FOUND, new Object[]{"treeNode", Integer.toString(identifier)}, null);
        return null;
    }

    public TreeNode[] getNodes() throws JDMException
    {
        loadTree();
        return (TreeNode[])m_nodes.toArray(new TreeNode[m_nodes.size()]);
    }

    /**
     * The rule of a node: the splits on the path from the root as antecedent, the prediction as
     * consequent; support is the node's share of all cases, confidence the share of its cases
     * that have the predicted value.
     */
    public Rule getRule(int identifier) throws JDMException
    {
        // An unknown identifier already fails inside getNode.
        OraTreeNode node = (OraTreeNode)getNode(identifier);
        Vector path = new Vector();
        // Walks parent links from the node up to the root. Inserting at index 0 puts the root-side
        // split first. Only SimplePredicate instances are kept, so a null predicate (as on a root)
        // and the surrogates are left out.
        for (OraTreeNode n = node; n != null; n = (OraTreeNode)n.getParent())
        {
            if (n.getPredicate() instanceof SimplePredicate)
                path.add(0, n.getPredicate());
        }
        long rootCount = getRootNode().getCaseCount();
        // Example: a root with 1000 cases and a node with 250 gives support 0.25. An empty root
        // gives 0 instead of dividing by zero.
        double support = (rootCount == 0) ? 0 : (double)node.getCaseCount() / rootCount;
        // Example: a node of 250 cases, 200 of which carry the predicted score, gives 0.8.
        // getTargetCount matches the prediction against the score-distribution keys and returns 0
        // if none matches.
        double confidence = (node.getCaseCount() == 0) ? 0
                            : (double)node.getTargetCount(node.getPrediction()) / node.getCaseCount();
        // The path splits are joined with AND. A root-only path gives an empty compound predicate.
        Predicate antecedent = new OraCompoundPredicate(getConnection(),
            (SimplePredicate[])path.toArray(new SimplePredicate[path.size()]), BooleanOperator.and);
        // The consequent names no attribute; it only compares against the predicted value as a
        // category.
        Predicate consequent = new OraSimplePredicate(getConnection(), null, ComparisonOperator.equal,
            null, new Object[]{node.getPrediction()});
        // Final copies so the anonymous subclass's instance initializer can read them.
        final Predicate ant = antecedent;
        final Predicate cons = consequent;
        // The instance initializer runs after the OraRule constructor, so the antecedent and
        // consequent are set on the finished rule.
        return new OraRule(getConnection(), m_modelName, -1, -1, identifier, support, confidence, null, null)
        {
            {
                m_antecedent = ant;
                m_consequent = cons;
            }
        };
    }

    /**
     * The target values, in the order of the root's score distribution.
     */
    public OraCategorySet getTargetValues() throws JDMException
    {
        loadTree();
        // The candidate targets are the ScoreDistribution values of the root, in the order they
        // were read.
        Object[] targets = m_nodes.isEmpty() ? new Object[0] : ((OraTreeNode)m_nodes.elementAt(0)).getTargets();
        // The set is numeric only if every target parses as a double. Example: "0","1" become 0.0
        // and 1.0, but "yes","1" stay strings. With no targets, the loop never runs and the empty
        // set is typed double.
        boolean numeric = true;
        for (int i = 0; i < targets.length && numeric; i++)
        {
            try
            {
                Double.parseDouble(targets[i].toString());
            }
            catch (NumberFormatException nfe)
            {
                numeric = false;
            }
        }
        OraCategorySet categories = new OraCategorySet(getConnection(),
            numeric ? AttributeDataType.doubleType : AttributeDataType.stringType);
        for (int i = 0; i < targets.length; i++)
            categories.addCategory(numeric ? (Object)Double.valueOf(targets[i].toString()) : targets[i],
                                   CategoryProperty.valid);
        return categories;
    }

    /**
     * Synchronized so that concurrent first calls run the query and parse only once. The early
     * return makes later calls free.
     */
    private synchronized void loadTree() throws JDMException
    {
        if (m_nodes != null)
            return;
        // Only the result set and statement are closed here; the database connection is left open.
        Connection dbConn = getDatabaseConnection();
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try
        {
            pStmt = dbConn.prepareStatement(QRY_PMML);
            pStmt.setString(1, m_modelName);
            rs = pStmt.executeQuery();
            // A missing row gives a null document and so an empty tree, not an error.
            String pmml = rs.next() ? rs.getString(1) : null;
            Vector nodes = new Vector();
            if (pmml != null)
            {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(pmml)));
                // Only the first TreeModel is read, and its root is its first direct Node child.
                NodeList trees = doc.getElementsByTagName("TreeModel");
                if (trees.getLength() > 0)
                {
                    Element root = firstChild((Element)trees.item(0), "Node");
                    if (root != null)
                        readNode(root, null, 0, nodes);
                }
            }
            // Assigned only after the whole parse, so a failure leaves m_nodes null and the next
            // call tries again.
            m_nodes = nodes;
        }
        catch (Exception exp)
        {
            // Any failure, whether SQL or XML parsing, is reported as "model details not found",
            // with the original exception as cause.
            createException(OraJDMBundleKeys.JDM_MODEL_DETAILS_NOT_FOUND, new Object[]{m_modelName}, exp);
        }
        finally
        {
            // Runs on success and on failure.
            OraSQLUtils.close(rs, pStmt);
        }
    }

    /**
     * Builds one node and then recurses into its Node children, so readNode keeps the pre-order of
     * the list. A SimplePredicate child is preferred, then a SimpleSetPredicate, then a
     * CompoundPredicate. In a compound, the first convertible part is the split and the rest are
     * surrogates. Only direct children are examined, and other elements such as True leave the
     * predicate null.
     */
    private void readNode(Element element, OraTreeNode parent, int level, Vector nodes)
    {
        Predicate predicate = null;
        Predicate[] surrogates = null;
        Element simple = firstChild(element, "SimplePredicate");
        Element set = firstChild(element, "SimpleSetPredicate");
        Element compound = firstChild(element, "CompoundPredicate");
        if (simple != null || set != null)
            predicate = toPredicate((simple != null) ? simple : set);
        else if (compound != null)
        {
            Vector parts = new Vector();
            NodeList children = compound.getChildNodes();
            for (int i = 0; i < children.getLength(); i++)
            {
                if (children.item(i) instanceof Element)
                {
                    Predicate part = toPredicate((Element)children.item(i));
                    if (part != null)
                        parts.add(part);
                }
            }
            // If no part converts, both the predicate and the surrogates stay null.
            if (!parts.isEmpty())
            {
                predicate = (Predicate)parts.remove(0);
                surrogates = (Predicate[])parts.toArray(new Predicate[parts.size()]);
            }
        }
        // A missing attribute yields the empty string, which parseDouble turns into 0. A
        // fractional count is truncated by the cast, so "12.7" gives 12.
        String count = element.getAttribute("recordCount");
        // A missing or non-integer id falls back to the node's position in pre-order. For example,
        // the third node read gets 2.
        OraTreeNode node = new OraTreeNode(parseInt(element.getAttribute("id"), nodes.size()), level, parent,
            predicate, surrogates, element.getAttribute("score"), (long)parseDouble(count));
        // The node is added before its children are read, which keeps parents ahead of children.
        // The constructor has already linked it into the parent's child list.
        nodes.add(node);
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node child = children.item(i);
            if (!(child instanceof Element))
                continue;
            Element e = (Element)child;
            // Counts are keyed by the value attribute as text. A repeated value overwrites the
            // earlier count.
            if ("ScoreDistribution".equals(e.getTagName()))
                node.setTargetCount(e.getAttribute("value"), (long)parseDouble(e.getAttribute("recordCount")));
        }
        // A second pass over the children, so this node's distribution is complete before any
        // child is read.
        for (int i = 0; i < children.getLength(); i++)
        {
            Node child = children.item(i);
            if (child instanceof Element && "Node".equals(((Element)child).getTagName()))
                readNode((Element)child, node, level + 1, nodes);
        }
    }

    /**
     * A simple predicate of a PMML SimplePredicate (field, operator, value) or SimpleSetPredicate
     * (field, isIn or isNotIn, array of values); any other element gives null.
     */
    private Predicate toPredicate(Element element)
    {
        String field = element.getAttribute("field");
        if ("SimplePredicate".equals(element.getTagName()))
        {
            String value = element.getAttribute("value");
            Double number = null;
            Object[] categories = null;
            // A value that parses as a number becomes the numeric operand; anything else,
            // including an empty value, becomes a single category. For example, "3.5" gives the
            // number 3.5, and "red" gives the category "red".
            try
            {
                number = Double.valueOf(value);
            }
            catch (NumberFormatException nfe)
            {
                categories = new Object[]{value};
            }
            return new OraSimplePredicate(getConnection(), field, toOperator(element.getAttribute("operator")),
                                          number, categories);
        }
        if ("SimpleSetPredicate".equals(element.getTagName()))
        {
            // The array text is split on whitespace outside double quotes, and the quote marks
            // themselves are dropped. Example: a "b c" d gives a, b c and d. An empty quoted
            // string adds no value, and there is no escape handling.
            Element array = firstChild(element, "Array");
            Vector values = new Vector();
            if (array != null)
            {
                String text = array.getTextContent().trim();
                boolean quoted = false;
                StringBuffer current = new StringBuffer();
                for (int i = 0; i < text.length(); i++)
                {
                    char c = text.charAt(i);
                    if (c == '"')
                        quoted = !quoted;
                    else if (Character.isWhitespace(c) && !quoted)
                    {
                        if (current.length() > 0)
                            values.add(current.toString());
                        current.setLength(0);
                    }
                    else
                        current.append(c);
                }
                if (current.length() > 0)
                    values.add(current.toString());
            }
            // Any value other than isNotIn, including a missing attribute, is treated as
            // membership.
            ComparisonOperator op = "isNotIn".equals(element.getAttribute("booleanOperator"))
                                    ? ComparisonOperator.notIn : ComparisonOperator.in;
            // Set members stay strings and the numeric operand is null.
            return new OraSimplePredicate(getConnection(), field, op, null, values.toArray());
        }
        return null;
    }

    /**
     * The six PMML comparison names are mapped here; any other name is handed to OraPLSQLMappings.
     */
    private static ComparisonOperator toOperator(String pmmlOperator)
    {
        if ("equal".equals(pmmlOperator))
            return ComparisonOperator.equal;
        if ("notEqual".equals(pmmlOperator))
            return ComparisonOperator.notEqual;
        if ("lessThan".equals(pmmlOperator))
            return ComparisonOperator.less;
        if ("lessOrEqual".equals(pmmlOperator))
            return ComparisonOperator.lessOrEqual;
        if ("greaterThan".equals(pmmlOperator))
            return ComparisonOperator.greater;
        if ("greaterOrEqual".equals(pmmlOperator))
            return ComparisonOperator.greaterOrEqual;
        return OraPLSQLMappings.getComparisonOperator(pmmlOperator);
    }

    /**
     * Looks at direct children only and returns the first match, or null.
     */
    private static Element firstChild(Element parent, String tag)
    {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            if (children.item(i) instanceof Element && tag.equals(((Element)children.item(i)).getTagName()))
                return (Element)children.item(i);
        }
        return null;
    }

    /**
     * Used for node ids; anything that is not an integer gives the caller's fallback.
     */
    private static int parseInt(String value, int defaultValue)
    {
        try
        {
            return Integer.parseInt(value);
        }
        catch (NumberFormatException nfe)
        {
            return defaultValue;
        }
    }

    /**
     * Used for counts; empty or malformed text counts as 0.
     */
    private static double parseDouble(String value)
    {
        try
        {
            return Double.parseDouble(value);
        }
        catch (NumberFormatException nfe)
        {
            return 0;
        }
    }
}
