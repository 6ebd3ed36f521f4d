/*
 * Shows the rule of one cluster, from the clustering model an apply result was scored with, in a
 * read-only, word-wrapping text area. The constructor stores the apply result, cluster id and
 * parent dialog, then jbInit lays out a description, a label and the scrolling text area and ends
 * by calling loadDefaultValues, which runs displayRule for the stored id. displayRule starts a
 * background thread that fetches the model through a new mining connection, builds IF/THEN text
 * with confidence and support, and writes it into the text area. If any step fails, it shows a
 * localized error message instead.
 */
package oracle.dmt.dm4j.browser.viewer.results.apply;

import java.awt.Cursor;
import java.awt.Insets;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.datamining.NamedObject;
import javax.datamining.clustering.Cluster;
import javax.datamining.clustering.ClusteringModel;
import javax.datamining.resource.Connection;
import javax.datamining.rule.CompoundPredicate;
import javax.datamining.rule.Rule;
import javax.datamining.rule.SimplePredicate;
import javax.swing.JLabel;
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

/**
 * This class displays the rule of one cluster of the clustering
 * model used by an apply result. The text area shows the rule's
 * antecedent, consequent, confidence and support.
 *
 */
public class ClusteringRuleDisplayPanel extends GriddedPanel
{
    RuleDisplayDialog m_parentDialog;

    MultiLineLabel mlblStepDescription = new MultiLineLabel();

    JLabel lblRule = new JLabel();

    JTextArea txtRule = new JTextArea();

    JScrollPane scrollRule = new JScrollPane();

    JLabel lblFiller = new JLabel();

    /**
     * Supplies the schema-independent model name that displayRule looks up.
     */
    OraMiningApplyResult m_mar = null;

    /**
     * Cluster id passed to ClusteringModel.getCluster when the rule is loaded.
     */
    int m_ruleId;

    /**
     * <p>
     * Creates the panel and displays the rule of the given cluster.
     * <p>
     * @param dialog - the parent dialog
     * @param mar - the apply result whose mining model holds the cluster
     * @param ruleId - id of the cluster whose rule is shown
     */
    public ClusteringRuleDisplayPanel(RuleDisplayDialog dialog,
            OraMiningApplyResult mar, int ruleId) throws Exception
    {

        // The fields are set before jbInit because jbInit ends by loading the rule, which reads
        // m_mar and m_ruleId.
        try
        {
            m_mar = mar;
            m_ruleId = ruleId;
            m_parentDialog = dialog;
            jbInit();
        }
        catch (Exception e)
        {
            throw (e);
        }
    }
    
    /**
     * The initialization method.
     */
    private void jbInit() throws Exception
    {
        try
        {
            int row = 0;
            BrowserUtils.getBundleInstance();

            // Description
            mlblStepDescription
                    .setText(DM4JResourceUtilities
                            .getUIString("APPLY_RESULT_RULE_VIEWER_DESC"));
            mlblStepDescription.setPreferredRows(2);
            mlblStepDescription.setMinimumRows(2);

            mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
            addFilledComponent(mlblStepDescription, new Insets(10, 0, 10, 0),
                    row++, 0, 2, 1, 1);
            // The description is added at row 0 and row becomes 1; adding 2 moves it to 3, so the
            // rule label sits at row 3 and the text area at row 4.
            row += 2;
            // rules label and text field to hold the rules
            lblRule.setText(DM4JResourceUtilities
                    .getUIString("COMMON_RULE_DETAIL"));
            lblRule.setLabelFor(txtRule);
            addComponent(lblRule, new Insets(5, 0, 0, 0), row++, 0);

            txtRule.setEditable(false);
            txtRule.setLineWrap(true);
            txtRule.setWrapStyleWord(true);
            scrollRule.getViewport().add(txtRule);
            addFilledComponent(scrollRule, new Insets(5, 0, 0, 0), row, 0, 2,
                    2, 1);
            // Runs last so the text area is already in the layout when the loading thread writes
            // to it.
            loadDefaultValues();

        }
        catch (Exception e)
        {
            throw e;
        }
    }

    /**
     * Method to load the rule of the cluster given at construction
     */
    protected void loadDefaultValues() throws Exception
    {
        displayRule(m_ruleId);
    }

    /**
     * Method to display the rule of a cluster
     * @param clusterId id of the cluster whose rule is shown
     */
    protected void displayRule(final int clusterId)
    {
        setCursor(new Cursor(Cursor.WAIT_CURSOR));

        Runnable loadRules = new Runnable()
        {
            public void run()
            {
                Connection dmeCon = null;
                // Placeholder text that stays until the thread replaces it with the rule or an
                // error message.
                txtRule.setText(DM4JResourceUtilities
                        .getUIString("COMMON_LOADING"));

                try
                {
                    dmeCon = DM4JConnectionManager.getConnection();
                    // The model name is upper-cased before it is looked up as a named model
                    // object.
                    ClusteringModel model = (ClusteringModel) dmeCon
                            .retrieveObject(m_mar.getMiningModel().toUpperCase(),
                                    NamedObject.model);

                    Cluster clu = model.getCluster(clusterId);
                    Rule rule = clu.getRule();

                    // A cluster without a rule is turned into an exception so the outer catch
                    // shows the error message.
                    if(rule==null) throw(new Exception());

                    // Requires the antecedent to be a CompoundPredicate whose predicates are
                    // SimplePredicate objects; any other shape throws a ClassCastException, which
                    // ends in the error message.
                    SimplePredicate predicates[] = (SimplePredicate[]) ((CompoundPredicate) rule
                            .getAntecedent()).getPredicates();

                    if (predicates != null)
                    {
                        // Maps each attribute name to one buffer. For example, predicates p1 and
                        // p2 on AGE and p3 on INCOME give the entries "p1 AND p2" and "p3".
                        Hashtable result = new Hashtable();
                        StringBuffer formattedPredicates = new StringBuffer();
                        for (int i = 0; i < predicates.length; i++)
                        {
                            SimplePredicate predicate = predicates[i];
                            StringBuffer simplePredicate = RuleDisplayDialog.getSimplePredicateString(predicate);

                            // Merge predicates on same attribute name
                            String key = predicate.getAttributeName();
                            StringBuffer tempBuff = (StringBuffer) result.get(key);
                            if (tempBuff == null)
                            {
                                result.put(key, simplePredicate);
                            }
                            else
                            {
                                // append changes the buffer already stored in the table, so no new
                                // put is needed.
                                tempBuff = tempBuff
                                        .append(" AND ")
                                        .append(simplePredicate);
                            }
                        }

                        // Hashtable enumeration order is unspecified, so the attribute lines need
                        // not follow the predicate order.
                        for (Enumeration e = result.keys(); e
                                .hasMoreElements();)
                        {
                            StringBuffer note = (StringBuffer) result.get((String) e
                                    .nextElement());
                            // Writes one line per attribute, prefixed by a space and the DOT
                            // marker.
                            formattedPredicates.append(" " + RuleDisplayDialog.DOT
                                    + note.toString() + "\n");
                        }

                        StringBuffer toKeys = new StringBuffer();
                        try
                        {
                            // Consequent errors are caught locally, so a failure here only empties
                            // the THEN part and the rest of the rule is still shown.
                            predicates = (SimplePredicate[]) ((CompoundPredicate) rule.getConsequent())
                                    .getPredicates();
                            // Without consequent predicates no rule text is shown
                            if (predicates == null)
                                return;
                            // Adds " AND " to every predicate except the last, one per line; three
                            // predicates give "c1 AND", "c2 AND" and "c3".
                            for (int i = 0; i < predicates.length; i++)
                            {
                                StringBuffer simplePredicate = RuleDisplayDialog
                                        .getSimplePredicateString(predicates[i]);
                                if (i < predicates.length - 1)
                                    simplePredicate
                                            .append(" AND ");
                                toKeys.append(simplePredicate.toString()
                                        + "\n");
                            }
                        } catch(Exception e)
                        {
                            System.out.println("Error printing Consequent");
                            toKeys = new StringBuffer();
                        }

                        NumberFormat nf = DM4JNumericFormat.getInstance(true, 4, 4);
                        StringBuffer text = new StringBuffer();
                        String ifKey = DM4JResourceUtilities.getUIString("COMMON_RULES_IF");
                        String thenKey = DM4JResourceUtilities.getUIString("COMMON_RULES_THEN");
                        text.append(ifKey + "\n");
                        text.append(formattedPredicates.toString());
                        text.append("\n\n");
                        text.append(thenKey + "\n");
                        text.append(toKeys.toString());
                        text.append("\n\n");
                        text
                                .append(DM4JResourceUtilities
                                        .getUIString("COMMON_RULES_CONFIDENCE")
                                        + "="
                                        + nf.format((100.0 * rule.getConfidence())));
                        text.append("\n");

                        // Support is turned into a case count and truncated by the long cast; for
                        // example, 250 cases at support 0.301 give 75.25, shown as 75.
                        long supportCount = (long) (clu.getCaseCount() * rule
                                .getSupport());
                        text
                                .append(DM4JResourceUtilities
                                        .getUIString("SORT_DIALOG_RULE_SUPPORT")
                                        + "=" + supportCount);
                        txtRule.setText(text.toString());
                    }
                } catch(Exception e)
                {
                    // Reached for any failure in lookup, casts or a missing rule; the message
                    // replaces the loading text.
                    txtRule.setText(DM4JResourceUtilities
                            .getUIString("MINING_RULE_ERROR_MSG"));
                    return;
                } finally
                {
                    try
                    {
                        // Runs on every exit path, including the early returns, so each thread
                        // closes the connection it opened.
                        if (dmeCon != null)
                        {
                            dmeCon.close();
                        }
                    }
                    catch (Exception e)
                    {
                    }
                    dmeCon = null;
                }
            }
        };
        // displayRule returns as soon as the thread starts; the text area is filled later from
        // that thread.
        Thread thread = new Thread(loadRules);
        thread.start();

        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
}
