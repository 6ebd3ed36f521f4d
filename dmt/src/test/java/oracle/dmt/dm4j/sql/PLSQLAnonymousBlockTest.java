package oracle.dmt.dm4j.sql;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The anonymous block that runs statements and ignores the named exceptions of each.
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
}
