// Stand-in for the UI toolkit's text comparator: orders values by their text with a locale collator, nulls first.
package oracle.bali.share.sort;

import java.text.Collator;

public class StringComparator implements Comparator
{
  private Collator m_collator;

  public StringComparator(Collator collator)
  {
    m_collator = (collator == null) ? Collator.getInstance() : collator;
  }

  public int compare(Object first, Object second)
  {
    if (first == second)
      return 0;
    if (first == null)
      return -1;
    if (second == null)
      return 1;
    return m_collator.compare(first.toString(), second.toString());
  }
}
