// Stand-in for the UI toolkit's results table customizer: chooses the comparator used to sort, and the painter used to show, each column of a results table.
package oracle.bali.dbUI.resultsTable;

import java.text.Collator;
import java.util.Date;

import oracle.bali.dbUI.db.Column;
import oracle.bali.ewt.painter.Painter;
import oracle.bali.ewt.painter.TruncatingTextPainter;
import oracle.bali.share.sort.Comparator;
import oracle.bali.share.sort.DateComparator;
import oracle.bali.share.sort.NumberComparator;
import oracle.bali.share.sort.StringComparator;

public class ResultsTableCustomizer
{
  private static final Painter s_textPainter = new TruncatingTextPainter();

  public ResultsTableCustomizer()
  {
  }

  /**
   * Numbers by value, dates by time, anything else by its text.
   */
  public Comparator getComparator(Column column)
  {
    Class type = (column == null) ? null : column.getDataType();
    if (type != null && Number.class.isAssignableFrom(type))
      return NumberComparator.getComparator();
    if (type != null && Date.class.isAssignableFrom(type))
      return DateComparator.getComparator();
    return new StringComparator(Collator.getInstance());
  }

  public Painter getPainter(Column column)
  {
    return s_textPainter;
  }
}
