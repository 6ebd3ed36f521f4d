/*
 * Shows one rule, in read-only text, from the model behind a mining apply result. The constructor
 * stores the apply result, the rule identifier and the parent dialog, then jbInit lays out a
 * description, a heading and a scrolling text area. jbInit ends by calling loadDefaultValues,
 * which calls displayRule. displayRule starts a background thread that opens a connection and
 * retrieves the classification model named by the apply result. It finds the rule with the
 * matching identifier and writes its conditions, outcome, confidence and support into the text
 * area. On any failure the area shows an error message instead, and the connection is closed at
 * the end.
 */
package oracle.dmt.dm4j.browser.viewer.results.apply;

import java.awt.Cursor;
import java.awt.Insets;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.datamining.NamedObject;
import javax.datamining.resource.Connection;
import javax.datamining.rule.CompoundPredicate;
import javax.datamining.rule.Rule;
import javax.datamining.rule.SimplePredicate;
import javax.datamining.supervised.classification.ClassificationModel;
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
import oracle.dmt.jdm.modeldetail.abn.OraABNModelDetailImpl;

/**
 * <p>
 * This class represents pop up box to display Rule Detail
 * 
 */
public class RuleDisplayPanel extends GriddedPanel
{   

  // Display Rule Panel
  RuleDisplayDialog m_parentDialog;
  /**
   * Two-row wrapped description at the top of the panel, spanning two grid columns.
   */
  MultiLineLabel mlblStepDescription = new MultiLineLabel();
  JLabel lblRule = new JLabel();
  JTextArea txtRule = new JTextArea();
  JScrollPane scrollRule = new JScrollPane();
  JLabel lblFiller = new JLabel();
  
  // mining apply result
  OraMiningApplyResult m_mar = null;
  /**
   * Compared against getRuleIdentifier of each rule in the model detail to pick the rule to show.
   */
  int m_ruleId;

  /**
   * Constructor to open the Rule Viewer panel
   * 
   * @param parentDialog
   * @param mar
   * @param ruleId
   * @throws Exception
   */
  public RuleDisplayPanel(RuleDisplayDialog parentDialog, OraMiningApplyResult mar, int ruleId) throws Exception
  {
    try
    {
      // All three fields must be set before jbInit, because jbInit ends by starting the rule load,
      // which reads m_mar and m_ruleId.
      m_mar = mar;
      m_ruleId = ruleId;
      m_parentDialog=parentDialog;
      jbInit();
    }
    catch (Exception e)
    {
      throw e;
    }
  }

  private void jbInit() throws Exception
  {    
    BrowserUtils.getBundleInstance();
    int rowCount = 0;
   
    // MultiLineLabel
    mlblStepDescription.setText(
            DM4JResourceUtilities.getUIString("APPLY_RESULT_RULE_VIEWER_DESC"));
    mlblStepDescription.setPreferredRows(2);
    mlblStepDescription.setMinimumRows(2);
    mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
    // The label is added at row 0 and rowCount moves past it to 1, then to 3, so the heading lands
    // on row 3 and the scroll pane on row 4.
    addFilledComponent(mlblStepDescription, new Insets(10, 0, 10, 0), rowCount++, 0, 2, 1, 1);
    rowCount+=2;
    
    lblRule.setText(DM4JResourceUtilities.getUIString("COMMON_RULE_DETAIL"));
    lblRule.setLabelFor(txtRule);
    addComponent(lblRule, new Insets(5, 0, 0, 0), rowCount++, 0);

    txtRule.setEditable(false);
    txtRule.setLineWrap(true);
    txtRule.setWrapStyleWord(true);
    scrollRule.getViewport().add(txtRule);
    addFilledComponent(scrollRule, new Insets(5, 0, 0, 0), rowCount++, 0, 2, 2, 1);
    // Runs last, so the text area the loader writes into is already in place.
    loadDefaultValues();

  }

  /**
   * Load default values.
   * @throws Exception
   */
  protected void loadDefaultValues() throws Exception
  {
    displayRule(m_ruleId);
  }

  protected void displayRule(final int ruleid)
  {

    // The thread started below does the database work, so this method returns at once.
    setCursor(new Cursor(Cursor.WAIT_CURSOR));

    Runnable ruleviewerRun = new Runnable()
    {
      public void run()
      {
        Connection con = null;
        // Placeholder shown until the rule text or the error message replaces it.
        txtRule.setText(DM4JResourceUtilities.getUIString("COMMON_LOADING"));
        try
        {
          con = DM4JConnectionManager.getConnection();
          String obj = m_mar.getMiningModel();

          // The model name from the apply result is upper-cased before the lookup.
          ClassificationModel rbModel = (ClassificationModel)con.retrieveObject(obj.toUpperCase(),
                  NamedObject.model);

          OraABNModelDetailImpl modelDetail = (OraABNModelDetailImpl)rbModel.getModelDetail();

          Rule myRule = null;
          
          Vector rulesVec = (Vector) modelDetail.getRules();
          
          int loopcount =0;
          // Linear search: the first rule whose identifier equals ruleid is used.
          for (loopcount = 0; loopcount < rulesVec.size();  loopcount++)
          {              
            if (ruleid == ((Rule)rulesVec.elementAt(loopcount)).getRuleIdentifier())
            {
              myRule = (Rule)rulesVec.elementAt(loopcount);
              break;
            }
          }
          
          if(myRule == null)
          {
            // An unmatched identifier becomes a plain exception, so the outer catch shows the
            // error message.
            throw new Exception();
          }
          
          CompoundPredicate cp = (CompoundPredicate)myRule.getAntecedent();
          SimplePredicate[] predicates = (SimplePredicate[])cp.getPredicates();

          if (predicates != null)
          {

            StringBuffer sb = new StringBuffer();

            // Maps each attribute name to one buffer, so conditions on the same attribute share a
            // line; two predicates on AGE give one line of the form "first AND second".
            Hashtable attribHash = new Hashtable();

            for (int j = 0; j < predicates.length; j++)
            {
              StringBuffer predStr = RuleDisplayDialog.getSimplePredicateString(predicates[j]);

              String attrib = predicates[j].getAttributeName();
              StringBuffer val = (StringBuffer)attribHash.get(attrib);
              if (val == null)
              {
                attribHash.put(attrib, predStr);
              }
              else
              {
                // append changes the buffer already stored in the table, so nothing has to be put
                // back.
                val = val.append(" AND " + predStr);
              }

            }

            // Hashtable key order is not defined, so the lines need not follow the order of the
            // predicates.
            Enumeration enumerator = attribHash.keys();

            while (enumerator.hasMoreElements())
            {
              String key = (String)enumerator.nextElement();
              StringBuffer prd = (StringBuffer)attribHash.get(key);
              sb.append(" " + RuleDisplayDialog.DOT + prd.toString() + "\n");
            }

            String consequent = "";
            // Errors while reading the consequent are caught here; the consequent stays empty and
            // the rest of the text is still built.
            try
            {
              CompoundPredicate cpConsequent = (CompoundPredicate)myRule.getConsequent();
              SimplePredicate[] predicatesConsequent = (SimplePredicate[])cpConsequent.getPredicates();
              if (predicatesConsequent == null)
              {
                // With no consequent predicates, run returns before any text is set.
                return;
              }
              else

              {
                for (int j = 0; j < predicatesConsequent.length; j++)
                {
                  StringBuffer predStr = RuleDisplayDialog.getSimplePredicateString(predicatesConsequent[j]);
                  // AND goes only between predicates, so three of them give "A AND B AND C".
                  if (j < predicatesConsequent.length - 1)
                  {
                    predStr.append(" AND ");
                  }
                  consequent = consequent + predStr.toString();
                }

              }

            }
            catch (Exception ex)
            {
              System.out.println("Error printing Consequent");
              consequent = "";
            }

            double confidence = myRule.getConfidence();
            double support = myRule.getSupport();
            NumberFormat nf = DM4JNumericFormat.getInstance(true, 4, 4);

            String strIf = DM4JResourceUtilities.getUIString("COMMON_RULES_IF");
            String strThen = DM4JResourceUtilities.getUIString("COMMON_RULES_THEN");

            // The final text runs: IF heading, one bulleted line per attribute, a blank line, THEN
            // heading, the consequent, then confidence and support lines.
            StringBuffer sb1 = new StringBuffer(strIf + "\n");
            sb1.append(sb.toString());
            sb1.append("\n\n" + strThen + "\n");
            sb1.append(consequent);
            sb1.append("\n\n" +DM4JResourceUtilities.getUIString("COMMON_RULES_CONFIDENCE") + "=" + nf.format(confidence) + "");
            sb1.append("\n" + DM4JResourceUtilities.getUIString("COMMON_RULES_SUPPORT") + "=" + nf.format(support) + "");

            txtRule.setText(sb1.toString());
          }

        }
        catch (Exception ex)
        {
          // Reached for any failure in the lookup, for example a failed cast of the model detail
          // or an unmatched rule.
          txtRule.setText(DM4JResourceUtilities.getUIString("MINING_RULE_ERROR_MSG"));
        }
        finally
        {
          try
          {
            if (con != null)
            {
              // Errors while closing are ignored, so they cannot replace the text already shown.
              con.close();
            }
          }
          catch (Exception e)
          {
          }
        }

      }
    };

    Thread loadMFTabThread = new Thread(ruleviewerRun);
    loadMFTabThread.start();
    this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

  }

 
}
