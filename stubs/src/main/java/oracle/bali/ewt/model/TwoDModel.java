// Stand-in for the UI toolkit's two-dimensional model: cells addressed by (column, row) with change listeners.
package oracle.bali.ewt.model;

public interface TwoDModel
{
  public int getColumnCount();

  public int getRowCount();

  public Object getData(int column, int row);

  public void setData(int column, int row, Object data);

  public void addModelListener(TwoDModelListener listener);

  public void removeModelListener(TwoDModelListener listener);
}
