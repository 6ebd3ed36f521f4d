// Stand-in for the UI toolkit's shuttle: two list pickers with buttons that move the selected (or all) items from one to the other.
package oracle.bali.ewt.shuttle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JPanel;

public class Shuttle extends JPanel
{
  private ListPicker m_from;
  private ListPicker m_to;
  private JPanel     m_fromPanel = new JPanel(new BorderLayout());
  private JPanel     m_toPanel = new JPanel(new BorderLayout());
  private JPanel     m_buttons = new JPanel();
  private JButton    m_moveSelected = new JButton(">");
  private JButton    m_removeSelected = new JButton("<");
  private JButton    m_moveAll = new JButton(">>");
  private JButton    m_removeAll = new JButton("<<");
  private boolean    m_horizontal = true;
  private Hashtable  m_named = new Hashtable();

  public Shuttle()
  {
    super(new GridBagLayout());
    m_moveSelected.setToolTipText("Move selected items");
    m_moveAll.setToolTipText("Move all items");
    m_removeSelected.setToolTipText("Remove selected items");
    m_removeAll.setToolTipText("Remove all items");
    m_moveSelected.addActionListener(new Mover(true, false));
    m_moveAll.addActionListener(new Mover(true, true));
    m_removeSelected.addActionListener(new Mover(false, false));
    m_removeAll.addActionListener(new Mover(false, true));
    setFromPicker(new ListPicker(null));
    setToPicker(new ListPicker(null));
    _layout();
  }

  public ListPicker getFromPicker()
  {
    return m_from;
  }

  public void setFromPicker(ListPicker picker)
  {
    if (m_from != null)
      m_fromPanel.remove(m_from);
    m_from = picker;
    m_fromPanel.add(picker, BorderLayout.CENTER);
    revalidate();
  }

  public ListPicker getToPicker()
  {
    return m_to;
  }

  public void setToPicker(ListPicker picker)
  {
    if (m_to != null)
      m_toPanel.remove(m_to);
    m_to = picker;
    m_toPanel.add(picker, BorderLayout.CENTER);
    revalidate();
  }

  /**
   * Side by side (true) or one above the other (false).
   */
  public void setHorizontalLayout(boolean horizontal)
  {
    m_horizontal = horizontal;
    _layout();
  }

  /**
   * Mnemonics for the buttons in the order: move selected, remove selected, move all, remove all;
   * further entries are not used.
   */
  public void setButtonMnemonics(int[] mnemonics)
  {
    JButton[] buttons = { m_moveSelected, m_removeSelected, m_moveAll, m_removeAll };
    for (int i = 0; i < buttons.length && mnemonics != null && i < mnemonics.length; i++)
      buttons[i].setMnemonic(mnemonics[i]);
  }

  /**
   * Adds a header above a list: constraint "FromHeader" or "ToHeader".
   */
  public void add(Component component, Object constraints)
  {
    if ("FromHeader".equals(constraints) || "ToHeader".equals(constraints))
    {
      JPanel side = "FromHeader".equals(constraints) ? m_fromPanel : m_toPanel;
      Component old = (Component)m_named.put(constraints, component);
      if (old != null)
        side.remove(old);
      side.add(component, BorderLayout.NORTH);
      revalidate();
      return;
    }
    super.add(component, constraints);
  }

  /**
   * The header added under the name ("FromHeader" or "ToHeader"), or null.
   */
  public Component getComponent(String name)
  {
    return (Component)m_named.get(name);
  }

  private void _layout()
  {
    removeAll();
    m_buttons.removeAll();
    m_buttons.setLayout(m_horizontal ? new GridLayout(4, 1, 0, 4) : new GridLayout(1, 4, 4, 0));
    m_buttons.add(m_moveSelected);
    m_buttons.add(m_moveAll);
    m_buttons.add(m_removeSelected);
    m_buttons.add(m_removeAll);
    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.BOTH;
    c.weightx = c.weighty = 1.0;
    c.gridx = 0;
    c.gridy = 0;
    super.add(m_fromPanel, c);
    c.fill = GridBagConstraints.NONE;
    c.weightx = c.weighty = 0.0;
    c.insets = new Insets(4, 4, 4, 4);
    if (m_horizontal)
      c.gridx = 1;
    else
      c.gridy = 1;
    super.add(m_buttons, c);
    c.fill = GridBagConstraints.BOTH;
    c.weightx = c.weighty = 1.0;
    c.insets = new Insets(0, 0, 0, 0);
    if (m_horizontal)
      c.gridx = 2;
    else
      c.gridy = 2;
    super.add(m_toPanel, c);
    revalidate();
    repaint();
  }

  private class Mover implements ActionListener
  {
    private boolean m_forward;
    private boolean m_all;

    Mover(boolean forward, boolean all)
    {
      m_forward = forward;
      m_all = all;
    }

    public void actionPerformed(ActionEvent e)
    {
      ListPicker source = m_forward ? m_from : m_to;
      ListPicker target = m_forward ? m_to : m_from;
      DefaultListModel from = source.getEditableModel();
      DefaultListModel to = target.getEditableModel();
      int[] indexes;
      if (m_all)
      {
        indexes = new int[from.getSize()];
        for (int i = 0; i < indexes.length; i++)
          indexes[i] = i;
      }
      else
        indexes = source.getList().getSelectedIndices();
      for (int i = 0; i < indexes.length; i++)
        to.addElement(from.getElementAt(indexes[i]));
      for (int i = indexes.length - 1; i >= 0; i--)
        from.removeElementAt(indexes[i]);
      target.sortItems();
    }
  }
}
