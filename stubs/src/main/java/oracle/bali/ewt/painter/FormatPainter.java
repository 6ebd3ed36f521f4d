// Stand-in for the UI toolkit's format painter: draws a value through a java.text.Format (numbers right-aligned), cut with "..." when it does not fit.
package oracle.bali.ewt.painter;

import java.text.Format;

public class FormatPainter extends TruncatingTextPainter
{
  private Format m_format;

  public FormatPainter(Format format)
  {
    m_format = format;
  }

  public Format getFormat()
  {
    return m_format;
  }

  public void setFormat(Format format)
  {
    m_format = format;
  }

  protected String getStringData(PaintContext context)
  {
    Object data = context.getPaintData();
    if (data == null)
      return "";
    if (m_format != null)
    {
      try
      {
        return m_format.format(data);
      }
      catch (IllegalArgumentException e)
      {
        // a value the format cannot take is shown as its text
      }
    }
    return data.toString();
  }
}
