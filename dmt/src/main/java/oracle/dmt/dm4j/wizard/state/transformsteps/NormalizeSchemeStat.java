/*
 * Computes summary statistics for one numeric column after a chosen normalization formula is
 * applied, and stores them in the NormalizeScheme it was given. getStat first checks the scheme's
 * arguments against the column's original minimum, maximum and mean held in that scheme. It then
 * runs one SQL query: a WITH clause holds the transformed column and an outer SELECT aggregates
 * it. The query reads either a plain two-dimensional table or a transactional table where one
 * column names the attribute and another holds its value. The single result row becomes the
 * scheme's New* values, so the scheme is both read and written.
 */
package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;

import oracle.dmt.dm4j.datasources.NormalizeScheme;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.validation.StateActionException;

public class NormalizeSchemeStat {
    Connection m_conn = null;
    String m_schemaName = null;
    String m_tableName = null;
    /**
     * Names the column that identifies the attribute in a transactional table; rows are matched
     * against m_attrib through it.
     */
    String m_attributeNameMapping = null;
    /**
     * Names the value column of a transactional table; the single-metric layout reads this column
     * in place of m_attrib.
     */
    String m_valueNameMapping = null;
    /**
     * The constructor always overwrites this initial value.
     */
    boolean m_isTransaction = true;
    boolean m_bSingleMetric = false;
    String m_attrib = null;
    NormalizeScheme m_scheme = null;

    public NormalizeSchemeStat(Connection conn, String schemaName, String tabName, String attributeNameMapping, String valueNameMapping, boolean bSingleMetric, String attrib, NormalizeScheme scheme) throws Exception {
        this.m_conn = conn;
        this.m_schemaName = schemaName;
        this.m_tableName = tabName;
        this.m_attrib = attrib;
        this.m_scheme = scheme;
        this.m_attributeNameMapping = attributeNameMapping;
        this.m_valueNameMapping = valueNameMapping;
        // This is true only when both mapping names are given; the five-argument constructor
        // passes nulls, so it sets false.
        this.m_isTransaction = attributeNameMapping != null && valueNameMapping != null;
        this.m_bSingleMetric = bSingleMetric;
    }

    /**
     * Convenience form for a two-dimensional table: with no mappings and bSingleMetric false,
     * getStat always takes the 2D path.
     */
    public NormalizeSchemeStat(Connection conn, String schemaName, String tabName, String attrib, NormalizeScheme scheme) throws Exception {
        this(conn, schemaName, tabName, null, null, false, attrib, scheme);
    }

    /**
     * Validation runs before any SQL, so an invalid argument throws StateActionException without
     * touching the database. The same scheme object is returned, with its New* statistics filled
     * in when the query yields a row.
     */
    public NormalizeScheme getStat() throws Exception {
        validateFormula(this.m_scheme.getType(), this.m_scheme.getArg1(), this.m_scheme.getArg2());
        // A single-metric table goes down the 2D path even though it has mappings; getColumnValue
        // then makes it read the value column.
        if (!this.m_isTransaction || this.m_bSingleMetric) {
            createDataFrom2DDBTable();
        } else {
            createDataFromTransactionalDBTable();
        }
        return this.m_scheme;
    }

    /**
     * Returns a SQL expression over the double-quoted column name, using OVER() windows for
     * whole-column aggregates; an unknown type falls to default and yields the bare column. Floats
     * print through string concatenation, so 0f becomes "0.0". Example for SCALE with min 10, max
     * 30, arg1 0, arg2 1 and value 20: (20-10)/(30-10)*(1.0-0.0)+0.0 = 0.5. A constant column has
     * zero range, so DECODE returns arg2 and never divides.
     */
    public static String get2DSchemeFormula(String attrib, int type, float arg1, float arg2) {
        StringBuffer transformFormaula = new StringBuffer(100);
        switch (type) {
            case NormalizeScheme.NONE:
            default:
                transformFormaula.append(MessageFormat.format("{0}", "\"" + attrib + "\""));
                break;
            case NormalizeScheme.EXP1:
                transformFormaula.append(MessageFormat.format("EXP({0})", "\"" + attrib + "\""));
                break;
            case NormalizeScheme.LN1:
                transformFormaula.append(MessageFormat.format("LN({0} + {1})", "\"" + attrib + "\"", arg1 + ""));
                break;
            case NormalizeScheme.LN2:
                transformFormaula.append(MessageFormat.format("LN(({0} - {1}) / ({2} - {0}))", "\"" + attrib + "\"", arg1 + "", arg2 + ""));
                break;
            case NormalizeScheme.LOG:
                transformFormaula.append(MessageFormat.format("LOG(10, {0} + {1})", "\"" + attrib + "\"", arg1 + ""));
                break;
            case NormalizeScheme.SQRT:
                transformFormaula.append(MessageFormat.format("SQRT({0})", "\"" + attrib + "\""));
                break;
            case NormalizeScheme.EXP2:
                transformFormaula.append(MessageFormat.format("1 / EXP(AVG({0}) OVER() - {0})", "\"" + attrib + "\""));
                break;
            case NormalizeScheme.MEAN:
                // Trace with arg1 1, arg2 0, average 5, variance 4 and value 7: (1/4)*(7-(0-5)) =
                // 3. Zero variance returns arg2.
                transformFormaula.append(MessageFormat.format("DECODE(VARIANCE({0}) OVER(), 0, {2}, (({1} / VARIANCE({0}) OVER()) * ({0} - ({2} - AVG({0}) OVER()))))", "\"" + attrib + "\"", arg1 + "", arg2 + ""));
                break;
            case NormalizeScheme.SCALE:
                transformFormaula.append(MessageFormat.format("DECODE((MAX({0}) OVER() - MIN({0}) OVER()), 0, {2}, (({0} - MIN({0}) OVER()) / (MAX({0}) OVER() - MIN({0}) OVER()) * ({2} - {1}) + {1}))", "\"" + attrib + "\"", arg1 + "", arg2 + ""));
                break;
            case NormalizeScheme.ZSCORE:
                transformFormaula.append(MessageFormat.format("({0} - AVG({0}) OVER()) / SQRT(VARIANCE({0}) OVER())", "\"" + attrib + "\""));
                break;
            case NormalizeScheme.SPARSE_SCALE:
                transformFormaula.append(MessageFormat.format("({0} / GREATEST(ABS(MIN({0}) OVER()), ABS(MAX({0}) OVER())))", "\"" + attrib + "\""));
                break;
        }
        return transformFormaula.toString();
    }

    /**
     * Produces, case by case, the same text as get2DSchemeFormula for every type; it builds the
     * expression for the transactional query, so a change to one formula needs the matching change
     * here to keep both paths alike.
     */
    public static String getTxnSchemeFormula(String attrib, int type, float arg1, float arg2) {
        StringBuffer transformFormaula = new StringBuffer(100);
        switch (type) {
            case NormalizeScheme.NONE:
            default:
                transformFormaula.append(MessageFormat.format("{0}", "\"" + attrib + "\""));
                break;
            case NormalizeScheme.EXP1:
                transformFormaula.append(MessageFormat.format("EXP({0})", "\"" + attrib + "\""));
                break;
            case NormalizeScheme.LN1:
                transformFormaula.append(MessageFormat.format("LN({0} + {1})", "\"" + attrib + "\"", arg1 + ""));
                break;
            case NormalizeScheme.LN2:
                transformFormaula.append(MessageFormat.format("LN(({0} - {1}) / ({2} - {0}))", "\"" + attrib + "\"", arg1 + "", arg2 + ""));
                break;
            case NormalizeScheme.LOG:
                transformFormaula.append(MessageFormat.format("LOG(10, {0} + {1})", "\"" + attrib + "\"", arg1 + ""));
                break;
            case NormalizeScheme.SQRT:
                transformFormaula.append(MessageFormat.format("SQRT({0})", "\"" + attrib + "\""));
                break;
            case NormalizeScheme.EXP2:
                transformFormaula.append(MessageFormat.format("1 / EXP(AVG({0}) OVER() - {0})", "\"" + attrib + "\""));
                break;
            case NormalizeScheme.MEAN:
                transformFormaula.append(MessageFormat.format("DECODE(VARIANCE({0}) OVER(), 0, {2}, (({1} / VARIANCE({0}) OVER()) * ({0} - ({2} - AVG({0}) OVER()))))", "\"" + attrib + "\"", arg1 + "", arg2 + ""));
                break;
            case NormalizeScheme.SCALE:
                transformFormaula.append(MessageFormat.format("DECODE((MAX({0}) OVER() - MIN({0}) OVER()), 0, {2}, (({0} - MIN({0}) OVER()) / (MAX({0}) OVER() - MIN({0}) OVER()) * ({2} - {1}) + {1}))", "\"" + attrib + "\"", arg1 + "", arg2 + ""));
                break;
            case NormalizeScheme.ZSCORE:
                transformFormaula.append(MessageFormat.format("({0} - AVG({0}) OVER()) / SQRT(VARIANCE({0}) OVER())", "\"" + attrib + "\""));
                break;
            case NormalizeScheme.SPARSE_SCALE:
                transformFormaula.append(MessageFormat.format("({0} / GREATEST(ABS(MIN({0}) OVER()), ABS(MAX({0}) OVER())))", "\"" + attrib + "\""));
                break;
        }
        return transformFormaula.toString();
    }

    /**
     * Compares the arguments with the original statistics stored in the scheme and throws a
     * StateActionException carrying a localized message. ZSCORE, NONE and any other unlisted type
     * pass without a check.
     */
    private void validateFormula(int type, float arg1, float arg2) throws Exception {
        float orgMin = this.m_scheme.getOrgMin();
        float orgMax = this.m_scheme.getOrgMax();
        float orgMean = this.m_scheme.getOrgMean();
        switch (type) {
            case NormalizeScheme.EXP1:
                // The limit is on the original maximum, which is the largest argument EXP
                // receives.
                if (orgMax > 70.0f) {
                    String errmsg = MessageFormat.format(ResourceUtilities.getstateExceptionMessage("NORMALIZE_SCHEME_INVALID_USE_EXP"), this.m_attrib);
                    throw new StateActionException(errmsg);
                }
                return;
            case NormalizeScheme.LN1:
                // LN receives value plus arg1, smallest at the minimum, so the sum must be
                // positive there. With orgMin -2, arg1 2 gives 0 and is rejected, while arg1 3
                // gives 1 and passes.
                if (orgMin + arg1 <= 0.0f) {
                    String errmsg2 = MessageFormat.format(ResourceUtilities.getstateExceptionMessage("NORMALIZE_SCHEME_INVALID_USE_LN"), this.m_attrib, arg1 + "");
                    throw new StateActionException(errmsg2);
                }
                return;
            case NormalizeScheme.LN2:
                // Both factors of the LN2 ratio must stay positive over the whole original range,
                // so arg1 must sit below orgMin and arg2 above orgMax. With range 1 to 9, arg1 0
                // and arg2 10 pass, while arg2 9 fails.
                if (orgMin - arg1 <= 0.0f || arg2 - orgMax <= 0.0f) {
                    String errmsg3 = MessageFormat.format(ResourceUtilities.getstateExceptionMessage("NORMALIZE_SCHEME_INVALID_USE_LN2"), this.m_attrib, arg1 + "", arg2 + "");
                    throw new StateActionException(errmsg3);
                }
                return;
            case NormalizeScheme.LOG:
                if (orgMin + arg1 <= 0.0f) {
                    String errmsg4 = MessageFormat.format(ResourceUtilities.getstateExceptionMessage("NORMALIZE_SCHEME_INVALID_USE_LOG"), this.m_attrib, arg1 + "");
                    throw new StateActionException(errmsg4);
                }
                return;
            case NormalizeScheme.SQRT:
                // A zero minimum is allowed; only negative values are rejected.
                if (orgMin < 0.0f) {
                    String errmsg5 = MessageFormat.format(ResourceUtilities.getstateExceptionMessage("NORMALIZE_SCHEME_INVALID_USE_SQRT"), this.m_attrib);
                    throw new StateActionException(errmsg5);
                }
                return;
            case NormalizeScheme.EXP2:
                // EXP2 takes the exponent of average minus value, which is largest at the minimum,
                // so the mean-to-minimum gap is checked.
                if (orgMean - orgMin > 70.0f) {
                    String errmsg6 = MessageFormat.format(ResourceUtilities.getstateExceptionMessage("NORMALIZE_SCHEME_INVALID_USE_EXP2"), this.m_attrib);
                    throw new StateActionException(errmsg6);
                }
                return;
            case NormalizeScheme.MEAN:
                if (arg1 <= 0.0f) {
                    // Unlike the other checks, this message is used as-is, with no attribute name.
                    throw new StateActionException(ResourceUtilities.getstateExceptionMessage("NORMALIZE_SCHEME_INVALID_USE_MEAN"));
                }
                return;
            case NormalizeScheme.SCALE:
                // The bounds must be strictly increasing; equal bounds are rejected too.
                if (arg1 >= arg2) {
                    String errmsg7 = MessageFormat.format(ResourceUtilities.getstateExceptionMessage("NORMALIZE_SCHEME_INVALID_USE_SCALE"), this.m_attrib, arg1 + "", arg2 + "");
                    throw new StateActionException(errmsg7);
                }
                return;
            case NormalizeScheme.ZSCORE:
            default:
                return;
        }
    }

    /**
     * Builds WITH r AS (SELECT formula "attr" FROM "schema"."table"), so the transformed value
     * keeps the attribute's name as alias and every statistic describes the transformed data. For
     * SQRT on AGE, r selects SQRT("AGE") "AGE". The inner select adds the centered column "a", and
     * the outer select aggregates without GROUP BY, so it returns one row.
     */
    protected void createDataFrom2DDBTable() throws SQLException {
        StringBuffer cal = new StringBuffer(1000);
        StringBuffer sqlTransform = new StringBuffer(100);
        StringBuffer sqlStats = new StringBuffer(100);
        StringBuffer sqlStdeq = new StringBuffer(100);
        Statement aStmt = null;
        ResultSet answer = null;
        try {
            // The first argument is the alias of the centered column defined below; skewness and
            // kurtosis sum its powers, the other statistics use the attribute itself.
            Object[] args = {"a", this.m_attrib};
            String detailStat = "ROUND((SUM(POWER(\"{0}\",3)) / GREATEST(((COUNT(\"{1}\")-1)*POWER(STDDEV(\"{1}\"),3)),0.001)), 2) skewness,ROUND((SUM(POWER(\"{0}\",4)) / GREATEST(((COUNT(\"{1}\")-1)*POWER(STDDEV(\"{1}\"),4)),0.001)-3), 2) kurtosis,ROUND(AVG(\"{1}\"), 2) mean,ROUND(STDDEV(\"{1}\"), 2) std,ROUND(MIN(\"{1}\"), 2) min,ROUND(MAX(\"{1}\"), 2) max";
            cal.append(MessageFormat.format(detailStat, args));
            Object[] args2r = {"a", this.m_attrib};
            String formatSql = "\"{1}\", (\"{1}\"-(AVG(\"{1}\") OVER())) \"{0}\"";
            sqlTransform.append(MessageFormat.format(formatSql, args2r));
            sqlStdeq.append(MessageFormat.format("SELECT {0} FROM (SELECT {1} FROM r)", cal.toString(), sqlTransform.toString()));
            // The formula reads the source column from getColumnValue, but the alias is always
            // m_attrib, which the outer statistics select by name.
            sqlStats.append(MessageFormat.format("WITH r AS (SELECT {0} \"{1}\" FROM \"{2}\".\"{3}\") {4}", get2DSchemeFormula(getColumnValue(this.m_attrib), this.m_scheme.getType(), this.m_scheme.getArg1(), this.m_scheme.getArg2()), this.m_attrib, this.m_schemaName, this.m_tableName, sqlStdeq.toString()));
            aStmt = this.m_conn.createStatement();
            answer = aStmt.executeQuery(sqlStats.toString());
            // Positions 1 to 6 follow the select order: skewness, kurtosis, mean, std, min, max.
            int i = 1;
            if (answer.next()) {
                String skewness = answer.getString(i++);
                String kurtosis = answer.getString(i++);
                String mean = answer.getString(i++);
                String std = answer.getString(i++);
                String min = answer.getString(i++);
                String max = answer.getString(i++);
                // Each value arrives as a string, is trimmed, and is parsed with Float.parseFloat
                // into the matching New* setter.
                this.m_scheme.setNewSkewness(Float.parseFloat(skewness.trim()));
                this.m_scheme.setNewKurtosis(Float.parseFloat(kurtosis.trim()));
                this.m_scheme.setNewMean(Float.parseFloat(mean.trim()));
                this.m_scheme.setNewStd(Float.parseFloat(std.trim()));
                this.m_scheme.setNewMin(Float.parseFloat(min.trim()));
                this.m_scheme.setNewMax(Float.parseFloat(max.trim()));
            }
        } catch (SQLException ex) {
            // The stack trace is printed and the same exception is rethrown, so the caller still
            // sees the failure.
            ex.printStackTrace();
            throw ex;
        } finally {
            // The result set is closed before its statement, and any close error is dropped so it
            // cannot replace an exception from the try block.
            try {
                answer.close();
                aStmt.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * For a single-metric table the transform reads the value column; otherwise it reads the
     * attribute column itself.
     */
    private String getColumnValue(String attrib) {
        return this.m_bSingleMetric ? this.m_valueNameMapping : attrib;
    }

    /**
     * Restricts the table to rows whose attribute-name column equals m_attrib, transforms the
     * value column, and aggregates the result with the same six statistics as the 2D path.
     */
    private void createDataFromTransactionalDBTable() throws SQLException {
        StringBuffer cal = new StringBuffer(1000);
        StringBuffer sqlStdeq = new StringBuffer(100);
        StringBuffer sqlStats = new StringBuffer(100);
        Statement aStmt = null;
        ResultSet answer = null;
        try {
            Object[] args = {this.m_valueNameMapping};
            // As in the 2D query, the fourth column is STDDEV and is stored through setNewStd.
            // Column "a" is the value minus its window mean, so these
            // sums are central moments; the divisor is floored at 0.001 so a single row or zero
            // spread cannot divide by zero.
            String detailStat = "ROUND((SUM(power(a,3))/GREATEST(((count(\"{0}\")-1)*power(stddev(\"{0}\"),3)),0.001)), 2) skewness, ROUND((SUM(power(a,4))/GREATEST(((count(\"{0}\")-1)*power(stddev(\"{0}\"),4)),0.001)-3), 2) kurtosis, ROUND(AVG(\"{0}\"), 2) mean, ROUND(STDDEV(\"{0}\"), 2) std, ROUND(MIN(\"{0}\"), 2) min, ROUND(MAX(\"{0}\"), 2) max ";
            // Only the value column name fills this template; the centered alias a is written into
            // it unquoted.
            cal.append(MessageFormat.format(detailStat, args));
            Object[] args2r = {cal.toString(), this.m_valueNameMapping};
            // The centered column is named a here, matching the unquoted a in the statistics
            // above.
            String formatSql = "SELECT {0} FROM (SELECT \"{1}\", (\"{1}\"-(AVG(\"{1}\") over())) a FROM r)";
            sqlStdeq.append(MessageFormat.format(formatSql, args2r));
            // the attribute value goes into a quoted SQL literal, so its single quotes are doubled
            String attribLiteral = this.m_attrib == null ? null : this.m_attrib.replace("'", "''");
            // In a MessageFormat pattern two single quotes produce one, so ''{5}'' becomes a
            // quoted SQL literal around the escaped value. For an attribute O'Neil the filter
            // reads WHERE "attr" = 'O''Neil'. The transform and alias both use the value column
            // name, so the outer query finds it by that name.
            sqlStats.append(MessageFormat.format("WITH r AS (SELECT {0} \"{1}\" FROM \"{2}\".\"{3}\" WHERE \"{4}\" = ''{5}'') {6}", getTxnSchemeFormula(this.m_valueNameMapping, this.m_scheme.getType(), this.m_scheme.getArg1(), this.m_scheme.getArg2()), this.m_valueNameMapping, this.m_schemaName, this.m_tableName, this.m_attributeNameMapping, attribLiteral, sqlStdeq.toString()));
            aStmt = this.m_conn.createStatement();
            answer = aStmt.executeQuery(sqlStats.toString());
            int i = 1;
            // The outer query aggregates without GROUP BY, so this is its single row, read in the
            // same column order as the 2D path.
            if (answer.next()) {
                String skewness = answer.getString(i++);
                String kurtosis = answer.getString(i++);
                String mean = answer.getString(i++);
                String std = answer.getString(i++);
                String min = answer.getString(i++);
                String max = answer.getString(i++);
                this.m_scheme.setNewSkewness(Float.parseFloat(skewness.trim()));
                this.m_scheme.setNewKurtosis(Float.parseFloat(kurtosis.trim()));
                this.m_scheme.setNewMean(Float.parseFloat(mean.trim()));
                this.m_scheme.setNewStd(Float.parseFloat(std.trim()));
                this.m_scheme.setNewMin(Float.parseFloat(min.trim()));
                this.m_scheme.setNewMax(Float.parseFloat(max.trim()));
            }
        } catch (SQLException ex) {
            // Printed and rethrown as in the 2D path.
            ex.printStackTrace();
            throw ex;
        } finally {
            // Close failures are ignored here as well, result set first.
            try {
                answer.close();
                aStmt.close();
            } catch (Exception e) {
            }
        }
    }
}
