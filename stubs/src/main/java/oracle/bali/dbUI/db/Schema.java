// Stand-in for the UI toolkit's schema object: the tables (and views) of one schema.
package oracle.bali.dbUI.db;

public interface Schema
{
  public String getName();

  public Database getDatabase();

  public int getTableCount();

  public Table getTable(int index);

  public String getTableName(int index);
}
