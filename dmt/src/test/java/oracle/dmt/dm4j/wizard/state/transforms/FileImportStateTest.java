/*
 * Runs the file import wizard without its pages. Before each test a schema, a kept connection
 * credential, a temporary working directory and a loader script are set up, and the data and
 * settings steps are loaded on a CSV file; importFile then adds the last pages and finishes. The
 * tests check the column names, types and sizes read from a file, the table created and its rows,
 * the control file and loader command line, and how rows that cannot load abort the import.
 */
package oracle.dmt.dm4j.wizard.state.transforms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JTable;

import oracle.dmt.dm4j.ConnectionPersistence;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DialogDriver;
import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.dm4j.browser.UserPreferences;
import oracle.dmt.dm4j.wizard.state.commonsteps.OpenFileState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FileImportDestinationState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FileImportFinishState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FileImportSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FileImportTableSettingsState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.steps.transformsteps.FileImportTableSettingsPanel;
import oracle.dmt.dm4j.wizard.validation.StateValidation;

import org.junit.Before;
import org.junit.Test;

/**
 * The file import wizard, run headless as its pages run it, on a small CSV file: the column names
 * and types are read from the file, the new table is created, the loader's control file written
 * and the loader (an outside program named in the preferences; here the stand-in of stubs/) run.
 */
public class FileImportStateTest
{
  /**
   * Temporary directory holding the input files and the loader script; as the working directory it
   * also receives the control file the import writes.
   */
  private File m_dir;
  private FileImportState m_state;
  /**
   * Settings step, kept so tests can change header, delimiter and scan options before the table
   * step loads again.
   */
  private FileImportSettingsState m_settings;
  /**
   * Table settings step, whose load reads the column names, types and sizes from the current file.
   */
  private FileImportTableSettingsState m_table;

  @Before
  public void openFile() throws Exception
  {
    StandInDatabase.connect("FI_USER");
    // the connection as the connection dialog keeps it with "Save password" off: for this run only
    ConnectionPersistence.getInstance().setDefaultConnectionName("fi");
    // The credential is kept under the name just made default, so the loader command can carry the
    // user's password for this run.
    ConnectionPersistence.keepCredential("fi", "secret".toCharArray());
    m_dir = Files.createTempDirectory("import").toFile();
    UserPreferences.getInstance().setWorkingDirectory(m_dir.getPath());
    // The loader is a shell script that runs java from this JVM's home with its class path on
    // oracle.jdbc.loader.SqlLoader, passing on all its arguments through "$@"; it needs /bin/sh.
    File loader = csv("sqlldr", "#!/bin/sh\nexec '" + System.getProperty("java.home") + "/bin/java' -cp '" +
                      System.getProperty("java.class.path") + "' oracle.jdbc.loader.SqlLoader \"$@\"\n");
    // Without the execute bit the script could not be started as a program.
    loader.setExecutable(true);
    UserPreferences.getInstance().setSQLLoaderPath(loader.getPath());
    m_state = new FileImportState(null, DM4JConnectionManager.getDbConnection());
    // With the display off, finish opens no windows.
    m_state.setDisplayUI(false);
    OpenFileState data = new OpenFileState(m_state, "D", StepType.DATA_STEP);
    m_state.addStep(StepType.DATA_STEP, data);
    m_settings = new FileImportSettingsState(m_state, "S", StepType.SETTING_STEP);
    m_state.addStep(StepType.SETTING_STEP, m_settings);
    m_table = new FileImportTableSettingsState(m_state, "T", StepType.SETTING_STEP_1);
    m_state.addStep(StepType.SETTING_STEP_1, m_table);
    data.load();
    // Header plus three rows: NOTE is empty in every row, SCORE in row 2, and CODE mixes A1, 7 and
    // B, which the type checks below rely on.
    data.setFile(csv("guests.csv", "ID,NAME,SCORE,NOTE,CODE\n1,Al,3.5,,A1\n2,Bartholomew,,,7\n3,Cy,4,,B\n"));
    m_settings.load();
  }

  /** Reads the columns, names the new table as the file and imports it, as the last pages do. */
  private void importFile(String table) throws Exception
  {
    m_table.load();
    // as the settings page does while "First row has field names" is checked
    m_settings.getFileImportAdvanceState().setSkipCount(new Integer(1));
    // The destination step is added only now, after the table settings are read, as the pages
    // reach it.
    FileImportDestinationState destination = new FileImportDestinationState(m_state, "N", StepType.SETTING_STEP_2);
    m_state.addStep(StepType.SETTING_STEP_2, destination);
    destination.load();
    // The default table name is the file name without its extension, in lower case: guests.csv
    // gives guests, late.csv gives late.
    assertEquals(table.toLowerCase(), destination.getNewTableName());
    destination.setNewTableName(table);
    FileImportFinishState finish = new FileImportFinishState(m_state, "F", StepType.FINISH_STEP);
    m_state.addStep(StepType.FINISH_STEP, finish);
    finish.load();
    // finish creates the table, writes fileimport.ctl into the working directory and runs the
    // loader script.
    m_state.finish(new Vector());
  }

  @Test
  public void createsTheTableAndLoadsTheRows() throws Exception
  {
    importFile("GUESTS");
    Connection conn = DM4JConnectionManager.getDbConnection();
    ResultSet rs = conn.createStatement().executeQuery(
      "SELECT COLUMN_NAME, DATA_TYPE, DATA_LENGTH FROM ALL_TAB_COLUMNS WHERE OWNER = 'FI_USER' " +
      "AND TABLE_NAME = 'GUESTS' ORDER BY COLUMN_ID");
    StringBuffer columns = new StringBuffer();
    while (rs.next())
      columns.append(rs.getString(1)).append(' ').append(rs.getString(2)).append(';');
    // SCORE is NUMBER though row 2 leaves it empty, NOTE is text though it is empty throughout,
    // and CODE is text because A1 and B are not numbers.
    assertEquals("ID NUMBER;NAME VARCHAR2;SCORE NUMBER;NOTE VARCHAR2;CODE VARCHAR2;", columns.toString());
    rs = conn.createStatement().executeQuery("SELECT * FROM GUESTS ORDER BY ID");
    StringBuffer rows = new StringBuffer();
    while (rs.next())
      rows.append(rs.getInt(1)).append(' ').append(rs.getString(2)).append(' ').append(rs.getString(3)).append(' ')
          .append(rs.getString(4)).append(' ').append(rs.getString(5)).append(';');
    conn.close();
    // Empty fields load as null; SCORE reads back as 3.5 and 4 through getString.
    assertEquals("1 Al 3.5 null A1;2 Bartholomew null null 7;3 Cy 4 null B;", rows.toString());
    String control = new String(Files.readAllBytes(new File(m_dir, "fileimport.ctl").toPath()));
    assertTrue(control, control.startsWith("LOAD DATA CHARACTERSET "));
    // The control file names the data file relative to the working directory and appends into the
    // quoted table; text columns get CHAR(4000), the size read for them.
    assertTrue(control, control.contains(" INFILE 'guests.csv'  APPEND INTO TABLE \"GUESTS\" FIELDS TERMINATED BY ',' " +
                                         " TRAILING NULLCOLS ( \"ID\", \"NAME\" CHAR(4000) ,"));
    String command = m_state.m_director.getConstructExecFileImport();
    // The command starts with the loader path from the preferences, two spaces, then USERID with
    // the user, the kept password and a connect descriptor for this database's port.
    assertTrue(command, command.startsWith(new File(m_dir, "sqlldr").getPath() + "  USERID='FI_USER/secret@(DESCRIPTION="));
    assertTrue(command, command.contains("(HOST=localhost)(PORT=" + StandInDatabase.port() + ")))(CONNECT_DATA=(SID=test)))'"));
    assertTrue(command, command.contains(" ,CONTROL='" + new File(m_dir, "fileimport.ctl") + "' ,LOG="));
    // SKIP=1 comes from the skip count set in importFile, so the header row is not loaded as data.
    assertTrue(command, command.contains(" ,DATA='" + new File(m_dir, "guests.csv") + "'  ,SKIP=1  ,ERRORS=50"));
    assertFalse(m_state.isAborted());
    // For this full load the recorded exit value is 0 and the state is not aborted.
    assertEquals(0, m_state.getExistValue());
  }

  @Test
  public void rowsTheTableCannotTakeAreLeftOutAndTheImportFails() throws Exception
  {
    // the types come from the rows scanned: a later ID that is no number cannot be loaded
    m_settings.getFileImportAdvanceState().setRowsToScan(new Integer(2));
    ((OpenFileState)m_state.getStep(StepType.DATA_STEP)).setFile(csv("late.csv", "ID,NAME\n1,Al\n2,Bo\nx,Cy\n4,Di\n"));
    // With only two rows scanned, ID is typed NUMBER from 1 and 2, so the row x,Cy cannot load and
    // the import is aborted with a validation.
    importFile("LATE");
    assertTrue(m_state.isAborted());
    String message = ((StateValidation)m_state.getValidations().get(0)).getCauseMessage();
    assertTrue(message, message.startsWith("Not all data can be loaded"));
    ResultSet rs = DM4JConnectionManager.getDbConnection().createStatement().executeQuery(
      "SELECT LISTAGG(NAME, ',') WITHIN GROUP (ORDER BY ID) FROM LATE");
    rs.next();
    // The rows before and after the bad one are loaded; sorted by ID the names are Al, Bo and Di,
    // without Cy.
    assertEquals("Al,Bo,Di", rs.getString(1));
    rs.getStatement().getConnection().close();
  }

  @Test
  public void readsColumnNamesAndTypesFromTheFile() throws Exception
  {
    // Loading the table step alone reads names and types without importing anything.
    m_table.load();
    assertArrayEquals(new String[] { "\"ID\"", "\"NAME\"", "\"SCORE\"", "\"NOTE\"", "\"CODE\"" }, m_table.getFieldNames());
    // a column is a number when all its values are; an empty column is text
    assertArrayEquals(new String[] { "NUMBER", "VARCHAR2(SIZE)", "NUMBER", "VARCHAR2(SIZE)", "VARCHAR2(SIZE)" },
                      m_table.getFieldDataTypes());
    // Sizes are N/A for the NUMBER columns and 4000 for each text column.
    assertArrayEquals(new String[] { "N/A", "4000", "N/A", "4000", "4000" }, m_table.getFieldSizes());

    ((OpenFileState)m_state.getStep(StepType.DATA_STEP)).setFile(csv("plain.txt", "1;x\n2;y\n"));
    // Both settings change before the reload: with no header the columns are named NAME0 and NAME1
    // by position, and ';' splits 1;x into a number and a text column.
    m_settings.setHasColumnHeader(false);
    m_settings.setFieldDelimiter(";");
    m_table.load();
    assertArrayEquals(new String[] { "\"NAME0\"", "\"NAME1\"" }, m_table.getFieldNames());
    assertArrayEquals(new String[] { "NUMBER", "VARCHAR2(SIZE)" }, m_table.getFieldDataTypes());
  }

  /** A size typed that is no number falls back to the default; the rows after it are kept. */
  @Test
  public void aSizeThatIsNoNumberKeepsTheLaterRows() throws Exception
  {
    m_table.load();
    // The page built on the step shows the columns in a JTable.
    FileImportTableSettingsPanel page = new FileImportTableSettingsPanel(m_table);
    page.init();
    // The driver presses OK on each dialog that opens while the size is entered.
    DialogDriver driver = new DialogDriver(new DialogDriver.Handler()
    {
      public void handle(JDialog dialog)
      {
        DialogDriver.press(dialog, "OK");
      }
    });
    // Puts 'abc' into row 1, column 2 of the page's table model.
    DialogDriver.find(page, JTable.class).getModel().setValueAt("abc", 1, 2);
    driver.interrupt();
    assertArrayEquals(new String[] { "\"ID\"", "\"NAME\"", "\"SCORE\"", "\"NOTE\"", "\"CODE\"" }, m_table.getFieldNames());
    // All five names remain and NAME keeps the default size 4000, so no column after it was
    // dropped.
    assertArrayEquals(new String[] { "N/A", "4000", "N/A", "4000", "4000" }, m_table.getFieldSizes());
  }

  /** An empty first field is a column of its own: the names and types after it keep their places. */
  @Test
  public void anEmptyFirstFieldKeepsTheColumnsInPlace() throws Exception
  {
    ((OpenFileState)m_state.getStep(StepType.DATA_STEP)).setFile(csv("lead.csv", ",NAME,SCORE\n,Al,3.5\n,Bo,4\n"));
    // The first header field is empty and so are its values: that column is named NONE0 by
    // position and typed text, while NAME and SCORE keep their places.
    m_table.load();
    assertArrayEquals(new String[] { "\"NONE0\"", "\"NAME\"", "\"SCORE\"" }, m_table.getFieldNames());
    assertArrayEquals(new String[] { "VARCHAR2(SIZE)", "VARCHAR2(SIZE)", "NUMBER" }, m_table.getFieldDataTypes());
  }

  private File csv(String name, String text) throws Exception
  {
    File file = new File(m_dir, name);
    // Writes the text as UTF-8 into the temporary directory; used for the loader script as well as
    // the data files.
    Files.write(file.toPath(), text.getBytes("UTF-8"));
    return file;
  }
}
