/*
 * Computes statistics for a normalization scheme when the sampled input is a complex data
 * structure. The constructors give the parent the case schema and case table of the sampled
 * structure and keep that structure for column lookups. When the scheme names a complex attribute,
 * only a numeric single-metric transactional column gets statistics, from one SQL query over its
 * values after normalization. Any other named column gets none, and a scheme with no attribute
 * name falls back to the parent's two-dimensional table path.
 */
package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;

import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.datasources.DiscretizeDataSource;
import oracle.dmt.dm4j.datasources.NormalizeScheme;
import oracle.dmt.dm4j.datasources.TXColumn;

public class CDSNormalizeSchemeStat extends NormalizeSchemeStat {
    /**
     * Sampled input structure used to find the transactional column by the scheme's attribute
     * name.
     */
    private ComplexDataStructure m_sampledCDS;

    public CDSNormalizeSchemeStat(Connection conn, ComplexDataStructure sampledInputDS, String schema, String tblOrView, String caseIdentifier, NormalizeScheme transformNormalizeScheme) throws Exception {
        // The case table of the sampled structure is the data source; the false flag, the case
        // identifier and the target schema and view go to the parent unchanged.
        super(conn, sampledInputDS.getCaseSchema(), sampledInputDS.getCaseTable(), schema, tblOrView, false, caseIdentifier, transformNormalizeScheme);
        this.m_sampledCDS = sampledInputDS;
    }

    public CDSNormalizeSchemeStat(Connection conn, ComplexDataStructure sampledInputDS, String schema, NormalizeScheme transformNormalizeScheme) throws Exception {
        super(conn, sampledInputDS.getCaseSchema(), sampledInputDS.getCaseTable(), schema, transformNormalizeScheme);
        this.m_sampledCDS = sampledInputDS;
    }

    @Override
    protected void createDataFrom2DDBTable() throws SQLException {
        String caseAttrName = this.m_scheme.getComplexAttributeInfo();
        // A null or empty attribute name skips this block and takes the parent's path.
        if (caseAttrName != null && 0 != caseAttrName.length()) {
            TXColumn txCol = this.m_sampledCDS.getTXColumn(caseAttrName);
            // A missing column or one that isn't single-metric returns with no statistics set.
            if (txCol != null && false != txCol.getIsSingleMetrics()) {
                try {
                    if (txCol.isNumeric()) {
                        processSingleMetricTxData(txCol, caseAttrName);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    if (DiscretizeDataSource.isDebug()) {
                        System.out.println(e);
                        return;
                    }
                    return;
                }
            }
            return;
        }
        super.createDataFrom2DDBTable();
    }

    // Computes skewness, kurtosis, mean, std, min and max of the normalized values of a single-metric transactional column.
    private void processSingleMetricTxData(TXColumn txCol, String caseAttrName) throws SQLException, Exception {
        StringBuffer statsSelect = new StringBuffer(1000);
        StringBuffer deviationSelect = new StringBuffer(100);
        StringBuffer innerQuery = new StringBuffer(100);
        StringBuffer query = new StringBuffer(100);
        Statement stmt = null;
        ResultSet rs = null;
        try {
            // {0} is the alias of the deviation column and {1} the value column.
            String[] args = {"a", txCol.getValueColumn()};
            // Skewness is sum(dev^3) / ((n-1) * std^3) and kurtosis is sum(dev^4) / ((n-1) *
            // std^4) - 3, with the divisor floored at 0.001 so a zero std or a single row can't
            // divide by zero. If the formula leaves the values 1, 2 and 3 unchanged: mean 2,
            // deviations -1, 0 and 1, std 1, skewness 0/2 = 0 and kurtosis 2/2 - 3 = -2.
            statsSelect.append(MessageFormat.format("ROUND((SUM(POWER(\"{0}\",3)) / GREATEST(((COUNT(\"{1}\")-1)*POWER(STDDEV(\"{1}\"),3)),0.001)), 2) skewness,ROUND((SUM(POWER(\"{0}\",4)) / GREATEST(((COUNT(\"{1}\")-1)*POWER(STDDEV(\"{1}\"),4)),0.001)-3), 2) kurtosis,ROUND(AVG(\"{1}\"), 2) mean,ROUND(STDDEV(\"{1}\"), 2) std,ROUND(MIN(\"{1}\"), 2) min,ROUND(MAX(\"{1}\"), 2) max", args));
            // Each row's deviation from the mean of all rows, using the analytic AVG OVER().
            deviationSelect.append(MessageFormat.format("\"{1}\", (\"{1}\"-(AVG(\"{1}\") OVER())) \"{0}\"", args));
            innerQuery.append(MessageFormat.format("SELECT {0} FROM (SELECT {1} FROM r)", new String[]{statsSelect.toString(), deviationSelect.toString()}));
            // r holds the normalized values under the value column's own name, so the stats and
            // deviation expressions above read the new values.
            query.append(MessageFormat.format("WITH r AS (SELECT {0} \"{1}\" FROM {2}) {3}", new String[]{NormalizeSchemeStat.get2DSchemeFormula(txCol.getValueColumn(), this.m_scheme.getType(), this.m_scheme.getArg1(), this.m_scheme.getArg2()), txCol.getValueColumn(), txCol.getDataLocation(), innerQuery.toString()}));
            stmt = this.m_conn.createStatement();
            rs = stmt.executeQuery(query.toString());
            int col = 1;
            // The query gives one row whose six columns come in the order of statsSelect.
            if (rs.next()) {
                String skewness = rs.getString(col++);
                String kurtosis = rs.getString(col++);
                String mean = rs.getString(col++);
                String std = rs.getString(col++);
                String min = rs.getString(col++);
                String max = rs.getString(col++);
                // The values are stored through the scheme's setNew* setters.
                this.m_scheme.setNewSkewness(Float.parseFloat(skewness.trim()));
                this.m_scheme.setNewKurtosis(Float.parseFloat(kurtosis.trim()));
                this.m_scheme.setNewMean(Float.parseFloat(mean.trim()));
                this.m_scheme.setNewStd(Float.parseFloat(std.trim()));
                this.m_scheme.setNewMin(Float.parseFloat(min.trim()));
                this.m_scheme.setNewMax(Float.parseFloat(max.trim()));
            }
        } catch (SQLException e) {
            // SQL errors are printed and rethrown to the caller.
            e.printStackTrace();
            throw e;
        } finally {
            try {
                rs.close();
                stmt.close();
            } catch (Exception e) {
            }
        }
    }
}
