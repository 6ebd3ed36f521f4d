/*
 * Loads a text file into a database table through an external loader program. construct() turns
 * the wizard's data, settings, advanced, table-settings and destination steps into three texts:
 * the control file, an optional CREATE TABLE statement, and a loader command line whose connection
 * placeholders are still open. run() resolves host, port and SID, writes the control file, creates
 * the new table if asked, fills those placeholders and calls exec_command. exec_command runs the
 * loader, waits, and counts the target table's rows to decide whether to throw. construct() must
 * come first, since run() reads the step references and texts it stores.
 */
package oracle.dmt.dm4j.wizard.director.transforms;

import java.io.File;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.dmt.dm4j.ConnectionPersistence;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.UserPreferences;
import oracle.dmt.dm4j.wizard.director.DM4JDirectorInterface;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.commonsteps.OpenFileState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FileImportAdvanceState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FileImportDestinationState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FileImportSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FileImportTableSettingsState;
import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * Each instance serves one import. Its fields hold the step references and generated texts that
 * construct(), run() and exec_command() share, so the same instance must be used across those
 * calls.
 */
public class FileImportDirector implements DM4JDirectorInterface
  {

  // step and data
  private WizardState     m_state;

  // control file
  String SQLLDR                   = "{SQLLDR} ";
  /**
   * Placeholder for the working directory. In EXEC_FILE_IMPORT it is directly followed by the
   * control and log file names, so construct() replaces it with the directory plus a trailing
   * separator.
   */
  String WORKING_DIR              = "{WORKING_DIR}";
  String CONTROL_FILE             = "fileimport.ctl";
  String LOG_FILE                 = "fileimport.log";
  /**
   * Default separator. construct() sets it per OS, and run() reuses that value to build the
   * control file path, so the written file and the CONTROL= path agree on where it lives.
   */
  String DIR_SEPERATOR            = "\\";
  /**
   * Holds only the placeholder text when TEXT_CONTROL_FILE is initialised. construct() later
   * reassigns it to the real terminator clause, which is then substituted for the placeholder
   * already baked into the template.
   */
  String RECORD_TERMINATOR        = "{RECORD_TERMINATOR}";
  String DATA_FILE                = "{DATA_FILE}";
  /**
   * Connect descriptor template. Its {USER}, {PASSWORD}, {HOST}, {PORT} and {SID} placeholders are
   * filled only in run(), after construct() has built the rest of the command.
   */
  String CONNECTION               =
      "{USER}/{PASSWORD}@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST={HOST})(PORT={PORT})))(CONNECT_DATA=(SID={SID})))";
  /**
   * These values are read once, when the director is created. run() refreshes DBURL, HOST, PORT
   * and SID but never USER, so the user name stays the one current at construction.
   */
  String USER                     = DM4JConnectionManager.getUser();
  String DBURL                    = DM4JConnectionManager.getUrl();
  String HOST                     = DM4JConnectionManager.getHost();
  String PORT                     = DM4JConnectionManager.getPort();
  String SID                      = DM4JConnectionManager.getSid();

  // Related State
  OpenFileState                  m_openFileState;
  FileImportSettingsState        m_fileImportSettingsState;
  FileImportAdvanceState         m_fileImportAdvanceState;
  FileImportTableSettingsState   m_fileImportTableSettingsState;
  FileImportDestinationState     m_fileImportDestinationState;

  /**
   * Field initialisers run in declaration order, so this template captures the placeholder texts
   * of DATA_FILE and RECORD_TERMINATOR, not their later values. With delimiter , and enclosure "
   * it ends up like LOAD DATA CHARACTERSET X INFILE 'data.csv' APPEND INTO TABLE "T" FIELDS
   * TERMINATED BY ',' OPTIONALLY ENCLOSED BY '"' TRAILING NULLCOLS ( ... ).
   */
  String   TEXT_CONTROL_FILE = "LOAD DATA CHARACTERSET {CHARSET} INFILE '" +
                                DATA_FILE + "' " + RECORD_TERMINATOR + " " +
                                "APPEND INTO TABLE \"{TABLE_NAME}\" " +
                                "FIELDS " + "TERMINATED BY {DELIMITER} " + 
                                "{ENCLOSURE} " + 
                                "TRAILING NULLCOLS " +
                                "(" + "{TABLE_COLUMNS}" + ")";

  /**
   * CREATE TABLE template. The name is double-quoted, so it is used with the exact case and
   * spelling entered.
   */
  String   TEXT_CREATE_NEW_TABLE        = 
                                "CREATE TABLE \"{TABLE_NAME}\" " +
                                "({TABLE_COLUMNS})"; 

  /**
   * Row count query that exec_command() runs after the loader finishes. Its single COUNT(*) value
   * decides between success, partial load and failure.
   */
  String   CHECK_TEXT_CREATE_NEW_TABLE  = 
                                "SELECT COUNT(*) TOTAL FROM  \"{TABLE_NAME}\"";

  /**
   * Also built at initialisation, so it holds the literal {SQLLDR}, {USER}, {PASSWORD}, {HOST},
   * {PORT}, {SID}, {WORKING_DIR} and {DATA_FILE} placeholders. The optional {DISCARDMAX}, {SKIP},
   * {LOAD}, {ERRORS} and {DIRECT} slots each become either empty or a comma-led option such as
   * ,SKIP=2.
   */
  String   EXEC_FILE_IMPORT =
      SQLLDR + " " + "USERID=" + "'" + CONNECTION + "'" + " " + ","
          + "CONTROL=" + "'" + WORKING_DIR + CONTROL_FILE + "'" + " " + ","
          + "LOG=" + "'" + WORKING_DIR + LOG_FILE + "'" + " " + ","
          + "DATA=" + "'" + DATA_FILE + "'" + " " + "{DISCARDMAX}" + " "
          + "{SKIP}" + " " + "{LOAD}" + " " + "{ERRORS}"
          + " " + "{DIRECT}";
  // Output
  private String m_textControlFile          = "";
  private String m_textCreateNewTable          = "";
  private String m_execCreateNewTable          = "";
  private String m_execFileImport              = "";
  /**
   * Loader exit code. It is -1 until exec_command() has run, and it is set to 0 when rows were
   * loaded even though the loader reported an error.
   */
  private int m_existValue = -1;

  //////////////////////////////////////////////////////////////////////////////
  //   CONSTRUCTORS
  //////////////////////////////////////////////////////////////////////////////

  public FileImportDirector(WizardState state)
         {
         m_state = state;
         }

  ////////////////////////////////////////////////////////////////////////////

  public void construct()
              throws Exception
              {       
              // Related State
              m_openFileState             =  (OpenFileState) getWizardState().getStep(StepType.DATA_STEP);
              // Each step is fetched by StepType and cast to its expected class. A step of another
              // class makes construct() fail with ClassCastException before anything is built.
              m_fileImportSettingsState   =  (FileImportSettingsState) getWizardState().getStep(StepType.SETTING_STEP);
              // The advanced options are not a wizard step of their own; they come from the
              // settings step.
              m_fileImportAdvanceState    =  m_fileImportSettingsState.getFileImportAdvanceState();
              m_fileImportTableSettingsState   =  (FileImportTableSettingsState) getWizardState().getStep(StepType.SETTING_STEP_1);
              m_fileImportDestinationState   =  (FileImportDestinationState) getWizardState().getStep(StepType.SETTING_STEP_2);

                                                                      
              // #### Construct Control File ###
                                                                        
              // array
              String[] fieldNames    =  m_fileImportTableSettingsState.getFieldNames();
              // These are parallel arrays indexed by column. The loop bound comes from fieldNames,
              // so the type, size and NULLIF arrays must be at least as long.
              String[] fieldDataTypes=  m_fileImportTableSettingsState.getFieldDataTypes();
              String[] fieldSizes    =  m_fileImportTableSettingsState.getFieldSizes();
              String[] fieldNullIfs   =  m_fileImportTableSettingsState.getFieldNullIfs();
              
              // length
              int length = fieldNames.length;
                        
              // defaults
              String textControlFile = "";
              String textCreateNewTable = "";
                
              // set directory seperator and record terminator
              if (System.getProperty("os.name").startsWith("Windows"))
                 {
                   // On Windows no terminator clause is emitted.
                   DIR_SEPERATOR = "\\";
                   RECORD_TERMINATOR = "";
                 }
              else // *NIX
                 {
                   DIR_SEPERATOR = "/";

                   // On other systems, a file flagged as having carriage returns gets a str '\r\n'
                   // clause, so records are split on CR LF; otherwise no clause is added.
                   if (m_fileImportSettingsState.getHasControlM())
                      RECORD_TERMINATOR = "\"str '\\r\\n'\"";
                   else
                      RECORD_TERMINATOR = "";
                 }

              // format fields
              textControlFile = TEXT_CONTROL_FILE;

              // convert charset
              File file = m_openFileState.getFile();
                 textControlFile =  m_fileImportTableSettingsState.getReplacedString(
                                  textControlFile, 
                                  "{CHARSET}",
                                  m_openFileState.getOraCharset());

              // Only the bare file name goes into INFILE; the full path goes into DATA= on the
              // command line.
              textControlFile = m_fileImportTableSettingsState.getReplacedString(
                                  textControlFile,
                                  "{DATA_FILE}",                                                     
                                  file.getName());
              textControlFile =  m_fileImportTableSettingsState.getReplacedString(
                                  textControlFile, 
                                  "{RECORD_TERMINATOR}",
                                  RECORD_TERMINATOR);
              // The keyword WHITESPACE is inserted unquoted, in whatever case it was given. Any
              // other delimiter is wrapped in single quotes, so , gives TERMINATED BY ','.
              if (m_fileImportSettingsState.getFieldDelimiter().equalsIgnoreCase("WHITESPACE"))
                 {
                   textControlFile = m_fileImportTableSettingsState.getReplacedString(
                                   textControlFile, 
                                   "{DELIMITER}",
                                   m_fileImportSettingsState.getFieldDelimiter());
                 }
              else
                 {
                   textControlFile = m_fileImportTableSettingsState.getReplacedString(
                                   textControlFile, 
                                   "{DELIMITER}",
                                   "'" + m_fileImportSettingsState.getFieldDelimiter() + "'");
                 }
              String enclosure = m_fileImportSettingsState.getEnclosure();
              // A single-quote enclosure is escaped to \' because it sits inside the single quotes
              // of OPTIONALLY ENCLOSED BY. A double quote needs no escape and yields OPTIONALLY
              // ENCLOSED BY '"'.
              if ("'".equals(enclosure))
                 {
                   enclosure = "\\'";
                 }
              // An empty enclosure drops the clause entirely. The length test uses the unescaped
              // value, which is empty exactly when the escaped one is.
              if (m_fileImportSettingsState.getEnclosure().length() > 0)
                 {
                   textControlFile = m_fileImportTableSettingsState.getReplacedString(
                                   textControlFile, 
                                   "{ENCLOSURE}",
                                   "OPTIONALLY ENCLOSED BY '" + enclosure + "'");
                 }
              else
                 {
                   textControlFile = m_fileImportTableSettingsState.getReplacedString(
                                   textControlFile, 
                                   "{ENCLOSURE}",
                                   "");
                 }

              // For an existing table, the template's surrounding quotes plus the inserted
              // quote-dot-quote give "SCHEMA"."TABLE". A new table is named without a schema.
              if (m_fileImportDestinationState.getUseNewTable())
                 {
                   textControlFile = m_fileImportTableSettingsState.getReplacedString(
                                   textControlFile,
                                   "{TABLE_NAME}",
                                   m_fileImportDestinationState.getNewTableName());
                 }
              else
                 {
                   textControlFile = m_fileImportTableSettingsState.getReplacedString(
                                   textControlFile,
                                   "{TABLE_NAME}",
                                   m_fileImportDestinationState.getSelectedSchemaName()
                                   + "\".\"" +
                                   m_fileImportDestinationState.getSelectedTableName());
                 }

              // construct column names and types                                                                        
              String tableColumns = "";
              // Builds the control file's field list. For NAME as VARCHAR2(SIZE) with size 20
              // followed by AGE as NUMBER(PRECISION,SCALE), the result is ' NAME CHAR(20) , AGE'.
              // The five sized text and raw types become CHAR(size), DATE gets its mask, and all
              // other types get no field type.
              for (int i = 0; i < length; i++)
                  {
                    tableColumns = tableColumns + " " + fieldNames[i];
                    if ((fieldDataTypes[i].equals("VARCHAR2(SIZE)"))
                      ||
                        (fieldDataTypes[i].equals("NVARCHAR2(SIZE)"))
                      ||
                        (fieldDataTypes[i].equals("CHAR(SIZE)"))
                      ||
                        (fieldDataTypes[i].equals("NCHAR(SIZE)"))
                      ||
                        (fieldDataTypes[i].equals("RAW(SIZE)")))
                    {
                      tableColumns = tableColumns 
                                      + " CHAR(" + fieldSizes[i] + ") ";
                    }
                    // For DATE columns the size entry carries the date mask, so a size of
                    // YYYY-MM-DD gives DATE 'YYYY-MM-DD'.
                    if (fieldDataTypes[i].equals("DATE"))
                    {
                      tableColumns = tableColumns 
                                      + " DATE '" + fieldSizes[i] + "'";
                    }
                    // A non-empty null marker adds a NULLIF test on the same field; marker NA on
                    // AGE gives NULLIF AGE='NA'.
                    if (fieldNullIfs[i].length() > 0)
                      tableColumns = tableColumns 
                                      + " NULLIF " + fieldNames[i] + "='" + fieldNullIfs[i] + "'";
                    // Commas go between entries only, never after the last one.
                    if (i < (length - 1) )
                       {
                        tableColumns = tableColumns + ",";
                       }
                  }

              // Stored for run(). The local textControlFile is then reused below for the CREATE
              // TABLE text.
              m_textControlFile = m_fileImportTableSettingsState.getReplacedString(
                                     textControlFile,
                                     "{TABLE_COLUMNS}",
                                     tableColumns);

              // ### Construct Create New Table ###
              if (m_fileImportDestinationState.getUseNewTable())
                 {
                   textControlFile = TEXT_CREATE_NEW_TABLE;
                   textControlFile = m_fileImportTableSettingsState.getReplacedString(
                                       textControlFile,
                                   "{TABLE_NAME}",
                                   m_fileImportDestinationState.getNewTableName());
                   // construct column names and types                                                                        
                   textCreateNewTable = "";
                   // Builds the column definitions for the new table. The SIZE token of the four
                   // character types and RAW is replaced by the size entry, so VARCHAR2(SIZE) with
                   // 30 becomes VARCHAR2(30). NUMBER(PRECISION,SCALE) takes the size entry whole,
                   // so 10,2 gives NUMBER(10,2). Any other type, such as DATE, is copied
                   // unchanged.
                   for (int i = 0; i < length; i++)
                       {
                         String dataType = "";
                         dataType = fieldDataTypes[i];
                         if (fieldDataTypes[i].equals("VARCHAR2(SIZE)"))
                         {
                          dataType 
                                      =  m_fileImportTableSettingsState.getReplacedString(
                                           fieldDataTypes[i],
                                           "SIZE",
                                           fieldSizes[i]);

                         }
                         else if (fieldDataTypes[i].equals("NVARCHAR2(SIZE)"))
                         {
                          dataType 
                                      =  m_fileImportTableSettingsState.getReplacedString(
                                           fieldDataTypes[i],
                                           "SIZE",
                                           fieldSizes[i]);
                         }
                         else if (fieldDataTypes[i].equals("CHAR(SIZE)"))
                         {
                          dataType 
                                      =  m_fileImportTableSettingsState.getReplacedString(
                                           fieldDataTypes[i],
                                           "SIZE",
                                           fieldSizes[i]);
                         }
                         else if (fieldDataTypes[i].equals("NCHAR(SIZE)"))
                         {
                          dataType 
                                      =  m_fileImportTableSettingsState.getReplacedString(
                                           fieldDataTypes[i],
                                           "SIZE",
                                           fieldSizes[i]);
                         }
                         else if (fieldDataTypes[i].equals("RAW(SIZE)"))
                         {
                          dataType 
                                      =  m_fileImportTableSettingsState.getReplacedString(
                                           fieldDataTypes[i],
                                           "SIZE",
                                           fieldSizes[i]);
                         }
                         else if (fieldDataTypes[i].equals("NUMBER(PRECISION,SCALE)"))
                         {
                          dataType 
                                      =  m_fileImportTableSettingsState.getReplacedString(
                                           fieldDataTypes[i],
                                           "PRECISION,SCALE",
                                           fieldSizes[i]);
                         }
                        // Each definition is NAME TYPE with a leading space, so two columns give '
                        // NAME VARCHAR2(30), AGE NUMBER(10,2)'.
                        textCreateNewTable = textCreateNewTable 
                                           + " " + fieldNames[i] + " " +
                                           dataType;
                       
                        if (i < (length - 1) )
                           {
                            textCreateNewTable = textCreateNewTable + ",";
                           }
                       }
                       

                   // Set only on this branch. When an existing table is the target, the field
                   // keeps its earlier value and run() does not use it.
                   m_textCreateNewTable = m_fileImportTableSettingsState.getReplacedString(
                                          textControlFile,
                                          "{TABLE_COLUMNS}",
                                          textCreateNewTable);
                 }

              ////////////////////////////////////////////////////////////
              
              // Construct Exec File Import //
                                                    
              String textExecFileImport = EXEC_FILE_IMPORT;                         
              // Path of the loader executable chosen on the open-file step.
              textExecFileImport =  m_fileImportTableSettingsState.getReplacedString(
                                    textExecFileImport,
                                    "{SQLLDR}",
                                    m_openFileState.getSqlLoader().getPath());

              // Add trailing DIR_SEPERATOR to denote directory to
              // CONTROL_FILE and LOG_FILE concatenation
              String dirname = UserPreferences.getInstance().getWorkingDirectory();
              // A missing working directory counts as empty, leaving just the separator before the
              // control and log file names.
              if (dirname == null)
                 dirname = "";
              textExecFileImport =  m_fileImportTableSettingsState.getReplacedString(
                                    textExecFileImport,
                                    "{WORKING_DIR}",
                                    dirname + DIR_SEPERATOR);
              // The data file is passed with its full path here, unlike the bare name in INFILE.
              textExecFileImport =  m_fileImportTableSettingsState.getReplacedString(
                                    textExecFileImport,
                                    "{DATA_FILE}",
                                    m_openFileState.getFile().getPath());
              // Only positive values add the option; zero or a negative value omits it and leaves
              // the loader's default. A discard maximum of 50 adds ,DISCARDMAX=50.
              if (m_fileImportAdvanceState.getDiscardMaximum().intValue() > 0)
                 {
                   textExecFileImport =  m_fileImportTableSettingsState.getReplacedString(
                                           textExecFileImport,
                                           "{DISCARDMAX}",
                                           ",DISCARDMAX=" + m_fileImportAdvanceState.getDiscardMaximum());                               
                 }
              else
                 {
                   textExecFileImport =  m_fileImportTableSettingsState.getReplacedString(
                                           textExecFileImport,
                                           "{DISCARDMAX}",
                                           "");
                 }
              // SKIP follows the same positive-only rule: a count of 1 adds ,SKIP=1, and 0 adds
              // nothing.
              if (m_fileImportAdvanceState.getSkipCount().intValue() > 0)
                 {
                   textExecFileImport =  m_fileImportTableSettingsState.getReplacedString(
                                           textExecFileImport,
                                           "{SKIP}",
                                           ",SKIP=" + m_fileImportAdvanceState.getSkipCount());                               
                 }
              else
                 {
                   textExecFileImport =  m_fileImportTableSettingsState.getReplacedString(
                                           textExecFileImport,
                                           "{SKIP}",
                                           "");
                 }
              // LOAD follows the same positive-only rule.
              if (m_fileImportAdvanceState.getLoadCount().intValue() > 0)
                 {
                   textExecFileImport =  m_fileImportTableSettingsState.getReplacedString(
                                           textExecFileImport,
                                           "{LOAD}",
                                           ",LOAD=" + m_fileImportAdvanceState.getLoadCount());                               
                 }
              else
                 {
                   textExecFileImport =  m_fileImportTableSettingsState.getReplacedString(
                                           textExecFileImport,
                                           "{LOAD}",
                                           "");
                 }
              // ERRORS follows the same rule, so a maximum of 0 leaves the loader's own error
              // limit in force.
              if (m_fileImportAdvanceState.getMaxError().intValue() > 0)
                 {
                   textExecFileImport =  m_fileImportTableSettingsState.getReplacedString(
                                           textExecFileImport,
                                           "{ERRORS}",
                                           ",ERRORS=" + m_fileImportAdvanceState.getMaxError());                               
                 }
              else
                 {
                   textExecFileImport =  m_fileImportTableSettingsState.getReplacedString(
                                           textExecFileImport,
                                           "{ERRORS}",
                                           "");
                 }
              // Direct path is a flag, added as ,DIRECT=true only when it is selected.
              if (m_fileImportAdvanceState.getUseDirectPath())
                 {
                   textExecFileImport =  m_fileImportTableSettingsState.getReplacedString(
                                           textExecFileImport,
                                           "{DIRECT}",
                                           ",DIRECT=true");                               
                 }
              else
                 {
                   textExecFileImport =  m_fileImportTableSettingsState.getReplacedString(
                                           textExecFileImport,
                                           "{DIRECT}",
                                           "");
                 }
              // Stored with its connection placeholders still open; run() fills them.
              m_execFileImport = textExecFileImport;              
              }

  ////////////////////////////////////////////////////////////////////////////

  public void run()
       throws Exception
       {

       // set Connection
       if (m_fileImportDestinationState.getUseNewTable())
           {
             // A new table goes to the manager's current connection, whose details are read again
             // at run time rather than kept from construction.
             DBURL     = DM4JConnectionManager.getUrl();
             HOST      = DM4JConnectionManager.getHost();
             PORT      = DM4JConnectionManager.getPort();
             SID       = DM4JConnectionManager.getSid();
           }
       else
           {
             // The destination string is split on colons into exactly the three parts used. A
             // value with fewer parts makes nextToken throw NoSuchElementException.
             String dest = m_fileImportDestinationState.getSelectedDBName(); // "host:port:sid"
             DBURL     = "jdbc:oracle:thin:@" + dest;
             StringTokenizer st = new StringTokenizer(dest,":");
             HOST      = st.nextToken();
             PORT      = st.nextToken();
             SID       = st.nextToken();
           }

       // The control file is written to the same working directory, separator and name that
       // construct() put into CONTROL=. Without a working directory it is written relative to the
       // process's current directory.
       String dirname = UserPreferences.getInstance().getWorkingDirectory();
       File controlFile;
       if (dirname != null)
           controlFile = new File(dirname + DIR_SEPERATOR + CONTROL_FILE);
       else
           controlFile = new File(CONTROL_FILE);
       String text   = m_textControlFile;
       // FileWriter replaces any control file left by an earlier import and uses the platform
       // default encoding.
       FileWriter fw = new FileWriter(controlFile);
       fw.write(text); 
       fw.close();

       // Create New Table If Necessary
       if (m_fileImportDestinationState.getUseNewTable())
          {
            // The table must exist before the loader runs, because the control file appends into
            // it. A failure here throws, and the loader is never started.
            exec_sql(DBURL,USER,m_textCreateNewTable);
          }

       // Run sqlldr
       char[] password = ConnectionPersistence.retrieveCredential(
                          ConnectionPersistence.getInstance().getDefaultConnectionName());
       // The connection placeholders in the command text from construct() are filled with USER,
       // the stored credential of the default connection, and the HOST, PORT and SID resolved
       // above.
       String textExecFileImport = m_execFileImport;
       textExecFileImport = m_fileImportTableSettingsState.getReplacedString(
                            textExecFileImport,
                                        "{USER}",
                                        USER);
       textExecFileImport = m_fileImportTableSettingsState.getReplacedString(
                                        textExecFileImport,
                                        "{PASSWORD}",
                                        password);
       textExecFileImport = m_fileImportTableSettingsState.getReplacedString(
                              textExecFileImport,
                                        "{HOST}",
                                        HOST);
       textExecFileImport = m_fileImportTableSettingsState.getReplacedString(
                                        textExecFileImport,
                                        "{PORT}",
                                        PORT);
       textExecFileImport = m_fileImportTableSettingsState.getReplacedString(
                                        textExecFileImport,
                                        "{SID}",
                                        SID);
       // The field now holds the finished command, so getConstructExecFileImport() returns it. A
       // second run() without a new construct() finds no placeholders left to fill.
       m_execFileImport = textExecFileImport;
       
       // Any exception from exec_command propagates out of run().
       exec_command(m_execFileImport);
       }

  ////////////////////////////////////////////////////////////////////////////

  public String getConstructExecCreateNewTable()
                throws Exception
           {
           return m_execCreateNewTable;
           }

  ////////////////////////////////////////////////////////////////////////////

  public String getConstructExecFileImport()
                throws Exception
           {
           // Before run() this is the command with its connection placeholders open; after run()
           // it is the finished command.
           return m_execFileImport;
           }

  ////////////////////////////////////////////////////////////////////////////

  public String getConstructResults()
                throws Exception
           {
           // Fixed result name, the same whatever the outcome of the import.
           return "file_import";
           }

  ////////////////////////////////////////////////////////////////////////////

  public void clear()
       throws Exception
       {
       // Only these two fields are reset. The control file text, the CREATE TABLE text and
       // m_existValue keep their values until the next construct() or exec_command().
       m_execCreateNewTable                = "";      
       m_execFileImport                    = "";
       }

  ////////////////////////////////////////////////////////////////////////////

  public void exec_command(String command)
                 throws Exception
                 {

                 // The shell is chosen by exact OS name. Windows NT and Windows 2000 use cmd.exe
                 // /C and Windows 95 uses command.com /C, so a shell parses the whole command
                 // string. Every other name, including Windows names that construct() matches by
                 // prefix, goes to Runtime.exec(String), which splits the command on whitespace
                 // without regard to quotes.
                 Runtime runtime = Runtime.getRuntime();
                 Process process = null;
                 String os_type = System.getProperty("os.name");

                 if (os_type.equals("Windows NT"))
                 {
                   String[] commands = new String[3];
                   commands[0] = "cmd.exe";
                   commands[1] = "/C";
                   commands[2] = command;
                   process = runtime.exec(commands);
                 }
                 else if (os_type.equals("Windows 95"))
                 {
                   String[] commands = new String[3];
                   commands[0] = "command.com";
                   commands[1] = "/C";
                   commands[2] = command;
                   process = runtime.exec(commands);
                 }
                 else if (os_type.equals("Windows 2000"))
                 {

                   System.out.println ("DEBUG: Windows 2000");

                   String[] commands = new String[3];
                   commands[0] = "cmd.exe";
                   commands[1] = "/C";
                   commands[2] = command;
                   process = runtime.exec(commands);

                   System.out.println ("process ID:" + process);
                 }
                 else
                 {
                   process = runtime.exec(command);
                 }

                 // any error message?
                 StreamGobbler errorGobbler  = new 
                            StreamGobbler(process.getErrorStream(), "ERROR");

                 // any output?
                 StreamGobbler outputGobbler = new
                           StreamGobbler(process.getInputStream(), "OUTPUT");

                 // kick them off
                 errorGobbler.start();
                 // Both readers are started before waitFor(), which blocks until the loader exits.
                 outputGobbler.start();

                 // any error???
                 int exitVal = process.waitFor();

                 System.out.println("ExitValue(0=success, others=error):" + exitVal);

                 // Kept for getExistValue(); the partial-load branch below may overwrite it with
                 // 0.
                 m_existValue = exitVal;

                 // Check return the target table value
                 int returnTableValue = -1;
                 // Outcome codes of the row count check: 0 means rows are present, -1 means the
                 // table is empty, and -2 means the count could not be obtained.
                 int EMPTY_TABLE = -1;
                 int NO_TABLE = -2;
                 int NO_ERROR = 0;
                 // The table is named exactly as in the control file, quoted and schema-qualified
                 // for an existing table.
                 String checkTable = CHECK_TEXT_CREATE_NEW_TABLE;
                 if (m_fileImportDestinationState.getUseNewTable())
                     {
                     checkTable = m_fileImportTableSettingsState.getReplacedString(
                                      checkTable,
                                      "{TABLE_NAME}",
                                      m_fileImportDestinationState.getNewTableName());
                     }
                 else
                     {
                     checkTable = m_fileImportTableSettingsState.getReplacedString(
                                      checkTable,
                                          "{TABLE_NAME}",
                                          m_fileImportDestinationState.getSelectedSchemaName()
                                          + "\".\"" +
                                          m_fileImportDestinationState.getSelectedTableName());
                     }

                  returnTableValue = NO_ERROR;
                  try
                  {
                    // The count uses the manager's default connection, and the first column of the
                    // first row is cast to BigDecimal. Any failure, whether no connection, a
                    // missing table or an unexpected type, lands in the catch as NO_TABLE.
                    Connection con = DM4JConnectionManager.getDbConnection();
                    Vector results;
                    results = getVectorData(con,checkTable);
                    BigDecimal totalRecords = (BigDecimal) ((Object[]) results.get(0))[0];
                    // Zero rows after the load counts as EMPTY_TABLE, even when the loader exited
                    // with 0.
                    if (totalRecords.intValue() > 0 ) returnTableValue = NO_ERROR; else returnTableValue = EMPTY_TABLE;
                  }
                  catch (Exception e)
                  {
                    System.out.println("Failed to obain java.sql.Connection to check table status");
                    returnTableValue = NO_TABLE;
                  }

                 System.out.println
                 ("returnTableValue(0=NO_ERROR, -1=EMPTY_TABLE, -2=NO_TABLE):" +
                  returnTableValue);

                 // if empty or... no table, cancel everything !
                 if((returnTableValue == EMPTY_TABLE) | (returnTableValue == NO_TABLE))
                 {
                  // An empty or uncountable table fails the whole import whatever the exit code,
                  // with the command and the error reader's message in the exception. Exit 0 with
                  // 0 rows lands here, while exit 0 with 500 rows returns normally.
                  String errmsg  = "Unable to execute " + command + "\n";
                  errmsg  = errmsg + errorGobbler.getMessage();
                  throw new Exception(errmsg);
                 }

                 // if any error on sqlldr for non-empty table, add warnings on top of table
                 else if (returnTableValue == NO_ERROR && exitVal != 0)
                 {
                  // Rows were loaded but the loader reported errors, for example exit 2 with 480
                  // rows. getExistValue() then reads 0 while the thrown message points to the log
                  // file.
                  m_existValue = 0; // set flag to 0 to allow change of error code
                  String errmsg  = "Not all data can be loaded, please view log file for more information.\n";
                  errmsg  = errmsg + errorGobbler.getMessage();
                  throw new Exception(errmsg);
                 }

                 }

  /////////////////////////////////////////////////////////////////////////////

  public void exec_sql(String dburl, String user, String query)
                 throws Exception
                 {
                 // Runs one statement on the connection manager's connection. Any failure is
                 // printed and rethrown as a new Exception carrying the statement text and the
                 // original exception's text.
                 Connection con = null;
                 try {
                     con = DM4JConnectionManager.getDbConnection();

                     Statement st = con.createStatement();
                     st.execute(query);
                     st.close();
                     con.close();

                     } 
                 catch (Exception e)
                    {
                    String errmsg  = "Unable to execute " + query + "\n";
                           errmsg  = errmsg + e;

                    System.out.println ("ERROR : " + e);

                    throw new Exception(errmsg);
                    }
                 finally
                 {
                 if ( null != con)
                    {
                    // Errors from this close are swallowed, so the exception from the catch block
                    // is the one that propagates.
                    try { con.close(); } catch ( Exception ee) {}
                    }
                 }
                 }

  /////////////////////////////////////////////////////////////////////////////

  public static Vector getVectorData (Connection con, String selectStmt)
                                        throws Exception
             {
             // data members
             Statement statement        = null;
             // Returns one Object[] per result row, each as long as the column count and filled
             // with getObject in column order. A query with no rows yields an empty Vector.
             ResultSet rs               = null;
             Vector listCols            = new Vector();
             Object[] listColArray;
             int noOfColumns            = 0;
             int rowCount               = 0;
             
		     try 
		         {
			     statement = con.createStatement();

			     rs = statement.executeQuery(selectStmt);

                 // Determine the number of columns.
                 noOfColumns = rs.getMetaData().getColumnCount();

                 // Iterate through rows returned
                 while ( rs.next() )
                       {
                       rowCount++;
                       // Determine the number of columns to display and
                       // create an Object array.
                       listColArray = new Object[noOfColumns];
       
                       // Iterate through the columns in a row and store
                       // results to an Object array.
                       for (int i=0; i < noOfColumns; i++)
                           {
                           // JDBC columns values are numbered starting with
                           // 1, not 0.
                           listColArray[i] = rs.getObject(i + 1);
                           }
               
                       // Add the Object array to a Vector (list).
                       listCols.addElement(listColArray);
                       }
               
                   rs.close();
                   rs = null;
        		   statement.close();
        		   statement = null;
		         }
		     catch (SQLException e)
		          {		      
                  throw e;
                  }
            catch (Exception e)
                  {
                  throw e;
		          }
      	    
    	// Return the Vector holding one Object array per row.
    	return listCols;
		
    	}

  ////////////////////////////////////////////////////////////////////////////

  protected WizardState getWizardState() { return m_state; }

  ////////////////////////////////////////////////////////////////////////////

  public int getExistValue() { return m_existValue; }

}
