package oracle.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.jdbc.pool.OracleConnectionPoolDataSource;
import oracle.xdb.XMLType;

import org.h2.tools.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The stand-in driver against an H2 TCP server started here: program URLs, users made on first
 * connect, the dictionary queries of DatabaseMetadata and DMEMetadata (their SQL text copied, with
 * their binds), what each user sees in them, and the statement forms the stand-in rewrites for H2.
 */
public class DictionaryTest {
    // as DatabaseMetadata builds them
    private static final String ESCAPE_STRING = " ESCAPE '@' ";
    private static final String EXCLUDE_TABLES_STRING =
        "TABLE_NAME NOT LIKE 'BIN$%'" + "AND TABLE_NAME NOT LIKE 'DM$%'" + "AND TABLE_NAME NOT LIKE 'DM4J$%'"
        + "AND TABLE_NAME NOT LIKE 'DR$%'" + "AND TABLE_NAME NOT LIKE 'Z__@___@___@___%'" + ESCAPE_STRING
        + "AND TABLE_NAME NOT LIKE 'ODMNUM@_%'" + ESCAPE_STRING + "AND TABLE_NAME NOT LIKE 'EUL_GW_%'" + ESCAPE_STRING
        + "AND TABLE_NAME NOT LIKE 'SYS_IOT_%'" + ESCAPE_STRING + "AND TABLE_NAME NOT LIKE 'ODMCAT@_%'" + ESCAPE_STRING;
    private static final String QUALIFIED_EXCLUDE_TABLES_STRING =
        "T.TABLE_NAME NOT LIKE 'BIN$%'" + "AND T.TABLE_NAME NOT LIKE 'DM$%'" + "AND T.TABLE_NAME NOT LIKE 'DM4J$%'"
        + "AND T.TABLE_NAME NOT LIKE 'DR$%'" + "AND T.TABLE_NAME NOT LIKE 'Z__@___@___@___%'" + ESCAPE_STRING
        + "AND T.TABLE_NAME NOT LIKE 'ODMNUM@_%'" + ESCAPE_STRING + "AND T.TABLE_NAME NOT LIKE 'EUL_GW_%'"
        + ESCAPE_STRING + "AND T.TABLE_NAME NOT LIKE 'SYS_IOT_%'" + ESCAPE_STRING
        + "AND T.TABLE_NAME NOT LIKE 'ODMCAT@_%'" + ESCAPE_STRING;
    private static final String QUALIFIED_EXCLUDE_VIEWS_STRING =
        "VIEW_NAME NOT LIKE 'DM$%'" + "AND VIEW_NAME NOT LIKE 'DM4J$%'";

    private static Server s_server;
    private static File s_dir;
    private static int s_port;

    @BeforeClass
    public static void startServer() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        s_port = socket.getLocalPort();
        socket.close();
        s_dir = Files.createTempDirectory("dmt-db").toFile();
        s_server = Server.createTcpServer("-tcpPort", String.valueOf(s_port), "-baseDir", s_dir.getPath(),
                                          "-ifNotExists").start();
    }

    @AfterClass
    public static void stopServer() {
        s_server.stop();
        File[] files = s_dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            files[i].delete();
        }
        s_dir.delete();
    }

    private static Connection connect(String url, String user, String password) throws SQLException {
        OracleConnectionPoolDataSource ds = new OracleConnectionPoolDataSource();
        ds.setURL(url);
        ds.setUser(user);
        ds.setPassword(password);
        return ds.getConnection();
    }

    private static String sidUrl() {
        return "jdbc:oracle:thin:@localhost:" + s_port + ":orcl";
    }

    private static String serviceUrl() {
        return "jdbc:oracle:thin:@//localhost:" + s_port + "/orcl";
    }

    /** Runs the statement with the binds and returns its rows, each a list of column strings. */
    private static List rows(Connection conn, String sql, String[] binds) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        for (int i = 0; i < binds.length; i++) {
            ps.setString(i + 1, binds[i]);
        }
        ResultSet rs = ps.executeQuery();
        List rows = new ArrayList();
        while (rs.next()) {
            List row = new ArrayList();
            for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
                row.add(rs.getString(c));
            }
            rows.add(row);
        }
        ps.close();
        return rows;
    }

    private static List row(String[] values) {
        List row = new ArrayList();
        for (int i = 0; i < values.length; i++) {
            row.add(values[i]);
        }
        return row;
    }

    private static void run(Connection conn, String sql) throws SQLException {
        Statement st = conn.createStatement();
        st.execute(sql);
        st.close();
    }

    private static void makeTableAndView(Connection conn) throws SQLException {
        run(conn, "CREATE TABLE CUSTOMERS (CUST_ID NUMBER(10) PRIMARY KEY, NAME VARCHAR2(40) NOT NULL, "
            + "INCOME NUMBER(12,2), SCORE FLOAT, BORN DATE, GENDER CHAR(1), NOTES CLOB)");
        run(conn, "COMMENT ON TABLE CUSTOMERS IS 'Customers'");
        run(conn, "CREATE INDEX CUSTOMERS_NAME_IX ON CUSTOMERS (NAME)");
        run(conn, "CREATE VIEW RICH_CUSTOMERS AS SELECT CUST_ID, NAME FROM CUSTOMERS WHERE INCOME > 100000");
    }

    @Test
    public void newUserWorksInItsOwnSchema() throws Exception {
        Connection conn = connect(sidUrl(), "scott", "tiger");
        assertEquals(row(new String[] { "SCOTT", "SCOTT" }),
                     rows(conn, "SELECT CURRENT_USER, CURRENT_SCHEMA FROM DUAL", new String[0]).get(0));
        run(conn, "CREATE TABLE SCOTT_T (X NUMBER)");
        conn.close();

        conn = connect(serviceUrl(), "SCOTT", "tiger");
        assertEquals(1, rows(conn, "SELECT TABLE_NAME FROM USER_TABLES WHERE TABLE_NAME = 'SCOTT_T'", new String[0]).size());
        conn.close();
    }

    @Test
    public void wrongPasswordAndUnknownUrlAreRefused() throws Exception {
        connect(sidUrl(), "blake", "right").close();
        try {
            connect(sidUrl(), "blake", "wrong");
            fail("a wrong password was taken");
        } catch (SQLException e) {
            assertEquals(28000, e.getErrorCode());
        }
        try {
            connect("jdbc:oracle:oci:@orcl", "blake", "right");
            fail("an unknown URL was taken");
        } catch (SQLException e) {
            assertEquals("08001", e.getSQLState());
        }
    }

    @Test
    public void databaseMetadataQueriesFindTablesViewsAndColumns() throws Exception {
        Connection conn = connect(sidUrl(), "dmuser", "dmuser");
        makeTableAndView(conn);

        // getAccessableTablesFolder, current user
        List tables = rows(conn, "select T.TABLE_NAME, O.OBJECT_TYPE as TYPE, O.CREATED, C.COMMENTS   from user_tables T, "
            + "user_tab_comments C, user_objects O where " + QUALIFIED_EXCLUDE_TABLES_STRING
            + " AND T.TABLE_NAME = C.TABLE_NAME(+)  AND T.TABLE_NAME = O.OBJECT_NAME(+)  AND 'TABLE' = O.OBJECT_TYPE(+) "
            + " order by T.TABLE_NAME ", new String[0]);
        assertEquals(1, tables.size());
        List t = (List) tables.get(0);
        assertEquals("CUSTOMERS", t.get(0));
        assertEquals("TABLE", t.get(1));
        assertTrue(t.get(2) != null);
        assertEquals("Customers", t.get(3));

        // getAccessableTablesFolder, another schema
        assertEquals(row(new String[] { "CUSTOMERS", "TABLE", "Customers" }),
            rows(conn, "select T.TABLE_NAME, 'TABLE' as TYPE, C.COMMENTS   from all_tables T, all_tab_comments C where  "
                + "T.OWNER = ? AND  C.OWNER = ? AND " + QUALIFIED_EXCLUDE_TABLES_STRING
                + " AND T.TABLE_NAME = C.TABLE_NAME(+)  AND C.TABLE_TYPE = 'TABLE'  order by T.TABLE_NAME ",
                new String[] { "DMUSER", "DMUSER" }).get(0));

        // getAccessableViewsFolder, current user
        List views = rows(conn, "select T.VIEW_NAME, O.OBJECT_TYPE as TYPE, O.CREATED, C.COMMENTS   from user_views T, "
            + "user_tab_comments C, user_objects O where " + QUALIFIED_EXCLUDE_VIEWS_STRING
            + " AND T.VIEW_NAME = C.TABLE_NAME(+)  AND T.VIEW_NAME = O.OBJECT_NAME(+)  AND 'VIEW' = O.OBJECT_TYPE(+) "
            + " order by T.VIEW_NAME ", new String[0]);
        assertEquals(1, views.size());
        assertEquals("RICH_CUSTOMERS", ((List) views.get(0)).get(0));
        assertEquals("VIEW", ((List) views.get(0)).get(1));

        // getAccessableTablesAndViews, current user
        assertEquals(2, rows(conn, "select TABLE_NAME from ( select TABLE_NAME from USER_TABLES union select VIEW_NAME as "
            + "TABLE_NAME from USER_VIEWS) where " + EXCLUDE_TABLES_STRING + "order by TABLE_NAME ", new String[0]).size());

        // getColumnNames, getColumnNames by type, getTableComment, getViewText, getIndexName
        assertEquals(7, rows(conn, "select COLUMN_NAME  from all_tab_columns  where TABLE_NAME = ?  AND OWNER = ?",
                             new String[] { "CUSTOMERS", "DMUSER" }).size());
        assertEquals(2, rows(conn, "select COLUMN_NAME  from all_tab_columns  where TABLE_NAME = ?  AND OWNER = ?  AND "
            + "DATA_TYPE = ?", new String[] { "CUSTOMERS", "DMUSER", "NUMBER" }).size());
        assertEquals(row(new String[] { "Customers" }), rows(conn, "select COMMENTS  from ALL_TAB_COMMENTS  where OWNER =  ? "
            + "AND TABLE_NAME = ?", new String[] { "DMUSER", "CUSTOMERS" }).get(0));
        String text = (String) ((List) rows(conn, "select TEXT from ALL_VIEWS where OWNER = ? and VIEW_NAME = ?",
                                            new String[] { "DMUSER", "RICH_CUSTOMERS" }).get(0)).get(0);
        assertTrue(text, text.indexOf("\"DMUSER\".\"CUSTOMERS\"") > 0);
        assertEquals(row(new String[] { "CUSTOMERS_NAME_IX" }), rows(conn, "select INDEX_NAME  from all_ind_columns  where "
            + "TABLE_NAME = ?  AND TABLE_OWNER = ?  AND COLUMN_NAME = ?", new String[] { "CUSTOMERS", "DMUSER", "NAME" }).get(0));

        // datasourceExists, isTable
        assertEquals(1, rows(conn, "select table_name from all_tables where owner = 'DMUSER' and table_name = 'CUSTOMERS'",
                             new String[0]).size());
        assertEquals(0, rows(conn, "select table_name from all_tables where owner = 'DMUSER' and table_name = 'RICH_CUSTOMERS'",
                             new String[0]).size());
        assertEquals(1, rows(conn, "select view_name from all_views where owner = 'DMUSER' and view_name = 'RICH_CUSTOMERS'",
                             new String[0]).size());

        // getDependentTables
        assertEquals(row(new String[] { "CUSTOMERS", "DMUSER", "TABLE" }), rows(conn, "select REFERENCED_NAME, "
            + "REFERENCED_OWNER, REFERENCED_TYPE from ALL_DEPENDENCIES where (OWNER = ? and NAME = ?) and REFERENCED_TYPE "
            + "in('TABLE','VIEW')", new String[] { "DMUSER", "RICH_CUSTOMERS" }).get(0));

        // getNamespace, getUserConstraintNamespaceHashMap, getAccessibleSchemas (with the activity table)
        assertEquals(3, rows(conn, "select OBJECT_NAME from USER_OBJECTS where OBJECT_TYPE in ('SYNONYM','TABLE','VIEW',"
            + "'SEQUENCE','PROCEDURE','PACKAGE','PACKAGE_BODY','PROGRAM','TYPE BODY','TYPE','FUNCTION','JOB','UNDEFINED',"
            + "'INDEX PARTITION','TABLE PARTITION','MATERIALIZE VIEW')order by OBJECT_NAME", new String[0]).size());
        assertEquals(1, rows(conn, "select CONSTRAINT_NAME from USER_CONSTRAINTS order by CONSTRAINT_NAME",
                             new String[0]).size());
        assertEquals(0, rows(conn, "select DISTINCT GRANTOR from ALL_TAB_PRIVS where PRIVILEGE = 'SELECT' AND NOT GRANTOR = ? "
            + "order by GRANTOR", new String[] { "DMUSER" }).size());

        // the columns with their types and primary key, as ActivityUtils and the data sources read them
        List columns = rows(conn, "SELECT c.COLUMN_NAME, c.DATA_TYPE, c.DATA_SCALE,c.DATA_PRECISION, c.DATA_LENGTH,"
            + "con.CONSTRAINT_TYPE FROM all_tab_columns c, (SELECT cn.OWNER, cn.TABLE_NAME, cn.COLUMN_NAME, "
            + "cd.CONSTRAINT_TYPE FROM all_cons_columns cn, all_constraints cd WHERE cn.OWNER = cd.OWNER AND "
            + "cn.TABLE_NAME = cd.TABLE_NAME AND cn.CONSTRAINT_NAME = cd.CONSTRAINT_NAME AND 'P' = cd.CONSTRAINT_TYPE "
            + "AND 'ENABLED' = cd.STATUS) con WHERE c.OWNER = ? AND c.TABLE_NAME = ? AND c.OWNER = con.OWNER(+) "
            + "AND c.TABLE_NAME = con.TABLE_NAME(+) AND c.COLUMN_NAME = con.COLUMN_NAME(+) ORDER BY column_name ASC",
            new String[] { "DMUSER", "CUSTOMERS" });
        assertEquals(row(new String[] { "BORN", "DATE", null, null, "7", null }), columns.get(0));
        assertEquals(row(new String[] { "CUST_ID", "NUMBER", "0", "10", "22", "P" }), columns.get(1));
        assertEquals(row(new String[] { "GENDER", "CHAR", null, null, "1", null }), columns.get(2));
        assertEquals(row(new String[] { "INCOME", "NUMBER", "2", "12", "22", null }), columns.get(3));
        assertEquals(row(new String[] { "NAME", "VARCHAR2", null, null, "40", null }), columns.get(4));
        assertEquals(row(new String[] { "NOTES", "CLOB", null, null, "4000", null }), columns.get(5));
        assertEquals(row(new String[] { "SCORE", "FLOAT", null, "126", "22", null }), columns.get(6));
        assertEquals(row(new String[] { "CUST_ID", "NUMBER" }),
                     rows(conn, "SELECT column_name, data_type FROM all_tab_columns WHERE owner = ? and table_name = ?",
                          new String[] { "DMUSER", "RICH_CUSTOMERS" }).get(0));
        conn.close();
    }

    @Test
    public void dmeMetadataQueriesFindRegistryObjectsAndPrivileges() throws Exception {
        Connection conn = connect(serviceUrl(), "miner", "miner");
        makeTableAndView(conn);
        assertEquals(0, rows(conn, "SELECT TABLE_NAME FROM USER_TABLES WHERE TABLE_NAME = 'DM4J$RESULTS'", new String[0]).size());
        // createSchema and createViews
        run(conn, "CREATE TABLE DM4J$RESULTS (RESULT_NAME VARCHAR2(32) NOT NULL, TASK_NAME VARCHAR2(32) NOT NULL "
            + "CONSTRAINT TASK_NAME_U  UNIQUE, TYPE VARCHAR2(10) NOT NULL, MODEL_NAME VARCHAR2(32) NOT NULL, "
            + "ACTIVITY_NAME VARCHAR2(100) NOT NULL, CREATION_DATE DATE DEFAULT SYSDATE)");
        run(conn, "CREATE OR REPLACE VIEW DM4J$RESULTS_STATE_V AS SELECT   r.TASK_NAME, r.RESULT_NAME, r.TYPE, "
            + "r.MODEL_NAME, r.CREATION_DATE, r.ACTIVITY_NAME, j.state FROM DM4J$RESULTS r, USER_SCHEDULER_JOBS j "
            + "WHERE r.TASK_NAME=j.job_name");
        assertEquals(1, rows(conn, "SELECT TABLE_NAME FROM USER_TABLES WHERE TABLE_NAME = 'DM4J$RESULTS'", new String[0]).size());
        assertEquals(1, rows(conn, "SELECT VIEW_NAME FROM USER_VIEWS WHERE VIEW_NAME = 'DM4J$RESULTS_STATE_V'",
                             new String[0]).size());
        assertEquals(row(new String[] { "1" }), rows(conn, "SELECT count(*) FROM all_objects WHERE object_name = ?",
                                                     new String[] { "RICH_CUSTOMERS" }).get(0));
        assertEquals(row(new String[] { "0" }), rows(conn, "SELECT count(*) FROM all_objects WHERE  object_name = ?  OR  "
            + "object_name = ? ", new String[] { "NO_SUCH_TABLE", "NOR_THIS" }).get(0));
        assertEquals(0, rows(conn, "select object_name from all_objects where object_type ='PACKAGE'", new String[0]).size());
        assertEquals(row(new String[] { "2.3.232" }),
                     rows(conn, "select VERSION from DBA_REGISTRY where DBA_REGISTRY.COMP_ID = 'CATALOG'", new String[0]).get(0));
        // validateDMRole: the stand-in grants the mining role to each user it creates
        assertEquals(1, rows(conn, "SELECT GRANTED_ROLE FROM USER_ROLE_PRIVS WHERE GRANTED_ROLE = 'DMUSER_ROLE'",
                             new String[0]).size());
        // validateUserGrants: of its nine privileges the stand-in has no CREATE JOB and no text package
        assertEquals(row(new String[] { "7" }), rows(conn, "select \n"
            + "  COUNT(DISTINCT(CASE WHEN \"PRIVILEGE\" =  'CREATE ANY JOB' THEN 'CREATE JOB'\n"
            + "        WHEN \"PRIVILEGE\" =  'CREATE JOB' THEN 'CREATE JOB'\n"
            + "        WHEN \"PRIVILEGE\" =  'CREATE ANY TYPE' THEN 'CREATE TYPE'        \n"
            + "        WHEN \"PRIVILEGE\" =  'CREATE TYPE' THEN 'CREATE TYPE'        \n"
            + "        WHEN \"PRIVILEGE\" =  'CREATE ANY SESSION' THEN 'CREATE SESSION'        \n"
            + "        WHEN \"PRIVILEGE\" =  'CREATE SESSION' THEN 'CREATE SESSION'                \n"
            + "        WHEN \"PRIVILEGE\" =  'CREATE ANY TABLE' THEN 'CREATE TABLE'        \n"
            + "        WHEN \"PRIVILEGE\" =  'CREATE TABLE' THEN 'CREATE TABLE'             \n"
            + "        WHEN \"PRIVILEGE\" =  'CREATE ANY SEQUENCE' THEN 'CREATE SEQUENCE'        \n"
            + "        WHEN \"PRIVILEGE\" =  'CREATE SEQUENCE' THEN 'CREATE SEQUENCE'             \n"
            + "        WHEN \"PRIVILEGE\" =  'CREATE ANY VIEW' THEN 'CREATE VIEW'        \n"
            + "        WHEN \"PRIVILEGE\" =  'CREATE VIEW' THEN 'CREATE VIEW'             \n"
            + "        WHEN \"PRIVILEGE\" =  'CREATE ANY SYNONYM' THEN 'CREATE SYNONYM'        \n"
            + "        WHEN \"PRIVILEGE\" =  'CREATE SYNONYM' THEN 'CREATE SYNONYM'             \n"
            + "        WHEN \"PRIVILEGE\" =  'CREATE ANY PROCEDURE' THEN 'CREATE PROCEDURE'        \n"
            + "        WHEN \"PRIVILEGE\" =  'CREATE PROCEDURE' THEN 'CREATE PROCEDURE'        \n"
            + "        WHEN \"PRIVILEGE\" =  'CTX_DLL' THEN 'CTX_DLL'        \n"
            + "        WHEN \"PRIVILEGE\" =  'EXECUTE ANY PROCEDURE' THEN 'CTX_DLL'        \n"
            + "        ELSE NULL END)) \"PRIVILEGE\"\n"
            + "from \n"
            + "(select privilege from USER_SYS_PRIVS\n"
            + "where privilege in ('CREATE JOB', 'CREATE TYPE', 'CREATE SESSION', 'CREATE TABLE', 'CREATE SEQUENCE',  \n"
            + "                        'CREATE VIEW', 'CREATE SYNONYM', 'CREATE PROCEDURE',\n"
            + "                    'CREATE ANY JOB', 'CREATE ANY TYPE', 'CREATE ANY SESSION', 'CREATE ANY TABLE', "
            + "'CREATE ANY SEQUENCE',  \n"
            + "                        'CREATE ANY VIEW', 'CREATE ANY SYNONYM', 'CREATE ANY PROCEDURE', "
            + "'EXECUTE ANY PROCEDURE')  \n"
            + "UNION\n"
            + "select privilege from ROLE_SYS_PRIVS\n"
            + "where privilege in ('CREATE JOB', 'CREATE TYPE', 'CREATE SESSION', 'CREATE TABLE', 'CREATE SEQUENCE',  \n"
            + "                        'CREATE VIEW', 'CREATE SYNONYM', 'CREATE PROCEDURE',\n"
            + "                    'CREATE ANY JOB', 'CREATE ANY TYPE', 'CREATE ANY SESSION', 'CREATE ANY TABLE', "
            + "'CREATE ANY SEQUENCE',  \n"
            + "                        'CREATE ANY VIEW', 'CREATE ANY SYNONYM', 'CREATE ANY PROCEDURE', "
            + "'EXECUTE ANY PROCEDURE')      \n"
            + "      AND role in (select GRANTED_ROLE from USER_ROLE_PRIVS \n"
            + "                  union\n"
            + "                  select granted_role from ROLE_ROLE_PRIVS\n"
            + "                  where role in (select GRANTED_ROLE from USER_ROLE_PRIVS))\n"
            + "UNION\n"
            + "select 'CTX_DLL' as privilege from user_tab_privs\n"
            + "where owner = 'CTXSYS' AND table_name = 'CTX_DDL'\n"
            + "UNION\n"
            + "select 'CTX_DLL' as privilege from role_tab_privs\n"
            + "where owner = 'CTXSYS' AND table_name = 'CTX_DDL'\n"
            + ") T", new String[0]).get(0));

        // a grant makes the owner an accessible schema of the grantee (getAccessibleSchemas)
        connect(sidUrl(), "scott", "tiger").close();
        run(conn, "GRANT SELECT ON CUSTOMERS TO SCOTT");
        conn.close();
        conn = connect(sidUrl(), "scott", "tiger");
        assertEquals(row(new String[] { "MINER" }), rows(conn, "select DISTINCT GRANTOR from ALL_TAB_PRIVS where "
            + "PRIVILEGE = 'SELECT' AND NOT GRANTOR = ? order by GRANTOR", new String[] { "SCOTT" }).get(0));
        conn.close();
    }

    @Test
    public void oracleStatementFormsRun() throws Exception {
        Connection conn = connect(sidUrl(), "forms", "forms");
        run(conn, "alter session set NLS_NUMERIC_CHARACTERS=\".,\"");
        run(conn, "ALTER SESSION SET NLS_LANGUAGE = 'AMERICAN'");
        assertEquals(row(new String[] { ".,", "AMERICAN" }),
                     rows(conn, "SELECT @NLS_NUMERIC_CHARACTERS, @NLS_LANGUAGE FROM DUAL", new String[0]).get(0));

        // update batching of OraclePreparedStatement
        run(conn, "CREATE TABLE BINS (COL VARCHAR2(30), LO NUMBER)");
        conn.setAutoCommit(false);
        OraclePreparedStatement ps = (OraclePreparedStatement) conn.prepareStatement("INSERT INTO BINS VALUES (?, ?)");
        ps.setExecuteBatch(2);
        for (int i = 0; i < 3; i++) {
            ps.setString(1, "C" + i);
            ps.setDouble(2, i);
            ps.executeUpdate();
        }
        assertEquals(2, rows(conn, "SELECT * FROM BINS", new String[0]).size());
        assertEquals(1, ps.sendBatch());
        conn.commit();
        ps.close();
        conn.setAutoCommit(true);
        assertEquals(3, rows(conn, "SELECT * FROM BINS", new String[0]).size());

        // an XML document stored in the user's activity table and read back as AbstractActivity does
        ps = (OraclePreparedStatement) conn.prepareStatement("insert into DM4J$ACTIVITIES values (?, ?, ?, ?, ?)");
        ps.setString(1, "A1");
        ps.setString(2, "BUILD");
        ps.setObject(3, XMLType.createXML(conn, "<activity name=\"A1\"/>"));
        ps.setString(4, "first");
        ps.setTimestamp(5, new java.sql.Timestamp(System.currentTimeMillis()));
        ps.executeUpdate();
        ps.close();
        ps = (OraclePreparedStatement) conn.prepareStatement("select NAME, TYPE, ACTIVITY, COMMENTS,CREATION_DATE from "
            + "DM4J$ACTIVITIES where NAME = ?");
        ps.setString(1, "A1");
        OracleResultSet rs = (OracleResultSet) ps.executeQuery();
        assertTrue(rs.next());
        assertEquals("<activity name=\"A1\"/>", XMLType.createXML(rs.getOPAQUE(3)).getStringVal());
        ps.close();
        assertEquals(row(new String[] { "XMLTYPE" }), rows(conn, "SELECT DATA_TYPE FROM USER_TAB_COLUMNS WHERE "
            + "TABLE_NAME = 'DM4J$ACTIVITIES' AND COLUMN_NAME = 'ACTIVITY'", new String[0]).get(0));

        // SAMPLE, ORA_HASH sampling, the functions H2 lacks, executeQuery of DDL, DROP ... PURGE
        int sampled = Integer.parseInt((String) ((List) rows(conn, "SELECT count (*)  FROM \"FORMS\".\"BINS\" SAMPLE(99.999) ",
                                                             new String[0]).get(0)).get(0));
        assertTrue(sampled >= 0 && sampled <= 3);
        assertEquals(1, rows(conn, "SELECT * FROM (SELECT t.*, ROWNUM RNUM FROM \"FORMS\".\"BINS\" t) WHERE "
            + "ORA_HASH(RNUM, (10000), 12345) < 10000 AND RNUM = 1", new String[0]).size());
        assertEquals(row(new String[] { "12.5", "3", "3", "0", "2.0" }), rows(conn, "SELECT TO_NUMBER('12.5'), "
            + "LENGTHB('a\u00e9'), WIDTH_BUCKET(5, 0, 10, 5), WIDTH_BUCKET(-1, 0, 10, 5), "
            + "MONTHS_BETWEEN(DATE '2020-03-15', DATE '2020-01-15') FROM DUAL", new String[0]).get(0));
        oracle.jdbc.driver.OracleCallableStatement cs =
            (oracle.jdbc.driver.OracleCallableStatement) conn.prepareCall("DROP TABLE \"FORMS\".\"BINS\" PURGE");
        assertFalse(cs.executeQuery().next());
        cs.close();
        assertEquals(0, rows(conn, "SELECT * FROM USER_TABLES WHERE TABLE_NAME = 'BINS'", new String[0]).size());
        conn.close();
    }

    @Test
    public void allViewsShowOwnGrantedAndSystemObjectsOnly() throws Exception {
        Connection owner = connect(sidUrl(), "vis_owner", "x");
        run(owner, "CREATE TABLE SHARED_T (ID NUMBER PRIMARY KEY)");
        run(owner, "CREATE TABLE SECRET_T (ID NUMBER PRIMARY KEY)");
        run(owner, "CREATE TABLE ROLE_T (ID NUMBER)");
        Connection other = connect(sidUrl(), "vis_other", "x");
        // DMEMetadata.doesObjectExist: another user's table leaves its name free
        assertEquals(row(new String[] { "0" }), rows(other, "SELECT count(*) FROM all_objects WHERE object_name = ?",
                                                     new String[] { "SECRET_T" }).get(0));
        run(owner, "GRANT SELECT ON SHARED_T TO VIS_OTHER");
        run(owner, "CREATE ROLE VIS_ROLE");
        run(owner, "GRANT SELECT ON ROLE_T TO VIS_ROLE");
        run(owner, "GRANT VIS_ROLE TO VIS_OTHER");
        // what is granted directly or to a role, with its columns and constraints; the system's own
        assertEquals(Arrays.asList(new Object[] { row(new String[] { "ROLE_T" }), row(new String[] { "SHARED_T" }) }),
                     rows(other, "select TABLE_NAME from all_tables where OWNER = ? order by TABLE_NAME",
                          new String[] { "VIS_OWNER" }));
        assertEquals(1, rows(other, "select COLUMN_NAME  from all_tab_columns  where TABLE_NAME = ?  AND OWNER = ?",
                             new String[] { "SHARED_T", "VIS_OWNER" }).size());
        assertEquals(1, rows(other, "select CONSTRAINT_NAME from ALL_CONSTRAINTS where OWNER = ?",
                             new String[] { "VIS_OWNER" }).size());
        assertEquals(row(new String[] { "1" }), rows(other, "SELECT count(*) FROM all_objects WHERE OWNER = 'SYS' AND "
            + "object_name = ?", new String[] { "ALL_OBJECTS" }).get(0));
        // getAccessibleSchemas: the owner's schema is listed for the grantee only
        assertEquals(row(new String[] { "VIS_OWNER" }), rows(other, "select DISTINCT GRANTOR from ALL_TAB_PRIVS where "
            + "PRIVILEGE = 'SELECT' AND NOT GRANTOR = ? order by GRANTOR", new String[] { "VIS_OTHER" }).get(0));
        Connection third = connect(sidUrl(), "vis_third", "x");
        assertEquals(0, rows(third, "select TABLE_NAME from all_tables where OWNER = ?", new String[] { "VIS_OWNER" }).size());
        third.close();
        other.close();
        owner.close();
    }

    @Test
    public void numbersAreWrittenPlainly() throws Exception {
        Connection conn = connect(sidUrl(), "plain", "plain");
        // DM4JTransformation.CREATE_BIN_NUM, filled as DiscretizeDataSource does
        run(conn, "CREATE TABLE PLAIN.NUM_BINS ( col  VARCHAR2(30),  val   NUMBER,  bin   VARCHAR2(4000), TX_PREF  VARCHAR2(30))");
        PreparedStatement ps = conn.prepareStatement("INSERT INTO PLAIN.NUM_BINS VALUES (?, ?, ?, ?)");
        String[] bins = { null, "1", "2" };
        double[] bounds = { 10, 70, 14000 };
        for (int i = 0; i < bins.length; i++) {
            ps.setString(1, "AGE");
            ps.setDouble(2, bounds[i]);
            ps.setString(3, bins[i]);
            ps.setString(4, null);
            ps.executeUpdate();
        }
        ps.close();
        // the labels of OraBinningTransformImpl.getUnbinningClause
        List labels = rows(conn, "SELECT * FROM (SELECT col, bin, Decode(bin, '1', '[', '(') || lv || ',' || val || ']' label "
            + "FROM (SELECT col, bin, last_value(val) over (PARTITION BY col ORDER BY val rows BETWEEN unbounded preceding "
            + "AND 1 preceding) lv, val FROM \"PLAIN\".\"NUM_BINS\") WHERE bin IS NOT NULL) ORDER BY bin", new String[0]);
        assertEquals(row(new String[] { "AGE", "1", "[10,70]" }), labels.get(0));
        assertEquals(row(new String[] { "AGE", "2", "(70,14000]" }), labels.get(1));
        assertEquals(row(new String[] { "14000" }), rows(conn, "SELECT MAX(val) FROM NUM_BINS", new String[0]).get(0));
        ResultSet rs = conn.createStatement().executeQuery("SELECT val FROM NUM_BINS WHERE bin = '1'");
        assertTrue(rs.next());
        assertEquals(new BigDecimal("70"), rs.getObject(1));
        conn.close();
    }

    @Test
    public void storedDefaultsOpenOutsideOracleMode() throws Exception {
        String url = "jdbc:oracle:thin:@localhost:" + s_port + ":portable";
        Connection conn = connect(url, "results", "results");
        // DMEMetadata.createSchema
        run(conn, "CREATE TABLE DM4J$RESULTS (RESULT_NAME VARCHAR2(32) NOT NULL, TASK_NAME VARCHAR2(32) NOT NULL "
            + "CONSTRAINT TASK_NAME_U  UNIQUE, TYPE VARCHAR2(10) NOT NULL, MODEL_NAME VARCHAR2(32) NOT NULL, "
            + "ACTIVITY_NAME VARCHAR2(100) NOT NULL, CREATION_DATE DATE DEFAULT SYSDATE)");
        conn.close();
        // the database closed, then opened by H2's own shell as start-db.sh tells
        Connection shell = DriverManager.getConnection("jdbc:h2:tcp://localhost:" + s_port + "/portable;SCHEMA=RESULTS",
                                                       "RESULTS", "results");
        run(shell, "INSERT INTO DM4J$RESULTS (RESULT_NAME, TASK_NAME, TYPE, MODEL_NAME, ACTIVITY_NAME) "
            + "VALUES ('R', 'T', 'APPLY', 'M', 'A')");
        shell.close();
        conn = connect(url, "results", "results");
        assertEquals(1, rows(conn, "SELECT RESULT_NAME FROM DM4J$RESULTS WHERE CREATION_DATE IS NOT NULL",
                             new String[0]).size());
        conn.close();
    }
}
