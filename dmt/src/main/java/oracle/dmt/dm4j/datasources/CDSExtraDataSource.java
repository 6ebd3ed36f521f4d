/*
 * Extra data source for complex data structures. It fetches the distinct non-null values of an
 * attribute, sending plain columns to the superclass and complex attributes to a query over the TX
 * column's data location in the structure given at construction.
 */
package oracle.dmt.dm4j.datasources;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Vector;

public class CDSExtraDataSource extends ExtraDataSource {
    protected CDSExtraDataSource(ComplexDataStructure iMain,
                                 String dataRef) {
        super(dataRef);
        this.m_complexDataStructure = iMain;
    }

    /**
     * A null unique name from m_parent means an ordinary column. For complex attributes the column
     * name is double-quoted, so colName AGE gives select distinct "AGE" from the TX column's
     * location where "AGE" is not null. Errors are printed only in debug mode, and the values read
     * so far are returned, possibly none.
     */
    protected Vector get2DDistinctValues(Connection con, String colName) {
        String uName =
            m_parent.getComplexAttributeInfo(colName);
        if (uName == null) {
            return super.get2DDistinctValues(con, colName);
        }
        TXColumn txCol = m_complexDataStructure.getTXColumn(uName);
        String sql =
            MessageFormat.format("select distinct {0} from {1} where {0} is not null",
                                 new String[]
                                 {"\"" + colName + "\"", txCol.getDataLocation()});
        ResultSet results = null;
        Statement querier = null;
        Vector retList = new Vector();
        try {
            querier = con.createStatement();
            results = querier.executeQuery(sql);
            while (results.next()) {
                String key = results.getString(1);
                retList.add(key);
            }
        } catch (Exception e) {
            if (DiscretizeDataSource.isDebug()) {
                e.printStackTrace();
            }
        } finally {
            try {
                results.close();
                querier.close();
            } catch (Exception e1) {
            }
        }
        return retList;
    }


    /**
     * Supplies the TX column, looked up by unique name, whose data location the distinct-value
     * query reads.
     */
    private ComplexDataStructure m_complexDataStructure;
}
