// Stand-in for the UI toolkit's results table: shows in a spread table the rows a model factory gives for a set of columns, with the customizer's painters and a click on a column title to sort.
package oracle.bali.dbUI.resultsTable;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.Locale;

import javax.swing.JPanel;

import oracle.bali.dbUI.columnPropertyEditor.ColumnWrapper;
import oracle.bali.dbUI.constraint.DataConstraint;
import oracle.bali.dbUI.db.Column;
import oracle.bali.dbUI.db.OuterJoin;
import oracle.bali.dbUI.db.Relationship;
import oracle.bali.ewt.header.Header;
import oracle.bali.ewt.header.HeaderItemInputHandler;
import oracle.bali.ewt.model.ArrayOneDModel;
import oracle.bali.ewt.model.ArrayTwoDModel;
import oracle.bali.ewt.model.Sortable;
import oracle.bali.ewt.model.SortableTwoDModel;
import oracle.bali.ewt.model.TwoDModel;
import oracle.bali.ewt.table.SpreadTable;

public class ResultsTable extends JPanel
{
  private ModelFactory           m_factory;
  private ColumnWrapper[]        m_columns = new ColumnWrapper[0];
  private DataConstraint         m_constraint;
  private Relationship[]         m_relationships;
  private OuterJoin[]            m_joins;
  private ResultsTableCustomizer m_customizer = new ResultsTableCustomizer();
  private SpreadTable            m_table = new SpreadTable();
  private TwoDModel              m_model;
  private int                    m_sortColumn = -1;
  private boolean                m_ascending;

  public ResultsTable()
  {
    super(new BorderLayout());
    add(m_table, BorderLayout.CENTER);
    m_table.getColumnHeader().setItemInputHandler(new SortOnClick());
  }

  public ResultsTable(ModelFactory factory, ColumnWrapper[] columns)
  {
    this();
    m_factory = factory;
    setColumns(columns);
  }

  public void setModelFactory(ModelFactory factory)
  {
    m_factory = factory;
  }

  public ModelFactory getModelFactory()
  {
    return m_factory;
  }

  public void setColumns(ColumnWrapper[] columns)
  {
    m_columns = (columns == null) ? new ColumnWrapper[0] : columns;
  }

  public ColumnWrapper[] getColumns()
  {
    return m_columns;
  }

  public void setDataConstraint(DataConstraint constraint)
  {
    m_constraint = constraint;
  }

  public void setJoins(Relationship[] relationships, OuterJoin[] joins)
  {
    m_relationships = relationships;
    m_joins = joins;
  }

  public void setCustomizer(ResultsTableCustomizer customizer)
  {
    m_customizer = (customizer == null) ? new ResultsTableCustomizer() : customizer;
  }

  public ResultsTableCustomizer getCustomizer()
  {
    return m_customizer;
  }

  public SpreadTable getSpreadTable()
  {
    return m_table;
  }

  public TwoDModel getModel()
  {
    return m_model;
  }

  /**
   * Asks the factory for the rows of the columns again and shows them; a failing query shows
   * its message.
   */
  public void updateResults()
  {
    Column[] columns = new Column[m_columns.length];
    String[] labels = new String[m_columns.length];
    for (int i = 0; i < m_columns.length; i++)
    {
      columns[i] = m_columns[i].getColumn();
      labels[i] = m_columns[i].getLabel();
    }
    TwoDModel model;
    if (m_factory == null || columns.length == 0)
      model = new ArrayTwoDModel(columns.length, 0);
    else
    {
      try
      {
        model = m_factory.createModel(columns, m_constraint, m_relationships, m_joins);
      }
      catch (SQLException e)
      {
        ArrayTwoDModel error = new ArrayTwoDModel(1, 1);
        error.setData(0, 0, e.getLocalizedMessage());
        model = error;
        labels = new String[] { "" };
      }
    }
    m_model = model;
    m_sortColumn = -1;
    m_table.setModels(model, new ArrayOneDModel(labels), null);
    for (int i = 0; i < columns.length; i++)
    {
      m_table.getGrid().setColumnPainter(i, m_customizer.getPainter(columns[i]));
      if (model instanceof SortableTwoDModel)
        ((SortableTwoDModel)model).setColumnComparator(i, m_customizer.getComparator(columns[i]));
    }
  }

  /**
   * A click on a column title sorts by that column, the other way round on the next click.
   */
  private class SortOnClick implements HeaderItemInputHandler
  {
    public void mouseClicked(MouseEvent event, Header header, int index)
    {
      if (!(m_model instanceof Sortable) || index < 0)
        return;
      int column = m_table.getGrid().getTable().convertColumnIndexToModel(index);
      m_ascending = (column == m_sortColumn) ? !m_ascending : true;
      m_sortColumn = column;
      ((Sortable)m_model).sort(column, m_ascending);
    }

    public void mouseEntered(MouseEvent event, Header header, int index)
    {
    }

    public void mouseExited(MouseEvent event, Header header, int index)
    {
    }

    public void mousePressed(MouseEvent event, Header header, int index)
    {
    }

    public void mouseReleased(MouseEvent event, Header header, int index)
    {
    }

    public void mouseDragged(MouseEvent event, Header header, int index)
    {
    }

    public void mouseMoved(MouseEvent event, Header header, int index)
    {
    }
  }
}
