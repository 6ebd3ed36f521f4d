/*
 * Shows one decision-tree node from an apply result as an IF/THEN rule, followed by its confidence
 * and support, in a read-only wrapped text area. The text area sits under a description and two
 * radio buttons. The constructor stores the apply result and node id and builds the layout, and
 * the layout code ends by starting the first display. Each radio button sets the full-rule flag
 * and redisplays the same node. Each display runs on a new thread that opens a connection,
 * retrieves the tree model detail, joins the antecedent, consequent and counts into text, then
 * closes the connection. Antecedent strings are cached in two buffers and rebuilt only when the
 * last attempt produced the error text.
 */
package oracle.dmt.dm4j.browser.viewer.results.apply;

import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Vector;

import javax.datamining.NamedObject;
import javax.datamining.modeldetail.tree.TreeModelDetail;
import javax.datamining.modeldetail.tree.TreeNode;
import javax.datamining.resource.Connection;
import javax.datamining.rule.CompoundPredicate;
import javax.datamining.rule.Predicate;
import javax.datamining.rule.SimplePredicate;
import javax.datamining.supervised.classification.ClassificationModel;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.jdm.jdmresult.OraMiningApplyResult;

public class NodeDisplayPanel extends GriddedPanel
{
    RuleDisplayDialog             m_parentDialog;
    private MultiLineLabel        mlblStepDescription = new MultiLineLabel();
    private JLabel                lblRule             = new JLabel();
    private JTextArea             txtRule             = new JTextArea();
    private JScrollPane           scrollRule          = new JScrollPane();
    private JRadioButton          m_radioSurrogate    = new JRadioButton();
    private JRadioButton          m_radioFullRule     = new JRadioButton();

    /**
     * Apply result whose mining model name is used to look up the tree model on every display.
     */
    private OraMiningApplyResult  m_mar               = null;
    private int                   m_nodeId;
    /**
     * Cached antecedent texts, one per mode. Each is rebuilt only while null or equal to the error
     * string, so the first good text is reused on later toggles.
     */
    private StringBuffer          m_surrogate         = null;
    private StringBuffer          m_fullRule          = null;
    /**
     * Chooses which antecedent displayNode builds. It starts true to match the full-rule button,
     * which is selected by default.
     */
    private boolean               m_bShowFullRule     = true;

    public NodeDisplayPanel(RuleDisplayDialog parentDialog,
            OraMiningApplyResult mar, int nodeId) throws Exception
    {
        super();

        try
        {
            m_mar = mar;
            m_nodeId = nodeId;
            m_parentDialog = parentDialog;

            // jbInit finishes by calling loadDefaultValues, so constructing the panel already
            // starts a display thread.
            jbInit();
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }

    private void jbInit() throws Exception
    {
        BrowserUtils.getBundleInstance();

        int rowIndex = 0;
        mlblStepDescription.setText(DM4JResourceUtilities
                .getUIString("APPLY_RESULT_RULE_VIEWER_DESC"));
        mlblStepDescription.setPreferredRows(2);
        mlblStepDescription.setMinimumRows(2);
        mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
        // The description takes the first grid row and spans three columns.
        addFilledComponent(mlblStepDescription, new Insets(10, 0, 10, 0),
                rowIndex++, 0, 3, 1, 1);
        // The two mode radio buttons take the grid rows below the description, which spans three columns.
        addComponent(m_radioFullRule, new Insets(5, 0, 0, 0), rowIndex++, 0);
        addComponent(m_radioSurrogate, new Insets(5, 0, 0, 0), rowIndex++, 0);

        lblRule.setText(DM4JResourceUtilities.getUIString("COMMON_NODE_DETAIL"));
        // Ties the label to the text area so assistive tools and mnemonics treat them as a pair.
        lblRule.setLabelFor(txtRule);
        addComponent(lblRule, new Insets(5, 0, 0, 0), rowIndex++, 0);

        // The text area is read-only and wraps at word boundaries, so long predicates stay inside
        // the scroll pane's width.
        txtRule.setEditable(false);
        txtRule.setLineWrap(true);
        txtRule.setWrapStyleWord(true);
        scrollRule.getViewport().add(txtRule);
        addFilledComponent(scrollRule, new Insets(5, 0, 0, 0), rowIndex++, 0, 3, 2, 1);
        
        m_radioFullRule.setText(DM4JResourceUtilities
                        .getUIString("TREE_NODE_FULL_RULE"));
        m_radioSurrogate.setText(DM4JResourceUtilities
                        .getUIString("TREE_NODE_SURROGATE"));
        m_radioFullRule.setSelected(true);
        // Each listener flips the mode flag and redisplays. Because of the caches, switching back
        // to a mode does not rebuild its antecedent.
        m_radioSurrogate.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                m_bShowFullRule = false;
                displayNode(m_nodeId);
            }
        });
        m_radioFullRule.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                m_bShowFullRule = true;
                displayNode(m_nodeId);
            }
        });
        // Grouping makes the two buttons mutually exclusive, so exactly one mode is selected.
        ButtonGroup bg = new ButtonGroup();
        bg.add(m_radioFullRule);
        bg.add(m_radioSurrogate);
        
        // Called last so that every component exists before displayNode writes into the text area.
        loadDefaultValues();
    }

    protected void loadDefaultValues() throws Exception
    {
        displayNode(m_nodeId);
    }

    /**
     * The wait cursor is set, and the default cursor is restored as soon as the thread starts, not
     * when the text is ready. All model access happens on the new thread.
     */
    protected void displayNode(final int nodeId)
    {
        Cursor cursor = new Cursor(Cursor.WAIT_CURSOR);
        setCursor(cursor);
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                Connection dmtConnection = null;
                // The loading text stays visible if any step below throws, because the catch only
                // prints the stack trace.
                txtRule.setText(DM4JResourceUtilities
                        .getUIString("COMMON_LOADING"));
        
                try
                {
                    dmtConnection = DM4JConnectionManager.getConnection();
                    // The model is fetched by the upper-cased model name and cast to a
                    // classification model with tree detail. Any other model kind throws a
                    // ClassCastException here, which the catch below handles.
                    TreeModelDetail treeModelDetail = (TreeModelDetail) ((ClassificationModel) dmtConnection
                            .retrieveObject(m_mar.getMiningModel().toUpperCase(),
                                    NamedObject.model)).getModelDetail();
                    TreeNode treeNode = treeModelDetail.getNode(nodeId);
                    String ifLabel = DM4JResourceUtilities
                            .getUIString("COMMON_RULES_IF");
                    String thenLabel = DM4JResourceUtilities
                            .getUIString("COMMON_RULES_THEN");
                    // The text is built as IF, the antecedent, a blank line, THEN, the consequent,
                    // and then the confidence and support lines.
                    StringBuffer sb = new StringBuffer(ifLabel);
                    sb.append("\n");
                    if (m_bShowFullRule)
                    {
                        sb.append(showFullRule(treeModelDetail, treeNode));
                    }
                    else
                    {
                        sb.append(loadSurrogate(treeNode));
                    }
                    sb.append("\n\n");
                    sb.append(thenLabel);
                    sb.append("\n");
                    sb.append(showTarget(treeModelDetail, treeNode));
                    float confidence = 0;
                    float support = 0;
                    long nodeCase = treeNode.getCaseCount();
                    long rootCases = treeModelDetail.getRootNode().getCaseCount();
                    long nodeTarget = treeNode.getTargetCount(treeNode
                            .getPrediction());
        
                    // Support is node cases over root cases, and confidence is node cases with the
                    // predicted value over node cases. For example, 40 node cases out of 200 at
                    // the root, 30 of them the prediction, give support 0.2 and confidence 0.75. A
                    // zero denominator gives float NaN or Infinity, not an exception.
                    support = (float) nodeCase / rootCases;
                    confidence = (float) nodeTarget / (float) nodeCase;
        
                    NumberFormat nf = DM4JNumericFormat.getInstance(true, 4, 4);
                    sb.append("\n\n");
                    sb.append(DM4JResourceUtilities
                            .getUIString("COMMON_RULES_CONFIDENCE")
                            + "="
                            + nf.format(confidence));
                    sb.append("\n");
                    sb.append(DM4JResourceUtilities
                            .getUIString("COMMON_RULES_SUPPORT")
                            + "="
                            + nf.format(support));
        
                    txtRule.setText(sb.toString());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // The connection is closed whether or not the display succeeded, and close
                    // errors are ignored.
                    try
                    {
                        if (null != dmtConnection)
                            dmtConnection.close();
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        };
  
        new Thread(runnable).start();
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
    
    /**
     * Walks parent links from the node up to the root, collecting each node except the root. It
     * then joins their predicates node-first with the localized AND text. For path root, A, B and
     * node B, the list is [B, A] and the text is "predB AND predA". The root node itself yields an
     * empty rule. A cached non-error text is returned without walking again.
     */
    private String showFullRule(TreeModelDetail model, TreeNode node)
    {
        if (null != m_fullRule
                && 0 != m_fullRule.toString()
                        .compareTo(DM4JResourceUtilities.getUIString("TREE_NODE_RULE_ERROR")))
        {
            return m_fullRule.toString();
        }
        int i = 0;
        ArrayList rule = new ArrayList();
        m_fullRule = new StringBuffer();
        try
        {
            TreeNode root = model.getRootNode();
            // Unwind the path starting from the current node up until we reach
            // the top; the root itself is not added
            while (node.getIdentifier() != root.getIdentifier())
            {
                rule.add(node);
                node = node.getParent();
            }
            // Join the predicates collected along the path
            for (i = 0; i < rule.size(); i++)
            {
                node = (TreeNode) rule.get(i);
                String ruleString = node.getPredicate().toString();
                m_fullRule.append(ruleString);
                if (i != rule.size() - 1)
                {
                    // Dont append AND after last predicate
                    m_fullRule.append(DM4JResourceUtilities
                            .getUIString("TREE_NODE_RULE_AND"));
                }
            }
        }
        catch (Exception e)
        {
            // Caching the error text lets the next call retry, because the guard above rejects
            // that text.
            m_fullRule = new StringBuffer(DM4JResourceUtilities.getUIString("TREE_NODE_RULE_ERROR"));
            e.printStackTrace();
        }
        return m_fullRule.toString();
    }
    
    private String loadSurrogate(TreeNode node)
    {
        // We cache the predicates for successive node display
        if (null != m_surrogate
                && 0 != m_surrogate.toString()
                        .compareTo(DM4JResourceUtilities.getUIString("TREE_NODE_RULE_ERROR")))
        {
            return m_surrogate.toString();
        }
        try
        {
            // Each surrogate goes on its own line, numbered from 0, e.g. "0: p0\n1: p1\n". A null
            // array leaves an empty buffer, which is then cached like any other result.
            Predicate[] surrogate = node.getSurrogates();
            m_surrogate = new StringBuffer();

            if (null != surrogate)
            {
                for (int i = 0; i < surrogate.length; i++)
                {
                    String pred = Integer.toString(i) + ": " + surrogate[i].toString();
                    m_surrogate.append(pred + "\n");
                }
            }
        }
        catch (Exception e)
        {
            m_surrogate = new StringBuffer(DM4JResourceUtilities.getUIString("TREE_NODE_RULE_ERROR"));
            e.printStackTrace();
        }
        return m_surrogate.toString();
    }

    /**
     * Reads the consequent of the rule with this node's identifier and flattens any compound
     * predicate into its simple parts. It joins the parts with " AND" plus a line break. A missing
     * consequent gives an empty string. Any exception prints a message and also returns empty
     * text.
     */
    private String showTarget(TreeModelDetail model, TreeNode node)
    {
        StringBuffer consequentSB = new StringBuffer();

        try
        {
            Predicate predicate = model.getRule(node.getIdentifier()).getConsequent();
            if (predicate == null)
            {
                return consequentSB.toString();
            }

            Vector consequents = new Vector();
            unnestConsequent(predicate, consequents);
            for (int count = 0; count < consequents.size(); count++)
            {
                // The elements are the StringBuffers returned by getSimplePredicateString.
                // Appending the separator modifies them in place.
                StringBuffer sb = (StringBuffer) consequents.elementAt(count);
                if (count < consequents.size() - 1)
                {
                    sb.append(" AND\n");
                }
                consequentSB.append(sb.toString());
            }
        }
        catch (Exception ex)
        {
            System.out.println("Error printing Consequent");
            consequentSB = new StringBuffer();
        }
        return consequentSB.toString();
    }

    /*
     * Recursive method to decipher the predicate heirarchy
     */
    private void unnestConsequent(Predicate p, Vector v)
    {
        // Recursion is depth-first and left to right, so the simple predicates keep their textual
        // order.
        if (p instanceof CompoundPredicate)
        {
            Predicate[] plist = ((CompoundPredicate) p).getPredicates();
            for (int i = 0; i < plist.length; i++)
            {
                unnestConsequent(plist[i], v);
            }
        }
        else
        // Is a simple predicate
        {
            // Anything that is not compound is cast to SimplePredicate. Any other predicate type
            // throws here, and showTarget catches it.
            SimplePredicate sp = (SimplePredicate) p;
            v.add(RuleDisplayDialog.getSimplePredicateString(sp));
        }
    }
}
