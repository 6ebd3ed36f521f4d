// Stand-in for the UI toolkit's grid selection manager: holds a grid's selection and lets listeners veto or follow its changes ("selection" events).
package oracle.bali.ewt.grid;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;

import javax.swing.ListSelectionModel;

import oracle.bali.ewt.selection.TwoDSelection;

public class GridSelectionManager
{
  public static final String SELECTION_PROPERTY = "selection";

  private PropertyChangeSupport m_changes = new PropertyChangeSupport(this);
  private VetoableChangeSupport m_vetos = new VetoableChangeSupport(this);
  private TwoDSelection         m_selection = new TwoDSelection(-1, true);
  private Grid                  m_grid;

  public GridSelectionManager()
  {
  }

  /**
   * The ListSelectionModel mode used for selecting rows.
   */
  public int getRowSelectionMode()
  {
    return ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
  }

  public TwoDSelection getSelection()
  {
    return m_selection;
  }

  /**
   * Selects in the grid the manager is installed on.
   */
  public void setSelection(TwoDSelection selection)
  {
    if (m_grid != null)
      m_grid.setSelection(selection);
    else if (selection != null)
      m_selection = selection;
  }

  public Grid getGrid()
  {
    return m_grid;
  }

  void setGrid(Grid grid)
  {
    m_grid = grid;
  }

  void fireSelectionChanging(TwoDSelection oldSelection, TwoDSelection newSelection)
    throws PropertyVetoException
  {
    m_vetos.fireVetoableChange(SELECTION_PROPERTY, oldSelection, newSelection);
  }

  void selectionChanged(TwoDSelection oldSelection, TwoDSelection newSelection)
  {
    m_selection = newSelection;
    m_changes.firePropertyChange(SELECTION_PROPERTY, oldSelection, newSelection);
  }

  public void addPropertyChangeListener(PropertyChangeListener listener)
  {
    m_changes.addPropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener)
  {
    m_changes.removePropertyChangeListener(listener);
  }

  public void addVetoableChangeListener(VetoableChangeListener listener)
  {
    m_vetos.addVetoableChangeListener(listener);
  }

  public void removeVetoableChangeListener(VetoableChangeListener listener)
  {
    m_vetos.removeVetoableChangeListener(listener);
  }
}
