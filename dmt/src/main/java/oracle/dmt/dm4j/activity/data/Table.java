package oracle.dmt.dm4j.activity.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Describes a table or view used by an activity: its columns by name, its relationship to the
 * case table, the join columns pairing it with the case table and, for a one-to-many table, the
 * mappings of its value columns.
 */
public class Table implements Serializable
{
    private String _schema = null;
    private String _name = null;
    private LinkedHashMap _columns = new LinkedHashMap();
    /**
     * A new table counts as the case table until setRelationship says otherwise.
     */
    private RelationshipType _relationship = RelationshipType.getRelationship(RelationshipType.CASE_TABLE);
    /**
     * Columns of this table, paired by position with the case table join columns.
     */
    private ArrayList _joinColumns = new ArrayList();
    private ArrayList _caseTableJoinColumns = new ArrayList();
    private ArrayList _txnMappings = new ArrayList();

    public Table()
    {
    }

    public Table(String schema, String name)
    {
        _schema = schema;
        _name = name;
    }

    /**
     * Copies the given table. Columns and mappings are copied one by one; with selectedOnly only
     * the columns selected for the activity (visible ones) are taken over.
     */
    public Table(Table table, boolean selectedOnly)
    {
        _schema = table.getSchema();
        _name = table.getName();
        // A fresh relationship is made, so changing it on one table leaves the other unchanged.
        _relationship = RelationshipType.getRelationship(table.getRelationship().getTypeValue());
        for (Iterator it = table.getColumns().entrySet().iterator(); it.hasNext(); )
        {
            Column col = (Column)((Map.Entry)it.next()).getValue();
            // Only columns are filtered by selectedOnly. Join columns are copied whole, so a join
            // column may be absent from the copied columns.
            if (selectedOnly && !col.getIsVisible())
            {
                continue;
            }
            // Each column is copied, so editing the copy's columns leaves the source table
            // unchanged. The map keeps the source's column order.
            Column copy = new Column();
            copy.update(col);
            _columns.put(copy.getName(), copy);
        }
        // The lists are new, but their elements are the same objects. A Mapping edited through
        // either table changes in both.
        _joinColumns = new ArrayList(table.getJoinColumns());
        _caseTableJoinColumns = new ArrayList(table.getCaseTableJoinColumns());
        _txnMappings = new ArrayList(table.getTxnMappings());
    }

    /**
     * Takes over the relationship, joins and mappings of the given table and the details of its
     * columns that this table has too.
     */
    public void update(Table table)
    {
        update(table, true);
    }

    /**
     * Takes over the relationship, joins and mappings of the given table; with updateColumns the
     * details of every column of this table that the given table also has are copied too, but for
     * its mark of a column this table lacks (the placeholder of an apply table).
     */
    public void update(Table table, boolean updateColumns)
    {
        // The lists and the relationship are replaced even when updateColumns is false.
        _relationship = RelationshipType.getRelationship(table.getRelationship().getTypeValue());
        _joinColumns = new ArrayList(table.getJoinColumns());
        _caseTableJoinColumns = new ArrayList(table.getCaseTableJoinColumns());
        _txnMappings = new ArrayList(table.getTxnMappings());
        if (updateColumns)
        {
            // Only this table's columns are walked. Columns found only in the given table are not
            // added, and columns it lacks stay as they were.
            for (Iterator it = _columns.entrySet().iterator(); it.hasNext(); )
            {
                Column col = (Column)((Map.Entry)it.next()).getValue();
                Column src = table.getColumnByName(col.getName());
                if (src != null)
                {
                    // The missing flag is saved first because update copies it from src; it is put
                    // back afterwards.
                    boolean missing = col.getIsMissing();
                    col.update(src);
                    col.setIsMissing(missing);
                }
            }
        }
    }

    public String getSchema()
    {
        return _schema;
    }

    public void setSchema(String schema)
    {
        _schema = schema;
    }

    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        _name = name;
    }

    /**
     * The quoted "SCHEMA"."NAME" form used in SQL; quotes already on either part are not doubled.
     */
    public String getFullName()
    {
        // A schema of DMUSER and a name of "T" with its quotes give "DMUSER"."T". A null part
        // appears as "null".
        return "\"" + trimQuotes(_schema) + "\".\"" + trimQuotes(_name) + "\"";
    }

    private static String trimQuotes(String s)
    {
        // The length check leaves a lone quote character as it is.
        if (s != null && s.length() > 1 && s.startsWith("\"") && s.endsWith("\""))
        {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    public LinkedHashMap getColumns()
    {
        // This is the live map; changes made through it change this table.
        return _columns;
    }

    public void setColumns(LinkedHashMap columns)
    {
        _columns = columns;
    }

    public Column getColumnByName(String name)
    {
        return (Column)_columns.get(name);
    }

    /**
     * Clears the input flag of every column.
     */
    public void clearAllInputs()
    {
        // Visibility, target and the other flags are left as they are.
        for (Iterator it = _columns.values().iterator(); it.hasNext(); )
        {
            ((Column)it.next()).setIsInput(false);
        }
    }

    public RelationshipType getRelationship()
    {
        return _relationship;
    }

    public void setRelationship(RelationshipType relationship)
    {
        _relationship = relationship;
    }

    public boolean isTransactionalRelationship()
    {
        // A null relationship counts as not transactional.
        return _relationship != null &&
            _relationship.getTypeValue() == RelationshipType.ONE_TO_MANY;
    }

    public ArrayList getJoinColumns()
    {
        return _joinColumns;
    }

    public void setJoinColumns(ArrayList joinColumns)
    {
        _joinColumns = joinColumns;
    }

    public ArrayList getCaseTableJoinColumns()
    {
        return _caseTableJoinColumns;
    }

    public void setCaseTableJoinColumns(ArrayList caseTableJoinColumns)
    {
        _caseTableJoinColumns = caseTableJoinColumns;
    }

    public ArrayList getTxnMappings()
    {
        return _txnMappings;
    }

    public void setTxnMappings(ArrayList txnMappings)
    {
        _txnMappings = txnMappings;
    }

    /**
     * Tables are equal when they have the same schema and name.
     */
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        // instanceof is used here, so subclasses can be equal. Columns, joins and mappings play no
        // part in equality.
        if (!(obj instanceof Table))
            return false;
        Table t = (Table)obj;
        return same(_schema, t.getSchema()) && same(_name, t.getName());
    }

    private static boolean same(String a, String b)
    {
        return (a == null) ? (b == null) : a.equals(b);
    }

    public int hashCode()
    {
        // The schema's hash times 31 plus the name's hash, which is 0 for a null part. This
        // matches equals.
        return ((_schema == null) ? 0 : _schema.hashCode()) * 31 +
            ((_name == null) ? 0 : _name.hashCode());
    }

    public String toString()
    {
        // Unquoted, unlike getFullName. A null part shows as "null".
        return _schema + "." + _name;
    }
}
