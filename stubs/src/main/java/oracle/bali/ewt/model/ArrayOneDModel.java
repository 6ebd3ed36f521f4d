// Stand-in for the UI toolkit's array-backed one-dimensional model: an editable list of header labels that tells its listeners when it changes.
package oracle.bali.ewt.model;

import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ArrayOneDModel implements OneDModel
{
  private Vector m_items = new Vector();
  private Vector m_listeners = new Vector();

  public ArrayOneDModel()
  {
  }

  public ArrayOneDModel(Object[] items)
  {
    if (items != null)
      for (int i = 0; i < items.length; i++)
        m_items.addElement(items[i]);
  }

  public synchronized int getItemCount()
  {
    return m_items.size();
  }

  public synchronized Object getData(int index)
  {
    return (index >= 0 && index < m_items.size()) ? m_items.elementAt(index) : null;
  }

  /**
   * Replaces the label at index; an index past the end grows the model.
   */
  public void setData(int index, Object data)
  {
    synchronized (this)
    {
      while (m_items.size() <= index)
        m_items.addElement(null);
      m_items.setElementAt(data, index);
    }
    _fireChanged();
  }

  public void addItems(int index, int count)
  {
    synchronized (this)
    {
      for (int i = 0; i < count; i++)
        m_items.insertElementAt(null, index);
    }
    _fireChanged();
  }

  public void removeItems(int index, int count)
  {
    synchronized (this)
    {
      for (int i = 0; i < count && index < m_items.size(); i++)
        m_items.removeElementAt(index);
    }
    _fireChanged();
  }

  public void addChangeListener(ChangeListener listener)
  {
    if (!m_listeners.contains(listener))
      m_listeners.addElement(listener);
  }

  public void removeChangeListener(ChangeListener listener)
  {
    m_listeners.removeElement(listener);
  }

  private void _fireChanged()
  {
    Object[] listeners = m_listeners.toArray();
    ChangeEvent event = new ChangeEvent(this);
    for (int i = 0; i < listeners.length; i++)
      ((ChangeListener)listeners[i]).stateChanged(event);
  }
}
