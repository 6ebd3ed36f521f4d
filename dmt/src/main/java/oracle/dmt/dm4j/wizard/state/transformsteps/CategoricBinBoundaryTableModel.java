package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;

/**
 * Table of the categorical bins of a column: one row per bin, column 0 its category and column 1
 * its values. A value belongs to one bin at most.
 */
public class CategoricBinBoundaryTableModel extends AbstractTableModel
{
  private List m_fieldEntries = Collections.synchronizedList(new ArrayList(0));
  private String[] m_columns = { ResourceUtilities.getUILabel("CUSTOM_BINNING_BIN_NUMBER"),
                                 ResourceUtilities.getUILabel("CUSTOM_SELECTED_BIN_VALUES") };

  public CategoricBinBoundaryTableModel()
  {
  }

  public void addEntry(CategoricBinBoundary entry)
  {
    m_fieldEntries.add(entry);
    fireTableDataChanged();
  }

  public CategoricBinBoundary getFieldEntry(int index)
  {
    return (CategoricBinBoundary)m_fieldEntries.get(index);
  }

  /**
   * @return the row of the bin with this category, or -1
   */
  public short getBinCategoryPosition(String category)
  {
    for (int i = 0; i < m_fieldEntries.size(); i++)
    {
      // The first bin with an equal category wins. A bin with a null category makes this throw
      // NullPointerException.
      if (getFieldEntry(i).getBinCategory().equals(category))
        return (short)i;
    }
    return (short)-1;
  }

  /**
   * Takes the value out of the bin holding it; a bin left without values is removed.
   */
  public void removeValueFromEntry(String value)
  {
    // Walks backwards so that removing row i doesn't shift the rows still to be visited.
    for (int i = m_fieldEntries.size() - 1; i >= 0; i--)
    {
      Vector values = getFieldEntry(i).getBinVectorValues();
      // Vector.remove drops only the first equal value in each bin. The change event fires once
      // for each bin that changed.
      if (values.remove(value))
      {
        if (values.isEmpty())
          m_fieldEntries.remove(i);
        fireTableDataChanged();
      }
    }
  }

  /**
   * @return the values of the given ones that no bin holds, in their order
   */
  public Vector getUnAssignedDistictValues(Vector values)
  {
    Vector unassigned = new Vector();
    for (int i = 0; i < values.size(); i++)
    {
      boolean assigned = false;
      for (int j = 0; j < m_fieldEntries.size() && !assigned; j++)
      {
        // Membership is decided by equals. The inner loop stops at the first bin holding the
        // value.
        assigned = getFieldEntry(j).getBinVectorValues().contains(values.elementAt(i));
      }
      if (!assigned)
        unassigned.add(values.elementAt(i));
    }
    return unassigned;
  }

  public Object getValueAt(int row, int col)
  {
    CategoricBinBoundary entry = getFieldEntry(row);
    // Any column other than 0 gives the joined values.
    return (col == 0) ? entry.getBinCategory() : entry.getBinValuesString();
  }

  public int getColumnCount()
  {
    return m_columns.length;
  }

  public String getColumnName(int col)
  {
    return m_columns[col];
  }

  public int getRowCount()
  {
    return m_fieldEntries.size();
  }
}
