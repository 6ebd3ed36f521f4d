// Stand-in for the UI toolkit's number field: a text field that takes only numbers of a given type (signed or not, with or without decimals) and reads and writes them as Number objects.
package oracle.bali.ewt.text;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class NumberTextField extends JTextField
{
  private Class   m_dataType;
  private boolean m_signed = true;
  private Boolean m_decimal;
  private int     m_power = -1;

  public NumberTextField()
  {
    super();
    setHorizontalAlignment(SwingConstants.RIGHT);
    ((AbstractDocument)getDocument()).setDocumentFilter(new NumberFilter());
  }

  public NumberTextField(Number value, int columns)
  {
    this();
    setColumns(columns);
    setNumber(value);
  }

  //------------------------------------------------------------ settings

  /**
   * The class of the numbers read back: Integer, Long, Short, Byte, Float, Double, BigInteger or
   * BigDecimal, or the primitive type of one of them.
   */
  public void setDataType(Class type)
  {
    // a primitive type (long.class, as callers also write it) reads back as its wrapper
    if (type == int.class)
      type = Integer.class;
    else if (type == long.class)
      type = Long.class;
    else if (type == short.class)
      type = Short.class;
    else if (type == byte.class)
      type = Byte.class;
    else if (type == float.class)
      type = Float.class;
    else if (type == double.class)
      type = Double.class;
    m_dataType = type;
  }

  public Class getDataType()
  {
    return (m_dataType == null) ? Double.class : m_dataType;
  }

  public void setSigned(boolean signed)
  {
    m_signed = signed;
  }

  public boolean isSigned()
  {
    return m_signed;
  }

  public void setDecimal(boolean decimal)
  {
    m_decimal = Boolean.valueOf(decimal);
  }

  /**
   * Allows or forbids a fraction; power is the most fraction digits kept (-1 for no limit).
   */
  public void setDecimal(boolean decimal, int power)
  {
    m_decimal = Boolean.valueOf(decimal);
    m_power = power;
  }

  public boolean isDecimal()
  {
    if (m_decimal != null)
      return m_decimal.booleanValue();
    Class type = getDataType();
    return type == Double.class || type == Float.class || type == BigDecimal.class;
  }

  //------------------------------------------------------------ value

  /**
   * The number typed, of the data type, or null when the field is empty or holds no whole
   * number yet.
   */
  public Number getNumber()
  {
    return _parse(getText());
  }

  public void setNumber(Number number)
  {
    if (m_dataType == null && number != null)
      m_dataType = number.getClass();
    setText((number == null) ? "" : _format(number));
  }

  /**
   * Whether a number typed into the field is accepted; subclasses add their own checks.
   */
  protected boolean validateNumber(Number number)
  {
    if (number == null)
      return true;
    return m_signed || number.doubleValue() >= 0;
  }

  //------------------------------------------------------------ helpers

  private DecimalFormatSymbols _symbols()
  {
    Locale locale;
    try
    {
      locale = getLocale();
    }
    catch (RuntimeException e)
    {
      locale = Locale.getDefault();
    }
    return DecimalFormatSymbols.getInstance(locale == null ? Locale.getDefault() : locale);
  }

  private String _format(Number number)
  {
    NumberFormat format = NumberFormat.getNumberInstance(_localeOrDefault());
    format.setGroupingUsed(false);
    format.setMaximumFractionDigits(m_power >= 0 ? m_power : 340);
    if (number instanceof Double && (((Double)number).isNaN() || ((Double)number).isInfinite()))
      return number.toString();
    return format.format(number);
  }

  private Locale _localeOrDefault()
  {
    try
    {
      return getLocale();
    }
    catch (RuntimeException e)
    {
      return Locale.getDefault();
    }
  }

  private Number _parse(String text)
  {
    if (text == null)
      return null;
    text = text.trim();
    if (text.length() == 0)
      return null;
    NumberFormat format = NumberFormat.getNumberInstance(_localeOrDefault());
    format.setGroupingUsed(false);
    ParsePosition position = new ParsePosition(0);
    Number parsed = format.parse(text, position);
    if (parsed == null || position.getIndex() != text.length())
      return null;
    Class type = getDataType();
    try
    {
      if (type == Integer.class)
        return Integer.valueOf(Math.toIntExact(Math.round(parsed.doubleValue())));
      if (type == Long.class)
        return Long.valueOf(parsed instanceof Long ? parsed.longValue() : Math.round(parsed.doubleValue()));
      if (type == Short.class)
        return Short.valueOf((short)parsed.longValue());
      if (type == Byte.class)
        return Byte.valueOf((byte)parsed.longValue());
      if (type == Float.class)
        return Float.valueOf(parsed.floatValue());
      if (type == BigInteger.class)
        return BigInteger.valueOf(parsed.longValue());
      if (type == BigDecimal.class)
        return new BigDecimal(parsed.toString());
      return Double.valueOf(parsed.doubleValue());
    }
    catch (ArithmeticException e)
    {
      return null;
    }
  }

  /**
   * Whether text may stand in the field: a number, or the start of one ("", "-", "1.").
   */
  boolean accepts(String text)
  {
    DecimalFormatSymbols symbols = _symbols();
    char decimal = symbols.getDecimalSeparator();
    char minus = symbols.getMinusSign();
    String t = text.trim();
    int digitsAfterPoint = -1;
    for (int i = 0; i < t.length(); i++)
    {
      char c = t.charAt(i);
      if (Character.isDigit(c))
      {
        if (digitsAfterPoint >= 0)
          digitsAfterPoint++;
        continue;
      }
      if ((c == minus || c == '-') && i == 0 && m_signed)
        continue;
      if (c == decimal && digitsAfterPoint < 0 && isDecimal())
      {
        digitsAfterPoint = 0;
        continue;
      }
      return false;
    }
    if (m_power >= 0 && digitsAfterPoint > m_power)
      return false;
    Number number = _parse(t);
    if (number == null)
      return true;
    return validateNumber(number);
  }

  /**
   * Lets through only edits that leave a number (or the start of one) in the field.
   */
  private class NumberFilter extends DocumentFilter
  {
    public void insertString(FilterBypass fb, int offset, String text, AttributeSet attributes)
      throws BadLocationException
    {
      replace(fb, offset, 0, text, attributes);
    }

    public void remove(FilterBypass fb, int offset, int length)
      throws BadLocationException
    {
      replace(fb, offset, length, "", null);
    }

    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attributes)
      throws BadLocationException
    {
      String current = fb.getDocument().getText(0, fb.getDocument().getLength());
      String result = current.substring(0, offset) + (text == null ? "" : text) +
        current.substring(offset + length);
      if (accepts(result))
        fb.replace(offset, length, text, attributes);
      else
        java.awt.Toolkit.getDefaultToolkit().beep();
    }
  }
}
