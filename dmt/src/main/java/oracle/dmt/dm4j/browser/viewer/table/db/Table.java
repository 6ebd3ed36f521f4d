package oracle.dmt.dm4j.browser.viewer.table.db;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.dmt.dm4j.browser.viewer.table.ModelUtil;

public class Table extends SchemaObject{
    
    private ArrayList   m_columns;
    private ArrayList   m_constraints;
    
    private String      m_comment;
    
    /**
     * Default constructor creates empty column and constraint lists
     */
    public Table() {
        m_columns     = new ArrayList(10);
        m_constraints = new ArrayList();
    }
    
    /**
     * Constructor
     *
     * @param name the name of the object
     */
    public Table(String name) {
        this();
        setName(name);
    }
    
    /**
     * Compare table objects
     */
    public boolean equals(Object obj) {
        return (obj instanceof Table) ?
            equalsImpl((Table)obj) : false;
    }
    
    protected boolean equalsImpl(Table table) {
        return super.equalsImpl(table) &&
        
            /* children */
            ModelUtil.areEqual(m_columns,             table.m_columns)      &&
            ModelUtil.areEqual(m_constraints,         table.m_constraints)  &&
            
            /* properties */
            ModelUtil.areEqual(m_comment,             table.m_comment);
    }
    
    /**
     * Set the columns in this Table
     *
     * @param columns list of columns
     */
    public void setColumns(List columns) {
        // The lists are copied into this table's own list, so changes the caller makes later do
        // not affect the table.
        if (ModelUtil.areDifferent(columns, m_columns)) {
            m_columns.clear();
            m_columns.addAll(columns);
        }
    }
    
    /**
     * Get this table's list of columns
     *
     * @return a list of columns
     */
    public List getColumns() {
        // A copy is returned, so changing it does not change the table; getChildren is the one
        // that exposes the live list.
        return new ArrayList(m_columns);
    }
    
    /**
     * Add a column to this Table
     *
     * @param column column to add
     */
    public void addColumn(Column column) {
        m_columns.add(column);
    }
    
    /**
     * Find a Column object by the column's name
     *
     * @param columnName the name to search for
     * @return the Column object, null if not found
     */
    public Column getColumn(String columnName) {
        for (Iterator iter = m_columns.iterator(); iter.hasNext();) {
            Column column = (Column) iter.next();
            // Names are matched exactly and case matters; a column with a null name throws here.
            if (column.getName().equals(columnName)) {
                return column;
            }
        }
        return null;
    }
    /**
     * Remove column from this Table
     *
     * @param column column to remove
     */
    public void removeColumn(Column column) {
        // Only the first equal column is removed.
        if (m_columns.contains(column)) {
            m_columns.remove(column);
        }
    }
    
    /**
     * Get this table's list of constraints
     *
     * @return List of constraints
     */
    public List getConstraints() {
        return new ArrayList(m_constraints);
    } 
    
    /**
     * Set the constraints in this Table
     *
     * @param constraints list of constraints
     */
    public void setConstraints(List constraints) {
        if (ModelUtil.areDifferent(m_constraints, constraints)) {
            m_constraints.clear();
            m_constraints.addAll(constraints);
        }
    }
    
    /**
     * Add a constraint to this Table
     *
     * @param constraint constraint to add
     */
    public void addConstraint(Constraint constraint) {
        m_constraints.add(constraint);
    }
    
    /**
     * Remove constraint from this Table
     *
     * @param constraint constraint to remove
     */
    public void removeConstraint(Constraint constraint) {
        if (m_constraints.contains(constraint))
            m_constraints.remove(constraint);
    }
    
    public String getType() {
        return "TABLE";
    }
    
    /**
     * Iterates over this table's columns.
     */
    public Iterator getChildren() {
        // This is the live iterator, so calling remove on it changes the table's columns.
        return m_columns.iterator();
    }
    
    /**
     * Method which returns the table's comment
     * @return string String with the table's comment
     */
    public String getComment() {
        return m_comment;
    }
    
    /**
     * Method for setting the the table's comment
     */
    public void setComment(String comment) {
        m_comment = comment;
    }
    
    /**
     * No SQL is generated for tables; returns an empty array.
     */
    public String[] generateSQL() {
        return new String[]{};
    }
}
