package oracle.dmt.dm4j.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The anonymous block that runs statements and ignores the named exceptions of each, and the one
 * that only parses statements and returns the database's message of a failed parse.
 */
public class PLSQLAnonymousBlockTest
{
  @Test
  public void ignoresSeveralExceptionsInOneHandler()
  {
    String block = new PLSQLAnonymousBlock(new StringBuffer[] { new StringBuffer("DROP TABLE T") },
                                           new String[0], new String[] { "NO_TABLE", "NO_VIEW" },
                                           new boolean[] { true }, false).getResult();
    assertEquals(1, block.split("Exception").length - 1);
    assertEquals(2, block.split("THEN NULL").length - 1);
  }

  @Test
  public void parseOnlyBlockClosesTheCursorAfterTheLastStatementsHandler()
  {
    String block = new PLSQLAnonymousBlock(new StringBuffer[] { new StringBuffer("SELECT 1 FROM DUAL"),
                                                                new StringBuffer("SELECT 2 FROM DUAL") }, true).getResult();
    String tail = block.substring(block.lastIndexOf("ERR_MSG := SUBSTR"));
    assertTrue(tail, tail.matches("(?s)[^;]*; \\nEND; \\n\\s*DBMS_SQL.CLOSE_CURSOR\\(cursor_name\\);\\s*\\? := ERR_MSG;\\s*END; \\n"));
    assertEquals(block.split("BEGIN").length - 1, block.split("END;").length - 1);
  }
}
