// Stand-in for the UI toolkit's header tooltip manager: gives the tooltip text of each header item (by default its label).
package oracle.bali.ewt.header;

public class HeaderDataToolTipManager
{
  public HeaderDataToolTipManager()
  {
  }

  public String getItemToolTipValue(Header header, int index)
  {
    return header.getItemLabel(index);
  }
}
