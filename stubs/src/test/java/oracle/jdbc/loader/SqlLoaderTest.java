package oracle.jdbc.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;

import oracle.jdbc.driver.H2Bridge;

import org.h2.tools.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The loader stand-in against an H2 server started here, on control and data files of its own:
 * how fields are read (enclosures, lengths, date masks, NULLIF, missing trailing fields), which
 * records go to the bad file or are discarded, when the load stops, and its exit codes.
 */
public class SqlLoaderTest {
    private static Server s_server;
    private static File s_dir;
    private static String s_url;

    @BeforeClass
    public static void startServer() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        s_dir = Files.createTempDirectory("loader").toFile();
        s_server = Server.createTcpServer("-tcpPort", String.valueOf(port), "-baseDir", s_dir.getPath(),
                                          "-ifNotExists").start();
        s_url = "jdbc:oracle:thin:@localhost:" + port + ":ldr";
        Connection conn = H2Bridge.connect(s_url, "LDR", "secret");
        conn.createStatement().execute("CREATE TABLE T1 (ID NUMBER, NAME VARCHAR2(20), BORN DATE, NOTE VARCHAR2(9))");
        conn.createStatement().execute("CREATE TABLE T2 (ID NUMBER, NAME VARCHAR2(20))");
        conn.close();
    }

    @AfterClass
    public static void stopServer() {
        s_server.stop();
    }

    @Test
    public void readsFieldsAsTheControlFileSaysAndSetsBadRecordsAside() throws Exception {
        String ctl = write("t1.ctl", "OPTIONS (SKIP=1)\nLOAD DATA CHARACTERSET AL32UTF8 INFILE 'none.csv' APPEND "
            + "INTO TABLE \"T1\" FIELDS TERMINATED BY ',' OPTIONALLY ENCLOSED BY '\"' TRAILING NULLCOLS "
            + "( ID, \"NAME\" CHAR(12) , BORN DATE 'DD/MM/YYYY', NOTE NULLIF NOTE='-') -- the columns");
        String data = write("t1.csv", "ID,NAME,BORN,NOTE\n1,\"Al, \"\"Jr\"\"\",02/03/1990,-\n2,Bo\n"
            + "3,Abcdefghijklm,,x\nx,Cy,,\n,,,\n4, \"Di\" ,31/12/2000,ok\n");
        // as the file import passes them: a connect descriptor, quotes and commas
        int code = SqlLoader.run(new String[] { "USERID='LDR/secret@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)"
            + "(HOST=localhost)(PORT=" + s_server.getPort() + ")))(CONNECT_DATA=(SID=ldr)))'", ",CONTROL='" + ctl + "'",
            ",DATA='" + data + "'" });

        assertEquals(SqlLoader.EX_WARN, code);
        assertEquals("1 Al, \"Jr\" 1990-03-02 null;2 Bo null null;4 Di 2000-12-31 ok;", rows("T1"));
        assertEquals("3,Abcdefghijklm,,x\nx,Cy,,\n", read(new File(s_dir, "t1.bad")));
        String log = read(new File(s_dir, "t1.log"));
        assertTrue(log, log.contains("Record 4: Rejected - Error on table \"T1\", column NAME.\n"
            + "Field in data file exceeds maximum length"));
        assertTrue(log, log.contains("Record 6: Discarded - all columns null."));
        assertTrue(log, log.contains("3 Rows successfully loaded.\n  2 Rows not loaded due to data errors.\n  1 Rows"));
    }

    @Test
    public void stopsAfterTooManyErrorsAndFailsOnWhatItCannotLoad() throws Exception {
        String ctl = write("t2.ctl", "LOAD DATA INFILE 't2.csv' INSERT INTO TABLE t2 FIELDS TERMINATED BY WHITESPACE (id, name)");
        String data = write("t2.csv", "1   Ann\n2\n3 x y\nx Bo\n4 Cy\n");
        String userid = "USERID=LDR/secret@localhost:" + s_server.getPort() + ":ldr";
        // records without a name and the one with a name that is no number are rejected; the second stops the load
        assertEquals(SqlLoader.EX_WARN, SqlLoader.run(new String[] { userid, "CONTROL=" + ctl, "DATA=" + data, "ERRORS=1" }));
        assertEquals("1 Ann;3 x;", rows("T2"));
        assertEquals("2\nx Bo\n", read(new File(s_dir, "t2.bad")));
        assertTrue(read(new File(s_dir, "t2.log")).contains("Maximum error count exceeded"));

        // INSERT loads only into an empty table; a control file it does not read loads nothing
        assertEquals(SqlLoader.EX_FAIL, SqlLoader.run(new String[] { userid, "CONTROL=" + ctl, "DATA=" + data }));
        write("t3.ctl", "LOAD DATA INFILE 't2.csv' INTO TABLE T2 (ID, NAME)");
        assertEquals(SqlLoader.EX_FAIL, SqlLoader.run(new String[] { userid, "CONTROL=" + s_dir + "/t3.ctl" }));
        assertTrue(read(new File(s_dir, "t3.log")).contains("expected FIELDS, found ("));
        assertEquals("1 Ann;3 x;", rows("T2"));
    }

    private static String rows(String table) throws Exception {
        Connection conn = H2Bridge.connect(s_url, "LDR", "secret");
        ResultSet rs = conn.createStatement().executeQuery("SELECT * FROM " + table + " ORDER BY ID");
        StringBuilder rows = new StringBuilder();
        while (rs.next()) {
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                rows.append(i == 1 ? "" : " ").append(rs.getString(i) == null ? null : rs.getString(i).replace(" 00:00:00", ""));
            }
            rows.append(';');
        }
        conn.close();
        return rows.toString();
    }

    private static String write(String name, String text) throws Exception {
        File file = new File(s_dir, name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
