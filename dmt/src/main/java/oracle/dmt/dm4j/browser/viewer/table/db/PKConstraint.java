package oracle.dmt.dm4j.browser.viewer.table.db;

public class PKConstraint extends UniqueConstraint {
    
    public PKConstraint() {
    }
    
    /**
     * Constructor
     *
     * @param catalog the catalog of the table
     * @param schema the schema of the table
     * @param tableName the table name
     * @param constraintName the constraint name
     */
    public PKConstraint(String catalog, String schema, String tableName, String constraintName) {
        super(catalog, schema, tableName, constraintName);
    }
     
    /**
     * A PKConstraint is never equal to a plain unique constraint, even when the names and columns
     * match.
     */
    public boolean equals(Object obj) {
        return (obj instanceof PKConstraint) ?
            equalsImpl((PKConstraint) obj) : false;
    }
    
    public int getConstraintType() {
        // Type code 0 means a primary key; UniqueConstraint uses 2.
        return 0;
    }
}
