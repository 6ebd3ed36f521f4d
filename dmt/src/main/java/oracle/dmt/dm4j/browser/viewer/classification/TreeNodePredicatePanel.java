/*
 * Shows the details of one selected classification tree node: its predicted value, support,
 * confidence, case count and level, plus a read-only text area. The text area holds the node's
 * predicate, its numbered surrogates, or the full rule built from the predicates on the path up to
 * the root. The constructor lays out the components in jbInit and then fills them in
 * runTimePanelLoad. The radio listeners record the chosen display mode on the parent
 * TreeNodeDetailPane, and runTimePanelLoad reads those flags back, so a panel built for another
 * node opens in the same mode. Any exception during construction is printed, which leaves the
 * panel partly filled.
 */
package oracle.dmt.dm4j.browser.viewer.classification;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.ArrayList;

import javax.datamining.modeldetail.tree.TreeModelDetail;
import javax.datamining.modeldetail.tree.TreeNode;
import javax.datamining.rule.Predicate;
import javax.datamining.supervised.classification.ClassificationModel;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oracle.dmt.dm4j.DM4JAccessibilityUtils;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.GriddedPanel;

public class TreeNodePredicatePanel extends GriddedPanel 
{
  /**
   * These value labels stay empty until runTimePanelLoad sets their text.
   */
  private JLabel m_pvalue = new JLabel();
  private JLabel m_cases = new JLabel();
  private JLabel m_level = new JLabel();
  private JLabel m_support = new JLabel();
  private JLabel m_confidence = new JLabel();
  private JCheckBox m_reverseFullRule = new JCheckBox();
  private JRadioButton m_radioPredicate = new JRadioButton();
  private JRadioButton m_radioSurrogate = new JRadioButton();
  private JRadioButton m_radioFullRule = new JRadioButton();
  private JTextArea m_predicate = new JTextArea();
  private ClassificationModel m_model = null;
  private TreeNode m_selectedNode = null;
  private TreeNodeDetailPane m_parent = null;
  /**
   * Set only in runTimePanelLoad; getFullRule relies on it to find the root node.
   */
  private TreeModelDetail m_modelDetail = null;

  /**
   * Constructor takes mining model, selected node and parent panel (TreeNodeDetailPane)
   * that creates this panel. 
   */  
  public TreeNodePredicatePanel(TreeNodeDetailPane parent, ClassificationModel model, TreeNode node) 
  {
    m_model = model;
    m_selectedNode = node;
    m_parent = parent;

    try 
    {
      jbInit();
      runTimePanelLoad();
    }
    catch(Exception  e) 
    {
      e.printStackTrace();      
    }
  }
  
  /**
   * Creates the panel with the node values and radio buttons to display the
   * surrogates or the full rule of the tree node.
   */
  private void jbInit() throws Exception 
  {
    // Each label and its value share a grid row; the row counter advances after the value is
    // added, so every metric gets its own line.
    int row = 1;

      m_reverseFullRule.setText(DM4JResourceUtilities.getUIString("TREE_NODE_FULL_RULE"));
      m_radioFullRule.setText(DM4JResourceUtilities.getUIString("TREE_NODE_FULL_RULE"));
      m_radioPredicate.setText(DM4JResourceUtilities.getUIString("TREE_NODE_PREDICATE"));
      m_radioSurrogate.setText(DM4JResourceUtilities.getUIString("TREE_NODE_SURROGATE"));

      addComponent(new JLabel(
        DM4JResourceUtilities.getUIString("TREE_NODE_PREDICTED_VALUE")),
        TOPLABELITEMINSETS, row, 1);
      addComponent(m_pvalue, TOPVALUEITEMINSETS,  row++, 2);

      addComponent(new JLabel(
        DM4JResourceUtilities.getUIString("TREE_NODE_SUPPORT")),
        MIDLABELITEMINSETS, row, 1);
      addComponent(m_support, MIDVALUEITEMINSETS,  row++, 2);

      addComponent(new JLabel(
        DM4JResourceUtilities.getUIString("TREE_NODE_CONFIDENCE")),
        MIDLABELITEMINSETS, row, 1);
      addComponent(m_confidence, MIDVALUEITEMINSETS,  row++, 2);

      addComponent(new JLabel(
        DM4JResourceUtilities.getUIString("TREE_NODE_CASES")),
        MIDLABELITEMINSETS, row, 1);
      addComponent(m_cases, MIDVALUEITEMINSETS,  row++, 2);

      addComponent(new JLabel(
        DM4JResourceUtilities.getUIString("TREE_NODE_LEVEL")),
        MIDLABELITEMINSETS, row, 1);
      addComponent(m_level, MIDVALUEITEMINSETS,  row++, 2);

      JLabel l_rules = new JLabel(DM4JResourceUtilities.getUIString("TREE_NODE_SPLIT_RULES"));

      m_predicate.setEditable(false);
      m_predicate.setLineWrap(true);
      m_predicate.setWrapStyleWord(true);
      // The text area gets an accessible name because, unlike the metrics, it has no label of its
      // own next to it.
      DM4JAccessibilityUtils.setAccessibleName(m_predicate, DM4JResourceUtilities.getUIString("CLUST_CLUSTER_RULES_DETAIL"));

      JScrollPane scrollSurrogate = new JScrollPane();
      scrollSurrogate.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
      scrollSurrogate.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      scrollSurrogate.getViewport().add(m_predicate, null);

      // Each radio listener does three things in order: it sets the checkbox state, records the
      // mode on the parent pane, and then replaces the text area content.
      m_radioPredicate.addActionListener(new ActionListener() 
      {
        public void actionPerformed(ActionEvent ae)
        {
          enableReverseRuleCheckbox(false);
          m_parent.setShowPredicate();
          loadPredicate();
        }
      });
      m_radioSurrogate.addActionListener(new ActionListener() 
      {
        public void actionPerformed(ActionEvent ae)
        {
          enableReverseRuleCheckbox(false);
          m_parent.setShowSurrogates();
          loadSurrogate();
        }
      });
      m_radioFullRule.addActionListener(new ActionListener() 
      {
        public void actionPerformed(ActionEvent ae)
        {
          // The checkbox is enabled but left unticked, which matches the bottom-to-top order that
          // getFullRule(node, false) produces.
          enableReverseRuleCheckbox(true, false);
          m_parent.setShowFullRule(false);
          m_predicate.setText(getFullRule(m_selectedNode, false));
        }
      });
      m_reverseFullRule.addActionListener(new ActionListener() 
      {
        public void actionPerformed(ActionEvent ae)
        {
          m_parent.setShowFullRule(false);
          m_predicate.setText(getFullRule(m_selectedNode, false));
        }
      });

      // Grouping makes the full-rule and surrogate buttons mutually exclusive, so selecting one
      // clears the other.
      ButtonGroup radioGroup = new ButtonGroup();
      radioGroup.add(m_radioFullRule);
      radioGroup.add(m_radioSurrogate);

      addComponent(l_rules,TOPLABELITEMINSETS, row, 1); 
      addComponent(m_radioFullRule,TOPLABELITEMINSETS, row,2); 
      addComponent(m_radioSurrogate,TOPLABELITEMINSETS, row++,3); 
      // The scrolled text area is placed on the row below the radio buttons.
      addFilledComponent(scrollSurrogate, MIDVALUEITEMINSETS, row++, 1, 6, 2, 1);
  }

  /**
   * Enable or disable the reverse full rule check box.
   */
  private void enableReverseRuleCheckbox(boolean enable)
  {
    // Passing the same flag for both enabled and selected means that disabling the checkbox also
    // unticks it.
    enableReverseRuleCheckbox(enable, enable);
  }
  
  /**
   * Enable or disable the reverse full rule check box with the specified
   * option to select the box.
   */
  private void enableReverseRuleCheckbox(boolean enable, boolean select)
  {
    m_reverseFullRule.setEnabled(enable);
    m_reverseFullRule.setSelected(select);
  }

  /**
   * Run-time load of the predicate panel: predicted value, support, confidence,
   * case count and level of the selected node, plus the rule text.
   */
  private void runTimePanelLoad() throws Exception
  {
    // The model detail must be a TreeModelDetail; otherwise the cast throws, and the constructor's
    // catch prints the error.
    m_modelDetail = (TreeModelDetail) m_model.getModelDetail();

    m_pvalue.setText(m_selectedNode.getPrediction().toString());

    // nformat is used for the whole-number case count and level, and nformat2 for the support and
    // confidence ratios.
    NumberFormat nformat = DM4JNumericFormat.getInstance(true, 0);
    NumberFormat nformat2 = DM4JNumericFormat.getInstance(true, 4,4);

    m_cases.setText(nformat.format(m_selectedNode.getCaseCount()));
    m_level.setText(nformat.format(m_selectedNode.getLevel()));

    // calculate support and confidence
    float support = 0;
    float confidence = 0;
    long nodeCaseCount = m_selectedNode.getCaseCount();
    long rootCaseCount = m_modelDetail.getRootNode().getCaseCount();

    Object targetValue = m_selectedNode.getPrediction();
    // The target count is taken for the node's own predicted value, so confidence measures how
    // many of the node's cases match its prediction.
    long targetCount = m_selectedNode.getTargetCount(targetValue);

    // The numerator is cast to float before dividing, so the result keeps its fraction. For
    // example, a node with 30 cases under a root with 120 gives support 0.25; with 24 of those 30
    // in the predicted class, confidence is 0.8. Long division would have truncated both to 0.
    support = (float)nodeCaseCount / rootCaseCount;
    confidence = (float)targetCount / (float)nodeCaseCount;

    m_support.setText(nformat2.format(support));
    m_confidence.setText(nformat2.format(confidence));

    // initialize display of predicate, surrogates, or full rule text
    if (m_parent.isShowPredicate())
    {
      m_radioPredicate.setSelected(true);
      enableReverseRuleCheckbox(false);
      loadPredicate();
    }
    else if (m_parent.isShowSurrogates())
    {
      m_radioSurrogate.setSelected(true);
      enableReverseRuleCheckbox(false);
      loadSurrogate();
    }
    else if (m_parent.isShowFullRule())
    {
      m_radioFullRule.setSelected(true);

      // Mirrors the full-rule radio listener, so restoring the mode leaves the same checkbox state
      // as choosing it by hand.
      enableReverseRuleCheckbox(true, false);
      m_predicate.setText(getFullRule(m_selectedNode, false));
    }
  }

 
  private void loadPredicate()
  {
    m_predicate.setText(m_selectedNode.getPredicate().toString());
  }
  
  private void loadSurrogate()
  {
    String surrogateText = new String();
    Predicate[] surrogates = m_selectedNode.getSurrogates();
    
    if (null != surrogates)
    {
      for (int i = 0; i < surrogates.length; i++)
      {
        // Each surrogate goes on its own line, numbered from 0, for example "0: <predicate>"; a
        // null array leaves the text area empty.
        String surrogate = Integer.toString(i) + ": " + surrogates[i].toString(); 
        surrogateText = surrogateText + surrogate + "\n";
      }
    }
 
    m_predicate.setText(surrogateText);
  }

  /**
   * Returns a full rule string that consists of all parent node's predicates 
   * that lead to this node
   * @param node the selected node
   * @param reverse true to reverse order of predicates from top to bottom; false 
   *                to keep the order from bottom to top.
   */
  private String getFullRule(TreeNode node, boolean reverse)
  {
    ArrayList nodes = new ArrayList();
    String fullRule = new String();
    
    try
    {
      TreeNode rootNode = m_modelDetail.getRootNode();
      
      // The walk climbs parent links from the given node and stops when it reaches the root's
      // identifier, so the root's own predicate is never included and the list runs from the node
      // upward. If the node is the root, the list is empty and the result is an empty string.
      while (node.getIdentifier() != rootNode.getIdentifier())
      {
        nodes.add(node);
        node = node.getParent();
      }
      
      if (reverse)
      {
        // Reversal copies the list back to front, so the result reads from the top of the tree
        // down to the node.
        ArrayList newNodes = new ArrayList();
        
        for (int i = nodes.size() - 1; i >= 0 ; i--)
        {
          newNodes.add(nodes.get(i));
        }
        nodes = null;
        nodes = newNodes;
      }
      
      for (int i = 0; i < nodes.size(); i++)
      {
        TreeNode predicateNode = (TreeNode)nodes.get(i);
        fullRule = fullRule + predicateNode.getPredicate().toString();
  
        // The localized conjunction goes only between predicates, so a three-level path yields "p3
        // AND p2 AND p1" with nothing trailing.
        if (i != (nodes.size()-1))
          fullRule = fullRule + DM4JResourceUtilities.getUIString("TREE_NODE_RULE_AND");
      }
    }
    catch (Exception e)
    {
      // Any failure during the walk replaces the whole rule with a localized error message instead
      // of a partial string.
      fullRule = DM4JResourceUtilities.getUIString("TREE_NODE_RULE_ERROR");
      e.printStackTrace();
    }
    
    return fullRule;
  }
}
