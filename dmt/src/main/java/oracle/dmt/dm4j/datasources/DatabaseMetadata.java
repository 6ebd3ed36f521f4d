/*
 * Static JDBC helpers that read Oracle data-dictionary views (USER_*, ALL_*, ALL_TAB_PRIVS,
 * ALL_DEPENDENCIES, CTX_*) to list schemas, tables, views, columns, indexes and comments, and that
 * build or run DDL for tables, views, CONTEXT text indexes and text-mining feature tables. No
 * state is shared between calls; the only fields are constant SQL fragments and column labels.
 * Methods that reach the database take their Connection from the caller, except the one-argument
 * getODMrTextLookupTable, which opens and closes its own. Most listing methods branch on whether
 * the schema equals DM4JConnectionManager.getUser(): the USER_* views are queried directly,
 * otherwise ALL_* views are filtered by a bound owner. Methods named get...SQL return script text
 * with names escaped twice, for nesting inside execute immediate literals, while the executing
 * methods escape them once.
 */
package oracle.dmt.dm4j.datasources;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.tree.node.JLabelNode;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/** This class uses direct JDBC calls to get database metadata such as
 * listing of table/column names, comments, etc. **/
public class DatabaseMetadata {

  private static String ODM_SCHEMA_NAME = "ODM";
  private static String SYS_SCHEMA_NAME = "SYS";
  private static String SELECT_CATALOG_ROLE_SCHEMA_NAME = "SELECT_CATALOG_ROLE";
  private static String PUBLIC_SCHEMA_NAME = "PUBLIC";
  private static String ALL_TAB_PRIVS = "all_tab_privs";
  /**
   * Object types passed to the USER_OBJECTS queries below, turned into a quoted IN list by
   * addObjectTypes, to collect every name already used by these kinds of object.
   */
  private static String[] m_TableSpaceObjectTypes = {"SYNONYM", "TABLE", "VIEW", "SEQUENCE", "PROCEDURE", "PACKAGE", "PACKAGE_BODY","PROGRAM","TYPE BODY","TYPE","FUNCTION","JOB","UNDEFINED","INDEX PARTITION","TABLE PARTITION","MATERIALIZE VIEW"};
  /**
   * Column labels used both to build queries and to read result sets by name, so a label here must
   * match the selected column or its alias.
   */
  private static String GRANTOR = "GRANTOR";
  private static String GRANTEE = "GRANTEE";
  private static String TABLE_NAME = "TABLE_NAME";
  private static String PRIVILEGE = "PRIVILEGE";
  private static String COLUMN_NAME = "COLUMN_NAME";
  private static String COMMENTS = "COMMENTS";
  private static String INDEX_NAME = "INDEX_NAME";
  private static String OWNER = "OWNER";

  private final static String ESCAPE_STRING =
    " ESCAPE '@' ";
  private final static String EXCLUDE_TABLES_STRING =
    "TABLE_NAME NOT LIKE 'BIN$%'" +
    "AND TABLE_NAME NOT LIKE 'DM$%'" +
    "AND TABLE_NAME NOT LIKE 'DM4J$%'" +
    "AND TABLE_NAME NOT LIKE 'DR$%'" +
    "AND TABLE_NAME NOT LIKE 'Z__@___@___@___%'" + ESCAPE_STRING +
    "AND TABLE_NAME NOT LIKE 'ODMNUM@_%'" + ESCAPE_STRING +
    "AND TABLE_NAME NOT LIKE 'EUL_GW_%'" + ESCAPE_STRING +
    "AND TABLE_NAME NOT LIKE 'SYS_IOT_%'" + ESCAPE_STRING +
    "AND TABLE_NAME NOT LIKE 'ODMCAT@_%'" + ESCAPE_STRING;
  /**
   * Same exclusions with the T. alias, needed where the table source is joined to comment views
   * that also have a TABLE_NAME column, which would make the bare name ambiguous.
   */
  private final static String QUALIFIED_EXCLUDE_TABLES_STRING =
    "T.TABLE_NAME NOT LIKE 'BIN$%'" +
    "AND T.TABLE_NAME NOT LIKE 'DM$%'" +
    "AND T.TABLE_NAME NOT LIKE 'DM4J$%'" +
    "AND T.TABLE_NAME NOT LIKE 'DR$%'" +
    "AND T.TABLE_NAME NOT LIKE 'Z__@___@___@___%'" + ESCAPE_STRING +
    "AND T.TABLE_NAME NOT LIKE 'ODMNUM@_%'" + ESCAPE_STRING +
    "AND T.TABLE_NAME NOT LIKE 'EUL_GW_%'" + ESCAPE_STRING +
    "AND T.TABLE_NAME NOT LIKE 'SYS_IOT_%'" + ESCAPE_STRING +
    "AND T.TABLE_NAME NOT LIKE 'ODMCAT@_%'" + ESCAPE_STRING;
  /**
   * View-name exclusions for the DM$ and DM4J$ prefixes; '$' has no special meaning in LIKE, so no
   * ESCAPE clause is needed.
   */
  private final static String EXCLUDE_VIEWS_STRING =
    "VIEW_NAME NOT LIKE 'DM$%'" +
    "AND VIEW_NAME NOT LIKE 'DM4J$%'" ;
  /**
   * Same text as EXCLUDE_VIEWS_STRING, with no alias. The folder queries accept it because
   * VIEW_NAME only exists on the view source they join.
   */
  private final static String QUALIFIED_EXCLUDE_VIEWS_STRING =
    "VIEW_NAME NOT LIKE 'DM$%'" +
    "AND VIEW_NAME NOT LIKE 'DM4J$%'" ;


  /** Replaces every occurrence of inSub in baseString with outSub */
  public static String getReplacedString(String baseString, String inSub,
                                         String outSub ) {
    // start marks the first character of baseString not yet copied into the buffer.
    int start = 0;
    int findIndex = 0;
    int lastIndex = 0;
    StringBuffer buffer = new StringBuffer();

    // With an empty inSub, indexOf would match at start on every pass and start would never
    // advance, so the loop is skipped and baseString comes back unchanged.
    if (inSub.length() > 0) {
      // Example with inSub "'" and outSub "''" on "a'b'c": matches at 1 and 3 copy "a", then "b",
      // each followed by "''", and start ends at 4.
      while ( (findIndex = baseString.indexOf(inSub, start)) >= 0 ) {
        buffer.append(baseString.substring(start, findIndex));
        buffer.append(outSub);
        start = findIndex + inSub.length();
      }
    }

    // Copies the tail after the last match, or the whole string when nothing matched; the example
    // gives "a''b''c".
    buffer.append(baseString.substring(start));
    return buffer.toString();
  }

  /** Doubles the double quotes inside a name that is put between double quotes */
  private static String escapeIdentifier(String name) {
    // Example: my"tab becomes my""tab, so wrapping it in double quotes still names one identifier.
    // null passes through.
    return name == null ? null : getReplacedString(name, "\"", "\"\"");
  }

  /** Doubles the single quotes inside a value that is put between single quotes */
  private static String escapeLiteral(String value) {
    // Example: O'Hare becomes O''Hare, which reads back as O'Hare inside a single-quoted SQL
    // literal. null passes through.
    return value == null ? null : getReplacedString(value, "'", "''");
  }


  /**
   * Builds DROP TABLE or DROP VIEW for a schema-qualified name. Surrounding double quotes are
   * trimmed from both parts, which are then escaped and re-quoted, so the name is used with its
   * exact case.
   */
  private static void dropTableOrView( Connection dbConnection,
               String schemaName,
               String dbName,
                 boolean bIsTable )
    throws SQLException, Exception{

    PreparedStatement stmt = null;
    String sResult = null;
    ResultSet rs = null;
    String sql = null;
    try {

      sql = null;

      // PURGE is only added for tables, so a dropped table skips the Oracle recycle bin; DROP VIEW
      // takes no such clause.
      if ( bIsTable ) {

        sql = new StringBuffer()
          .append("DROP TABLE ")
            .append("\"").append(escapeIdentifier(DM4JStringUtils.trimDoubleQuotes(schemaName))).append("\".")
              .append("\"")
                .append(escapeIdentifier(DM4JStringUtils.trimDoubleQuotes(dbName)))
                  .append("\"")
          .append(" PURGE").toString();

      }
      else {

        sql = new StringBuffer()
          .append("DROP VIEW ")
            .append("\"").append(escapeIdentifier(DM4JStringUtils.trimDoubleQuotes(schemaName))).append("\".")
              .append("\"")
                .append(escapeIdentifier(DM4JStringUtils.trimDoubleQuotes(dbName)))
                  .append("\"")
          .toString();

      }

      // The statement is run through executeQuery. Any SQLException propagates after the finally
      // block, and errors while closing are swallowed so they do not hide it.
      stmt = dbConnection.prepareStatement( sql );
      rs = stmt.executeQuery();
    } finally {
      if (stmt != null)
        try {
          stmt.close();
        } catch ( Exception e ) {
          ;
        }
      if (rs != null)
        try {
          rs.close();
        } catch ( Exception e ) {
          ;
        }
    }
  }

  /*** Creates a table */
  public static void createTableAs( Connection dbConnection,
                                    String srcSchemaName, String srcTableName,
                                    String retSchemaName, String retTableName  )
    throws SQLException{

    ResultSet rs = null;
    PreparedStatement stmt = null;
    // Every name is trimmed of surrounding double quotes, then has inner quotes doubled, before
    // being placed between quotes. Example: retTableName "\"My\"\"T\"" is trimmed to My""T,
    // depending on DM4JStringUtils, and both the target and the source keep their exact case.
    String sql =
      MessageFormat.format("create table \"{0}\".\"{1}\" as select * from \"{2}\".\"{3}\" ",
               new String[] {
                 escapeIdentifier(DM4JStringUtils.trimDoubleQuotes(retSchemaName)),
                   escapeIdentifier(DM4JStringUtils.trimDoubleQuotes(retTableName)),
                     escapeIdentifier(DM4JStringUtils.trimDoubleQuotes(srcSchemaName)),
                       escapeIdentifier(DM4JStringUtils.trimDoubleQuotes(srcTableName))} );

    // The statement is executed directly; the ResultSet local is never assigned here, so the
    // finally block only has the statement to close.
    try {
      stmt = dbConnection.prepareStatement( sql );
      stmt.execute();
    } finally {
      try { rs.close(); rs = null; } catch (Exception e) {}
      try { stmt.close(); rs = null; } catch (Exception e) {}
    }
  }

  /**
   * Returns one PL/SQL execute immediate line that copies selected columns, or all columns, into a
   * new table. The text ends in "; \n" so the caller can splice it into a larger block; nothing is
   * run here.
   */
  public static String getCreateTableAsSQL( String srcSchemaName,
              String srcTableName,
              String[] columnNames,
              String retSchemaName,
              String retTableName )
  throws Exception{

    // The DDL sits inside a single-quoted PL/SQL literal, so every value placed into it must have
    // its single quotes doubled as well as its double quotes.
    String sql =
      " execute immediate 'create table \"<outputSchemaName>\".\"<outputTableName>\" " +
      "as select <selectedColumns> from \"<inputSchemaName>\".\"<inputTableName>\"'; \n" ;
    String tmpSql = null;

    // A null column array selects "*"; otherwise each name becomes a quoted identifier, joined by
    // commas.
    if ( columnNames != null ) {

      StringBuffer tmpBuffer = new StringBuffer();

      for (int x=0; x<columnNames.length; x++) {

        // Escaping twice: column O'Hare"x becomes O'Hare""x for the identifier, then O''Hare""x
        // for the literal, so execute immediate sees "O'Hare""x".
        tmpBuffer = tmpBuffer.append(new StringBuffer().append("\"")
                                       .append(escapeLiteral(escapeIdentifier(columnNames[x])))
                                         .append("\"").toString());
        // A comma goes after every name except the last, so {"A","B"} gives "A","B".
        if ( x != (columnNames.length-1) ) {
          tmpBuffer = tmpBuffer.append(",");
        }
      }

      tmpSql =
        BrowserUtils.getReplacedString(sql, "<selectedColumns>", tmpBuffer.toString());

    }
    else {
      tmpSql =
        BrowserUtils.getReplacedString(sql, "<selectedColumns>", "*");
    }

    // Names get the same double escaping as the columns, after surrounding double quotes are
    // trimmed.
    retSchemaName = escapeLiteral(escapeIdentifier(DM4JStringUtils.trimDoubleQuotes(retSchemaName)));
    retTableName = escapeLiteral(escapeIdentifier(DM4JStringUtils.trimDoubleQuotes(retTableName)));

    srcSchemaName = escapeLiteral(escapeIdentifier(DM4JStringUtils.trimDoubleQuotes(srcSchemaName)));
    srcTableName = escapeLiteral(escapeIdentifier(DM4JStringUtils.trimDoubleQuotes(srcTableName)));
    // Placeholders are filled one at a time through BrowserUtils.getReplacedString, after the
    // column list is already in place.
    tmpSql =
      BrowserUtils.getReplacedString(tmpSql, "<outputSchemaName>", retSchemaName);
    tmpSql =
      BrowserUtils.getReplacedString(tmpSql, "<outputTableName>", retTableName);
    tmpSql =
      BrowserUtils.getReplacedString(tmpSql, "<inputSchemaName>", srcSchemaName);
    tmpSql =
      BrowserUtils.getReplacedString(tmpSql, "<inputTableName>", srcTableName);

    return tmpSql;
  }

  public static String getCreateTableAsSQL( String srcSchemaName,
              String srcTableName,
              String retSchemaName,
              String retTableName )
  throws Exception{

    // Passes null columns, so the generated statement selects "*".
    return getCreateTableAsSQL
      ( srcSchemaName, srcTableName, null, retSchemaName, retTableName );

  }

  /*** Creates a view */
  public static void createViewAs( Connection dbConnection,
                 String selectStmt,
                 String schemaName,
                 String viewName  )
    throws SQLException{

    ResultSet rs = null;
    PreparedStatement stmt = null;
    // Only the view name is built here; the quoted schema and view name are escaped the same way
    // as in createTableAs.
    String sql = MessageFormat.format("create view \"{0}\".\"{1}\" as ",
                      new String[] {
                    escapeIdentifier(DM4JStringUtils.trimDoubleQuotes(schemaName)),
                      escapeIdentifier(DM4JStringUtils.trimDoubleQuotes(viewName))});
    // selectStmt is appended as given and must be a complete SELECT; nothing in it is escaped.
    sql = new StringBuffer().append( sql ).append(selectStmt).toString();

    try {
      stmt = dbConnection.prepareStatement( sql );
      stmt.execute();
    } finally {
      try { rs.close(); rs = null; } catch (Exception e) {}
      try { stmt.close(); rs = null; } catch (Exception e) {}
    }
  }

  /**
   * Creates an Oracle Text CONTEXT index with the fixed name BPRESS_CTX1 in the given schema, so a
   * second call for the same schema meets an existing index name. PARAMETERS('nopopulate') creates
   * the index without indexing the existing rows.
   */
  public static void createIndex(Connection dbConnection,
                String schemaName,
                String tableName,
                String target_col) throws Exception {

    PreparedStatement stmt = null;
    String sResult = null;
    ResultSet rs = null;
    // target_col is escaped but not trimmed of double quotes, unlike the schema and table names,
    // so it must be passed as the bare column name.
    String sql =
        new StringBuffer().append("CREATE INDEX \"")
          .append( escapeIdentifier(DM4JStringUtils.trimDoubleQuotes(schemaName))  ).append("\".BPRESS_CTX1")
            .append(" ON ")
              .append("\"").append(escapeIdentifier(DM4JStringUtils.trimDoubleQuotes(schemaName))).append("\".")
                .append("\"").append(escapeIdentifier(DM4JStringUtils.trimDoubleQuotes(tableName))).append("\" ")
                  .append("(\"").append(escapeIdentifier(target_col)).append("\") ")
                    .append("INDEXTYPE IS CTXSYS.CONTEXT")
                      .append(" PARAMETERS('nopopulate')")
                        .toString();

    try {
      stmt = dbConnection.prepareStatement( sql );
      stmt.execute();
    } finally {

      try { rs.close(); rs = null; } catch (Exception e) {}
      try { stmt.close(); rs = null; } catch (Exception e) {}
    }
  }

  /**
   * Same as createIndex, but with a caller-chosen index name and PARAMETERS settings.
   */
  public static void createContextIndex(Connection dbConnection,
          String indexName,
          String schemaName,
          String tableName,
          String target_col,
          String indexSettings) throws Exception {

    PreparedStatement stmt = null;
    String sResult = null;
    ResultSet rs = null;
    // The index name is uppercased and quoted, so "myIdx" becomes "MYIDX"; dropContextIndex
    // applies the same uppercasing so the two calls refer to the same index.
    String sql =
        new StringBuffer().append("CREATE INDEX \"")
          .append(escapeIdentifier(DM4JStringUtils.trimDoubleQuotes( schemaName))).append("\".")
            .append("\"").append(escapeIdentifier(indexName.toUpperCase())).append("\"")
              .append(" ON ")
                .append("\"").append(escapeIdentifier(DM4JStringUtils.trimDoubleQuotes(schemaName))).append("\".")
                  .append("\"").append(escapeIdentifier(DM4JStringUtils.trimDoubleQuotes(tableName))).append("\" ")
                    .append("(\"").append(escapeIdentifier(target_col)).append("\") ")
                      .append("INDEXTYPE IS CTXSYS.CONTEXT")
                        .append(" PARAMETERS('<settings>')")
          .toString();
    // The settings sit inside one single-quoted literal, so their quotes are doubled once, e.g.
    // a'b becomes a''b.
    sql =
      BrowserUtils.getReplacedString(sql, "<settings>", escapeLiteral(indexSettings) );

    try {
      stmt = dbConnection.prepareStatement( sql );
      stmt.execute();
    } finally {

      try { rs.close(); rs = null; } catch (Exception e) {}
      try { stmt.close(); rs = null; } catch (Exception e) {}
    }
  }

  /**
   * Script-text form of createContextIndex. Every value is additionally literal-escaped because
   * the whole statement is wrapped in execute immediate '...'.
   */
  public static String getCreateContextIndexSQL(String indexName,
                                                String schemaName,
                                                String tableName,
                                                String target_col,
                                                String indexSettings) throws Exception {

    // Identifiers are escaped for double quotes first and single quotes second; reversing the
    // order would not change the result, because each pass doubles a different character.
    String sql =
      new StringBuffer()
        .append(" execute immediate 'CREATE INDEX \"")
          .append(escapeLiteral(escapeIdentifier(DM4JStringUtils.trimDoubleQuotes( schemaName)))).append("\".")
            .append("\"").append(escapeLiteral(escapeIdentifier(indexName.toUpperCase()))).append("\"")
              .append(" ON ")
                .append("\"").append(escapeLiteral(escapeIdentifier(DM4JStringUtils.trimDoubleQuotes(schemaName)))).append("\".")
                  .append("\"").append(escapeLiteral(escapeIdentifier(DM4JStringUtils.trimDoubleQuotes(tableName)))).append("\" ")
                    .append("(\"").append(escapeLiteral(escapeIdentifier(target_col))).append("\") ")
                      .append("INDEXTYPE IS CTXSYS.CONTEXT")
                        .append(" PARAMETERS(''<settings>'')'; \n")
      .toString();

    // Settings sit in a literal nested inside another literal, written as PARAMETERS(''...''), so
    // they are escaped twice. Example: a'b becomes a''b, then a''''b, which the outer literal
    // reads as a''b and the inner one as a'b.
    sql =
      BrowserUtils.getReplacedString(sql, "<settings>", escapeLiteral(escapeLiteral(indexSettings)) );

    return sql;

  }

  /**
   * Drops an index by schema and name; the name is uppercased to match the form used by
   * createContextIndex.
   */
  public static void dropContextIndex( Connection dbConnection,
               String schemaName,
               String indexName) throws Exception {

    PreparedStatement stmt = null;
    String sResult = null;
    ResultSet rs = null;
    String sql =
        new StringBuffer().append("DROP INDEX \"")
          .append(escapeIdentifier(DM4JStringUtils.trimDoubleQuotes( schemaName))).append("\".")
            .append("\"").append(escapeIdentifier(indexName.toUpperCase())).append("\"")
              .toString();

    try {
      stmt = dbConnection.prepareStatement( sql );
      stmt.execute();
    } finally {

      try { rs.close(); rs = null; } catch (Exception e) {}
      try { stmt.close(); rs = null; } catch (Exception e) {}
    }
  }

  /**
   * Script-text form of dropContextIndex, returning one execute immediate line ending in "; \n";
   * nothing is executed here.
   */
  public static String getDropContextIndexSQL(String schemaName,
                String indexName) throws Exception {

    StringBuffer sName =
      new StringBuffer()
    .append(" execute immediate 'DROP INDEX \"")
    .append(escapeLiteral(escapeIdentifier(DM4JStringUtils.trimDoubleQuotes( schemaName)))).append("\".")
    .append("\"").append(escapeLiteral(escapeIdentifier(indexName.toUpperCase()))).append("\"'; \n") ;
    String sql = sName.toString();

    return sql;
  }

  /*** Drops a table */
  public static void dropTable( Connection dbConnection,
                                String schemaName,
                                String objectName  )
    throws SQLException, Exception{

      // Tables are always dropped with PURGE.
      dropTableOrView(dbConnection, schemaName, objectName, true );
  }
  /*** Drops a view */
  public static void dropView( Connection dbConnection,
             String schemaName,
             String objectName )
    throws SQLException, Exception{

    dropTableOrView(dbConnection, schemaName, objectName, false);
  }


  /*** Gets a list of accessible object names on which the current user has
    select permission */
  public static Vector getAccessibleSchemas(Connection dbConnection)
    throws SQLException{

    // Returns the current user first, then every other schema that has granted the current user
    // SELECT on some object, ordered by grantor name.
    Vector vector = new Vector();
    String sCurrentUser = DM4JConnectionManager.getUser();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    StringBuffer sql = new StringBuffer();

    // DISTINCT collapses many grants from one grantor into one entry; the bound parameter excludes
    // the current user, who is added separately.
    sql.append("select DISTINCT ")
      .append(GRANTOR)
        .append(" from ")
          .append("ALL_TAB_PRIVS")
            .append(" where ")
              .append(PRIVILEGE)
                .append(" = 'SELECT' AND NOT ")
                  .append(GRANTOR)
                    .append(" = ?")
                        .append(" order by ")
                          .append(GRANTOR);

    stmt = dbConnection.prepareStatement( sql.toString() );
    stmt.setString(1, sCurrentUser);
    rs = stmt.executeQuery();
    // The user name comes from DM4JConnectionManager, not from the passed connection, so the two
    // are expected to belong to the same login.
    vector.add(sCurrentUser);

    while ( rs.next() ) {
      vector.add(rs.getString(GRANTOR));
    }

    rs.close();
    stmt.close();

    return vector;
  }

  /**
   * Returns one three-element ArrayList per table or view that the named object depends on, read
   * from ALL_DEPENDENCIES; the list is empty when nothing matches.
   */
  public static Vector getDependentTables(Connection dbConnection,
            String nodeOwner,
            String nodeName )
    throws SQLException{

    Vector vector = new Vector();
    int iIndex = 0;
    ArrayList list = null;
    String sReferencedName = null;
    String sReferencedOwner = null;
    String sReferencedType = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    StringBuffer sql = new StringBuffer();

    // Owner and name are bound, so they must match the stored case exactly, usually uppercase;
    // only TABLE and VIEW dependencies are returned.
    sql.append("select ")
      .append("REFERENCED_NAME")
        .append(", ")
          .append("REFERENCED_OWNER")
            .append(", ")
              .append("REFERENCED_TYPE")
                .append(" from ")
                  .append("ALL_DEPENDENCIES")
                    .append(" where ")
                      .append("(")
                        .append("OWNER")
                          .append(" = ")
                            .append("?")
                              .append(" and ")
                                .append("NAME")
                                  .append(" = ")
                                    .append("?")
                                      .append(") ")
                                        .append("and ")
                                          .append("REFERENCED_TYPE")
                                            .append(" in(")
                                              .append("'TABLE'")
                                                .append(",")
                                                 .append("'VIEW')");

    try {

      stmt = dbConnection.prepareStatement( sql.toString() );
      stmt.setString(1, nodeOwner);
      stmt.setString(2, nodeName);
      rs = stmt.executeQuery();
      StringBuffer sb = null;


      // Each list holds the referenced name, owner and type, in that order; callers read the
      // entries by position.
      while ( rs.next() ) {

        iIndex = 0;
        list = new ArrayList(3);

        // name
        sReferencedName = rs.getString("REFERENCED_NAME");
        list.add(iIndex++, sReferencedName);

        // owner
        sReferencedOwner = rs.getString("REFERENCED_OWNER");
        list.add(iIndex++, sReferencedOwner);

        // type
        sReferencedType = rs.getString("REFERENCED_TYPE");
        list.add(iIndex++, sReferencedType);

        vector.add(list);
      }
    } finally {    
      // Both resources are closed whether or not the query failed, and close errors are ignored so
      // a query exception still propagates.
      if (null != rs)
        try {
          rs.close();
          rs = null;
        } catch (Exception e) {}

      if (null != stmt)
        try {
          stmt.close();
          stmt = null;
        } catch (Exception e) {}
    }

    return vector;
  }

  /**
   * Returns the defining query text of one view from ALL_VIEWS, or null when no view matches the
   * owner and name.
   */
  public static String getViewText(Connection dbConnection,
           String nodeOwner,
           String nodeName )
    throws SQLException{

    String text = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    StringBuffer sql = new StringBuffer();

    sql.append("select ")
      .append("TEXT")
        .append(" from ")
          .append("ALL_VIEWS")
            .append(" where ")
              .append(OWNER)
                .append(" = ")
                  .append("?")
                    .append(" and ")
                      .append("VIEW_NAME")
                        .append(" = ")
                          .append("?");
    try {
      stmt = dbConnection.prepareStatement( sql.toString() );
      stmt.setString(1, nodeOwner);
      stmt.setString(2, nodeName);
      rs = stmt.executeQuery();

      // Only the first row is read; an owner and view name identify at most one view.
      if ( rs.next() ) {
        text = rs.getString("TEXT");
      }
    } finally {
      try {
        rs.close();
        rs = null;
      } catch (Exception e) {}

      try {
        stmt.close();
        stmt = null;
      } catch (Exception e) {}
    }

    return text;
  }

  /**
   * Lists Oracle Text preference names of one class owned by indexOwner, sorted by name, from
   * CTX_PREFERENCES.
   */
  public static Vector getContextSettingsNames(Connection dbConnection,
                 String indexOwner,
                 String className)
    throws SQLException {

    // The Vector starts with room for 1000 names and grows by 500 at a time, matching the 1000-row
    // fetch size used below.
    Vector vector =new Vector(1000, 500);
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sql =
      new StringBuffer()
        .append("select PRE_NAME from CTX_PREFERENCES ")
          .append("where PRE_CLASS = ? ")
                .append("AND PRE_OWNER = ? ")
                      .append("order by PRE_NAME ").toString();

    stmt = dbConnection.prepareStatement(sql);
    // The class is uppercased, but the owner is bound as given and so must already match the
    // stored case.
    stmt.setString(1, className.toUpperCase());
    stmt.setString(2, indexOwner);
    stmt.setFetchSize(1000);
    rs = stmt.executeQuery();
    while ( rs.next() ) {
      vector.add(rs.getString("PRE_NAME"));
    }

    rs.close(); rs = null;
    stmt.close(); stmt = null;

    return vector;

  }

  /**
   * Lists the stoplist names of one owner. SPL_NAME is aliased to PRE_NAME so the read loop
   * matches the one for preferences.
   */
  public static Vector getContextSettingsStoplistNames(Connection dbConnection,
                 String indexOwner)
    throws SQLException {


    Vector vector =new Vector(1000, 500);

    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sql =
      new StringBuffer()
        .append("select SPL_NAME as PRE_NAME from CTX_STOPLISTS ")
          .append("where SPL_OWNER = ? ")
                .append(" order by SPL_NAME ").toString();

    stmt = dbConnection.prepareStatement(sql);
    stmt.setString(1, indexOwner);
    stmt.setFetchSize(1000);
    rs = stmt.executeQuery();

    while ( rs.next() ) {
      vector.add(rs.getString("PRE_NAME"));
    }

    rs.close(); rs = null;
    stmt.close(); stmt = null;

    return vector;

  }

  /**
   * Lists the section group names of one owner, aliased to PRE_NAME in the same way.
   */
  public static Vector getContextSettingsSectionNames(Connection dbConnection,
                    String indexOwner)
    throws SQLException {

    Vector vector =new Vector(1000, 500);

    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sql =
      new StringBuffer()
        .append("select SGP_NAME as PRE_NAME from CTX_SECTION_GROUPS ")
          .append("where SGP_OWNER = ? ")
                .append(" order by SGP_NAME ").toString();

    stmt = dbConnection.prepareStatement(sql);
    stmt.setString(1, indexOwner);
    stmt.setFetchSize(1000);
    rs = stmt.executeQuery();

    while ( rs.next() ) {
      vector.add(rs.getString("PRE_NAME"));
    }

    rs.close(); rs = null;
    stmt.close(); stmt = null;

    return vector;
  }

  /**
   * Returns the sorted names of all tables and views in a schema, with internal names hidden by
   * EXCLUDE_TABLES_STRING.
   */
  public static Vector getAccessableTablesAndViews(Connection dbConnection,
               String nodeName)
    throws SQLException{

    Vector vector =new Vector(1000, 500);
    StringBuffer sql = new StringBuffer();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    boolean bIsUser = false;

    // For the connected user, the USER_* views need no owner filter and take no bind parameter.
    if ( DM4JConnectionManager.getUser().equals(nodeName) ) {
      // UNION merges tables and views into one column and removes duplicates; the exclusion filter
      // is applied to the merged rows, which is why it can use the TABLE_NAME alias for views as
      // well.
      sql.append("select ")
        .append(TABLE_NAME)
          .append(" from ( ")
            .append("select ")
              .append(TABLE_NAME)
                .append(" from ")
                  .append("USER_TABLES")
                    .append(" union ")
                      .append("select ")
                        .append("VIEW_NAME as ")
                          .append(TABLE_NAME)
                            .append(" from ")
                              .append("USER_VIEWS")
                            .append(") where ")
                  .append( EXCLUDE_TABLES_STRING )
                  .append("order by ")
                    .append(TABLE_NAME)
                      .append(" ");
      bIsUser = true;
    }
    else {
      // For other schemas, OWNER is carried through the union so the outer query can filter it
      // with one bind parameter.
      sql.append("select ")
      .append(TABLE_NAME)
        .append(" from ( ")
          .append("select ")
            .append(TABLE_NAME)
              .append(", ")
                .append(OWNER)
                  .append(" from ")
                    .append( "ALL_TABLES" )
                      .append(" union ")
                        .append("select ")
                          .append("VIEW_NAME as ")
                             .append(TABLE_NAME)
                               .append(", ")
                                 .append(OWNER)
                                   .append(" from ")
                                     .append( "ALL_VIEWS" )
                                 .append(") where ")
            .append(OWNER)
              .append(" = ?")
                .append(" and ")
                  .append(EXCLUDE_TABLES_STRING)
                    .append(" order by ")
                      .append(TABLE_NAME)
                        .append(" ");
    }

    stmt = dbConnection.prepareStatement( sql.toString() );

    // A parameter is bound only when the SQL has a placeholder; binding it on the user query would
    // fail.
    if ( bIsUser==false)
      stmt.setString(1, nodeName);

    stmt.setFetchSize(1000);
    rs = stmt.executeQuery();

    while ( rs.next() )
      vector.add(rs.getString(TABLE_NAME));

    rs.close(); rs = null;
    stmt.close(); stmt = null;

    return vector;
  }

  /** Returns rows of { node, type, comments[, created] } for the tables
    * of the given schema; the created date is only given for the current user */
  public static Vector getAccessableTablesFolder(Connection dbConnection,
               String nodeName)
    throws Exception{

    // Rows are Object arrays of label node, type and comment, plus the creation date when the
    // schema is the current user's.
    Vector vector = new Vector(1000, 500);
    StringBuffer sql = new StringBuffer();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    boolean bIsUser = false;

    try {

      if ( DM4JConnectionManager.getUser().equals(nodeName) ) {

        // Outer joins (+) keep tables that have no comment or object row, with null in those
        // columns. 'TABLE' = O.OBJECT_TYPE(+) matches only the table's own object entry, so an
        // index or other object with the same name does not add a second row.
        sql.append("select T.")
          .append(TABLE_NAME)
            .append(", O.")
              .append("OBJECT_TYPE as TYPE")
                .append(", O.")
                  .append("CREATED")
                    .append(", C.")
                      .append(COMMENTS)
                        .append("  ")
                  .append(" from user_tables T, user_tab_comments C, user_objects O ")
                    .append("where ")
                      .append( QUALIFIED_EXCLUDE_TABLES_STRING )
                        .append(" AND T.TABLE_NAME = C.TABLE_NAME(+) ")
                          .append(" AND T.TABLE_NAME = O.OBJECT_NAME(+) ")
                            .append(" AND 'TABLE' = O.OBJECT_TYPE(+) ")
                              .append(" order by T.").append(TABLE_NAME)
                                .append(" ");
          bIsUser = true;
      }
      else {

        // For other schemas the type is a constant 'TABLE' and no CREATED column is selected; the
        // owner is bound for both the table source and the comment source.
        sql.append("select T.")
          .append(TABLE_NAME)
            .append(", ")
              .append("'TABLE' as TYPE")
            .append(", C.")
              .append(COMMENTS)
                .append("  ")
                  .append(" from all_tables T, all_tab_comments C ")
                    .append("where ")
                       .append(" T.OWNER = ?")
                         .append(" AND ")
                          .append(" C.OWNER = ?")
                            .append(" AND ")
                              .append( QUALIFIED_EXCLUDE_TABLES_STRING )
                                .append(" AND T.TABLE_NAME = C.TABLE_NAME(+) ")
                                   .append(" AND C.TABLE_TYPE = 'TABLE' ")
                                     .append(" order by T.").append(TABLE_NAME)
                                       .append(" ");
      }

      stmt = dbConnection.prepareStatement( sql.toString() );

      // Two placeholders, one for T.OWNER and one for C.OWNER, both set to the schema name.
      if ( bIsUser==false) {
        stmt.setString(1, nodeName);
        stmt.setString(2, nodeName);
      }

      stmt.setFetchSize(1000);
      rs = stmt.executeQuery();
      LeafNodeData lndData = null;

      while ( rs.next() ) {

        Object[] ooData = null;
        
        // The same test as the branch above decides the row length, so CREATED is only read from
        // the query that selects it.
        if ( DM4JConnectionManager.getUser().equals(nodeName) )
          ooData = new Object[4];
        else
          ooData = new Object[3];

        String sName = rs.getString(TABLE_NAME);
        // The tree node records the table name, the fixed type TABLE and the schema, so later
        // actions know which schema the table belongs to.
        lndData = new LeafNodeData(sName, "TABLE");
        lndData.setSchemaName(nodeName);
        ooData[0] = (new JLabelNode(lndData));
        ooData[1] = rs.getString("TYPE");
        ooData[2] = rs.getString(COMMENTS);

        if ( DM4JConnectionManager.getUser().equals(nodeName) )
        {
          ooData[3] = rs.getDate("CREATED");
        }

        vector.add(ooData);

      }

    } finally {

      try {

        // Each close is guarded by its own null check; any close failure is printed and does not
        // replace an exception already in flight.
        if (null != rs)
          rs.close();
          rs = null;

        if (null != stmt)
          stmt.close();
          stmt = null;

      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return vector;
  }

  /** Returns rows of { node, type, comments[, created] } for the views
    * of the given schema; the created date is only given for the current user */
  public static Vector getAccessableViewsFolder(Connection dbConnection,
                  String nodeName)
    throws Exception{

    // Same row layout as getAccessableTablesFolder, built from view sources.
    Vector vector = new Vector(1000, 500);
    StringBuffer sql = new StringBuffer();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    boolean bIsUser = false;

    try {
      if ( DM4JConnectionManager.getUser().equals(nodeName) ) {

        // As in the table folder query, outer joins keep views without comments, and 'VIEW' =
        // O.OBJECT_TYPE(+) limits the object match to the view itself.
        sql.append("select T.")
          .append("VIEW_NAME")
            .append(", O.")
              .append("OBJECT_TYPE as TYPE")
                .append(", O.")
                  .append("CREATED")
                    .append(", C.")
                      .append(COMMENTS)
                        .append("  ")
                  .append(" from user_views T, user_tab_comments C, user_objects O ")
                    .append("where ")
                      .append( QUALIFIED_EXCLUDE_VIEWS_STRING )
                        .append(" AND T.VIEW_NAME = C.TABLE_NAME(+) ")
                          .append(" AND T.VIEW_NAME = O.OBJECT_NAME(+) ")
                            .append(" AND 'VIEW' = O.OBJECT_TYPE(+) ")
                              .append(" order by T.")
                                .append("VIEW_NAME")
                                  .append(" ");
          bIsUser = true;
      }
      else {

        // Other schemas get a constant 'VIEW' type and three-element rows, with the owner bound
        // twice.
        sql.append("select T.")
          .append("VIEW_NAME")
            .append(", ")
              .append("'VIEW' as TYPE")
            .append(", C.")
              .append(COMMENTS)
                .append("  ")
                  .append(" from all_views T, all_tab_comments C ")
                    .append("where ")
                       .append(" T.OWNER = ?")
                         .append(" AND ")
                          .append(" C.OWNER = ?")
                            .append(" AND ")
                              .append( QUALIFIED_EXCLUDE_VIEWS_STRING )
                                .append(" AND T.VIEW_NAME = C.TABLE_NAME(+) ")
                                   .append("AND C.TABLE_TYPE = 'VIEW' ")
                                     .append(" order by T.").append("VIEW_NAME")
                                       .append(" ");
      }

      stmt = dbConnection.prepareStatement( sql.toString() );

      if ( bIsUser==false) {
        stmt.setString(1, nodeName);
        stmt.setString(2, nodeName);
      }

      stmt.setFetchSize(1000);
      rs = stmt.executeQuery();
      LeafNodeData lndData = null;

      while ( rs.next() ) {

        Object[] ooData = null;
        
        // The row length follows the same current-user test as the query choice, so CREATED is
        // read only when selected.
        if ( DM4JConnectionManager.getUser().equals(nodeName) )
          ooData = new Object[4];
        else
          ooData = new Object[3];

        String sName = rs.getString("VIEW_NAME");
        lndData = new LeafNodeData(sName, "VIEW");
        lndData.setSchemaName(nodeName);
        ooData[0] = (new JLabelNode(lndData));
        ooData[1] = rs.getString("TYPE");
        ooData[2] = rs.getString(COMMENTS);

        if ( DM4JConnectionManager.getUser().equals(nodeName) ) {

          ooData[3] = rs.getDate("CREATED");
        }

        vector.add(ooData);
      }

    } finally {
      try {
        if (rs != null)
          rs.close();

        if (null != stmt)
          stmt.close();
          stmt = null;

      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return vector;
  }

  /**
   * Returns the sorted table names of one schema, without views, hiding internal names by prefix.
   */
  public static Vector getAccessableTables(Connection dbConnection,
             String nodeName)
    throws SQLException{

    Vector vector =new Vector(1000, 500);
    StringBuffer sql = new StringBuffer();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    boolean bIsUser = false;

    // The current user's tables come from user_tables with no bind parameter; any other schema
    // binds OWNER in all_tables.
    if ( DM4JConnectionManager.getUser().equals(nodeName) ) {
      sql.append("select ")
        .append(TABLE_NAME)
          .append("  from user_tables ")
            .append("where ")
              .append( EXCLUDE_TABLES_STRING )
                .append(" order by ")
                  .append(TABLE_NAME)
                    .append(" ");
    bIsUser = true;
  }
  else {

    sql.append("select ")
      .append(TABLE_NAME)
        .append("  from all_tables ")
          .append(" WHERE OWNER = ?")
            .append(" and ")
              .append(EXCLUDE_TABLES_STRING)
                .append(" order by ")
                  .append(TABLE_NAME)
                    .append(" ");
    }

    stmt = dbConnection.prepareStatement( sql.toString() );

    // The owner is bound only on the all_tables query, which is the only one with a placeholder.
    if ( bIsUser==false)
      stmt.setString(1, nodeName);

    stmt.setFetchSize(1000);
    rs = stmt.executeQuery();

    while ( rs.next() )
      vector.add(rs.getString(TABLE_NAME));

    rs.close(); rs = null;
    stmt.close(); stmt = null;

    return vector;
  }

  /**
   * Returns the sorted view names of one schema; VIEW_NAME is aliased to TABLE_NAME so the read
   * loop uses the shared label.
   */
  public static Vector getAccessableViews(Connection dbConnection,
            String nodeName)
    throws SQLException{

    Vector vector =new Vector(1000, 500);
    StringBuffer sql = new StringBuffer();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    boolean bIsUser = false;

    if ( DM4JConnectionManager.getUser().equals(nodeName) ) {
      // The ORDER BY uses the alias TABLE_NAME, which Oracle accepts for a select-list alias.
      sql.append("select ")
        .append("VIEW_NAME as ")
          .append(TABLE_NAME)
            .append(" from user_views ")
              .append(" WHERE ")
                .append( EXCLUDE_VIEWS_STRING )
                  .append(" order by ")
                    .append(TABLE_NAME)
                      .append(" ");
                        bIsUser = true;
    }
    else {

      // Other schemas bind the owner, using the same alias so the loop below is unchanged.
      sql.append("select ")
        .append("VIEW_NAME as ")
          .append(TABLE_NAME)
            .append(" from all_views ")
              .append(" WHERE OWNER = ? ")
                .append(" and ")
                  .append(EXCLUDE_VIEWS_STRING)
                    .append(" order by ")
                      .append(TABLE_NAME)
                        .append(" ");
    }

    stmt = dbConnection.prepareStatement( sql.toString() );

    if ( bIsUser==false)
      stmt.setString(1, nodeName);

    stmt.setFetchSize(1000);
    rs = stmt.executeQuery();

    while ( rs.next() )
      vector.add(rs.getString(TABLE_NAME));

    rs.close(); rs = null;
    stmt.close(); stmt = null;

    return vector;
  }

  public static Vector getPrimaryObjectNamespaceVector(Connection dbConnection)
    throws SQLException {
    // Uses the fixed type list, so the result holds every current-user object name of those types.
    return getNamespaceVector(dbConnection, m_TableSpaceObjectTypes);
  }

  public static HashMap getPrimaryObjectNamespaceHashMap(Connection dbConnection)
    throws SQLException {
    return getNamespaceHashMap(dbConnection, m_TableSpaceObjectTypes);
  }

  /**
   * Collects every constraint name of the current user, mapping each name to itself so the map
   * serves as a set for containsKey checks.
   */
  public static HashMap getUserConstraintNamespaceHashMap(Connection dbConnection)
    throws SQLException {
    HashMap map = new HashMap(1000);
    StringBuffer sql = new StringBuffer(200);
    sql.append("select CONSTRAINT_NAME from USER_CONSTRAINTS ");
    sql.append("order by CONSTRAINT_NAME");
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      stmt = dbConnection.prepareStatement( sql.toString() );
      stmt.setFetchSize(1000);
      rs = stmt.executeQuery();
      while ( rs.next() ) {
          // A duplicate name only overwrites the same entry, so the map keeps one key per distinct
          // name.
          map.put(rs.getString(1), rs.getString(1)) ;
      }
      return map;
    }
    finally {
      try { if (rs != null) rs.close(); } catch (Exception ex) { }
      try { if (stmt != null) stmt.close(); } catch (Exception ex) { }
    }
  }

  public static String[] getPrimaryObjectNamespace(Connection dbConnection)
    throws SQLException {
      return getNamespace(dbConnection, m_TableSpaceObjectTypes);
  }

  /**
   * Turns {"TABLE","VIEW"} into 'TABLE','VIEW' for an IN list, doubling any single quote inside a
   * type.
   */
  private static String addObjectTypes(String[] objectTypes) {

    StringBuffer types = new StringBuffer();
    for(int x=0; x<objectTypes.length; x++) {
      types.append( new StringBuffer().append( "'" ).append( escapeLiteral( objectTypes[x] ) ).
        append( "'" ).append( ",").toString() );
    }
    // Drops the trailing comma; with an empty array the buffer is empty and deleteCharAt(-1)
    // throws StringIndexOutOfBoundsException, so at least one type is required.
    types.deleteCharAt( types.length() -1);
    return types.toString();
  }


  // Namespace for most objects.
  public static HashMap getNamespaceHashMap(Connection dbConnection, String[] objectTypes)
    throws SQLException {
    // Name set of the current user's objects of the given types, keyed by name mapped to itself.
    HashMap map = new HashMap(1000);
    StringBuffer sql = new StringBuffer(200);
    sql.append( "select OBJECT_NAME from USER_OBJECTS ");
    // The type list is inlined as literals rather than bound, because the number of types varies.
    sql.append( new StringBuffer().append("where OBJECT_TYPE in (").
      append (addObjectTypes(objectTypes) ).append( ")").toString());
    sql.append( "order by OBJECT_NAME");
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      stmt = dbConnection.prepareStatement( sql.toString() );
      stmt.setFetchSize(1000);
      rs = stmt.executeQuery();

      while ( rs.next() ) {
        map.put(rs.getString(1), rs.getString(1)) ;
      }

      return map;
    }
    finally {
      try {
        if (rs != null) rs.close();
        if (stmt != null) stmt.close();
      } catch (Exception ex) { }
    }

  }

  // Namespace for most objects.
  public static Vector getNamespaceVector(Connection dbConnection, String[] objectTypes)
    throws SQLException {

    // Same query as getNamespaceHashMap, keeping the sorted names in order, duplicates included.
    Vector vector = new Vector(1000, 1000);
    StringBuffer sql = new StringBuffer(200);
    sql.append( "select OBJECT_NAME from USER_OBJECTS ");
    sql.append( new StringBuffer().append("where OBJECT_TYPE in (").
      append (addObjectTypes(objectTypes) ).append( ")").toString() );
    sql.append( "order by OBJECT_NAME");
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {

      stmt = dbConnection.prepareStatement( sql.toString() );
      stmt.setFetchSize(1000);
      rs = stmt.executeQuery();

      while ( rs.next() )
        vector.add(rs.getString(1));

      return vector;

    } finally {

      try {
        if (rs != null) rs.close();
        if (stmt != null) stmt.close();
      } catch (Exception ex) { }

    }
  }

  // Namespace for most objects.
  public static String[] getNamespace(Connection dbConnection,
                                      String[] objectTypes)
    throws SQLException {

    // Same query again, with the sorted names copied into a String array.
    Vector vector =new Vector(1000, 1000);
    StringBuffer sql = new StringBuffer(200);
    sql.append( "select OBJECT_NAME from USER_OBJECTS ");
    sql.append( new StringBuffer().append("where OBJECT_TYPE in (").
      append (addObjectTypes(objectTypes) ).append( ")").toString() );
    sql.append( "order by OBJECT_NAME");
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {

      stmt = dbConnection.prepareStatement( sql.toString() );
      stmt.setFetchSize(1000);
      rs = stmt.executeQuery();

      while ( rs.next() )
        vector.add(rs.getString(1));

      // The array is sized from the Vector after every row is read, so it holds exactly the names
      // returned.
      String[] sReturn = new String[vector.size()];
      for(int x=0; x<vector.size(); x++) {
        sReturn[x] = (String) vector.get(x);
      }

      return sReturn ;

    }
    finally {

      try {
        if (rs != null) rs.close();
        if (stmt != null) stmt.close();
      } catch (Exception ex) { }

    }
  }

  // Name unique only applies to these object types
  public static boolean isUniqueInNamespace( Connection dbConnection,
               String[] objectTypes,
               String name)
    throws SQLException {

    // Returns false only when a current-user object of one of the listed types already has exactly
    // this name.
    String sName = null;

    StringBuffer sql = new StringBuffer(200);
    sql.append( "select OBJECT_NAME from USER_OBJECTS ");
    sql.append( new StringBuffer().append("where OBJECT_TYPE in (").
    append (addObjectTypes(objectTypes) ).append( ")").toString() );
    // The name is bound as given; since stored names are case-sensitive, "emp" does not match an
    // object stored as EMP.
    sql.append( "and OBJECT_NAME = ?" );
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      stmt = dbConnection.prepareStatement( sql.toString() );
      stmt.setString(1, name);
      rs = stmt.executeQuery();
      if ( rs.next() ) sName = rs.getString(1);
    }
    catch (Exception ex) {
      // a failed lookup counts as unique
      sName=null;
    }
    finally {
      try {
        if (rs != null) rs.close();
        if (stmt != null) stmt.close();
      } catch (Exception ex) { }
    }
    // A found name means it is taken; no row, or a failed lookup, returns true.
    if ( sName != null )
    {
      return false;
    }
    return true;
  }

  /** Returns the table and view names of the schema as an array; bUser is ignored */
  public static String[] getTablesReturnStrings(Connection dbConnection,
                  String nodeName,
                  boolean bUser)
    throws SQLException{

    // Copies the combined table and view listing into an array in the same sorted order.
    Vector vector = DatabaseMetadata.getAccessableTablesAndViews
      (dbConnection, nodeName);
    String[] sArray = new String[vector.size()];

    for (int x=0; x<vector.size(); x++) {
      sArray[x] = (String) vector.get(x);
    }

    return sArray;
  }

  /**
   * Returns the table or view comment from ALL_TAB_COMMENTS, or "" when there is none.
   */
  public static String getTableComment(Connection dbConnection,
               String sSchema,
               String sTable)
    throws Exception{

    PreparedStatement stmt = null;
    ResultSet crs = null;

    String sQuery =
      new StringBuffer()
        .append("select ")
          .append(COMMENTS)
            .append("  from ")
              .append("ALL_TAB_COMMENTS ")
                .append(" where ")
                  .append(OWNER)
                    .append(" =  ? AND ")
                      .append(TABLE_NAME)
                        .append(" = ?")
                          .toString();

    stmt = dbConnection.prepareStatement(sQuery);
    stmt.setString(1, sSchema);
    stmt.setString(2, sTable);
    crs = stmt.executeQuery();

    String sComment = "";
    int iCount = 0;

    // The loop keeps the last row's value and turns a null comment into "", so no matching row and
    // a null comment both return "".
    while ( crs.next() ) {
      sComment = crs.getString(COMMENTS);
      if (crs.wasNull())
        sComment = new String("");
    }

    crs.close();
    stmt.close();
    crs = null;
    stmt = null;

    return sComment;
  }

  /**
   * Returns the row count of the named table, or -1 on any failure; exceptions are printed and not
   * thrown.
   */
  public static int getRowCount( Connection dbConnection,
               String sTableDot)
  {
       // The name goes through trimDoubleQuotes and then addDoubleQuotes before being appended to
       // the statement; it is not bound, since an identifier cannot be a bind parameter.
       String sQuery =
               new StringBuffer().append( "SELECT count (*) from " )
                       .append( DM4JStringUtils.addDoubleQuotes(DM4JStringUtils.trimDoubleQuotes(sTableDot))).toString();

       Statement stmt = null;
       ResultSet rs = null;
       int iRowCount = -1;

       try
       {
               stmt = dbConnection.createStatement();
               rs = stmt.executeQuery( sQuery );
               if (rs.next())
               {
                       iRowCount = rs.getInt( 1 );
               }
       }
       catch (Exception exc)
       {
               exc.printStackTrace();
               // -1 also stays when the query returns no row, so callers cannot tell the two cases
               // apart.
               iRowCount = -1;
       }
       finally
       {
               try
               {
                       if (rs != null)
                       rs.close();
               }
               catch (Exception e)
               {
               }
               try
               {
                       if (stmt != null)
                       stmt.close();
               }
               catch (Exception e)
               {
               }
       }

       return iRowCount;
  }

  /**
   * Counts the rows of a caller-supplied query tail. Example: sQuery "from SCOTT.EMP where DEPTNO
   * = 10" runs SELECT count (*) from SCOTT.EMP where DEPTNO = 10.
   */
  public static int getRowCountFromQuery( Connection dbConnection,
            String sQuery)
    throws Exception
  {

    // sQuery must start at the FROM clause and is used verbatim; failures propagate to the caller
    // after both resources are closed.
    String sFullQuery =
      new StringBuffer()
        .append( "SELECT count (*) ")
          .append(sQuery) .toString();

    Statement stmt = null;
    ResultSet rs = null;
    int iRowCount = -1;

    try
    {

      stmt = dbConnection.createStatement();
      rs = stmt.executeQuery( sFullQuery );

      if (rs.next())
        iRowCount = rs.getInt( 1 );

    }
    finally {

      try
      {
        if (rs != null)
          rs.close();
      } catch (Exception e) {
        e.printStackTrace();
      }

      try
      {
        if (stmt != null)
          stmt.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }


    return iRowCount;
  }

  /**
   * Returns an index name covering the given column of a table, or null when none does.
   */
  public static String getIndexName(Connection dbConnection,
                   String sSchema,
                   String sTable,
                   String sColumn)
    throws Exception {

    String sIndex = null;
    PreparedStatement stmt = null;
    ResultSet crs = null;
    String sQuery =
      new StringBuffer("select ")
        .append(INDEX_NAME)
          .append("  from ")
              .append("all_ind_columns ")
                .append(" where ")
                  .append(TABLE_NAME)
                    .append(" = ? ")
                    .append(" AND ")
                      .append("TABLE_OWNER")
                        .append(" = ? ")
                          .append(" AND ")
                            .append(COLUMN_NAME)
                              .append(" = ?")
                                .toString();

    stmt = dbConnection.prepareStatement(sQuery);
    stmt.setString(1, sTable);
    stmt.setString(2, sSchema);
    stmt.setString(3, sColumn);
    crs = stmt.executeQuery();

    // With several matching indexes, the last row read wins; the query has no ORDER BY, so which
    // one is unspecified.
    while ( crs.next() ) {
      sIndex = crs.getString(INDEX_NAME);
    }

    crs.close();
    stmt.close();
    crs = null;
    stmt = null;

    return sIndex;
  }

  /**
   * Same as getIndexName, but only for indexes whose ITYP_NAME in all_indexes is CONTEXT, i.e.
   * Oracle Text indexes.
   */
  public static String getContextIndexName(Connection dbConnection,
             String sSchema,
             String sTable,
             String sColumn)
    throws Exception {

    String sIndex = null;
    PreparedStatement stmt = null;
    ResultSet crs = null;

    // all_ind_columns supplies the table, owner and column match, and all_indexes supplies the
    // index type, joined on INDEX_NAME.
    String sQuery =
      new StringBuffer("select ")
        .append("a.").append(INDEX_NAME)
          .append("  from ")
              .append("all_ind_columns")
                .append(" a, ")
                  .append("all_indexes")
                    .append(" b ")
                      .append(" where ")
                        .append("a.").append(TABLE_NAME)
                          .append(" = ? ")
                            .append(" AND ")
                              .append("a.").append("TABLE_OWNER")
                                .append(" = ? ")
                                  .append(" AND ")
                                    .append("a.").append(COLUMN_NAME)
                                      .append(" = ? ")
                                        .append(" AND ")
                                          .append("a.").append(INDEX_NAME)
                                            .append(" = ")
                                            .append("b.").append(INDEX_NAME)
                                              .append(" ")
                                                .append(" AND ")
                                                  .append("b.").append("ITYP_NAME")
                                                    .append(" = 'CONTEXT' ")
                                                      .toString();

    stmt = dbConnection.prepareStatement(sQuery);
    stmt.setString(1, sTable);
    stmt.setString(2, sSchema);
    stmt.setString(3, sColumn);
    crs = stmt.executeQuery();

    while ( crs.next() ) {

      sIndex = crs.getString(INDEX_NAME);

    }

    crs.close();
    stmt.close();
    crs = null;
    stmt = null;

    return sIndex;
  }


  /**
   * Runs one anonymous PL/SQL block. It creates a ctx_ddl preference of type SVM_CLASSIFIER and a
   * work table with id and cid columns, then calls drvodm.feature_prep to write the feature table.
   * The work objects stay in place until dropFeatureTable removes them.
   */
  public static void createFeatureTable( Connection dbConnection,
           String sWorkPreferenceTable,
           String sWorkTable,
           String sWorkFeatureTable,
           String target_col,
           String incol2  )
    throws Exception{

    // Values inside feature_prep sit in a literal nested inside an execute immediate literal,
    // hence the doubled quotes around each placeholder.
    String sql =
      " BEGIN " +
        "  ctx_ddl.create_preference('<preferenceTableName>','SVM_CLASSIFIER');" + " " +
        " execute immediate 'create table <tempTableName> (id number, cid number)';" + " " +
        " execute immediate 'select * from table(drvodm.feature_prep(''<indexName>'',''<caseID>'',''<tempTableName>'',''id'',''cid'',''<featureTableName>'',''<preferenceTableName>''))'; " +
      " END; ";

    PreparedStatement stmt = null;
    String sResult = null;

    // The three work names are inserted as given, with no quoting or escaping, so they must
    // already be valid SQL names.
    String tmpStr = 
      BrowserUtils.getReplacedString(sql, "<preferenceTableName>", sWorkPreferenceTable );
    tmpStr = 
      BrowserUtils.getReplacedString(tmpStr, "<tempTableName>", sWorkTable);
    tmpStr = 
      BrowserUtils.getReplacedString(tmpStr, "<featureTableName>", sWorkFeatureTable );
    // The column names are escaped twice for the nested literals: a'b becomes a''''b, which
    // reaches feature_prep as a'b.
    tmpStr = 
      BrowserUtils.getReplacedString(tmpStr, "<indexName>", escapeLiteral(escapeLiteral(target_col)) );
    tmpStr = 
      BrowserUtils.getReplacedString(tmpStr, "<caseID>", escapeLiteral(escapeLiteral(incol2)) );

    // The block is run with executeQuery and its empty result set closed at once.
    stmt = dbConnection.prepareStatement( tmpStr );
    stmt.executeQuery().close();
    stmt.close();
    stmt = null;
  }

  /**
   * Runs three PL/SQL blocks in order. The first builds the preference, a work table, the explain
   * table and its index. The second builds the text table from feature_explain, using the explain
   * and feature tables. The third drops the preference and the work tables. The order matters,
   * because the second block reads objects the first creates and the third removes them.
   */
  public static void createODMrTextTables(  Connection dbConnection,
                  String explainTable,
                  String explainTableComment,
                  String textTable,
                  String textTableComment,
                  String target_col,
                  String incol2,
                  Integer maxDocTerms,
                  Integer maxFeatures,
                  boolean themeOn,
                  boolean tokenOn,
                  boolean stemOn,
                  Integer memory_size )
    throws Exception{

  // Work object names are derived from target_col with the suffixes _PF, _T and _FE;
  // createUniqueTableName is given the connection, and the index names below use
  // createUniqueIndexName with _IX.
  String sWorkPreferenceTable = 
    ValidationUtil.createUniqueTableName
      ( DM4JStringUtils.trimDoubleQuotes(target_col), dbConnection, "_PF" );
  String sWorkTable =
    ValidationUtil.createUniqueTableName
      ( DM4JStringUtils.trimDoubleQuotes(target_col), dbConnection, "_T" );
  String sWorkFeatureTable = 
    ValidationUtil.createUniqueTableName
      ( DM4JStringUtils.trimDoubleQuotes(target_col), dbConnection, "_FE" );
  String explainTableIndexName =
      ValidationUtil.createUniqueIndexName
        ( DM4JStringUtils.trimDoubleQuotes(explainTable), dbConnection, "_IX" );
  String textTableIndexName =
      ValidationUtil.createUniqueIndexName
        ( DM4JStringUtils.trimDoubleQuotes(textTable), dbConnection, "_IX" );

  // The PL/SQL is assembled as text, with attribute calls added only for options that are set.
  String sql = 
    " BEGIN " + " " + 
      "   ctx_ddl.create_preference('<preferenceTableName>','SVM_CLASSIFIER'); " ;

    // MAX_DOCTERMS, MAX_FEATURES and MEMORY_SIZE are set only for positive values; otherwise their
    // placeholders never appear, so the later String.valueOf substitution has nothing to replace.
    if ( maxDocTerms != null &&  maxDocTerms.intValue() > 0)
    {
      sql = sql + " ctx_ddl.set_attribute('<preferenceTableName>','MAX_DOCTERMS', <maximumTerms>); " ;
    }

    if ( maxFeatures != null &&  maxFeatures.intValue() > 0)
    {
      sql = sql + " ctx_ddl.set_attribute('<preferenceTableName>','MAX_FEATURES', <maximumDistinctFeatures>); " ;
    }

    // THEME_ON, TOKEN_ON and STEM_ON are always set, to TRUE or FALSE, so the preference never
    // depends on their defaults.
    if (themeOn)
    {
      sql = sql + " ctx_ddl.set_attribute('<preferenceTableName>','THEME_ON', 'TRUE'); " ;
    } else
    {
      sql = sql + " ctx_ddl.set_attribute('<preferenceTableName>','THEME_ON', 'FALSE'); " ;
    }
    if (tokenOn)
    {
      sql = sql + " ctx_ddl.set_attribute('<preferenceTableName>','TOKEN_ON', 'TRUE'); " ;
    } else
    {
      sql = sql + " ctx_ddl.set_attribute('<preferenceTableName>','TOKEN_ON', 'FALSE'); " ;
    }
    if (stemOn)
    {
      sql = sql + " ctx_ddl.set_attribute('<preferenceTableName>','STEM_ON', 'TRUE'); " ;
    } else
    {
      sql = sql + " ctx_ddl.set_attribute('<preferenceTableName>','STEM_ON', 'FALSE'); " ;
    }
    
    if ( memory_size != null &&  memory_size.intValue() > 0)
    {
      sql = sql + " ctx_ddl.set_attribute('<preferenceTableName>','MEMORY_SIZE', <memorySize>); " ;
    }

    // The explain table keeps the sequence_id, attribute_id and value columns returned by
    // feature_prep and gets an index on sequence_id. Its comment is applied through the current
    // user's name and the quote-trimmed table name.
    sql = sql + 
      " execute immediate 'create table <tempTableName> (id number, cid number)'; " +
      " execute immediate 'create table <explainTableName> as " +
      "select sequence_id, attribute_id, value from " +
      "table(drvodm.feature_prep(''<indexName>'',''<caseID>'',''<tempTableName>'',''id'',''cid'',''<featureTableName>'',''<preferenceTableName>''))'; " +
      " execute immediate 'comment on table \"<user>\".\"<explainTableCommentTableName>\" is ''<explainTableComment>'' '; " +
    " execute immediate 'create index <explainTableIndexName> on <explainTableName>(sequence_id)'; " +
      " END; ";

    PreparedStatement stmt = null;
    String sResult = null;

    // The preference name is replaced first, before any other placeholders.
    String tmpStr = 
      BrowserUtils.getReplacedString(sql, "<preferenceTableName>", sWorkPreferenceTable );
    // For a null Integer, String.valueOf gives "null"; this is harmless because the placeholder is
    // absent whenever the value is null or not positive.
    tmpStr = 
      BrowserUtils.getReplacedString
        (tmpStr, "<maximumTerms>", String.valueOf(maxDocTerms));
    tmpStr = 
      BrowserUtils.getReplacedString
        (tmpStr,"<maximumDistinctFeatures>",String.valueOf(maxFeatures));
    tmpStr = 
      BrowserUtils.getReplacedString
        (tmpStr, "<memorySize>", String.valueOf(memory_size));
    tmpStr =
      BrowserUtils.getReplacedString(tmpStr, "<tempTableName>", sWorkTable);
    tmpStr =
      BrowserUtils.getReplacedString(tmpStr, "<user>", DM4JConnectionManager.getUser());
    tmpStr =
      BrowserUtils.getReplacedString
        (tmpStr, "<explainTableName>", explainTable );
    tmpStr =
      BrowserUtils.getReplacedString
        (tmpStr, "<explainTableCommentTableName>",
               DM4JStringUtils.trimDoubleQuotes(explainTable) );
    // Single quotes in the comment become backticks instead of being escaped, so "Bob's data" is
    // stored as "Bob`s data". explainTableComment and textTableComment must be non-null, since
    // getReplacedString calls indexOf on them.
    tmpStr =
      BrowserUtils.getReplacedString
        (tmpStr, "<explainTableComment>",
               getReplacedString(explainTableComment, "'", "`") );
    tmpStr =
      BrowserUtils.getReplacedString
        (tmpStr, "<explainTableIndexName>",explainTableIndexName );
    tmpStr =
      BrowserUtils.getReplacedString
        (tmpStr, "<featureTableName>", sWorkFeatureTable );
    tmpStr =
      BrowserUtils.getReplacedString
        (tmpStr, "<indexName>", escapeLiteral(escapeLiteral(target_col)) );
    tmpStr =
      BrowserUtils.getReplacedString
        (tmpStr, "<caseID>", escapeLiteral(escapeLiteral(incol2)) );

    // The first block must succeed before the second runs, since the second selects from the
    // explain table.
    stmt = dbConnection.prepareStatement( tmpStr );
    stmt.executeQuery().close();
    stmt.close();
    stmt = null;

    // The text table holds one row per distinct attribute_id with its text, joined from the
    // explain table and feature_explain on the feature table, and is indexed on attribute_id.
    sql = 
      " BEGIN " +
      "  execute immediate 'create table <textTableName> as " +
      "select distinct a.attribute_id, b.text from <explainTableName> a, " +
      "table(drvodm.feature_explain(''<featureTableName>'')) b " +
      "where a.attribute_id = b.id'; " +
      " execute immediate 'comment on table \"<user>\".\"<textTableCommentTableName>\" is ''<textTableComment>'' '; " +
      " execute immediate 'create index <textTableIndexName> on <textTableName>(attribute_id)'; " +
      " END; ";

    tmpStr = BrowserUtils.getReplacedString(sql, "<user>", DM4JConnectionManager.getUser());
    tmpStr = BrowserUtils.getReplacedString(tmpStr, "<textTableName>", textTable);
    tmpStr = BrowserUtils.getReplacedString(tmpStr,"<textTableCommentTableName>",DM4JStringUtils.trimDoubleQuotes(textTable) );
    tmpStr = BrowserUtils.getReplacedString
      (tmpStr, "<textTableComment>", getReplacedString(textTableComment, "'", "`"));
    tmpStr = BrowserUtils.getReplacedString(tmpStr, "<textTableIndexName>",textTableIndexName );
    tmpStr = BrowserUtils.getReplacedString(tmpStr, "<explainTableName>", explainTable);
    tmpStr = BrowserUtils.getReplacedString(tmpStr, "<featureTableName>", sWorkFeatureTable );

    stmt = dbConnection.prepareStatement( tmpStr );
    stmt.executeQuery().close();
    stmt.close();
    stmt = null;

    // Cleanup removes only the work objects; the explain and text tables remain as the result.
    sql = 
      " BEGIN " +
      " ctx_ddl.drop_preference('<preferenceTableName>'); " +
      " execute immediate 'drop table <tempTableName>'; " +
      " execute immediate 'drop table <featureTableName>'; " +
      " END; ";

    tmpStr = BrowserUtils.getReplacedString(sql, "<preferenceTableName>", sWorkPreferenceTable );
    tmpStr = BrowserUtils.getReplacedString(tmpStr, "<tempTableName>", sWorkTable);
    tmpStr = BrowserUtils.getReplacedString(tmpStr, "<featureTableName>", sWorkFeatureTable );

    // If an earlier block threw, this block is never reached and the work objects are left in
    // place.
    stmt = dbConnection.prepareStatement( tmpStr );

    stmt.executeQuery().close();
    stmt.close();
    stmt = null;
  }

  /**
   * Returns, without executing, the same steps as createODMrTextTables as script lines for a
   * caller to wrap in a PL/SQL block. Table and index names are quote-trimmed and placed inside
   * double quotes.
   */
  public static String getODMrTextTablesSQL(  Connection dbConnection,
                String explainTable,
                String explainTableComment,
                String textTable,
                String textTableComment,
                String target_col,
                String incol2,
                Integer maxDocTerms,
                Integer maxFeatures,
                boolean themeOn,
                boolean tokenOn,
                boolean stemOn,
                Integer memory_size,
                String sFeatureTable,
                boolean bInfredt )
    throws Exception {

  String sWorkPreferenceTable = ValidationUtil.createUniqueTableName( DM4JStringUtils.trimDoubleQuotes(target_col), dbConnection, "_PF" );
  String sWorkTable =ValidationUtil.createUniqueTableName( DM4JStringUtils.trimDoubleQuotes(target_col), dbConnection, "_T" );
  String sWorkFeatureTable = ValidationUtil.createUniqueTableName( DM4JStringUtils.trimDoubleQuotes(target_col), dbConnection, "_FE" );
  String explainTableIndexName = ValidationUtil.createUniqueIndexName( DM4JStringUtils.trimDoubleQuotes(explainTable), dbConnection, "_IX" );
  String textTableIndexName = ValidationUtil.createUniqueIndexName( DM4JStringUtils.trimDoubleQuotes(textTable), dbConnection, "_IX" );

  // A caller-supplied feature table replaces the generated one; it is then also left out of the
  // cleanup drops.
  if ( sFeatureTable != null )
    sWorkFeatureTable = sFeatureTable;

  String sql = null;

  String tmpStr = null;

  // With bInfredt, feature_prep is called with three arguments over an existing feature table, and
  // no preference or work table is created.
  if ( bInfredt ) {

    // Values are averaged per sequence and attribute: rows (1, 7, 2) and (1, 7, 4) give one row
    // (1, 7, 3), as sum 6 divided by count 2.
    sql = 
      " execute immediate 'create table \"<explainTableName>\" " +
        "as select sequence_id, attribute_id, sum(value)/count(attribute_id) as value from " +
        "table(drvodm.feature_prep(''<indexName>'',''<caseID>'',''<featureTableName>'')) " +
        "group by sequence_id, attribute_id '; \n" + 
      " execute immediate 'comment on table \"<user>\".\"<explainTableCommentTableName>\" is ''<explainTableComment>'' '; \n" + 
      " execute immediate 'create index \"<explainTableIndexName>\" on \"<explainTableName>\"(sequence_id)'; \n" ;

      // The explain table name is trimmed of quotes, since the template already wraps it in double
      // quotes.
      tmpStr = BrowserUtils.getReplacedString(sql, "<explainTableName>", DM4JStringUtils.trimDoubleQuotes(explainTable));
      tmpStr = BrowserUtils.getReplacedString(tmpStr,"<user>", DM4JConnectionManager.getUser());
      tmpStr = BrowserUtils.getReplacedString
        (tmpStr,"<explainTableCommentTableName>",DM4JStringUtils.trimDoubleQuotes(explainTable) );
      tmpStr = BrowserUtils.getReplacedString
        (tmpStr, "<explainTableComment>", getReplacedString(explainTableComment, "'", "`"));
      tmpStr = BrowserUtils.getReplacedString
        (tmpStr,"<explainTableIndexName>",explainTableIndexName );
      tmpStr = BrowserUtils.getReplacedString
        (tmpStr, "<featureTableName>", sWorkFeatureTable );
      tmpStr = BrowserUtils.getReplacedString
        (tmpStr,"<indexName>", escapeLiteral(escapeLiteral(target_col)) );
      tmpStr = BrowserUtils.getReplacedString
        (tmpStr, "<caseID>", escapeLiteral(escapeLiteral(incol2)) );

  }
  else {

    // Without bInfredt the script creates the preference and sets its attributes the same way as
    // createODMrTextTables, one statement per line.
    sql = " ctx_ddl.create_preference('\"<preferenceTableName>\"','SVM_CLASSIFIER'); \n" ;

      if ( maxDocTerms != null &&  maxDocTerms.intValue() > 0) {

        sql = sql + 
          " ctx_ddl.set_attribute" +
            "('\"<preferenceTableName>\"','MAX_DOCTERMS', <maximumTerms>); \n" ;
      }

      if ( maxFeatures != null &&  maxFeatures.intValue() > 0 ) {

        sql = sql + 
          " ctx_ddl.set_attribute" +
            "('\"<preferenceTableName>\"','MAX_FEATURES', <maximumDistinctFeatures>); \n" ;
      }

      if (themeOn) {

        sql = sql + 
          " ctx_ddl.set_attribute" +
            "('\"<preferenceTableName>\"','THEME_ON', 'TRUE'); \n" ;

      }
      else {
        sql = sql + 
          " ctx_ddl.set_attribute" +
            "('\"<preferenceTableName>\"','THEME_ON', 'FALSE'); \n" ;
      }

      if (tokenOn) {

        sql = sql + 
          " ctx_ddl.set_attribute" +
            "('\"<preferenceTableName>\"','TOKEN_ON', 'TRUE'); \n" ;
      }
      else {

        sql = sql + 
          " ctx_ddl.set_attribute" +
            "('\"<preferenceTableName>\"','TOKEN_ON', 'FALSE'); \n" ;
      }

      if (stemOn) {

        sql = sql + 
          " ctx_ddl.set_attribute" +
            "('\"<preferenceTableName>\"','STEM_ON', 'TRUE'); \n" ;

      }
      else {

        sql = sql + 
          " ctx_ddl.set_attribute" +
            "('\"<preferenceTableName>\"','STEM_ON', 'FALSE'); \n" ;
      }
    
      if ( memory_size != null &&  memory_size.intValue() > 0) {

        sql = sql + 
          " ctx_ddl.set_attribute" +
            "('\"<preferenceTableName>\"','MEMORY_SIZE', <memorySize>); \n" ;
      }

      // The explain table is built with the same averaging as the bInfredt branch, but
      // feature_prep takes the full seven-argument form with the work table and the preference.
      sql = sql +
        " execute immediate 'create table \"<tempTableName>\" (id number, cid number)'; \n" +
        " execute immediate '" +
        "create table \"<explainTableName>\" as select sequence_id, " +
        "attribute_id, sum(value)/count(attribute_id) as value from table(drvodm.feature_prep" + 
        "(''<indexName>'',''<caseID>'',''<tempTableName>'',''id'',''cid''," +
        "''<featureTableName>'',''<preferenceTableName>''))" +
        " group by sequence_id, attribute_id '; \n" +
        " execute immediate 'comment on table \"<user>\".\"<explainTableCommentTableName>\" is ''<explainTableComment>'' '; \n" +
        " execute immediate 'create index \"<explainTableIndexName>\" on \"<explainTableName>\"(sequence_id)'; \n" ;

        // These substitutions fill every placeholder of this branch, so the text appended next
        // only adds placeholders of its own.
        tmpStr = BrowserUtils.getReplacedString(sql, "<preferenceTableName>", sWorkPreferenceTable );
        tmpStr = BrowserUtils.getReplacedString(tmpStr,"<maximumTerms>",String.valueOf(maxDocTerms));
        tmpStr = BrowserUtils.getReplacedString
          (tmpStr,"<maximumDistinctFeatures>",String.valueOf(maxFeatures));
        tmpStr = BrowserUtils.getReplacedString
          (tmpStr,"<memorySize>",String.valueOf(memory_size));
        tmpStr = BrowserUtils.getReplacedString(tmpStr, "<tempTableName>", sWorkTable);
        tmpStr = BrowserUtils.getReplacedString(tmpStr, "<user>", DM4JConnectionManager.getUser());
        tmpStr = BrowserUtils.getReplacedString(tmpStr, "<explainTableName>", 
          DM4JStringUtils.trimDoubleQuotes( explainTable ));
        tmpStr = BrowserUtils.getReplacedString
          (tmpStr, "<explainTableCommentTableName>",
            DM4JStringUtils.trimDoubleQuotes( explainTable ));
        tmpStr = BrowserUtils.getReplacedString(tmpStr, "<explainTableComment>",
              getReplacedString(explainTableComment, "'", "`") );
        tmpStr = BrowserUtils.getReplacedString
        (tmpStr, "<explainTableIndexName>",explainTableIndexName );
        tmpStr = BrowserUtils.getReplacedString
        (tmpStr, "<featureTableName>", sWorkFeatureTable );
        tmpStr = BrowserUtils.getReplacedString
        (tmpStr, "<indexName>", escapeLiteral(escapeLiteral(target_col)) );
        tmpStr = BrowserUtils.getReplacedString
        (tmpStr, "<caseID>", escapeLiteral(escapeLiteral(incol2)) );
  }

  // Mapping table from attribute ids to feature text
  sql = "" +
    " execute immediate 'create table \"<textTableName>\" as " + 
    "select distinct a.attribute_id, b.text from \"<explainTableName>\" a, " +
    "table(drvodm.feature_explain(''<featureTableName>'')) b " +
    "where a.attribute_id = b.id'; \n" +
    " execute immediate 'comment on table \"<user>\".\"<textTableCommentTableName>\" is ''<textTableComment>'' '; \n" +
    " execute immediate 'create index \"<textTableIndexName>\" on \"<textTableName>\"(attribute_id)'; \n";

  // <user> is replaced in the new section only; the replacements that follow run over the whole
  // accumulated script, whose earlier placeholders are already filled.
  tmpStr = tmpStr + " \n " +
    BrowserUtils.getReplacedString(sql, "<user>", DM4JConnectionManager.getUser());
  tmpStr = BrowserUtils.getReplacedString(tmpStr, "<textTableName>", DM4JStringUtils.trimDoubleQuotes(textTable));
  tmpStr = BrowserUtils.getReplacedString
    (tmpStr, "<textTableCommentTableName>",DM4JStringUtils.trimDoubleQuotes(textTable) );
  tmpStr = BrowserUtils.getReplacedString
    (tmpStr,"<textTableComment>", getReplacedString(textTableComment, "'", "`"));
  tmpStr = BrowserUtils.getReplacedString
    (tmpStr,  "<textTableIndexName>",textTableIndexName );
  tmpStr = BrowserUtils.getReplacedString(tmpStr, "<explainTableName>", DM4JStringUtils.trimDoubleQuotes(explainTable));
  tmpStr = BrowserUtils.getReplacedString(tmpStr, "<featureTableName>", sWorkFeatureTable );

  String sTmp = "";
  // Cleanup lines are only emitted when this branch created the preference and work table.
  if ( bInfredt == false ) {

    sTmp = 
      " ctx_ddl.drop_preference('<preferenceTableName>'); \n" +
      " execute immediate 'drop table \"<tempTableName>\"'; \n" ;

    // The feature table is dropped only when it was generated here, never when the caller supplied
    // one.
    if ( sFeatureTable == null )
      sTmp = sTmp + 
        " execute immediate 'drop table \"<featureTableName>\"'; \n";

    sTmp = 
      BrowserUtils.getReplacedString
        (sTmp, "<preferenceTableName>", sWorkPreferenceTable );
    sTmp = 
      BrowserUtils.getReplacedString(sTmp, "<tempTableName>", sWorkTable);
    sTmp = 
      BrowserUtils.getReplacedString(sTmp, "<featureTableName>", sWorkFeatureTable );
  }

  // Main steps, text-table steps and cleanup are joined with " \n " separators; sTmp is "" for
  // bInfredt.
  return tmpStr + " \n " + sTmp;
  }

  /**
   * Drops the preference, work table and feature table created by createFeatureTable, using the
   * same three names. Names are inserted unescaped, and a missing object makes the block fail.
   */
  public static void dropFeatureTable( Connection dbConnection,
            String sWorkPreferenceTable,
            String sWorkTable,
            String sWorkFeatureTable ) throws Exception
  {
    String sql =
      " BEGIN " +
      "  ctx_ddl.drop_preference('<preferenceTableName>');" +
        "  execute immediate 'drop table <tempTableName>'; " +
          "  execute immediate 'drop table <featureTableName>';" +
            "  END;";

    sql = BrowserUtils.getReplacedString(sql, "<preferenceTableName>", sWorkPreferenceTable );
    sql = BrowserUtils.getReplacedString(sql, "<tempTableName>", sWorkTable);
    sql = BrowserUtils.getReplacedString(sql, "<featureTableName>", sWorkFeatureTable );

    PreparedStatement stmt = null;
    stmt = dbConnection.prepareStatement( sql );
    stmt.executeQuery().close();
    stmt.close();
    stmt = null;
  }

  /**
   * Returns the column names of one table or view from all_tab_columns, with no ordering; the
   * table and owner are bound and must match the stored case.
   */
  public static Vector getColumnNames(Connection dbConnection,
              String sSchema,
              String sTable)
    throws Exception{

    Vector vNames = new Vector(500, 100);
    PreparedStatement stmt = null;
    ResultSet crs = null;
    String sQuery =
      new StringBuffer("select ")
        .append(COLUMN_NAME)
          .append("  from ")
            .append("all_tab_columns ")
              .append(" where ")
                .append(TABLE_NAME)
                  .append(" = ? ")
                    .append(" AND ")
                      .append("OWNER")
                        .append(" = ?")
                          .toString();

    stmt = dbConnection.prepareStatement(sQuery);
    stmt.setString(1, sTable);
    stmt.setString(2, sSchema);
    stmt.setFetchSize(500);
    crs = stmt.executeQuery();

    while ( crs.next() ) {
      vNames.add(crs.getString(COLUMN_NAME));
    }

    crs.close();
    stmt.close();
    crs = null;
    stmt = null;

    return vNames;
  }

  /**
   * Returns true when the table has a column with exactly this name; all three values are bound as
   * given.
   */
  public static boolean hasColumnName(Connection dbConnection,
              String sSchema,
              String sTable,
              String sColumn) 
    throws Exception{

    PreparedStatement stmt = null;
    ResultSet crs = null;
    String sQuery =
      new StringBuffer("select ")
        .append(COLUMN_NAME)
          .append("  from ")
            .append("all_tab_columns ")
              .append(" where ")
                .append(TABLE_NAME)
                  .append(" = ? ")
                    .append(" AND ")
                      .append("OWNER")
                        .append(" = ? ")
                          .append(" AND ")
                            .append(COLUMN_NAME)
                              .append(" = ?")
                              .toString();

    stmt = dbConnection.prepareStatement(sQuery);
    stmt.setString(1, sTable);
    stmt.setString(2, sSchema);
    stmt.setString(3, sColumn);

    stmt.setFetchSize(500);
    crs = stmt.executeQuery();
    boolean foundColumn = false;

    // Any row means the column exists; the loop simply drains the result.
    while ( crs.next() ) {
      foundColumn = true;
    }

    crs.close();
    stmt.close();
    crs = null;
    stmt = null;

    return foundColumn;
  }

  /**
   * Returns the columns whose DATA_TYPE equals sDataType exactly, e.g. "NUMBER".
   */
  public static Vector getColumnNames(Connection dbConnection,
            String sSchema,
            String sTable,
            String sDataType)
    throws Exception{

    Vector vNames = new Vector(500, 100);
    PreparedStatement stmt = null;
    ResultSet crs = null;
    String sQuery =
      new StringBuffer("select ")
        .append(COLUMN_NAME)
          .append("  from ")
            .append("all_tab_columns ")
              .append(" where ")
                .append(TABLE_NAME)
                  .append(" = ? ")
                    .append(" AND ")
                      .append("OWNER")
                        .append(" = ? ")
                          .append(" AND ")
                            .append("DATA_TYPE")
                              .append(" = ?")
                              .toString();

    stmt = dbConnection.prepareStatement(sQuery);
    stmt.setString(1, sTable);
    stmt.setString(2, sSchema);
    stmt.setString(3, sDataType);
    stmt.setFetchSize(500);
    crs = stmt.executeQuery();

    while ( crs.next() ) {
      vNames.add(crs.getString(COLUMN_NAME));
    }

    crs.close();
    stmt.close();
    crs = null;
    stmt = null;

    return vNames;
  }

  /**
   * Returns the columns whose DATA_TYPE is in vTypes; every element must be a String, since each
   * is cast before being quoted.
   */
  public static Vector getColumnNamesBasedOnDataTypes(Connection dbConnection,
                String sSchema,
                String sTable,
              Vector vTypes)
    throws Exception{

    Vector vNames = new Vector(500, 100);
    PreparedStatement stmt = null;
    ResultSet crs = null;
    StringBuffer sQuery =
      new StringBuffer("select ")
        .append(COLUMN_NAME)
          .append("  from ")
            .append("all_tab_columns ")
              .append(" where ")
                .append(TABLE_NAME)
                  .append(" = ? ")
                    .append(" AND ")
                      .append("OWNER")
                        .append(" = ? ")
                          .append(" AND ")
                            .append("DATA_TYPE IN (");

    StringBuffer sbTemp = new StringBuffer();

    // Each type becomes a quoted literal followed by a comma: {"NUMBER","FLOAT"} gives
    // 'NUMBER','FLOAT',.
    for (int x=0; x<vTypes.size(); x++)
    {
      sbTemp.append( new StringBuffer().append( "'" )
                       .append( escapeLiteral( (String) vTypes.get(x) ) )
                         .append( "'" )
                       .append( "," )
      .toString() );
    }

    // The trailing comma is removed and the IN list closed only when at least one type was given.
    if ( vTypes.size() > 0 )
    {
      sbTemp.deleteCharAt( sbTemp.length() -1 );
      sbTemp.append(")");
    }

    sQuery.append( sbTemp );

    stmt = dbConnection.prepareStatement(sQuery.toString());
    stmt.setString(1, sTable);
    stmt.setString(2, sSchema);
    stmt.setFetchSize(500);
    crs = stmt.executeQuery();
    
    while ( crs.next() )
    {
      vNames.add(crs.getString(COLUMN_NAME));
    }

    crs.close();
    stmt.close();
    crs = null;
    stmt = null;

   return vNames;
  }

  /**
   * Returns the NUMBER columns whose count of distinct values equals the table's row count.
   * COUNT(DISTINCT) skips nulls, so these are the columns holding a different non-null value in
   * every row.
   */
  public static Vector getSequenceColumn(Connection dbConnection, String sSchema, String sTable) 
  throws Exception 
  {
    Vector vSeqs = new Vector();

    PreparedStatement stmtRow = null;
    ResultSet crsRow = null;
    int iRowCount = 0;

    String sQueryTemplate =
           "select count(*) from <owner>.<table> ";
    // Names already in double quotes are used as they are; others are escaped and wrapped, so an
    // unquoted name is matched with its exact case.
    String sQuery = BrowserUtils.getReplacedString( sQueryTemplate, "<owner>", 
        (DM4JStringUtils.isDoubleQuotedString(sSchema) ? sSchema: 
          new StringBuffer().append( "\"" ).append( escapeIdentifier( sSchema ) ).
      append( "\"" ).toString() ));
    sQuery = BrowserUtils.getReplacedString( sQuery, "<table>", 
           (DM4JStringUtils.isDoubleQuotedString(sTable)? sTable:
             new StringBuffer().append( "\"" ).append( escapeIdentifier( sTable ) ).
              append( "\"" ).toString() ));

    stmtRow = dbConnection.prepareStatement(sQuery);
    crsRow = stmtRow.executeQuery();

    while ( crsRow.next() ) {
      iRowCount = (Integer.parseInt(crsRow.getString(1)));
    }

    crsRow.close();
    stmtRow.close();
    crsRow = null;
    stmtRow = null;

    // An empty table returns an empty Vector without reading its columns.
    if ( iRowCount > 0 ) {

      Vector vNums = new Vector(500, 100);
      PreparedStatement stmt = null;
      ResultSet crs = null;
      sQueryTemplate = "select <distinct> from <owner>.<table> ";

      Vector vDistincts = new Vector(500, 100);
      String sDistinctStatement = "";
      // With no NUMBER columns there is nothing to test, so the empty result is returned before
      // any second query.
      vNums = getColumnNames(dbConnection, sSchema, sTable, "NUMBER");
      if (vNums.size() == 0)
        return vSeqs;
      // Builds count(distinct("C1")), count(distinct("C2")) and so on, so one scan yields every
      // column's distinct count in column order.
      for (int x=0; x<vNums.size(); x++) {
        if (x == 0)
        {
          sDistinctStatement =
            new StringBuffer().append( sDistinctStatement )
              .append( " count(distinct(\"" )
              .append( escapeIdentifier( (String) vNums.get(x) ) )
              .append( "\"))" ).toString();
        }
        else
        {
          sDistinctStatement =
            new StringBuffer().append( sDistinctStatement )
              .append( ", count(distinct(\"" )
                .append( escapeIdentifier( (String) vNums.get(x) ) )
                  .append( "\"))" ).toString();
        }
      }

      sQueryTemplate = BrowserUtils.getReplacedString( sQueryTemplate, "<distinct>", sDistinctStatement );
      sQueryTemplate =
         BrowserUtils.getReplacedString( sQueryTemplate, "<table>", 
          (DM4JStringUtils.isDoubleQuotedString(sTable)? sTable:
             new StringBuffer().append( "\"" ).append( escapeIdentifier( sTable ) ).
               append( "\"" ).toString()));
      sQueryTemplate =
        BrowserUtils.getReplacedString( sQueryTemplate, "<owner>",
         (DM4JStringUtils.isDoubleQuotedString(sSchema) ? sSchema:
             new StringBuffer().append( "\"" ).append( escapeIdentifier( sSchema ) ).
               append( "\"" ).toString()));
      sQueryTemplate =
        BrowserUtils.getReplacedString( sQueryTemplate, "<tableName>",
          (DM4JStringUtils.isDoubleQuotedString(sTable)? sTable:
            new StringBuffer().append( "\"" ).append( escapeIdentifier( sTable ) ).
              append( "\"" ).toString()));

      stmt = dbConnection.prepareStatement( sQueryTemplate );
      stmt.setFetchSize(500);
      crs = stmt.executeQuery();

      while ( crs.next() ) {

        String sColumnValue = null;
        for (int x=0; x<vNums.size(); x++) {

          // Result column x+1 belongs to vNums element x. Example with 3 rows: ID values 1,2,3
          // give 3 and are kept; GRP values 1,1,2 give 2 and are skipped.
          sColumnValue = crs.getString(x+1);
          vDistincts.add( sColumnValue );
          if ( (Integer.parseInt(sColumnValue)) == iRowCount )
            vSeqs.add( vNums.get(x) );
          }

      }

      crs.close();
      stmt.close();
      crs = null;
      stmt = null;
    }

    return vSeqs;
  }

  /**
   * Same as getColumnNames, but sorted by column name.
   */
  public static Vector getSortedColumnNames( Connection dbConnection,
                String sSchema,
                String sTable)
    throws Exception{

    Vector vNames = new Vector(500, 100);
    PreparedStatement stmt = null;
    ResultSet crs = null;
    String sQuery =
      new StringBuffer("select ")
        .append(COLUMN_NAME)
          .append("  from ")
            .append("all_tab_columns ")
              .append(" where ")
                .append(TABLE_NAME)
                  .append(" = ? ")
                    .append(" AND ")
                      .append("OWNER")
                        .append(" = ? ")
                            .append( " ORDER BY " )
                              .append( COLUMN_NAME )
                                .append( " " )
                                  .toString();

    stmt = dbConnection.prepareStatement(sQuery);
    stmt.setString(1, sTable);
    stmt.setString(2, sSchema);
    stmt.setFetchSize(500);
    crs = stmt.executeQuery();

    while ( crs.next() ) {
      vNames.add(crs.getString(COLUMN_NAME));
    }

    crs.close();
    stmt.close();
    crs = null;
    stmt = null;

    return vNames;
  }

  /**
   * Hands the connection to a new JDBCModel and has it run a column-name query for one table name,
   * with no owner filter.
   */
  public static JDBCModel getColumnData(Connection dbConnection,
              String sTable )
    throws Exception{

    JDBCModel model = new JDBCModel();
    model.setConnection(dbConnection);

    // The table name is inlined as a literal with its single quotes doubled, instead of bound,
    // because the model receives finished SQL text.
    String sQuery =
      new StringBuffer()
        .append( "select COLUMN_NAME" )
          .append("  from all_tab_columns ")
            .append( " where TABLE_NAME = '" )
                .append( sTable == null ? null : getReplacedString( sTable, "'", "''" ) )
                  .append( "'" ).toString();

    model.executeQuery(new StringBuffer(sQuery).toString());

    return model;
  }

  /**
   * Returns true when a table, or otherwise a view, with this owner and name exists in ALL_TABLES
   * or ALL_VIEWS.
   */
  public static boolean datasourceExists(Connection dbConnection,
                String sSchema,
                String sTable)
    throws Exception{

    String sProtoTypeTableSQL = 
      "select table_name from all_tables where owner = {owner} and table_name = {table}";
    String sProtoTypeViewSQL = 
      "select view_name from all_views where owner = {owner} and view_name = {table}";
    boolean returnValue = false;
    PreparedStatement stmt = null;
    ResultSet crs = null;

    try {

      // Quoted names are trimmed and kept in their case; unquoted names are uppercased the way
      // Oracle stores them. Example: emp becomes 'EMP', while "emp" becomes 'emp'.
      sSchema = ( DM4JStringUtils.isDoubleQuotedString(sSchema) == true ?
          DM4JStringUtils.trimDoubleQuotes(sSchema) : sSchema.toUpperCase() );
      sSchema = new StringBuffer().append("'").append( getReplacedString
        (sSchema, "'", "''")).append("'").toString();

      sTable = ( DM4JStringUtils.isDoubleQuotedString(sTable) == true ?
          DM4JStringUtils.trimDoubleQuotes(sTable) : sTable.toUpperCase() );
      sTable = new StringBuffer().append("'").append( getReplacedString
        (sTable, "'", "''")).append("'").toString();

      // The literals are inlined with their quotes doubled, then the {owner} and {table} tokens
      // are replaced by this class's getReplacedString.
      stmt = dbConnection.prepareStatement
        (getReplacedString(getReplacedString(sProtoTypeTableSQL, "{owner}", sSchema),
               "{table}", sTable));
      crs = stmt.executeQuery();

      // Returning here still runs the finally block, so the statement and result set are closed
      // before the view query is skipped.
      if ( crs.next() && crs.getString(1) != null ) {
        return true;
      }

    } finally {

      try {
        if (stmt != null)
          stmt.close();
      } catch (Exception ex) {
        // do nothing
      }

      try {
        if (crs != null)
          crs.close();
      } catch (Exception ex) {
        // do nothing
      }
    }

    // Views are checked only when no table matched, reusing the already quoted owner and name.
    try {

      stmt = dbConnection.prepareStatement
        (getReplacedString(getReplacedString(sProtoTypeViewSQL, "{owner}", sSchema),
               "{table}", sTable));
      crs = stmt.executeQuery();

      if ( crs.next() && crs.getString(1) != null ) {
        return  true;
      }

    } finally {

      try {
        if (stmt != null)
          stmt.close();
      } catch (Exception ex) {
        // do nothing
      }

      try {
        if (crs != null)
          crs.close();
      } catch (Exception ex) {
        // do nothing
      }
    }

    return returnValue;
  } //end datasourceExists

  /**
   * Returns true only for a table, not a view. Unlike datasourceExists, unquoted names are not
   * uppercased, so emp only matches a table stored in lowercase.
   */
  public static boolean isTable(Connection dbConnection,
                String sSchema,
                String sTable)
    throws Exception{

    String sProtoTypeTableSQL =
      "select table_name from all_tables where owner = {owner} and table_name = {table}";
    boolean returnValue = false;
    PreparedStatement stmt = null;
    ResultSet crs = null;

    try {

      // Only surrounding double quotes are removed; the name is then inlined as a quoted literal.
      sSchema = ( DM4JStringUtils.isDoubleQuotedString(sSchema) == true ?
            DM4JStringUtils.trimDoubleQuotes(sSchema) : sSchema );
      sSchema = new StringBuffer().append("'").append( getReplacedString
        (sSchema, "'", "''")).append("'").toString();

      sTable = ( DM4JStringUtils.isDoubleQuotedString(sTable) == true ?
            DM4JStringUtils.trimDoubleQuotes(sTable) : sTable );
      sTable = new StringBuffer().append("'").append( getReplacedString
        (sTable, "'", "''")).append("'").toString();

      stmt = dbConnection.prepareStatement
        (getReplacedString(getReplacedString(sProtoTypeTableSQL, "{owner}", sSchema),
               "{table}", sTable));
      crs = stmt.executeQuery();

      if ( crs.next() && crs.getString(1) != null ) {
        returnValue = true;
      }

    } finally {

      try {
        if (stmt != null)
          stmt.close();
      } catch (Exception ex) {
        // do nothing
      }

      try {
        if (crs != null)
          crs.close();
      } catch (Exception ex) {
        // do nothing
      }
    }

    return returnValue;
  }

  /**
   * Creates a table from sStatement and, when indexName is given, adds a primary key on the column
   * of that name.
   */
  public static void createTableWithIndex(Connection dbConnection,
                String sStatement,
                String srcSchemaName,
                String retTableName,
                String indexName)
    throws SQLException{

    PreparedStatement stmt = null;
    String sql = "create table \"{0}\".\"{1}\" as ";
    sql = MessageFormat.format(sql,
               new String[] {
                 escapeIdentifier(DM4JStringUtils.trimDoubleQuotes(srcSchemaName)),
                   escapeIdentifier(DM4JStringUtils.trimDoubleQuotes(retTableName))});
    // sStatement is appended verbatim and must be a complete query.
    sql = new StringBuffer().append( sql ).append( sStatement ).toString();

    try {

      stmt = dbConnection.prepareStatement( sql );
      stmt.execute();

      // The first statement is closed before the second is prepared, so only one is open at a time
      // and the finally block closes the last one.
      if (null != indexName) {

        stmt.close();
        stmt = null;
        String sFullKeyTemplate =  
          "alter table \"{0}\".\"{1}\" add constraint ";
        // The constraint name comes from ValidationUtil and is placed in the template unescaped;
        // the key column is quoted like the table name.
        String sKeySpec =
          ValidationUtil.createUniquePKConstraintName
            (indexName, dbConnection);
        sFullKeyTemplate = new StringBuffer().append(sFullKeyTemplate).append( sKeySpec ).toString();
        sFullKeyTemplate = new StringBuffer().append( sFullKeyTemplate )
                             .append( " primary key (\"{2}\")" ).toString();
        // MessageFormat fills {0} and {1} with the escaped schema and table names, and {2} with
        // the key column name.
        stmt = dbConnection.prepareStatement(MessageFormat.format(sFullKeyTemplate,
                            new String[] {
                              escapeIdentifier(DM4JStringUtils.trimDoubleQuotes(srcSchemaName)),
                                escapeIdentifier(DM4JStringUtils.trimDoubleQuotes(retTableName)),
                                  escapeIdentifier(DM4JStringUtils.trimDoubleQuotes(indexName))}));
        stmt.execute();
      }

    } finally {
      try { stmt.close(); stmt = null; } catch (Exception e) {
      // do nothing
      }
    }
  }

  public static void createTableAs( Connection dbConnection,
                                    String sStatement,
                                    String srcSchemaName,
                                    String retTableName  )
    throws SQLException{

    // Delegates with no key column, so only the table is created.
    createTableWithIndex(dbConnection, sStatement, srcSchemaName,
          retTableName, null);

  }

  /**
   * Maps ATTRIBUTE_ID to TEXT for every row of the given table, whose name is uppercased and
   * inlined without quotes.
   */
  public static Hashtable getODMrTextLookupTable(Connection dbConnection, 
                           String tableName) 
    throws SQLException 
  {
    Hashtable returnValue = new Hashtable();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    stmt = dbConnection.prepareStatement("select ATTRIBUTE_ID, TEXT from " + tableName.toUpperCase() );
    stmt.setFetchSize(1000);
    rs = stmt.executeQuery();

    while ( rs.next() ) {
      String key = rs.getString("ATTRIBUTE_ID");
      String value = rs.getString("TEXT");
        
      // A repeated ATTRIBUTE_ID keeps the last text read. Hashtable accepts no null keys or
      // values, so a null ID or TEXT makes put throw NullPointerException.
      returnValue.put(key, value);
    }

    rs.close();
    stmt.close();

    return returnValue;
  }

  /**
   * Finds the transparency table stored under XTMAP for an object and loads its lookup; it returns
   * null when there is no such table or when any step fails.
   */
  public static Hashtable getODMrTextLookupTable(String objectName)
  {
    Hashtable textHash = null;

    String xtmapTable = null;
    Connection connection = null;

    try {

      // This overload opens its own connection from DM4JConnectionManager and closes it on every
      // path, so callers pass no connection.
      DMEMetadata meta = DMEMetadata.getInstance();
      connection = DM4JConnectionManager.getDbConnection();

      Hashtable tables = meta.getTransparencyTables(connection, null, objectName);

      // A missing table map or XTMAP entry leaves textHash null and skips the lookup query.
      if ( tables != null )
        xtmapTable = (String)(tables.get("XTMAP"));

      if ( xtmapTable != null )
        textHash = DatabaseMetadata.getODMrTextLookupTable( connection, xtmapTable );

    }
    catch (Exception exc) {

      try {
        connection.close();
        connection = null;
      }
      catch(Exception exc2) {
      }
    }
    finally {
      // The connection is closed in finally whichever way the try ends, and close errors are
      // ignored.
      try {
        connection.close();
        connection = null;
      }
      catch(Exception exc2) {
      }
    }

    return textHash;
  }

}
