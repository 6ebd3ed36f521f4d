// Stand-in for the UI toolkit's one-dimensional model: the labels of a header (column titles or row titles).
package oracle.bali.ewt.model;

public interface OneDModel
{
  public int getItemCount();

  public Object getData(int index);
}
