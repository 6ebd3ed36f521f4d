// Stand-in for the UI toolkit's database object: the schemas of a database.
package oracle.bali.dbUI.db;

public interface Database
{
  public int getSchemaCount();

  public Schema getSchema(int index);

  public String getSchemaName(int index);
}
