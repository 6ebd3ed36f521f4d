// Stand-in for the UI toolkit's grid: the cell area of a spread table, a JTable over a two-dimensional model with per-column painters and input handlers, hidden rows and columns, and vetoable "selection" events.
package oracle.bali.ewt.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyVetoException;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import oracle.bali.ewt.graphics.Appearance;
import oracle.bali.ewt.grid.hGrid.HGridKeyHandler;
import oracle.bali.ewt.model.OneDModel;
import oracle.bali.ewt.model.TwoDModel;
import oracle.bali.ewt.model.TwoDModelEvent;
import oracle.bali.ewt.model.TwoDModelListener;
import oracle.bali.ewt.painter.PaintContext;
import oracle.bali.ewt.painter.Painter;
import oracle.bali.ewt.painter.TruncatingTextPainter;
import oracle.bali.ewt.selection.OneDSelection;
import oracle.bali.ewt.selection.TwoDSelection;
import oracle.bali.ewt.table.TableEditListener;
import oracle.bali.ewt.table.TableEvent;

public class Grid extends JComponent
{
  public static final String SELECTION_PROPERTY = GridSelectionManager.SELECTION_PROPERTY;

  private TwoDModel                 m_model;
  private OneDModel                 m_columnLabels;
  private GridTableModel            m_tableModel = new GridTableModel();
  private GridTable                 m_table;
  private Painter                   m_defaultPainter = new TruncatingTextPainter();
  private Hashtable                 m_painters = new Hashtable();
  private Hashtable                 m_inputHandlers = new Hashtable();
  private Hashtable                 m_widths = new Hashtable();
  private Vector                    m_hiddenColumns = new Vector();
  private Vector                    m_hiddenRows = new Vector();
  private GridSelectionManager      m_selectionManager;
  private ComplexAppearanceManager  m_appearanceManager;
  private HGridKeyHandler           m_keyHandler;
  private Vector                    m_editListeners = new Vector();
  private TwoDSelection             m_selection = new TwoDSelection(-1, true);
  private boolean                   m_settingSelection;
  private MouseEvent                m_lastMouseEvent;

  public Grid()
  {
    m_table = new GridTable();
    m_table.setModel(m_tableModel);
    m_table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
    m_table.setFillsViewportHeight(true);
    m_table.setRowSelectionAllowed(true);
    m_table.setColumnSelectionAllowed(false);
    m_table.setGridColor(new Color(210, 210, 210));
    m_table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    m_table.setDefaultRenderer(Object.class, new PainterRenderer());
    m_table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        if (!e.getValueIsAdjusting())
          _selectionMaybeChanged();
      }
    });
    m_table.addMouseListener(new java.awt.event.MouseAdapter()
    {
      public void mousePressed(MouseEvent e)
      {
        m_lastMouseEvent = e;
      }
    });
    setGridSelectionManager(new GeneralGridSelectionManager(ListSelectionModel.SINGLE_SELECTION,
                                                            ListSelectionModel.MULTIPLE_INTERVAL_SELECTION,
                                                            ListSelectionModel.SINGLE_SELECTION));
  }

  /**
   * The Swing table that shows the grid; a spread table puts it in its viewport.
   */
  public JTable getTable()
  {
    return m_table;
  }

  //----------------------------------------------------------------- model

  public TwoDModel getModel()
  {
    return m_model;
  }

  public void setModel(TwoDModel model)
  {
    if (m_model != null)
      m_model.removeModelListener(m_tableModel);
    m_model = model;
    if (m_model != null)
      m_model.addModelListener(m_tableModel);
    m_tableModel.refreshSoon(true);
  }

  /**
   * The labels shown as column names, or null for the default names.
   */
  public void setColumnLabels(OneDModel labels)
  {
    m_columnLabels = labels;
    m_table.getTableHeader().repaint();
  }

  public OneDModel getColumnLabels()
  {
    return m_columnLabels;
  }

  /**
   * The label of a model column.
   */
  public String getColumnLabel(int column)
  {
    if (m_columnLabels != null && column < m_columnLabels.getItemCount())
    {
      Object label = m_columnLabels.getData(column);
      return (label == null) ? "" : label.toString();
    }
    return m_tableModel.defaultName(column);
  }

  /**
   * Stores a value into the model cell and tells the edit listeners.
   */
  public void commitCellValue(int column, int row, Object value)
  {
    if (m_model == null)
      return;
    m_model.setData(column, row, value);
    m_table.repaint();
    _fireEdit(false, column, row, value);
  }

  //----------------------------------------------------------------- painters and handlers

  public void setColumnPainter(int column, Painter painter)
  {
    if (painter == null)
      m_painters.remove(Integer.valueOf(column));
    else
      m_painters.put(Integer.valueOf(column), painter);
    m_table.repaint();
  }

  /**
   * The painter of the column, or the default painter when none was set.
   */
  public Painter getColumnPainter(int column)
  {
    Painter painter = (Painter)m_painters.get(Integer.valueOf(column));
    return (painter == null) ? m_defaultPainter : painter;
  }

  public void setDefaultPainter(Painter painter)
  {
    m_defaultPainter = (painter == null) ? new TruncatingTextPainter() : painter;
    m_table.repaint();
  }

  public Painter getDefaultPainter()
  {
    return m_defaultPainter;
  }

  public void setColumnCellInputHandler(int column, CellInputHandler handler)
  {
    if (handler == null)
      m_inputHandlers.remove(Integer.valueOf(column));
    else
      m_inputHandlers.put(Integer.valueOf(column), handler);
  }

  /**
   * The input handler of the column, or null when its cells are read-only.
   */
  public CellInputHandler getColumnCellInputHandler(int column)
  {
    return (CellInputHandler)m_inputHandlers.get(Integer.valueOf(column));
  }

  public void setAppearanceManager(ComplexAppearanceManager manager)
  {
    m_appearanceManager = manager;
    m_table.repaint();
  }

  public ComplexAppearanceManager getAppearanceManager()
  {
    return m_appearanceManager;
  }

  public void setGridKeyHandler(HGridKeyHandler handler)
  {
    if (m_keyHandler != null)
      m_table.removeKeyListener(m_keyHandler);
    m_keyHandler = handler;
    if (handler != null)
      m_table.addKeyListener(handler);
  }

  public HGridKeyHandler getGridKeyHandler()
  {
    return m_keyHandler;
  }

  //----------------------------------------------------------------- columns and rows

  public void setColumnVisible(int column, boolean visible)
  {
    Integer key = Integer.valueOf(column);
    if (visible)
      m_hiddenColumns.removeElement(key);
    else if (!m_hiddenColumns.contains(key))
      m_hiddenColumns.addElement(key);
    _applyColumnSettings();
  }

  public boolean isColumnVisible(int column)
  {
    return !m_hiddenColumns.contains(Integer.valueOf(column));
  }

  /**
   * The position on screen of a model column, or -1 when it is hidden.
   */
  public int getColumnVisibleIndex(int column)
  {
    return m_table.convertColumnIndexToView(column);
  }

  public void setRowVisible(int row, boolean visible)
  {
    Integer key = Integer.valueOf(row);
    if (visible)
      m_hiddenRows.removeElement(key);
    else if (!m_hiddenRows.contains(key))
      m_hiddenRows.addElement(key);
    _applyRowFilter();
  }

  public boolean isRowVisible(int row)
  {
    return !m_hiddenRows.contains(Integer.valueOf(row));
  }

  public void setColumnWidth(int column, int width)
  {
    m_widths.put(Integer.valueOf(column), Integer.valueOf(Math.max(0, width)));
    TableColumn tc = _findColumn(column);
    if (tc != null)
      _setWidth(tc, width);
  }

  public int getColumnWidth(int column)
  {
    TableColumn tc = _findColumn(column);
    if (tc != null)
      return tc.getWidth();
    Integer width = (Integer)m_widths.get(Integer.valueOf(column));
    return (width == null) ? 75 : width.intValue();
  }

  private TableColumn _findColumn(int modelColumn)
  {
    TableColumnModel columns = m_table.getColumnModel();
    for (int i = 0; i < columns.getColumnCount(); i++)
      if (columns.getColumn(i).getModelIndex() == modelColumn)
        return columns.getColumn(i);
    return null;
  }

  private static void _setWidth(TableColumn tc, int width)
  {
    if (width <= 0)
    {
      tc.setMinWidth(0);
      tc.setPreferredWidth(0);
      tc.setWidth(0);
    }
    else
    {
      tc.setMinWidth(Math.min(15, width));
      tc.setPreferredWidth(width);
      tc.setWidth(width);
    }
  }

  /**
   * Hides the hidden columns and sizes the columns again after the table made new ones.
   */
  private void _applyColumnSettings()
  {
    TableColumnModel columns = m_table.getColumnModel();
    // put back hidden columns that are visible again, in model order
    for (int c = 0; c < m_tableModel.getColumnCount(); c++)
    {
      boolean hidden = m_hiddenColumns.contains(Integer.valueOf(c));
      TableColumn tc = _findColumn(c);
      if (hidden && tc != null)
        columns.removeColumn(tc);
      else if (!hidden && tc == null)
      {
        tc = new TableColumn(c);
        tc.setHeaderValue(getColumnLabel(c));
        columns.addColumn(tc);
        int target = 0;
        for (int i = 0; i < columns.getColumnCount() - 1; i++)
          if (columns.getColumn(i).getModelIndex() < c)
            target = i + 1;
        columns.moveColumn(columns.getColumnCount() - 1, target);
      }
    }
    for (int i = 0; i < columns.getColumnCount(); i++)
    {
      TableColumn tc = columns.getColumn(i);
      Integer width = (Integer)m_widths.get(Integer.valueOf(tc.getModelIndex()));
      if (width != null)
        _setWidth(tc, width.intValue());
    }
    m_table.revalidate();
    m_table.repaint();
  }

  private void _applyRowFilter()
  {
    if (m_hiddenRows.isEmpty())
    {
      if (m_table.getRowSorter() != null)
        m_table.setRowSorter(null);
      return;
    }
    TableRowSorter sorter = new TableRowSorter(m_tableModel);
    for (int c = 0; c < m_tableModel.getColumnCount(); c++)
      sorter.setSortable(c, false);
    sorter.setRowFilter(new RowFilter()
    {
      public boolean include(RowFilter.Entry entry)
      {
        return !m_hiddenRows.contains(entry.getIdentifier());
      }
    });
    m_table.setRowSorter(sorter);
  }

  //----------------------------------------------------------------- selection

  public void setGridSelectionManager(GridSelectionManager manager)
  {
    if (m_selectionManager != null)
      m_selectionManager.setGrid(null);
    m_selectionManager = (manager == null) ? new GeneralGridSelectionManager(0, 0, 0) : manager;
    m_selectionManager.setGrid(this);
    m_table.setSelectionMode(m_selectionManager.getRowSelectionMode());
  }

  public GridSelectionManager getGridSelectionManager()
  {
    return m_selectionManager;
  }

  public TwoDSelection getSelection()
  {
    return m_selection;
  }

  /**
   * Selects the rows (model indexes) of the selection; rows past the end are left out.
   */
  public void setSelection(TwoDSelection selection)
  {
    if (selection == null)
      selection = new TwoDSelection(-1, true);
    m_settingSelection = true;
    try
    {
      ListSelectionModel rows = m_table.getSelectionModel();
      rows.setValueIsAdjusting(true);
      rows.clearSelection();
      int[] items = selection.getRowSelection().getSelectedItems();
      int firstView = -1;
      for (int i = 0; i < items.length; i++)
      {
        if (items[i] < 0 || items[i] >= m_tableModel.getRowCount())
          continue;
        int view = m_table.convertRowIndexToView(items[i]);
        if (view < 0)
          continue;
        rows.addSelectionInterval(view, view);
        if (firstView < 0)
          firstView = view;
      }
      rows.setValueIsAdjusting(false);
      if (firstView >= 0)
        m_table.scrollRectToVisible(m_table.getCellRect(firstView, 0, true));
    }
    finally
    {
      m_settingSelection = false;
    }
    _selectionChanged(_readSelection(), false);
  }

  public void selectAll()
  {
    m_table.selectAll();
  }

  public void deselectAll()
  {
    m_table.clearSelection();
  }

  /**
   * Scrolls so that the model row is the first one on screen.
   */
  public void setFirstRowOnScreen(int row)
  {
    if (row < 0 || row >= m_tableModel.getRowCount())
      return;
    int view = m_table.convertRowIndexToView(row);
    if (view < 0 || !(m_table.getParent() instanceof javax.swing.JViewport))
      return;
    javax.swing.JViewport viewport = (javax.swing.JViewport)m_table.getParent();
    java.awt.Rectangle cell = m_table.getCellRect(view, 0, true);
    int maxY = Math.max(0, m_table.getHeight() - viewport.getExtentSize().height);
    viewport.setViewPosition(new java.awt.Point(viewport.getViewPosition().x, Math.min(cell.y, maxY)));
  }

  private TwoDSelection _readSelection()
  {
    int[] view = m_table.getSelectedRows();
    Vector rows = new Vector();
    for (int i = 0; i < view.length; i++)
    {
      int model = m_table.convertRowIndexToModel(view[i]);
      if (model >= 0)
        rows.addElement(Integer.valueOf(model));
    }
    int[] items = new int[rows.size()];
    for (int i = 0; i < items.length; i++)
      items[i] = ((Integer)rows.elementAt(i)).intValue();
    return new TwoDSelection(OneDSelection.fromIndexes(items), new OneDSelection());
  }

  private void _selectionMaybeChanged()
  {
    if (m_settingSelection)
      return;
    _selectionChanged(_readSelection(), true);
  }

  private void _selectionChanged(TwoDSelection newSelection, boolean vetoable)
  {
    TwoDSelection oldSelection = m_selection;
    if (newSelection.equals(oldSelection))
      return;
    if (vetoable)
    {
      try
      {
        m_selectionManager.fireSelectionChanging(oldSelection, newSelection);
        fireVetoableChange(SELECTION_PROPERTY, oldSelection, newSelection);
      }
      catch (PropertyVetoException e)
      {
        // a listener refused the change: go back to the old selection
        setSelection(oldSelection);
        return;
      }
    }
    else
    {
      try
      {
        m_selectionManager.fireSelectionChanging(oldSelection, newSelection);
        fireVetoableChange(SELECTION_PROPERTY, oldSelection, newSelection);
      }
      catch (PropertyVetoException e)
      {
        // a selection set by the program is kept
      }
    }
    m_selection = newSelection;
    m_selectionManager.selectionChanged(oldSelection, newSelection);
    firePropertyChange(SELECTION_PROPERTY, oldSelection, newSelection);
  }

  //----------------------------------------------------------------- events of the table

  public void addMouseListener(MouseListener listener)
  {
    m_table.addMouseListener(listener);
  }

  public void removeMouseListener(MouseListener listener)
  {
    m_table.removeMouseListener(listener);
  }

  public void addMouseMotionListener(MouseMotionListener listener)
  {
    m_table.addMouseMotionListener(listener);
  }

  public void addKeyListener(KeyListener listener)
  {
    m_table.addKeyListener(listener);
  }

  public void removeKeyListener(KeyListener listener)
  {
    m_table.removeKeyListener(listener);
  }

  public void requestFocus()
  {
    m_table.requestFocus();
  }

  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    m_table.setEnabled(enabled);
  }

  /**
   * The last mouse press on the cells, for handlers that react to where a cell was clicked.
   */
  public MouseEvent getLastMouseEvent()
  {
    return m_lastMouseEvent;
  }

  public void addEditListener(TableEditListener listener)
  {
    if (!m_editListeners.contains(listener))
      m_editListeners.addElement(listener);
  }

  public void removeEditListener(TableEditListener listener)
  {
    m_editListeners.removeElement(listener);
  }

  private void _fireEdit(boolean starting, int column, int row, Object value)
  {
    Object[] listeners = m_editListeners.toArray();
    TableEvent event = new TableEvent(this, column, row, value);
    for (int i = 0; i < listeners.length; i++)
    {
      if (starting)
        ((TableEditListener)listeners[i]).cellEditing(event);
      else
        ((TableEditListener)listeners[i]).cellEdited(event);
    }
  }

  /**
   * Ends a running edit, keeping its value.
   */
  public void stopEditing()
  {
    if (m_table.isEditing())
      m_table.getCellEditor().stopCellEditing();
  }

  private CellInputHandler _resolveHandler(int column, int row)
  {
    CellInputHandler handler = getColumnCellInputHandler(column);
    if (handler instanceof ProxyInputHandler)
      handler = ((ProxyInputHandler)handler).getCellInputHandler(this, column, row);
    if (handler instanceof NullInputHandler)
      return null;
    return handler;
  }

  //----------------------------------------------------------------- Swing parts

  /**
   * The table model that shows the two-dimensional model; it follows model changes on the event
   * thread.
   */
  private class GridTableModel extends AbstractTableModel implements TwoDModelListener
  {
    private int     m_rows;
    private int     m_columns;
    private boolean m_pending;
    private boolean m_keepSelection;

    public int getRowCount()
    {
      return m_rows;
    }

    public int getColumnCount()
    {
      return m_columns;
    }

    String defaultName(int column)
    {
      return super.getColumnName(column);
    }

    public String getColumnName(int column)
    {
      return getColumnLabel(column);
    }

    public Object getValueAt(int row, int column)
    {
      try
      {
        return (m_model == null) ? null : m_model.getData(column, row);
      }
      catch (RuntimeException e)
      {
        // the model shrank on another thread; the next refresh catches up
        return null;
      }
    }

    public boolean isCellEditable(int row, int column)
    {
      return _resolveHandler(column, row) != null;
    }

    public void setValueAt(Object value, int row, int column)
    {
      commitCellValue(column, row, value);
    }

    public void invalidateCells(TwoDModelEvent event)
    {
      refreshSoon(false);
    }

    public void structureChanged(TwoDModelEvent event)
    {
      // rows opened or closed under a tree row keep the selection where it is
      if (event.getType() == TwoDModelEvent.ROWS_ADDED && event.getCount() == 0)
      {
        synchronized (this)
        {
          m_keepSelection = true;
        }
      }
      refreshSoon(false);
    }

    synchronized void refreshSoon(boolean now)
    {
      if (now && SwingUtilities.isEventDispatchThread())
      {
        refresh();
        return;
      }
      if (m_pending)
        return;
      m_pending = true;
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          refresh();
        }
      });
    }

    void refresh()
    {
      boolean keepSelection;
      synchronized (this)
      {
        m_pending = false;
        keepSelection = m_keepSelection;
        m_keepSelection = false;
      }
      int rows = 0;
      int columns = 0;
      if (m_model != null)
      {
        synchronized (m_model)
        {
          rows = Math.max(0, m_model.getRowCount());
          columns = Math.max(0, m_model.getColumnCount());
        }
      }
      if (m_table.isEditing())
        m_table.getCellEditor().cancelCellEditing();
      if (columns != m_columns)
      {
        m_rows = rows;
        m_columns = columns;
        fireTableStructureChanged();
        _applyColumnSettings();
        _applyRowFilter();
      }
      else if (rows != m_rows)
      {
        int[] selected = keepSelection ? m_table.getSelectedRows() : new int[0];
        m_rows = rows;
        fireTableDataChanged();
        _applyRowFilter();
        for (int i = 0; i < selected.length; i++)
          if (selected[i] < m_table.getRowCount())
            m_table.addRowSelectionInterval(selected[i], selected[i]);
      }
      else
      {
        m_table.repaint();
      }
      m_table.getTableHeader().repaint();
    }
  }

  /**
   * The table: cells painted by the grid's painters and edited by its input handlers.
   */
  private class GridTable extends JTable
  {
    private HandlerEditor m_editor = new HandlerEditor();

    GridTable()
    {
      setRowHeight(getFontMetrics(getFont()).getHeight() + 4);
    }

    public TableCellEditor getCellEditor(int row, int column)
    {
      m_editor.setCell(convertColumnIndexToModel(column), convertRowIndexToModel(row));
      return m_editor;
    }

    public boolean getScrollableTracksViewportWidth()
    {
      // fill the viewport while the columns fit, scroll sideways when they do not
      if (getParent() instanceof javax.swing.JViewport)
      {
        int preferred = 0;
        TableColumnModel columns = getColumnModel();
        for (int i = 0; i < columns.getColumnCount(); i++)
          preferred += columns.getColumn(i).getPreferredWidth();
        return preferred <= getParent().getWidth();
      }
      return super.getScrollableTracksViewportWidth();
    }

    public Dimension getPreferredScrollableViewportSize()
    {
      Dimension size = super.getPreferredScrollableViewportSize();
      return new Dimension(Math.min(size.width, 450), Math.min(size.height, getRowHeight() * 12));
    }
  }

  /**
   * The cell editor that hands the edit to the cell's input handler.
   */
  private class HandlerEditor extends AbstractCellEditor implements TableCellEditor
  {
    private int              m_column;
    private int              m_row;
    private CellInputHandler m_handler;

    void setCell(int column, int row)
    {
      m_column = column;
      m_row = row;
      m_handler = _resolveHandler(column, row);
    }

    public boolean isCellEditable(EventObject e)
    {
      if (m_handler == null)
        return false;
      if (e instanceof MouseEvent)
      {
        int clicks = (m_handler instanceof TextFieldInputHandler) ? 2 : 1;
        return ((MouseEvent)e).getClickCount() >= clicks;
      }
      if (e instanceof java.awt.event.KeyEvent && !(m_handler instanceof TextFieldInputHandler))
      {
        // typing edits text cells; other cells react to the space bar only
        java.awt.event.KeyEvent key = (java.awt.event.KeyEvent)e;
        return key.getKeyCode() == java.awt.event.KeyEvent.VK_SPACE || key.getKeyChar() == ' ';
      }
      return true;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                                                 int row, int column)
    {
      _fireEdit(true, m_column, m_row, value);
      Component editor = (m_handler == null) ? null : m_handler.startEdit(Grid.this, m_column, m_row, value);
      if (editor == null)
      {
        // the handler is done already (or the cell is read-only): end the edit at once
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            if (m_table.isEditing() && m_table.getCellEditor() == HandlerEditor.this)
              m_table.removeEditor();
          }
        });
        JLabel placeholder = new JLabel(value == null ? "" : value.toString());
        placeholder.setOpaque(true);
        placeholder.setBackground(table.getSelectionBackground());
        return placeholder;
      }
      return editor;
    }

    public Object getCellEditorValue()
    {
      return (m_handler == null) ? null : m_handler.commitEdit(Grid.this, m_column, m_row);
    }

    public void cancelCellEditing()
    {
      if (m_handler != null)
        m_handler.cancelEdit(Grid.this, m_column, m_row);
      super.cancelCellEditing();
    }
  }

  /**
   * The renderer that paints a cell with the column's painter and the cell's appearance.
   */
  private class PainterRenderer extends JComponent implements TableCellRenderer
  {
    private Painter      m_painter;
    private PaintContext m_context;
    private boolean      m_focus;

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column)
    {
      int modelColumn = table.convertColumnIndexToModel(column);
      int modelRow = table.convertRowIndexToModel(row);
      m_painter = getColumnPainter(modelColumn);
      m_context = new PaintContext(table, value);
      m_context.setCell(Grid.this, modelColumn, modelRow);
      m_context.setSelected(isSelected);
      m_context.setPaintFont(table.getFont());
      Color background = table.getBackground();
      Color foreground = table.getForeground();
      if (m_appearanceManager != null)
      {
        Appearance appearance = m_appearanceManager.getSetAppearance(modelColumn, modelRow);
        if (appearance != null)
        {
          if (appearance.getBackground() != null)
            background = appearance.getBackground();
          if (appearance.getForeground() != null)
            foreground = appearance.getForeground();
          if (appearance.getFont() != null)
            m_context.setPaintFont(appearance.getFont());
        }
      }
      if (isSelected)
      {
        background = table.getSelectionBackground();
        foreground = table.getSelectionForeground();
      }
      m_context.setPaintBackground(background);
      m_context.setPaintForeground(foreground);
      m_context.setEnabled(table.isEnabled());
      m_focus = hasFocus;
      return this;
    }

    protected void paintComponent(Graphics g)
    {
      g.setColor(m_context.getPaintBackground());
      g.fillRect(0, 0, getWidth(), getHeight());
      m_painter.paint(m_context, g, 0, 0, getWidth(), getHeight());
      if (m_focus)
      {
        g.setColor(Color.gray);
        g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
      }
    }
  }
}
