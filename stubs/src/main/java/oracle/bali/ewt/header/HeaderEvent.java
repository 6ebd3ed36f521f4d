// Stand-in for the UI toolkit's header event: which header item (position on screen) moved and where to.
package oracle.bali.ewt.header;

import java.util.EventObject;

public class HeaderEvent extends EventObject
{
  private int m_item;
  private int m_toItem;

  public HeaderEvent(Header source, int item, int toItem)
  {
    super(source);
    m_item = item;
    m_toItem = toItem;
  }

  public Header getHeader()
  {
    return (Header)getSource();
  }

  public int getItem()
  {
    return m_item;
  }

  public int getToItem()
  {
    return m_toItem;
  }
}
