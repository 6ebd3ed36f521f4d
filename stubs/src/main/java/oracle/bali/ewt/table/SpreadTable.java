// Stand-in for the UI toolkit's spread table: a scroll pane showing a grid of a two-dimensional model with a column header and an optional row header, reporting selection ("selection" property) and edits.
package oracle.bali.ewt.table;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;

import oracle.bali.ewt.grid.Grid;
import oracle.bali.ewt.header.Header;
import oracle.bali.ewt.model.OneDModel;
import oracle.bali.ewt.model.TwoDModel;
import oracle.bali.ewt.selection.TwoDSelection;

public class SpreadTable extends JScrollPane
{
  private static final int DEFAULT_COLUMN_WIDTH = 75;

  private Grid   m_grid;
  private Header m_columnHeader;
  private Header m_rowHeader;
  private int    m_rowHeaderWidth = 40;

  public SpreadTable()
  {
    super(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
          ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    m_grid = new Grid();
    m_columnHeader = new Header(m_grid, true);
    setColumnHeader(m_columnHeader);
    setViewportView(m_grid.getTable());
    getViewport().setBackground(m_grid.getTable().getBackground());
    m_grid.addPropertyChangeListener(Grid.SELECTION_PROPERTY, new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent e)
      {
        firePropertyChange(Grid.SELECTION_PROPERTY, e.getOldValue(), e.getNewValue());
      }
    });
  }

  public SpreadTable(TwoDModel data, OneDModel columnModel, OneDModel rowModel)
  {
    this();
    setModels(data, columnModel, rowModel);
  }

  public Grid getGrid()
  {
    return m_grid;
  }

  /**
   * Shows the data with the column titles and, when rowModel is not null, a row header with the
   * row titles.
   */
  public void setModels(TwoDModel data, OneDModel columnModel, OneDModel rowModel)
  {
    m_grid.setColumnLabels(columnModel);
    m_columnHeader.setModel(columnModel);
    m_grid.setModel(data);
    if (rowModel != null)
    {
      if (m_rowHeader == null)
      {
        m_rowHeader = new Header(m_grid, false);
        m_rowHeader.setThickness(m_rowHeaderWidth);
      }
      m_rowHeader.setModel(rowModel);
      setRowHeader(m_rowHeader);
    }
    else if (m_rowHeader != null)
    {
      m_rowHeader = null;
      setRowHeader(null);
    }
    revalidate();
    repaint();
  }

  public TwoDModel getModel()
  {
    return m_grid.getModel();
  }

  public Header getColumnHeader()
  {
    return m_columnHeader;
  }

  /**
   * The row header, or null when the table shows no row titles.
   */
  public Header getRowHeader()
  {
    return m_rowHeader;
  }

  public void setColumnHeader(JViewport header)
  {
    if (header instanceof Header)
      m_columnHeader = (Header)header;
    super.setColumnHeader(header);
  }

  public void setRowHeader(JViewport header)
  {
    m_rowHeader = (header instanceof Header) ? (Header)header : null;
    super.setRowHeader(header);
  }

  //------------------------------------------------------------ layout

  public void setColumnVisible(int column, boolean visible)
  {
    m_grid.setColumnVisible(column, visible);
  }

  public boolean isColumnVisible(int column)
  {
    return m_grid.isColumnVisible(column);
  }

  public void setRowVisible(int row, boolean visible)
  {
    m_grid.setRowVisible(row, visible);
  }

  public void setColumnWidth(int column, int width)
  {
    m_grid.setColumnWidth(column, width);
  }

  public int getColumnWidth(int column)
  {
    return m_grid.getColumnWidth(column);
  }

  public int getDefaultColumnWidth()
  {
    return DEFAULT_COLUMN_WIDTH;
  }

  public int getDefaultRowHeight()
  {
    return m_grid.getTable().getRowHeight();
  }

  public void setRowHeaderWidth(int width)
  {
    m_rowHeaderWidth = width;
    if (m_rowHeader != null)
      m_rowHeader.setThickness(width);
    revalidate();
  }

  public void setVerticalSeparatorsVisible(boolean visible)
  {
    m_grid.getTable().setShowVerticalLines(visible);
  }

  public void setHorizontalSeparatorsVisible(boolean visible)
  {
    m_grid.getTable().setShowHorizontalLines(visible);
  }

  public void setFirstRowOnScreen(int row)
  {
    m_grid.setFirstRowOnScreen(row);
  }

  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    m_grid.setEnabled(enabled);
    m_columnHeader.setEnabled(enabled);
    if (m_rowHeader != null)
      m_rowHeader.setEnabled(enabled);
  }

  //------------------------------------------------------------ selection and edits

  public TwoDSelection getSelection()
  {
    return m_grid.getSelection();
  }

  public void setSelection(TwoDSelection selection)
  {
    m_grid.setSelection(selection);
  }

  /**
   * Selects every row.
   *
   * @exception PropertyVetoException when a listener of the selection refused the change
   */
  public void selectAll() throws PropertyVetoException
  {
    m_grid.selectAll();
    if (m_grid.getTable().getColumnCount() > 0 &&
        getSelection().getRowSelection().getSelectedItems().length != m_grid.getTable().getRowCount())
      throw new PropertyVetoException("The selection of all rows was refused",
                                      new PropertyChangeEvent(this, Grid.SELECTION_PROPERTY, null, null));
  }

  /**
   * Clears the selection.
   *
   * @exception PropertyVetoException when a listener of the selection refused the change
   */
  public void deselectAll() throws PropertyVetoException
  {
    m_grid.deselectAll();
    if (getSelection().getRowSelection().getSelectedItems().length != 0)
      throw new PropertyVetoException("The clearing of the selection was refused",
                                      new PropertyChangeEvent(this, Grid.SELECTION_PROPERTY, null, null));
  }

  public void addEditListener(TableEditListener listener)
  {
    m_grid.addEditListener(listener);
  }

  public void removeEditListener(TableEditListener listener)
  {
    m_grid.removeEditListener(listener);
  }
}
