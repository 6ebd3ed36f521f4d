/*
 * Adapts a JDBC connection to the schema browser. It lists the schemas that DatabaseMetadata
 * reports as accessible and builds a DM4JJDBCSchema for each one only when it is first requested.
 */
package oracle.dmt.dm4j.querybuilder;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import oracle.bali.dbUI.db.Schema;
import oracle.bali.dbUI.util.jdbc.JDBCDatabase;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;

public class DM4JJDBCDatabase extends JDBCDatabase {

    private final static int     _SCHEMA_NAME         = 1;

    private Connection      _connection;
    private DM4JJDBCSchema[] _schemas;
    private String[]        _schemaNames;

    public DM4JJDBCDatabase(Connection  connection) {
        super(connection);
        _connection = connection;
    }

    public int getSchemaCount() {

        // Names load lazily on first use. After a SQLException they stay null, so the count reads
        // 0 and the next call tries again.
        if (_schemaNames == null)
            _createSchemaNames();

        return _schemaNames == null ? 0 : _schemaNames.length;
    }

    public Schema getSchema(int index) {
        // The schema array is sized from the count once and filled per index on demand, so index
        // must be below getSchemaCount(). For example, with three schemas, getSchema(1) builds one
        // schema and returns that cached object afterwards.
        if (_schemas == null)
            _schemas = new DM4JJDBCSchema[getSchemaCount()];

        if (_schemas[index] == null)
            _schemas[index] = _createSchema(index);

        return _schemas[index];
    }

    public String getSchemaName(int index) {
        if (_schemaNames == null) _createSchemaNames();

        return _schemaNames == null ? null : _schemaNames[index];
    }

    private DM4JJDBCSchema _createSchema(int index) {
        return new DM4JJDBCSchema(_connection,
                                     this,
                                     getSchemaName(index));
    }

    private void _createSchemaNames() {
        try {
        	Vector schemas = DatabaseMetadata.getAccessibleSchemas(_connection);

            // An empty result still yields a zero-length array, so the lookup is not repeated.
            _schemaNames = new String[schemas.size()];
            if (schemas.size() != 0) {
            	schemas.copyInto(_schemaNames);
            }
        } catch (SQLException sqlE) {
            System.err.println("A SQLException occured " + sqlE);
        }
    }
}
