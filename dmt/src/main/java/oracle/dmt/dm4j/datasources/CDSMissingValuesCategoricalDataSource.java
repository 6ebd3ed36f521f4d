/*
 * Missing-value handling for categorical attributes of complex data structures. Each per-row
 * method reads the row's COMPLEX_ATTRIBUTE value: rows without one use the inherited behaviour,
 * and the rest are forwarded to m_parentSource's helper. When m_parentSource is null, complex rows
 * get no Top-N statistics, and the frequency and distinct-value lookups return null.
 */
package oracle.dmt.dm4j.datasources;

import java.sql.Connection;
import java.util.Vector;

public class CDSMissingValuesCategoricalDataSource extends
    MissingValuesCategoricalDataSource {
    public CDSMissingValuesCategoricalDataSource(Connection con) throws
        Exception {
        super(con);
    }

    public CDSMissingValuesCategoricalDataSource(Connection con,
                                                 boolean bRun) throws Exception {
        super(con);
        this.m_autoRun = bRun;
    }


    /**
     * Always goes through the parent's helper, so m_parentSource and its m_helper must both be set
     * before data is created.
     */
    protected void createDataFrom2DSource() throws Exception {
        m_parentSource.m_helper.createDataFrom2DSource();
    }


    protected void getTopNStats(Connection dbConn,
                                int rowNumber, int iTopN) {
        String uName =
                (String) getData(CategoricDiscretizeDataSource.COLUMN_NAMES.COMPLEX_ATTRIBUTE,
                                 rowNumber);
        if (uName == null) {
            super.getTopNStats(dbConn, rowNumber, iTopN);
            return;
        }
        if( null != m_parentSource) {
            m_parentSource.m_helper.getTopNStats(dbConn, rowNumber, iTopN);
        }
    }

    /**
     * Returns the sampled structure's case-table name, or null when no sampled structure is set.
     */
    public String getSamplingViewDefinition() {
        if (m_sampledInternallySampledCDS == null) {
            return null;
        }
        return m_sampledInternallySampledCDS.getCaseTable();
    }

    /**
     * Same routing as getTopNStats. The dataType and view-name arguments are used only in the
     * plain-column path.
     */
    public int[] getCategoricAttributeFrequency(Connection con,
                                                int rowNumber,
                                                String dataType,
                                                String dataViewName) {
        String uName =
                (String) getData(CategoricDiscretizeDataSource.COLUMN_NAMES.COMPLEX_ATTRIBUTE,
                                 rowNumber);
        if (uName == null) {
            return super.getCategoricAttributeFrequency(con, rowNumber, dataType,
                                                        dataViewName);
        }
        if( null != m_parentSource) {
            return
                m_parentSource.m_helper.getCategoricAttributeFrequency(con, rowNumber);
        }
        {
            return null;
        }
    }


    /**
     * Unlike the row-based methods, this one decides by looking the column name up in m_lds rather
     * than reading the row's stored unique name.
     */
    protected Vector get2DDistinctValues(Connection con, String colName) {
        Vector retList = null;
        if (m_lds.getComplexAttributeInfo(colName) == null) {
            return super.get2DDistinctValues(con, colName);
        }
        if( null != m_parentSource) {
            retList =
                m_parentSource.m_helper.get2DDistinctValues(con, colName);
        }
        return retList;
    }
}
