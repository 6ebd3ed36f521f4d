package oracle.dmt.dm4j;

import java.util.Vector;

/**
 * State behind DM4JMRCFormatPanel: the columns of a multiple record case table that hold the
 * sequence ID, the attribute name and the attribute value.
 */
public interface DM4JMRCState
{
  /**
   * @return the names of the columns that hold numbers or strings, offered for each mapping
   */
  public Vector getColumnNamesContainingNumbersAndStrings();

  /**
   * Each of the three mappings names one column of the table; validateMultipleRecordCaseMapping
   * checks the three together once they are set.
   */
  public String getSequenceIDMapping();

  public void setSequenceIDMapping(String sequenceID);

  public String getAttributeNameMapping();

  public void setAttributeNameMapping(String attributeName);

  public String getValueMapping();

  public void setValueMapping(String value);

  /**
   * @return the validation messages for the three mappings; empty when they are valid
   */
  public Vector validateMultipleRecordCaseMapping() throws Exception;
}
