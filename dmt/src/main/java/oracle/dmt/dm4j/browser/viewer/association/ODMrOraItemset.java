package oracle.dmt.dm4j.browser.viewer.association;

import java.util.Vector;

import javax.datamining.association.Itemset;

import oracle.dmt.jdm.resource.OraConnection;

/**
 * An itemset of an association model: its identifier, its support and its items, which are
 * added one at a time as the model's rows are read.
 */
public class ODMrOraItemset implements Itemset
{
  private OraConnection m_connection;
  private int m_itemsetId;
  private double m_support;
  private Vector m_items = new Vector();

  public ODMrOraItemset(OraConnection connection)
  {
    m_connection = connection;
  }

  public OraConnection getConnection()
  {
    return m_connection;
  }

  public void addItem(Object item)
  {
    m_items.add(item);
  }

  public Object[] getItems()
  {
    return m_items.toArray();
  }

  public int getSize()
  {
    return m_items.size();
  }

  public int getItemsetId()
  {
    return m_itemsetId;
  }

  public void setItemsetId(int itemsetId)
  {
    m_itemsetId = itemsetId;
  }

  public double getSupport()
  {
    return m_support;
  }

  public void setSupport(double support)
  {
    m_support = support;
  }

  /**
   * The items in braces, separated by commas, for example {A=1, B=2}.
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer("{");
    for (int i = 0; i < m_items.size(); i++)
    {
      if (i > 0)
        sb.append(", ");
      sb.append(m_items.elementAt(i));
    }
    return sb.append("}").toString();
  }
}
