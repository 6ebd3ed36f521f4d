package oracle.dmt.dm4j;

import java.text.NumberFormat;

import javax.swing.SwingConstants;

import oracle.bali.ewt.painter.FormatPainter;
import oracle.bali.ewt.painter.PaintContext;

/**
 * Grid cell painter for numbers: a value is drawn through the number format given, right
 * aligned, and cut with "..." when it does not fit the cell. Values read from the database as
 * text that hold a number are formatted as numbers; other text is drawn as it is.
 */
public class DM4JTruncatingNumberFormatPainter extends FormatPainter
{
  public DM4JTruncatingNumberFormatPainter(NumberFormat format)
  {
    super(format);
  }

  protected String getStringData(PaintContext context)
  {
    Object data = context.getPaintData();
    if (data instanceof String && getFormat() != null)
    {
      // Text such as " 12.5 " is parsed after trimming and formatted as a number. Text that does
      // not parse goes to the superclass.
      Double number = toNumber((String)data);
      if (number != null)
        return getFormat().format(number);
    }
    return super.getStringData(context);
  }

  protected int getAlignment(PaintContext context)
  {
    Object data = context.getPaintData();
    if (data instanceof Number || (data instanceof String && toNumber((String)data) != null))
      return SwingConstants.RIGHT;
    return super.getAlignment(context);
  }

  private static Double toNumber(String text)
  {
    try
    {
      // Double.valueOf also accepts NaN, Infinity and forms such as 1e3 or 5d, which are then
      // treated as numbers.
      return Double.valueOf(text.trim());
    }
    catch (NumberFormatException e)
    {
      return null;
    }
  }
}
