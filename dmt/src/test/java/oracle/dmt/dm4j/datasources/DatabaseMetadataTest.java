package oracle.dmt.dm4j.datasources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.StandInDatabase;

import org.junit.Test;

/**
 * What a user sees of another user's table and view in the dictionary methods that the wizards
 * and the navigator call: their names stay free until they are granted; a grant makes the owner
 * one of the user's schemas, its tables and views folders listing what was granted. (The user's
 * own objects, columns and constraints: NavigatorFoldersTest, TableViewerTest.)
 */
public class DatabaseMetadataTest
{
  @Test
  public void grantedObjectsAndTheirSchemaBecomeVisible() throws Exception
  {
    StandInDatabase.connect("DICT_OWNER", "CREATE TABLE DICT_T (ID NUMBER)", "CREATE VIEW DICT_V AS SELECT ID FROM DICT_T");
    // Checks run over DICT_USER's connection, before any grant has been made.
    StandInDatabase.connect("DICT_USER");
    Connection conn = DM4JConnectionManager.getDbConnection();
    // The name is given in lower case. The same call finds it once granted, so the lookup does not
    // depend on the case of the name.
    assertFalse(DMEMetadata.doesObjectExist(conn, "dict_t"));
    // Before the grant, the user's own schema is the only one listed.
    assertEquals("[DICT_USER]", DatabaseMetadata.getAccessibleSchemas(conn).toString());
    conn.close();

    // The grants are made as the owner. The user connects again afterwards, and the checks use
    // that new connection.
    StandInDatabase.connect("DICT_OWNER", "GRANT SELECT ON DICT_T TO DICT_USER", "GRANT SELECT ON DICT_V TO DICT_USER");
    StandInDatabase.connect("DICT_USER");
    conn = DM4JConnectionManager.getDbConnection();
    assertTrue(DMEMetadata.doesObjectExist(conn, "dict_t"));
    // The owner's schema is listed after the user's own.
    assertEquals("[DICT_USER, DICT_OWNER]", DatabaseMetadata.getAccessibleSchemas(conn).toString());
    assertEquals("DICT_T", names(DatabaseMetadata.getAccessableTablesFolder(conn, "DICT_OWNER")));
    assertEquals("DICT_V", names(DatabaseMetadata.getAccessableViewsFolder(conn, "DICT_OWNER")));
    conn.close();
  }

  /** The names of the objects of a folder's rows. */
  private static String names(Vector rows)
  {
    // The first element of each row is joined with commas, with no comma before the first. An
    // empty folder gives "".
    StringBuffer names = new StringBuffer();
    for (int i = 0; i < rows.size(); i++)
      names.append(i == 0 ? "" : ",").append(((Object[])rows.get(i))[0]);
    return names.toString();
  }
}
