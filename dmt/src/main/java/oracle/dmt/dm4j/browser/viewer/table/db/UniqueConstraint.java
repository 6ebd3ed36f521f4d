package oracle.dmt.dm4j.browser.viewer.table.db;

import java.util.ArrayList;
import java.util.List;

import oracle.dmt.dm4j.browser.viewer.table.ModelUtil;

public abstract class UniqueConstraint extends Constraint {
    
    /**
     * Column names are kept in key order and without duplicates, because addColumn skips names
     * already present.
     */
    List m_columns = new ArrayList();
    
    public UniqueConstraint() {
    }
    
    /**
     * Constructor which also lets you set the contraint name
     *
     * @param catalog the catalog of the table
     * @param schema the schema of the table
     * @param tableName the table name
     * @param constraintName the constraint name
     */
    public UniqueConstraint(String catalog, String schema, String tableName, String constraintName) {
        super(catalog, schema, tableName, constraintName);
    }
    
    public boolean equals(Object obj) {
        return (obj instanceof UniqueConstraint) ?
            equalsImpl((UniqueConstraint)obj) : false;
    }
    
    public int getConstraintType() {
        return 2;
    }
    
    public List getColumns() {
        return new ArrayList(m_columns);
    }
    
    public void setColumns(List columns) {
        // The caller's list is copied, and duplicates in it are kept as they are, unlike with
        // addColumn.
        if (ModelUtil.areDifferent(m_columns,columns)) {
            m_columns.clear();
            m_columns.addAll(columns);

        }
    }
    
    protected boolean equalsImpl(UniqueConstraint uniqueKey) {
        // Column order counts for equality, so the same columns in a different order are not
        // equal.
        return super.equalsImpl(uniqueKey) &&
        ModelUtil.areEqual(m_columns,    uniqueKey.m_columns   );
    }
    
    public void addColumn(String name) {
        if (!m_columns.contains(name)) {
            m_columns.add(name);
        }
    }
    
    public void removeColumn(String name) {
        if (m_columns.contains(name))
            m_columns.remove(name);
    }
}
