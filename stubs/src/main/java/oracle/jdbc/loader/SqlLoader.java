// Stands in for the database's bulk loader, the outside program that the file import runs (script
// stubs/sqlldr; its path is the preference SQLLOADER_PATH): it reads a control file in its plain form
// and inserts the records of a delimited data file through the stand-in driver.
//
// Command line: keyword=value pairs, apart by blanks or commas, values optionally in quotes.
// USERID=user/password@connect, connect being host:port:sid, host:port/service, //host:port/service or
// a descriptor (DESCRIPTION=...(HOST=h)(PORT=p)...(SID=s) or (SERVICE_NAME=s)...); CONTROL=file;
// LOG=file (default: the control file's name with .log); BAD=file (default: the data file's name
// with .bad, beside the log); DATA=file (instead of INFILE); SKIP=n records skipped; LOAD=n records
// read at most; ERRORS=n rejected records allowed (default 50), one more stops the load. DISCARD,
// DISCARDMAX and DIRECT are taken and change nothing. The command line wins over OPTIONS.
//
// Control file: [OPTIONS (keyword=value, ...)] LOAD [DATA] [CHARACTERSET name]
// [INFILE 'file' ["str 'terminator'"]] [INSERT|APPEND|REPLACE|TRUNCATE] INTO TABLE [schema.]table
// FIELDS TERMINATED BY {WHITESPACE|'c'} [[OPTIONALLY] ENCLOSED BY 'c'] [TRAILING NULLCOLS]
// (column [CHAR[(n)] | DATE ['mask']] [NULLIF field='value'], ...). Names in double quotes keep their
// case, others are upper-cased; in a quoted string \' is a quote; -- starts a comment.
//
// Rules: records end with a line feed (or the terminator given); an empty field is null; a doubled
// enclosure inside an enclosed field is one enclosure; a CHAR field has at most n characters (255
// without a length); a DATE field is converted with its mask by the database's TO_DATE. A record with
// fewer fields than columns is rejected unless TRAILING NULLCOLS; a record whose fields are all null
// is discarded; a record that the database refuses is rejected. INSERT needs an empty table; REPLACE
// and TRUNCATE empty it first. Rejected records go to the bad file, the reasons to the log. Exit code
// 0 when every record read was loaded, 2 when some were rejected or discarded, 1 when the load could
// not run.
package oracle.jdbc.loader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.i18n.util.LocaleMapper;
import oracle.jdbc.driver.H2Bridge;

public final class SqlLoader {
    static final int EX_SUCC = 0;
    static final int EX_FAIL = 1;
    /**
     * The real loader also has exit code 3 for fatal errors on Unix-like systems; this stub never
     * returns it, and every failure here gives 1.
     */
    static final int EX_WARN = 2;

    private static final List KEYWORDS = Arrays.asList(new String[] { "USERID", "CONTROL", "LOG", "BAD", "DATA",
        "DISCARD", "DISCARDMAX", "SKIP", "LOAD", "ERRORS", "DIRECT" });
    private static final Pattern OPTIONS = Pattern.compile("^\\s*OPTIONS\\s*\\(([^)]*)\\)",
                                                           Pattern.CASE_INSENSITIVE);

    private final Map m_params = new HashMap();
    private String m_charset;
    private String m_infile;
    private String m_terminator = "\n";
    private String m_method = "INSERT";
    private String m_table;
    private String m_fieldTerminator;
    private String m_enclosure;
    private boolean m_trailingNullcols = false;
    private final List m_columns = new ArrayList();
    private List m_tokens;
    private int m_pos;

    private static final class Column {
        String name;
        int maxLength = 255;
        boolean date = false;
        String mask;
        String nullifField;
        String nullif;
    }

    private static final class Token {
        final char kind; // w word, s 'string', q "name", or the symbol itself
        final String text;

        Token(char kind, String text) {
            this.kind = kind;
            this.text = text;
        }
    }

    static final class LoaderException extends Exception {
        LoaderException(String message) {
            super(message);
        }
    }

    private SqlLoader() {
    }

    public static void main(String[] args) {
        System.exit(run(args));
    }

    /** Runs a load as the command line asks; returns the exit code. */
    static int run(String[] args) {
        SqlLoader loader = new SqlLoader();
        PrintWriter log = null;
        try {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < args.length; i++) {
                line.append(args[i]).append(' ');
            }
            loader.readParameters(line.toString());
            String control = loader.param("CONTROL");
            // Without CONTROL= the stub fails at once, whereas the real loader prompts for the
            // control file name.
            if (control == null) {
                throw new LoaderException("no control file given (CONTROL=)");
            }
            String logName = loader.param("LOG");
            if (logName == null) {
                logName = control.replaceFirst("(\\.[^./\\\\]*)?$", ".log");
            }
            log = new PrintWriter(new OutputStreamWriter(new FileOutputStream(logName), StandardCharsets.UTF_8));
            log.println("Control file: " + control);
            loader.readControlFile(new String(Files.readAllBytes(new File(control).toPath()), StandardCharsets.UTF_8));
            int code = loader.load(log, new File(logName).getAbsoluteFile().getParentFile());
            if (code != EX_SUCC) {
                System.err.println("Not every record was loaded; see the log file " + logName);
            }
            return code;
        } catch (Exception e) {
            String message = (e instanceof LoaderException || e instanceof SQLException) ? e.getMessage() : e.toString();
            System.err.println("Load failed: " + message);
            if (log != null) {
                log.println("Load failed: " + message);
            }
            return EX_FAIL;
        } finally {
            if (log != null) {
                log.close();
            }
        }
    }

    private String param(String key) {
        return (String) m_params.get(key);
    }

    private int intParam(String key, int defaultValue) throws LoaderException {
        String value = param(key);
        try {
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new LoaderException("not a number: " + key + "=" + value);
        }
    }

    /** Reads keyword=value pairs; a keyword already read keeps its value. */
    private void readParameters(String text) throws LoaderException {
        int i = 0;
        int n = text.length();
        while (true) {
            while (i < n && (Character.isWhitespace(text.charAt(i)) || text.charAt(i) == ',')) {
                i++;
            }
            if (i >= n) {
                return;
            }
            int eq = text.indexOf('=', i);
            // Only keyword=value pairs are accepted here; the real loader also takes parameters by
            // position in its fixed keyword order, so a bare user/password given first fails in
            // this stub.
            if (eq < 0) {
                throw new LoaderException("expected keyword=value at: " + text.substring(i).trim());
            }
            String key = text.substring(i, eq).trim().toUpperCase(Locale.ROOT);
            // This keyword list is much shorter than the real loader's, so parameters the real
            // loader accepts, such as ROWS, BINDSIZE or SILENT, stop the load here with an
            // unknown-parameter error.
            if (!KEYWORDS.contains(key)) {
                throw new LoaderException("unknown parameter: " + key);
            }
            i = eq + 1;
            String value;
            if (i < n && (text.charAt(i) == '\'' || text.charAt(i) == '"')) {
                int end = text.indexOf(text.charAt(i), i + 1);
                if (end < 0) {
                    throw new LoaderException("no closing quote in the value of " + key);
                }
                value = text.substring(i + 1, end);
                i = end + 1;
            } else {
                int start = i;
                while (i < n && !Character.isWhitespace(text.charAt(i)) && text.charAt(i) != ',') {
                    i++;
                }
                value = text.substring(start, i);
            }
            if (!m_params.containsKey(key)) {
                m_params.put(key, value);
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // control file
    //----------------------------------------------------------------------------------------------

    private void readControlFile(String text) throws LoaderException {
        Matcher options = OPTIONS.matcher(text);
        if (options.find()) {
            readParameters(options.group(1));
            text = text.substring(options.end());
        }
        m_tokens = tokenize(text);
        m_pos = 0;
        expectWord("LOAD");
        acceptWord("DATA");
        if (acceptWord("CHARACTERSET")) {
            m_charset = next('w').text;
        }
        if (acceptWord("INFILE")) {
            // INFILE * with the data placed after BEGINDATA, which the real loader supports, is
            // not handled here: a control file holding BEGINDATA and its data fails the parse.
            m_infile = next('s').text;
            if (m_pos < m_tokens.size() && token().kind == 'q' && token().text.trim().toLowerCase(Locale.ROOT).startsWith("str")) {
                m_terminator = terminator(next('q').text);
            }
        }
        readMethod();
        // Only one INTO TABLE clause is read. The real loader allows several, along with WHEN
        // conditions and POSITION fields, and these fail the parse here.
        expectWord("INTO");
        expectWord("TABLE");
        m_table = quote(name());
        if (accept('.')) {
            m_table = m_table + "." + quote(name());
        }
        readMethod();
        expectWord("FIELDS");
        expectWord("TERMINATED");
        expectWord("BY");
        m_fieldTerminator = acceptWord("WHITESPACE") ? null : next('s').text;
        if ("".equals(m_fieldTerminator)) {
            throw new LoaderException("control file: empty field terminator");
        }
        boolean optionally = acceptWord("OPTIONALLY");
        if (acceptWord("ENCLOSED")) {
            expectWord("BY");
            m_enclosure = next('s').text;
        } else if (optionally) {
            throw syntax("ENCLOSED");
        }
        if (acceptWord("TRAILING")) {
            expectWord("NULLCOLS");
            m_trailingNullcols = true;
        }
        next('(');
        do {
            m_columns.add(column());
        } while (accept(','));
        next(')');
        if (m_pos < m_tokens.size()) {
            throw syntax("the end of the control file");
        }
    }

    private void readMethod() {
        String[] methods = { "INSERT", "APPEND", "REPLACE", "TRUNCATE" };
        for (int i = 0; i < methods.length; i++) {
            if (acceptWord(methods[i])) {
                m_method = methods[i];
            }
        }
    }

    private Column column() throws LoaderException {
        Column c = new Column();
        c.name = name();
        if (acceptWord("CHAR")) {
            if (accept('(')) {
                String length = next('w').text;
                try {
                    c.maxLength = Integer.parseInt(length);
                } catch (NumberFormatException e) {
                    throw new LoaderException("not a length: CHAR(" + length + ")");
                }
                next(')');
            }
        } else if (acceptWord("DATE")) {
            c.date = true;
            if (m_pos < m_tokens.size() && token().kind == 's') {
                c.mask = next('s').text;
            }
        }
        if (acceptWord("NULLIF")) {
            c.nullifField = name();
            next('=');
            c.nullif = next('s').text;
        }
        return c;
    }

    /** "str 'text'" with \r, \n, \t and \\ in the text. */
    private static String terminator(String spec) throws LoaderException {
        String s = spec.trim();
        int open = s.indexOf('\'');
        int close = s.lastIndexOf('\'');
        if (open < 0 || close <= open + 1) {
            throw new LoaderException("record terminator not understood: " + spec);
        }
        s = s.substring(open + 1, close);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char e = s.charAt(++i);
                sb.append(e == 'r' ? '\r' : e == 'n' ? '\n' : e == 't' ? '\t' : e);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static List tokenize(String text) throws LoaderException {
        List tokens = new ArrayList();
        int i = 0;
        int n = text.length();
        while (i < n) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '-' && text.startsWith("--", i)) {
                while (i < n && text.charAt(i) != '\n') {
                    i++;
                }
            } else if (c == '\'') {
                StringBuilder sb = new StringBuilder();
                i++;
                while (true) {
                    if (i >= n) {
                        throw new LoaderException("no closing quote in the control file");
                    }
                    char d = text.charAt(i++);
                    if (d == '\\' && i < n && (text.charAt(i) == '\'' || text.charAt(i) == '\\')) {
                        sb.append(text.charAt(i++));
                    } else if (d == '\'') {
                        break;
                    } else {
                        sb.append(d);
                    }
                }
                tokens.add(new Token('s', sb.toString()));
            } else if (c == '"') {
                int end = text.indexOf('"', i + 1);
                if (end < 0) {
                    throw new LoaderException("no closing double quote in the control file");
                }
                tokens.add(new Token('q', text.substring(i + 1, end)));
                i = end + 1;
            } else if ("(),=.".indexOf(c) >= 0) {
                tokens.add(new Token(c, String.valueOf(c)));
                i++;
            } else {
                int start = i;
                while (i < n && !Character.isWhitespace(text.charAt(i)) && "(),=.'\"".indexOf(text.charAt(i)) < 0) {
                    i++;
                }
                tokens.add(new Token('w', text.substring(start, i)));
            }
        }
        return tokens;
    }

    private Token token() {
        return (Token) m_tokens.get(m_pos);
    }

    private boolean acceptWord(String word) {
        if (m_pos < m_tokens.size() && token().kind == 'w' && token().text.equalsIgnoreCase(word)) {
            m_pos++;
            return true;
        }
        return false;
    }

    private void expectWord(String word) throws LoaderException {
        if (!acceptWord(word)) {
            throw syntax(word);
        }
    }

    private boolean accept(char symbol) {
        if (m_pos < m_tokens.size() && token().kind == symbol) {
            m_pos++;
            return true;
        }
        return false;
    }

    private Token next(char kind) throws LoaderException {
        if (m_pos >= m_tokens.size() || token().kind != kind) {
            throw syntax(kind == 's' ? "a quoted string" : kind == 'w' ? "a word" : "'" + kind + "'");
        }
        return (Token) m_tokens.get(m_pos++);
    }

    /** A name as the database keeps it: as written in double quotes, else upper case. */
    private String name() throws LoaderException {
        if (m_pos < m_tokens.size() && token().kind == 'q') {
            return next('q').text;
        }
        return next('w').text.toUpperCase(Locale.ROOT);
    }

    private LoaderException syntax(String expected) {
        String found = m_pos < m_tokens.size() ? token().text : "the end of the file";
        return new LoaderException("control file: expected " + expected + ", found " + found);
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    //----------------------------------------------------------------------------------------------
    // load
    //----------------------------------------------------------------------------------------------

    private int load(PrintWriter log, File logDir) throws Exception {
        String data = param("DATA") != null ? param("DATA") : m_infile;
        if (data == null) {
            throw new LoaderException("no data file: neither DATA= nor INFILE");
        }
        // Without CHARACTERSET the data is read as UTF-8, while the real loader defaults to the
        // client character set taken from NLS_LANG.
        Charset charset = StandardCharsets.UTF_8;
        if (m_charset != null) {
            String iana = LocaleMapper.getIANACharacterSet(m_charset);
            if (iana == null || !Charset.isSupported(iana)) {
                throw new LoaderException("unknown character set: " + m_charset);
            }
            charset = Charset.forName(iana);
        }
        File dataFile = new File(data);
        List records = records(new String(Files.readAllBytes(dataFile.toPath()), charset));
        String badName = param("BAD");
        File badFile = badName != null ? new File(badName)
            : new File(logDir, dataFile.getName().replaceFirst("(\\.[^.]*)?$", ".bad"));
        int skip = intParam("SKIP", 0);
        int loadMax = intParam("LOAD", Integer.MAX_VALUE);
        int errorsAllowed = intParam("ERRORS", 50);
        log.println("Data file: " + dataFile + "\nBad file: " + badFile + "\nTable " + m_table + ", " + m_method
            + ", " + m_columns.size() + " columns");

        Connection conn = connect(param("USERID"));
        int read = 0;
        int loaded = 0;
        int rejected = 0;
        int discarded = 0;
        PrintWriter bad = null;
        try {
            prepareTable(conn);
            PreparedStatement insert = conn.prepareStatement(insertSql());
            for (int r = skip; r < records.size() && read < loadMax; r++) {
                read++;
                String record = (String) records.get(r);
                String reason = null;
                try {
                    String[] values = values(record);
                    if (values == null) {
                        discarded++;
                        log.println("Record " + (r + 1) + ": Discarded - all columns null.");
                        continue;
                    }
                    bind(insert, values);
                    insert.executeUpdate();
                    loaded++;
                } catch (LoaderException e) {
                    reason = e.getMessage();
                } catch (SQLException e) {
                    reason = "Error on table " + m_table + ".\n" + e.getMessage();
                }
                if (reason != null) {
                    rejected++;
                    log.println("Record " + (r + 1) + ": Rejected - " + reason);
                    if (bad == null) {
                        bad = new PrintWriter(new OutputStreamWriter(new FileOutputStream(badFile), charset));
                    }
                    bad.print(record + m_terminator);
                    if (rejected > errorsAllowed) {
                        log.println("Maximum error count exceeded: the load stopped.");
                        break;
                    }
                }
            }
            insert.close();
        } finally {
            conn.close();
            if (bad != null) {
                bad.close();
            }
        }
        log.println("Table " + m_table + ":\n  " + loaded + " Rows successfully loaded.\n  " + rejected
            + " Rows not loaded due to data errors.\n  " + discarded + " Rows not loaded because all fields were null.");
        log.println("Total logical records skipped: " + Math.min(skip, records.size())
            + "\nTotal logical records read: " + read + "\nTotal logical records rejected: " + rejected
            + "\nTotal logical records discarded: " + discarded);
        System.out.println("Load completed - logical record count " + read + ".");
        return (rejected > 0 || discarded > 0) ? EX_WARN : EX_SUCC;
    }

    private static Connection connect(String userid) throws Exception {
        if (userid == null) {
            throw new LoaderException("no USERID= given");
        }
        int slash = userid.indexOf('/');
        int at = userid.indexOf('@', Math.max(slash, 0));
        // A connect string is required here. The real loader also accepts user/password alone,
        // connecting to the default local database, and prompts for a password that is left out.
        if (slash < 0 || at < 0) {
            throw new LoaderException("USERID must be user/password@connect");
        }
        return H2Bridge.connect(jdbcUrl(userid.substring(at + 1)), userid.substring(0, slash),
                                userid.substring(slash + 1, at));
    }

    /** The driver URL of a connect string. */
    static String jdbcUrl(String connect) throws LoaderException {
        String c = connect.trim();
        if (c.startsWith("(")) {
            String host = item(c, "HOST");
            String port = item(c, "PORT");
            String sid = item(c, "SID");
            String service = item(c, "SERVICE_NAME");
            if (host == null || port == null || (sid == null && service == null)) {
                throw new LoaderException("connect descriptor without HOST, PORT and SID or SERVICE_NAME: " + c);
            }
            return sid != null ? "jdbc:oracle:thin:@" + host + ":" + port + ":" + sid
                : "jdbc:oracle:thin:@//" + host + ":" + port + "/" + service;
        }
        if (c.startsWith("//")) {
            return "jdbc:oracle:thin:@" + c;
        }
        return c.indexOf('/') > 0 ? "jdbc:oracle:thin:@//" + c : "jdbc:oracle:thin:@" + c;
    }

    private static String item(String descriptor, String key) {
        Matcher m = Pattern.compile("\\(\\s*" + key + "\\s*=\\s*([^)\\s]+)\\s*\\)", Pattern.CASE_INSENSITIVE)
            .matcher(descriptor);
        return m.find() ? m.group(1) : null;
    }

    private void prepareTable(Connection conn) throws Exception {
        Statement st = conn.createStatement();
        try {
            if (m_method.equals("REPLACE") || m_method.equals("TRUNCATE")) {
                // TRUNCATE empties the table with DELETE just as REPLACE does, whereas the real
                // loader issues TRUNCATE TABLE for it.
                st.executeUpdate("DELETE FROM " + m_table);
            } else if (m_method.equals("INSERT")) {
                ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM " + m_table);
                rs.next();
                if (rs.getInt(1) > 0) {
                    throw new LoaderException("table " + m_table + " must be empty to load with INSERT");
                }
            }
        } finally {
            st.close();
        }
    }

    private String insertSql() {
        StringBuilder names = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < m_columns.size(); i++) {
            Column c = (Column) m_columns.get(i);
            names.append(i == 0 ? "" : ", ").append(quote(c.name));
            values.append(i == 0 ? "" : ", ").append(!c.date ? "?" : c.mask != null ? "TO_DATE(?, ?)" : "TO_DATE(?)");
        }
        return "INSERT INTO " + m_table + " (" + names + ") VALUES (" + values + ")";
    }

    private void bind(PreparedStatement ps, String[] values) throws SQLException {
        int p = 1;
        for (int i = 0; i < m_columns.size(); i++) {
            Column c = (Column) m_columns.get(i);
            if (values[i] == null) {
                ps.setNull(p++, Types.VARCHAR);
            } else {
                ps.setString(p++, values[i]);
            }
            if (c.date && c.mask != null) {
                ps.setString(p++, c.mask);
            }
        }
    }

    private List records(String text) {
        List records = new ArrayList();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf(m_terminator, start);
            if (end < 0) {
                end = text.length();
            }
            records.add(text.substring(start, end));
            start = end + m_terminator.length();
        }
        return records;
    }

    /** The column values of a record, null when all are null. */
    private String[] values(String record) throws LoaderException {
        List fields = fields(record);
        if (fields.size() < m_columns.size() && !m_trailingNullcols) {
            throw new LoaderException("Column not found before end of logical record (use TRAILING NULLCOLS): "
                + ((Column) m_columns.get(fields.size())).name);
        }
        String[] raw = new String[m_columns.size()];
        for (int i = 0; i < raw.length; i++) {
            String field = i < fields.size() ? (String) fields.get(i) : "";
            raw[i] = field.length() == 0 ? null : field;
        }
        String[] values = new String[raw.length];
        boolean allNull = true;
        for (int i = 0; i < raw.length; i++) {
            Column c = (Column) m_columns.get(i);
            if (raw[i] != null && !c.date && raw[i].length() > c.maxLength) {
                throw new LoaderException("Error on table " + m_table + ", column " + c.name
                    + ".\nField in data file exceeds maximum length");
            }
            values[i] = raw[i];
            if (c.nullif != null && c.nullif.equals(raw[field(c.nullifField)])) {
                values[i] = null;
            }
            allNull = allNull && values[i] == null;
        }
        return allNull ? null : values;
    }

    private int field(String name) throws LoaderException {
        for (int i = 0; i < m_columns.size(); i++) {
            if (((Column) m_columns.get(i)).name.equals(name)) {
                return i;
            }
        }
        throw new LoaderException("NULLIF names no field of the control file: " + name);
    }

    private static boolean isBlank(char c) {
        return c == ' ' || c == '\t';
    }

    /** Splits a record into its fields. */
    private List fields(String record) throws LoaderException {
        List fields = new ArrayList();
        boolean whitespace = m_fieldTerminator == null;
        int n = record.length();
        int i = 0;
        while (true) {
            if (whitespace) {
                while (i < n && isBlank(record.charAt(i))) {
                    i++;
                }
                if (i >= n) {
                    return fields;
                }
            }
            int j = i;
            while (j < n && isBlank(record.charAt(j))) {
                j++;
            }
            String value;
            if (m_enclosure != null && m_enclosure.length() > 0 && record.startsWith(m_enclosure, j)) {
                StringBuilder sb = new StringBuilder();
                i = j + m_enclosure.length();
                while (true) {
                    int close = record.indexOf(m_enclosure, i);
                    if (close < 0) {
                        throw new LoaderException("no terminating enclosure in field " + (fields.size() + 1));
                    }
                    sb.append(record, i, close);
                    i = close + m_enclosure.length();
                    if (!record.startsWith(m_enclosure, i)) {
                        break;
                    }
                    sb.append(m_enclosure);
                    i += m_enclosure.length();
                }
                value = sb.toString();
                while (i < n && isBlank(record.charAt(i)) && (whitespace || !record.startsWith(m_fieldTerminator, i))) {
                    i++;
                }
                if (i < n && !whitespace && !record.startsWith(m_fieldTerminator, i)) {
                    throw new LoaderException("field " + (fields.size() + 1) + " goes on after its enclosure");
                }
            } else {
                int end = i;
                if (whitespace) {
                    while (end < n && !isBlank(record.charAt(end))) {
                        end++;
                    }
                } else {
                    end = record.indexOf(m_fieldTerminator, i);
                    if (end < 0) {
                        end = n;
                    }
                }
                value = record.substring(i, end);
                i = end;
            }
            fields.add(value);
            if (i >= n) {
                return fields;
            }
            if (!whitespace) {
                i += m_fieldTerminator.length();
            }
        }
    }
}
