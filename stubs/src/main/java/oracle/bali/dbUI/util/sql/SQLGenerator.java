// Stand-in for the UI toolkit's SQL generator: writes the SELECT statement (or just the condition) for columns, a constraint, joins and outer joins.
package oracle.bali.dbUI.util.sql;

import java.util.Vector;

import oracle.bali.dbUI.constraint.DataConstraint;
import oracle.bali.dbUI.db.Column;
import oracle.bali.dbUI.db.OuterJoin;
import oracle.bali.dbUI.db.Relationship;
import oracle.bali.dbUI.db.Table;

public class SQLGenerator
{
  private static final SQLGenerator s_instance = new SQLGenerator();

  protected SQLGenerator()
  {
  }

  public static SQLGenerator getSQLGenerator()
  {
    return s_instance;
  }

  /**
   * With columns: SELECT of the columns FROM their tables, joined by the relationships (inner)
   * and outer joins, filtered by the constraint. Without columns: only the condition of the
   * constraint and relationships, or null when there is none.
   */
  public String getSQLString(Column[] columns, DataConstraint constraint,
                             Relationship[] relationships, OuterJoin[] joins)
  {
    Vector conditions = new Vector();
    if (relationships != null)
      for (int i = 0; i < relationships.length; i++)
        if (relationships[i] != null)
          conditions.addElement(qualifiedName(relationships[i].getFromColumn()) + " = " +
                                qualifiedName(relationships[i].getToColumn()));
    String filter = (constraint == null) ? null : constraint.getCondition();
    if (filter != null && filter.trim().length() > 0)
      conditions.addElement("(" + filter.trim() + ")");

    if (columns == null || columns.length == 0)
      return conditions.isEmpty() ? null : _join(conditions, " AND ");

    StringBuffer sql = new StringBuffer("SELECT ");
    Vector tables = new Vector();
    for (int i = 0; i < columns.length; i++)
    {
      if (i > 0)
        sql.append(", ");
      sql.append(qualifiedName(columns[i]));
      Table table = columns[i].getTable();
      if (table != null && !tables.contains(table))
        tables.addElement(table);
    }
    // tables reached through an outer join are named in the join, not in the list
    Vector joined = new Vector();
    StringBuffer joinText = new StringBuffer();
    if (joins != null)
    {
      for (int i = 0; i < joins.length; i++)
      {
        if (joins[i] == null)
          continue;
        Table to = joins[i].getToColumn().getTable();
        joined.addElement(to);
        joinText.append(" LEFT OUTER JOIN ").append(tableName(to)).append(" ON ")
                .append(qualifiedName(joins[i].getFromColumn())).append(" = ")
                .append(qualifiedName(joins[i].getToColumn()));
      }
    }
    sql.append(" FROM ");
    boolean first = true;
    for (int i = 0; i < tables.size(); i++)
    {
      Table table = (Table)tables.elementAt(i);
      if (joined.contains(table))
        continue;
      if (!first)
        sql.append(", ");
      sql.append(tableName(table));
      first = false;
    }
    sql.append(joinText);
    if (!conditions.isEmpty())
      sql.append(" WHERE ").append(_join(conditions, " AND "));
    return sql.toString();
  }

  /**
   * "SCHEMA"."TABLE", or "TABLE" without a schema.
   */
  public String tableName(Table table)
  {
    String schema = (table.getSchema() == null) ? null : table.getSchema().getName();
    return (schema == null ? "" : quote(schema) + ".") + quote(table.getName());
  }

  /**
   * "SCHEMA"."TABLE"."COLUMN", or the bare column name without a table.
   */
  public String qualifiedName(Column column)
  {
    Table table = column.getTable();
    return (table == null) ? quote(column.getName()) : tableName(table) + "." + quote(column.getName());
  }

  public static String quote(String name)
  {
    return "\"" + name.replace("\"", "\"\"") + "\"";
  }

  private static String _join(Vector parts, String separator)
  {
    StringBuffer text = new StringBuffer();
    for (int i = 0; i < parts.size(); i++)
    {
      if (i > 0)
        text.append(separator);
      text.append(parts.elementAt(i));
    }
    return text.toString();
  }
}
