package oracle.dmt.dm4j.wizard.state.transformsteps;

/**
 * One row of a numeric bin boundary table: the number of the bin and its lower bound. The table
 * model reads and writes the cells by the name of the accessor (getBinNumber, setLowerBound, ...).
 */
public class BinBoundary
{
  private Integer m_binNumber;
  private Double m_lowerBound;

  public BinBoundary(Integer binNumber, Double lowerBound)
  {
    m_binNumber = binNumber;
    m_lowerBound = lowerBound;
  }

  public Integer getBinNumber()
  {
    return m_binNumber;
  }

  public void setBinNumber(Integer binNumber)
  {
    m_binNumber = binNumber;
  }

  public double getLowerBound()
  {
    // A bound that was never set reads as 0.0 here, while getValue hands back the raw null.
    return (m_lowerBound == null) ? 0.0d : m_lowerBound.doubleValue();
  }

  public void setLowerBound(Double lowerBound)
  {
    m_lowerBound = lowerBound;
  }

  /**
   * @param accessor "getBinNumber" or "getLowerBound"
   * @return the value the accessor gives, or null for another name
   */
  public Object getValue(String accessor)
  {
    if ("getBinNumber".equals(accessor))
      return m_binNumber;
    if ("getLowerBound".equals(accessor))
      return m_lowerBound;
    return null;
  }

  /**
   * Sets a value through its accessor name, "setBinNumber" or "setLowerBound". A number given as
   * text, as a table cell editor hands it, is parsed; a value that is no number is ignored.
   */
  public void setValue(String accessor, Object value)
  {
    // A null value stays null and clears the field that the accessor names.
    Number number = null;
    if (value instanceof Number)
    {
      number = (Number)value;
    }
    else if (value != null)
    {
      try
      {
        // Text is trimmed first, so " 2.5 " parses to 2.5. Text that is not a number leaves both
        // fields unchanged.
        number = new Double(value.toString().trim());
      }
      catch (NumberFormatException e)
      {
        return;
      }
    }
    // The bin number is truncated by intValue, so 2.9 becomes 2. An accessor name other than these
    // two changes nothing.
    if ("setBinNumber".equals(accessor))
      m_binNumber = (number == null) ? null : new Integer(number.intValue());
    else if ("setLowerBound".equals(accessor))
      m_lowerBound = (number == null) ? null : new Double(number.doubleValue());
  }
}
