// Stands in for the database server's built-in SQL functions that H2 lacks. The data-dictionary
// script (oracle/jdbc/dictionary.sql) declares each as an H2 function alias in schema SYS, so they
// run inside the H2 server: its class path holds this module's classes (see start-db.sh).
package oracle.jdbc.driver;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each public static method computes one SQL built-in for H2, and most return null for a null
 * argument; the TO_NUMBER and REGEXP_INSTR overloads fill in defaults and pass on to their fullest
 * form, while TO_NCHAR with a format and sqlParseError run SQL through the connection they are
 * given.
 */
public final class SqlFunctions {
    private SqlFunctions() {
    }

    /** TO_NUMBER(char) */
    public static BigDecimal toNumber(String value) {
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        return new BigDecimal(value.trim());
    }

    /** TO_NUMBER(char, fmt): group separators and currency signs of the format are dropped. */
    public static BigDecimal toNumber(String value, String format) {
        if (value == null) {
            return null;
        }
        String v = value.trim();
        if (format != null) {
            String f = format.toUpperCase(Locale.ROOT);
            if (f.indexOf(',') >= 0 || f.indexOf('G') >= 0) {
                // Only the group separator and the currency sign are handled. Any other format
                // element, such as MI or S, is ignored here, whereas the database applies it. The
                // database also rejects a value that does not fit the format, as with '1234'
                // against '99', which this stub still turns into 1234.
                v = v.replace(",", "");
            }
            if (f.indexOf('$') >= 0) {
                v = v.replace("$", "");
            }
        }
        return toNumber(v);
    }

    /** TO_BINARY_DOUBLE(expr) */
    public static Double toBinaryDouble(Double value) {
        return value;
    }

    /** TO_BINARY_FLOAT(expr) */
    public static Float toBinaryFloat(Float value) {
        return value;
    }

    /** LENGTHB(char): the length in bytes of the database character set (UTF-8). */
    public static Integer lengthb(String value) {
        if (value == null) {
            return null;
        }
        return Integer.valueOf(value.getBytes(StandardCharsets.UTF_8).length);
    }

    /** TO_NCHAR(expr) */
    public static String toNchar(Connection conn, String value) throws SQLException {
        return value;
    }

    /** TO_NCHAR(expr, fmt): formats a number or a date as TO_CHAR does. */
    public static String toNchar(Connection conn, String value, String format) throws SQLException {
        if (value == null || format == null) {
            return value;
        }
        Object typed = value;
        String cast = "?";
        try {
            typed = new BigDecimal(value.trim());
            cast = "CAST(? AS DECFLOAT)";
        } catch (NumberFormatException e) {
            try {
                typed = Timestamp.valueOf(value.trim());
                cast = "CAST(? AS TIMESTAMP)";
            } catch (IllegalArgumentException e2) {
                // a character value
            }
        }
        PreparedStatement ps = conn.prepareStatement("SELECT TO_CHAR(" + cast + ", ?)");
        try {
            ps.setObject(1, typed);
            ps.setString(2, format);
            ResultSet rs = ps.executeQuery();
            rs.next();
            return rs.getString(1);
        } finally {
            ps.close();
        }
    }

    /** ASCIISTR(char): characters outside ASCII, and the backslash, as \XXXX (UTF-16). */
    public static String asciistr(String value) {
        if (value == null) {
            return null;
        }
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 128 && c != '\\') {
                out.append(c);
            } else {
                String hex = Integer.toHexString(c).toUpperCase(Locale.ROOT);
                out.append('\\').append("0000".substring(hex.length())).append(hex);
            }
        }
        return out.toString();
    }

    /** NEXT_DAY(date, char): the first later date that falls on the named day of the week. */
    public static Timestamp nextDay(Timestamp date, String dayName) throws SQLException {
        if (date == null || dayName == null) {
            return null;
        }
        String name = dayName.trim().toUpperCase(Locale.ROOT);
        DayOfWeek target = null;
        DayOfWeek[] days = DayOfWeek.values();
        for (int i = 0; i < days.length && target == null; i++) {
            // Day names are matched in English only, by a prefix of at least three letters,
            // whereas the database reads them in the session's date language.
            String full = days[i].getDisplayName(TextStyle.FULL, Locale.ENGLISH).toUpperCase(Locale.ROOT);
            if (name.length() >= 3 && full.startsWith(name)) {
                target = days[i];
            }
        }
        if (target == null) {
            throw new SQLException("not a valid day of the week: " + dayName, "22023");
        }
        LocalDateTime t = date.toLocalDateTime().plusDays(1);
        while (t.getDayOfWeek() != target) {
            t = t.plusDays(1);
        }
        return Timestamp.valueOf(t);
    }

    /** MONTHS_BETWEEN(date1, date2): whole months, plus the rest in 31-day months. */
    public static Double monthsBetween(Timestamp date1, Timestamp date2) {
        if (date1 == null || date2 == null) {
            return null;
        }
        LocalDateTime a = date1.toLocalDateTime();
        LocalDateTime b = date2.toLocalDateTime();
        int months = (a.getYear() - b.getYear()) * 12 + a.getMonthValue() - b.getMonthValue();
        boolean aLast = a.getDayOfMonth() == a.toLocalDate().lengthOfMonth();
        boolean bLast = b.getDayOfMonth() == b.toLocalDate().lengthOfMonth();
        if (a.getDayOfMonth() == b.getDayOfMonth() || (aLast && bLast)) {
            return Double.valueOf(months);
        }
        double aDay = a.getDayOfMonth() + a.toLocalTime().toSecondOfDay() / 86400.0;
        double bDay = b.getDayOfMonth() + b.toLocalTime().toSecondOfDay() / 86400.0;
        return Double.valueOf(months + (aDay - bDay) / 31.0);
    }

    /** WIDTH_BUCKET(expr, min, max, buckets): 0 below the range, buckets + 1 above it. */
    public static Integer widthBucket(Double value, Double min, Double max, Integer buckets) throws SQLException {
        if (value == null || min == null || max == null || buckets == null) {
            return null;
        }
        int n = buckets.intValue();
        double lo = min.doubleValue();
        double hi = max.doubleValue();
        double v = value.doubleValue();
        if (n <= 0 || lo == hi) {
            throw new SQLException("invalid argument for WIDTH_BUCKET", "22023");
        }
        if (lo > hi) {
            lo = -lo;
            hi = -hi;
            v = -v;
        }
        if (v < lo) {
            return Integer.valueOf(0);
        }
        if (v >= hi) {
            return Integer.valueOf(n + 1);
        }
        return Integer.valueOf((int) Math.floor((v - lo) * n / (hi - lo)) + 1);
    }

    /** REGEXP_INSTR(source, pattern) */
    public static Integer regexpInstr(String source, String pattern) {
        return regexpInstr(source, pattern, Integer.valueOf(1), Integer.valueOf(1), Integer.valueOf(0), null);
    }

    /** REGEXP_INSTR(source, pattern, position) */
    public static Integer regexpInstr(String source, String pattern, Integer position) {
        return regexpInstr(source, pattern, position, Integer.valueOf(1), Integer.valueOf(0), null);
    }

    /**
     * The parse of a statement by DBMS_SQL.PARSE in an anonymous block that only checks it (see
     * SqlTranslator): the error message cut to 100 characters as SUBSTR(SQLERRM, 1, 100), or null
     * when the statement parses.
     */
    public static String sqlParseError(Connection conn, String sql) {
        if (sql == null) {
            return null;
        }
        try {
            conn.prepareStatement(SqlTranslator.translate(sql, conn)).close();
            return null;
        } catch (SQLException e) {
            String message = String.valueOf(e.getMessage());
            return message.length() > 100 ? message.substring(0, 100) : message;
        }
    }

    /** REGEXP_INSTR(source, pattern, position, occurrence) */
    public static Integer regexpInstr(String source, String pattern, Integer position, Integer occurrence) {
        return regexpInstr(source, pattern, position, occurrence, Integer.valueOf(0), null);
    }

    /** REGEXP_INSTR(source, pattern, position, occurrence, return_option) */
    public static Integer regexpInstr(String source, String pattern, Integer position, Integer occurrence,
                                      Integer returnOption) {
        return regexpInstr(source, pattern, position, occurrence, returnOption, null);
    }

    /** REGEXP_INSTR(source, pattern, position, occurrence, return_option, match_parameter) */
    public static Integer regexpInstr(String source, String pattern, Integer position, Integer occurrence,
                                      Integer returnOption, String matchParameter) {
        if (source == null || pattern == null || position == null || occurrence == null || returnOption == null) {
            return null;
        }
        int flags = 0;
        // The match parameters c and x are ignored in this stub. An i anywhere in the parameter
        // turns on case-insensitive matching even where a later c would turn it off in the
        // database, and x does not make whitespace in the pattern ignored as it does there.
        if (matchParameter != null) {
            if (matchParameter.indexOf('i') >= 0) {
                flags |= Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
            }
            if (matchParameter.indexOf('n') >= 0) {
                flags |= Pattern.DOTALL;
            }
            if (matchParameter.indexOf('m') >= 0) {
                flags |= Pattern.MULTILINE;
            }
        }
        Matcher m = Pattern.compile(pattern, flags).matcher(source);
        int from = position.intValue() - 1;
        for (int found = 0; from <= source.length() && m.find(from); ) {
            found++;
            if (found == occurrence.intValue()) {
                return Integer.valueOf((returnOption.intValue() == 0 ? m.start() : m.end()) + 1);
            }
            from = m.end() > m.start() ? m.end() : m.end() + 1;
        }
        return Integer.valueOf(0);
    }
}
