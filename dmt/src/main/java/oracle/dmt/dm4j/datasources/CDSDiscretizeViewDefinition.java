/*
 * Discretize view definition for complex data structures: built exactly like its parent, and
 * getView returns the inherited m_resultView field as it is.
 */
package oracle.dmt.dm4j.datasources;

import java.sql.Connection;

public class CDSDiscretizeViewDefinition extends DiscretizeViewDefinition {
    public CDSDiscretizeViewDefinition(Connection dbConn,
                                       CategoricDiscretizeDataSource parenDataSource,
                                       String dataSourceName) {
        super(dbConn, parenDataSource, dataSourceName);
    }

    public Object getView() {
        return m_resultView;
    }
}
