// Stand-in for the UI toolkit's sortable-model contract: reorders the rows by one column.
package oracle.bali.ewt.model;

public interface Sortable
{
  public void sort(int column, boolean ascending);
}
