// Stand-in for the UI toolkit's general grid selection manager: a selection manager configured by selection modes (ListSelectionModel values) for cells, rows and columns.
package oracle.bali.ewt.grid;

import javax.swing.ListSelectionModel;

public class GeneralGridSelectionManager extends GridSelectionManager
{
  private int m_cellMode;
  private int m_rowMode;
  private int m_columnMode;

  /**
   * Each mode is a ListSelectionModel value: SINGLE_SELECTION (0), SINGLE_INTERVAL_SELECTION (1)
   * or MULTIPLE_INTERVAL_SELECTION (2). Clicks select whole rows in the row mode.
   */
  public GeneralGridSelectionManager(int cellMode, int rowMode, int columnMode)
  {
    m_cellMode = cellMode;
    m_rowMode = rowMode;
    m_columnMode = columnMode;
  }

  public static GeneralGridSelectionManager createSingleRowSelectionManager()
  {
    return new GeneralGridSelectionManager(ListSelectionModel.SINGLE_SELECTION,
                                           ListSelectionModel.SINGLE_SELECTION,
                                           ListSelectionModel.SINGLE_SELECTION);
  }

  public int getRowSelectionMode()
  {
    switch (m_rowMode)
    {
      case ListSelectionModel.SINGLE_SELECTION:
      case ListSelectionModel.SINGLE_INTERVAL_SELECTION:
      case ListSelectionModel.MULTIPLE_INTERVAL_SELECTION:
        return m_rowMode;
      default:
        return ListSelectionModel.SINGLE_SELECTION;
    }
  }

  public int getCellSelectionMode()
  {
    return m_cellMode;
  }

  public int getColumnSelectionMode()
  {
    return m_columnMode;
  }
}
