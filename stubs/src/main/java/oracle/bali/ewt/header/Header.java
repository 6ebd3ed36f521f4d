// Stand-in for the UI toolkit's header: the column titles or row titles of a spread table, shown in the scroll pane's header viewport, with item input, key, move and tooltip handlers.
package oracle.bali.ewt.header;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import oracle.bali.ewt.graphics.Appearance;
import oracle.bali.ewt.grid.Grid;
import oracle.bali.ewt.model.ArrayOneDModel;
import oracle.bali.ewt.model.OneDModel;
import oracle.bali.ewt.painter.PaintContext;
import oracle.bali.ewt.painter.Painter;
import oracle.bali.ewt.painter.TruncatingTextPainter;

public class Header extends JViewport
{
  private Grid                          m_grid;
  private boolean                       m_columns;
  private OneDModel                     m_model;
  private JComponent                    m_itemsComponent;
  private Painter                       m_painter = new CenteredPainter();
  private Appearance                    m_appearance = new Appearance();
  private GeneralHeaderSelectionManager m_selectionManager;
  private StandardHeaderKeyHandler      m_keyHandler = new StandardHeaderKeyHandler();
  private HeaderItemInputHandler        m_inputHandler;
  private HeaderDataToolTipManager      m_toolTipManager;
  private Vector                        m_moveListeners = new Vector();
  private int                           m_focusItem = -1;
  private ChangeListener                m_modelListener = new ChangeListener()
  {
    public void stateChanged(ChangeEvent e)
    {
      _itemsChanged();
    }
  };

  /**
   * The column header (columns true) or the row header of the grid's table.
   */
  public Header(Grid grid, boolean columns)
  {
    m_grid = grid;
    m_columns = columns;
    ItemListener listener = new ItemListener();
    JTable table = grid.getTable();
    if (columns)
    {
      ColumnItems items = new ColumnItems(table.getColumnModel());
      table.setTableHeader(items);
      items.setDefaultRenderer(new ColumnRenderer());
      m_itemsComponent = items;
      table.getColumnModel().addColumnModelListener(listener);
      m_selectionManager = GeneralHeaderSelectionManager.getNullHeaderSelectionManager();
    }
    else
    {
      m_itemsComponent = new RowItems();
      table.getModel().addTableModelListener(listener);
      table.addPropertyChangeListener("model", new java.beans.PropertyChangeListener()
      {
        public void propertyChange(java.beans.PropertyChangeEvent e)
        {
          _itemsChanged();
        }
      });
      table.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener()
      {
        public void valueChanged(ListSelectionEvent e)
        {
          m_itemsComponent.repaint();
        }
      });
      table.addPropertyChangeListener("rowSorter", new java.beans.PropertyChangeListener()
      {
        public void propertyChange(java.beans.PropertyChangeEvent e)
        {
          _itemsChanged();
        }
      });
      m_selectionManager = new GeneralHeaderSelectionManager(2);
    }
    m_itemsComponent.addMouseListener(listener);
    m_itemsComponent.addMouseMotionListener(listener);
    m_itemsComponent.addKeyListener(listener);
    m_itemsComponent.setFocusable(true);
    m_itemsComponent.setToolTipText("");
    setView(m_itemsComponent);
  }

  public boolean isColumnHeader()
  {
    return m_columns;
  }

  public Grid getGrid()
  {
    return m_grid;
  }

  //------------------------------------------------------------ items

  public OneDModel getModel()
  {
    return m_model;
  }

  public void setModel(OneDModel model)
  {
    if (m_model instanceof ArrayOneDModel)
      ((ArrayOneDModel)m_model).removeChangeListener(m_modelListener);
    m_model = model;
    if (m_model instanceof ArrayOneDModel)
      ((ArrayOneDModel)m_model).addChangeListener(m_modelListener);
    _itemsChanged();
  }

  /**
   * The number of items on screen.
   */
  public int getItemCount()
  {
    JTable table = m_grid.getTable();
    return m_columns ? table.getColumnCount() : table.getRowCount();
  }

  /**
   * The label of the item at a position on screen.
   */
  public String getItemLabel(int index)
  {
    JTable table = m_grid.getTable();
    if (index < 0 || index >= getItemCount())
      return "";
    if (m_columns)
      return m_grid.getColumnLabel(table.convertColumnIndexToModel(index));
    int row = table.convertRowIndexToModel(index);
    if (m_model == null)
      return String.valueOf(row + 1);
    Object label = (row < m_model.getItemCount()) ? m_model.getData(row) : null;
    return (label == null) ? "" : label.toString();
  }

  public Painter getDefaultPainter()
  {
    return m_painter;
  }

  public void setDefaultPainter(Painter painter)
  {
    m_painter = (painter == null) ? new CenteredPainter() : painter;
    m_itemsComponent.repaint();
  }

  /**
   * What the default painter needs to paint the item at a position on screen.
   */
  public PaintContext getItemPaintContext(int index)
  {
    PaintContext context = new PaintContext(m_itemsComponent, getItemLabel(index));
    context.setPaintFont(m_itemsComponent.getFont());
    return context;
  }

  public Appearance getItemAppearance(int index)
  {
    return m_appearance;
  }

  //------------------------------------------------------------ behaviour

  public void setHeaderSelectionManager(GeneralHeaderSelectionManager manager)
  {
    m_selectionManager = (manager == null) ?
      GeneralHeaderSelectionManager.getNullHeaderSelectionManager() : manager;
  }

  public GeneralHeaderSelectionManager getHeaderSelectionManager()
  {
    return m_selectionManager;
  }

  public void setCanMoveItems(boolean canMove)
  {
    if (m_columns)
      ((JTableHeader)m_itemsComponent).setReorderingAllowed(canMove);
  }

  public boolean getCanMoveItems()
  {
    return m_columns && ((JTableHeader)m_itemsComponent).getReorderingAllowed();
  }

  public void setCanResizeItems(boolean canResize)
  {
    if (m_columns)
      ((JTableHeader)m_itemsComponent).setResizingAllowed(canResize);
  }

  public void setHeaderKeyHandler(StandardHeaderKeyHandler handler)
  {
    m_keyHandler = handler;
  }

  public StandardHeaderKeyHandler getHeaderKeyHandler()
  {
    return m_keyHandler;
  }

  public void setItemInputHandler(HeaderItemInputHandler handler)
  {
    m_inputHandler = handler;
  }

  public HeaderItemInputHandler getItemInputHandler()
  {
    return m_inputHandler;
  }

  public void setToolTipManager(HeaderDataToolTipManager manager)
  {
    m_toolTipManager = manager;
  }

  public HeaderDataToolTipManager getToolTipManager()
  {
    return m_toolTipManager;
  }

  /**
   * The position on screen of the item that has the keyboard focus, or -1.
   */
  public int getFocusItem()
  {
    return m_focusItem;
  }

  public void setFocusItem(int index)
  {
    m_focusItem = index;
    m_itemsComponent.repaint();
  }

  public void addMoveListener(HeaderMoveAdapter listener)
  {
    if (!m_moveListeners.contains(listener))
      m_moveListeners.addElement(listener);
  }

  public void removeMoveListener(HeaderMoveAdapter listener)
  {
    m_moveListeners.removeElement(listener);
  }

  /**
   * Sets the width of a row header (or the height of a column header).
   */
  public void setThickness(int size)
  {
    Dimension preferred = m_itemsComponent.getPreferredSize();
    if (m_columns)
      m_itemsComponent.setPreferredSize(new Dimension(preferred.width, size));
    else
      ((RowItems)m_itemsComponent).setFixedCellWidth(size);
    m_itemsComponent.revalidate();
    revalidate();
  }

  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    m_itemsComponent.setEnabled(enabled);
  }

  private void _itemsChanged()
  {
    if (!m_columns)
      ((RowItems)m_itemsComponent).itemsChanged();
    m_itemsComponent.revalidate();
    m_itemsComponent.repaint();
  }

  private int _indexAt(MouseEvent e)
  {
    if (m_columns)
      return ((JTableHeader)m_itemsComponent).columnAtPoint(e.getPoint());
    return ((RowItems)m_itemsComponent).locationToIndex(e.getPoint());
  }

  private void _paintItem(Graphics g, int index, int width, int height, boolean pressed)
  {
    Color background = UIManager.getColor("TableHeader.background");
    if (background == null)
      background = new Color(230, 230, 230);
    g.setColor(pressed ? background.darker() : background);
    g.fillRect(0, 0, width, height);
    g.setColor(Color.gray);
    g.drawLine(width - 1, 0, width - 1, height - 1);
    g.drawLine(0, height - 1, width - 1, height - 1);
    PaintContext context = getItemPaintContext(index);
    context.setPaintForeground(m_itemsComponent.isEnabled() ? Color.black : Color.gray);
    m_painter.paint(context, g, 0, 0, width, height);
    if (index == m_focusItem && m_itemsComponent.hasFocus())
    {
      g.setColor(Color.darkGray);
      g.drawRect(1, 1, width - 4, height - 4);
    }
  }

  //------------------------------------------------------------ Swing parts

  /**
   * Paints item labels centered, cut with "..." when too long.
   */
  private static class CenteredPainter extends TruncatingTextPainter
  {
    protected int getAlignment(PaintContext context)
    {
      return javax.swing.SwingConstants.CENTER;
    }
  }

  /**
   * The column items: the table's header, with tooltips from the tooltip manager.
   */
  private class ColumnItems extends JTableHeader
  {
    ColumnItems(TableColumnModel columns)
    {
      super(columns);
    }

    public String getToolTipText(MouseEvent e)
    {
      int index = _indexAt(e);
      if (index < 0)
        return null;
      return (m_toolTipManager != null) ? m_toolTipManager.getItemToolTipValue(Header.this, index) : null;
    }

    public Dimension getPreferredSize()
    {
      Dimension size = super.getPreferredSize();
      return new Dimension(size.width, Math.max(size.height, getFontMetrics(getFont()).getHeight() + 6));
    }
  }

  private class ColumnRenderer extends JComponent implements TableCellRenderer
  {
    private int     m_index;
    private boolean m_pressed;

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column)
    {
      m_index = column;
      JTableHeader header = (JTableHeader)m_itemsComponent;
      m_pressed = header.getDraggedColumn() != null &&
        header.getDraggedColumn() == header.getColumnModel().getColumn(column);
      setFont(header.getFont());
      return this;
    }

    public Dimension getPreferredSize()
    {
      return new Dimension(60, getFontMetrics(getFont()).getHeight() + 6);
    }

    protected void paintComponent(Graphics g)
    {
      _paintItem(g, m_index, getWidth(), getHeight(), m_pressed);
    }
  }

  /**
   * The row items: one cell per table row, as high as the table's rows.
   */
  private class RowItems extends JList
  {
    private RowListModel m_listModel = new RowListModel();

    RowItems()
    {
      setModel(m_listModel);
      setFixedCellWidth(40);
      setFixedCellHeight(m_grid.getTable().getRowHeight());
      setCellRenderer(new RowRenderer());
      setSelectionModel(new javax.swing.DefaultListSelectionModel()
      {
        // rows are selected in the table, not in the header
        public void setSelectionInterval(int a, int b)
        {
        }

        public void addSelectionInterval(int a, int b)
        {
        }
      });
    }

    void itemsChanged()
    {
      // after the table has taken in the change that caused this
      javax.swing.SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          setFixedCellHeight(m_grid.getTable().getRowHeight());
          m_listModel.changed();
          revalidate();
          repaint();
        }
      });
    }

    public String getToolTipText(MouseEvent e)
    {
      int index = locationToIndex(e.getPoint());
      if (index < 0)
        return null;
      return (m_toolTipManager != null) ? m_toolTipManager.getItemToolTipValue(Header.this, index) : null;
    }
  }

  private class RowListModel extends AbstractListModel
  {
    private int m_size;

    public int getSize()
    {
      return m_size;
    }

    public Object getElementAt(int index)
    {
      return getItemLabel(index);
    }

    void changed()
    {
      int old = m_size;
      m_size = m_grid.getTable().getRowCount();
      if (old > 0)
        fireIntervalRemoved(this, 0, old - 1);
      if (m_size > 0)
        fireIntervalAdded(this, 0, m_size - 1);
    }
  }

  private class RowRenderer extends JComponent implements ListCellRenderer
  {
    private int m_index;

    public Component getListCellRendererComponent(JList list, Object value, int index,
                                                  boolean isSelected, boolean cellHasFocus)
    {
      m_index = index;
      setFont(list.getFont());
      return this;
    }

    protected void paintComponent(Graphics g)
    {
      _paintItem(g, m_index, getWidth(), getHeight(), m_grid.getTable().isRowSelected(m_index));
    }
  }

  /**
   * Routes mouse and key events on the items to the handlers, selects rows from the row header
   * and reports moved columns.
   */
  private class ItemListener implements MouseListener, MouseMotionListener, KeyListener,
                                        TableColumnModelListener, TableModelListener
  {
    private int     m_current = -1;
    private boolean m_skip;
    private int     m_moveFrom = -1;
    private int     m_moveTo = -1;

    public void mouseEntered(MouseEvent e)
    {
      m_current = _indexAt(e);
      if (m_inputHandler != null && m_current >= 0)
        m_inputHandler.mouseEntered(e, Header.this, m_current);
    }

    public void mouseExited(MouseEvent e)
    {
      if (m_inputHandler != null && m_current >= 0)
        m_inputHandler.mouseExited(e, Header.this, m_current);
      m_current = -1;
    }

    public void mousePressed(MouseEvent e)
    {
      int index = _indexAt(e);
      m_itemsComponent.requestFocusInWindow();
      // a press on a column border starts a resize, not an item action
      m_skip = m_columns && ((JTableHeader)m_itemsComponent).getResizingColumn() != null;
      if (m_skip || index < 0)
        return;
      setFocusItem(index);
      if (!m_columns && m_selectionManager.isSelecting())
        _selectRow(index, e);
      if (m_inputHandler != null)
        m_inputHandler.mousePressed(e, Header.this, index);
    }

    public void mouseReleased(MouseEvent e)
    {
      int index = _indexAt(e);
      if (m_moveFrom >= 0)
      {
        HeaderEvent event = new HeaderEvent(Header.this, m_moveFrom, m_moveTo);
        m_moveFrom = m_moveTo = -1;
        Object[] listeners = m_moveListeners.toArray();
        for (int i = 0; i < listeners.length; i++)
          ((HeaderMoveAdapter)listeners[i]).itemMoved(event);
        m_skip = true;
        return;
      }
      if (!m_skip && index >= 0 && m_inputHandler != null)
        m_inputHandler.mouseReleased(e, Header.this, index);
    }

    public void mouseClicked(MouseEvent e)
    {
      int index = _indexAt(e);
      if (!m_skip && index >= 0 && m_inputHandler != null)
        m_inputHandler.mouseClicked(e, Header.this, index);
    }

    public void mouseDragged(MouseEvent e)
    {
      int index = _indexAt(e);
      if (!m_skip && index >= 0 && m_inputHandler != null)
        m_inputHandler.mouseDragged(e, Header.this, index);
    }

    public void mouseMoved(MouseEvent e)
    {
      int index = _indexAt(e);
      if (index != m_current)
      {
        if (m_inputHandler != null && m_current >= 0)
          m_inputHandler.mouseExited(e, Header.this, m_current);
        m_current = index;
        if (m_inputHandler != null && m_current >= 0)
          m_inputHandler.mouseEntered(e, Header.this, m_current);
      }
      if (m_inputHandler != null && index >= 0)
        m_inputHandler.mouseMoved(e, Header.this, index);
    }

    public void keyPressed(KeyEvent e)
    {
      if (m_keyHandler != null)
        m_keyHandler.handleKeyEvent(Header.this, e);
    }

    public void keyReleased(KeyEvent e)
    {
      if (m_keyHandler != null)
        m_keyHandler.handleKeyEvent(Header.this, e);
    }

    public void keyTyped(KeyEvent e)
    {
    }

    private void _selectRow(int index, MouseEvent e)
    {
      JTable table = m_grid.getTable();
      boolean multiple = m_selectionManager.getSelectionMode() != javax.swing.ListSelectionModel.SINGLE_SELECTION;
      if (multiple && e.isShiftDown() && table.getSelectionModel().getAnchorSelectionIndex() >= 0)
        table.getSelectionModel().setSelectionInterval(table.getSelectionModel().getAnchorSelectionIndex(), index);
      else if (multiple && (e.isControlDown() || e.isMetaDown()))
      {
        if (table.isRowSelected(index))
          table.removeRowSelectionInterval(index, index);
        else
          table.addRowSelectionInterval(index, index);
      }
      else
        table.setRowSelectionInterval(index, index);
    }

    // the column model: moving columns
    public void columnMoved(TableColumnModelEvent e)
    {
      if (e.getFromIndex() == e.getToIndex())
        return;
      if (m_moveFrom < 0)
        m_moveFrom = e.getFromIndex();
      m_moveTo = e.getToIndex();
      HeaderEvent event = new HeaderEvent(Header.this, e.getFromIndex(), e.getToIndex());
      Object[] listeners = m_moveListeners.toArray();
      for (int i = 0; i < listeners.length; i++)
        ((HeaderMoveAdapter)listeners[i]).itemMoving(event);
    }

    public void columnAdded(TableColumnModelEvent e)
    {
    }

    public void columnRemoved(TableColumnModelEvent e)
    {
    }

    public void columnMarginChanged(ChangeEvent e)
    {
    }

    public void columnSelectionChanged(ListSelectionEvent e)
    {
    }

    // the table model: rows come and go
    public void tableChanged(TableModelEvent e)
    {
      _itemsChanged();
    }
  }
}
