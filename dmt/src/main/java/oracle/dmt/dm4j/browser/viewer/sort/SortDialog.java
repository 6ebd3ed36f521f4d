/*
 * Has two forms, chosen by the constructor that is called: one builds a ClusterSortPanel and the
 * other an ARSortPanel, and the panel that is not built stays null. getSortCriteria and
 * getSortCriteriaOrder pick whichever panel exists, by testing whether m_arPanel is set. The
 * filter getters pass straight through to m_arPanel, so they work only on the association form. In
 * the clustering form, the panel registers a listener on this dialog that turns the combo box
 * choices into arrays when OK is pressed. Until then, the getters give the criteria that were
 * passed in, or the defaults.
 */
package oracle.dmt.dm4j.browser.viewer.sort;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.datamining.association.AssociationModel;
import javax.datamining.association.RuleProperty;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DM4JEvent;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;

/**
 * Modal dialog that asks how to sort rules. For association rules (AR) it shows the sort,
 * filter and item criteria of an ARSortPanel; for clustering rules (CLUSTER) it asks for up to
 * two sort criteria, support or confidence, each ascending or descending. The dialog is shown
 * when it is created; the getters give the choices made when it was closed with OK.
 */
public class SortDialog extends DM4JDialog
{
  /** Sorting and filtering association rules. */
  public static final int AR = 1;

  /** Sorting clustering rules. */
  public static final int CLUSTER = 2;

  private static final int OK_CANCEL_HELP = 7;

  /**
   * Stored as the caller passes it; it is not checked against the constructor that was used.
   */
  private int m_type;
  /**
   * Set only by the association constructor; getSortCriteria tests it to decide which panel to
   * read.
   */
  private ARSortPanel m_arPanel;
  /**
   * Set only by the clustering constructor.
   */
  private ClusterSortPanel m_clusterPanel;

  /**
   * The clustering rules form.
   */
  public SortDialog(Frame owner, int type, String title, RuleProperty[] sortCriteria,
    Boolean[] sortOrder) throws Exception
  {
    super(owner, title, OK_CANCEL_HELP);
    m_type = type;
    // The panel has to exist before displayDialog shows the dialog, and its constructor attaches
    // the OK listener to this dialog.
    m_clusterPanel = new ClusterSortPanel(sortCriteria, sortOrder);
    DialogUtilities.displayDialog(this, m_clusterPanel, new Dimension(420, 200),
                                  "dm4j_clust_rules_sort_html");
  }

  /**
   * The association rules form.
   */
  public SortDialog(Frame owner, AssociationModel model, Integer numberOfRules,
    Double minSupport, Double minConfidence, boolean bSupportEnabled,
    boolean bConfidenceEnabled, Object[] attributeBetween, Object[] attributeAnd, int type,
    String title, RuleProperty[] sortCriteria, Boolean[] sortOrder, Vector antecedentItems,
    Vector consequentItems) throws Exception
  {
    super(owner, title, OK_CANCEL_HELP);
    m_type = type;
    m_arPanel = new ARSortPanel(this, model, numberOfRules, minSupport, minConfidence,
                                bSupportEnabled, bConfidenceEnabled, attributeBetween,
                                attributeAnd, 0, sortCriteria, sortOrder, antecedentItems,
                                consequentItems);
    // Uses the same help id as the item selection dialog, in a larger window than the clustering
    // form.
    DialogUtilities.displayDialog(this, m_arPanel, new Dimension(560, 560),
                                  "dm4j_assoc_rules_sort_html");
  }

  public int getSortType()
  {
    return m_type;
  }

  public RuleProperty[] getSortCriteria()
  {
    // A null m_arPanel means the clustering constructor built this dialog, so its panel is the one
    // read.
    return (m_arPanel != null) ? m_arPanel.getSortCriteria() : m_clusterPanel.getSortCriteria();
  }

  /**
   * Parallel to getSortCriteria; true sorts ascending.
   */
  public Boolean[] getSortCriteriaOrder()
  {
    return (m_arPanel != null) ? m_arPanel.getSortCriteriaOrder()
                               : m_clusterPanel.getSortCriteriaOrder();
  }

  /**
   * This getter and those below read m_arPanel only, so they belong to the association form.
   */
  public int getNumberofRules()
  {
    return m_arPanel.getNumberofRules();
  }

  public boolean isMinSupport()
  {
    return m_arPanel.isMinSupport();
  }

  public boolean isMinConfidence()
  {
    return m_arPanel.isMinConfidence();
  }

  public double getMinSupport()
  {
    return m_arPanel.getMinSupport();
  }

  public double getMinConfidence()
  {
    return m_arPanel.getMinConfidence();
  }

  public Object[] getAttributeBetween()
  {
    return m_arPanel.getAttributeBetween();
  }

  public Object[] getAttributeAnd()
  {
    return m_arPanel.getAttributeAnd();
  }

  /**
   * Two rows of a sort criterion and its order. The second row may be NONE; the criteria are
   * committed when the dialog's OK is pressed.
   */
  private class ClusterSortPanel extends GriddedPanel
  {
    /**
     * A literal and not a resource string; labelOf also returns it for a null criterion, and for a
     * criterion other than support or confidence.
     */
    private final String NONE = "none";
    private final String SUPPORT = DM4JResourceUtilities.getUIString("SORT_DIALOG_RULE_SUPPORT");
    private final String CONFIDENCE =
      DM4JResourceUtilities.getUIString("SORT_DIALOG_RULE_CONFIDENCE");
    private final String ASCENDING =
      DM4JResourceUtilities.getUIString("SORT_DIALOG_SORT_RULES_ASC");
    private final String DESCENDING =
      DM4JResourceUtilities.getUIString("SORT_DIALOG_SORT_RULES_DESC");

    /**
     * Index 0 is the primary criterion and index 1 breaks its ties.
     */
    private JComboBox[] m_criteria = new JComboBox[2];
    private JComboBox[] m_orders = new JComboBox[2];
    /**
     * Holds the values passed in, or the defaults, until OK replaces it with what the user chose.
     */
    private RuleProperty[] m_selectedCriteria;
    private Boolean[] m_selectedOrder;

    ClusterSortPanel(RuleProperty[] sortCriteria, Boolean[] sortOrder)
    {
      // With no criteria given, rules sort by confidence and then by support, both descending.
      m_selectedCriteria = (sortCriteria != null) ? sortCriteria
        : new RuleProperty[] { RuleProperty.confidence, RuleProperty.support };
      m_selectedOrder = (sortOrder != null) ? sortOrder
        : new Boolean[] { Boolean.FALSE, Boolean.FALSE };
      String[] labels = { DM4JResourceUtilities.getUIString("SORT_RULES_SORT_BY"),
                          DM4JResourceUtilities.getUIString("SORT_RULES_THEN_BY1") };
      for (int n = 0; n < 2; n++)
      {
        m_criteria[n] = new JComboBox();
        m_criteria[n].addItem(CONFIDENCE);
        m_criteria[n].addItem(SUPPORT);
        // Only the second row offers NONE, so the first row always names a criterion.
        if (n > 0)
          m_criteria[n].addItem(NONE);
        m_orders[n] = new JComboBox(new String[] { ASCENDING, DESCENDING });

        RuleProperty criterion = (n < m_selectedCriteria.length) ? m_selectedCriteria[n] : null;
        // If the label is not an item of a non-editable JComboBox, setSelectedItem leaves the
        // selection as it is. So a null first criterion keeps that row on its first item,
        // CONFIDENCE, and a null second criterion selects NONE.
        m_criteria[n].setSelectedItem(labelOf(criterion));
        // An order that is missing, null or false all give descending.
        boolean ascending = n < m_selectedOrder.length && m_selectedOrder[n] != null &&
          m_selectedOrder[n].booleanValue();
        m_orders[n].setSelectedItem(ascending ? ASCENDING : DESCENDING);

        JLabel label = new JLabel(labels[n]);
        label.setLabelFor(m_criteria[n]);
        // Each pass lays out row n with the label, the criterion and the order from left to right.
        addFilledComponent(label, MIDEDITLABELITEMINSETS, n, 0, 1, 1, GridBagConstraints.NONE);
        addFilledComponent(m_criteria[n], MIDEDITVALUEITEMINSETS, n, 1, 1, 1, GridBagConstraints.HORIZONTAL);
        addFilledComponent(m_orders[n], MIDEDITVALUEITEMINSETS, n, 2, 1, 1, GridBagConstraints.HORIZONTAL);
      }
      // An empty label spanning the three columns below the rows fills both ways and takes the
      // spare space, so the two rows stay together at the top.
      addFilledComponent(new JLabel(), COL1_LABEL, 2, 0, 3, 1, GridBagConstraints.BOTH);

      SortDialog.this.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            // Only OK commits the choices; any other command leaves the stored arrays as they
            // were.
            if ("ok" == e.getActionCommand())
              processUserInput((DM4JEvent)e);
          }
        });
    }

    private String labelOf(RuleProperty criterion)
    {
      if (RuleProperty.support.equals(criterion))
        return SUPPORT;
      if (RuleProperty.confidence.equals(criterion))
        return CONFIDENCE;
      return NONE;
    }

    /**
     * NONE, and any label that is neither support nor confidence, maps to null, which
     * processUserInput skips.
     */
    private RuleProperty criterionOf(Object label)
    {
      if (SUPPORT.equals(label))
        return RuleProperty.support;
      if (CONFIDENCE.equals(label))
        return RuleProperty.confidence;
      return null;
    }

    /**
     * Takes the chosen criteria, leaving out NONE and a criterion already chosen above.
     */
    private void processUserInput(DM4JEvent event)
    {
      // Worked example: support ascending in row 1 and support descending in row 2 give criteria
      // [support] and order [true], since the repeated criterion is dropped along with its order.
      // With NONE in row 2, both arrays have one entry.
      Vector criteria = new Vector();
      Vector order = new Vector();
      for (int n = 0; n < 2; n++)
      {
        RuleProperty criterion = criterionOf(m_criteria[n].getSelectedItem());
        if (criterion != null && !criteria.contains(criterion))
        {
          criteria.add(criterion);
          // The order is added together with its criterion, so the two arrays stay parallel and
          // equal in length.
          order.add(Boolean.valueOf(ASCENDING.equals(m_orders[n].getSelectedItem())));
        }
      }
      // Both arrays are replaced by new ones, never changed in place, so an array a caller got
      // earlier keeps its old contents.
      m_selectedCriteria = (RuleProperty[])criteria.toArray(new RuleProperty[criteria.size()]);
      m_selectedOrder = (Boolean[])order.toArray(new Boolean[order.size()]);
    }

    RuleProperty[] getSortCriteria()
    {
      return m_selectedCriteria;
    }

    Boolean[] getSortCriteriaOrder()
    {
      return m_selectedOrder;
    }
  }
}
