/*
 * Builds a Swing panel for choosing which association rules to show and in what order: antecedent
 * and consequent item lists edited through a selection dialog, minimum confidence and support
 * filters, a fetch size, and two sort-by rows that each pair a rule property with ascending or
 * descending order. The constructor stores the incoming settings and calls jbInit, which lays out
 * three titled sections, fills the combos, loads the values and hooks the parent dialog's action
 * events. Edits stay in the widgets and working arrays until processUserInput copies them into the
 * fields that the public getters return. That happens after each attribute edit and on an OK that
 * passes validation.
 */
package oracle.dmt.dm4j.browser.viewer.sort;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.datamining.association.AssociationModel;
import javax.datamining.association.RuleProperty;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

import oracle.dmt.dm4j.DM4JListResourceBundle;
import oracle.dmt.dm4j.DM4JNumberTextField;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DM4JEvent;

/**
 * Each sort row n uses the same index into m_lblRules, m_comboRules, m_sortRules, m_comboOrder,
 * m_sortOder and m_actionListeners. All of these arrays have two slots, matching the two entries
 * of m_labels that drive the row loop in jbInit.
 */
public class ARSortPanel extends GriddedPanel {

  /**
   * Marker entry appended to a rebuilt later combo. It is not a key of m_htRuleNames, so
   * processUserInput skips a row that shows it.
   */
  private static final String NONE = "none";
  protected JLabel[] m_lblRules = new JLabel[2];
  DM4JNumberTextField m_ruleFetchSize = new DM4JNumberTextField();
  DM4JNumberTextField m_ruleminConfidence = new DM4JNumberTextField();
  DM4JNumberTextField m_ruleminSupport = new DM4JNumberTextField();
  JCheckBox chkEnabledConfidenceFilter = new JCheckBox();
  JCheckBox chkEnabledSupportFilter = new JCheckBox();
  protected JComboBox[] m_comboRules = new JComboBox[2];
  protected DefaultComboBoxModel[] m_sortRules = new DefaultComboBoxModel[2];
  protected ComboActionListener[] m_actionListeners = new ComboActionListener[2];
  protected JComboBox[] m_comboOrder = new JComboBox[2];
  protected DefaultComboBoxModel[] m_sortOder = new DefaultComboBoxModel[2];
  /**
   * Row indices of the first and second sort rows; comboRule_actionPerformed rebuilds rows only up
   * to COMBO2.
   */
  private int COMBO1 = 0;
  private int COMBO2 = 1;
  private String[] m_attrList = null;
  AssociationModel m_model = null;
  private Vector m_antecedentItems = null;
  private Vector m_consequentItems = null;
  /**
   * Label texts for the sort rows; its length sets how many rows jbInit builds, and
   * m_labelsMnemonics must line up with it index for index.
   */
  private static String[] m_labels =
  {DM4JResourceUtilities.getUIString("SORT_RULES_SORT_BY"), 
                 DM4JResourceUtilities.getUIString("SORT_RULES_THEN_BY1")};
  private static int[] m_labelsMnemonics =
  {
    DM4JResourceUtilities.getUIMnemonic("SORT_RULES_SORT_BY"), 
      DM4JResourceUtilities.getUIMnemonic("SORT_RULES_THEN_BY1")
  };
  /**
   * Maps each localized display name to its RuleProperty, shared by all instances and filled once
   * in the static block. It is read forward when a combo choice is turned into a property, and
   * backward through getRuleNameByValue when saved criteria are preselected.
   */
  private static Hashtable m_htRuleNames = new Hashtable();
  private Vector m_selectedRules = null;
  private Vector m_SelectedRulesSortOrder = null;
  /**
   * Sort criteria and orders passed in by the caller, used only to preselect the combos; results
   * go to m_selectedRules and m_SelectedRulesSortOrder instead.
   */
  private RuleProperty[] m_oldSortSriteria = null;
  private Boolean[] m_oldSortOrder = null;
  /**
   * Dialog that owns this panel; it is the parent of the attribute selection dialogs and the
   * source of the events handled in m_parentDialog_actionPerformed.
   */
  protected DM4JDialog m_parentDialog;
  static
  {
    m_htRuleNames.put(DM4JResourceUtilities.
                             getUIString("SORT_DIALOG_RULE_SUPPORT"), 
                             RuleProperty.support);
    m_htRuleNames.put(DM4JResourceUtilities.
                             getUIString("SORT_DIALOG_RULE_CONFIDENCE"), 
                             RuleProperty.confidence);
  }
  /**
   * Display texts in the order combos; processUserInput compares the selected text with ASCENDING
   * to decide the stored Boolean.
   */
  private static String ASCENDING = DM4JResourceUtilities.
    getUIString("SORT_DIALOG_SORT_RULES_ASC");
  private static String DESCENDING = DM4JResourceUtilities.
    getUIString("SORT_DIALOG_SORT_RULES_DESC");
  private static DM4JListResourceBundle res = 
    BrowserUtils.getBundleInstance();

  /**
   * Defaults used when the caller passes null or a field is empty: 100 rules, 80 percent
   * confidence and 5 percent support.
   */
  static final int MAXNUMRULE = 100;
  static final double MIN_CONFIDENCE = 80;
  static final double MIN_SUPPORT = 5;
  /**
   * Current fetch size and thresholds, set by the constructor and overwritten by processUserInput;
   * after a commit, a null support or confidence means that filter is off.
   */
  private Integer m_fetchSize;
  private Double m_minConfidence;
  private Double m_minSupport;
  private boolean m_bSupport = true;
  private boolean m_bConfidence = true;
  /**
   * Committed attribute selections returned by getAttributeBetween and getAttributeAnd; they
   * change only when processUserInput copies the working arrays below into them.
   */
  private Object[] m_selectedAttributeBetween;
  private Object[] m_selectedAttributeAnd;
  /**
   * Working state for the antecedent side: the unchosen items and the chosen items, both handed to
   * and replaced from the attribute selection dialog, plus the list model shown in ifList. The
   * then-side fields below follow the same pattern for consequents.
   */
  private Object[] m_ifUnSelectedAttributes = null;
  private Object[] m_ifSelectedAttributes = null;
  private DefaultListModel ifAttributesModel = new DefaultListModel();
  private JList ifList = new JList();
  private JScrollPane ifScrollPane = new JScrollPane(ifList);
  private JButton btnIfEdit = new JButton();
  private Object[] m_thenUnSelectedAttributes = null;
  private Object[] m_thenSelectedAttributes = null;
  private DefaultListModel thenAttributesModel = new DefaultListModel();
  private JList thenList = new JList();
  private JScrollPane thenScrollPane = new JScrollPane(thenList);
  private JButton btnThenEdit = new JButton();
  /**
   * Placeholder shown alone in a list when no item is chosen for that side.
   */
  static private String ANY = BrowserUtils.getBundleInstance().
    getString("ASSOC_RULE_ANY_ITEM");

  /**
   * The if and then working arrays start as the same arrays as the committed selections. The
   * unselected arrays start as copies of the full item vectors, and loadRulesCriteria later
   * removes the chosen items from them; a null item vector leaves its unselected array null. Every
   * field must be set before jbInit runs, because jbInit reads them while filling the widgets.
   */
  public ARSortPanel(DM4JDialog dialog,AssociationModel model, 
                     Integer fetchSize, Double minSupport, 
                     Double minConfidence, boolean bMinSupport, 
                    boolean bMinConf, Object[] ifSelectedAttributes, 
                    Object[] thenSelectedAttributes, int cb1Selection, 
                    RuleProperty[] sortSriteria, Boolean[] sortOrder, 
                    Vector antecedentItems, Vector consequentItems) throws 
    Exception
  {
    m_parentDialog = dialog;
    m_oldSortSriteria = sortSriteria;
    m_oldSortOrder = sortOrder;
    m_model = model;
    m_fetchSize = fetchSize;
    m_minSupport = minSupport;
    m_minConfidence = minConfidence;
    m_bSupport = bMinSupport;
    m_bConfidence = bMinConf;
    m_selectedAttributeBetween = ifSelectedAttributes;
    m_selectedAttributeAnd = thenSelectedAttributes;
    m_antecedentItems = antecedentItems;
    m_consequentItems = consequentItems;
    m_ifSelectedAttributes = m_selectedAttributeBetween;
    m_thenSelectedAttributes = m_selectedAttributeAnd;
    if(m_antecedentItems != null) 
      m_ifUnSelectedAttributes = m_antecedentItems.toArray();
    
    if(m_consequentItems != null) 
      m_thenUnSelectedAttributes = m_consequentItems.toArray();
    
    jbInit();
  }
  /**
   * Opens the attribute selection dialog over the antecedent items with the current unselected and
   * selected arrays. On confirm, both arrays are replaced and the list is rebuilt, falling back to
   * a single selected ANY entry when nothing is chosen. processUserInput runs whether or not the
   * dialog was confirmed, so the committed selection and sort fields are refreshed after every
   * edit, not only on OK. Exceptions are printed and swallowed.
   */
  private void btnIfEdit_actionPerformed(ActionEvent e)
  {
    try
    {
      AttributeSelectionDialog attrDialog = new AttributeSelectionDialog(
        m_antecedentItems,m_parentDialog,m_ifUnSelectedAttributes,m_ifSelectedAttributes);
        if(attrDialog.isOk())
        {
            m_ifUnSelectedAttributes =  attrDialog.getUnSelectedAttributeList();
            m_ifSelectedAttributes = attrDialog.getSelectedAttributeList();
            if(m_ifSelectedAttributes != null 
                  && m_ifSelectedAttributes.length > 0)
            {
                // The model is cleared before refilling so earlier choices do not linger; for
                // example, choosing A and B after A shows A, B rather than A, A, B.
                ifAttributesModel.removeAllElements();
                for( int i = 0; i < m_ifSelectedAttributes.length; i++)
                    ifAttributesModel.addElement(m_ifSelectedAttributes[i]);                    
                ifList.setModel(ifAttributesModel);
            }
            else
            {
                ifAttributesModel.removeAllElements(); 
                ifAttributesModel.addElement(ANY);
                ifList.setModel(ifAttributesModel);
                ifList.setSelectedIndex(0);
            }
        }            
       processUserInput();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }
      
  
  /**
   * Same flow as the antecedent edit, applied to the consequent items, the then arrays and
   * thenList.
   */
  private void btnThenEdit_actionPerformed(ActionEvent e)
  {
    try
    {
        AttributeSelectionDialog attrDialog = new AttributeSelectionDialog(
          m_consequentItems,m_parentDialog,m_thenUnSelectedAttributes,m_thenSelectedAttributes);
        if(attrDialog.isOk())
        {
            m_thenUnSelectedAttributes =  attrDialog.getUnSelectedAttributeList();
            m_thenSelectedAttributes = attrDialog.getSelectedAttributeList();            
            if(m_thenSelectedAttributes != null 
                  && m_thenSelectedAttributes.length > 0)
            {
                thenAttributesModel.removeAllElements();
                for( int i = 0; i < m_thenSelectedAttributes.length; i++)
                    thenAttributesModel.addElement(m_thenSelectedAttributes[i]);                    
                thenList.setModel(thenAttributesModel);    
            }
            else
            {
                thenAttributesModel.removeAllElements(); 
                thenAttributesModel.addElement(ANY);
                thenList.setModel(thenAttributesModel);
                thenList.setSelectedIndex(0);
            }
        }        
        processUserInput();        
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  /**
   * Stacks the criteria, filter and sort sections north, center and south in a border layout, then
   * fills each section row by row.
   */
  protected void jbInit() throws Exception
  {  
    int rows = 0;
    GriddedPanel criteriaPanel = new GriddedPanel();
    GriddedPanel sortPanel = new GriddedPanel();
    GriddedPanel filterPanel = new GriddedPanel();
    JPanel bckgndPanel = new JPanel(new BorderLayout());
    criteriaPanel.setBorder(new TitledBorder(
                    DM4JResourceUtilities.getUIString("ASSOC_RULE_CRITERIA")));
    filterPanel.setBorder(new TitledBorder(
            DM4JResourceUtilities.getUIString("ASSOC_RULE_FILTER_CRITERIA")));
    sortPanel.setBorder(new TitledBorder(
            DM4JResourceUtilities.getUIString("ASSOC_RULE_SORT_CRITERIA")));
    bckgndPanel.add(criteriaPanel,BorderLayout.NORTH);
    bckgndPanel.add(filterPanel,BorderLayout.CENTER);
    bckgndPanel.add(sortPanel,BorderLayout.SOUTH);
    add(bckgndPanel);           
    // The between and and labels share one row; the post-increment on the second call moves the
    // lists that follow onto the next row, and the lists and edit buttons repeat this pattern.
    criteriaPanel.addAnchoredComponent(new JLabel(
            DM4JResourceUtilities.getUIString("ASSOC_RULE_BETWEEN")),  
                COL1_LABEL,rows,0,1,1, GridBagConstraints.NORTHWEST);
    criteriaPanel.addAnchoredComponent(new JLabel(
            DM4JResourceUtilities.getUIString("ASSOC_RULE_AND")),
            COL1_LABEL,rows++,1,1,1, GridBagConstraints.NORTHWEST);
    ifList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Minimum, preferred and maximum sizes are all 150 by 200, so each list keeps a fixed box
    // whatever it holds.
    ifScrollPane.setMinimumSize(new Dimension(150,200));
    ifScrollPane.setPreferredSize(new Dimension(150,200));
    ifScrollPane.setMaximumSize(new Dimension(150,200));
    criteriaPanel.addAnchoredComponent(ifScrollPane,COL1_LABEL,
            rows,0,1,1, GridBagConstraints.NORTHWEST);
    thenList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    thenScrollPane.setMinimumSize(new Dimension(150,200));
    thenScrollPane.setPreferredSize(new Dimension(150,200));
    thenScrollPane.setMaximumSize(new Dimension(150,200));
    criteriaPanel.addAnchoredComponent(thenScrollPane,COL1_LABEL,
            rows++,1,1,1, GridBagConstraints.NORTHWEST);
    btnIfEdit.setText(DM4JResourceUtilities.getUIString("COMMON_EDIT"));
    btnIfEdit.setMnemonic(DM4JResourceUtilities.
        getUIMnemonic(res, "COMMON_EDIT"));
    btnIfEdit.addActionListener(new java.awt.event.ActionListener()
                        {
                          public void actionPerformed(ActionEvent e)
                          {
                            btnIfEdit_actionPerformed(e);
                          }
                        });
    criteriaPanel.addAnchoredComponent(btnIfEdit,COL1_LABEL,rows,0,1,1, GridBagConstraints.NORTHEAST);
    btnThenEdit.setText(DM4JResourceUtilities.getUIString("COMMON_EDIT"));
    btnThenEdit.setMnemonic(DM4JResourceUtilities.
    getUIMnemonic(res, "COMMON_EDIT"));
    btnThenEdit.addActionListener(new java.awt.event.ActionListener()
                    {
                      public void actionPerformed(ActionEvent e)
                      {
                        btnThenEdit_actionPerformed(e);
                      }
                    });
    criteriaPanel.addAnchoredComponent(btnThenEdit,COL1_LABEL,rows++,1,1,1, GridBagConstraints.NORTHEAST);
    criteriaPanel.addFilledComponent(new JLabel(), COL1_INDENTED1_LABEL,rows,0, 4, 1, 1);        
    int filterRow = 0;
    Dimension dims = new Dimension(50,20);
    
    //add top spacing
    filterPanel.addFilledComponent(new JLabel(), COL1_INDENTED1_LABEL,filterRow++,0, 4, 1, 1);
    
    // Each filter checkbox starts from the incoming flag and its number field is enabled to match;
    // the action listener then keeps the field's enabled state tied to the checkbox.
    chkEnabledConfidenceFilter.setSelected(m_bConfidence);
    chkEnabledConfidenceFilter.setText(DM4JResourceUtilities
           .getUIString("ASSOC_RULE_MIN_CONFIDENCE"));
    chkEnabledConfidenceFilter.setMnemonic(res.
           getMnemonic("ASSOC_RULE_MIN_CONFIDENCE"));
    chkEnabledConfidenceFilter.addActionListener(new ActionListener()
                   {
                     public void actionPerformed(ActionEvent e)
                     {
                       optEnabledchkEnabledConfidenceFilter_actionPerformed(e);
                     }
                   });
    filterPanel.addFilledComponent(chkEnabledConfidenceFilter,       
        COL1_CONTROL,filterRow,0,3,1,GridBagConstraints.HORIZONTAL);
    m_ruleminConfidence.setMinimumSize(dims);
    m_ruleminConfidence.setColumns(5);
    // Two decimal places with a Float data type; the conditional looks up floatClass once and
    // reuses the cached class for the support field.
    m_ruleminConfidence.setDecimal(true, 2);
    m_ruleminConfidence.setDataType(( floatClass == null
                    ? (floatClass = classForName("java.lang.Float"))
                    : floatClass));
    m_ruleminConfidence.setEnabled(m_bConfidence);
    filterPanel.addFilledComponent(m_ruleminConfidence, 
       COL1_CONTROL,
       filterRow++,3,1,1,GridBagConstraints.HORIZONTAL);
    chkEnabledSupportFilter.setSelected(m_bSupport);
    chkEnabledSupportFilter.setText(DM4JResourceUtilities
           .getUIString("ASSOC_RULE_MIN_SUPPORT"));
    chkEnabledSupportFilter.setMnemonic(res.
           getMnemonic("ASSOC_RULE_MIN_SUPPORT"));
    chkEnabledSupportFilter.addActionListener(new ActionListener()
                   {
                     public void actionPerformed(ActionEvent e)
                     {
                       optEnabledchkEnabledSupportFilter_actionPerformed(e);
                     }
                   });
    filterPanel.addFilledComponent(chkEnabledSupportFilter,
        COL1_CONTROL,
        filterRow,
        0,
        3,
        1,
        GridBagConstraints.HORIZONTAL);
    m_ruleminSupport.setMinimumSize(dims);
    m_ruleminSupport.setColumns(5);
    m_ruleminSupport.setDecimal(true, 2);
    m_ruleminSupport.setDataType(( floatClass == null
                ? (floatClass = classForName("java.lang.Float"))
                : floatClass));
    m_ruleminSupport.setEnabled(m_bSupport);
    filterPanel.addFilledComponent(m_ruleminSupport,  
                   COL1_CONTROL,
                   filterRow++,3,1,1,GridBagConstraints.HORIZONTAL);
    JLabel label = new JLabel(DM4JResourceUtilities
             .getUIString("ASSOC_RULE_FETCH_SIZE"));
    label.setDisplayedMnemonic(DM4JResourceUtilities
             .getUIMnemonic(res,"ASSOC_RULE_FETCH_SIZE"));
    filterPanel.addFilledComponent(label,  
                    COL1_CONTROL,
                    filterRow,
                    0,
                    3,
                    1,GridBagConstraints.HORIZONTAL);
    m_ruleFetchSize.setMinimumSize(dims);
    m_ruleFetchSize.setColumns(5);
    // Ties the label's mnemonic to the fetch size field, which gets neither the decimal setting
    // nor the Float type given to the two percentage fields.
    label.setLabelFor(m_ruleFetchSize);
    filterPanel.addFilledComponent(m_ruleFetchSize,  
                            COL1_CONTROL,
                            filterRow++,3,1,1,GridBagConstraints.HORIZONTAL);
    filterPanel.addFilledComponent(new JLabel(), 
                                     COL1_INDENTED1_LABEL,
                                     filterRow,
                                     0, 4, 1, 1);

    /////sort panel
    int sortRow = 0;
    // add top spacing
    sortPanel.addFilledComponent(new JLabel(), COL1_INDENTED1_LABEL,sortRow++,0, 4, 1, 1);
    // One pass per label builds a sort row: a rule combo filled by fillSortByCombo and an order
    // combo filled by fillSortOrderCombo. The combo listener is attached only after filling, so
    // the selections made while filling do not fire comboRule_actionPerformed and reset the second
    // row's saved choice.
    for (int n = 0; n < m_labels.length; n++)
    {
      //sorting critaria combos
      m_lblRules[n] = new JLabel();
      m_comboRules[n] = new JComboBox();
      m_sortRules[n] = new DefaultComboBoxModel();
      m_comboRules[n].setModel(m_sortRules[n]);
      fillSortByCombo(n);      
      //ascending,descending combos
      m_comboOrder[n] = new JComboBox();
      m_sortOder[n] = new DefaultComboBoxModel();
      m_comboOrder[n].setModel(m_sortOder[n]);
      fillSortOrderCombo(n);      
      m_lblRules[n].setText(m_labels[n]);
      m_lblRules[n].setDisplayedMnemonic(m_labelsMnemonics[n]);
      m_lblRules[n].setLabelFor(m_comboRules[n]);
      m_actionListeners[n] = new ComboActionListener(n);
      m_comboRules[n].addActionListener(m_actionListeners[n]);
      
      // Column layout per row: the label in column 0, the rule combo spanning columns 1 and 2, and
      // the order combo in column 3, after which the row index advances.
      int nextCol = 0;      
  
      sortPanel.addFilledComponent(m_lblRules[n],
                                     COL1_LABEL,
                                     sortRow,
                                     nextCol++,
                                     1, 1,
                                     GridBagConstraints.HORIZONTAL);
      
      sortPanel.addFilledComponent(m_comboRules[n],
                                     COL1_CONTROL,
                                     sortRow,
                                     nextCol,
                                     2, 1,
                                     GridBagConstraints.HORIZONTAL);
      nextCol +=2;
      sortPanel.addFilledComponent(m_comboOrder[n],
                                   COL1_CONTROL,
                                   sortRow++,
                                   nextCol,
                                   1, 1,
                                   GridBagConstraints.HORIZONTAL);                          
    }
    //add bottom spacing
    sortPanel.addFilledComponent(new JLabel(), COL1_INDENTED1_LABEL,sortRow,0, 4, 1, 1);
    // loadRulesCriteria needs the list models and number fields created above, so these closing
    // calls must stay after the layout code.
    loadRulesCriteria();
    enableOtherCombos();    
    addOKHelpCancelListeners();
  }
  
  /**
   * Enables the minimum confidence field only while its checkbox is ticked; the typed value is
   * kept either way, but processUserInput ignores it when the box is unticked.
   */
  protected void optEnabledchkEnabledConfidenceFilter_actionPerformed(
                                                     ActionEvent e)
  {
    m_ruleminConfidence.
                  setEnabled(chkEnabledConfidenceFilter.isSelected());
  }
  
  protected void optEnabledchkEnabledSupportFilter_actionPerformed(
                                                         ActionEvent e)
  {
    m_ruleminSupport.
                   setEnabled(chkEnabledSupportFilter.isSelected());
  }
  
  /**
   * Enables the second sort row's rule and order combos; bEnable is always true here, so both stay
   * enabled after every change.
   */
  private void enableOtherCombos()
  {
    String ruleName = (String)m_comboRules[COMBO1].getSelectedItem();
    RuleProperty rpTest = (RuleProperty)m_htRuleNames.get(ruleName);
    boolean bEnable = true;
    //second combo
    m_comboRules[COMBO2].setEnabled(bEnable);
    m_comboOrder[COMBO2].setEnabled(bEnable);
  }
  
  /**
   * Reverse lookup in m_htRuleNames that scans the keys and returns the first display name whose
   * mapped property equals value, or null when none matches; value must not be null. For example,
   * RuleProperty.support yields the SORT_DIALOG_RULE_SUPPORT text.
   */
  private String getRuleNameByValue(RuleProperty value)
  {
    Enumeration keys = m_htRuleNames.keys();
    String tmp;
    while (keys.hasMoreElements())
    {
      tmp = (String)keys.nextElement();
      if (true ==
          value.equals((RuleProperty)m_htRuleNames.get(tmp)))
      {
        return tmp;
      }
    }
    return null;
  }
  
  /**
   * Adds ascending and then descending. A saved Boolean at index n selects ascending when true and
   * descending when false; with no saved entry for the row, descending is the default.
   */
  protected void fillSortOrderCombo(int n)
  {
    m_sortOder[n].addElement(ASCENDING);
    m_sortOder[n].addElement(DESCENDING);    
    if(m_oldSortOrder == null || n >= m_oldSortOrder.length) 
      m_sortOder[n].setSelectedItem(DESCENDING); 
    else 
      m_sortOder[n].setSelectedItem(m_oldSortOrder[n].booleanValue()? 
                                    ASCENDING:DESCENDING);       
  }
  
  /**
   * Adds every display name from m_htRuleNames to row n in the table's enumeration order. With no
   * saved criterion for the row, the first row preselects confidence and the second preselects
   * support; otherwise the saved property is turned back into its name and selected. The selection
   * is set inside the loop, so with a saved value every pass selects the same name.
   */
  protected void fillSortByCombo(int n)
  {
    RuleProperty rpTest;
    Enumeration keys = m_htRuleNames.keys();
    while (keys.hasMoreElements())
    {
      String key = (String)keys.nextElement();
      rpTest = (RuleProperty)m_htRuleNames.get(key);
      if (n == COMBO1)
      {
        m_sortRules[n].addElement(key);
        if(m_oldSortSriteria == null || m_oldSortSriteria.length <= n ||
           m_oldSortSriteria[n] == null) 
        {           
          if (rpTest.equals(RuleProperty.confidence)) 
            m_sortRules[n].setSelectedItem(key); 
        }
        else
        {
          RuleProperty val = m_oldSortSriteria[n];               
          m_sortRules[n].setSelectedItem(getRuleNameByValue(val)); 
        }
      } 
      else if (n == COMBO2)
      { 
        m_sortRules[n].addElement(key);
        if(m_oldSortSriteria == null || m_oldSortSriteria.length <= n ||
            m_oldSortSriteria[n] == null) 
        {           
          if (rpTest.equals(RuleProperty.support)) 
            m_sortRules[n].setSelectedItem(key); 
        }
        else
        {
          RuleProperty val = m_oldSortSriteria[n];               
          m_sortRules[n].setSelectedItem(getRuleNameByValue(val)); 
        }
      } 
      //third combo has an extra entry
      else
      {
        //if its has the same name as the one alredy selected n combo1 
        if (0 == key.compareTo((String)this.m_sortRules[COMBO1].getSelectedItem()))
        {
          // For a row past COMBO2, the name already chosen in the first row is replaced by NONE so
          // that property is not offered again, and such a row defaults to NONE when nothing was
          // saved for it.
          m_sortRules[n].addElement(NONE);
        }
        else
        {
          m_sortRules[n].addElement(key);
        }
        if(m_oldSortSriteria == null || m_oldSortSriteria.length <= n ||
           m_oldSortSriteria[n] == null) 
        {  
            m_sortRules[n].setSelectedItem(NONE); 
        }
        else
        {
          RuleProperty val = m_oldSortSriteria[n];               
          m_sortRules[n].setSelectedItem(getRuleNameByValue(val)); 
        }
      } 
    }
  } 
  
  /**
   * Returns, in their original order, the items of srcAarray that equal none of the items in
   * arrayToExclude, found by a nested scan using equals; returns null if either array is null.
   * Example: source A, B, C with B excluded gives A, C.
   */
  private Object[] removeArray(Object[] srcAarray,Object[] arrayToExclude)
  {
    Object[] newArray = null;
    if (srcAarray != null && arrayToExclude != null) 
    {
        Vector newItemsList = new Vector();
        for(int i=0; i < srcAarray.length; i++) 
        {
          boolean bFound = false;
          for(int j=0; j < arrayToExclude.length; j++) 
          {
              if(srcAarray[i].equals(arrayToExclude[j])) 
              {
                  bFound = true;
                  break;
              }
          }
          if(bFound==false) 
              newItemsList.add(srcAarray[i]);
      }
      return newItemsList.toArray();
    }
      return newArray;
  }  
  /**
   * Puts the starting values into the widgets; fetch size, confidence and support fall back to
   * 100, 80 and 5 when null. A non-empty selection fills its list with each item's toString and is
   * removed from the matching unselected array, so the two arrays handed to the edit dialog do not
   * overlap. An empty or null selection shows ANY alone, selected. Any exception is swallowed,
   * leaving the remaining steps undone.
   */
  private void loadRulesCriteria()
  {
      try
      {
          m_ruleFetchSize.setNumber(m_fetchSize != null ? 
              m_fetchSize : new Integer(MAXNUMRULE));          
          m_ruleminConfidence.setNumber(m_minConfidence != null ? 
              m_minConfidence : new Double(MIN_CONFIDENCE));          
          m_ruleminSupport.setNumber(m_minSupport != null ? 
              m_minSupport : new Double(MIN_SUPPORT)); 
          
          if(m_ifSelectedAttributes != null 
              && 0 != m_ifSelectedAttributes.length)
          {
              ifAttributesModel.removeAllElements();
              for(int i=0;i<m_ifSelectedAttributes.length;i++)
              {                  
                  ifAttributesModel.addElement(m_ifSelectedAttributes[i].toString());
              }
              m_ifUnSelectedAttributes = removeArray(m_ifUnSelectedAttributes,m_ifSelectedAttributes);
              ifList.setModel(ifAttributesModel);
          }
          else 
          {
              ifAttributesModel.removeAllElements();
              ifAttributesModel.addElement(ANY);
              ifList.setModel(ifAttributesModel);
              ifList.setSelectedIndex(0);
          }
          if(m_thenSelectedAttributes != null 
                  && 0 != m_thenSelectedAttributes.length)
              {
                  thenAttributesModel.removeAllElements();
                  for(int i=0;i<m_thenSelectedAttributes.length;i++)
                  {                  
                      thenAttributesModel.addElement(m_thenSelectedAttributes[i].toString());
                  }
                  m_thenUnSelectedAttributes = removeArray(m_thenUnSelectedAttributes,
                                                           m_thenSelectedAttributes);
                  thenList.setModel(thenAttributesModel);
              }
              else 
              {
                  thenAttributesModel.removeAllElements();
                  thenAttributesModel.addElement(ANY);
                  thenList.setModel(thenAttributesModel);
                  thenList.setSelectedIndex(0);
              }
      }
      catch(Exception ex)
      {}      
  }      

  /**
   * Rebuilds row n's rule combo with every display name not already chosen in rows 0 to n-1, then
   * adds NONE and selects it. The row's own listener is switched off while items are removed and
   * added, because those changes fire action events that would otherwise reach
   * comboRule_actionPerformed in the middle of the rebuild. Example: with confidence chosen in the
   * first row, the second row becomes support and none, showing none.
   */
  protected void reloadNextCombo(int n)
  {
    m_actionListeners[n].enable(false);
    m_comboRules[n].removeAllItems();
    Enumeration en = m_htRuleNames.keys();
    String[] selectedVal = new String[n];
    //keep list of selected values
    for (int i = 0; i < n; i++)
    {
      selectedVal[i] = (String)m_sortRules[i].getSelectedItem();
    }

    while (en.hasMoreElements())
    {
      String key = (String)en.nextElement();
      boolean bAddItem = true;
      for (int j = 0; j < n; j++)
      {

        if (0 == key.compareTo(selectedVal[j]))
        {
          bAddItem = false;
          break;
        }
      }
      if (bAddItem)
        m_sortRules[n].addElement(key);
    }
    m_sortRules[n].addElement(NONE);
    //none will be selected by default
    m_comboRules[n].setSelectedItem(NONE);

    m_actionListeners[n].enable(true);

  }


  /**
   * Called when row n's rule changes: every later row up to COMBO2 is rebuilt, so changing the
   * first row resets the second row to NONE, while changing the second row rebuilds nothing.
   * Exceptions are printed to standard output.
   */
  protected void comboRule_actionPerformed(int n)
  {
    try
    {
        for (int i = n + 1; i <= COMBO2; i++)
            reloadNextCombo(i);
        enableOtherCombos();
    }
    catch (Exception ex)
    {
      System.out.println(ex);
    }
  }

  /**
   * Both arrays come from vectors built by processUserInput, so these getters must be called only
   * after an attribute edit or a validated OK. Rows showing NONE contribute no entry, and index i
   * of one array matches index i of the other, with true meaning ascending.
   */
  public RuleProperty[] getSortCriteria()
  {
    return (RuleProperty[])
       m_selectedRules.toArray(new RuleProperty[m_selectedRules.size()]);
  }
  public Boolean[] getSortCriteriaOrder()
  {
    return (Boolean[])
       m_SelectedRulesSortOrder.toArray(new Boolean[m_SelectedRulesSortOrder.size()]);
  }

  /**
   * Registers on the parent dialog so its button actions reach m_parentDialog_actionPerformed.
   */
  protected void addOKHelpCancelListeners()
  {
    m_parentDialog.addActionListener(new ActionListener()
                                        {
                                          public void actionPerformed(ActionEvent e)
        {
                                            m_parentDialog_actionPerformed(e);
                                          }
                                        });
  }
  
  /**
   * Reacts only to the dialog's ok command. The checks run in order: fetch size, then confidence,
   * then support, the last two only when their checkbox is ticked and no earlier check has failed,
   * so only the first error is reported. With no error the input is committed through
   * processUserInput; otherwise the message is shown over the main frame and the DM4JEvent is
   * cancelled. The cast requires the dialog to fire DM4JEvent instances.
   */
  protected void m_parentDialog_actionPerformed(ActionEvent e)
  {
    if ("ok" == e.getActionCommand())
    {
      try
      {
        String max = validateFetchSize();
        if (max == null && chkEnabledConfidenceFilter.isSelected()) 
            max = this.
              validatePercntage(this.m_ruleminConfidence, DM4JResourceUtilities
                .getUIString("ASSOC_RULE_MIN_CONFIDENCE"));
        if (max == null && chkEnabledSupportFilter.isSelected()) 
            max = this.validatePercntage(this.m_ruleminSupport,
                                         DM4JResourceUtilities
                .getUIString("ASSOC_RULE_MIN_SUPPORT"));
        DM4JEvent dmevent = (DM4JEvent)e;
        if (max == null)
        {
          processUserInput();          
        }
        else
        {
          String title = DM4JResourceUtilities.getUIString("ERROR_TITLE");
          JOptionPane.showMessageDialog(BrowserFrame.getMainFrame(),
                                        max,
                                        title,
                                        JOptionPane.ERROR_MESSAGE);
          dmevent.cancel();
        }
      }
      catch (Exception ex)
      {
        System.out.println(ex.getMessage());
      }
    }
  }

  /**
   * These return the values committed by processUserInput, or the constructor arguments before any
   * commit. A null value falls back to the default, so getMinSupport and getMinConfidence report 5
   * and 80 when the matching filter is off, while the two flag getters read the checkboxes
   * directly.
   */
  public int getNumberofRules()
  {
      return m_fetchSize != null? m_fetchSize.intValue() : MAXNUMRULE;
  }
  public double getMinSupport()
  {
      return m_minSupport != null? m_minSupport.doubleValue() : MIN_SUPPORT;
  }
  public double getMinConfidence()
  {
      return m_minConfidence != null? m_minConfidence.doubleValue() : MIN_CONFIDENCE;
  }
  public boolean isMinSupport()
  {
      return chkEnabledSupportFilter.isSelected();
  }
  public boolean isMinConfidence()
  {
      return chkEnabledConfidenceFilter.isSelected();
  }
  public Object[] getAttributeBetween()
  {
      return m_selectedAttributeBetween;
  }
  public Object[] getAttributeAnd()
  {
      return m_selectedAttributeAnd;
  }

  /**
   * Returns null when the fetch size field holds a positive int; otherwise returns a message
   * filled with the field name and the range 1 to Integer.MAX_VALUE. A null number is treated as 0
   * and so fails. Examples: 0 or -3 produce the message, and 250 passes.
   */
  private String validateFetchSize()
  {
    int iValue = 0;
    boolean bOK = true;
    boolean bInteger = true;
    double dmax = Integer.MAX_VALUE;

    Number num = m_ruleFetchSize.getNumber();
    try
    {
      iValue = num != null ? num.intValue() : 0;
    }
    catch (NumberFormatException ex)
    {
      bInteger = false;
    }
    if (bInteger && (iValue <= 0 || iValue > dmax))
    {
      bOK = false;
    }
    if (!bInteger || !bOK)
    {
      String msg = null;
      String[] patArgs = new String[3];
      String fetchSize = DM4JResourceUtilities.getUIString("ASSOC_RULE_FETCH_SIZE");
      patArgs[0] = fetchSize;
      patArgs[1] = Integer.toString(1);
      patArgs[2] = Integer.toString(Integer.MAX_VALUE);
      msg = MessageFormat.format(DM4JResourceUtilities.
                    getUIString("ERROR_VALUE_INTEGER_ONLY"), patArgs);
      return msg;
    }
    return null;
  }

  /**
   * Returns an error message unless the field holds a number strictly
   * between 0 and 100, otherwise null.
   */
  private String validatePercntage(JTextField tf,String name)
  {
    // bValid set to true marks the error case: an empty field, text that Double.parseDouble
    // rejects, or a value at or beyond either bound. So 0 and 100 fail while 0.5 and 99.99 pass;
    // the check reads the raw text rather than getNumber.
    String msg = null;
    boolean bValid = false;
    try
    {
      String val = tf.getText();
      if (val != null && 0 != val.length()) 
      {
          double dVal = Double.parseDouble(val);
          if (dVal >= 100 || dVal <= 0)
          {
            bValid = true;
          }
          else 
          {
            bValid = false;
            msg = null;
          }
      }
      else
        bValid = true;
    }
    catch (NumberFormatException ex)
    {
      bValid = true;      
    }    
    if (bValid)
    {
      String[] patArgs = new String[3];     
      patArgs[0] = name;
      patArgs[1] = Integer.toString(0);
      patArgs[2] = Integer.toString(100);
      msg = MessageFormat.format(DM4JResourceUtilities.
                    getUIString("ERROR_VALUE_DOUBLE_ONLY"), patArgs);
    }
    return msg;
  }

  /**
   * Commits the widgets' state into the fields the getters read. Each sort row whose name maps to
   * a property adds that property, plus a Boolean that is true for ascending, at index n. Fetch
   * size falls back to 100 when the field is empty. Support and confidence become null when their
   * filter is off and fall back to 5 and 80 when it is on but the field is empty. The working
   * attribute arrays then become the committed ones, and both filter flags are refreshed.
   */
  protected void processUserInput()
  { 
    m_selectedRules = new Vector();
    m_SelectedRulesSortOrder = new Vector();
    for (int n = 0; n < m_comboRules.length; n++)
    {
      String item1 = (String)m_comboRules[n].getSelectedItem();
      String item2 = (String)m_comboOrder[n].getSelectedItem();
      RuleProperty rp = (RuleProperty)this.m_htRuleNames.get(item1);
      if (rp != null)
      {
        m_selectedRules.add(n, rp);
        m_SelectedRulesSortOrder.add(n,new Boolean(0 == item2.compareTo(ASCENDING)));
      }
    }

    Number num = m_ruleFetchSize.getNumber();
    m_fetchSize = new Integer(num == null ? MAXNUMRULE : num.intValue());
    if(chkEnabledSupportFilter.isSelected())
    {
        num = m_ruleminSupport.getNumber();
        m_minSupport = new Double(num == null? MIN_SUPPORT : 
                                        num.doubleValue());
    }       
    else
        m_minSupport = null;
    
    if(chkEnabledConfidenceFilter.isSelected())
    {
        num = m_ruleminConfidence.getNumber();
        m_minConfidence = new Double(num == null? MIN_CONFIDENCE: 
                                     num.doubleValue());
    }
    else
        m_minConfidence = null;
    
    m_selectedAttributeBetween = m_ifSelectedAttributes;
    m_selectedAttributeAnd = m_thenSelectedAttributes;
    m_bConfidence = chkEnabledConfidenceFilter.isSelected();
    m_bSupport = chkEnabledSupportFilter.isSelected();
  }
  public Vector getAntecedentItems()
  {
      return m_antecedentItems;
  }
  public Vector getConsequentItems()
  {
      return m_consequentItems;
  }
   /**
    * Cached Float class used as the number fields' data type, filled on first use in jbInit.
    */
   static Class floatClass;

  /**
   * Looks up a class by name and rethrows a ClassNotFoundException as NoClassDefFoundError, an
   * unchecked error, so callers need no try block.
   */
  static Class classForName(String cls)
  {
    try 
    {
      return Class.forName(cls);
    } 
    catch (ClassNotFoundException ex) 
    {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  /**
   * Per-row combo listener that holds its row index and forwards selection changes to
   * comboRule_actionPerformed; reloadNextCombo switches it off through enable while it rewrites
   * that row's items.
   */
  private class ComboActionListener implements ActionListener
  {

    int m_comboNumber = 0;
    boolean m_enable = true;

    ComboActionListener(int n)
    {
      m_comboNumber = n;
    }

    public void actionPerformed(ActionEvent e)
    {
      if (m_enable)
      {
        comboRule_actionPerformed(m_comboNumber);
      }
    }

    /**
     * Only sets the flag checked in actionPerformed; this class implements just ActionListener, so
     * the call does not enable or disable any component.
     */
    public void enable(boolean bEnable)
    {
      m_enable = bEnable;
    }
  }
}
