/*
 * Keeps two list models, available and selected, as the only state: the constructor fills them,
 * the four arrow buttons move items between them, and the two getters read them back as arrays.
 * The selected model is filled before the available one because, when no available list is given,
 * every item already selected is left out of it. The single arrows move only the items highlighted
 * in the list on their side, and the double arrows move everything. The getters read the models
 * whenever they are called, so they give the lists as the buttons left them.
 */
package oracle.dmt.dm4j.browser.viewer.sort;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;

/**
 * Modal dialog that moves items between an available list and a selected list, for choosing the
 * items a rule's antecedent or consequent must contain. The dialog is shown when it is created.
 */
public class AttributeSelectionDialog extends DM4JDialog
{
  private static final int OK_CANCEL_HELP = 7;

  /**
   * Each JList is built on its model, so any change a button makes to a model shows at once in its
   * list.
   */
  private DefaultListModel m_available = new DefaultListModel();
  private DefaultListModel m_selected = new DefaultListModel();
  private JList m_availableList = new JList(m_available);
  private JList m_selectedList = new JList(m_selected);

  /**
   * @param allItems every item that can be chosen, used when no available list is given
   * @param owner the dialog this one belongs to
   * @param unselected the items offered, or null for all items not selected
   * @param selected the items chosen so far, or null
   */
  public AttributeSelectionDialog(Vector allItems, DM4JDialog owner, Object[] unselected,
    Object[] selected) throws Exception
  {
    super(owner, DM4JResourceUtilities.getUIString("ASSOC_RULE_CRITERIA"), OK_CANCEL_HELP);
    // Must run before the available list is built, since the filter below checks this model.
    if (selected != null)
    {
      for (int i = 0; i < selected.length; i++)
        m_selected.addElement(selected[i]);
    }
    // An available list that is given is taken as it is, without checking it against the selected
    // items; when it and allItems are both null, the available list stays empty.
    if (unselected != null)
    {
      for (int i = 0; i < unselected.length; i++)
        m_available.addElement(unselected[i]);
    }
    else if (allItems != null)
    {
      for (int i = 0; i < allItems.size(); i++)
      {
        // contains compares with equals: for allItems [A, B, C] and selected [B], the available
        // list becomes [A, C].
        if (!m_selected.contains(allItems.elementAt(i)))
          m_available.addElement(allItems.elementAt(i));
      }
    }
    // Comes last because the dialog is shown here, so both lists must already be filled.
    DialogUtilities.displayDialog(this, createPanel(), new Dimension(520, 360),
                                  "dm4j_assoc_rules_sort_html");
  }

  private GriddedPanel createPanel()
  {
    GriddedPanel panel = new GriddedPanel();
    JButton add = new JButton(">");
    JButton addAll = new JButton(">>");
    JButton remove = new JButton("<");
    JButton removeAll = new JButton("<<");
    add.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          move(m_availableList, m_available, m_selected);
        }
      });
    addAll.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          moveAll(m_available, m_selected);
        }
      });
    remove.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          move(m_selectedList, m_selected, m_available);
        }
      });
    removeAll.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          moveAll(m_selected, m_available);
        }
      });
    // Four rows in one column, 5 pixels apart, so the arrow buttons all get the same size.
    JPanel buttons = new JPanel(new GridLayout(4, 1, 0, 5));
    buttons.add(add);
    buttons.add(addAll);
    buttons.add(remove);
    buttons.add(removeAll);

    panel.addComponent(new JLabel("Available:"),
                       GriddedPanel.TOPLABELITEMINSETS, 0, 0);
    panel.addComponent(new JLabel("Selected:"),
                       GriddedPanel.TOPLABELITEMINSETS, 0, 2);
    // Both lists sit in scroll panes and fill their cells both ways, so they grow with the dialog
    // while the button column stays centred between them.
    panel.addFilledComponent(new JScrollPane(m_availableList), GriddedPanel.MIDLABELITEMINSETS,
                             1, 0, 1, 1, GridBagConstraints.BOTH);
    panel.addAnchoredComponent(buttons, GriddedPanel.MIDVALUEITEMINSETS, 1, 1,
                               GridBagConstraints.CENTER);
    panel.addFilledComponent(new JScrollPane(m_selectedList), GriddedPanel.MIDVALUEITEMINSETS,
                             1, 2, 1, 1, GridBagConstraints.BOTH);
    return panel;
  }

  private static void move(JList list, DefaultListModel from, DefaultListModel to)
  {
    // The highlighted values are taken before anything is removed, because each removal changes
    // the list and its selection; when nothing is highlighted nothing moves.
    Object[] items = list.getSelectedValues();
    for (int i = 0; i < items.length; i++)
    {
      // removeElement removes the first equal item, and the moved item is appended at the end of
      // the other list, so moved items come after those already there.
      from.removeElement(items[i]);
      to.addElement(items[i]);
    }
  }

  private static void moveAll(DefaultListModel from, DefaultListModel to)
  {
    // Everything is copied in order first and the source is cleared once afterwards, because
    // removing inside this index loop would shift the items that remain and skip every second one.
    for (int i = 0; i < from.size(); i++)
      to.addElement(from.elementAt(i));
    from.removeAllElements();
  }

  public Object[] getSelectedAttributeList()
  {
    return m_selected.toArray();
  }

  public Object[] getUnSelectedAttributeList()
  {
    return m_available.toArray();
  }
}
