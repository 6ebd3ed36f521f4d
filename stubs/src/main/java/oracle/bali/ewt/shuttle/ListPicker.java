// Stand-in for the UI toolkit's list picker: one side of a shuttle, a scrolling JList whose items can be kept sorted.
package oracle.bali.ewt.shuttle;

import java.awt.BorderLayout;
import java.text.Collator;
import java.util.Arrays;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

public class ListPicker extends JPanel
{
  private JList   m_list;
  private boolean m_sorted;

  public ListPicker(JList list)
  {
    super(new BorderLayout());
    m_list = (list == null) ? new JList(new DefaultListModel()) : list;
    add(new JScrollPane(m_list), BorderLayout.CENTER);
  }

  public JList getList()
  {
    return m_list;
  }

  public void setItemsSorted(boolean sorted)
  {
    m_sorted = sorted;
    if (sorted)
      sortItems();
  }

  public boolean isItemsSorted()
  {
    return m_sorted;
  }

  /**
   * The list's model as an editable DefaultListModel (a fixed model is copied into one first).
   */
  DefaultListModel getEditableModel()
  {
    ListModel model = m_list.getModel();
    if (model instanceof DefaultListModel)
      return (DefaultListModel)model;
    DefaultListModel copy = new DefaultListModel();
    for (int i = 0; i < model.getSize(); i++)
      copy.addElement(model.getElementAt(i));
    m_list.setModel(copy);
    return copy;
  }

  void addItem(Object item)
  {
    getEditableModel().addElement(item);
  }

  void sortItems()
  {
    if (!m_sorted)
      return;
    DefaultListModel model = getEditableModel();
    Object[] items = model.toArray();
    final Collator collator = Collator.getInstance();
    Arrays.sort(items, new java.util.Comparator()
    {
      public int compare(Object a, Object b)
      {
        return collator.compare(String.valueOf(a), String.valueOf(b));
      }
    });
    model.removeAllElements();
    for (int i = 0; i < items.length; i++)
      model.addElement(items[i]);
  }
}
