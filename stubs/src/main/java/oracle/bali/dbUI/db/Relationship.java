// Stand-in for the UI toolkit's relationship: an equality join between a column of one table and a column of another.
package oracle.bali.dbUI.db;

public interface Relationship
{
  public Column getFromColumn();

  public Column getToColumn();
}
